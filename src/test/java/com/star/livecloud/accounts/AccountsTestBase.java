/*
 * Shared helpers for the sign-in tests. startApp runs the launcher and opens whichever sign-in
 * screen it starts, and open follows each screen's started Intent into the next one. type,
 * toastAfterClick and slide act on views as a user would. assertPortal is the common end of every
 * successful path: it checks the Intent the screen fires and that the screen closes.
 */
package com.star.livecloud.accounts;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.SeekBar;

import org.robolectric.shadows.ShadowToast;

import com.star.livecloud.AppTestBase;
import com.star.livecloud.activity.AudienceWebviewActivity;
import com.star.livecloud.activity.SplashActivity;

/** Drives the viewer's sign-in screens as a user does: from the launcher, through the screens each one starts. */
abstract class AccountsTestBase extends AppTestBase {

    /** The app's start: the launcher fetches the base info and opens the sign-in screen. */
    protected static Activity startApp() {
        // Which sign-in screen comes back depends on the base info set before the call.
        return open(open(SplashActivity.class, null));
    }

    /** Waits for the screen that `from` starts and opens it with that Intent. */
    protected static Activity open(Activity from) {
        return start(next(from));
    }

    protected static String screen(Intent intent) {
        // Gives the fully qualified name that the tests compare with Class.getName(). An Intent
        // without an explicit component has no component, and this line would throw.
        return intent.getComponent().getClassName();
    }

    /** A successful sign-in: the audience portal opens at the jump_url and the screen closes. */
    protected void assertPortal(Activity login) {
        Intent portal = next(login);
        assertEquals(AudienceWebviewActivity.class.getName(), screen(portal));
        assertEquals("http://localhost:" + stubserver.StubServer.PORT + "/pages/custom_index.html", portal.getStringExtra("url"));
        waitFor(login::isFinishing);
    }

    /** Clears the field and types the text. */
    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText("");
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Clicks and returns the next toast (a check's message at once, or the server's after its reply). */
    protected static String toastAfterClick(Activity a, int id) {
        serverCallsDone(); // a reply still on its way would bring its toast after the click
        // The count is read before the click, so a toast that was already shown cannot end the
        // wait; only a newer one does.
        int shown = ShadowToast.shownToastCount();
        a.findViewById(id).performClick();
        waitFor(() -> ShadowToast.shownToastCount() > shown);
        return toast();
    }

    /** Drags the slide check with a finger through these points (fractions of its width), then lets go. */
    protected static void slide(Activity a, int id, float... path) {
        SeekBar bar = a.findViewById(id);
        // Every event uses the bar's vertical middle, so each point lands inside the bar.
        float y = bar.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, y, 0));
        // x starts at 1, the same place the finger went down, so an empty path lifts the finger
        // where it touched.
        float x = 1;
        for (float f : path) {
            x = f * bar.getWidth();
            // Each move is 10 ms after the previous one while the down time stays t. For example,
            // the path {END, 0.5f} on a 200-pixel bar moves to x=220, then to x=100, and lifts at
            // 100.
            bar.dispatchTouchEvent(MotionEvent.obtain(t, t += 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /**
     * Multiplying the width by 1.1 puts the last move past the right edge, so the thumb is pushed
     * to its maximum instead of stopping just short. On a 300-pixel bar the move is at x=330.
     */
    protected static final float END = 1.1f;
}
