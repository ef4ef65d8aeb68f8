/*
 * Carries the destroyed activity to EventBus subscribers as a final public field.
 */
package com.velsavan.ad.message;

import android.app.Activity;

/** Posted on EventBus when an activity of the app is destroyed. */
public class ActivityDestroyedMessage {
    public final Activity activity;

    public ActivityDestroyedMessage(Activity activity) {
        this.activity = activity;
    }
}
