/*
 * Shows a middle ad banner in a centred dialog whose theme is looked up by name at construction.
 * The constructor only stores its arguments; onCreate, run by the first show, builds an
 * ImageBannerView that fills the dialog from the given AdBannerInfo list. show starts the image
 * cycle and dismiss calls pushImageCycle, so the cycle is tied to the dialog being visible.
 */
package com.ixnovio.platform.adbanner.api.ad.banner.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixnovio.platform.adbanner.api.ad.banner.AdBannerInfo;
import com.ixnovio.platform.adbanner.api.ad.banner.ImageBannerView;
import com.ixnovio.platform.adbanner.helper.KNABLog;
import com.ixnovio.platform.resource.KNPlatformResource;

import java.util.ArrayList;

/**
 * 一个自定义的dialog，主要是为了广告的显示
 */
public class KNABAdBannerDialog extends Dialog {
	private ImageBannerView mImageBannerView;
	
	// 传递过来的上下文
	private Activity activity;

	private int type;

	private int count;

	private ArrayList<AdBannerInfo> mAdBannerInfos;

	public KNABAdBannerDialog(Activity activity, int type, int count, ArrayList<AdBannerInfo> mAdBannerInfos) {
		super(activity, KNPlatformResource.getInstance().getStyleResourceId(activity, "Theme.AdBannerDialog"));
		Window window = getWindow();
		window.setGravity(Gravity.CENTER);
		this.activity = activity;
		this.type = type;
		this.count = count;
		this.mAdBannerInfos = mAdBannerInfos;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only MIDDLE_BANNER builds the view; mAdBannerInfos must be non-null here, because its
		// size is read for the log line.
		if (type == AdBannerType.MIDDLE_BANNER.ordinal()) {
			mImageBannerView = new ImageBannerView(activity);
			
			KNABLog.e("ltp-msg", "length = " + mAdBannerInfos.size());
			mImageBannerView.setImageResources(mAdBannerInfos, mImageBannerViewListener);
			LinearLayout.LayoutParams image_banner_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			mImageBannerView.setLayoutParams(image_banner_params);
			setContentView(mImageBannerView.getBannerViewFrame());
		}
	}
	
	/**
	 * Both callbacks are empty, so a click on an image has no effect from this dialog.
	 */
	private ImageBannerView.ImageBannerViewListener mImageBannerViewListener = new ImageBannerView.ImageBannerViewListener() {
		
		@Override
		public void onImageClick(AdBannerInfo info, int position, View imageView) {
		}
		
		@Override
		public void displayImage(String imageURL, ImageView imageView) {
		}
	};

	@Override
	public void show() {
		// super.show runs onCreate on the first show, and that is what creates mImageBannerView
		// before the cycle starts.
		super.show();
		mImageBannerView.startImageCycle();
	}
	
	@Override
	public void onBackPressed() {
		// The default handling cancels a cancelable dialog, and cancelling goes through the
		// dismiss override below.
		super.onBackPressed();
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
		mImageBannerView.pushImageCycle();
	}

	public enum AdBannerType {
		BOTTOM_BANNER,
		MIDDLE_BANNER,
		FULLSCREEN_BANNER,
		VIDEO_BANNER
	}
}
