/*
 * Checks WeChat sign-in without the WeChat app installed: tapping the button only gets the
 * not-installed toast. weChatAnswers builds the reply WeChat would send by running the SDK's own
 * send on a SendAuth.Resp and capturing the Intent that send starts. Starting that Intent delivers
 * the answer. An ERR_OK code signs the user in, while a cancel leaves the sign-in screen as it
 * was.
 */
package com.star.livecloud.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;

import com.star.livecloud.R;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

/**
 * WeChat sign-in. There is no WeChat app here, so the tap shows "not installed"; WeChat's answer is
 * then delivered to WXEntryActivity through the SDK's own channel, as the WeChat app delivers it.
 */
public class WeChatLoginTest extends AccountsTestBase {

    /** The Intent WeChat starts after the user's answer on its authorisation page. */
    private static Intent weChatAnswers(int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        resp.state = "wyswxlogin";
        Bundle bundle = new Bundle();
        // The response is written into a Bundle, the form in which the SDK's send carries it.
        resp.toBundle(bundle);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app().getPackageName();
        args.content = "weixin://sendresp?appid=wxlivecloudapp";
        args.bundle = bundle;
        MMessageActV2.send(app(), args);
        // Under Robolectric the activity start is recorded, not run, so the Intent is read back
        // from the shadow application and started later by the test.
        Intent intent = shadowOf(app()).getNextStartedActivity();
        // the WeChat app marks what it sends with its token
        intent.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        return intent;
    }

    @Test
    public void signInWithWeChat() {
        Activity login = startApp();
        assertEquals("您还未安装微信客户端", toastAfterClick(login, R.id.wx_login));
        // The answer arrives while the sign-in screen is still open, and that screen is the one
        // that opens the portal and closes.
        start(weChatAnswers(BaseResp.ErrCode.ERR_OK, "wxcode-lihua"));
        assertPortal(login);
        assertEquals("李华", app().user.getTutorName());
        assertEquals(11, app().user.getLoginType());
    }

    @Test
    public void cancelledAuthorisationSignsNobodyIn() {
        Activity login = startApp();
        start(weChatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL, null));
        // idle lets the delivered answer's work finish, so any Intent it would fire is recorded
        // before the null check.
        idle();
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }
}
