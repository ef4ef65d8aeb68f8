/*
 * Lets the debug screen fire each lifecycle event, and a paid revenue amount, on an instance by
 * hand.
 */
package com.velsavan.ad.model.bo.debug

/** The callbacks the debug ad screen's buttons fire on its instance. */
interface DebugAdOps {
    fun triggerDebugAdOpened()
    fun triggerDebugAdOpenFailed()
    fun triggerDebugAdClosed()
    fun triggerDebugAdRewarded()
    fun triggerDebugAdRevenuePaid(value: Double)
}
