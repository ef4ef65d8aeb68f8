/*
 * Both public queries go through getCutout, which reads the window's current insets, so the answer
 * can change after the window attaches or the screen rotates.
 */
package com.velsavan.core;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.WindowInsets;

/** The display cutout (notch) of an activity's window, from Android 9 on; none before. */
public class NotchTool {

    public static boolean hasNotchScreen(Activity activity) {
        return getCutout(activity) != null;
    }

    /** Height in px that the cutout takes at the top of the window, 0 without one. */
    public static int getNotchHeight(Activity activity) {
        DisplayCutout cutout = getCutout(activity);
        // Only the top inset is reported: a cutout on the side of a landscape screen gives 0 here
        // while hasNotchScreen is true.
        return cutout == null ? 0 : cutout.getSafeInsetTop();
    }

    // Insets exist only once the window is attached; until then no cutout is reported.
    private static DisplayCutout getCutout(Activity activity) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return null;
        }
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        return insets == null ? null : insets.getDisplayCutout();
    }
}
