/*
 * At application start, reads the provider list from config, creates a TKProvider for each known
 * name by reflection and forwards tracking calls to them. trackEvent and the standard track calls
 * go through dispatch, which visits every registered provider and calls it once per matching event
 * recorder, or once with a null recorder when the provider has none for that event and
 * auto-records. trackEventByProvider targets a single provider. Start-up also subscribes to ad
 * revenue messages on EventBus and reads the advertising id on the executor. providers is guarded
 * by its own lock, and models holds an entry for every registered provider.
 */
package com.velsavan.tracking.manager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.velsavan.core.LogTool;
import com.velsavan.core.ZenApp;
import com.velsavan.core.ZenConfigManager;
import com.velsavan.core.modules.SDKModule;
import com.velsavan.core.ui.ZenCommonListActivity;
import com.velsavan.core.ui.listview.BasicInfoItem;
import com.velsavan.core.ui.listview.ButtonItem;
import com.velsavan.core.ui.listview.ListItem;
import com.velsavan.core.util.adid.AdvertisingIdClient;
import com.velsavan.tracking.TKConstants;
import com.velsavan.tracking.message.ActivityCreatedMessage;
import com.velsavan.tracking.message.AdRevenuePaidDetailMessage;
import com.velsavan.tracking.message.AdRevenuePaidMessage;
import com.velsavan.tracking.model.bo.TKProvider;
import com.velsavan.tracking.model.po.TKEvent;
import com.velsavan.tracking.model.po.TKEventRecorderModel;
import com.velsavan.tracking.model.po.TKProviderModel;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The tracking module. Its section of sdk_config.json lists the providers ("providers": each with
 * its app token, deep link scheme and "eventRecorders"); each event goes to every provider with a
 * recorder for its name (once per recorder), or with none to an auto-recording provider.
 */
public class TKManager extends SDKModule {
    private static final String TAG = TKConstants.LOG_TAG;
    private static final String AD_REVENUE_PAID = "ad_revenue_paid";
    /**
     * Maps config names to provider class names. A name missing here is skipped at start, so a new
     * provider needs an entry.
     */
    private static final Map<String, String> PROVIDER_CLASSES = new HashMap<>();

    static {
        PROVIDER_CLASSES.put(TKConstants.ZENTRACKING_PROVIDER_ADJUST, "com.velsavan.tracking.provider.adjust.TKProviderAdjust");
        PROVIDER_CLASSES.put(TKConstants.ZENTRACKING_PROVIDER_SDK_HTTP, "com.velsavan.tracking.provider.sdkhttp.TKProviderSdkHTTP");
        PROVIDER_CLASSES.put("adsHTTP", "com.velsavan.ad.tracking.TKProviderAdsHTTP");
    }

    /**
     * Insertion order is kept, so providers are called in registration order. Every access holds
     * synchronized(providers).
     */
    private final Map<String, TKProvider> providers = new LinkedHashMap<>();
    /**
     * Config by provider name. registerProvider adds a bare entry for a provider without one, so
     * dispatch can read isAutoRecord with no null check.
     */
    private final Map<String, TKProviderModel> models = new ConcurrentHashMap<>();
    /**
     * Stays true until the advertising id read succeeds, and remains true if that read fails.
     */
    private volatile boolean limitAdTracking = true;

    /**
     * One tracking call for one provider and recorder, where the recorder is null when none
     * matches. dispatch ignores the boolean result.
     */
    private interface ProviderCall {
        boolean track(TKProvider provider, TKEventRecorderModel recorder);
    }

    public static TKManager getInstance() {
        return getOrCreateModuleByType(ModuleType.ZENTracking, TKManager.class);
    }

    @Override
    public ModuleType getModuleType() {
        return ModuleType.ZENTracking;
    }

    @Override
    public String getModuleVersion() {
        return ZenApp.getSdkVersion();
    }

    public boolean isProduction() {
        return ZenApp.INSTANCE.isProduction();
    }

