/*
 * Keeps Amazon in-app purchase orders in a local SQLite table whose primary key is the order id.
 * save inserts or overwrites a row, getValues reads every row back as AmazonOrderModel objects,
 * and delete removes one row by order id. All three go through the DBHelper created in the
 * constructor, so it has to exist before any of them is called.
 */
package com.ixnovio.platform.iab.amazon;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixnovio.platform.helper.DBHelper;
import com.ixnovio.platform.helper.KLog;

import java.util.HashMap;

public class AmazonIAPDBStorage {
	private static final String TAG = "AmazonIAPDBStorage";
	private static final String dbName = "kick9_amazon_dbstorage.db";
	private String tableName = "amazon_storage";
	private DBHelper dbHelper;

	public AmazonIAPDBStorage(Context context) {
		try {
			String sql = "CREATE TABLE IF NOT EXISTS " + tableName + " (orderid VARCHAR PRIMARY KEY, " +
					"receipt VARCHAR, uid VARCHAR, market VARCHAR, sku VARCHAR)";
			// The version argument comes from the clock and falls between 0 and 99 on each
			// construction.
			dbHelper = new DBHelper(context, dbName,
					(int) (System.currentTimeMillis() % 100), tableName, sql);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void save(String orderid, String receipt, String uid, String market, String sku) {
		ContentValues args = new ContentValues();
		args.put("orderid", orderid);
		args.put("receipt", receipt);
		args.put("uid", uid);
		args.put("market", market);
		args.put("sku", sku);
		
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			db.beginTransaction();
			// replace overwrites any row with the same orderid primary key, so saving one order
			// twice keeps only the latest values.
			db.replace(tableName, null, args);
			db.setTransactionSuccessful();
			db.endTransaction();
		} catch (Exception e) {
			KLog.d(TAG, "save: " + e.toString());
		}
	}

	public HashMap<String, AmazonOrderModel> getValues() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query(tableName, new String[] { "*" }, null, null, null, null, null);
		
		try {
			HashMap<String, AmazonOrderModel> res = new HashMap<String, AmazonOrderModel>();
			if (cursor.getCount() > 0) {
				// Column indexes follow the CREATE TABLE order: 0 orderid, 1 receipt, 2 uid, 3
				// market, 4 sku.
				while (cursor.moveToNext()) {
					String receipt = new String(cursor.getString(1));
					AmazonOrderModel order = new AmazonOrderModel();
					order.setOrderId(cursor.getString(0));
					order.setReceipt(receipt);
					order.setUid(cursor.getString(2));
					order.setMarket(cursor.getString(3));
					order.setSku(cursor.getString(4));
					// The map is keyed by receipt, not by order id, so if two rows share a receipt
					// only the later one is kept.
					res.put(receipt, order);
				}
			} else {
				// An empty table yields null rather than an empty map, and so does any read
				// failure, so callers must check for null.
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

			// Because orderid is the primary key, r is 0 or 1, and the log fires only when no row
			// matched.
			if (1 != r) {
				KLog.d(TAG, "delete: didn't delete any rows for:" + orderid);
			}
		} catch (Exception e) {
			KLog.w(TAG, "delete:" + e.getMessage());
		}
	}

}
