/*
 * Robolectric test of the whole start: Robolectric creates the manifest's MainApplication before
 * the test body, so the test first checks the channel config it loaded, then launches Main and
 * checks the engine view, the GL thread, modules, subscribers and log lines, the notification
 * channel and the platform link. Log lines are read back through ShadowLog. A second Main that is
 * not the task root is built last and must back out without disturbing the first.
 */
package com.ralrilia.cooking.madness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Process;

import com.brilano.tortanix.TortaNix;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.prilevio.BaseMain;
import com.prilevio.jni.WTCJNIBridge;
import com.prilevio.platform.PlatformController;
import com.tortanix.channel.framework.ChannelManager;
import com.tortanix.channel.framework.ChannelWrapper;
import com.tortanix.channel.protocol.OfficialProtocol;
import com.velsavan.ad.AdManager;
import com.velsavan.core.modules.SDKModule;
import com.velsavan.tracking.provider.adjust.deeplink.AdjustDeepLinkResponseEvent;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

/**
 * The app's start, as the README's start command runs it: the backend stand-in, MainApplication
 * from the manifest, then Main through onCreate to resumed with the engine stand-in and the real
 * chain of modules. The log shows each step.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @After
    public void stopBackend() {
        LaunchedGame.stop();
    }

    @Test
    public void appStartsAsLaunched() throws Exception {
        // Echoes Android log calls to standard output, so a failing run shows each start step.
        ShadowLog.stream = System.out;
        // Application: the channel config and its protocol.
        assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
        assertEquals("hykb", ChannelWrapper.getChannelInfo().getChannelName());
        assertEquals("true", ChannelWrapper.getChannelInfo().getParam("isAd"));
        assertTrue(ChannelManager.getInstance().getProtocol() instanceof OfficialProtocol);
        assertEquals("hykb", ChannelManagerBridge.getChannelName());
        // Channel params come back as one JSON string, and every value, even a flag, is a string.
        JsonObject params = JsonParser.parseString(ChannelManagerBridge.getChannelParams()).getAsJsonObject();
        assertEquals("wx0000000000000000", params.get("wxAppId").getAsString());
        assertEquals("true", params.get("socialEnabled").getAsString());

        Main main = LaunchedGame.launch(null).get();

        // The GL view in the frame layout; TortaNix posts to its GL thread.
        assertSame(main, BaseMain.getInstance());
        // The engine's single GL view must be the first child of Main's frame layout.
        assertSame(Cocos2dxGLSurfaceView.getInstance(), main.getFrameLayout().getChildAt(0));
        // A one-element array lets the lambda record that it ran; settle drains the queued work,
        // so ran[0] is only true after it.
        boolean[] ran = new boolean[1];
        TortaNix.AsyncRunOnGLThread(() -> ran[0] = true);
        LaunchedGame.settle();
        assertTrue(ran[0]);
        assertTrue(logged("ZenPaymentChannelManager", "channel com.ralrilia.cooking.madness.ZenPaymentChannelCn added, selected true"));

        // ZenApp's modules, and the listeners Main sets once they are reported.
        for (SDKModule.ModuleType type : SDKModule.ModuleType.values()) {
            // Every module type must have a module after launch; the type name labels a failure.
            assertNotNull(type.name(), SDKModule.getModuleByType(type));
        }
        // Something has subscribed to the deep link event by the time launch returns.
        assertTrue(EventBus.getDefault().hasSubscriberForEvent(AdjustDeepLinkResponseEvent.class));
        assertTrue(logged("TortaNix", "tracking providers: 1"));
        assertTrue(logged("ZenGameActivity", "init ad used ms"));
        // What the launch does as a device: Adjust takes its config (no refusal for a missing
        // permission) and the ad module sees the app as active.
        assertFalse(logged("Adjust", "Missing permission"));
        assertTrue(AdManager.getInstance().isAppActive());

        // The notification channel from the strings; the bridge and platform set up.
        NotificationChannel channel = main.getSystemService(NotificationManager.class).getNotificationChannel("local_notification");
        assertEquals("Game reminders", channel.getName().toString());
        assertEquals("Reminders the game schedules on this device", channel.getDescription());
        assertTrue(WTCJNIBridge.getFileSystemFreeSize() >= 0);
        assertEquals("https://play.google.com/store/apps/details?id=com.ralrilia.cooking.madness", PlatformController.getAppHttplink());

        // A second copy that is not the task's root finishes in onCreate without setting anything up.
        ActivityController<Main> copy = Robolectric.buildActivity(Main.class);
        // Marking the copy as not the task root before create is what makes its onCreate finish at
        // once.
        shadowOf(copy.get()).setIsTaskRoot(false);
        copy.create();
        assertTrue(copy.get().isFinishing());
        // The instance is still the first Main, so the copy set nothing up.
        assertSame(main, BaseMain.getInstance());
        copy.destroy();
        // Destroying the finished copy must not kill the process that runs the first Main.
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
    }

    private static boolean logged(String tag, String text) {
        // True when any line under the tag contains the text; matching is by substring, so a
        // longer message still counts.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }
}
