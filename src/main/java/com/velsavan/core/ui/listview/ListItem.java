/*
 * Base of the debug list rows. Subclasses inflate the shared row layout through inflateRow and
 * fill in the rest, and createItemsFromProperties turns property descriptions into concrete rows
 * in the same order.
 */
package com.velsavan.core.ui.listview;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velsavan.core.R;
import com.velsavan.core.ui.ZenListProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of a debug list shown by {@link com.velsavan.core.ui.ZenListViewAdapter}. A subclass
 * builds its row view in getView (rows are few, so views are not recycled) and may react to a tap
 * on the row in onItemClick. inflateRow gives the common row layout (R.layout.zen_core_list_item:
 * title, optional description, a hidden button and check box).
 */
public abstract class ListItem {

    public abstract View getView(Context context, ViewGroup parent);

    /** Called when the row itself (not its button or check box) is tapped. */
    public void onItemClick(Context context, View view) {
    }

    protected static View inflateRow(Context context, ViewGroup parent, String title, String desc) {
        // attachToRoot is false, so the row is not added here. parent only supplies the layout
        // params, and the list adds the row itself.
        View row = LayoutInflater.from(context).inflate(R.layout.zen_core_list_item, parent, false);
        ((TextView) row.findViewById(R.id.zen_core_item_title)).setText(title);
        TextView descView = row.findViewById(R.id.zen_core_item_desc);
        descView.setText(desc);
        // Only a null description hides its view, so the title then stands alone.
        descView.setVisibility(desc == null ? View.GONE : View.VISIBLE);
        return row;
    }

    /** Rows for the given properties; button actions receive the given activity. */
    public static List<ListItem> createItemsFromProperties(List<ZenListProperty> properties, Activity activity) {
        List<ListItem> items = new ArrayList<>();
        // A check box takes precedence over a button, so a property with isCheckBox and an action
        // becomes a CheckBoxItem. A property with neither becomes plain info text.
        for (ZenListProperty p : properties) {
            if (p.isCheckBox) {
                items.add(new CheckBoxItem(p.title, p.desc, p.checked, p.checkAction));
            } else if (p.action != null) {
                items.add(new ButtonItem(p.title, p.desc, p.buttonText, p.action, activity));
            } else {
                items.add(new BasicInfoItem(p.title, p.desc));
            }
        }
        return items;
    }
}
