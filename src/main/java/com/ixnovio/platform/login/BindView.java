/*
 * Builds a square panel that prompts the user to connect their account and offers "connect now"
 * and "connect later" buttons. createView first sizes the frame from the screen and positions it,
 * then adds the hint text and the two buttons. getFrameBound and getParams return null until
 * createView has run. Closing works through whichever of a Dialog or a Handler was passed to the
 * constructor: a non-null dialog is dismissed, otherwise message 13 is sent to the handler.
 * "Connect now" also stores the current time under bind_time and opens the dashboard activity on
 * its email page.
 */
package com.ixnovio.platform.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnovio.platform.KNInitConfiguration;
import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.dashboard.activity.KNPlatformDashboardActivity;
import com.ixnovio.platform.helper.PreferenceUtils;
import com.ixnovio.platform.helper.ui.CustomButton;
import com.ixnovio.platform.helper.ui.UIUtils;
import com.ixnovio.platform.resource.KNPlatformResource;

public class BindView {
	private int screenWidth;
	private Activity context;
	private RelativeLayout frameBound;
	private RelativeLayout.LayoutParams frameBoundParams;
	private int width_ = 0;
	private int height_ = 0;
	private Dialog dialog;
	private String account;
	private String pwd;
	/**
	 * Fraction of the shorter screen side used for both the width and the height of the panel.
	 */
	private double MAX_FRAME_WIDTH_RATE = 15.0f / 16.0f;
	private float scale_w;
	private float scale_h;
	private boolean isLandscape;
	private Handler handler;

	/**
	 * Leaves handler null, so the close paths rely on this dialog being non-null.
	 */
	public BindView(Activity context, Dialog dialog, String account, String pwd) {
		this.context = context;
		this.dialog = dialog;
		this.account = account;
		this.pwd = pwd;
	}

	/**
	 * Leaves dialog null, so every close path sends message 13 to this handler instead.
	 */
	public BindView(Activity context, Handler handler, String account, String pwd) {
		this.context = context;
		this.handler = handler;
		this.account = account;
		this.pwd = pwd;
	}

	public RelativeLayout getFrameBound() {
		return frameBound;
	}

	public RelativeLayout.LayoutParams getParams() {
		return frameBoundParams;
	}

