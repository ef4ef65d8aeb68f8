/*
 * Callbacks an ad instance makes on its listener during load, show and close. AdInstanceGroup
 * implements them, logging each one and caching the instance again when its ad closes.
 */
package com.velsavan.ad.model;

import com.velsavan.ad.model.bo.AdError;
import com.velsavan.ad.model.bo.AdInstance;

/** Hears the lifecycle of the ad instances it is given to. */
public interface AdInstanceListener {
    void onAdLoadSucceed(AdInstance instance);

    void onAdLoadFailed(AdInstance instance, AdError error);

    void onAdOpened(AdInstance instance);

    void onAdOpenFailed(AdInstance instance, String message);

    void onAdClicked(AdInstance instance);

    void onAdRewarded(AdInstance instance);

    void onAdClosed(AdInstance instance);
}
