/*
 * Runs the video replay screen for course 104 against the stub server, with checks on playback,
 * the chat kept from the live plus new viewer messages, the goods panel's push, cancel and unlink
 * flow, the share result, and the hidden controls of course 106. Each test enters through replay.
 * Viewers are WebSocket clients: the screen turns the frames they send into chat rows, and last
 * shows the frames they received from the host.
 */
package com.star.livecloud.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Arrays;

import org.json.simple.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import tcking.github.com.giraffeplayer.GiraffePlayer;

import com.star.livecloud.R;
import com.star.livecloud.activity.LiveVideoActivity;
import com.star.livecloud.demo.ActionFenxiangActivity;

/** A video replay (course 104, once a live) with its chat, products and sharing. */
public class VideoReplayTest extends ReplayTestBase {

    @Test
    public void theReplayPlaysTheCourseVideoSidewaysUnderTheHost() {
        LiveVideoActivity video = replay(LiveVideoActivity.class, "104");
        GiraffePlayer player = player(video);
        // The player is already playing the course's own media file when replay returns, and the
        // screen asks for landscape.
        assertTrue(player.getUrl().endsWith("/media/104.mp4"));
        assertTrue(player.isPlaying());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, video.getRequestedOrientation());
        assertEquals("teacher", text(video, R.id.tv_name_livevideo_activity));   // the host's sign-in name
        // The host's avatar loads asynchronously, hence the wait.
        waitFor(() -> ((ImageView) video.findViewById(R.id.iv_head_livevideo_activity)).getDrawable() != null);
        assertEquals(View.VISIBLE, video.findViewById(R.id.ivGoodsAll).getVisibility());
        // Course 104 has one linked product, the same one the products test unlinks.
        assertEquals("1", text(video, R.id.tvGoddsCount));
    }

    @Test
    public void theChatOfTheLiveShowsAndViewersTalkOnTheReplay() throws Exception {
        LiveVideoActivity video = replay(LiveVideoActivity.class, "104");
        // These two rows come from the chat kept from the original live, oldest first.
        waitFor(() -> chatRows(video).size() == 2);
        assertEquals(Arrays.asList("李华：现在完成时讲得很清楚", "Mary：Thanks!"), chatRows(video));

        Viewer viewer = viewer("live", "v1002-b71c", "104");
        // The visitor count reaching 1 shows that the viewer has joined before anything is sent.
        waitFor(() -> "1".equals(text(video, R.id.tvVisiterCount)));
        viewer.send("{\"type\":\"live_say\",\"content\":\"第二遍听懂了\"}");
        viewer.send("{\"type\":\"live_like\"}");
        viewer.send("{\"type\":\"live_like\",\"special\":\"yes\"}");
        viewer.send("{\"type\":\"live_reward\",\"multiple\":\"2\",\"meaning\":\"鲜花\"}");
        // The join and four frames add only four rows, 2 + 4 = 6, because the two likes give one
        // praise row between them. The reward row joins the reward text, the multiple, 个 and the
        // gift name, so multiple 2 reads "2个".
        waitFor(() -> chatRows(video).size() == 6);
        assertEquals(Arrays.asList("赵磊：" + video.getString(R.string.lbl_come), "赵磊：第二遍听懂了",
                "赵磊：" + video.getString(R.string.activity_live_camera_praised_to_the_anchor),
                "赵磊：" + video.getString(R.string.activity_live_camera_reward) + "2个鲜花"), chatRows(video).subList(2, 6));
        viewer.closeBlocking();
        // Closing the viewer brings the visitor count back to 0.
        waitFor(() -> "0".equals(text(video, R.id.tvVisiterCount)));
    }

    @Test
    public void productsOfTheLiveArePushedWithdrawnAndUnlinked() throws Exception {
        LiveVideoActivity video = replay(LiveVideoActivity.class, "104");
        Viewer viewer = viewer("live", "v1001-3e8d", "104");
        video.findViewById(R.id.ivGoods).performClick();
        assertEquals(View.VISIBLE, video.findViewById(R.id.llGoods).getVisibility());
        // The panel opens at once, and its list fills when the product request answers.
        waitFor(() -> productRow(video, 0) != null);
        View row = productRow(video, 0);
        assertEquals("听力训练营", ((TextView) row.findViewById(R.id.tv_name_push_relate_product_adapter)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.iv_pushing_push_relate_product_adapter).getVisibility());

        row.findViewById(R.id.tv_push_push_relate_product_adapter).performClick();
        // Push asks for confirmation in a two-button dialog. Confirming sends viewers a push_baby
        // frame with action done, the product id and the room id, shows a toast and marks the row
        // as pushing.
        clickInDialog(R.id.tv_confirm_twosimple_dialog);
        waitFor(() -> viewer.last("push_baby") != null);
        JSONObject push = viewer.last("push_baby");
        assertEquals("done", push.get("action"));
        assertEquals("503", push.get("id"));
        assertEquals("104", push.get("live_room"));
        assertEquals(video.getString(R.string.activity_live_camera_push_relate_product), ShadowToast.getTextOfLatestToast());
        waitFor(() -> productRow(video, 0).findViewById(R.id.iv_pushing_push_relate_product_adapter).getVisibility() == View.VISIBLE);

        // While the row is pushing, its relate button cancels the push (a cancel frame, marker
        // hidden); once it is not pushing, the same button unlinks the product.
        productRow(video, 0).findViewById(R.id.tv_relate_push_relate_product_adapter).performClick();   // "cancel push"
        clickInDialog(R.id.tv_confirm_twosimple_dialog);
        waitFor(() -> "cancel".equals(viewer.last("push_baby").get("action")));
        waitFor(() -> productRow(video, 0).findViewById(R.id.iv_pushing_push_relate_product_adapter).getVisibility() == View.GONE);

        productRow(video, 0).findViewById(R.id.tv_relate_push_relate_product_adapter).performClick();   // "unlink"
        clickInDialog(R.id.tv_confirm_twosimple_dialog);
        // Unlinking the only product empties the list, so the empty layout with its tip shows and
        // the count drops to 0.
        waitFor(() -> video.findViewById(R.id.ll_null_live_activity).getVisibility() == View.VISIBLE);
        assertEquals(video.getString(R.string.activity_live_camera_not_relate_product), text(video, R.id.tvTips1));
        assertEquals("0", text(video, R.id.tvGoddsCount));
        // Back first closes the goods panel instead of leaving the screen.
        video.onBackPressed();
        assertEquals(View.GONE, video.findViewById(R.id.llGoods).getVisibility());
    }

    @Test
    public void theReplayOpensWhileTheChatServerDoesNotAnswer() throws Exception {
        signIn();
        // Sign-in and the preview run before the chat address is switched, so only the replay
        // screen meets the silent server, and it must open within 5 s.
        openWithASilentChatServer(LiveVideoActivity.class, begin("104", 0));
    }

    @Test
    public void theShareSheetOpensTheQrOverlayWithTheMiniProgramCode() {
        LiveVideoActivity video = replay(LiveVideoActivity.class, "104");
        video.findViewById(R.id.ivFenxiang).performClick();
        // The share tap starts the share sheet for a result with request code 421. It passes the
        // room page address as QRCode and an rtmp stream address as sel_url.
        ShadowActivity.IntentForResult req = shadowOf(video).getNextStartedActivityForResult();
        assertEquals(ActionFenxiangActivity.class.getName(), req.intent.getComponent().getClassName());
        assertEquals(421, req.requestCode);
        assertTrue(req.intent.getStringExtra("QRCode").endsWith("/pages/room.html?id=104"));
        assertTrue(req.intent.getStringExtra("sel_url").startsWith("rtmp://"));

        Activity sheet = open(ActionFenxiangActivity.class, req.intent);
        sheet.findViewById(R.id.llShareQrCode).performClick();
        // The sheet's result code and intent after the QR tap are handed to the video screen by
        // hand, and idle(0) runs what that posts without moving the clock.
        shadowOf(video).receiveResult(req.intent, shadowOf(sheet).getResultCode(), shadowOf(sheet).getResultIntent());
        idle(0);
        assertEquals(View.VISIBLE, video.findViewById(R.id.llQrCode).getVisibility());
        // The QR image is a bitmap that shows at once; the mini-program code arrives later, hence
        // the wait.
        assertNotNull(((BitmapDrawable) ((ImageView) video.findViewById(R.id.ivQRCode)).getDrawable()).getBitmap());
        waitFor(() -> video.findViewById(R.id.llXiaoChengXu).getVisibility() == View.VISIBLE);
        assertNotNull(((ImageView) video.findViewById(R.id.ivMiniCode)).getDrawable());
        video.onBackPressed();
        assertEquals(View.GONE, video.findViewById(R.id.llQrCode).getVisibility());
    }

    @Test
    public void anUnpublishedVideoHasNoShareNorGoods() {
        // Course 106 is not published, so share, goods and visitor controls stay hidden, yet the
        // player still loads its own media file.
        LiveVideoActivity video = replay(LiveVideoActivity.class, "106");
        assertEquals(View.GONE, video.findViewById(R.id.ivFenxiang).getVisibility());
        assertEquals(View.GONE, video.findViewById(R.id.ivGoodsAll).getVisibility());
        assertEquals(View.GONE, video.findViewById(R.id.RLVisitedAll).getVisibility());
        assertTrue(player(video).getUrl().endsWith("/media/106.mp4"));
    }
}
