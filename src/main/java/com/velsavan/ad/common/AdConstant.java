/*
 * Holds the fixed, ordered list of ad type names: appOpen, interstitial, rewardedVideo, banner.
 */
package com.velsavan.ad.common;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class AdConstant {
    /**
     * Unmodifiable, so callers of getAllAdTypes cannot change the shared list.
     */
    private static final List<String> ALL_AD_TYPES =
            Collections.unmodifiableList(Arrays.asList("appOpen", "interstitial", "rewardedVideo", "banner"));

    /** Every ad type name, as AdManager keys its managers. */
    public static List<String> getAllAdTypes() {
        return ALL_AD_TYPES;
    }
}
