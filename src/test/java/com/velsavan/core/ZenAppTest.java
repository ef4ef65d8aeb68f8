/*
 * Checks SDK start-up under Robolectric. Two recording modules are registered before ZenApp.init
 * runs. The test then waits for the SDK handler's queue and drains the main looper before it
 * asserts anything. Each module's initOnApplicationCreated appends its type name and its config
 * section to the shared static lists, so the order of those lists is the order in which init ran
 * the modules. A second init call with a null listener must not produce a second report or a
 * second round of module init.
 */
package com.velsavan.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.velsavan.core.modules.SDKModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * SDK start: ZenApp.init creates the modules, inits them after their dependencies, hands each its
 * section of sdk_config.json and reports them once, on the main thread.
 */
@RunWith(RobolectricTestRunner.class)
public class ZenAppTest {
    /**
     * Static because the SDK creates the modules from their classes. Synchronized because entries
     * may be added from the SDK handler's thread, which the test only reads after waiting for it.
     * Entries land in init order.
     */
    static final List<String> initOrder = Collections.synchronizedList(new ArrayList<String>());
    static final List<JsonObject> sections = Collections.synchronizedList(new ArrayList<JsonObject>());

    /**
     * Base of the test modules. It reports a fixed version and, after the superclass init, records
     * which module ran and the section ZenConfigManager holds for its type at that moment.
     */
    public abstract static class RecordingModule extends SDKModule {
        @Override
        public String getModuleVersion() {
            return "test";
        }

        @Override
        public void initOnApplicationCreated(Application app) {
            super.initOnApplicationCreated(app);
            initOrder.add(getModuleType().name());
            // The section is read during init, so the final asserts prove it was already handed
            // over when the module initialised.
            sections.add(ZenConfigManager.getInstance().getConfig(getModuleType()));
        }
    }

    public static class TrackingModule extends RecordingModule {
        @Override
        public ModuleType getModuleType() {
            return ModuleType.ZENTracking;
        }
    }

    public static class AdModule extends RecordingModule {
        @Override
        public ModuleType getModuleType() {
            return ModuleType.ZENAd;
        }

        /**
         * The only declared dependency: it is what has to put ZENTracking ahead of ZENAd, even
         * though AdModule is created first.
         */
        @Override
        public List<Class<? extends SDKModule>> getDependencies() {
            return Collections.<Class<? extends SDKModule>>singletonList(TrackingModule.class);
        }
    }

    @Test
    public void initCreatesModulesInDependencyOrderAndReportsOnceOnMainThread() throws Exception {
        // Created before init the way a module's getInstance() would, dependent first.
        SDKModule ad = SDKModule.getOrCreateModuleByType(SDKModule.ModuleType.ZENAd, AdModule.class);
        SDKModule tracking = SDKModule.getOrCreateModuleByType(SDKModule.ModuleType.ZENTracking, TrackingModule.class);

        final List<List<? extends SDKModule>> reports = new ArrayList<>();
        final List<Thread> threads = new ArrayList<>();
        ZenApp.INSTANCE.init(RuntimeEnvironment.getApplication(), false, true, false, new ZenApp.SDKInitListener() {
            @Override
            public void onComplete(List<? extends SDKModule> modules) {
                reports.add(modules);
                threads.add(Thread.currentThread());
            }
        });
        // A repeat call without a listener. The single report and the two initOrder entries
        // asserted below show it neither re-reports nor re-inits.
        ZenApp.INSTANCE.init(RuntimeEnvironment.getApplication(), false, true, false, null);

        final CountDownLatch sdkThreadDone = new CountDownLatch(1);
        // A countdown posted behind the SDK handler's queue, with a bounded 5-second wait, ensures
        // work queued there earlier has finished.
        ZenApp.INSTANCE.getSDKHandler().post(sdkThreadDone::countDown);
        assertTrue(sdkThreadDone.await(5, TimeUnit.SECONDS));
        // Idling the main looper then runs the completion callback, which must arrive on the main
        // thread.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, reports.size());
        assertSame(Looper.getMainLooper().getThread(), threads.get(0));
        List<? extends SDKModule> modules = reports.get(0);
        // indexOf gives -1 for a missing module, so the first check requires tracking to be
        // present and the second requires ad to come after it.
        assertTrue(modules.indexOf(tracking) >= 0 && modules.indexOf(tracking) < modules.indexOf(ad));
        assertEquals(2, initOrder.size());
        assertEquals("ZENTracking", initOrder.get(0));
        assertEquals("ZENAd", initOrder.get(1));

        // Loaded straight from the asset file, so each module must have received exactly its own
        // top-level section, and getServerInfo must reflect the server block.
        JsonObject sdkConfig = ZenConfigManager.loadConfigFromFile("sdk_config.json");
        assertEquals(sdkConfig.getAsJsonObject("ZENTracking"), sections.get(0));
        assertEquals(sdkConfig.getAsJsonObject("ZENAd"), sections.get(1));
        JsonObject server = sdkConfig.getAsJsonObject("server");
        assertEquals(server.get("adConfigServerUrl").getAsString(), ZenApp.INSTANCE.getServerInfo().getAdConfigServerUrl());
        assertEquals(server.get("adminAdConfigApi").getAsString(), ZenApp.INSTANCE.getServerInfo().getAdminAdConfigApi());
    }
}
