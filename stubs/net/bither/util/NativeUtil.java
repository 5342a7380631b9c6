/*
 * Small working replacement for the bither JPEG helper (net.bither.util.NativeUtil), which no
 * package registry serves and whose real work is done by a native libjpeg build. Written from its
 * callers (CompressDialog, LocalImgsDialog, com.example.testjpg.MainActivity): writes the bitmap as
 * a JPEG of the given quality (0-100) to the given path with the platform's own encoder
 * (Bitmap.compress). The platform encoder has no switch for libjpeg's optimized Huffman coding, so
 * the last argument changes nothing. A failed write is printed, as the callers print theirs.
 */
package net.bither.util;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;

public class NativeUtil {

	public static void compressBitmap(Bitmap bit, int quality, String fileName, boolean optimize) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(fileName);
			bit.compress(Bitmap.CompressFormat.JPEG, quality, out);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
