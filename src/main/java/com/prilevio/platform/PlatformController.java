/*
 * Holds the store platform name and the app's package name, and builds store links from them.
 * initPlatformController must run first: it picks the Google Play or Amazon URL prefixes, and
 * getAppHttplink and openAppLink append the package name to the chosen prefix.
 */
package com.prilevio.platform;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.prilevio.BaseMain;
import com.prilevio.log.MyLog;

public class PlatformController {
    private static final String TAG = "PlatformController";
    public static final String PLATFORM_GOOGLE = "google";
    public static final String PLATFORM_AMAZON = "amazon";
    public static final String PLATFORM_OFFICIAL = "official";

    private static final String GOOGLE_APP_URL = "market://details?id=";
    private static final String GOOGLE_APP_HTTP_URL = "https://play.google.com/store/apps/details?id=";
    private static final String AMAZON_APP_URL = "http://www.amazon.com/gp/mas/dl/android?p=";
    private static String mCurAppUrl = GOOGLE_APP_URL;
    private static String mCurAppHttpURL = GOOGLE_APP_HTTP_URL;
    
    private static String mPlatform = "UNKNOWN";
    private static String APP_PNAME;
    
    public static void initPlatformController(Context context, String platformName) {
        mPlatform = platformName;
        APP_PNAME = context.getPackageName();
        // mPlatform must be non-null here. Any name other than "google" or "amazon" leaves the
        // prefixes as they were, and they start as Google's.
        if (getCurrentPlatform().equals(PLATFORM_GOOGLE)) {
            mCurAppUrl = GOOGLE_APP_URL;
            mCurAppHttpURL = GOOGLE_APP_HTTP_URL;
        } else if (getCurrentPlatform().equals(PLATFORM_AMAZON)) {
            mCurAppUrl = AMAZON_APP_URL;
            // Amazon uses one http URL for both the app link and the web link.
            mCurAppHttpURL = AMAZON_APP_URL;
        }
    }
    
    public static String getCurrentPlatform() {
        return mPlatform;
    }
    
    public static String getAppHttplink() {
        // Returns the prefix plus the package name; before initPlatformController runs, APP_PNAME
        // is null and the string ends in "null".
        return mCurAppHttpURL + APP_PNAME;
    }
    
    public static void openAppLink() {
        BaseMain.getInstance().runOnGLThread(new Runnable() {
            public void run() {
                // Failures such as no app handling the market: scheme are logged, not rethrown.
                try {
                    BaseMain.getInstance().startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(mCurAppUrl + APP_PNAME)));
                } catch (Exception e) {
                    MyLog.e("OpenURL", e.toString());
                }
            }
        });
    }
}
