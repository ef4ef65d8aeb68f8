package com.velsavan.ad.ui.listviewadapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.velsavan.core.R;
import com.velsavan.core.ui.listview.ListItem;

/** Check box row; each change goes to the listener. A tap on the row toggles the box. */
public class DebugInstanceItem extends ListItem {
    private final String title;
    private boolean checked;
    private final CompoundButton.OnCheckedChangeListener listener;

    public DebugInstanceItem(String title, boolean checked, CompoundButton.OnCheckedChangeListener listener) {
        this.title = title;
        this.checked = checked;
        this.listener = listener;
    }

    @Override
    public View getView(Context context, ViewGroup parent) {
        View row = inflateRow(context, parent, title, null);
        CheckBox box = row.findViewById(R.id.zen_core_item_checkbox);
        box.setVisibility(View.VISIBLE);
        box.setChecked(checked);
        box.setOnCheckedChangeListener((button, isChecked) -> {
            checked = isChecked;
            listener.onCheckedChanged(button, isChecked);
        });
        return row;
    }

    @Override
    public void onItemClick(Context context, View view) {
        CheckBox box = view.findViewById(R.id.zen_core_item_checkbox);
        if (box != null) {
            box.toggle();
        }
    }

    @Override
    public String toString() {
        return "DebugInstanceItem: " + title + " = " + checked;
    }
}
