/*
 * Debug messages are written only when debugEnabled is set or the fixed tag is loggable at DEBUG,
 * while errors are always written.
 */
package com.dalvalin.appdisablemanager;

import android.util.Log;

public class DebugLog {
	
	static boolean debugEnabled = false;
	static String tag = "AppDisableManager";
	
	public static void debug(String logTag, String message) {
		if (debugEnabled || Log.isLoggable(tag, Log.DEBUG)) {
			Log.d(logTag, message);
		}
	}
	
	public static void error(String logTag, String message) {
		Log.e(logTag, message);
	}
}
