/*
 * Caches both full-screen kinds, shows each one and presses the debug ad screen's buttons to drive
 * its callbacks, then asks for an unknown slot. The final list pins the order and text of what the
 * listeners heard, including the rewarded flag on close and customParams passed through unchanged.
 */
package com.velsavan.ad;

import static com.velsavan.ad.AdTestSupport.advance;
import static com.velsavan.ad.AdTestSupport.await;
import static com.velsavan.ad.AdTestSupport.heard;
import static com.velsavan.ad.AdTestSupport.openedDebugAd;
import static com.velsavan.ad.AdTestSupport.start;
import static com.velsavan.ad.AdTestSupport.tap;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;

/** Interstitial and rewarded video: the debug ad screen's buttons reach the game's listeners. */
@RunWith(RobolectricTestRunner.class)
public class InterstitialRewardedTest {

    @Test
    public void showsDebugAdsAndReportsOpenRewardCloseAndFailure() throws Exception {
        Activity game = start("interstitial", "rewardedVideo");
        advance(Duration.ofSeconds(5));
        await("cached", () -> AdManager.getInstance().hasInterstitial("default") && AdManager.getInstance().hasRewardedVideo("default"));

        AdManager.getInstance().showInterstitial("default", "level=3");
        AdTestSupport.settle();
        Activity screen = openedDebugAd(game);
        tap(screen, "Trigger AdOpened");
        tap(screen, "Trigger AdClosed");
        // Opened and closed produce the first two entries; Close Ad adds none to the list.
        tap(screen, "Close Ad");

        Thread.sleep(2100); // AdManager allows one show per 2 s
        AdManager.getInstance().showRewardedVideo("default", "coins");
        AdTestSupport.settle();
        screen = openedDebugAd(game);
        tap(screen, "Trigger AdOpened");
        // AdRewarded adds no entry of its own; it shows up as true on the closed entry that
        // follows.
        tap(screen, "Trigger AdRewarded");
        tap(screen, "Trigger AdClosed");

        Thread.sleep(2100);
        // An unknown slot is reported as openFailed, with the slot name and params passed back as
        // given.
        AdManager.getInstance().showInterstitial("no_such_slot", "x");
        // Five entries: two from each show and one failure.
        await("open failed", () -> heard.size() == 5);
        assertEquals(Arrays.asList(
                "interstitial opened default level=3",
                "interstitial closed default level=3 false",
                "rewardedVideo opened default coins",
                "rewardedVideo closed default coins true",
                "interstitial openFailed no_such_slot x"), heard);
    }
}
