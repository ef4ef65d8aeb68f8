/*
 * Walks a view's context chain to find the activity that hosts it.
 */
package com.velsavan.core.ui;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

public class UIHelper {
    /** The activity a view lives in, found through its context wrappers; null when there is none. */
    public static Activity getActivityByView(View view) {
        Context context = view == null ? null : view.getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            // A view inflated through a theme wrapper holds a wrapper around the activity, so
            // unwrapping base contexts reaches it; the loop stops at the first context that is not
            // a wrapper.
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
