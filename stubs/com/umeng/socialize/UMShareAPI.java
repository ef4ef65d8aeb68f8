// Stand-in for UMeng share's UMShareAPI: answers as a device with no share app installed, unless a
// test names installed platforms with setInstalledPlatforms.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

public final class UMShareAPI {

    private static final UMShareAPI INSTANCE = new UMShareAPI();
    private static volatile Set<SHARE_MEDIA> sInstalled = Collections.emptySet();

    private UMShareAPI() {
    }

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    /**
     * For tests: the platforms to treat as installed (each one exactly as named; no arguments
     * means none), replacing any earlier call.
     */
    public static void setInstalledPlatforms(SHARE_MEDIA... platforms) {
        Set<SHARE_MEDIA> installed = EnumSet.noneOf(SHARE_MEDIA.class);
        installed.addAll(Arrays.asList(platforms));
        sInstalled = installed;
    }

    static boolean installed(SHARE_MEDIA platform) {
        return platform != null && sInstalled.contains(platform);
    }

    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        return installed(platform);
    }

    public boolean isSupport(Activity activity, SHARE_MEDIA platform) {
        return installed(platform);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // No share screen is ever opened, so no result belongs here.
    }
}
