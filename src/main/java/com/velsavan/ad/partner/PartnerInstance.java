/*
 * Base of every ad network adapter. init wraps the subclass's initialize with a ready flag: on
 * success it marks the partner ready and announces it on the default EventBus. The create methods
 * default to null, so a subclass overrides only the ad types it serves. The ban flag lives in the
 * ad preferences, not in the instance, so it survives restarts and is read by anything using the
 * same key.
 */
package com.velsavan.ad.partner;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;

import com.velsavan.ad.manager.AdConfigManager;
import com.velsavan.ad.message.PartnerIsReadyMessage;
import com.velsavan.ad.model.AdInstanceListener;
import com.velsavan.ad.model.bo.AdInstance;
import com.velsavan.ad.model.bo.MediationProvider;
import com.velsavan.ad.model.po.AdPartner;
import com.velsavan.ad.model.po.Adunit;
import com.velsavan.ad.model.po.AdunitGroup;
import com.velsavan.core.LogTool;
import com.velsavan.core.ZenModuleValidationResult;

import org.greenrobot.eventbus.EventBus;

/**
 * One ad network adapter. A subclass starts its SDK in initialize and makes the instances of the
 * ad types it supports; the other create methods give null.
 */
public abstract class PartnerInstance {
    private static final String TAG = "ZAD:PartnerInstance ->";

    /**
     * Callback for initialize; only a true result lets init mark the partner ready.
     */
    public interface OnInitializeListener {
        void onInitialized(boolean success);
    }

    private AdPartner adPartner;
    /**
     * Written from the initialize callback, which may run on a different thread than callers of
     * getIsReadyToUse; volatile makes that write visible to them. Nothing in this class ever sets
     * it back to false.
     */
    private volatile boolean isReadyToUse = false;

    public abstract String getPartnerName();

    public abstract String getSDKVersion();

    /** Starts the partner SDK; reports the result to the listener. */
    public abstract boolean initialize(Activity activity, AdPartner partner, OnInitializeListener listener);

    /**
     * Runs initialize once the partner is not ready yet; on success marks it ready and posts
     * PartnerIsReadyMessage before the listener hears the result.
     */
    public void init(Activity activity, AdPartner partner, final OnInitializeListener listener) {
        // Stored before the ready check, so a repeat call still replaces the partner config even
        // when initialize is skipped.
        setAdPartner(partner);
        if (isReadyToUse) {
            if (listener != null) {
                listener.onInitialized(true);
            }
            return;
        }
        // A failed result leaves isReadyToUse false, so the next init call runs initialize again;
        // the listener is told the result in both cases.
        initialize(activity, partner, success -> {
            LogTool.i(TAG, "partner %s initialized: %b", getPartnerName(), success);
            if (success) {
                isReadyToUse = true;
                // Subscribers receive this instance, and getIsReadyToUse is already true by the
                // time they see it.
                EventBus.getDefault().post(new PartnerIsReadyMessage(this));
            }
            if (listener != null) {
                listener.onInitialized(success);
            }
        });
    }

    public boolean getIsReadyToUse() {
        return isReadyToUse;
    }

    public void setAdPartner(AdPartner adPartner) {
        this.adPartner = adPartner;
    }

    public AdPartner getAdPartner() {
        return adPartner;
    }

    public AdInstance createInterstitial(Adunit adunit, AdInstanceListener listener, AdunitGroup adunitGroup) {
        return null;
    }

    public AdInstance createRewardedVideo(Adunit adunit, AdInstanceListener listener, AdunitGroup adunitGroup) {
        return null;
    }

    public AdInstance createAppOpen(Adunit adunit, AdInstanceListener listener, AdunitGroup adunitGroup) {
        return null;
    }

    public AdInstance createBanner(Adunit adunit, AdInstanceListener listener) {
        return null;
    }

    /** Lower priorities start first; priority 0 counts as an app-open supplier. */
    public int getPriority() {
        return 1;
    }

    public boolean isSupportAdaptiveBanner() {
        return false;
    }

    /** The mediation this partner runs, or null for a plain network. */
    public MediationProvider getMediationProvider() {
        return null;
    }

    public void setVerboseLoggingEnabled(boolean enabled) {
    }

    public void setUserConsentAccepted(String consentedType) {
    }

    public boolean hasDebugView() {
        return false;
    }

    public void showDebugView() {
    }

    public Application.ActivityLifecycleCallbacks getActivityLifecycleCallback() {
        return null;
    }

    public void validateModule(ZenModuleValidationResult result) {
    }

    /** A server ban is kept in the ad preferences as "banned_<partner>". */
    public boolean getIsBanned() {
        // The key is built from getPartnerName, so two partners reporting the same name share one
        // ban flag; a missing key reads as not banned.
        return AdConfigManager.getInstance().getAdPreferences().getBoolean("banned_" + getPartnerName(), false);
    }

    public void setBanned(boolean banned) {
        SharedPreferences prefs = AdConfigManager.getInstance().getAdPreferences();
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // getIsBanned sees the new value immediately.
        prefs.edit().putBoolean("banned_" + getPartnerName(), banned).apply();
    }
}
