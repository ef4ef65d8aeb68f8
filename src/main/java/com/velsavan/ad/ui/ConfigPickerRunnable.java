/*
 * Runs on the UI thread and shows a dialog that lists the loaded configs as
 * experiment_name:adgroup_name. Tapping an entry asks AdConfigManager to fetch that config, and
 * ConfigLoadedRestarter restarts the app if the fetch succeeds.
 */
package com.velsavan.ad.ui;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.velsavan.ad.common.LogTool;
import com.velsavan.ad.manager.AdConfigListLoader;
import com.velsavan.ad.manager.AdConfigManager;
import com.velsavan.core.R;

import java.util.List;

public class ConfigPickerRunnable implements Runnable {

    public final ConfigListCallback callback;
    public final List configs;

    public ConfigPickerRunnable(ConfigListCallback callback, List configs) {
        this.callback = callback;
        this.configs = configs;
    }

    private void selectConfig(List configs, Activity activity, DialogInterface dialog, int which) {
        // Rejects an index at or past the end of the list. For example, which 3 with three configs
        // logs an error and returns.
        if (configs.size() <= which) {
            LogTool.e("ZAD:", "Selected config index out of range.");
            return;
        }
        AdConfigListLoader.ConfigInfo selectedConfig = (AdConfigListLoader.ConfigInfo) configs.get(which);
        // The restarter receives this runnable and the activity; only a successful load leads to
        // the restart.
        AdConfigManager.getInstance().getAdConfigByConfigInfo(selectedConfig, new ConfigLoadedRestarter(this, activity));
    }


    @Override
    public void run() {
        String[] items = new String[this.configs.size()];
        // items[i] is built from configs.get(i), so the dialog's which index maps straight back to
        // the same list position.
        for (int icfg = 0; icfg < this.configs.size(); icfg ++) {
            AdConfigListLoader.ConfigInfo cfg = (AdConfigListLoader.ConfigInfo)this.configs.get(icfg);
            items[icfg] = cfg.experiment_name + ":" + cfg.adgroup_name;
        }
        AlertDialog.Builder builder =
                new AlertDialog.Builder(callback.activity, R.style.Theme_AppCompat_Dialog);
        builder.setTitle("Pick a config:");
        List configs = this.configs;
        Activity activity = this.callback.activity;
        builder.setItems(items,(dialog, which) -> {
            this.selectConfig(configs, activity, dialog, which);
        });
        builder.show();
    }
}
