/*
 * Robolectric tests of the live screens while a course is on air. goLive opens the radio live
 * screen of course 102 or the camera live screen of course 101. viewer joins the same room as a
 * viewer, and the test reads its frames list and last(type) to see the JSON messages it received.
 * chatRows returns the chat list's lines as text. productRow returns one product row, or null when
 * the row doesn't exist. Each action is checked from both sides: what the host's screen shows and
 * what the viewer receives. Share calls are checked through the parameters each platform last
 * recorded, together with the toast the screen shows after them.
 */
package com.star.livecloud.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

import org.json.simple.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.selrivo.base.MyGlobal;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.star.livecloud.R;
import com.star.livecloud.activity.LiveCameraActivity;
import com.star.livecloud.activity.LiveCameraEndActivity;
import com.star.livecloud.activity.LiveRadioActivity;

/** During the live: chat with the room, the course's products, sharing the room, ending the live. */
public class LiveRoomTest extends LiveTestBase {

    /**
     * Viewer id used by every test that joins a room.
     */
    private static final String VIEWER = "v1001-3e8d";

    /**
     * Types a line into the chat box and taps send, as the host.
     */
    private static void say(LiveRadioActivity live, String text) {
        ((EditText) live.findViewById(R.id.etContent)).setText(text);
        live.findViewById(R.id.btnSend).performClick();
    }

    @Test
    public void chatLinesGoThroughTheRoomAndViewersShowAsTheirRows() throws Exception {
        LiveRadioActivity live = goLive(LiveRadioActivity.class, "102", 0);
        Viewer viewer = viewer("radio", VIEWER, "102");
        // Once the viewer joins, the count goes to 1 and its arrival becomes the first chat line,
        // shown under its name.
        waitFor(() -> "1".equals(text(live, R.id.tvVisiterCount)));
        assertEquals("李华：" + live.getString(R.string.lbl_come), chatRows(live).get(0));

        // a blank line is not sent; a line comes back from the room to the sender and the viewer
        say(live, "   ");
        // The blank line before this one is not sent. After this line the list holds two rows, and
        // the viewer receives exactly one radio_say frame.
        say(live, "大家好");
        // Sending empties the input box.
        assertEquals("", text(live, R.id.etContent));
        waitFor(() -> chatRows(live).size() == 2);
        assertEquals("张老师：大家好", chatRows(live).get(1));
        waitFor(() -> viewer.last("radio_say") != null);
        assertEquals(1, viewer.frames.stream().filter(f -> "radio_say".equals(f.get("type"))).count());
        assertEquals("大家好", viewer.last("radio_say").get("content"));

        viewer.send("{\"type\":\"radio_like\"}");
        // The reward line is built from multiple and meaning, so a multiple of 2 gives the row
        // asserted below. money does not appear in the line.
        viewer.send("{\"type\":\"radio_reward\",\"multiple\":\"2\",\"meaning\":\"鲜花\",\"money\":\"5\"}");
        waitFor(() -> chatRows(live).size() == 4);
        assertEquals("李华：" + live.getString(R.string.activity_live_camera_praised_to_the_anchor), chatRows(live).get(2));
        assertEquals("李华：打赏了2个鲜花", chatRows(live).get(3));

        // A viewer leaving brings the count back to 0 but adds no chat row.
        viewer.closeBlocking();
        waitFor(() -> "0".equals(text(live, R.id.tvVisiterCount)));
        assertEquals(4, chatRows(live).size());
    }

