/*
 * Runs a server config fetch off the calling thread. loadConfig hands a task to the ZenApp
 * executor, which calls the subclass's blocking getResponseFromServer and then handleJsonResponse
 * to judge the reply. It reports through notifyLoaded, so the listener runs on the executor
 * thread, never on the thread that called loadConfig.
 */
package com.velsavan.core.config.loader;

import com.google.gson.JsonObject;
import com.velsavan.core.LogTool;
import com.velsavan.core.ZenApp;

/**
 * Base of the loaders that fetch a config from a server: loadConfig requests it on the ZenApp
 * executor, lets the subclass check it, and calls the listener back on that executor thread.
 */
public abstract class ZenConfigLoaderBase {
    private static final String TAG = "ZenCore:ConfigLoader";

    public interface OnConfigLoadedListener {
        void onConfigLoaded(boolean success, JsonObject configJson, String errorMsg);
    }

    public static class CheckResult {
        public String reason;
        public boolean isValid;
    }

    /** Sends the request and returns the parsed response; blocking, null on failure. */
    public abstract JsonObject getResponseFromServer(JsonObject requestParams);

    /**
     * Decides whether a server reply is usable; returning null counts as invalid and gives the
     * error "invalid config".
     */
    public abstract CheckResult handleJsonResponse(JsonObject jsonData);

    public void loadConfig(final JsonObject params, final OnConfigLoadedListener listener) {
        ZenApp.INSTANCE.getExecutorService().submit(new Runnable() {
            @Override
            public void run() {
                JsonObject response = getResponseFromServer(params);
                if (response == null) {
                    notifyLoaded(listener, false, null, "no valid response from server");
                    return;
                }
                CheckResult result = handleJsonResponse(response);
                if (result != null && result.isValid) {
                    notifyLoaded(listener, true, response, null);
                } else {
                    // An invalid result whose reason was never set passes a null errorMsg to the
                    // listener.
                    notifyLoaded(listener, false, null, result == null ? "invalid config" : result.reason);
                }
            }
        });
    }

    private void notifyLoaded(OnConfigLoadedListener listener, boolean success, JsonObject config, String errorMsg) {
        LogTool.d(TAG, "%s loaded: %b %s", getClass().getSimpleName(), success, errorMsg == null ? "" : errorMsg);
        // A null listener is allowed: the outcome is still logged, just not delivered.
        if (listener != null) {
            listener.onConfigLoaded(success, config, errorMsg);
        }
    }
}
