/*
 * Shared logic for managing the placements of one ad type. Each subclass supplies the type name,
 * and the base stores the enabled state and show count in the "zad_local_setting" preferences
 * under keys built from it. init loads placements from config only while the type is enabled, and
 * loadPlacements runs once: it builds placements, records the default one, starts caching and
 * pushes the new-user-protection flag to the mediation provider. show picks an ad from the
 * requested placement, then its alternate, then the default placement; it counts the show and
 * reports failures to listeners and tracking, and hasAd and getTopInstance follow a similar
 * fallback. checkCacheWithTimer is the periodic hook that re-caches enabled placements and drains
 * cacheQueue of instances whose partner has become ready.
 */
package com.velsavan.ad.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.velsavan.ad.AdListener;
import com.velsavan.ad.AdManager;
import com.velsavan.ad.model.bo.AdInstance;
import com.velsavan.ad.model.bo.MediationProvider;
import com.velsavan.ad.model.bo.Placement;
import com.velsavan.ad.model.po.AdCategory;
import com.velsavan.ad.model.po.AdPlacement;
import com.velsavan.ad.tracking.trackers.AdTracker;
import com.velsavan.ad.ui.listviewadapter.AdTypeListItem;
import com.velsavan.core.LogTool;
import com.velsavan.core.ui.listview.ListItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListSet;

public abstract class BasePlacementManager implements AdNetwork {
    /**
     * Set before any placement is built, so a load that fails part-way still blocks every later
     * loadPlacements call.
     */
    public boolean initialized = false;
    public SharedPreferences preferences;

    /**
     * The type-level switch is stored under getAdType() and defaults to false, so a type stays off
     * until setEnabled(true).
     */
    public boolean enabled;
    /**
     * Stored under getAdType() + "_showCount" and compared with category.newuserImpressionCount to
     * decide new-user protection.
     */
    public int showCount = 0;
    public AdCategory category;

    public List<AdListener> listeners = new ArrayList<>();
    public Map<String, Placement> placementMap = new HashMap<>();
    public Placement defaultPlacement;
    /**
     * Holds instances waiting for their partner to become ready. The set orders elements by
     * AdInstance's natural ordering, so two instances that compare equal are kept once.
     */
    public ConcurrentSkipListSet<AdInstance> cacheQueue = new ConcurrentSkipListSet<>();

    /**
     * Set when show hands the ad to an instance, and cleared on close, open failure or show
     * failure; isShowing reads it.
     */
    public AdInstance currentAdInstance;

    /**
     * getAdType() is abstract and is called here during construction, so a subclass implementation
     * must not rely on its own fields, which are not yet initialized.
     */
    public BasePlacementManager(Context context) {
        preferences = context.getSharedPreferences("zad_local_setting", Context.MODE_PRIVATE);
        enabled = preferences.getBoolean(getAdType(), false);
        showCount = preferences.getInt(getAdType() + "_showCount", 0);
    }

