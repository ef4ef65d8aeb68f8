/*
 * Debug screen built on the list screen. It overrides buildItems to list SDK and app details, the
 * server endpoints from ZenApp and a button that shares the log, so it needs no rows handed in.
 */
package com.velsavan.core.ui;

import android.os.Bundle;

import com.velsavan.core.LogTool;
import com.velsavan.core.R;
import com.velsavan.core.ZenApp;
import com.velsavan.core.ui.listview.BasicInfoItem;
import com.velsavan.core.ui.listview.ButtonItem;
import com.velsavan.core.ui.listview.ListItem;
import com.velsavan.core.ui.listview.SectionItem;

import java.util.ArrayList;
import java.util.List;

/** The core's debug screen: SDK and app facts, the servers in use, and sharing the log. */
public class ZenCoreDebugActivity extends ZenCommonListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after the base onCreate, so this fixed title replaces any title from the intent.
        setTitle(R.string.zen_core_debug_title);
    }

    @Override
    protected List<ListItem> buildItems() {
        ZenApp app = ZenApp.INSTANCE;
        List<ListItem> rows = new ArrayList<>();
        rows.add(new SectionItem("Core"));
        rows.add(new BasicInfoItem("SDK Version", ZenApp.getSdkVersion()));
        rows.add(new BasicInfoItem("App Version", app.getAppVersion()));
        rows.add(new BasicInfoItem("Build", app.isProduction() ? "Production" : "Debug"));
        rows.add(new BasicInfoItem("Channel", app.getChannel()));
        rows.add(new SectionItem("Server"));
        rows.add(new BasicInfoItem("Ad Config Server", app.getServerInfo().getAdConfigServerUrl()));
        rows.add(new BasicInfoItem("Admin Ad Config API", app.getServerInfo().getAdminAdConfigApi()));
        rows.add(new SectionItem("Log"));
        // The lambda captures this screen as the context for sharing; a tap on the button or on
        // the row runs it.
        rows.add(new ButtonItem("Log", "Share", v -> LogTool.shareLog(this)));
        return rows;
    }
}
