/*
 * Creates the version 1 SQLite schema that DisableManager reads and writes: packages with a status
 * flag, their launcher activities, and recorded launched activities.
 */
package com.dalvalin.appdisablemanager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

	public DatabaseHelper(Context context) {
		super(context, "disable.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// activity rows point at package._id through package_id, while laucher rows are keyed by
		// package name instead.
		db.execSQL("create table package(_id INTEGER PRIMARY KEY AUTOINCREMENT, package varchar(100), status boolean)");
		db.execSQL("create table activity(package_id INTEGER, activity varchar(100), label INTEGER, icon INTEGER)");
		
		db.execSQL("create table laucher(activity varchar(100), package varchar(100))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Nothing to upgrade.
	}

}
