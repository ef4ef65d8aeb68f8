package com.velsavan.ad.ui.listviewadapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velsavan.core.R;
import com.velsavan.core.ui.listview.ListItem;

/** Header row of one ad type in the slot menu, with an optional description. */
public class AdTypeListItem extends ListItem {
    private final String adType;
    private final String desc;

    public AdTypeListItem(String adType) {
        this(adType, null);
    }

    public AdTypeListItem(String adType, String desc) {
        this.adType = adType;
        this.desc = desc;
    }

    @Override
    public View getView(Context context, ViewGroup parent) {
        View row = inflateRow(context, parent, adType, desc);
        row.setBackgroundColor(Color.LTGRAY);
        ((TextView) row.findViewById(R.id.zen_core_item_title)).setTypeface(Typeface.DEFAULT_BOLD);
        return row;
    }

    @Override
    public String toString() {
        return "AdTypeListItem: " + adType;
    }
}
