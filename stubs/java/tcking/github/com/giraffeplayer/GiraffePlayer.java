// Stand-in for GiraffePlayer's tcking.github.com.giraffeplayer.GiraffePlayer (an ijkplayer video
// player bound to an activity: a renderer). There is no decoder here: the player keeps the URL and
// whether it is playing, and calls its listeners as a player does: play(url) reports, on the main
// thread, rendering start (onInfo 3) and then, every second while playing, the position played of
// an unknown duration ("00:00", as for a stream), or an error (onError 1) when there is no URL. It
// pauses with the activity and resumes with it.
package tcking.github.com.giraffeplayer;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.SeekBar;

public class GiraffePlayer {

    /** onInfo what: the first video frame is rendered. */
    private static final int MEDIA_INFO_VIDEO_RENDERING_START = 3;
    /** onError what: unspecified error. */
    private static final int MEDIA_ERROR_UNKNOWN = 1;

    public interface OnInfoListener {
        void onInfo(int what, int extra);
    }

    public interface OnErrorListener {
        void onError(int what, int extra);
    }

    public interface OnProgressListener {
        void onProgress(String currentTime, String durationTime);
    }

    private final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable onCompleteListener;
    private OnInfoListener onInfoListener;
    private OnErrorListener onErrorListener;
    private OnProgressListener onProgressListener;
    private SeekBar seekBar;
    private String url;
    private boolean playing;
    private boolean pausedWithActivity;
    private int position;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (playing) {
                position++;
            }
            if (onProgressListener != null) {
                onProgressListener.onProgress(String.format("%02d:%02d", position / 60, position % 60), "00:00");
            }
            handler.postDelayed(this, 1000);
        }
    };

    public GiraffePlayer(Activity activity) {
        this.activity = activity;
    }

    public GiraffePlayer onComplete(Runnable callback) {
        // This callback is only stored, because with no media ever ending this player never runs
        // it, whereas the library's player calls it when playback completes.
        this.onCompleteListener = callback;
        return this;
    }

    public GiraffePlayer onInfo(OnInfoListener listener) {
        this.onInfoListener = listener;
        return this;
    }

    public GiraffePlayer onError(OnErrorListener listener) {
        this.onErrorListener = listener;
        return this;
    }

    public GiraffePlayer onProgress(OnProgressListener listener) {
        this.onProgressListener = listener;
        return this;
    }

    public void setSeekBar(SeekBar seekBar) {
        this.seekBar = seekBar;
    }

    public void play(String url) {
        this.url = url;
        if (TextUtils.isEmpty(url)) {
            playing = false;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (onErrorListener != null) {
                        onErrorListener.onError(MEDIA_ERROR_UNKNOWN, 0);
                    }
                }
            });
            return;
        }
        playing = true;
        position = -1;
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        handler.removeCallbacks(tick);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (onInfoListener != null) {
                    onInfoListener.onInfo(MEDIA_INFO_VIDEO_RENDERING_START, 0);
                }
                tick.run();
            }
        });
    }

    public void start() {
        if (url != null) {
            playing = true;
        }
    }

    public void pause() {
        playing = false;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void onPause() {
        if (playing) {
            pausedWithActivity = true;
            playing = false;
        }
    }

    public void onResume() {
        if (pausedWithActivity) {
            pausedWithActivity = false;
            playing = true;
        }
    }

    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        playing = false;
        pausedWithActivity = false;
    }

    /**
     * This does nothing here, whereas the library's player switches its layout between portrait
     * and full screen.
     */
    public void onConfigurationChanged(Configuration newConfig) {
    }

    /** The URL given to play(), or null. */
    public String getUrl() {
        return url;
    }
}
