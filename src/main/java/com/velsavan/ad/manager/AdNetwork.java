/*
 * Defines what an ad network integration must offer: listener registration, per-placement ad
 * availability, showing with custom parameters, eCPM lookup, network and placement enable
 * switches, and failure reporting through notifyAdShowFailed. Its two default methods turn
 * getAdType and getPlacementsArray into rows for a debug list.
 */
package com.velsavan.ad.manager;

import com.velsavan.ad.AdListener;
import com.velsavan.ad.model.bo.AdInstance;
import com.velsavan.ad.model.bo.Placement;
import com.velsavan.ad.ui.listviewadapter.AdTypeListItem;
import com.velsavan.ad.ui.listviewadapter.PlacementDebugListItem;
import com.velsavan.ad.ui.listviewadapter.PlacementListItem;
import com.velsavan.core.ui.listview.ListItem;

import java.util.ArrayList;
import java.util.List;

public interface AdNetwork {
    public String getAdType();

    public void addAdListener(AdListener listener);

    public void removeAdListener(AdListener listener);

    public boolean hasAd(String placementName);

    public void show(String placementName, String customParams);

    public float getEcpm(String placementName);

    public void setEnabled(boolean enabled);

    public boolean isEnabled();

    public boolean isShowing();

    public boolean isPlacementEnabled(String placementName);

    public void setPlacementEnabled(String placementName, boolean enabled);

    public String getAdInfo();

    public List<Placement> getPlacementsArray();

    public void notifyAdShowFailed(String placementName, AdInstance adInstance, String message, String customParams);

    /** FOR DEBUG LIST VIEW */
    public default ListItem createAdTypeUIItem() {
        return new AdTypeListItem(getAdType());
    }

    /** FOR DEBUG LIST VIEW */
    public default List<ListItem> createDebugUIItems(boolean isDebug) {
        // The list always starts with the ad-type header, then one row per non-null placement in
        // getPlacementsArray order; for [p1, null, p2] with isDebug false it holds the header and
        // two PlacementListItem rows.
        List<ListItem> uiItems = new ArrayList<>();
        uiItems.add(createAdTypeUIItem());
        for (Placement p : getPlacementsArray()) {
            if (p == null) {continue;}

            if (isDebug) {
                uiItems.add(new PlacementDebugListItem(p));
            } else {
                uiItems.add(new PlacementListItem(p));
            }
        }
        return uiItems;
    }
}
