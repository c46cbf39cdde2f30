/*
 * Tests the cover picker of the room info screen in native graphics mode, so real bitmaps are
 * drawn and compressed. The sheet helper clicks the cover, opens the action sheet started for a
 * result, clicks an entry or Cancel, and passes the sheet's result back. Each test then follows
 * the intents the info screen starts in turn: camera capture or gallery pick, then CropImage with
 * a 2:1 aspect. The first test goes on to create the room and reads the cover URL back from the
 * edit intent.
 */
package com.star.livecloud.rooms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.selrivo.crop.CropImage;

import com.star.livecloud.R;
import com.star.livecloud.demo.ActionSheetActivity;
import com.star.livecloud.demo.RoomMainActivity;
import com.star.livecloud.demo.RoomSetInfoActivity;

/** A room's cover through the action sheet: camera or gallery, cropped 2:1, sent with the room. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RoomCoverTest extends RoomsTestBase {

    /** Opens the sheet from the cover and clicks the entry at index (-1: Cancel); returns the sheet. */
    private static Activity sheet(RoomSetInfoActivity info, int index) {
        info.findViewById(R.id.ivPhoto).performClick();
        ShadowActivity.IntentForResult req = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(ActionSheetActivity.class.getName(), req.intent.getComponent().getClassName());
        Activity sheet = start(req.intent);
        ViewGroup entries = sheet.findViewById(R.id.contentLayout);
        // The sheet must show exactly two entries, so index 0 or 1 picks one and any other count
        // fails here.
        assertEquals(2, entries.getChildCount());
        Button b = index < 0 ? (Button) sheet.findViewById(R.id.btnCancel) : (Button) entries.getChildAt(index).findViewById(R.id.btnSelect);
        b.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));     // the pane slides out
        assertTrue(sheet.isFinishing());
        // The info screen reacts only once the sheet's result is handed back by hand. That result
        // starts the next step.
        shadowOf(info).receiveResult(req.intent, shadowOf(sheet).getResultCode(), shadowOf(sheet).getResultIntent());
        return sheet;
    }

    @Test
    public void theCoverComesFromCameraOrGalleryCroppedTwoToOne() throws Exception {
        RoomMainActivity home = signInToRoomHome();
        RoomSetInfoActivity info = openInfo(home);
        Activity s = sheet(info, -1);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(s).getResultCode());

        // camera: the shot is cropped 2:1
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        s = sheet(info, 0);
        assertEquals(str(R.string.lbl_take_picture1), ((Button) ((ViewGroup) s.findViewById(R.id.contentLayout)).getChildAt(0).findViewById(R.id.btnSelect)).getText().toString());
        ShadowActivity.IntentForResult shot = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        // An empty result intent is enough after capture. The screen then starts the crop with
        // aspectX 2 and aspectY 1.
        shadowOf(info).receiveResult(shot.intent, Activity.RESULT_OK, new Intent());
        Intent crop = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(CropImage.class.getName(), crop.getComponent().getClassName());
        assertEquals(2, crop.getIntExtra("aspectX", 0));
        assertEquals(1, crop.getIntExtra("aspectY", 0));

        // gallery: the picked picture is copied, cropped 2:1 and shown
        sheet(info, 1);
        ShadowActivity.IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The picked picture is a 400x200 JPEG written into the cache dir.
        File picked = new File(info.getCacheDir(), "picked.jpg");
        Bitmap bmp = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.rgb(200, 80, 40));
        try (FileOutputStream out = new FileOutputStream(picked)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ShadowActivity.IntentForResult cropReq = shadowOf(info).getNextStartedActivityForResult();
        crop = cropReq.intent;
        assertEquals(2, crop.getIntExtra("aspectX", 0));
        // The crop's image-path file has the same length as the picked file, so the crop works on
        // a copy of that picture.
        assertEquals(picked.length(), new File(crop.getStringExtra("image-path")).length());
        Drawable before = ((ImageView) info.findViewById(R.id.ivPhoto)).getDrawable();
        // The crop's reply points image-path at the dest-path the screen asked for, and the screen
        // then replaces the ImageView drawable.
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("image-path", crop.getStringExtra("dest-path")));
        assertNotSame(before, ((ImageView) info.findViewById(R.id.ivPhoto)).getDrawable());

        // the room is created with that cover
        edit(info, R.id.lobtnBiaoti, "封面测试课");
        category(info, "职业技能", "设计");
        // A start time three days ahead keeps the new room in the future.
        java.util.Calendar later = java.util.Calendar.getInstance();
        later.add(java.util.Calendar.DAY_OF_MONTH, 3);
        setStartTime(info, later);
        info.findViewById(R.id.btnStart).performClick();
        waitFor(info::isFinishing);
        PullToRefreshListView live = tab(home, 0);
        reload(live);
        // forgetStarted is called on home before the edit click, whose intent is read next.
        forgetStarted(home);
        row(live, "封面测试课").findViewById(R.id.tvButton2).performClick();
        String cover = shadowOf(home).getNextStartedActivity().getStringExtra("cover");
        // The saved cover is a JPEG served by the local test server under /pic/, named cover_
        // followed by digits.
        assertTrue(cover, cover.matches("http://localhost:\\d+/pic/cover_\\d+\\.jpg"));
    }

    /**
     * When the permission request comes back with storage granted and camera denied, no capture
     * intent may follow.
     */
    @Test
    public void withStorageAllowedButNotTheCameraNoPictureIsTaken() {
        RoomSetInfoActivity info = openInfo(signInToRoomHome());
        sheet(info, 0);
        // the user allows storage and refuses the camera
        ShadowActivity.PermissionsRequest asked = shadowOf(info).getLastRequestedPermission();
        info.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        // Reads started intents until getNextStartedActivityForResult returns null, checking each
        // one once.
        for (ShadowActivity.IntentForResult r; (r = shadowOf(info).getNextStartedActivityForResult()) != null; ) {
            assertNotEquals(MediaStore.ACTION_IMAGE_CAPTURE, r.intent.getAction());
        }
    }
}
