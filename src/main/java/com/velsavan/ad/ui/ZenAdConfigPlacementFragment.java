/*
 * Shows the ad instance groups of one placement, each followed by the ad units of its group. The
 * placement is picked by the "slot" and "adType" fragment arguments. The list is rebuilt with a
 * fresh adapter once a second by a Handler callback that re-posts itself, and onDestroyView
 * cancels it. Banner placements are looked up without the slot.
 */
package com.velsavan.ad.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.velsavan.ad.AdManager;
import com.velsavan.ad.R;
import com.velsavan.ad.common.LogTool;
import com.velsavan.ad.model.bo.AdInstance;
import com.velsavan.ad.model.bo.AdInstanceGroup;
import com.velsavan.ad.model.bo.Placement;
import com.velsavan.ad.model.po.Adunit;
import com.velsavan.ad.model.po.AdunitGroup;
import com.velsavan.ad.ui.listviewadapter.AdInstanceGroupItem;
import com.velsavan.ad.ui.listviewadapter.AdunitItem;
import com.velsavan.core.ui.ZenListViewAdapter;
import com.velsavan.core.ui.listview.BasicInfoItem;
import com.velsavan.core.ui.listview.ListItem;

import java.util.ArrayList;
import java.util.List;

public class ZenAdConfigPlacementFragment extends Fragment implements Placement.Listener {

    public ListView listView;
    public List<ListItem> items;
    public Placement placement;

    public ZenListViewAdapter adapter;
    public final String logTag = "ZAD:ZenAdPlacementActivity ->";
    /**
     * Bound to the looper of the thread that creates the fragment, and used only for the
     * once-a-second rebuild.
     */
    private final Handler handler = new Handler();

    public List<ListItem> buildItems(){
        List<ListItem> items = new ArrayList<ListItem>();
        // A group with no adunit group or no ad unit list still gets its own row; only its ad unit
        // rows are skipped.
        for (AdInstanceGroup instanceGroup : placement.getAdInstanceGroups()) {
            items.add(new AdInstanceGroupItem(instanceGroup));
            AdunitGroup ug = instanceGroup.adunitGroup;
            if (ug == null) {
                continue;
            }
            List<Adunit> adunits = ug.adunits;
            if (null == adunits) {
                continue;
            }
            for (Adunit adunit : adunits) {
                items.add(new AdunitItem(adunit));
            }
        }
        return items;
    }

    @Override
    public void onAdInstanceAdded(Placement placement, AdInstance adInstance) {
        // Only redraws rows from the current items list; it does not rebuild the list.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onAdInstanceRemoved(Placement placement) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                                      ViewGroup parent,
                                      Bundle savedInstanceState){
        return inflater.inflate(R.layout.fragment_zen_ad_config_placement, null);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        String slot = getArguments().getString("slot");
        String adType = getArguments().getString("adType");
        // An adType outside these four values leaves placement null, so the method logs and
        // returns without building a list or starting the refresh loop.
        if(adType.equals("appOpen")) {
            placement = AdManager.getInstance().getAppOpenManager().getPlacement(slot);
        }else if(adType.equals("rewardedVideo")) {
            placement = AdManager.getInstance().getRewardedVideoManager().getPlacement(slot);
        }else if(adType.equals("interstitial")) {
            placement = AdManager.getInstance().getInterstitialManager().getPlacement(slot);
        }else if(adType.equals("banner")) {
            placement = AdManager.getInstance().getBannerManager().getPlacement();
        }

        if (placement == null) {
            LogTool.e(logTag, "onCreate failed, could not get valid placement instance from intent.");
            return;
        }
        setupList(view);
    }


    public void setupList(View view) {
        items = buildItems();
        // An empty placement shows a single row naming the slot.
        if (items.isEmpty()) {
            items.add(new BasicInfoItem(placement.getSlot(), "Slot is empty."));
        }

        listView = view.findViewById(R.id.placement_content_list);
        adapter = new ZenListViewAdapter(items, this.getContext());
        listView.setAdapter(adapter);
        // Rebuild the list every second, until the view is destroyed
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setupList(view);
            }
        }, 1000);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Passing null removes every pending callback and message on this handler, which stops the
        // loop before it can touch a destroyed view.
        handler.removeCallbacksAndMessages(null);
    }

}
