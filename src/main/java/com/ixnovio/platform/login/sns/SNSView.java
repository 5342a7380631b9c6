/*
 * Builds, in code only, a full-screen frame holding a square rounded panel of login buttons. Each
 * button is wired to the dialog's handler or to a login controller. createView() must run before
 * getFrameBound() or getParams() return anything but null. It measures the screen once, then adds
 * the optional back button, the two account buttons and the SNS row. Every size and margin is a
 * fraction of the panel side, and text sizes are multiplied by scales against a 640 by 1136
 * design.
 */
package com.ixnovio.platform.login.sns;

import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnovio.platform.KNInitConfiguration;
import com.ixnovio.platform.helper.ui.CustomButton;
import com.ixnovio.platform.helper.ui.UIUtils;
import com.ixnovio.platform.login.KNPlatformLoginActivity;
import com.ixnovio.platform.login.LoginController;
import com.ixnovio.platform.login.facebook.FacebookLoginController;
import com.ixnovio.platform.login.googleplus.GooglePlusLoginController;
import com.ixnovio.platform.login.twitter.TwitterLoginController;
import com.ixnovio.platform.prelogin.PreLoginController;
import com.ixnovio.platform.resource.KNPlatformResource;

/**
 * The login dialog's page of ways in: the platform account (message 2 opens the login page), a
 * guest account (easy login), and Facebook, Twitter and Google+, each hidden when the pre-login
 * reply asked for it. With SSO accounts listed, a back button returns to them (message 1). All
 * results go to the dialog's handler.
 */
public class SNSView {

	/**
	 * Serves as the context for every view and as the activity whose window manager gives the
	 * display metrics. The login controllers receive it too.
	 */
	private KNPlatformLoginActivity context;
	private Handler handler;
	private RelativeLayout frameBound;
	private RelativeLayout.LayoutParams frameBoundParams;
	private RelativeLayout panel;
	// The panel is square, this fraction of the shorter screen side, as the login page is.
	private double MAX_FRAME_WIDTH_RATE = 0.9375d;
	/**
	 * Screen size from the default display. A width of 0 also marks that calculateSize() has not
	 * run yet.
	 */
	private int width_ = 0;
	private int height_ = 0;
	/**
	 * Panel edge in pixels. It is the base of every size and margin inside the panel.
	 */
	private int side;
	/**
	 * Screen size divided by the 640 by 1136 design, with the axes swapped in landscape. These
	 * scales are applied to text sizes and padding.
	 */
	private float scale_w;
	private float scale_h;
	private boolean isLandscape;

