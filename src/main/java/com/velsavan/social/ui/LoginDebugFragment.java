/*
 * Shows the login manager's debug properties as a read-only list. onCreateView inflates the
 * layout, and onViewCreated turns the property collection into list items behind a
 * ZenListViewAdapter.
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

import com.velsavan.core.ui.ZenListViewAdapter;
import com.velsavan.core.ui.listview.ListItem;
import com.velsavan.social.R;
import com.velsavan.social.SocialManager;

public class LoginDebugFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_login_debug, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ListView listView = view.findViewById(R.id.list_login_debug);
        // The items are a snapshot taken when the view is created. Later login changes only appear
        // after the view is recreated. The activity and context are available here because the
        // fragment is attached once its view exists.
        ZenListViewAdapter adapter = new ZenListViewAdapter(ListItem.createItemsFromProperties(SocialManager.getInstance().getLoginManager().getDebugItems(), getActivity()),
                getContext());
        listView.setAdapter(adapter);
    }
}
