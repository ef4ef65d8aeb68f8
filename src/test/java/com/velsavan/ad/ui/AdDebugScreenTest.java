/*
 * Drives the ad debug UI end to end on Robolectric. Both showDebugView entry points start
 * ZenAdDebugActivity from the game; the test builds that screen and works its NavHostFragment,
 * clicking ZenAdConfigFragment rows by title and checking the partner manager, dialogs, backend
 * requests and the destination each row leads to. It ends by blocking a partner from
 * BlockPartnerActivity. The row helpers read whichever fragment is primary in the host at that
 * moment, so nav and host must be set before they are used, and every click or back settles so the
 * next read sees its result.
 */
package com.velsavan.ad.ui;

import static com.velsavan.ad.AdTestSupport.advance;
import static com.velsavan.ad.AdTestSupport.await;
import static com.velsavan.ad.AdTestSupport.settle;
import static com.velsavan.ad.AdTestSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.tortanix.zenadconnect.ad3.CocosWrapper;
import com.velsavan.ad.AdManager;
import com.velsavan.ad.R;
import com.velsavan.ad.TestDeviceManager;
import com.velsavan.ad.manager.AdPartnerManager;
import com.velsavan.backend.BackendStub;
import com.velsavan.core.ui.ZenCoreDebugActivity;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Debug screens: showDebugView (AdManager and CocosWrapper) opens ZenAdDebugActivity, each row of
 * ZenAdConfigFragment does what it says, down to a slot's placement detail, and showBlockPartner
 * opens the screen that blocks a partner.
 */
@RunWith(RobolectricTestRunner.class)
public class AdDebugScreenTest {
    /**
     * The ids come from the core module's list and row layouts, which the ad screens reuse.
     */
    private static final int CORE_LIST = com.velsavan.core.R.id.zen_core_list;
    private static final int TITLE = com.velsavan.core.R.id.zen_core_item_title;
    private static final int DESC = com.velsavan.core.R.id.zen_core_item_desc;
    private final BackendStub backend = new BackendStub();
    /**
     * Set once the debug screen is built; current, row, click and back all depend on them.
     */
    private NavController nav;
    private NavHostFragment host;

