/*
 * Holds one shared WebView for a promotion page. A preload fetches the HTML on the executor,
 * stores it by url on the main thread and renders it at once, so a later display only moves the
 * already rendered view into a container. show uses the cached HTML or else lets the WebView load
 * the url itself, and shownUrl avoids reloading a page already in the view. pages is a
 * ConcurrentHashMap, so isCached sees finished entries from any thread.
 */
package com.velsavan.crosspromote.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.velsavan.core.ZenApp;
import com.velsavan.crosspromote.ZLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The one WebView of the promotion page. load(url) fetches the page off the main thread and keeps
 * it (cached), then renders it in the WebView ahead of time; load(url, container) shows the WebView
 * in a screen's container, and release takes it out again. The page's script reaches
 * LinkOpenerBridge as window.LinkOpener. Create it and call load/release on the main thread.
 */
public class WebPromoteLoader {
    public static final String TAG = "ZAD:" + WebPromoteLoader.class.getSimpleName();
    public static final String JS_BRIDGE_NAME = "LinkOpener";
    private static final int TIMEOUT_MS = 15000;

    /**
     * Created lazily under getInstance's lock and never cleared, so the WebView and the context it
     * holds live as long as the process.
     */
    private static WebPromoteLoader instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Fetched HTML keyed by url. It is filled only by preloads and never evicted.
     */
    private final Map<String, String> pages = new ConcurrentHashMap<>();
    private final WebView webView;
    /**
     * The url last passed to show; only show writes it.
     */
    private String shownUrl;

    /** The context of the first call makes the WebView and opens the page's links. */
    public static synchronized WebPromoteLoader getInstance(Context context) {
        if (instance == null) {
            instance = new WebPromoteLoader(context);
        }
        return instance;
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private WebPromoteLoader(Context context) {
        webView = new WebView(context);
        // JavaScript must be on for the page's script to reach the bridge.
        webView.getSettings().setJavaScriptEnabled(true);
        // The bridge is added in the constructor, before any page is loaded into the view.
        webView.addJavascriptInterface(new LinkOpenerBridge(context), JS_BRIDGE_NAME);
    }

    /** Preloads the page; isCached(url) turns true once it has arrived. */
    public void load(final String url) {
        if (url == null || url.isEmpty()) {
            ZLog.error(TAG, "No promotion page url set.");
            return;
        }
        // A page that is already cached is never fetched again.
        if (pages.containsKey(url)) {
            return;
        }
        ZenApp.INSTANCE.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                // fetch blocks on the network, so it runs on the executor. A null result means the
                // failure was logged already and nothing is cached.
                final String html = fetch(url);
                if (html == null) {
                    return;
                }
                // The map write and show are posted to the main handler because the WebView may
                // only be touched on the main thread.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        pages.put(url, html);
                        // The fresh page is rendered right away, even before the view is attached,
                        // so it is ready when shown. This replaces whatever page was in the view.
                        show(url);
                        ZLog.info(TAG, "cached " + url);
                    }
                });
            }
        });
    }

    /** Shows the page in container (from the cache when there). */
    public void load(String url, ViewGroup container) {
        // A view can have only one parent, so it is detached from any earlier container first.
        if (webView.getParent() != null) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        container.addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // On the same url as last shown, the rendered page is kept with no reload. For example,
        // after a preload of url A, load(A, c) only attaches the view.
        if (!url.equals(shownUrl)) {
            show(url);
        }
    }

    public boolean isCached(String url) {
        return url != null && pages.containsKey(url);
    }

    public void release(ViewGroup container) {
        container.removeView(webView);
    }

    private void show(String url) {
        shownUrl = url;
        String html = pages.get(url);
        if (html != null) {
            // The url is passed as the base, so relative links and assets resolve against it, and
            // also as the history url.
            webView.loadDataWithBaseURL(url, html, "text/html", "UTF-8", url);
        } else {
            // Not cached yet, so the WebView fetches the url itself. A preload that finishes later
            // still calls show again with the fetched HTML.
            webView.loadUrl(url);
        }
    }

    private static String fetch(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // The connect and read steps each wait at most 15 seconds.
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            int status = connection.getResponseCode();
            // Any status other than 200 gives null, and the caller then caches nothing.
            if (status != HttpURLConnection.HTTP_OK) {
                ZLog.error(TAG, "Failed to load " + url + ", status " + status);
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                // read returns -1 at the end of the stream. The loop stops on any count that is
                // not positive.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
            // The body is decoded as UTF-8 whatever charset the server names, which matches the
            // UTF-8 passed to loadDataWithBaseURL.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            ZLog.error(TAG, "Failed to load " + url + ": " + e);
            return null;
        } finally {
            // Disconnecting in finally releases the connection on success, error and bad status
            // alike.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
