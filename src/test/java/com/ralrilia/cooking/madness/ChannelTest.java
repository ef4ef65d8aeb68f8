/*
 * Launches the game, then drives ChannelManagerBridge the way the game's scripts would. It asks
 * which functions exist, calls them, and reads back the script the engine is handed, the boolean
 * or string returned, or an activity Main opens. Afterwards it parses new channel data into the
 * shared ChannelWrapper info and runs a separate ChannelManager through load and init, to check
 * how a channel whose protocol class cannot be loaded starts. LaunchedGame holds the backend and
 * the logged scripts, so stopBackend runs after the test.
 */
package com.ralrilia.cooking.madness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.tortanix.channel.framework.ChannelManager;
import com.tortanix.channel.framework.ChannelWrapper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The game's channel calls through ChannelManagerBridge reach the channel's protocol. */
@RunWith(RobolectricTestRunner.class)
public class ChannelTest {

    @After
    public void stopBackend() {
        // Stops the backend that launch started on its fixed port, so each test starts its own.
        LaunchedGame.stop();
    }

    @Test
    public void bridgeCallsReachTheProtocol() throws Exception {
        Main main = LaunchedGame.launch(null).get();

        assertTrue(ChannelManagerBridge.isSupportFunction("checkInit"));
        assertTrue(ChannelManagerBridge.isSupportFunction("tryUpdate"));
        assertFalse(ChannelManagerBridge.isSupportFunction("exitGame"));
        // WeChat Pay and Alipay both initialized, so checkInit answers INIT_SUCCESS (2000).
        ChannelManagerBridge.callFunction("checkInit");
        // awaitScript polls, because the answer may be produced on another thread; it returns the
        // first logged script starting with "if (onZenChannelInitFinished)".
        String init = LaunchedGame.awaitScript("onZenChannelInitFinished");
        // The JSON payload is passed as one quoted string argument, so its own quotes appear
        // escaped in the script.
        assertTrue(init, init.startsWith("if (onZenChannelInitFinished) onZenChannelInitFinished(\"2000\", \"{"));
        assertTrue(init, init.contains("\\\"msg\\\":\\\"init success\\\""));
        assertFalse(ChannelManagerBridge.callFunctionReturnBoolean("isLogin"));
        assertEquals("hykb", ChannelManagerBridge.callFunctionReturnString("getChannelName"));
        // The official protocol has no method that takes a map: nothing is called.
        ChannelManagerBridge.callFunctionMap("pay", "{\"signData\":\"{}\"}");

        // TapTap has no update here, so the player cancels and the game's URL opens.
        ChannelManagerBridge.tryUpdate("https://www.taptap.cn/app/100");
        Intent[] opened = new Intent[1];
        // Polls until Main starts an activity; the one-element array lets the lambda keep the
        // intent it found.
        LaunchedGame.await("update page", () -> (opened[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, opened[0].getAction());
        assertEquals("https://www.taptap.cn/app/100", opened[0].getDataString());
        // The checkInit answer is still the only script: isLogin, getChannelName, the map call and
        // the update produced none.
        assertEquals(1, LaunchedGame.scripts().size());

        // A channel whose protocol class is missing gets no protocol, and its start goes on.
        ChannelWrapper.getChannelInfo().parseData("{\"channelName\":\"hykb\",\"protocol\":\"com.example.NoProtocol\","
                + "\"packageCodes\":\"\",\"packageId\":\"p\",\"params\":{}}");
        // A new ChannelManager, apart from the one the running game uses, goes through load and
        // init with the info just parsed.
        ChannelManager missing = new ChannelManager();
        missing.loadProtocolsApplication(main.getApplication());
        missing.init(main);
        // No exception reached the test: init finished with no protocol loaded.
        assertNull(missing.getProtocol());
    }
}
