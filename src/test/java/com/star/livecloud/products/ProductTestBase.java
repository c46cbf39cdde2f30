/*
 * Helpers for the product picker tests, run with native graphics so bitmaps can really be drawn
 * and encoded. A test signs in as the host, opens the picker with a live_id and switches tabs to
 * get a page view. It reads and ticks rows by title after forcing a layout, and fills popup forms
 * found among the window roots. It answers the gallery pick and crop requests with generated PNG
 * files. api and ownProducts call the server directly in the same session to set up or check data.
 */
package com.star.livecloud.products;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.selrivo.crop.CropImage;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.star.livecloud.AppTestBase;
import com.star.livecloud.R;
import com.star.livecloud.activity.SelectProductsActivity;
import com.star.livecloud.demo.zLoginActivity;

/** Sign-in, the product picker's two pages, its popups, cover pick/crop, and plain server calls. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class ProductTestBase extends AppTestBase {

    /** Signs the seed host in on the host sign-in screen. */
    protected static void signIn() {
        // The host sign-in screen is opened fresh each time, so every call signs in again.
        signInTeacher(open(zLoginActivity.class, null));
    }

    /** Signs in and opens "related products" as the course's advanced settings do (live_id null while creating). */
    protected static SelectProductsActivity openProducts(String liveId) {
        signIn();
        Intent it = new Intent(RuntimeEnvironment.getApplication(), SelectProductsActivity.class);
        it.putExtra("live_id", liveId);
        return open(SelectProductsActivity.class, it);
    }

    /** Taps a tab and returns its page. Page 0: products not linked yet (RelateProductFragment); page 1: linked ones (UnRelateProductFragment). */
    protected static View tab(Activity a, int index) {
        // Index 0 clicks the unrelated tab, and any other index the related one. The page is then
        // taken by its position in flProducts, so the pages must have been added in that order.
        a.findViewById(index == 0 ? R.id.tvTabUnrelated : R.id.tvTabRelated).performClick();
        idle();
        return ((ViewGroup) a.findViewById(R.id.flProducts)).getChildAt(index);
    }

    /** The rows the page shows (titles), empty when its "no result" view shows. */
    protected static List<String> names(View page) {
        List<String> out = new ArrayList<>();
        PullToRefreshListView plv = page.findViewById(R.id.lvList);
        ListView lv = plv.getRefreshableView();
        // A hidden list, or one without an adapter, counts as no rows; this is how the empty state
        // reads.
        if (plv.getVisibility() != View.VISIBLE || lv.getAdapter() == null) return out;
        // Rows exist as children only after a layout, so the list is laid out before they are
        // read.
        layout(lv);
        for (int i = 0; i < lv.getChildCount(); i++) {
            TextView title = lv.getChildAt(i).findViewById(R.id.tv_title_product_activity);
            // Children without this title view are skipped.
            if (title != null) out.add(title.getText().toString());
        }
        return out;
    }

    /** Lays the list out tall enough for every row. */
    protected static void layout(ListView lv) {
        // Each row gets 400 pixels and at least one row is assumed, so every adapter item gets a
        // child. For example, 5 items give a list 2000 pixels tall, and 0 items give 400.
        int h = Math.max(lv.getAdapter().getCount(), 1) * 400;
        // EXACTLY specs force this size, whatever the list's own layout params say.
        lv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 1080, h);
    }

    protected static void waitForNames(View page, String... expected) {
        try {
            // If waitFor gives up with an AssertionError, the assertEquals below repeats the check
            // so the failure message shows both lists.
            waitFor(() -> names(page).equals(Arrays.asList(expected)));
        } catch (AssertionError e) {
            assertEquals(Arrays.asList(expected), names(page));
        }
        // An empty expectation also requires the no-result view to be visible.
        if (expected.length == 0) assertEquals(View.VISIBLE, page.findViewById(R.id.llNoResult).getVisibility());
    }

    /** The row showing this title. */
    protected static View row(View page, String name) {
        ListView lv = ((PullToRefreshListView) page.findViewById(R.id.lvList)).getRefreshableView();
        layout(lv);
        for (int i = 0; i < lv.getChildCount(); i++) {
            TextView title = lv.getChildAt(i).findViewById(R.id.tv_title_product_activity);
            // The first child with a matching title wins, so duplicate titles always resolve to
            // the topmost laid-out row.
            if (title != null && name.equals(title.getText().toString())) return lv.getChildAt(i);
        }
        // The message lists the titles present, so a failing test shows what was there.
        throw new AssertionError("no row " + name + " in " + names(page));
    }

    protected static void tick(View page, String... names) {
        // Clicks each named row's choose icon in order. A name with no row fails through row().
        for (String n : names) row(page, n).findViewById(R.id.iv_choose_product_adapter).performClick();
    }

    /** A view of a shown popup window (the add form, "more" sheet, source list). */
    protected static View popup(int id) {
        View[] found = new View[1];
        waitFor(() -> {
            List<View> roots = WindowManagerGlobal.getInstance().getWindowViews();
            // The search runs from the newest window down and takes only a shown view, so an older
            // window with the same id does not win.
            for (int i = roots.size() - 1; i >= 0 && found[0] == null; i--) {
                View v = roots.get(i).findViewById(id);
                if (v != null && v.isShown()) found[0] = v;
            }
            return found[0] != null;
        });
        return found[0];
    }

    protected static void type(int id, String text) {
        ((EditText) popup(id)).setText(text);
    }

    /** A solid picture the size given, written as PNG. */
    protected static File picture(String name, int w, int h, int color) throws Exception {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // drawColor fills the whole bitmap with one colour.
        new Canvas(b).drawColor(color);
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // PNG keeps the colour exact, so the crop and the server's copy can be compared by
            // colour.
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /** Taps the cover, picks a gallery picture, and answers the square crop with a cropped file of that colour. */
    protected static void pickCover(Activity a, int color) throws Exception {
        popup(R.id.ivCover).performClick();
        ShadowActivity sa = shadowOf(a);
        Intent pick = sa.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The 160 by 90 picture is wider than tall, so the square crop has something to cut.
        sa.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture("gallery.png", 160, 90, color))));
        Intent crop = sa.getNextStartedActivityForResult().intent;
        assertEquals(CropImage.class.getName(), crop.getComponent().getClassName());
        assertEquals(1, crop.getIntExtra("aspectX", 0));
        // The crop request must ask for a 1:1 aspect.
        assertEquals(1, crop.getIntExtra("aspectY", 0));
        // what CropImage writes: the square middle, to dest-path
        File dest = new File(crop.getStringExtra("dest-path"));
        // The 90 by 90 file is the middle square of the 160 by 90 picture. REPLACE_EXISTING lets a
        // second pick in one test overwrite the earlier crop.
        Files.copy(picture("crop.png", 90, 90, color).toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // The screen takes the cropped file from the image-path extra of the result.
        sa.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("image-path", dest.getPath()));
        idle();
    }

    /** A call to the anchor API in the signed-in session (for setting up data and checking the server). */
    protected static JSONObject api(String... kv) throws Exception {
        // The raw response is parsed with json-simple. A top level that is not a JSON object fails
        // the cast.
        return (JSONObject) JSONValue.parse(hostCall(kv));
    }

    /** The signed-in host's products matching a name, as the server lists them (status "0", no course). */
    @SuppressWarnings("unchecked")
    protected static List<JSONObject> ownProducts(String name) throws Exception {
        // Only page 1 is requested, so matches past the first page are not returned. maibei_list
        // is cast as it is and is null if the response lacks it.
        return (List<JSONObject>) api("api_type", "get_maibei_list", "user_id", "2001", "status", "0", "p_name", name, "page", "1").get("maibei_list");
    }

    /**
     * Reads the whole response body into memory.
     */
    protected static byte[] get(String url) throws Exception {
        return read(new URL(url).openStream());
    }

    private static byte[] read(InputStream in) throws Exception {
        // The try closes the stream even if the copy fails.
        try (InputStream i = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            i.transferTo(out);
            return out.toByteArray();
        }
    }
}
