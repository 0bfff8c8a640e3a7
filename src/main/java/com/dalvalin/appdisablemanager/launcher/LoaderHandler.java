/*
 * Handles reload requests for ActivityState on its loader thread. Message 0 clears the entries and
 * fetches the disabled activities from DisableManager. It then creates an AppEntry for each one,
 * loads missing labels and icons, and marks the state ready to notify listeners. The rebuild holds
 * the entriesByComponent lock, and the notification runs after that lock is released.
 */
package com.dalvalin.appdisablemanager.launcher;

import android.content.ComponentName;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dalvalin.appdisablemanager.DebugLog;

import java.util.ArrayList;
import java.util.List;

class LoaderHandler extends Handler {
    final ActivityState state;

    LoaderHandler(ActivityState state, Looper looper) {
        super(looper);
        this.state = state;
    }

    @Override
    public void handleMessage(Message msg) {
        DebugLog.debug(ActivityState.TAG, "handleMessage " + msg.what);
        switch (msg.what) {
            case 0: {
                // Each reload starts from empty collections, so every entry is rebuilt and its
                // label and icon are loaded again.
                synchronized (this.state.entriesByComponent) {
                    this.state.allEntries.clear();
                    this.state.entriesByComponent.clear();

                    List list = this.state.disableManager.getDisabledActivities();
                    this.state.activities = list;

                    DebugLog.debug(ActivityState.TAG, "handleMessage getActivities" + list);

                    // A null list from DisableManager is treated as empty, so the state still
                    // becomes ready with no entries.
                    if (list == null) {
                        list = new ArrayList();
                        this.state.activities = list;
                    }

                    for (int i = 0; i < list.size(); i++) {


                        ActivityState.ActivityInfo activityInfo = (ActivityState.ActivityInfo) list
                                .get(i);

                        ComponentName componentName = new ComponentName(activityInfo.packageName, activityInfo.className);
                        AppEntry entry = (AppEntry) this.state.entriesByComponent.get(componentName);
                        if (entry != null) {
                            entry.info = activityInfo;
                        }

                    }

                    for (int i = 0; i < list.size(); i++) {


                        ActivityState.ActivityInfo activityInfo = (ActivityState.ActivityInfo) list
                                .get(i);

                        ComponentName componentName = new ComponentName(activityInfo.packageName, activityInfo.className);
                        AppEntry entry = (AppEntry) this.state.entriesByComponent.get(componentName);
                        if(entry == null) {
                            // getOrCreateEntry adds the entry to both collections. Duplicate
                            // components in the list share one entry, and entries for unknown
                            // packages stay out of allEntries.
                            entry = this.state.getOrCreateEntry(activityInfo);
                        }

                    }


                    // Walks allEntries, so only entries whose package resolved get a label and
                    // icon.
                    for (int i = 0; i < this.state.allEntries.size(); i++) {
                        AppEntry appEntry = (AppEntry) this.state.allEntries
                                .get(i);
                        if (appEntry.label == null) {
                            appEntry.loadLabel(state.context);
                        }
                        if (appEntry.icon == null || !appEntry.installed) {
                            // Holds the entry's lock, which AppListAdapter.getView also takes, so
                            // a cell is not drawn while its icon changes.
                            synchronized (appEntry) {
                                appEntry.loadIcon(state.context, state.packageManager);
                                DebugLog.debug(ActivityState.TAG, "ensureIconLocked " + appEntry.icon);
                            }
                        }
                    }

                }


                // Runs even when the list was empty, so listeners still get a callback.
                this.state.markReadyAndNotify();
            }

            break;

        }
    }
}
