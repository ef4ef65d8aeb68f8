/*
 * Exposes device and app services to a script layer through static methods: a mail composer, the
 * store page, a URL viewer, screen orientation, battery level, uptime and locale country. They
 * share one Activity stored by init, and every method except getSystemUpTime and getCountryCode
 * reads it, so init must run first. sendMail, rateApp and openUrl post their work through
 * TortaNix.AsyncRunOnUiThread. The getters and setDeviceOrientation run on the caller's thread.
 */
package com.prirovik.libzensdkjs;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.util.Log;

import com.brilano.tortanix.TortaNix;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class JSZenSystemService {

    static final String TAG = "JSZenSystemService";

    /**
     * Shared by every Activity-based method and null until init stores it.
     */
    private static Activity mActivity;
    /**
     * Returns null instead of throwing on malformed JSON, so sendMail can simply stop without
     * opening anything.
     */
    private static final JSONObject parseJson(String json) {
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }

    private static final String getMarketUrl() {
        StringBuilder builder = new StringBuilder();
        builder.append("market://details?id=");
        builder.append(mActivity.getPackageName());
        return builder.toString();
    }

    public static final void init(Activity activity) {
        mActivity = activity;
    }

    /**
     * Expects a JSON object with address, title and body. A missing key makes getString throw, and
     * the catch below only prints the trace, so no composer opens.
     */
    public static final void sendMail(final String param) {
        TortaNix.AsyncRunOnUiThread(new Runnable() {
            public void run() {
                try {
                    JSONObject json = parseJson(param);
                    if (json == null) {
                        return;
                    }
                    String address = json.getString("address");
                    String title = json.getString("title");
                    String body = json.getString("body");
                    String[] addresses = {address};
                    // Appends the versionCode to the subject with no space before the parenthesis;
                    // title "Feedback" with versionCode 42 becomes "Feedback(Android 42)".
                    StringBuilder builder = new StringBuilder();
                    builder.append(title);
                    builder.append("(Android ");
                    builder.append(mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionCode);
                    builder.append(")");
                    title = builder.toString();

                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    // ACTION_SENDTO with a bare mailto: URI limits matching to email apps; the
                    // recipient comes from EXTRA_EMAIL instead of the URI.
                    intent.setData(Uri.parse("mailto:"));
                    intent.putExtra(Intent.EXTRA_EMAIL, addresses);
                    intent.putExtra(Intent.EXTRA_SUBJECT, title);
                    intent.putExtra(Intent.EXTRA_TEXT, body);
                    // Without a matching app, startActivity would throw ActivityNotFoundException;
                    // this check makes the call do nothing instead.
                    if (intent.resolveActivity(mActivity.getPackageManager()) != null) {
                        mActivity.startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * elapsedRealtime counts milliseconds since boot, including deep sleep. Integer division
     * truncates to whole seconds, so 90500 ms gives "90".
     */
    public static final String getSystemUpTime() {
        return Long.toString(SystemClock.elapsedRealtime() / 1000L);
    }

    /**
     * Returns 1 for landscape and 0 for portrait or undefined.
     */
    public static final int getDeviceOrientation() {
        return mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 1 : 0;
    }

    /**
     * Codes differ from getDeviceOrientation: 0 lets the sensor choose any rotation, 1 locks
     * portrait and 2 locks landscape. Any other value is only logged.
     */
    public static final void setDeviceOrientation(int orientation) {
        if (orientation == 0) {
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        } else if (orientation == 1) {
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (orientation == 2) {
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            Log.e(TAG, "JSZenSystemService.setDeviceOrientation PARAMETER ERROR");
        }
    }

    public static final void rateApp() {
        TortaNix.AsyncRunOnUiThread(new Runnable() {
            public void run() {
                try {
                    // If no installed app handles the market: scheme, the exception is logged and
                    // nothing else happens.
                    mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getMarketUrl())));
                } catch (ActivityNotFoundException e) {
                    Log.e(TAG, "JSZenSystemService.rateApp no app store: " + e);
                }
            }
        });
    }

    public static final int getBatteryLevel() {
        // 50 is the value returned whenever the battery intent cannot be read or lacks level or
        // scale.
        int batteryLevel = 50;
        try {
            // A null receiver returns the current sticky battery intent without registering
            // anything. A null result makes the next line throw, which the empty catch turns into
            // the default 50.
            Intent intent = mActivity.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

            // Get the battery charge level
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            if (level != -1 && scale != -1)
                batteryLevel = (int) (((float) level / (float) scale) * 100.0f);
        } catch (Exception ex) {
        }

        return batteryLevel;
    }

    public static final void openUrl(final String url) {
        TortaNix.AsyncRunOnUiThread(new Runnable() {
            public void run() {
                // The URL is parsed unchanged, so its scheme decides which app opens it.
                mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        });
    }

    public static String getCountryCode() {
        // Returns the default locale's country code, which is empty when the locale names no
        // country.
        return Locale.getDefault().getCountry();
    }
}
