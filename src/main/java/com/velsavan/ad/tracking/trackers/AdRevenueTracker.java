/*
 * Builds the revenue event of one ad impression. The revenue accumulates in the base tracker.
 * setAdInstance adds source, network, unit and placement, taken from the mediation info when there
 * is one and from the adunit otherwise.
 */
package com.velsavan.ad.tracking.trackers;

import android.content.Context;

import com.velsavan.ad.model.ZMediationInfo;
import com.velsavan.ad.model.bo.AdInstance;
import com.velsavan.tracking.model.bo.TKProvider;

/**
 * The "<adType>_revenue_paid" event of one paid impression, with the ad revenue fields that
 * attribution providers read. Revenue not yet sent (e.g. the app died first) is kept and goes out
 * with the next one.
 */
public class AdRevenueTracker extends AdRevenueAccuTracker {
    /** Adjust's ad revenue source for ads served without a mediation. */
    private static final String SOURCE_PUBLISHER = "publisher_sdk";

    public AdRevenueTracker(String adType, Context context) {
        super(0, adType + "_revenue_paid", context);
    }

    public AdRevenueTracker setRevenue(double revenue) {
        // Adds to the accumulated amount rather than replacing it, and returns this for chaining.
        addRevenue(revenue);
        return this;
    }

    @Override
    public AdTracker setAdInstance(AdInstance adInstance) {
        super.setAdInstance(adInstance);
        if (adInstance != null) {
            ZMediationInfo info = adInstance.getMediationInfo();
            // Without mediation info the adunit's own fields are used. For example, an adunit with
            // partner X and id Y reports source publisher_sdk, network X and unit Y.
            addProperty(TKProvider.PARAM_SOURCE, info != null ? info.getAdPlatform() : SOURCE_PUBLISHER);
            addProperty(TKProvider.PARAM_NETWORK, info != null ? info.getNetworkName() : adInstance.adunit.partner);
            addProperty(TKProvider.PARAM_UNIT, info != null ? info.getAdUnitIdentifier() : adInstance.adunit.id);
            if (adInstance.adShowInfo != null) {
                addProperty(TKProvider.PARAM_PLACEMENT, adInstance.adShowInfo.slot);
            }
        }
        return this;
    }
}
