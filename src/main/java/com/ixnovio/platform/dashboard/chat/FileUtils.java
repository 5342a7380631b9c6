/*
 * Reads the raw resource named emoji, found by name through KNPlatformResource, into a list with
 * one entry per line.
 */
package com.ixnovio.platform.dashboard.chat;

import android.content.Context;

import com.ixnovio.platform.resource.KNPlatformResource;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class FileUtils {

	private static final String TAG = "FileUtils";

	/**
	 * 读取raw下的emoji文件，按行返回utf-8 String列表，失败时返回null
	 * 
	 * @param context
	 * @return
	 */
	public static List<String> getEmojiFile(Context context)  {
		try {
		List<String> chatEmojiCodeList = new ArrayList<String>();
		String line="";
		InputStream in = context.getResources().openRawResource(KNPlatformResource.getInstance().getRawResourceId(context, "emoji"));
		  BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF-8"));  

		  // Each line becomes one entry with its line ending removed; an empty file gives an empty
		  // list, not null.
		  while ((line = br.readLine()) != null) {  
			  chatEmojiCodeList.add(line);
		  }  
		  return chatEmojiCodeList;
		}
		 catch (IOException e) {
				e.printStackTrace();
				// The rethrown exception is caught at once, so every IOException ends in a null
				// return rather than reaching the caller.
				try {
					throw e;
				} catch (IOException e1) {
					return null;
				}
			}
	}
	
	
}
