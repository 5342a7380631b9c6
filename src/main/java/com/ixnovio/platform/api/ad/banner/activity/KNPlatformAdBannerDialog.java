/*
 * Pops up a centered dialog that runs an image banner over a supplied list of AdBannerInfo
 * entries. The constructor resolves the "Theme.AdBannerDialog" style by name and stores the type
 * and list. onCreate builds a full-size ImageBannerView only when the type is the MIDDLE_BANNER
 * ordinal. Showing the dialog starts the image cycle and dismissing it stops the cycle, so the
 * banner only rotates while visible.
 */
package com.ixnovio.platform.api.ad.banner.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout.LayoutParams;

import com.ixnovio.platform.api.ad.banner.AdBannerInfo;
import com.ixnovio.platform.api.ad.banner.ImageBannerView;
import com.ixnovio.platform.api.ad.banner.ImageBannerView.ImageBannerViewListener;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.resource.KNPlatformResource;

import java.util.ArrayList;

public class KNPlatformAdBannerDialog extends Dialog {

	private int type;
	private int count;
	private Activity activity;
	private ImageBannerView mImageBannerView;
	private ArrayList<AdBannerInfo> mAdBannerInfos;

	public KNPlatformAdBannerDialog(Activity activity, int type, int count,
			ArrayList<AdBannerInfo> mAdBannerInfos) {
		// The theme is looked up by resource name at runtime, so the style must exist under
		// exactly "Theme.AdBannerDialog".
		super(
				activity,
				KNPlatformResource.getInstance().getStyleResourceId(
						activity, "Theme.AdBannerDialog"));
		getWindow().setGravity(Gravity.CENTER);
		this.activity = activity;
		this.type = type;
		this.count = count;
		this.mAdBannerInfos = mAdBannerInfos;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This compares against this class's own AdBannerType. Its constants are in the same order
		// as the activity's enum, so MIDDLE_BANNER is 1 in both.
		if (type == AdBannerType.MIDDLE_BANNER.ordinal()) {

			mImageBannerView = new ImageBannerView(activity);
			KLog.e("ltp-msg", "length = " + mAdBannerInfos.size());
			mImageBannerView.setImageResources(mAdBannerInfos,
					mImageBannerViewListener);
			// MATCH_PARENT on both sides makes the banner fill whatever size the dialog theme
			// gives the window.
			LayoutParams image_banner_params = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			mImageBannerView.setLayoutParams(image_banner_params);
			setContentView(mImageBannerView.getBannerViewFrame());
		}

	}

	/**
	 * super.show() triggers onCreate on the first show, so for a MIDDLE_BANNER dialog the banner
	 * view exists before startImageCycle runs.
	 */
	@Override
	public void show() {
		super.show();
		mImageBannerView.startImageCycle();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

	}

	/**
	 * The cycle is stopped after the window is dismissed, so a dismissed dialog leaves no rotation
	 * running.
	 */
	@Override
	public void dismiss() {
		super.dismiss();
		mImageBannerView.pushImageCycle();
	}

	public enum AdBannerType {
		BOTTOM_BANNER, MIDDLE_BANNER, FULLSCREEN_BANNER, VIDEO_BANNER
	}

	/**
	 * Both callbacks are empty, so clicks are ignored and no image is loaded through this
	 * listener.
	 */
	private ImageBannerViewListener mImageBannerViewListener = new ImageBannerViewListener() {

		@Override
		public void onImageClick(AdBannerInfo adBannerInfo, int position,
				View imageView) {

		}

		@Override
		public void displayImage(String url, ImageView imageView) {
		}
	};
}
