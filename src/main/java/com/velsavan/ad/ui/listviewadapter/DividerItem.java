/*
 * Builds the divider view in code instead of inflating a layout.
 */
package com.velsavan.ad.ui.listviewadapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.velsavan.core.ui.listview.ListItem;

/** A thin grey line between groups of rows. */
public class DividerItem extends ListItem {

    @Override
    public View getView(Context context, ViewGroup parent) {
        View line = new View(context);
        // Converts 2 dp to px. At density 3.0 the line is 6 px high; the cast truncates, so at
        // density 0.75 it is 1 px.
        int height = (int) (2 * context.getResources().getDisplayMetrics().density);
        // AbsListView.LayoutParams is used because the view becomes a ListView row directly.
        line.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        line.setBackgroundColor(Color.GRAY);
        return line;
    }

    @Override
    public String toString() {
        return "DividerItem";
    }
}
