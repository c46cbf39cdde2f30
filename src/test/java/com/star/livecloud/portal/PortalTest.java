/*
 * Tests the viewer portal screen after sign-in, with its web view loading pages through
 * ServedWebView. Each test acts as the page or the user would: it taps links, presses back, and
 * calls the web view's clients and its JavaScript bridge directly. The assertions read titles,
 * view visibility, started intents, toasts and the last loaded url. The helpers back and call end
 * with an idle, so the main looper delivers what the shadow posted before anything is checked.
 */
package com.star.livecloud.portal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.widget.ProgressBar;

import java.lang.reflect.Method;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.selrivo.base.ConfigInfo;
import org.selrivo.base.MyGlobal;

import com.star.livecloud.R;
import com.star.livecloud.activity.AudiencePhoneLoginActivity;
import com.star.livecloud.activity.AudienceWebviewActivity;

public class PortalTest extends PortalTestBase {

    /**
     * Pages are served under the photo host. The portal requests custom_index.html with /language/
     * appended and then the chosen language code.
     */
    static final String PAGES = ConfigInfo.get_photo_url() + "pages/";

    static void back(Activity activity) {
        // This goes through onKeyDown rather than onBackPressed, so the screen's own key handling
        // runs: history first, then the double press to exit.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
    }

    /** The signed-in viewer browses the portal; back walks the pages, twice on the home page leaves. */
    @Test
    public void viewerBrowsesThePortal() {
        Intent it = signIn();
        assertEquals(AudienceWebviewActivity.class.getName(), it.getComponent().getClassName());
        Activity portal = open(AudienceWebviewActivity.class, it);
        ServedWebView web = web(portal, R.id.webView);
        // The language segment is empty because no language has been chosen yet. After
        // change_lang("en") it becomes /language/en, as the last test checks.
        assertEquals(PAGES + "custom_index.html/language/", web.getLastLoadedUrl());
        // The title comes from the loaded page's <title> tag, which ServedWebView parses after
        // fetching the page.
        assertEquals("我的课堂", text(portal, R.id.tvTitle));
        assertEquals(View.INVISIBLE, portal.findViewById(R.id.btnBack).getVisibility());
        // ServedWebView reports progress 100 on every load, and both progress views are gone once
        // it has.
        assertEquals(View.GONE, portal.findViewById(R.id.myProgressBar).getVisibility());
        assertEquals(View.GONE, portal.findViewById(R.id.section_progress).getVisibility());

        tapLink(web, PAGES + "intro.html");
        assertEquals("课程详细介绍", text(portal, R.id.tvTitle));
        // With one page of history behind it, the back button becomes visible.
        assertEquals(View.VISIBLE, portal.findViewById(R.id.btnBack).getVisibility());
        back(portal);
        assertEquals("我的课堂", text(portal, R.id.tvTitle));
        back(portal);
        // On the home page, the first back only warns with a toast and keeps the activity. The
        // next back finishes it.
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertTrue(!portal.isFinishing());
        back(portal);
        assertTrue(portal.isFinishing());
    }

