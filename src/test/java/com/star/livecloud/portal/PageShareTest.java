/*
 * Drives the portal's share flow from end to end. The page is first probed for app_share() through
 * alert callbacks, and its share info then comes back as JSON. The share icon opens the sheet
 * activity, and the sheet's result returns to the portal. portalWithShareInfo answers the two
 * probes in the order the screen sends them. share() replays the sheet round trip for one row, so
 * a test can call it many times on the same portal. Results are read from ShareSDK's last share
 * params, started intents, the clipboard and toasts.
 */
package com.star.livecloud.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.selrivo.base.ConfigInfo;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.star.livecloud.R;
import com.star.livecloud.activity.AudienceWebviewActivity;
import com.star.livecloud.demo.ActionSheetShareActivity;

public class PageShareTest extends PortalTestBase {

    /**
     * The screen injects this script to ask whether the page defines app_share. The page answers
     * with an alert made of the prefix followed by true or false. The tests send that alert by
     * hand, because ServedWebView runs no JavaScript.
     */
    static final String PROBE = "alert('_webview_is_share_undefined_' + ((typeof(app_share)!='undefined')?'true':'false'))";
    /**
     * The screen injects this only after the probe answers true. The alert text is the prefix
     * followed by the JSON that app_share() returns, as built by shareInfo.
     */
    static final String GET_INFO = "alert('_webview_get_share_info_' + JSON.stringify(app_share()))";

    /** What custom_index.html's app_share() returns on the page at url. */
    static String shareInfo(String url) {
        // The same expression builds the expected imgUrl in viewerSharesThePageToWechat, so the
        // two always agree.
        String logo = ConfigInfo.get_photo_url() + "pic/logo.png";
        // share_info feeds the web-page shares. mini_program feeds the WeChat mini-program share,
        // whose origin_id and path sheetChoices reads back from ShareSDK's Wechat dev info.
        return "{\"share_info\":{\"title\":\"未来云课堂\",\"desc\":\"一起来上课\",\"share_url\":\"" + url + "\",\"imgUrl\":\"" + logo + "\"},"
                + "\"mini_program\":{\"title\":\"未来云课堂\",\"h5_url\":\"" + url + "\",\"img_url\":\"" + logo + "\","
                + "\"origin_id\":\"gh_5f3c0a1b2d4e\",\"path\":\"pages/index/index\"}}";
    }

    /** The share icon opens the sheet, the user taps a row (0: back), the sheet's answer returns to the portal. */
    static void share(Activity portal, int row) {
        // Robolectric records a for-result start in both its for-result list and its plain started
        // list.
        portal.findViewById(R.id.ivIconRight).performClick();
        ShadowActivity.IntentForResult request = shadowOf(portal).getNextStartedActivityForResult();
        // The sheet's answer is delivered below against this same request intent.
        assertEquals(421, request.requestCode);
        // The plain entry for the sheet is drained here. Later getNextStartedActivity calls then
        // see only what the chosen row starts, such as the browser intent.
        shadowOf(portal).getNextStartedActivity();
        // The sheet is built from the portal's own intent and given window focus. The looper then
        // runs half a second, so any delayed work the sheet posts has run before a row is tapped.
        Activity sheet = controller(ActionSheetShareActivity.class, request.intent).windowFocusChanged(true).get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Row 0 is not a view id here; it means cancelling with back.
        if (row == 0) {
            sheet.onBackPressed();
        } else {
            sheet.findViewById(row).performClick();
        }
        // The second idle lets the sheet finish after the click. The assertion checks that every
        // row, cancel included, closes the sheet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(sheet.isFinishing());
        // The sheet's result code and intent are handed back by hand. The portal acts on the
        // chosen row when this result arrives, and the final idle runs whatever it posts.
        shadowOf(portal).receiveResult(request.intent, shadowOf(sheet).getResultCode(), shadowOf(sheet).getResultIntent());
        idle();
    }

    /** The signed-in viewer's home page defines app_share(): share it to WeChat through the sheet. */
    static Activity portalWithShareInfo(ServedWebView[] web) {
        Activity portal = open(AudienceWebviewActivity.class, signIn());
        web[0] = web(portal, R.id.webView);
        // After the home page loads, the last injected script must be the probe. Answering true
        // makes the screen inject GET_INFO, which is checked next.
        assertEquals(PROBE, web[0].scripts.get(web[0].scripts.size() - 1));
        alert(web[0], "_webview_is_share_undefined_true");
        assertEquals(GET_INFO, web[0].scripts.get(web[0].scripts.size() - 1));
        // The JSON carries the page's current url, so later share_url checks can compare against
        // getUrl().
        alert(web[0], "_webview_get_share_info_" + shareInfo(web[0].real.getUrl()));
        // Once the screen holds this share info, the share icon is visible.
        assertEquals(View.VISIBLE, portal.findViewById(R.id.ivIconRight).getVisibility());
        return portal;
    }

