/*
 * Opens the privacy dialog and a web dialog through Main's static methods, then plays the page's
 * and the WebView's side. It posts results to the "ZenHTML" JavaScript interface and calls the
 * WebViewClient's page events itself. Each dialog is a ZenHTMLActivity that Main starts; opened
 * builds it from the intent Main started, because the start is only recorded. Answers to the game
 * come back as callWebView scripts, which awaitAnswers compares in full and in order.
 */
package com.ralrilia.cooking.madness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tortanix.channel.framework.ChannelWrapper;
import com.velsavan.core.R;
import com.velsavan.core.ui.ZenHTMLActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.util.Arrays;

/**
 * HTML dialogs the game opens through Main. Robolectric runs no page, so the test calls what the
 * page and the WebView would: the "ZenHTML" object and the WebViewClient.
 */
@RunWith(RobolectricTestRunner.class)
public class HtmlDialogTest {
    /**
     * Set by the test so that opened can read the intents this activity started.
     */
    private Main main;

    @After
    public void stopBackend() {
        LaunchedGame.stop();
    }

    @Test
    public void privacyAndWebDialogsAnswer() throws Exception {
        main = LaunchedGame.launch(null).get();

        Main.showPrivacyHTMLDialog();
        ZenHTMLActivity privacy = opened();
        assertEquals("file:///android_asset/dialog/html_privacy.html", web(privacy).getLastLoadedUrl());
        // "accept" from the page closes the privacy dialog.
        page(privacy).postResult("accept");
        LaunchedGame.settle();
        assertTrue(privacy.isFinishing());

        // The XiaoMi and HuaWei channels get the other page.
        ChannelWrapper.getChannelInfo().parseData("{\"channelName\":\"XiaoMi\",\"protocol\":\"com.tortanix.channel.protocol.OfficialProtocol\","
                + "\"packageCodes\":\"\",\"packageId\":\"com.ralrilia.cooking.madness\",\"params\":{}}");
        Main.showPrivacyHTMLDialog();
        // Parsing new data into the shared channel info switches the page; Main is not relaunched.
        assertEquals("file:///android_asset/dialog/html_privacy_nozenjoy.html", web(opened()).getLastLoadedUrl());

        String url = "http://127.0.0.1:18080/crosspromote/index.html";
        // With isLocal "false", the given url is loaded as it is, as the next assertion checks.
        Main.showHTMLDialog1("{\"url\":\"" + url + "\",\"isLocal\":\"false\"}");
        ZenHTMLActivity dialog = opened();
        WebView webView = dialog.findViewById(R.id.zen_core_html_webview);
        assertEquals(url, web(dialog).getLastLoadedUrl());
        WebViewClient client = web(dialog).getWebViewClient();
        client.onPageStarted(webView, url, null);
        client.onPageFinished(webView, url);
        // A page that finished loading answers "success".
        awaitAnswers(callWebView("success"));
        client.onPageStarted(webView, url, null);
        // An error after a start answers "failed"; answers accumulate in the log, so each later
        // wait lists the earlier ones too.
        client.onReceivedError(webView, WebViewClient.ERROR_CONNECT, "net::ERR_CONNECTION_REFUSED", url);
        awaitAnswers(callWebView("success"), callWebView("failed"));
        page(dialog).postResult("close");
        awaitAnswers(callWebView("success"), callWebView("failed"), callWebView("close"));
        assertTrue(dialog.isFinishing());
    }

    private static void awaitAnswers(String... scripts) {
        // Waits until exactly as many scripts are logged, then compares both text and order.
        LaunchedGame.await("answers", () -> LaunchedGame.scripts().size() == scripts.length);
        assertEquals(Arrays.asList(scripts), LaunchedGame.scripts());
    }

    private ZenHTMLActivity opened() {
        LaunchedGame.settle();
        // getNextStartedActivity hands out each started intent once, so every call to opened takes
        // the next dialog; setup takes it to resumed.
        return Robolectric.buildActivity(ZenHTMLActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static ShadowWebView web(ZenHTMLActivity dialog) {
        return shadowOf((WebView) dialog.findViewById(R.id.zen_core_html_webview));
    }

    private static ZenHTMLActivity.JSInterface page(ZenHTMLActivity dialog) {
        return (ZenHTMLActivity.JSInterface) web(dialog).getJavascriptInterface("ZenHTML");
    }

    /**
     * The script calls the function only if it exists and logs a message otherwise.
     */
    private static String callWebView(String answer) {
        return "if (ck.Util.callWebView) ck.Util.callWebView(\"" + answer + "\");"
                + " else cc.log(\"JS callback failed because callWebView does not exist\");";
    }
}
