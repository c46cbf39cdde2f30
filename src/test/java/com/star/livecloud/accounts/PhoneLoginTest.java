/*
 * Covers the two modes of the phone sign-in screen that btnChangeLoginType toggles. One is number
 * plus password; the other is number plus a text-message code, guarded by the slide check unless
 * is_slide_yzm is 0. Codes come from StubServer.lastCode, and the tests set the stub's base info
 * and clock to reach the countdown, a wrong code and an expired one. In code mode, the login
 * button's enabled state needs a number, a code and a finished slide.
 */
package com.star.livecloud.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import java.time.Duration;

import org.junit.Test;

import com.star.livecloud.R;

import stubserver.StubServer;

/** The phone sign-in screen: phone + password, phone + text-message code. */
public class PhoneLoginTest extends AccountsTestBase {

    @Test
    public void signInWithPhoneAndPassword() {
        Activity login = startApp();
        type(login, R.id.etPhoneNum, "13800000001");
        type(login, R.id.etPassword, "123456");
        login.findViewById(R.id.btnLogin).performClick();
        assertPortal(login);
        assertEquals("李华", app().user.getTutorName());
        // Without a country being picked, the prefix stays 86; CountryPickerTest changes it to 1.
        assertEquals("86", app().user.getPreFix());
        assertEquals(12, app().user.getLoginType());
    }

    @Test
    public void signInWithPhoneAndTextMessageCode() {
        StubServer.setBaseInfo("send_yzm_interval", "30");
        Activity login = startApp();
        login.findViewById(R.id.btnChangeLoginType).performClick();
        type(login, R.id.etPhoneNum, "13800000002");
        assertEquals("验证码已发送", toastAfterClick(login, R.id.tvGetDynamicPassword));
        // The send_yzm_interval of 30 set above starts the countdown shown on the button at 30.
        assertEquals(" 重新发送 (30) ", text(login, R.id.tvGetDynamicPassword));
        // Advancing the main looper 32 seconds, a little past the 30, lets the countdown end and
        // restores the button's label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(32));
        assertEquals("获取验证码", text(login, R.id.tvGetDynamicPassword));
        type(login, R.id.etDynamicPassword, StubServer.lastCode("13800000002"));
        // The code is already typed, so finishing the slide is the last condition the button waits
        // for.
        slide(login, R.id.activity_verificate_sb, END);
        assertTrue(login.findViewById(R.id.btnLogin).isEnabled());
        login.findViewById(R.id.btnLogin).performClick();
        assertPortal(login);
        assertEquals("赵磊", app().user.getTutorName());
    }

    @Test
    public void checksAndRefusals() {
        Activity login = startApp();
        // 密码错误
        type(login, R.id.etPhoneNum, "13800000001");
        type(login, R.id.etPassword, "654321");
        assertEquals("手机号或密码错误", toastAfterClick(login, R.id.btnLogin));

        // 验证码方式：手机号为空时不发请求
        login.findViewById(R.id.btnChangeLoginType).performClick();
        // is_slide_yzm is not set in this test, so the slide row shows in code mode.
        assertEquals(View.VISIBLE, login.findViewById(R.id.rlVerificateSeekBar).getVisibility());
        type(login, R.id.etPhoneNum, "");
        assertEquals("请输入手机号", toastAfterClick(login, R.id.tvGetDynamicPassword));
        // 未注册的手机号
        type(login, R.id.etPhoneNum, "13700000000");
        assertEquals("该手机号未注册", toastAfterClick(login, R.id.tvGetDynamicPassword));

        // 滑块没拖到头：登录按钮不可用；拖到头再拖回去也不算
        type(login, R.id.etPhoneNum, "13800000001");
        type(login, R.id.etDynamicPassword, "000000");
        assertFalse(login.findViewById(R.id.btnLogin).isEnabled());
        slide(login, R.id.activity_verificate_sb, 0.5f);
        assertEquals("请按住滑块，拖动到最右边", text(login, R.id.activity_verificatetext_tv));
        assertFalse(login.findViewById(R.id.btnLogin).isEnabled());
        // The finger reaches END and then comes back to 0.5 before lifting. On a 400-pixel bar the
        // moves land at 440, then 200, and the lift is at 200.
        slide(login, R.id.activity_verificate_sb, END, 0.5f);
        assertFalse(login.findViewById(R.id.btnLogin).isEnabled());

        // 错误的验证码、过期的验证码
        login.findViewById(R.id.tvGetDynamicPassword).performClick();
        // The test waits for the stub to record a code for the number instead of waiting for a
        // toast.
        waitFor(() -> StubServer.lastCode("13800000001") != null);
        slide(login, R.id.activity_verificate_sb, END);
        String code = StubServer.lastCode("13800000001");
        // Picks a wrong code whatever the real one is: 000000, or 111111 when the real code
        // happens to be 000000.
        type(login, R.id.etDynamicPassword, code.equals("000000") ? "111111" : "000000");
        assertEquals("验证码错误", toastAfterClick(login, R.id.btnLogin));
        // Moving the stub server's clock 301 seconds ahead makes the same correct code come back
        // as expired.
        StubServer.advanceClock(301);
        type(login, R.id.etDynamicPassword, code);
        assertEquals("验证码已过期，请重新获取", toastAfterClick(login, R.id.btnLogin));
    }

    @Test
    public void theSlideCheckCanBeDoneAgainAfterSwitchingBack() {
        Activity login = startApp();
        login.findViewById(R.id.btnChangeLoginType).performClick();
        type(login, R.id.etPhoneNum, "13800000001");
        type(login, R.id.etDynamicPassword, "000000");
        idle();   // the slider is laid out
        slide(login, R.id.activity_verificate_sb, END);
        assertTrue(login.findViewById(R.id.btnLogin).isEnabled());
        // to the password and back: the slide check is asked for again, and can be done
        login.findViewById(R.id.btnChangeLoginType).performClick();
        login.findViewById(R.id.btnChangeLoginType).performClick();
        // Switching away and back resets the slide, so the button is disabled again while both
        // fields still hold text.
        assertFalse(login.findViewById(R.id.btnLogin).isEnabled());
        slide(login, R.id.activity_verificate_sb, END);
        assertTrue(login.findViewById(R.id.btnLogin).isEnabled());
    }

    @Test
    public void withoutSlideCheckTheCodeAloneSignsIn() {
        StubServer.setBaseInfo("is_slide_yzm", "0");
        Activity login = startApp();
        login.findViewById(R.id.btnChangeLoginType).performClick();
        // With is_slide_yzm at 0 the slide row is GONE, so no slide is done before the login
        // click.
        assertEquals(View.GONE, login.findViewById(R.id.rlVerificateSeekBar).getVisibility());
        type(login, R.id.etPhoneNum, "13800000001");
        login.findViewById(R.id.tvGetDynamicPassword).performClick();
        waitFor(() -> StubServer.lastCode("13800000001") != null);
        type(login, R.id.etDynamicPassword, StubServer.lastCode("13800000001"));
        login.findViewById(R.id.btnLogin).performClick();
        assertPortal(login);
    }
}
