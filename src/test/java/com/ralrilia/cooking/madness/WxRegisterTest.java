/*
 * Fires the refresh broadcast at the app, lets the main looper deliver it to the receiver the
 * manifest declares, then searches Robolectric's captured log under the SDK's tag. The only
 * evidence checked is those two log lines, so the test depends on the SDK's own message text.
 */
package com.ralrilia.cooking.madness;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * WeChat's refresh broadcast reaches MainWxRegister through the manifest, which registers the
 * channel's wxAppId with the real WeChat SDK. No WeChat is installed here, so the SDK refuses
 * after its signature check, which its log tells.
 */
@RunWith(RobolectricTestRunner.class)
public class WxRegisterTest {

    @Test
    public void weChatRefreshRegistersTheChannelAppId() {
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
        // sendBroadcast only queues delivery on the main looper; idling it runs the receiver
        // before the log is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(logged("MicroMsg.SDK.WXApiImplV10", "appId = wx0000000000000000"));
        assertTrue(logged("MicroMsg.SDK.WXApiImplV10", "register app failed"));
    }

    /**
     * True if any captured log item under the tag contains text as a substring; a tag with no log
     * items gives false.
     */
    private static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }
}
