/*
 * Interstitial ad instance for the debug partner that loads nothing and shows a button screen in
 * place of an ad. Caching reports success asynchronously through the ad worker handler. Showing
 * delegates to the shared debug helper with an ops object that forwards each button press to this
 * instance's base-class callbacks.
 */
package com.velsavan.ad.model.bo.debug

import com.velsavan.ad.AdManager
import com.velsavan.ad.model.AdInstanceListener
import com.velsavan.ad.model.bo.InterInstance
import com.velsavan.ad.model.po.Adunit
import com.velsavan.ad.model.po.AdunitGroup
import com.velsavan.ad.partner.debug.DebugPartnerInstance

class DebugInterInstance(
    adunit: Adunit?,
    listener: AdInstanceListener?,
    adunitGroup: AdunitGroup?,
    val partnerInstance: DebugPartnerInstance
) : InterInstance(adunit, listener, adunitGroup) {
    val debugCommon = DebugInstanceCommon(this, partnerInstance)

    /**
     * Posting rather than calling onAdLoadSucceed directly lets cacheImpl return true before the
     * success callback runs on the handler.
     */
    override fun cacheImpl(): Boolean {
        AdManager.getInstance().adWorkerHandler.post {
            onAdLoadSucceed()
        }
        return true
    }

    override fun showImpl(): Boolean {
        return debugCommon.showImpl("Debug Interstitial", object : DebugAdOps {
            override fun triggerDebugAdOpened() {
                this@DebugInterInstance.onAdOpened()
            }

            override fun triggerDebugAdOpenFailed() {
                // The reason string marks the failure as triggered from the debug screen.
                this@DebugInterInstance.onAdOpenFailed("User triggered ad_open_failed")
            }

            override fun triggerDebugAdClosed() {
                this@DebugInterInstance.onAdClosed()
            }

            override fun triggerDebugAdRewarded() {
                this@DebugInterInstance.onAdRewarded()
            }

            override fun triggerDebugAdRevenuePaid(value: Double) {
                this@DebugInterInstance.onAdRevenuePaid(value)
            }

        })
    }

    /**
     * Left empty because neither caching nor showing creates anything to release.
     */
    override fun releaseAd() {

    }

}
