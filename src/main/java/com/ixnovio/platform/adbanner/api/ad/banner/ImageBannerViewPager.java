/*
 * ViewPager subclass with only the code constructor, so it is built in code, not inflated from
 * XML.
 */
package com.ixnovio.platform.adbanner.api.ad.banner;

import android.content.Context;
import android.support.v4.view.ViewPager;

/**
 * The pager that slides the banner images of an ImageBannerView.
 */
public class ImageBannerViewPager extends ViewPager {

	public ImageBannerViewPager(Context context) {
		super(context);
	}
}
