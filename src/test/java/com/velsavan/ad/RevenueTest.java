/*
 * Shows an interstitial through the debug screen and presses the revenue button, then checks both
 * results. The daily recorder's total for the type must hold the payment, and the tracker must
 * post an interstitial_revenue_paid event to the backend carrying the revenue, the day's map, the
 * network and the placement.
 */
package com.velsavan.ad;

import static com.velsavan.ad.AdTestSupport.advance;
import static com.velsavan.ad.AdTestSupport.await;
import static com.velsavan.ad.AdTestSupport.openedDebugAd;
import static com.velsavan.ad.AdTestSupport.start;
import static com.velsavan.ad.AdTestSupport.tap;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velsavan.ad.tracking.recorder.AdRevenueTimeRecorder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** Revenue: a paid impression adds to the day's record and goes to the config's trackers (adsHTTP). */
@RunWith(RobolectricTestRunner.class)
public class RevenueTest {
    @Rule
    public final AdTestSupport.Backend backend = new AdTestSupport.Backend();

    @Test
    public void revenuePaidIsRecordedAndUploaded() {
        Activity game = start("interstitial");
        advance(Duration.ofSeconds(5));
        await("cached", () -> AdManager.getInstance().hasInterstitial("default"));
        AdManager.getInstance().showInterstitial("default", "p");
        AdTestSupport.settle();
        Activity screen = openedDebugAd(game);
        tap(screen, "Trigger AdOpened");
        // Only opened and revenue paid are triggered; the ad is not closed before the checks.
        tap(screen, "Trigger AdRevenuePaid");

        AdRevenueTimeRecorder day = AdRevenueTimeRecorder.Recorders.getDefaultDailyRecorder(game);
        // 0.1 is the revenue the debug partner reports for one paid impression, and the recorder
        // already holds it with no waiting.
        assertEquals(0.1, day.getDailyRevenueForType("interstitial"), 1e-9);
        // The upload goes over the network in real time, so the backend's received bodies are
        // polled.
        await("revenue event", () -> revenueEvent() != null);
        JsonObject params = revenueEvent().getAsJsonObject("params");
        assertEquals(0.1, params.get("revenue").getAsDouble(), 1e-9);
        // The day's map already includes this payment, so for one impression it equals the single
        // revenue.
        assertEquals(0.1, params.getAsJsonObject("dailyRevenueMap").get("interstitial").getAsDouble(), 1e-9);
        assertEquals("zendebug", params.get("network").getAsString());
        assertEquals("default", params.get("placement").getAsString());
    }

    /**
     * Scans the bodies the backend received, in order, and returns the first whose event field
     * names the revenue event, or null while none has arrived.
     */
    private JsonObject revenueEvent() {
        for (String body : backend.stub.received()) {
            JsonObject event = JsonParser.parseString(body).getAsJsonObject();
            if ("interstitial_revenue_paid".equals(event.get("event").getAsString())) {
                return event;
            }
        }
        return null;
    }
}
