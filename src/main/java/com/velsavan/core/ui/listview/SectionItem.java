/*
 * Header row built from the shared row layout and set apart by a light gray background and a bold
 * title. It keeps the base onItemClick, so a tap does nothing.
 */
package com.velsavan.core.ui.listview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velsavan.core.R;

/** Header row that starts a group of rows, with an optional description. */
public class SectionItem extends ListItem {
    private final String title;
    private final String desc;

    public SectionItem(String title) {
        this(title, null);
    }

    public SectionItem(String title, String desc) {
        this.title = title;
        this.desc = desc;
    }

    @Override
    public View getView(Context context, ViewGroup parent) {
        // inflateRow hides the description when desc is null, as in the other rows.
        View row = inflateRow(context, parent, title, desc);
        row.setBackgroundColor(Color.LTGRAY);
        ((TextView) row.findViewById(R.id.zen_core_item_title)).setTypeface(Typeface.DEFAULT_BOLD);
        return row;
    }

    @Override
    public String toString() {
        return "SectionItem: " + title;
    }
}
