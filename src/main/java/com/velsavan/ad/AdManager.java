/*
 * Serves as the ad SDK module. On application creation it registers activity and process lifecycle
 * observers and posts SDK setup to the worker handler, where one placement manager per ad type is
 * built and stored under the keys "appOpen", "interstitial", "rewardedVideo" and "banner". The
 * first activity then triggers partner registration, manager initialisation when local settings
 * enable a type, and a 5-second cache timer that only works while the process is in the
 * foreground. Most public calls post to the worker handler or look the manager up by type string,
 * logging and returning a default when setup has not run yet. Show requests routed through
 * showAdInternal share lastShowTime, so they are at least 2 seconds apart, and app open shows can
 * poll for a cached ad until a timeout.
 */
package com.velsavan.ad;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.velsavan.ad.manager.AdBannerManager;
import com.velsavan.ad.manager.AdCacheLimitation;
import com.velsavan.ad.manager.AdConfigManager;
import com.velsavan.ad.manager.AdInterstitialManager;
import com.velsavan.ad.manager.AdNetwork;
import com.velsavan.ad.manager.AdPartnerManager;
import com.velsavan.ad.manager.AdRewardedVideoManager;
import com.velsavan.ad.manager.AppOpenPlacementManager;
import com.velsavan.ad.manager.BiddingManager;
import com.velsavan.ad.partner.AdInstanceCreator;
import com.velsavan.ad.tracking.TKProviderAdsHTTP;
import com.velsavan.ad.tracking.trackers.AdTracker;
import com.velsavan.ad.ui.BlockPartnerActivity;
import com.velsavan.ad.ui.ZenAdDebugActivity;
import com.velsavan.core.LogTool;
import com.velsavan.core.ZenApp;
import com.velsavan.core.ZenModuleValidationResult;
import com.velsavan.core.modules.SDKModule;
import com.velsavan.core.storage.SharedPreferencesProvider;
import com.velsavan.crosspromote.CrossPromoteManager;
import com.velsavan.tracking.manager.TKManager;
import com.velsavan.tracking.manager.TKRuntimeProperties;
import com.velsavan.tracking.model.bo.TKProvider;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

/**
 * 广告模块入口.
 */
public class AdManager extends SDKModule implements LifecycleObserver {
    private static final String TAG = "ZAD:AdManager ->";

    /**
     * Set in initOnApplicationCreated; getContext prefers it over the activity.
     */
    private Application application;
    /**
     * Holds only the first activity passed to initOnActivityCreated. It is the fallback for
     * getCurrentActivity and is passed again to initManagers whenever an ad type is enabled.
     */
    private Activity activity;
    /**
     * Null until initAdSdk runs on the worker; isAdEnabled treats null as every type disabled. The
     * banner manager receives this same instance.
     */
    private SharedPreferences localSettings;
    /**
     * Becomes true only at the end of initAdSdk, after every manager is in the map and the
     * tracking providers are registered. Show, hide, block-partner and type-enabling paths check
     * it.
     */
    private boolean initialized = false;
    /**
     * Written only through the worker handler on process ON_START/ON_STOP. It starts false, so the
     * ad timer and app open polling stay idle until the first ON_START is processed.
     */
    private boolean appActive = false;
    /**
     * True while an app open poll is waiting for a cached ad; showAppOpenWithTimeout drops new
     * calls while it is set.
     */
    private boolean appOpenShowing = false;
    /**
     * Wall-clock milliseconds of the last show that passed the rate check. Zero means no show yet,
     * which always passes the 2-second check.
     */
    private long lastShowTime = 0L;

    /**
     * Period of the cache timer loop started by startAdTimer, in milliseconds.
     */
    private final int timerIntervalMs = 5000;

    /**
     * Registered as activity lifecycle callbacks in initOnApplicationCreated; getCurrentActivity
     * and getTopActivity read the activity it reports.
     */
    private final AppLifecycleTracker mActivityTracker = new AppLifecycleTracker();

    /**
     * Default provider, kept when initStorageProvider cannot load the reflective alternative.
     */
    private SharedPreferencesProvider storageProvider = new SharedPreferencesProvider();

    private AppOpenPlacementManager appOpenManager = null;
    private AdInterstitialManager interstitialManager = null;
    private AdRewardedVideoManager rewardedVideoManager = null;
    private AdBannerManager bannerManager = null;
    private final AdPartnerManager partnerManager = new AdPartnerManager();
    /**
     * Empty until initAdSdk fills it, so every lookup made earlier yields null and the caller logs
     * and returns false, 0 or nothing.
     */
    private final Map<String, AdNetwork> managersByType = new HashMap<>();
    /**
     * Holds the handler of the most recent app open poll and is cleared when a poll ends.
     */
    private Handler appOpenHandler = null;
    // 广告工作线程Handler
    private final Handler workerHandler = ZenApp.INSTANCE.getSDKHandler();

