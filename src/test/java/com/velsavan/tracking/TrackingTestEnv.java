/*
 * Shared setup and polling helpers for the tracking tests. start() runs once and replaces Adjust's
 * package and click handlers so that every package lands in adjustPackages. It then initialises
 * ZenApp and points the SDK's server URL at a BackendStub. Afterwards, tests wait on the recorded
 * Adjust packages and the decoded upload bodies through await, which advances the main looper
 * between checks. adjustAnswers feeds an attribution answer into the captured activity handler, so
 * it works only after start has run.
 */
package com.velsavan.tracking;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import com.adjust.sdk.ActivityKind;
import com.adjust.sdk.ActivityPackage;
import com.adjust.sdk.AdjustFactory;
import com.adjust.sdk.AttributionResponseData;
import com.adjust.sdk.IActivityHandler;
import com.adjust.sdk.IPackageHandler;
import com.adjust.sdk.ISdkClickHandler;
import com.adjust.sdk.network.IActivityPackageSender;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralrilia.cooking.madness.LaunchedGame;
import com.velsavan.backend.BackendStub;
import com.velsavan.core.ZenApp;
import com.velsavan.core.ZenConfigManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

/**
 * Starts the SDK the way the game does (ZenApp.init with assets/sdk_config.json) once per
 * Robolectric sandbox, since ZenApp and Adjust keep their state for the process. Adjust runs for
 * real; its outgoing packages are caught through its own factory hooks instead of being sent, and
 * its server's answers are played through its activity handler. The SDK's uploads go to a
 * BackendStub on a free port.
 */
public final class TrackingTestEnv {
    /**
     * The adid that every answer from adjustAnswers carries; tests compare getAdjustId and the
     * forget_device URL against it.
     */
    public static final String ADID = "adid0000test";
    /**
     * Non-null once start has passed ZenApp.init; start also uses it as its run-once flag.
     */
    static BackendStub backend;
    /**
     * Adjust's activity handler, captured when Adjust initialises the package handler;
     * adjustAnswers calls into it.
     */
    static IActivityHandler adjust;
    /**
     * Every package Adjust would have sent, in arrival order, and never cleared, so lookups must
     * filter by kind, token or parameter. Iterating a synchronizedList needs a lock on the list
     * itself, which every reader here takes.
     */
    static final List<ActivityPackage> adjustPackages = Collections.synchronizedList(new ArrayList<>());

    static synchronized void start() throws Exception {
        // A second call finds backend set and returns, keeping the ZenApp and Adjust state from
        // the first call.
        if (backend != null) {
            return;
        }
        // The factory hooks are set before ZenApp.init starts Adjust; otherwise Adjust would build
        // its own handlers and send packages over the network.
        AdjustFactory.setPackageHandler(new IPackageHandler() {
            public void init(IActivityHandler h, Context c, boolean b, IActivityPackageSender s) {
                adjust = h;
            }
            // Packages are recorded instead of queued, and the other methods are empty, so nothing
            // leaves the process.
            public void addPackage(ActivityPackage p) {
                adjustPackages.add(p);
            }
            public void sendFirstPackage() {}
            public void pauseSending() {}
            public void resumeSending() {}
            public void flush() {}
            public void teardown() {}
        });
        AdjustFactory.setSdkClickHandler(new ISdkClickHandler() {
            public void init(IActivityHandler h, boolean b, IActivityPackageSender s) {}
            // Click packages, including deep links, go through this handler rather than the
            // package handler, so they are captured into the same list.
            public void sendSdkClick(ActivityPackage p) {
                adjustPackages.add(p);
            }
            public void pauseSending() {}
            public void resumeSending() {}
            public void sendReftagReferrers() {}
            public void sendPreinstallPayload(String a, String b) {}
            public void teardown() {}
        });
        LaunchedGame.install();
        ZenApp.INSTANCE.init(RuntimeEnvironment.getApplication(), false, true, false, null);
        backend = new BackendStub().start(0);
        // Rewrites server.adConfigServerUrl in the already loaded sdk_config, because the
        // backend's port is known only after it starts.
        ZenConfigManager.getInstance().getSdkConfig().getAsJsonObject("server").addProperty("adConfigServerUrl", backend.getBaseUrl());
        // The game comes to the front: Adjust starts its session.
        Robolectric.buildActivity(Activity.class).setup();
        // start returns only after the SESSION package arrives, so the tests' own awaits never
        // race Adjust's startup.
        awaitAdjust(p -> p.getActivityKind() == ActivityKind.SESSION);
    }

