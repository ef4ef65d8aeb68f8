/*
 * Owns the ad instances of one adunit group inside a placement, one per adunit that the registered
 * InstanceCreator can serve for the placement's ad type. createMissingInstances runs in the
 * constructor and again before every cache, so an adunit skipped earlier gets its instance once
 * the creator exists and accepts it. The group is also the listener of its instances: it logs
 * their lifecycle and caches an instance again when its ad closes.
 */
package com.velsavan.ad.model.bo;

import com.velsavan.ad.model.AdInstanceListener;
import com.velsavan.ad.model.po.Adunit;
import com.velsavan.ad.model.po.AdunitGroup;
import com.velsavan.ad.partner.AdInstanceCreator;
import com.velsavan.ad.partner.InstanceCreator;
import com.velsavan.core.LogTool;

import org.greenrobot.eventbus.EventBus;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The instances of one adunit group of a placement, one per adunit whose partner can make it. It
 * hears their lifecycle and loads an instance again once its ad has closed.
 */
public class AdInstanceGroup implements AdInstanceListener {
    private static final String TAG = "ZAD:AdInstanceGroup ->";

    public final AdunitGroup adunitGroup;
    private final Placement placement;
    /**
     * Keyed by Adunit identity, since Adunit does not override equals, so one config object never
     * gets two instances; ConcurrentHashMap lets the values be iterated while cache adds entries.
     */
    private final Map<Adunit, AdInstance> instances = new ConcurrentHashMap<>();

    public AdInstanceGroup(Placement placement, AdunitGroup adunitGroup) {
        this.placement = placement;
        this.adunitGroup = adunitGroup;
        createMissingInstances();
    }

    public Placement getPlacement() {
        return placement;
    }

    public Collection<AdInstance> getAdInstances() {
        return instances.values();
    }

    public void cache() {
        createMissingInstances();
        for (AdInstance instance : instances.values()) {
            // A non-null AdError means this instance declined to cache; it is only logged, and the
            // remaining instances still get their turn.
            AdError error = instance.checkAndCache();
            if (error != null) {
                LogTool.d(TAG, "cache skipped: %s", error.getErrorMessage());
            }
        }
    }

    // A partner registered later gets its instances on the next cache.
    private void createMissingInstances() {
        InstanceCreator creator = AdInstanceCreator.getInstanceCreator();
        if (creator == null || adunitGroup.adunits == null) {
            return;
        }
        for (Adunit adunit : adunitGroup.adunits) {
            if (instances.containsKey(adunit)) {
                continue;
            }
            AdInstance instance = create(creator, adunit);
            // A null from the creator means the partner cannot make this ad type; the adunit stays
            // out of the map and is tried again on the next cache.
            if (instance != null) {
                // The group is set and the instance registered on EventBus before it enters the
                // map, so cache never reaches an instance that lacks its group.
                instance.initWithAdInstanceGroup(this);
                EventBus.getDefault().register(instance);
                instances.put(adunit, instance);
            }
        }
    }

    private AdInstance create(InstanceCreator creator, Adunit adunit) {
        // The type comes from the placement, and an unknown one yields no instance; banners are
        // made without the adunit group.
        switch (placement.getAdType()) {
            case "interstitial":
                return creator.createInterstitial(adunit, this, adunitGroup);
            case "rewardedVideo":
                return creator.createRewardedVideo(adunit, this, adunitGroup);
            case "appOpen":
                return creator.createAppOpen(adunit, this, adunitGroup);
            case "banner":
                return creator.createBanner(adunit, this);
            default:
                return null;
        }
    }

    @Override
    public void onAdLoadSucceed(AdInstance instance) {
        LogTool.d(TAG, "loaded: %s in slot %s", instance.adunit, placement.getSlot());
    }

    @Override
    public void onAdLoadFailed(AdInstance instance, AdError error) {
        LogTool.i(TAG, "load failed: %s, %s", instance.adunit, error.getErrorMessage());
    }

    @Override
    public void onAdOpened(AdInstance instance) {
        LogTool.i(TAG, "opened: %s", instance.adunit);
    }

    @Override
    public void onAdOpenFailed(AdInstance instance, String message) {
        LogTool.i(TAG, "open failed: %s, %s", instance.adunit, message);
    }

    @Override
    public void onAdClicked(AdInstance instance) {
        LogTool.i(TAG, "clicked: %s", instance.adunit);
    }

    @Override
    public void onAdRewarded(AdInstance instance) {
        LogTool.i(TAG, "rewarded: %s", instance.adunit);
    }

    /** A shown ad is used up: load the next one. */
    @Override
    public void onAdClosed(AdInstance instance) {
        LogTool.i(TAG, "closed: %s, caching again.", instance.adunit);
        instance.cache();
    }
}
