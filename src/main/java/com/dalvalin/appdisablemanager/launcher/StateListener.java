/*
 * Callback ActivityState calls once entries are loaded, or on registering after loading.
 */
package com.dalvalin.appdisablemanager.launcher;

public interface StateListener {
    public void onStateChanged();
}
