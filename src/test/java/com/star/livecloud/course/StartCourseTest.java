/*
 * Drives the preview's start / enter button for courses of each kind and checks where each one
 * leads. A video live first asks for a resolution in a popup, then starts the camera screen with a
 * push bundle; the stub server must then record the course as started. A voice live, video and
 * audio replays each go to their own player. An ended live and an audio recording still being
 * generated show a toast and keep the preview open. Each case calls begin(), which opens a fresh
 * preview and taps the button, after signIn().
 */
package com.star.livecloud.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.alivc.live.pusher.AlivcResolutionEnum;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import com.star.livecloud.R;
import com.star.livecloud.activity.LiveCameraActivity;
import com.star.livecloud.activity.LiveRadioActivity;
import com.star.livecloud.activity.LiveVideoActivity;
import com.star.livecloud.activity.PreviewCorseActivity;
import com.star.livecloud.activity.RadioBackedActivity;

import stubserver.StubServer;

/** Starting or entering a course from its preview. */
public class StartCourseTest extends CourseTestBase {

    /** Taps the preview's start / enter button. */
    private static PreviewCorseActivity begin(String id) {
        // Opens the preview of the given course id, then taps its start button at once; the caller
        // reads the result from next(p), the popup or the toast.
        PreviewCorseActivity p = preview(id);
        p.findViewById(R.id.tv_begin_preview_activity).performClick();
        return p;
    }

    @Test
    public void hostStartsAVideoLiveAtTheChosenResolution() throws Exception {
        signIn();
        PreviewCorseActivity p = begin("101");
        // The video live shows a resolution popup first; tapping its HD entry is what starts the
        // camera screen.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_hd_more_popuwindow).performClick();
        Intent live = next(p);
        assertEquals(LiveCameraActivity.class.getName(), live.getComponent().getClassName());
        Bundle push = live.getBundleExtra("bundle");
        // The HD entry maps to RESOLUTION_720P in the push bundle, together with the orientation
        // flag and an RTMP URL that ends in the course id.
        assertEquals(AlivcResolutionEnum.RESOLUTION_720P, push.getSerializable(LiveRadioActivity.VIDEO_RESOLUTION));
        assertTrue(push.getBoolean(LiveRadioActivity.SCREENORIENTATION));
        assertEquals("rtmp://localhost:1935/live/101", push.getString(LiveRadioActivity.URL));
        // The preview finishes itself once the live screen has started.
        assertTrue(p.isFinishing());
        // The stub server's record of course 101 must now show live_status "1" and screen_px "3",
        // so starting a live also reports its status and resolution to the server.
        JSONObject course = new JSONObject(StubServer.course("101"));
        assertEquals("1", course.getString("live_status"));
        assertEquals("3", course.getString("screen_px"));
    }

    @Test
    public void voiceLivesRecordingsAndEndedCoursesEachGoTheirWay() {
        signIn();
        // a voice live starts at once
        PreviewCorseActivity p = begin("102");
        assertEquals(LiveRadioActivity.class.getName(), next(p).getComponent().getClassName());
        // a video replay plays in the video player, an audio replay in the audio player
        p = begin("104");
        Intent play = next(p);
        assertEquals(LiveVideoActivity.class.getName(), play.getComponent().getClassName());
        assertTrue(play.getStringExtra("videoURL").endsWith("/media/104.mp4"));
        assertTrue(play.getBooleanExtra("if_zhibo", false));
        assertEquals("104", play.getStringExtra("roomId"));
        p = begin("105");
        assertEquals(RadioBackedActivity.class.getName(), next(p).getComponent().getClassName());
        // an ended live, an audio still being made: a toast, and the preview stays
        p = begin("103");
        // An ended live labels its button "进入课堂" and, when tapped, shows only a toast.
        assertEquals("进入课堂", ((TextView) p.findViewById(R.id.tv_begin_preview_activity)).getText().toString());
        assertEquals("直播已结束", toast());
        p = begin("107");
        assertEquals("录播生成中，请稍候播放", toast());
        // p is now the preview of 107; the toast path neither finishes it nor starts another
        // activity.
        assertFalse(p.isFinishing());
        assertEquals(null, shadowOf(p).peekNextStartedActivity());
    }
}
