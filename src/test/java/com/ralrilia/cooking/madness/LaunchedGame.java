/*
 * Brings the game up for a test and gives tests ways to wait on it. launch does the install steps,
 * starts the backend and takes Main to resumed, then settle runs the work that is due; stop must
 * follow every launch. Tests read what the game sent to its scripts through scripts, which
 * rebuilds the list from the log on each call. await polls any condition by alternating settle, a
 * 20 ms main-looper idle and a 20 ms real sleep, until the condition holds or 15 s pass.
 */
package com.ralrilia.cooking.madness;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.velsavan.ad.AdTestSupport;
import com.velsavan.backend.BackendStub;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The game as it is launched: what a device does at install, the backend stand-in on the port of
 * sdk_config.json, then Main through onCreate to resumed, until ZenApp has reported its modules to
 * Main. The engine stand-in logs each script it is handed (tag Cocos2dxJsBridge);
 * ShadowWTCJNIBridge records the calls into the game's native library.
 */
public final class LaunchedGame {
    /**
     * Static, so that stop in each test's After method reaches the backend of the last launch;
     * calling stop before any launch meets null.
     */
    public static BackendStub backend;

    public static ActivityController<Main> launch(Intent intent) throws IOException {
        // Sends the Android log to standard output, so logged scripts and other messages show in
        // the test output.
        ShadowLog.stream = System.out;
        install();
        // Started before Main is set up, so it is listening while Main's startup runs.
        backend = new BackendStub().start(BackendStub.DEFAULT_PORT);
        // setup takes Main through create, start and resume to a visible activity.
        ActivityController<Main> main = Robolectric.buildActivity(Main.class, intent).setup();
        settle();
        return main;
    }

    /**
     * What a device does before the app runs and Robolectric does not: it grants the manifest's
     * normal permissions at install and creates the manifest's lifecycle-process provider.
     */
    public static void install() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
    }

    public static void stop() {
        backend.stop();
    }

    /** Runs what the SDK thread and the main looper have due, a few rounds. */
    public static void settle() {
        AdTestSupport.settle();
    }

    /** The scripts handed to the engine so far. */
    public static List<String> scripts() {
        List<String> scripts = new ArrayList<>();
        // Rebuilt from every log item under the tag on each call; nothing is removed, so indices
        // stay stable between reads.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dxJsBridge")) {
            scripts.add(item.msg);
        }
        return scripts;
    }

    /** Waits for the script that calls the game's function, and returns it. */
    public static String awaitScript(String function) {
        String[] found = new String[1];
        await(function, () -> {
            for (String script : scripts()) {
                // Matches only the "if (function)" prefix, so the arguments may be anything; the
                // first match in log order wins.
                if (script.startsWith("if (" + function + ")")) {
                    found[0] = script;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /**
     * Waits until the condition holds, for up to 15 s: other threads run in real time, and the
     * main looper's clock follows.
     */
    public static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            settle();
            // Moves the main looper's clock 20 ms each round, so delayed posts fall due while real
            // time passes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // fail throws, so the loop ends here once the deadline has passed.
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interruption is turned into a test failure.
                throw new AssertionError(e);
            }
        }
    }
}
