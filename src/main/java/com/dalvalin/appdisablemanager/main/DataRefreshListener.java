/*
 * Callback interface with a single refresh method taking no arguments.
 */
package com.dalvalin.appdisablemanager.main;

public interface DataRefreshListener {

    public void refresh();
}
