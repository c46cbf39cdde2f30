/*
 * Shared steps for the room tests, built on AppTestBase's app start and waiting helpers.
 * signInToRoomHome signs in, picks a server cell by name and opens the room home; tab, reload and
 * row then reach into the home's pager lists. The set-up helpers keep an order. openInfo records
 * the create screen and its request in the direct and infoRequest fields, then edit, setStartTime
 * and category fill the info screen. finishSetUp reads those fields back, so it must follow
 * openInfo in the same test. Rows are always read from freshly built adapter views and dialogs
 * from the latest dialog.
 */
package com.star.livecloud.rooms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Calendar;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import com.star.livecloud.AppTestBase;
import com.star.livecloud.R;
import com.star.livecloud.activity.SelectServerActivity;
import com.star.livecloud.demo.RoomMainActivity;
import com.star.livecloud.demo.RoomSetFenleiActivity;
import com.star.livecloud.demo.RoomSetInfoActivity;

/**
 * The way in to the room home: the app's start, the host sign-in with an account on several
 * servers (wanglaoshi / multi123), the server pick (上海校区, agreement already accepted), RoomMainActivity.
 */
public abstract class RoomsTestBase extends AppTestBase {

    /**
     * Tests append a room id to get the address that the share sheet, the QR code and the
     * parameter screen carry.
     */
    protected static final String SHARE_URL = "http://localhost:" + stubserver.StubServer.PORT + "/pages/room.html?id=";

