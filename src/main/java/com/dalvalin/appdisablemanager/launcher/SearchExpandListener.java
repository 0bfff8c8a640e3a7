/*
 * Clears LauncherActivity's search query and refreshes the list when the search action view
 * collapses; expanding changes nothing.
 */
package com.dalvalin.appdisablemanager.launcher;

import android.support.v4.view.MenuItemCompat;
import android.view.MenuItem;

class SearchExpandListener implements MenuItemCompat.OnActionExpandListener {

    final LauncherActivity activity;

    SearchExpandListener(LauncherActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        activity.query = null;
        activity.onStateChanged();
        // Returning true lets the collapse go ahead.
        return true;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        return true;
    }
}
