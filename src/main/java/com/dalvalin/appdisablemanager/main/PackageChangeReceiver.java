/*
 * Clears the shared AppStateManager's resumed flag when a package-added or package-removed
 * broadcast arrives; any other action is only logged. It reloads nothing itself, and the flag is
 * the only state it changes.
 */
package com.dalvalin.appdisablemanager.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalvalin.appdisablemanager.DebugLog;

public class PackageChangeReceiver extends BroadcastReceiver {
    
    final AppStateManager state;

    public PackageChangeReceiver(AppStateManager state) {
        super();
        
        this.state = state;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        DebugLog.debug("ApplicationState", "onReceive " + intent.getAction());
        if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
            state.resumed = false;
        } 
        if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
            state.resumed = false;
        }
    }
}
