// Stand-in for Tencent YYB com.tencent.tmselfupdatesdk.YYBDownloadListener: state and progress of
// downloading the app store client itself (never reported here: there is no store).
package com.tencent.tmselfupdatesdk;

public interface YYBDownloadListener {
    void onDownloadYYBStateChanged(String url, int state, int errorCode, String errorMsg);

    void onDownloadYYBProgressChanged(String url, long receiveDataLen, long totalDataLen);

    void onCheckDownloadYYBState(String url, int state, long receiveDataLen, long totalDataLen);
}
