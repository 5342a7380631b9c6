/*
 * Shows a rotating image banner as the whole screen when the launching intent asks for the bottom
 * banner type. onCreate reads the "ad_banner", "count" and "image_list" extras, turns each image
 * URL into an AdBannerInfo, and hands the list and a listener to an ImageBannerView. onResume
 * starts the image cycle, and onPause and onDestroy stop it. The listener only logs clicks and
 * URLs.
 */
package com.ixnovio.platform.api.ad.banner.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout.LayoutParams;

import com.ixnovio.platform.api.ad.banner.AdBannerInfo;
import com.ixnovio.platform.api.ad.banner.ImageBannerView;
import com.ixnovio.platform.api.ad.banner.ImageBannerView.ImageBannerViewListener;
import com.ixnovio.platform.helper.KLog;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class KNPlatformAdBannerActivity extends FragmentActivity {
	private ImageBannerView mImageBannerView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The extra holds an AdBannerType ordinal. When it is missing it defaults to BOTTOM_BANNER
		// (0), and mImageBannerView is only assigned inside this branch.
		int type = getIntent().getIntExtra("ad_banner",
				AdBannerType.BOTTOM_BANNER.ordinal());
		if (type == AdBannerType.BOTTOM_BANNER.ordinal()) {
			// The loop reads imageList.get(i) for i below count, so "image_list" must hold at
			// least count entries. A missing "count" gives 0 and an empty banner list.
			int count = getIntent().getIntExtra("count", 0);
			ArrayList<String> imageList = getIntent().getStringArrayListExtra(
					"image_list");
			ArrayList<AdBannerInfo> bannerInfos = new ArrayList<AdBannerInfo>();
			for (int i = 0; i < count; i++) {
				AdBannerInfo adBannerInfo = new AdBannerInfo();
				adBannerInfo.setImg_url(imageList.get(i));
				bannerInfos.add(adBannerInfo);
			}

			mImageBannerView = new ImageBannerView(this);
			mImageBannerView.setImageResources(bannerInfos,
					mImageBannerViewListener);
			// The height is 75 raw pixels, because LayoutParams takes pixels, not dp.
			LayoutParams image_banner_params = new LayoutParams(
					LayoutParams.MATCH_PARENT, 75);
			mImageBannerView.setLayoutParams(image_banner_params);
			// The banner's frame becomes the content view, not the ImageBannerView itself.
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

	/**
	 * Neither callback loads anything into the ImageView. Clicks log their position and display
	 * requests log their URL.
	 */
	private ImageBannerViewListener mImageBannerViewListener = new ImageBannerViewListener() {

		@Override
		public void onImageClick(AdBannerInfo adBannerInfo, int position,
				View imageView) {
			KLog.e("ltp-msg", "the position is " + position);

		}

		@Override
		public void displayImage(String url, ImageView imageView) {
			KLog.e("ltp-msg", url);
		}
	};

	/**
	 * The ordinals are the values expected in the "ad_banner" extra: BOTTOM_BANNER 0,
	 * MIDDLE_BANNER 1, FULLSCREEN_BANNER 2, VIDEO_BANNER 3.
	 */
	public static enum AdBannerType {
		BOTTOM_BANNER, MIDDLE_BANNER, FULLSCREEN_BANNER, VIDEO_BANNER
	}
}
