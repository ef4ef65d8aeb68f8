/*
 * Holds one ad type's placements and its new-user show count.
 */
package com.velsavan.ad.model.po;

import java.util.List;

/** The config section of one ad type ("interstitial", "rewardedVideo", "appOpen"). */
public class AdCategory {
    public List<AdPlacement> placements;
    /** Shows counted as a new user's; 0 turns new-user protection off. */
    public int newuserImpressionCount;
}
