package com.star.livecloud.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import com.star.livecloud.R;
import com.star.livecloud.activity.RoomCreateActivity;
import com.star.livecloud.activity.RoomIntroductionPageActivity;

/** The detailed intro of a course, composed from the advanced settings page. */
public class IntroPageTest extends CourseTestBase {

    /** "add a picture", then the gallery (1001) or the camera (1000) on the action sheet. */
    private static void addPicture(RoomIntroductionPageActivity intro, int from) throws Exception {
        intro.findViewById(R.id.llUploadPic).performClick();
        choose(intro, from);
        Intent source = next(intro);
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
        rows.scrollToPosition(i);
        settle();
        return rows.findViewHolderForAdapterPosition(i).itemView;
    }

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
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm_twosimple_dialog).performClick();
        until(() -> rows.getAdapter().getItemCount() == 2);

        intro.findViewById(R.id.loOption).performClick();
        until(intro::isFinishing);
        JSONObject json = new JSONObject(shadowOf(intro).getResultIntent().getStringExtra("intro_json"));
        assertEquals("课程亮点", json.getString("head_content"));
        JSONArray contents = json.getJSONArray("contents");
        assertEquals(2, contents.length());
        assertEquals("拍的照片", contents.getJSONObject(0).getString("content"));
        assertEquals("第三张", contents.getJSONObject(1).getString("content"));
        // the server serves the uploaded pictures back
        for (int i = 0; i < 2; i++) {
            JSONObject item = contents.getJSONObject(i);
            assertTrue(item.getString("complete_img_path").endsWith(item.getString("img_path")));
            HttpURLConnection c = (HttpURLConnection) new URL(item.getString("complete_img_path")).openConnection();
            assertEquals(200, c.getResponseCode());
            assertTrue(c.getInputStream().readAllBytes().length > 100);
        }
        back(create, req, intro);
        assertEquals("已填写", ((TextView) create.findViewById(R.id.tvIntroduction)).getText().toString());
    }

    @Test
    public void introTakesSixPicturesAtMostAndAsksBeforeLeaving() throws Exception {
        RoomCreateActivity create = newCourse(signIn(), false);
        create.findViewById(R.id.llIntroduction).performClick();
        RoomIntroductionPageActivity intro = next(create, RoomIntroductionPageActivity.class);
        for (int i = 0; i < 6; i++) {
            addPicture(intro, 1001);
        }
        intro.findViewById(R.id.llUploadPic).performClick();
        assertEquals("最多上传6张图片", toast());
        assertNull(shadowOf(intro).peekNextStartedActivity());

        intro.findViewById(R.id.btnBack).performClick();
        assertTrue(!intro.isFinishing());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm_twosimple_dialog).performClick();
        assertTrue(intro.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(intro).getResultCode());
    }
}
