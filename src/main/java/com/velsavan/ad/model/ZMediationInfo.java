/*
 * Describes the network that served one mediated impression: platform, network, format, adunit id
 * and USD revenue, plus a JSON form of the same.
 */
package com.velsavan.ad.model;

import com.google.gson.JsonObject;

/** What a mediation partner reports about the network that served an ad. */
public interface ZMediationInfo {
    String getAdPlatform();

    String getNetworkName();

    String getAdFormat();

    String getAdUnitIdentifier();

    /** Revenue of one impression, in USD. */
    double getRevenue();

    JsonObject toJson();
}
