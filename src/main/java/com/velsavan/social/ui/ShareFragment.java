/*
 * Shows the share manager's current JSON config as pretty-printed text and wires a button that
 * opens the share manager's debug view. Both are set up in onViewCreated on the layout from
 * onCreateView. The text is read once and is not refreshed later.
 */
package com.velsavan.social.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.velsavan.social.R;
import com.velsavan.social.SocialManager;

public class ShareFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_share, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        JsonObject config = SocialManager.getInstance().getShareManager().getConfig();
        // A null config gets a fixed message instead of JSON text.
        if(config == null) {
            ((TextView)view.findViewById(R.id.share_config)).setText("No share config!");
        } else {
            // Pretty printing adds newlines and indentation, so a config such as {"a":1,"b":2}
            // shows each key on its own indented line.
            Gson gson = new GsonBuilder().setPrettyPrinting().create();
            String jsonOutput = gson.toJson(config);
            ((TextView)view.findViewById(R.id.share_config)).setText(jsonOutput);
        }

        view.findViewById(R.id.share_debug).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getActivity() is read when the button is clicked, not when the listener is
                // created.
                SocialManager.getInstance().getShareManager().showDebugView(getActivity());
            }
        });
    }
}
