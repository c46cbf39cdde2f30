// Stand-in for Tencent X5 (TBS) com.tencent.smtt.sdk.DownloadListener: called (through
// com.tencent.smtt.sdk.WebView) when the system web view is asked to download a file.
package com.tencent.smtt.sdk;

public interface DownloadListener {
    void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength);
}
