/*
 * Robolectric tests of the app's language choice, from both the login screen and settings. pick
 * clicks a row, confirms the AlertDialog and runs the main looper, so the change has been applied
 * before anything is read. The checks cover the screen's locale, the language stored on the user
 * and reloaded by MyUtil.loadUserInfo, the tick on each row, and the language suffix on the
 * protocol page's URL. They also cover the course home's fragments after a change made while it
 * was open. The last test reinitializes the application and sets the device to Chinese, to show
 * that the stored choice still wins from the splash screen onward.
 */
package com.star.livecloud.hostaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.Configuration;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.Locale;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.selrivo.base.MyUtil;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.star.livecloud.R;
import com.star.livecloud.activity.AudiencePhoneLoginActivity;
import com.star.livecloud.activity.MainActivity;
import com.star.livecloud.activity.MyLanguageSettingActivity;
import com.star.livecloud.activity.SetActivity;
import com.star.livecloud.activity.SplashActivity;
import com.star.livecloud.demo.LanguageSettingActivity;
import com.star.livecloud.demo.SimpleWebviewActivity;
import com.star.livecloud.demo.zLoginActivity;
import com.star.livecloud.fragment.HomeFragment;
import com.star.livecloud.fragment.MyFragment;
import org.selrivo.widget.X5WebView;

/** The app's language, from the login screens and from settings; the screens it creates again; a restart keeps it. */
public class LanguageTest extends HostTestBase {

    /**
     * The view that row last returned. It is passed back as convertView, so every lookup rebinds
     * this one view the way a list recycles rows, and a row is valid only until the next call.
     */
    private View recycled;

    /** The row of the language list showing this label (reusing the last row's view, as a list does). */
    private View row(Activity screen, String label) {
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.lvList)).getRefreshableView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Rows are matched on String.valueOf of their item and the first match wins. A label
            // with no row fails the test.
            if (label.equals(String.valueOf(adapter.getItem(i)))) return recycled = adapter.getView(i, recycled, list);
        }
        throw new AssertionError("no row " + label);
    }

    private void pick(Activity screen, String label) {
        row(screen, label).performClick();
        // Choosing a language asks for confirmation. The positive button applies it, and the
        // looper idle lets the work it posts finish before the caller asserts.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean ticked(Activity screen, String label) {
        return row(screen, label).findViewById(R.id.ivTick).getVisibility() == View.VISIBLE;
    }

    @Test
    public void thaiFromTheLoginScreenTicksItsRowAndReachesWebPages() {
        zLoginActivity login = openHostLogin();
        login.findViewById(R.id.llLanguage).performClick();
        LanguageSettingActivity languages = open(LanguageSettingActivity.class, next(login));
        pick(languages, "ไทย");
        assertEquals("th", languages.getResources().getConfiguration().locale.getLanguage());
        assertEquals("th", app().user.getLanguage());
        // Reloading the user info shows that the choice was saved, not only held in memory.
        MyUtil.loadUserInfo(app());
        assertEquals("th", app().user.getLanguage());

        login.findViewById(R.id.llLanguage).performClick();
        LanguageSettingActivity again = open(LanguageSettingActivity.class, next(login));
        // A newly opened list ticks the stored language and no other.
        assertEquals(true, ticked(again, "ไทย"));
        assertEquals(false, ticked(again, "русский язык"));

        login.findViewById(R.id.tvProtocol).performClick();
        SimpleWebviewActivity page = open(SimpleWebviewActivity.class, next(login));
        X5WebView web = page.findViewById(R.id.activity_simple_mainwebview_vb);
        // The protocol page's URL ends in /language/ followed by the stored code, th here.
        assertEquals(app().appBaseInfo.getMaster_protocol_url() + "/language/th",
                shadowOf((android.webkit.WebView) web.getView()).getLastLoadedUrl());
    }

    @Test
    public void russianFromSettings() {
        SetActivity set = openSettings();
        set.findViewById(R.id.ll_language_set_activity).performClick();
        MyLanguageSettingActivity languages = open(MyLanguageSettingActivity.class, next(set));
        pick(languages, "русский язык");
        assertEquals("ru", languages.getResources().getConfiguration().locale.getLanguage());
        assertEquals("ru", app().user.getLanguage());
        assertEquals(true, ticked(languages, "русский язык"));
        assertEquals(false, ticked(languages, "ไทย"));
    }

    @Test
    public void englishFromTheCourseHomeCreatesItAgainWithOneOfEachTab() {
        // Kept as a controller so that home.get() is read again after the language change, and not
        // held from before it.
        ActivityController<MainActivity> home = controller(MainActivity.class, signInTeacher(openHostLogin()));
        home.get().findViewById(R.id.ll_my_main_activity).performClick();
        idle();
        home.get().findViewById(R.id.ll_set_my_fragment).performClick();
        SetActivity set = open(SetActivity.class, next(home.get()));
        set.findViewById(R.id.ll_language_set_activity).performClick();
        pick(open(MyLanguageSettingActivity.class, next(set)), "English");
        serverCallsDone();

        // every open screen was created again, the course home on the "me" tab it was left on
        MainActivity main = home.get();
        // Only the two tab fragment types are taken from the manager's list. Exactly two of them,
        // one of each type, shows that the recreated screen did not add its tabs twice.
        Fragment[] tabs = main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof HomeFragment || f instanceof MyFragment).toArray(Fragment[]::new);
        assertEquals(2, tabs.length);
        Fragment courses = tabs[0], profile = tabs[1];
        assertTrue(courses instanceof HomeFragment && profile instanceof MyFragment);
        // The profile tab was the one open, so it comes back visible with the course tab hidden.
        assertTrue(profile.isVisible() && !courses.isVisible());
        waitFor(() -> text(main, R.id.tv_name_my_fragment).equals("张老师"));

        main.findViewById(R.id.ll_home_main_activity).performClick();
        idle();
        assertTrue(courses.isVisible() && !profile.isVisible());
        // Switching back shows the course tab, whose filter label is now in English.
        assertEquals("All", text(main, R.id.tv_choose_home_fragment));
    }

    @Test
    public void englishStaysAfterARestart() {
        zLoginActivity login = openHostLogin();
        login.findViewById(R.id.llLanguage).performClick();
        pick(open(LanguageSettingActivity.class, next(login)), "English");

        // a new process: a new user object and the phone's language (Chinese)
        app().Initialize();
        // The device locale is forced to simplified Chinese, so an English title can only come
        // from the stored choice.
        Configuration config = app().getResources().getConfiguration();
        config.locale = Locale.SIMPLIFIED_CHINESE;
        app().getResources().updateConfiguration(config, null);
        // The splash screen leads to the viewer login screen, whose title must be in English.
        Activity viewerLogin = open(AudiencePhoneLoginActivity.class, next(open(SplashActivity.class, null)));
        assertEquals("Viewer Login", text(viewerLogin, R.id.tvTitle));
    }
}
