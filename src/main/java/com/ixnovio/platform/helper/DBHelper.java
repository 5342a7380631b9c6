/*
 * Keeps one table in a SQLite database: onCreate and each writable onOpen run createSql, and
 * version changes do nothing.
 */
package com.ixnovio.platform.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens a storage's database and makes sure the storage's table is in it. The callers derive the
 * version from a user id or the clock, so a version change keeps the data as it is, and each
 * opening creates the table if it is not there yet.
 */
public class DBHelper extends SQLiteOpenHelper {

	private static final String TAG = "DBHelper";

	private final String tableName;

	private final String createSql;

	/**
	 * A version below 1, which SQLite does not take, opens as version 1.
	 */
	public DBHelper(Context context, String dbName, int version, String tableName, String createSql) {
		super(context, dbName, null, Math.max(1, version));
		this.tableName = tableName;
		this.createSql = createSql;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		KLog.d(TAG, "create " + tableName);
		db.execSQL(createSql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Overriding with an empty body matters: SQLiteOpenHelper's default onDowngrade throws, so a
	 * lower version than last time would fail the opening.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		// Repeated on each writable opening, so createSql must succeed on a table that already
		// exists; a read-only database cannot take it.
		if (!db.isReadOnly()) {
			db.execSQL(createSql);
		}
	}
}
