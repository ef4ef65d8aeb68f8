/*
 * Contract for one analytics backend. TortaNix calls the six lifecycle methods on every registered
 * provider in registration order. The event and property methods return nothing, so a provider
 * reports no result back to its caller.
 */
package com.brilano.tracking;

import android.os.Bundle;

import java.util.HashMap;

/**
 * A tracking provider registered through TortaNix.AddTrackingProviders: it receives the game
 * activity's lifecycle and the game's tracking events.
 */
public interface ITrackingProvider {
    /**
     * TortaNix.onCreate forwards the activity's saved state, which is null on a fresh start.
     */
    void onCreate(Bundle savedInstanceState);

    void onDestroy();

    /**
     * Arrives after the engine's own resume, through ZenCocos2dxActivity and TortaNix.onResume.
     */
    void onResume();

    void onStart();

    void onStop();

    void onPause();

    void onEventCommon(String eventName, HashMap<String, String> info);

    /**
     * revenue is a float, with its currency passed as a separate string.
     */
    void onEventPurchase(String productId, String transactionId, float revenue, String currency, String facebookUserID, String userId);

    void onEventSocialLogin(String type, String id);

    void logAdImpressionEvent(String adTypeName);

    void logAdClickEvent(String adTypeName);

    void logStartTrialEvent(String orderId, String currency, float value);

    void logSubscribeEvent(String orderId, String currency, float value);

    void logRateEvent(String contentName, String contentType, String contentId, int maxRatingValue, float ratingValue);

    void logContactEvent();

    void logSpendCreditsEvent(String contentName, String contentType, String contentId, float value);

    void logLevelAchieveEvent(String levelName, String type, String id);

    void logUnlockAchievementEvent(String description);

    void logCompleteTutorialEvent(String contentName, String id, boolean success);

    void setUserProperty(String key, String value);

    void setExistingUser(boolean isExistingUser);
}
