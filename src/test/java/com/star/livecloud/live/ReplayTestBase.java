package com.star.livecloud.live;

import android.app.Activity;

import tcking.github.com.giraffeplayer.GiraffePlayer;

/** The way to a replay screen: sign in, open the course's preview, tap "enter"; viewers on live_ / video_ frames. */
public abstract class ReplayTestBase extends LiveTestBase {

    /** Signs in as the seed host and enters the course from its preview: the player screen. */
    protected <T extends Activity> T replay(Class<T> cls, String courseId) {
        signIn();
        return open(cls, begin(courseId, 0));
    }

    protected static GiraffePlayer player(Activity screen) {
        return (GiraffePlayer) field(screen, screen.getClass(), "player");
    }
}
