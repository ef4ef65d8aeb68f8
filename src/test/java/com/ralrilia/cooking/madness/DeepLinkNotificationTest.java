/*
 * Launches Main with a deep-link intent and checks the native calls that ShadowWTCJNIBridge
 * records. It then clears that static list and delivers a notification tap to the running
 * activity, so only the second phase's calls are seen. The order of the recorded calls is part of
 * what is checked.
 */
package com.ralrilia.cooking.madness;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.prilevio.jni.ShadowWTCJNIBridge;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** A deep link and a notification tap reach the game's native code when Main resumes. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWTCJNIBridge.class)
public class DeepLinkNotificationTest {

    @After
    public void stopBackend() {
        LaunchedGame.stop();
    }

    @Test
    public void linkAndNotificationReachTheEngine() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("cookingmadness://open?rk=abc&x=1"));
        ActivityController<Main> main = LaunchedGame.launch(link);
        // The rk query value is passed alone first, then all query parameters as a JSON object of
        // strings, in that order.
        assertEquals(Arrays.asList("openAppByRewardKey abc", "setUrlParameters {\"rk\":\"abc\",\"x\":\"1\"}"),
                ShadowWTCJNIBridge.calls);

        // The list is static and keeps growing across calls, so it is emptied before the tap.
        ShadowWTCJNIBridge.calls.clear();
        Bundle notification = new Bundle();
        notification.putString("alertTitle", "Soup's on");
        notification.putInt("badge", 2);
        Intent tap = new Intent(RuntimeEnvironment.getApplication(), Main.class).putExtra("notification", notification);
        // As Android delivers it to the running singleTask activity: pause, new intent, resume.
        main.pause().newIntent(tap).resume();
        // Runs the queued work, so the calls made on resume are recorded before the check.
        LaunchedGame.settle();
        // The new intent replaces the link; only the notification's strings are passed.
        assertEquals(Arrays.asList("onGetNotification {\"alertTitle\":\"Soup's on\"}"), ShadowWTCJNIBridge.calls);
    }
}
