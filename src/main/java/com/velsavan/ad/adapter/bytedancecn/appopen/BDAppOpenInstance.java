/*
 * Loads and shows a ByteDance CSJ splash ad as an app-open ad. cacheImpl sizes the request from
 * the current activity's screen in dp and starts an asynchronous preload; the SDK callbacks then
 * store the ad and report load, open, click and close to the base class. showImpl adds the splash
 * view to the current activity's content view on the UI thread, and releaseAd removes it and drops
 * the ad, so isReady turns false.
 */
package com.velsavan.ad.adapter.bytedancecn.appopen;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.velsavan.ad.AdManager;
import com.velsavan.ad.adapter.bytedancecn.partner.PartnerInstanceByteDance;
import com.velsavan.ad.common.LogTool;
import com.velsavan.ad.model.AdInstanceListener;
import com.velsavan.ad.model.bo.AppOpenInstance;
import com.velsavan.ad.model.po.Adunit;
import com.velsavan.ad.model.po.AdunitGroup;
import com.velsavan.core.NotchTool;

public class BDAppOpenInstance extends AppOpenInstance{

    private CSJSplashAd appOpenAd = null;
    /**
     * Load timeout in milliseconds, passed to loadSplashAd.
     */
    private static final int AD_TIME_OUT = 3000;

    public BDAppOpenInstance(Adunit adunit, AdInstanceListener listener, AdunitGroup adunitGroup) {
        super(adunit, listener, adunitGroup);
    }

    /**
     * Divides pixels by density and adds 0.5 without truncating, so 1080 px at density 3.0 gives
     * 360.5; a density of zero or below is treated as 1.
     */
    public static float getScreenWidthDp(Context context) {
        // The screen width in unit of dp
        float scale = context.getResources().getDisplayMetrics().density;
        return context.getResources().getDisplayMetrics().widthPixels / (scale <= 0 ? 1 : scale) + 0.5f;
    }

