/*
 * Holds decoded bitmaps in one process-wide LruCache keyed by the strings the loader passes,
 * evicting the least recently used once the budget is spent.
 */
package com.ixnovio.platform.helper.ui;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.ixnovio.platform.android.volley.toolbox.ImageLoader;

/**
 * The one in-memory image cache that every ImageLoader of the platform shares, sized to an eighth
 * of the app's memory.
 */
public class LruImageCache implements ImageLoader.ImageCache {

	private static LruImageCache instance;

	private LruCache<String, Bitmap> mMemoryCache;

	public static synchronized LruImageCache getInstance() {
		if (instance == null) {
			instance = new LruImageCache();
		}
		return instance;
	}

	private LruImageCache() {
		// Budget and entry sizes are both in KiB: a 256 MiB heap gives 262144, so 32768 KiB of
		// bitmaps.
		int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
		mMemoryCache = new LruCache<String, Bitmap>(maxMemory / 8) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// A 100 x 100 ARGB_8888 bitmap has 400-byte rows, so its 40000 bytes count as 39;
				// bitmaps under 1 KiB count as 0.
				return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
			}
		};
	}

	@Override
	public Bitmap getBitmap(String url) {
		return mMemoryCache.get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		mMemoryCache.put(url, bitmap);
	}
}
