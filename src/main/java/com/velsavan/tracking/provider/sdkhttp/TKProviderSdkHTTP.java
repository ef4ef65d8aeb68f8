/*
 * Builds one JSON body per event from its name and params plus the package, versions, runtime ids
 * and current time, then posts it on ZenApp's executor so trackEvent returns at once.
 * initWithModel must run first, because the body needs the stored context. True means queued, not
 * delivered; failures are only logged.
 */
package com.velsavan.tracking.provider.sdkhttp;

import android.content.Context;

import com.google.gson.JsonObject;
import com.velsavan.core.LogTool;
import com.velsavan.core.ZenApp;
import com.velsavan.core.network.ZenHTTP;
import com.velsavan.tracking.TKConstants;
import com.velsavan.tracking.manager.TKRuntimeProperties;
import com.velsavan.tracking.model.bo.TKProvider;
import com.velsavan.tracking.model.po.TKEventRecorderModel;
import com.velsavan.tracking.model.po.TKProviderModel;

/** The SDK's own uploads: each event is POSTed to <adConfigServerUrl>/api3/events off the main thread. */
public class TKProviderSdkHTTP extends TKProvider {
    private static final String TAG = TKConstants.LOG_TAG;
    public static final String EVENTS_API = "/api3/events";
    private Context context;

    @Override
    public boolean initWithModel(Context context, TKProviderModel model) {
        // The application context is kept instead of the one passed, so no activity is held for
        // the provider's lifetime.
        this.context = context.getApplicationContext();
        return super.initWithModel(context, model);
    }

    @Override
    public String getProviderName() {
        return TKConstants.ZENTRACKING_PROVIDER_SDK_HTTP;
    }

    @Override
    public boolean trackEvent(TKEventRecorderModel recorder, final String name, JsonObject params) {
        String server = ZenApp.INSTANCE.getServerInfo().getAdConfigServerUrl();
        // With no server URL nothing is queued and false tells the caller the event was dropped.
        if (server == null) {
            LogTool.e(TAG, "sdkHTTP: no server in sdk_config.json, event %s dropped.", name);
            return false;
        }
        final String url = server + EVENTS_API;
        final JsonObject body = new JsonObject();
        body.addProperty("event", name);
        // Copied because the upload runs later on another thread while the caller may still change
        // its object; null becomes {}.
        body.add("params", params == null ? new JsonObject() : params.deepCopy());
        body.addProperty("appId", context.getPackageName());
        body.addProperty("platform", "android");
        body.addProperty("gameVersion", ZenApp.INSTANCE.getAppVersion());
        body.addProperty("sdkVersion", ZenApp.getSdkVersion());
        body.addProperty("userId", TKRuntimeProperties.getUserId());
        body.addProperty("adjustId", TKRuntimeProperties.getAdjustId());
        body.addProperty("advertisingId", TKRuntimeProperties.getGpsAdid());
        // Milliseconds since the epoch, taken when the event is tracked, not when the upload runs.
        body.addProperty("time", System.currentTimeMillis());
        ZenApp.INSTANCE.getExecutorService().execute(() -> {
            // A null result counts as failure; the event is logged and not sent again.
            if (ZenHTTP.INSTANCE.postJsonToUrlWithResultSync(null, body.toString(), url, false) == null) {
                LogTool.w(TAG, "sdkHTTP: upload of %s failed.", name);
            }
        });
        return true;
    }
}
