/*
 * Robolectric tests of the host sign-in screen. A teacher on one server goes straight to the
 * course home. An account on two servers picks one in the server grid and confirms the agreement
 * dialog before the room home opens. Empty fields, a wrong password and a locked account are
 * refused. After sign-in, the user object held by the application carries the cookie, user id,
 * login type, server id and websocket id that the checks read.
 */
package com.star.livecloud.hostaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;

import com.star.livecloud.R;
import com.star.livecloud.activity.MainActivity;
import com.star.livecloud.activity.SelectServerActivity;
import com.star.livecloud.demo.RoomMainActivity;
import com.star.livecloud.demo.zLoginActivity;

/** Host sign-in (zLoginActivity) and the choice of server for an account on several servers. */
public class HostSignInTest extends HostTestBase {

    @Test
    public void hostSignsInAndReachesTheCourseHome() {
        zLoginActivity login = openHostLogin();
        open(MainActivity.class, signIn(login, "teacher", "teach123"));
        assertTrue(login.isFinishing());
        assertTrue(app().PHPSESSID.startsWith("PHPSESSID="));
        assertEquals("2001", app().user.getUserIdx());
        assertEquals(2, app().user.getLoginType());
        assertTrue(app().user.getWebsocketSId().length() > 1);
        // chat_url is a static field that sign-in sets to a local websocket address.
        assertTrue(org.selrivo.base.MyHttpConnection.chat_url.startsWith("ws://localhost:"));
    }

    @Test
    public void accountOnSeveralServersPicksOneAndAgreesToTheProtocol() {
        zLoginActivity login = openHostLogin();
        SelectServerActivity select = open(SelectServerActivity.class, signIn(login, "wanglaoshi", "multi123"));
        GridView grid = select.findViewById(R.id.gvTables);
        assertEquals(2, grid.getAdapter().getCount());
        // getView builds the first row on its own, outside any layout, so its item view can be
        // clicked directly.
        android.view.View row = grid.getAdapter().getView(0, null, grid);
        assertEquals("北京校区", ((TextView) row.findViewById(R.id.tvServerName)).getText().toString());
        row.findViewById(R.id.llItem).performClick();
        // server 2: protocol not agreed yet, so the agreement is shown first
        assertTrue(confirmDialog().startsWith("欢迎使用"));
        open(RoomMainActivity.class, next(select));
        // The chosen row decides the account: the first row gives user 2002 on server 2.
        assertEquals("2002", app().user.getUserIdx());
        assertEquals("2", app().user.getServerId());
        assertTrue(login.isFinishing());
    }

    @Test
    public void refusals() {
        zLoginActivity login = openHostLogin();
        logIn(login, "", "teach123");
        waitToast("请输入账号！");
        logIn(login, "teacher", "");
        waitToast("请输入密码！");
        logIn(login, "teacher", "wrong1");
        waitToast("账号或密码错误");
        // The refused attempts leave the user id empty.
        assertEquals("", app().user.getUserIdx());

        // a locked account: alert, then OK logs out to the host sign-in screen
        logIn(login, "locked", "locked123");
        assertEquals(login.getString(R.string.alert_lock_user_error), confirmDialog());
        // The alert's OK starts the host sign-in screen again from the sign-in screen itself.
        assertEquals(zLoginActivity.class.getName(), next(login).getComponent().getClassName());
    }
}
