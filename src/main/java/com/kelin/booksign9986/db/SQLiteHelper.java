/*
 * Creates and versions the app's SQLite database with two tables, each keyed by an auto-increment
 * id. One holds bookmarks (name, address, time) and the other holds download records (name, size,
 * save path).
 */
package com.kelin.booksign9986.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库：书签表 favorites 与下载记录表 download
 */
public class SQLiteHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "booksign.db";
	private static final int DB_VERSION = 1;

	public SQLiteHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE favorites (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, url TEXT, time INTEGER)");
		db.execSQL("CREATE TABLE download (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, size INTEGER, save_path TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops both tables and recreates them, so all stored bookmarks and
		// download records are lost on an upgrade.
		db.execSQL("DROP TABLE IF EXISTS favorites");
		db.execSQL("DROP TABLE IF EXISTS download");
		onCreate(db);
	}
}
