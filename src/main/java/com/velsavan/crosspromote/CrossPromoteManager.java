/*
 * Singleton that runs cross-promotion ads. init stores the host activity, reads the promote URL
 * from the SDK config and starts caching it through WebPromoteLoader. isReady checks that cache,
 * and showCrossPromoteAd launches CrossPromoteActivity with the URL only when it is cached. init
 * must run before cache, isReady or showCrossPromoteAd, because webLoader is null until then.
 */
package com.velsavan.crosspromote;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.velsavan.core.ZenConfigManager;
import com.velsavan.crosspromote.web.WebPromoteLoader;

public class CrossPromoteManager {
    public static final String TAG = "ZAD:" + CrossPromoteManager.class.getSimpleName();

    public static final CrossPromoteManager instance = new CrossPromoteManager();

    public static CrossPromoteManager getInstance() {
        return instance;
    }

    public Activity activity;

    /** The "crossPromoteUrl" of sdk_config.json's server section, read by init. */
    public String promoteUrl;
    public WebPromoteLoader webLoader;

    public void cache(){
        webLoader.load(promoteUrl);
    }

    public boolean init(Activity activity) {
        this.activity = activity;
        JsonObject server = ZenConfigManager.getInstance().getSdkConfig().getAsJsonObject("server");
        // promoteUrl stays null when the server section or the key is missing, and that null is
        // still passed to load and isCached.
        promoteUrl = server != null && server.has("crossPromoteUrl") ? server.get("crossPromoteUrl").getAsString() : null;
        this.webLoader = WebPromoteLoader.getInstance(activity);
        cache();
        return true;
    }

    public boolean isReady() {
        return webLoader.isCached(promoteUrl);
    }

    public void showCrossPromoteAd() {
        if (!isReady()) {
            ZLog.error(TAG, "Cross promote ad is not yet ready!");
            return;
        }
        Intent i = new Intent(activity, CrossPromoteActivity.class);
        i.putExtra("url", promoteUrl);
        activity.startActivity(i);
    }


}
