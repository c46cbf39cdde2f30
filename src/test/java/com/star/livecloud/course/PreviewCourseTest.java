/*
 * Checks a course's preview screen against a stub server. The hostOpensACourse test opens the
 * preview from the home list and checks the title, counters, start time, star icons and rich
 * intro. It then follows the rate link and the share button and checks what each one puts in the
 * next intent. The reviewed-upload test opens course 106 directly and checks that it has a web
 * intro, no share icon, and an edit tap that only shows a dialog. Both tests need signIn() to run
 * first; the second calls it on its own before preview("106").
 */
package com.star.livecloud.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import com.star.livecloud.R;
import com.star.livecloud.activity.PreviewCorseActivity;
import com.star.livecloud.demo.ActionFenxiangActivity;
import com.star.livecloud.demo.SimpleWebviewActivity;
import com.tencent.smtt.sdk.WebView;

/** A course's preview: what it shows, its rate page, its share sheet. */
public class PreviewCourseTest extends CourseTestBase {

    /**
     * Reads a TextView's text as a plain String so that assertEquals compares text and not
     * CharSequence types.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Compares constant states rather than drawables, because every getDrawable call builds a new
     * Drawable object, while drawables loaded from the same resource share one ConstantState.
     */
    private static boolean shows(PreviewCorseActivity p, int imageView, int drawable) {
        return ((ImageView) p.findViewById(imageView)).getDrawable().getConstantState()
                == p.getResources().getDrawable(drawable).getConstantState();
    }

    @Test
    public void hostOpensACourseFromTheListAndSeesItsPreview() {
        PreviewCorseActivity p = fromList(signIn());
        View root = p.getWindow().getDecorView();
        assertEquals("英语口语直播课", text(root, R.id.tv_title_preview_activity));
        assertEquals("35", text(root, R.id.tv_readings_preview_activity));
        assertEquals("2030-06-01 19:30", text(root, R.id.tv_starttime_preview_activity));
        assertEquals("8", text(root, R.id.tv_evaluate_num_preview_activity));
        assertEquals("开始直播", text(root, R.id.tv_begin_preview_activity));
        // The type icon must be the live-circle drawable, which marks course 101 as a live course
        // rather than an upload.
        assertTrue(shows(p, R.id.iv_video_type_preview_activity, R.drawable.live_circle));
        // 4.5 stars
        assertTrue(shows(p, R.id.iv_fouth_star_preview_activity, R.drawable.icon_star_all));
        assertTrue(shows(p, R.id.iv_fivth_star_preview_activity, R.drawable.icon_star_half));
        // the rich intro: its heading and one picture with its caption
        assertEquals("课程介绍", text(root, R.id.tv_firstintro_preview_activity));
        LinearLayout intro = p.findViewById(R.id.ll_intro_preview_activity);
        // The picture's caption is the last child added to the intro layout, so the check reads
        // getChildCount() - 1 instead of a fixed index.
        assertEquals("跟读练习", text(intro.getChildAt(intro.getChildCount() - 1), R.id.tv_intro_intro_adapter));

        // Tapping the rating row must start the web-view screen with a url extra for the rate page
        // of course 101.
        p.findViewById(R.id.ll_evaluate_preview_activity).performClick();
        Intent rate = next(p);
        assertEquals(SimpleWebviewActivity.class.getName(), rate.getComponent().getClassName());
        assertTrue(rate.getStringExtra("url").endsWith("/pages/rate.html?id=101"));

        // The loOption button opens the share sheet; its extras carry the course id, its title, a
        // room-page link for the QR code and the from_preview flag.
        p.findViewById(R.id.loOption).performClick();
        Intent share = next(p);
        assertEquals(ActionFenxiangActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("101", share.getStringExtra("sel_idx"));
        assertEquals("英语口语直播课", share.getStringExtra("title"));
        assertTrue(share.getStringExtra("QRCode").endsWith("/pages/room.html?id=101"));
        assertTrue(share.getBooleanExtra("from_preview", false));
    }

    @Test
    public void aReviewedUploadShowsItsWebIntroAndCannotBeEditedOrSharedHere() {
        signIn();
        PreviewCorseActivity p = preview("106");
        WebView web = p.findViewById(R.id.wv_intro_preview_activity);
        // The X5 WebView is checked through the android.webkit.WebView returned by getView(),
        // because Robolectric's shadow records the last loaded URL only on that class.
        assertTrue(shadowOf((android.webkit.WebView) web.getView()).getLastLoadedUrl().contains("/pages/intro.html?id=106"));
        // With a web intro, the native intro layout stays hidden and the share icon is gone.
        assertEquals(View.GONE, p.findViewById(R.id.ll_intro_preview_activity).getVisibility());
        assertEquals(View.GONE, p.findViewById(R.id.ivIconRight).getVisibility());
        assertEquals("进入课堂", text(p.getWindow().getDecorView(), R.id.tv_begin_preview_activity));

        // Tapping edit on a reviewed upload must not navigate; it shows a simple dialog whose text
        // points to the manage page.
        p.findViewById(R.id.ll_edit_preview_activity).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_content_simple_dialog).contains("/pages/manage.html"));
        assertFalse(p.isFinishing());
        // peekNextStartedActivity returns null only if no activity was started, so this proves
        // that the edit tap started nothing.
        assertEquals(null, shadowOf(p).peekNextStartedActivity());
    }
}
