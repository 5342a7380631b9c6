/*
 * Stores order ids in a local SQLite table that has an integer id column and an order id column.
 * save writes a row under an id chosen by the caller, getValues lists every stored order id, and
 * delete removes rows by order id. All of them use the DBHelper built in the constructor.
 */
package com.ixnovio.platform.iab.v3;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixnovio.platform.helper.DBHelper;
import com.ixnovio.platform.helper.KLog;

import java.util.ArrayList;
import java.util.List;

public class IABV3DBStorage {
	private static final String TAG = "IABV3DBStorage";
	private static final String dbName = "kick9_iab_v3_dbstorage.db";
	private String tableName = "iab_v3_storage";
	private DBHelper dbHelper;

	public IABV3DBStorage(Context context) {
		try {
			String sql = "CREATE TABLE IF NOT EXISTS " + tableName + " (id INTEGER PRIMARY KEY AUTOINCREMENT, " +
					"orderid VARCHAR)";
			dbHelper = new DBHelper(context, dbName,
					(int) (System.currentTimeMillis() % 100), tableName, sql);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void save(int id, String orderid) {
		ContentValues args = new ContentValues();
		args.put("id", id);
		args.put("orderid", orderid);
		
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			db.beginTransaction();
			// replace keys on the id primary key. Reusing an id overwrites that row's order id,
			// while the same order id can be stored under several ids.
			db.replace(tableName, null, args);
			db.setTransactionSuccessful();
			db.endTransaction();
		} catch (Exception e) {
			KLog.d(TAG, "save: " + e.toString());
		}
	}

	public List<String> getValues() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query(tableName, new String[] { "*" }, null, null, null, null, null);
		
		try {
			List<String> res = new ArrayList<String>();
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					// Column 1 is orderid, which follows the id column at index 0.
					res.add(cursor.getString(1));
				}
			} else {
				// Returns null for an empty table and on any read failure, never an empty list.
				res = null;
			}
			return res;
		} catch (Exception e) {
			KLog.w(TAG, "query: " + e.getMessage());
			return null;
		} finally {
			cursor.close();
		}
	}

	public void delete(String orderid) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		try {
			int r = db.delete(tableName, "orderid=?", new String[] { orderid });

			// orderid is not unique here, so r can exceed 1, and the log fires for any count other
			// than exactly one.
			if (1 != r) {
				KLog.d(TAG, "delete: didn't delete any rows for:" + orderid);
			}
		} catch (Exception e) {
			KLog.w(TAG, "delete:" + e.getMessage());
		}
	}

}
