/*
 * Carries the resumed activity to EventBus subscribers, which read it through getActivity.
 */
package com.velsavan.ad.message;

import android.app.Activity;

/** Posted on EventBus when an activity of the app resumes. */
public class ActivityResumedMessage {
    private final Activity activity;

    public ActivityResumedMessage(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }
}