    @Test
    public void productsArePushedToTheRoomWithdrawnAndUnlinked() throws Exception {
        LiveCameraActivity live = goLive(LiveCameraActivity.class, "101", R.id.tv_fd_more_popuwindow);
        Viewer viewer = viewer("radio", VIEWER, "101");
        // Course 101 has two linked products, shown in the badge, and the second one already
        // starts out pushed.
        assertEquals("2", text(live, R.id.tvGoddsCount));
        live.findViewById(R.id.ivGoods).performClick();
        assertEquals(View.VISIBLE, live.findViewById(R.id.llGoods).getVisibility());
        waitFor(() -> productRow(live, 1) != null);
        View first = productRow(live, 0);
        assertEquals("英语词汇手册", ((TextView) first.findViewById(R.id.tv_name_push_relate_product_adapter)).getText().toString());
        assertEquals(View.GONE, first.findViewById(R.id.iv_pushing_push_relate_product_adapter).getVisibility());
        assertEquals(View.VISIBLE, productRow(live, 1).findViewById(R.id.iv_pushing_push_relate_product_adapter).getVisibility());

        // push the first: the room hears of it, the row shows "pushing"
        first.findViewById(R.id.tv_push_push_relate_product_adapter).performClick();
        // Every product action first asks for confirmation in a two-button dialog.
        clickInDialog(R.id.tv_confirm_twosimple_dialog);
        waitFor(() -> viewer.last("push_baby") != null);
        JSONObject push = viewer.last("push_baby");
        // A push reaches the viewer as a push_baby frame with action done and the product's id.
        // Withdrawing sends the same type with action cancel.
        assertEquals("done", push.get("action"));
        assertEquals("501", push.get("id"));
        assertEquals(live.getString(R.string.activity_live_camera_push_relate_product), ShadowToast.getTextOfLatestToast());
        waitFor(() -> productRow(live, 0).findViewById(R.id.iv_pushing_push_relate_product_adapter).getVisibility() == View.VISIBLE);

        // withdraw the second (its button reads "cancel push")
        productRow(live, 1).findViewById(R.id.tv_relate_push_relate_product_adapter).performClick();
        clickInDialog(R.id.tv_confirm_twosimple_dialog);
        waitFor(() -> "cancel".equals(viewer.last("push_baby").get("action")));
        assertEquals("502", viewer.last("push_baby").get("id"));
        waitFor(() -> productRow(live, 1).findViewById(R.id.iv_pushing_push_relate_product_adapter).getVisibility() == View.GONE);

        // now it can be unlinked: one row and the badge follow
        productRow(live, 1).findViewById(R.id.tv_relate_push_relate_product_adapter).performClick();
        clickInDialog(R.id.tv_confirm_twosimple_dialog);
        // The tv_relate button that withdrew the push now unlinks the product, because it is no
        // longer pushed. The list drops to one row and the badge from 2 to 1.
        waitFor(() -> productRow(live, 1) == null);
        assertEquals("1", text(live, R.id.tvGoddsCount));
        assertEquals(live.getString(R.string.activity_live_camera_cancle_relate_product), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theRoomIsSharedToEachPlatformAsMiniProgramByQrCodeAndByLink() {
        LiveRadioActivity live = goLive(LiveRadioActivity.class, "102", 0);
        // The buttons and the platform names are parallel arrays. Each pass opens the share panel
        // again and checks that it is shown before picking a platform.
        int[] buttons = {R.id.llWechat, R.id.llWechatMoment, R.id.llQQ, R.id.llQQZone};
        String[] platforms = {Wechat.NAME, WechatMoments.NAME, QQ.NAME, QZone.NAME};
        for (int i = 0; i < buttons.length; i++) {
            live.findViewById(R.id.ivFenxiang).performClick();
            assertEquals(View.VISIBLE, live.findViewById(R.id.llShare).getVisibility());
            live.findViewById(buttons[i]).performClick();
            // The parameters handed to the platform are recorded even though the share then fails.
            // The failure toast is awaited and the toasts are cleared, so the next pass waits for
            // its own toast.
            Platform.ShareParams sp = ShareSDK.getPlatform(platforms[i]).getLastShareParams();
            assertEquals("晚间英语电台", sp.getTitle());
            assertTrue(sp.getUrl(), sp.getUrl().contains("102"));
            waitFor(() -> live.getString(R.string.lbl_share_error).equals(ShadowToast.getTextOfLatestToast()));
            ShadowToast.reset();
        }
        // The link shared to the last platform is kept to compare with the copied link at the end.
        String url = ShareSDK.getPlatform(QZone.NAME).getLastShareParams().getUrl();

        // mini-program: the server's config for this app type
        live.findViewById(R.id.ivFenxiang).performClick();
        live.findViewById(R.id.llWechatMiniProgram).performClick();
        // The mini-program share comes through only after a wait, so the test waits for its share
        // type. The path in the platform's dev info carries the room id.
        waitFor(() -> ShareSDK.getPlatform(Wechat.NAME).getLastShareParams().getShareType() == Platform.SHARE_WXMINIPROGRAM);
        assertEquals("pages/room/room?id=102", ShareSDK.getPlatformDevInfo(Wechat.NAME).get("path"));

        // QR overlay: the share URL's code and the mini-program code downloaded into the cache
        live.findViewById(R.id.ivFenxiang).performClick();
        live.findViewById(R.id.llShareQrCode).performClick();
        assertEquals(View.VISIBLE, live.findViewById(R.id.llQrCode).getVisibility());
        // The share URL's QR code is drawn at once as a bitmap. The mini-program code shows only
        // after its image file exists in the cache.
        assertNotNull(((BitmapDrawable) ((ImageView) live.findViewById(R.id.ivQRCode)).getDrawable()).getBitmap());
        waitFor(() -> live.findViewById(R.id.llXiaoChengXu).getVisibility() == View.VISIBLE);
        assertTrue(new File(MyGlobal.cache_path + "/pic/mini_102.png").length() > 0);
        assertNotNull(((ImageView) live.findViewById(R.id.ivMiniCode)).getDrawable());
        // Back hides the QR overlay.
        live.onBackPressed();
        assertEquals(View.GONE, live.findViewById(R.id.llQrCode).getVisibility());

        live.findViewById(R.id.ivFenxiang).performClick();
        live.findViewById(R.id.llCopyLink).performClick();
        ClipboardManager clip = (ClipboardManager) live.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy link puts the same URL the platforms received on the clipboard.
        assertEquals(url, clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(live.getString(R.string.lbl_webview_copy_link_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void endingTheLiveShowsWhatTheRoomSaw() throws Exception {
        LiveRadioActivity live = goLive(LiveRadioActivity.class, "102", 0);
        Viewer viewer = viewer("radio", VIEWER, "102");
        viewer.send("{\"type\":\"radio_like\"}");
        viewer.send("{\"type\":\"radio_reward\",\"multiple\":\"1\",\"meaning\":\"鲜花\",\"money\":\"5\"}");
        // The join line, one like and one reward make three rows.
        waitFor(() -> chatRows(live).size() == 3);

        live.findViewById(R.id.ivTuichu).performClick();
        // No keeps the live going. OK finishes the screen and starts the end screen.
        clickInDialog(R.id.btn_confirm_no);
        assertTrue(!live.isFinishing());
        live.findViewById(R.id.ivTuichu).performClick();
        clickInDialog(R.id.btn_confirm_ok);
        assertTrue(live.isFinishing());
        Intent next = shadowOf(live).getNextStartedActivity();
        assertEquals(LiveCameraEndActivity.class.getName(), next.getComponent().getClassName());
        waitFor(() -> live.getString(R.string.activity_live_camera_living_end).equals(ShadowToast.getTextOfLatestToast()));
        // the closed screen leaves the room for good: no reconnect
        long logins = viewer.frames.stream().filter(f -> "radio_login".equals(f.get("type"))).count();
        // Logins are counted before destroy. The same count after live_logout and two idle rounds
        // shows the closed screen never joined the room again.
        destroy(live);
        waitFor(() -> viewer.last("live_logout") != null);
        idle(2);
        assertEquals(logins, viewer.frames.stream().filter(f -> "radio_login".equals(f.get("type"))).count());

        LiveCameraEndActivity end = open(LiveCameraEndActivity.class, next);
        serverCallsDone();   // the counters show "0" until the statistics reply
        assertEquals("晚间英语电台", text(end, R.id.tv_livename_liveend_activity));
        // These totals differ from the single like and reward sent here, so they come from the
        // statistics reply and not from this session.
        assertEquals("21", text(end, R.id.tv_watchcount_liveend_activity));
        assertEquals("4", text(end, R.id.tv_likecount_liveend_activity));
        assertEquals("5.00", text(end, R.id.tv_rewardcount_liveend_activity));
        // the course's cover, blurred, replaces the plain background
        View background = end.findViewById(R.id.ll_mainbackground_livecameraend_activity);
        waitFor(() -> !(background.getBackground() instanceof ColorDrawable));

        end.findViewById(R.id.llQQ).performClick();
        assertEquals("晚间英语电台", ShareSDK.getPlatform(QQ.NAME).getLastShareParams().getTitle());
        // Return finishes the end screen.
        end.findViewById(R.id.btnReturn).performClick();
        assertTrue(end.isFinishing());
    }
}
