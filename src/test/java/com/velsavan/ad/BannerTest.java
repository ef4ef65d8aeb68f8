/*
 * Shows and hides the banner and checks the sizes AdManager reports and the two height callbacks
 * the banner listener hears: the pixel height of 50 dp at the display density, then 0.
 */
package com.velsavan.ad;

import static com.velsavan.ad.AdTestSupport.await;
import static com.velsavan.ad.AdTestSupport.heard;
import static com.velsavan.ad.AdTestSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Banner: show and hide from the banner2 config; AdBannerListener hears the height. */
@RunWith(RobolectricTestRunner.class)
public class BannerTest {

    @Test
    public void showAndHideReportHeights() {
        AdTestSupport.GameActivity game = start();
        // Example: at density 1.0 this is 50 px, and at density 2.0 it is 100 px.
        int height = Math.round(50 * game.getResources().getDisplayMetrics().density); // bannerHeightMode 1

        AdManager.getInstance().showBanner();
        // Showing is expected to switch the banner type on as well; one heard entry means the
        // shown height was reported.
        await("shown", () -> AdManager.getInstance().isAdTypeEnabled("banner") && heard.size() == 1);
        assertTrue(AdManager.getInstance().isBannerShown());
        // getBannerHeight is in dp (50), while the pixel getters apply the density.
        assertEquals(50f, AdManager.getInstance().getBannerHeight(), 0f);
        assertEquals(height, AdManager.getInstance().getBannerHeightInPixels(), 0f);
        assertEquals(height, AdManager.getInstance().getPredefinedBannerHeightInPixels(), 0f);
        assertEquals("default", AdManager.getInstance().getBannerManager().getPlacement().getSlot());

        AdManager.getInstance().hideBanner();
        await("hidden", () -> heard.size() == 2);
        assertFalse(AdManager.getInstance().isBannerShown());
        assertEquals(0f, AdManager.getInstance().getBannerHeight(), 0f);
        // Exactly these two entries, in this order.
        assertEquals(Arrays.asList("banner height " + height, "banner height 0"), heard);
    }
}
