/*
 * Receives a partner's bid answer, which may be the empty AdBidResponse.
 */
package com.velsavan.ad.model.bo;

public interface AdBidResponseCallback {
    void onResponse(AdBidResponse response);
}
