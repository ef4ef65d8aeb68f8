/*
 * Records one show: the slot, the caller's custom parameters as given, and a showTime the caller
 * supplies, all fixed at construction.
 */
package com.velsavan.ad.model.bo;

/** One show request: its slot, the caller's parameters and when it was shown. */
public class AdShowInfo {
    public final String slot;
    public final String customParams;
    public final long showTime;

    public AdShowInfo(String slot, String customParams, long showTime) {
        this.slot = slot;
        this.customParams = customParams;
        this.showTime = showTime;
    }

    @Override
    public String toString() {
        return "AdShowInfo{slot=" + slot + ", customParams=" + customParams + ", showTime=" + showTime + "}";
    }
}
