package com.dalvalin.appdisablemanager;

import android.content.Context;
import android.content.SharedPreferences;

public class Preferences {
	public static String prefsName = "Perferences";
	public static String sortKey = "sort";
	public static String pageKey = "page";
	
	public static int getSort(Context context)
	{
		SharedPreferences preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		int sort = preferences.getInt(sortKey, 0);
		return sort;
	}
	
	public static void setSort(Context context, int sort)
	{
		SharedPreferences preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(sortKey, sort);
		editor.commit();
	}
	
	/**
	 * Each widget key has its own preferences file named pageKey plus the key, e.g. key 2 uses
	 * "page2". There the page is kept under sortKey and defaults to 1.
	 */
	public static void setPage(Context context, int key, int page)
	{
		SharedPreferences preferences = context.getSharedPreferences(pageKey+key, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(sortKey, page);
		editor.commit();
	}
	
	public static int getPage(Context context, int key)
	{
		SharedPreferences preferences = context.getSharedPreferences(pageKey+key, Context.MODE_PRIVATE);
		int page = preferences.getInt(sortKey, 1);
		return page;
	}
}