    /**
     * Field initializers run before this body, so storageProvider already holds the default when
     * the reflective load is tried.
     */
    public AdManager() {
        initStorageProvider();
    }

    @Override
    public void initOnApplicationCreated(Application app) {
        super.initOnApplicationCreated(app);
        this.application = app;
        this.application.registerActivityLifecycleCallbacks(this.mActivityTracker);
        // Makes onForeground and onBackground receive process-wide ON_START and ON_STOP, not
        // per-activity events.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        // Setup is posted rather than run inline, so until the worker runs it, initialized stays
        // false and managersByType stays empty.
        workerHandler.post(() -> initAdSdk(app));
    }

    @Override
    public void initOnActivityCreated(Activity activity) {
        // The check-and-set runs under the instance lock, so of concurrent or repeated calls only
        // the first stores its activity and continues.
        boolean shouldInit;
        synchronized (this) {
            shouldInit = (this.activity == null);
            if (shouldInit) {
                this.activity = activity;
            }
        }

        if (!shouldInit) {
            LogTool.d(TAG, "initOnActivityCreated, skip for it has already been called before.");
            return;
        }
        // Cross-promotion is set up on the calling thread; partner and manager setup is posted
        // behind the setup task queued by initOnApplicationCreated on the same handler.
        CrossPromoteManager.getInstance().init(activity);

        workerHandler.post(() -> initOnMainActivity(activity));
    }

    @Override
    public void showDebugView(Activity activity) {
        // Hops through the worker handler first, then to the activity's UI thread to start the
        // debug screen.
        workerHandler.post(() -> activity.runOnUiThread(() -> activity.startActivity(new Intent(activity, ZenAdDebugActivity.class))));
    }

    /**
     * Tries to load the named provider class by reflection and, when that works, replaces the
     * default provider; any of the three caught failures only logs and leaves the default in
     * place.
     */
    public final void initStorageProvider() {
        try {
            String className = "com.velsavan.core.storage.SharedPreferencesProviderMMKV";
            Class<?> cls = Class.forName(className);
            storageProvider = (SharedPreferencesProvider) cls.newInstance();
            LogTool.i(TAG, "setupStorageProvider " );
        } catch (ClassNotFoundException | IllegalAccessException | InstantiationException e) {
            String className = "com.velsavan.core.storage.SharedPreferencesProviderMMKV";
            LogTool.d(TAG, "setupStorageProvider, create class instance failed: %s, use standard storage.", className);
        }
    }

    /**
     * Runs on the worker handler. Order matters: local settings must exist before the banner
     * manager is built with them, and the map must be filled before initialized is set.
     */
    private void initAdSdk(Application app) {
        LogTool.i(TAG, "Init ZenAd... Version : " + ZenApp.getSdkVersion() + ", osVersion: " + Build.VERSION.SDK_INT + ", device: " + Build.DEVICE + ", isProduction : " + ZenApp.INSTANCE.isProduction() + ", advertisingId : " + TKManager.getInstance().getAdvertisingId() + ", isLimitedAdTrackingEnabled: " + TKManager.getInstance().getIsLimitAdTrackingEnabled() + ", in channel: " + getChannel());
        localSettings = app.getSharedPreferences("zad_local_setting", Context.MODE_PRIVATE);

        // The partner manager is installed as the instance creator before the config and type
        // managers are set up.
        AdInstanceCreator.setInstanceCreator(partnerManager);
        LogTool.d(TAG, "Ad Config manager init...");
        AdConfigManager.getInstance().init(app);

        LogTool.d(TAG, "create ad type managers...");
        appOpenManager = new AppOpenPlacementManager(app);
        interstitialManager = new AdInterstitialManager(app);
        rewardedVideoManager = new AdRewardedVideoManager(app);
        // Unlike the other three managers, the banner manager is built from the local settings
        // rather than the application.
        bannerManager = new AdBannerManager(localSettings);

        // These keys are the type strings that every public lookup and the isAdEnabled setting
        // names rely on; a mismatched string finds no manager.
        managersByType.put("appOpen", appOpenManager);
        managersByType.put("interstitial", interstitialManager);
        managersByType.put("rewardedVideo", rewardedVideoManager);
        managersByType.put("banner", bannerManager);


        LogTool.d(TAG, "Ad managers all registered.");

        // 注册其它数据上报通道
        registerTrackingProviders(AdConfigManager.getInstance().getTrackingProviders());

        // 注册ads
        TKManager.getInstance().registerProvider(new TKProviderAdsHTTP());

        // Set last so that code gated on this flag never sees a partly filled manager map or
        // unregistered tracking providers.
        this.initialized = true;
        LogTool.i(TAG, "AdManager init done.");
    }

