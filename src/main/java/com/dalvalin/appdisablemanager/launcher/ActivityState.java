/*
 * Keeps one process-wide list of disabled launcher activities, rebuilt on a background
 * HandlerThread and filtered for display. A reload message (what 0) comes from resume, from
 * scheduleReload or from a DisableManager change. LoaderHandler handles it: it rebuilds
 * entriesByComponent and allEntries through getOrCreateEntry, then calls markReadyAndNotify to
 * tell each registered StateListener. Screens register with addCallback, call filterEntries, and
 * read filteredEntries or the copy returned by getFilteredEntries. pause only detaches from
 * DisableManager once no callbacks remain, so a caller removes its callback before pausing.
 */
package com.dalvalin.appdisablemanager.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.HandlerThread;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.Process;
import android.view.LayoutInflater;

import com.dalvalin.appdisablemanager.DebugLog;
import com.dalvalin.appdisablemanager.DisableManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ActivityState implements com.dalvalin.appdisablemanager.StateChangeListener {

    final Context context;
    final PackageManager packageManager;
    final DisableManager disableManager;

    LayoutInflater inflater;
    final HandlerThread loaderThread;
    private LoaderHandler loaderHandler;
    final int packageFlags;

    /**
     * Maps each ComponentName to its AppEntry; LoaderHandler clears it together with allEntries
     * while holding this map's lock.
     */
    final HashMap entriesByComponent = new HashMap();
    final ArrayList allEntries = new ArrayList();
    /**
     * Subset of allEntries left by the last filterEntries call; AppListAdapter reads it directly
     * by position.
     */
    final ArrayList filteredEntries = new ArrayList();
    public static String TAG = "ActivityState";
    List activities = new ArrayList();

    /**
     * Guards resume so the DisableManager listener and the first reload are added once per resume
     * cycle.
     */
    boolean resumed = false;
    boolean reloadPending = false;
    boolean ready = false;

    /**
     * Registered StateListeners; they are read and changed under lock because markReadyAndNotify
     * runs on the loader thread.
     */
    ArrayList callbacks = new ArrayList();
    Object lock = new Object();


    private static ActivityState instance = null;

    /**
     * Creates the single instance on the first call; later calls return that same object and
     * ignore their argument.
     */
    public static ActivityState getInstance(Context context) {
        if (instance == null) {
            instance = new ActivityState(context);
        }
        return instance;
    }


    ActivityState(Context context) {
        // The application context is kept so the shared instance does not hold on to a particular
        // Activity.
        this.context = context.getApplicationContext();
        packageManager = this.context.getPackageManager();

        disableManager = DisableManager.getInstance(this.context);

        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        loaderThread = new HandlerThread("ApplicationsState.Loader", Process.THREAD_PRIORITY_BACKGROUND);
        // The thread is started before getLooper is called, since HandlerThread.getLooper waits
        // for a started thread to prepare its Looper.
        loaderThread.start();
        loaderHandler = new LoaderHandler(this, loaderThread.getLooper());

        packageFlags = PackageManager.GET_DISABLED_COMPONENTS | PackageManager.GET_UNINSTALLED_PACKAGES;

    }

    /**
     * Returns the entry for the activity's component, building one if none exists. If the package
     * lookup fails, the entry is still returned, but it is not stored and its package is passed to
     * disableManager.removePackage. For example, for an uninstalled package the AppEntry
     * constructor catches NameNotFoundException, so loadFailed is true and allEntries stays
     * unchanged.
     */
    AppEntry getOrCreateEntry(ActivityState.ActivityInfo activityInfo) {
        ComponentName componentName = new ComponentName(activityInfo.packageName, activityInfo.className);
        AppEntry entry = (AppEntry) entriesByComponent.get(componentName);

        if (entry == null) {

            entry = new AppEntry(context, activityInfo);
            if (!entry.loadFailed) {
                entriesByComponent.put(componentName, entry);
                allEntries.add(entry);

            } else {
                disableManager.removePackage(activityInfo.packageName);
            }
        }
        return entry;
    }


    /**
     * Any DisableManager change triggers a full reload on the loader thread.
     */
    @Override
    public void onStateChanged() {
        scheduleReload();
    }

    /**
     * Rebuilds filteredEntries from allEntries. A null filterText keeps every entry. Otherwise an
     * entry stays only if its lowercased label starts with the lowercased text, so entries with a
     * null label drop out. For example, "ca" keeps "Calendar" and "camera" but not "Pocket Calc".
     * sort 1 orders by label ignoring case; any other value keeps the order of allEntries.
     */
    public void filterEntries(int sort, String filterText) {

        filteredEntries.clear();
        if (filterText != null) {
            for (AppEntry entry : (ArrayList<AppEntry>) this.allEntries) {
                if (entry.label != null
                        && entry.label.toLowerCase().startsWith(filterText.toLowerCase())) {
                    this.filteredEntries.add(entry);
                }
            }
        } else {
            this.filteredEntries.addAll(this.allEntries);
        }
        if (sort == 1) {
            Collections.sort(filteredEntries,
                    new LabelComparator());
        }
    }

    /**
     * Matches by identity (==), not equals.
     */
    public void removeCallback(StateListener listener) {
        synchronized (lock) {
            Iterator i = callbacks.iterator();
            while (i.hasNext()) {
                StateListener c = (StateListener) i.next();
                if (c == listener) {
                    i.remove();
                }
            }
        }

    }

    /**
     * Only the first resume after a pause registers with DisableManager and posts a reload;
     * repeated calls while resumed do nothing.
     */
    public void resume() {
        DebugLog.debug(TAG, "resume " + resumed);
        if (!resumed) {
            reloadPending = false;
            resumed = true;
            disableManager.addListener(this);

            loaderHandler.sendEmptyMessage(0);
        }

    }

    /**
     * Null and already registered callbacks (compared by identity) are ignored. If data is already
     * ready, the new callback is notified at once on the caller's thread, outside the lock.
     */
    public void addCallback(StateListener callback) {

        if (callback != null) {
            synchronized (lock) {
                Iterator i = callbacks.iterator();
                while (i.hasNext()) {
                    StateListener c = (StateListener) i.next();
                    if (c == callback) {
                        return;
                    }
                }
                callbacks.add(callback);
            }
            if (this.ready) {
                callback.onStateChanged();
            }
        }

    }

    /**
     * Stays resumed while any callback is registered, so LauncherActivity removes its own callback
     * before calling this.
     */
    public void pause() {
        DebugLog.debug(TAG, "paused " + resumed);
        if (callbacks.size() <= 0) {
            resumed = false;
            disableManager.removeListener(this);
        }
    }

    public boolean isReady() {
        return this.ready;
    }

    /**
     * Posts a reload whether or not the state is resumed.
     */
    public void scheduleReload() {
        loaderHandler.sendEmptyMessage(0);
    }

    /**
     * Returns a shallow copy, so callers can iterate it while filteredEntries is rebuilt.
     */
    public ArrayList getFilteredEntries() {
        ArrayList array = new ArrayList();
        array.addAll(this.filteredEntries);
        return array;
    }

    /**
     * ready is set before notifying, so a callback added afterwards is called directly by
     * addCallback. When reached from LoaderHandler this runs on the loader thread, so listeners
     * must move UI work to the UI thread themselves.
     */
    public void markReadyAndNotify() {
        this.ready = true;
        synchronized (lock) {
            Iterator i = callbacks.iterator();

            while (i.hasNext()) {
                StateListener c = (StateListener) i.next();
                if (c != null) {
                    c.onStateChanged();
                }
            }
        }
    }

    /**
     * Names a launcher activity plus optional label and icon resource ids; AppEntry treats 0 as
     * not set.
     */
    public static class ActivityInfo implements Parcelable {

        public int iconResId;
        public int labelResId;
        public String packageName;
        public String className;

        public ActivityInfo() {
        }

        /**
         * Only className and packageName travel through a Parcel, so the resource ids come back as
         * 0. The read order must match writeToParcel.
         */
        private ActivityInfo(Parcel parcel) {
            className = parcel.readString();
            packageName = parcel.readString();
        }

        public ActivityInfo(ActivityInfo activityinfo) {
            labelResId = activityinfo.labelResId;
            iconResId = activityinfo.iconResId;
            className = activityinfo.className;
            packageName = activityinfo.packageName;

        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(className);
            parcel.writeString(packageName);
        }

        public static final Creator CREATOR = new ActivityInfoCreator();

        /**
         * Rebuilds an ActivityInfo from a Parcel written by writeToParcel.
         */
        static class ActivityInfoCreator implements Creator<ActivityInfo> {
            @Override
            public ActivityInfo createFromParcel(Parcel parcel) {
                return new ActivityInfo(parcel);
            }

            @Override
            public ActivityInfo[] newArray(int size) {
                return new ActivityInfo[size];
            }
        }
    }
}
