/*
 * Follows the ad config from the bundled file to the server. After the delayed request the group
 * switches to the server's and is saved, so loadAdConfig returns it, and a direct device-info
 * request returns the tagged config. The test then lists the backend's admin configs, picks the
 * second, which is saved, and asks for one the backend lacks, whose refusal leaves the saved
 * config unchanged. Each callback result goes through an AtomicReference because it arrives on
 * another thread and await polls it.
 */
package com.velsavan.ad;

import static com.velsavan.ad.AdTestSupport.advance;
import static com.velsavan.ad.AdTestSupport.await;
import static com.velsavan.ad.AdTestSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.velsavan.ad.manager.AdConfigListLoader;
import com.velsavan.ad.manager.AdConfigManager;
import com.velsavan.backend.BackendStub;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Server config: with no ZENAd section in sdk_config.json the config is requested, saved and
 * applied; the debug screen's request and config picker reach the same backend.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerConfigTest {
    @Rule
    public final AdTestSupport.Backend backend = new AdTestSupport.Backend();

    @Test
    public void requestsSavesAndPicksConfigs() {
        start();
        AdConfigManager config = AdConfigManager.getInstance();
        assertEquals("default", config.getAdgroupName()); // assets/ad_config.json

        advance(Duration.ofSeconds(20)); // no adjust id yet: the request waits 20 s
        // The switch to control means the server's answer was applied in memory.
        await("server config", () -> "control".equals(config.getAdgroupName()));
        // Exactly one request, despite the twenty seconds of waiting.
        assertEquals(1, backend.stub.bodies(BackendStub.AD_CONFIG_PATH).size());
        assertEquals("control", config.loadAdConfig().get("adgroup_name").getAsString()); // what the next start reads

        AtomicReference<JsonObject> requested = new AtomicReference<>();
        // Only the JSON handed to the callback is kept; its tag is checked below.
        config.getAdConfigByDeviceInfo((success, json, error) -> requested.set(json));
        await("requested config", () -> requested.get() != null);
        assertEquals("prirovik-ads-3.0", requested.get().get("tag").getAsString());

        AtomicReference<List<AdConfigListLoader.ConfigInfo>> list = new AtomicReference<>();
        // The loader runs on AdManager's executor and calls back from there.
        new AdConfigListLoader(AdManager.getInstance().getExecutorService()).loadAdminConfigList(new AdConfigListLoader.OnConfigListLoadedListener() {
            @Override
            public void onConfigListLoaded(List<AdConfigListLoader.ConfigInfo> configs) {
                list.set(configs);
            }

            @Override
            public void onError(String message) {
                // Thrown on the executor's thread, so it shows in the test as the await on the
                // list timing out.
                throw new AssertionError(message);
            }
        });
        await("config list", () -> list.get() != null);
        assertEquals(2, list.get().size());
        // The second entry's experiment and group joined the way the debug picker shows them.
        assertEquals("default:test", list.get().get(1).experiment_name + ":" + list.get().get(1).adgroup_name);

        AtomicReference<Boolean> picked = new AtomicReference<>();
        // Picking by ConfigInfo fetches that config and, on success, saves it as the one loaded
        // next.
        config.getAdConfigByConfigInfo(list.get().get(1), (success, json, error) -> picked.set(success));
        await("picked config", () -> picked.get() != null);
        assertTrue(picked.get());
        assertEquals("test", config.loadAdConfig().get("adgroup_name").getAsString());

        // A config the server has not: its error answer is refused and the saved config stays.
        AdConfigListLoader.ConfigInfo missing = new AdConfigListLoader.ConfigInfo();
        missing.experiment_name = "default";
        missing.adgroup_name = "missing";
        AtomicReference<String> refused = new AtomicReference<>();
        config.getAdConfigByConfigInfo(missing, (success, json, error) -> refused.set(success + ":" + error));
        await("refused config", () -> refused.get() != null);
        // success is false; the text after the colon is the error.
        assertTrue(refused.get().startsWith("false:"));
        assertEquals("test", config.loadAdConfig().get("adgroup_name").getAsString());
    }
}
