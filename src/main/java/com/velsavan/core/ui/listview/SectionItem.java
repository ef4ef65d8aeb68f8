package com.velsavan.core.ui.listview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velsavan.core.R;

/** Header row that starts a group of rows. */
public class SectionItem extends ListItem {
    private final String title;

    public SectionItem(String title) {
        this.title = title;
    }

    @Override
    public View getView(Context context, ViewGroup parent) {
        View row = inflateRow(context, parent, title, null);
        row.setBackgroundColor(Color.LTGRAY);
        ((TextView) row.findViewById(R.id.zen_core_item_title)).setTypeface(Typeface.DEFAULT_BOLD);
        return row;
    }

    @Override
    public String toString() {
        return "SectionItem: " + title;
    }
}
