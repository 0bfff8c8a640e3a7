package com.dalvalin.appdisablemanager.main;

import java.util.Comparator;

public class AppNameComparator implements Comparator {

	public AppNameComparator() {
	}

	public int compare(Object appEntry1, Object appEntry2) {
		return compareByLabel((AppEntry) appEntry1, (AppEntry) appEntry2);
	}

	/**
	 * Null labels sort first: (null, "Maps") gives -1 and (null, null) gives 0. Case is ignored,
	 * so "maps" and "Maps" compare equal.
	 */
	public int compareByLabel(AppEntry appEntry1, AppEntry appEntry2) {
		int result = 0;
		if (appEntry2.label == null)
			result = appEntry1.label == null ? 0 : 1;
		else if (appEntry1.label == null)
			result = -1;
		else
			result = appEntry1.label.compareToIgnoreCase(appEntry2.label);

		return result;
	}
}
