/*
 * A bid answer with no fields; createEmptyBidResponse makes a fresh one on each call.
 */
package com.velsavan.ad.model.bo;

/** A partner's answer to a bid request; the empty one carries no bid. */
public class AdBidResponse {
    public static AdBidResponse createEmptyBidResponse() {
        return new AdBidResponse();
    }
}
