/*
 * Replaces WebView with a shadow that fetches each page over HTTP and replays the client callbacks
 * a web view would make. loadUrl keeps a history list with a cursor, index. reload, goBack,
 * canGoBack, clearHistory and getUrl all read or change that same cursor. Every navigation ends in
 * open(), which posts its work to the main looper, so tests must idle before checking its effects.
 * Titles are read from the fetched HTML and kept per url for getTitle.
 */
package com.star.livecloud.portal;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

/**
 * The system web view for these tests: fetches each page from the stand-in server as a web view
 * does and calls its clients (page started, progress 100, page finished; a network failure calls
 * onReceivedError), keeps the page history and titles. It runs no JavaScript: "javascript:" urls
 * are only kept in {@link #scripts}.
 */
@Implements(WebView.class)
public class ServedWebView extends ShadowWebView {

    /** While true every load fails as without network. */
    static boolean offline;

    @RealObject
    WebView real;
    /**
     * Holds the script text without the javascript: prefix, in order. Tests read the last entry to
     * see what the screen injected most recently.
     */
    final List<String> scripts = new ArrayList<>();
    private final List<String> history = new ArrayList<>();
    /**
     * Keyed by url, so repeated visits to one url share one title.
     */
    private final Map<String, String> titles = new HashMap<>();
    /**
     * The cursor is -1 before the first load. Until then getUrl returns null, and reload and
     * clearHistory do nothing.
     */
    private int index = -1;

    @Implementation
    @Override
    protected void loadUrl(String url) {
        if (url.startsWith("javascript:")) {
            scripts.add(url.substring("javascript:".length()));
            return;
        }
        // The superclass still records the url, which is what getLastLoadedUrl reads in the tests.
        super.loadUrl(url);
        // Loading after going back drops the forward entries. For example, history [a, b, c] at
        // index 0, then loading d, leaves [a, d] at index 1.
        history.subList(index + 1, history.size()).clear();
        history.add(url);
        index = history.size() - 1;
        open(url);
    }

    @Implementation
    @Override
    protected void reload() {
        super.reload();
        // Reload reopens the current entry without changing the history.
        if (index >= 0) open(history.get(index));
    }

    @Implementation
    @Override
    protected boolean canGoBack() {
        return index > 0;
    }

    @Implementation
    @Override
    protected void goBack() {
        // The cursor moves before open(), so getUrl already returns the earlier page while its
        // load is still posted.
        if (index > 0) open(history.get(--index));
    }

    /** As a web view does: only the current page stays in the history. */
    @Implementation
    @Override
    protected void clearHistory() {
        super.clearHistory();
        if (index < 0) return;
        String current = history.get(index);
        history.clear();
        history.add(current);
        index = 0;
    }

    @Implementation
    @Override
    protected String getUrl() {
        return index < 0 ? null : history.get(index);
    }

    @Implementation
    @Override
    protected String getTitle() {
        // This stays null until the posted task for that url has run.
        return titles.get(getUrl());
    }

    private void open(String url) {
        // The work is posted rather than run inline, so the callbacks arrive after loadUrl
        // returns.
        new Handler(Looper.getMainLooper()).post(() -> {
            WebViewClient client = getWebViewClient();
            WebChromeClient chrome = getWebChromeClient();
            if (client != null) client.onPageStarted(real, url, null);
            try {
                // A page without a <title> gets its url as its title.
                Matcher m = Pattern.compile("<title>([^<]*)</title>").matcher(fetch(url));
                titles.put(url, m.find() ? m.group(1) : url);
            } catch (IOException e) {
                titles.put(url, url);
                // After onReceivedError, progress 100 and onPageFinished still follow, so the
                // screen sees the error before the page finishes.
                if (client != null) client.onReceivedError(real, WebViewClient.ERROR_CONNECT, e.toString(), url);
            }
            if (chrome != null) chrome.onProgressChanged(real, 100);
            if (client != null) client.onPageFinished(real, url);
        });
    }

    private static String fetch(String url) throws IOException {
        // This message reaches onReceivedError as the description, through e.toString().
        if (offline) throw new IOException("net::ERR_INTERNET_DISCONNECTED");
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // For statuses of 400 and above the error stream is read, so an error page is parsed for a
        // title like any other page.
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            c.disconnect();
        }
    }
}
