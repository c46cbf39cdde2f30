/*
 * Tests the home tab's course list as served by the stub server: its first load in sort order,
 * paging by twenty with pull-to-refresh, the filter popup by kind, the empty state with its retry
 * tap, and the create and change broadcasts that force a reload. A reload replaces the list
 * adapter, while loading the next page adds rows to the current one. That is why the tests wait
 * with waitReload after a reload and poll getCount after a page load. The stub server starts with
 * courses 101 to 108, and several tests change that data through hostCall or addCourse before they
 * trigger a reload.
 */
package com.star.livecloud.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.star.livecloud.R;
import com.star.livecloud.activity.MainActivity;
import com.star.livecloud.adapter.CorseAdapter;

/** HomeFragment: the host's courses, paging, the filter by kind, the empty state, the reload broadcasts. */
public class CourseListTest extends HomeTestBase {

    /**
     * Returns "" for a hidden label, so that an assertion tells a hidden status apart from a
     * status that is shown.
     */
    private static String label(View row, int id) {
        TextView t = row.findViewById(id);
        return t.getVisibility() == View.VISIBLE ? t.getText().toString() : "";
    }

    @Test
    public void homeListsTheHostsCoursesByTheirSortNumbers() {
        MainActivity main = signInToCourseHome();
        CorseAdapter rows = waitRows(main);
        // The eight seeded courses arrive in their sort-number order, 101 first.
        assertEquals(Arrays.asList("101", "102", "103", "104", "105", "106", "107", "108"), ids(rows));
        assertEquals("英语口语直播课", label(row(main, 0), R.id.tv_name_corse_adapter));
        assertEquals(main.getString(R.string.end_home_fragment), label(row(main, 2), R.id.tv_livestatus_corse_adapter));
        assertEquals(main.getString(R.string.passing_home_fragment), label(row(main, 5), R.id.tv_status_corse_adapter));
        assertEquals(main.getString(R.string.unpass_home_fragment), label(row(main, 6), R.id.tv_status_corse_adapter));
        // The first load has eight rows, fewer than a page, so only pull-down is enabled.
        assertEquals(Mode.PULL_FROM_START, list(main).getMode());
    }

    @Test
    public void pagesOfTwentyPullDownReloadsPullUpAppends() throws Exception {
        MainActivity main = signInToCourseHome();
        CorseAdapter rows = waitRows(main);
        // 14 new courses plus the 8 seeded ones make 22; setting 106's sort number to -1 moves it
        // to the very end.
        for (int i = 1; i <= 14; i++) addCourse("新课" + i, "1");
        hostCall("api_type", "set_multiple_resource_sort", "res_ids", "106", "sort_ids", "-1");

        list(main).pullDown();
        rows = waitReload(main, rows);
        // A reload fetches only the first page of 20 rows; because the page is full, more may
        // follow, so pull-up is switched on (Mode.BOTH).
        assertEquals(20, rows.getCount());
        assertEquals(Mode.BOTH, list(main).getMode());

        list(main).pullUp();
        CorseAdapter page1 = rows;
        // page1 is an effectively final copy of rows, as the lambda needs; the next page is added
        // to the same adapter, so the test polls its count (20 + 2 = 22) rather than waiting for a
        // new adapter.
        waitFor(() -> page1.getCount() == 22);
        // the last row (page 2) is course 106, still under review
        assertEquals("106", rows.getItem(21).getId());
        assertEquals(main.getString(R.string.passing_home_fragment), label(row(main, 21), R.id.tv_status_corse_adapter));
        // The second page held only 2 rows, fewer than 20, so pull-up is switched off again.
        assertEquals(Mode.PULL_FROM_START, list(main).getMode());
    }

    @Test
    public void filterByKind() {
        MainActivity main = signInToCourseHome();
        CorseAdapter rows = waitRows(main);
        List<List<String>> expected = Arrays.asList(Arrays.asList("101", "102", "103", "104", "105", "106", "107", "108"),
                Arrays.asList("101", "103", "108"), Arrays.asList("102"), Arrays.asList("104", "106"), Arrays.asList("105", "107"));
        int[] names = {R.string.all_home_fragment, R.string.live_video_home_fragment, R.string.live_radio_delete_home_fragment,
                R.string.video_home_fragment, R.string.audio_home_fragment};
        // The grid position is also the index into expected and names; kind 0 (all) comes last, so
        // the list ends up unfiltered again.
        for (int kind : new int[] {1, 2, 3, 4, 0}) {
            main.findViewById(R.id.ll_choose_home_fragment).performClick();
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            assertTrue(popup.isShowing());
            GridView grid = popup.getContentView().findViewById(R.id.gv_choosetype_choose_popuwindow);
            grid.performItemClick(null, kind, kind);
            popup.getContentView().findViewById(R.id.tv_finish_choose_popuwindow).performClick();
            assertFalse(popup.isShowing());
            // Every confirmed filter choice reloads the list into a new adapter, so waitReload can
            // take the previous one as its old value.
            rows = waitReload(main, rows);
            assertEquals(expected.get(kind), ids(rows));
            assertEquals(main.getString(names[kind]), ((TextView) main.findViewById(R.id.tv_choose_home_fragment)).getText().toString());
        }
    }

    @Test
    public void anEmptyKindShowsTheEmptyStateAndRetries() throws Exception {
        MainActivity main = signInToCourseHome();
        waitRows(main);
        // Course 102 is the only voice live, so deleting it on the server leaves kind 2 with no
        // rows.
        hostCall("api_type", "del_resource", "res_id", "102");
        main.findViewById(R.id.ll_choose_home_fragment).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((GridView) popup.getContentView().findViewById(R.id.gv_choosetype_choose_popuwindow)).performItemClick(null, 2, 2);
        popup.getContentView().findViewById(R.id.tv_finish_choose_popuwindow).performClick();
        View empty = main.findViewById(R.id.llNoResult);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list(main).getVisibility());

        addCourse("新电台", "2");
        // A new voice course now exists; the retry tap on the empty state reloads the list, hides
        // the empty view and shows the list again.
        main.findViewById(R.id.tvTips).performClick();
        waitFor(() -> list(main).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals("新电台", rows(main).getItem(0).getName());
    }

    @Test
    public void createAndChangeBroadcastsReloadTheList() throws Exception {
        MainActivity main = signInToCourseHome();
        CorseAdapter rows = waitRows(main);
        addCourse("广播后出现", "1");
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("create_live_action"));
        rows = waitReload(main, rows);
        // The create broadcast reloaded the list: 8 seeded courses plus the one just added make 9.
        assertEquals(9, rows.getCount());

        hostCall("api_type", "del_resource", "res_id", "101");
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("change_live_action"));
        rows = waitReload(main, rows);
        assertFalse(ids(rows).contains("101"));
    }
}
