/*
 * Runs the forgotten-password screens end to end against the stub server. Each reset requests a
 * code, reads it back with StubServer.lastCode, sets a new password and submits. It then returns
 * to the still-open sign-in screen to show that the old password fails and the new one works. The
 * phone variant also needs the slide check; the e-mail variant, reached when system_bind_type is
 * 2, has none. A separate test walks the phone screen's refusals in order, fixing just enough each
 * time to reach the next one.
 */
package com.star.livecloud.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import com.star.livecloud.R;
import com.star.livecloud.activity.ForgetEmailPasswordActivity;
import com.star.livecloud.activity.ForgetPhonePasswordActivity;
import com.star.livecloud.dialog.NoEmailDialog;

import stubserver.StubServer;

/** Resetting a forgotten password by phone and by e-mail; the new password works at the next sign-in. */
public class ForgetPasswordTest extends AccountsTestBase {

    @Test
    public void resetByPhone() {
        Activity login = startApp();
        login.findViewById(R.id.tvForgetPassword).performClick();
        Activity forget = open(login);
        assertEquals(ForgetPhonePasswordActivity.class, forget.getClass());
        type(forget, R.id.activity_froget_phone_inputusername_et, "13800000002");
        // The code is read only after this toast has arrived, because toastAfterClick waits for
        // it.
        assertEquals("验证码已发送", toastAfterClick(forget, R.id.activity_froget_phone_getdynamicpassword_tv));
        type(forget, R.id.activity_froget_phone_inputdynamicpassword_et, StubServer.lastCode("13800000002"));
        type(forget, R.id.activity_froget_phone_password_et, "newpass1");
        slide(forget, R.id.activity_froget_phone_verificate_sb, END);
        assertEquals("密码已重置，请用新密码登录", toastAfterClick(forget, R.id.activity_froget_phone_register_tv));
        // The reset screen closes itself, which leaves the original sign-in screen to be reused
        // below.
        assertTrue(forget.isFinishing());

        // 回到登录页：旧密码不行了，新密码可以
        type(login, R.id.etPhoneNum, "13800000002");
        type(login, R.id.etPassword, "abc12345");
        assertEquals("手机号或密码错误", toastAfterClick(login, R.id.btnLogin));
        type(login, R.id.etPassword, "newpass1");
        login.findViewById(R.id.btnLogin).performClick();
        assertPortal(login);
    }

    @Test
    public void phoneResetChecksAndRefusals() {
        Activity login = startApp();
        login.findViewById(R.id.tvForgetPassword).performClick();
        Activity forget = open(login);
        int getCode = R.id.activity_froget_phone_getdynamicpassword_tv, submit = R.id.activity_froget_phone_register_tv;
        // With every field empty, both buttons stop at the phone-number check, which shows that
        // this check comes first.
        assertEquals("请输入手机号", toastAfterClick(forget, getCode));
        assertEquals("请输入手机号", toastAfterClick(forget, submit));
        type(forget, R.id.activity_froget_phone_inputusername_et, "13700000000");
        assertEquals("该手机号未注册", toastAfterClick(forget, getCode));
        // Submit then reports the missing code, so the unregistered number does not stop submit
        // before the code check.
        assertEquals("请输入验证码", toastAfterClick(forget, submit));
        type(forget, R.id.activity_froget_phone_inputdynamicpassword_et, "123456");
        // A six-digit code passes, so the next refusal is about the password length.
        assertEquals("请输入至少6位密码", toastAfterClick(forget, submit));
        type(forget, R.id.activity_froget_phone_password_et, "newpass1");
        assertEquals("请拖动滑块完成验证", toastAfterClick(forget, submit));
        slide(forget, R.id.activity_froget_phone_verificate_sb, END);
        // After the slide, the number is switched to a registered one that has been sent no code
        // in this test, so the server's verdict is a wrong code.
        type(forget, R.id.activity_froget_phone_inputusername_et, "13800000001");
        assertEquals("验证码错误", toastAfterClick(forget, submit));
    }

    @Test
    public void resetByEmail() {
        StubServer.setBaseInfo("system_bind_type", "2");
        Activity login = startApp();
        login.findViewById(R.id.forget_password).performClick();
        Activity forget = open(login);
        assertEquals(ForgetEmailPasswordActivity.class, forget.getClass());
        // The e-mail screen's no-email link opens a NoEmailDialog, which is dismissed to return to
        // the form.
        forget.findViewById(R.id.activity_forget_email_no_email_tv).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof NoEmailDialog);
        ShadowDialog.getLatestDialog().dismiss();

        int getCode = R.id.activity_froget_email_getdynamicpassword_tv, submit = R.id.activity_froget_email_register_tv;
        assertEquals("请输入邮箱", toastAfterClick(forget, getCode));
        type(forget, R.id.activity_froget_email_inputusername_et, "nobody@example.com");
        assertEquals("该邮箱未注册", toastAfterClick(forget, getCode));
        type(forget, R.id.activity_froget_email_inputusername_et, "lihua@example.com");
        assertEquals("验证码已发送", toastAfterClick(forget, getCode));
        type(forget, R.id.activity_froget_email_inputdynamicpassword_et, StubServer.lastCode("lihua@example.com"));
        type(forget, R.id.activity_froget_email_password_et, "12345");
        assertEquals("请输入至少6位密码", toastAfterClick(forget, submit));
        type(forget, R.id.activity_froget_email_password_et, "lihua2024");
        // The e-mail form has no slide check: once the password is long enough, the submit goes
        // through.
        assertEquals("密码已重置，请用新密码登录", toastAfterClick(forget, submit));
        assertTrue(forget.isFinishing());

        // The reset was made for the e-mail address, and the account name lihua signs in with the
        // new password.
        type(login, R.id.etAccount, "lihua");
        type(login, R.id.etDynamicPassword, "lihua2024");
        login.findViewById(R.id.btnLogin).performClick();
        assertPortal(login);
    }
}
