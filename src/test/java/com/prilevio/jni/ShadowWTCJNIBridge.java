/*
 * Robolectric shadow whose static methods replace the listed WTCJNIBridge callbacks in tests that
 * name it in @Config; each call appends its name and argument to the shared calls list, which
 * those tests assert and clear.
 */
package com.prilevio.jni;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The game's native library is not here: records each call of WTCJNIBridge's native methods as
 * "name argument", in call order.
 */
@Implements(WTCJNIBridge.class)
public class ShadowWTCJNIBridge {
    /**
     * Static, so it lives across tests and a test must clear it before relying on its contents;
     * CopyOnWriteArrayList takes adds from any thread while a test iterates it.
     */
    public static final List<String> calls = new CopyOnWriteArrayList<>();

    @Implementation
    protected static void onGetNotification(String data) {
        calls.add("onGetNotification " + data);
    }

    @Implementation
    protected static void onGalleryImageSaved(int success) {
        calls.add("onGalleryImageSaved " + success);
    }

    @Implementation
    protected static void onGalleryVideoSaved(int success) {
        calls.add("onGalleryVideoSaved " + success);
    }

    @Implementation
    protected static void onGalleryPermissionRequested(int success) {
        calls.add("onGalleryPermissionRequested " + success);
    }

    @Implementation
    protected static void openAppByRewardKey(String rewardKey) {
        calls.add("openAppByRewardKey " + rewardKey);
    }

    @Implementation
    protected static void setUrlParameters(String url) {
        calls.add("setUrlParameters " + url);
    }

    @Implementation
    protected static void onScreenOrientationChanged() {
        calls.add("onScreenOrientationChanged");
    }
}
