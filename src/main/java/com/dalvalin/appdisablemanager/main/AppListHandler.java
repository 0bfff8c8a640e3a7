/*
 * Runs the app list's background work on the given looper, one message code at a time: 0 reloads
 * the installed applications and then queues 1, which builds entries, loads icons, sorts them and
 * publishes the full list; 3, 4 and 5 rebuild the visible list from allEntries by search prefix,
 * in full, or by disabled state. Every step that reads or writes the AppStateManager's lists holds
 * the entriesByPackage monitor, so other code locking that object sees them in a consistent state.
 * Listeners are notified only after that lock is released. Any other code, including 2, reaches
 * default and does nothing.
 */
package com.dalvalin.appdisablemanager.main;

import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Messages run in order on the looper's thread, so the cases never overlap one another.
 */
class AppListHandler extends Handler {
    
    final AppStateManager state;
    
    AppListHandler(AppStateManager state, Looper looper) {
        super(looper);
        
        this.state = state;
    }

    @Override
    public void handleMessage(Message msg) {
        switch(msg.what) {
        case 0: // load data
            synchronized(state.entriesByPackage) {
                // All four lists are emptied first, so entries built by an earlier load are
                // dropped and case 1 builds them again from the fresh package list.
                state.pendingEntries.clear();
                state.allEntries.clear();
                state.visibleEntries.clear();
                state.entriesByPackage.clear();
                state.pendingEntries = state.packageManager.getInstalledApplications(state.loaderFlags);
                state.removeHiddenApps(state.pendingEntries);
                // An empty list stands in for null so the loops here and in case 1 run zero times.
                if (state.pendingEntries == null) {
                    state.pendingEntries = new ArrayList<ApplicationInfo>();
                }
                for (int index = 0; index < state.pendingEntries.size(); index++) {
                    ApplicationInfo info = state.pendingEntries.get(index);
                    AppEntry entry = state.entriesByPackage.get(info.packageName);
                    if (entry != null) {
                        entry.info = info;
                    }
                }
            }
            
            // Processing is queued as its own message rather than run inline, so messages already
            // waiting in the queue run between the reload and the build.
            this.sendEmptyMessage(1);
            break;
        case 1: // process data
            
            synchronized(state.entriesByPackage) {
                for (int index = 0; index < state.pendingEntries.size(); index++) {
                    ApplicationInfo info = state.pendingEntries.get(index);
                    AppEntry entry = state.entriesByPackage.get(info.packageName);
                    // Packages are matched by packageName, and getEntry is called only for those
                    // with no entry yet.
                    if (entry == null) {
                        state.getEntry(info);
                    }
                }
                
                for (int index = 0; index < state.allEntries.size(); index++) {
                    AppEntry entry = state.allEntries.get(index);
                    // The icon is loaded when missing or when the entry's source is flagged
                    // absent; locking the entry keeps code that holds its monitor from overlapping
                    // the load.
                    if (entry.icon == null || !entry.sourceExists) {
                        synchronized(entry) {
                            entry.loadIcon(state.context, state.packageManager);
                        }
                    }
                }
                
                // Sorting before the copy means visibleEntries, and every later search or filter
                // built from allEntries, keeps this order.
                Collections.sort(state.allEntries, new AppNameComparator());
                state.visibleEntries.addAll(state.allEntries);
            }
            
            // The flag is set and listeners are told after the lock is released.
            state.loaded = true;
            state.notifyListeners();
            
            break;
        case 3: // search
            synchronized(state.entriesByPackage) {
                if (state.searchQuery != null) {
                    state.visibleEntries.clear();
                    for (int index = 0; index < state.allEntries.size(); index++) {
                        AppEntry entry = state.allEntries.get(index);
                        // Case-insensitive prefix match: the query "ca" keeps "Camera" but not
                        // "Pocket Camera"; entries with a null label never match.
                        if (entry.label != null && entry.label.toLowerCase().startsWith(state.searchQuery.toLowerCase())) {
                            state.visibleEntries.add(entry);
                        }
                    }
                } else {
                    // A null query shows every entry.
                    state.visibleEntries.clear();
                    state.visibleEntries.addAll(state.allEntries);
                }
            }
            
            state.notifyListeners();
            
            break;
        case 4: // resume
            synchronized(state.entriesByPackage) {
                state.visibleEntries.clear();
                state.visibleEntries.addAll(state.allEntries);
            }
            state.notifyListeners();
            break;
        case 5: // filter disabled app
            synchronized(state.entriesByPackage) {
                // Keeps only entries that are not enabled, in the sorted order of allEntries.
                state.visibleEntries.clear();
                for (int index = 0; index < state.allEntries.size(); index++) {
                    AppEntry entry = state.allEntries.get(index);
                    if (!entry.enabled) {
                        state.visibleEntries.add(entry);
                    }
                }
            }
            state.notifyListeners();
            break;
        default:
            break;
        }
    }
 }
