package com.velsavan.core;

import android.app.Activity;

/**
 * Callbacks of {@link com.velsavan.core.ui.ZenHTMLActivity}, all on the main thread.
 */
public abstract class ZenHTMLListener {
    /** The page reported a result (see ZenHTMLActivity); activity is the dialog showing it. */
    public abstract void onHTMLResult(String method, Activity activity);

    /** The page could not be loaded. */
    public abstract void onFailure(String err);

    /** The page at url finished loading without an error. */
    public void onLoadFinish(String url) {
    }
}
