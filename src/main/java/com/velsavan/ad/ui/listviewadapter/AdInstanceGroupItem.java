/*
 * Summarises an instance group's state at the moment the row is drawn, so each getView reflects
 * the instances as they are then.
 */
package com.velsavan.ad.ui.listviewadapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.velsavan.ad.model.bo.AdInstance;
import com.velsavan.ad.model.bo.AdInstanceGroup;
import com.velsavan.core.ui.listview.ListItem;

/** Header row of one instance group of a placement: how many of its instances are ready or loading. */
public class AdInstanceGroupItem extends ListItem {
    private final AdInstanceGroup group;

    public AdInstanceGroupItem(AdInstanceGroup group) {
        this.group = group;
    }

    @Override
    public View getView(Context context, ViewGroup parent) {
        int total = 0;
        int ready = 0;
        int loading = 0;
        // Ready takes precedence: an instance reporting both ready and loading counts only as
        // ready, so ready plus loading never exceeds total. For example, three instances with one
        // ready, one loading and one idle give ready 1, loading 1.
        for (AdInstance instance : group.getAdInstances()) {
            total++;
            if (instance.isReady()) {
                ready++;
            } else if (instance.isLoading()) {
                loading++;
            }
        }
        // Without an adunit group, the timeout is shown as "-".
        String timeout = group.adunitGroup == null ? "-" : String.valueOf(group.adunitGroup.adLoadTimeOutSec);
        View row = inflateRow(context, parent, "Instance group: " + total + " instances",
                "ready: " + ready + ", loading: " + loading + ", load timeout: " + timeout + " s");
        row.setBackgroundColor(Color.LTGRAY);
        return row;
    }

    @Override
    public String toString() {
        return "AdInstanceGroupItem: " + group.adunitGroup;
    }
}
