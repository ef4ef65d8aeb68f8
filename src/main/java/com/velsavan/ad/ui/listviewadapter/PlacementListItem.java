/*
 * Draws a slot's enabled and hasAd state when the row is built. openDetail is the single
 * navigation path, shared by the button, row taps and subclasses.
 */
package com.velsavan.ad.ui.listviewadapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.navigation.Navigation;

import com.velsavan.ad.R;
import com.velsavan.ad.model.bo.Placement;
import com.velsavan.core.ui.listview.ListItem;

/**
 * Row of one slot with its state; its button or a tap on the row opens the slot's detail
 * (ZenAdConfigPlacementFragment) with the "slot" and "adType" arguments.
 */
public class PlacementListItem extends ListItem {
    protected final Placement placement;

    public PlacementListItem(Placement placement) {
        this.placement = placement;
    }

    @Override
    public View getView(Context context, ViewGroup parent) {
        // %s prints the booleans as true or false, for example "enabled: true, hasAd: false".
        View row = inflateRow(context, parent, placement.getSlot(),
                String.format("enabled: %s, hasAd: %s", placement.isEnabled(), placement.hasAd()));
        // The button id comes from the core module's R, while the navigation destination comes
        // from the ad module's R.
        Button button = row.findViewById(com.velsavan.core.R.id.zen_core_item_button);
        button.setVisibility(View.VISIBLE);
        button.setText("Detail");
        button.setOnClickListener(this::openDetail);
        return row;
    }

    @Override
    public void onItemClick(Context context, View view) {
        openDetail(view);
    }

    protected void openDetail(View view) {
        Bundle args = new Bundle();
        args.putString("slot", placement.getSlot());
        args.putString("adType", placement.getAdType());
        // findNavController walks up from the clicked view to its NavHostFragment, so the row must
        // sit inside the debug activity's nav host. The destination reads the two arguments by
        // these exact keys.
        Navigation.findNavController(view).navigate(R.id.fragment_zen_ad_config_placement, args);
    }

    @Override
    public String toString() {
        return "PlacementListItem: " + placement.getAdType() + ":" + placement.getSlot();
    }
}
