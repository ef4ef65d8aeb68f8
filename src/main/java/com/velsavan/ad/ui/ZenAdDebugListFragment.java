/*
 * One fragment serves several debug lists. buildItems reads the list argument and takes rows from
 * the partner manager, the test device manager or the floors manager. refreshItems then binds
 * those rows to the list view with a fresh adapter. The fragment listens on the default EventBus
 * only between onStart and onStop, so a refresh posted while it is stopped is missed;
 * onViewCreated builds the list once to cover that.
 */
package com.velsavan.ad.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.velsavan.ad.AdManager;
import com.velsavan.ad.TestDeviceManager;
import com.velsavan.ad.manager.AdFloorsManager;
import com.velsavan.ad.manager.loader.floors.AdFloorUnit;
import com.velsavan.ad.message.RefreshDebugViewMessage;
import com.velsavan.core.R;
import com.velsavan.core.ui.ZenListProperty;
import com.velsavan.core.ui.ZenListViewAdapter;
import com.velsavan.core.ui.listview.BasicInfoItem;
import com.velsavan.core.ui.listview.ButtonItem;
import com.velsavan.core.ui.listview.ListItem;
import com.velsavan.core.ui.listview.SectionItem;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The list destinations of the ad debug graph: the graph's "list" argument picks the partners
 * ("partners"), the loaded price floors ("floors") or the test devices ("testDevices"). The list
 * is rebuilt on RefreshDebugViewMessage, e.g. after a test device is removed.
 */
public class ZenAdDebugListFragment extends Fragment {

    /**
     * Assigned in onViewCreated; refreshItems depends on it, so it must not run before the view
     * exists.
     */
    private ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.zen_core_activity_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = view.findViewById(R.id.zen_core_list);
        refreshItems();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with unregister in onStop; EventBus throws if the same subscriber is registered
        // twice, so the two calls must stay balanced.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * ThreadMode.MAIN delivers on the main thread, which refreshItems needs because it touches the
     * list view; the message may be posted from a loader callback on another thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshDebugView(RefreshDebugViewMessage message) {
        refreshItems();
    }

    private void refreshItems() {
        List<ListItem> items = buildItems();
        listView.setAdapter(new ZenListViewAdapter(items, getContext()));
        // The click handler indexes the same items list that backs the new adapter, so click
        // positions always match the rows shown.
        listView.setOnItemClickListener((parent, view, position, id) -> items.get(position).onItemClick(getContext(), view));
    }

    private List<ListItem> buildItems() {
        // Missing arguments, or a list value that matches neither check below, fall through to the
        // floor list, so floors is the default.
        String list = getArguments() == null ? "" : getArguments().getString("list", "");
        if ("partners".equals(list)) {
            return ListItem.createItemsFromProperties(AdManager.getInstance().getPartnerManager().getDebugPartnerList(), getActivity());
        }
        if ("testDevices".equals(list)) {
            List<ZenListProperty> devices = TestDeviceManager.getInstance().getDebugTestDeviceList();
            if (devices.isEmpty()) {
                devices.add(new ZenListProperty("Test Devices", "No test device."));
            }
            return ListItem.createItemsFromProperties(devices, getActivity());
        }
        return buildFloorItems();
    }

    /** A reload button, then per ad type the floor units by key with their eCPM. */
    private List<ListItem> buildFloorItems() {
        List<ListItem> items = new ArrayList<>();
        AdFloorsManager floors = AdManager.getInstance().getPartnerManager().getFloorsManager();
        // Null until the partner manager has a floors manager; a single info row explains the gap
        // instead.
        if (floors == null) {
            items.add(new BasicInfoItem("AdFloors", "Not loaded: the partners are not initialized yet."));
            return items;
        }
        // The loaded floors passed to the callback are ignored. The posted RefreshDebugViewMessage
        // rebuilds this list through refreshDebugView, provided the fragment is still started.
        items.add(new ButtonItem("AdFloors", "Reload", v -> floors.loadFloors(adFloors -> EventBus.getDefault().post(new RefreshDebugViewMessage()))));
        Map<String, Map<String, AdFloorUnit>> dict = floors.getFloorsDict();
        // The dictionary is iterated while holding its monitor, so writers that synchronize on it
        // cannot change it mid-loop.
        synchronized (dict) {
            for (Map.Entry<String, Map<String, AdFloorUnit>> type : dict.entrySet()) {
                items.add(new SectionItem(type.getKey()));
                for (Map.Entry<String, AdFloorUnit> unit : type.getValue().entrySet()) {
                    items.add(new BasicInfoItem(unit.getKey(), "ecpm: " + unit.getValue().ecpm));
                }
            }
        }
        // Checked after the loop, so an empty dictionary yields the reload button followed by this
        // row.
        if (dict.isEmpty()) {
            items.add(new BasicInfoItem("AdFloors", "No floors loaded."));
        }
        return items;
    }
}
