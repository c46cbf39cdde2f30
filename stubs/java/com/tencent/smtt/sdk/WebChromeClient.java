// Stand-in for Tencent X5 (TBS) com.tencent.smtt.sdk.WebChromeClient: the callbacks the app
// overrides. com.tencent.smtt.sdk.WebView calls them when the system web view calls its own;
// returning false leaves the JS dialogs and the file chooser to the system web view.
package com.tencent.smtt.sdk;

import android.net.Uri;

import com.tencent.smtt.export.external.interfaces.JsResult;

public class WebChromeClient {

    public void onProgressChanged(WebView view, int newProgress) {
    }

    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        return false;
    }

    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        return false;
    }

    /** Old-style file chooser: without a chooser of its own the client answers "no file". */
    public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String captureType) {
        uploadFile.onReceiveValue(null);
    }

    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        return false;
    }

    /** What the page asked the file chooser for (no member is read by the app). */
    public static class FileChooserParams {
    }
}
