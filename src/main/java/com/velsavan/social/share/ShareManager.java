/*
 * Loads the social configuration, builds the ShareProvider named in its share_config section by
 * reflection, and forwards share, query and activity-result calls to that provider. init must run
 * first. It stores the Activity that initShareProvider later passes to the provider's init, and it
 * reaches the provider only when the config's version is 2. Until a provider is set, every
 * forwarding method returns false or does nothing. Each problem is recorded in initResult and
 * reported through validateModule.
 */
package com.velsavan.social.share;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.velsavan.core.LogTool;
import com.velsavan.core.ZenConfigManager;
import com.velsavan.core.ZenModuleValidationResult;
import com.velsavan.core.modules.SDKModule;

public class ShareManager {
    public Activity activity;

    public JsonObject config;
    public ShareProvider provider;
    public ZenModuleValidationResult initResult;
    /**
     * Serves as the title of every issue this manager records, so all its entries share one
     * heading.
     */
    public String initTitle;

    public ShareManager(){
        initResult = new ZenModuleValidationResult();
        initTitle = "ShareManager init.";

        config = null;
    }

    public final void initShareProvider(JsonObject shareConfig){
        try{
            // A missing shareProviderClass makes get return null and the chained call throw, which
            // the catch below records; the check that follows catches only an empty string.
            String shareProviderClass = shareConfig.get("shareProviderClass").getAsString();
            if (shareProviderClass == null || shareProviderClass.isEmpty()){
                LogTool.e("ZSOCIAL:", "ShareManager init failed, shareProviderClass is missing. check social_config.json, should contain shareProviderClass field.");
                initResult.addIssue(initTitle, "shareProviderClass is missing. check social_config.json, should contain shareProviderClass field.");
                return;
            }

            Class<?> customizerClass = Class.forName(shareProviderClass);
            // Any subclass of ShareProvider passes, also through another subclass. On rejection
            // any previous provider stays in place.
            if (!ShareProvider.class.isAssignableFrom(customizerClass)){
                LogTool.e("ZSOCIAL:", "ShareManager initShareProvider failed. %s is not subclass of ShareProvider", shareProviderClass);
                initResult.addIssue(initTitle, "initShareProvider failed, " + shareProviderClass + " is not a subclass of ShareProvider");
                return;
            }

            ShareProvider provider = (ShareProvider) customizerClass.newInstance();
            if (provider == null){
                LogTool.e("ZSOCIAL:", "ShareManager init failed, shareCustomizer is null, needs to include zensocialcn | zensocialglobal in gradle dependency.");
                initResult.addIssue(initTitle, "shareCustomizer is null, needs to include zensocialcn | zensocialglobal in gradle dependency.");
                return;
            }

            // The field is set only once init returns, so a provider whose init throws is not
            // used by later calls.
            provider.init(activity, shareConfig);
            this.provider = provider;
        }catch (Exception e){
            LogTool.e("ZSOCIAL:", "Failed to initialize share provider: " + e.getLocalizedMessage());
            initResult.addIssue(initTitle, "Failed to initialize share provider : " + e.getLocalizedMessage());
        }
    }

    public Activity getActivity(){ return this.activity; }
    public JsonObject getConfig(){ return config; }

    /**
     * Replaces config on every call, trying ZenConfigManager first and social_config.json when
     * that gives null or an empty object.
     */
    public void init(Activity activity) {
        this.activity = activity;
        config = ZenConfigManager.getInstance().getConfig(SDKModule.ModuleType.ZENSocial);

        if (config == null || config.size() == 0){
            LogTool.e("ZSOCIAL:", "Load share config from social_config.json file.");
            config = ZenConfigManager.loadConfigFromFile("social_config.json");
        }

        if (config != null && config.size() != 0){
            try{
                int version = config.get("version").getAsInt();
                // Only version 2 is read; any other number leaves provider unset, and a missing
                // version field throws into the general catch.
                if (version == 2){
                    JsonObject shareConfig = config.get("share_config").getAsJsonObject();
                    initShareProvider(shareConfig);
                }else{
                    LogTool.e("ZSOCIAL:", "ShareManager init failed, unsupported config version.");
                    initResult.addIssue(initTitle, "ShareManager init failed, unsupported config version.");
                }
            }catch (JsonParseException e){
                LogTool.e("ZSOCIAL:", "Parse share config failed.");
                initResult.addIssue(initTitle, "Parse share config failed.");
            }catch (Exception e){
                LogTool.e("ZSOCIAL:", "ShareManager init failed:" + e.getLocalizedMessage());
                initResult.addIssue(initTitle, e.getLocalizedMessage());
            }
        }else{
            LogTool.e("ZSOCIAL:", "ShareManager init failed : social config is empty.");
            initResult.addIssue(initTitle, "failed, social config is empty.");
        }
    }

    /**
     * False both when no provider exists and when the provider reports the platform as not
     * installed.
     */
    public boolean isInstall(int platform){
        if (provider == null){ return false; }

        boolean isInstall = provider.isInstall(platform);
        LogTool.e("ZSOCIAL:", platform + " isInstall : " + isInstall);
        return isInstall;
    }


    public boolean isSupport(int platform){
        if (provider == null){ return false; }

        boolean isSupport = provider.isSupport(platform);
        LogTool.e("ZSOCIAL:", platform + " isSupport : " + isSupport);
        return isSupport;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (provider == null){ return; }

        provider.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Without a provider the listener is dropped, not kept for later, so it has to be set after
     * init has created a provider.
     */
    public void setShareListener(ShareListener shareListener) {
        if (provider == null){ return; }

        provider.setShareListener(shareListener);
    }

    /**
     * Puts the given provider in place as is, without calling its init, and replaces any provider
     * that init created; passing null turns every forwarding method into a no-op.
     */
    public void setShareProvider(ShareProvider shareProvider) {
        this.provider = shareProvider;
    }

    public void shareToAll(String title, String description, String url, String imgUrl) {
        if (provider == null){ return; }

        provider.shareToAll(title, description, url, imgUrl);
    }

    public void shareToPlatform(int platform, String title, String description, String imagePath) {
        if (provider == null){ return; }

        provider.shareToPlatform(platform, title, description, imagePath);
    }

    public void showDebugView(Activity activity){
        if (provider == null){ return; }

        provider.showDebugView(activity);
    }


    /**
     * initResult is created in the constructor, so the null branch applies only if the public
     * field was reassigned.
     */
    public void validateModule(ZenModuleValidationResult result){
        if (initResult == null){
            result.addIssue("no initResult exist.", "ShareManager is not initialized properly.");
        }else{
            result.mergeResult(initResult);
        }
    }
}
