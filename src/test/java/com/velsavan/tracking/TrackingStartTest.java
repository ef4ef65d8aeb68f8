/*
 * Checks what TrackingTestEnv.start leaves behind. TKManager must hold an Adjust provider under
 * adjust and an upload provider under sdkHTTP. The AdjustConfig that reached Adjust's activity
 * handler must carry the configured app token and the sandbox environment.
 */
package com.velsavan.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adjust.sdk.AdjustConfig;
import com.velsavan.tracking.manager.TKManager;
import com.velsavan.tracking.provider.adjust.TKProviderAdjust;
import com.velsavan.tracking.provider.sdkhttp.TKProviderSdkHTTP;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Tracking start: the tracking config registers Adjust, started with its app token, and the SDK upload. */
@RunWith(RobolectricTestRunner.class)
public class TrackingStartTest {

    @Test
    public void registersAdjustWithItsAppTokenAndTheUploadProvider() throws Exception {
        TrackingTestEnv.start();

        assertTrue(TKManager.getInstance().getProvider("adjust") instanceof TKProviderAdjust);
        assertTrue(TKManager.getInstance().getProvider("sdkHTTP") instanceof TKProviderSdkHTTP);
        // TrackingTestEnv.adjust is the handler captured in the package handler's init, so this is
        // the config Adjust actually started with.
        AdjustConfig adjustConfig = TrackingTestEnv.adjust.getAdjustConfig();
        assertEquals("000000000000", adjustConfig.getAppToken());
        assertEquals(AdjustConfig.ENVIRONMENT_SANDBOX, adjustConfig.getEnvironment());
    }
}
