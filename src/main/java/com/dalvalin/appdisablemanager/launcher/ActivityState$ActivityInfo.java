package com.dalvalin.appdisablemanager.launcher;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Names one launcher activity by package and class. The resource ids travel only in memory.
 */
public class ActivityState$ActivityInfo implements Parcelable {

    public int iconResId;
    public int labelResId;
    public String packageName;
    public String className;

    public ActivityState$ActivityInfo() {
    }

    /**
     * Reads in the same order writeToParcel writes. labelResId and iconResId are not parceled and
     * come back as 0, so AppEntry falls back to the application label and icon.
     */
    private ActivityState$ActivityInfo(Parcel parcel) {
        className = parcel.readString();
        packageName = parcel.readString();
    }

    public ActivityState$ActivityInfo(ActivityState$ActivityInfo activityinfo) {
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
}
