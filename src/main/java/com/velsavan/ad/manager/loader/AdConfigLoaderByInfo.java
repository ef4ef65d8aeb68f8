/*
 * Validates an ad configuration with the same rules as AdConfigLoader, but posts to the admin
 * ad-config API taken from ZenApp's server info, looked up on each request. Its checks stop at the
 * first failure and record no tracking event and no partner changes.
 */
package com.velsavan.ad.manager.loader;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velsavan.core.LogTool;
import com.velsavan.core.ZenApp;
import com.velsavan.core.config.loader.ZenConfigLoaderBase;
import com.velsavan.core.network.ZenHTTP;

import java.util.Objects;

public class AdConfigLoaderByInfo extends ZenConfigLoaderBase{
    
    public String getAdminConfigUrl(){
        return ZenApp.INSTANCE.getServerInfo().getAdminAdConfigApi();
    }
    
    @Override
    public JsonObject getResponseFromServer(JsonObject requestParams) {
        JsonObject result = null;
        try {
            String adminConfigUrl = getAdminConfigUrl();
            String responseStr = ZenHTTP.INSTANCE.postJsonToUrlWithResultSync(null, requestParams.toString(), adminConfigUrl, true);
            // requireNonNull turns a null body into an exception, so a failed request, like an
            // unparsable or non-object reply, is logged and null is returned.
            result = JsonParser.parseString(Objects.requireNonNull(responseStr)).getAsJsonObject();
        } catch (Exception e) {
            LogTool.e("ZAD: AdConfigLoaderByInfo->", e.getLocalizedMessage());
        }

        return result;
    }

    @Override
    public CheckResult handleJsonResponse(JsonObject jsonData) {
        CheckResult result = new CheckResult();
        try {

            // Checks run in the order error, tag, version, sections, and the first failure returns
            // at once with its own reason, so for a reply with an error field and a wrong tag the
            // reason is the error text.
            if (jsonData.has("error")) {
                result.reason = jsonData.get("error").getAsString();
                LogTool.e("ZAD: AdConfigLoaderByInfo->", "Get response from server failed: " + result.reason);
                return result;
            }

            if (!jsonData.has("tag") || jsonData.get("tag").getAsString() == null
            || !jsonData.get("tag").getAsString().equals("prirovik-ads-3.0")) {
                LogTool.e("ZAD: AdConfigLoaderByInfo->", "invalid config get from server! tag mismatch!");
                LogTool.e("ZAD: AdConfigLoaderByInfo->", "tag from json: " + (jsonData.get("tag") == null ? "null" : jsonData.get("tag").getAsString()) + " expecting: " + "prirovik-ads-3.0");
                result.reason = "tag mismatch";
                return result;
            }

            if (!jsonData.has("version") || jsonData.get("version").getAsInt() != 1) {
                LogTool.e("ZAD: AdConfigLoaderByInfo->", "invalid config get from server, version mismatch");
                result.reason = "version mismatch";
                return result;
            }

            if (!jsonData.has("partners") || (
                !(jsonData.has("interstitial") || jsonData.has("rewardedVideo") || jsonData.has("banner") || jsonData.has("appOpen")))
            ) {
                LogTool.e("ZAD: AdConfigLoaderByInfo->", "invalid config get from server! no partners or no [adtype] settings!");
                result.reason = "no partners or no [adtype] settings";
                return result;
            }

            // Reached only when every check has passed, so reason is not assigned on success.
            result.isValid = true;

        } catch (Exception e) {
            // Exceptions, such as a non-numeric version, put the message in reason and leave
            // isValid untouched.
            result.reason = e.getLocalizedMessage();
        }

        return result;
    }
    
}
