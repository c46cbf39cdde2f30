/*
 * Tests MainActivity on its own: switching the home and my tabs and the guide overlay, which shows
 * once per version. It also covers the "+" popup for a new video or voice course, and the double
 * back press that leaves the app. Finally it tests the self-update flow, which uses a test hook on
 * TMSelfUpdateManager, and getLatestApk's choice among downloaded files. Any update set in a test
 * is cleared after every test so that it cannot leak into the next one. The main looper is idled
 * by hand wherever fragment transactions or delayed checks must run before an assertion.
 */
package com.star.livecloud.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.star.livecloud.R;
import com.star.livecloud.activity.MainActivity;
import com.star.livecloud.activity.RoomCreateActivity;
import com.star.livecloud.dialog.UpdateApkDialog;
import com.star.livecloud.fragment.HomeFragment;
import com.star.livecloud.fragment.MyFragment;
import com.tencent.tmselfupdatesdk.TMSelfUpdateManager;
import com.tencent.tmselfupdatesdk.model.TMSelfUpdateUpdateInfo;

/** The course home: tabs and guide, the new-course choice, leaving, the self-update check. */
public class MainActivityTest extends HomeTestBase {

    @After
    public void noUpdate() {
        // The update manager is a singleton, so a fake update left set here would make the dialog
        // appear in later tests.
        TMSelfUpdateManager.getInstance().setUpdateForTest(null);
    }

