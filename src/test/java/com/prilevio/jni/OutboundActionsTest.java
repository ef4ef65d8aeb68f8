/*
 * Robolectric test that launches Main, triggers each outbound action of the bridge, the JS
 * service, PlatformController and ZNativeUtil, then takes the next started activity from Main's
 * shadow and checks its action, data and extras. Each action must therefore start its intent from
 * Main. The started helper settles LaunchedGame first, so actions that post their work have run
 * before the intent is read.
 */
package com.prilevio.jni;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;

import com.prilevio.ZNativeUtil;
import com.prilevio.platform.PlatformController;
import com.prirovik.libzensdkjs.JSZenSystemService;
import com.ralrilia.cooking.madness.LaunchedGame;
import com.ralrilia.cooking.madness.Main;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The game's outbound actions start the intents they build, from Main as launched. */
@RunWith(RobolectricTestRunner.class)
public class OutboundActionsTest {
    /**
     * Both rateApp and openAppLink must start a view of this link.
     */
    private static final String MARKET = "market://details?id=com.ralrilia.cooking.madness";
    private Main main;

    @After
    public void stopBackend() {
        LaunchedGame.stop();
    }

    @Test
    public void actionsStartTheirIntents() throws Exception {
        main = LaunchedGame.launch(null).get();

        WTCJNIBridge.openURL("https://example.com/news");
        assertView("https://example.com/news", started());
        JSZenSystemService.openUrl("https://example.com/event");
        assertView("https://example.com/event", started());
        JSZenSystemService.rateApp();
        assertView(MARKET, started());
        PlatformController.openAppLink();
        assertView(MARKET, started());
        // The http form of the store link is returned, not started.
        assertEquals("https://play.google.com/store/apps/details?id=com.ralrilia.cooking.madness", PlatformController.getAppHttplink());

        WTCJNIBridge.openAppSetting();
        Intent settings = started();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.ralrilia.cooking.madness", settings.getDataString());
        // The settings intent must carry FLAG_ACTIVITY_NEW_TASK; the mask test lets other flags be
        // set as well.
        assertTrue((settings.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // sendMail starts only when a mail app answers mailto.
        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new ActivityInfo();
        mailApp.activityInfo.packageName = "com.example.mail";
        mailApp.activityInfo.name = "com.example.mail.Compose";
        // Registering a resolver for a mailto SENDTO intent is what lets sendMail find a mail app
        // and start.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")), mailApp);
        // sendMail takes one JSON string with address, title and body; the subject becomes the
        // title followed by "(Android 154)".
        JSZenSystemService.sendMail("{\"address\":\"help@example.com\",\"title\":\"Feedback\",\"body\":\"Hi\"}");
        Intent mail = started();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertArrayEquals(new String[] {"help@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Feedback(Android 154)", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Hi", mail.getStringExtra(Intent.EXTRA_TEXT));

        // sendEmail starts a VIEW of a mailto URI for the address instead of SENDTO, with the same
        // subject suffix.
        ZNativeUtil.sendEmail("help@example.com", "Bug", "It broke");
        mail = started();
        assertView("mailto:help@example.com", mail);
        assertEquals("Bug(Android 154)", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("It broke", mail.getStringExtra(Intent.EXTRA_TEXT));

        // True once the intent is started; the key k123 ends up percent-encoded inside the url
        // parameter of the data.
        assertTrue(ZNativeUtil.joinQQGroup("k123"));
        assertEquals("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3Dk123",
                started().getDataString());

        // With no app store to answer the market link, rating starts nothing and the game runs on.
        shadowOf(main.getApplication()).checkActivities(true);
        JSZenSystemService.rateApp();
        assertNull(started());
    }

    /**
     * Runs pending work, then pops the next recorded start; null when nothing was started, so each
     * call takes one intent.
     */
    private Intent started() {
        LaunchedGame.settle();
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Checks for an ACTION_VIEW intent with exactly this data string.
     */
    private static void assertView(String uri, Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(uri, intent.getDataString());
    }
}
