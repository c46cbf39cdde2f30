// Stand-in for Tencent X5 (TBS) com.tencent.smtt.sdk.QbSdk: there is no X5 core here, the web views
// hand on to android.webkit, so initialisation finishes at once and reports through its callback.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.util.Log;

public class QbSdk {

    public interface PreInitCallback {
        void onCoreInitFinished();

        void onViewInitFinished(boolean isX5Core);
    }

    public static void initX5Environment(Context context, PreInitCallback callback) {
        Log.i("QbSdk", "initX5Environment");
        if (callback != null) {
            callback.onCoreInitFinished();
            // Both callbacks run before initX5Environment returns and claim an X5 core, whereas X5
            // answers later and passes false when it uses the system core.
            callback.onViewInitFinished(true);
        }
    }
}
