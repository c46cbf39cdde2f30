/*
 * Runs the radio replay screen for course 105: playback with its pause button and times, chat
 * stored before the replay opens plus new viewer messages, the empty goods panel, the share panel
 * and opening against a silent chat server. This screen shares from an in-page panel instead of a
 * separate share activity. The tests check each action's result through ShareSDK's recorded share
 * parameters, the clipboard and toasts.
 */
package com.star.livecloud.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import tcking.github.com.giraffeplayer.GiraffePlayer;

import com.star.livecloud.R;
import com.star.livecloud.activity.RadioBackedActivity;

/** A voice replay (course 105, once a radio live): play and pause, its chat, products, the in-page share panel. */
public class VoiceReplayTest extends ReplayTestBase {

    private static int icon(RadioBackedActivity radio) {
        // Returns the resource id the icon's drawable was created from, so the play and pause
        // icons can be compared as ids.
        return shadowOf(((ImageView) radio.findViewById(R.id.ivStartAndPause)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void theReplayPlaysPausesAndShowsItsTimes() {
        RadioBackedActivity radio = replay(RadioBackedActivity.class, "105");
        GiraffePlayer player = player(radio);
        // The audio file is already playing. Both times start at 00:00, and the current time
        // follows the looper clock, reading 00:02 after two seconds.
        assertTrue(player.getUrl().endsWith("/media/105.mp3"));
        assertTrue(player.isPlaying());
        assertEquals("00:00", text(radio, R.id.tvCurrentDuration));
        assertEquals("00:00", text(radio, R.id.tvDuration));
        assertEquals("teacher", text(radio, R.id.tv_name_livevideo_activity));
        idle(2);
        assertEquals("00:02", text(radio, R.id.tvCurrentDuration));

        // Pausing stops the player, and the time stays at 00:02 over two idle seconds. The button
        // shows the play icon while paused and the pause icon while playing.
        radio.findViewById(R.id.ivStartAndPause).performClick();
        assertFalse(player.isPlaying());
        assertEquals(R.drawable.ic_play_white, icon(radio));
        idle(2);
        assertEquals("00:02", text(radio, R.id.tvCurrentDuration));
        radio.findViewById(R.id.ivStartAndPause).performClick();
        assertTrue(player.isPlaying());
        assertEquals(R.drawable.ic_pause_white, icon(radio));
    }

    @Test
    public void whatWasSaidStaysInTheChatAndViewersTalkOnTheReplay() throws Exception {
        // A viewer speaks and leaves before the host opens the replay; its say frame coming back
        // shows the server took it before the host entered.
        Viewer before = viewer("live", "v1003-2a4f", "105");
        before.send("{\"type\":\"live_say\",\"content\":\"Great show\"}");
        waitFor(() -> before.last("live_say") != null);
        before.closeBlocking();

        RadioBackedActivity radio = replay(RadioBackedActivity.class, "105");
        // That message is the only history row; the new viewer then adds join, say and reward
        // rows, 1 + 3 = 4.
        waitFor(() -> chatRows(radio).size() == 1);
        assertEquals("Mary：Great show", chatRows(radio).get(0));
        Viewer viewer = viewer("live", "v1001-3e8d", "105");
        waitFor(() -> "1".equals(text(radio, R.id.tvVisiterCount)));
        viewer.send("{\"type\":\"live_say\",\"content\":\"再听一遍\"}");
        // Multiple 1 gives "1个" before the gift name in the reward row.
        viewer.send("{\"type\":\"live_reward\",\"multiple\":\"1\",\"meaning\":\"咖啡\"}");
        waitFor(() -> chatRows(radio).size() == 4);
        assertEquals(Arrays.asList("李华：" + radio.getString(R.string.lbl_come), "李华：再听一遍",
                "李华：" + radio.getString(R.string.activity_live_camera_reward) + "1个咖啡"), chatRows(radio).subList(1, 4));
        viewer.closeBlocking();
        waitFor(() -> "0".equals(text(radio, R.id.tvVisiterCount)));
    }

    @Test
    public void theReplayOpensWhileTheChatServerDoesNotAnswer() throws Exception {
        signIn();
        openWithASilentChatServer(RadioBackedActivity.class, begin("105", 0));
        // The toast comes once the silent server is gone and the chat connection fails.
        waitToast(str(R.string.alert_websocket_error));
    }

    @Test
    public void theGoodsPanelSaysWhenNoProductIsLinked() {
        RadioBackedActivity radio = replay(RadioBackedActivity.class, "105");
        // Course 105 has no linked product, so the count reads 0 and the opened panel shows the
        // empty layout with its tip.
        assertEquals("0", text(radio, R.id.tvGoddsCountB));
        radio.findViewById(R.id.ivGoodsB).performClick();
        assertEquals(View.VISIBLE, radio.findViewById(R.id.llGoods).getVisibility());
        waitFor(() -> radio.findViewById(R.id.ll_null_live_activity).getVisibility() == View.VISIBLE);
        assertEquals(radio.getString(R.string.activity_live_camera_not_relate_product), text(radio, R.id.tvTips1));
        // Tapping the blank area outside the list closes the panel.
        radio.findViewById(R.id.llGoodsBlank).performClick();
        assertEquals(View.GONE, radio.findViewById(R.id.llGoods).getVisibility());
    }

    @Test
    public void theSharePanelSharesCopiesAndShowsTheQrCodes() {
        RadioBackedActivity radio = replay(RadioBackedActivity.class, "105");
        // The room page address reaches this screen as the QRCode extra, and each share below uses
        // it.
        String url = radio.getIntent().getStringExtra("QRCode");
        assertTrue(url.endsWith("/pages/room.html?id=105"));

        radio.findViewById(R.id.ivFenxiang_redio).performClick();
        assertEquals(View.VISIBLE, radio.findViewById(R.id.llShare).getVisibility());
        // With no client app installed, the Moments share fails with a toast and closes the panel,
        // yet ShareSDK keeps the parameters it was given: the replay title and the room address.
        radio.findViewById(R.id.llWechatMoment).performClick();
        idle(0);
        assertEquals(View.GONE, radio.findViewById(R.id.llShare).getVisibility());
        assertEquals(radio.getString(R.string.lbl_share_error), ShadowToast.getTextOfLatestToast());   // no WeChat app here
        Platform.ShareParams sent = ShareSDK.getPlatform(WechatMoments.NAME).getLastShareParams();
        assertEquals("英语听力电台（回放）", sent.getTitle());
        assertEquals(url, sent.getUrl());

        // the mini-program card, as the server configures it for this app type
        radio.findViewById(R.id.ivFenxiang_redio).performClick();
        radio.findViewById(R.id.llWechatMiniProgram).performClick();
        // The mini-program path arrives with an asynchronous server answer, hence the wait; after
        // it, the last share uses the mini-program type.
        waitFor(() -> ShareSDK.getPlatformDevInfo(Wechat.NAME) != null
                && "pages/room/room?id=105".equals(ShareSDK.getPlatformDevInfo(Wechat.NAME).get("path")));
        assertEquals(Platform.SHARE_WXMINIPROGRAM, ShareSDK.getPlatform(Wechat.NAME).getLastShareParams().getShareType());

        radio.findViewById(R.id.ivFenxiang_redio).performClick();
        // Copy puts the same room address on the clipboard and confirms with a toast.
        radio.findViewById(R.id.llCopyLink).performClick();
        assertEquals(radio.getString(R.string.lbl_webview_copy_link_success), ShadowToast.getTextOfLatestToast());
        ClipboardManager clip = (ClipboardManager) radio.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(url, clip.getPrimaryClip().getItemAt(0).getText().toString());

        radio.findViewById(R.id.ivFenxiang_redio).performClick();
        // The QR overlay shows its code at once, the mini-program code appears later, and back
        // closes the overlay.
        radio.findViewById(R.id.llShareQrCode).performClick();
        assertEquals(View.VISIBLE, radio.findViewById(R.id.llQrCode).getVisibility());
        assertNotNull(((ImageView) radio.findViewById(R.id.ivQRCode)).getDrawable());
        waitFor(() -> radio.findViewById(R.id.llXiaoChengXu).getVisibility() == View.VISIBLE);
        radio.onBackPressed();
        assertEquals(View.GONE, radio.findViewById(R.id.llQrCode).getVisibility());
    }
}
