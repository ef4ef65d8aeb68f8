/*
 * Placement manager for interstitial slots; the "interstitial" type it reports decides which
 * instances AdInstanceGroup creates.
 */
package com.velsavan.ad.manager;

import android.content.Context;

public class AdInterstitialManager extends BasePlacementManager {
    public AdInterstitialManager(Context context) {
        super(context);
    }

    @Override
    public String getAdType() {
        return "interstitial";
    }
}
