// Stand-in for Tencent X5 (TBS) com.tencent.smtt.sdk.WebSettings: hands on to the system web
// view's android.webkit.WebSettings. The application cache is gone from android.webkit (API 33),
// so its path is only kept.
package com.tencent.smtt.sdk;

public class WebSettings {

    private final android.webkit.WebSettings mSettings;
    private String mAppCachePath;

    WebSettings(android.webkit.WebSettings settings) {
        mSettings = settings;
    }

    public void setAppCachePath(String path) {
        mAppCachePath = path;
    }

    public String getUserAgentString() {
        return mSettings.getUserAgentString();
    }

    public void setUserAgentString(String ua) {
        mSettings.setUserAgentString(ua);
    }

    public void setDomStorageEnabled(boolean flag) {
        mSettings.setDomStorageEnabled(flag);
    }

    public void setJavaScriptEnabled(boolean flag) {
        mSettings.setJavaScriptEnabled(flag);
    }
}
