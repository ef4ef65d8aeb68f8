/*
 * Derives the ad-config endpoint from the manager's server URL on every read.
 */
package com.velsavan.ad.common

import com.velsavan.ad.AdManager

object Configs {
    val adConfigApiUrl: String
        get() = AdManager.getInstance().adConfigServerUrl + "/api3/ad_config"
}
