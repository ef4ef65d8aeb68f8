/*
 * Receives the result of an admin config list load and hands it to the activity's UI thread,
 * either as a config picker dialog or as an error message runnable.
 */
package com.velsavan.ad.ui;

import android.app.Activity;

import com.velsavan.ad.manager.AdConfigListLoader;

import java.util.List;

public class ConfigListCallback implements AdConfigListLoader.OnConfigListLoadedListener {

    public final ZenAdConfigFragment fragment;
    public final Activity activity;

    public ConfigListCallback(ZenAdConfigFragment fragment, Activity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public void onConfigListLoaded(List<AdConfigListLoader.ConfigInfo> list) {
        // The loader runs on an executor, so the dialog must be posted through runOnUiThread
        // rather than built here.
        activity.runOnUiThread(new ConfigPickerRunnable(this, list));
    }

    @Override
    public void onError(String message) {
        activity.runOnUiThread(new ConfigListErrorRunnable(this, message));
    }
}
