/*
 * Serves as a tracking provider that turns game events into calls on the TKManager singleton,
 * packing extra fields into a Gson JsonObject. Only common, purchase, level, achievement and
 * tutorial events are forwarded. Lifecycle callbacks, social login, ad, trial, subscription,
 * rating, contact, credit and user-property methods have empty bodies and drop their input. The
 * two static getters read identifiers from TKRuntimeProperties.
 */
package com.tortanix.zentrackingconnect;

import android.os.Bundle;

import com.google.gson.JsonObject;
import com.velsavan.core.LogTool;
import com.velsavan.tracking.TKConstants;
import com.velsavan.tracking.manager.TKManager;
import com.velsavan.tracking.manager.TKRuntimeProperties;
import com.velsavan.tracking.wrapper.TKWrapper;
import com.brilano.tracking.ITrackingProvider;

import java.util.HashMap;
import java.util.Map;

public class ZenTrackingCocosWrapper extends TKWrapper implements ITrackingProvider {

    public static String getGpsAdid() { return TKRuntimeProperties.getGpsAdid(); }

    public static String getAdjustId() { return TKRuntimeProperties.getAdjustId(); }

    /**
     * Has no effect for this provider.
     */
    public static void showDebugView() {
        return;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onEventCommon(String eventName, HashMap<String, String> info) {
        // Each map entry becomes a string property under the same key; an empty map sends the
        // event with an empty object.
        JsonObject params = new JsonObject();
        for(Map.Entry<String, String> entry : info.entrySet()) {
            params.addProperty(entry.getKey(),entry.getValue());
        }
        TKManager.getInstance().trackEvent(eventName, params);
    }

    @Override
    public void onEventPurchase(String productId, String transactionId, float revenue, String currency, String facebookUserID, String userId) {
        JsonObject params = new JsonObject();
        // Revenue and currency go as arguments and the remaining ids as properties, with
        // facebookUserID stored under socialUserId.
        params.addProperty("productId", productId);
        params.addProperty("transactionId", transactionId);
        params.addProperty("socialUserId", facebookUserID);
        params.addProperty("userId", userId);
        TKManager.getInstance().trackStandardPurchase(revenue,currency,params);
    }

    @Override
    public void onEventSocialLogin(String type, String id) {

    }

    @Override
    public void logAdImpressionEvent(String adTypeName) {

    }

    @Override
    public void logAdClickEvent(String adTypeName) {

    }

    @Override
    public void logStartTrialEvent(String orderId, String currency, float value) {

    }

    @Override
    public void logSubscribeEvent(String orderId, String currency, float value) {

    }

    @Override
    public void logRateEvent(String contentName, String contentType, String contentId, int maxRatingValue, float ratingValue) {

    }

    @Override
    public void logContactEvent() {

    }

    @Override
    public void logSpendCreditsEvent(String contentName, String contentType, String contentId, float value) {

    }

    @Override
    public void logLevelAchieveEvent(String levelName, String type, String id) {
        JsonObject params = new JsonObject();
        // The type argument is stored as socialUserId and id as userId.
        params.addProperty("socialUserId", type);
        params.addProperty("userId", id);
        try {
            // levelName must parse as a decimal int: "12" tracks level 12, while "12a", an empty
            // string or null throws NumberFormatException, which is logged and no event is sent.
            TKManager.getInstance().trackStandardLevelAchieved(Integer.valueOf(levelName),params);
        } catch (NumberFormatException e) {
            LogTool.e(TKConstants.LOG_TAG, "logLevelAchieveEvent failed, level is not a number: %s", levelName);
        }
    }

    @Override
    public void logUnlockAchievementEvent(String description) {
        JsonObject params = new JsonObject();
        // Only the description is passed, with an empty params object.
        TKManager.getInstance().trackStandardUnlockAchievement(description, params);
    }

    @Override
    public void logCompleteTutorialEvent(String contentName, String id, boolean success) {
        JsonObject params = new JsonObject();
        params.addProperty("contentData", contentName);
        params.addProperty("contentId", id);
        params.addProperty("success", success);
        // The id is sent both as the tracked argument and as contentId, alongside the name and the
        // success flag.
        TKManager.getInstance().trackStandardTutorialComplete(id, params);
    }

    @Override
    public void setUserProperty(String key, String value) {

    }

    @Override
    public void setExistingUser(boolean isExistingUser) {

    }
}
