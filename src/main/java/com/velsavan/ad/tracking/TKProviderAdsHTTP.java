/*
 * Only the provider name differs from TKProviderSdkHTTP; every upload step is inherited unchanged.
 */
package com.velsavan.ad.tracking;

import com.velsavan.tracking.provider.sdkhttp.TKProviderSdkHTTP;

/**
 * The ad events' provider "adsHTTP": uploads each ad event to the backend's events API, as the
 * SDK's own uploads are.
 */
public class TKProviderAdsHTTP extends TKProviderSdkHTTP {
    @Override
    public String getProviderName() {
        return "adsHTTP";
    }
}
