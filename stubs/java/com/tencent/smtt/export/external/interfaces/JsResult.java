// Stand-in for Tencent X5 (TBS) com.tencent.smtt.export.external.interfaces.JsResult: the answer
// to a JS dialog; com.tencent.smtt.sdk.WebView hands it on to the system android.webkit.JsResult.
package com.tencent.smtt.export.external.interfaces;

/**
 * This interface lacks confirm(), which X5's JsResult also has.
 */
public interface JsResult {
    void cancel();
}
