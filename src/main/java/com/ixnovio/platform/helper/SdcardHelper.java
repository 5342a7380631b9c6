/*
 * Keeps two small text files in a PATH folder at the root of external storage: a debug state
 * string and a saved account pair. Each method builds the path itself and does nothing unless
 * storage is mounted. All exceptions are caught and printed, so callers never get one. The account
 * file name ends with the server-mode value from PreferenceUtils, so each mode has its own file.
 * Save, load and remove must therefore run under the same mode to touch the same file.
 */
package com.ixnovio.platform.helper;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class SdcardHelper {
	public static final String TAG = "SdcardHelper";
	
	public static final String PATH = "com.ixnovio.platform";
	
	public static final String DEBUG_PATH = "debug";
	public static final String ACCOUNT_PATH = "weakaccount_";
	
	public static final String ACCOUNT_SPLIT = "###";
	
	/**
	 * Replaces the whole file content with state; the folder and the file are created first when
	 * missing.
	 */
	public static void saveDebugState(Context context, String state){
		try{
			String path = Environment.getExternalStorageDirectory() + File.separator + PATH + File.separator;
			String filePath = path + DEBUG_PATH;
			KLog.i(TAG, filePath);
			
			
			if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){ //判断是否具有中央存贮介质
				File resultPath = new File(path);
				File resultFile = new File(filePath);
				if (!resultPath.exists()) {
					resultPath.mkdirs();
				}
				
				if(!resultFile.exists())
					resultFile.createNewFile();
				OutputStreamWriter ow = new OutputStreamWriter(new FileOutputStream(resultFile));
				KLog.i(TAG, state);
				ow.write(state);
				ow.close();
			
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Joins all lines with their line breaks dropped. It returns null for a missing file, for an
	 * empty one and on any error, so null means there is no usable state.
	 */
	public static String loadDebugState(Context context){
		StringBuffer fileContent = new StringBuffer();
		try{
			String path = Environment.getExternalStorageDirectory() + File.separator + PATH + File.separator;
			String filePath = path + DEBUG_PATH;
			KLog.d(TAG, filePath);
			
			if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
				File resultFile = new File(filePath);
				if(resultFile.exists()){
					InputStreamReader InputStreamReader = new InputStreamReader(new FileInputStream(resultFile));    
					BufferedReader reader = new BufferedReader(InputStreamReader);  
					String line;
					while ((line = reader.readLine()) != null) { 
						fileContent.append(line);
					}
					KLog.i(TAG, fileContent.toString());
					KLog.v("debugstate", fileContent.toString());
					return TextUtils.isEmpty(fileContent.toString())?null:fileContent.toString();
				}
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Stores uname, the ### separator, then pwd, passed through Base64.encode with flag 0, as the
	 * only content of the file, replacing what was there. For example, uname "ann" and pwd "x1"
	 * give "ann###x1" before encoding.
	 */
	public static void saveWeakAccount(Context context, String uname,String pwd){
		try{
			String path = Environment.getExternalStorageDirectory() + File.separator + PATH + File.separator;
			String tag = PreferenceUtils.loadString(context, PreferenceUtils.PREFS_SERVER_MODE,"");
			String filePath = path + ACCOUNT_PATH + tag;
			KLog.i(TAG, filePath);
			if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){ //判断是否具有中央存贮介质
				File resultPath = new File(path);
				File resultFile = new File(filePath);
				if (!resultPath.exists()) {
					resultPath.mkdirs();
				}
				if(!resultFile.exists())
					resultFile.createNewFile();
				OutputStreamWriter ow = new OutputStreamWriter(new FileOutputStream(resultFile));
				StringBuilder sb = new StringBuilder()
					.append(uname)
					.append(ACCOUNT_SPLIT)
					.append(pwd);
				String encodeString = new String(Base64.encode(sb.toString().getBytes(), 0));
				ow.write(encodeString);
				ow.close();
			
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the decoded text still joined by ACCOUNT_SPLIT, so callers must split it into name
	 * and password themselves; a uname that contains ### makes that split ambiguous. Returns null
	 * when the file is missing or empty, and on any error.
	 */
	public static String loadWeakAccount(Context context){
		StringBuffer fileContent = new StringBuffer();
		try{
			String path = Environment.getExternalStorageDirectory() + File.separator + PATH + File.separator;
			String tag = PreferenceUtils.loadString(context, PreferenceUtils.PREFS_SERVER_MODE,"");
			String filePath = path + ACCOUNT_PATH + tag;
			KLog.d(TAG, filePath);
			
			if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
				File resultFile = new File(filePath);
				if(resultFile.exists()){
					InputStreamReader InputStreamReader = new InputStreamReader(new FileInputStream(resultFile));    
					BufferedReader reader = new BufferedReader(InputStreamReader);  
					String line;
					while ((line = reader.readLine()) != null) { 
						fileContent.append(line);
					}
					if(!TextUtils.isEmpty(fileContent.toString())){
						// Line breaks were dropped while reading, so text stored over several
						// lines is decoded as one string.
						String encodeString = new String(Base64.decode(fileContent.toString(), 0));
						return encodeString;
					}
					
				}
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
		
	}
	
	/**
	 * Deletes the account file for the current server mode only; files of other modes stay, and
	 * the result of delete is ignored.
	 */
	public static void removeWeakAccount(Context context){
		try{
			String path = Environment.getExternalStorageDirectory() + File.separator + PATH + File.separator;
			String tag = PreferenceUtils.loadString(context, PreferenceUtils.PREFS_SERVER_MODE,"");
			String filePath = path + ACCOUNT_PATH + tag;
			if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
				File resultFile = new File(filePath);
				if(resultFile.exists()){
					resultFile.delete();
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
}
