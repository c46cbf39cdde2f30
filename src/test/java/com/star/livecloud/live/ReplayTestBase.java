/*
 * Reaches replay screens the way the live tests reach live ones, but with no resolution popup, no
 * permissions and no camera surface; the screen's player is read by reflection.
 */
package com.star.livecloud.live;

import android.app.Activity;

import stubserver.StubServer;
import tcking.github.com.giraffeplayer.GiraffePlayer;

/** The way to a replay screen: sign in, open the course's preview, tap "enter"; viewers on live_ / video_ frames. */
public abstract class ReplayTestBase extends LiveTestBase {

    /** Signs in as the seed host and enters the course from its preview: the player screen. */
    protected <T extends Activity> T replay(Class<T> cls, String courseId) {
        signIn();
        T screen = open(cls, begin(courseId, 0));
        waitFor(() -> StubServer.hostInRoom(courseId));   // the host logs in to the chat off the main thread
        return screen;
    }

    protected static GiraffePlayer player(Activity screen) {
        // The lookup uses the screen's runtime class, so "player" must be declared by that class
        // itself.
        return (GiraffePlayer) field(screen, screen.getClass(), "player");
    }
}
