/*
 * Rewarded-video counterpart of the debug interstitial. Loading succeeds without fetching
 * anything, and showing opens the shared debug button screen, whose presses drive this instance's
 * callbacks, including the reward callback. Unlike the interstitial, it overrides getAdType with a
 * fixed value.
 */
package com.velsavan.ad.model.bo.debug

import com.velsavan.ad.AdManager
import com.velsavan.ad.model.AdInstanceListener
import com.velsavan.ad.model.bo.RVInstance
import com.velsavan.ad.model.po.Adunit
import com.velsavan.ad.model.po.AdunitGroup
import com.velsavan.ad.partner.debug.DebugPartnerInstance

class DebugRVInstance(
    adunit: Adunit?,
    listener: AdInstanceListener?,
    adunitGroup: AdunitGroup?,
    partnerInstance: DebugPartnerInstance
) : RVInstance(adunit, listener, adunitGroup) {
    val debugCommon = DebugInstanceCommon(this, partnerInstance)

    /**
     * Posts the success callback so it runs only after cacheImpl has already returned true.
     */
    override fun cacheImpl(): Boolean {
        AdManager.getInstance().adWorkerHandler.post {
            onAdLoadSucceed()
        }
        return true
    }

    override fun showImpl(): Boolean {
        // The anonymous ops object routes every button on the debug screen back to this instance
        // rather than to the helper.
        return debugCommon.showImpl("Debug RewardedVideo", object : DebugAdOps {
            override fun triggerDebugAdOpened() {
                this@DebugRVInstance.onAdOpened()
            }

            override fun triggerDebugAdOpenFailed() {
                this@DebugRVInstance.onAdOpenFailed("User triggered ad_open_failed")
            }

            override fun triggerDebugAdClosed() {
                this@DebugRVInstance.onAdClosed()
            }

            override fun triggerDebugAdRewarded() {
                this@DebugRVInstance.onAdRewarded()
            }

            override fun triggerDebugAdRevenuePaid(value: Double) {
                this@DebugRVInstance.onAdRevenuePaid(value)
            }
        })
    }

    /**
     * Returns the same type string whatever adunit or group the instance was built with.
     */
    override fun getAdType(): String {
        return "rewardedVideo"
    }

    /**
     * Left empty because no resources are created by caching or showing.
     */
    override fun releaseAd() {

    }
}