    public void loadPlacements(AdCategory category) {
        // Only the first call does any work. Later calls, including the one from setEnabled(true),
        // return at once even if they pass another category.
        if (initialized) {
            return;
        }
        try {
            initialized = true;
            this.category = category;
            for (AdPlacement p : category.placements) {
                Placement placement = Placement.create(this, p);
                // A config entry that cannot become a Placement is logged and skipped; the
                // remaining entries are still built.
                if (placement == null) {
                    LogTool.e("ZAD:PlacementManager ->", "Failed to create %s Placement from config entry: %s, %s", getAdType(), p.slot, p);
                    continue;
                }
                // preference key format: 'adType_slot' -> isEnabled
                boolean placementEnabled = preferences.getBoolean(placement.getAdType()+ "_" + placement.getSlot(), false);
                placement.setEnabled(placementEnabled);
                // Keyed by the config slot. The default placement is stored here as well, so the
                // fallback paths can reach it both by slot and through defaultPlacement.
                placementMap.put(p.slot, placement);
                // If several entries are marked default, the last one processed becomes
                // defaultPlacement.
                if (placement.isDefault()) {
                    defaultPlacement = placement;
                    setPlacementEnabled(placement.getSlot(), true);
                }
            }
            // Caching starts before the new-user-protection flag is pushed to the provider.
            cache();
            updateNewUserProtection();
            LogTool.i("ZAD:PlacementManager ->", "placementManger for adType: " + getAdType() + " initialized");
        } catch (Exception e) {
            LogTool.e("ZAD:PlacementManager ->", e.getLocalizedMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void addAdListener(AdListener adListener) {
        listeners.add(adListener);
    }

    public void addToCacheQueue(AdInstance instance) {
        cacheQueue.add(instance);
    }

    /**
     * Any exception, for example from the partner manager, is printed and swallowed, so the
     * provider keeps whatever flag it had before.
     */
    public void updateNewUserProtection() {
        try {
            MediationProvider mediationProviderInstance = AdManager.getInstance().getPartnerManager().getMediationProviderInstance();
            mediationProviderInstance.setNewUserProtectEnabled(getAdType(), this.isNewUserProtectionActivated());
            LogTool.d("ZAD:PlacementManager ->", "updateNewUserProtectionByMediationProvider: " + getAdType() + ":" + this.isNewUserProtectionActivated() + " by provider: " + mediationProviderInstance.getMediationName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void cache() {
        // Checks the whole type first; after that, only placements that are themselves enabled
        // start caching.
        if (!isEnabled()) {
            return;
        }
        for (Map.Entry<String, Placement> entry : placementMap.entrySet()) {
            Placement placement = entry.getValue();
            if (placement != null && placement.isEnabled()) {
                placement.cache();
            }
        }
    }

    /**
     * First cache the enabled placements, then cache queued instances whose partner is ready.
     */
    public void checkCacheWithTimer() {
        // Reads the field directly rather than through the synchronized isEnabled().
        if (!enabled) {
            return;
        }
        for (Map.Entry<String, Placement> entry : placementMap.entrySet()) {
            Placement placement = entry.getValue();
            if (placement != null && placement.isEnabled()) {
                placement.checkAndCacheWithTimer();
            }
        }
        // Queued instances are retried after the placements, on every timer tick while the type is
        // enabled.
        cacheQueuedInstances();
    }

    public void clearCachedAds() {
        for (Map.Entry<String, Placement> entry : placementMap.entrySet()) {
            Placement placement = entry.getValue();
            if (placement != null) {
                placement.clearCachedAds();
            }
        }
    }

    @Override
    public ListItem createAdTypeUIItem() {
        // Progress is shown only when a positive new-user impression count is configured. For
        // example, showCount 2 with newuserImpressionCount 5 on an enabled type gives
        // "ShowCount:2/5, Activated:true".
        if (category != null && category.newuserImpressionCount > 0) return new AdTypeListItem(getAdType(), "ShowCount:" + showCount + "/" + category.newuserImpressionCount + ", Activated:" + isNewUserProtectionActivated());
        else return AdNetwork.super.createAdTypeUIItem();
    }

    @Override
    public String getAdInfo() {
        StringBuilder buff = new StringBuilder("\nAdType: " + getAdType() + " is enabled: " + enabled);
        for (Map.Entry<String, Placement> entry : placementMap.entrySet()) {
            if (entry.getValue() != null) buff.append(entry.getValue().getAdInfo());
        }
        return buff.toString();
    }

    @Override
    public float getEcpm(String slot) {
        AdInstance adInstance = getTopInstance(slot);
        // Uses the getTopInstance fallback, so the eCPM may come from the alternate or the default
        // placement; it is 0 when none of them has an instance.
        return adInstance == null ? 0 : adInstance.getEcpm();
    }

    public Placement getPlacement(String slot) {
        return placementMap.get(slot);
    }

    @Override
    public List<Placement> getPlacementsArray() {
        // defaultPlacement is also within the placementMap;
        return new ArrayList<>(placementMap.values());
    }

    public int getShowCount() {
        return showCount;
    }

    @Override
    public synchronized boolean hasAd(String slot) {
        // A missing or disabled requested placement returns false at once, without trying any
        // fallback.
        Placement placement = placementMap.get(slot);
        if (placement == null || !placement.isEnabled()) {
            LogTool.e("ZAD:PlacementManager ->", "no valid placement is found by type:" + getAdType() + " slot:" + slot  + " or placement is not enabled.");
            return false;
        }
        // If the alternate slot is not in the map, alternatePlacement is null and only the default
        // placement remains as a fallback.
        Placement alternatePlacement = placementMap.get(placement.getAlternate());
        // If neither the current placement, its alternate nor the default placement has an ad
        if (!placement.hasAd() && (alternatePlacement == null || !alternatePlacement.isEnabled() || !alternatePlacement.hasAd()) && (defaultPlacement == null || !defaultPlacement.hasAd())) {
            return false;
        }
        // one of these have Ad.
        return true;
    }

    public void init(AdConfigManager configManager) {
        // A disabled type loads nothing here; its placements are loaded later by setEnabled(true).
        if (enabled) {
            loadPlacements(configManager.getAdCategoryByAdType(getAdType()));
        }
    }

    @Override
    public synchronized boolean isEnabled() {
        return enabled;
    }

    public boolean isNewUserProtectionActivated() {
        // Active while the type is enabled, a positive new-user count is configured and fewer ads
        // have been shown than that count. For example, count 3 with showCount 2 gives true, and
        // showCount 3 gives false. This dereferences category, so it relies on loadPlacements
        // having run while the type is enabled.
        if (enabled && category.newuserImpressionCount > 0 && category.newuserImpressionCount > showCount) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isPlacementEnabled(String slot) {
        try {
            // An unknown slot returns false.
            if (placementMap.get(slot) != null) {
                return placementMap.get(slot).isEnabled();
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean isShowing() {
        return currentAdInstance != null && currentAdInstance.isShowing();
    }


    public void notifyAdClosed(String slot, String customParams, boolean isRewarded) {
        LogTool.i("ZAD:", "notifyAdClosed");
        for (AdListener listener : listeners) {
            listener.onAdClosed(slot, customParams, isRewarded);
        }
        // Cleared after the listeners run, so isShowing stays true while they handle the close.
        currentAdInstance = null;
    }

    public void notifyAdOpenFailed(String slot, String customParams) {
        LogTool.i("ZAD:", "notifyAdOpenFailed");
        for (AdListener listener : listeners) {
            listener.onAdOpenFailed(slot, customParams);
        }
        currentAdInstance = null;
    }

    /**
     * Leaves currentAdInstance set; only close and failure paths clear it.
     */
    public void notifyAdOpened(String slot, String customParams) {
        LogTool.i("ZAD:", "notifyAdOpened");
        for (AdListener listener : listeners) {
            listener.onAdOpened(slot, customParams);
        }
    }

    public void printAdInfo() {
        LogTool.e("ZAD:", getAdInfo());
    }

    @Override
    public void removeAdListener(AdListener adListener) {
        listeners.remove(adListener);
    }

    /**
     * Called when the type is switched on. It resets only enabled placements.
     */
    public void resetPlacementCacheTime() {
        for (Map.Entry<String, Placement> entry : placementMap.entrySet()) {
            Placement placement = entry.getValue();
            if (placement != null && placement.isEnabled()) {
                placement.resetCacheTime();
            }
        }
    }

    @Override
    public synchronized void setEnabled(boolean value) {
        // Nothing happens when the value is unchanged. Otherwise the value is written with
        // commit() before placements are loaded or cleared.
        if (this.enabled == value) {
            return;
        }
        SharedPreferences.Editor editor = preferences.edit();
        this.enabled = value;
        editor.putBoolean(getAdType(), value);
        editor.commit();

        if (value == true) {
            // Loads the placements from the current config. Because loadPlacements runs at most
            // once, a type turned off and on again keeps its original placements.
            loadPlacements(AdConfigManager.getInstance().getAdCategoryByAdType(getAdType()));
        }
        // Turning off clears the cached ads of every placement but keeps the placements in the
        // map. Turning on resets cache times instead.
        if (value == false) clearCachedAds();
        else resetPlacementCacheTime();

        LogTool.i("ZAD:PlacementManager ->", "setAdType:" + getAdType() + " " + (value ? "enabled" : "disabled"));

    }

    @Override
    public void setPlacementEnabled(String slot, boolean enabled) {
        Placement placement = placementMap.get(slot);
        if (placement != null) {
            // Default placements cannot be toggled through this method.
            if (placement.isDefault()) {
                return;
            }
            if (enabled != placement.isEnabled()) {
                placement.setEnabled(enabled);
                LogTool.i("ZAD:PlacementManager ->", "setPlacementEnabled: " + slot + " enabled: " + enabled);
            } else {
                LogTool.i("ZAD:PlacementManager ->", "setPlacementEnabled: " + slot  + " skipped.");
            }
        } else {
            LogTool.e("ZAD:PlacementManager ->", "setPlacementEnabled: %s is not exist.", slot);
        }
    }

    @Override
    public void show(String slot, String customParams) {
        printAdInfo();

        // A missing or disabled requested placement fails without trying the alternate or default
        // placement.
        Placement placement = placementMap.get(slot);
        if (placement == null) {
            notifyAdShowFailed(slot, null,"placement " + slot + " is not in placementMap.", customParams);
            return;
        }
        if (!placement.isEnabled()) {
            notifyAdShowFailed(slot, null, "placement " + slot + " is disabled.", customParams);
            return;
        }
        // first, try get the top instance from current placement.
        AdInstance topInstance = placement.pickTopAdInstance();

        if (topInstance == null) {
            // If current placement does not have instance, use its alternate.
            Placement alternatePlacement = placementMap.get(placement.getAlternate());
            // The alternate is used only if it is enabled and has a top instance. The default is
            // used only when the requested slot is not itself the default, since that placement
            // already returned nothing.
            if (alternatePlacement != null && alternatePlacement.isEnabled() && alternatePlacement.getTopAdInstance() != null) {
                topInstance = alternatePlacement.pickTopAdInstance();
            } else if (defaultPlacement != null && !placement.getSlot().equals(defaultPlacement.getSlot()) && defaultPlacement.getTopAdInstance() != null) {
                // If defaultPlacement exists and it has instance, use default placement.
                topInstance = defaultPlacement.pickTopAdInstance();
            }
        }
        // Reports the failure, then starts caching the requested placement, so a later show has a
        // chance to succeed.
        if (topInstance == null) {
            notifyAdShowFailed(slot, null,"placement " + slot + " ad instance has no ad.", customParams);
            // start caching the current placement.
            placement.cache();
            return;
        }

        // Set before show() so that isShowing and any failure callback see the instance being
        // shown.
        currentAdInstance = topInstance;
        // If the instance returns false, the failure path clears currentAdInstance, but the show
        // count below still increases.
        if (!topInstance.show(slot, customParams)) {
            notifyAdShowFailed(slot, topInstance,"Partner " + topInstance.adunit.partner + " - " + topInstance.adunit.id + ", return show failed.", customParams);
        }
        // Counts every attempt that reached an instance. updateNewUserProtection then re-evaluates
        // the threshold; for example, showCount going from 4 to 5 with a new-user count of 5 turns
        // protection off.
        setShowCount(showCount + 1);
        updateNewUserProtection();
    }

    @Override
    public void notifyAdShowFailed(String slot, AdInstance adInstance, String message, String params) {
        try {
            // Stays empty when no instance was picked, for example when the placement is missing.
            String adunitId = "";
            if (adInstance != null && adInstance.adunit != null) {
                adunitId = adInstance.adunit.id;
            }
            LogTool.e("ZAD:", String.format("Show ad: %s failed in slot: %s, because %s. with params: %s", adunitId, slot, message, params));
            for (AdListener listener : listeners) {
                listener.onAdOpenFailed(slot, params);
            }
            // track the ad open is failed.
            AdTracker adTracker = new AdTracker(getAdType() + "_show");
            adTracker.setAdInstance(adInstance)
                    .addProperty("result", false)
                    .addProperty("adType", getAdType())
                    .addProperty("slot", slot)
                    .addProperty("customParams", params)
                    .addProperty("reason", message)
                    .send();
            currentAdInstance = null;
        } catch (Exception e) {
            LogTool.e("ZAD:PlacementManager ->", e.getLocalizedMessage());
            e.printStackTrace();
        }
    }

    public void setShowCount(int showCount) {
        try {
            this.showCount = showCount;
            // Stored with apply(), so the write happens asynchronously, unlike the commit() used
            // for the enabled flag.
            preferences.edit().putInt(getAdType() + "_showCount", showCount).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Follows the fallback order of show but uses getTopAdInstance throughout. Here the default
     * fallback does not exclude the requested slot.
     */
    public AdInstance getTopInstance(String slot) {
        AdInstance topInstance = null;
        Placement placement = placementMap.get(slot);
        if (placement == null) {
            LogTool.e("ZAD:", "getTopInstance, failed, " + slot + " does not exist.");
            return null;
        }
        if (!placement.isEnabled()) {
            LogTool.e("ZAD:", "getTopInstance, failed, placement " + slot + " is not enabled. use setPlacementEnabled to set it enable.");
            return null;
        }
        topInstance = placement.getTopAdInstance();
        if (topInstance == null) {
            Placement alternatePlacement = placementMap.get(placement.getAlternate());
            if (alternatePlacement != null && alternatePlacement.isEnabled() && alternatePlacement.getTopAdInstance() != null) {
                topInstance = alternatePlacement.getTopAdInstance();
            } else if (defaultPlacement != null && defaultPlacement.getTopAdInstance() != null) {
                topInstance = defaultPlacement.getTopAdInstance();
            }
        }
        return topInstance;
    }

    public final void cacheQueuedInstances() {
        if (cacheQueue.size() > 0) {
            Iterator<AdInstance> it = cacheQueue.iterator();
            while (it.hasNext()) {
                AdInstance instance = it.next();
                // An instance whose partner is not ready stays queued for the next timer tick.
                if (!AdManager.getInstance().getPartnerManager().isPartnerIsReadyToUse(instance.adunit.partner)) {
                    continue;
                }
                instance.cache();
                // Removes through the iterator, which ConcurrentSkipListSet supports during
                // iteration; only instances that were asked to cache leave the queue.
                it.remove();
            }
        }
    }

    @Override
    public abstract String getAdType();
}
