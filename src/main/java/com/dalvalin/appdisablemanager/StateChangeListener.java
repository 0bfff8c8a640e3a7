/*
 * Callback fired by DisableManager after a package's enabled state changes.
 */
package com.dalvalin.appdisablemanager;

public interface StateChangeListener {
	void onStateChanged();
}
