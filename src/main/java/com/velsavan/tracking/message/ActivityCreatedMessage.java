/*
 * Carries the created activity and its start intent's data to subscribers; the activity is held
 * weakly, so a copy kept on the bus does not keep a destroyed activity in memory, and get() may
 * then return null.
 */
package com.velsavan.tracking.message;

import android.app.Activity;
import android.net.Uri;

import java.lang.ref.WeakReference;

/** Posted sticky when the main activity is created, with the data of the intent that started it. */
public class ActivityCreatedMessage {
    public final WeakReference<Activity> activity;
    public final Uri intentData;

    public ActivityCreatedMessage(Activity activity, Uri intentData) {
        this.activity = new WeakReference<>(activity);
        this.intentData = intentData;
    }
}
