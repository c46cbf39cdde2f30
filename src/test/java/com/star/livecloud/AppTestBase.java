/*
 * Base for Robolectric tests that drive the app against StubServer. Before each test it replaces
 * the LocalBroadcastManager instance, saves the chat URL, and starts and resets the server. After
 * each test it closes websocket viewers, waits out server calls, destroys every screen it opened
 * (newest first) and restores statics. Helpers open screens from the Intents the app itself
 * starts, run the main looper until a condition holds, sign in the seed host, and post forms to
 * the anchor API as another device would.
 */
package com.star.livecloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.EditText;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import okhttp3.Dispatcher;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.selrivo.base.ConfigInfo;
import org.selrivo.base.MyGlobal;
import org.selrivo.base.MyHttpConnection;
import org.selrivo.net.OkHttpUtils;

import com.star.livecloud.activity.AudiencePhoneLoginActivity;
import com.star.livecloud.activity.LiveRadioActivity;
import com.star.livecloud.activity.MainActivity;
import com.star.livecloud.activity.SplashActivity;
import com.star.livecloud.demo.zLoginActivity;

import stubserver.StubServer;

/**
 * Starts the stand-in server (stubs/server) once and resets its data before each test; opens the
 * app's screens and the host sign-in. All tests of a sandbox share one JVM and the app's statics,
 * so each test leaves nothing behind: its server calls are answered, its screens destroyed (their
 * receivers and sockets closed), the statics it set reset.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Controllers in opening order; teardown closes them newest first.
     */
    private static final List<ActivityController<?>> screens = new ArrayList<>();
    /**
     * Websocket viewers made by viewer(); teardown closes them all.
     */
    private static final List<Viewer> viewers = new CopyOnWriteArrayList<>();
    /**
     * chat_url as it was before the test, put back in teardown because tests may change it.
     */
    private static String chatUrl;

    @Before
    public void startServer() throws ReflectiveOperationException {
        // one static instance: a fresh one, so no receiver of an earlier test's screens hears this test's broadcasts
        java.lang.reflect.Field f = LocalBroadcastManager.class.getDeclaredField("mInstance");
        f.setAccessible(true);
        f.set(null, null);
        chatUrl = MyHttpConnection.chat_url;
        StubServer.start();
        // reset clears data left by an earlier test, so each test starts from the seed data.
        StubServer.reset();
    }

    @After
    public void leaveNothingBehind() {
        for (Viewer v : viewers) v.close();
        viewers.clear();
        // This first wait lets calls made during the test finish while their screens still exist
        // to handle the replies.
        serverCallsDone();
        List<ActivityController<?>> opened = new ArrayList<>(screens);
        screens.clear();
        // Closes in reverse order, so screens close before the ones that opened them.
        for (int i = opened.size() - 1; i >= 0; i--) opened.get(i).close();
        // Closing screens can start further server calls, so the wait is repeated.
        serverCallsDone();
        LiveRadioActivity.ISPRESSBACK = false;
        LiveRadioActivity.ISWEBSOCKETERROR = false;
        MyHttpConnection.chat_url = chatUrl;
    }

    /** Runs the main looper until the condition holds: server replies arrive on other threads. */
    protected static void waitFor(BooleanSupplier condition) {
        // A 60-second overall limit; after that the assertion fails with "timed out".
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each pass runs the main looper so replies posted from network threads reach their
            // handlers; the sleep gives those threads time to progress.
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until every server call the app made was answered and its reply handled (replies may start calls). */
    protected static void serverCallsDone() {
        Dispatcher d = OkHttpUtils.getInstance().dispatcher();
        // Repeats because handling one reply on the looper can enqueue new calls, so the counts
        // are checked again after idling.
        do {
            waitFor(() -> d.runningCallsCount() == 0 && d.queuedCallsCount() == 0);
            idle();
        } while (d.runningCallsCount() + d.queuedCallsCount() > 0);
    }

    protected static MyGlobal app() {
        return (MyGlobal) RuntimeEnvironment.getApplication();
    }

    protected static String str(int id) {
        return app().getString(id);
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static void waitToast(String text) {
        try {
            waitFor(() -> text.equals(toast()));
        } catch (AssertionError e) {
            // On timeout, this repeats the check as assertEquals so the failure shows both the
            // expected and the latest toast text.
            assertEquals(text, toast());
        }
    }

    /** Waits until a screen was started (Robolectric keeps one list for all screens) and takes its Intent. */
    protected static Intent next(Activity from) {
        // peek leaves the Intent in place; getNextStartedActivity then removes it, so the next
        // call sees the following start.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    /** Creates and shows the screen with the Intent that started it (checked to name it); it is destroyed after the test. */
    protected static <T extends Activity> ActivityController<T> controller(Class<T> cls, Intent intent) {
        // A null Intent, or one without a component, skips the name check (the launcher is opened
        // with null).
        if (intent != null && intent.getComponent() != null) assertEquals(cls.getName(), intent.getComponent().getClassName());
        // setup runs the usual creation and resume steps; visible attaches the window so clicks
        // and focus work.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup().visible();
        screens.add(c);
        // Runs work the screen posted during startup before the test continues.
        idle();
        return c;
    }

    protected static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return controller(cls, intent).get();
    }

    /** Opens the screen the Intent names. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T start(Intent intent) {
        try {
            // Loads the class named by the Intent's component; the unchecked cast relies on the
            // caller's type matching it.
            return open((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Closes the screen as the system does when it is left for good. */
    protected static void destroy(Activity a) {
        for (ActivityController<?> c : screens) {
            // Closes every controller holding this activity.
            if (c.get() == a) c.close();
        }
    }

    /** The host sign-in as the app reaches it: the launcher opens the viewer sign-in, whose "host login" link opens it. */
    protected static zLoginActivity openHostLogin() {
        // The launcher opens with no Intent; the first screen it starts is taken as the viewer
        // sign-in.
        Activity viewerLogin = open(AudiencePhoneLoginActivity.class, next(open(SplashActivity.class, null)));
        viewerLogin.findViewById(R.id.loOption).performClick();
        return open(zLoginActivity.class, next(viewerLogin));
    }

    /** Types account and password on the host sign-in screen and taps login; the password field has the focus (Robolectric's getCurrentFocus reports only what is set). */
    protected static void logIn(Activity login, String account, String password) {
        EditText etPassword = login.findViewById(R.id.etDynamicPassword);
        ((EditText) login.findViewById(R.id.etAccount)).setText(account);
        etPassword.setText(password);
        shadowOf(login).setCurrentFocus(etPassword);
        login.findViewById(R.id.btnLogin).performClick();
    }

    /** Signs in and returns the Intent of the screen the sign-in starts. */
    protected static Intent signIn(Activity login, String account, String password) {
        logIn(login, account, password);
        return next(login);
    }

    /** The seed host (teacher / teach123) signs in on this host sign-in screen: the course home's Intent. */
    protected static Intent signInTeacher(zLoginActivity login) {
        Intent main = signIn(login, "teacher", "teach123");
        // Fails unless the sign-in went on to the course home.
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        return main;
    }

    /** From the app's start, the seed host signs in and reaches the course home. */
    protected static MainActivity signInToCourseHome() {
        return open(MainActivity.class, signInTeacher(openHostLogin()));
    }

    /** A form POST to the anchor API with this Cookie, as another device of a host sends it: the reply. */
    protected static String post(String cookie, String... kv) throws IOException {
        StringBuilder body = new StringBuilder();
        // Arguments are name/value pairs; a trailing unpaired name is dropped. Values are UTF-8
        // URL-encoded, names are not. For instance ("a", "1 2", "b", "x") gives "a=1+2&b=x".
        for (int i = 0; i + 1 < kv.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(ConfigInfo.get_anchor_server_url()).openConnection();
        // setDoOutput with a written body makes HttpURLConnection send a POST.
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.setRequestProperty("Cookie", cookie);
        c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        // getInputStream throws IOException on an HTTP error status, so the test fails instead of
        // reading an error body.
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** ... in the app's session. */
    protected static String hostCall(String... kv) throws IOException {
        // The app's PHPSESSID value is sent as the whole Cookie header, as is.
        return post(app().PHPSESSID, kv);
    }

    /** A viewer who joins the room with "<prefix>_login" (radio, live or video): the audience side is the web page, here a plain websocket client. */
    protected static Viewer viewer(String prefix, String uuid, String room) throws InterruptedException {
        Viewer v = new Viewer();
        viewers.add(v);
        // Blocks until the handshake completes, so the login frame is sent only on an open
        // connection.
        v.connectBlocking();
        // Video rooms use the video_room key; radio and live use live_room. For instance ("live",
        // "u1", "r9") sends {"type":"live_login","user_uuid":"u1","live_room":"r9"}.
        String key = prefix.equals("video") ? "video_room" : "live_room";
        v.send("{\"type\":\"" + prefix + "_login\",\"user_uuid\":\"" + uuid + "\",\"" + key + "\":\"" + room + "\"}");
        return v;
    }

    protected static class Viewer extends WebSocketClient {
        /**
         * Frames are added on the client's thread and read on the test thread; the copy-on-write
         * list allows both.
         */
        public final List<JSONObject> frames = new CopyOnWriteArrayList<>();

        Viewer() {
            // The URL is read at construction, so a changed chat_url applies only to viewers
            // created afterwards.
            super(URI.create(MyHttpConnection.chat_url));
        }

        /**
         * Returns the latest frame of this type, or null if none has arrived.
         */
        public JSONObject last(String type) {
            JSONObject found = null;
            for (JSONObject f : frames) if (type.equals(f.get("type"))) found = f;
            return found;
        }

        @Override
        public void onMessage(String message) {
            // Each text frame is parsed with json-simple; the cast expects a JSON object.
            frames.add((JSONObject) JSONValue.parse(message));
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
        }

        @Override
        public void onError(Exception ex) {
        }
    }
}
