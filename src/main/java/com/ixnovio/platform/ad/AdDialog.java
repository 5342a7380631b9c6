/*
 * Shows a cross-promotion image as a square dialog with a close button in its top-right corner;
 * tapping the image opens the store page for appid, and tapping close or pressing Back dismisses
 * it. onCreate sizes everything from calculateSize, which makes the side of the square the shorter
 * screen edge times 15/16. dismiss recycles the bitmap, so each dialog instance is shown once,
 * with a freshly decoded bitmap.
 */
package com.ixnovio.platform.ad;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixnovio.platform.helper.AppHelper;
import com.ixnovio.platform.helper.ui.StatefulView;
import com.ixnovio.platform.resource.KNPlatformResource;

public class AdDialog extends Dialog {

	/**
	 * Side lengths of the square ad. Zero means not yet measured, which is how calculateSize knows
	 * to compute them.
	 */
	private int width_ = 0;
	private int height_ = 0;
	private int screenWidth;

	/**
	 * 15/16 = 0.9375 of the shorter screen edge.
	 */
	private double MAX_FRAME_WIDTH_RATE = (double) 15 / (double) 16;
	private Bitmap bitmap;
	private Activity activity;
	private String appid;

	public AdDialog(Activity activity, Bitmap bitmap, String appid) {
		super(activity, KNPlatformResource.getInstance().getStyleResourceId(activity, "Theme.CommonDialog"));
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.activity = activity;
		this.bitmap = bitmap;
		this.appid = appid;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		calculateSize();

		// The close button is a tenth of the ad side and is inset by a sixtieth. For a 675 px side
		// that gives a 67 px button, an 11 px inset and a left margin of 675 - 67 - 11 = 597.
		int button_w = (int) ((float) width_ / (float) 10);
		int button_h = (int) ((float) height_ / (float) 10);
		int button_pw = (int) ((float) width_ / (float) 60);
		int button_ph = (int) ((float) height_ / (float) 60);

		// background frame
		RelativeLayout.LayoutParams frameBoundParams = new RelativeLayout.LayoutParams(width_, height_);
		frameBoundParams.leftMargin = width_ / 15;

		/* Check whether the screen is full screen or not */
		boolean isFullScreen = ((activity.getWindow().getAttributes().flags& WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0) ? true : false;

		/* Get the status bar height */
		Rect rect = new Rect();
		View view = activity.getWindow().getDecorView();
		view.getWindowVisibleDisplayFrame(rect);
		// In a non-fullscreen activity the top of the visible frame is the status bar height; in
		// fullscreen the status bar is treated as zero.
		int statusBarHeight = !isFullScreen ? rect.top : 0;

		int x_ = (int) ((float) width_ / (float) 20);

		// Centres the ad vertically in the decor view below the status bar; e.g. decor 1280,
		// status bar 50 and side 675 give (1280 - 50 - 675) / 2 = 277.
		int y_ = (activity.getWindow().getDecorView().getMeasuredHeight() - statusBarHeight - height_) / 2;

		frameBoundParams.leftMargin = x_;
		frameBoundParams.topMargin = y_;

		RelativeLayout frameBound = new RelativeLayout(activity);

		// banner
		RelativeLayout.LayoutParams bannerParams = new RelativeLayout.LayoutParams(width_, height_);
		bannerParams.leftMargin = 0;
		bannerParams.topMargin = 0;

		ImageView banner = new ImageView(activity);
		banner.setBackgroundDrawable(new BitmapDrawable(bitmap));

		frameBound.addView(banner, bannerParams);

		// close button
		RelativeLayout.LayoutParams closeButtonParams = new RelativeLayout.LayoutParams(button_w, button_h);
		closeButtonParams.leftMargin = width_ - button_w - button_pw;
		closeButtonParams.topMargin = button_ph;

		Integer[] resIds = { KNPlatformResource.getInstance().getDrawableResourceId(activity, "k9_xp_close_btn"),
				KNPlatformResource.getInstance().getDrawableResourceId(activity, "k9_xp_close_pressed_btn"),
				KNPlatformResource.getInstance().getDrawableResourceId(activity, "k9_xp_close_pressed_btn") };
		StateListDrawable closeDrawable = new StatefulView(activity).setbg(resIds, button_w, button_h);

		ImageView closeButton = new ImageView(activity);
		closeButton.setBackgroundDrawable(closeDrawable);
		frameBound.addView(closeButton, closeButtonParams);

		banner.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {				
				AppHelper.launchGooglePlayStore(activity, appid);
			}
		});

		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		setContentView(frameBound, frameBoundParams);
	}

	@Override
	public void dismiss() {
		// Recycling frees the pixel memory at once, and the bitmap cannot be drawn afterwards, so
		// this dialog must not be shown again.
		if (bitmap != null)
			bitmap.recycle();
		super.dismiss();
	}

	@Override
	public void onBackPressed() {
		dismiss();
	}

	private void calculateSize() {
		// Runs only once per instance. Height is set equal to width, so the ad is always square.
		if (width_ == 0) {
			width_ = getDefaultWidth();
			height_ = width_;
		}
	}

	public int getDefaultWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

		int screenHeight = dm.heightPixels;
		screenWidth = dm.widthPixels;
		// Keeps the shorter edge so the square fits in either orientation; e.g. 720x1280 gives 720
		// and a width of 720 * 15 / 16 = 675.
		screenWidth = screenHeight < screenWidth ? screenHeight : screenWidth;
		return (int) ((double) screenWidth * MAX_FRAME_WIDTH_RATE);
	}
}
