/*
 * Tests the simple web screen that shows one page under a title bar. It is reached from the
 * registration screen's protocol link and from the signed-in host's profile. Each test follows the
 * app's screens by opening the activity each click started. It then checks the url the shadow last
 * loaded, the title parsed from the page, and back navigation.
 */
package com.star.livecloud.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;

import com.star.livecloud.R;
import com.star.livecloud.activity.MainActivity;
import com.star.livecloud.activity.PhoneRegisterActivity;
import com.star.livecloud.demo.SimpleWebviewActivity;

public class SimpleWebviewTest extends PortalTestBase {

    /** F1: the registration screen's protocol link opens the page with its title; back walks its history. */
    @Test
    public void protocolLinkOpensThePage() {
        Activity phone = phoneLogin();
        phone.findViewById(R.id.tvRegister).performClick();
        Activity register = open(PhoneRegisterActivity.class, shadowOf(phone).getNextStartedActivity());
        register.findViewById(R.id.activity_phone_register_registerrequest_tv).performClick();
        Activity page = open(SimpleWebviewActivity.class, shadowOf(register).getNextStartedActivity());
        ServedWebView web = web(page, R.id.activity_simple_mainwebview_vb);
        // The protocol page is requested with an empty language segment, as no language has been
        // chosen.
        assertEquals(PortalTest.PAGES + "register_protocol.html/language/", web.getLastLoadedUrl());
        assertEquals("用户注册协议", text(page, R.id.tvTitle));

        tapLink(web, PortalTest.PAGES + "master_protocol.html");
        assertEquals("主播服务协议", text(page, R.id.tvTitle));
        // onKeyDown returns true because there is history to walk back, and the title returns to
        // the protocol page's.
        assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        idle();
        assertEquals("用户注册协议", text(page, R.id.tvTitle));
        // With no history left, the title bar's back button finishes the screen.
        page.findViewById(R.id.btnBack).performClick();
        assertTrue(page.isFinishing());
    }

    /** A profile page: the signed-in host's fans page. */
    @Test
    public void profilePageOpensInTheSimpleView() {
        MainActivity main = signInToCourseHome();
        main.findViewById(R.id.ll_my_main_activity).performClick();
        View fans = main.findViewById(R.id.ll_fans_my_fragment);
        // The fans row may not have a click listener yet when the tab opens, so the test waits
        // until it has one before clicking.
        waitFor(fans::hasOnClickListeners);
        fans.performClick();
        Activity page = open(SimpleWebviewActivity.class, shadowOf(main).getNextStartedActivity());
        assertEquals(PortalTest.PAGES + "fans.html/language/", web(page, R.id.activity_simple_mainwebview_vb).getLastLoadedUrl());
        assertEquals("我的粉丝", text(page, R.id.tvTitle));
    }
}
