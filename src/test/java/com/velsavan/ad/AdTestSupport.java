/*
 * Shared harness for the ad tests. A JUnit rule starts a BackendStub on a free port and keeps it
 * in a static field, and GameActivity.onCreate, run by start, points the loaded server settings at
 * it between the two ZenApp inits. The SDK works on its own handler thread and on the main looper,
 * which Robolectric keeps paused, so settle, advance and await drive both and let tests read state
 * after asynchronous steps. openedDebugAd and tap open the list screen a debug ad is shown in and
 * press its buttons.
 */
package com.velsavan.ad;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.ralrilia.cooking.madness.LaunchedGame;
import com.velsavan.backend.BackendStub;
import com.velsavan.core.R;
import com.velsavan.core.ZenApp;
import com.velsavan.core.ZenConfigManager;
import com.velsavan.core.ui.ZenCommonListActivity;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Starts the ad SDK the way ZenGameActivity does and records what the AdListeners hear, as
 * "<adType> <callback> <slot> <customParams> [rewarded]" or "banner height <px>".
 */
public final class AdTestSupport {
    /**
     * Every listener callback in arrival order, never cleared here; copy-on-write because it is
     * written from callbacks and read by the test thread.
     */
    public static final List<String> heard = new CopyOnWriteArrayList<>();

    /**
     * Set by Backend.before; while it is null, GameActivity leaves the server setting as loaded.
     */
    private static BackendStub backend;

    /** The backend stand-in, on a free port that the started SDK's server setting then names. */
    public static class Backend extends ExternalResource {
        public final BackendStub stub = new BackendStub();

        @Override
        protected void before() throws Exception {
            // Port 0 asks for any free port; the returned stub is what GameActivity reads its base
            // URL from.
            backend = stub.start(0);
        }

        @Override
        protected void after() {
            stub.stop();
        }
    }

    /** Like ZenGameActivity.onCreate: ZenApp init (listeners added once it reports), then the main-activity init. */
    public static class GameActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Listeners are added inside the init callback, once ZenApp reports, rather than right
            // after init returns.
            ZenApp.INSTANCE.init(getApplication(), false, true, false, modules -> AdManager.getInstance()
                    .addAppOpenListener(listener("appOpen"))
                    .addInterstitialListener(listener("interstitial"))
                    .addRewardedVideoListener(listener("rewardedVideo"))
                    .addBannerListener(listener("banner")));
            if (backend != null) { // the server setting of sdk_config.json, pointed at this test's backend
                // The config object is changed in place, between the two inits, so the URLs are
                // set before initOnMainActivityCreated runs.
                JsonObject server = ZenConfigManager.getInstance().getSdkConfig().getAsJsonObject("server");
                server.addProperty("adConfigServerUrl", backend.getBaseUrl());
                server.addProperty("adminAdConfigApi", backend.getBaseUrl() + BackendStub.ADMIN_AD_CONFIG_PATH);
            }
            ZenApp.INSTANCE.initOnMainActivityCreated(this);
        }
    }

    /**
     * One AdBannerListener for every kind, since it is added to all four listener lists; each
     * entry starts with the kind given here. Example: a closed interstitial on slot default with
     * params level=3 gives "interstitial closed default level=3 false".
     */
    private static AdBannerListener listener(String type) {
        return new AdBannerListener() {
            @Override
            public void onAdOpened(String slot, String customParams) {
                heard.add(type + " opened " + slot + " " + customParams);
            }

            @Override
            public void onAdOpenFailed(String slot, String customParams) {
                heard.add(type + " openFailed " + slot + " " + customParams);
            }

            @Override
            public void onAdClosed(String slot, String customParams, boolean isRewarded) {
                heard.add(type + " closed " + slot + " " + customParams + " " + isRewarded);
            }

            @Override
            public void onAdHeightChanged(int newHeight) {
                heard.add(type + " height " + newHeight);
            }
        };
    }

    /** The game's main activity, with the ad SDK started and the given ad types enabled. */
    public static GameActivity start(String... adTypes) {
        // Sends Robolectric's captured log to standard output so the SDK's logging shows in the
        // test run.
        ShadowLog.stream = System.out;
        LaunchedGame.install();
        // setup() drives create, start and resume, so onCreate above runs here.
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        // A non-null banner manager is taken as the sign that the ad managers exist; types are
        // enabled only after that.
        await("ad managers", () -> AdManager.getInstance().getBannerManager() != null);
        for (String adType : adTypes) {
            AdManager.getInstance().setAdTypeEnabled(adType, true);
        }
        // Lets the enable calls take effect on the SDK thread before the activity is returned.
        settle();
        return activity;
    }

    /** Lets the clock run on by the given time, then runs what is due. */
    public static void advance(Duration time) {
        // idleFor moves the paused main looper's clock and runs the tasks that come due; settle
        // then handles what they posted to the SDK thread.
        shadowOf(Looper.getMainLooper()).idleFor(time);
        settle();
    }

    /** Runs what the SDK thread and the main looper have due, a few rounds. */
    public static void settle() {
        // Three rounds because each side can post to the other: an SDK task may post to the main
        // looper, which posts back.
        for (int i = 0; i < 3; i++) {
            // A latch posted behind everything already queued on the SDK handler opens only when
            // that queue has drained to it, which makes it a barrier for that thread.
            CountDownLatch done = new CountDownLatch(1);
            ZenApp.INSTANCE.getSDKHandler().post(done::countDown);
            try {
                // Fails if the SDK thread does not reach the latch within 5 s, such as when it is
                // blocked.
                assertTrue(done.await(5, TimeUnit.SECONDS));
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // Then runs what the main looper has due now, without moving its clock.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Waits (network and executor threads run in real time) until the condition holds. */
    public static void await(String what, BooleanSupplier condition) {
        // The deadline is 15 s of wall-clock time, because network and executor threads are not
        // under Robolectric's clock.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Settles on every pass so results handed to the SDK thread or the main looper are
            // delivered before the condition is checked.
            settle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // The message lists everything the listeners heard, to show how far the ad flow
                // got.
                fail("timed out waiting for " + what + "; heard " + heard);
            }
            try {
                // A short sleep gives the real-time threads time between polls.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The debug ad screen the last show opened from the game activity. */
    public static ZenCommonListActivity openedDebugAd(Activity game) {
        // Takes the next intent from the activity's started queue, so a second call reads the
        // intent after this one.
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertTrue(intent != null && ZenCommonListActivity.class.getName().equals(intent.getComponent().getClassName()));
        // Robolectric does not launch started activities itself, so the screen is built from the
        // captured intent.
        return Robolectric.buildActivity(ZenCommonListActivity.class, intent).setup().get();
    }

    /** Taps the screen's button with this text. */
    public static void tap(Activity screen, String text) {
        ListView list = screen.findViewById(R.id.zen_core_list);
        // populateItems lays out the adapter's rows so they exist as children to search.
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getChildCount(); i++) {
            View button = list.getChildAt(i).findViewById(R.id.zen_core_item_button);
            // Rows without a button, or with another label, are skipped; only the first match is
            // clicked.
            if (button instanceof Button && text.equals(((Button) button).getText().toString())) {
                button.performClick();
                // Lets the click's effects reach the SDK thread and the listeners before the
                // caller goes on.
                settle();
                return;
            }
        }
        fail("no button " + text);
    }
}
