/*
 * Signs in on the account screen in two ways: once by following the link on the phone screen, and
 * once with the launcher opening the account screen directly because system_bind_type is 2. It
 * also checks that the login button stays disabled until both fields hold text, and that a wrong
 * password is refused with a toast.
 */
package com.star.livecloud.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import org.junit.Test;

import com.star.livecloud.R;
import com.star.livecloud.activity.AudienceAccountLoginActivity;

import stubserver.StubServer;

/** The account sign-in screen, reached from the phone screen's "account login" link. */
public class AccountLoginTest extends AccountsTestBase {

    @Test
    public void signInWithAccountAndPassword() {
        Activity phone = startApp();
        phone.findViewById(R.id.tvPhoneNumLogin).performClick();
        Activity login = open(phone);
        // Checking the class first means a wrong screen fails here, not later as a null view
        // lookup.
        assertEquals(AudienceAccountLoginActivity.class, login.getClass());
        type(login, R.id.etAccount, "zhaolei");
        type(login, R.id.etDynamicPassword, "abc12345");
        login.findViewById(R.id.btnLogin).performClick();
        assertPortal(login);
        assertEquals("赵磊", app().user.getTutorName());
        assertEquals(11, app().user.getLoginType());
    }

    @Test
    public void loginNeedsBothFieldsAndTheRightPassword() {
        StubServer.setBaseInfo("system_bind_type", "2");   // 启动页打开账号登录
        Activity login = startApp();
        type(login, R.id.etAccount, "lihua");
        assertFalse(login.findViewById(R.id.btnLogin).isEnabled());
        // 密码里打不进空格
        type(login, R.id.etDynamicPassword, " ");
        assertFalse(login.findViewById(R.id.btnLogin).isEnabled());
        type(login, R.id.etDynamicPassword, "12345");
        assertEquals("账号或密码错误", toastAfterClick(login, R.id.btnLogin));
        // The e-mail address is accepted in the account field as well as the account name.
        type(login, R.id.etAccount, "lihua@example.com");
        type(login, R.id.etDynamicPassword, "123456");
        login.findViewById(R.id.btnLogin).performClick();
        assertPortal(login);
    }
}
