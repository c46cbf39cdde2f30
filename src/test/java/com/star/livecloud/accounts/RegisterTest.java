/*
 * Drives registration from the sign-in screen's register link: the phone form by default, and the
 * e-mail form when system_bind_type is 2. Each success path requests a code, reads it with
 * StubServer.lastCode, submits, and lands on the portal. It then shows that the new account works
 * through a fresh startApp sign-in. The refusal tests walk the local checks in their fixed order,
 * then use an already registered address to reach RegisteredDialog. That dialog's login-now link
 * opens the matching sign-in screen with the address filled in.
 */
package com.star.livecloud.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import com.star.livecloud.R;
import com.star.livecloud.activity.AudienceAccountLoginActivity;
import com.star.livecloud.activity.AudiencePhoneLoginActivity;
import com.star.livecloud.activity.EmailRegisterActivity;
import com.star.livecloud.activity.PhoneRegisterActivity;
import com.star.livecloud.dialog.NoEmailDialog;
import com.star.livecloud.dialog.RegisteredDialog;

import stubserver.StubServer;

/** Registration by phone and by e-mail, from the sign-in screens' "register" link. */
public class RegisterTest extends AccountsTestBase {

    /**
     * Which register screen opens depends on the base info set before the call, because startApp
     * picks the sign-in screen from it.
     */
    private Activity openRegister() {
        Activity login = startApp();
        login.findViewById(R.id.tvRegister).performClick();
        return open(login);
    }

    private static Dialog shownDialog() {
        // The showing check means a dialog that was already dismissed cannot be returned as the
        // current one.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return d;
    }

    /** An address already registered: a dialog says so, and its "login now" opens this sign-in screen. */
    private static Activity loginNow(Activity reg, int getCode, String message, Class<? extends Activity> screen) {
        reg.findViewById(getCode).performClick();
        // The wait needs both the dialog type and its showing state, so a dismissed or different
        // dialog that is still the latest cannot end it.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof RegisteredDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = shownDialog();
        assertEquals(message, ((TextView) dialog.findViewById(R.id.dialog_registered_typetext_tv)).getText().toString());
        dialog.findViewById(R.id.dialog_registered_login_now_tv).performClick();
        // open starts the given sign-in class with the Intent that the register screen fired from
        // the login-now tap.
        return open(screen, next(reg));
    }

    @Test
    public void registerByPhone() {
        Activity reg = openRegister();
        assertEquals(PhoneRegisterActivity.class, reg.getClass());
        type(reg, R.id.activity_phone_register_inputusername_et, "13700001234");
        assertEquals("验证码已发送", toastAfterClick(reg, R.id.activity_phone_register_getdynamicpassword_tv));
        // After a code is sent, the button shows a 60-second countdown and is disabled, so no
        // second request can be made from it until then.
        assertEquals("60秒后重新获取", text(reg, R.id.activity_phone_register_getdynamicpassword_tv));
        assertFalse(reg.findViewById(R.id.activity_phone_register_getdynamicpassword_tv).isEnabled());
        type(reg, R.id.activity_phone_register_inputdynamicpassword_et, StubServer.lastCode("13700001234"));
        type(reg, R.id.activity_phone_register_password_et, "pass1234");
        type(reg, R.id.activity_phone_register_recomer_et, "1001");
        slide(reg, R.id.activity_phone_register_verificate_sb, END);
        assertEquals("注册成功", toastAfterClick(reg, R.id.activity_phone_register_register_tv));
        // A successful registration leads straight to the same portal as a sign-in, and the
        // register screen closes.
        assertPortal(reg);

        // 新账号可以登录
        Activity login = startApp();
        type(login, R.id.etPhoneNum, "13700001234");
        type(login, R.id.etPassword, "pass1234");
        login.findViewById(R.id.btnLogin).performClick();
        assertPortal(login);
        // The stored name, 用户1234, carries the last four digits of the registered number.
        assertEquals("用户1234", app().user.getTutorName());
    }

