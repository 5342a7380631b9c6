/*
 * Shows a cross-promotion bitmap as a full-width banner strip at the top or bottom of the root
 * activity, with a square close button near its right edge. Screen size and orientation are read
 * once in the constructor. show builds the views and opens a PopupWindow at the place chosen by
 * the position field, and dismiss closes it. Tapping the banner opens the store page for appid.
 */
package com.ixnovio.platform.ad;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.ixnovio.platform.helper.AppHelper;
import com.ixnovio.platform.helper.ui.StatefulView;
import com.ixnovio.platform.resource.KNPlatformResource;

@SuppressWarnings("deprecation")
public class AdPopupWindow {

	private int width_ = 0;
	private int height_ = 0;
	/**
	 * True when the screen is wider than it is tall; it is used only to pick the close button
	 * size.
	 */
	private boolean isLandscape;
	private Bitmap bitmap;
	private PopupWindow adWindow;
	private Activity activity;
	private String appid;
	private int position;

	public AdPopupWindow(Activity activity, Bitmap bitmap, String appid, int position) {
		this.activity = activity;
		this.bitmap = bitmap;
		this.appid = appid;
		this.position = position;
		calculateSize();
	}

	public void show() {
		if (adWindow != null && adWindow.isShowing())
			return;

		int width = width_;
		// Banner height is 5/32 of the screen width: 1280 px wide gives 200 px, and 720 px gives
		// 112.
		float proportion = (float) 5 / (float) 32;
		int height = (int) ((float) width * proportion);
		int button_w;
		// Landscape uses a fifteenth of the width for the button and portrait a tenth; e.g. 85 px
		// at 1280 and 72 px at 720.
		if (isLandscape)
			button_w = (int) ((float) width_ / (float) 15);
		else
			button_w = (int) ((float) width_ / (float) 10);

		int button_h = button_w;
		int button_pw = (int) ((float) width_ / (float) 60);

		RelativeLayout frameBound = new RelativeLayout(activity);

		// banner
		RelativeLayout.LayoutParams bannerParams = new RelativeLayout.LayoutParams(width_, height);
		bannerParams.leftMargin = 0;
		bannerParams.topMargin = 0;

		ImageView banner = new ImageView(activity);
		banner.setBackgroundDrawable(new BitmapDrawable(bitmap));

		frameBound.addView(banner, bannerParams);

		// close button
		RelativeLayout.LayoutParams closeButtonParams = new RelativeLayout.LayoutParams(button_w, button_h);
		closeButtonParams.leftMargin = width_ - button_w - button_pw;
		// Centres the button vertically in the banner. In the 1280 px landscape case that is (200
		// - 85) / 2 = 57, with a left margin of 1280 - 85 - 21 = 1174.
		closeButtonParams.topMargin = (int) ((height - button_h) / (float) 2);

		Integer[] resIds = {KNPlatformResource.getInstance().getDrawableResourceId(activity, "k9_xp_close_btn"),
				KNPlatformResource.getInstance().getDrawableResourceId(activity, "k9_xp_close_pressed_btn"),
				KNPlatformResource.getInstance().getDrawableResourceId(activity, "k9_xp_close_pressed_btn")};
		StateListDrawable closeDrawable = new StatefulView(activity).setbg(resIds, button_w, button_h);

		ImageView closeButton = new ImageView(activity);
		closeButton.setBackgroundDrawable(closeDrawable);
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
		frameBound.addView(closeButton, closeButtonParams);

		/* Get the status bar height */
		Rect rect = new Rect();
		View view = activity.getWindow().getDecorView();
		view.getWindowVisibleDisplayFrame(rect);
		int statusBarHeight = rect.top;
		
		Display display = activity.getWindowManager().getDefaultDisplay();
		
		// Position 1 sits just below the status bar and position 2 touches the bottom of the
		// display. Any other value creates no window, so show displays nothing.
		if (position == 1) {
			adWindow = new PopupWindow(frameBound, width, height);
			adWindow.showAtLocation(activity.getWindow().getDecorView(),
					Gravity.NO_GRAVITY, 0, statusBarHeight);
		} else if (position == 2) {
			adWindow = new PopupWindow(frameBound, width, height);
			adWindow.showAtLocation(activity.getWindow().getDecorView(),
					Gravity.NO_GRAVITY, 0, display.getHeight() - height);
		}
	}

	public void dismiss() {
		if (adWindow != null && adWindow.isShowing())
			adWindow.dismiss();
	}

	/**
	 * Called from the constructor, so a later rotation is not reflected in this instance.
	 */
	private void calculateSize() {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		width_ = dm.widthPixels;
		height_ = dm.heightPixels;
		this.isLandscape = width_ > height_;
	}
}
