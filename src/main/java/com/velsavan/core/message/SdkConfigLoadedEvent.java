/*
 * Immutable wrapper around the config object; it hands out the very JsonObject it was given, so
 * readers share it with ZenConfigManager.
 */
package com.velsavan.core.message;

import com.google.gson.JsonObject;

/** Posted sticky once sdk_config.json is loaded: one section per module key, plus "server". */
public class SdkConfigLoadedEvent {
    private final JsonObject sdkConfig;

    public SdkConfigLoadedEvent(JsonObject sdkConfig) {
        this.sdkConfig = sdkConfig;
    }

    public JsonObject getSdkConfig() {
        return sdkConfig;
    }
}