    @Test
    public void phoneRegistrationChecksAndRefusals() {
        Activity reg = openRegister();
        int getCode = R.id.activity_phone_register_getdynamicpassword_tv, submit = R.id.activity_phone_register_register_tv;
        // Each step fixes only the field that the last refusal named, which pins the order of the
        // checks: number, code, password length, slide, and then the server's code check.
        assertEquals("请输入手机号", toastAfterClick(reg, getCode));
        assertEquals("请输入手机号", toastAfterClick(reg, submit));
        type(reg, R.id.activity_phone_register_inputusername_et, "13700001234");
        assertEquals("请输入验证码", toastAfterClick(reg, submit));
        type(reg, R.id.activity_phone_register_inputdynamicpassword_et, "123456");
        type(reg, R.id.activity_phone_register_password_et, "12345");
        // Five characters fail the length check, whose message asks for at least six.
        assertEquals("请输入至少6位密码", toastAfterClick(reg, submit));
        type(reg, R.id.activity_phone_register_password_et, "123456");
        assertEquals("请拖动滑块完成验证", toastAfterClick(reg, submit));
        slide(reg, R.id.activity_phone_register_verificate_sb, END);
        // 123456 was never sent to this number, so this refusal comes only after every local check
        // has passed.
        assertEquals("验证码错误", toastAfterClick(reg, submit));

        // 已注册的手机号：提示框，"立即登录"打开填好手机号的登录页
        type(reg, R.id.activity_phone_register_inputusername_et, "13800000001");
        Activity login = loginNow(reg, getCode, "该手机号已注册，可直接登录", AudiencePhoneLoginActivity.class);
        // The number typed on the register screen arrives in the sign-in field, and 123456 is that
        // account's existing password.
        assertEquals("13800000001", text(login, R.id.etPhoneNum));
        type(login, R.id.etPassword, "123456");
        login.findViewById(R.id.btnLogin).performClick();
        assertPortal(login);
    }

    @Test
    public void registerByEmail() {
        StubServer.setBaseInfo("system_bind_type", "2");
        Activity reg = openRegister();
        assertEquals(EmailRegisterActivity.class, reg.getClass());
        reg.findViewById(R.id.activity_email_register_no_email_tv).performClick();
        // The e-mail form also offers the no-email dialog, which is closed before typing.
        assertTrue(shownDialog() instanceof NoEmailDialog);
        shownDialog().dismiss();

        type(reg, R.id.activity_email_register_inputusername_et, "wang@example.com");
        assertEquals("验证码已发送", toastAfterClick(reg, R.id.activity_email_register_getdynamicpassword_tv));
        assertEquals("60秒后重新获取", text(reg, R.id.activity_email_register_getdynamicpassword_tv));
        type(reg, R.id.activity_email_register_inputdynamicpassword_et, StubServer.lastCode("wang@example.com"));
        type(reg, R.id.activity_email_register_password_et, "wang2024");
        assertEquals("注册成功", toastAfterClick(reg, R.id.activity_email_register_register_tv));
        assertPortal(reg);

        Activity login = startApp();
        type(login, R.id.etAccount, "wang@example.com");
        type(login, R.id.etDynamicPassword, "wang2024");
        login.findViewById(R.id.btnLogin).performClick();
        assertPortal(login);
        // This name is the part of the address before the @.
        assertEquals("wang", app().user.getTutorName());
    }

    @Test
    public void emailRegistrationChecksAndRefusals() {
        StubServer.setBaseInfo("system_bind_type", "2");
        Activity reg = openRegister();
        int getCode = R.id.activity_email_register_getdynamicpassword_tv, submit = R.id.activity_email_register_register_tv;
        assertEquals("请输入邮箱", toastAfterClick(reg, getCode));
        assertEquals("请输入邮箱", toastAfterClick(reg, submit));
        type(reg, R.id.activity_email_register_inputusername_et, "wang@example.com");
        assertEquals("请输入验证码", toastAfterClick(reg, submit));
        type(reg, R.id.activity_email_register_inputdynamicpassword_et, "123456");
        type(reg, R.id.activity_email_register_password_et, "12345");
        assertEquals("请输入至少6位密码", toastAfterClick(reg, submit));
        type(reg, R.id.activity_email_register_password_et, "123456");
        // Unlike the phone form, there is no slide check here: once the password is long enough,
        // the next refusal is the server's wrong-code message.
        assertEquals("验证码错误", toastAfterClick(reg, submit));

        type(reg, R.id.activity_email_register_inputusername_et, "lihua@example.com");
        // An e-mail address that is already registered leads to the account sign-in screen, not
        // the phone one.
        Activity login = loginNow(reg, getCode, "该邮箱已注册，可直接登录", AudienceAccountLoginActivity.class);
        assertEquals("lihua@example.com", text(login, R.id.etAccount));
        type(login, R.id.etDynamicPassword, "123456");
        login.findViewById(R.id.btnLogin).performClick();
        assertPortal(login);
    }
}