    @Override
    public void initOnApplicationCreated(Application app) {
        super.initOnApplicationCreated(app);
        JsonObject config = ZenConfigManager.getInstance().getConfig(ModuleType.ZENTracking);
        // A missing section or key gives an empty list, so an error is logged and no provider is
        // created.
        JsonArray list = config != null && config.has("providers") ? config.getAsJsonArray("providers") : new JsonArray();
        if (list.size() == 0) {
            LogTool.e(TAG, "no tracking providers in the %s section of sdk_config.json.", ModuleType.ZENTracking);
        }
        for (JsonElement entry : list) {
            TKProviderModel model = new Gson().fromJson(entry, TKProviderModel.class);
            String cls = PROVIDER_CLASSES.get(model.provider);
            if (cls == null) {
                LogTool.e(TAG, "unknown tracking provider %s, skipped.", model.provider);
                continue;
            }
            // The model is stored before the provider is created, so registerProvider finds this
            // config instead of making a bare one.
            models.put(model.provider, model);
            try {
                // newInstance needs a public no-arg constructor. Any failure, including a class
                // that cannot be found, is logged and that provider is left out.
                registerProvider((TKProvider) Class.forName(cls).newInstance());
            } catch (Exception e) {
                LogTool.e(TAG, "create tracking provider %s failed: %s", model.provider, e);
            }
        }
        // The guard avoids a second register when this runs again, which EventBus would reject
        // with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // AdvertisingIdClient refuses the main thread, so the read runs on the executor, and until
        // it finishes limitAdTracking keeps its true default.
        ZenApp.INSTANCE.getExecutorService().execute(() -> {
            try {
                AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(app);
                TKRuntimeProperties.setGpsAdid(info.getId());
                // The field is volatile, so getIsLimitAdTrackingEnabled on any thread sees this
                // write.
                limitAdTracking = info.isLimitAdTrackingEnabled();
            } catch (Exception e) {
                LogTool.w(TAG, "read advertising id failed: %s", e);
            }
        });
    }

    @Override
    public void initOnActivityCreated(Activity activity) {
        super.initOnActivityCreated(activity);
        Intent intent = activity.getIntent();
        // Sticky posting means a subscriber registered later still receives the latest activity
        // with its launch data uri, which is null when there is no intent.
        EventBus.getDefault().postSticky(new ActivityCreatedMessage(activity, intent == null ? null : intent.getData()));
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        // Iterates a snapshot, so a provider registered meanwhile does not disturb the loop.
        for (TKProvider provider : getProviders()) {
            provider.onNewIntent(activity, intent);
        }
    }

    /** Inits the provider with its config entry (a bare one if none) and adds it; a name is taken once. */
    public void registerProvider(TKProvider provider) {
        String name = provider.getProviderName();
        // The first provider with a name wins, and a duplicate is never inited.
        if (getProvider(name) != null) {
            LogTool.w(TAG, "tracking provider %s is already registered, skipped.", name);
            return;
        }
        TKProviderModel model = models.get(name);
        if (model == null) {
            model = new TKProviderModel(name);
            models.put(name, model);
        }
        // Init runs outside the providers lock. A provider that fails init leaves its model in
        // models but is not added.
        if (!provider.initWithModel(ZenApp.INSTANCE.getApplication(), model)) {
            LogTool.e(TAG, "tracking provider %s failed to init, not registered.", name);
            return;
        }
        synchronized (providers) {
            providers.put(name, provider);
        }
        LogTool.i(TAG, "tracking provider %s registered.", name);
    }

    public TKProvider getProvider(String name) {
        synchronized (providers) {
            return providers.get(name);
        }
    }

    private List<TKProvider> getProviders() {
        synchronized (providers) {
            // The copy is taken under the lock so callers can loop over it without holding the
            // lock.
            return new ArrayList<>(providers.values());
        }
    }

    public void trackEventByProvider(String providerName, TKEvent event) {
        TKProvider provider = getProvider(providerName);
        if (provider == null) {
            LogTool.w(TAG, "tracking provider %s is not registered, event %s dropped.", providerName, event.name);
            return;
        }
        List<TKEventRecorderModel> recorders = getRecorders(providerName, event.name);
        // Unlike dispatch, a provider with no recorder for the event is always called once with a
        // null recorder, whether or not it auto-records. The user_act event to sdkHTTP is one such
        // case.
        if (recorders.isEmpty()) {
            provider.trackEvent(null, event);
        }
        for (TKEventRecorderModel recorder : recorders) {
            provider.trackEvent(recorder, event);
        }
    }

