/*
 * Builds a mixed list of rows and opens the list screen with them. The rows are a section header,
 * a label with a value, a button, a checkbox and one row made from a ZenListProperty. The screen
 * is started from a plain caller activity and then built from the intent that Robolectric
 * captured, so the rows and title must travel in that intent. Clicks go through the real row
 * views, and their effects are read back from atomic holders that the row callbacks capture.
 */
package com.velsavan.core.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.velsavan.core.R;
import com.velsavan.core.ui.listview.BasicInfoItem;
import com.velsavan.core.ui.listview.ButtonItem;
import com.velsavan.core.ui.listview.CheckBoxItem;
import com.velsavan.core.ui.listview.ListItem;
import com.velsavan.core.ui.listview.SectionItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/** Debug list screen: the rows handed to startCommonListActivity show, and their actions run. */
@RunWith(RobolectricTestRunner.class)
public class ZenCommonListActivityTest {

    @Test
    public void showsGivenRowsAndButtonRunsItsAction() {
        // The caller's shadow records the intent that the list screen is started with.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // Lambdas can only capture effectively final locals, so the results they produce go
        // through atomic holders.
        AtomicInteger clicks = new AtomicInteger();
        AtomicReference<Boolean> checked = new AtomicReference<>();
        AtomicReference<Activity> removedFrom = new AtomicReference<>();
        List<Object> items = new ArrayList<>();
        items.add(new SectionItem("Debug Ad Interstitial"));
        items.add(new BasicInfoItem("Mediation Provider", "prirovik"));
        items.add(new ButtonItem("Trigger AdOpened", v -> clicks.incrementAndGet()));
        items.add(new CheckBoxItem("Verbose Logging", false, (v, value) -> {
            checked.set(value);
            return null;
        }));
        // Each property becomes a row bound to the activity passed here. The remove assertion at
        // the end shows the callback receives that activity.
        items.addAll(ListItem.createItemsFromProperties(Collections.singletonList(
                new ZenListProperty("device-1", "Remove", (v, a) -> {
                    removedFrom.set(a);
                    return null;
                })), caller));

        ZenCommonListActivity.startCommonListActivity(items, "Debug list", caller);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        ZenCommonListActivity screen = Robolectric.buildActivity(ZenCommonListActivity.class, intent).setup().get();
        assertEquals("Debug list", screen.getTitle().toString());

        ListView list = screen.findViewById(R.id.zen_core_list);
        // populateItems makes the ListView create its child views, so getChildAt(i) is the row for
        // item i; five items give five rows.
        shadowOf(list).populateItems();
        assertEquals(5, list.getChildCount());
        assertEquals("Debug Ad Interstitial", text(list.getChildAt(0), R.id.zen_core_item_title));
        assertEquals("Mediation Provider", text(list.getChildAt(1), R.id.zen_core_item_title));
        assertEquals("prirovik", text(list.getChildAt(1), R.id.zen_core_item_desc));

        Button button = list.getChildAt(2).findViewById(R.id.zen_core_item_button);
        assertEquals("Trigger AdOpened", button.getText().toString());
        button.performClick();
        assertEquals(1, clicks.get());
        // An item click on the button row runs the same action, so the count goes from 1 to 2.
        shadowOf(list).performItemClick(2);
        assertEquals(2, clicks.get());

        CheckBox box = list.getChildAt(3).findViewById(R.id.zen_core_item_checkbox);
        assertEquals(View.VISIBLE, box.getVisibility());
        // The checkbox starts unchecked (false), so one click passes true to its callback.
        box.performClick();
        assertTrue(checked.get());

        Button remove = list.getChildAt(4).findViewById(R.id.zen_core_item_button);
        assertEquals("Remove", remove.getText().toString());
        remove.performClick();
        // assertSame checks identity: the callback got the caller handed to
        // createItemsFromProperties, not the list screen.
        assertSame(caller, removedFrom.get());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
