/*
 * Row check-box click handler: each click starts a ToggleAppTask in the background with this row's
 * view holder as its only argument.
 */
package com.dalvalin.appdisablemanager.main;

import android.view.View;

class AppCheckClickListener implements View.OnClickListener {
	final AppListAdapter adapter;
	private final AppViewHolder holder;

	AppCheckClickListener(AppListAdapter adapter, AppViewHolder holder) {
		this.adapter = adapter;
		this.holder = holder;
	}

	public void onClick(View view) {
		new ToggleAppTask().execute(new AppViewHolder[] { this.holder });
	}
}
