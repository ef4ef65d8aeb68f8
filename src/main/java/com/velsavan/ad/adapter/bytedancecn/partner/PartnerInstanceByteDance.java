/*
 * Partner adapter. initialize hands the app id to TTAdSdk.init and returns at once; the SDK's
 * callback later stores a TTAdNative and reports the outcome to the listener. Each createAppOpen
 * call builds a new BDAppOpenInstance.
 */
package com.velsavan.ad.adapter.bytedancecn.partner;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.velsavan.ad.adapter.bytedancecn.appopen.BDAppOpenInstance;
import com.velsavan.ad.common.LogTool;
import com.velsavan.ad.model.AdInstanceListener;
import com.velsavan.ad.model.bo.AdInstance;
import com.velsavan.ad.model.po.AdPartner;
import com.velsavan.ad.model.po.Adunit;
import com.velsavan.ad.model.po.AdunitGroup;
import com.velsavan.ad.partner.PartnerInstance;

/**
 * The ByteDance CSJ (Pangle China) partner: starts the CSJ SDK with the config's app id and
 * serves app-open (splash) ads through its shared TTAdNative.
 */
public class PartnerInstanceByteDance extends PartnerInstance {
    private static final String TAG = "ZAD:ByteDance ->";
    /**
     * volatile because the init callback may write it on a different thread from its readers. It
     * stays null after a failed init.
     */
    private static volatile TTAdNative ttAdNative;

    /** The loader of the started SDK; null until it has started. */
    public static TTAdNative getTTAdNative() {
        return ttAdNative;
    }

    @Override
    public String getPartnerName() {
        return "bytedance";
    }

    @Override
    public String getSDKVersion() {
        return TTAdSdk.getAdManager().getSDKVersion();
    }

    @Override
    public boolean initialize(final Activity activity, AdPartner partner, final OnInitializeListener listener) {
        // Only appId is taken from the partner config; every other setting keeps the builder's
        // default.
        TTAdConfig config = new TTAdConfig.Builder().appId(partner.appId).build();
        TTAdSdk.init(activity.getApplicationContext(), config, new TTAdSdk.InitCallback() {
            @Override
            public void success() {
                // Built from the activity given to initialize, whereas init itself got the
                // application context.
                ttAdNative = TTAdSdk.getAdManager().createAdNative(activity);
                listener.onInitialized(true);
            }

            @Override
            public void fail(int code, String msg) {
                // LogTool formats the code and message into the text, for example code 5 and
                // message bad.
                LogTool.e(TAG, "CSJ SDK init failed, code: %d, message: %s", code, msg);
                listener.onInitialized(false);
            }
        });
        // true only means init was started; success or failure arrives later through the listener.
        return true;
    }

    @Override
    public AdInstance createAppOpen(Adunit adunit, AdInstanceListener listener, AdunitGroup adunitGroup) {
        return new BDAppOpenInstance(adunit, listener, adunitGroup);
    }
}
