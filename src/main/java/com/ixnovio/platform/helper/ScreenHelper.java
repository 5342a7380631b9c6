/*
 * Captures a view's current drawing into an ARGB_8888 bitmap and saves it under a time-stamped
 * name in the public pictures folder.
 */
package com.ixnovio.platform.helper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Saves what a view shows as a picture, so the player keeps e.g. the account details on screen.
 */
public class ScreenHelper {

	private static final String TAG = "ScreenHelper";

	/**
	 * Draws view into a bitmap and writes it as a PNG named fileName plus the time into the
	 * pictures folder. Returns the bitmap, or null when it could not be taken or saved.
	 */
	public static Bitmap screenShot(String fileName, View view) {
		try {
			// A view not yet laid out has width or height 0, which createBitmap rejects; the catch
			// then returns null.
			Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
			view.draw(new Canvas(bitmap));
			File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// The current millisecond count makes each name new, so repeated shots of the same
			// view do not overwrite each other.
			File file = new File(dir, fileName + System.currentTimeMillis() + ".png");
			FileOutputStream out = new FileOutputStream(file);
			// PNG is lossless, so the quality of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			KLog.d(TAG, "saved " + file);
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
