/*
 * Drives the app under Robolectric from host sign-in to an open live screen, and gives the live
 * and replay tests helpers to read that screen's state. Tests call signIn first, then begin, which
 * opens the course preview and returns the intent its begin tap starts. goLive chains these,
 * answers the permission request, fakes the camera surface and waits until the stub server sees
 * the host in the chat room. The other helpers read list rows and private fields, and move the
 * main looper's clock so the screens' timed logic runs.
 */
package com.star.livecloud.live;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.selrivo.base.MyHttpConnection;

import stubserver.StubServer;

import com.alivc.live.pusher.AlivcLivePusher;
import com.handmark.pulltorefresh.library.PullToRefreshChatListView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.star.livecloud.AppTestBase;
import com.star.livecloud.R;
import com.star.livecloud.activity.LiveRadioActivity;
import com.star.livecloud.activity.PreviewCorseActivity;
import com.star.livecloud.demo.zLoginActivity;

/** The way to a live screen: sign in, open the course as the home list does, tap "begin". */
public abstract class LiveTestBase extends AppTestBase {

    /** Signs in as the seed host on the host sign-in screen. */
    protected static void signIn() {
        signInTeacher(open(zLoginActivity.class, null));
    }

    /** Opens the course's preview, taps "begin" (and the resolution, for a camera course): the live screen's intent. */
    protected Intent begin(String courseId, int resolution) {
        // The preview gets the course id as the "id" extra, and begin is tapped only once its main
        // layout is visible.
        Intent it = new Intent(RuntimeEnvironment.getApplication(), PreviewCorseActivity.class).putExtra("id", courseId);
        PreviewCorseActivity preview = open(PreviewCorseActivity.class, it);
        waitFor(() -> preview.findViewById(R.id.ll_main_preview_activity).getVisibility() == View.VISIBLE);
        preview.findViewById(R.id.tv_begin_preview_activity).performClick();
        // A resolution of 0 means no popup is expected, as radio and replay courses pass. Any
        // other value is the id of the view to tap in the popup the begin tap opened, taken as the
        // latest popup the application shadow recorded.
        if (resolution != 0) {
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            popup.getContentView().findViewById(resolution).performClick();
        }
        return next(preview);
    }

    /** Signs in, begins the course and opens its live screen with camera and microphone allowed and the surface ready. */
    protected <T extends LiveRadioActivity> T goLive(Class<T> cls, String courseId, int resolution) {
        signIn();
        // The screen is created first, so it has asked for permissions by the time allow answers;
        // surfaceCreated then idles the looper, which gives the waiting preview its step.
        T live = open(cls, begin(courseId, resolution));
        allow(live);
        surfaceCreated(live);
        waitFor(() -> StubServer.hostInRoom(courseId));   // the host logs in to the chat off the main thread
        return live;
    }

    /** Opens the screen while its chat server takes the connection and does not answer: it opens at once. Then that server goes away. */
    protected static <T extends Activity> T openWithASilentChatServer(Class<T> cls, Intent intent) throws IOException {
        // Port 0 picks a free loopback port. With a backlog of 1 and no accept call, the client's
        // TCP connect can complete in the queue, but no WebSocket handshake reply ever comes.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            MyHttpConnection.chat_url = "ws://127.0.0.1:" + silent.getLocalPort();
            new Timer(true).schedule(new TimerTask() {   // a screen waiting for the handshake waits until then
                @Override
                public void run() {
                    try {
                        silent.close();
                    } catch (IOException e) {
                        throw new AssertionError(e);
                    }
                }
            }, 10000);
            // The screen must open in under 5 s, well before the 10 s daemon timer, so opening
            // cannot wait on the handshake. Leaving the try block closes the socket at once, and
            // the timer's later close of an already closed socket has no effect.
            long start = System.currentTimeMillis();
            T screen = open(cls, intent);
            assertTrue(System.currentTimeMillis() - start < 5000);
            return screen;
        }
    }

    /** The user allows camera and microphone when the screen asks. */
    protected static void allow(Activity live) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        ShadowActivity.PermissionsRequest asked = shadowOf(live).getLastRequestedPermission();
        if (asked == null) return; // allowed before
        shadowOf(live).getNextStartedActivity(); // the system's permission screen
        // 0 is PackageManager.PERMISSION_GRANTED; there are two results because the screen asks
        // for camera and microphone together.
        live.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {0, 0});
    }

    protected static void surfaceCreated(Activity live) {
        SurfaceView surface = live.findViewById(R.id.camera_surface);
        // Robolectric never creates a real surface, so every callback the screen registered on the
        // fake holder is told one exists, and is handed the view's own holder.
        for (SurfaceHolder.Callback cb : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(surface.getHolder());
        }
        // the preview waits for the permissions in 100 ms steps
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Lets the screen's clock run for the given seconds. */
    protected static void idle(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    protected static AlivcLivePusher pusher(LiveRadioActivity live) {
        // getDeclaredField searches only the class it is given, so the field is looked up on
        // LiveRadioActivity even when live is a subclass.
        return (AlivcLivePusher) field(live, LiveRadioActivity.class, "mAlivcLivePusher");
    }

    protected static Object field(Object o, Class<?> cls, String name) {
        try {
            Field f = cls.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The texts of the chat rows, oldest first. */
    protected static List<String> chatRows(Activity live) {
        List<String> out = new java.util.ArrayList<>();
        ListView list = ((PullToRefreshChatListView) live.findViewById(R.id.lvList)).getRefreshableView();
        // With no adapter the list is empty. Positions run from just after the headers to just
        // before the footers: with one header, two messages and one footer the count is 4, and i
        // takes 1 and 2. Each row is built fresh by getView with no recycled view, whether or not
        // it is on screen.
        for (int i = list.getHeaderViewsCount(); list.getAdapter() != null && i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tvContent)).getText().toString());
        }
        return out;
    }

    /** Row i of the goods panel's list (the course's linked products), or null. */
    protected static View productRow(Activity live, int i) {
        ListView list = ((PullToRefreshListView) live.findViewById(R.id.plv_relategoods_live_activity)).getRefreshableView();
        // With one header, one product and one footer the count is 3: i = 0 gives position 1, a
        // row; i = 1 gives position 2, which is not below 3 - 1, so null.
        int at = list.getHeaderViewsCount() + i;
        return list.getAdapter() == null || at >= list.getAdapter().getCount() - list.getFooterViewsCount() ? null
                : list.getAdapter().getView(at, null, list);
    }

    /** Clicks the view with this id in the dialog shown last. */
    protected static void clickInDialog(int id) {
        // Only the most recent dialog is searched, so the click must follow the action that opened
        // it.
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(id).performClick();
    }
}
