/*
 * Singleton factory for request queues. newRequestQueue builds and starts a fresh queue on every
 * call, each with its own DiskBasedCache under "volley" in the app's cache directory, while
 * getRequestQueue builds one lazily and returns that same queue afterwards.
 */
package com.ixnovio.platform.android.volley.toolbox;

import java.io.File;

import android.content.Context;

import com.ixnovio.platform.android.volley.Network;
import com.ixnovio.platform.android.volley.RequestQueue;

/**
 * The platform's Volley entry point: one Volley instance whose newRequestQueue builds a started
 * request queue with a disk cache and an HttpURLConnection network, and whose getRequestQueue
 * hands out one such queue shared by all callers.
 */
public class Volley {

	/** Default on-disk cache directory. */
	private static final String DEFAULT_CACHE_DIR = "volley";

	private static Volley instance;

	private RequestQueue sharedQueue;

	public static synchronized Volley getInstance() {
		if (instance == null) {
			instance = new Volley();
		}
		return instance;
	}

	private Volley() {
	}

	/**
	 * A new request queue, already started, caching in the app's cache directory.
	 */
	public RequestQueue newRequestQueue(Context context) {
		File cacheDir = new File(context.getCacheDir(), DEFAULT_CACHE_DIR);
		Network network = new BasicNetwork(new HurlStack());
		RequestQueue queue = new RequestQueue(new DiskBasedCache(cacheDir), network);
		queue.start();
		return queue;
	}

	/**
	 * The one request queue the platform's screens share, built and started on first use from the
	 * application context.
	 */
	public synchronized RequestQueue getRequestQueue(Context context) {
		if (sharedQueue == null) {
			// The application context keeps this long-lived queue from holding an activity, and
			// the synchronized method keeps two threads from building two queues.
			sharedQueue = newRequestQueue(context.getApplicationContext());
		}
		return sharedQueue;
	}
}