    protected RoomMainActivity signInToRoomHome() {
        SelectServerActivity servers = open(SelectServerActivity.class, signIn(openHostLogin(), "wanglaoshi", "multi123"));
        GridView grid = servers.findViewById(R.id.gvTables);
        View row = null;
        // Every cell is built as a fresh view and compared. The last one named 上海校区 wins, and
        // assertNotNull fails the test if there is none.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View v = grid.getAdapter().getView(i, null, grid);
            if (text(v, R.id.tvServerName).equals("上海校区")) row = v;
        }
        assertNotNull(row);
        row.findViewById(R.id.llItem).performClick();
        // Clicking the cell starts the room home, which next() takes from the server screen.
        return open(RoomMainActivity.class, next(servers));
    }

    /** Shows the tab (0 live rooms, 1 replays, 2 videos) and waits for its first page. */
    protected static PullToRefreshListView tab(RoomMainActivity home, int index) {
        ((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(index);
        idle();
        Fragment f = null;
        // Fragments are matched by their position argument, not by their order in the manager; the
        // -1 default keeps fragments without one from matching.
        for (Fragment x : home.getSupportFragmentManager().getFragments()) {
            if (x.getArguments() != null && x.getArguments().getInt("position", -1) == index) f = x;
        }
        assertNotNull(f);
        PullToRefreshListView list = f.getView().findViewById(R.id.lvList);
        // Waits for at least one row, so the wait is never met on a tab with no rooms.
        waitFor(() -> list.getRefreshableView().getAdapter() != null && list.getRefreshableView().getAdapter().getCount() > 0);
        serverCallsDone(); // the other tabs load too, and the app keeps the last reply's msg in one place
        return list;
    }

    /** Pulls the list down and waits for the reloaded first page. */
    protected static void reload(PullToRefreshListView list) {
        list.pullDown();
        // pullDown starts a refresh, and the wait ends when the list stops refreshing.
        waitFor(() -> !list.isRefreshing());
    }

    /** A fresh row view of the list for the room, by its id or title (null when it is not listed). */
    protected static View row(PullToRefreshListView list, String roomIdOrTitle) {
        ListAdapter a = list.getRefreshableView().getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            View v = a.getView(i, null, list.getRefreshableView());
            // Views without a room-id field, such as headers, are skipped. The first row whose id
            // or title matches is returned.
            if (v.findViewById(R.id.tvRoomID) == null) continue;
            if (text(v, R.id.tvRoomID).equals(roomIdOrTitle) || text(v, R.id.tvTitle).equals(roomIdOrTitle)) return v;
        }
        return null;
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Clicks the button of the latest dialog. */
    protected static void dialogClick(int id) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull(d);
        d.findViewById(id).performClick();
        // idle lets whatever the click posts run before the caller checks the result.
        idle();
    }

    /** Forgets the activities started so far (next() then waits for a new one). */
    protected static void forgetStarted(Activity any) {
        // Each call removes one intent from the shadow's queue, so the loop ends once the queue is
        // empty.
        while (shadowOf(any).getNextStartedActivity() != null) {
            // drop it
        }
    }

    // ------------------------------------------------------------ setting up a room

    protected Activity direct;
    /**
     * Set by openInfo and read by finishSetUp, which hands the info result back against this same
     * request.
     */
    protected ShadowActivity.IntentForResult infoRequest;

    /** Create → RoomSetDirectActivity (clicking the given choices) → Next → RoomSetInfoActivity. */
    protected RoomSetInfoActivity openInfo(RoomMainActivity home, int... choices) {
        home.findViewById(R.id.lobtnCreate).performClick();
        direct = start(shadowOf(home).getNextStartedActivity());
        // Choice buttons are clicked in the given order before Next; with none, the screen's
        // defaults stay.
        for (int id : choices) direct.findViewById(id).performClick();
        direct.findViewById(R.id.btnNext).performClick();
        infoRequest = shadowOf(direct).getNextStartedActivityForResult();
        assertEquals(16, infoRequest.intent.getIntExtra("callType", 0));
        return start(infoRequest.intent);
    }

    /** Types the value into the edit dialog the row opens. */
    protected static void edit(Activity info, int rowId, String value) {
        info.findViewById(rowId).performClick();
        // idle lets the dialog show, so getLatestDialog finds it.
        idle();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_dlg_edit)).setText(value);
        dialogClick(R.id.btn_confirm_ok);
    }

    protected static void setStartTime(Activity info, Calendar c) {
        info.findViewById(R.id.lobtnStartTime).performClick();
        idle();
        // Calendar months start at 0, as DatePicker.updateDate expects, so the month passes
        // through unchanged; seconds are never set.
        Dialog d = ShadowDialog.getLatestDialog();
        ((DatePicker) d.findViewById(R.id.dp_dlg_date)).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        ((TimePicker) d.findViewById(R.id.tp_dlg_time)).setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
        ((TimePicker) d.findViewById(R.id.tp_dlg_time)).setCurrentMinute(c.get(Calendar.MINUTE));
        dialogClick(R.id.btn_confirm_ok);
    }

    /** Clicks the visible label cell (first or second level) that shows this text. */
    protected static boolean clickLabel(View v, String name) {
        // Searches depth-first. Only a visible TextView with a click listener and exactly this
        // text is clicked, and the first such view ends the search.
        if (v instanceof TextView && v.isShown() && name.equals(((TextView) v).getText().toString()) && v.hasOnClickListeners()) {
            v.performClick();
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (clickLabel(((ViewGroup) v).getChildAt(i), name)) return true;
        }
        return false;
    }

    /** RoomSetFenleiActivity: clicks the labels in turn (main, sub, …; null: none), confirms, returns the screen. */
    protected static Activity category(Activity info, String... labels) {
        info.findViewById(R.id.lobtnFenlei).performClick();
        ShadowActivity.IntentForResult req = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(RoomSetFenleiActivity.class.getName(), req.intent.getComponent().getClassName());
        Activity fenlei = start(req.intent);
        ListView grid = fenlei.findViewById(R.id.lvCommon);
        waitFor(() -> grid.getAdapter().getCount() > 0);
        for (String name : labels) {
            // A null label clicks nothing, so category(info, null, null) confirms with no pick.
            if (name == null) continue;
            // Lets each click's changes to the grid run before the next label is searched.
            idle();
            boolean clicked = false;
            // Only the grid's current child views are searched, not rows outside them.
            for (int i = 0; i < grid.getChildCount() && !clicked; i++) clicked = clickLabel(grid.getChildAt(i), name);
            assertTrue(name, clicked);
        }
        fenlei.findViewById(R.id.btnConfirm).performClick();
        // Only a screen that finished on Confirm returns its result to the info screen. A refused
        // pick leaves it open, and callers check that through the returned activity.
        if (fenlei.isFinishing()) shadowOf(info).receiveResult(req.intent, shadowOf(fenlei).getResultCode(), shadowOf(fenlei).getResultIntent());
        return fenlei;
    }

    protected void finishSetUp(RoomSetInfoActivity info) {
        // The info screen must have ended with RESULT_OK. Its result is then passed to the create
        // screen, which must finish.
        assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
        shadowOf(direct).receiveResult(infoRequest.intent, Activity.RESULT_OK, shadowOf(info).getResultIntent());
        assertTrue(direct.isFinishing());
    }

}
