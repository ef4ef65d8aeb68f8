/*
 * Enables only interstitial, waits until its default slot is cached and reports the backend's
 * floor as eCPM. It then checks that the other type reads as absent with zero eCPM, and that
 * enabling a slot makes it enabled, available through the default placement and listed in
 * getAdInfo. Disabling the type at the end drops the cached ad.
 */
package com.velsavan.ad;

import static com.velsavan.ad.AdTestSupport.advance;
import static com.velsavan.ad.AdTestSupport.await;
import static com.velsavan.ad.AdTestSupport.settle;
import static com.velsavan.ad.AdTestSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** Ad state: availability, eCPM (the served floor), type and slot switches, and the info dump. */
@RunWith(RobolectricTestRunner.class)
public class AdStateTest {
    @Rule
    public final AdTestSupport.Backend backend = new AdTestSupport.Backend();

    @Test
    public void answersFromPlacements() {
        start("interstitial");
        AdManager ads = AdManager.getInstance();
        advance(Duration.ofSeconds(5));
        // 6 is the floor value the backend answers with, so this waits for floors as well as for
        // the cached ad.
        await("cached with floors", () -> ads.hasAd("interstitial", "default") && ads.getEcpm("interstitial", "default") == 6f);
        assertFalse(ads.hasAd("rewardedVideo", "default"));
        assertEquals(0f, ads.getEcpm("rewardedVideo", "default"), 0f);
        assertTrue(ads.isAdTypeEnabled("interstitial"));
        assertFalse(ads.isAdTypeEnabled("rewardedVideo"));

        assertFalse(ads.isSlotEnabled("interstitial", "level_end"));
        assertFalse(ads.hasInterstitial("level_end"));
        ads.setSlotEnabled("interstitial", "level_end", true);
        // Lets the SDK thread apply the switch before it is read back.
        settle();
        assertTrue(ads.isInterstitialEnabled("level_end"));
        assertTrue(ads.hasInterstitial("level_end")); // falls back on "default"
        assertTrue(ads.getAdInfo().contains("slot: level_end enabled: true"));

        ads.setAdTypeEnabled("interstitial", false);
        settle();
        assertFalse(ads.isAdTypeEnabled("interstitial"));
        // Once the type is off, hasAd is false even for the slot that was cached.
        assertFalse(ads.hasAd("interstitial", "default"));
    }
}
