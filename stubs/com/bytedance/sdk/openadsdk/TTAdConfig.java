// Stand-in for the ByteDance CSJ ad SDK's TTAdConfig: the builder takes the app id; init does not
// depend on it, so it is not kept.
package com.bytedance.sdk.openadsdk;

public final class TTAdConfig {

    private TTAdConfig() {
    }

    public static final class Builder {
        public Builder appId(String appId) {
            return this;
        }

        public TTAdConfig build() {
            return new TTAdConfig();
        }
    }
}
