/*
 * Clears the activity's search query when the search action item collapses, and lets both collapse
 * and expand go ahead.
 */
package com.dalvalin.appdisablemanager.main;

import android.support.v4.view.MenuItemCompat;
import android.view.MenuItem;

class SearchCollapseListener implements MenuItemCompat.OnActionExpandListener {
    
    final MainTabActivity activity;
    
    SearchCollapseListener(MainTabActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        activity.setSearchQuery(null);
        // Returning true lets the item collapse; returning false would keep it expanded.
        return true;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        return true;
    }
}
