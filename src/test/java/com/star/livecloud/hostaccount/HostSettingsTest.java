/*
 * Robolectric tests of the host's settings screen and of the ways a host session ends. Each test
 * reaches settings through openSettings, with the teacher signed in. From there it drives the
 * password screen, the logout row, or, for an account on several servers, the About screen of the
 * room home. Started screens are followed with next and open, and a result is passed back with
 * receiveResult, since the test drives both screens itself. The first test changes the teacher's
 * password, so the old one is expected to fail at the next sign-in.
 */
package com.star.livecloud.hostaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;

import com.star.livecloud.R;
import com.star.livecloud.activity.MainActivity;
import com.star.livecloud.activity.ResetPasswordActivity;
import com.star.livecloud.activity.SelectServerActivity;
import com.star.livecloud.activity.SetActivity;
import com.star.livecloud.demo.RoomMainActivity;
import com.star.livecloud.demo.SettingAboutActivity;
import com.star.livecloud.demo.zLoginActivity;

import stubserver.StubServer;

/** Settings (from the "me" tab), change of password, About (from the room home), logging out. */
public class HostSettingsTest extends HostTestBase {

    /**
     * Sets all three fields on every call, so each call starts from known input whatever the last
     * call left behind, then taps finish.
     */
    private static void fill(Activity a, String now, String fresh, String again) {
        ((EditText) a.findViewById(R.id.et_nowpassword_reset_activity)).setText(now);
        ((EditText) a.findViewById(R.id.et_newpassword_reset_activity)).setText(fresh);
        ((EditText) a.findViewById(R.id.et_confirmnewpassword_reset_activity)).setText(again);
        a.findViewById(R.id.tv_finish_reset_activity).performClick();
    }

    @Test
    public void changedPasswordWorksAtTheNextSignIn() {
        SetActivity set = openSettings();
        assertEquals("V2.5.2", ((TextView) set.findViewById(R.id.tv_version_set_activity)).getText().toString());
        set.findViewById(R.id.ll_resetpassword_set_activity).performClick();
        ResetPasswordActivity reset = open(ResetPasswordActivity.class, next(set));
        // teach123 is the password the teacher signed in with. newpass1 is eight characters and
        // equals its confirmation, so it gets past every check made on the screen.
        fill(reset, "teach123", "newpass1", "newpass1");
        waitToast(reset.getString(R.string.change_success_resetpassword_activity));
        assertTrue(reset.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(reset).getResultCode());

        // RESULT_OK logs out to the host sign-in screen
        shadowOf(set).receiveResult(reset.getIntent(), Activity.RESULT_OK, null);
        // The result makes settings open the host sign-in screen.
        zLoginActivity login = open(zLoginActivity.class, next(set));
        logIn(login, "teacher", "teach123");
        // The old password is refused after the change, and only the new one reaches the course
        // home.
        waitToast("账号或密码错误");
        open(MainActivity.class, signIn(login, "teacher", "newpass1"));
    }

    @Test
    public void passwordChecksAndWrongOldPassword() {
        SetActivity set = openSettings();
        set.findViewById(R.id.ll_resetpassword_set_activity).performClick();
        ResetPasswordActivity reset = open(ResetPasswordActivity.class, next(set));
        // Each call breaks one rule at a time, in this order: empty current password, empty new
        // password, empty confirmation, a new password under six characters (abcde has five), and
        // a confirmation that differs. The last call passes those checks and is refused for a
        // wrong current password, and the screen stays open.
        fill(reset, "", "newpass1", "newpass1");
        waitToast(reset.getString(R.string.input_now_password_resetpassword_activity));
        fill(reset, "teach123", "", "newpass1");
        waitToast(reset.getString(R.string.input_new_password_resetpassword_activity));
        fill(reset, "teach123", "newpass1", "");
        waitToast(reset.getString(R.string.input_new_password_again_resetpassword_activity));
        fill(reset, "teach123", "abcde", "abcde");
        waitToast(reset.getString(R.string.input_new_password_six_resetpassword_activity));
        fill(reset, "teach123", "newpass1", "newpass2");
        waitToast(reset.getString(R.string.the_password_unequal_resetpassword_activity));
        fill(reset, "wrong12", "newpass1", "newpass1");
        waitToast("原密码错误");
        assertTrue(!reset.isFinishing());
    }

    @Test
    public void logoutFromSettingsEndsTheSession() throws Exception {
        SetActivity set = openSettings();
        // The session cookie is copied before logout empties PHPSESSID, so it can be sent to the
        // server afterwards.
        String cookie = app().PHPSESSID;
        set.findViewById(R.id.tv_logout_set_activity).performClick();
        open(zLoginActivity.class, next(set));
        assertTrue(set.isFinishing());
        assertEquals("", app().PHPSESSID);
        // Logout clears both the cookie and the user id, leaving each as an empty string.
        assertEquals("", app().user.getUserIdx());
        // the old session no longer works on the server
        assertTrue(post(cookie, "api_type", "get_protocol").contains("\"errcode\":10104"));
    }

    @Test
    public void expiredSessionLogsOutToTheHostSignIn() {
        SetActivity set = openSettings();
        // StubServer.reset() is called between sign-in and logout. The test then expects the
        // account-error alert, and expects its OK to lead to the host sign-in screen.
        StubServer.reset();
        set.findViewById(R.id.tv_logout_set_activity).performClick();
        assertEquals(set.getString(R.string.alert_account_error), confirmDialog());
        open(zLoginActivity.class, next(set));
    }

    @Test
    public void aboutFromTheRoomHomeShowsTheVersionAndLogsOut() {
        // This account is on several servers, so sign-in leads to the server choice rather than
        // the course home.
        SelectServerActivity select = open(SelectServerActivity.class, signIn(openHostLogin(), "wanglaoshi", "multi123"));
        GridView grid = select.findViewById(R.id.gvTables);
        // server 3: protocol already agreed, straight to the room home
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.llItem).performClick();
        RoomMainActivity room = open(RoomMainActivity.class, next(select));
        room.findViewById(R.id.loOption).performClick();
        SettingAboutActivity about = open(SettingAboutActivity.class, next(room));
        assertTrue(((TextView) about.findViewById(R.id.tvVerName)).getText().toString().endsWith(" 2.5.2"));
        serverCallsDone();   // the screen takes no logout while its version check is out
        // Logging out here finishes the room home underneath as well, and clears the session
        // cookie.
        about.findViewById(R.id.btnLoginOut).performClick();
        open(zLoginActivity.class, next(about));
        assertTrue(room.isFinishing());
        assertEquals("", app().PHPSESSID);
    }
}
