/*
 * Names a mediation provider and lists, as JSON objects, the networks it mediates, with an
 * optional new-user setting per ad type.
 */
package com.velsavan.ad.model.bo;

import com.google.gson.JsonObject;

import java.util.List;

/** A partner (or the SDK itself) that decides which network serves an ad. */
public interface MediationProvider {
    String getMediationName();

    List<JsonObject> getMediatedNetworksInfo();

    /** Asks the provider to protect a new user of this ad type; providers without it ignore it. */
    default void setNewUserProtectEnabled(String adType, boolean enabled) {
    }
}
