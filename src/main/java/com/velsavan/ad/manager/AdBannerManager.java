/*
 * Banner state kept in two independent flags: enabled, which is persisted and controls loading,
 * and shown, which is in memory and says whether an ad should be on screen. init and setEnabled
 * build the single placement once. cache keeps ads loading and, when the banner is shown but
 * nothing is showing, puts the top ad up. showBanner and hideBanner switch the reported height
 * between the predefined value and 0, and setHeightInPixels notifies listeners only on a change.
 * Placement-name arguments of the AdNetwork methods are ignored, since there is only one
 * placement.
 */
package com.velsavan.ad.manager;

import android.app.Activity;
import android.content.SharedPreferences;

import com.velsavan.ad.AdBannerListener;
import com.velsavan.ad.AdListener;
import com.velsavan.ad.AdManager;
import com.velsavan.ad.model.bo.AdInstance;
import com.velsavan.ad.model.bo.Placement;
import com.velsavan.ad.model.po.AdPlacement;
import com.velsavan.core.LogTool;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The banner, from the config's "banner2": one placement (the slot "default", else the first).
 * showBanner opens the banner area, as high as banner2's bannerHeightMode, and puts the best
 * loaded banner ad in it; AdBannerListeners hear the area's height in pixels whenever it changes
 * (0 once hidden). The enabled flag is kept under "banner" in the local settings.
 */
public class AdBannerManager implements AdNetwork {
    private static final String TAG = "ZAD:AdBannerManager ->";

    private final SharedPreferences preferences;
    /**
     * Copy-on-write, so listeners can add or remove themselves while being notified.
     */
    private final List<AdListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Read from preferences under the key banner and false when never stored, so banners start
     * disabled on a fresh install.
     */
    private boolean enabled;
    private Placement placement;
    /**
     * The ad shown last; hideBanner clears it, and isShowing asks it whether it is still on
     * screen.
     */
    private AdInstance currentAdInstance;
    /**
     * Stays true after showBanner even when no ad could be shown, so cache fills the area later.
     */
    private boolean shown = false;
    /**
     * Last height sent to listeners, already rounded; 0 while hidden.
     */
    private int heightInPixels = 0;

    public AdBannerManager(SharedPreferences localSettings) {
        preferences = localSettings;
        enabled = preferences.getBoolean(getAdType(), false);
    }

    public void init(AdConfigManager configManager) {
        // A disabled manager loads nothing here; setEnabled(true) loads the placement later.
        if (enabled) {
            loadPlacement(configManager);
        }
    }

    private void loadPlacement(AdConfigManager configManager) {
        // The placement is built only once; later calls, such as from setEnabled, return here.
        if (placement != null) {
            return;
        }
        Map<String, AdPlacement> banner2 = configManager.getBanner2Map();
        // Prefers the slot default. Otherwise it takes the first entry the map's iterator yields,
        // so with no default the choice follows the map's order.
        AdPlacement config = banner2.containsKey("default") ? banner2.get("default")
                : (banner2.isEmpty() ? null : banner2.values().iterator().next());
        // With no usable entry, placement stays null, and every method that needs it then returns
        // false or 0, or does nothing.
        if (config == null || config.adunitGroup == null) {
            LogTool.e(TAG, "No banner2 placement in the ad config.");
            return;
        }
        placement = new Placement(getAdType(), null, config);
        placement.setEnabled(true);
        cache();
    }

    public Placement getPlacement() {
        return placement;
    }

    /** Loads banner ads while enabled, and fills a shown banner area that has no ad. */
    public void cache() {
        if (!enabled || placement == null) {
            return;
        }
        // Runs even while the banner is hidden, so an ad can be ready before showBanner is called.
        placement.checkAndCacheWithTimer();
        // Fills the area when the banner was shown before any ad had loaded.
        if (shown && !isShowing()) {
            showTopInstance();
        }
    }

    /**
     * floatingPosition and placeholder are only logged. The area is reported at the predefined
     * height at once, even when disabled or when nothing has loaded.
     */
    public void showBanner(int floatingPosition, Activity placeholder) {
        LogTool.d(TAG, "showBanner at position %d over %s", floatingPosition, placeholder);
        shown = true;
        setHeightInPixels(getPredefinedBannerHeightInPixels());
        if (enabled && placement != null) {
            showTopInstance();
        }
    }

    public void hideBanner() {
        shown = false;
        if (currentAdInstance != null) {
            // The instance is reset before the reference is dropped; then height 0 is reported.
            currentAdInstance.resetAdStatus();
            currentAdInstance = null;
        }
        setHeightInPixels(0);
    }

