/*
 * Process-wide singleton holding the installed-app list for the UI. Work is queued as message
 * codes to an AppListHandler on a background HandlerThread: 0 on resume, 3 for a new search query,
 * and 4 and 5 for the two filter modes. A PackageChangeReceiver is registered for package added
 * and removed broadcasts on the first resume. Views register as DataRefreshListeners and
 * notifyListeners calls refresh on each. onDestroy unregisters the receiver and clears the entry
 * caches under the entriesByPackage lock, and the next onResume queues message 0 again.
 */
package com.dalvalin.appdisablemanager.main;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.HandlerThread;
import android.os.Process;
import android.view.LayoutInflater;
import com.dalvalin.appdisablemanager.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class AppStateManager 
{	
	final Context context;
	final PackageManager packageManager;
	/**
	 * Query flags set once in the constructor; they include disabled components and uninstalled
	 * packages that still have data, so disabled apps are not left out.
	 */
	final int loaderFlags;
	private static AppStateManager instance = null;
	final HandlerThread loaderThread;
	public static int MODE_ALL = 0;
	public static int MODE_DISABLED = 1;
	ArrayList listeners = new ArrayList();
	PackageChangeReceiver packageReceiver;	
	private AppListHandler loaderHandler;
	/**
	 * Keyed by package name; getEntry keeps this map and allEntries in step, with one entry per
	 * package.
	 */
	final HashMap<String, AppEntry> entriesByPackage = new HashMap<String, AppEntry>();
	final ArrayList<AppEntry> allEntries = new ArrayList<AppEntry>();
	/**
	 * getVisibleEntries returns this list itself, not a copy, so adapters read the live list.
	 */
	final ArrayList<AppEntry> visibleEntries = new ArrayList<AppEntry>();
	String searchQuery;
	List<ApplicationInfo> pendingEntries = new ArrayList<ApplicationInfo>();
	LayoutInflater inflater;

	/**
	 * Exact package names that removeHiddenApps drops from a list.
	 */
	public final String[] protectedPackages = { "com.dalvalin.appdisablemanager", "com.dalvalin.appdisablemanager2",
			"com.android.phone", "com.android.settings", "com.android.systemui", "com.android.packageinstaller",
			"android" };

	boolean resumed = false;
	boolean loaded = false;
	boolean destroyed = false;

	/**
	 * Created lazily on the first call; the context of later calls is ignored.
	 */
	public static AppStateManager getInstance(Context context) {
		if (instance == null) {
			instance = new AppStateManager(context);
		}
		return instance;
	}

	/**
	 * True for apps without the system flag and for system apps that have been updated; an updated
	 * preinstalled app therefore counts as a user app and appears in the "downloads" tab.
	 */
	static boolean isUserApp(ApplicationInfo appInfo) {
		return ((appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0)
				|| ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0);
	}

	AppStateManager(Context context) {
		// Keeping the application context means the singleton does not hold the calling activity.
		this.context = context.getApplicationContext();
		this.packageManager = context.getPackageManager();
		this.inflater = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		this.loaderThread = new HandlerThread("ApplicationsState.Loader", Process.THREAD_PRIORITY_BACKGROUND);
		this.loaderThread.start();
		// The handler runs on the loader thread's looper, so queued messages are handled off the
		// UI thread, one at a time and in order.
		this.loaderHandler = new AppListHandler(this, this.loaderThread.getLooper());
		this.loaderFlags = PackageManager.GET_DISABLED_COMPONENTS | PackageManager.GET_UNINSTALLED_PACKAGES;
	}

	/**
	 * Returns the cached entry for the package, creating and indexing one the first time. For a
	 * known package only the info is replaced, so the label, icon and enabled state stay as
	 * loaded.
	 */
	AppEntry getEntry(ApplicationInfo appInfo) {
		AppEntry entry = this.entriesByPackage.get(appInfo.packageName);
		if (entry == null) {
			entry = new AppEntry(this.context, appInfo);
			this.entriesByPackage.put(appInfo.packageName, entry);
			this.allEntries.add(entry);
		} else if (entry.info != appInfo) {
			entry.info = appInfo;
		}
		return entry;
	}

	public void onResume() {
		DebugLog.debug("ApplicationState", "resume " + this.resumed);
		// Repeated resumes, one per fragment, queue only one load message until onDestroy resets
		// resumed.
		if (!this.resumed) {
			this.destroyed = false;
			this.resumed = true;
			this.loaderHandler.sendEmptyMessage(0);

			// Registered once; onDestroy unregisters it and sets it to null, so the next resume
			// registers a new one.
			if (this.packageReceiver == null) {
				this.packageReceiver = new PackageChangeReceiver(this);
				IntentFilter filter = new IntentFilter();
				filter.addAction(Intent.ACTION_PACKAGE_ADDED);
				filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
				filter.addDataScheme("package");
				this.context.registerReceiver(this.packageReceiver, filter);
				DebugLog.debug("ApplicationState", "registerReceiver " + this.packageReceiver);
			}
		}
	}

	/**
	 * Values other than MODE_ALL and MODE_DISABLED are ignored.
	 */
	public void setFilterMode(int filterMode) {
		if (MODE_ALL == filterMode)
			this.loaderHandler.sendEmptyMessage(4);
		else if (MODE_DISABLED == filterMode)
			this.loaderHandler.sendEmptyMessage(5);
	}

	public void removeListener(DataRefreshListener listener) {
		synchronized (this.listeners) {
			// Walks backward so a removal does not shift the next index to be checked; every
			// occurrence is removed, compared by identity.
			for (int i = this.listeners.size(); i > 0; i--) {
				if (this.listeners.get(i - 1) == listener) {
					this.listeners.remove(i - 1);
				}
			}
		}
	}

	public void setSearchQuery(String query) {
		DebugLog.debug("ApplicationState", "search " + query);
		this.searchQuery = query;
		this.loaderHandler.sendEmptyMessage(3);
	}

	public void removeHiddenApps(List list) {
		// Backward walk keeps the remaining indices valid while the list is changed in place.
		for (int i = list.size(); i > 0; i--) {
			if (isProtectedPackage(((ApplicationInfo) list.get(i - 1)).packageName)) {
				list.remove(i - 1);
			}
		}
	}

	public void onPause() {
		DebugLog.debug("ApplicationState", "paused " + this.resumed);
	}

	public void addListener(DataRefreshListener listener) {
		synchronized (this.listeners) {
			// Null is ignored and duplicates are not checked, so a listener added twice gets two
			// refresh calls.
			if (listener != null) {
				this.listeners.add(listener);
			}
		}
	}

	public boolean isProtectedPackage(String packageName) {
		boolean isProtected = false;
		for (String pkg : this.protectedPackages) {
			if (pkg.equals(packageName)) {
				isProtected = true;
				break;
			}
		}

		return isProtected;
	}

	public void onDestroy() {
		if (!this.destroyed) {
			DebugLog.debug("ApplicationState", "destroy ");
			this.destroyed = true;
			if (this.packageReceiver != null) {
				this.context.unregisterReceiver(this.packageReceiver);
				this.packageReceiver = null;
			}
			// Reset so the next onResume queues a load and registers a receiver again.
			this.resumed = false;
			this.loaded = false;
			// The loader thread walks these lists while holding the same lock.
			synchronized (this.entriesByPackage) {
				this.pendingEntries.clear();
				this.allEntries.clear();
				this.entriesByPackage.clear();
			}
		}
	}

	public void notifyListeners() {
		DebugLog.debug("ApplicationState", "updateData ");
		synchronized (this.listeners) {
			// A copy is walked, so a listener may remove itself (TutorialDismissListener does).
			Iterator iterator = new ArrayList(this.listeners).iterator();
			while (iterator.hasNext()) {
				DataRefreshListener listener = (DataRefreshListener) iterator.next();
				if (listener != null) {
					listener.refresh();
				}
			}
		}
	}

	public ArrayList getVisibleEntries() {
		return this.visibleEntries;
	}

}
