// Stand-in for Tencent YYB (app store) com.tencent.tmselfupdatesdk.TMSelfUpdateManager: the app
// store is not here, so checkSelfUpdate() answers "no update" (the listener hears nothing) unless
// a test has set an update with setUpdateForTest(info); then it reports that update through
// ITMSelfUpdateListener.onUpdateInfoReceived on the main thread. startSelfUpdate has no store to
// download from: it only records that it was asked (isSelfUpdateStarted).
package com.tencent.tmselfupdatesdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.tmselfupdatesdk.model.TMSelfUpdateUpdateInfo;

public class TMSelfUpdateManager {

    private static TMSelfUpdateManager sInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Context mContext;
    private String mAppId;
    private ITMSelfUpdateListener mListener;
    private YYBDownloadListener mYybDownloadListener;
    private TMSelfUpdateUpdateInfo mUpdateForTest;
    private boolean mSelfUpdateStarted;

    public static synchronized TMSelfUpdateManager getInstance() {
        if (sInstance == null) {
            sInstance = new TMSelfUpdateManager();
        }
        return sInstance;
    }

    private TMSelfUpdateManager() {
    }

    public void init(Context context, String appId, ITMSelfUpdateListener listener, YYBDownloadListener yybDownloadListener, Bundle bundle) {
        mContext = context;
        mAppId = appId;
        mListener = listener;
        mYybDownloadListener = yybDownloadListener;
        mSelfUpdateStarted = false;
    }

    public void checkSelfUpdate() {
        final ITMSelfUpdateListener listener = mListener;
        final TMSelfUpdateUpdateInfo info = mUpdateForTest;
        if (listener == null || info == null) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onUpdateInfoReceived(info);
            }
        });
    }

    public void startSelfUpdate(boolean useYYB) {
        mSelfUpdateStarted = true;
    }

    public void destroy() {
        mHandler.removeCallbacksAndMessages(null);
        mListener = null;
        mYybDownloadListener = null;
        mContext = null;
    }

    /** Test hook: the update the store offers from now on (null: no update). */
    public void setUpdateForTest(TMSelfUpdateUpdateInfo info) {
        // This value survives both init() and destroy(), so only another call to this method
        // changes it.
        mUpdateForTest = info;
    }

    /** Test hook: whether startSelfUpdate was called since init. */
    public boolean isSelfUpdateStarted() {
        return mSelfUpdateStarted;
    }
}
