/*
 * Base for full-screen ads. An instance counts as ready when it is loaded, unexpired and not
 * showing. Its cache request goes through the parent placement, which loads it now or queues it
 * until the partner is ready.
 */
package com.velsavan.ad.model.bo;

import com.velsavan.ad.model.AdInstanceListener;
import com.velsavan.ad.model.po.Adunit;
import com.velsavan.ad.model.po.AdunitGroup;

/** Base of the partners' full-screen instances: interstitials, and the rewarded and app-open ones built on it. */
public abstract class InterInstance extends AdInstance {
    public InterInstance(Adunit adunit, AdInstanceListener listener, AdunitGroup adunitGroup) {
        super(adunit, listener, adunitGroup);
    }

    @Override
    public String getAdType() {
        return "interstitial";
    }

    @Override
    public boolean isReady() {
        return isLoaded && !isExpired() && !isShowing();
    }

    @Override
    public void checkAndCacheImpl() {
        getParentPlacement().cacheOrQueue(this);
    }
}
