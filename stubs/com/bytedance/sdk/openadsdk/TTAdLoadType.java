// Stand-in for the ByteDance CSJ ad SDK's TTAdLoadType: only the value the code passes.
package com.bytedance.sdk.openadsdk;

public enum TTAdLoadType {
    PRELOAD
}
