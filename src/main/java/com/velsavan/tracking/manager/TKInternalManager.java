/*
 * Routes an SDK-internal event to the sdkHTTP provider only, through
 * TKManager.trackEventByProvider, so no other provider receives it.
 */
package com.velsavan.tracking.manager;

import com.velsavan.tracking.TKConstants;
import com.velsavan.tracking.model.po.TKEvent;

/** The SDK's own events, uploaded only through its HTTP provider ("sdkHTTP"). */
public class TKInternalManager {
    public static void trackSDKEventWithSdkHttp(TKEvent event) {
        TKManager.getInstance().trackEventByProvider(TKConstants.ZENTRACKING_PROVIDER_SDK_HTTP, event);
    }
}
