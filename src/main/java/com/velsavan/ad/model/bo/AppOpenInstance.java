package com.velsavan.ad.model.bo;

import com.velsavan.ad.model.AdInstanceListener;
import com.velsavan.ad.model.po.Adunit;
import com.velsavan.ad.model.po.AdunitGroup;

/** Base of the partners' app-open instances. */
public abstract class AppOpenInstance extends InterInstance {
    public AppOpenInstance(Adunit adunit, AdInstanceListener listener, AdunitGroup adunitGroup) {
        super(adunit, listener, adunitGroup);
    }

    @Override
    public String getAdType() {
        return "appOpen";
    }

    /**
     * Splash SDKs also report a render at load time: only an ad that is being shown opens. Checked
     * on the ad thread, after the show that set the show info.
     */
    @Override
    public void onAdOpened() {
        runOnAdThread(() -> {
            if (isShowing()) {
                super.onAdOpened();
            }
        });
    }
}
