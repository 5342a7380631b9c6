/*
 * Reads and writes string, long and int values in one private SharedPreferences file named by
 * PREFS_NAME, and holds the key names callers pass in. Every method fetches that file from the
 * given Context before using it, so no setup call is needed and any Context of the app works.
 * Writes go through commit(), which writes synchronously, and its boolean result is ignored.
 * clearPreference blanks the login values and the cached request data in one commit.
 */
package com.ixnovio.platform.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.ixnovio.platform.dashboard.gamelist.BannerRequestModel;
import com.ixnovio.platform.dashboard.gamelist.GameListRequestModel;
import com.ixnovio.platform.dashboard.profile.ProfileRequestModel;
import com.ixnovio.platform.dashboard.profile.secondary.MessageDetailRequestModel;
import com.ixnovio.platform.dashboard.profile.secondary.MessageRequestModel;
import com.ixnovio.platform.dashboard.profile.secondary.cschat.CsChatRequestModel;
import com.ixnovio.platform.dashboard.recharge.ProductRequestModel;
import com.ixnovio.platform.dashboard.recharge.secondary.RechargeHistoryRequestModel;

public class PreferenceUtils {
	/**
	 * Shared by all methods but reassigned on every call, so it only ever holds the last file
	 * fetched; no method reads it without setting it first.
	 */
	private static SharedPreferences prefs;

	public static final String PREFS_NAME = "com.ixnovio.platform";
	
	public static final String PREFS_APP_ID = "app_id";
	public static final String PREFS_USER_ID = "user_id";
	public static final String PREFS_NICKNAME = "nickname";
	public static final String PREFS_MESSAGE = "message";
	public static final String PREFS_THUMB = "thumb";
	public static final String PREFS_LOGIN_TOKEN = "login_token";
	public static final String PREFS_TOKEN_EXPIRE_TIME = "token_expire_time";
	public static final String PREFS_PID = "pid";
	public static final String PREFS_REGION = "region";
	public static final String PREFS_EMAIL = "email";
	public static final String PREFS_PASSWORD = "password";
	public static final String BIND_TIME = "bind_time";
	
	public static final String PREFS_IS_FIRST_CLICK = "is_first_click";
	
	//People的存储
	public static final String PREFS_PEOPLE_ZONEID = "gameServerId";
	public static final String PREFS_PEOPLE_ZONENAME = "gameServerName";
	public static final String PREFS_PEOPLE_ROLEID = "gameRoleId";
	public static final String PREFS_PEOPLE_ROLENAME = "gameRoleName";
	public static final String PREFS_PEOPLE_ROLELEVEL="gameRoleLevel";
	
	//facebook
	public static final String PREFS_FACEBOOK_DETAIL = "facebook_detail";
	//Google plus
	public static final String PREFS_GOOGLEPLUS_DETAIL = "googleplus_detail";
	public static final String PREFS_IS_GOOGLEPLUS_LOGINED = "is_googleplus_logined";

	//charge orphan data
	public static final String PREFS_CHARGE_ORPHAN_DATA = "charge_orphan_data";
	
	
	public static final String PREFS_FACEBOOK_BIND_CANCEL_TAG = "facebookBindCancelTag";
	
	public static final String PREFS_SERVER_MODE = "server_mode";
	
	/**
	 * Returns the same as loadString: the stored string for key, or defValue when the key is
	 * absent.
	 */
	public static String loadStringOutGame(Context context,String key,
			String defValue){
		prefs=context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return prefs.getString(key, defValue);
		
	}
	
	/**
	 * Overwrites any earlier value for key and blocks until the write is done, since commit() is
	 * used rather than apply().
	 */
	public static void saveString(Context context, String key, String val) {
		prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putString(key, val);
		editor.commit();
	}
	
	public static String loadString(Context context, String key,
			String defValue) {
		prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String pref = prefs.getString(key, defValue);
		return pref;
	}

	public static void saveLong(Context context, String key, long value) {
		prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putLong(key, value);
		editor.commit();
	}

	/**
	 * The third argument is the default returned when key is missing, not a value to store.
	 */
	public static long loadLong(Context context, String key, long value) {
		prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return prefs.getLong(key, value);

	}

	public static void saveInt(Context context, String key, int value) {
		prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	/**
	 * As with loadLong, value is only the fallback for a missing key.
	 */
	public static int loadInt(Context context, String key, int value) {
		prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return prefs.getInt(key, value);
	}

	/**
	 * Writes an empty string to each listed key instead of removing it, so afterwards loadString
	 * returns "" rather than its default for these keys. Keys not listed here, such as email,
	 * password, region and server mode, keep their values.
	 */
	public static void clearPreference(Context context){
		prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putString(PREFS_APP_ID, "");
		editor.putString(PREFS_USER_ID, "");
		editor.putString(PREFS_NICKNAME, "");
		editor.putString(PREFS_MESSAGE, "");
		editor.putString(PREFS_THUMB, "");
		editor.putString(PREFS_LOGIN_TOKEN, "");
		editor.putString(PREFS_TOKEN_EXPIRE_TIME, "");
		editor.putString(PREFS_PID, "");
		
		//clear cache data
		editor.putString(new BannerRequestModel().getPath(), "");
		// These keys are whatever each request model's getPath() returns, so a new cached request
		// model must be added to this list to be cleared as well.
		editor.putString(new GameListRequestModel().getPath(), "");
		editor.putString(new CsChatRequestModel().getPath(), "");
		editor.putString(new MessageDetailRequestModel().getPath(), "");
		editor.putString(new MessageRequestModel().getPath(), "");
		editor.putString(new ProfileRequestModel().getPath(), "");
		editor.putString(new ProductRequestModel().getPath(), "");
		editor.putString(new RechargeHistoryRequestModel().getPath(), "");
		
		// All the blanks land in one commit, so other readers never see a half-cleared login.
		editor.commit();
	}
}
