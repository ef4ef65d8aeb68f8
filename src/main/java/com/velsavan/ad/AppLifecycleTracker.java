/*
 * Tracks whether the app is in the foreground by counting started activities, remembers the most
 * recently resumed activity, and posts EventBus messages when an activity resumes or is destroyed.
 * The public fields are shared state that other code reads directly once the platform delivers
 * lifecycle callbacks to this tracker.
 */
package com.velsavan.ad;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.velsavan.ad.message.ActivityDestroyedMessage;
import com.velsavan.ad.message.ActivityResumedMessage;
import com.velsavan.core.LogTool;

import org.greenrobot.eventbus.EventBus;

public class AppLifecycleTracker implements Application.ActivityLifecycleCallbacks {
    public int startedCount = 0;
    /**
     * Starts as true, so the app counts as foreground before any activity has started.
     */
    public boolean appInForeground = true;
    public Activity currentActivity = null;

    public Activity getCurrentActivity(){
        return currentActivity;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    /**
     * Each time one activity is started, let's increase startedCount by 1
     * and mark the app as being in the foreground.
     */
    @Override
    public void onActivityStarted(Activity activity) {
        LogTool.d("ZAD:Lifecycle ->", activity + " : " + activity.getClass().getName() + " : " + "onActivityStarted");
        startedCount +=1;
        if (!appInForeground) {
            appInForeground = true;
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        LogTool.d("ZAD:Lifecycle ->", activity + " : " +activity.getClass().getName()+ " : " +"onActivityResumed");
        // The message is posted before currentActivity is updated, so subscribers delivered
        // synchronously during post() still read the previous activity here.
        EventBus.getDefault().post(new ActivityResumedMessage(activity));
        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        LogTool.d("ZAD:Lifecycle ->", activity + " : " +activity.getClass().getName() + " : " +"onActivityPaused");
    }

    /**
     * Each time one activity is stopped, let's decrease startedCount by 1.
     * If all the activities have been stopped, mark the app as being in the background.
     */
    @Override
    public void onActivityStopped(Activity activity) {
        LogTool.d("ZAD:Lifecycle ->", activity + " : " +activity.getClass().getName()+ " : " +"onActivityStopped");
        startedCount -=1;
        // When switching from activity A to B, B starts (count 2) before A stops (count 1), so the
        // count never reaches zero and the app stays in the foreground.
        if (!isAnyActivityStarted()) {
            appInForeground = false;
            LogTool.d("ZAD:Lifecycle ->", "App was in background.");
        }
    }

    public final boolean isAnyActivityStarted() {
        return startedCount > 0;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        LogTool.d("ZAD:Lifecycle ->", activity + " : " +"onActivityDestroyed");
        EventBus.getDefault().post(new ActivityDestroyedMessage(activity));
    }
}