    /**
     * Looks only at the first fragment of the given class; it returns false when no such fragment
     * has been added, and otherwise returns whether that fragment is not hidden.
     */
    private static boolean shown(MainActivity main, Class<?> fragment) {
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (fragment.isInstance(f)) {
                return !f.isHidden();
            }
        }
        return false;
    }

    @Test
    public void tabsShowOneFragmentAtATimeAndTheGuideOnlyOncePerVersion() {
        MainActivity main = signInToCourseHome();
        View guide = main.findViewById(R.id.rl_guild_main_acitivity);
        // On the first run of this version the guide covers the screen; one tap dismisses it.
        assertEquals(View.VISIBLE, guide.getVisibility());
        guide.performClick();
        assertEquals(View.GONE, guide.getVisibility());
        assertTrue(shown(main, HomeFragment.class));
        assertFalse(shown(main, MyFragment.class));

        main.findViewById(R.id.ll_my_main_activity).performClick();
        // The tab switch posts a fragment transaction, so the looper is idled before hide states
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shown(main, HomeFragment.class));
        assertTrue(shown(main, MyFragment.class));
        main.findViewById(R.id.ll_home_main_activity).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(main, HomeFragment.class));
        assertFalse(shown(main, MyFragment.class));

        // the same version again: no guide
        MainActivity again = start(new Intent(main, MainActivity.class));
        assertEquals(View.GONE, again.findViewById(R.id.rl_guild_main_acitivity).getVisibility());
    }

    @Test
    public void plusOpensTheChoiceOfANewVideoOrVoiceCourse() {
        MainActivity main = signInToCourseHome();
        main.findViewById(R.id.iv_newlive_main_activity).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // The voice choice opens RoomCreateActivity with live_type "2" and the video choice with
        // "1", both with open_type "1"; either choice dismisses the popup.
        popup.getContentView().findViewById(R.id.ll_radio_station_chooseplaytype_popuwindow).performClick();
        assertFalse(popup.isShowing());
        Intent radio = shadowOf(main).getNextStartedActivity();
        assertEquals(RoomCreateActivity.class.getName(), radio.getComponent().getClassName());
        assertEquals("2", radio.getStringExtra("live_type"));
        assertEquals("1", radio.getStringExtra("open_type"));

        main.findViewById(R.id.iv_newlive_main_activity).performClick();
        // The same popup object is reused, so the test taps into the content view it already
        // holds.
        popup.getContentView().findViewById(R.id.ll_video_chooseplaytype_popuwindow).performClick();
        Intent video = shadowOf(main).getNextStartedActivity();
        assertEquals("1", video.getStringExtra("live_type"));
        assertEquals("1", video.getStringExtra("open_type"));

        main.findViewById(R.id.iv_newlive_main_activity).performClick();
        popup.getContentView().findViewById(R.id.ll_close_main_activity).performClick();
        assertFalse(popup.isShowing());
        // Closing the popup starts no activity.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() {
        MainActivity main = signInToCourseHome();
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(main.getString(R.string.activity_live_camera_press_again_to_exit), ShadowToast.getTextOfLatestToast());
        // 2100 ms is past the two-second window, so the next back press counts as a first press
        // again and does not finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(main.isFinishing());
        // This third press comes within two seconds of the second, so the activity finishes.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    @Test
    public void selfUpdateOffersANewerVersionOnly() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = signInToCourseHome();
        // The update check runs after a delay; idling 1100 ms lets it run. With no update set, no
        // dialog appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertNull(updateDialog());

        // Sets a fake newer version; the next MainActivity must offer it, showing the version name
        // and its notes.
        TMSelfUpdateManager.getInstance().setUpdateForTest(new TMSelfUpdateUpdateInfo(2018092610, "2.6.0", "修复直播卡顿"));
        MainActivity next = start(new Intent(main, MainActivity.class));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        Dialog dialog = updateDialog();
        assertTrue(dialog.isShowing());
        String texts = texts(dialog.getWindow().getDecorView());
        assertTrue(texts, texts.contains(next.getString(R.string.label_faxian_xinbanben) + "2.6.0"));
        assertTrue(texts, texts.contains("修复直播卡顿"));
        dialog.findViewById(R.id.tv_confirm_twosimple_dialog).performClick();
        assertFalse(dialog.isShowing());
        // Confirming dismisses the dialog and starts the store's self-update.
        assertTrue(TMSelfUpdateManager.getInstance().isSelfUpdateStarted());
    }

    /** The folder the store's self-update downloads to. */
    private static File downloads(MainActivity main) {
        return new File(Environment.getExternalStorageDirectory() + "/Android/data/" + main.getPackageName()
                + "/files/tencent/TMAssistantSDK/Download/" + main.getPackageName() + "/");
    }

    @Test
    public void theNewestOfThreeDownloadsIsTheOneToInstall() throws Exception {
        MainActivity main = signInToCourseHome();
        File dir = downloads(main);
        assertTrue(dir.mkdirs());
        for (int i = 1; i <= 3; i++) {
            File apk = new File(dir, "livecloud" + i + ".apk");
            assertTrue(apk.createNewFile());
            // Timestamps rise by a minute per file, so livecloud3.apk is the newest and must be
            // the one that getLatestApk picks.
            apk.setLastModified(1700000000000L + i * 60000L);
        }
        assertEquals("livecloud3.apk", main.getLatestApk().getName());
    }

    @Test
    public void noDownloadFolderMeansNoFileToInstall() {
        MainActivity main = signInToCourseHome();
        assertFalse(downloads(main).exists());
        // When the download folder does not exist, getLatestApk returns null.
        assertNull(main.getLatestApk());
    }

    @Test
    public void theUpdateDialogShowsTheContentItIsShownWith() {
        UpdateApkDialog dialog = new UpdateApkDialog(signInToCourseHome(), "2.6.0", "无", null);
        dialog.show("修复直播卡顿");
        assertEquals("修复直播卡顿", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
        dialog.dismiss();
    }

    private static Dialog updateDialog() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof UpdateApkDialog && d.isShowing()) {
                return d;
            }
        }
        return null;
    }

    /**
     * Joins the text of every TextView in the view tree, depth first, each followed by '|', so
     * that a contains check can search the whole dialog at once.
     */
    static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView) {
            sb.append(((TextView) v).getText()).append('|');
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                sb.append(texts(((android.view.ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }
}
