/*
 * Adapts ActivityState's filtered entries to grid cells, reading filteredEntries by position. Each
 * cell shows the entry's label and, once loaded, its icon.
 */
package com.dalvalin.appdisablemanager.launcher;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

class AppListAdapter extends BaseAdapter implements StateListener {


    ActivityState state;
    boolean showIcons = false;

    AppListAdapter(ActivityState state, boolean showIcons) {
        this.state = state;
        this.showIcons = showIcons;
    }


    @Override
    public void onStateChanged() {
        // Makes the grid re-read getCount and getView from the current filteredEntries.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return state.filteredEntries.size();
    }

    @Override
    public Object getItem(int pos) {
        return state.filteredEntries.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return 0;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {


        final ViewHolder holder = ViewHolder.obtain(state.inflater, convertView);
        View view = holder.rootView;
        AppEntry entry = (AppEntry) state.filteredEntries.get(pos);

        // Locks the entry, which LoaderHandler also holds while loading its icon, so label and
        // icon are read together.
        synchronized (entry) {
            holder.entry = entry;
            holder.titleView.setText(entry.label);
            if (entry.icon != null) {

                holder.iconView.setImageDrawable(entry.icon);
            }
        }

        return view;
    }
}
