/*
 * Loads, parses, stores and refreshes the ad configuration for a single shared manager whose
 * public fields other ad code reads. init registers on EventBus and readies the bad-device
 * manager. It then gets JSON from loadAdConfig, which tries the saved preferences copy, then the
 * core module config, then the bundled ad_config.json, and hands it to initWithConfig to fill
 * partners, trackers, categories, banners and AB-test info. A sticky SdkConfigLoadedEvent is moved
 * onto the ad worker handler. If the event carries the ad module's config, that config is saved
 * and applied. Otherwise one server request per launch is made, at once when an adjust id exists
 * and in any case after a 20 second fallback delay. A fresh config is always saved for the next
 * launch, but it replaces the live fields only while ads are not yet enabled.
 */
package com.velsavan.ad.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.velsavan.ad.AdManager;
import com.velsavan.ad.common.Configs;
import com.velsavan.ad.common.LogTool;
import com.velsavan.ad.manager.banner.BannerHeightMode;
import com.velsavan.ad.manager.loader.AdConfigLoader;
import com.velsavan.ad.manager.loader.AdConfigLoaderByInfo;
import com.velsavan.ad.message.RefreshDebugViewMessage;
import com.velsavan.ad.model.po.AdCategory;
import com.velsavan.ad.model.po.AdPartner;
import com.velsavan.ad.model.po.AdPlacement;
import com.velsavan.ad.model.po.Adunit;
import com.velsavan.ad.model.po.AdunitGroup;
import com.velsavan.core.ZenApp;
import com.velsavan.core.ZenConfigManager;
import com.velsavan.core.ZenModuleValidationResult;
import com.velsavan.core.config.loader.ZenConfigLoaderBase;
import com.velsavan.core.message.SdkConfigLoadedEvent;
import com.velsavan.core.modules.SDKModule;
import com.velsavan.core.util.StringUtil;
import com.velsavan.core.util.adid.AdvertisingIdClient;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AdConfigManager {

    /**
     * Eager singleton, so the field and getInstance() return the same object from class load on.
     */
    public static final AdConfigManager instance = new AdConfigManager();

    public static AdConfigManager getInstance() {
        return instance;
    }

    /**
     * Replaced as a whole by initPartners. initWithConfig stops parsing further sections when this
     * ends up null or empty.
     */
    public List<AdPartner> adPartners = new ArrayList<>();

    /**
     * Filled by initAdCategories with the partner name of every ad unit in every appOpen placement
     * group; the set makes repeated partners count once.
     */
    public Set<String> appOpenSuppliers = new HashSet<>();

    /**
     * Keyed by the config section name, one of "interstitial", "rewardedVideo" or "appOpen".
     */
    public Map<String, AdCategory> adCategories = new HashMap<>();

    /**
     * Keyed by each banner2 placement's slot, so a later placement with the same slot replaces an
     * earlier one.
     */
    public Map<String, AdPlacement> banner2Map = new HashMap<>();

    /**
     * Default used before any config is parsed; initTrackingProviders restores the same one-item
     * list when the config has no "trackers" array.
     */
    public List<String> trackingProviders = new ArrayList<String>(){{
        add("adsHTTP");
    }};

    public boolean bannerFullWidth = false;
    /**
     * Also the value chosen when banner2 has neither "bannerHeightMode" nor "isStandardHeight".
     */
    public BannerHeightMode bannerHeightMode = BannerHeightMode.Banner42Mode;

    /**
     * These stay at -1 and "" until assignAdditionalInfo finds the matching keys in a parsed
     * config.
     */
    public int abtestVersion = -1;
    public int adgroupId = -1;
    public String adgroupName = "";

    /**
     * Set by requestAdConfigFromServer before it starts loading, so later calls and the 20 second
     * fallback return without a second request.
     */
    public boolean configRequested = false;

    public Context context;

    /**
     * context is stored first because saveConfig later passes it on. Registering on EventBus here
     * delivers any sticky SdkConfigLoadedEvent already posted. A failure to init BadDeviceManager
     * is only logged, so config loading still goes ahead.
     */
    public void init(Context context) {
        this.context = context;
        EventBus.getDefault().register(this);
        try {
            BadDeviceManager.getInstance().init(getAdPreferences());
        } catch (Exception e) {
            LogTool.e(TAG, "Initialize encrypt manager failed with error: " + e.getMessage());
        }
        // null only when the saved copy, the module config and the asset file all fail to give an
        // object; the fields then keep their defaults.
        JsonObject adConfigObj = loadAdConfig();
        if (adConfigObj != null) {
            initWithConfig(adConfigObj);
        } else {
            LogTool.e(TAG, "Initialize Ad manager failed with invalid ad config");
            return;
        }
        com.velsavan.core.LogTool.i(TAG, "AdConfigManager init finished.");
    }

    /**
     * Partners must parse first; with none, every other section keeps its previous value. Any
     * exception escaping the steps is logged, and sections parsed before it stay applied, so later
     * steps are skipped.
     */
    public void initWithConfig(JsonObject configObj) {
        try {
            initPartners(configObj);

            if (adPartners == null || adPartners.isEmpty()) {
                LogTool.e(TAG, "initPartners failed, no ad partner parsed from config.");
                return;
            }

            initTrackingProviders(configObj);
            initAdCategories(configObj);
            initBanner(configObj);
            assignAdditionalInfo(configObj);
            com.velsavan.core.LogTool.i(TAG, "initWithConfig, mediationProvider: " + getMediationProviderPartner()+ " adgroupName: " + adgroupName + " adgroupId: " + adgroupId);

            EventBus.getDefault().post(new RefreshDebugViewMessage());
        } catch (Exception e) {
            LogTool.e(TAG, "Parse ad config json failed." + e.getLocalizedMessage());
        }
    }

    /**
     * A config without "partners" leaves the current list untouched. A parse error is logged and
     * also leaves it as it was.
     */
    public final void initPartners(JsonObject configObj) {
        try {
            if(configObj.has("partners") == false) {
                return;
            }
            adPartners = convertAdPartners(configObj.getAsJsonArray("partners"));
            com.velsavan.core.LogTool.d(TAG, "AdConfigManager initPartners done.");
        } catch (Exception e) {
            e.printStackTrace();
            LogTool.e(TAG, "Parse partners config failed.");
        }
    }

    private static final String TAG = "ZAD:AdConfigManager ->";

    public List<AdPartner> convertAdPartners(JsonArray partnerArray) {
        // The TypeToken keeps the generic element type so Gson builds AdPartner objects rather
        // than plain maps.
        Type listType = new TypeToken<ArrayList<AdPartner>>() {}.getType();
        return new Gson().fromJson(partnerArray, listType);
    }

    /**
     * A fresh list replaces the old one before filling. If an element can't be read as a string,
     * such as an object, the exception leaves the entries added so far. For example ["a", {}]
     * leaves just ["a"].
     */
    public final void initTrackingProviders(JsonObject configObj) {
        try {
            if (configObj.has("trackers") && configObj.get("trackers").isJsonArray()) {
                JsonArray array = configObj.get("trackers").getAsJsonArray();
                trackingProviders = new ArrayList<>();
                for (int i = 0; i < array.size(); i++) {
                    trackingProviders.add(array.get(i).getAsString());
                }
            } else {
                trackingProviders = new ArrayList<String>(){{
                    add("adsHTTP");
                }};
            }
            com.velsavan.core.LogTool.d(TAG, "AdConfigManager initTrackingProvider done.");
        } catch (Exception e) {
            e.printStackTrace();
            LogTool.e("ZAD:", "Failed to init tracking provider.");
        }
    }

    public void initAdCategories(JsonObject configObj) {
        // Each type is parsed on its own, so one malformed section is skipped without affecting
        // the others. A type absent from a new config keeps whatever entry an earlier call put in
        // the map.
        List<String> adTypes = Arrays.asList("interstitial", "rewardedVideo", "appOpen");

        Gson gson = new Gson();
        for (String adType : adTypes) {
            if (configObj.has(adType) && configObj.get(adType).isJsonObject()) {
                try {
                    AdCategory adCategory = gson.fromJson(configObj.get(adType), AdCategory.class);
                    if (adCategory != null) {
                        adCategories.put(adType, adCategory);
                        com.velsavan.core.LogTool.d(TAG, "adconfig for " + adType + " loaded");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // The nested loops expect placements, adunitGroup and adunits to be present. A missing one
        // throws out of this method, because nothing here catches it, and initWithConfig's catch
        // then skips the banner and additional-info steps.
        AdCategory appOpenAdCategory = adCategories.get("appOpen");
        if (appOpenAdCategory != null) {
            for (AdPlacement adPlacement : appOpenAdCategory.placements) {
                for (Map.Entry<String, AdunitGroup> it : adPlacement.adunitGroup.entrySet()) {
                    for (Adunit unit : it.getValue().adunits) {
                        appOpenSuppliers.add(unit.partner);
                    }
                }
            }
            com.velsavan.core.LogTool.d(TAG, "AdConfigManager initAdCategories, appOpenSupplierSet: " + StringUtil.join(", ", appOpenSuppliers));
        }
    }

    public final void initBanner(JsonObject configObj) {
        // Only the banner2 format is parsed; a config that has only "banner" is logged and leaves
        // the banner fields unchanged.
        if (configObj.has("banner2")) {
            initBannerV2(configObj);
        } else if(configObj.has("banner")) {
            LogTool.e(TAG, "No longer support bannerv1, update ad_config.json to banner2 mode.");
        }

        com.velsavan.core.LogTool.d(TAG, "AdConfigManager initAdBanner done.");
    }

    public final void initBannerV2(JsonObject configObj) {
        try {
            // Both a missing key and a non-object value end parsing here, keeping the earlier
            // banner2Map and banner settings.
            if (configObj.has("banner2") == false || configObj.get("banner2").isJsonObject() == false) {
                LogTool.e(TAG, "initBannerV2, config does not contain banner2 field, or banner2 is invalid.");
                return;
            }

            JsonObject banner2Obj = configObj.getAsJsonObject("banner2");
            if (banner2Obj.has("placements") == false) {
                LogTool.e(TAG, "initBannerV2, banner2 field invalid, does not contain placements field.");
                return;
            }
            Gson gson = new Gson();
            JsonArray placements = banner2Obj.getAsJsonArray("placements");
            // Entries are only added or overwritten by slot, never removed, so slots from an
            // earlier applied config stay in the map.
            for (int i = 0; i < placements.size(); i++) {
                AdPlacement adPlacement = gson.fromJson(placements.get(i), AdPlacement.class);
                banner2Map.put(adPlacement.slot, adPlacement);
                LogTool.e(TAG, "Placement: " + adPlacement);
            }

            if (banner2Obj.has("isFullWidth")) {
                // Reads through configObj again, which reaches the same banner2 object as
                // banner2Obj.
                bannerFullWidth = configObj.getAsJsonObject("banner2").get("isFullWidth").getAsBoolean();
            }

            // The numeric mode wins over the boolean. Without it, "isStandardHeight": true gives
            // BannerStandardMode and false gives Banner42Mode; with neither key the mode falls
            // back to Banner42Mode.
            if (banner2Obj.has("bannerHeightMode")) {
                int rawBannerHeightMode = banner2Obj.get("bannerHeightMode").getAsInt();
                bannerHeightMode = BannerHeightMode.valueFrom(rawBannerHeightMode);
            } else if (banner2Obj.has("isStandardHeight")) {
                // 如果新的bannerHeightMode参数不存在，使用老的isStandardHeight参数
                boolean isStandardHeight = banner2Obj.get("isStandardHeight").getAsBoolean();
                bannerHeightMode = isStandardHeight ? BannerHeightMode.BannerStandardMode : BannerHeightMode.Banner42Mode;
            } else {
                bannerHeightMode = BannerHeightMode.Banner42Mode;
            }

            com.velsavan.core.LogTool.i(TAG, "BannerV2 : isBannerFullWidth: " + bannerFullWidth + " bannerHeightMode:" + bannerHeightMode.getDescription());
        } catch (Exception e) {
            e.printStackTrace();
            LogTool.e(TAG, "Parse banner2 field from config json failed.");
        }
    }

    public final void assignAdditionalInfo(JsonObject adConfigObj) {
        // Each key is read in its own try, so a bad value for one leaves only that field at its
        // previous value.
        if (adConfigObj.has("abtest_version")) {
            try {
            abtestVersion = adConfigObj.get("abtest_version").getAsInt();
            } catch (Exception e) {
                LogTool.e(TAG, e.getMessage());
            }
        }

        if (adConfigObj.has("adgroup_id")) {
            try {
                adgroupId = adConfigObj.get("adgroup_id").getAsInt();
           } catch (Exception e) {
               LogTool.e(TAG, e.getMessage());
           }
        }

        try {
            // With no "adgroup_name" key, get returns null and getAsString throws. That is caught
            // here, so adgroupName keeps its previous value.
            adgroupName = adConfigObj.get("adgroup_name").getAsString();
        } catch (Exception e) {
            LogTool.e(TAG, e.getLocalizedMessage());
        }
        com.velsavan.core.LogTool.d(TAG, "AdConfigManager assignAdConfigAdditionalInfo done.");
    }

    // get config from local
    public JsonObject loadAdConfig() {
        JsonObject adConfigObj = null;

        // An empty saved string counts as absent. The saved copy is decrypted through
        // ZenConfigManager, and a null result falls through to the next source.
        String configJson = getSavedConfig(AdManager.getInstance().getActivity());
        if (!TextUtils.isEmpty(configJson)) {
            adConfigObj = ZenConfigManager.decryptConfig(configJson);
        }

        if(adConfigObj == null){
            // Second source is the ad module's section of the core config; the bundled asset is
            // read only when this also gives null.
            adConfigObj = ZenConfigManager.getInstance().getConfig(SDKModule.ModuleType.ZENAd);
        }
        if (adConfigObj == null) {
            LogTool.e(TAG, "Load ad config from ad_config.json file.");
            adConfigObj = ZenConfigManager.loadConfigFromFile("ad_config.json");
        }
        return adConfigObj;
    }

    public final synchronized void saveConfig(Context context, String configJson) {
        // Stores the app and SDK versions next to the config JSON. apply() writes asynchronously,
        // so the method returns before the disk write finishes.
        SharedPreferences.Editor editor = getAdPreferences().edit();
        if (editor == null) {
            return;
        }
        editor.putString("com.zenad.store.appversion", getAppVersion(context));
        editor.putString("com.zenad.store.sdkversion", ZenApp.getSdkVersion());
        editor.putString("com.zenad.store.config", configJson);

        editor.apply();
    }

    public final String getAppVersion(Context context) {
        try {
            // The context argument is unused. Any failure yields "", which is then stored as the
            // app version.
            return ZenApp.INSTANCE.getAppVersion();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public final String getSavedConfig(Context context) {
        // Returns "" when nothing was saved, which loadAdConfig treats as no saved config.
        return getAdPreferences().getString("com.zenad.store.config", "");
    }

    public void validateModule(ZenModuleValidationResult result) {
        // Uses the same three-source fallback as init. An empty JSON object is reported as missing
        // config, just like null.
        JsonObject config = loadAdConfig();
        if (config == null || config.size() == 0) {
            result.addIssue("No ad config exists", "failed to get ad config, please check sdk_config.json or ad_config.json in assets folder");
        }
    }

    /**
     * Sticky delivery means an event posted before init registered still arrives. The work is
     * re-posted to the ad worker handler so it runs on the same thread as server config responses.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.BACKGROUND)
    public void onSdkConfigLoaded(SdkConfigLoadedEvent event) {
        AdManager.getInstance().getAdWorkerHandler().post(() -> {
            handleSdkConfigLoaded(event);
        });
    }

    private void handleSdkConfigLoaded(SdkConfigLoadedEvent event) {
        JsonObject sdkConfig = event.getSdkConfig();

        String key = SDKModule.getModuleKey(SDKModule.ModuleType.ZENAd);
        // When the ad module key is present but has no "partners", the method returns without
        // applying anything and without falling back to a server request.
        if (sdkConfig != null && sdkConfig.has(key)) {
            JsonObject configObj = sdkConfig.get(key).getAsJsonObject();
            if (configObj.has("partners") == false) {
                return;
            }

            List<AdPartner> partnerList = AdConfigManager.getInstance().convertAdPartners(configObj.getAsJsonArray("partners"));

            // Banned status is updated from the new partner list before the config is saved and
            // applied, so the live partners reflect it first.
            AdManager.getInstance().getPartnerManager().updatePartnerBannedStatus(partnerList);
            saveConfig(context, configObj.toString());
            applyOtaAdConfig(configObj);
        }
        else {
            checkAndGetAdConfigFromServer();
        }
    }

    public void checkAndGetAdConfigFromServer() {
        // Skips when the core manager disables server config loading. The configRequested check
        // stops repeat calls from scheduling more fallbacks.
        if (ZenConfigManager.getInstance().getDisableLoadConfigFromServer()) {
            LogTool.e("ZAD:AdConfigManager ->", "Skip checkAndGetAdConfigFromServer because of manifest.xml setting: com.velsavan.get.config.disabled is true.");
            return;
        }
        if (configRequested) {
            return;
        }

        String adjustId = AdManager.getInstance().getAdjustId();
        // With an adjust id the request goes out now. Either way a 20 second fallback is queued,
        // and it does nothing if a request already started. For example, with no adjust id at
        // start the request is sent after 20 seconds.
        if (adjustId != null && adjustId.length() > 0) {
            LogTool.e("ZAD:AdConfigManager ->", "Valid adjustId: " + adjustId + " make ad config request now!");
            requestAdConfigFromServer(AdManager.getInstance().getActivity());
        }

        AdManager.getInstance().getAdWorkerHandler().postDelayed(() -> {
            requestConfigAfterDelay();
        }, 20000);
    }

    public void getAdConfigByDeviceInfo(ZenConfigLoaderBase.OnConfigLoadedListener listener) {
        AdManager.getInstance().getAdWorkerHandler().post(() -> {
            // The whole lookup runs on the ad worker handler. If the advertising id can't be read,
            // an empty id is sent so the request still goes out.
            String advertisingId;
            try {
                advertisingId = AdvertisingIdClient.getAdvertisingIdInfo(AdManager.getInstance().getContext()).getId();
            } catch (Exception e) {
                LogTool.e("ZAD:AdConfigManager ->", "Get advertisingId exception : " + e.getLocalizedMessage());
                advertisingId = "";
            }
            JsonObject params = new AdConfigLoader.AdConfigParamBuilder(AdManager.getInstance().getContext())
                    .setChannel(AdManager.getInstance().getChannel())
                    .setAdjustId(AdManager.getInstance().getAdjustId())
                    .setUserId(AdManager.getInstance().getUserId())
                    .setAdvertisingId(advertisingId)
                    .build();
            // The loader's callback is re-posted to the ad worker handler, so the listener always
            // runs on that thread.
            new AdConfigLoader(Configs.INSTANCE.getAdConfigApiUrl()).loadConfig(params, (success, configJson, errorMsg) ->
                    AdManager.getInstance().getAdWorkerHandler().post(() -> {
                        if (listener != null) {
                            listener.onConfigLoaded(success, configJson, errorMsg);
                        }
                    }));
        });
    }

    private void requestConfigAfterDelay() {
        // Fallback for launches where no request started yet. requestAdConfigFromServer re-checks
        // the flag itself.
        if (configRequested) {
            LogTool.e("ZAD:AdConfigManager ->", "after 20 secconds, ad config request has already been called");
        } else {
            LogTool.e("ZAD:AdConfigManager ->", "after 20 secconds, ad config request has already been called");
            requestAdConfigFromServer(AdManager.getInstance().getActivity());
        }
    }

    public final void requestAdConfigFromServer(Context context) {
        if (configRequested) {
            LogTool.e("ZAD:AdConfigManager ->", "already called get ad config from server previously during this launch.");
            return;
        }
        // The flag is set before the asynchronous load, so a failed request is not retried again
        // during this launch.
        configRequested = true;

        getAdConfigByDeviceInfo((success, configJson, errorMsg) -> {
            try {
                if (!success || configJson == null) {
                    LogTool.e("ZAD:AdConfigManager ->", "getAdConfigByDeviceInfo failed : " + errorMsg);
                    return;
                }

                // A successful response goes through the same steps as a config delivered in the
                // SDK event: banned status, save, then apply.
                List<AdPartner> partnerList = convertAdPartners(configJson.getAsJsonArray("partners"));
                AdManager.getInstance().getPartnerManager().updatePartnerBannedStatus(partnerList);
                saveConfig(context, configJson.toString());
                applyOtaAdConfig(configJson);
            } catch (Exception e) {
                LogTool.e("ZAD:AdConfigManager ->", e.getLocalizedMessage());
            }
        });
    }

    /**
     * Loading is moved onto the ad worker handler. A config fetched this way is only saved, not
     * applied, and the listener decides what to do with it.
     */
    public void getAdConfigByConfigInfo(AdConfigListLoader.ConfigInfo configInfo, ZenConfigLoaderBase.OnConfigLoadedListener listener) {
        AdManager.getInstance().getAdWorkerHandler().post(() -> loadConfigByInfo(configInfo, listener));
    }

    private void loadConfigByInfo(AdConfigListLoader.ConfigInfo configInfo, ZenConfigLoaderBase.OnConfigLoadedListener listener) {
        try {
            // An exception while building params or starting the load is logged, and the listener
            // is not called.
            new AdConfigLoaderByInfo().loadConfig(configInfo.toParams(),  (success, configJson, errorMsg) -> notifyConfigLoaded(listener, success, configJson, errorMsg));
        } catch (Exception e) {
            LogTool.e("ZAD:AdConfigManager ->", e.getLocalizedMessage());
        }
    }

    private void notifyConfigLoaded(ZenConfigLoaderBase.OnConfigLoadedListener listener, boolean success, JsonObject configJson, String errorMsg) {
        // Only a successful, non-null result is saved. The listener gets the same arguments in
        // both branches.
        if (success && configJson != null) {
            com.velsavan.core.LogTool.i("ZAD:AdConfigManager ->", "ad config updated.");

            saveConfig(context, configJson.toString());

            if (listener != null) {
                listener.onConfigLoaded(success, configJson, errorMsg);
            }
        } else {
            com.velsavan.core.LogTool.e("ZAD:AdConfigManager ->", "config load failed: %s", errorMsg);
            if (listener != null) {
                listener.onConfigLoaded(success, configJson, errorMsg);
            }
        }
    }

    public final void applyOtaAdConfig(JsonObject configObj) {
        // When ads are already enabled the new config is not applied now. It still takes effect on
        // the next launch, because the saved copy comes first in loadAdConfig.
        if(!AdManager.getInstance().isAdEnabled()){
            com.velsavan.core.LogTool.i("ZAD:AdConfigManager ->", "applyOTAAdConfig, ad is not enabled yet, apply new ad config immediately");
            initWithConfig(configObj);
        }
    }

    public int getAbtestVersion() {
        return abtestVersion;
    }

    public SharedPreferences getAdPreferences() {
        // All keys this class saves, plus the BadDeviceManager state, live in the
        // "zad_local_setting" preferences.
        return AdManager.getInstance().getSharedPreferences("zad_local_setting");
    }

    public String getAdgroupName() {
        return adgroupName;
    }

    public int getAdgroupId() {
        return adgroupId;
    }

    /**
     * These getters hand out the live fields themselves, so callers see later config updates and
     * any changes they make affect this manager.
     */
    public List<AdPartner> getAdPartnerList() {
        return adPartners;
    }

    public AdCategory getAdCategoryByAdType(String adType) {
        return adCategories.get(adType);
    }

    public Set<String> getAppOpenSupplierSet() {
        return appOpenSuppliers;
    }

    public Map<String, AdPlacement> getBanner2Map() {
        return banner2Map;
    }

    public boolean isBannerFullWidth() {
        return bannerFullWidth;
    }

    public BannerHeightMode getBannerHeightMode() {
        return bannerHeightMode;
    }

    public List<String> getTrackingProviders() {
        return trackingProviders;
    }

    public String getMediationProviderPartner() {
        // Returns the name of the first partner in list order that isn't banned and is flagged as
        // mediation provider, or "" when none matches.
        for (AdPartner adPartner : getAdPartnerList()) {
            if (adPartner.banned == false && adPartner.useAsMediationProvider) {
                return adPartner.name;
            }
        }
        return "";
    }
}
