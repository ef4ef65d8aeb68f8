/*
 * Fetches the ad configuration from a fixed server URL and validates it, supplying the fetch and
 * check steps that ZenConfigLoaderBase declares. AdConfigParamBuilder assembles the POST body from
 * app, device and partner details; getResponseFromServer posts it synchronously and parses the
 * reply; handleJsonResponse checks tag, version and ad-type sections, updates partner banned
 * status and sends an "ad_config_loaded" tracking event with the outcome and per-partner versions.
 * Partner names and versions come from the partner manager of AdManager's shared instance.
 */
package com.velsavan.ad.manager.loader;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velsavan.ad.AdManager;
import com.velsavan.ad.common.LogTool;
import com.velsavan.ad.manager.AdConfigManager;
import com.velsavan.ad.model.po.AdPartner;
import com.velsavan.ad.tracking.trackers.AdTracker;
import com.velsavan.core.ZenApp;
import com.velsavan.core.config.loader.ZenConfigLoaderBase;
import com.velsavan.core.network.ZenHTTP;
import com.velsavan.core.util.DeviceTool;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AdConfigLoader extends ZenConfigLoaderBase {
    public String serverUrl;

    /**
     * The five constructor values are fixed, while advertisingId, channel, adjustId and userId are
     * set through chained setters before build.
     */
    public static class AdConfigParamBuilder {
        public Context context;
        public String appId;
        public String gameVersion;
        public String tortanixVersion;
        public String advertisingId;
        public String channel;
        public String clientId;
        public String adjustId;
        public String userId;
        public AdConfigParamBuilder(Context context) {
            // Defaults appId to the package name, both versions to ZenApp's values and clientId to
            // the Android ID read from secure settings.
            this(context, context.getPackageName(), ZenApp.INSTANCE.getAppVersion(), ZenApp.getSdkVersion(), Settings.Secure.getString(context.getContentResolver(), "android_id"));
        }

        public AdConfigParamBuilder(Context context, String appId, String gameVersion, String tortanixVersion, String clientId) {
            this.context = context;
            this.appId = appId;
            this.gameVersion = gameVersion;
            this.tortanixVersion = tortanixVersion;
            this.clientId = clientId;
        }

        public AdConfigParamBuilder setAdvertisingId(String id) {
            this.advertisingId = id;
            return this;
        }

        /** NULL ALLOWED */
        public AdConfigParamBuilder setChannel(String channel) {
            this.channel = channel;
            return this;
        }

        /** NULL ALLOWED */
        public AdConfigParamBuilder setAdjustId(String adjustId) {
            this.adjustId = adjustId;
            return this;
        }

        /** NULL ALLOWED */
        public AdConfigParamBuilder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public final JsonObject buildPartnerVersions(){
            // Copies each name-to-version entry from the partner manager into a flat object: an
            // entry admob → v becomes the property "admob": v.
            JsonObject partnerVersions = new JsonObject();
            Map<String,String> partnerInfo = AdManager.getInstance().getPartnerManager().getPartnerInfo();

            Iterator<Map.Entry<String, String>> it = partnerInfo.entrySet().iterator();

            while (it.hasNext()) {
                Map.Entry<String, String> entry = it.next();
                partnerVersions.addProperty(entry.getKey(),entry.getValue());
            }

            return partnerVersions;
        }

        public JsonObject build() {
            // Produces a nested "data" object with appId, countryCode, configVersion 1 and an
            // optional channel, plus top-level device and identity fields and partnerVersions.
            // channel, adjustId and userId are left out when null, whereas a null advertisingId or
            // clientId is still written as JSON null, because Gson's addProperty stores null as
            // JsonNull.
            JsonObject param = new JsonObject();

            JsonObject data = new JsonObject();
            data.addProperty("appId", this.appId);
            data.addProperty("countryCode", DeviceTool.getCountryCode(this.context));
            data.addProperty("configVersion", 1L);
            if (this.channel != null) {
                data.addProperty("channel", this.channel);
            }
            param.add("data", data);

            param.addProperty("gameVersion", this.gameVersion);
            param.addProperty("tortanixVersion", this.tortanixVersion);
            param.addProperty("platform", "android");
            param.addProperty("platformVersion", String.valueOf(Build.VERSION.SDK_INT));
            param.addProperty("deviceModel", Build.DEVICE);
            param.addProperty("deviceMemory", DeviceTool.getMemorySizeInMB());
            param.addProperty("advertisingId", this.advertisingId);
            param.addProperty("clientId", this.clientId);
            if (this.adjustId != null) {
                param.addProperty("adjustId", this.adjustId);
            }
            if (this.userId != null) {
                param.addProperty("userId", this.userId);
            }
            JsonObject partnerVersionObject = buildPartnerVersions();
            param.add("partnerVersions",partnerVersionObject);
            
            return param;
        }
    }

    public AdConfigLoader(String serverUrl) {
        super();
        this.serverUrl = serverUrl;
    }

    public final JsonObject buildPartnersJson(List<AdPartner> partners) {
        // Builds one object per partner keyed by its name, such as
        // {"admob":{"name":"admob","version":v}}; a later partner with the same name replaces the
        // earlier entry.
        JsonObject json = new JsonObject();
        try {
            Map<String, String> partnerVersionMap = AdManager.getInstance().getPartnerManager().getPartnerInfo();
            for (int i = 0; i < partners.size(); i++) {
                AdPartner partner = partners.get(i);
                String partnerName = partner.name;
                JsonObject partnerInfoJson = new JsonObject();
                partnerInfoJson.addProperty("name", partnerName);
                boolean banned = partner.banned;
                // banned is written only when true, so an absent field means not banned.
                if (banned == true) {
                    partnerInfoJson.addProperty("banned", banned);
                }
                // A partner with no entry in the version map gets a JSON null version.
                partnerInfoJson.addProperty("version", partnerVersionMap.get(partnerName));
                json.add(partnerName, partnerInfoJson);
            }
        } catch (Exception e) {
            // Any exception stops the loop, and the partly filled object is still returned.
            LogTool.e("ZAD: AdConfigLoader->", e.getLocalizedMessage());
        }
        return json;
    }

    @Override
    public JsonObject getResponseFromServer(JsonObject requestParams) {
        JsonObject result = null;
        try {
            // Blocks the calling thread until the POST finishes. A failure, a null body or a reply
            // that is not a JSON object all end in the catch and a null result.
            String responseStr = ZenHTTP.INSTANCE.postJsonToUrlWithResultSync(null, requestParams.toString(), this.serverUrl, true);
            result = JsonParser.parseString(responseStr).getAsJsonObject();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    public CheckResult handleJsonResponse(JsonObject jsonData) {
        // Every check runs even after one fails, and each failure overwrites reason, so the last
        // failing check is reported: with a wrong tag and version 2 the reason is "version
        // mismatch". isValid becomes true only when no check set a reason.
        CheckResult result = new CheckResult();
        try {
            AdTracker adConfigLoadTracker = new AdTracker("ad_config_loaded");

            if (jsonData.has("error")) {
                result.reason = jsonData.get("error").getAsString();
                com.velsavan.core.LogTool.e("ZAD: AdConfigLoader->", "Get response from server failed: " + result.reason);
            }

            // The tag must equal "prirovik-ads-3.0" exactly.
            if (!jsonData.has("tag") || jsonData.get("tag").getAsString() == null
            || !jsonData.get("tag").getAsString().equals("prirovik-ads-3.0")) {
                com.velsavan.core.LogTool.e("ZAD: AdConfigLoader->", "invalid config get from server! tag mismatch!");
                com.velsavan.core.LogTool.e("ZAD: AdConfigLoader->", "tag from json: " + (jsonData.get("tag") == null ? "null" : jsonData.get("tag").getAsString()) + " expecting: " + "prirovik-ads-3.0");
                result.reason = "tag mismatch";
            }

            if (!jsonData.has("version") || jsonData.get("version").getAsInt() != 1) {
                com.velsavan.core.LogTool.e("ZAD: AdConfigLoader->", "invalid config get from server, version mismatch");
                result.reason = "version mismatch";
            }

            // Needs a "partners" key and at least one of interstitial, rewardedVideo, banner or
            // appOpen; partners plus banner alone passes.
            if (!jsonData.has("partners") || (
                !(jsonData.has("interstitial") || jsonData.has("rewardedVideo") || jsonData.has("banner") || jsonData.has("appOpen")))
            ) {
                com.velsavan.core.LogTool.e("ZAD: AdConfigLoader->", "invalid config get from server! no partners or no [adtype] settings!");
                result.reason = "no partners or no [adtype] settings";
            }

            if (!TextUtils.isEmpty(result.reason)) {
                adConfigLoadTracker.addProperty("reason", result.reason);
            } else {
                result.isValid = true;
            }
            adConfigLoadTracker.addProperty("isValid", result.isValid);

            // Partners are converted, their banned status stored and the event sent whether or not
            // the config passed validation.
            List<AdPartner> partnerList = AdConfigManager.getInstance().convertAdPartners(jsonData.getAsJsonArray("partners"));
            
            //update prefs bannedInfoJsonObject
            AdManager.getInstance().getPartnerManager().updatePartnerBannedStatus(partnerList);
            
            adConfigLoadTracker.addProperty("partners", buildPartnersJson(partnerList));

            adConfigLoadTracker.send();

        } catch (Exception e) {
            // An exception replaces reason with its message, skips sending the event and leaves
            // isValid as it was when the exception was thrown; a non-numeric version, for example,
            // ends here.
            result.reason = e.getLocalizedMessage();
        }

        return result;
    }
}
