/*
 * Opens the radio live screen for course 102 and drives its timed behaviour by moving the main
 * looper's clock. It covers the permission gate on the preview, the 3-2-1 countdown that ends in a
 * push, the running clock, mute and the network indicators. The pusher's own network listener is
 * read by reflection and called directly to play poor-network, recovery and reconnect events.
 */
package com.star.livecloud.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.alivc.live.pusher.AlivcLivePushNetworkListener;
import com.alivc.live.pusher.AlivcLivePusher;
import com.star.livecloud.R;
import com.star.livecloud.activity.LiveRadioActivity;

/** Voice live (course 102, a radio course): permissions, preview, countdown, push, clock, mute, network state. */
public class VoiceLiveTest extends LiveTestBase {

    private static NetworkInfo network(int type, String name) {
        // ShadowNetworkInfo.newInstance takes no type name, so mTypeName is set by reflection for
        // code that reads getTypeName.
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(info, "mTypeName", name);
        return info;
    }

    @Test
    public void theClockRunsAgainWhenAPoorNetworkRecovers() {
        LiveRadioActivity live = goLive(LiveRadioActivity.class, "102", 0);
        // Six seconds carry the screen through the countdown into pushing; the other test shows
        // pushing begins four seconds after the preview starts.
        idle(6);
        AlivcLivePusher pusher = pusher(live);
        AlivcLivePushNetworkListener net = (AlivcLivePushNetworkListener) field(pusher, AlivcLivePusher.class, "mNetworkListener");
        net.onNetworkPoor(pusher);
        idle(1);
        // The clock is read after a second of poor network, while it stands still.
        String held = text(live, R.id.tvPlayTime);
        net.onNetworkRecovery(pusher);
        idle(2);
        assertEquals(View.GONE, live.findViewById(R.id.loToast).getVisibility());
        // After recovery the overlay hides, and two more seconds change the clock, so it runs
        // again.
        assertFalse(held.equals(text(live, R.id.tvPlayTime)));
    }

    @Test
    public void theLiveOpensWhileTheChatServerDoesNotAnswer() throws Exception {
        signIn();
        openWithASilentChatServer(LiveRadioActivity.class, begin("102", 0));
        // The toast can come only after the silent server is gone and the chat connection fails.
        waitToast(str(R.string.alert_websocket_error));
    }

    @Test
    public void voiceLiveAsksForTheMicrophoneCountsDownPushesAndMutes() {
        signIn();
        Intent intent = begin("102", 0);
        assertEquals(LiveRadioActivity.class.getName(), intent.getComponent().getClassName());
        LiveRadioActivity live = open(LiveRadioActivity.class, intent);
        AlivcLivePusher pusher = pusher(live);
        // the system asks for camera and microphone; no preview before they are allowed
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(live).getLastRequestedPermission().requestedPermissions[1]);
        surfaceCreated(live);
        // The surface exists, but the preview still waits for permissions.
        assertFalse(pusher.isPreviewing());
        allow(live);
        // One 100 ms step after the grant the preview starts, audio-only for this radio course.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(pusher.isPreviewing());
        assertTrue(pusher.getConfig().isAudioOnly());

        // One second in, the countdown shows 3; two seconds later it shows 1, still without
        // pushing; the fourth second shows GO and starts pushing to an rtmp address.
        idle(1);
        assertEquals("3", text(live, R.id.tvInit).trim());
        idle(2);
        assertEquals("1", text(live, R.id.tvInit).trim());
        assertFalse(pusher.isPushing());
        idle(1);
        assertEquals("GO", text(live, R.id.tvInit));
        assertTrue(pusher.isPushing());
        assertEquals("rtmp", pusher.getPushUrl().substring(0, 4));
        idle(1);
        // Counted from the preview's start, the overlay is gone at 5 s and the clock reads
        // 00:00:03 at 8 s.
        assertEquals(View.GONE, live.findViewById(R.id.loToast).getVisibility());
        idle(3);
        assertEquals("00:00:03", text(live, R.id.tvPlayTime));

        // mute and unmute from the "more" panel
        live.findViewById(R.id.ivMore).performClick();
        // Each tap on llMute flips the pusher's mute state and swaps the label between the
        // cancel-mute and mute strings.
        live.findViewById(R.id.llMute).performClick();
        assertTrue(pusher.isMute());
        assertEquals(live.getString(R.string.lbl_cancle_mute), text(live, R.id.tvMute));
        live.findViewById(R.id.llMute).performClick();
        assertFalse(pusher.isMute());
        assertEquals(live.getString(R.string.lbl_mute), text(live, R.id.tvMute));

        // the speed monitor (after 4 s) finds no traffic here: the poor-network text shows
        waitFor(() -> live.findViewById(R.id.tvNetpoor).getVisibility() == View.VISIBLE);
        // The speed reading stays hidden while the poor-network text shows.
        assertEquals(View.GONE, live.findViewById(R.id.tvNetSpeed).getVisibility());

        // the connection changes: mobile data shows its kind, wifi its icon
        ConnectivityManager cm = (ConnectivityManager) live.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Each change needs a connectivity broadcast, and idle(0) lets the receiver run it. MOBILE
        // shows the 4G text and hides the wifi icon; WIFI does the reverse.
        shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE, "MOBILE"));
        live.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(0);
        assertEquals(View.VISIBLE, live.findViewById(R.id.tv4GStatus).getVisibility());
        assertEquals("4G", text(live, R.id.tv4GStatus));
        assertEquals(View.GONE, live.findViewById(R.id.ivWifiStatus).getVisibility());
        shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI, "WIFI"));
        live.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(0);
        assertEquals(View.VISIBLE, live.findViewById(R.id.ivWifiStatus).getVisibility());
        assertEquals(View.GONE, live.findViewById(R.id.tv4GStatus).getVisibility());

        // the pusher reports a poor network: "reconnecting" shows and the clock stands; then it reconnects
        AlivcLivePushNetworkListener net = (AlivcLivePushNetworkListener) field(pusher, AlivcLivePusher.class, "mNetworkListener");
        net.onNetworkPoor(pusher);
        idle(0);
        assertEquals(View.VISIBLE, live.findViewById(R.id.loToast).getVisibility());
        assertEquals(live.getString(R.string.activity_live_camera_network_error_reconnecting), text(live, R.id.tvInit));
        String held = text(live, R.id.tvPlayTime);
        idle(2);
        // Two seconds of poor network leave the clock where it was.
        assertEquals(held, text(live, R.id.tvPlayTime));
        net.onReconnectSucceed(pusher);
        idle(1);
        // Within a second of the reconnect, the success toast shows, the overlay hides and the
        // clock moves again.
        assertEquals(live.getString(R.string.activity_live_camera_reconnect_seccess), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, live.findViewById(R.id.loToast).getVisibility());
        assertFalse(held.equals(text(live, R.id.tvPlayTime)));
    }
}
