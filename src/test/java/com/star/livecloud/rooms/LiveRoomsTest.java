/*
 * Exercises the live-rooms tab of the room home screen under Robolectric. The room button of each
 * row leads to a different screen depending on the room's type and state, and the row's other
 * buttons end, delete or edit a room on the test server. Tests sign in, take tab 0, find rows by
 * room id and read started intents through getNextStartedActivity, which hands each intent out
 * once. Dialogs are answered with dialogClick, and reload refreshes the list so that what the
 * server holds, not only the local list, is checked.
 */
package com.star.livecloud.rooms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.selrivo.base.MyUtil;

import com.star.livecloud.R;
import com.star.livecloud.activity.LiveRadioActivity;
import com.star.livecloud.activity.LiveVideoActivity;
import com.star.livecloud.demo.RoomMainActivity;
import com.star.livecloud.demo.RoomSetInfoActivity;
import com.star.livecloud.demo.RoomSetParamActivity;

/** The live rooms tab: open each kind of room, end a live, delete and edit a room. */
public class LiveRoomsTest extends RoomsTestBase {

    /**
     * Returns the class name of the next started activity, or null when the home screen has
     * started nothing since the last read.
     */
    private static String started(RoomMainActivity home) {
        Intent it = shadowOf(home).getNextStartedActivity();
        return it == null ? null : it.getComponent().getClassName();
    }

