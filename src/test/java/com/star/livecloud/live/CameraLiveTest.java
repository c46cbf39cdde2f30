/*
 * Robolectric tests of the camera live screen and of the room parameters screen that starts it.
 * goLive opens the live screen for course 101 with a resolution picked from its menu. The first
 * test then reads the named fields of the pusher's config and waits for pushing to begin. The
 * parameters screen is stopped while the live screen runs and restarted afterwards. It is expected
 * to finish itself on that return, both after back and after a chat server failure. A new
 * parameters screen that never opened a live screen stays open through the same steps.
 */
package com.star.livecloud.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.selrivo.base.MyHttpConnection;

import com.alivc.live.pusher.AlivcFpsEnum;
import com.alivc.live.pusher.AlivcLivePushCameraTypeEnum;
import com.alivc.live.pusher.AlivcLivePushConfig;
import com.alivc.live.pusher.AlivcLivePusher;
import com.alivc.live.pusher.AlivcResolutionEnum;
import com.star.livecloud.R;
import com.star.livecloud.activity.LiveCameraActivity;
import com.star.livecloud.demo.RoomSetParamActivity;

/** Camera live (course 101): the builder's settings; RoomSetParamActivity's return flags; a chat server that can't be reached. */
public class CameraLiveTest extends LiveTestBase {

    @Test
    public void cameraLivePushesWithTheChosenResolutionInTheCourseOrientation() {
        LiveCameraActivity live = goLive(LiveCameraActivity.class, "101", R.id.tv_hd_more_popuwindow);
        AlivcLivePusher pusher = pusher(live);
        AlivcLivePushConfig config = pusher.getConfig();
        assertFalse(config.isAudioOnly());
        // The tv_hd_more_popuwindow choice passed to goLive gives 720P. The frame rate, the
        // bitrates and the front camera asserted with it come with that choice.
        assertEquals(AlivcResolutionEnum.RESOLUTION_720P, field(config, AlivcLivePushConfig.class, "resolution"));
        assertEquals(AlivcFpsEnum.FPS_25, field(config, AlivcLivePushConfig.class, "fps"));
        assertEquals(1000, field(config, AlivcLivePushConfig.class, "minVideoBitrate"));
        assertEquals(1200, field(config, AlivcLivePushConfig.class, "targetVideoBitrate"));
        assertEquals(1200, field(config, AlivcLivePushConfig.class, "initialVideoBitrate"));
        assertEquals(AlivcLivePushCameraTypeEnum.CAMERA_TYPE_FRONT, field(config, AlivcLivePushConfig.class, "cameraType"));
        // screen_type "0": portrait
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, live.getRequestedOrientation());
        assertTrue(pusher.isPreviewing());
        // Preview starts first. Four idle rounds give the push time to begin, and the push URL
        // ends in the live id.
        idle(4);
        assertTrue(pusher.isPushing());
        assertTrue(pusher.getPushUrl(), pusher.getPushUrl().endsWith("/101"));
    }

    private ActivityController<RoomSetParamActivity> roomParams() {
        // The extras describe course 101: its id, title, push URL, status "0" and a screen type of
        // true.
        Intent it = new Intent(RuntimeEnvironment.getApplication(), RoomSetParamActivity.class)
                .putExtra("live_id", "101").putExtra("title", "英语口语直播课").putExtra("rtmpurl", "rtmp://localhost:1935/live/101")
                .putExtra("status", "0").putExtra("screenType", true);
        return controller(RoomSetParamActivity.class, it);
    }

    /** From the room's parameters screen "start" opens the camera live; the live screen is left; the parameters screen comes back. */
    private boolean paramsScreenClosesAfterLeavingTheLive(boolean pressBack) {
        ActivityController<RoomSetParamActivity> params = roomParams();
        params.get().findViewById(R.id.btnStart).performClick();
        Intent intent = next(params.get());
        // When the started intent has no component, its string is compared instead, so a failure
        // shows what was actually started.
        assertEquals(LiveCameraActivity.class.getName(), intent.getComponent() == null ? intent.toString() : intent.getComponent().getClassName());
        // Pausing and stopping the parameters screen puts it behind the live screen. The restart
        // at the end shows how it handles coming back.
        params.pause().stop();
        ActivityController<LiveCameraActivity> live = controller(LiveCameraActivity.class, intent);
        allow(live.get());
        surfaceCreated(live.get());
        if (pressBack) {
            live.get().onBackPressed();
        } else {
            // the chat server can't be reached: the host is told, and sending a line fails too
            waitFor(() -> live.get().getString(R.string.alert_websocket_error).equals(ShadowToast.getTextOfLatestToast()));
            ((EditText) live.get().findViewById(R.id.etContent)).setText("有人吗");
            live.get().findViewById(R.id.btnSend).performClick();
            assertTrue(ShadowToast.showedToast(live.get().getString(R.string.alert_videosay_error)));
            live.pause().stop().destroy();
        }
        params.restart().start().resume();
        // Reports whether the parameters screen finished itself on being resumed.
        return params.get().isFinishing();
    }

    @Test
    public void roomParamsReturnToTheRoomListAfterBackOrAChatServerError() {
        signIn();
        assertTrue(paramsScreenClosesAfterLeavingTheLive(true));
        // Port 1 on localhost is given as the chat URL so that the websocket fails to connect.
        // chat_url is static, so the setting stays for the rest of the test.
        MyHttpConnection.chat_url = "ws://localhost:1";
        assertTrue(paramsScreenClosesAfterLeavingTheLive(false));
        // the flags are cleared: a screen shown again stays
        ActivityController<RoomSetParamActivity> params = roomParams();
        // This screen never started a live screen, so the same pause, stop and restart leave it
        // open.
        params.pause().stop().restart().start().resume();
        assertFalse(params.get().isFinishing());
    }
}