    /** Adjust's server answers with an adid and, if given, a deferred deep link. */
    static void adjustAnswers(String deeplink) {
        // A successful ATTRIBUTION answer; with a null deeplink it carries only the adid.
        AttributionResponseData answer = new AttributionResponseData();
        answer.success = true;
        answer.adid = ADID;
        answer.activityKind = ActivityKind.ATTRIBUTION;
        answer.deeplink = deeplink == null ? null : Uri.parse(deeplink);
        // adjust is null until start has run, so calling this earlier fails with a
        // NullPointerException.
        adjust.launchAttributionResponseTasks(answer);
    }

    /**
     * Returns the oldest recorded package that matches. Packages from earlier steps can match too,
     * so the predicate should name something unique to the call being checked.
     */
    static ActivityPackage awaitAdjust(Predicate<ActivityPackage> match) {
        return await(() -> {
            synchronized (adjustPackages) {
                for (ActivityPackage p : adjustPackages) {
                    if (match.test(p)) {
                        return p;
                    }
                }
            }
            return null;
        });
    }

    static ActivityPackage awaitAdjustEvent(String token) {
        return awaitAdjust(p -> p.getActivityKind() == ActivityKind.EVENT && token.equals(p.getParameters().get("event_token")));
    }

    /**
     * A snapshot of the matching EVENT packages at the time of the call; callers compare its size
     * before and after to see new ones.
     */
    static List<ActivityPackage> adjustEvents(String token) {
        List<ActivityPackage> result = new ArrayList<>();
        synchronized (adjustPackages) {
            for (ActivityPackage p : adjustPackages) {
                if (p.getActivityKind() == ActivityKind.EVENT && token.equals(p.getParameters().get("event_token"))) {
                    result.add(p);
                }
            }
        }
        return result;
    }

    /** The uploads of this event received by the backend stand-in. */
    static List<JsonObject> uploads(String event) {
        List<JsonObject> result = new ArrayList<>();
        for (String body : backend.received()) {
            // Every body the backend holds is parsed again on each call, so uploads that arrived
            // since the last call show up. Each body must be a JSON object with a string event
            // field.
            JsonObject upload = JsonParser.parseString(body).getAsJsonObject();
            if (event.equals(upload.get("event").getAsString())) {
                result.add(upload);
            }
        }
        return result;
    }

    static JsonObject awaitUpload(String event, Predicate<JsonObject> match) {
        return await(() -> {
            for (JsonObject upload : uploads(event)) {
                if (match.test(upload)) {
                    return upload;
                }
            }
            return null;
        });
    }

    static JsonObject awaitUpload(String event) {
        return awaitUpload(event, u -> true);
    }

    /**
     * The probe awaited by await; a null result means not seen yet.
     */
    interface Probe<T> {
        T get();
    }

    /** Runs the main looper until probe answers, for up to 10 s. */
    static <T> T await(Probe<T> probe) {
        // The main looper is idled before each probe so posted tasks run on this thread. The probe
        // is tried once more after the deadline before failing. For example, a result first seen
        // after 3 s is returned then; one not seen by 10 s throws an AssertionError.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            T found = probe.get();
            if (found != null || System.currentTimeMillis() > end) {
                if (found == null) {
                    throw new AssertionError("not seen within 10 s");
                }
                return found;
            }
            try {
                // The 20 ms pause gives other threads time to make progress between polls.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
