/*
 * Placement manager for the "appOpen" ad type. Besides the base initialization, it subscribes to
 * EventBus so that it starts caching when an app-open partner reports ready, and it ignores ready
 * messages from partners outside the configured app-open supplier set.
 */
package com.velsavan.ad.manager;

import android.content.Context;

import com.velsavan.ad.common.LogTool;
import com.velsavan.ad.message.PartnerIsReadyMessage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.Set;

public class AppOpenPlacementManager extends BasePlacementManager {
    public AppOpenPlacementManager(Context context) {
        super(context);
    }

    @Override
    public String getAdType() {
        return "appOpen";
    }

    @Override
    public void init(AdConfigManager configManager) {
        // The base init runs first, so placements exist before any ready message can trigger
        // caching. Registration is guarded against a second register call. Any EventBus exception
        // is logged and swallowed, which leaves placements loaded but without the partner-ready
        // trigger.
        super.init(configManager);
        try {
            if (!EventBus.getDefault().isRegistered(this)) {
                com.velsavan.core.LogTool.i("ZAD:", "registered subscriber for PartnerIsReadyMessage");
                EventBus.getDefault().register(this);
            }
        } catch (Exception e) {
            LogTool.e("ZAD:", e.toString());
        }
    }

    /**
     * Delivered on the main thread. cache() returns early while this ad type is disabled, so a
     * ready partner does not force caching.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void cacheWithPartnerInitialized(PartnerIsReadyMessage partnerIsReadyMessage) {
        Set<String> appOpenPartners = AdConfigManager.getInstance().getAppOpenSupplierSet();
        if (appOpenPartners.contains(partnerIsReadyMessage.getPartner().getPartnerName())) {
            LogTool.e("ZAD:", "Placement cache with app open partner init notification: " + partnerIsReadyMessage.getPartner().getAdPartner().name);
            cache();
        }
    }
}
