/*
 * Gives engine scripts a static entry point to AdManager's debug view without needing the
 * singleton.
 */
package com.velsavan.ad.wrapper;

import android.app.Activity;

import com.velsavan.ad.AdManager;

/**
 * Static ad calls for the game's scripts; engine wrappers extend it.
 */
public class AdWrapper {
    public static void showDebugView(Activity activity) {
        AdManager.getInstance().showDebugView(activity);
    }
}
