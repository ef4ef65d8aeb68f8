/*
 * Reuses the normal slot row and reveals its check box, whose state is read from the placement
 * each time the row is drawn.
 */
package com.velsavan.ad.ui.listviewadapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.velsavan.ad.AdManager;
import com.velsavan.ad.model.bo.Placement;
import com.velsavan.core.R;

/** A PlacementListItem whose check box switches the slot on or off (AdManager.setSlotEnabled). */
public class PlacementDebugListItem extends PlacementListItem {

    public PlacementDebugListItem(Placement placement) {
        super(placement);
    }

    @Override
    public View getView(Context context, ViewGroup parent) {
        View row = super.getView(context, parent);
        CheckBox box = row.findViewById(R.id.zen_core_item_checkbox);
        box.setVisibility(View.VISIBLE);
        // The checked state is set before this row's listener is attached, so drawing the row does
        // not itself call setSlotEnabled through the listener below.
        box.setChecked(placement.isEnabled());
        box.setOnCheckedChangeListener((v, isChecked) ->
                AdManager.getInstance().setSlotEnabled(placement.getAdType(), placement.getSlot(), isChecked));
        return row;
    }

    @Override
    public String toString() {
        return "PlacementDebugListItem: " + placement.getAdType() + ":" + placement.getSlot();
    }
}
