/*
 * Static hub shared by the game activity and the SDK modules. Initialize stores the activity and
 * its listener. Until then, GL-thread work is dropped, UI work falls back to a main-looper
 * handler, and getAndroidId returns an empty string. Tracking providers are appended to a
 * copy-on-write list, and each lifecycle method forwards to all of them in registration order.
 * Payment setup is passed straight to ZenPaymentChannelManager.
 */
package com.brilano.tortanix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import com.brilano.paymentsmall.ZenPaymentChannelManager;
import com.brilano.paymentsmall.ZenPaymentChannelManagerConfig;
import com.brilano.tracking.ITrackingProvider;
import com.ralrilia.cooking.madness.R;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The game's bridge to its SDKs: posts work to the GL and UI threads of the game activity, holds
 * the payment channels and tracking providers, and passes the activity's lifecycle to the
 * providers. Everything is static; Initialize binds it to the game activity.
 */
public class TortaNix {

    private static final String TAG = "TortaNix";

    /** Settings of Initialize. */
    public static class Config {
        public final String data;

        public Config(String data) {
            this.data = data;
        }
    }

    /**
     * Bound to the main looper at class load, so posts from any thread run on the UI thread, even
     * before Initialize.
     */
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write, so a provider added during a lifecycle loop does not break the iteration; the
     * loop sees the list as it was when it began.
     */
    private static final List<ITrackingProvider> sTrackingProviders = new CopyOnWriteArrayList<>();

    private static Activity sActivity;
    private static ZenGameListener sListener;

    /**
     * Must come before any GL-thread dispatch, since AsyncRunOnGLThread drops work while the
     * listener is null. A second call replaces both references.
     */
    public static void Initialize(Activity activity, ZenGameListener listener, Config config) {
        sActivity = activity;
        sListener = listener;
        Log.i(TAG, String.format("Initialize with %s", activity));
    }

    /**
     * Production unless the app says it is a preview build: the string GamePreview is "1" there
     * (as WTCJNIBridge.isPreview reads it). Needs no Initialize.
     */
    public static boolean isProduction(Context context) {
        // Compares with "1" exactly, so any other value, such as "0" or "true", means production.
        return !"1".equals(context.getString(R.string.GamePreview));
    }

    /** Runs on the engine's GL thread; dropped (and logged) before Initialize. */
    public static void AsyncRunOnGLThread(Runnable runnable) {
        // Read once into a local, so a concurrent change of sListener cannot slip between the null
        // check and the call.
        ZenGameListener listener = sListener;
        if (listener == null) {
            Log.e(TAG, "AsyncRunOnGLThread before Initialize, dropped");
            return;
        }
        listener.runOnGLThread(runnable);
    }

    /** Runs later on the UI thread, through the game activity once there is one. */
    public static void AsyncRunOnUiThread(Runnable runnable) {
        ZenGameListener listener = sListener;
        if (listener != null) {
            listener.runOnJavaThread(runnable);
        } else {
            // Fallback before Initialize: the main-looper handler also runs the work on the UI
            // thread, just not through the listener.
            sMainHandler.post(runnable);
        }
    }

    public static void AsyncRunOnUiThreadDelayed(Runnable runnable, long delayMs) {
        // Always uses the main-looper handler, even after Initialize, because ZenGameListener
        // offers no delayed run.
        sMainHandler.postDelayed(runnable, delayMs);
    }

    /** Settings.Secure.ANDROID_ID of this device, or "" before Initialize. */
    public static String getAndroidId() {
        if (sActivity == null) {
            return "";
        }
        String id = Settings.Secure.getString(sActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Settings can return null, which becomes "", so callers never get null from here.
        return id == null ? "" : id;
    }

    public static void AddPaymentChannelsFromConfig(ZenPaymentChannelManagerConfig config) {
        // Builds the channels on the manager singleton right away. Call it before the scripts
        // request payments, or those requests are dropped.
        ZenPaymentChannelManager.getInstance().AddPaymentChannelsFromConfig(config);
    }

    /** Nothing here hands files to other apps, so the authority is not kept. */
    public static void setFileProviderAuthority(String authority) {
    }

    public static void AddTrackingProviders(List<ITrackingProvider> providers) {
        // Appends without checking for duplicates, so a provider added twice receives every
        // lifecycle call twice.
        sTrackingProviders.addAll(providers);
        Log.i(TAG, String.format("tracking providers: %d", sTrackingProviders.size()));
    }

    /**
     * Must be called by the app's activity itself; ZenCocos2dxActivity forwards the other
     * lifecycle steps but not onCreate.
     */
    public static void onCreate(Bundle savedInstanceState) {
        for (ITrackingProvider provider : sTrackingProviders) {
            provider.onCreate(savedInstanceState);
        }
    }

    /** No provider takes intents (ZenApp gets them from the game activity): only logged. */
    public static void onNewIntent(Intent intent) {
        Log.i(TAG, String.format("onNewIntent %s", intent));
    }

    /**
     * Package-private, so only this package can call it; ZenCocos2dxActivity does so after its
     * super call.
     */
    static void onStart() {
        for (ITrackingProvider provider : sTrackingProviders) {
            provider.onStart();
        }
    }

    static void onResume() {
        for (ITrackingProvider provider : sTrackingProviders) {
            provider.onResume();
        }
    }

    /**
     * Every registered provider is called, in registration order, with no filtering per step.
     */
    static void onPause() {
        for (ITrackingProvider provider : sTrackingProviders) {
            provider.onPause();
        }
    }

    static void onStop() {
        for (ITrackingProvider provider : sTrackingProviders) {
            provider.onStop();
        }
    }

    static void onDestroy() {
        for (ITrackingProvider provider : sTrackingProviders) {
            provider.onDestroy();
        }
    }
}
