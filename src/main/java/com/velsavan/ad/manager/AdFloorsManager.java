/*
 * Keeps price-floor tables for each ad type and finds the floor unit that applies to a given ad
 * instance. The constructor starts a background load on the shared executor. When the loader
 * returns floors, applyFloors rebuilds the interstitial, rewardedVideo and banner tables, each
 * keyed by a unit's unique key, and the optional listener is then told. While building,
 * buildFloorsDict records the first partner seen for each network name, and getUnitForAdInstance
 * uses that record to rebuild the lookup key for mediation instances. Table replacement and
 * lookups both lock on floorsDict.
 */
package com.velsavan.ad.manager;

import android.content.Context;

import com.velsavan.ad.manager.loader.AdFloorsLoader;
import com.velsavan.ad.manager.loader.floors.AdFloorUnit;
import com.velsavan.ad.manager.loader.floors.AdFloors;
import com.velsavan.ad.model.ZMediationInfo;
import com.velsavan.ad.model.bo.AdInstance;
import com.velsavan.core.LogTool;
import com.velsavan.core.ZenApp;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdFloorsManager {
    public Context context;
    /**
     * The outer key is the ad type name ("interstitial", "rewardedVideo" or "banner"); the inner
     * key is AdFloorUnit.getUniqueKey(). Each applyFloors call replaces a type's whole inner map.
     */
    public Map<String, Map<String, AdFloorUnit>> floorsDict;
    /**
     * Maps a network name to its partner. An entry is written only when the name is first seen and
     * is never overwritten or removed, so a later floors payload cannot change a name's partner.
     */
    public Map<String, String> networkPartners;

    public AdFloorsManager(Context context) {
        this.context = context;
        floorsDict = new HashMap<>();
        networkPartners = new HashMap<>();

        // load and apply the adFloors for current AdInstances.
        loadFloors(null);
    }

    /**
     * Only the types present in adFloors are replaced; a null list keeps that type's previous
     * table. The fullscreen list is stored under "interstitial", the ad type name that
     * getUnitForAdInstance looks up.
     */
    public void applyFloors(AdFloors adFloors) {
        synchronized (floorsDict) {
            if (adFloors.fullscreen != null) {
                floorsDict.put("interstitial", buildFloorsDict(adFloors.fullscreen));
            }
            if (adFloors.rewarded_video != null) {
                floorsDict.put("rewardedVideo", buildFloorsDict(adFloors.rewarded_video));
            }
            if (adFloors.banner != null) {
                floorsDict.put("banner", buildFloorsDict(adFloors.banner));
            }
        }
    }

    /**
     * Runs asynchronously, so until the task finishes the tables are empty and
     * getUnitForAdInstance returns null. On a null result nothing changes and the listener is not
     * called. On success the listener runs on the executor thread after the floors are applied.
     */
    public void loadFloors(AdFloorsListener listener) {
        ZenApp.INSTANCE.getExecutorService().submit(new Runnable() {
            @Override
            public void run() {
                AdFloorsLoader loader = new AdFloorsLoader(context);
                AdFloors adFloors = loader.loadAdFloors(true);
                if (adFloors == null) {
                    com.velsavan.core.LogTool.d("ZAD:", "AdFloorsManager, loadAdFloors failed.");
                } else {
                    com.velsavan.core.LogTool.d("ZAD:", "AdFloorsManager, loadAdFloors succeed, setup adFloors." + adFloors.toString());
                    applyFloors(adFloors);
                    if (listener != null) {
                        listener.onFloorsLoaded(adFloors);
                    }
                }
            }
        });

    }

    /**
     * When several units share a unique key, the later unit overwrites the earlier one in the
     * returned map. The callers in applyFloors pass only non-null lists.
     */
    public Map<String, AdFloorUnit> buildFloorsDict(List<AdFloorUnit> adFloorUnits) {
        Map<String, AdFloorUnit> dict = new HashMap<>();
        for (AdFloorUnit unit : adFloorUnits) {
            if (unit.networkName != null && unit.partner != null
                && !networkPartners.containsKey(unit.networkName)) {
                // remember the partner of each network name, used to look up mediation instances.
                networkPartners.put(unit.networkName, unit.partner);
                com.velsavan.core.LogTool.d("ZAD:", "generateAdFloorsDictBy, register networkName: " + unit.networkName + " as partner: " + unit.partner);
            }
            dict.put(unit.getUniqueKey(), unit);
        }
        return dict;
    }

    /**
     * Get the corresponding AdFloorUnit for adInstance.
     * @param instance the ad instance.
     * @return the matching AdFloorUnit, or null if none is found.
     */
    public AdFloorUnit getUnitForAdInstance(AdInstance instance) {
        if (floorsDict == null) {
            com.velsavan.core.LogTool.d("ZAD:", "getUnitForAdInstance, invalid state of AdFloorsManager, floorsDict not initialized yet.");
            return null;
        }
        synchronized (floorsDict) {
            // The instance's ad type string must equal one of the keys written in applyFloors, or
            // no floor is found.
            if (!floorsDict.containsKey(instance.getAdType())) {
                com.velsavan.core.LogTool.d("ZAD:", "getUnitForAdInstance, adFloorDict for adType: " + instance.getAdType() + " is not available.");
                return null;
            }
            Map<String, AdFloorUnit> floorUnits = floorsDict.get(instance.getAdType());
            // A direct instance is looked up by its own ad unit's unique key. A mediation instance
            // is looked up by partner + "_" + ad unit identifier, where the partner is recovered
            // from the network name. For example, network "X" registered with partner "p" and
            // identifier "123" looks up "p_123".
            if (!instance.isMediationInstance()) {
                return floorUnits.get(instance.adunit.getUniqueKey());
            } else {
                ZMediationInfo mediationInfo = instance.getMediationInfo();
                if (mediationInfo == null) {
                    LogTool.w("ZAD:", "getUnitForAdInstance, ZMediationInfo not exist for instance(adunit): " + instance.adunit.toString());
                    return null;
                }
                String realPartner = networkPartners.get(mediationInfo.getNetworkName());
                if (realPartner == null) {
                    LogTool.e("ZAD:", "getUnitForAdInstance, unknown networkName: " + mediationInfo.getNetworkName() + " check generateAdFloorsDictBy log.");
                    return null;
                } else {
                    return floorUnits.get(realPartner + "_" + mediationInfo.getAdUnitIdentifier());
                }
            }
        }
    }

    /**
     * Returns the live map, not a copy, so later applyFloors changes are visible through it.
     */
    public synchronized Map<String, Map<String, AdFloorUnit>> getFloorsDict() {
        return floorsDict;
    }

    /**
     * Called on the executor thread, only after a successful load has been applied.
     */
    public interface AdFloorsListener {
        void onFloorsLoaded(AdFloors adFloors);
    }
}
