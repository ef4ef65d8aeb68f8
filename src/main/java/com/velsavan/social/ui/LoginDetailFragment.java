/*
 * Shows the debug properties of one login instance, chosen by the "loginType" int in the fragment
 * arguments, and keeps the list current through the default EventBus. onViewCreated finds the list
 * view, fills it with refreshDebugItems and registers the fragment. Each LoginStatusChanged event
 * for the displayed instance rebuilds the adapter, and onDetach unregisters. refreshDebugItems
 * writes into listView, so it must not run before onViewCreated has assigned it.
 */
package com.velsavan.social.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.velsavan.core.LogTool;
import com.velsavan.core.ui.ZenListViewAdapter;
import com.velsavan.core.ui.listview.ListItem;
import com.velsavan.social.R;
import com.velsavan.social.SocialConstant;
import com.velsavan.social.SocialManager;
import com.velsavan.social.login.LoginEvents;
import com.velsavan.social.login.LoginInstance;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginDetailFragment extends Fragment {
    /**
     * Assigned in onViewCreated and null before then.
     */
    public ListView listView;
    /**
     * The instance whose properties are shown, used to filter events by identity. It stays null
     * until a lookup succeeds.
     */
    public LoginInstance loginInstance;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login_detail, container, false);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = view.findViewById(R.id.list_detail_items);

        refreshDebugItems();

        // Registration is undone only in onDetach, so the view can be recreated while the fragment
        // is still registered. EventBus rejects registering the same subscriber twice, hence the
        // check.
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void refreshDebugItems() {
        Bundle bundle = getArguments();
        // getInt yields 0 when the key is absent, so a missing argument looks up login type 0.
        int loginType = bundle.getInt("loginType");
        LoginInstance loginInstance = SocialManager.getInstance().getLoginManager().getLoginInstance(loginType);
        // On a failed lookup, the previous adapter and the previous loginInstance are left as they
        // were.
        if(loginInstance == null) {
            LogTool.e("ZSOCIAL:", "Failed to get login instance by type: %s", SocialConstant.LoginPlatform.fromInt(loginType));
            return;
        }
        this.loginInstance = loginInstance;
        ZenListViewAdapter adapter = new ZenListViewAdapter(ListItem.createItemsFromProperties(loginInstance.getDebugProperties(), getActivity()),
                getContext());
        listView.setAdapter(adapter);
    }

    /**
     * MAIN delivery runs this on the main thread, so the adapter can be replaced directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginStatusChanged(LoginEvents.LoginStatusChanged event) {
        // This is a reference comparison: only events carrying the very object last displayed
        // trigger a rebuild.
        if(event.loginInstance != this.loginInstance)
            return;

        refreshDebugItems();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        if(EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