    /**
     * Event names must match exactly. With recorders for "purchase", "level" and a second
     * "purchase", the event "purchase" gives two recorders and so two calls.
     */
    private List<TKEventRecorderModel> getRecorders(String providerName, String eventName) {
        List<TKEventRecorderModel> result = new ArrayList<>();
        TKProviderModel model = models.get(providerName);
        if (model != null && model.eventRecorders != null) {
            for (TKEventRecorderModel recorder : model.eventRecorders) {
                if (eventName.equals(recorder.eventName)) {
                    result.add(recorder);
                }
            }
        }
        return result;
    }

    private void dispatch(String eventName, ProviderCall call) {
        LogTool.d(TAG, "track %s", eventName);
        for (TKProvider provider : getProviders()) {
            String name = provider.getProviderName();
            List<TKEventRecorderModel> recorders = getRecorders(name, eventName);
            // models.get(name) is never null here because registerProvider stores a model for
            // every provider it adds. A provider that has no recorder for the event and no
            // auto-record is skipped.
            if (recorders.isEmpty() && models.get(name).isAutoRecord) {
                call.track(provider, null);
            }
            for (TKEventRecorderModel recorder : recorders) {
                call.track(provider, recorder);
            }
        }
    }

    public void trackEvent(String eventName, JsonObject params) {
        // A new TKEvent is built on every call, so each provider and recorder gets its own event
        // object.
        dispatch(eventName, (provider, recorder) -> provider.trackEvent(recorder, new TKEvent(eventName, params)));
    }

    /** Sent the first time only: once per install. */
    public void trackOnlyOnceEvent(String eventName, JsonObject params) {
        SharedPreferences prefs = ZenApp.INSTANCE.getApplication().getSharedPreferences(TKConstants.ZENTRACKING_PREF, Context.MODE_PRIVATE);
        // Keys are namespaced in the tracking prefs, so the event "tutorial" is marked under
        // "once_tutorial".
        String key = "once_" + eventName;
        // The check and the mark share one lock, so two threads cannot both pass. apply updates
        // the in-memory prefs at once, so the next check sees the flag, and the flag is saved
        // before sending, so the event is not sent again even if the send fails.
        synchronized (this) {
            if (prefs.getBoolean(key, false)) {
                LogTool.d(TAG, "once-only event %s was sent before, skipped.", eventName);
                return;
            }
            prefs.edit().putBoolean(key, true).apply();
        }
        trackEvent(eventName, params);
    }

    public void trackStandardPurchase(float revenue, String currency, JsonObject params) {
        dispatch(TKConstants.ZENTRACKING_EVENT_STANDARD_PURCHASE,
                (provider, recorder) -> provider.trackStandardPurchase(recorder, revenue, currency, params));
    }

    public void trackStandardLevelAchieved(int level, JsonObject params) {
        dispatch(TKConstants.ZENTRACKING_EVENT_STANDARD_LEVEL_ACHIEVED,
                (provider, recorder) -> provider.trackStandardLevelAchieved(recorder, level, params));
    }

    public void trackStandardAdImpression(String adType, JsonObject params) {
        dispatch(TKConstants.ZENTRACKING_EVENT_STANDARD_AD_IMPRESSION,
                (provider, recorder) -> provider.trackStandardAdImpression(recorder, adType, params));
    }

    public void trackStandardAdClick(String adType, JsonObject params) {
        // with copies params, so the caller's object never gains the added key.
        trackEvent(TKConstants.ZENTRACKING_EVENT_STANDARD_AD_CLICK, with(params, TKConstants.ZENTRACKING_EVENT_STANDARD_PARAM_ADTYPE, adType));
    }

