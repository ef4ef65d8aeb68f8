/*
 * Covers cross promotion in two ways. One is the web page that AdManager.showCrossPromoteAd opens,
 * fetched from a local BackendStub. The other is the native main-game and more-games popups. The
 * Robolectric shadows replace the engine's static native hooks and append each call to
 * nativeCalls, so the popup test can check what the engine was asked and told, and in what order.
 * The page test polls with sleeps and main-looper idles, because caching the page and starting the
 * page activity do not finish on the test thread. The popup test writes each game's images into
 * the cache first, so the popups can show them without a download.
 */
package com.velsavan.crosspromote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brilano.crosspromotion.ZenCrossPromotionGameInfo;
import com.brilano.crosspromotion.ZenCrossPromotionMainGameView;
import com.brilano.crosspromotion.ZenCrossPromotionMoreGamesView;
import com.brilano.thirdparty.R;
import com.brilano.tortanix.ZenUtils;
import com.velsavan.ad.AdManager;
import com.velsavan.backend.BackendStub;
import com.velsavan.core.ZenApp;
import com.velsavan.core.ZenConfigManager;
import com.velsavan.crosspromote.web.LinkOpenerBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Cross promotion: the web page behind AdManager.showCrossPromoteAd, served by the backend
 * stand-in, and the engine's native popups. The shadows below stand for the engine's native side
 * (and give this class a sandbox of its own, so the SDK starts here with this test's activity).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {CrossPromoteTest.ShadowMainGameView.class, CrossPromoteTest.ShadowMoreGamesView.class})
public class CrossPromoteTest {
    // Static because the shadow hooks are static; the popup test clears it before use, so only
    // popup-driven calls are compared.
    static final List<String> nativeCalls = new ArrayList<>();

    // Answers that no main game has been promoted yet; otherwise it only records each call.
    @Implements(ZenCrossPromotionMainGameView.class)
    public static class ShadowMainGameView {
        @Implementation protected static boolean hasAMainGameBeenCrossPromoted(int id) { nativeCalls.add("promoted? " + id); return false; }
        @Implementation protected static void informCrossPromotionMainGameDownloaded(int id) { nativeCalls.add("downloaded " + id); }
        @Implementation protected static void informCrossPromotionMainGameClosed(int id) { nativeCalls.add("closed " + id); }
        @Implementation protected static void showCrossPromotionMoreGamesDialog(boolean returnTo) { nativeCalls.add("more games " + returnTo); }
    }

    // Answers true here, the opposite of the main-game shadow, and records each call.
    @Implements(ZenCrossPromotionMoreGamesView.class)
    public static class ShadowMoreGamesView {
        @Implementation protected static boolean hasAMoreGameBeenCrossPromoted(int id) { nativeCalls.add("promoted? " + id); return true; }
        @Implementation protected static void informCrossPromotionOneOfMoreGamesDownloaded(int id) { nativeCalls.add("downloaded " + id); }
        @Implementation protected static void informCrossPromotionMoreGamesClosed() { nativeCalls.add("more games closed"); }
    }

    @Test
    public void pageIsCachedThenShownAndItsLinksOpenTheBrowser() throws Exception {
        ShadowLog.stream = System.out;
        // Port 0 lets the stub take a free port, which is read back through getBaseUrl, so runs
        // don't clash.
        BackendStub backend = new BackendStub().start(0);
        try {
            ZenApp.INSTANCE.init(RuntimeEnvironment.getApplication(), false, true, false, null);
            // The page's address setting, pointed at this run's free port.
            ZenConfigManager.getInstance().getSdkConfig().getAsJsonObject("server")
                    .addProperty("crossPromoteUrl", backend.getBaseUrl() + BackendStub.CROSS_PROMOTE_PATH);
            Activity game = Robolectric.buildActivity(Activity.class).setup().get();
            // The URL is patched before this call, so the page the manager prepares comes from
            // this run's stub.
            ZenApp.INSTANCE.initOnMainActivityCreated(game);
            // At most 200 rounds of 50 ms, about 10 seconds. Each round idles the main looper so
            // that callbacks posted there can run and set the ready state.
            for (int i = 0; i < 200 && !CrossPromoteManager.getInstance().isReady(); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue(CrossPromoteManager.getInstance().isReady());

            AdManager.getInstance().showCrossPromoteAd();
            Intent intent = null;
            // Same bound of about 10 seconds, this time waiting for the page activity to be
            // started from the game activity.
            for (int i = 0; i < 200 && intent == null; i++) {
                Thread.sleep(50);
                intent = shadowOf(game).getNextStartedActivity();
            }
            // The intent carries the page address in its "url" extra.
            assertEquals(backend.getBaseUrl() + BackendStub.CROSS_PROMOTE_PATH, intent.getStringExtra("url"));
            CrossPromoteActivity page = Robolectric.buildActivity(CrossPromoteActivity.class, intent).setup().get();
            // The WebView is the first child of the cp_container layout.
            WebView web = (WebView) ((ViewGroup) page.findViewById(com.velsavan.ad.R.id.cp_container)).getChildAt(0);
            // The page was loaded as data with a base URL rather than by address, and its markup
            // calls the LinkOpener bridge.
            assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("LinkOpener.openLink"));

            ((LinkOpenerBridge) shadowOf(web).getJavascriptInterface("LinkOpener")).openLink("market://details?id=com.example.game");
            // The link opens as a browsable VIEW intent whose data is the link, started from the
            // game activity.
            Intent browser = shadowOf(game).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            assertTrue(browser.hasCategory(Intent.CATEGORY_BROWSABLE));
            assertEquals("market://details?id=com.example.game", browser.getDataString());

            // Closing with a null view finishes the page activity.
            page.onClose(null);
            assertTrue(page.isFinishing());
        } finally {
            backend.stop();
        }
    }

    @Test
    public void popupsShowTheGamesAndTheirButtonsOpenLinksAndTellTheEngine() throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // Images are cached for ids 7 and 8 before any popup is built.
        ZenCrossPromotionGameInfo sushi = info(game, 7, "Sushi");
        ZenCrossPromotionGameInfo pizza = info(game, 8, "Pizza");
        // Cleared after setup, so only calls made by the popups are compared at the end.
        nativeCalls.clear();

        // Built only for its side effect: the constructor shows a popup, which is then fetched
        // back as the latest popup window.
        new ZenCrossPromotionMainGameView(game, true, sushi, "", "", "Download", "More games");
        PopupWindow main = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View view = main.getContentView();
        assertEquals("Sushi", text(view, R.id.cp_main_game_name_text));
        assertEquals("Sushi game", text(view, R.id.cp_main_game_description_text));
        assertNotNull(((ImageView) view.findViewById(R.id.cp_main_game_main_image)).getDrawable());
        // The download button starts a VIEW with the game's link and dismisses the popup; it also
        // makes the "promoted? 7" and "downloaded 7" calls.
        view.findViewById(R.id.cp_main_game_hasmg_download_button).performClick();
        assertEquals(sushi.getLink(), shadowOf(game).getNextStartedActivity().getDataString());
        assertFalse(main.isShowing());

        new ZenCrossPromotionMoreGamesView(game, new ZenCrossPromotionGameInfo[]{sushi, pizza}, "", "", "Get", "More", true);
        PopupWindow more = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("More", text(more.getContentView(), R.id.cp_more_games_title_text));
        ListView list = more.getContentView().findViewById(R.id.cp_more_games_list);
        // getView(1) builds the second row (pizza) straight from the adapter, without a layout
        // pass.
        View row = list.getAdapter().getView(1, null, list);
        assertNotNull(((ImageView) row.findViewById(R.id.cp_more_games_item_background)).getDrawable());
        assertEquals("Get", text(row, R.id.cp_more_games_item_download_button_text));
        row.findViewById(R.id.cp_more_games_item_download_button).performClick();
        assertEquals(pizza.getLink(), shadowOf(game).getNextStartedActivity().getDataString());

        // A one-game dialog closed by its close button adds only the final "more games closed"
        // entry.
        new ZenCrossPromotionMoreGamesView(game, new ZenCrossPromotionGameInfo[]{pizza}, "", "", "Get", "More", false);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.cp_more_games_close_button).performClick();
        // Order: each download asks whether the game was promoted and then reports it downloaded,
        // first for 7 from the main view, then for 8 from a more-games row, and finally the close.
        assertEquals(Arrays.asList("promoted? 7", "downloaded 7", "promoted? 8", "downloaded 8", "more games closed"), nativeCalls);
    }

    /** A game whose images the engine has already downloaded into the cache. */
    private static ZenCrossPromotionGameInfo info(Activity activity, int id, String name) throws Exception {
        // The URLs only have to be stable: each one is hashed with getMd5 to name the cache file
        // that the popups must find.
        String base = "http://127.0.0.1:18080/games/" + id;
        ZenCrossPromotionGameInfo info = new ZenCrossPromotionGameInfo(id, name, name + " game", base + "/p.png",
                base + "/l.png", base + "/icon.png", "market://details?id=game" + id);
        for (String url : new String[]{info.getImage(), info.getImageLandscape(), info.getIcon()}) {
            try (FileOutputStream out = new FileOutputStream(ZenUtils.getFilePath(activity, ZenUtils.getMd5(url)))) {
                // A 4x4 PNG is enough for the ImageViews to get a non-null drawable.
                Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        return info;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
