package com.dalvalin.appdisablemanager;

import android.content.Context;
import android.content.SharedPreferences;

public class Preferences {
	public static String prefsName = "Perferences";
	public static String sortKey = "sort";
	public static String pageKey = "page";
	
	public static int getSort(Context context)
	{
		SharedPreferences perferences = context.getSharedPreferences(prefsName, 0);
		int sort = perferences.getInt(sortKey, 0);
		return sort;
	}
	
	public static void setSort(Context context, int sort)
	{
		SharedPreferences perferences = context.getSharedPreferences(prefsName, 0);
		SharedPreferences.Editor editor = perferences.edit();
		editor.putInt(sortKey, sort);
		editor.commit();
	}
	
	/**
	 * Each page has its own preferences file named pageKey plus the page number, e.g. page 2 uses
	 * "page2". There sort defaults to 1, unlike the global sort's 0.
	 */
	public static void setPageSort(Context context, int page, int sort)
	{
		SharedPreferences perferences = context.getSharedPreferences(pageKey+page, 0);
		SharedPreferences.Editor editor = perferences.edit();
		editor.putInt(sortKey, sort);
		editor.commit();
	}
	
	public static int getPageSort(Context context, int page)
	{
		SharedPreferences perferences = context.getSharedPreferences(pageKey+page, 0);
		int sort = perferences.getInt(sortKey, 1);
		return sort;
	}
}
