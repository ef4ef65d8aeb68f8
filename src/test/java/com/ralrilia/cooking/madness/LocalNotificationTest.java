/*
 * Schedules a local notification through LocalNotification, fires the alarm it set, and reads the
 * notification that is then posted. It then taps that notification back into the running Main and
 * checks the single native call the tap causes. A second notification with another id shows that
 * posting a new one leaves the first one's content intent alone. At the end,
 * unscheduleNotification clears both the alarms and the posted notifications. The shadows of
 * AlarmManager and NotificationManager give the test the scheduled alarms and the posted
 * notifications directly.
 */
package com.ralrilia.cooking.madness;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.google.gson.JsonParser;
import com.prilevio.jni.ShadowWTCJNIBridge;
import com.prilevio.localnotification.LocalNotification;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

/** Local notifications: scheduled as an alarm, posted by the receiver, tapped back into Main. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWTCJNIBridge.class)
public class LocalNotificationTest {

    @After
    public void stopBackend() {
        LaunchedGame.stop();
    }

    @Test
    public void alarmPostsNotificationWhoseTapReachesTheGame() throws Exception {
        ActivityController<Main> main = LaunchedGame.launch(null);
        ShadowAlarmManager alarms = shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class));
        ShadowNotificationManager notifications = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class));

        long now = System.currentTimeMillis();
        // A delay of 60 seconds, the body and the title as UTF-8 bytes, and id 3, which the posted
        // notification carries.
        LocalNotification.scheduleNotification(60, "Your soup is ready".getBytes(UTF_8), "Soup's on".getBytes(UTF_8), 3);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        // The trigger is 60000 ms after some moment between now and this check; for example,
        // scheduling at t=1000 ms gives 61000 ms.
        assertTrue(alarm.triggerAtTime >= now + 60000 && alarm.triggerAtTime <= System.currentTimeMillis() + 60000);

        alarms.fireAlarm(alarm);
        LaunchedGame.settle();
        Notification posted = notifications.getNotification(3);
        assertEquals("Soup's on", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your soup is ready", posted.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("local_notification", posted.getChannelId());
        // A later notification leaves this one's tap as it was.
        LocalNotification.scheduleNotification(30, "Cake".getBytes(UTF_8), "Dessert".getBytes(UTF_8), 5);
        // Fires the second alarm, so notifications with ids 3 and 5 are both posted.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        LaunchedGame.settle();
        assertEquals(2, notifications.size());

        // The tap opens Main (singleTask: pause, new intent, resume) with the notification bundle.
        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(Main.class.getName(), tap.getComponent().getClassName());
        ShadowWTCJNIBridge.calls.clear();
        main.pause().newIntent(tap).resume();
        LaunchedGame.settle();
        assertEquals(1, ShadowWTCJNIBridge.calls.size());
        // The "onGetNotification " prefix is cut off and the rest is compared as parsed JSON, so
        // key order does not matter.
        assertEquals(JsonParser.parseString("{\"alertTitle\":\"Soup's on\",\"alertBody\":\"Your soup is ready\",\"alertType\":\"local\"}"),
                JsonParser.parseString(ShadowWTCJNIBridge.calls.get(0).substring("onGetNotification ".length())));

        LocalNotification.unscheduleNotification();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        // Unscheduling also removes the notifications already posted.
        assertEquals(0, notifications.size());
    }
}
