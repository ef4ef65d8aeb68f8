/*
 * Factory that AdInstanceGroup calls per adunit, picking the method by the placement's ad type.
 * Interstitial, rewarded and app-open instances also receive the adunit group, while banners do
 * not. A null result leaves the adunit without an instance until the group's next cache.
 */
package com.velsavan.ad.partner;

import com.velsavan.ad.model.AdInstanceListener;
import com.velsavan.ad.model.bo.AdInstance;
import com.velsavan.ad.model.po.Adunit;
import com.velsavan.ad.model.po.AdunitGroup;

/** Makes the ad instance of an adunit; null when its partner cannot. */
public interface InstanceCreator {
    AdInstance createInterstitial(Adunit adunit, AdInstanceListener listener, AdunitGroup adunitGroup);

    AdInstance createRewardedVideo(Adunit adunit, AdInstanceListener listener, AdunitGroup adunitGroup);

    AdInstance createAppOpen(Adunit adunit, AdInstanceListener listener, AdunitGroup adunitGroup);

    AdInstance createBanner(Adunit adunit, AdInstanceListener listener);
}
