/*
 * Keeps one adapter object per ad partner, created by reflection from a fixed table of adapter
 * class names and stored in a concurrent map keyed by partner name. init registers those adapters
 * first, then picks the configured partners that are registered, enabled by the debug switch and
 * not banned, sorts them by priority and starts them one after another on the ad worker handler.
 * Ad creation calls are routed to the adapter named by the ad unit. Activity lifecycle, consent
 * and verbose-logging changes are passed on to each registered adapter. The class also acts as the
 * fallback mediation provider named "prirovik" when no adapter reports one.
 */
package com.velsavan.ad.manager;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.velsavan.ad.AdManager;
import com.velsavan.ad.common.LogTool;
import com.velsavan.ad.message.RefreshDebugViewMessage;
import com.velsavan.ad.model.AdInstanceListener;
import com.velsavan.ad.model.bo.AdInstance;
import com.velsavan.ad.model.bo.MediationProvider;
import com.velsavan.ad.model.po.AdPartner;
import com.velsavan.ad.model.po.Adunit;
import com.velsavan.ad.model.po.AdunitGroup;
import com.velsavan.ad.partner.InstanceCreator;
import com.velsavan.ad.partner.PartnerInstance;
import com.velsavan.ad.partner.debug.DebugPartnerInstance;
import com.velsavan.ad.tracking.trackers.AdTracker;
import com.velsavan.core.ZenApp;
import com.velsavan.core.ZenEvents;
import com.velsavan.core.ZenModuleValidationResult;
import com.velsavan.core.ui.ZenCallable;
import com.velsavan.core.ui.ZenListProperty;
import com.velsavan.core.util.AlertDialogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AdPartnerManager implements InstanceCreator, MediationProvider {
    private static final String TAG = "ZAD:AdPartnerManager ->";

    // Map class name to partner name
    private static final Map<String, String> class2PartnerMap = new HashMap<>();

    // Map partner name to class name
    private static final Map<String, String> partner2ClassMap = new HashMap<>();

    /**
     * Copies each object into a new JsonArray in list order; an empty list gives an empty array.
     */
    public static JsonArray fromListOfJsonObject(List<JsonObject> jsonObjectList) {
        JsonArray jsonArray = new JsonArray();
        for (JsonObject obj : jsonObjectList) {
            jsonArray.add(obj);
        }
        return jsonArray;
    }

    private Activity activity;

    /**
     * Keyed by the name each adapter returns from getPartnerName. registerAllPartnerInstances
     * fills it while holding a lock on this map, so registration runs once, but lookups elsewhere
     * read it without that lock.
     */
    private ConcurrentHashMap<String, PartnerInstance> partnerInstMap = new ConcurrentHashMap<>();

    /**
     * Saves AdPartner debug status
     */
    private AdPartnerDebugSwitch adPartnerDebugSwitch;

    /**
     * Created in init, so getFloorsManager returns null until init has run.
     */
    private AdFloorsManager floorsManager = null;

    /**
     * Registers partner instances and launches initialization of the configured partners
     */
    public void init(final Activity activity, AdConfigManager confMngr) {
        // The flag is set before the rest of the work below, so any later call returns here at
        // once.
        if (isInitialized) {
            return;
        }

        com.velsavan.core.LogTool.i(TAG, "AdPartnerManager begins init...");

        // only enable verbose logging in debug mode.
        isVerboseLoggingEnabled = !AdManager.isProduction();

        isInitialized = true;
        floorsManager = new AdFloorsManager(activity);
        // Registration must come before the config loop, because getPartnerRuntime only finds
        // adapters that are already in the map.
        registerAllPartnerInstances();
        // Callbacks go on the Application, so partners get events for every activity, not only the
        // one passed in.
        handlePartnersActivityLifecycle(activity.getApplication());
        // The check keeps this object from being registered with the EventBus a second time.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        long start = System.currentTimeMillis();

        // Runs before any partner starts, so a WebView created by a partner in a secondary process
        // already uses its own data directory.
        webviewSetPath(activity);

        List<PartnerInitTask> partnersInitializedList = new LinkedList<>();

        // Filters run in this order: a null name, then no registered adapter, then the debug
        // switch, then the server ban. setAdPartner runs before the last two checks, so a partner
        // skipped by the switch or the ban still holds its config.
        List<AdPartner> configPartnerList = confMngr.getAdPartnerList();
        for (AdPartner adPartner : configPartnerList) {
            com.velsavan.core.LogTool.d(TAG, "Init..." + adPartner.name);
            com.velsavan.core.LogTool.d(TAG, adPartner.toString());
            if (adPartner.name == null) {
                LogTool.e(TAG, "Config partner is invalid");
                continue;
            }

            PartnerInstance partner = getPartnerRuntime(adPartner.name);
            if (partner == null) {
                com.velsavan.core.LogTool.e(TAG, "Partner %s is not registered, check whether its lib is added as dependency.",
                        adPartner.name);
                continue;
            }

            partner.setAdPartner(adPartner);

            if (!isPartnerEnabledByConfig(adPartner.name)) {
                LogTool.e(TAG, "Skip partner initialize:" + adPartner.name + " due to disabled by AdConfigManager.");
                continue;
            }

            if (adPartner.banned) {
                LogTool.e(TAG, "Skip partner initialize:" + adPartner.name + " due to banned by server.");
                continue;
            }

            partnersInitializedList.add(new PartnerInitTask(activity, partner, adPartner));
            com.velsavan.core.LogTool.d(TAG, "ready to init: %s", adPartner.name);
        }

        // Sorts by ascending priority; for example, priorities 5, 0, 2 launch as 0, 2, 5.
        // Collections.sort is stable, so equal priorities keep config order.
        Collections.sort(partnersInitializedList, new PartnerInitComparator());
        // Returns at once, because each start is posted to the ad worker handler. The tracking
        // event and the time logged below therefore cover queuing only, not partner start-up.
        PartnerInitTask.launchPartners(partnersInitializedList);

        EventBus.getDefault().post(new RefreshDebugViewMessage());

        // Send partner initialization tracking event
        AdTracker tracker = new AdTracker("partner_initialized");
        tracker.addProperty("mediationProvider", getMediationProvider());
        for (MediationProvider mediationProvider : getMediationProviders()) {
            // Only the provider whose name matches the active mediation provider adds its adapter
            // list. With no partner mediation, this class itself matches as "prirovik".
            if (mediationProvider.getMediationName().equals(getMediationProvider())) {
                tracker.addProperty("mediatedAdapters", fromListOfJsonObject(mediationProvider.getMediatedNetworksInfo()));
            }
        }
        tracker.send();

        long used = System.currentTimeMillis() - start;
        com.velsavan.core.LogTool.i("ZAD:", "init adpartner manager succeed, used: %d ms", used);
    }

    /**
     * True only when the debug partner is registered, which happens outside production, and
     * reports itself ready.
     */
    public boolean isDebugPartnerEnabled() {
        boolean result = false;
        PartnerInstance partner = getPartnerRuntime("zendebug");
        if (partner != null && partner.getIsReadyToUse()) {
            result = true;
        }

        return result;
    }

    /**
     * Starts the debug partner with a freshly made config only when it is not ready yet. The
     * callback just logs and ignores the success flag.
     */
    public void setDebugPartnerEnabled() {
        if (ZenApp.INSTANCE.isProduction()) {
            com.velsavan.core.LogTool.d(TAG, "Do not support debug partner function in production mode.");
            return;
        }
        PartnerInstance partner = getPartnerRuntime("zendebug");
        if (!partner.getIsReadyToUse()) {
            partner.init(AdManager.getInstance().getActivity(), AdPartner.create("zendebug"), new PartnerInstance.OnInitializeListener() {
                @Override
                public void onInitialized(boolean success) {
                    com.velsavan.core.LogTool.d(TAG, "AdPartnerManager init succeed.");
                }
            });
        }
    }

    /**
     * Runs once: a non-empty map ends the call. Each table entry is loaded by reflection, and the
     * tracking event gets one property per new adapter, holding its SDK version. A throw from
     * getSDKVersion is caught per adapter, so the loop goes on. The debug partner is added after
     * the event is sent, so it never appears in it.
     */
    public void registerAllPartnerInstances() {
        synchronized (partnerInstMap) {
            if (!partnerInstMap.isEmpty()) {
                com.velsavan.core.LogTool.w(TAG, "partner instance has already been registered.");
                return;
            }

            // Sent partner registration tracking events
            AdTracker tracker = new AdTracker("partner_registered");

            // Two table entries map to "bytedance" and two to "mintegral". Whichever class loads
            // first in HashMap order is registered, and initiatePartnerInstance then skips the
            // other. Classes absent from the build fail to load and are skipped.
            for (Map.Entry<String, String> entry : getClass2PartnerMap().entrySet()) {
                PartnerInstance instance = initiatePartnerInstance(entry.getKey(), entry.getValue());
                if (instance != null) {
                    try {
                        tracker.addProperty(instance.getPartnerName(), instance.getSDKVersion());
                        com.velsavan.core.LogTool.d(TAG, "partner: " + instance.getPartnerName() + " registered.");
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }

            tracker.addProperty("mediationProvider", getMediationProvider());
            tracker.send();

            if (!ZenApp.INSTANCE.isProduction()) {
                // Register debug partner
                DebugPartnerInstance instance = new DebugPartnerInstance();
                partnerInstMap.put(instance.getPartnerName(), instance);
                com.velsavan.core.LogTool.d(TAG, "AdPartnerManager register debug partner.");
            }
        }
        com.velsavan.core.LogTool.i(TAG, "AdPartnerManager registerAllPartnerInstances done.");
    }

    /**
     * Fills the static table on first use while holding its lock. The inverse map is built in the
     * same block, so both maps are ready together.
     */
    private Map<String, String> getClass2PartnerMap() {
        synchronized (class2PartnerMap) {
            if (class2PartnerMap.isEmpty()) {
                class2PartnerMap.put("com.velsavan.ad.adapter.adcolony.partner.PartnerInstanceAdColony", "adcolony");
                class2PartnerMap.put("com.velsavan.ad.adapter.admob.partner.PartnerInstanceAdmob", "admob");
                class2PartnerMap.put("com.velsavan.ad.adapter.googleadmanager.partner.PartnerInstanceGoogleAdManager", "googleAdManager");
                class2PartnerMap.put("com.velsavan.ad.adapter.applovin.partner.PartnerInstanceApplovin", "applovin");
                class2PartnerMap.put("com.velsavan.ad.adapter.applovin.partner.PartnerInstanceApplovinMax", "applovinMax");
                class2PartnerMap.put("com.velsavan.ad.adapter.bytedancecn.partner.PartnerInstanceByteDance", "bytedance");
                class2PartnerMap.put("com.velsavan.ad.adapter.bytedancecn.partner.PartnerInstanceByteDanceExpress", "bytedanceExpress");
                class2PartnerMap.put("com.velsavan.ad.adapter.bytedance.partner.PartnerInstanceByteDance", "bytedance");
                class2PartnerMap.put("com.velsavan.ad.adapter.chartboost.partner.PartnerInstanceChartboost", "chartboost");
                class2PartnerMap.put("com.velsavan.ad.adapter.facebook.partner.PartnerInstanceFacebook", "facebook");
                class2PartnerMap.put("com.velsavan.ad.adapter.fbbidding20.partner.PartnerInstanceBidding20", "facebookbidding20");
                class2PartnerMap.put("com.velsavan.ad.adapter.fyber.PartnerInstanceFyber", "fyber");
                class2PartnerMap.put("com.velsavan.ad.adapter.helium.PartnerInstanceHelium", "helium");
                class2PartnerMap.put("com.velsavan.ad.adapter.inmobi.partner.PartnerInstanceInMobi", "inmobi");
                class2PartnerMap.put("com.velsavan.ad.adapter.ironsource.partner.PartnerInstanceIronSource", "ironSource");
                class2PartnerMap.put("com.velsavan.ad.adapter.mintegralcn.PartnerInstanceMIntegral", "mintegral");
                class2PartnerMap.put("com.velsavan.ad.adapter.mintegral.PartnerInstanceMIntegral", "mintegral");
                class2PartnerMap.put("com.velsavan.ad.adapter.unity.partner.PartnerInstanceUnity", "unity");
                class2PartnerMap.put("com.velsavan.ad.adapter.verizon.PartnerInstanceVerizon", "verizon");
                class2PartnerMap.put("com.velsavan.ad.adapter.vungle.partner.PartnerInstanceVungle", "vungle");
                class2PartnerMap.put("com.velsavan.ad.adapter.smaato.PartnerInstanceSmaato", "smaato");

                //Build partner2ClassMap with class2PartnerMap
                buildPartner2ClassMap(class2PartnerMap);
            }

            return class2PartnerMap;
        }
    }

    /**
     * Inverts each entry into the static partner2ClassMap. A later entry with the same partner
     * name overwrites an earlier one.
     */
    public void buildPartner2ClassMap(Map<String, String> class2PartnerMap) {
        for (Map.Entry<String,String> entry : class2PartnerMap.entrySet()) {
            partner2ClassMap.put(entry.getValue(), entry.getKey());
        }
    }

    /**
     * Returns null when the name is already registered, the class cannot be loaded or built, or
     * the new object reports a different partner name. Otherwise it stores the object and returns
     * it. newInstance needs an accessible no-argument constructor.
     */
    private PartnerInstance initiatePartnerInstance(String className, String partnerName) {
        PartnerInstance instance = null;
        try {

            // The early return also makes a second class with an already registered name a no-op.
            if (partnerInstMap.containsKey(partnerName)) {
                return null;
            }

            Class<?> clazz = Class.forName(className);
            instance = (PartnerInstance) clazz.newInstance();
            if (instance == null) {
                com.velsavan.core.LogTool.e(TAG, "failed to create instance of class: %s", className);
                return null;
            }

            // The name check keeps each map key equal to the table name, so lookups by config name
            // find the right adapter.
            if (!instance.getPartnerName().equals(partnerName)) {
                com.velsavan.core.LogTool.e(TAG, "Invalid state, Partner instance created by class %s is not equal to registered partner: %s",
                        className, partnerName);
                return null;
            }

            partnerInstMap.put(instance.getPartnerName(), instance);
            com.velsavan.core.LogTool.i(TAG, "Partner: %s registered with Class: %s", partnerName, className);
        } catch (ClassNotFoundException e) {
            // Class not registered
            com.velsavan.core.LogTool.i(TAG, "class %s not registered", e.getMessage());
        } catch (Exception e) {
            LogTool.e(TAG, e.getMessage());
            return null;
        }

        return instance;
    }

    /**
     * Looks up the adapter registered under adunit.partner and lets it build the ad. An unknown
     * partner, or an exception from the adapter, gives null. No readiness, ban or debug-switch
     * check happens here.
     */
    @Override
    public AdInstance createInterstitial(Adunit adunit, AdInstanceListener listener, AdunitGroup adunitGroup) {
        AdInstance adInstance = null;
        try {
            if (partnerInstMap.containsKey(adunit.partner)) {
                adInstance = partnerInstMap.get(adunit.partner).createInterstitial(adunit, listener, adunitGroup);
            }
        } catch (Exception e) {
            com.velsavan.core.LogTool.e(TAG, "createInterstitial failed with error: %s", e.getMessage());
        }

        return adInstance;
    }

    /**
     * Same routing and null result as createInterstitial, for rewarded video.
     */
    @Override
    public AdInstance createRewardedVideo(Adunit adunit, AdInstanceListener listener, AdunitGroup adunitGroup) {
        AdInstance adInstance = null;
        try {
            if (partnerInstMap.containsKey(adunit.partner)) {
                adInstance = partnerInstMap.get(adunit.partner).createRewardedVideo(adunit, listener, adunitGroup);
            }
        } catch (Exception e) {
            com.velsavan.core.LogTool.e(TAG, "createRewardedVideo failed with error: %s", e.getMessage());
        }

        return adInstance;
    }

    /**
     * Same routing and null result as createInterstitial, for app-open ads.
     */
    @Override
    public AdInstance createAppOpen(Adunit adunit, AdInstanceListener listener, AdunitGroup adunitGroup) {
        AdInstance adInstance = null;
        try {
            if (partnerInstMap.containsKey(adunit.partner)) {
                adInstance = partnerInstMap.get(adunit.partner).createAppOpen(adunit, listener, adunitGroup);
            }
        } catch (Exception e) {
            com.velsavan.core.LogTool.e(TAG, "createAppOpen failed with error: %s", e.getMessage());
        }

        return adInstance;
    }

    /**
     * Same routing and null result as createInterstitial, but the adapter is not passed an ad unit
     * group.
     */
    @Override
    public AdInstance createBanner(Adunit adunit, AdInstanceListener listener) {
        AdInstance adInstance = null;
        try {
            if (partnerInstMap.containsKey(adunit.partner)) {
                adInstance = partnerInstMap.get(adunit.partner).createBanner(adunit, listener);
            }
        } catch (Exception e) {
            com.velsavan.core.LogTool.e(TAG, "createBanner failed with error: %s", e.getMessage());
        }

        return adInstance;
    }

    /**
     * The null check matters because ConcurrentHashMap rejects a null key. A null or unknown name
     * gives null.
     */
    public PartnerInstance getPartnerRuntime(String partnerName) {
        if (partnerName != null && partnerInstMap.containsKey(partnerName)) {
            return partnerInstMap.get(partnerName);
        }
        return null;
    }

    /**
     * Returns a copy, so callers can iterate without seeing later changes to the map.
     */
    public List<PartnerInstance> getAllPartners() {
        return new ArrayList<>(partnerInstMap.values());
    }

    /**
     * Registers adapters on demand if none exist yet, so it works before init. It returns the
     * first adapter in map order that supports adaptive banners, or null; that order is not fixed.
     */
    public PartnerInstance getPartnerWithAdaptiveBannerSupported() {
        if (partnerInstMap.isEmpty()) {
            registerAllPartnerInstances();
        }

        PartnerInstance instance = null;
        List<PartnerInstance> partners = getAllPartners();
        for (PartnerInstance partner : partners) {
            if (partner.isSupportAdaptiveBanner()) {
                instance = partner;
                break;
            }
        }
        return instance;
    }

    /**
     * getMediationProviders always ends with this object, and the fallback name "prirovik" equals
     * getMediationName, so the loop finds at least this object whenever no adapter reports a
     * provider.
     */
    public MediationProvider getMediationProviderInstance() {
        List<MediationProvider> mediationProviders = getMediationProviders();
        for (MediationProvider mediationProvider : mediationProviders) {
            if (mediationProvider.getMediationName().equals(getMediationProvider())) {
                return mediationProvider;
            }
        }
        return this;
    }

    /**
     * Returns the first partner that reports a mediation provider. The iteration order of
     * ConcurrentHashMap is unspecified, so with several such partners the result is not fixed. The
     * fallback "prirovik" equals getMediationName, so getMediationProviderInstance then returns
     * this.
     */
    public String getMediationProvider() {
        for (PartnerInstance instance : getAllPartners()) {
            if (instance.getMediationProvider() != null) {
                return instance.getMediationProvider().getMediationName();
            }
        }
        return "prirovik";
    }

    /**
     * Set when the object is constructed and set again in init.
     */
    private boolean isVerboseLoggingEnabled = !AdManager.isProduction();
    public boolean getVerboseLoggingEnabled() {
        return isVerboseLoggingEnabled;
    }

    /**
     * Updates only the adapters registered at call time; one registered afterwards does not get
     * this value from here.
     */
    public void setVerboseLoggingEnabled(boolean enabled) {
        isVerboseLoggingEnabled = enabled;
        com.velsavan.core.LogTool.i(TAG, "AdManager.setVerboseLoggingEnabled: " + enabled);
        for(PartnerInstance partner : getAllPartners()) {
            partner.setVerboseLoggingEnabled(enabled);
        }
    }

    /**
     * Maps each registered partner name to its SDK version. An adapter whose getSDKVersion throws
     * is left out instead of failing the whole map.
     */
    public Map<String, String> getPartnerInfo() {
        Map<String, String> partnerInfo = new HashMap<>();
        for (Map.Entry<String, PartnerInstance> entry : partnerInstMap.entrySet()) {
            try {
                partnerInfo.put(entry.getKey(), entry.getValue().getSDKVersion());
            } catch (Exception e) {
                LogTool.e(TAG, e.getMessage());
            }
        }
        return partnerInfo;
    }

    /**
     * Same test as isDebugPartnerEnabled, but for any partner name. A null or unknown name gives
     * false.
     */
    public boolean isPartnerIsReadyToUse(String partnerName) {
        if (partnerName != null && partnerInstMap.containsKey(partnerName)) {
            PartnerInstance partner = partnerInstMap.get(partnerName);
            if (partner != null && partner.getIsReadyToUse()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Collects the provider of each adapter that has one, then appends this object last, so the
     * list is never empty.
     */
    public List<MediationProvider> getMediationProviders() {
        List<MediationProvider> providers = new ArrayList<>();
        for (Map.Entry<String, PartnerInstance> entry : partnerInstMap.entrySet()) {
            if (entry.getValue().getMediationProvider() != null) {
                providers.add(entry.getValue().getMediationProvider());
            }
        }
        providers.add(this);
        return providers;
    }

    @Override
    public List<JsonObject> getMediatedNetworksInfo() {
        List<JsonObject> result = new ArrayList<>();
        for (Map.Entry<String, PartnerInstance> entry : partnerInstMap.entrySet()) {
            try {
                JsonObject info = new JsonObject();
                info.addProperty("name", entry.getValue().getPartnerName());
                info.addProperty("sdkVersion", entry.getValue().getSDKVersion());

                result.add(info);
            } catch (Exception e) {
                LogTool.e(TAG, e.getMessage());
            }
        }

        return result;
    }

    @Override
    public String getMediationName() {
        return "prirovik";
    }

    /**
     * Builds one toggle row per adapter, showing its name, SDK version and readiness. Toggling
     * writes the debug switch, but init reads the switch only once, so a change applies after a
     * restart. Adapters with their own debug view also get an "Open" row.
     */
    public List<ZenListProperty> getDebugPartnerList() {
        List<ZenListProperty> properties = new ArrayList<>();

        List<PartnerInstance> partners = getAllPartners();
        for (final PartnerInstance instance : partners) {
            properties.add(new ZenListProperty(String.format("%s - %s", instance.getPartnerName(), instance.getSDKVersion()),
                    instance.getIsReadyToUse() ? "ready to use" : "unavailable",
                    getPartnerDebugSwitch().isPartnerDebugEnabled(instance.getPartnerName()),
                    new ZenCallable<View, Boolean>() {
                        @Override
                        public Object call(View view, Boolean bool) throws Exception {
                            getPartnerDebugSwitch().setSwitchState(instance.getPartnerName(), bool);
                            AlertDialogUtil.toastMessage("Partner enabled state changed, restart app to activate.", view.getContext());
                            return null;
                        }
                    }));

            //third partner debug view
            if (instance.hasDebugView()) {
                properties.add(new ZenListProperty(String.format("%s - debugView", instance.getPartnerName()), "Open",
                    new ZenCallable<View, Activity>() {
                        @Override
                        public Object call(View view, Activity activity) throws Exception {
                            instance.showDebugView();
                            return null;
                        }
                    }));
            }
        }

        // A placeholder row keeps the list non-empty when nothing is registered.
        if (properties.isEmpty()) {
            properties.add(new ZenListProperty("Partner List is Empty", "no partner available"));
        }

        return properties;
    }

    public AdFloorsManager getFloorsManager() {
        return floorsManager;
    }

    /**
     * Delivered on the main thread. The consent type goes to each registered adapter, including
     * those skipped at init.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserConsentAccepted(ZenEvents.UserConsentAccepted event) {
        Iterator<PartnerInstance> it = getAllPartners().iterator();
        while (it.hasNext()){
            PartnerInstance instance = it.next();
            instance.setUserConsentAccepted(event.consentedType);
        }
    }

    /**
     * A partner is enabled only if it is registered, allowed by the debug switch and not banned,
     * checked in that order. An unregistered name returns false without reading the switch.
     */
    public boolean isPartnerEnabled(String partnerName) {
        boolean enabled = true;
        PartnerInstance partner = getPartnerRuntime(partnerName);
        if (partner == null) {
            enabled = false;
        } else if (!isPartnerEnabledByConfig(partnerName)) {
            enabled = false;
        } else if (partner.getIsBanned()) {
            enabled = false;
        }
        return enabled;
    }

    /**
     * Only the debug switch decides the result, and every disabled check logs an error.
     */
    public boolean isPartnerEnabledByConfig(String partnerName) {
        boolean enabled = true;
        if (!getPartnerDebugSwitch().isPartnerDebugEnabled(partnerName)) {
            enabled = false;
            LogTool.e(TAG, "isPartnerEnabled, partner not enabled due to debug switch:" + partnerName);
        }
        return enabled;
    }

    /**
     * Does nothing before init. Adds one issue for each configured partner with no registered
     * adapter; the issue names the class from the inverse map, which is null for a name not in the
     * table. Then each registered adapter adds its own issues.
     */
    public void validateModule(ZenModuleValidationResult result) {
        if (!isInitialized) {
            com.velsavan.core.LogTool.i("ZAD:", "AdPartnerManager validateModule, skipped cause AdPartnerManager is not initialized.");
            return;
        }

        List<AdPartner> configPartnerList = AdConfigManager.getInstance().getAdPartnerList();
        for (AdPartner adPartner : configPartnerList) {
            PartnerInstance partner = getPartnerRuntime(adPartner.name);
            if (partner == null) {
                result.addIssue(
                    String.format("Partner %s is not properly initialized.", adPartner.name),
                    String.format("Check if class %s is missing.", partner2ClassMap.get(adPartner.name)));
            }
        }

        Iterator<PartnerInstance> it = partnerInstMap.values().iterator();
        while (it.hasNext()){
            PartnerInstance instance = it.next();
            instance.validateModule(result);
        }
    }

    /**
     * Created on first use from the ad preferences, and the same object is returned on later
     * calls.
     */
    public AdPartnerDebugSwitch getPartnerDebugSwitch() {
        if (adPartnerDebugSwitch == null) {
            adPartnerDebugSwitch = new AdPartnerDebugSwitch(AdConfigManager.getInstance().getAdPreferences());
        }
        return adPartnerDebugSwitch;
    }

    /**
     * Copies the server ban flag onto matching adapters. Null entries and unregistered names are
     * skipped, and setBanned is called only when the value differs. A partner skipped at init for
     * a ban is not started here once it is unbanned.
     */
    public void updatePartnerBannedStatus(List<AdPartner> partners) {
        for (AdPartner partner : partners) {
            if (partner == null || !partnerInstMap.containsKey(partner.name)) {
                continue;
            }
            PartnerInstance partnerInstance = partnerInstMap.get(partner.name);
            if (partnerInstance == null) {
                continue;
            }
            boolean isBanned = partnerInstance.getIsBanned();
            if (isBanned != partner.banned) {
                partnerInstance.setBanned(partner.banned);
            }
        }
    }

    /**
     * Each callback walks a snapshot of the adapters and catches exceptions per adapter, so one
     * failing adapter does not stop the others. Adapters without a lifecycle callback are skipped.
     */
    private void handlePartnersActivityLifecycle(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                for (PartnerInstance partner : getAllPartners()) {
                    try {
                        if (partner.getActivityLifecycleCallback() != null) {
                            partner.getActivityLifecycleCallback().onActivityCreated(activity, savedInstanceState);
                        }
                    } catch (Exception e) {
                        LogTool.e(TAG, e.getLocalizedMessage());
                    }
                }
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                for (PartnerInstance partner : getAllPartners()) {
                    try {
                        if (partner.getActivityLifecycleCallback() != null) {
                            partner.getActivityLifecycleCallback().onActivityDestroyed(activity);
                        }
                    } catch (Exception e) {
                        LogTool.e(TAG, e.getLocalizedMessage());
                    }
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                for (PartnerInstance partner : getAllPartners()) {
                    try {
                        if (partner.getActivityLifecycleCallback() != null) {
                            partner.getActivityLifecycleCallback().onActivityPaused(activity);
                        }
                    } catch (Exception e) {
                        LogTool.e(TAG, e.getLocalizedMessage());
                    }
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                for (PartnerInstance partner : getAllPartners()) {
                    try {
                        if (partner.getActivityLifecycleCallback() != null) {
                            partner.getActivityLifecycleCallback().onActivityResumed(activity);
                        }
                    } catch (Exception e) {
                        LogTool.e(TAG, e.getLocalizedMessage());
                    }
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                for (PartnerInstance partner : getAllPartners()) {
                    try {
                        if (partner.getActivityLifecycleCallback() != null) {
                            partner.getActivityLifecycleCallback().onActivitySaveInstanceState(activity, outState);
                        }
                    } catch (Exception e) {
                        LogTool.e(TAG, e.getLocalizedMessage());
                    }
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
                for (PartnerInstance partner : getAllPartners()) {
                    try {
                        if (partner.getActivityLifecycleCallback() != null) {
                            partner.getActivityLifecycleCallback().onActivityStarted(activity);
                        }
                    } catch (Exception e) {
                        LogTool.e(TAG, e.getLocalizedMessage());
                    }
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                for (PartnerInstance partner : getAllPartners()) {
                    try {
                        if (partner.getActivityLifecycleCallback() != null) {
                            partner.getActivityLifecycleCallback().onActivityStopped(activity);
                        }
                    } catch (Exception e) {
                        LogTool.e(TAG, e.getLocalizedMessage());
                    }
                }
            }
        });
    }

    private boolean isInitialized = false;

    private boolean isGDPRConsent() {
        return true;
    }

    /**
     * Orders tasks by ascending priority, computed as the difference of the two priorities.
     */
    public class PartnerInitComparator implements Comparator<PartnerInitTask> {
        @Override
        public int compare(PartnerInitTask o1, PartnerInitTask o2) {
            return o1.getPriority() - o2.getPriority();
        }
    }

    /**
     * Holds an activity, an adapter and its config, so that partner can be started later on the
     * worker handler.
     */
    public static class PartnerInitTask {
        public Activity activity;
        public PartnerInstance partner;
        public AdPartner adPartner;

        public PartnerInitTask(Activity activity, PartnerInstance partner, AdPartner adPartner) {
            this.activity = activity;
            this.partner = partner;
            this.adPartner = adPartner;
        }

        public int getPriority() {
            return partner.getPriority();
        }

        /**
         * Priority 0, or a name listed in the config's app-open supplier set, makes a task
         * non-blocking in launchPartners.
         */
        public boolean isAppOpenSupplier() {
            return partner.getPriority() == 0 || AdConfigManager.getInstance().getAppOpenSupplierSet().contains(adPartner.name);
        }

        /**
         * Wraps partner.init to log how long start-up took in seconds; for example, 1500 ms is
         * logged as 1.5. The callback is optional and gets the same success flag.
         */
        public void initialize(PartnerInstance.OnInitializeListener callback) {
            final long start = System.currentTimeMillis();
            partner.init(activity, adPartner, new PartnerInstance.OnInitializeListener() {
                @Override
                public void onInitialized(boolean success) {
                    long used = System.currentTimeMillis() - start;
                    com.velsavan.core.LogTool.i(TAG, "launchInitializePartners, partner: %s init with result: %s, %f seconds used.",
                            partner.getPartnerName(), success ? "succeed" : "failed", used / 1000.0f);
                    if (callback != null) {
                        callback.onInitialized(success);
                    }
                }
            });
        }

        /**
         * Static and set on the first launchPartners call, then never reset, so the "done" log
         * measures time from the first chain started in the process.
         */
        public static long firstLaunchTime = 0;

        /**
         * Each step posts one task to the ad worker handler and calls itself on the rest; an empty
         * list ends the chain. For example, with A (priority 0), B (3) and C (5), A starts and B
         * is posted at once, but C is posted only after B reports back. If a blocking partner
         * never calls back, the later tasks never start.
         */
        public static void launchPartners(final List<PartnerInitTask> tasks) {
            com.velsavan.core.LogTool.d(TAG, "launchInitializePartners: %d partners left", tasks.size());
            if (firstLaunchTime == 0) {
                firstLaunchTime = System.currentTimeMillis();
            }

            if (tasks.isEmpty()) {
                com.velsavan.core.LogTool.d(TAG, "launchInitializePartners done, "
                        + (double) ((System.currentTimeMillis() - firstLaunchTime) / 1000.0f) + " seconds used.");
                return;
            } else {
                AdManager.getInstance().getAdWorkerHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        PartnerInitTask task = tasks.get(0);
                        // Y -> do not wait, launch the next partner right away
                        // N -> wait for the current partner's init to finish, then launch the next partner
                        if (task.isAppOpenSupplier()) {
                            task.initialize(null);
                            // subList is a view of the same list, so the list passed in must not
                            // change in size while the chain is running.
                            launchPartners(tasks.subList(1, tasks.size()));
                        } else {
                            task.initialize(new PartnerInstance.OnInitializeListener() {
                                @Override
                                public void onInitialized(boolean success) {
                                    launchPartners(tasks.subList(1, tasks.size()));
                                }
                            });
                        }
                    }
                });
            }
        }
    }

    /**
     * On API 28 and up, a process whose name differs from the package name gets its process name
     * as the WebView data directory suffix. Android requires separate WebView directories per
     * process, and the suffix must be set before any WebView is used there. Exceptions are logged,
     * not thrown.
     */
    private void webviewSetPath(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                String processName = getProcessName(context);
                if (!TextUtils.equals(context.getPackageName(), processName)) {
                    WebView.setDataDirectorySuffix(processName);
                }
            }
        } catch (Exception e) {
            LogTool.e("ZAD:", "webviewSetPath crash : " + e.getLocalizedMessage());
        }
    }

    /**
     * Finds the running process whose pid equals this process's pid and returns its name. It
     * returns null for a null context, no ActivityManager or no match.
     */
    private String getProcessName(Context context) {
        if (context == null) return null;
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) return null;
        List<RunningAppProcessInfo> processInfo = manager.getRunningAppProcesses();
        for (RunningAppProcessInfo appProcess : processInfo) {
            if (appProcess.pid == android.os.Process.myPid()) {
                return appProcess.processName;
            }
        }
        return null;
    }
}
