/*
 * A singleton whose cache and single worker thread are shared by all callers. loadNativeImage
 * either returns a cached bitmap and never calls back, or returns null and later calls back
 * exactly once on the main thread. That callback gets null if decoding failed, in which case
 * nothing is cached. Decoding takes two passes: one reads only the bounds, the other decodes at
 * the chosen sample size.
 */
package com.ixnovio.platform.dashboard.toolset;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads pictures from local files for the tool set. A picture already decoded is returned at once
 * from a memory cache (a quarter of the heap) keyed by its path; otherwise null is returned, the
 * file is decoded on a worker thread, scaled down to about the size asked for (0,0: full size),
 * cached, and handed to the callback on the main thread.
 */
public class NativeImageLoader {
	private static NativeImageLoader mInstance;

	private LruCache<String, Bitmap> mMemoryCache;
	/**
	 * With a single thread, files are decoded one at a time in the order they were asked for.
	 */
	private ExecutorService mImageThreadPool = Executors.newFixedThreadPool(1);
	private Handler mHandler = new Handler(Looper.getMainLooper());

	private NativeImageLoader() {
		// The size is counted in kilobytes. A 256 MB heap gives 268435456 / 1024 / 4 = 65536 KB.
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 4);
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// This is measured in KB to match the cache size. For example, a 1000x1000
				// ARGB_8888 bitmap takes 4000000 bytes, which is 3906 KB.
				return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
			}
		};
	}

	public static synchronized NativeImageLoader getInstance() {
		if (mInstance == null) {
			mInstance = new NativeImageLoader();
		}
		return mInstance;
	}

	public Bitmap loadNativeImage(final String path, Point mPoint, final NativeImageCallBack mCallBack) {
		Bitmap bitmap = mMemoryCache.get(path);
		if (bitmap == null) {
			// A null point becomes 0 by 0, which makes computeScale keep a sample size of 1 (full
			// size).
			final int width = mPoint == null ? 0 : mPoint.x;
			final int height = mPoint == null ? 0 : mPoint.y;
			// If the same path is requested twice before its first decode is cached, it is decoded
			// twice, and each caller gets its own callback.
			mImageThreadPool.execute(new Runnable() {
				@Override
				public void run() {
					final Bitmap mBitmap = decodeThumbBitmapForFile(path, width, height);
					if (mBitmap != null) {
						// The key is only the path, so a later request for a different size gets
						// whatever size was decoded first.
						mMemoryCache.put(path, mBitmap);
					}
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							mCallBack.onImageLoader(mBitmap, path);
						}
					});
				}
			});
		}
		return bitmap;
	}

	private Bitmap decodeThumbBitmapForFile(String path, int viewWidth, int viewHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// With bounds-only decoding set, decodeFile fills only outWidth and outHeight and returns
		// null.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = computeScale(options, viewWidth, viewHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/** The largest power of two that keeps the picture at least as large as the view. */
	private int computeScale(BitmapFactory.Options options, int viewWidth, int viewHeight) {
		int inSampleSize = 1;
		if (viewWidth <= 0 || viewHeight <= 0) {
			return inSampleSize;
		}
		// Example: a 4000x3000 file shown in a 500x400 view. Halving to 2000x1500 passes, and so
		// does 1000x750. 500x375 fails on height, so the result is 4.
		while (options.outWidth / (inSampleSize * 2) >= viewWidth
				&& options.outHeight / (inSampleSize * 2) >= viewHeight) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}

	public interface NativeImageCallBack {
		public void onImageLoader(Bitmap bitmap, String path);
	}
}
