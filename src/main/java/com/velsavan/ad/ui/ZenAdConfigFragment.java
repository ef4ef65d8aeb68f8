/*
 * Shows the ad SDK debug menu as a list of rows produced by buildItems. The rows are navigation
 * buttons, toggles for verbose logging and the debug partner, tracker registration status, ad
 * config details and per-slot entries. Non-production builds also get rows to log the current
 * config and to switch config by hand. The list is built in onViewCreated and rebuilt by
 * refreshItems on each later onStart and on every RefreshDebugViewMessage. The fragment listens
 * for those messages only between onStart and onStop. Clicks are routed by position into items, so
 * items and the adapter contents must be replaced together.
 */
package com.velsavan.ad.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;

import com.velsavan.ad.AdManager;
import com.velsavan.ad.R;
import com.velsavan.ad.common.LogTool;
import com.velsavan.ad.manager.AdConfigListLoader;
import com.velsavan.ad.manager.AdConfigManager;
import com.velsavan.ad.manager.AdPartnerManager;
import com.velsavan.ad.message.RefreshDebugViewMessage;
import com.velsavan.ad.ui.listviewadapter.DebugInstanceItem;
import com.velsavan.ad.ui.listviewadapter.DividerItem;
import com.velsavan.core.ZenApp;
import com.velsavan.core.ui.ZenCallable;
import com.velsavan.core.ui.ZenCoreDebugActivity;
import com.velsavan.core.ui.ZenListViewAdapter;
import com.velsavan.core.ui.listview.BasicInfoItem;
import com.velsavan.core.ui.listview.ButtonItem;
import com.velsavan.core.ui.listview.CheckBoxItem;
import com.velsavan.core.ui.listview.ListItem;
import com.velsavan.tracking.manager.TKManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ZenAdConfigFragment extends Fragment  {

    public ListView configList;

    /**
     * Replaced on every buildItems call; onItemClicked indexes it by row position.
     */
    public List<ListItem> items;

    public ZenListViewAdapter adapter;

    /**
     * True until the first onStart, which skips a refresh because onViewCreated has just built the
     * list. Later onStart calls, such as returning from a sub-page, rebuild it.
     */
    public boolean skipNextReload = true;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public ZenAdConfigFragment() {
    }

    public List<ListItem> buildItems() {
        // Assigns the new list to the field as well as returning it, which keeps onItemClicked
        // positions matched to the rows the adapter shows.
        items = new ArrayList<>();
        items.add(new ButtonItem("Partners", "Open", v -> Navigation.findNavController(v).navigate(R.id.fragment_zen_ad_partnerlist)));

        AdManager adManager = AdManager.getInstance();
        AdPartnerManager apm = adManager.getPartnerManager();
        CheckBoxItem verboseLoggingCheckbox = new CheckBoxItem("Verbose Logging", apm.getVerboseLoggingEnabled(), new ZenCallable<View, Boolean>() {

            @Override
            public Object call(View view, Boolean value) throws Exception {
                AdManager.getInstance().getPartnerManager().setVerboseLoggingEnabled(value);
                return null;
            }
        });
        items.add(verboseLoggingCheckbox);

        BasicInfoItem item = new BasicInfoItem("Mediation Provider", apm.getMediationProvider());
        items.add(item);

        items.add(new DividerItem());

        items.add(new DebugInstanceItem("Debug Instance Enabled", apm.isDebugPartnerEnabled(), new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Only checking the box calls setDebugPartnerEnabled; unchecking it does nothing.
                if (isChecked) {
                    apm.setDebugPartnerEnabled();
                }
            }
        }));

        items.add(new ButtonItem("AdFloors Debugger", "Open",
                new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Navigation.findNavController(view).navigate(R.id.fragment_zen_ad_floors_debugger);
                        }
                    }));

        items.add(new ButtonItem("Test Devices", "Open",
                new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Navigation.findNavController(view).navigate(R.id.fragment_zen_ad_test_device);
            }
        }));

        items.add(new ButtonItem("Core Menu", "Core Debug View", "Open", new ZenCallable<View, Activity>() {

            @Override
            public Object call(View view, Activity context) throws Exception {
                // Resolves the activity at click time through getActivity rather than using the
                // activity passed to the ButtonItem.
                Intent myIntent = new Intent(ZenAdConfigFragment.this.getActivity(), ZenCoreDebugActivity.class);
                ZenAdConfigFragment.this.getActivity().startActivity(myIntent);
                return null;
            }
        }, this.getActivity()));


        items.add(new ButtonItem("Ad Bi Trackers", "Open", v -> {

            AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
            builder.setTitle("Ad Bi Trackers:");
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(v.getContext(), android.R.layout.simple_selectable_list_item);

            for (String provider : AdConfigManager.getInstance().getTrackingProviders()) {
                // A provider counts as registered when TKManager returns an object for that name.
                if (TKManager.getInstance().getProvider(provider) != null) {
                    arrayAdapter.add(provider + " :  registered");
                } else {
                    arrayAdapter.add(provider + " :  unregistered");
                }
            }
            builder.setNegativeButton("ok",
                    (dialog, which) -> {
                        dialog.dismiss();
                    });
            builder.setAdapter(arrayAdapter, (dialog, which) -> {
                dialog.dismiss();
            });
            builder.show();

        }));

        AdManager adm = AdManager.getInstance();
        if (!adm.isProduction())
        {
            items.add(new ButtonItem("Request current ad_config & show in log", v -> {
                // The result goes only to the log; the UI does not change.
                AdConfigManager.getInstance().getAdConfigByDeviceInfo((success, jsonObject, errorMessage) -> {
                    if (!success) {
                        LogTool.e("ZAD:", "Load Config Failed: \n" + errorMessage);
                    } else {
                        com.velsavan.core.LogTool.i("ZAD:", "Load Config Result: \n" + jsonObject.toString());
                    }
                });
            }));
            {
                // Starts the chain loadConfigList, then ConfigListCallback, then
                // ConfigPickerRunnable, then ConfigLoadedRestarter, which ends in an app restart.
                items.add(new ButtonItem("Config Selector", "Load and change config manually", "Load",
                        (v, context) -> this.loadConfigList(v, context), getActivity()));
            }
        }

        AdConfigManager acm = AdConfigManager.getInstance();
        // Locale.US keeps the number formatting the same on every device locale.
        BasicInfoItem cacheStatusBasicInfoItem = new BasicInfoItem("AdConfig Desc", String.format(Locale.US, "GroupName: %s GroupId: %d", acm.getAdgroupName(), acm.getAdgroupId()));
        items.add(cacheStatusBasicInfoItem);

        // Per-slot rows come last, so their positions start after all the fixed rows above.
        items.addAll(AdDebugUIUtils.buildAdSlotMenuList(false));
        return items;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflating with a null parent means layout_* attributes on the layout's root are not
        // applied.
        View v = inflater.inflate(R.layout.fragment_zen_ad_config, null);
        return v;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // EventBus throws if this object is already registered; that exception is swallowed so
            // repeated onStart calls do not crash.
            EventBus.getDefault().register(this);
        }
        catch (Exception ignored) {

        }
        if (skipNextReload) {
            skipNextReload = false;
        } else {
            this.refreshItems();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            // Unregistering stops refreshDebugView from running while the fragment is stopped; a
            // failure to unregister is ignored.
            EventBus.getDefault().unregister(this);
        } catch (Exception ignored) {

        }
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView txt = getView().findViewById(R.id.ad_config_title);
        txt.setText(String.format("Debug Config View: %s (%s) - Channel: %s", ZenApp.getSdkVersion(), AdManager.isProduction() ? "Production" : "Debug", AdManager.getInstance().getChannel() ));

        configList = getView().findViewById(R.id.config_items);
        // buildItems also sets the items field here, so clicks and rows start out in step.
        adapter = new ZenListViewAdapter(buildItems(), this.getContext());
        configList.setAdapter(adapter);
        configList.setOnItemClickListener(
                (AdapterView<?> parent, View itemView, int position, long id) -> onItemClicked(parent, itemView, position, id)
        );
    }

    /**
     * ThreadMode.MAIN delivers the message on the main thread whichever thread posted it, so the
     * views can be touched directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshDebugView(RefreshDebugViewMessage rdvm) {
        this.refreshItems();
    }

    /**
     * Needs onViewCreated to have run first, since adapter and configList are only assigned there.
     */
    public final void refreshItems() {
        adapter.updateItems(buildItems());
        adapter.notifyDataSetChanged();
        configList.setAdapter(adapter);
    }

    private Object loadConfigList(View v, Activity context) throws Exception {
        // The list is fetched on AdManager's executor service; the callback moves the result back
        // to the UI thread.
        AdConfigListLoader loader = new AdConfigListLoader(AdManager.getInstance().getExecutorService());
        loader.loadAdminConfigList(new ConfigListCallback(this, context));
        return null;
    }

    private void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
        // Assumes position indexes the current items list, which holds as long as the adapter was
        // last given that same list.
        items.get(position).onItemClick(this.getContext(), view);
        return;
    }
}
