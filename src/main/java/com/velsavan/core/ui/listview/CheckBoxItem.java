/*
 * A list row whose check box stays in step with the item's checked field. getView binds the box
 * and its listener, and a tap on the row toggles the box, which runs the same listener, so the
 * callable sees both kinds of change.
 */
package com.velsavan.core.ui.listview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.velsavan.core.LogTool;
import com.velsavan.core.R;
import com.velsavan.core.ui.ZenCallable;

/** Row with a check box; each change passes the new state to the callable. */
public class CheckBoxItem extends ListItem {
    private static final String TAG = "ZenCore:CheckBoxItem";
    private final String title;
    private final String desc;
    /**
     * Not final because the listener updates it. A row built again by getView then shows the last
     * state, and toString reports it.
     */
    private boolean checked;
    private final ZenCallable<View, Boolean> callable;

    public CheckBoxItem(String title, boolean checked, ZenCallable<View, Boolean> callable) {
        this(title, null, checked, callable);
    }

    public CheckBoxItem(String title, String desc, boolean checked, ZenCallable<View, Boolean> callable) {
        this.title = title;
        this.desc = desc;
        this.checked = checked;
        this.callable = callable;
    }

    @Override
    public View getView(Context context, ViewGroup parent) {
        View row = inflateRow(context, parent, title, desc);
        CheckBox box = row.findViewById(R.id.zen_core_item_checkbox);
        box.setVisibility(View.VISIBLE);
        // The state is set before the listener is attached, so the initial value never reaches the
        // callable.
        box.setChecked(checked);
        box.setOnCheckedChangeListener((v, isChecked) -> {
            checked = isChecked;
            // A failing callable is logged and swallowed. By then checked already holds the new
            // value, so the box and the field both keep it.
            try {
                callable.call(v, isChecked);
            } catch (Exception e) {
                LogTool.e(TAG, "action of %s failed: %s", title, e);
            }
        });
        return row;
    }

    @Override
    public void onItemClick(Context context, View view) {
        CheckBox box = view.findViewById(R.id.zen_core_item_checkbox);
        if (box != null) {
            // toggle fires the check-change listener set in getView, so a tap on the row acts like
            // a tap on the box.
            box.toggle();
        }
    }

    @Override
    public String toString() {
        return "CheckBoxItem: " + title + " = " + checked;
    }
}