    /** The error view and its reload; progress; the logo's portal and the back button's way to the index. */
    @Test
    public void errorViewReloadAndTheIndex() {
        Activity portal = open(AudienceWebviewActivity.class, signIn());
        ServedWebView web = web(portal, R.id.webView);
        // A progress below 100 shows the bar with exactly that value.
        web.getWebChromeClient().onProgressChanged(web.real, 30);
        ProgressBar bar = portal.findViewById(R.id.myProgressBar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(30, bar.getProgress());

        // offline is static and shared by every ServedWebView. It is set back to false below, and
        // again before each test by PortalTestBase.online.
        ServedWebView.offline = true;
        tapLink(web, PAGES + "intro.html");
        // A failed load hides the web view's container and shows the error view in its place.
        assertEquals(View.VISIBLE, portal.findViewById(R.id.llWebviewError).getVisibility());
        assertEquals(View.GONE, portal.findViewById(R.id.llWebView).getVisibility());
        ServedWebView.offline = false;
        // This refresh button lives in the portal's error view. The share sheet has a reload row
        // with the same id.
        portal.findViewById(R.id.llRefresh).performClick();
        idle();
        assertEquals(View.GONE, portal.findViewById(R.id.llWebviewError).getVisibility());
        assertEquals(View.VISIBLE, portal.findViewById(R.id.llWebView).getVisibility());
        // The title is the one of the page that failed. Reload reopened the current history entry,
        // intro.html, not the home page.
        assertEquals("课程详细介绍", text(portal, R.id.tvTitle));

        // the logo on the sign-in screen opens the portal's index; the back button reloads it, back leaves
        Activity login = accountLogin();
        login.findViewById(R.id.ivLogo).performClick();
        Intent logo = shadowOf(login).getNextStartedActivity();
        // The extra from=logo selects the index mode. In that mode the title differs and the back
        // button shows even on the first page.
        assertEquals("logo", logo.getStringExtra("from"));
        Activity index = open(AudienceWebviewActivity.class, logo);
        ServedWebView indexWeb = web(index, R.id.webView);
        assertEquals("未来云课堂", text(index, R.id.tvTitle));
        assertEquals(View.VISIBLE, index.findViewById(R.id.btnBack).getVisibility());
        index.findViewById(R.id.btnBack).performClick();
        idle();
        // In this mode the back button loads the configured audience index url instead of leaving.
        assertEquals(ConfigInfo.get_audience_index_url(), indexWeb.getLastLoadedUrl());
        back(index);
        back(index);
        // Two presses leave, so the double-press exit applies in this mode too.
        assertTrue(index.isFinishing());
    }

    /** Other schemes and downloads go to the system; a file input offers the gallery and the camera. */
    @Test
    public void systemHandlesOtherLinksDownloadsAndFiles() {
        Activity portal = open(AudienceWebviewActivity.class, signIn());
        ServedWebView web = web(portal, R.id.webView);
        // Kept to show that the app links below do not change the current page.
        String page = web.getUrl();

        tapLink(web, "weixin://dl/business/?t=abc");
        Intent view = shadowOf(portal).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // A link with a non-web scheme is handed to the system as ACTION_VIEW.
        assertEquals("weixin://dl/business/?t=abc", view.getDataString());
        assertEquals(page, web.getUrl());
        tapLink(web, "alipays://platformapi/startapp?appId=1");
        assertEquals("alipays://platformapi/startapp?appId=1", shadowOf(portal).getNextStartedActivity().getDataString());
        // A second request for the same alipays link, made right after the tap, returns false and
        // starts no further activity.
        assertTrue(!web.getWebViewClient().shouldOverrideUrlLoading(web.real, "alipays://platformapi/startapp?appId=1"));
        assertNull(shadowOf(portal).getNextStartedActivity());

        // A download is also handed to the system as a view of its url.
        web.getDownloadListener().onDownloadStart(ConfigInfo.get_photo_url() + "pic/logo.png", "", "", "image/png", 100);
        assertEquals(ConfigInfo.get_photo_url() + "pic/logo.png", shadowOf(portal).getNextStartedActivity().getDataString());

        // A one-slot array lets the lambda store what the page receives. A null stored here means
        // the chooser was cancelled.
        Uri[][] chosen = new Uri[1][];
        ValueCallback<Uri[]> callback = value -> chosen[0] = value;
        // The chooser wraps a gallery pick. The camera is added as an initial intent that writes
        // to an app content uri whose last segment starts with IMG_.
        web.getWebChromeClient().onShowFileChooser(web.real, callback, null);
        Intent chooser = shadowOf(portal).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_PICK, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        Parcelable[] extra = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        Intent camera = (Intent) extra[0];
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertTrue(photo.toString(), photo.toString().startsWith("content://com.star.livecloud/") && photo.getLastPathSegment().startsWith("IMG_"));
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // A picked gallery uri reaches the page as a one-element array.
        shadowOf(portal).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[] {picked}, chosen[0]);

        web.getWebChromeClient().onShowFileChooser(web.real, callback, null);
        // With a null result intent, the page receives the camera's IMG_ uri instead.
        shadowOf(portal).receiveResult(shadowOf(portal).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertTrue(chosen[0].length == 1 && chosen[0][0].getLastPathSegment().startsWith("IMG_"));
        // a camera that answers with an empty result: the photo it saved goes to the page too
        web.getWebChromeClient().onShowFileChooser(web.real, callback, null);
        shadowOf(portal).receiveResult(shadowOf(portal).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        assertTrue(chosen[0] != null && chosen[0][0].getLastPathSegment().startsWith("IMG_"));
        web.getWebChromeClient().onShowFileChooser(web.real, callback, null);
        // Cancelling delivers null to the callback, replacing the earlier value.
        shadowOf(portal).receiveResult(shadowOf(portal).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertNull(chosen[0]);
    }

    /** The page calls confirm(): the screen answers at once. */
    @Test
    public void aConfirmDoesNotHoldTheScreen() {
        Activity portal = open(AudienceWebviewActivity.class, signIn());
        ServedWebView web = web(portal, R.id.webView);
        long start = System.currentTimeMillis();
        // The one-second bound checks that onJsConfirm returns at once and does not wait on the
        // main thread for an answer.
        web.getWebChromeClient().onJsConfirm(web.real, web.getUrl(), "确定吗？", new JsResult(result -> { }));
        assertTrue(System.currentTimeMillis() - start < 1000);
    }

    /** The page's bridge: change_lang switches the language, login_out returns to the sign-in screen. */
    @Test
    public void pageBridgeChangesLanguageAndLogsOut() throws Exception {
        Activity portal = open(AudienceWebviewActivity.class, signIn());
        // The bridge is the object registered under the JavaScript name android. Its type is not
        // known here, so call looks up its methods by name.
        Object bridge = web(portal, R.id.webView).getJavascriptInterface("android");
        call(bridge, "change_lang", "en");
        MyGlobal global = (MyGlobal) portal.getApplicationContext();
        assertEquals("en", global.user.getLanguage());
        // change_lang stores the language on the app's user and also switches the resources'
        // locale to English.
        assertEquals(Locale.ENGLISH, portal.getResources().getConfiguration().locale);

        call(bridge, "login_out");
        assertTrue(portal.isFinishing());
        Intent next = shadowOf(portal).getNextStartedActivity();
        assertEquals(AudiencePhoneLoginActivity.class.getName(), next.getComponent().getClassName());
        // login_out finishes the portal, starts the phone sign-in and clears the user's uuid.
        assertEquals("", global.user.getUuid());

        // signed in again, the portal is asked for in the chosen language
        Activity again = open(AudienceWebviewActivity.class, signIn());
        // The language stored before login_out is kept, so the index url now ends in /language/en.
        assertEquals(PAGES + "custom_index.html/language/en", web(again, R.id.webView).getLastLoadedUrl());
    }

    /**
     * Only a public method whose parameters are all Strings, one per argument, is found.
     * setAccessible lets reflection call it even if the bridge's class is not public.
     */
    static void call(Object bridge, String name, String... args) throws Exception {
        Class<?>[] types = new Class<?>[args.length];
        java.util.Arrays.fill(types, String.class);
        Method m = bridge.getClass().getMethod(name, types);
        m.setAccessible(true);
        // The cast passes the strings as the varargs array itself, not as one single argument.
        m.invoke(bridge, (Object[]) args);
        idle();
    }
}
