/*
 * Builds a debug screen for an ad instance: a list of buttons that fire ad lifecycle callbacks on
 * demand, each followed by a short toast, plus a button that closes the screen. The caller's
 * DebugAdOps decides which instance those callbacks reach. The list is handed to a common list
 * activity launched from the ad manager's current activity.
 */
package com.velsavan.ad.model.bo.debug

import android.widget.Toast
import com.velsavan.ad.AdManager
import com.velsavan.ad.model.bo.AdInstance
import com.velsavan.ad.partner.debug.DebugPartnerInstance
import com.velsavan.core.ui.UIHelper
import com.velsavan.core.ui.ZenCommonListActivity
import com.velsavan.core.ui.listview.ButtonItem
import com.velsavan.core.ui.listview.SectionItem

class DebugInstanceCommon(
    val instance: AdInstance,
    val partnerInstance: DebugPartnerInstance
) {

    /**
     * Returns true as soon as the list activity has been started. The title feeds both the section
     * header and the activity title.
     */
    fun showImpl(title: String, debugAdOps: DebugAdOps): Boolean {
        val commonItems: MutableList<Any?> = mutableListOf()

        commonItems.add(SectionItem("Debug Ad $title"))
        commonItems.add(ButtonItem("Trigger AdOpened") {
            debugAdOps.triggerDebugAdOpened()
            Toast.makeText(it.context, "AdOpened Callback triggered!", Toast.LENGTH_SHORT).show()
        })
        commonItems.add(ButtonItem("Trigger AdOpenFailed") {
            debugAdOps.triggerDebugAdOpenFailed()
            Toast.makeText(it.context, "AdOpenFailed Callback triggered!", Toast.LENGTH_SHORT).show()
        })

        commonItems.add(ButtonItem("Trigger AdRewarded") {
            debugAdOps.triggerDebugAdRewarded()
            Toast.makeText(it.context, "AdRewarded Callback triggered!", Toast.LENGTH_SHORT).show()
        })
        commonItems.add(ButtonItem("Trigger AdRevenuePaid") {
            // Each press reports the same fixed revenue of 0.1.
            debugAdOps.triggerDebugAdRevenuePaid(0.1)
            Toast.makeText(it.context, "AdRevenuePaid Callback triggered!", Toast.LENGTH_SHORT).show()
        })

        commonItems.add(ButtonItem("Trigger AdClosed") {
            debugAdOps.triggerDebugAdClosed()
            Toast.makeText(it.context, "AdClosed Callback triggered!", Toast.LENGTH_SHORT).show()
        })
        commonItems.add(ButtonItem("Close Ad") {
            // Finds the activity hosting the pressed button and finishes it. No closed callback
            // fires here, so AdClosed must be triggered with its own button if the caller needs
            // it.
            val activity = UIHelper.getActivityByView(it)
            activity?.finish()
        })
        ZenCommonListActivity.startCommonListActivity(commonItems, title, AdManager.getInstance().activity)
        return true
    }

}
