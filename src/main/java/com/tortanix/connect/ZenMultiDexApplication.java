/*
 * Application subclass whose onCreate only delegates to MultiDexApplication and adds no behavior
 * of its own.
 */
package com.tortanix.connect;

import androidx.multidex.MultiDexApplication;

public class ZenMultiDexApplication extends MultiDexApplication {
    private static final String TAG = "libzensdk";

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
