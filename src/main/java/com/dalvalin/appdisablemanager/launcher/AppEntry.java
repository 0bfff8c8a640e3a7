/*
 * Wraps one disabled launcher activity with a display label and icon that are loaded lazily from
 * the target package. The constructor resolves the package's ApplicationInfo and APK path, and
 * sets loadFailed when the package is unknown. loadLabel and loadIcon read resources through a
 * package context. When the APK file is gone they fall back to the package name or the default app
 * icon. installed records whether the APK was found on the last load, so a later reload retries
 * entries that were missing.
 */
package com.dalvalin.appdisablemanager.launcher;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import java.io.File;

public class AppEntry {
    ApplicationInfo appInfo;
    File apkFile;
    public ActivityState.ActivityInfo info;
    public Drawable icon;
    public String label;
    PackageManager packageManager;
    /**
     * Set when the constructor's lookup fails; appInfo and apkFile then stay null, so loadLabel
     * and loadIcon need an entry where this is false.
     */
    boolean loadFailed = false;
    boolean installed;

    AppEntry(Context context, ActivityState.ActivityInfo aInfo) {

        info = aInfo;
        packageManager = context.getPackageManager();
        try {
            // Flags 0 asks only for the basic ApplicationInfo; its sourceDir gives the APK path
            // that later exists() checks use.
            appInfo = packageManager.getApplicationInfo(info.packageName,
                    0);
            apkFile = new File(appInfo.sourceDir);

        } catch (PackageManager.NameNotFoundException e) {

            e.printStackTrace();
            loadFailed = true;
        }


    }

    /**
     * Runs when no label exists yet or the APK was missing last time. A missing APK gives the
     * package name as the label. Otherwise a non-zero labelResId is read from the package's own
     * resources, and if it is zero ApplicationInfo.loadLabel is used. loadLabel is also the
     * fallback when the package context cannot be created.
     */
    void loadLabel(Context context) {
        if (this.label == null || !installed) {
            if (!apkFile.exists()) {
                installed = false;
                this.label = info.packageName;

            } else {
                installed = true;

                try {
                    // CONTEXT_IGNORE_SECURITY with CONTEXT_INCLUDE_CODE gives a context whose
                    // resources belong to the other package.
                    Context packageContext = context.createPackageContext(info.packageName, Context.CONTEXT_IGNORE_SECURITY
                            | Context.CONTEXT_INCLUDE_CODE);

                    if (info.labelResId != 0) {
                        this.label = packageContext.getResources().getString(info.labelResId);

                    } else {
                        CharSequence label = appInfo.loadLabel(context.getPackageManager());
                        this.label = label != null ? label.toString() : appInfo.packageName;
                    }


                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    CharSequence label = appInfo.loadLabel(context.getPackageManager());
                    this.label = label != null ? label.toString() : appInfo.packageName;
                }


            }
        }
    }

    /**
     * Returns true only when a drawable was loaded from the package on this call. On the first
     * load, a missing APK gives the system default icon and false; otherwise it uses iconResId, or
     * the application icon when iconResId is 0. Later, if the APK was missing and is back, only a
     * non-zero iconResId replaces the icon. Installed entries that already have an icon are left
     * untouched and return false.
     */
    boolean loadIcon(Context context, PackageManager manager) {
        boolean state = false;

        if (icon == null) {
            if (!apkFile.exists()) {
                installed = false;
                icon = context.getResources().getDrawable(android.R.drawable.sym_def_app_icon);
            } else {
                try {
                    Context packageContext = context.createPackageContext(info.packageName, Context.CONTEXT_IGNORE_SECURITY
                            | Context.CONTEXT_INCLUDE_CODE);

                    int iconId = 0;
                    if (info.iconResId != 0) {
                        iconId = info.iconResId;
                    } else {
                        iconId = packageContext.getApplicationInfo().icon;
                    }

                    icon = packageContext.getResources().getDrawable(iconId);
                    state = true;
                } catch (PackageManager.NameNotFoundException e) {
                    state = false;
                    e.printStackTrace();
                }

            }
        } else if (!installed) {
            if (apkFile.exists()) {
                installed = true;

                try {
                    Context packageContext = context.createPackageContext(info.packageName, Context.CONTEXT_IGNORE_SECURITY
                            | Context.CONTEXT_INCLUDE_CODE);

                    if (info.iconResId != 0) {
                        icon = packageContext.getResources().getDrawable(info.iconResId);
                        state = true;
                    } else {
                        state = false;
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    state = false;
                    e.printStackTrace();
                }

            }
        } else {
            state = false;
        }

        return state;
    }

}
