/*
 * Adds only a height callback and gives the three AdListener methods empty defaults. An
 * implementation therefore needs only onAdHeightChanged, and a lambda fits.
 */
package com.velsavan.ad;

/**
 * Banner listener: hears the banner area's height (in pixels, 0 when hidden). The show callbacks
 * are optional.
 */
public interface AdBannerListener extends AdListener {
    /**
     * AdBannerManager calls this only when the rounded height actually changes.
     */
    void onAdHeightChanged(int newHeight);

    @Override
    default void onAdOpened(String slot, String customParams) {
    }

    @Override
    default void onAdOpenFailed(String slot, String customParams) {
    }

    @Override
    default void onAdClosed(String slot, String customParams, boolean isRewarded) {
    }
}
