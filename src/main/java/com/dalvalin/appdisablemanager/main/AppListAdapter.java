package com.dalvalin.appdisablemanager.main;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import com.dalvalin.appdisablemanager.DebugLog;

import java.util.ArrayList;

/**
 * "downloads" keeps user apps and "system" keeps the rest. Any other filter yields no rows.
 */
class AppListAdapter extends BaseAdapter implements DataRefreshListener {
	final ArrayList entries = new ArrayList();
	AppStateManager state;
	boolean showSystem;
	String filter;

	AppListAdapter(AppStateManager state, boolean showSystem, String filter) {
		this.state = state;
		this.showSystem = showSystem;
		this.filter = filter;
		rebuildEntries();
	}

	public AppEntry getEntry(int i) {
		return (AppEntry) this.entries.get(i);
	}

	public int getCount() {
		return this.entries.size();
	}

	public Object getItem(int index) {
		return this.entries.get(index);
	}

	public long getItemId(int position) {
		// Every row reports id 0, so rows are identified by position only.
		return 0L;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		AppViewHolder appViewHolder = AppViewHolder.from(this.state.inflater, convertView);
		View rowView = appViewHolder.rootView;
		AppEntry appEntry = (AppEntry) this.entries.get(position);
		// Locks on the entry so label, icon and enabled are read together, relative to code that
		// locks on the same entry.
		synchronized (appEntry) {
			appViewHolder.app = appEntry;
			appViewHolder.mTextView.setText(appEntry.label);
			// A missing icon clears the view, so a recycled row drops its previous app's icon.
			appViewHolder.iconView.setImageDrawable(appEntry.icon);
			appViewHolder.mCheckBox.setOnClickListener(null);
			// The check box shows "disabled", so it is checked when enabled is false.
			appViewHolder.mCheckBox.setChecked(!appEntry.enabled);
			appViewHolder.mCheckBox.setOnClickListener(new AppCheckClickListener(this, appViewHolder));
			return rowView;
		}
	}

	public void notifyDataSetChanged() {
		DebugLog.debug("ApplicationState", "notifyDataSetChanged ");
		// Rebuilt before super so observers read the new rows.
		rebuildEntries();
		super.notifyDataSetChanged();
	}

	public void refresh() {
		notifyDataSetChanged();
	}

	public void rebuildEntries() {
		ArrayList entries = this.state.getVisibleEntries();
		// Cleared first, so the rows always reflect the latest visible entries.
		this.entries.clear();
		if ("downloads".equals(filter)) {
			for (Object obj : entries) {
				AppEntry entry = (AppEntry) obj;
				if (AppStateManager.isUserApp(entry.info)) {
					this.entries.add(entry);
				}
			}
		} else if ("system".equals(filter)) {
			for (Object obj : entries) {
				AppEntry entry = (AppEntry) obj;
				if (!AppStateManager.isUserApp(entry.info)) {
					this.entries.add(entry);
				}
			}
		}
	}
}
