/*
 * Tests the intro composer reached from the create screen's intro row: a head text plus up to six
 * pictures. Each picture is a row with a caption that can be removed after a confirm dialog or
 * moved by a long-press drag. Pictures come from the action sheet, followed by either a faked
 * gallery result or a camera file with a no-data result, and each then appears as a row.
 * Confirming finishes with an intro_json extra holding head_content and a contents array in row
 * order, and the create screen then shows the intro as filled.
 */
package com.star.livecloud.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import com.star.livecloud.R;
import com.star.livecloud.activity.RoomCreateActivity;
import com.star.livecloud.activity.RoomIntroductionPageActivity;

/** The detailed intro of a course, composed from the advanced settings page. */
public class IntroPageTest extends CourseTestBase {

    /** "add a picture", then the gallery (1001) or the camera (1000) on the action sheet. */
    private static void addPicture(RoomIntroductionPageActivity intro, int from) throws Exception {
        intro.findViewById(R.id.llUploadPic).performClick();
        // The upload row opens the action sheet; choose taps camera or gallery and hands the
        // sheet's result back to the page.
        choose(intro, from);
        Intent source = next(intro);
        // For the camera, the app names the output file itself, so the file is written first and
        // the result carries no data; the gallery returns its Uri as data.
        if (from == 1000) {
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, source.getAction());
            cameraPhoto();
            result(intro, source, null);
        } else {
            result(intro, source, new Intent().setData(galleryPicture("intro.png")));
        }
    }

    /** The row of the i-th picture, scrolled into view. */
    private static View row(RecyclerView rows, int i) {
        // Rows out of view have no view holder, so the list scrolls to i and settles before the
        // holder is looked up.
        rows.scrollToPosition(i);
        settle();
        return rows.findViewHolderForAdapterPosition(i).itemView;
    }

    /**
     * Types the caption into the text field of row i, scrolling the row into view first.
     */
    private static void caption(RecyclerView rows, int i, String text) {
        ((EditText) row(rows, i).findViewById(R.id.etIntro)).setText(text);
    }

    @Test
    public void hostComposesTheIntroWithPicturesAndCaptions() throws Exception {
        RoomCreateActivity create = newCourse(signIn(), true);
        create.findViewById(R.id.llIntroduction).performClick();
        Intent req = next(create);
        RoomIntroductionPageActivity intro = show(RoomIntroductionPageActivity.class, req);
        ((EditText) intro.findViewById(R.id.etIntroduction)).setText("课程亮点");
        // Gallery, camera, gallery: the rows come out in that order, so row 1 holds the camera
        // picture.
        addPicture(intro, 1001);
        addPicture(intro, 1000);
        addPicture(intro, 1001);
        RecyclerView rows = intro.findViewById(R.id.rvList);
        until(() -> rows.getAdapter().getItemCount() == 3);
        caption(rows, 0, "第一张");
        caption(rows, 1, "拍的照片");
        caption(rows, 2, "第三张");
        // remove the first one, after confirming
        row(rows, 0).findViewById(R.id.llRemove).performClick();
        // Remove only asks; pressing the confirm button of the latest dialog performs it, dropping
        // row 0 and its caption.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm_twosimple_dialog).performClick();
        until(() -> rows.getAdapter().getItemCount() == 2);

        intro.findViewById(R.id.loOption).performClick();
        until(intro::isFinishing);
        // With the first row removed, the remaining captions come back in row order, the camera
        // picture's first.
        JSONObject json = new JSONObject(shadowOf(intro).getResultIntent().getStringExtra("intro_json"));
        assertEquals("课程亮点", json.getString("head_content"));
        JSONArray contents = json.getJSONArray("contents");
        assertEquals(2, contents.length());
        assertEquals("拍的照片", contents.getJSONObject(0).getString("content"));
        assertEquals("第三张", contents.getJSONObject(1).getString("content"));
        // the server serves the uploaded pictures back
        for (int i = 0; i < 2; i++) {
            JSONObject item = contents.getJSONObject(i);
            // complete_img_path is the full address ending in the stored img_path. Fetching it
            // must give status 200 and more than 100 bytes, which shows the server stored the
            // uploaded picture.
            assertTrue(item.getString("complete_img_path").endsWith(item.getString("img_path")));
            HttpURLConnection c = (HttpURLConnection) new URL(item.getString("complete_img_path")).openConnection();
            assertEquals(200, c.getResponseCode());
            assertTrue(c.getInputStream().readAllBytes().length > 100);
        }
        // Hands the page's result to the create screen, which then marks the intro as filled.
        back(create, req, intro);
        assertEquals("已填写", ((TextView) create.findViewById(R.id.tvIntroduction)).getText().toString());
    }

    /** A finger long-presses the picture of row i and drags it up by dy pixels. */
    private static void dragUp(RecyclerView rows, int i, int dy) {
        View v = rows.findViewHolderForAdapterPosition(i).itemView;
        // The touch lands at the horizontal middle of the row and a quarter of the way down it.
        // getTop is relative to the list, so the point is in list coordinates.
        float x = v.getWidth() / 2f, y = v.getTop() + v.getHeight() / 4f;
        long down = SystemClock.uptimeMillis();
        rows.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // One second of fake time passes the long-press timeout, so the following moves drag the
        // row instead of scrolling the list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // a long press
        for (int step = 1; step <= 10; step++) {
            // The move is split into ten steps with a settle between each, so the drag follows a
            // gradual path; for example, with dy 200, y drops by 20 per step.
            rows.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y - dy * step / 10f, 0));
            settle();
        }
        rows.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y - dy, 0));
        // Release happens at the final point; the two settles let the work posted by the drop run
        // before the rows are read.
        settle();
        settle();
    }

    @Test
    @Config(qualifiers = "+h1000dp")
    public void removeAfterADragTakesTheRowTapped() throws Exception {
        RoomCreateActivity create = newCourse(signIn(), true);
        create.findViewById(R.id.llIntroduction).performClick();
        RoomIntroductionPageActivity intro = next(create, RoomIntroductionPageActivity.class);
        addPicture(intro, 1001);
        addPicture(intro, 1001);
        RecyclerView rows = intro.findViewById(R.id.rvList);
        until(() -> rows.getAdapter().getItemCount() == 2);
        caption(rows, 0, "甲");
        caption(rows, 1, "乙");
        View first = row(rows, 0), second = row(rows, 1);
        // just above the first row's top, still inside the list (beyond it, the list would scroll)
        dragUp(rows, 1, second.getTop() - first.getTop() / 2);
        // After the drag, the second caption is first, so row 0 now holds the second picture.
        assertEquals("乙", ((EditText) row(rows, 0).findViewById(R.id.etIntro)).getText().toString());
        // Remove on row 0 after the drag must take the row now at 0, so the result keeps only the
        // other caption.
        row(rows, 0).findViewById(R.id.llRemove).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm_twosimple_dialog).performClick();
        until(() -> rows.getAdapter().getItemCount() == 1);

        intro.findViewById(R.id.loOption).performClick();
        until(intro::isFinishing);
        JSONArray contents = new JSONObject(shadowOf(intro).getResultIntent().getStringExtra("intro_json")).getJSONArray("contents");
        assertEquals("甲", contents.getJSONObject(0).getString("content"));
    }

    @Test
    public void aDeniedCameraOpensNoCamera() {
        // Camera is denied before the screen starts, overriding the grant made in the base class's
        // setup.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        RoomCreateActivity create = newCourse(signIn(), true);
        create.findViewById(R.id.llIntroduction).performClick();
        RoomIntroductionPageActivity intro = next(create, RoomIntroductionPageActivity.class);
        intro.findViewById(R.id.llUploadPic).performClick();
        choose(intro, 1000);
        ShadowActivity.PermissionsRequest asked = shadowOf(intro).getLastRequestedPermission();
        // The permission request is recorded as a started screen, so it is taken off first; the
        // final check then sees only later starts.
        shadowOf(intro).getNextStartedActivity(); // the system's permission screen
        // The answer grants the first requested permission and denies the second, and after it no
        // camera may be started.
        intro.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(intro).peekNextStartedActivity());
    }

    @Test
    public void introTakesSixPicturesAtMostAndAsksBeforeLeaving() throws Exception {
        RoomCreateActivity create = newCourse(signIn(), false);
        create.findViewById(R.id.llIntroduction).performClick();
        RoomIntroductionPageActivity intro = next(create, RoomIntroductionPageActivity.class);
        for (int i = 0; i < 6; i++) {
            addPicture(intro, 1001);
        }
        // Six pictures reach the limit, so a seventh tap shows the limit toast and starts no
        // action sheet.
        intro.findViewById(R.id.llUploadPic).performClick();
        assertEquals("最多上传6张图片", toast());
        assertNull(shadowOf(intro).peekNextStartedActivity());

        // Back with pictures added asks first: the screen stays open until the dialog is
        // confirmed, then finishes with RESULT_CANCELED.
        intro.findViewById(R.id.btnBack).performClick();
        assertTrue(!intro.isFinishing());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm_twosimple_dialog).performClick();
        assertTrue(intro.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(intro).getResultCode());
    }
}
