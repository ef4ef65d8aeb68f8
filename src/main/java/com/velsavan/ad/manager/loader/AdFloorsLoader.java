/*
 * Requests ad price floors for this app from the floors endpoint under the ad config server URL
 * and maps the reply's "floors" object onto AdFloors with Gson. The request identifies the device
 * by Android ID and adjustId, and the app by package name and country code.
 */
package com.velsavan.ad.manager.loader;

import android.content.Context;
import android.provider.Settings;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velsavan.ad.AdManager;
import com.velsavan.ad.common.LogTool;
import com.velsavan.ad.manager.loader.floors.AdFloors;
import com.velsavan.core.network.ZenHTTP;
import com.velsavan.core.util.DeviceTool;
import com.velsavan.tracking.manager.TKRuntimeProperties;

public class AdFloorsLoader {
    public Context context;

    public AdFloorsLoader(Context context) {
        this.context = context;
    }

    public JsonObject buildRequestBody() {
        JsonObject requestBody = new JsonObject();
        requestBody.addProperty("platform", "android");
        // Read from secure settings on each call, the same source AdConfigParamBuilder uses for
        // clientId.
        requestBody.addProperty("clientId", Settings.Secure.getString(context.getContentResolver(), "android_id"));
        requestBody.addProperty("adjustId", TKRuntimeProperties.getAdjustId());

        JsonObject data = new JsonObject();
        data.addProperty("appId", context.getPackageName());
        data.addProperty("countryCode", DeviceTool.getCountryCode(context));
        requestBody.add("data", data);
        return requestBody;
    }

    public String getApiUrl() {
        String baseUrl = AdManager.getInstance().getAdConfigServerUrl();
        // The path is appended after a slash, so a base of B yields "B/api3/floors"; a null base
        // gives "null/api3/floors".
        return String.format("%s/api3/floors", baseUrl);
    }

    public AdFloors loadAdFloors(boolean isConfigTest) {
        // Blocks until the POST completes. A failed request gives no body and null here; parse
        // exceptions are not caught here and reach the caller.
        String body = ZenHTTP.INSTANCE.postJsonToUrlWithResultSync(null, buildRequestBody().toString(), getApiUrl(), true);
        // Non-object replies, including arrays, primitives and the JsonNull that an empty body
        // parses to, fall to the invalid-response branch below.
        JsonElement response = body == null ? null : JsonParser.parseString(body);
        if (response == null) {
            LogTool.e("ZAD:", "Failed to get response from api: " + getApiUrl());
            return null;
        }
        if (!response.isJsonObject() || !response.getAsJsonObject().has("floors")) {
            LogTool.e("ZAD:", "Invalid response from api: " + getApiUrl() + " " + response.toString());
            return null;
        }
        // Gson fills AdFloors fields by matching names in the floors object; keys with no matching
        // field are ignored.
        AdFloors adFloors = new Gson().fromJson(response.getAsJsonObject().get("floors"), AdFloors.class);
        com.velsavan.core.LogTool.i("ZAD:", "loadAdFloors, generate floors data: "+adFloors.toString()+" from response object: "+response.toString());
        return adFloors;
    }

}
