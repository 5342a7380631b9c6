/*
 * Builds a panel that shows the quick-login account and password and then asks the handler to
 * proceed on its own after two seconds. createView sizes the panel from the shorter screen side,
 * positions it, and fills it with a tip line above two side-by-side columns. It must run before
 * getFrameBound or getParams, which return null until then. Every child size and text size derives
 * from width_ and height_, so those two fields drive the whole layout. The caller attaches
 * frameBound to its own layout using frameBoundParams.
 */
package com.ixnovio.platform.login.easylogin;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnovio.platform.helper.ui.CustomButton;
import com.ixnovio.platform.helper.ui.UIUtils;
import com.ixnovio.platform.login.KNPlatformLoginActivity;
import com.ixnovio.platform.resource.KNPlatformResource;

/**
 * 快速登陆介面 Easy Login View
 * 
 */
public class EasyLoginView {
	/**
	 * Receives message 13 when the view proceeds, both from the two-second timer and from the
	 * button's click listener.
	 */
	private Handler handler = null;
	/**
	 * Frame width in pixels. Zero means it has not been computed yet; calculateSize tests for
	 * zero, so the size is computed only once per instance.
	 */
	private int width_ = 0;	//寬
	private int height_ = 0;	//高
	private RelativeLayout frameBound;
	private RelativeLayout.LayoutParams frameBoundParams;
	private KNPlatformLoginActivity context;	//Context
	private String account, pwd;
	private int screenWidth;
	/**
	 * Set by getDefaultWidth as the screen-to-reference ratios (1136×640 in the current
	 * orientation); read only by addButton for text size and corner drawing.
	 */
	private float scale_w, scale_h;
	private boolean isLandscape;
	/**
	 * Fraction of the shorter screen side used as the frame width.
	 */
	private double MAX_FRAME_WIDTH_RATE = 0.75;

	/**
	 * Constructor
	 * 
	 * @param context
	 * @param handler
	 * @param account 快登帳號
	 * @param pwd	快登密碼
	 */
	public EasyLoginView(KNPlatformLoginActivity context, Handler handler, String account, String pwd){
		this.context  = context;
		this.handler = handler;
		this.account = account;
		this.pwd = pwd;
	}
	
	/**
	 * 取得快登介面
	 * 
	 * @return
	 */
	public RelativeLayout getFrameBound(){
		// Null until createView has run.
		return frameBound;
	}

	/**
	 * get view params
	 * @return
	 */
	public RelativeLayout.LayoutParams getParams() {
		return frameBoundParams;
	}
	
