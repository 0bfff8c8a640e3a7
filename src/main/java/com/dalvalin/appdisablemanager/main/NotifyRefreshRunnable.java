/*
 * Posted by AppListFragment.refresh to the UI thread; it rebuilds the adapter's rows, then shows
 * the list and hides the progress view.
 */
package com.dalvalin.appdisablemanager.main;

import android.view.View;

class NotifyRefreshRunnable implements Runnable {
	final AppListFragment fragment;

	NotifyRefreshRunnable(AppListFragment fragment) {
		this.fragment = fragment;
	}

	public void run() {
		this.fragment.adapter.notifyDataSetChanged();
		this.fragment.listContainer.setVisibility(View.VISIBLE);
		this.fragment.progressView.setVisibility(View.GONE);
	}
}
