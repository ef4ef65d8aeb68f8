/*
 * Callback with one method that receives the deferred deep link string, "" when there is none.
 */
package com.velsavan.tracking.provider.adjust;

/** Gets Adjust's deferred deep link (set through TKProviderAdjust.setTkAdjustListener). */
public interface TKAdjustListener {
    void onDeeplinkResponse(String deeplink);
}
