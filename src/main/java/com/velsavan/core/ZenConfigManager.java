/*
 * Keeps one process-wide copy of the SDK configuration. init reads the JSON object from the app's
 * assets, or uses an empty object if that fails. It also reads a manifest meta-data flag that
 * turns off fetching config from a server, then posts the result as a sticky SdkConfigLoadedEvent.
 * Modules read their own section through getConfig, keyed by SDKModule.getModuleKey.
 * loadConfigFromFile needs ZenApp's application to be set before init runs; otherwise it returns
 * null and init carries on with an empty config.
 */
package com.velsavan.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velsavan.core.message.SdkConfigLoadedEvent;
import com.velsavan.core.modules.SDKModule;

import org.greenrobot.eventbus.EventBus;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

/**
 * Holds the SDK config from assets/sdk_config.json: a section per module key, and "server".
 */
public class ZenConfigManager {
    private static final String TAG = "ZenCore:ConfigManager";
    private static final String SDK_CONFIG_FILE = "sdk_config.json";
    /**
     * Manifest meta-data key read in init; when it is absent or false, loading config from the
     * server stays enabled.
     */
    private static final String META_CONFIG_DISABLED = "com.velsavan.get.config.disabled";

    /**
     * Eager singleton built when the class loads, so getInstance never returns null.
     */
    private static final ZenConfigManager instance = new ZenConfigManager();

    /**
     * Starts empty so getSdkConfig and getConfig work before init; init replaces it rather than
     * merging, so a second init drops the earlier sections.
     */
    private JsonObject sdkConfig = new JsonObject();
    private boolean disableLoadConfigFromServer = false;

    public static ZenConfigManager getInstance() {
        return instance;
    }

    /** Loads the config and posts it sticky, so modules that subscribe later still get it. */
    public void init(Context context) {
        JsonObject config = loadConfigFromFile(SDK_CONFIG_FILE);
        sdkConfig = config != null ? config : new JsonObject();
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // Stays false when the application has no meta-data at all; on NameNotFoundException
            // the value from before this call is kept.
            disableLoadConfigFromServer = metaData != null && metaData.getBoolean(META_CONFIG_DISABLED, false);
        } catch (PackageManager.NameNotFoundException e) {
            LogTool.e(TAG, "read meta-data failed: %s", e.getMessage());
        }
        LogTool.i(TAG, "sdk config loaded, sections: %s, config from server disabled: %b",
                sdkConfig.keySet(), disableLoadConfigFromServer);
        // The event carries the same JsonObject instance held here, not a copy, so a change made
        // by a subscriber also shows in getSdkConfig.
        EventBus.getDefault().postSticky(new SdkConfigLoadedEvent(sdkConfig));
    }

    public JsonObject getSdkConfig() {
        return sdkConfig;
    }

    /** The module's section, or null when sdk_config.json has none. */
    public JsonObject getConfig(SDKModule.ModuleType type) {
        JsonElement section = sdkConfig.get(SDKModule.getModuleKey(type));
        // A section that exists but is not an object, e.g. "ZENAd": true, also gives null, so
        // callers need only one null check.
        return section != null && section.isJsonObject() ? section.getAsJsonObject() : null;
    }

    public boolean getDisableLoadConfigFromServer() {
        return disableLoadConfigFromServer;
    }

    /** Parses a JSON object from the app's assets; null when the file is absent or not an object. */
    public static JsonObject loadConfigFromFile(String assetName) {
        Context context = ZenApp.INSTANCE.getApplication();
        if (context == null) {
            LogTool.e(TAG, "loadConfigFromFile %s: ZenApp is not initialized.", assetName);
            return null;
        }
        try (Reader reader = new InputStreamReader(context.getAssets().open(assetName), StandardCharsets.UTF_8)) {
            // getAsJsonObject throws when the top level is not an object, e.g. an array; the catch
            // below turns that into null, as it does for a missing file.
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (Exception e) {
            LogTool.w(TAG, "loadConfigFromFile %s failed: %s", assetName, e.getMessage());
            return null;
        }
    }

    /** Reads back a config saved by a module (stored as plain JSON text); null if unreadable. */
    public static JsonObject decryptConfig(String config) {
        try {
            // Only a top-level JSON object is accepted; malformed text or an array ends in the
            // catch and gives null.
            return JsonParser.parseString(config).getAsJsonObject();
        } catch (Exception e) {
            LogTool.e(TAG, "decryptConfig failed: %s", e.getMessage());
            return null;
        }
    }
}
