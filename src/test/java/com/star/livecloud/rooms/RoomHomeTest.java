/*
 * Signs in to the room home and checks it against the stub server's rooms: the header title, the
 * three pager tabs in order, which rooms each tab lists, and the two buttons that start the
 * settings and create screens. A second test has the stub server report version 2.6.0 and drives
 * the about screen's update check through a full download. It then checks that no downloaded file
 * is left behind and that nothing is launched from it.
 */
package com.star.livecloud.rooms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.support.v4.view.ViewPager;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.selrivo.base.MyGlobal;

import com.star.livecloud.R;
import com.star.livecloud.demo.RoomMainActivity;
import com.star.livecloud.demo.RoomSetDirectActivity;
import com.star.livecloud.demo.SettingAboutActivity;

import stubserver.StubServer;

/** The room home after picking a server: header, three tabs, settings and create. */
public class RoomHomeTest extends RoomsTestBase {

    @Test
    public void roomHomeShowsTheHostTheThreeListsSettingsAndCreate() {
        RoomMainActivity home = signInToRoomHome();
        assertEquals("王老师（上海）", ((TextView) home.findViewById(R.id.tvTitle)).getText().toString());
        ViewPager pager = home.findViewById(R.id.pager);
        // Tab titles are read from the pager adapter, so their order counts: index 0 is live, 1 is
        // replays and 2 is videos, the same indices tab() takes.
        assertEquals(str(R.string.activity_main_live), pager.getAdapter().getPageTitle(0));
        assertEquals(str(R.string.activity_main_look_back), pager.getAdapter().getPageTitle(1));
        assertEquals(str(R.string.activity_main_video), pager.getAdapter().getPageTitle(2));

        // each tab lists only its own kind of room of this host
        PullToRefreshListView live = tab(home, 0);
        assertEquals("设计漫谈电台", text(row(live, "301"), R.id.tvTitle));
        // Room 306 is a replay, so the live tab must not list it; row() returns null for a room it
        // cannot find.
        assertEquals(null, row(live, "306"));
        PullToRefreshListView replays = tab(home, 1);
        assertEquals("版式设计（回放）", text(row(replays, "306"), R.id.tvTitle));
        assertEquals("设计史电台（回放）", text(row(replays, "307"), R.id.tvTitle));
        assertEquals(null, row(replays, "302"));
        PullToRefreshListView videos = tab(home, 2);
        assertEquals("PS 基础视频课", text(row(videos, "308"), R.id.tvTitle));

        home.findViewById(R.id.loOption).performClick();
        // getNextStartedActivity removes the intent it returns, so each click is checked against
        // exactly the activity it started.
        assertEquals(SettingAboutActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.lobtnCreate).performClick();
        assertEquals(RoomSetDirectActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void checkForUpdateDownloadsTheNewerVersionAndRefusesAFileNotSignedLikeTheApp() {
        StubServer.setBaseInfo("version_name", "2.6.0");
        RoomMainActivity home = signInToRoomHome();
        home.findViewById(R.id.loOption).performClick();
        SettingAboutActivity about = start(shadowOf(home).getNextStartedActivity());
        serverCallsDone();
        about.findViewById(R.id.lobtn_Version).performClick();
        ProgressDialog download = (ProgressDialog) ShadowDialog.getLatestDialog();
        // The progress dialog closes when the download stops; progress 100 then shows the whole
        // file arrived before the file check.
        waitFor(() -> !download.isShowing());
        assertEquals(100, download.getProgress());
        // The path is built from the reported version name; the downloaded file must not remain,
        // and no activity may be started to open it.
        assertFalse(new File(MyGlobal.cache_path + "/apk/AlivcLive2.6.0.apk").exists());
        assertNull(shadowOf(about).getNextStartedActivity());
    }
}
