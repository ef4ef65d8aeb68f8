/*
 * Groups adunits with a per-load timeout in seconds, a float such as 7.5; the list may be null,
 * which AdInstanceGroup checks.
 */
package com.velsavan.ad.model.po;

import java.util.List;

/** Adunits that are cached together, with the load timeout of each. */
public class AdunitGroup {
    public float adLoadTimeOutSec;
    public List<Adunit> adunits;

    @Override
    public String toString() {
        return "AdunitGroup{adLoadTimeOutSec=" + adLoadTimeOutSec + ", adunits=" + adunits + "}";
    }
}
