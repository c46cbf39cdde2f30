/*
 * Checks the replays tab (1) and the videos tab (2) of the room home screen. Play buttons start
 * the video player with the extras each kind of row needs, and rows with no media address show a
 * toast instead. Delete buttons remove rows only after confirmation, and this is checked again
 * after a reload. One test signs out and back in, then checks that ending a live room leaves the
 * shown replay ids as they were.
 */
package com.star.livecloud.rooms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import com.star.livecloud.R;
import com.star.livecloud.activity.LiveVideoActivity;
import com.star.livecloud.demo.RoomMainActivity;

/** The replays and videos tabs: play, the remaining days, the empty-URL messages, delete. */
public class ReplaysAndVideosTest extends RoomsTestBase {

    @Test
    public void replaysPlayShowTheirRemainingDaysOrTellWhyTheyCannot() {
        RoomMainActivity home = signInToRoomHome();
        PullToRefreshListView replays = tab(home, 1);
        View replay = row(replays, "306");
        // The expected count is the number of whole days from today to 2099-12-31, so it follows
        // the clock of the test run rather than a fixed number.
        assertEquals(String.valueOf(ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.of(2099, 12, 31))), text(replay, R.id.tvRemainDay));
        assertEquals(str(R.string.list_item_live_replay), text(replay, R.id.video_tpye));
        replay.findViewById(R.id.lobtnPlay).performClick();
        Intent play = shadowOf(home).getNextStartedActivity();
        assertEquals(LiveVideoActivity.class.getName(), play.getComponent().getClassName());
        // Replays start the player with call_type 17 and also pass roomId and QRCode; videos use
        // 16.
        assertEquals(17, play.getIntExtra("call_type", 0));
        assertTrue(play.getStringExtra("videoURL").endsWith("/media/306.mp4"));
        assertEquals("306", play.getStringExtra("roomId"));
        assertEquals(SHARE_URL + "306", play.getStringExtra("QRCode"));

        // a voice replay not yet made: the server's own tip
        row(replays, "307").findViewById(R.id.lobtnPlay).performClick();
        // Room 307 has no address but the server sent a tip. The tip is shown as it came, and
        // nothing is started.
        assertEquals("回放生成中，请稍后再试", toast());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void videosPlayOrTellThatTheirAddressIsMissing() {
        RoomMainActivity home = signInToRoomHome();
        PullToRefreshListView videos = tab(home, 2);
        row(videos, "308").findViewById(R.id.lobtnPlay).performClick();
        Intent play = shadowOf(home).getNextStartedActivity();
        assertEquals(LiveVideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(16, play.getIntExtra("call_type", 0));
        assertTrue(play.getStringExtra("videoURL").endsWith("/media/308.mp4"));

        // no address and no tip: the app's own message
        row(videos, "309").findViewById(R.id.lobtnPlay).performClick();
        // With neither address nor tip, the app's own URL-error string is shown.
        assertEquals(str(R.string.lbl_video_url_error), toast());
    }

    /**
     * The first session leaves through the logout button of the settings screen, then both
     * activities are destroyed. forgetStarted is called on the first home screen before the second
     * sign-in.
     */
    @Test
    public void afterSigningInAgainAnEndedLiveReloadsTheReplaysOnce() {
        RoomMainActivity first = signInToRoomHome();
        tab(first, 1);
        first.findViewById(R.id.loOption).performClick();
        Activity settings = start(shadowOf(first).getNextStartedActivity());
        serverCallsDone();
        settings.findViewById(R.id.btnLoginOut).performClick();
        serverCallsDone();
        destroy(settings);
        destroy(first);
        forgetStarted(first);

        RoomMainActivity home = signInToRoomHome();
        PullToRefreshListView replays = tab(home, 1);
        List<String> shown = ids(replays);
        PullToRefreshListView live = tab(home, 0);
        row(live, "303").findViewById(R.id.tvButton1).performClick();
        dialogClick(R.id.btn_confirm_ok);
        waitFor(() -> row(live, "303") == null);
        serverCallsDone();
        // Ending room 303 must leave the replay ids exactly as they were read before, in the same
        // order.
        assertEquals(shown, ids(replays));
    }

    /**
     * Builds a fresh view for every adapter position with a null convertView, so rows off screen
     * are read too. Positions whose view has no tvRoomID are skipped.
     */
    private static List<String> ids(PullToRefreshListView list) {
        List<String> out = new ArrayList<>();
        ListAdapter a = list.getRefreshableView().getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            View v = a.getView(i, null, list.getRefreshableView());
            if (v.findViewById(R.id.tvRoomID) != null) out.add(text(v, R.id.tvRoomID));
        }
        return out;
    }

    @Test
    public void deletingAReplayAndAVideoAfterConfirmation() {
        RoomMainActivity home = signInToRoomHome();
        PullToRefreshListView replays = tab(home, 1);
        row(replays, "306").findViewById(R.id.tvButton).performClick();
        dialogClick(R.id.btn_confirm_ok);
        waitFor(() -> row(replays, "306") == null);
        assertEquals("删除成功", toast());

        PullToRefreshListView videos = tab(home, 2);
        row(videos, "308").findViewById(R.id.tvButton).performClick();
        // Declining on 308 keeps it. After the reload it is still there with its title, while 306
        // and 309 are gone.
        dialogClick(R.id.btn_confirm_no);
        row(videos, "309").findViewById(R.id.tvButton).performClick();
        dialogClick(R.id.btn_confirm_ok);
        waitFor(() -> row(videos, "309") == null);
        reload(replays);
        reload(videos);
        assertNull(row(replays, "306"));
        assertNull(row(videos, "309"));
        assertEquals("PS 基础视频课", text(row(videos, "308"), R.id.tvTitle));
    }
}