    /**
     * Runs on the worker after initAdSdk when both were posted in that order, which is what makes
     * the managers non-null for initManagers.
     */
    private void initOnMainActivity(Activity activity) {
        LogTool.d(TAG, "initOnMainActivityCreated: %s", activity);
        final long start = System.currentTimeMillis();
        LogTool.d(TAG, "Register all ad partners...");
        // Partners are registered before any manager init, since initManagers starts with the
        // partner manager.
        partnerManager.registerAllPartnerInstances();

        // When no type is enabled in local settings, the managers stay built but uninitialised
        // until setAdTypeEnabled(type, true) runs initManagers.
        if (isAdEnabled()) {
            initManagers(activity, AdConfigManager.getInstance());
        }

        // The timer starts whether or not ads are enabled; it does nothing while the app is
        // inactive.
        startAdTimer();
        LogTool.i(TAG, "AdManager init succeed in channel: %s isProduction: %s time used: %d ms",
                getChannel(),
                String.valueOf(isProduction()),
                (System.currentTimeMillis() - start)
        );
    }

    /**
     * 根据类名，通过反射调用注册
     */
    public void registerTrackingProviders(List<String> providers) {
        // Only type names present in this preset map are loaded; for ["grpc", "other"] only the
        // grpc class is tried. A class that fails to load, instantiate or cast is printed and
        // skipped, and the loop continues.
        Map<String, String> preset = new HashMap<>();
        preset.put("adsHTTP", "com.velsavan.ad.tracking.TKProviderAdsHTTP");
        preset.put("grpc", "com.velsavan.tracking.provider.grpc.TKProviderGrpc");

        for (String type : providers) {
            if (preset.containsKey(type)) {
                String providerClass = preset.get(type);
                try {
                    TKProvider provider = (TKProvider) Class.forName(providerClass).newInstance();
                    TKManager.getInstance().registerProvider(provider);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Requires initAdSdk to have run, since the four type managers are dereferenced without null
     * checks. The partner manager is initialised first, then each type manager with the same
     * config.
     */
    public final void initManagers(Activity activity, AdConfigManager configManager) {
        partnerManager.init(activity, configManager);
        appOpenManager.init(configManager);
        interstitialManager.init(configManager);
        rewardedVideoManager.init(configManager);
        bannerManager.init(configManager);
    }

    /**
     * Clears a lastShowTime that lies in the future (clock moved back) so the check cannot block
     * indefinitely. Example: last show at 10,000 ms and now 11,500 ms gives 1,500 < 2,000, so too
     * frequent; at 12,000 ms the difference is 2,000 and the request passes.
     */
    private boolean isShowRequestTooFrequent() {
        if (lastShowTime > Calendar.getInstance().getTimeInMillis()) {
            lastShowTime = 0L;
        }
        return Calendar.getInstance().getTimeInMillis() - lastShowTime < 2000L;
    }


    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onBackground() {
        // Only the foreground flag is cleared; the timer keeps rescheduling itself but skips its
        // work.
        LogTool.i(TAG, "AdManager received application onBackground, stopAdOperation");
        workerHandler.post(this::markAppInactive);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onForeground() {
        // The flag change and app open caching run on the worker handler, not on the lifecycle
        // callback thread.
        LogTool.i(TAG, "AdManager received application onForeground, startAdOperation");
        workerHandler.post(this::markAppActive);
    }

    private void markAppInactive() {
        appActive = false;
    }

    private void markAppActive() {
        // The flag is set before startAdOperation so that later timer ticks and app open polls see
        // the app as active.
        appActive = true;
        startAdOperation();
    }

    /**
     * Each call creates a new handler on the SDK looper and starts another endless loop. While
     * inactive, a tick only reschedules itself; the null checks let a tick run before initAdSdk
     * has built the managers.
     */
    public void startAdTimer() {
        final Handler handler = new Handler(ZenApp.INSTANCE.getSDKLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!appActive) {
                    LogTool.e(TAG, "Timer is stopped.");
                    handler.postDelayed(this, timerIntervalMs);
                    return;
                }

                LogTool.d(TAG, "Ad timer.");
                if (interstitialManager != null) {
                    interstitialManager.checkCacheWithTimer();
                }
                if (rewardedVideoManager != null) {
                    rewardedVideoManager.checkCacheWithTimer();
                }
                if (bannerManager != null) {
                    bannerManager.cache();
                }
                // Bidding groups are checked on every active tick, independent of which ad types
                // exist.
                BiddingManager.getInstance().checkAndCacheGroups();

                handler.postDelayed(this, timerIntervalMs);
            }
        });
    }

    @Override
    public String getModuleVersion() {
        return ZenApp.getSdkVersion();
    }

    @Override
    public ModuleType getModuleType() {
        return ModuleType.ZENAd;
    }

    @Override
    public List<Class<? extends SDKModule>> getDependencies() {
        // TKManager is the only module listed as a dependency.
        List<Class<? extends SDKModule>> deps = new ArrayList<>();
        deps.add(TKManager.class);
        return deps;
    }

    @Override
    public ZenModuleValidationResult validateModule() {
        // Config validation writes into the result first, then the partner manager adds its own
        // findings.
        ZenModuleValidationResult vResult = new ZenModuleValidationResult();
        AdConfigManager.getInstance().validateModule(vResult);
        if (partnerManager != null) {
            partnerManager.validateModule(vResult);
        }
        return vResult;
    }

    /**
     * Get AdManager Singleton instance.
     *
     * @return Ad Manager.
     */
    public static AdManager getInstance() {
        // Returns the module registered for the ZENAd type, creating it through SDKModule when
        // needed.
        return SDKModule.getOrCreateModuleByType(ModuleType.ZENAd, AdManager.class);
    }

    /**
     * 是否是production环境
     *
     * @return true for production, false for preview.
     */
    public static boolean isProduction() {
        return ZenApp.INSTANCE.isProduction();
    }

    /**
     * Get ad config server url.
     * @return ad config server url
     */
    public String getAdConfigServerUrl() {
        return ZenApp.INSTANCE.getServerInfo().getAdConfigServerUrl();
    }


    /**
     * Get adjust ID set via setAdjustId().
     *
     * @return Adjust ID.
     */
    public String getAdjustId() {
        return TKRuntimeProperties.getAdjustId();
    }

    public String getUserId() {
        return TKRuntimeProperties.getUserId();
    }

    /**
     * Get Channel Name.
     *
     * @return Channel name.
     */
    public String getChannel() {
        return ZenApp.INSTANCE.getChannel();
    }


    public ExecutorService getExecutorService() {return ZenApp.INSTANCE.getExecutorService();}

    /**
     * Get the application, or the main activity if the application is not set.
     *
     * @return A Context, or null before initialization.
     */
    public Context getContext() {
        if (this.application != null) {
            return this.application;
        }

        if (this.activity != null) {
            return this.activity;
        }

        return null;
    }

    /**
     * 获取当前设备中AD模块信息
     *
     * @return 分类广告信息
     */
    public String getAdInfo() {
        StringBuilder builder = new StringBuilder();
        // HashMap iteration order is unspecified, so the per-type sections can appear in any
        // order; before setup only the cache limitation dump is returned.
        for (Map.Entry<String, AdNetwork> pair : managersByType.entrySet()) {
            builder.append(pair.getValue().getAdInfo());
        }
        builder.append(AdCacheLimitation.getInstance().dump());
        return builder.toString();
    }

    /**
     * 显示BlockPartner页面，需要先调用init方法
     */
    public void showBlockPartner(Activity activity) {
        // Runs directly on the caller's thread and hops to the UI thread; it needs initialized, so
        // it fails while setup is still queued.
        if (initialized && activity != null) {
            activity.runOnUiThread(() -> activity.startActivity(new Intent(activity, BlockPartnerActivity.class)));
        } else {
            LogTool.e(TAG, "showBlockPartner failed, should call init first");
        }
    }

    /**
     * 分享日志
     */
    public void shareLog(Activity activity) {
        LogTool.shareLog(activity);
    }

    /**
     * 显示推广
     */
    public void showCrossPromoteAd() {
        workerHandler.post(() -> CrossPromoteManager.getInstance().showCrossPromoteAd());
    }

    /**
     * 获取Current Activity.
     *
     * @return 当前Activity，没有时返回初始化时的Activity
     */
    public Activity getCurrentActivity() {
        // Prefers the tracker's current activity and falls back to the first activity stored at
        // init, which may also be null.
        return mActivityTracker.getCurrentActivity() == null ? activity : mActivityTracker.getCurrentActivity();
    }

    /**
     * 获取Top Activity.
     *
     * @return activity.
     */
    public Activity getTopActivity() {
        return mActivityTracker.getCurrentActivity();
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * 本地设置中是否有任一广告类型被启用
     *
     * @return true for enabled, false for disabled.
     */
    public boolean isAdEnabled() {
        // Returns true if any one of the four per-type booleans is set; missing keys count as
        // false, and a null store before setup gives false.
        return (localSettings != null) && (
                localSettings.getBoolean("appOpen", false)
                        || localSettings.getBoolean("interstitial", false)
                        || localSettings.getBoolean("rewardedVideo", false)
                        || localSettings.getBoolean("banner", false));

    }

    /**
     * Is Interstitial enabled.
     *
     * @return true for enabled, false for disabled.
     */
    public boolean isInterstitialEnabled(String slot) {
        return isSlotEnabled("interstitial", slot);
    }

    /**
     * Is Rewarded Video enabled.
     *
     * @return true for enabled, false for disabled.
     */
    public boolean isRewardedVideoEnabled(String slot) {
        return isSlotEnabled("rewardedVideo", slot);
    }

    /**
     * App Open is enabled.
     *
     * @return true for enabled, false for disabled.
     */
    public boolean isAppOpenEnabled(String slot) {
        return isSlotEnabled("appOpen", slot);
    }

    /**
     * 指定广告类型是否可用
     *
     * @return true 表示可用，否则反之
     */
    public boolean isAdTypeEnabled(String adType) {
        // False for an unknown type or before setup, because the map lookup yields null.
        return managersByType.get(adType) != null && managersByType.get(adType).isEnabled();
    }

    /**
     * 指定广告类型和位置（si）是否可用
     *
     * @param adType 广告类型
     * @param slot 广告位置
     * @return true 表示可用，否则反之
     */
    public boolean isSlotEnabled(String adType, String slot) {
        // Reads synchronously on the caller's thread, while setSlotEnabled is posted, so a read
        // right after a set can still see the old value.
        AdNetwork manager = managersByType.get(adType);
        if (manager == null) {
            LogTool.e(TAG, "Check ad enabled failed " + adType + " : " + slot + ", no valid manager exist, should call init first.");
            return false;
        }

        return manager.isPlacementEnabled(slot);
    }

    /**
     * Banner是否已显示
     *
     * @return true 表示已显示，否则反之
     */
    public boolean isBannerShown() {
        return bannerManager != null && bannerManager.isShown();
    }

    /**
     * Banner是否正在显示
     *
     * @return true 表示正在显示，否则反之
     */
    public boolean isBannerShowing() {
        return bannerManager != null && bannerManager.isShowing();
    }

    /**
     * 是否处于激活状态
     * @return true, 处于激活状态
     */
    public boolean isAppActive() {
        return this.appActive;
    }

    /**
     * 设置对应的广告位是否可用
     *
     * @param adType 广告类型
     * @param slot 广告位置（si）
     * @param isEnabled 是否可用
     */
    public void setSlotEnabled(String adType, String slot, boolean isEnabled) {
        // Asynchronous: the change applies only when the worker runs it, and it is dropped with an
        // error log if the type has no manager then.
        workerHandler.post(() -> setPlacementEnabledInternal(adType, slot, isEnabled));
    }

    /**
     * 设置广告类型是否可用
     *
     * @param isEnabled 是否可用
     */
    public void setAdTypeEnabled(String adType, boolean isEnabled) {
        // Asynchronous, like setSlotEnabled; enabling also re-runs manager initialisation on the
        // worker.
        workerHandler.post(() -> setAdTypeEnabledInternal(adType, isEnabled));
    }


    /**
     * 设置Interstitial广告位是否可用
     *
     * @param isEnabled 是否可用
     */
    public void setInterstitialEnabled(String slot, boolean isEnabled) {
        setSlotEnabled("interstitial", slot, isEnabled);
    }

    /**
     * 设置Rewarded video广告位是否可用
     *
     * @param isEnabled true 可用
     */
    public void setRewardedVideoEnabled(String slot, boolean isEnabled) {
        setSlotEnabled("rewardedVideo", slot, isEnabled);
    }

    /**
     * 设置App Open广告位是否可用
     *
     * @param isEnabled 是否可用
     */
    public void setAppOpenEnabled(String slot, boolean isEnabled) {
        setSlotEnabled("appOpen", slot, isEnabled);
    }

    /**
     * Set adjustId.
     *
     * @param adjustId Adjust ID.
     */
    public void setAdjustId(String adjustId) {
        LogTool.i(TAG, "setAdjustId: " + adjustId);
        TKRuntimeProperties.setAdjustId(adjustId);
    }

    public void setUserId(String userId) {
        LogTool.i(TAG, "setUserId: " + userId);
        TKRuntimeProperties.setUserId(userId);
    }


    /**
     * Set channel Name.
     *
     * @param channel Channel name.
     */
    @Deprecated
    public void setChannel(String channel) {
        LogTool.i(TAG, "setChannel will no longer be existed in AdManager, use ZenApp.INSTANCE.setChannel: " + channel);
        ZenApp.INSTANCE.setChannel(channel);
    }

    private void setPlacementEnabledInternal(String adType, String slot, boolean isEnabled) {
        // Looks the manager up at run time, so a call posted before setup finished is logged and
        // ignored.
        AdNetwork manager = managersByType.get(adType);
        if (manager == null) {
            LogTool.e(TAG, "Set ad enabled failed " + adType + " : " + slot + ", no valid manager exist, should call init first.");
            return;
        }

        manager.setPlacementEnabled(slot, isEnabled);
    }

    private void setAdTypeEnabledInternal(String adType, boolean isEnabled) {
        // Both the initialized flag and the manager lookup must pass before the flag is changed on
        // the manager.
        if (!initialized) {
            LogTool.e(TAG, "setAdTypeEnabled failed, should call init first.");
            return;
        }
        if (managersByType.get(adType) == null) {
            LogTool.e(TAG, "setAdTypeEnabled failed, can not find adType manager for " + adType);
            return;
        }
        if (managersByType.get(adType) != null) {
            managersByType.get(adType).setEnabled(isEnabled);
        }

        // 设置了true 需要初始化
        if (isEnabled) {
            // Every enable, of any type, re-initialises the partner manager and all four type
            // managers using the first stored activity; disabling does not re-initialise.
            initManagers(activity, AdConfigManager.getInstance());
            LogTool.d(TAG, "setAdTypeEnabled: %s %s, initManager", adType, Boolean.toString(isEnabled));
        }
    }

    /**
     * Add ad listener for the given ad type.
     *
     * @param listener the listener for ad life cycle.
     */
    public AdManager addAdListener(String adType, AdListener listener) {
        // Posted to the worker. Because setup is queued there first, a listener added after
        // initOnApplicationCreated is attached once setup has run; if no manager exists when the
        // task runs, it is logged and dropped.
        workerHandler.post(() -> addListenerForType(adType, listener));
        return this;
    }

    public AdManager addAppOpenListener(AdListener listener) {
        return addAdListener("appOpen", listener);
    }

    public AdManager addInterstitialListener(AdListener listener) {
        return addAdListener("interstitial", listener);
    }

    public AdManager addRewardedVideoListener(AdListener listener) {
        return addAdListener("rewardedVideo", listener);
    }

    public AdManager addBannerListener(AdBannerListener listener) {
        return addAdListener("banner", listener);
    }

    /**
     * Remove Ad Listener
     *
     * @param listener the listener for ad life cycle.
     */
    public AdManager removeAdListener(String adType, AdListener listener) {
        // Posted like addAdListener, so a remove queued after an add runs after it.
        workerHandler.post(() -> removeListenerForType(adType, listener));
        return this;
    }

    public AdManager removeAppOpenListener(AdListener listener) {
        return removeAdListener("appOpen", listener);
    }

    public AdManager removeInterstitialListener(AdListener listener) {
        return removeAdListener("interstitial", listener);
    }

    public AdManager removeRewardedVideoListener(AdListener listener) {
        return removeAdListener("rewardedVideo", listener);
    }

    public AdManager removeBannerListener(AdBannerListener listener) {
        return removeAdListener("banner", listener);
    }

    private void addListenerForType(String adType, AdListener listener) {
        AdNetwork manager = managersByType.get(adType);
        if (manager == null) {
            LogTool.e(TAG, "Add ad listener failed, " + adType + "Manager is null, should call init first.");
            return;
        }

        manager.addAdListener(listener);
    }

    private void removeListenerForType(String adType, AdListener listener) {
        AdNetwork manager = managersByType.get(adType);
        if (manager == null) {
            LogTool.e(TAG, "Remove ad listener failed, " + adType + "Manager is null, should call init first.");
            return;
        }

        manager.removeAdListener(listener);
    }

    public boolean hasAppOpen(String slot) {
        return hasAd("appOpen", slot);
    }

    public boolean hasInterstitial(String slot) {
        return hasAd("interstitial", slot);
    }

    public boolean hasRewardedVideo(String slot) {
        return hasAd("rewardedVideo", slot);
    }

    /**
     * Synchronous lookup; returns false with an error log before setup or for an unknown type.
     */
    public boolean hasAd(String adType, String slot) {
        AdNetwork manager = managersByType.get(adType);
        if (manager == null) {
            LogTool.e(TAG, "Check has ad failed, " + adType + "Manager is null, should call init first.");
            return false;
        }

        return manager.hasAd(slot);
    }

    public boolean isShowing() {
        // Returns true as soon as any registered manager reports showing; with an empty map before
        // setup it returns false.
        for (AdNetwork manager : managersByType.values()) {
            if (manager.isShowing()) {
                return true;
            }
        }
        return false;
    }

    public float getAppOpenEcpm(String slot) {
        return getEcpm("appOpen", slot);
    }

    public float getInterstitialEcpm(String slot) {
        return getEcpm("interstitial", slot);
    }

    public float getRewardedVideoEcpm(String slot) {
        return getEcpm("rewardedVideo", slot);
    }

    /**
     * Returns 0 before setup or for an unknown type, so a 0 eCPM can mean either no manager or the
     * manager's own value.
     */
    public float getEcpm(String adType, String slot) {
        AdNetwork manager = managersByType.get(adType);
        if (manager == null) {
            LogTool.e(TAG, "getEcpm, failed to get adManager for type: " + adType);
            return 0f;
        }
        return manager.getEcpm(slot);
    }

    /**
     * Show banner placement.
     */
    public void showBanner() {
        // Floating position 0 and no placeholder activity.
        showBanner(0, null);
    }

    /**
     * Show banner placement.
     */
    public void showBanner(int floatingPosition) {
        showBanner(floatingPosition, null);
    }

    /**
     * Show banner placement.
     */
    public void showBanner(int floatingPosition, Activity placeholder) {
        workerHandler.post(() -> showBannerInternal(floatingPosition, placeholder));
    }

    /**
     * Hide banner placement.
     */
    public void hideBanner() {
        workerHandler.post(this::hideBannerInternal);
    }

    /**
     * Show Interstitial.
     */
    public void showInterstitial(String slot, String extra) {
        queueShowAd("interstitial", slot, extra);
    }

    /**
     * Show Rewarded Video.
     */
    public void showRewardedVideo(String slot, String extra) {
        queueShowAd("rewardedVideo", slot, extra);
    }

    /**
     * Returns 0 until the banner manager exists; the same holds for the two pixel-height getters
     * below.
     */
    public float getBannerHeight() {
        if (bannerManager == null) {
            LogTool.e(TAG, "getBannerHeight failed, mBannerManager is null, should call init first.");
            return 0;
        }
        return bannerManager.getBannerHeight();
    }

    public float getBannerHeightInPixels() {
        if (bannerManager == null) {
            LogTool.e(TAG, "getBannerHeightInPixels failed, mBannerManager is null, should call init first.");
            return 0;
        }
        return bannerManager.getBannerHeightInPixels();
    }

    public float getPredefinedBannerHeightInPixels() {
        if (bannerManager == null) {
            LogTool.e(TAG, "getPredefinedBannerHeightInPixels failed, mBannerManager is null, should call init first.");
            return 0;
        }
        return bannerManager.getPredefinedBannerHeightInPixels();
    }

    /**
     * Runs on the worker. setAdTypeEnabled posts a further task, so the banner enable and the
     * re-initialisation run after showBanner below has already been called in this task.
     */
    private void showBannerInternal(int floatingPosition, Activity placeholder) {
        if (bannerManager == null) {
            LogTool.e(TAG, "showBanner failed, mBannerManager is null, should call init first");
            return;
        }

        setAdTypeEnabled("banner", true);
        bannerManager.showBanner(floatingPosition, placeholder);
        LogTool.d(TAG, "showBanner: %d", floatingPosition);
    }

    private void hideBannerInternal() {
        // Unlike showBannerInternal, this also requires initialized.
        if (!initialized || bannerManager == null) {
            LogTool.e(TAG, "hideBanner failed, should call init first");
            return;
        }

        bannerManager.hideBanner();
        LogTool.d(TAG, "hideBanner");
    }

    /**
     * Checks run in a fixed order: setup, manager, then rate limit. Only a request that passes all
     * three updates lastShowTime and is shown.
     */
    private void showAdInternal(String adType, String slot, String extra) {
        if (!initialized) {
            LogTool.e(TAG, "show_" + adType + " failed, should call init first.");
            return;
        }

        if (managersByType.get(adType) == null) {
            LogTool.e(TAG, "show_" + adType + " failed, " + adType + "Manager is null, should call init first.");
            return;
        }

        // 频率限制
        if (isShowRequestTooFrequent()) {
            LogTool.e(TAG, "Request show ad too frequently, 2s interval. Try again later.");
            // The rate-limit rejection is reported through the manager's own failure notification,
            // so that type's listeners see it with the given slot and extra.
            managersByType.get(adType).notifyAdShowFailed(slot, null, "request ad show too frequently", extra);
            return;
        }

        // Recorded before show, so a second request within 2 seconds is rejected whatever the
        // outcome of this show.
        lastShowTime = Calendar.getInstance().getTimeInMillis();

        managersByType.get(adType).show(slot, extra);
    }

    private void queueShowAd(String type, String slot, String extra) {
        // Posting keeps the rate check, lastShowTime update and show on the worker thread.
        workerHandler.post(() -> showAdInternal(type, slot, extra));
    }

    public void startAdOperation() {
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                // Caches an app open ad only when the manager exists and its type is enabled.
                if (appOpenManager != null && appOpenManager.isEnabled()) {
                    appOpenManager.cache();
                }
            }
        });
    }

