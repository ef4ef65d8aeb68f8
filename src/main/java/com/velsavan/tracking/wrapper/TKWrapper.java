/*
 * Static facade for a tracking module. User and device ids go to or come from TKRuntimeProperties,
 * and the debug view and events go to the TKManager singleton. Each track method takes its extra
 * parameters as a JSON string and converts it to a Gson JsonObject before forwarding. Callers can
 * therefore pass only strings and numbers.
 */
package com.velsavan.tracking.wrapper;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velsavan.tracking.manager.TKManager;
import com.velsavan.tracking.manager.TKRuntimeProperties;

public class TKWrapper {

    public static void setUserId(String userId) {
        TKRuntimeProperties.setUserId(userId);
    }

    public static String getUserId() {
        return TKRuntimeProperties.getUserId();
    }

    public static String getAdjustId() {
        return TKRuntimeProperties.getAdjustId();
    }

    public static String getGpsAdid() {
        return TKRuntimeProperties.getGpsAdid();
    }

    public static void showDebugView(Activity activity) {
        TKManager.getInstance().showDebugView(activity);
    }

    public static void sendUserActEventsByUserId(String uid) {
        TKManager.getInstance().sendUserActEventsByUserId(uid);
    }

    /**
     * Never throws. Invalid text such as "abc", or valid JSON that is not an object such as "[1]",
     * is wrapped as {"paramInvalidJson": "abc"}, so the event is still sent with its raw payload.
     */
    private static JsonObject getJsonObjectParam(String jsonParam) {
        try {
            return JsonParser.parseString(jsonParam).getAsJsonObject();
        } catch (Exception e) {
            e.printStackTrace();
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("paramInvalidJson", jsonParam);
            return jsonObject;
        }

    }

    /**
     * revenue and currency are passed unchanged; only jsonParam is converted.
     */
    public static void trackStandardPurchase(float revenue, String currency, String jsonParam) {
        TKManager.getInstance().trackStandardPurchase(revenue, currency, getJsonObjectParam(jsonParam));
    }


    public static void trackStandardLevelAchieved(int level, String jsonParam) {
        TKManager.getInstance().trackStandardLevelAchieved(level, getJsonObjectParam(jsonParam));
    }

    public static void trackStandardAdImpression(String adNetworkName, String jsonParam) {
        TKManager.getInstance().trackStandardAdImpression(adNetworkName, getJsonObjectParam(jsonParam));
    }

    public static void trackStandardAdClick(String adNetworkName, String jsonParam) {
        TKManager.getInstance().trackStandardAdClick(adNetworkName, getJsonObjectParam(jsonParam));
    }

    public static void trackStandardTutorialBegin(String sign, String jsonParam) {
        TKManager.getInstance().trackStandardTutorialBegin(sign, getJsonObjectParam(jsonParam));
    }

    public static void trackStandardTutorialComplete(String sign, String jsonParam) {
        TKManager.getInstance().trackStandardTutorialComplete(sign, getJsonObjectParam(jsonParam));
    }

    public static void trackStandardUnlockAchievement(String sign, String jsonParam) {
        TKManager.getInstance().trackStandardUnlockAchievement(sign, getJsonObjectParam(jsonParam));
    }

    public static void trackEvent(String eventName, String jsonParam) {
        TKManager.getInstance().trackEvent(eventName, getJsonObjectParam(jsonParam));
    }

    public static void trackOnlyOnceEvent(String eventName, String jsonParam) {
        TKManager.getInstance().trackOnlyOnceEvent(eventName, getJsonObjectParam(jsonParam));
    }

}
