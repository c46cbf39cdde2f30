/*
 * Gives the home tests their shared steps: finding MainActivity's pull-to-refresh course list,
 * unwrapping its adapter, waiting for a first load or a reload, and drawing rows. It also opens a
 * row's "more" popup and taps an entry by its label, and adds courses on the stub server. A reload
 * is detected by adapter identity, because a reload installs a new CorseAdapter while loading the
 * next page keeps the current one. The helpers rely on waitFor and hostCall from AppTestBase.
 */
package com.star.livecloud.home;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.selrivo.base.ConfigInfo;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.star.livecloud.AppTestBase;
import com.star.livecloud.R;
import com.star.livecloud.activity.MainActivity;
import com.star.livecloud.adapter.CorseAdapter;
import com.star.livecloud.bean.MorePopuwindowBean;

/** The host's way in (the app's start, the host sign-in as teacher / teach123, the course home) and its course list. */
public abstract class HomeTestBase extends AppTestBase {

    /** The course list on the home tab. */
    protected static PullToRefreshListView list(MainActivity main) {
        return main.findViewById(R.id.lv_main_home_fragment);
    }

    /** The course rows now shown (null while none). */
    protected static CorseAdapter rows(MainActivity main) {
        ListAdapter a = list(main).getRefreshableView().getAdapter();
        // The pull-to-refresh ListView wraps the adapter in a HeaderViewListAdapter for its header
        // and footer, so the CorseAdapter is unwrapped here; the cast fails if any other adapter
        // is set.
        return a == null ? null : (CorseAdapter) ((HeaderViewListAdapter) a).getWrappedAdapter();
    }

    /** Waits for the first course list and returns it. */
    protected static CorseAdapter waitRows(MainActivity main) {
        waitFor(() -> rows(main) != null);
        return rows(main);
    }

    /** Waits until the list was replaced (a reload) and returns the new one. */
    protected static CorseAdapter waitReload(MainActivity main, CorseAdapter old) {
        // Compares by identity: the test waits until an adapter other than old is installed, so a
        // page appended to old never counts as a reload.
        waitFor(() -> rows(main) != null && rows(main) != old);
        return rows(main);
    }

    protected static List<String> ids(CorseAdapter rows) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++) ids.add(rows.getItem(i).getId());
        return ids;
    }

    /** Draws row i as the list does. */
    protected static View row(MainActivity main, int i) {
        // A null convertView makes the adapter inflate a fresh row, so the row shows the adapter's
        // current data and is not a recycled view.
        return rows(main).getView(i, null, list(main).getRefreshableView());
    }

    /** Taps the "more" icon of row i and returns the grid of the menu that opens. */
    protected static GridView openMenu(MainActivity main, int i) {
        row(main, i).findViewById(R.id.iv_more_corse_adapter).performClick();
        // The popup is looked up as the application's latest popup window, so the tap must come
        // right before it.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView().findViewById(R.id.gv_main_more_popuwindow);
    }

    /** Taps the menu entry with this label. */
    protected static void pick(GridView menu, String label) {
        for (int i = 0; i < menu.getCount(); i++) {
            // Entries are matched by the name of their MorePopuwindowBean, not by position,
            // because the menu has 3 or 4 entries depending on the live status.
            if (((MorePopuwindowBean) menu.getAdapter().getItem(i)).getName().equals(label)) {
                menu.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no entry " + label);
    }

    /** Adds a course (type 2 for live_type "1", 8 for "2") through save_resource. */
    protected static void addCourse(String title, String liveType) throws Exception {
        String reply = hostCall("api_type", "save_resource", "title", title, "label1", "1", "label2", "11",
                "cover", ConfigInfo.get_photo_url() + "pic/cover_blue.png", "live_type", liveType);
        // The stub reply must contain "errcode":1; the full reply is passed as the message so that
        // a failure shows it.
        assertTrue(reply, reply.contains("\"errcode\":1"));
    }
}
