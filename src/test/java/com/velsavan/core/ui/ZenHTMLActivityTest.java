/*
 * Drives ZenHTMLActivity through its two entry points, with a listener that logs each callback as
 * a tagged string. showHTMLDialog loads a page from the asset folder, and its result comes back
 * through the JavaScript interface. showWebDialog loads a URL, and the WebViewClient turns page
 * events into a finish or a failure. Back handling differs between the two. The asset dialog
 * ignores back until the static closeHTMLDialog is called. The web dialog finishes on back once
 * setIsCanGoBack(true) was set before it was built.
 */
package com.velsavan.core.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velsavan.core.R;
import com.velsavan.core.ZenHTMLListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/**
 * HTML dialog: an asset page's result reaches onHTMLResult; a URL's load reports onLoadFinish or
 * onFailure. Robolectric runs no JavaScript, so the test calls the object the activity installed
 * as "ZenHTML" and the WebViewClient it set, as the WebView would.
 */
@RunWith(RobolectricTestRunner.class)
public class ZenHTMLActivityTest {
    /**
     * Callbacks in arrival order as "kind:value", so a single toString comparison checks both what
     * arrived and how many.
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * Set only by onHTMLResult; staying null in the web test shows that no result was reported
     * there.
     */
    private Activity resultActivity;

    private final ZenHTMLListener listener = new ZenHTMLListener() {
        @Override
        public void onHTMLResult(String method, Activity a) {
            calls.add("result:" + method);
            resultActivity = a;
        }

        @Override
        public void onFailure(String err) {
            calls.add("failure:" + err);
        }

        @Override
        public void onLoadFinish(String url) {
            calls.add("finish:" + url);
        }
    };

    private ZenHTMLActivity open(Activity caller) {
        return Robolectric.buildActivity(ZenHTMLActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
    }

    @Test
    public void assetPageResultReachesListener() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ZenHTMLActivity.showHTMLDialog(caller, true, "dialog/html_privacy.html", listener);
        ZenHTMLActivity dialog = open(caller);
        ShadowWebView web = shadowOf((WebView) dialog.findViewById(R.id.zen_core_html_webview));
        // The relative asset path is loaded under the android_asset file URL.
        assertEquals("file:///android_asset/dialog/html_privacy.html", web.getLastLoadedUrl());

        Object page = web.getJavascriptInterface("ZenHTML");
        ((ZenHTMLActivity.JSInterface) page).postResult("accept");
        // The main looper is idled first, so a result that is posted to the main thread has been
        // delivered before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[result:accept]", calls.toString());
        // The listener is given the dialog itself, not the caller that opened it.
        assertSame(dialog, resultActivity);

        dialog.onBackPressed();
        assertTrue(!dialog.isFinishing());
        // Static, so it reaches the open dialog without the test holding a handle to it.
        ZenHTMLActivity.closeHTMLDialog();
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void webPageReportsLoadFinishOrFailure() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        String url = "http://127.0.0.1:8080/notice.html";
        ZenHTMLActivity.showWebDialog(caller, true, url, listener);
        // Set before the activity is built, so the dialog created afterwards lets back close it.
        ZenHTMLActivity.setIsCanGoBack(true);
        ZenHTMLActivity dialog = open(caller);
        WebView webView = dialog.findViewById(R.id.zen_core_html_webview);
        ShadowWebView web = shadowOf(webView);
        assertEquals(url, web.getLastLoadedUrl());

        WebViewClient client = web.getWebViewClient();
        // A start followed by a clean finish yields exactly one finish entry carrying the URL.
        client.onPageStarted(webView, url, null);
        client.onPageFinished(webView, url);
        assertEquals("[finish:" + url + "]", calls.toString());

        calls.clear();
        client.onPageStarted(webView, url, null);
        // An error between start and finish replaces the finish entry with a failure carrying the
        // error description.
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", url);
        client.onPageFinished(webView, url);
        assertEquals("[failure:net::ERR_NAME_NOT_RESOLVED]", calls.toString());
        assertNull(resultActivity);

        dialog.onBackPressed();
        assertTrue(dialog.isFinishing());
    }
}
