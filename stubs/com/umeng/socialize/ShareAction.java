// Stand-in for UMeng share's ShareAction: share() reports, on the main looper, onStart and then
// onResult if the platform counted as installed at the call (see UMShareAPI.setInstalledPlatforms),
// or onError otherwise.
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareAction {

    private SHARE_MEDIA platform;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
    }

    public ShareAction withSubject(String subject) {
        return this;
    }

    /**
     * The subject, text and media are dropped in this stub, whereas the real ShareAction passes
     * them to the platform.
     */
    public ShareAction withText(String text) {
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public void share() {
        // Without a callback this stub does nothing at all, whereas the real ShareAction still
        // starts the share.
        if (callback == null) {
            return;
        }
        final SHARE_MEDIA platform = this.platform;
        final UMShareListener callback = this.callback;
        final boolean installed = UMShareAPI.installed(platform);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onStart(platform);
                if (installed) {
                    callback.onResult(platform);
                } else {
                    callback.onError(platform, new Throwable(platform + " not installed"));
                }
            }
        });
    }
}
