/*
 * Defines the share back end that ShareManager drives: it gets its init with the Activity and the
 * share_config object, then takes the forwarded share, query and activity-result calls.
 */
package com.velsavan.social.share;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonObject;

/**
 * ShareManager creates subclasses by reflection, so each needs a public no-argument constructor.
 */
public abstract class ShareProvider {
    public static final int REQUEST_SHARE_PERMISSION = 20001;
    public ShareListener shareListener;

    abstract public void init(Activity activity, JsonObject config);

    abstract public boolean isInstall(int platform);
    abstract public boolean isSupport(int platform);
    abstract public void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * Keeps the listener in the base field, where subclasses can read it without overriding this
     * setter.
     */
    public void setShareListener(ShareListener shareListener) {
        this.shareListener = shareListener;
    }

    abstract public void shareToAll(String title, String content, String url, String logoUrl);
    abstract public void shareToPlatform(int platform, String title, String content, String imagePath);

    abstract public void showDebugView(Activity activity);
}
