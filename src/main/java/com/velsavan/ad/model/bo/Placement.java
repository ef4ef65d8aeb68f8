/*
 * Ties one configured slot of an ad type to its instance groups, which are built from the config's
 * adunit groups at construction. checkAndCacheWithTimer caches every group only once ten seconds
 * have passed since the last cache, and resetCacheTime makes the next call cache. Readiness is
 * judged across all groups: getTopAdInstance scans the flattened instances for the best ready one,
 * and hasAd and pickTopAdInstance build on it. Instances whose partner is not yet ready pass
 * through cacheOrQueue into the manager's queue.
 */
package com.velsavan.ad.model.bo;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.velsavan.ad.AdManager;
import com.velsavan.ad.manager.BasePlacementManager;
import com.velsavan.ad.model.po.AdPlacement;
import com.velsavan.ad.model.po.AdunitGroup;
import com.velsavan.core.LogTool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One slot of an ad type: an instance group per adunit group of its config. The slot "default"
 * is always enabled and is what other slots fall back on.
 */
public class Placement {
    private static final String TAG = "ZAD:Placement ->";
    /** The timer caches a placement again at most this often. */
    private static final long CACHE_INTERVAL_MS = 10 * 1000;

    public interface Listener {
        void onAdInstanceAdded(Placement placement, AdInstance adInstance);

        void onAdInstanceRemoved(Placement placement);
    }

    private final String adType;
    private final BasePlacementManager placementManager;
    private final AdPlacement config;
    private final List<AdInstanceGroup> groups = new ArrayList<>();
    /**
     * Starts false and is changed only by setEnabled; isEnabled ignores it for the "default" slot.
     */
    private volatile boolean enabled = false;
    /**
     * 0 means never cached, which checkAndCacheWithTimer treats as due at once.
     */
    private long lastCacheTime = 0;

    /** placementManager is null for a banner, whose manager is not a placement manager. */
    public Placement(String adType, BasePlacementManager placementManager, AdPlacement config) {
        this.adType = adType;
        this.placementManager = placementManager;
        this.config = config;
        // One group per map value, and the map keys are not kept; a null adunitGroup map throws
        // here, which create guards against.
        for (AdunitGroup adunitGroup : config.adunitGroup.values()) {
            groups.add(new AdInstanceGroup(this, adunitGroup));
        }
    }

    /** Null when the config entry has no slot or no adunit group. */
    public static Placement create(BasePlacementManager manager, AdPlacement config) {
        if (config == null || TextUtils.isEmpty(config.slot) || config.adunitGroup == null) {
            return null;
        }
        // The ad type comes from the manager, for example "interstitial" for
        // AdInterstitialManager.
        return new Placement(manager.getAdType(), manager, config);
    }

    public String getAdType() {
        return adType;
    }

    public String getSlot() {
        return config.slot;
    }

    public String getAlternate() {
        return config.alternate;
    }

    public BasePlacementManager getPlacementManager() {
        return placementManager;
    }

    public boolean isDefault() {
        return "default".equals(getSlot());
    }

    public boolean isEnabled() {
        // The default slot ignores the flag, so setEnabled(false) on it leaves isEnabled true.
        return isDefault() || enabled;
    }

    /** Kept in "zad_local_setting" under "<adType>_<slot>". */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        // The in-memory flag is already set before apply writes the preference in the background;
        // slot "home" of interstitials is stored as "interstitial_home".
        AdManager.getInstance().getContext().getSharedPreferences("zad_local_setting", Context.MODE_PRIVATE)
                .edit().putBoolean(adType + "_" + getSlot(), enabled).apply();
    }

    public List<AdInstanceGroup> getAdInstanceGroups() {
        return Collections.unmodifiableList(groups);
    }

    /**
     * Copies every group's instances into a new array, so callers can iterate it while groups add
     * instances.
     */
    public AdInstance[] getAdInstanceArray() {
        List<AdInstance> all = new ArrayList<>();
        for (AdInstanceGroup group : groups) {
            all.addAll(group.getAdInstances());
        }
        return all.toArray(new AdInstance[0]);
    }

    public void cache() {
        // The time is taken before caching starts, so a slow cache does not push the next timer
        // cache later.
        lastCacheTime = SystemClock.elapsedRealtime();
        for (AdInstanceGroup group : groups) {
            group.cache();
        }
    }

    public void checkAndCacheWithTimer() {
        // With lastCacheTime at 5000, a call at 14000 is skipped (9000 < 10000) and one at 15000
        // caches.
        if (lastCacheTime == 0 || SystemClock.elapsedRealtime() - lastCacheTime >= CACHE_INTERVAL_MS) {
            cache();
        }
    }

    /** The next timer tick caches this placement. */
    public void resetCacheTime() {
        lastCacheTime = 0;
    }

    /** Drops every loaded ad that is not being shown. */
    public void clearCachedAds() {
        for (AdInstance instance : getAdInstanceArray()) {
            if (!instance.isShowing()) {
                instance.resetAdStatus();
            }
        }
    }

    /** The ready instance with the highest eCPM, or null. */
    public AdInstance getTopAdInstance() {
        AdInstance top = null;
        for (AdInstance instance : getAdInstanceArray()) {
            // compareTo below 0 ranks the instance ahead of the current top; among equal ones the
            // first found is kept.
            if (instance.isReady() && (top == null || instance.compareTo(top) < 0)) {
                top = instance;
            }
        }
        return top;
    }

    /** The instance to show now; it stops counting as ready once shown. */
    public AdInstance pickTopAdInstance() {
        AdInstance top = getTopAdInstance();
        LogTool.d(TAG, "pickTopAdInstance %s:%s -> %s", adType, getSlot(), top);
        return top;
    }

    public boolean hasAd() {
        return getTopAdInstance() != null;
    }

    public String getAdInfo() {
        StringBuilder info = new StringBuilder(String.format("\n  slot: %s enabled: %s", getSlot(), isEnabled()));
        for (AdInstance instance : getAdInstanceArray()) {
            info.append("\n    ").append(instance.isReady() ? "ready " : (instance.isLoading() ? "loading " : "empty ")).append(instance);
        }
        return info.toString();
    }

    /** Caches the instance now if its partner is ready, else queues it for the manager's timer. */
    void cacheOrQueue(AdInstance instance) {
        // Readiness is checked on every call; a banner placement has no manager, so its instance
        // is neither cached nor queued while its partner is not ready.
        if (instance.getPartnerManager().isPartnerIsReadyToUse(instance.adunit.partner)) {
            instance.cache();
        } else if (placementManager != null) {
            placementManager.addToCacheQueue(instance);
        }
    }
}
