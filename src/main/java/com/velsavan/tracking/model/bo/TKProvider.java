/*
 * Base class of every tracking provider: initWithModel stores the config model, and the three
 * standard-event methods copy the caller's params, add their own fields and go through
 * trackEvent(model, TKEvent) to the one abstract trackEvent each subclass implements. A subclass
 * overrides a standard method to send it in its own format instead of as a generic event. The
 * protected getters read ad revenue fields back out of an event's parameters, treating a missing
 * key or a JSON null as absent.
 */
package com.velsavan.tracking.model.bo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.velsavan.tracking.TKConstants;
import com.velsavan.tracking.model.po.TKEvent;
import com.velsavan.tracking.model.po.TKEventRecorderModel;
import com.velsavan.tracking.model.po.TKProviderModel;

/**
 * Base of a tracking provider. TKManager calls initWithModel once, with the provider's entry of
 * the tracking config (or a bare model naming it), then hands it the events its recorders take
 * (recorder null for an auto-recording provider or a direct trackEventByProvider). The standard
 * events arrive as a generic event unless the provider overrides them.
 */
public abstract class TKProvider {
    /** Keys of an ad revenue event ("..._revenue_paid"). */
    public static final String PARAM_SOURCE = "source";
    public static final String PARAM_NETWORK = "network";
    public static final String PARAM_UNIT = "unit";
    public static final String PARAM_PLACEMENT = "placement";

    protected TKProviderModel model;

    /**
     * The model stays null until this runs, so subclass overrides must call it before any event
     * reaches a trackEvent that reads the model.
     */
    public boolean initWithModel(Context context, TKProviderModel model) {
        this.model = model;
        return true;
    }

    public void onNewIntent(Activity activity, Intent intent) {
    }

    public abstract String getProviderName();

    public String getSDKVersion() {
        return "";
    }

    public boolean trackStandardPurchase(TKEventRecorderModel model, float revenue, String currency, JsonObject params) {
        // The copy leaves the caller's object untouched, so the same params can be handed to
        // several providers in turn without one provider's added fields showing up for the next;
        // params must not be null, since deepCopy is called on it.
        JsonObject p = params.deepCopy();
        // Revenue is stored as a JSON number here; getRevenue reads it back as a double.
        p.addProperty(TKConstants.ZENTRACKING_EVENT_STANDARD_PARAM_REVENUE, revenue);
        p.addProperty(TKConstants.ZENTRACKING_EVENT_STANDARD_PARAM_CURRENCY, currency);
        return trackEvent(model, new TKEvent(TKConstants.ZENTRACKING_EVENT_STANDARD_PURCHASE, p));
    }

    public boolean trackStandardLevelAchieved(TKEventRecorderModel model, int level, JsonObject params) {
        // For level 5 and params {"a":1}, the event carries {"a":1} plus the level key set to 5.
        JsonObject p = params.deepCopy();
        p.addProperty(TKConstants.ZENTRACKING_EVENT_STANDARD_PARAM_LEVEL, level);
        return trackEvent(model, new TKEvent(TKConstants.ZENTRACKING_EVENT_STANDARD_LEVEL_ACHIEVED, p));
    }

    public boolean trackStandardAdImpression(TKEventRecorderModel model, String adType, JsonObject params) {
        JsonObject p = params.deepCopy();
        p.addProperty(TKConstants.ZENTRACKING_EVENT_STANDARD_PARAM_ADTYPE, adType);
        return trackEvent(model, new TKEvent(TKConstants.ZENTRACKING_EVENT_STANDARD_AD_IMPRESSION, p));
    }

    /**
     * Unpacks the event, so a subclass only has to implement the name-and-params form.
     */
    public boolean trackEvent(TKEventRecorderModel model, TKEvent event) {
        return trackEvent(model, event.name, event.parameters);
    }

    /**
     * The recorder is null for an auto-recording provider or a direct call, so implementations
     * cannot count on a token; the result tells whether the event was accepted.
     */
    public abstract boolean trackEvent(TKEventRecorderModel model, String name, JsonObject params);

    /**
     * False by default; a provider with a debug screen returns true and also overrides
     * showDebugView.
     */
    public boolean hasDebugView() {
        return false;
    }

    public void showDebugView(Context context) {
    }

    protected String getSource(TKEvent event) {
        return getString(event, PARAM_SOURCE);
    }

    protected double getRevenue(TKEvent event) {
        JsonElement e = event.parameters == null ? null : event.parameters.get(TKConstants.ZENTRACKING_EVENT_STANDARD_PARAM_REVENUE);
        // A missing or JSON null revenue reads as 0; a numeric string such as "1.5" is parsed to
        // 1.5, while a non-numeric one makes Gson throw NumberFormatException.
        return e == null || e.isJsonNull() ? 0 : e.getAsDouble();
    }

    protected String getAdNetwork(TKEvent event) {
        return getString(event, PARAM_NETWORK);
    }

    protected String getUnit(TKEvent event) {
        return getString(event, PARAM_UNIT);
    }

    protected String getPlacement(TKEvent event) {
        return getString(event, PARAM_PLACEMENT);
    }

    private static String getString(TKEvent event, String key) {
        JsonElement e = event.parameters == null ? null : event.parameters.get(key);
        // A missing key or JSON null gives null rather than the text "null"; a number comes back
        // in text form, so 3 gives "3".
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }
}
