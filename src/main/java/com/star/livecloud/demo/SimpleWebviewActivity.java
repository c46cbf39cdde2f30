/*
 * Shows a web page in an X5WebView and puts the page's title in the title bar. The address comes
 * from the "url" intent extra; it is URL-decoded and then gets "/language/" plus the user's
 * language appended. Both the back key and the on-screen back button step back through the page
 * history first, and close the screen only when there is no page to go back to.
 */
package com.star.livecloud.demo;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.star.livecloud.R;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.net.URLDecoder;

import org.selrivo.base.MyBaseActivity;
import org.selrivo.widget.X5WebView;

import tv.danmaku.ijk.media.player.pragma.DebugLog;

/**
 * 简单网页显示
 */

public class SimpleWebviewActivity extends MyBaseActivity implements View.OnClickListener {
    /**
     * Intent extra key under which callers pass the address, URL-encoded.
     */
    public static final String LOAD_URL = "url";
    private String url;
    private LinearLayout btnBack;
    private TextView tvTitle;
    private X5WebView mainWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_webview);
        init();
    }


    private void init() {
        url = getIntent().getStringExtra(LOAD_URL);
        // Example: an extra of "%2Fhelp" decodes to "/help" and, for language "en", becomes
        // "/help/language/en".
        url = URLDecoder.decode(url);
        url = url + "/language/" + myglobal.user.getLanguage();
        DebugLog.i("-----url is ", url);
        btnBack = (LinearLayout) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        // Stays empty until the first page finishes loading.
        tvTitle.setText("");

        mainWebView = (X5WebView) findViewById(R.id.activity_simple_mainwebview_vb);
        mainWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String s) {
                return super.shouldOverrideUrlLoading(webView, s);
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
                String title = webView.getTitle();
                // A page with no title keeps the text already shown.
                if (title != null) {
                    tvTitle.setText(title);
                }
            }
        });
        // Set before loadUrl, so scripts on the first page run.
        mainWebView.getSettings().setJavaScriptEnabled(true);
        mainWebView.loadUrl(url);
    }

    /**
     * 返回键：网页可后退时先后退
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mainWebView.canGoBack()) {
            mainWebView.goBack(); // goBack()表示返回WebView的上一页面
            // Returning true consumes the key, so the activity stays open.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnBack:
                if (mainWebView.canGoBack()) {
                    mainWebView.goBack();
                } else {
                    finish();
                }
                break;
        }
    }
}
