/*
 * Debug ad partner that creates the debug interstitial and rewarded-video instances and passes
 * itself to each one. Initialization completes synchronously, reporting success to the listener
 * before returning. The partner also reports that it has a debug view.
 */
package com.velsavan.ad.partner.debug

import android.app.Activity
import com.velsavan.ad.model.AdInstanceListener
import com.velsavan.ad.model.bo.AdInstance
import com.velsavan.ad.model.bo.debug.DebugInterInstance
import com.velsavan.ad.model.bo.debug.DebugRVInstance
import com.velsavan.ad.model.po.AdPartner
import com.velsavan.ad.model.po.Adunit
import com.velsavan.ad.model.po.AdunitGroup
import com.velsavan.ad.partner.PartnerInstance
import com.velsavan.core.ZenApp

class DebugPartnerInstance : PartnerInstance() {
    override fun createInterstitial(
        adunit: Adunit?,
        listener: AdInstanceListener?,
        adunitGroup: AdunitGroup?
    ): AdInstance {
        return DebugInterInstance(adunit, listener, adunitGroup, this)
    }

    override fun createRewardedVideo(
        adunit: Adunit?,
        listener: AdInstanceListener?,
        adunitGroup: AdunitGroup?
    ): AdInstance {
        return DebugRVInstance(adunit, listener, adunitGroup, this)
    }

    /**
     * Reports the core app's SDK version as this partner's version.
     */
    override fun getSDKVersion(): String? {
        return ZenApp.getSdkVersion()
    }

    override fun initialize(
        activity: Activity?,
        partner: AdPartner?,
        listener: PartnerInstance.OnInitializeListener?
    ): Boolean {
        // The listener is called on the caller's thread before initialize returns. A null listener
        // is skipped, but true is still returned.
        listener?.onInitialized(true)
        return true
    }

    override fun getPartnerName(): String {
        return "zendebug"
    }

    override fun hasDebugView(): Boolean {
        return true;
    }
}
