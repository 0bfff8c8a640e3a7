/*
 * Immutable pair of a fragment class and its arguments, kept for one tab.
 */
package com.dalvalin.appdisablemanager.main;

import android.os.Bundle;

final class TabInfo {
    final Class fragmentClass;
    final Bundle args;

    TabInfo(Class clazz, Bundle args) {
        this.fragmentClass = clazz;
        this.args = args;
    }
}
