// Stand-in for the Alibaba Cloud live push SDK's com.alivc.live.pusher.AlivcLivePusher (camera and
// microphone live push: a device). There is no camera, encoder or RTMP connection here: the pusher
// keeps its state (config, preview view and mode, previewing, pushing, muted, push URL) and calls
// its listeners as the SDK does. The ...Aysnc starts report on the main thread afterwards; the
// stops report at once.
package com.alivc.live.pusher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.SurfaceView;

public class AlivcLivePusher {

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private Context mContext;
    private AlivcLivePushConfig mConfig;
    private AlivcLivePushInfoListener mInfoListener;
    private AlivcLivePushErrorListener mErrorListener;
    private AlivcLivePushNetworkListener mNetworkListener;

    private AlivcPreviewDisplayMode mPreviewMode;
    private SurfaceView mPreviewView;
    private boolean mPreviewing;
    private boolean mPushing;
    private boolean mMute;
    private String mPushUrl;

    public void init(Context context, AlivcLivePushConfig config) {
        mContext = context;
        mConfig = config;
    }

    public void setLivePushInfoListener(AlivcLivePushInfoListener listener) {
        mInfoListener = listener;
    }

    public void setLivePushErrorListener(AlivcLivePushErrorListener listener) {
        // Kept but never called, since nothing here fails. The SDK reports system and SDK errors
        // through this listener.
        mErrorListener = listener;
    }

    public void setLivePushNetworkListener(AlivcLivePushNetworkListener listener) {
        // Kept but never called, because no connection exists. The SDK reports poor network,
        // reconnects and connect failures through this listener.
        mNetworkListener = listener;
    }

    public void setPreviewMode(AlivcPreviewDisplayMode mode) {
        mPreviewMode = mode;
    }

    public void startPreviewAysnc(SurfaceView view) {
        mPreviewView = view;
        mPreviewing = true;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mInfoListener != null) {
                    mInfoListener.onPreviewStarted(AlivcLivePusher.this);
                    if (mConfig == null || !mConfig.isAudioOnly()) {
                        // Sent in the same posted task as onPreviewStarted, with no frame drawn.
                        // The SDK sends it only once the camera's first frame is shown.
                        mInfoListener.onFirstFramePreviewed(AlivcLivePusher.this);
                    }
                }
            }
        });
    }

    public void stopPreview() {
        if (!mPreviewing) {
            return;
        }
        mPreviewing = false;
        mPreviewView = null;
        if (mInfoListener != null) {
            mInfoListener.onPreviewStoped(this);
        }
    }

    /** @throws IllegalArgumentException when the push URL is empty */
    public void startPushAysnc(String url) {
        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("Invalid push url: " + url);
        }
        mPushUrl = url;
        mPushing = true;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mInfoListener != null) {
                    mInfoListener.onPushStarted(AlivcLivePusher.this);
                }
            }
        });
    }

    public void stopPush() {
        if (!mPushing) {
            return;
        }
        mPushing = false;
        if (mInfoListener != null) {
            mInfoListener.onPushStoped(this);
        }
    }

    public boolean isPushing() {
        return mPushing;
    }

    public void setMute(boolean mute) {
        // Only the flag changes and nothing is captured. The SDK silences the pushed audio.
        mMute = mute;
    }

    public void destroy() {
        mHandler.removeCallbacksAndMessages(null);
        mPreviewing = false;
        mPushing = false;
        mPreviewView = null;
        mInfoListener = null;
        mErrorListener = null;
        mNetworkListener = null;
        mContext = null;
    }

    // State a test can read (the device's own indicators).

    public boolean isPreviewing() {
        return mPreviewing;
    }

    public boolean isMute() {
        return mMute;
    }

    public String getPushUrl() {
        return mPushUrl;
    }

    public AlivcLivePushConfig getConfig() {
        return mConfig;
    }
}
