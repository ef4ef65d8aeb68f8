/*
 * Debug screen for banning partners by hand. Each row takes its initial state from getIsBanned and
 * calls setBanned on every change, so the choice persists in the ad preferences across restarts.
 */
package com.velsavan.ad.ui;

import android.os.Bundle;

import com.velsavan.ad.AdManager;
import com.velsavan.ad.partner.PartnerInstance;
import com.velsavan.core.ui.ZenCommonListActivity;
import com.velsavan.core.ui.listview.BasicInfoItem;
import com.velsavan.core.ui.listview.CheckBoxItem;
import com.velsavan.core.ui.listview.ListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * One check box per registered partner: a checked (blocked) partner is banned, so
 * AdPartnerManager.isPartnerEnabled refuses its instances new caches until it is unchecked or a
 * new config sets its banned flag again.
 */
public class BlockPartnerActivity extends ZenCommonListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Block Partner");
    }

    @Override
    protected List<ListItem> buildItems() {
        List<ListItem> items = new ArrayList<>();
        for (PartnerInstance partner : AdManager.getInstance().getPartnerManager().getAllPartners()) {
            // Each row's lambda captures its own partner, so toggling one box writes only that
            // partner's banned key.
            items.add(new CheckBoxItem(partner.getPartnerName(), "blocked", partner.getIsBanned(), (view, blocked) -> {
                partner.setBanned(blocked);
                return null;
            }));
        }
        // With no registered partners, a single info row is shown instead of an empty list.
        if (items.isEmpty()) {
            items.add(new BasicInfoItem("Partner List is Empty", "no partner available"));
        }
        return items;
    }
}
