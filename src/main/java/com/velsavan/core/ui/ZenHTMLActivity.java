/*
 * Hosts the SDK's web dialogs in one activity class with static state. show stores the listener
 * and resets back handling before starting the activity. onCreate sizes the window and wires a
 * WebView with a JavaScript bridge and a client that tracks load errors. A weak reference to the
 * live instance lets closeHTMLDialog finish it from any thread. Because listener and canGoBack are
 * static, showing a second dialog replaces the first one's listener.
 */
package com.velsavan.core.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.velsavan.core.LogTool;
import com.velsavan.core.R;
import com.velsavan.core.ZenHTMLListener;

import java.lang.ref.WeakReference;

/**
 * A web page shown as a dialog: an asset page (showHTMLDialog) or a URL (showWebDialog). One at a
 * time; its listener gets every callback on the main thread.
 *
 * The page reports a result by calling the JavaScript object "ZenHTML":
 * {@code ZenHTML.postResult("accept")}. The string is passed to
 * ZenHTMLListener.onHTMLResult(method, dialogActivity), e.g. "accept" or "close".
 * Loading reports onLoadFinish(url), or onFailure(description) when the page cannot be loaded.
 * The back key does nothing unless setIsCanGoBack(true) was called after showing the dialog; then
 * it goes back in the page history, or closes the dialog.
 */
public class ZenHTMLActivity extends AppCompatActivity {
    private static final String TAG = "ZenCore:HTML";
    private static final String JS_INTERFACE_NAME = "ZenHTML";
    private static final String EXTRA_URL = "zen_html_url";
    private static final String EXTRA_FULL_SCREEN = "zen_html_full_screen";

    /**
     * Shared by every instance; each show overwrites it and nothing clears it, so callbacks from
     * an earlier page that is still open go to the newest listener.
     */
    private static ZenHTMLListener listener;
    private static boolean canGoBack;
    /**
     * Weak so a finished activity can be collected; it starts empty, so closeHTMLDialog before any
     * show does nothing.
     */
    private static WeakReference<ZenHTMLActivity> current = new WeakReference<>(null);

    private WebView webView;
    private boolean loadFailed;

    /** Shows assets/assetHtmlPath; fullScreen fills the screen, otherwise a centred dialog. */
    public static void showHTMLDialog(Activity activity, boolean fullScreen, String assetHtmlPath, ZenHTMLListener l) {
        show(activity, fullScreen, "file:///android_asset/" + assetHtmlPath, l);
    }

    /** Shows the page at url; fullScreen as for showHTMLDialog. */
    public static void showWebDialog(Activity activity, boolean fullScreen, String url, ZenHTMLListener l) {
        show(activity, fullScreen, url, l);
    }

    private static void show(Activity activity, boolean fullScreen, String url, ZenHTMLListener l) {
        LogTool.i(TAG, "show %s", url);
        listener = l;
        // Reset before the new activity exists, so a value left from an earlier dialog never
        // carries over.
        canGoBack = false;
        Intent intent = new Intent(activity, ZenHTMLActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_FULL_SCREEN, fullScreen);
        activity.startActivity(intent);
    }

    public static void closeHTMLDialog() {
        ZenHTMLActivity activity = current.get();
        if (activity != null) {
            // finish must run on the main thread, so it is posted there, which lets callers use
            // this from background threads.
            activity.runOnUiThread(activity::finish);
        }
    }

    public static void setIsCanGoBack(boolean can) {
        canGoBack = can;
    }

    /** The object the page calls as "ZenHTML". */
    public class JSInterface {
        @JavascriptInterface
        public void postResult(final String method) {
            LogTool.i(TAG, "page result: %s", method);
            // JavaScript calls arrive on a WebView background thread, so the listener call is
            // moved to the main thread.
            runOnUiThread(() -> {
                if (listener != null) {
                    listener.onHTMLResult(method, ZenHTMLActivity.this);
                }
            });
        }
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, which is why this comes
        // first.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        current = new WeakReference<>(this);
        // A touch outside the window does not close it, so only the page, closeHTMLDialog or an
        // enabled back key ends the dialog.
        setFinishOnTouchOutside(false);
        setContentView(R.layout.zen_core_activity_html);
        if (getIntent().getBooleanExtra(EXTRA_FULL_SCREEN, true)) {
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            int w = getResources().getDisplayMetrics().widthPixels;
            int h = getResources().getDisplayMetrics().heightPixels;
            // E.g. a 1080x2340 screen gives a 972x1872 window; integer division rounds down.
            getWindow().setLayout(w * 9 / 10, h * 8 / 10);
        }
        webView = findViewById(R.id.zen_core_html_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Registered before loadUrl so the page's scripts can find ZenHTML as soon as they run.
        webView.addJavascriptInterface(new JSInterface(), JS_INTERFACE_NAME);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Cleared at each navigation, so an error on an earlier page does not suppress
                // onLoadFinish for the next one.
                loadFailed = false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // onPageFinished also fires after a failed load; the flag set in onReceivedError
                // keeps onLoadFinish from following onFailure.
                if (!loadFailed && listener != null) {
                    listener.onLoadFinish(url);
                }
            }

            // Called for the main page only (the newer overload forwards main-frame errors here).
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                LogTool.e(TAG, "load %s failed: %d %s", failingUrl, errorCode, description);
                loadFailed = true;
                if (listener != null) {
                    listener.onFailure(description);
                }
            }
        });
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }

    @Override
    public void onBackPressed() {
        if (!canGoBack) {
            return;
        }
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the reference only if it still points here, so a newer dialog created before this
        // one is destroyed stays reachable by closeHTMLDialog.
        if (current.get() == this) {
            current = new WeakReference<>(null);
        }
        webView.destroy();
        super.onDestroy();
    }
}