	/**
	 * Create View
	 */
	public void createView() {
		//get Size
		this.calculateSize();
		//Upper Frame
		frameBound = new RelativeLayout(context);
		frameBoundParams = new RelativeLayout.LayoutParams(this.width_, this.height_);
		frameBound.setBackgroundDrawable(KNPlatformResource.getInstance().getDrawable(context, "k9_login_easyloginview_background"));
		
		//calculate top margin (considered full-screen mode)
		boolean fullScreen = ((context.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// In a window that is not full screen, the visible frame's top edge equals the status bar
		// height; full-screen windows have no bar, so it counts as 0.
		Rect frame = new Rect();
		context.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = (fullScreen) ? 0 : frame.top;
		// Example: a width_ of 810 gives a left margin of 810/20 = 40.5, truncated to 40.
		int x_ = (int)(this.width_ / 20.0f);	//left margin to frame
		// Centers the frame vertically within the decor view's measured height, so the decor view
		// must already be measured. Example: a height of 1920, a status bar of 72 and a frame
		// height of 243 give (1920-72-243)/2 = 802.
		int y_ = (int)((context.getWindow().getDecorView().getMeasuredHeight() - statusBarHeight - this.height_) / 2.0f);	// top margin to frame
		frameBoundParams.leftMargin = x_;
		frameBoundParams.topMargin = y_;
		
		//User Info Box
		this.addUserInfoBox();
	}
	
	/**
	 * add UserInfoBox
	 */
	@SuppressLint("NewApi")
	private void addUserInfoBox(){
		// Tip Box
		int width = (int) (width_ * 14 / 15.0f);
		// The inner padding is width_/30. The left margin below is the same, so a wrapper of 14/15
		// plus the 1/30 margin leaves 1/30 free on the right.
		int padding_l = (int) (this.width_ / 30.0f);
		RelativeLayout.LayoutParams wrapperParams = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// 設定 Left Margin
		wrapperParams.leftMargin = (int)(this.width_/30.0f);
		LinearLayout wrapper = new LinearLayout(context);
		wrapper.setLayoutParams(wrapperParams);
		wrapper.setOrientation(LinearLayout.VERTICAL);
		//提醒訊息
		LinearLayout.LayoutParams tipsParams = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
		TextView warningMsg = new TextView(context);
		warningMsg.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		// Text size is in raw pixels (COMPLEX_UNIT_PX), so it scales with the frame rather than
		// with density. Example: 810*30/640 = 37.96, truncated to 37 px.
		warningMsg.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)((float) this.width_ * 30 / 640));
		warningMsg.setTextColor(UIUtils.BG_WHITE);
		warningMsg.setText(KNPlatformResource.getInstance().getString(context, "k9_dashboard_profile_tips"));
		warningMsg.setBackgroundColor(Color.TRANSPARENT);
		// setBackgroundColor has just installed a ColorDrawable, so getBackground is not null
		// here.
		warningMsg.getBackground().setAlpha(0);
		warningMsg.setPadding(padding_l, 0, padding_l, 0);
		
		LinearLayout tipLayout = new LinearLayout(context);
		tipLayout.setOrientation(LinearLayout.VERTICAL);
		// The tip area gets 64/136 of the frame height and the user box gets 72/136. Example: a
		// height_ of 243 gives 114 and 128 after truncation.
		LinearLayout.LayoutParams tipLayoutParams = new LinearLayout.LayoutParams(this.width_, (int) (this.height_ * 64/136.0f));
		tipLayout.setGravity(Gravity.CENTER);
		tipLayout.addView(warningMsg, tipsParams);
		
		//user info Box
		LinearLayout.LayoutParams usernameBoxParams = new LinearLayout.LayoutParams(width, (int)(this.height_ * 72/136.0f));
		usernameBoxParams.gravity = Gravity.CENTER;
		
		LinearLayout usernameBox = new LinearLayout(context);
		usernameBox.setOrientation(LinearLayout.HORIZONTAL);
		usernameBox.setGravity(Gravity.CENTER);
		
		LinearLayout usernameOnly = new LinearLayout(context);
		usernameOnly.setOrientation(LinearLayout.VERTICAL);
		// Each column is half the box width, so the account and the password sit side by side.
		LinearLayout.LayoutParams usernameOnlyParams = new LinearLayout.LayoutParams(width/2, RelativeLayout.LayoutParams.WRAP_CONTENT);
		usernameOnlyParams.gravity = Gravity.CENTER;
		
		//pwd box
		LinearLayout onlyPwd = new LinearLayout(context);
		onlyPwd.setOrientation(LinearLayout.VERTICAL);
		onlyPwd.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams onlyPwdParams = new LinearLayout.LayoutParams(width/2, RelativeLayout.LayoutParams.WRAP_CONTENT);
		onlyPwdParams.gravity = Gravity.CENTER;
		
		//帳號標題
		LinearLayout.LayoutParams accountTitleParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		accountTitleParams.gravity = Gravity.CENTER_HORIZONTAL;
		TextView accountTitle = new TextView(context);
		accountTitle.setGravity(Gravity.CENTER);
		accountTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)((float) this.width_ * 30 / 640));
		accountTitle.setTextColor(UIUtils.BG_WHITE);
		accountTitle.setText(KNPlatformResource.getInstance().getString(context, "k9_quick_login_username_text"));
		accountTitle.setBackgroundColor(Color.TRANSPARENT);
		accountTitle.setLayoutParams(accountTitleParams);
		usernameOnly.addView(accountTitle, accountTitleParams);
		//帳號
		LinearLayout.LayoutParams accountParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		accountParams.gravity = Gravity.CENTER_HORIZONTAL;
		TextView tvAccout = new TextView(context);
		tvAccout.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((int) ((float) this.width_ * 32 / 640)));
		// The account text is shown exactly as passed to the constructor.
		tvAccout.setText(account);
		tvAccout.setBackgroundColor(Color.TRANSPARENT);
		tvAccout.setLayoutParams(accountParams);
		tvAccout.setHighlightColor(Color.parseColor("#ffbe89"));

		// Bold is faked through the paint instead of a bold typeface.
		TextPaint tp = tvAccout.getPaint();
		tp.setFakeBoldText(true);
		tvAccout.setTextColor(Color.parseColor("#ffbe89"));
		usernameOnly.addView(tvAccout, accountParams);
		
		//密碼標題
		LinearLayout.LayoutParams pwdTitleParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		pwdTitleParams.gravity = Gravity.CENTER_HORIZONTAL;
		TextView pwdTitle = new TextView(context);
		pwdTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)((float) this.width_ * 30 / 640));
		pwdTitle.setTextColor(UIUtils.BG_WHITE);
		pwdTitle.setText(KNPlatformResource.getInstance().getString(context, "k9_quick_login_password_text"));
		pwdTitle.setBackgroundColor(Color.TRANSPARENT);
		pwdTitle.setLayoutParams(pwdTitleParams);
		onlyPwd.addView(pwdTitle, pwdTitleParams);
		//密碼
		LinearLayout.LayoutParams pwdParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		pwdParams.gravity = Gravity.CENTER_HORIZONTAL;
		TextView tvPwd = new TextView(context);
		tvPwd.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((int) ((float) this.width_ * 32 / 640)));
		// The password text is shown exactly as passed to the constructor.
		tvPwd.setText(pwd);
		tvPwd.setBackgroundColor(Color.TRANSPARENT);
		tvPwd.setLayoutParams(pwdParams);
		tvPwd.setHighlightColor(Color.parseColor("#ffbe89"));

		TextPaint tp2 = tvPwd.getPaint();
		tp2.setFakeBoldText(true);
		tvPwd.setTextColor(Color.parseColor("#ffbe89"));
		onlyPwd.addView(tvPwd, pwdParams);
		// Assembly order: the two columns go into the horizontal row, then the tip area and the
		// row go into the vertical wrapper, and the wrapper goes into the frame.
		usernameBox.addView(usernameOnly, usernameOnlyParams);
		usernameBox.addView(onlyPwd, onlyPwdParams);
		
		wrapper.addView(tipLayout, tipLayoutParams);
		wrapper.addView(usernameBox, usernameBoxParams);
		frameBound.addView(wrapper, wrapperParams);

		// proceed automatically after a short delay
		new AsyncTask<String, String, String> (){
			/**
			 * 背景執行緒
			 */
			@Override
			protected String doInBackground(String... params) {
				try {
					// The delay runs off the UI thread. An interruption is only printed, so the
					// message is still sent afterwards.
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				return null;
			}
			
			/**
			 * 執行緒完成後執行
			 */
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// Runs on the UI thread and posts message 13, the same message the button sends.
				handler.sendEmptyMessage(13);
			};
		}.execute();
	}
	
	/**
	 * add Button
	 */
	private void addButton(){
		//next button params
		int button_btn_width = (int)(this.width_ * 53 / 60.0f);
		// Example with a frame of 810×243: the button is 715 wide and 32 high.
		int button_btn_height = (int)(this.height_ * 2 / 15.0f);
		// Leaves a bottom gap of 7/120 of the height. Example: 243 - 32 - 14 = 197.
		int button_btn_topMargin = this.height_ - button_btn_height - (int)(this.height_ * 7 / 120.0f);
		int button_btn_leftMargin = (int)(this.width_ * 7 / 120.0f);
		
		RelativeLayout.LayoutParams nextParams = new RelativeLayout.LayoutParams(button_btn_width, button_btn_height);
		nextParams.topMargin = button_btn_topMargin;
		nextParams.leftMargin = button_btn_leftMargin;
		
		//next button
		CustomButton ok = new CustomButton(context);
		ok.setText(KNPlatformResource.getInstance().getString(context, "k9_login_start_button"));
		ok.setTextColor(UIUtils.CONNECT_LATER_BG_COLOR);
		// scale_h and isLandscape are set by getDefaultWidth, and frameBound is created in
		// createView. Both must exist before this method builds the button.
		ok.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.LARGE_TEXT_SIZE * scale_h);
		TextPaint tp = ok.getPaint();
	    tp.setFakeBoldText(true);
		UIUtils.setRoundCornerBackgroundDrawable(ok, isLandscape, scale_w, scale_h, 
				UIUtils.BUTTON_RADIUS_LARGE, UIUtils.BUTTON_RADIUS_SMALL, UIUtils.SEND_BG_COLOR, UIUtils.BUTTON_STROKE_LARGE, UIUtils.BUTTON_STROKE_SMALL);
		frameBound.addView(ok, nextParams);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A click proceeds at once with the same message the timer sends.
				handler.sendEmptyMessage(13);
			}
		});			
	}
			
	/**
	 * calculate Size
	 */
	private void calculateSize() {
		// Only the first call computes a size. The height is 3/10 of the width; example: 810 gives
		// 243.
		if (this.width_ == 0) {
			this.width_ = getDefaultWidth();
			this.height_ = this.width_ * 3 / 10;
		}
	}
	
	/**
	 * 取得裝置最小之最寬距離(直) 乘以 MAX_FRAME_WIDTH_RATE
	 * 
	 * @return 介面寬度
	 */
	public int getDefaultWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Takes the shorter side whatever the orientation, so the frame width is the same in
		// portrait and in landscape.
		screenWidth = (dm.heightPixels < dm.widthPixels) ? (int) dm.heightPixels : (int) dm.widthPixels;
		//計算螢幕比例值
		if (dm.heightPixels < dm.widthPixels) {
			// Example: a 1920×1080 landscape screen gives scale_w = 1920/1136 ≈ 1.69 and scale_h =
			// 1080/640 ≈ 1.69.
			scale_w = dm.widthPixels / 1136.0f;
			scale_h = dm.heightPixels / 640.0f;
			isLandscape = true;
		} else {
			scale_w = dm.widthPixels / 640.0f;
			scale_h = dm.heightPixels / 1136.0f;
			isLandscape = false;
		}
		
		// Example: a shorter side of 1080 times 0.75 gives a width of 810.
		return (int)(this.screenWidth * MAX_FRAME_WIDTH_RATE);    	
	}
}
