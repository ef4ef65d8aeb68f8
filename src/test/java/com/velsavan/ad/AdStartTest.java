/*
 * Starts the game activity with no ad types enabled and checks start-up in order. The app-open
 * supplier set comes from config, and both partner runtimes are registered while the debug one is
 * not yet ready. After two types are switched on, the test expects both partners ready, exactly
 * one floors request and both kinds cached for the default slot once the clock moves. App open
 * stays uncached, and stopping the backend last shows that a floors load with no answer returns
 * null.
 */
package com.velsavan.ad;

import static com.velsavan.ad.AdTestSupport.advance;
import static com.velsavan.ad.AdTestSupport.await;
import static com.velsavan.ad.AdTestSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.velsavan.ad.manager.AdConfigManager;
import com.velsavan.ad.manager.AdPartnerManager;
import com.velsavan.ad.manager.loader.AdFloorsLoader;
import com.velsavan.backend.BackendStub;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Collections;

/** Ad start: config, partners registered, started once a type is enabled, floors, slots cached. */
@RunWith(RobolectricTestRunner.class)
public class AdStartTest {
    @Rule
    public final AdTestSupport.Backend backend = new AdTestSupport.Backend();

    @Test
    public void startsFromConfigAndCachesEnabledSlots() {
        AdTestSupport.GameActivity game = start();
        AdPartnerManager partners = AdManager.getInstance().getPartnerManager();
        assertEquals(Collections.singleton("bytedance"), AdConfigManager.getInstance().getAppOpenSupplierSet());
        assertTrue(partners.getPartnerRuntime("bytedance") != null && partners.getPartnerRuntime("zendebug") != null);
        // Registered does not mean ready: with no ad type enabled, the debug partner has not been
        // started yet.
        assertFalse(partners.isPartnerIsReadyToUse("zendebug"));

        AdManager.getInstance().setAdTypeEnabled("interstitial", true);
        AdManager.getInstance().setAdTypeEnabled("rewardedVideo", true);
        await("partners ready", () -> partners.isPartnerIsReadyToUse("zendebug") && partners.isPartnerIsReadyToUse("bytedance"));
        await("floors", () -> partners.getFloorsManager().getFloorsDict().containsKey("interstitial"));
        // Only one floors request reaches the backend, even though two types were enabled.
        assertEquals(1, backend.stub.bodies(BackendStub.FLOORS_PATH).size());

        // Moves the paused main looper's clock five seconds so delayed loads can run; the cached
        // await below depends on it.
        advance(Duration.ofSeconds(5));
        await("cached", () -> AdManager.getInstance().hasInterstitial("default") && AdManager.getInstance().hasRewardedVideo("default"));
        assertFalse(AdManager.getInstance().hasAppOpen("default"));

        backend.stub.stop(); // a floors request with no answer loads nothing
        // The loader is built directly on the game activity, outside the SDK's own flow.
        assertNull(new AdFloorsLoader(game).loadAdFloors(true));
    }
}
