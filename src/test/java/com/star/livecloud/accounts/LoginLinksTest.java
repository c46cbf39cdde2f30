/*
 * Taps each link on both sign-in screens and checks only the Intent it fires, without opening the
 * target screen. The phone screen is checked with the default base info. The account screen is
 * reached by setting system_bind_type to 2, with registration and WeChat quick login switched off
 * to show how those flags hide their rows.
 */
package com.star.livecloud.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;

import com.star.livecloud.R;
import com.star.livecloud.activity.AudienceAccountLoginActivity;
import com.star.livecloud.activity.AudiencePhoneLoginActivity;
import com.star.livecloud.activity.AudienceWebviewActivity;
import com.star.livecloud.activity.ForgetEmailPasswordActivity;
import com.star.livecloud.activity.ForgetPhonePasswordActivity;
import com.star.livecloud.activity.PhoneRegisterActivity;
import com.star.livecloud.demo.LanguageSettingActivity;
import com.star.livecloud.demo.zLoginActivity;

import stubserver.StubServer;

/** The links on the sign-in screens, shown or hidden and pointed as the base info says. */
public class LoginLinksTest extends AccountsTestBase {

    /**
     * Returns the Intent that this click fired; the screen stays open, so several links are tried
     * on it in turn.
     */
    private Intent clickLink(Activity a, int id) {
        a.findViewById(id).performClick();
        return next(a);
    }

    @Test
    public void linksOnThePhoneScreen() {
        Activity login = startApp();
        Intent logo = clickLink(login, R.id.ivLogo);
        assertEquals(AudienceWebviewActivity.class.getName(), screen(logo));
        // The logo opens the portal index, not the custom index page that a successful sign-in
        // leads to.
        assertEquals("http://localhost:" + StubServer.PORT + "/portal/index.html", logo.getStringExtra("url"));
        assertEquals("logo", logo.getStringExtra("from"));
        assertEquals(LanguageSettingActivity.class.getName(), screen(clickLink(login, R.id.llLanguage)));
        assertEquals(ForgetPhonePasswordActivity.class.getName(), screen(clickLink(login, R.id.tvForgetPassword)));
        assertEquals(PhoneRegisterActivity.class.getName(), screen(clickLink(login, R.id.tvRegister)));
        // With the default base info, the third-party sign-in row is shown.
        assertEquals(View.VISIBLE, login.findViewById(R.id.llThirdLogin).getVisibility());
        // The option link is tapped last because it finishes the sign-in screen, as the next line
        // checks.
        assertEquals(zLoginActivity.class.getName(), screen(clickLink(login, R.id.loOption)));
        assertTrue(login.isFinishing());
    }

    @Test
    public void linksOnTheAccountScreenFollowTheBaseInfo() {
        StubServer.setBaseInfo("system_bind_type", "2");
        StubServer.setBaseInfo("is_allow_register", "0");
        StubServer.setBaseInfo("is_app_weixin_quick_login", "0");
        Activity login = startApp();
        assertEquals(AudienceAccountLoginActivity.class, login.getClass());
        // With registration off, its row is INVISIBLE and keeps its space; with WeChat quick login
        // off, its row is GONE.
        assertEquals(View.INVISIBLE, login.findViewById(R.id.llRegister).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.llThirdLogin).getVisibility());
        assertEquals(ForgetEmailPasswordActivity.class.getName(), screen(clickLink(login, R.id.forget_password)));
        assertEquals(AudienceWebviewActivity.class.getName(), screen(clickLink(login, R.id.ivLogo)));
        Intent phone = clickLink(login, R.id.tvPhoneNumLogin);
        assertEquals(AudiencePhoneLoginActivity.class.getName(), screen(phone));
        // The phone link marks its Intent with loginType, which the launcher's path into the phone
        // screen is not checked for.
        assertEquals("TYPE_PHONE_ACCOUNT", phone.getStringExtra("loginType"));
    }
}
