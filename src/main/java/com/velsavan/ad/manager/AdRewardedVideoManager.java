/*
 * Placement manager for rewarded slots; the "rewardedVideo" type it reports decides which
 * instances AdInstanceGroup creates.
 */
package com.velsavan.ad.manager;

import android.content.Context;

public class AdRewardedVideoManager extends BasePlacementManager {
    public AdRewardedVideoManager(Context context) {
        super(context);
    }

    @Override
    public String getAdType() {
        return "rewardedVideo";
    }
}