	public void createView() {
		// Must run first, because it sets width_ and height_ and the scale_w, scale_h and
		// isLandscape values that addButton reads.
		calculateSize();
		frameBound = new RelativeLayout(context);
		frameBoundParams = new RelativeLayout.LayoutParams(width_, height_);
		frameBound.setBackgroundDrawable(UIUtils.getRoundCornerBackground(true, true, true, true, 10.0f, KNInitConfiguration.bgColor, KNInitConfiguration.bgColor, UIUtils.STROKE_WIDTH));
		// Without the fullscreen flag, the visible frame's top edge is taken as the status bar
		// height and subtracted before the panel is centred vertically.
		boolean isFullScreen = (context.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
		Rect frame = new Rect();
		context.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int status_bar_height = isFullScreen ? 0 : frame.top;
		// The left margin is one twentieth of the panel width, e.g. 50 for a 1012 panel. The top
		// margin centres the panel within the decor view's measured height minus the status bar.
		int x_ = (int) (width_ / 20f);
		int y_ = (context.getWindow().getDecorView().getMeasuredHeight() - status_bar_height - height_) / 2;
		frameBoundParams.leftMargin = x_;
		frameBoundParams.topMargin = y_;
		addUserInfoBox();
		addButton();
	}

	@SuppressWarnings("unused")
	private void addTitleBar() {
		int close_btn_width = (int) (width_ * 1 / 10f);
		int close_btn_height = (int) (height_ / 10f);
		RelativeLayout.LayoutParams close_param = new RelativeLayout.LayoutParams(close_btn_width, close_btn_height);
		close_param.topMargin = (int) (width_ * 7 / 120f);
		close_param.leftMargin = (int) (width_ * 103 / 120f);

		ImageView bt = new ImageView(context);
		bt.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(context, "k9_login_close_button"));
		bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dialog != null) {
					dialog.dismiss();
				} else {
					handler.sendEmptyMessage(13);
				}
			}
		});
		frameBound.addView(bt, close_param);
	}

	private void addUserInfoBox() {
		// The box spans 14/15 of the panel width and starts one sixth of the way down; only the
		// hint text is placed inside it.
		int box_width = (int) (width_ * 14 / 15.0f);
		int box_height = (int) (height_ * 17 / 30.0f);
		int hint_height = (int) (height_ * 1 / 10.0f);
		int img_width = (int) (height_ * 13 / 120.0f);
		int img_height = (int) (height_ * 1 / 10.0f);
		int info_height = (int) (height_ * 13 / 120.0f);
		int option_height = (int) (height_ * 2 / 15.0f);
		int img_padding = (int) (width_ * 1 / 30.0f);
		int text_padding = (int) (width_ * 29 / 600.0f);

		int gap = (int) (width_ * 1 / 30.0f);

		RelativeLayout.LayoutParams box_param = new RelativeLayout.LayoutParams(box_width, RelativeLayout.LayoutParams.WRAP_CONTENT);
		box_param.topMargin = (int) (height_ * 5 / 30.0f);
		box_param.leftMargin = (int) (width_ * 1 / 30.0f);
		LinearLayout userInfoBox = new LinearLayout(this.context);

		userInfoBox.setLayoutParams(box_param);
		userInfoBox.setOrientation(LinearLayout.VERTICAL);

		// hint explaining the account connection
		LinearLayout.LayoutParams hint_params = new LinearLayout.LayoutParams(box_width, LinearLayout.LayoutParams.WRAP_CONTENT);
		hint_params.bottomMargin = (int) (height_ / 60.0f);

		TextView hint = new TextView(this.context);

		hint.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		// Text size scales the medium size by panel width over 640, so a 640 px panel uses it
		// unchanged.
		hint.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (UIUtils.MEDIUM_TEXT_SIZE * width_ / 640.0f));
		hint.setTextColor(UIUtils.BG_WHITE);
		hint.setText(KNPlatformResource.getInstance().getString(context, "k9_dashboard_profile_connect_tips"));
		hint.setBackgroundColor(Color.TRANSPARENT);
		hint.setPadding(img_padding, 0, img_padding, 0);
		userInfoBox.addView(hint, hint_params);

		// box_param is set on the view above and passed again here, and addView applies it.
		frameBound.addView(userInfoBox, box_param);
	}

	private void addButton() {
		// Both buttons share one size. For a 1012 panel they are 893 by 134, with a left margin of
		// 59.
		int button_width = (int)(53 * width_  / 60.0f);
		int button_height = (int)(height_ * 2 / 15.0f);
		// "Connect later" sits 7/120 of the height above the bottom edge: 1012 - 134 - 59 = 819.
		int y_top = height_ - button_height - (int) (height_ * 7 / 120.0f);
		int x_left = (int) (width_ * 7 / 120.0f);
		RelativeLayout.LayoutParams bt1_params = new RelativeLayout.LayoutParams(button_width, button_height);
		bt1_params.topMargin = y_top;
		bt1_params.leftMargin = x_left;

		CustomButton bt1 = new CustomButton(context);
		bt1.setText(KNPlatformResource.getInstance().getString(context, "k9_login_connect_later"));
		bt1.setTextSize(TypedValue.COMPLEX_UNIT_PX, (UIUtils.LARGE_TEXT_SIZE * scale_h));
		TextPaint tp = bt1.getPaint();
		tp.setFakeBoldText(true);
		UIUtils.setRoundCornerBackgroundDrawable(bt1, isLandscape, scale_w, scale_h, UIUtils.BUTTON_RADIUS_LARGE, UIUtils.BUTTON_RADIUS_SMALL, UIUtils.CONNECT_LATER_BG_COLOR, UIUtils.BUTTON_STROKE_LARGE, UIUtils.BUTTON_STROKE_SMALL);
		
		RelativeLayout.LayoutParams bt2_params = new RelativeLayout.LayoutParams(button_width, button_height);
		// "Connect now" is placed one and a third button heights above it: 819 - 178 = 641.
		bt2_params.topMargin = y_top - button_height * 4 / 3;
		bt2_params.leftMargin = x_left;

		CustomButton bt2 = new CustomButton(context);
		bt2.setText(KNPlatformResource.getInstance().getString(context, "k9_login_connect_now"));
		bt2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (UIUtils.LARGE_TEXT_SIZE * scale_h));
		tp = bt2.getPaint();
		tp.setFakeBoldText(true);
		UIUtils.setRoundCornerBackgroundDrawable(bt2, isLandscape, scale_w, scale_h, UIUtils.BUTTON_RADIUS_LARGE, UIUtils.BUTTON_RADIUS_SMALL, UIUtils.CONNECT_LATER_BG_COLOR, UIUtils.BUTTON_STROKE_LARGE, UIUtils.BUTTON_STROKE_SMALL);
		
		frameBound.addView(bt1, bt1_params);
		frameBound.addView(bt2, bt2_params);
		// "Connect later" only closes the panel.
		bt1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dialog != null) {
					dialog.dismiss();
				} else {
					handler.sendEmptyMessage(13);
				}
			}
		});
		bt2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dialog != null) {
					dialog.dismiss();
				} else {
					handler.sendEmptyMessage(13);
				}
				// Records the time under bind_time before opening the dashboard.
				PreferenceUtils.saveLong(context, "bind_time", System.currentTimeMillis());
				// 跳到邮箱绑定界面
				Activity activity = KNPlatform.getInstance().getRootActivity();
				Intent intent = new Intent(activity, KNPlatformDashboardActivity.class);
				intent.putExtra("page", KNPlatformDashboardActivity.PAGE.EMAIL.ordinal());
				activity.startActivity(intent);
			}
		});
	}

	private void calculateSize() {
		// Runs only while width_ is 0, so the size and scales are computed once and reused on
		// later createView calls.
		if (width_ == 0) {
			// The panel is square: its height equals its width.
			height_ = width_ = getDefaultWidth();
		}
	}

	/**
	 * Besides returning the panel size, this records screenWidth, the scale factors and
	 * isLandscape as side effects.
	 */
	public int getDefaultWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		this.context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Uses the shorter side. For example, 1080x1920 gives 1080 and a 1012 panel, since 1080 *
		// 15/16 = 1012.5 truncates to 1012.
		screenWidth = (dm.heightPixels < dm.widthPixels) ? dm.heightPixels : dm.widthPixels;
		// Width greater than height counts as landscape and is scaled against 1136x640. A square
		// display falls into the portrait branch and is scaled against 640x1136, as 1080x1920 is,
		// giving scale_w 1.6875 and scale_h about 1.69.
		if (dm.heightPixels < dm.widthPixels) {

			//横屏时
			scale_w = dm.widthPixels / 1136.0f;
			scale_h = dm.heightPixels / 640.0f;
			isLandscape = true;

		} else {
			scale_w = dm.widthPixels / 640.0f;
			scale_h = dm.heightPixels / 1136.0f;
			isLandscape = false;

		}
		return (int) (screenWidth * MAX_FRAME_WIDTH_RATE);
	}
}
