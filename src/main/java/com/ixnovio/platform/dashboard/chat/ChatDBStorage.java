/*
 * Stores chat messages for one user in a SQLite table named after that user's id. All users share
 * one database file. The constructor derives the table name and the database version from the uid
 * and hands the CREATE TABLE statement to DBHelper. save inserts or overwrites a row by id.
 * getValues pages older messages back as ChatModel objects keyed by id. getValue, getKeys and
 * delete work on single keys.
 */
package com.ixnovio.platform.dashboard.chat;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixnovio.platform.helper.DBHelper;
import com.ixnovio.platform.helper.KLog;

import java.util.HashSet;
import java.util.Set;
import java.util.TreeMap;

public class ChatDBStorage {
	private final static String TAG = "ChatDBStorage";
	private static final String dbName = "kick9_db_chatstorage.db";
	private  String tableName = "chat_storage";
	private DBHelper dbHelper;

	public ChatDBStorage(Context context, String uId) {
		// Example: uid "12345" gives the table "chat_storage_12345".
		tableName = tableName+"_"+uId;
		// Example: uid "12345" gives 12345 % 100 + 1 = 46. A non-numeric uid throws in
		// Long.valueOf; the exception is caught and printed and dbHelper stays unset.
		try {
			// the database version is derived from the user id
			dbHelper = new DBHelper(context, dbName, (int)((Long.valueOf(uId))%100+1), tableName,
					"CREATE TABLE IF NOT EXISTS " + tableName
							+ " (id INTEGER, "
							+ "is_image INTEGER, "
							+ "thumb TEXT, "
							+ "content TEXT, "
							+ "who INTEGER, "
							+ "time TEXT, "
							+ "title TEXT, "
							+ "imgurl TEXT, "
							+ "url TEXT,"
							+ "icon_url TEXT, "
							+ "nickname TEXT,"
							+ "uid TEXT,"
							+ "PRIMARY KEY (id))");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * replace overwrites any row with the same id; the id is stored in the INTEGER column.
	 */
	public void save(double id, boolean is_image, String thumb,
					 String content, int msgType, String time,
					 String title, String imgurl, String url, String icon_url,
					 String nickname, String uid) {
		ContentValues values = new ContentValues();
		values.put("id", id);
		// Booleans are stored as 1 or 0, and getValues maps 1 back to true.
		values.put("is_image", is_image == true ? 1 : 0);
		values.put("thumb", thumb);
		values.put("content", content);
		// The message type goes into the "who" column, which getValues later uses to pick the
		// sender label.
		values.put("who", msgType);
		values.put("time", time);
		values.put("title", title);
		values.put("imgurl", imgurl);
		values.put("url", url);
		values.put("icon_url",icon_url);
		values.put("nickname",nickname);
		values.put("uid",uid);

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			db.beginTransaction();
			// Runs inside a transaction. Errors are only logged, so the caller gets no signal that
			// the save failed.
			db.replace(tableName, null, values);
			db.setTransactionSuccessful();
			db.endTransaction();
		} catch (Exception e) {
			KLog.d(TAG, "save: " + e.toString());
		}
	}

	/**
	 * Looks up the row whose id equals key and returns column 0, which is the id itself as text.
	 * Returns null when no row matches or the query fails.
	 */
	public String getValue(String key) {
		String value = null;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor c = db.query(tableName,
				new String[] {"id", "is_image", "thumb", "content", "who",
						"time", "title", "imgurl", "url", "icon_url", "nickname" },
				"id = ?", new String[] { key }, null, null, null);
		try {
			if (c.getCount() > 0) {
				c.moveToFirst();
				return c.getString(0);
			}
		} catch (Exception e) {
			KLog.w(TAG, "query: " + e.getMessage());
		} finally {
			c.close();
		}
		return value;
	}

	/**
	 * A negative chatId returns the newest limit rows. Otherwise it returns up to limit rows with
	 * id below chatId, so passing the oldest loaded id fetches the previous page. Example: ids 1
	 * to 10, chatId 8, limit 3 selects 7, 6, 5. The TreeMap then iterates them in ascending order
	 * 5, 6, 7. Returns null when nothing matches or the query fails.
	 */
	public TreeMap<Double, ChatModel> getValues(int chatId, int limit) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor c;
		if (chatId < 0) {
			// The limit string "0,<limit>" means offset 0, at most limit rows.
			c = db.query(tableName, new String[] { "*" }, null, null, null, null,
					"id desc", "0," + limit);
		} else {
			c = db.query(tableName, new String[] { "id", "is_image", "thumb",
					"content", "who", "time", "title", "imgurl", "url",
					"icon_url", "nickname", "uid"}, "id < ?",
					new String[] { String.valueOf(chatId) }, null, null,
					"id desc", "0," + limit);
		}
		try {
			if (c.getCount() > 0) {
                TreeMap<Double, ChatModel> table = new TreeMap<Double, ChatModel>();
				while(c.moveToNext()) {
					// The id is read as an int, so any fractional part stored through save's
					// double is dropped here.
					int id = c.getInt(c.getColumnIndex("id"));
				    int is_image = c.getInt(c.getColumnIndex("is_image"));
					String thumb = c.getString(c.getColumnIndex("thumb"));
					String content = c.getString(c.getColumnIndex("content"));
					int who = c.getInt(c.getColumnIndex("who"));
					String time = c.getString(c.getColumnIndex("time"));
					String icon_url = c.getString(c.getColumnIndex("icon_url"));
					String nickname = c.getString(c.getColumnIndex("nickname"));
					String uid = c.getString(c.getColumnIndex("uid"));
					String title = c.getString(c.getColumnIndex("title"));
					String imgurl = c.getString(c.getColumnIndex("imgurl"));
					String url = c.getString(c.getColumnIndex("url"));
					ChatModel system_model = new ChatModel();
					system_model.setImage(is_image==1?true:false);
					system_model.setDate(time);
					system_model.setMsgType(who);

					// image messages show the thumbnail, others the text content
					system_model.setText(is_image == 1 ? thumb : content);
					// who equal to 1 is labelled "CS"; every other value is labelled "You".
					system_model.setName(who == 1 ? "CS" : "You");
					system_model.setTitle(title);
					system_model.setImgUrl(imgurl);
					system_model.setUrl(url);
					system_model.setChatId(id);
					system_model.setIconUrl(icon_url);
					system_model.setUid(uid);
					system_model.setUserName(nickname);
                    // The map key is the int id widened to a Double, which makes the TreeMap order
                    // rows by ascending id.
                    table.put(Double.parseDouble(id+""), system_model);
				}
				return table;
			}
		} catch (Exception e) {
			KLog.w(TAG, "query: " + e.getMessage());
		} finally {
			c.close();
		}
		return null;
	}

	/**
	 * Collects the first column of rows whose "type" column equals type. Returns an empty set when
	 * nothing matches or the query throws.
	 */
	public Set<String> getKeys(String type) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor c = null;
		Set<String> result = new HashSet<String>();
		try {
			c = db.query(tableName, new String[] { "key" }, "type = ? ",
					new String[] { type }, null, null, null);
			if (c.moveToFirst()) {
				do {
					result.add(c.getString(0));
				} while (c.moveToNext());
			}
		} catch (Exception e) {
			KLog.w(TAG, "query: " + e.getMessage());
		} finally {
			if (c != null)
				c.close();
		}
		return result;
	}

	public void delete(String key) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			// delete the record with this id
			long rows = db.delete(tableName, "id=?", new String[] { key });
			// Any count other than exactly one row, including zero, is logged.
			if (rows != 1L)
				KLog.d(TAG, "delete: didn't delete any rows for:" + key);
		} catch (Exception e) {
			KLog.w(TAG, "delete:" + e.getMessage());
		}
	}
}
