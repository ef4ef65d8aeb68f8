/*
 * Three callbacks keyed by slot name plus the caller's customParams string, which AdBannerManager
 * passes through unchanged.
 */
package com.velsavan.ad;

/**
 * Hears the show results of one ad type, registered through AdManager.add*Listener.
 */
public interface AdListener {
    void onAdOpened(String slot, String customParams);

    void onAdOpenFailed(String slot, String customParams);

    void onAdClosed(String slot, String customParams, boolean isRewarded);
}
