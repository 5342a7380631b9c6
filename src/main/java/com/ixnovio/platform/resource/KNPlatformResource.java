/*
 * Resolves resource ids at run time with Resources.getIdentifier against the calling context's
 * package, using one typed helper per resource type. Callers must pass a context of the app that
 * holds the resources. getString and getDrawable then load the value for the id found.
 */
package com.ixnovio.platform.resource;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Looks the platform's resources up by name in the app's own package, so the platform needs no
 * generated R class. A name that is missing gives the id 0.
 */
public class KNPlatformResource {

	private static KNPlatformResource instance;

	/**
	 * Synchronized lazy creation gives one shared instance. It holds no state, so sharing it
	 * across threads needs nothing more.
	 */
	public static synchronized KNPlatformResource getInstance() {
		if (instance == null) {
			instance = new KNPlatformResource();
		}
		return instance;
	}

	private KNPlatformResource() {
	}

	private int getResourceId(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public int getStringResourceId(Context context, String name) {
		return getResourceId(context, name, "string");
	}

	public String getString(Context context, String name) {
		// A missing name gives id 0, and Resources.getString throws Resources.NotFoundException
		// for it rather than returning null.
		return context.getResources().getString(getStringResourceId(context, name));
	}

	public int getDrawableResourceId(Context context, String name) {
		return getResourceId(context, name, "drawable");
	}

	public Drawable getDrawable(Context context, String name) {
		// As with strings, a missing name makes this throw Resources.NotFoundException rather than
		// return null.
		return context.getResources().getDrawable(getDrawableResourceId(context, name));
	}

	public int getAnimationResourceId(Context context, String name) {
		return getResourceId(context, name, "anim");
	}

	public int getStyleResourceId(Context context, String name) {
		return getResourceId(context, name, "style");
	}

	public int getRawResourceId(Context context, String name) {
		return getResourceId(context, name, "raw");
	}

	public int getColorResourceId(Context context, String name) {
		return getResourceId(context, name, "color");
	}

	/**
	 * Converts density-independent pixels to pixels for the context's screen.
	 */
	public int dp2px(Context context, float dp) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to nearest for positive values: 3 dp at density 2.625
		// is 7.875, which gives 8. The cast truncates toward zero, so negative values do not round
		// the same way.
		return (int) (dp * scale + 0.5f);
	}
}
