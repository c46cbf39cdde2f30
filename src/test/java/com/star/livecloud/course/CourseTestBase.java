/*
 * Shared Robolectric steps for the course tests: signing the seed host in, turning the Intent one
 * screen started into a created and laid-out instance of the next, handing results back, and
 * faking gallery and camera pictures. Almost every step ends in settle, which advances the main
 * looper so posted work and network callbacks land before the next check; until repeats settle
 * until a condition holds. Screens are chained in a fixed order: next(from) gets the started
 * Intent, show builds the screen from it, and back or result delivers the outcome to the starter.
 */
package com.star.livecloud.course;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.star.livecloud.AppTestBase;
import com.star.livecloud.R;
import com.star.livecloud.activity.MainActivity;
import com.star.livecloud.activity.PreviewCorseActivity;
import com.star.livecloud.activity.RoomCreateActivity;
import com.star.livecloud.demo.ActionSheetActivity;

/** Shared steps of the course tests: host sign-in, following started screens, picking pictures. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class CourseTestBase extends AppTestBase {

    /** The device lets the app use storage and camera (else the home asks first, on a timer). */
    @Before
    public void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // External storage must be mounted because galleryPicture and cameraPhoto write their
        // files under the external storage directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Signs the seed host in and opens the course home. */
    protected MainActivity signIn() {
        MainActivity main = signInToCourseHome();
        // Settling after sign-in lets the home's first frames and posted loads run before callers
        // look at its views.
        settle();
        return main;
    }

    /** Opens the preview of one of the host's courses (as the course list does) and waits for it. */
    protected static PreviewCorseActivity preview(String id) {
        // The id extra is the course the preview loads; shown then waits until that course's title
        // has arrived.
        return shown(show(PreviewCorseActivity.class, new Intent(RuntimeEnvironment.getApplication(), PreviewCorseActivity.class).putExtra("id", id)));
    }

    /** Taps the first course of the home's list (101; the list's header row comes first). */
    protected static PreviewCorseActivity fromList(MainActivity main) {
        ListView list = ((PullToRefreshListView) main.findViewById(R.id.lv_main_home_fragment)).getRefreshableView();
        // The count must exceed 1 because position 0 is the header row; a check for a count above
        // 0 would pass before any course is bound.
        until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        // Position 1 is passed as both position and id, so the list's click handler receives the
        // first course row.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        return shown(next(main, PreviewCorseActivity.class));
    }

    /** Waits until the preview shows its course. */
    protected static PreviewCorseActivity shown(PreviewCorseActivity p) {
        // The preview counts as shown only once its main layout is visible and its title has text,
        // so callers can read course fields right after.
        until(() -> p.findViewById(R.id.ll_main_preview_activity).getVisibility() == View.VISIBLE
                && ((TextView) p.findViewById(R.id.tv_title_preview_activity)).getText().length() > 0);
        return p;
    }

    /** "+" on the home, then the video or the voice course. */
    protected static RoomCreateActivity newCourse(MainActivity main, boolean video) {
        main.findViewById(R.id.iv_newlive_main_activity).performClick();
        // The video/voice choice is a popup window, not a dialog, so it is found through the
        // application shadow's latest popup. Tapping a row starts the create screen.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(
                video ? R.id.ll_video_chooseplaytype_popuwindow : R.id.ll_radio_station_chooseplaytype_popuwindow).performClick();
        return next(main, RoomCreateActivity.class);
    }

    /** The screen `from` started, checked to be `cls`, created, shown and laid out. */
    protected static <T extends Activity> T next(Activity from, Class<T> cls) {
        // next(from) takes the Intent that from's shadow recorded as started; cls chooses which
        // activity is built from it.
        return show(cls, next(from));
    }

    protected static <T extends Activity> T show(Class<T> cls, Intent it) {
        T a = open(cls, it);
        // open builds the activity, and settle then runs its posted work so the views are laid out
        // before the caller uses them.
        settle();
        return a;
    }

    /** Waits, letting frames run, until the condition holds. */
    protected static void until(java.util.function.BooleanSupplier condition) {
        // Each poll settles first, so the condition sees the effects of the work that settle
        // released; waitFor decides how long polling goes on.
        waitFor(() -> {
            settle();
            return condition.getAsBoolean();
        });
    }

    /** Picks the entry `id` (1000 camera, 1001 gallery) on the action sheet `host` opened. */
    protected static void choose(Activity host, int id) {
        // The sheet's request Intent is kept so the sheet's result can later be handed back to
        // host under that same request.
        Intent req = next(host);
        ActionSheetActivity sheet = show(ActionSheetActivity.class, req);
        ViewGroup items = sheet.findViewById(R.id.contentLayout);
        for (int i = 0; i < items.getChildCount(); i++) {
            View b = items.getChildAt(i).findViewById(R.id.btnSelect);
            // Entries are matched by the tag on their select button, which holds the id as text;
            // for example, 1001 is compared with the tag "1001".
            if (String.valueOf(id).equals(b.getTag())) b.performClick();
        }
        // The sheet finishes itself after a tap, and its result code and Intent are final only
        // then, so back waits for that.
        until(sheet::isFinishing);
        back(host, req, sheet);
    }

    /** Lets layout, frames and posted work run. */
    protected static void settle() {
        // Each call advances 200 ms of fake time, enough for layout passes and short delayed
        // posts; longer delays need several calls, which until provides.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** Hands the result of a finished screen back to the screen that started it. */
    protected static void back(Activity host, Intent request, Activity done) {
        // Delivers the result code and Intent that the finished screen set to host, as the system
        // would for request.
        shadowOf(host).receiveResult(request, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        settle();
    }

    protected static void result(Activity host, Intent request, Intent data) {
        // For screens the test does not run, such as the gallery or the camera. It always delivers
        // RESULT_OK with the given data, which the camera case passes as null.
        shadowOf(host).receiveResult(request, Activity.RESULT_OK, data);
        settle();
    }

    /** A picture in the gallery: a copy of one of the server's seed pictures. */
    protected static Uri galleryPicture(String name) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), name);
        f.getParentFile().mkdirs();
        // Every picture has the same content, a copy of the server's seed cover, stored under the
        // given name. REPLACE_EXISTING lets a test add the same name several times.
        Files.copy(new File("stubs/server/pics/cover_orange.png").toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return Uri.fromFile(f);
    }

    /** What the camera writes to the file the app named (sz_temp.jpg on external storage). */
    protected static void cameraPhoto() throws Exception {
        // The camera file is placed under the name the app gave the camera, so the app can read it
        // back after a result with no data.
        galleryPicture("sz_temp.jpg");
    }
}
