/*
 * Adapts a standard Android OnCheckedChangeListener to CheckBoxItem's listener by casting the view
 * back to CompoundButton.
 */
package com.velsavan.ad.ui.listviewadapter;

import android.widget.CompoundButton;

import com.velsavan.core.ui.listview.CheckBoxItem;

/** Check box row; each change goes to the listener. A tap on the row toggles the box. */
public class DebugInstanceItem extends CheckBoxItem {

    public DebugInstanceItem(String title, boolean checked, CompoundButton.OnCheckedChangeListener listener) {
        super(title, checked, (box, isChecked) -> {
            // The Android listener returns nothing, so null is handed back to CheckBoxItem.
            listener.onCheckedChanged((CompoundButton) box, isChecked);
            return null;
        });
    }
}
