/*
 * Shared setup for the web screen tests. It installs ServedWebView as the shadow of WebView and
 * resets its offline flag before each test. It also walks the app's own screens from the splash
 * screen to a signed-in portal. web() reaches the system view inside the X5 view so tests can
 * drive it. tapLink and alert do what a web view does when a page links or alerts, each followed
 * by an idle so posted work has run.
 */
package com.star.livecloud.portal;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.Before;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

import com.star.livecloud.AppTestBase;
import com.star.livecloud.R;
import com.star.livecloud.activity.AudienceAccountLoginActivity;
import com.star.livecloud.activity.AudiencePhoneLoginActivity;
import com.star.livecloud.activity.SplashActivity;

/** The web screens' tests: the web view loads the stand-in server's pages (ServedWebView). */
@Config(shadows = ServedWebView.class)
public abstract class PortalTestBase extends AppTestBase {

    @Before
    public void online() {
        // offline is static. Without this reset, a test that ended while offline would leave every
        // later test offline.
        ServedWebView.offline = false;
    }

    /** From the app's start: the launcher opens the viewer sign-in by phone. */
    protected static Activity phoneLogin() {
        return open(AudiencePhoneLoginActivity.class, next(open(SplashActivity.class, null)));
    }

    /** ... and its link opens the sign-in by account. */
    protected static Activity accountLogin() {
        Activity phone = phoneLogin();
        // The link's click starts the account screen, which is then opened from that start.
        phone.findViewById(R.id.tvPhoneNumLogin).performClick();
        return open(AudienceAccountLoginActivity.class, next(phone));
    }

    /** The seed viewer lihua signs in; returns what the sign-in screen started. */
    protected static Intent signIn() {
        Activity login = accountLogin();
        ((EditText) login.findViewById(R.id.etAccount)).setText("lihua");
        ((EditText) login.findViewById(R.id.etDynamicPassword)).setText("123456");
        // The intent is returned rather than the next screen, so callers open it themselves and
        // can inspect it first.
        login.findViewById(R.id.btnLogin).performClick();
        return next(login);
    }

    /** The system web view behind the X5 view with this id. */
    protected static ServedWebView web(Activity activity, int id) {
        // The cast holds because the X5 view wraps a system WebView here. Shadow.extract returns
        // the ServedWebView that @Config installed for it.
        WebView view = (WebView) ((com.tencent.smtt.sdk.WebView) activity.findViewById(id)).getView();
        return Shadow.extract(view);
    }

    /** The user taps a link: the web view asks its client, then loads the page itself. */
    protected static void tapLink(ServedWebView web, String url) {
        // The view loads the url only when the client declines it, as a real web view does. Links
        // the client takes, such as app schemes, never reach loadUrl.
        if (!web.getWebViewClient().shouldOverrideUrlLoading(web.real, url)) {
            web.real.loadUrl(url);
        }
        idle();
    }

    /** The page calls alert(message). */
    protected static void alert(ServedWebView web, String message) {
        // The JsResult's callback ignores the answer; only the screen's reaction to the message is
        // checked.
        web.getWebChromeClient().onJsAlert(web.real, web.real.getUrl(), message, new JsResult(result -> { }));
        idle();
    }
}
