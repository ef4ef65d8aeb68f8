/*
 * Adds nothing to AdInstanceGroup; its own type is what lets code tell bidding groups apart.
 */
package com.velsavan.ad.model.bo;

import com.velsavan.ad.model.po.AdunitGroup;

/** An instance group whose placement BiddingManager caches on its own bidding round. */
public class BidInstanceGroup extends AdInstanceGroup {
    public BidInstanceGroup(Placement placement, AdunitGroup adunitGroup) {
        super(placement, adunitGroup);
    }
}
