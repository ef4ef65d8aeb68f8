package com.ralrilia.cooking.madness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tortanix.channel.framework.ChannelManager;
import com.tortanix.channel.framework.ChannelWrapper;
import com.tortanix.channel.protocol.OfficialProtocol;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The app's start, as the README's start command runs it: Robolectric creates MainApplication
 * from the manifest, and the log shows each step.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void showLog() {
        ShadowLog.stream = System.out;
    }

    @Test
    public void applicationStartLoadsTheChannel() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);

        assertEquals("hykb", ChannelWrapper.getChannelInfo().geChannelName());
        assertEquals("true", ChannelWrapper.getChannelInfo().getParam("isAd"));
        assertTrue(ChannelManager.getInstance().getProtocol() instanceof OfficialProtocol);
        assertEquals("hykb", ChannelManagerBridge.getChannelName());
        JsonObject params = JsonParser.parseString(ChannelManagerBridge.getChannelParams()).getAsJsonObject();
        assertEquals("wx0000000000000000", params.get("wxAppId").getAsString());
        assertEquals("true", params.get("socialEnabled").getAsString());
    }
}
