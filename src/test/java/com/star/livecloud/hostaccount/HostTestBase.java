/*
 * Helpers shared by the host tests, built on AppTestBase. openSettings walks the course home to
 * its settings screen. confirmDialog finds the alert or agreement dialog that a host screen
 * raises, confirms it and returns its text.
 */
package com.star.livecloud.hostaccount;

import android.app.Dialog;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import com.star.livecloud.AppTestBase;
import com.star.livecloud.R;
import com.star.livecloud.activity.MainActivity;
import com.star.livecloud.activity.SetActivity;

/** The host's way in from the app's start: launcher, viewer sign-in, its "host login" link (AppTestBase). */
public abstract class HostTestBase extends AppTestBase {

    /** Signs the teacher in and opens settings from the "me" tab of the course home. */
    protected static SetActivity openSettings() {
        MainActivity main = signInToCourseHome();
        main.findViewById(R.id.ll_my_main_activity).performClick();
        // idle() runs between the two clicks so that the tab is in place before its settings row
        // is looked up.
        idle();
        main.findViewById(R.id.ll_set_my_fragment).performClick();
        return open(SetActivity.class, next(main));
    }

    /** Waits for a MyBaseDialog (alert / agreement) to show, taps its OK and returns its text. */
    protected static String confirmDialog() {
        // A one-slot array, because the lambda can only capture effectively final locals. The loop
        // keeps the last dialog that is still showing and has a confirm button, passing over
        // dismissed dialogs that getShownDialogs still lists.
        Dialog[] d = new Dialog[1];
        waitFor(() -> {
            for (Dialog x : ShadowDialog.getShownDialogs()) {
                if (x.isShowing() && x.findViewById(R.id.btn_confirm_ok) != null) d[0] = x;
            }
            return d[0] != null;
        });
        String text = ((TextView) d[0].findViewById(R.id.tv_dlg_content)).getText().toString();
        d[0].findViewById(R.id.btn_confirm_ok).performClick();
        return text;
    }
}