    private void showTopInstance() {
        AdInstance top = placement.pickTopAdInstance();
        // currentAdInstance changes only when show returns true; a failed show keeps the previous
        // instance.
        if (top != null && top.show(placement.getSlot(), null)) {
            currentAdInstance = top;
        }
    }

    public boolean isShown() {
        return shown;
    }

    @Override
    public boolean isShowing() {
        return currentAdInstance != null && currentAdInstance.isShowing();
    }

    /** In dp; 0 while hidden. */
    public float getBannerHeight() {
        // Reads the mode from the AdConfigManager singleton on each call; for example, a 50 dp
        // mode gives 50 while shown.
        return shown ? AdConfigManager.getInstance().getBannerHeightMode().heightDp : 0;
    }

    /** 0 while hidden. */
    public float getBannerHeightInPixels() {
        // Returns the stored rounded value, which can differ from the predefined height; for
        // example, 50 dp at density 2.625 gives 131.25 predefined but 131 here.
        return heightInPixels;
    }

    public float getPredefinedBannerHeightInPixels() {
        // Needs the AdManager context; the result is dp times density, so 50 dp at density 2 gives
        // 100 px.
        float density = AdManager.getInstance().getContext().getResources().getDisplayMetrics().density;
        return AdConfigManager.getInstance().getBannerHeightMode().heightDp * density;
    }

    private void setHeightInPixels(float height) {
        // Rounded to whole pixels before the comparison; for example, 100.4 after 100 counts as no
        // change and notifies nobody.
        int newHeight = Math.round(height);
        if (newHeight == heightInPixels) {
            return;
        }
        heightInPixels = newHeight;
        for (AdListener listener : listeners) {
            // Plain AdListeners registered in the same list are skipped here.
            if (listener instanceof AdBannerListener) {
                ((AdBannerListener) listener).onAdHeightChanged(newHeight);
            }
        }
    }

    @Override
    public String getAdType() {
        return "banner";
    }

    @Override
    public void addAdListener(AdListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeAdListener(AdListener listener) {
        listeners.remove(listener);
    }

    @Override
    public boolean hasAd(String placementName) {
        return placement != null && placement.hasAd();
    }

    @Override
    public void show(String placementName, String customParams) {
        // The generic show has no position or activity, so it passes 0 and null and drops
        // customParams.
        showBanner(0, null);
    }

    @Override
    public float getEcpm(String placementName) {
        // The top instance's eCPM, or 0 when there is no placement or no top instance.
        AdInstance top = placement == null ? null : placement.getTopAdInstance();
        return top == null ? 0 : top.getEcpm();
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Repeated values return early, so preferences are written only on a real change.
        if (this.enabled == enabled) {
            return;
        }
        this.enabled = enabled;
        // commit writes the flag synchronously on the calling thread.
        preferences.edit().putBoolean(getAdType(), enabled).commit();
        if (enabled) {
            // Uses the AdConfigManager singleton, not the manager passed to init.
            loadPlacement(AdConfigManager.getInstance());
        } else if (placement != null) {
            // Disabling clears the loaded ads but keeps the placement, and it does not hide a
            // banner already shown.
            placement.clearCachedAds();
        }
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public boolean isPlacementEnabled(String placementName) {
        return placement != null && placement.isEnabled();
    }

    @Override
    public void setPlacementEnabled(String placementName, boolean enabled) {
        if (placement != null) {
            // This flag lives on the placement, separate from the manager's enabled flag; without
            // a placement, nothing happens.
            placement.setEnabled(enabled);
        }
    }

    @Override
    public String getAdInfo() {
        // Debug text beginning with a newline, followed by the placement's own info when a
        // placement exists.
        return "\nAdType: banner is enabled: " + enabled + " shown: " + shown + " height: " + heightInPixels + "px"
                + (placement == null ? "" : placement.getAdInfo());
    }

    @Override
    public List<Placement> getPlacementsArray() {
        // A fresh list on each call, holding either nothing or the single placement.
        List<Placement> placements = new ArrayList<>();
        if (placement != null) {
            placements.add(placement);
        }
        return placements;
    }

    @Override
    public void notifyAdShowFailed(String slot, AdInstance adInstance, String message, String params) {
        // Logs, then tells every registered listener, plain AdListeners included, through
        // onAdOpenFailed with the given params.
        LogTool.e(TAG, "Show banner failed in slot %s: %s", slot, message);
        for (AdListener listener : listeners) {
            listener.onAdOpenFailed(slot, params);
        }
    }
}
