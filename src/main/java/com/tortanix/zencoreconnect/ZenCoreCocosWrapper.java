/*
 * Static helpers that forward notch queries for an activity to NotchTool and launch
 * ZenCoreNotchActivity.
 */
package com.tortanix.zencoreconnect;

import android.app.Activity;
import android.content.Intent;

import com.velsavan.core.NotchTool;
import com.velsavan.core.ui.ZenCoreNotchActivity;

public class ZenCoreCocosWrapper {
    private static final String TAG = "ZenCore, CocosWrapper(CN)";

    public static boolean hasNotchScreen(final Activity activity) {
        return NotchTool.hasNotchScreen(activity);
    }

    public static int getNotchHeight(final Activity activity) {
        return NotchTool.getNotchHeight(activity);
    }

    public static void showNotchActivity(final Activity activity) {
        // Posting through runOnUiThread lets callers on another thread start the activity; on the
        // UI thread the Runnable runs immediately.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(activity, ZenCoreNotchActivity.class);
                activity.startActivity(intent);
            }
        });
    }
}
