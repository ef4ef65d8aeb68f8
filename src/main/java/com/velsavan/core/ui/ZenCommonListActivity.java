/*
 * Shows a list screen whose rows are passed in memory, not through the intent.
 * startCommonListActivity filters the rows, stores them in a static map under a fresh integer key
 * and starts the screen with that key. onCreate takes the rows back through buildItems, and
 * onDestroy drops them only when the screen is finishing, so a recreated screen, e.g. after
 * rotation, finds them again. Subclasses can override buildItems to supply their own rows.
 */
package com.velsavan.core.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.velsavan.core.LogTool;
import com.velsavan.core.R;
import com.velsavan.core.ui.listview.ListItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Screen that shows a list of ListItems under a title. The rows hold callbacks, so they stay in
 * this process under a key that the intent carries, until the screen finishes.
 */
public class ZenCommonListActivity extends AppCompatActivity {
    private static final String TAG = "ZenCore:CommonList";
    private static final String EXTRA_KEY = "zen_common_list_key";
    private static final String EXTRA_TITLE = "zen_common_list_title";
    /**
     * Shared by the starting code and every open screen, so each access is synchronized on the map
     * itself.
     */
    private static final Map<Integer, List<ListItem>> pendingItems = new HashMap<>();
    /**
     * Incremented under the map lock so two quick starts never get the same key.
     */
    private static int nextKey = 0;

    protected List<ListItem> items;

    /** Items that are not ListItems are left out. */
    public static void startCommonListActivity(List<?> items, String title, Context context) {
        if (context == null) {
            LogTool.e(TAG, "no context to show %s", title);
            return;
        }
        List<ListItem> rows = new ArrayList<>();
        // items must not be null; a null list throws NullPointerException here.
        for (Object item : items) {
            if (item instanceof ListItem) {
                rows.add((ListItem) item);
            } else {
                LogTool.w(TAG, "skipped a row that is not a ListItem: %s", item);
            }
        }
        int key;
        synchronized (pendingItems) {
            key = nextKey++;
            pendingItems.put(key, rows);
        }
        Intent intent = new Intent(context, ZenCommonListActivity.class);
        intent.putExtra(EXTRA_KEY, key);
        intent.putExtra(EXTRA_TITLE, title);
        // Starting an activity from an application or service context requires a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zen_core_activity_list);
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        if (title != null) {
            setTitle(title);
        }
        items = buildItems();
        ListView listView = findViewById(R.id.zen_core_list);
        listView.setAdapter(new ZenListViewAdapter(items, this));
        // A row click goes to that row's onItemClick with this screen as the context; position
        // indexes the same list the adapter shows.
        listView.setOnItemClickListener((parent, view, position, id) -> items.get(position).onItemClick(this, view));
    }

    /** The rows to show: those handed to startCommonListActivity. */
    protected List<ListItem> buildItems() {
        synchronized (pendingItems) {
            // A missing key (-1), or rows already removed, give an empty screen instead of a
            // crash, e.g. after a process restart has emptied the static map.
            List<ListItem> rows = pendingItems.get(getIntent().getIntExtra(EXTRA_KEY, -1));
            return rows != null ? rows : new ArrayList<>();
        }
    }

    @Override
    protected void onDestroy() {
        if (isFinishing()) {
            synchronized (pendingItems) {
                pendingItems.remove(getIntent().getIntExtra(EXTRA_KEY, -1));
            }
        }
        super.onDestroy();
    }
}
