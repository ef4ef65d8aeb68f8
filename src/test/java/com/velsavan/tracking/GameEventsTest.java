/*
 * Calls ZenTrackingCocosWrapper's static entry points the way the game does and checks the Adjust
 * packages and SDK uploads each one produces. It covers the user id kept by the wrapper and a
 * standard purchase whose JSON orderId becomes Adjust's order_id. It also covers level events,
 * where only level 5 reaches Adjust, a params string that is not JSON, a once-only event, the
 * user_act upload, and the adid that Adjust's attribution answer hands back. The recorded packages
 * and uploads are shared with the other steps, so checks filter by a field or compare counts
 * instead of taking the first entry.
 */
package com.velsavan.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adjust.sdk.ActivityPackage;
import com.google.gson.JsonObject;
import com.tortanix.zentrackingconnect.ZenTrackingCocosWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Game events: the game's static calls reach Adjust as the recorders say, and the SDK upload. */
@RunWith(RobolectricTestRunner.class)
public class GameEventsTest {

    @Test
    public void staticCallsReachAdjustAndTheUpload() throws Exception {
        TrackingTestEnv.start();

        ZenTrackingCocosWrapper.setUserId("player-7");
        assertEquals("player-7", ZenTrackingCocosWrapper.getUserId());
        ZenTrackingCocosWrapper.trackStandardPurchase(1.99f, "USD", "{\"orderId\":\"order-1\"}");
        ActivityPackage purchase = TrackingTestEnv.awaitAdjust(p -> "order-1".equals(p.getParameters().get("order_id")));
        assertEquals("purch0", purchase.getParameters().get("event_token"));
        // revenue arrives as a string parameter, so it is parsed and compared with a tolerance of
        // 0.001 rather than compared as text.
        assertEquals(1.99, Double.parseDouble(purchase.getParameters().get("revenue")), 0.001);
        assertEquals("USD", purchase.getParameters().get("currency"));
        JsonObject upload = TrackingTestEnv.awaitUpload("purchase", u -> u.getAsJsonObject("params").has("orderId"));
        assertEquals("USD", upload.getAsJsonObject("params").get("currency").getAsString());
        assertEquals("player-7", upload.get("userId").getAsString());

        // Adjust records level 5 only; the upload takes every level.
        int level5Before = TrackingTestEnv.adjustEvents("level5").size();
        ZenTrackingCocosWrapper.trackStandardLevelAchieved(3, "{}");
        ZenTrackingCocosWrapper.trackStandardLevelAchieved(5, "{}");
        TrackingTestEnv.awaitUpload("level_achieved", u -> u.getAsJsonObject("params").get("level").getAsInt() == 3);
        // level5 packages from earlier steps stay in the shared list, so the count is compared
        // with the one taken before the two calls. Exactly one more is expected: level 3 adds none
        // and level 5 adds one.
        TrackingTestEnv.await(() -> TrackingTestEnv.adjustEvents("level5").size() > level5Before ? true : null);
        assertEquals(level5Before + 1, TrackingTestEnv.adjustEvents("level5").size());

        ZenTrackingCocosWrapper.trackEvent("kitchen_open", "not json");
        JsonObject invalid = TrackingTestEnv.awaitUpload("kitchen_open");
        // A params string that does not parse is expected to be kept whole under paramInvalidJson.
        assertEquals("not json", invalid.getAsJsonObject("params").get("paramInvalidJson").getAsString());

        ZenTrackingCocosWrapper.trackOnlyOnceEvent("first_dish", "{}");
        // The second call with the same name must not produce another upload; the count check
        // below expects exactly one first_dish upload.
        ZenTrackingCocosWrapper.trackOnlyOnceEvent("first_dish", "{}");
        ZenTrackingCocosWrapper.sendUserActEventsByUserId("player-7");
        TrackingTestEnv.awaitUpload("first_dish");
        JsonObject act = TrackingTestEnv.awaitUpload("user_act");
        assertEquals("player-7", act.getAsJsonObject("params").get("userId").getAsString());
        assertEquals(1, TrackingTestEnv.uploads("first_dish").size());

        // Adjust's server gives the device its adid.
        TrackingTestEnv.adjustAnswers(null);
        // The adid is polled through await, which idles the main looper between checks, until
        // getAdjustId equals ADID.
        TrackingTestEnv.await(() -> TrackingTestEnv.ADID.equals(ZenTrackingCocosWrapper.getAdjustId()) ? true : null);
        // The gps adid is expected to stay empty even after the attribution answer has arrived.
        assertTrue(ZenTrackingCocosWrapper.getGpsAdid().isEmpty());
    }
}