    /**
     * Rounds to the nearest whole dp: 1080 px at density 3.0 gives 360.5, truncated to 360.
     */
    public static int px2dip(Context context, float pxValue) {
        // Convert pixels to dp.
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / (scale <= 0 ? 1 : scale) + 0.5f);
    }

    /**
     * From API 17 the real metrics include system bars such as the navigation bar; on older
     * versions the usable height is returned.
     */
    public static int getRealHeight(Context context) {
        Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealMetrics(dm);
        } else {
            display.getMetrics(dm);
        }

        return dm.heightPixels;
    }

    /**
     * Returns 0 when the platform dimen can't be found.
     */
    public static float getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getApplicationContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getApplicationContext().getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Side effect: measuring first switches the activity into immersive mode. Only on notched
     * screens is the status bar height subtracted, e.g. 2340 px minus 90 px at density 3.0 gives
     * 750 dp.
     */
    public static float getHeight(Activity mActivity) {
        hideBottomUIMenu(mActivity);
        int heightPixels= getRealHeight(mActivity);
        if (NotchTool.hasNotchScreen(mActivity)) {
            return px2dip(mActivity, heightPixels- getStatusBarHeight(mActivity));
        }else {
            return px2dip(mActivity, heightPixels);
        }
    }

    public static void hideBottomUIMenu(Activity mActivity){
        if(mActivity == null) return;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // For >=API 19, this is a fully immersive mode.
                mActivity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE);
                mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public boolean cacheImpl() {

        // Fails the load at once if the SDK or its shared TTAdNative isn't ready, instead of
        // sending a request.
        if(!TTAdSdk.isSdkReady() || PartnerInstanceByteDance.getTTAdNative() == null){
            onAdLoadFailed("loadAppOpen for " + adunit.id + " failed with error bytedance not init yet.");
            return false;
        }

        // Needs AdManager to hold an activity; its orientation picks the ad layout and its screen
        // sets the accepted ad size.
        int clientConfiguration = AdManager.getInstance().getActivity().getResources().getConfiguration().orientation;
        // 1 = vertical, 2 = horizontal ad orientation
        int orientation = 1;
        if (clientConfiguration == Configuration.ORIENTATION_LANDSCAPE) {
            orientation = 2;
        }

        float expressViewWidth=getScreenWidthDp(AdManager.getInstance().getActivity());
        float expressViewHeight=getHeight(AdManager.getInstance().getActivity());
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adunit.id)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setOrientation(orientation)
                .setExpressViewAcceptedSize(expressViewWidth,expressViewHeight)
                .setAdLoadType(TTAdLoadType.PRELOAD)
                .build();
        // The result arrives later through these callbacks, which set appOpenAd and report success
        // or failure to the base class.
        PartnerInstanceByteDance.getTTAdNative().loadSplashAd(adSlot, new TTAdNative.CSJSplashAdListener() {

            @Override
            public void onSplashLoadSuccess(CSJSplashAd ad) {
                appOpenAd = ad;
                // The show listener is attached on load, so open, click and close events reach the
                // base class whenever the ad is later shown.
                appOpenAd.setSplashAdListener(new CSJSplashAd.SplashAdListener() {
                    @Override
                    public void onSplashAdShow(CSJSplashAd ad) {
                        onAdOpened();
                    }

                    @Override
                    public void onSplashAdClick(CSJSplashAd ad) {
                        onAdClicked();
                    }

                    @Override
                    public void onSplashAdClose(CSJSplashAd ad, int closeType) {
                        onAdClosed();
                    }
                });

                onAdLoadSucceed();
            }

            @Override
            public void onSplashLoadFail(CSJAdError csjAdError) {
                String error = "loadAppOpen for " + adunit.id + " failed with error, code:" + csjAdError.getCode() + " message: " + csjAdError.getMsg();
                LogTool.e("ZAD:",error);
                onAdLoadFailed(csjAdError.getMsg());
            }

            @Override
            public void onSplashRenderSuccess(CSJSplashAd ad) {
                // Rendered at load, before any show: the open is reported from onSplashAdShow.
            }

            // A render failure is reported as a load failure, so the ad is never treated as
            // loaded.
            @Override
            public void onSplashRenderFail(CSJSplashAd ad, CSJAdError csjAdError) {
                String error = "renderAppOpen for " + adunit.id + " failed with error, code:" + csjAdError.getCode() + " message: " + csjAdError.getMsg();
                LogTool.e("ZAD:",error);
                onAdLoadFailed(csjAdError.getMsg());
            }
        }, AD_TIME_OUT);

        // True only means the request was sent, not that an ad loaded.
        return true;
    }

    @Override
    public boolean isReady() {
        // Needs a loaded ad as well as the base class's own readiness checks.
        return appOpenAd != null && super.isReady();
    }

    @Override
    public boolean showImpl() {

        final Activity currentActivity=AdManager.getInstance().getCurrentActivity();

        if(currentActivity==null)
            return false;

        // Shows on the UI thread; the true returned below does not mean the ad showed, as failures
        // inside the runnable are reported through onAdOpenFailed.
        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {
                    // Looks the current activity up again when the runnable runs rather than using
                    // the one captured above.
                    ViewGroup mSplashAdContainer = AdManager.getInstance().getCurrentActivity().findViewById(android.R.id.content);
                    appOpenAd.showSplashView(mSplashAdContainer);
                } catch (Exception e)
                {
                    e.printStackTrace();
                    onAdOpenFailed(e.toString());
                }
            }
        });

        return true;
    }

    @Override
    public void releaseAd() {
        // Does nothing if no activity is current; otherwise the view is removed and appOpenAd
        // cleared on the UI thread, after which isReady returns false.
        final Activity currentActivity=AdManager.getInstance().getCurrentActivity();
        if(currentActivity!=null)
            currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                        if(appOpenAd!=null)
                        {
                            ViewGroup container = currentActivity.findViewById(android.R.id.content);
                            container.removeView(appOpenAd.getSplashView());
                            appOpenAd=null;
                        }
                }
            });
    }

    @Override
    public long getValidityPeriod() {
        // 24 hours in milliseconds.
        return 86400000;
    }
}