    /**
     * Room 302 opens its parameters with its live id, push URL, share link and status. Room 304
     * has ended and plays its mp4. Voice room 305 goes live at once and stores its id under
     * selLiveID. Voice room 301 asks first.
     */
    @Test
    public void openingARoomGoesToItsParametersItsVoiceLiveOrItsVideo() {
        RoomMainActivity home = signInToRoomHome();
        PullToRefreshListView live = tab(home, 0);
        View video = row(live, "302");
        assertEquals(str(R.string.list_item_live_ready_to_begin), text(video, R.id.tvStatus));
        assertEquals("设计", text(video, R.id.tvLabel));

        // a video room not yet ended: its parameters, with what the server sent for it
        video.findViewById(R.id.lobtnRoom).performClick();
        Intent param = shadowOf(home).getNextStartedActivity();
        assertEquals(RoomSetParamActivity.class.getName(), param.getComponent().getClassName());
        assertEquals("302", param.getStringExtra("live_id"));
        assertEquals("rtmp://localhost:1935/live/302", param.getStringExtra("rtmpurl"));
        assertEquals(SHARE_URL + "302", param.getStringExtra("QRcode"));
        assertEquals("0", param.getStringExtra("status"));

        // an ended room plays its video
        row(live, "304").findViewById(R.id.lobtnRoom).performClick();
        Intent play = shadowOf(home).getNextStartedActivity();
        assertEquals(LiveVideoActivity.class.getName(), play.getComponent().getClassName());
        assertTrue(play.getStringExtra("videoURL").endsWith("/media/304.mp4"));

        // a voice room whose time has come goes live at once
        row(live, "305").findViewById(R.id.lobtnRoom).performClick();
        Intent radio = shadowOf(home).getNextStartedActivity();
        assertEquals(LiveRadioActivity.class.getName(), radio.getComponent().getClassName());
        assertEquals("rtmp://localhost:1935/live/305", radio.getBundleExtra("bundle").getString(LiveRadioActivity.URL));
        assertEquals("305", MyUtil.getStringPreferences(home, "selLiveID"));

        // a voice room before its time asks first; cancel stays, begin goes live
        row(live, "301").findViewById(R.id.lobtnRoom).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.findViewById(R.id.tvCancle).performClick();
        // Cancel must leave nothing started, which shows as a null from started.
        assertNull(started(home));
        row(live, "301").findViewById(R.id.lobtnRoom).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tvBeginLive).performClick();
        assertEquals(LiveRadioActivity.class.getName(), started(home));
    }

    @Test
    public void endingALiveRoomAfterConfirmation() {
        RoomMainActivity home = signInToRoomHome();
        PullToRefreshListView live = tab(home, 0);
        View room = row(live, "303");
        assertEquals(str(R.string.list_item_live_already_begin), text(room, R.id.tvStatus));
        assertEquals(str(R.string.list_item_live_end), text(room, R.id.tvButton1));
        room.findViewById(R.id.tvButton1).performClick();
        dialogClick(R.id.btn_confirm_no);
        assertTrue(row(live, "303") != null);

        room.findViewById(R.id.tvButton1).performClick();
        dialogClick(R.id.btn_confirm_ok);
        // The row leaves the list before any reload. After the reload the server returns it as
        // ended, now offering delete.
        waitFor(() -> row(live, "303") == null);
        assertEquals("直播已结束", toast());
        // the server keeps it as an ended room, which can now be deleted
        reload(live);
        assertEquals(str(R.string.list_item_live_delete), text(row(live, "303"), R.id.tvButton1));
    }

    @Test
    public void deletingARoomAfterConfirmation() {
        RoomMainActivity home = signInToRoomHome();
        PullToRefreshListView live = tab(home, 0);
        row(live, "302").findViewById(R.id.tvButton1).performClick();
        dialogClick(R.id.btn_confirm_ok);
        waitFor(() -> row(live, "302") == null);
        assertEquals("删除成功", toast());
        reload(live);
        assertNull(row(live, "302"));
    }

    @Test
    public void editingARoomSavesItsNewTitle() {
        RoomMainActivity home = signInToRoomHome();
        PullToRefreshListView live = tab(home, 0);
        row(live, "302").findViewById(R.id.tvButton2).performClick();
        Intent edit = shadowOf(home).getNextStartedActivity();
        // Edit starts the info screen with callType 17. That screen shows the room's saved title
        // and category, plus the change-room label on its button.
        assertEquals(17, edit.getIntExtra("callType", 0));
        RoomSetInfoActivity info = start(edit);
        assertEquals("UI 设计直播课", text(info.getWindow().getDecorView(), R.id.tvBiaoti));
        assertEquals("职业技能 设计", text(info.getWindow().getDecorView(), R.id.tvFenlei));
        assertEquals(str(R.string.activity_live_info_change_live_play_room), text(info.getWindow().getDecorView(), R.id.btnStart));

        info.findViewById(R.id.lobtnBiaoti).performClick();
        idle();
        // The title row opens an edit dialog. Its text field is taken from the latest dialog after
        // idling, so that the dialog has shown.
        EditText field = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.et_dlg_edit);
        field.setText("UI 设计直播课（第二期）");
        dialogClick(R.id.btn_confirm_ok);
        info.findViewById(R.id.btnStart).performClick();
        waitFor(info::isFinishing);
        assertEquals("修改成功", toast());
        reload(live);
        assertEquals("UI 设计直播课（第二期）", text(row(live, "302"), R.id.tvTitle));
    }

    @Test
    @Config(qualifiers = "w360dp-h1600dp")
    public void aRoomLiveNowKeepsShowingHowLongItHasBeenLive() {
        RoomMainActivity home = signInToRoomHome();
        PullToRefreshListView live = tab(home, 0);
        View room = row(live, "303");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The pattern accepts values such as 00:00:01 or 123:05:09, so hours may take more than
        // two digits. The text itself is passed as the failure message.
        assertTrue(text(room, R.id.tvTime), text(room, R.id.tvTime).matches("\\d{2,}:\\d\\d:\\d\\d"));
    }

    /**
     * Four new rooms bring the total to nine, which pushes the oldest, 304, to page 2. A page
     * request refused because of a bad session must not stop the next scroll from asking for that
     * page again.
     */
    @Test
    public void aNextPageThatFailedIsAskedForAgainOnTheNextScroll() throws Exception {
        RoomMainActivity home = signInToRoomHome();
        for (int i = 1; i <= 4; i++) {
            hostCall("api_type", "create_room", "title", "新课 " + i, "label1", "2", "label2", "22",
                    "starttime", "2031-01-0" + i + " 19:00", "needpay", "0", "live_type", "1");
        }
        PullToRefreshListView live = tab(home, 0);
        reload(live);
        assertNull(row(live, "304"));   // the oldest of the nine is on page 2
        ListView list = live.getRefreshableView();

        // the next page's request fails (the server does not take the session), then the session is back
        String session = app().PHPSESSID;
        // Only the page-2 request meets the rejected value. The saved session is restored before
        // the second scroll.
        app().PHPSESSID = "PHPSESSID=expired";
        scrollDown(list);
        serverCallsDone();
        assertNull(row(live, "304"));
        app().PHPSESSID = session;
        // Scrolls up half a screen first, so that the next scroll reaches the end of the list
        // again and triggers the load.
        list.scrollListBy(-list.getHeight() / 2);
        scrollDown(list);
        serverCallsDone();
        assertNotNull(row(live, "304"));
    }

    /**
     * Scrolls by half the list height once per item, e.g. 8 items in a 1000 px list give 8 steps
     * of 500 px, 4000 px in all.
     */
    private static void scrollDown(ListView list) {
        for (int i = 0; i < list.getCount(); i++) list.scrollListBy(list.getHeight() / 2);
    }
}