    public void trackStandardTutorialBegin(String sign, JsonObject params) {
        trackEvent(TKConstants.ZENTRACKING_EVENT_STANDARD_TUTORIAL_BEGIN, with(params, TKConstants.ZENTRACKING_EVENT_STANDARD_PARAM_CONTENTID, sign));
    }

    public void trackStandardTutorialComplete(String sign, JsonObject params) {
        trackEvent(TKConstants.ZENTRACKING_EVENT_STANDARD_TUTORIAL_COMPLETE, with(params, TKConstants.ZENTRACKING_EVENT_STANDARD_PARAM_CONTENTID, sign));
    }

    public void trackStandardUnlockAchievement(String sign, JsonObject params) {
        trackEvent(TKConstants.ZENTRACKING_EVENT_STANDARD_UNLOCK_ACHIEVEMENT, with(params, TKConstants.ZENTRACKING_EVENT_STANDARD_PARAM_ACHIEVEMENTID, sign));
    }

    private static JsonObject with(JsonObject params, String key, String value) {
        // deepCopy leaves the caller's params untouched, and a null params starts from an empty
        // object. An existing value under the same key is replaced by addProperty.
        JsonObject p = params == null ? new JsonObject() : params.deepCopy();
        p.addProperty(key, value);
        return p;
    }

    /** Uploads the user's activity event for this user id to the SDK's backend. */
    public void sendUserActEventsByUserId(String userId) {
        JsonObject params = new JsonObject();
        params.addProperty("userId", userId);
        // Goes only to sdkHTTP, bypassing dispatch and the recorders that other providers have
        // configured.
        TKInternalManager.trackSDKEventWithSdkHttp(new TKEvent("user_act", params));
    }

    /**
     * EventBus calls this on the posting thread because no thread mode is given. It works only
     * because the module registered at start.
     */
    @Subscribe
    public void onAdRevenuePaid(AdRevenuePaidMessage message) {
        JsonObject params = new JsonObject();
        params.addProperty(TKConstants.ZENTRACKING_EVENT_STANDARD_PARAM_REVENUE, message.revenue);
        // Dispatched like trackEvent under the name ad_revenue_paid, with revenue as the only
        // parameter.
        trackEvent(AD_REVENUE_PAID, params);
    }

    @Subscribe
    public void onAdRevenuePaidDetail(AdRevenuePaidDetailMessage message) {
        JsonObject params = new JsonObject();
        params.addProperty(TKConstants.ZENTRACKING_EVENT_STANDARD_PARAM_REVENUE, message.revenue);
        params.addProperty(TKProvider.PARAM_SOURCE, message.adPlatform);
        params.addProperty(TKProvider.PARAM_NETWORK, message.networkName);
        params.addProperty(TKProvider.PARAM_UNIT, message.adUnitIdentifier);
        params.addProperty(TKProvider.PARAM_PLACEMENT, message.adFormat);
        // Same event name as the simple message, with the ad details added under the provider
        // parameter keys.
        trackEvent(AD_REVENUE_PAID, params);
    }

    /** The advertising id, "" until read (it is read off the main thread at start). */
    public String getAdvertisingId() {
        return TKRuntimeProperties.getGpsAdid();
    }

    public boolean getIsLimitAdTrackingEnabled() {
        // A volatile read, so it reflects the background advertising id read once that read is
        // done.
        return limitAdTracking;
    }

    /** Lists the providers; a provider with its own screen gets an "Open" button. */
    @Override
    public void showDebugView(Activity activity) {
        List<ListItem> items = new ArrayList<>();
        for (TKProvider provider : getProviders()) {
            String name = provider.getProviderName();
            if (provider.hasDebugView()) {
                // The button opens the provider's own screen using the tapped view's context, and
                // the SDK version is appended to the name.
                items.add(new ButtonItem(name + " " + provider.getSDKVersion(), "Open", v -> provider.showDebugView(v.getContext())));
            } else {
                items.add(new BasicInfoItem(name, provider.getSDKVersion()));
            }
        }
        // Rows are in registration order, from the same snapshot that dispatch uses.
        ZenCommonListActivity.startCommonListActivity(items, "Tracking providers", activity);
    }
}
