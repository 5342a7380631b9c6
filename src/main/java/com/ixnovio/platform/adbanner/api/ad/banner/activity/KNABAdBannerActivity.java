/*
 * Shows a bottom ad banner as the whole content of a screen, built from image URLs in the
 * launching Intent. onCreate turns the "image_list" extra into AdBannerInfo objects and gives
 * them, with a logging listener, to an ImageBannerView whose frame becomes the content view.
 * onResume starts the image cycle, and onPause and onDestroy call pushImageCycle.
 */
package com.ixnovio.platform.adbanner.api.ad.banner.activity;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixnovio.platform.adbanner.api.ad.banner.AdBannerInfo;
import com.ixnovio.platform.adbanner.api.ad.banner.ImageBannerView;
import com.ixnovio.platform.adbanner.helper.KNABLog;

import java.util.ArrayList;

/**
 * 放置广告的Activity
 */
@SuppressLint("NewApi")
public class KNABAdBannerActivity extends FragmentActivity {
	
	private ImageBannerView mImageBannerView;
	
	/**
	 * Both callbacks only write to the error log; displayImage puts nothing into imageView.
	 */
	private ImageBannerView.ImageBannerViewListener mImageBannerViewListener = new ImageBannerView.ImageBannerViewListener() {
		
		@Override
		public void onImageClick(AdBannerInfo info, int position, View imageView) {
			KNABLog.e("ltp-msg", "the position is " + position);
		}
		
		@Override
		public void displayImage(String imageURL, ImageView imageView) {
			KNABLog.e("ltp-msg", imageURL);
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The banner type travels as an enum ordinal, and a missing extra counts as BOTTOM_BANNER;
		// any other type leaves mImageBannerView null.
		int type = getIntent().getIntExtra("ad_banner", AdBannerType.BOTTOM_BANNER.ordinal());
		if (type == AdBannerType.BOTTOM_BANNER.ordinal()) {
			int count = getIntent().getIntExtra("count", 0);
			ArrayList<String> image_list = getIntent().getStringArrayListExtra("image_list");
			ArrayList<AdBannerInfo> mAdBannerInfos = new ArrayList<AdBannerInfo>();
			// image_list must hold at least count entries: with count 3 and three URLs, three
			// AdBannerInfo objects are made in list order, while count 0 gives an empty list.
			for (int i = 0; i < count; i++) {
				AdBannerInfo adBannerInfo = new AdBannerInfo();
				adBannerInfo.setImg_url(image_list.get(i));
				mAdBannerInfos.add(adBannerInfo);
			}
			mImageBannerView = new ImageBannerView(this);
			mImageBannerView.setImageResources(mAdBannerInfos, mImageBannerViewListener);
			// The height 75 is in pixels, since LayoutParams takes raw sizes.
			LinearLayout.LayoutParams image_banner_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 75);
			mImageBannerView.setLayoutParams(image_banner_params);
			setContentView(mImageBannerView.getBannerViewFrame());
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mImageBannerView.startImageCycle();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mImageBannerView.pushImageCycle();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mImageBannerView.pushImageCycle();
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	/**
	 * The ordinals are the Intent values, and KNABAdBannerDialog compares against its own enum
	 * with the same order, so reordering or inserting constants changes the numbers both sides
	 * use.
	 */
	public enum AdBannerType {
		BOTTOM_BANNER,
		MIDDLE_BANNER,
		FULLSCREEN_BANNER,
		VIDEO_BANNER
	}
}