    public AppOpenPlacementManager getAppOpenManager() {
        return appOpenManager;
    }

    /**
     *
     * @return placement manger可用，否则返回null
     */
    public AdNetwork getPlacementManagerByType(String adType) {
        // Null for unknown types and for all types before setup.
        return managersByType.get(adType);
    }

    public AdInterstitialManager getInterstitialManager() {
        return interstitialManager;
    }

    public AdRewardedVideoManager getRewardedVideoManager() {
        return rewardedVideoManager;
    }

    public AdBannerManager getBannerManager() {
        return bannerManager;
    }

    public AdPartnerManager getPartnerManager() {
        return partnerManager;
    }

    public Handler getAdWorkerHandler() {
        return workerHandler;
    }

    public SharedPreferences getSharedPreferences(String name) {
        // Uses whichever provider initStorageProvider settled on, always with the application from
        // ZenApp.
        return storageProvider.getPreferences(name, ZenApp.INSTANCE.getApplication());
    }

    public void showAppOpen(final String slot, final String extras) {
        // A zero timeout makes the poll do a single availability check and never wait.
        showAppOpenWithTimeout(slot, extras, 0.0f);
    }

    public void showAppOpenWithTimeout(final String slot, final String extras, final float timeout) {
        // Checked on the caller's thread; the flag is only set by a polling pass, so a
        // zero-timeout call never blocks later ones.
        if (appOpenShowing) {
            LogTool.e(TAG, "Last app open ad is still trying to show... this showAppOpenWithTimeout invoke will be ignored.");
            return;
        }

        // 超时从本次调用开始计算
        final long requestTime = Calendar.getInstance().getTimeInMillis();

        // requestTime is taken on the calling thread before this post. Any delay in the SDK
        // looper's queue counts against the timeout.
        // Each call polls through its own handler: another call's end clears only the field.
        final Handler handler = new Handler(ZenApp.INSTANCE.getSDKLooper());
        appOpenHandler = handler;
        appOpenHandler.post(new Runnable() {
            @Override
            public void run() {
                // 只有在init后才可执行显示操作
                if (!initialized) {
                    LogTool.e(TAG, "showAppOpenWithTimeout failed, AdManager is not yet initialized.");
                    return;
                }

                // 频率限制
                if (isShowRequestTooFrequent()) {
                    LogTool.e(TAG, "Request show ad too frequently, 2s interval. Try again later.");
                    appOpenHandler = null;
                    appOpenShowing = false;
                    // 上报...
                    new AdTracker("appOpen_show")
                            .addProperty("result", false)
                            .addProperty("slot", slot)
                            .addProperty("reason", "Request show too frequently.")
                            .send();
                    return;
                }

                // Caps the wait at 10 seconds: a 15 requests a 10-second window, a 3.5 keeps 3,500
                // ms.
                float realTimeout = (timeout > 10.0f) ? 10.0f : timeout;


                // Zero timeout: one check only; it shows when an ad is cached and otherwise
                // returns silently, without setting the showing flag or sending a tracking event.
                if (realTimeout == 0) {
                    if (appOpenManager != null && getInstance().hasAppOpen(slot)) {
                        queueShowAd("appOpen", slot, extras);
                    }
                    return;
                }

                LogTool.v(TAG, "App open ad try showing loop: " + (Calendar.getInstance().getTimeInMillis() - lastShowTime) + ", lastTryToShowTime : " + lastShowTime);
                // Set on each pass, before the window check, so callers are blocked for the whole
                // poll.
                appOpenShowing = true;
                // Continues only while inside the window and in the foreground. With timeout 3,
                // passes continue while elapsed is under 3,000 ms; a negative timeout fails this
                // on the first pass and ends the poll with nothing shown.
                if ((Calendar.getInstance().getTimeInMillis() - requestTime < realTimeout * 1000) && appActive) {
                    if (appOpenManager != null && getInstance().hasAppOpen(slot)) {
                        // The actual show goes through showAdInternal, which applies the setup and
                        // rate checks once more.
                        queueShowAd("appOpen", slot, extras);
                        appOpenHandler = null;
                        appOpenShowing = false;
                    } else {
                        // Retries every 200 ms; a 3-second window allows about 15 passes before
                        // the else branch clears the flags.
                        handler.postDelayed(this, 200);
                    }
                } else {
                    // Timeout reached or app in background: the poll ends without showing and
                    // without a tracking event.
                    appOpenHandler = null;
                    appOpenShowing = false;
                }
            }
        });
    }
}
