/*
 * Read-only list row that shows a title with its value; a null value is shown as empty text.
 */
package com.velsavan.core.ui.listview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/** Row that shows a title and its value. */
public class BasicInfoItem extends ListItem {
    private final String title;
    private final String value;

    public BasicInfoItem(String title, String value) {
        this.title = title;
        this.value = value;
    }

    @Override
    public View getView(Context context, ViewGroup parent) {
        return inflateRow(context, parent, title, value == null ? "" : value);
    }

    @Override
    public String toString() {
        // Prints the raw value, so a null value shows as "null" here even though the row shows it
        // blank.
        return "BasicInfoItem: " + title + " = " + value;
    }
}
