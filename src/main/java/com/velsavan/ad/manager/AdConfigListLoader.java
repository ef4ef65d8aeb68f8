/*
 * Posts the app's package name to the admin ad config API on the given executor and hands the
 * listener either the parsed list of experiment ad groups or an error text. The same appParams
 * body is reused by ConfigInfo.toParams, which adds an experiment and ad group name to ask for one
 * config. Failures reach onError in three ways: no response at all, an "error" field in the reply,
 * or a reply that cannot be parsed.
 */
package com.velsavan.ad.manager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.velsavan.ad.AdManager;
import com.velsavan.ad.common.LogTool;
import com.velsavan.core.ZenApp;
import com.velsavan.core.network.ZenHTTP;

import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * Fetches the list of ad configs the admin API offers for this app (debug config picker). The
 * listener is called on the executor's thread.
 */
public class AdConfigListLoader {
    private static final String TAG = "ZAD:AdConfigListLoader ->";

    public interface OnConfigListLoadedListener {
        void onConfigListLoaded(List<ConfigInfo> configs);

        void onError(String message);
    }

    /** One config of the list: an ad group of an experiment. */
    public static class ConfigInfo {
        public String experiment_name;
        public String adgroup_name;

        /** The admin API request that answers with this config. */
        public JsonObject toParams() {
            JsonObject params = appParams();
            params.addProperty("experiment_name", experiment_name);
            params.addProperty("adgroup_name", adgroup_name);
            return params;
        }
    }

    private final ExecutorService executor;

    public AdConfigListLoader(ExecutorService executor) {
        this.executor = executor;
    }

    public void loadAdminConfigList(final OnConfigListLoadedListener listener) {
        executor.submit(() -> {
            String url = ZenApp.INSTANCE.getServerInfo().getAdminAdConfigApi();
            // A null result means the request gave no body, so the error names the URL that was
            // called.
            String response = ZenHTTP.INSTANCE.postJsonToUrlWithResultSync(null, appParams().toString(), url, true);
            if (response == null) {
                listener.onError("No response from " + url);
                return;
            }
            try {
                JsonObject json = JsonParser.parseString(response).getAsJsonObject();
                // The server reports failures inside a JSON body, so the "error" field is checked
                // before "configs" is read.
                if (json.has("error")) {
                    listener.onError(json.get("error").getAsString());
                    return;
                }
                // Gson fills the public fields by their JSON names, so experiment_name and
                // adgroup_name must match the keys; a missing "configs" gives a null list, not an
                // empty one.
                List<ConfigInfo> configs = new Gson().fromJson(json.get("configs"), new TypeToken<List<ConfigInfo>>() {}.getType());
                listener.onConfigListLoaded(configs);
            } catch (RuntimeException e) {
                // Non-object JSON, a non-string error or a malformed list all surface as
                // RuntimeException subclasses; the raw response is logged for inspection.
                LogTool.e(TAG, "Invalid config list: %s", response);
                listener.onError("Invalid config list: " + e.getMessage());
            }
        });
    }

    // Names the app whose configs are asked for.
    private static JsonObject appParams() {
        // A new object on every call, so toParams can add fields to its result; the body is
        // {"platform":"android","data":{"appId":<package>}}.
        JsonObject data = new JsonObject();
        data.addProperty("appId", AdManager.getInstance().getContext().getPackageName());
        JsonObject params = new JsonObject();
        params.addProperty("platform", "android");
        params.add("data", data);
        return params;
    }
}
