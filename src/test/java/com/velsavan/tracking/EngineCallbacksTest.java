/*
 * Uses ZenTrackingCocosWrapper through the ITrackingProvider interface, the way the engine calls
 * it, and checks what each callback becomes. A common event's map must arrive as upload params. A
 * purchase must give an Adjust package with the purch0 token and a purchase upload that carries
 * the product id. The level, achievement and tutorial callbacks must map to their Adjust event
 * tokens and uploads.
 */
package com.velsavan.tracking;

import static org.junit.Assert.assertEquals;

import com.adjust.sdk.ActivityPackage;
import com.brilano.tracking.ITrackingProvider;
import com.google.gson.JsonObject;
import com.tortanix.zentrackingconnect.ZenTrackingCocosWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

/** Engine tracking callbacks: ZenTrackingCocosWrapper as the engine's tracking provider. */
@RunWith(RobolectricTestRunner.class)
public class EngineCallbacksTest {

    @Test
    public void engineCallbacksBecomeTrackingCalls() throws Exception {
        TrackingTestEnv.start();
        ITrackingProvider provider = new ZenTrackingCocosWrapper();

        HashMap<String, String> info = new HashMap<>();
        info.put("dish", "soup");
        provider.onEventCommon("dish_served", info);
        assertEquals("soup", TrackingTestEnv.awaitUpload("dish_served").getAsJsonObject("params").get("dish").getAsString());

        provider.onEventPurchase("gems_100", "tx-42", 4.99f, "CNY", "", "player-9");
        // The package is matched by currency rather than by token because adjustPackages is never
        // cleared, so the token alone could also match purchases recorded earlier in the process.
        ActivityPackage purchase = TrackingTestEnv.awaitAdjust(p -> "CNY".equals(p.getParameters().get("currency")));
        assertEquals("purch0", purchase.getParameters().get("event_token"));
        // has("transactionId") picks this call's upload out of any other purchase uploads the
        // backend already holds.
        JsonObject paid = TrackingTestEnv.awaitUpload("purchase", u -> u.getAsJsonObject("params").has("transactionId"));
        assertEquals("gems_100", paid.getAsJsonObject("params").get("productId").getAsString());

        provider.logLevelAchieveEvent("", "", "player-9"); // no level number: nothing to track
        provider.logLevelAchieveEvent("5", "", "player-9");
        TrackingTestEnv.awaitAdjustEvent("level5");
        provider.logUnlockAchievementEvent("master_chef");
        JsonObject unlocked = TrackingTestEnv.awaitUpload("unlock_achievement");
        assertEquals("master_chef", unlocked.getAsJsonObject("params").get("achievementId").getAsString());
        provider.logCompleteTutorialEvent("intro", "t1", true);
        TrackingTestEnv.awaitAdjustEvent("tutor0");
        JsonObject tutorial = TrackingTestEnv.awaitUpload("tutorial_complete");
        assertEquals("t1", tutorial.getAsJsonObject("params").get("contentId").getAsString());
    }
}
