/*
 * Adds a reward flag to the full-screen instance. onAdRewarded sets it before passing the event
 * on, and resetAdStatus clears it before the base reset, so isRewarded tells whether the current
 * ad has earned its reward.
 */
package com.velsavan.ad.model.bo;

import com.velsavan.ad.model.AdInstanceListener;
import com.velsavan.ad.model.po.Adunit;
import com.velsavan.ad.model.po.AdunitGroup;

/** Base of the partners' rewarded video instances: a show is rewarded once onAdRewarded came. */
public abstract class RVInstance extends InterInstance {
    private volatile boolean rewarded = false;

    public RVInstance(Adunit adunit, AdInstanceListener listener, AdunitGroup adunitGroup) {
        super(adunit, listener, adunitGroup);
    }

    @Override
    public String getAdType() {
        return "rewardedVideo";
    }

    @Override
    public boolean isRewarded() {
        return rewarded;
    }

    @Override
    public void onAdRewarded() {
        rewarded = true;
        super.onAdRewarded();
    }

    /** Each load starts unrewarded. */
    @Override
    public void resetAdStatus() {
        rewarded = false;
        super.resetAdStatus();
    }
}
