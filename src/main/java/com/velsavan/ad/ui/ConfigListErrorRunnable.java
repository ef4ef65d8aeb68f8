/*
 * Reports a failed admin config list load by logging the message and showing it in a dialog over
 * the callback's activity.
 */
package com.velsavan.ad.ui;

import androidx.appcompat.app.AlertDialog;

import com.velsavan.ad.common.LogTool;

/** Runs on the UI thread when the admin config list could not be loaded: logs and shows the error. */
public class ConfigListErrorRunnable implements Runnable {

    public final ConfigListCallback callback;
    public final String errorMessage;

    public ConfigListErrorRunnable(ConfigListCallback callback, String errorMessage) {
        this.callback = callback;
        this.errorMessage = errorMessage;
    }

    @Override
    public void run() {
        LogTool.e("ZAD:", "Load config list failed: " + errorMessage);
        // The dialog is built on callback.activity; its only button, ok, just dismisses it.
        new AlertDialog.Builder(callback.activity)
                .setTitle("Load config list failed")
                .setMessage(errorMessage)
                .setNegativeButton("ok", (dialog, which) -> dialog.dismiss())
                .show();
    }
}
