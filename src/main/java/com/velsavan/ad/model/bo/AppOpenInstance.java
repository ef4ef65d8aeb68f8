/*
 * Reuses the full-screen readiness and caching of InterInstance for app-open ads, changing only
 * the ad type it reports to "appOpen".
 */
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
}
