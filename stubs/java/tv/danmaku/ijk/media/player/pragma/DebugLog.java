// Stand-in for ijkplayer's tv.danmaku.ijk.media.player.pragma.DebugLog: logs through android.util.Log.
package tv.danmaku.ijk.media.player.pragma;

import android.util.Log;

public class DebugLog {

    public static void i(String tag, String msg) {
        // This always logs here, whereas ijkplayer's DebugLog logs only when its info flag is on.
        Log.i(tag, msg);
    }
}
