/*
 * Adapter over rows that draw themselves: count and items come straight from the list, ids are
 * positions, and each row builds its own view.
 */
package com.velsavan.core.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.velsavan.core.ui.listview.ListItem;

import java.util.List;

/** Shows ListItems in a ListView; each row builds its own view. */
public class ZenListViewAdapter extends BaseAdapter {
    /**
     * Not final so updateItems can swap the whole list; the adapter keeps the caller's list
     * itself, so changes to it show after notifyDataSetChanged.
     */
    private List<ListItem> items;
    private final Context context;

    public ZenListViewAdapter(List<ListItem> items, Context context) {
        this.items = items;
        this.context = context;
    }

    /** Takes the new rows; the caller then calls notifyDataSetChanged. */
    public void updateItems(List<ListItem> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so every call builds a new view and a row never receives a
        // recycled view of another row type.
        return items.get(position).getView(context, parent);
    }
}
