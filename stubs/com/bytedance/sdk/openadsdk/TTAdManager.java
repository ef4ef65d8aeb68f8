// Stand-in for the ByteDance CSJ ad SDK's TTAdManager: hands out TTAdNative loaders and names its version.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public final class TTAdManager {

    TTAdManager() {
    }

    public String getSDKVersion() {
        // A fixed string here, unlike the real SDK, which reports its version.
        return "stand-in";
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context);
    }
}
