/*
 * Builds a login panel in code: a square RelativeLayout with a rounded background, a back button,
 * username and password fields, login and sign-up buttons and a forgot-password strip, each placed
 * by fractions of the panel's size. createView must run before getFrameBound or getParams return
 * anything; it first calls calculateSize, whose getDefaultWidth sets the scale factors and
 * orientation flag that the three add helpers then read. The helpers create the widgets, and
 * createView attaches listeners to them afterwards. Back, sign-up and forgot clicks only post
 * empty messages to the supplied handler; a login click validates the input and then calls
 * LoginController.loginByAccount.
 */
package com.ixnovio.platform.login;

import android.graphics.Rect;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnovio.platform.KNInitConfiguration;
import com.ixnovio.platform.helper.TextChecker;
import com.ixnovio.platform.helper.ui.CustomButton;
import com.ixnovio.platform.helper.ui.UIUtils;
import com.ixnovio.platform.resource.KNPlatformResource;

public class LoginView{
	
	/**
	 * Both stay 0 until calculateSize sets them to the same value, so the panel is always as tall
	 * as it is wide.
	 */
	private int width_ = 0;
	private int height_ = 0;
	
	/**
	 * Share of the shorter screen side the panel takes; a 720 px short side gives (int)(720 *
	 * 0.9375) = 675.
	 */
	private double MAX_FRAME_WIDTH_RATE=0.9375d;
	
	/**
	 * Filled by getDefaultWidth as a side effect; scale_w and scale_h are the screen's ratio to a
	 * 1136 x 640 reference in landscape or 640 x 1136 in portrait.
	 */
	private int screenWidth;
	private float scale_w;
	private float scale_h;
	private boolean isLandscape;
	
	private RelativeLayout frameBound;
	private RelativeLayout.LayoutParams frameBoundParams;

	private KNPlatformLoginActivity context;

	private EditText username;
	private EditText password;
	private CustomButton backView;
	private CustomButton loginButton;
	private CustomButton signUpButton;
	private TextView clickableTextView;
	private RelativeLayout forgetPassword;
	private Handler handler;

	/**
	 * Null until createView has run.
	 */
	public RelativeLayout getFrameBound() {
		return frameBound;
	}

	/**
	 * Carries the panel's size and its left and top margins; null until createView has run.
	 */
	public RelativeLayout.LayoutParams getParams() {
		return frameBoundParams;
	}

	/**
	 * Only stores its arguments; no view is built until createView.
	 */
	public LoginView(KNPlatformLoginActivity context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}
	
	/**
	 * create the login view
	 */

	public void createView() {

		// Must come first: width_, height_, scale_w, scale_h and isLandscape feed every size
		// computed below and in the add helpers.
		calculateSize();
		frameBound = new RelativeLayout(context);
		frameBoundParams = new RelativeLayout.LayoutParams(width_, height_);

		// frame background
		frameBound.setBackgroundDrawable(UIUtils.getRoundCornerBackground(true, true, true, true, 10,
		        KNInitConfiguration.bgColor,KNInitConfiguration.bgColor,UIUtils.STROKE_WIDTH));

		// The status bar height is the top of the visible display frame, taken as 0 when the
		// window is fullscreen, so that the vertical centering below ignores it.
		boolean fullScreen = ((context.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		Rect frame = new Rect();
		context.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = !fullScreen ? frame.top : 0;

		// Left margin is a twentieth of the panel width, for example 675 / 20 = 33.
		int margin_w = (int) (width_ / 20f);
		// Centres the panel vertically in the decor view below the status bar; getMeasuredHeight
		// is 0 until that view has been measured, so the result depends on createView running
		// after a layout pass.
		int margin_h = (context.getWindow().getDecorView().getMeasuredHeight() - statusBarHeight - height_) / 2;

		frameBoundParams.leftMargin = margin_w;
		frameBoundParams.topMargin = margin_h;
		// These calls create backView, username, password, loginButton and signUpButton, so they
		// must precede the listener setup below or those fields are still null.
		addTitleBar();
		addLoginBox();
		addButtons();
		
		backView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Posts message 3; the handler passed in at construction decides what that does.
				handler.sendEmptyMessage(3);
			}
		});
		
		loginButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Checks run in order, each stopping on the first failure: an empty username, or
				// one that is not exactly 8 characters and not an email, shows the username toast;
				// a password failing isPasswordValid or empty shows the password toast; only then
				// is the login request made. For example "abcd1234" passes the username check on
				// its length alone.
				String uname = username.getText().toString();
				String pwd = password.getText().toString();
				if(TextUtils.isEmpty(uname)){
					Toast.makeText(context, KNPlatformResource.getInstance().getString(context, "k9_login_username_invalid_text"), Toast.LENGTH_LONG).show();
				}else{
					if((uname.length()!=8 && !TextChecker.isEmail(uname))){
						Toast.makeText(context, KNPlatformResource.getInstance().getString(context, "k9_login_username_invalid_text"), Toast.LENGTH_LONG).show();
					}else{
						if(!TextChecker.isPasswordValid(pwd) || TextUtils.isEmpty(pwd)){
							Toast.makeText(context, KNPlatformResource.getInstance().getString(context, "k9_login_password_invalid_text"), Toast.LENGTH_LONG).show();
						}else{
							LoginController.getInstance().loginByAccount(context, handler, uname, pwd, false);
						}
					}
				}
			}
		});
		
		signUpButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Posts message 4 to the same handler.
				handler.sendEmptyMessage(4);
			}
		});

	}
	
	private void addTitleBar(){
		
		// Title area is 103/600 of the width and 31/300 of the height; for a 675 px panel that is
		// 115 x 69.
		int title_w = (int) (width_ * 103 / 600f);
		int title_h = (int) (height_ * 31 / 300f);
		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(title_w, title_h);
		
		backView = new CustomButton(context);
		backView.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(context, "k9_login_back"));
		backView.setText(KNPlatformResource.getInstance().getString(context, "k9_back_key_text"));
		// Picks the small text size in landscape and the medium one in portrait, then scales it by
		// scale_h as a pixel size.
		backView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (isLandscape?UIUtils.SMALL_TEXT_SIZE:UIUtils.MEDIUM_TEXT_SIZE) * scale_h);
		backView.getPaint().setFakeBoldText(true);
		backView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		backView.setPadding((int)(30*scale_w), 0, 0, 0);
		
		// titleParams has no margins or rules, so the back button sits in the panel's top-left
		// corner.
		frameBound.addView(backView, titleParams);
	}
	
	private void addLoginBox(){
		
		// Fields are 53/60 of the width and 2/15 of the height, with padding of 1/30 of the width;
		// at 675 px that is 596 x 90 with 22 px padding.
		int edit_w = (int)(width_ * 53 / 60f);
		int edit_h = (int)(height_ * 2 / 15f);
		int edit_p = (int)(width_ * 1 / 30f);
		
	
		
		RelativeLayout.LayoutParams usernameParams = new RelativeLayout.LayoutParams(edit_w, edit_h);
		usernameParams.leftMargin = (int) (width_ * 7 / 120f);
		// Username top is 1/6 of the height and password top is 39/120 below; at 675 px that is
		// 112 and 219, leaving 17 px between the 90 px fields.
		usernameParams.topMargin = (int) (height_ * 1 / 6f);
		username = new EditText(context);
		username.setGravity(Gravity.CENTER_VERTICAL);
		username.setBackgroundDrawable(UIUtils.getRoundCornerBackground(true, true, true, true, 10,
				0,UIUtils.BG_WHITE,UIUtils.STROKE_WIDTH));
		username.setSingleLine();
		username.setTextColor(UIUtils.BG_WHITE);
		username.setPadding(edit_p, 0, 0, 0);
		username.setHint(KNPlatformResource.getInstance().getString(context, "k9_login_username_hint_text"));
		username.setHintTextColor(UIUtils.HINT_COLOR);
		// Field text size follows the panel width rather than scale_h, unlike the button texts.
		username.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(UIUtils.EDIT_TEXT_SIZE_RATE*width_));
		
		RelativeLayout.LayoutParams passwdParams = new RelativeLayout.LayoutParams(edit_w, edit_h);
		passwdParams.leftMargin = (int) (width_ * 7 / 120f);
		passwdParams.topMargin = (int) (height_ * 39 /120f);
		password = new EditText(context);
		password.setBackgroundDrawable(UIUtils.getRoundCornerBackground(true, true, true, true, 10,
				0,UIUtils.BG_WHITE,UIUtils.STROKE_WIDTH));
		password.setGravity(Gravity.CENTER_VERTICAL);
		password.setSingleLine();
		password.setTextColor(UIUtils.BG_WHITE);
		password.setPadding(edit_p, 0, 0, 0);
		password.setHintTextColor(UIUtils.HINT_COLOR);
		password.setHint(KNPlatformResource.getInstance().getString(context, "k9_login_password_hint_text"));
		password.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(UIUtils.EDIT_TEXT_SIZE_RATE*width_));
		// The input type and the transformation method together mask the typed characters.
		password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		password.setTransformationMethod(new PasswordTransformationMethod());
		
		frameBound.addView(username, usernameParams);
		frameBound.addView(password, passwdParams);
	}
	
	private void addButtons(){
		
		// The two buttons are 257/600 of the width; at 675 px each is 289 wide, login at left 39
		// and sign-up at left 345, a 17 px gap, both at top 29/60 of the height = 326.
		int button_w = (int) (width_ * 257 / 600f);
		int button_h = (int) (height_ * 2 / 15f);
		
		// The forgot strip is 289/600 x 19/120 of the panel; topMargin = height_ - f_bt_h places
		// it flush with the bottom-left corner, for example 325 x 106 at top 569 for 675 px.
		int f_bt_w = (int) (width_ * 289 / 600f);
		int f_bt_h = (int) (height_ * 19 / 120f);
		
		// login button
		RelativeLayout.LayoutParams loginButtonParams = new RelativeLayout.LayoutParams(button_w, button_h);
		loginButtonParams.leftMargin = (int) (width_ * 7 / 120f);
		loginButtonParams.topMargin = (int)(height_ * 29/60f);
		
		loginButton = new CustomButton(context);
		loginButton.setText(KNPlatformResource.getInstance().getString(context, "k9_login_button"));
		loginButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.LARGE_TEXT_SIZE * scale_h);
		loginButton.getPaint().setFakeBoldText(true);
		UIUtils.setRoundCornerBackgroundDrawable(loginButton,isLandscape,scale_w,scale_h,UIUtils.BUTTON_RADIUS_LARGE, UIUtils.BUTTON_RADIUS_SMALL,
				UIUtils.SEND_BG_COLOR, UIUtils.BUTTON_STROKE_LARGE, UIUtils.BUTTON_STROKE_SMALL);
		
		// sign up button
		RelativeLayout.LayoutParams signUpButtonParams = new RelativeLayout.LayoutParams(button_w, button_h);
		signUpButtonParams.leftMargin = (int) (width_ * 307 / 600f);
		signUpButtonParams.topMargin = (int) (height_ * 29/60f);
		signUpButton = new CustomButton(context);
		signUpButton.setText(KNPlatformResource.getInstance().getString(context, "k9_sign_up_button"));
		signUpButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.LARGE_TEXT_SIZE * scale_h);
		signUpButton.getPaint().setFakeBoldText(true);
		UIUtils.setRoundCornerBackgroundDrawable(signUpButton,isLandscape,scale_w,scale_h, UIUtils.BUTTON_RADIUS_LARGE, UIUtils.BUTTON_RADIUS_SMALL,
				UIUtils.CONNECT_LATER_BG_COLOR, UIUtils.BUTTON_STROKE_LARGE, UIUtils.BUTTON_STROKE_SMALL);
		
		
		// forget the password button
		RelativeLayout.LayoutParams fbParams = new RelativeLayout.LayoutParams(f_bt_w, f_bt_h);
		fbParams.leftMargin = 0;
		fbParams.topMargin = (int) (height_ - f_bt_h);
		forgetPassword = new RelativeLayout(context);
		forgetPassword.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(context, "k9_login_forget_button"));
		TextView tv = new TextView(context);
		tv.setText(KNPlatformResource.getInstance().getString(context, "k9_login_forgot"));
		tv.setTextColor(UIUtils.SEND_TEXT_COLOR);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.SMALL_TEXT_SIZE*scale_h);
		tv.getPaint().setFakeBoldText(true);
		RelativeLayout.LayoutParams tvParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Text inset scales with screen width from a 72 px reference.
		tvParams.leftMargin = (int)(72*scale_w);
		tvParams.addRule(RelativeLayout.CENTER_VERTICAL);
		
		forgetPassword.addView(tv,tvParams);
		
		forgetPassword.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Posts message 8.
				handler.sendEmptyMessage(8);
			}
		});
		
		// Children are added in this order, so later ones draw above earlier ones where they
		// overlap.
		frameBound.addView(loginButton, loginButtonParams);
		frameBound.addView(signUpButton, signUpButtonParams);
		frameBound.addView(forgetPassword, fbParams);
	}

	/**
	 * Sizes are computed only once; on a later createView width_ is non-zero, so getDefaultWidth
	 * is skipped and the earlier scale factors and orientation are kept.
	 */
	private void calculateSize() {
		if (width_ == 0)
			height_ = width_ = getDefaultWidth();
	}

	/**
	 * Besides returning the panel width, this sets screenWidth, scale_w, scale_h and isLandscape.
	 * For a 1920 x 1080 display it is landscape, scale_w = 1920 / 1136 ≈ 1.69, scale_h = 1080 /
	 * 640 = 1.6875, and it returns (int)(1080 * 0.9375) = 1012; equal sides count as portrait.
	 */
	public int getDefaultWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = (dm.heightPixels < dm.widthPixels) ? dm.heightPixels : dm.widthPixels;
		if (dm.heightPixels < dm.widthPixels){
			scale_w = (float) (dm.widthPixels / 1136f);
			scale_h = (float) (dm.heightPixels / 640f);
			isLandscape = true;
		}else{
			scale_w = (float) (dm.widthPixels / 640f);
			scale_h = (float) (dm.heightPixels / 1136f);
			isLandscape = false;
		}
		return (int) (screenWidth * MAX_FRAME_WIDTH_RATE);
	}

}
