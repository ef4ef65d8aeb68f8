/*
 * Opens the tracking debug screen from a game activity and walks through it the way a user would.
 * showDebugView starts a ZenCommonListActivity listing three providers, with sdkHTTP second, and
 * the first row's button opens a second list for Adjust. Clicking that list's Forget this device
 * button is expected, once the attribution answer supplies an adid, to start a browser intent on
 * Adjust's forget_device URL for the app token and that adid. Robolectric only records started
 * activities, so each screen is built by hand from the intent the previous step started.
 */
package com.velsavan.tracking;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.velsavan.core.R;
import com.velsavan.core.ui.ZenCommonListActivity;
import com.tortanix.zentrackingconnect.ZenTrackingCocosWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Tracking debug screen: the providers are listed; Adjust's screen can forget the device. */
@RunWith(RobolectricTestRunner.class)
public class TrackingDebugViewTest {

    @Test
    public void listsProvidersAndForgetsTheDevice() throws Exception {
        TrackingTestEnv.start();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();

        ZenTrackingCocosWrapper.showDebugView(game);
        ListView providers = openList(shadowOf(game).getNextStartedActivity());
        assertEquals(3, providers.getChildCount());
        assertEquals("sdkHTTP", ((TextView) providers.getChildAt(1).findViewById(R.id.zen_core_item_title)).getText().toString());
        providers.getChildAt(0).findViewById(R.id.zen_core_item_button).performClick();

        ListView adjust = openList(shadowOf(game).getNextStartedActivity());
        Button forget = adjust.getChildAt(0).findViewById(R.id.zen_core_item_button);
        assertEquals("Forget this device", forget.getText().toString());
        forget.performClick();
        // The click comes before any adid is known; the answer is played afterwards, and the
        // browser intent is then polled from the started activities.
        TrackingTestEnv.adjustAnswers(null);
        Intent browser = TrackingTestEnv.await(() -> shadowOf(game).getNextStartedActivity());
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://app.adjust.com/forget_device?app_token=000000000000&adid=" + TrackingTestEnv.ADID, browser.getDataString());
    }

    /**
     * Builds the screen for the intent, then populateItems makes the ListView create its child
     * rows so getChildAt and performClick work without a layout pass.
     */
    private static ListView openList(Intent intent) {
        ZenCommonListActivity screen = Robolectric.buildActivity(ZenCommonListActivity.class, intent).setup().get();
        ListView list = screen.findViewById(R.id.zen_core_list);
        shadowOf(list).populateItems();
        return list;
    }
}
