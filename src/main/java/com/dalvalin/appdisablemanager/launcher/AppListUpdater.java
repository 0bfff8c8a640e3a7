/*
 * Runnable that reapplies the activity's view mode and query to its state, refreshes the adapter,
 * then swaps the progress view for the content view.
 */
package com.dalvalin.appdisablemanager.launcher;

import android.view.View;

class AppListUpdater implements Runnable {
  final LauncherActivity activity;

  AppListUpdater(LauncherActivity activity) {
    this.activity = activity;
  }

  public void run() {
    this.activity.state.filterEntries(this.activity.viewMode, this.activity.query);
    this.activity.adapter.notifyDataSetChanged();
    this.activity.contentView.setVisibility(View.VISIBLE);
    this.activity.progressView.setVisibility(View.GONE);
  }
}
