// Stand-in for Tencent X5 (TBS) com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension:
// the X5 core's extra web view calls. There is no X5 core here, so WebView.getX5WebViewExtension()
// returns null, as X5 does when it runs on the system core.
package com.tencent.smtt.export.external.extension.interfaces;

/**
 * This declares only one of the X5 extension's many calls.
 */
public interface IX5WebViewExtension {
    void setScrollBarFadingEnabled(boolean enabled);
}
