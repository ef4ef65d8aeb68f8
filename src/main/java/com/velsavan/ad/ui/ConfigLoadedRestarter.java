/*
 * When a config loads successfully, shows a toast and kills the app's own process three seconds
 * later, so the new ad config takes effect on the next launch. A failed load does nothing here.
 */
package com.velsavan.ad.ui;

import android.app.Activity;
import android.os.Handler;

import com.google.gson.JsonObject;
import com.velsavan.core.config.loader.ZenConfigLoaderBase;
import com.velsavan.core.util.AlertDialogUtil;

public class ConfigLoadedRestarter implements ZenConfigLoaderBase.OnConfigLoadedListener {

    public final ConfigPickerRunnable picker;
    public final Activity activity;

    public ConfigLoadedRestarter(ConfigPickerRunnable picker, Activity activity) {
        this.picker = picker;
        this.activity = activity;
    }

    @Override
    public void onConfigLoaded(boolean success, JsonObject configJson, String errorMsg) {
        if (success) {
            AlertDialogUtil.toastMessage("ad config update successfully, restart app to activate! (App will be restarted in 3 seconds.)", this.activity);
            // Kill the process after 3 seconds
            new Handler(this.activity.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            },3000);
        }
    }
}
