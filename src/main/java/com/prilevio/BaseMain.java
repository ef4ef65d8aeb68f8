/*
 * Base Android activity for a Cocos2d-x game: it starts the TortaNix SDK, adds payment channels if
 * the subclass supports payment, starts the JS system service and a notification channel, then
 * initializes the WTCJNIBridge. Each resume forwards deep-link query parameters and notification
 * extras from the current intent to native code, posting them to the GL thread. Subclasses decide
 * whether payment is supported and supply its configuration. The static instance and init flag are
 * shared across activity recreations within the process.
 */
package com.prilevio;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.prilevio.jni.WTCJNIBridge;
import com.prilevio.log.MyLog;
import com.ralrilia.cooking.madness.R;
import com.prirovik.libzensdkjs.JSZenSystemService;
import com.tortanix.channel.framework.ChannelWrapper;
import com.tortanix.connect.ZenGameActivity;
import com.brilano.paymentsmall.ZenPaymentChannelManagerConfig;
import com.brilano.tortanix.ZenGameListener;
import com.brilano.tortanix.TortaNix;

import java.util.Map;
import java.util.Set;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseMain extends ZenGameActivity implements ZenGameListener {

    private static String TAG = "CookingMadness_cn Activity";

    /**
     * Built with the no-argument constructor when the class loads, so it posts to the looper of
     * the loading thread; runOnJavaThread queues work through it.
     */
    static Handler mHandler = new Handler();

    /**
     * Set in onCreate only after the task-root check passes; onDestroy compares against it so only
     * the current instance ends the process.
     */
    private static BaseMain mActivity = null;
    /**
     * Set only after every SDK step succeeds, so an exception leaves it false and a later restored
     * onCreate retries the whole sequence.
     */
    private static boolean isInitialized = false;

    public static BaseMain getInstance() {
        return mActivity;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 限制非必要的 Activity 启动
        super.onCreate(savedInstanceState);
        // A duplicate activity that is not the task root finishes before any initialization,
        // leaving the existing instance and SDK state untouched.
        if (!isTaskRoot()) {
            finish();
            Log.w(TAG, "[Workaround] Ignore the activity started from icon!");
            return;
        }

        // 初始化
        mActivity = this;
        MyLog.setDebuggable((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        MyLog.i(TAG, "=====onCreate()");
        // Init runs on a fresh launch (no saved state) or on a restore where this process never
        // completed init; a restore after a successful init skips it.
        if (savedInstanceState == null || !isInitialized) {
            try {
                TortaNix.Initialize(this, this, new TortaNix.Config(""));

                if (supportPayment()) {
                    TortaNix.AddPaymentChannelsFromConfig(CreateZenPaymentChannelManagerConfig());
                }
                TortaNix.setFileProviderAuthority(getPackageName());
                TortaNix.onCreate(savedInstanceState);
                JSZenSystemService.init(this);
                // Any exception in the steps above also skips the notification channel, because
                // its creation comes after this line.
                isInitialized = true;
                createNotificationChannel();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Runs on every accepted onCreate, even when SDK init was skipped or threw.
        WTCJNIBridge.initialize(this);

    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        // Reads whatever intent is current; nothing clears it here, so the same data is forwarded
        // again on every later resume.
        onDeepLinkReceived(getIntent());
        onNotificationReceived(getIntent());
        // The screen is kept on only between resume and pause.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onPause() {
        super.onPause();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the instance held in mActivity terminates the process; a finished non-root
        // duplicate does not.
        if (mActivity == this) {
            Cocos2dxHelper.terminateProcess();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        try {
            Log.e(TAG, "onNewIntent");
            super.onNewIntent(intent);

            // Replacing the stored intent lets the following onResume forward the new deep link or
            // notification rather than the launch intent.
            setIntent(intent);

            TortaNix.onNewIntent(intent);

        } catch (Exception e) {
            if (e != null)
                e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result data goes through the deep-link path, which acts only on ACTION_VIEW intents with
        // a URI.
        handleOpenURL(data);
    }

    @Override
    public FrameLayout getFrameLayout() {
        return mFrameLayout;
    }

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // CookingMadness_cn should create stencil buffer
        glSurfaceView.setMultipleTouchEnabled(true);
        // Requests 5/6/5 RGB bits, no alpha, a 16-bit depth buffer and an 8-bit stencil buffer.
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

        return glSurfaceView;
    }

    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = getSystemService(NotificationManager.class);

            String localChannelID = getString(R.string.local_channel_id);
            String localChannelName = getString(R.string.local_channel_name);
            String localChannelDescription = getString(R.string.local_channel_description);
            // The constructor takes the channel ID first and the visible name second.
            NotificationChannel channel = new NotificationChannel(localChannelID, localChannelName, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription(localChannelDescription);
            // Register the channel with the system
            notificationManager.createNotificationChannel(channel);
        }
    }

    @Override
    public void runOnJavaThread(Runnable r) {
        // Queues the runnable on mHandler's looper instead of running it inline.
        mHandler.post(r);
    }

    @Override
    protected void onZenAppInitialized() {
        try {
            // These run in order; an exception in any of them skips the remaining ones and is only
            // logged.
            setupTKAdjustListener();
            setupTrackingListener();

            if (isChannelInitAd())
                setupAdListener();
            if (isChannelInitSocial())
                setupSocialListener();
        } catch (Exception e) {
            Log.e(TAG, "CocosWrapper init AdManager failed with error: " + e.getMessage());
        }
    }

    protected abstract boolean supportPayment();

    protected abstract ZenPaymentChannelManagerConfig CreateZenPaymentChannelManagerConfig();

    /**
     * Defaults to true when the params map is null or lacks "isAd"; a present value goes through
     * Boolean.parseBoolean, so "TRUE" gives true but "1" or "yes" gives false.
     */
    public boolean isChannelInitAd() {
        Map<String, String> channelInfoParams = ChannelWrapper.getChannelInfo().getParams();
        boolean isAd = true;
        if (channelInfoParams != null && channelInfoParams.containsKey("isAd")) {
            String isAdStr = channelInfoParams.get("isAd");
            isAd = Boolean.parseBoolean(isAdStr);
        }
        return isAd;
    }

    /**
     * Same rule as isChannelInitAd with the "socialEnabled" key: missing means enabled, otherwise
     * only a case-insensitive "true" enables it.
     */
    public boolean isChannelInitSocial() {
        Map<String, String> channelInfoParams = ChannelWrapper.getChannelInfo().getParams();
        boolean socialEnabled = true;
        if (channelInfoParams != null && channelInfoParams.containsKey("socialEnabled")) {
            String socialEnabledStr = channelInfoParams.get("socialEnabled");
            socialEnabled = Boolean.parseBoolean(socialEnabledStr);
        }
        return socialEnabled;
    }

    private boolean onDeepLinkReceived(Intent intent) {
        if (handleOpenURL(intent)) {
            return true;
        }

        return false;
    }

    /**
     * Returns true when a VIEW intent carried a non-null URI and its work was queued, not when
     * native code has handled it.
     */
    public boolean handleOpenURL(Intent intent) {
        if (intent != null && Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri uri = intent.getData();
            return handleOpenURLUri(uri);
        }
        return false;
    }

    private boolean handleOpenURLUri(final Uri uri) {
        if (uri != null) {
            // Each query name becomes one JSON key; for a repeated name, getQueryParameter yields
            // only its first value, e.g. "?a=1&a=2" gives {"a":"1"}.
            Set<String> args = uri.getQueryParameterNames();
            final JSONObject jsonObject = new JSONObject();
            for (String key : args) {
                try {
                    jsonObject.put(key, uri.getQueryParameter(key));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Read on the calling thread and captured as final for the runnable; an absent or
            // empty rk skips openAppByRewardKey.
            final String valueRK = uri.getQueryParameter("rk");
            // Native calls happen on the GL thread; this method returns before the runnable has
            // run.
            runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Log.i("BaseMain", "runOnGLThread");
                    if (valueRK != null && valueRK.length() > 0) {
                        WTCJNIBridge.openAppByRewardKey(valueRK);
                    }

                    if (jsonObject.toString().length() > 0) {
                        WTCJNIBridge.setUrlParameters(jsonObject.toString());
                    }

                }
            });
            return true;
        }
        return false;
    }

    private void onNotificationReceived(Intent intent) {
        // The intent must be non-null; only a Bundle stored under the "notification" extra is
        // forwarded.
        Bundle bundle = intent.getBundleExtra("notification");
        MyLog.d(TAG, bundle == null ? "extra null" : "extra not null");

        if (bundle != null) {
            final JSONObject jsonObject = new JSONObject();
            for (String key : bundle.keySet()) {
                try {
                    // getString yields null for non-String extras, and JSONObject.put with a null
                    // value removes the key, so such extras are dropped.
                    jsonObject.put(key, bundle.getString(key));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    WTCJNIBridge.onGetNotification(jsonObject.toString());
                }
            });
        }
    }

}
