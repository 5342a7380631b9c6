/*
 * Persists customer-service chat messages for one user in a SQLite table whose name carries the
 * uid, opened through DBHelper with a schema keyed on the message id. save upserts one row per id,
 * getValues reads pages of rows walking backward from a given id and turns them into CsChatModel
 * entries sorted by ascending id, and delete removes a row by id. Every method goes through
 * dbHelper, so the constructor must have succeeded first.
 */
package com.ixnovio.platform.dashboard.profile.secondary.cschat;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixnovio.platform.helper.DBHelper;
import com.ixnovio.platform.helper.KLog;

import java.util.HashSet;
import java.util.Set;
import java.util.TreeMap;

public class CSChatDBStorage {
    private static final String TAG = "CSChatDBStorage";
    private static final String dbName = "kick9_dbstorage.db";
    private String tableName = "cs_chat_storage";
    private DBHelper dbHelper;

    public CSChatDBStorage(Context context, String uid) {
        // Suffixing the uid gives each account its own table inside the one database file, e.g.
        // uid 12345 uses cs_chat_storage_12345.
        tableName = tableName + "_" + uid;
        try {
            // The schema version comes from the uid: 12345 % 100 + 1 = 46, so a non-negative uid
            // yields 1 to 100. A uid that is not a number makes Long.valueOf throw, the catch
            // prints it and dbHelper stays null.
            int version = (int)(Long.valueOf(uid) % 100L + 1L);
            dbHelper = new DBHelper(context, dbName, version, tableName, "CREATE TABLE IF NOT EXISTS " + tableName + " (id INTEGER, is_image INTEGER, thumb TEXT, content TEXT, who INTEGER, time TEXT" + ", " + "PRIMARY KEY (id))");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void save(int id, boolean isImage, String thumb, String content, boolean isComMsg, String time){
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("is_image", isImage?1:0);
        values.put("thumb", thumb);
        values.put("content", content);
        values.put("who", isComMsg?1:0);
        values.put("time", time);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            db.beginTransaction();
            // replace inserts the row or, when the id primary key already exists, overwrites it,
            // so saving the same id twice leaves one row with the latest values.
            db.replace(tableName, null, values);
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception ex) {
            KLog.d(TAG, "save: " + ex.toString());
        }
    }

    public String getValue(String id) {
        String value = null;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query(
                tableName,
                new String[] {"id", "is_image", "thumb", "content", "who", "time"},
                "id = ?", new String[]{id}, null, null, null);
        try {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                value = cursor.getString(0);
            }
        } catch (Exception e) {
            KLog.w(TAG, "query: "+ e.getMessage());
        } finally {
            cursor.close();
        }
        return value;
    }

    public TreeMap<Integer, CsChatModel> getValues(int id, int limit) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor;
        // A negative id asks for the newest page; otherwise only ids strictly below it are read,
        // so passing the smallest id already shown loads the next older page. With ids 1 to 30 and
        // limit 10, getValues(-1, 10) gives 21 to 30 and getValues(21, 10) gives 11 to 20.
        if(id < 0) {
            cursor = db.query(tableName, new String[]{"*"}, null, null, null, null, "id desc", "0," + limit);
        }
        else {
            cursor = db.query(tableName, new String[]{"id", "is_image", "thumb", "content", "who", "time"}, "id < ?", new String[]{String.valueOf(id)}, null, null, "id desc", "0," + limit);
        }
        try{
            if (cursor.getCount() > 0) {
                // Rows arrive newest first, but TreeMap keeps its keys ascending, so the returned
                // page reads oldest to newest.
                TreeMap<Integer, CsChatModel> table=new TreeMap<Integer,CsChatModel>();
                while(cursor.moveToNext()){
                    int id_ = cursor.getInt(cursor.getColumnIndex("id"));
                    int is_image_ = cursor.getInt(cursor.getColumnIndex("is_image"));
                    String thumb_ = cursor.getString(cursor.getColumnIndex("thumb"));
                    String content_ = cursor.getString(cursor.getColumnIndex("content"));
                    int who_ = cursor.getInt(cursor.getColumnIndex("who"));
                    String time_ = cursor.getString(cursor.getColumnIndex("time"));
                    CsChatModel model = new CsChatModel();
                    model.setImage(is_image_ == 1);
                    model.setDate(time_);
                    model.setMsgType(who_ == 1);
                    // For image rows the thumb column becomes the text, which the adapter loads as
                    // an image URL; other rows use content. who == 1 marks a customer-service
                    // message.
                    model.setText(is_image_ == 1?thumb_:content_);
                    model.setName(who_ == 1?"CS":"You");
                    table.put(id_,model);
                }

                return table;
            }
        } catch (Exception e) {
            KLog.w(TAG, "query: " + e.getMessage());
        } finally {
            cursor.close();
        }
        // Null, not an empty map, signals that no rows matched or reading failed.
        return null;
    }

    public Set<String> getKeys(String type){
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = null;
        Set<String> result = new HashSet<String>();
        try {
            cursor = db.query(tableName, new String[] {"key"}, "type = ? ", new String[]{type}, null, null, null);
            if (cursor.moveToFirst()) {
                do{
                    String newString = cursor.getString(0);
                    result.add(newString);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            KLog.w(TAG, "query: "+ e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    public void delete(String id){
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            // delete returns the number of removed rows; anything but exactly one, including zero
            // for an absent id, is only logged.
            if(db.delete(tableName, "id=?", new String[]{id}) != 1L) {
                KLog.d(TAG, "delete: didn't delete any rows for:"+id);
            }
        } catch (Exception ex) {
            KLog.w(TAG, "delete:" + ex.getMessage());
        }
    }
}
