/*
 * Stores effect records (kid, key, url, extr) in a local SQLite table through DBHelper. The
 * constructor must succeed before save, getValues, qurryOne or delete are called, since each of
 * them reads dbHelper. save writes a row inside a transaction, getValues reads every row back into
 * EffectModel objects, qurryOne counts rows with a given kid, and delete removes rows by kid.
 */
package com.ixnovio.platform.dashboard.chat.snow;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixnovio.platform.helper.DBHelper;
import com.ixnovio.platform.helper.KLog;

import java.util.ArrayList;
import java.util.List;

public class EffectDBStorage {
	private static final String TAG = "EffectDBStorage";
	private DBHelper dbHelper;
	private   static final String dbName = "kick9_effect_dbstorage.db";
	private String tableName = "effect_storage";

	public EffectDBStorage(Context context, String uid) {
		try {

			// The database version comes from the uid: "12345" gives 12345 % 100 + 1 = 46. A uid
			// that is not a number throws here, the exception is only printed, and dbHelper stays
			// null.
			dbHelper = new DBHelper(context, dbName, (int) (Long.valueOf(uid)%100 + 1),tableName,
					"CREATE TABLE IF NOT EXISTS "+tableName+" (id INTEGER PRIMARY KEY AUTOINCREMENT, kid TEXT, key TEXT, url TEXT, extr TEXT)");
		} catch (Exception e) {
			e.printStackTrace();

		}

	}

	public void save(EffectModel model) {

		ContentValues values = new ContentValues();
		values.put("kid", model.getKid());
		values.put("key", model.getKeyWord());
		values.put("url", model.getUrl());
		values.put("extr", model.getExtr());
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			db.beginTransaction();
			// Only the autoincrement id is unique in the table statement and it is never set, so
			// replace adds a new row on each call rather than overwriting one with the same kid.
			db.replace(tableName, null, values);
			db.setTransactionSuccessful();
			db.endTransaction();
		} catch (Exception e) {
			KLog.d(TAG, "save: " + e.toString());
		}

	}
	

	/**
	 * 数据库查询 所有特效，无记录或出错时返回null
	 * 
	 * @return
	 */
	public List<EffectModel> getValues() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = null;
		cursor = db.query(tableName, new String[] { "*" }, null, null,
				null, null, null);

		try {
			List<EffectModel> users = new ArrayList<EffectModel>();
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					// Columns are read by name, so their order in the table does not matter.
					String kid = cursor.getString(cursor.getColumnIndex("kid"));
					String key = cursor.getString(cursor.getColumnIndex("key"));
					String url = cursor.getString(cursor.getColumnIndex("url"));
					String extr = cursor.getString(cursor.getColumnIndex("extr"));
					EffectModel model = new EffectModel();
					model.setExtr(extr);
					model.setKeyWord(key);
					model.setKid(kid);
					model.setUrl(url);
					users.add(model);
				}
			} else {
				return null;
			}

			return users;
		} catch (Exception ex) {
			KLog.w(TAG, "effect DB query: " + ex.getMessage());
		} finally {
			cursor.close();
		}
		return null;

	}
	
	public int qurryOne(String kid) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = null;
		
		cursor = db.query(tableName, new String[] { "id","kid", "key", "url","extr" }, "kid = ?",
				new String[] { kid }, null, null, null);

		try {
			List<EffectModel> users = new ArrayList<EffectModel>();
			// Full models are built only to be counted; the result is the number of rows whose kid
			// matches, and 0 when none match or the query fails.
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					String kid1 = cursor.getString(cursor.getColumnIndex("kid"));
					String key = cursor.getString(cursor.getColumnIndex("key"));
					String url = cursor.getString(cursor.getColumnIndex("url"));
					String extr = cursor.getString(cursor.getColumnIndex("extr"));
					EffectModel modle =  new EffectModel(kid1, key, url,extr);
					users.add(modle);
				}
			} 

			return users.size();
		} catch (Exception ex) {
			KLog.w(TAG, "effect DB query: " + ex.getMessage());
		} finally {
			cursor.close();
		}
		
	return 0;
	}

	public void delete(String orderid) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		try {
			int count = db.delete(tableName, "kid=?", new String[] { orderid });
			// Any count other than one is logged, including when several rows share the kid and
			// all of them are removed.
			if (count != 1) {
				KLog.d(TAG, "delete: didn't delete any rows for:" + orderid);
			}
		} catch (Exception ex) {

			KLog.w(TAG, "delete:" + ex.getMessage());
		}
	}

}