    @Before
    public void startBackend() throws Exception {
        backend.start(BackendStub.DEFAULT_PORT);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    @Test
    public void debugScreensDoWhatTheirRowsSay() throws Exception {
        // An empty list saved before: the test devices start from the stored set.
        RuntimeEnvironment.getApplication().getSharedPreferences("zad_local_setting", Context.MODE_PRIVATE).edit()
                .putStringSet(TestDeviceManager.AD_KEY_TEST_DEVICE, new HashSet<>()).commit();
        Activity game = start();
        AdManager ads = AdManager.getInstance();
        AdPartnerManager partners = ads.getPartnerManager();

        // The Cocos entry point takes no activity, yet it still starts the debug screen from the
        // game.
        CocosWrapper.showDebugView();
        settle();
        // Reading the intent takes it off the queue, so started() below sees the one
        // showDebugView(game) started.
        assertEquals(ZenAdDebugActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        ads.showDebugView(game);
        settle();
        // Robolectric does not launch started activities, so the screen is built from the captured
        // intent.
        ZenAdDebugActivity screen = Robolectric.buildActivity(ZenAdDebugActivity.class, started(game, ZenAdDebugActivity.class)).setup().get();
        host = (NavHostFragment) screen.getSupportFragmentManager().findFragmentById(R.id.zen_ad_nav_host);
        nav = host.getNavController();
        // The config fragment is the nav graph's first destination.
        assertTrue(current() instanceof ZenAdConfigFragment);
        assertTrue(((TextView) current().getView().findViewById(R.id.ad_config_title)).getText().toString().startsWith("Debug Config View: "));

        // Settings rows.
        assertFalse(partners.isPartnerIsReadyToUse("zendebug"));
        // Turning the debug instance on starts the debug partner, which was not ready before.
        click("Debug Instance Enabled");
        await("debug partner", () -> partners.isPartnerIsReadyToUse("zendebug"));
        boolean verbose = partners.getVerboseLoggingEnabled();
        click("Verbose Logging");
        // Each click flips the current setting.
        assertEquals(!verbose, partners.getVerboseLoggingEnabled());
        assertEquals(String.valueOf(partners.getMediationProvider()), desc(row("Mediation Provider")));
        // The default group from the bundled ad config, with id 0.
        assertEquals("GroupName: default GroupId: 0", desc(row("AdConfig Desc")));

        click("Core Menu");
        // Core Menu starts the core debug screen from this activity.
        assertEquals(ZenCoreDebugActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        click("Ad Bi Trackers");
        // The trackers dialog lists each tracker with its state, and adsHTTP is the first entry.
        assertEquals("adsHTTP :  registered", ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter().getItem(0));

        // Counts the requests so far, since start may already have sent some.
        int requests = backend.bodies(BackendStub.AD_CONFIG_PATH).size();
        click("Request current ad_config & show in log");
        // The row sends one more ad_config request to the backend.
        await("ad_config request", () -> backend.bodies(BackendStub.AD_CONFIG_PATH).size() == requests + 1);

        // The picker opens only after the config list loads, so the test waits for a dialog newer
        // than this one.
        Dialog before = ShadowDialog.getLatestDialog();
        click("Config Selector");
        await("config picker", () -> ShadowDialog.getLatestDialog() != before);
        ListView configs = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Items read experiment:group, and item 1 is default:test.
        assertEquals("default:test", configs.getAdapter().getItem(1));
        shadowOf(configs).performItemClick(1);
        // A successful update shows a toast; only its prefix is checked.
        await("picked config", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("ad config update successfully"));

        // Screens the rows open.
        ads.setAdTypeEnabled("interstitial", true);
        // The floors manager can be null until partners start, hence the null check.
        await("floors", () -> partners.getFloorsManager() != null && partners.getFloorsManager().getFloorsDict().containsKey("interstitial"));
        // Moves the looper clock so the delayed load runs before the cached check.
        advance(Duration.ofSeconds(5));
        await("cached", () -> ads.hasInterstitial("default"));
        click("Partners");
        assertEquals(R.id.fragment_zen_ad_partnerlist, nav.getCurrentDestination().getId());
        // Partner rows are titled with the partner name, a dash and its SDK version.
        assertNotNull(row("zendebug - " + partners.getPartnerRuntime("zendebug").getSDKVersion()));
        back();
        click("AdFloors Debugger");
        assertEquals(R.id.fragment_zen_ad_floors_debugger, nav.getCurrentDestination().getId());
        // The debug interstitial instance's floors row shows the backend's floor, 6.0.
        assertEquals("ecpm: 6.0", desc(row("zendebug_debug_interstitial")));
        back();
        // Added straight through the manager, then looked for in the preferences file to show it
        // was saved.
        TestDeviceManager.getInstance().addTestDevice("device-1");
        assertTrue(storedTestDevices().contains("device-1"));
        click("Test Devices");
        assertEquals(R.id.fragment_zen_ad_test_device, nav.getCurrentDestination().getId());
        ((Button) row("device-1").findViewById(com.velsavan.core.R.id.zen_core_item_button)).performClick();
        // The row's button removes that device; settle lets the list and the store update.
        settle();
        assertTrue(TestDeviceManager.getInstance().getTestDeviceList().isEmpty());
        // Removal also rewrites the stored preferences.
        assertFalse(storedTestDevices().contains("device-1"));
        // With no devices left, the screen's heading row says so.
        assertEquals("No test device.", desc(row("Test Devices")));
        back();
        // The default row under the interstitial heading; default rows appear under several types,
        // so the heading narrows the search.
        click(row("interstitial", "default"));
        assertEquals(R.id.fragment_zen_ad_config_placement, nav.getCurrentDestination().getId());
        // The placement screen receives the ad type as an argument.
        assertEquals("interstitial", current().getArguments().getString("adType"));
        assertNotNull(row("Instance group: 1 instances"));
        // Instance rows are indented under their group and read as partner - instance.
        assertNotNull(row("    zendebug - debug_interstitial"));
        // Once the placement screen is left, its list is rebuilt no more.
        ListView placementList = list();
        back();
        // Read after leaving, so the check compares against what the screen last set.
        Object shown = placementList.getAdapter();
        // Lets two seconds of timed tasks run; afterwards the adapter must still be the same
        // object.
        advance(Duration.ofSeconds(2));
        assertSame(shown, placementList.getAdapter());

        // Block partner screen.
        ads.showBlockPartner(game);
        settle();
        // Built from the intent showBlockPartner started.
        BlockPartnerActivity block = Robolectric.buildActivity(BlockPartnerActivity.class, started(game, BlockPartnerActivity.class)).setup().get();
        ListView blockList = block.findViewById(CORE_LIST);
        // The rows exist only after populateItems.
        shadowOf(blockList).populateItems();
        for (int i = 0; i < blockList.getChildCount(); i++) {
            // Ticks only the checkbox of the row titled zendebug.
            if ("zendebug".equals(((TextView) blockList.getChildAt(i).findViewById(TITLE)).getText().toString())) {
                ((CheckBox) blockList.getChildAt(i).findViewById(com.velsavan.core.R.id.zen_core_item_checkbox)).performClick();
            }
        }
        // Ticking bans the partner, so it also counts as not enabled.
        assertTrue(partners.getPartnerRuntime("zendebug").getIsBanned());
        assertFalse(partners.isPartnerEnabled("zendebug"));
    }

    /**
     * Takes the next intent the activity started and checks that it targets the given screen.
     */
    private static Intent started(Activity from, Class<?> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Settles first, so navigation started by a click or back has finished before the primary
     * fragment is read.
     */
    private Fragment current() {
        settle();
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    private ListView list() {
        View view = current().getView();
        // Config screens keep their list under config_items, while other screens use a ListView as
        // the fragment's whole view.
        ListView list = view instanceof ListView ? (ListView) view : view.findViewById(R.id.config_items);
        shadowOf(list).populateItems();
        return list;
    }

    private View row(String title) {
        return row(null, title);
    }

    /** The first row with this title on the current screen (after the row titled after, if given). */
    private View row(String after, String title) {
        ListView list = list();
        // With no heading given, every row qualifies from the start.
        boolean seen = after == null;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(TITLE);
            // A row with no title view counts as empty-titled, so it never matches a non-empty
            // title.
            String t = text == null ? "" : text.getText().toString();
            if (seen && title.equals(t)) {
                return list.getChildAt(i);
            }
            // Updated after the match test, so the heading row itself is never returned; every
            // later row qualifies.
            seen |= t.equals(after);
        }
        throw new AssertionError("no row " + title);
    }

    private void click(String title) {
        click(row(title));
    }

    private void click(View row) {
        // The row's parent is the list it came from; clicking by its child index goes through the
        // list's item click listener, as a tap would.
        ListView list = (ListView) row.getParent();
        shadowOf(list).performItemClick(list.indexOfChild(row));
        settle();
    }

    private void back() {
        // Pops back to the previous destination; settle lets the fragment swap finish.
        nav.popBackStack();
        settle();
    }

    private static String storedTestDevices() throws IOException {
        // Reads the preferences XML on disk, so the check covers what was written to the file, not
        // just what is in memory.
        return new String(Files.readAllBytes(new File(RuntimeEnvironment.getApplication().getDataDir(), "shared_prefs/zad_local_setting.xml").toPath()));
    }

    private static String desc(View row) {
        // Text of the row's description view.
        return ((TextView) row.findViewById(DESC)).getText().toString();
    }
}
