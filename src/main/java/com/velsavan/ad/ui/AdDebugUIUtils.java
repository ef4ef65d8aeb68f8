/*
 * Gathers the ad slot menu for the debug screens by asking each ad type's manager for its own
 * rows, in the fixed order appOpen, interstitial, rewardedVideo, banner.
 */
package com.velsavan.ad.ui;

import com.velsavan.ad.AdManager;
import com.velsavan.ad.manager.AdNetwork;
import com.velsavan.core.ui.listview.ListItem;

import java.util.ArrayList;
import java.util.List;

public class AdDebugUIUtils {

    /**
     * For each ad type whose manager exists (none before AdManager init), its type row and one row
     * per slot; isDebug picks PlacementDebugListItem rows over PlacementListItem ones.
     */
    public static List<ListItem> buildAdSlotMenuList(boolean isDebug) {
        List<ListItem> items = new ArrayList<>();
        for (String adType : new String[]{"appOpen", "interstitial", "rewardedVideo", "banner"}) {
            AdNetwork manager = AdManager.getInstance().getPlacementManagerByType(adType);
            // A missing manager adds no rows, so the result is an empty list, never null, when
            // nothing is set up.
            if (manager != null) {
                items.addAll(manager.createDebugUIItems(isDebug));
            }
        }
        return items;
    }
}
