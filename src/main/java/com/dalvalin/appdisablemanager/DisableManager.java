/*
 * Keeps the app's record of disabled packages and launched activities in the DatabaseHelper
 * database, and changes package state through ShellHelper's root pm commands. A single instance is
 * shared via getInstance. disablePackage and enablePackage write the database only after the shell
 * call succeeds, then notify registered StateChangeListeners. Most database calls run in blocks
 * synchronized on the instance. getStatus, getDisabledActivities and getLaunchedActivities read
 * the stored rows back for callers.
 */
package com.dalvalin.appdisablemanager;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.webkit.WebView;

import com.dalvalin.appdisablemanager.launcher.ActivityState.ActivityInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DisableManager {

	private DatabaseHelper dbHelper;
	/**
	 * Listeners are kept in add order, and adding the same listener twice makes it notified twice.
	 */
	ArrayList<StateChangeListener> listeners = new ArrayList<StateChangeListener>();
	private static DisableManager instance;
	private Context context;
	private PackageManager packageManager;

	private DisableManager(Context context) {
		// The application context is stored so the shared instance doesn't hold on to a caller's
		// activity.
		this.context = context.getApplicationContext();
		this.packageManager = this.context.getPackageManager();
		this.dbHelper = new DatabaseHelper(this.context);
	}

	/**
	 * The first call's context creates the instance, and later calls ignore their argument.
	 */
	public static DisableManager getInstance(Context context) {
		if (instance == null)
			instance = new DisableManager(context);
		return instance;
	}

	public void removePackage(String packagename) {
		DebugLog.debug("DisableManager", "remove " + packagename);

		// -1 marks that no package row was found, so the activity and laucher rows are left alone.
		int package_id = -1;

		SQLiteDatabase dbw = this.dbHelper.getWritableDatabase();
		SQLiteDatabase dbr = this.dbHelper.getReadableDatabase();
		Cursor cur = null;
		synchronized (this) {
			cur = dbr.query("package", null, "package= ?",
					new String[] { packagename }, null, null, null);
		}

		// Only the first matching row's _id is used.
		if (cur != null && cur.getCount() > 0) {
			cur.moveToFirst();
			package_id = cur.getInt(cur.getColumnIndex("_id"));
		}
		if (cur != null) {
			cur.close();
		}

		synchronized (this) {
			if (package_id != -1) {
				dbw.delete("laucher","package = ?",new String[] { packagename });
				dbw.delete("activity", "package_id = ?",
						new String[] { String.valueOf(package_id) });
			}
			// This delete runs even when no row was found, and then removes nothing.
			dbw.delete("package", "package = ?", new String[] { packagename });
		}
	}

	/**
	 * Disables the package with pm and on success records status false. On the first disable it
	 * also stores one activity row per launcher activity, so they can be listed while disabled.
	 */
	public boolean disablePackage(String packagename) {

		// Launcher activities are looked up before the pm call, while the package is still enabled
		// and its activities still resolve.
		Intent i = new Intent(Intent.ACTION_MAIN);
		i.addCategory(Intent.CATEGORY_LAUNCHER);
		i.setPackage(packagename);
		List<ResolveInfo> rInfos = this.packageManager.queryIntentActivities(i,
				0);

		boolean disable = ShellHelper.setPackageState(packagename, false);

		if (disable) {

			SQLiteDatabase dbr = this.dbHelper.getReadableDatabase();
			SQLiteDatabase dbw = this.dbHelper.getWritableDatabase();
			Cursor cur = null;
			synchronized (this) {
				cur = dbr.query("package", null, "package= ?",
						new String[] { packagename }, null, null, null);
			}
			// An existing row only gets its status updated, and the activity rows stored at the
			// first disable are kept as they are.
			if (cur != null && cur.getCount() > 0) {
				ContentValues cv = new ContentValues();
				cv.put("status", false);
				synchronized (this) {
					dbw.update("package", cv, "package= ?",
							new String[] { packagename });
				}
				DebugLog.debug("DisableManager", "disable " + packagename
						+ ", update status");

			} else {

				ContentValues cv = new ContentValues();
				cv.put("package", packagename);
				cv.put("status", false);
				// insert returns -1 on failure, and then no activity rows are written.
				long id = -1;
				synchronized (this) {
					id = dbw.insert("package", null, cv);
				}
				DebugLog.debug("DisableManager", "disable " + packagename
						+ ", insert at " + id);

				if (id > 0) {
					// One ContentValues is reused: package_id stays fixed while activity, label
					// and icon are overwritten for each ResolveInfo, so each insert writes one
					// activity.
					cv = new ContentValues();
					cv.put("package_id", id);
					for (ResolveInfo info : rInfos) {
						cv.put("activity", info.activityInfo.name);
						cv.put("label", info.labelRes);
						cv.put("icon", info.icon);
						synchronized (this) {
							dbw.insert("activity", null, cv);
						}
						DebugLog.debug("DisableManager", "disable "
								+ packagename + ", insert activity "
								+ info.activityInfo.name);
					}
				}
			}
			if (cur != null) {
				cur.close();
			}

			notifyListeners();
		}
		return disable;
	}

	/**
	 * Only updates an existing row's status. With no row nothing is stored, and getStatus then
	 * reports enabled by default anyway.
	 */
	public boolean enablePackage(String packagename) {

		boolean enable = ShellHelper.setPackageState(packagename, true);

		if (enable) {
			SQLiteDatabase dbw = this.dbHelper.getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put("status", true);
			synchronized (this) {
				dbw.update("package", cv, "package= ?",
						new String[] { packagename });
			}

			notifyListeners();
		}

		DebugLog.debug("DisableManager", "enable " + packagename + ", "
				+ enable);

		return enable;
	}

	/**
	 * Records or removes a launched activity, enabling the package first when
	 * needed.
	 */
	public boolean setLauncherActivity(String packageName, String className,
			boolean enable) {
		// The shell is called when enabling, or when the package is recorded as disabled.
		// Disabling a package recorded as enabled skips pm, keeps set true and only drops the
		// laucher row.
		boolean set = true;
		if (!getStatus(packageName) || enable) {
			set = ShellHelper.setPackageState(packageName, enable);
		}

		if (set) {
			SQLiteDatabase dbw = this.dbHelper.getWritableDatabase();
			// Deleting before inserting keeps at most one laucher row per package and class pair
			// written through here.
			synchronized (this) {
				dbw.delete("laucher", "package = ? and activity = ?",
						new String[] { packageName, className });
			}

			if (enable) {
				ContentValues cv = new ContentValues();
				cv.put("package", packageName);
				cv.put("activity", className);
				synchronized (this) {
					dbw.insert("laucher", null, cv);
				}
			}

		}
		return set;
	}

	/**
	 * Returns null rather than an empty list when nothing is recorded, and fills in only package
	 * and class names.
	 */
	public List getLaunchedActivities() {
		List infos = null;
		SQLiteDatabase db = this.dbHelper.getReadableDatabase();
		Cursor cursor;
		synchronized (this) {
			cursor = db.rawQuery("select * from laucher", null);
		}
		if (cursor != null && cursor.getCount() > 0) {
			int p = cursor.getColumnIndex("package");
			int a = cursor.getColumnIndex("activity");
			infos = new ArrayList();
			while (cursor.moveToNext()) {
				ActivityInfo info = new ActivityInfo();
				info.packageName = cursor.getString(p);
				info.className = cursor.getString(a);
				infos.add(info);
				DebugLog.debug("DisableManager",
						"get launched activity " + info.packageName + ","
								+ info.className + "," + info.labelResId + ","
								+ info.iconResId);
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return infos;
	}

	public List getDisabledActivities() {
		List infos = null;
		SQLiteDatabase db = this.dbHelper.getReadableDatabase();
		// The join keeps only packages with status 0, the value disablePackage stores, and yields
		// one item per stored activity.
		Cursor cursor = db
				.rawQuery(
						"select * from package inner join activity on _id=package_id where status=0",
						null);
		if (cursor != null && cursor.getCount() > 0) {
			int p = cursor.getColumnIndex("package");
			int a = cursor.getColumnIndex("activity");
			int l = cursor.getColumnIndex("label");
			int i = cursor.getColumnIndex("icon");
			infos = new ArrayList();
			while (cursor.moveToNext()) {
				ActivityInfo info = new ActivityInfo();
				info.packageName = cursor.getString(p);
				info.className = cursor.getString(a);
				info.labelResId = cursor.getInt(l);
				info.iconResId = cursor.getInt(i);
				infos.add(info);
				DebugLog.debug("DisableManager",
						"get activity " + info.packageName + ","
								+ info.className + "," + info.labelResId + ","
								+ info.iconResId);
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return infos;
	}

	/**
	 * A package with no row was never handled here, so it counts as enabled.
	 */
	public boolean getStatus(String packagename) {
		boolean enable = true;

		SQLiteDatabase db = this.dbHelper.getReadableDatabase();
		Cursor cursor = null;
		synchronized (this) {
			cursor = db.query("package", null, "package= ?",
					new String[] { packagename }, null, null, null);
		}
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToNext();
			int status = cursor.getInt(cursor.getColumnIndex("status"));
			// Status is stored as 1 for enabled and 0 for disabled.
			enable = status == 1;
			DebugLog.debug("DisableManager", "getStatus " + packagename + ", "
					+ enable);
		}
		if (cursor != null) {
			cursor.close();
		}
		return enable;
	}

	public boolean setPackageState(String packagename, boolean state) {
		return state ? enablePackage(packagename) : disablePackage(packagename);
	}

	/**
	 * The passed context is used rather than the stored application context, since the dialog
	 * needs a window to attach to.
	 */
	public void showHelp(Context context) {
		WebView webview = new WebView(context);
		webview.loadUrl("file:///android_res/raw/help.htm");
		new AlertDialog.Builder(context).setView(webview)
				.setTitle(R.string.help)
				.setPositiveButton(android.R.string.ok, null).create().show();
	}

	/**
	 * Called only after a successful shell state change in disablePackage or enablePackage.
	 */
	private void notifyListeners() {
		for (StateChangeListener listener : listeners) {
			if (listener != null)
				listener.onStateChanged();
		}
	}

	public void addListener(StateChangeListener listener) {
		if (listener != null)
			listeners.add(listener);
	}

	public void removeListener(StateChangeListener listener) {
		// Compares by reference and removes every occurrence, so a listener added twice is fully
		// removed.
		for (Iterator<StateChangeListener> it = listeners.iterator(); it.hasNext();) {
			if (it.next() == listener) {
				it.remove();
			}
		}
	}

}