    /** Share the current page to WeChat (also from the sheet). */
    @Test
    public void viewerSharesThePageToWechat() {
        ServedWebView[] web = new ServedWebView[1];
        Activity portal = portalWithShareInfo(web);
        share(portal, R.id.llWechat);
        // getLastShareParams reads what the portal passed to the platform, even though the share
        // itself then fails.
        Platform.ShareParams sp = ShareSDK.getPlatform(Wechat.NAME).getLastShareParams();
        assertEquals("未来云课堂", sp.getTitle());
        assertEquals("一起来上课", sp.getText());
        assertEquals(web[0].real.getUrl(), sp.getUrl());
        assertEquals(ConfigInfo.get_photo_url() + "pic/logo.png", sp.getImageUrl());
        // This is a web-page share, unlike the mini-program share that sheetChoices checks through
        // the same platform.
        assertEquals(Platform.SHARE_WEBPAGE, sp.getShareType());
        // the stand-in has no WeChat app to hand the share to
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
    }

    /** The sheet's other rows: Moments, QQ, QZone, mini-program, browser, copy link, reload, and cancel. */
    @Test
    public void sheetChoices() {
        ServedWebView[] web = new ServedWebView[1];
        Activity portal = portalWithShareInfo(web);
        // Every row below runs on the same portal, so each share() reuses the share info stored
        // once at the start.
        String url = web[0].real.getUrl();
        share(portal, R.id.llWechatMoment);
        assertEquals(url, ShareSDK.getPlatform(WechatMoments.NAME).getLastShareParams().getUrl());
        share(portal, R.id.llQQ);
        // QQ receives the link as its title url, not as the url field the WeChat shares use.
        assertEquals(url, ShareSDK.getPlatform(QQ.NAME).getLastShareParams().getTitleUrl());
        share(portal, R.id.llQQZone);
        assertEquals("未来云课堂", ShareSDK.getPlatform(QZone.NAME).getLastShareParams().getTitle());
        share(portal, R.id.llWechatMiniProgram);
        // The mini-program share goes through the Wechat platform, so its params replace those of
        // the earlier shares. Its origin id and path are checked in the platform's dev info, not
        // in the params.
        Platform.ShareParams mini = ShareSDK.getPlatform(Wechat.NAME).getLastShareParams();
        assertEquals(Platform.SHARE_WXMINIPROGRAM, mini.getShareType());
        assertEquals("gh_5f3c0a1b2d4e", ShareSDK.getPlatformDevInfo(Wechat.NAME).get("userName"));
        assertEquals("pages/index/index", ShareSDK.getPlatformDevInfo(Wechat.NAME).get("path"));

        share(portal, R.id.llBrowser);
        // share() drained only the sheet's own start, so this next start is the browser intent.
        Intent browser = shadowOf(portal).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(url, browser.getDataString());
        share(portal, R.id.llCopyLink);
        ClipboardManager clip = (ClipboardManager) portal.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(url, clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制链接成功", ShadowToast.getTextOfLatestToast());
        // The count is taken just before the row, so the check does not depend on reloads made
        // earlier.
        int reloads = web[0].getReloadInvocations();
        share(portal, R.id.llRefresh);
        assertEquals(reloads + 1, web[0].getReloadInvocations());
        // Cancelling with back must start no activity.
        share(portal, 0);
        assertNull(shadowOf(portal).getNextStartedActivity());
    }

    /** No share info yet or a broken one: the code's own toasts; a page without app_share() hides the icon. */
    @Test
    public void pagesWithoutShareInfo() {
        // The probe is never answered here, so the portal has no share info. The sheet still
        // opens, but the share is refused.
        Activity portal = open(AudienceWebviewActivity.class, signIn());
        ServedWebView web = web(portal, R.id.webView);
        share(portal, R.id.llWechat);
        assertEquals("暂不支持该分享方式", ShadowToast.getTextOfLatestToast());

        alert(web, "_webview_is_share_undefined_true");
        // This share info has only a title: no desc, share_url, imgUrl or mini_program. Sharing
        // with it shows the failure toast.
        alert(web, "_webview_get_share_info_{\"share_info\":{\"title\":\"未来云课堂\"}}");
        share(portal, R.id.llQQ);
        assertEquals("获取分享信息失败", ShadowToast.getTextOfLatestToast());

        tapLink(web, PortalTest.PAGES + "intro.html");
        // On a new page the probe answers false and the icon is hidden again. INVISIBLE keeps its
        // space in the title bar.
        alert(web, "_webview_is_share_undefined_false");
        assertEquals(View.INVISIBLE, portal.findViewById(R.id.ivIconRight).getVisibility());
    }
}
