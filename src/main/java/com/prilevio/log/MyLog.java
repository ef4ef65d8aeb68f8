/*
 * Every method checks one static flag and drops the message when the flag is off.
 */
package com.prilevio.log;

import android.util.Log;

/**
 * The shell's logger: passes to android.util.Log only while the app is debuggable
 * (BaseMain sets the flag from the manifest's debuggable flag).
 */
public class MyLog {

    /**
     * Starts false, so messages logged before setDebuggable are dropped, even in a debuggable
     * build.
     */
    private static boolean sDebuggable = false;

    public static void setDebuggable(boolean debuggable) {
        sDebuggable = debuggable;
    }

    public static void i(String tag, String msg) {
        if (sDebuggable) {
            Log.i(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (sDebuggable) {
            Log.d(tag, msg);
        }
    }

    public static void v(String tag, String msg) {
        if (sDebuggable) {
            Log.v(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (sDebuggable) {
            Log.e(tag, msg);
        }
    }
}
