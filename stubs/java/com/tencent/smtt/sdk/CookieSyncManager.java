// Stand-in for Tencent X5 (TBS) com.tencent.smtt.sdk.CookieSyncManager: sync() hands on to
// android.webkit.CookieManager.flush(), which writes the cookies to storage.
package com.tencent.smtt.sdk;

import android.content.Context;

public class CookieSyncManager {

    private static CookieSyncManager sInstance;

    public static synchronized CookieSyncManager createInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CookieSyncManager();
        }
        return sInstance;
    }

    public static synchronized CookieSyncManager getInstance() {
        return sInstance;
    }

    private CookieSyncManager() {
    }

    public void sync() {
        android.webkit.CookieManager.getInstance().flush();
    }
}
