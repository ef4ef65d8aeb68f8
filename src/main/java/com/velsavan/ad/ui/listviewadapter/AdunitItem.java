/*
 * Renders one adunit from its config fields, which are read afresh on each getView.
 */
package com.velsavan.ad.ui.listviewadapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.velsavan.ad.model.po.Adunit;
import com.velsavan.core.ui.listview.ListItem;

/** Row of one configured adunit: partner and id, with its eCPM and bidding flag. */
public class AdunitItem extends ListItem {
    private final Adunit adunit;

    public AdunitItem(Adunit adunit) {
        this.adunit = adunit;
    }

    @Override
    public View getView(Context context, ViewGroup parent) {
        // Four leading spaces on both lines indent this row against rows without them, such as
        // AdInstanceGroupItem headers.
        return inflateRow(context, parent, "    " + adunit.partner + " - " + adunit.id,
                "    ecpm: " + adunit.ecpm + ", bidding: " + adunit.isBidding);
    }

    @Override
    public String toString() {
        return "AdunitItem: " + adunit;
    }
}
