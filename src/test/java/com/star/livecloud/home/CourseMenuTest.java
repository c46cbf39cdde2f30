/*
 * Tests the per-course "more" menu of the home list for statistics, ending a paused live,
 * reordering, and deleting a course. Each test signs in, waits for the first rows, opens a row's
 * menu with openMenu and picks an entry by its label. Ending a live or deleting a course reloads
 * the list, so the tests check the new adapter and the last toast. Reordering runs SortActivity
 * and then hands its RESULT_OK back to MainActivity by hand, which starts the reload.
 */
package com.star.livecloud.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.star.livecloud.R;
import com.star.livecloud.activity.MainActivity;
import com.star.livecloud.activity.SortActivity;
import com.star.livecloud.adapter.CorseAdapter;
import com.star.livecloud.demo.SimpleWebviewActivity;
import com.star.livecloud.dialog.TwoSimpleItemDialog;

/** The per-course menu of the home list: statistics, end live, reorder, delete (and a delete refused). */
public class CourseMenuTest extends HomeTestBase {

    @Test
    public void dataStatisticsOpensTheCoursesWebPage() {
        MainActivity main = signInToCourseHome();
        waitRows(main);
        GridView menu = openMenu(main, 0);
        assertEquals(3, menu.getCount()); // not live: no "end live"
        pick(menu, main.getString(R.string.data_statistics_home_fragment));
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(SimpleWebviewActivity.class.getName(), web.getComponent().getClassName());
        // The URL is passed as the assertion message, so a failure shows the URL that was actually
        // built.
        assertTrue(web.getStringExtra("url"), web.getStringExtra("url").endsWith("pages/statistics.html?id=101"));
    }

    @Test
    public void endingAPausedLiveCourse() {
        MainActivity main = signInToCourseHome();
        CorseAdapter rows = waitRows(main);
        GridView menu = openMenu(main, 7); // course 108, paused
        assertEquals(4, menu.getCount());
        pick(menu, main.getString(R.string.end_live_fragment));
        rows = waitReload(main, rows);
        assertEquals(main.getString(R.string.close_success_home_fragment), ShadowToast.getTextOfLatestToast());
        // After the end-live call, course 108 reloads with live_status "2", and its menu shrinks
        // back to the 3 entries of a course that is not live.
        assertEquals("2", rows.getItem(7).getLive_status());
        assertEquals(3, openMenu(main, 7).getCount());
    }

    @Test
    public void reorderSavesTheNewNumbersAndReloads() {
        MainActivity main = signInToCourseHome();
        CorseAdapter rows = waitRows(main);
        pick(openMenu(main, 0), main.getString(R.string.sort_home_fragment));
        // peek keeps the for-result intent so that receiveResult can match it later;
        // getNextStartedActivity then takes the same intent off the queue to launch SortActivity.
        Intent sortIntent = shadowOf(main).peekNextStartedActivityForResult().intent;
        SortActivity sort = start(shadowOf(main).getNextStartedActivity());
        PullToRefreshListView list = sort.findViewById(R.id.lv_main_sort_activity);
        waitFor(() -> list.getRefreshableView().getAdapter() != null);
        ListView lv = list.getRefreshableView();
        // row of course 108 (last): typing 20 puts it first
        EditText number = lv.getAdapter().getView(8, null, lv).findViewById(R.id.et_sort_sort_adapter);
        // Course 108 starts with sort number "3"; entering "20" must raise it above every other
        // row.
        assertEquals("3", number.getText().toString());
        number.setText("20");
        sort.findViewById(R.id.loOption).performClick();
        waitFor(sort::isFinishing);
        assertEquals("修改成功！", ShadowToast.getTextOfLatestToast());
        // Saving shows the success toast and finishes SortActivity with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(sort).getResultCode());

        // Robolectric does not pass the result back by itself, so the test delivers it to
        // MainActivity, which then reloads the list.
        shadowOf(main).receiveResult(sortIntent, Activity.RESULT_OK, null);
        rows = waitReload(main, rows);
        assertEquals("108", rows.getItem(0).getId());
    }

    /**
     * Scans every dialog shown so far and returns the first TwoSimpleItemDialog that is still
     * open; it fails the test if there is none.
     */
    private static TwoSimpleItemDialog confirmDialog() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof TwoSimpleItemDialog && d.isShowing()) return (TwoSimpleItemDialog) d;
        }
        throw new AssertionError("no confirmation");
    }

    @Test
    public void deleteAfterConfirmation() {
        MainActivity main = signInToCourseHome();
        CorseAdapter rows = waitRows(main);
        pick(openMenu(main, 1), main.getString(R.string.delete_home_fragment));
        // Cancelling first shows that cancel does not delete anything; the menu is then opened
        // again and the delete is confirmed.
        confirmDialog().findViewById(R.id.tv_cancle_twosimple_dialog).performClick();
        pick(openMenu(main, 1), main.getString(R.string.delete_home_fragment));
        confirmDialog().findViewById(R.id.tv_confirm_twosimple_dialog).performClick();
        rows = waitReload(main, rows);
        assertEquals(main.getString(R.string.delete_success_home_fragment), ShadowToast.getTextOfLatestToast());
        // Deleting course 102 leaves 7 rows, and 102 is no longer among them.
        assertEquals(7, rows.getCount());
        assertFalse(ids(rows).contains("102"));
    }

    @Test
    public void deletingACourseAlreadyGoneIsRefused() throws Exception {
        MainActivity main = signInToCourseHome();
        waitRows(main);
        hostCall("api_type", "del_resource", "res_id", "102"); // from another device
        pick(openMenu(main, 1), main.getString(R.string.delete_home_fragment));
        confirmDialog().findViewById(R.id.tv_confirm_twosimple_dialog).performClick();
        // The server refuses the delete with "课程不存在"; the list still has its 8 rows, so no reload
        // removed anything.
        waitToast("课程不存在");
        assertEquals(8, rows(main).getCount());
    }
}
