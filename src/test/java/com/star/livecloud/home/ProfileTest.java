/*
 * Robolectric tests of the profile tab of the course home. Each test signs in, switches to the tab
 * by clicking its bar item, and waits for the profile data before checking anything. The first
 * test reads the host's figures and follows the activities that the tab's rows start. The second
 * opens the notice list as an activity started for a result. It then hands that result back to the
 * home screen, which is what hides the unread badge.
 */
package com.star.livecloud.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import org.junit.Test;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.star.livecloud.R;
import com.star.livecloud.activity.MainActivity;
import com.star.livecloud.activity.NoticeActivity;
import com.star.livecloud.activity.SetActivity;
import com.star.livecloud.adapter.NoticeAdapter;
import com.star.livecloud.demo.SimpleWebviewActivity;

/** MyFragment (the "me" tab): the profile, its pages and settings; the notices, which clear the badge. */
public class ProfileTest extends HomeTestBase {

    @Test
    public void profileShowsTheHostsFiguresAndOpensItsPages() {
        MainActivity main = signInToCourseHome();
        main.findViewById(R.id.ll_my_main_activity).performClick();
        // The name is the only field waited for. The labels after it are asserted at once, so they
        // must be filled no later than the name.
        waitFor(() -> text(main, R.id.tv_name_my_fragment).equals("张老师"));
        assertEquals("十年英语教学经验，擅长口语与听力", text(main, R.id.tv_brief_my_fragment));
        assertEquals("未来云课堂", text(main, R.id.tv_agency_my_fragment));
        assertEquals("128", text(main, R.id.tv_fans_my_fragment));
        assertEquals("188.50", text(main, R.id.tv_income_my_fragment)); // the rewards of the host's courses
        assertEquals("356.50", text(main, R.id.tv_user_money_my_fragment));
        // tvPqBadge carries the unread count: two here, and the second test expects it hidden once
        // the notices have been read.
        assertEquals("2", text(main, R.id.tvPqBadge));

        main.findViewById(R.id.ll_fans_my_fragment).performClick();
        // getNextStartedActivity removes the intent it returns, so each click below is checked
        // against the one intent it started and not an earlier one.
        Intent fans = shadowOf(main).getNextStartedActivity();
        assertEquals(SimpleWebviewActivity.class.getName(), fans.getComponent().getClassName());
        assertTrue(fans.getStringExtra("url").endsWith("pages/fans.html"));
        main.findViewById(R.id.ll_user_money_my_fragment).performClick();
        assertTrue(shadowOf(main).getNextStartedActivity().getStringExtra("url").endsWith("pages/assets.html"));
        main.findViewById(R.id.ll_set_my_fragment).performClick();
        assertEquals(SetActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noticesNewestFirstAndReadingThemClearsTheBadge() {
        MainActivity main = signInToCourseHome();
        main.findViewById(R.id.ll_my_main_activity).performClick();
        View badge = main.findViewById(R.id.tvPqBadge);
        waitFor(() -> badge.getVisibility() == View.VISIBLE);

        main.findViewById(R.id.ll_notice_my_fragment).performClick();
        // peekNextStartedActivityForResult reads the request without removing it. That keeps the
        // intent for receiveResult at the end, while getNextStartedActivity still finds the same
        // intent to start the notice screen.
        Intent asked = shadowOf(main).peekNextStartedActivityForResult().intent;
        NoticeActivity notices = start(shadowOf(main).getNextStartedActivity());
        ListView list = ((PullToRefreshListView) notices.findViewById(R.id.lv_noticelv_notice_activity)).getRefreshableView();
        waitFor(() -> list.getAdapter() != null);
        // The pull-to-refresh list wraps its adapter in a HeaderViewListAdapter for its header, so
        // the NoticeAdapter is unwrapped before counting. There are three rows, with the newest
        // time first.
        NoticeAdapter rows = (NoticeAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        assertEquals(3, rows.getCount());
        assertEquals("2024-02-13 11:00", rows.getItem(0).getTime());
        // RESULT_OK is already set once the notices have loaded, before the back button is
        // pressed.
        assertEquals(Activity.RESULT_OK, shadowOf(notices).getResultCode());

        notices.findViewById(R.id.btnBack).performClick();
        // The notice screen's result is fed to the home screen by hand with the intent peeked
        // earlier, and the badge is expected to go only after that.
        shadowOf(main).receiveResult(asked, Activity.RESULT_OK, null);
        waitFor(() -> badge.getVisibility() == View.GONE);
    }
}
