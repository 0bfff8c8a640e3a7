/*
 * Holds the display data for one package in the app list: its ApplicationInfo, a label, an icon
 * and whether DisableManager reports it enabled. The label is loaded in the constructor and the
 * icon later by loadIcon. Both fall back, to the package name and the default system icon, while
 * the package's source file is missing, and both are loaded again once the file exists.
 */
package com.dalvalin.appdisablemanager.main;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import com.dalvalin.appdisablemanager.DisableManager;

import java.io.File;

public class AppEntry {
	/**
	 * Path of the package's source file; whether it exists decides between the real and the
	 * fallback label and icon.
	 */
	final File sourceFile;
	ApplicationInfo info;
	String label;
	Drawable icon;
	boolean enabled;
	boolean sourceExists;

	AppEntry(Context context, ApplicationInfo applicationInfo) {
		this.sourceFile = new File(applicationInfo.sourceDir);
		this.info = applicationInfo;
		loadLabel(context);
		enabled = DisableManager.getInstance(context).getStatus(applicationInfo.packageName);
		// Runs only when the system reports the package disabled but DisableManager does not. It
		// is enabled and disabled again, which records it, and the status is reread.
		if (!applicationInfo.enabled && enabled) {
			DisableManager.getInstance(context).enablePackage(applicationInfo.packageName);
			DisableManager.getInstance(context).disablePackage(applicationInfo.packageName);
			enabled = DisableManager.getInstance(context).getStatus(applicationInfo.packageName);
		}
	}

	void loadLabel(Context context) {
		// Loads only when there is no label yet or the last load used the fallback, so a label
		// read from an existing file is kept.
		if (this.label == null || !this.sourceExists) {
			if (!this.sourceFile.exists()) {
				this.sourceExists = false;
				this.label = this.info.packageName;
			} else {
				this.sourceExists = true;
				CharSequence loadedLabel = this.info.loadLabel(context.getPackageManager());
				this.label = loadedLabel != null ? loadedLabel.toString() : this.info.packageName;
			}
		}
	}

	// Returns true when the icon was loaded from the installed package.
	boolean loadIcon(Context context, PackageManager manager) {
		boolean result = false;
		if (this.icon == null) {
			if (this.sourceFile.exists()) {
				this.icon = this.info.loadIcon(manager);
				result = true;
			} else {
				this.sourceExists = false;
				// With the fallback icon, sourceExists stays false, so a later call takes the
				// second branch and loads the real icon once the file exists.
				this.icon = context.getResources().getDrawable(android.R.drawable.sym_def_app_icon);
			}
		} else if (!this.sourceExists) {
			if (this.sourceFile.exists()) {
				this.sourceExists = true;
				this.icon = this.info.loadIcon(manager);
				result = true;
			}
		}
			
		return result;
	}
}
