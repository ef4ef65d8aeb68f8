/*
 * Device facts: the user's country, found by falling back from SIM to network to locale, and the
 * total RAM, read through ActivityManager from the application context.
 */
package com.velsavan.core.util;

import android.app.ActivityManager;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.velsavan.core.ZenApp;

import java.util.Locale;

public class DeviceTool {

    /** Upper-case ISO country: the SIM's, else the network's, else the locale's. */
    public static String getCountryCode(Context context) {
        String country = null;
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony != null) {
            country = telephony.getSimCountryIso();
            // An empty SIM value moves on to the network's country.
            if (TextUtils.isEmpty(country)) {
                country = telephony.getNetworkCountryIso();
            }
        }
        if (TextUtils.isEmpty(country)) {
            // This is the last fallback. A locale without a country gives an empty result.
            country = Locale.getDefault().getCountry();
        }
        // Locale.US fixes the case mapping whatever the device language, so "us" becomes "US".
        return country.toUpperCase(Locale.US);
    }

    /** Total RAM of the device in MB, 0 when unknown. */
    public static long getMemorySizeInMB() {
        Context context = ZenApp.INSTANCE.getApplication();
        ActivityManager manager = context == null ? null : (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A missing application or service gives 0 rather than an exception.
        if (manager == null) {
            return 0;
        }
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(info);
        // Integer division drops the remainder, so 4,294,967,295 bytes gives 4095, not 4096.
        return info.totalMem / (1024 * 1024);
    }
}
