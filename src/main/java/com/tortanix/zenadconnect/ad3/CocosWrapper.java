/*
 * Exposes one static call that opens the ad debug view on the activity held by AdManager, and does
 * nothing when that activity is null.
 */
package com.tortanix.zenadconnect.ad3;

import android.app.Activity;

import com.velsavan.ad.AdManager;
import com.velsavan.ad.wrapper.AdWrapper;

public class CocosWrapper extends AdWrapper {
    private static final String TAG = "ZAD, CocosWrapper(CN)";

    public static void showDebugView() {
        Activity activity = AdManager.getInstance().getActivity();
        if( activity != null) {
            AdWrapper.showDebugView(activity);
        }
    }
}
