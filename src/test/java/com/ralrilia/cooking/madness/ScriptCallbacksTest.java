/*
 * Launches the game with Adjust's package handler replaced, then fires events at the listeners
 * Main set: the three ad managers' open, failure and close notices, a banner show, two shares
 * through ZenSocialCocosWrapper, and an Adjust attribution response carrying a deep link. expect
 * waits for each script by its full call text, then checks the whole script, including the else
 * branch that logs a missing function. The static field adjust links Adjust's background start to
 * the test thread.
 */
package com.ralrilia.cooking.madness;

import static com.ralrilia.cooking.madness.LaunchedGame.await;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.adjust.sdk.ActivityKind;
import com.adjust.sdk.ActivityPackage;
import com.adjust.sdk.AdjustFactory;
import com.adjust.sdk.AttributionResponseData;
import com.adjust.sdk.IActivityHandler;
import com.adjust.sdk.IPackageHandler;
import com.adjust.sdk.network.IActivityPackageSender;
import com.tortanix.zensocialconnect.ZenSocialCocosWrapper;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.velsavan.ad.AdManager;
import com.velsavan.ad.manager.BasePlacementManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Ad, share and Adjust deep-link callbacks reach the game's scripts: each listener event that Main
 * set becomes its onZen... script, with the arguments escaped as the code does.
 */
@RunWith(RobolectricTestRunner.class)
public class ScriptCallbacksTest {
    /**
     * Written on Adjust's thread in init and read by the test's wait, hence volatile; it stays
     * null until Adjust sets up its package handler.
     */
    private static volatile IActivityHandler adjust;

    @After
    public void stopBackend() {
        LaunchedGame.stop();
    }

    @Test
    public void adShareAndDeepLinkEventsBecomeScripts() throws Exception {
        // Adjust runs for real; its server's answer is played through its activity handler.
        AdjustFactory.setPackageHandler(new IPackageHandler() {
            public void init(IActivityHandler h, Context c, boolean b, IActivityPackageSender s) { adjust = h; }
            // Packages are dropped, so nothing is sent out.
            public void addPackage(ActivityPackage p) { }
            public void sendFirstPackage() { }
            public void pauseSending() { }
            public void resumeSending() { }
            public void flush() { }
            public void teardown() { }
        });
        Activity main = LaunchedGame.launch(null).get();

        // Each ad type's manager reports its ads' shows to the listeners Main added.
        AdManager ads = AdManager.getInstance();
        BasePlacementManager[] managers = {ads.getInterstitialManager(), ads.getRewardedVideoManager(), ads.getAppOpenManager()};
        String[] types = {"Interstitial", "RewardedVideo", "AppOpen"};
        for (int i = 0; i < managers.length; i++) {
            // The extra holds {"k":"a\\b"}; in the script each quote gets a backslash and each
            // backslash is doubled, so a\\b becomes a\\\\b.
            managers[i].notifyAdOpened("default", "{\"k\":\"a\\\\b\"}");
            // A null extra becomes an empty string argument.
            managers[i].notifyAdOpenFailed("main", null);
            // The flag is true only for the rewarded-video manager (i == 1), and the script writes
            // it unquoted.
            managers[i].notifyAdClosed("default", "coins", i == 1);
            expect("onZenAd3" + types[i] + "AdOpened", "\"default\", \"{\\\"k\\\":\\\"a\\\\\\\\b\\\"}\"");
            expect("onZenAd3" + types[i] + "AdOpenFailed", "\"main\", \"\"");
            expect("onZenAd3" + types[i] + "AdClosed", "\"default\", \"coins\", " + (i == 1));
        }
        ads.showBanner();
        // The banner height is 50 dp in pixels, passed as a quoted string; for example, density
        // 2.0 gives "100".
        int height = Math.round(50 * main.getResources().getDisplayMetrics().density);
        expect("onZenAd3BannerAdHeightChanged", "\"" + height + "\"");

        // Share: WeChat is not installed, then it is.
        File image = new File(main.getFilesDir(), "share.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // Writes an 8×8 PNG, so the share has a real image file to read.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ZenSocialCocosWrapper.shareToPlatform(3, "content", image.getPath());
        expect("onZenSocialSharedFailed", "");
        UMShareAPI.setInstalledPlatforms(SHARE_MEDIA.WEIXIN);
        ZenSocialCocosWrapper.shareToPlatform(1, "content", image.getPath());
        expect("onZenSocialSharedSuccess", "");

        // Adjust's deferred deep link; quotes and backslashes are escaped.
        await("adjust started", () -> adjust != null);
        AttributionResponseData answer = new AttributionResponseData();
        answer.success = true;
        answer.adid = "adid0000test";
        answer.activityKind = ActivityKind.ATTRIBUTION;
        // The link holds a quote and a backslash to check the escaping.
        answer.deeplink = Uri.parse("cookingmadness://gift?note=a\"b\\c");
        adjust.launchAttributionResponseTasks(answer);
        // In the script the quote becomes \" and the backslash becomes \\.
        expect("onZenTrackingAdjustDeeplinkResponse", "\"cookingmadness://gift?note=a\\\"b\\\\c\"");
    }

    /** Waits for the script that calls function(args), and checks its whole text. */
    private static void expect(String function, String args) {
        // Ending the prefix with ");" keeps a script for the same function with other arguments
        // from matching.
        String call = "if (" + function + ") " + function + "(" + args + ");";
        await(call, () -> LaunchedGame.scripts().stream().anyMatch(s -> s.startsWith(call)));
        // Takes the first matching script; a second one with the same text would not be noticed.
        String script = LaunchedGame.scripts().stream().filter(s -> s.startsWith(call)).findFirst().get();
        assertEquals(call + " else cc.log(\"JS callback failed because " + function + " does not exist\");", script);
    }
}