	public SNSView(KNPlatformLoginActivity context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	public RelativeLayout getFrameBound() {
		return frameBound;
	}

	public RelativeLayout.LayoutParams getParams() {
		return frameBoundParams;
	}

	/**
	 * Builds a new view tree and replaces the fields on each call. Sizes are measured only on the
	 * first call, so a later call keeps the earlier sizes even after rotation.
	 */
	public void createView(boolean hasSso) {
		calculateSize();
		frameBound = new RelativeLayout(context);
		// The outer frame takes the full display size so the panel can be centred on the screen.
		frameBoundParams = new RelativeLayout.LayoutParams(width_, height_);

		panel = new RelativeLayout(context);
		panel.setBackgroundDrawable(UIUtils.getRoundCornerBackground(true, true, true, true, 10,
				KNInitConfiguration.bgColor, KNInitConfiguration.bgColor, UIUtils.STROKE_WIDTH));
		RelativeLayout.LayoutParams panelParams = new RelativeLayout.LayoutParams(side, side);
		panelParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		frameBound.addView(panel, panelParams);

		if (hasSso) {
			addBackButton();
		}
		addAccountButtons();
		addSnsButtons();
	}

	private void addBackButton() {
		// Example: a side of 675 gives a 115 by 69 button. With no placement rules it sits at the
		// panel's top-left, above the account button, which starts at 675/6 = 112.
		RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams((int) (side * 103 / 600f), (int) (side * 31 / 300f));
		CustomButton backView = new CustomButton(context);
		backView.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(context, "k9_login_back"));
		backView.setText(KNPlatformResource.getInstance().getString(context, "k9_back_key_text"));
		backView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (isLandscape ? UIUtils.SMALL_TEXT_SIZE : UIUtils.MEDIUM_TEXT_SIZE) * scale_h);
		backView.getPaint().setFakeBoldText(true);
		backView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		// Left padding is scaled by width and text size by height, matching the rest of the panel.
		backView.setPadding((int) (30 * scale_w), 0, 0, 0);
		backView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.sendEmptyMessage(1);
			}
		});
		panel.addView(backView, backParams);
	}

	private void addAccountButtons() {
		// The width of 53/60 plus two margins of 7/120 adds up to the whole side, so the left
		// margin centres the button. For a side of 675 this gives 39 + 596 + 39.
		int button_w = (int) (side * 53 / 60f);
		int button_h = (int) (side * 2 / 15f);

		CustomButton account = new CustomButton(context);
		account.setText(KNPlatformResource.getInstance().getString(context, "k9_login_email"));
		account.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.LARGE_TEXT_SIZE * scale_h);
		account.getPaint().setFakeBoldText(true);
		UIUtils.setRoundCornerBackgroundDrawable(account, isLandscape, scale_w, scale_h, UIUtils.BUTTON_RADIUS_LARGE, UIUtils.BUTTON_RADIUS_SMALL,
				UIUtils.SEND_BG_COLOR, UIUtils.BUTTON_STROKE_LARGE, UIUtils.BUTTON_STROKE_SMALL);
		account.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.sendEmptyMessage(2);
			}
		});
		RelativeLayout.LayoutParams accountParams = new RelativeLayout.LayoutParams(button_w, button_h);
		accountParams.leftMargin = (int) (side * 7 / 120f);
		// The vertical stack in fractions of the side runs: account 1/6 to 3/10, guest 39/120 to
		// 55/120, label 29/60 to 35/60, icon row 7/12 to 3/4. None of these overlap.
		accountParams.topMargin = (int) (side / 6f);
		panel.addView(account, accountParams);

		CustomButton guest = new CustomButton(context);
		guest.setText(KNPlatformResource.getInstance().getString(context, "k9_quick_login_button"));
		guest.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.LARGE_TEXT_SIZE * scale_h);
		guest.getPaint().setFakeBoldText(true);
		UIUtils.setRoundCornerBackgroundDrawable(guest, isLandscape, scale_w, scale_h, UIUtils.BUTTON_RADIUS_LARGE, UIUtils.BUTTON_RADIUS_SMALL,
				UIUtils.CONNECT_LATER_BG_COLOR, UIUtils.BUTTON_STROKE_LARGE, UIUtils.BUTTON_STROKE_SMALL);
		guest.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Guest login goes straight to LoginController with this dialog's handler, not
				// through a handler message.
				LoginController.getInstance().easyLogin(context, handler, false);
			}
		});
		RelativeLayout.LayoutParams guestParams = new RelativeLayout.LayoutParams(button_w, button_h);
		guestParams.leftMargin = (int) (side * 7 / 120f);
		guestParams.topMargin = (int) (side * 39 / 120f);
		panel.addView(guest, guestParams);
	}

	private void addSnsButtons() {
		PreLoginController preLogin = PreLoginController.getInstance();
		// When all three are hidden, neither the label nor the icon row is added, and the lower
		// part of the panel stays empty.
		if (preLogin.isHiddenFacebook && preLogin.isHiddenTwitter && preLogin.isHiddenGooglePlus) {
			return;
		}
		TextView label = new TextView(context);
		label.setText(KNPlatformResource.getInstance().getString(context, "k9_login_sns_right_text"));
		label.setTextColor(UIUtils.TEXT_COLOR);
		label.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.SMALL_TEXT_SIZE * scale_h);
		label.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (side / 10f));
		labelParams.topMargin = (int) (side * 29 / 60f);
		panel.addView(label, labelParams);

		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams rowParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (side / 6f));
		rowParams.topMargin = (int) (side * 7 / 12f);
		panel.addView(row, rowParams);

		// Icons are added in a fixed order: Facebook, Twitter, Google+. The centred row closes up
		// around any that are hidden.
		if (!preLogin.isHiddenFacebook) {
			addIcon(row, "k9_login_sns_facebook_icon", new OnClickListener() {
				@Override
				public void onClick(View v) {
					FacebookLoginController.getInstance().login(context, handler);
				}
			});
		}
		if (!preLogin.isHiddenTwitter) {
			addIcon(row, "k9_login_sns_twitter_icon", new OnClickListener() {
				@Override
				public void onClick(View v) {
					TwitterLoginController.getInstance().getAccessToken(context, handler);
				}
			});
		}
		if (!preLogin.isHiddenGooglePlus) {
			addIcon(row, "k9_login_sns_google_icon", new OnClickListener() {
				@Override
				public void onClick(View v) {
					// createGoogleClient runs before signIn on every tap.
					GooglePlusLoginController.getInstance().createGoogleClient(context);
					GooglePlusLoginController.getInstance().signIn(context, handler);
				}
			});
		}
	}

	private void addIcon(LinearLayout row, String drawable, OnClickListener listener) {
		// Each icon is side/6 square with side/30 on both sides. All three together take 0.7 of
		// the side and fit in the full-width row.
		int icon = (int) (side / 6f);
		ImageView view = new ImageView(context);
		view.setImageResource(KNPlatformResource.getInstance().getDrawableResourceId(context, drawable));
		view.setScaleType(ImageView.ScaleType.FIT_CENTER);
		view.setOnClickListener(listener);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(icon, icon);
		params.leftMargin = params.rightMargin = (int) (side / 30f);
		row.addView(view, params);
	}

	private void calculateSize() {
		// The width_ check makes the measuring happen only once per SNSView.
		if (width_ == 0) {
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			height_ = wm.getDefaultDisplay().getHeight();
			width_ = wm.getDefaultDisplay().getWidth();
			DisplayMetrics dm = new DisplayMetrics();
			context.getWindowManager().getDefaultDisplay().getMetrics(dm);
			// The display counts as landscape only when it is wider than tall, so a square display
			// counts as portrait.
			isLandscape = dm.heightPixels < dm.widthPixels;
			// Example: a 720 by 1280 portrait display gives scale_w 1.125, scale_h about 1.127 and
			// side (int)(720 × 0.9375) = 675.
			scale_w = isLandscape ? dm.widthPixels / 1136f : dm.widthPixels / 640f;
			scale_h = isLandscape ? dm.heightPixels / 640f : dm.heightPixels / 1136f;
			side = (int) (Math.min(dm.widthPixels, dm.heightPixels) * MAX_FRAME_WIDTH_RATE);
		}
	}
}
