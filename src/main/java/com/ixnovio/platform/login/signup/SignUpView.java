/*
 * Builds and drives a three-page sign-up panel inside a square, rounded frame. The pages are a
 * username page, a phone page for a verification code and password, and an email password page,
 * and a ViewFlipper shows one at a time with slide animations. createView sizes the frame from the
 * shorter screen side and adds the shared back button, the next button and the flipper. Every page
 * layout is a fraction of width_ and height_. Navigation goes through innerHandler messages, which
 * build the target page, swap it into the flipper and keep KNPlatformLoginDialog.pageStack in
 * step. Because back and next are shared, each page build rebinds their click listeners, and
 * accepted input is handed to SignUpController.
 */
package com.ixnovio.platform.login.signup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.ixnovio.platform.KNInitConfiguration;
import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.helper.TextChecker;
import com.ixnovio.platform.helper.ui.CountDownTextView;
import com.ixnovio.platform.helper.ui.CustomButton;
import com.ixnovio.platform.helper.ui.UIUtils;
import com.ixnovio.platform.login.KNPlatformLoginDialog;
import com.ixnovio.platform.resource.KNPlatformResource;

/**
 * innerHandler is created in the constructor with the no-argument Handler constructor, so it is
 * bound to the looper of the constructing thread. Its messages change views, so that thread should
 * be the UI thread. getFrameBound and getParams return null until createView has run.
 */
@SuppressLint("HandlerLeak")
public class SignUpView {
	/**
	 * Root container of the whole panel, width_ by height_ pixels, placed in its parent through
	 * the margins held in frameBoundParams.
	 */
	private RelativeLayout frameBound;
	private RelativeLayout.LayoutParams frameBoundParams;
	private ViewFlipper mViewFlipper;
	/**
	 * Caller-supplied handler that receives numeric what codes from this class (5, 11 and 12). It
	 * is also the handler passed to SignUpController for phoneVerify and emailSignUp.
	 */
	private Handler handler; 
	/**
	 * Handler that drives page changes inside this panel. It is handed out through getInnerHandler
	 * and passed to SignUpController.phoneSignUp.
	 */
	private Handler innerHandler;
	
	/**
	 * Set by getDefaultWidth. It picks the smaller back-button text size and is passed to the next
	 * button's background helper.
	 */
	private boolean isLandscape;
	private Activity context;
	/**
	 * Frame size in pixels. It stays 0 until calculateSize runs, and after that both values are
	 * equal, so the frame is square.
	 */
	private int width_ = 0;
	private int height_ = 0;
	
	/**
	 * What codes handled by innerHandler. POP_PHONE_VERIFY_VIEW carries the countdown length in
	 * arg1, and POP_EMAIL_PASSWORD_VIEW carries the email address as a String in obj.
	 */
	public static final int POP_PHONE_VERIFY_VIEW = 1;
	public static final int BACK_SIGN_UP_VIEW_FROM_VERIFY = 2;
	public static final int POP_EMAIL_PASSWORD_VIEW = 3;
	public static final int BACK_SIGN_UP_VIEW_FROM_EMAIL = 4;
	public static final int SHOW_PROGRESS_DIALOG = 5;
	public static final int HIDE_PROGRESS_DIALOG = 6;
	
	/**
	 * Each page is built at most once and then reused. signUpView stays the first flipper child,
	 * while verifyView and emailView take turns as the second child.
	 */
	private RelativeLayout signUpView;
	private RelativeLayout verifyView;
	private RelativeLayout emailView;
	
	private EditText username;
	private EditText phoneVerifyCode;
	private EditText phonePassword;
	private TextView phoneError;
	private CountDownTextView cdt;
	private TextView emailError;
	private EditText emailPassword;
	private TextView emailText;
	/**
	 * Holds the tips icon, the tips text and, outside the error state, the notice text. container
	 * holds either hint alone or hint plus signUpError, and that child count is how the error
	 * state is detected.
	 */
	private RelativeLayout hint;
	
	/**
	 * Shared by all three pages. Each build method replaces their click listeners, so the page
	 * built most recently decides what they do.
	 */
	private CustomButton next;
	private CustomButton backView;
	private int screenWidth; 
	/**
	 * Ratios of the screen size to a 1136x640 reference, oriented to match the screen. They scale
	 * the text sizes and padding of the title and next buttons.
	 */
	private float scale_w;
	private float scale_h;
	
	private TextView signUpError;
	private RelativeLayout container;

	public SignUpView(Context context, Handler handler) {
		this.context = (Activity) context;
		this.handler = handler;
		// Anonymous subclass that reloads the direction-specific slide animations before every
		// step. Forward moves slide to the left and backward moves slide to the right, without
		// callers setting animations themselves.
		mViewFlipper = new ViewFlipper(context){
			@Override
			public void showNext() {
				mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(
						context, KNPlatformResource.getInstance().getAnimationResourceId(context, "k9_slideout_left")));
				mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(
						context, KNPlatformResource.getInstance().getAnimationResourceId(context, "k9_slidein_left")));
				super.showNext();
			}

			@Override
			public void showPrevious() {
				mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(
						context, KNPlatformResource.getInstance().getAnimationResourceId(context, "k9_slideout_right")));
				mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(
						context, KNPlatformResource.getInstance().getAnimationResourceId(context, "k9_slidein_right")));
				super.showPrevious();
			}
		};
		
		// Every case runs on this handler's looper, so the view changes and pageStack updates
		// happen on that thread in the order the messages arrive.
		innerHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case POP_PHONE_VERIFY_VIEW:
					// The peek guard ignores a repeated message while the verify page is already
					// on top, so the page is never pushed twice.
					if (KNPlatformLoginDialog.pageStack.peek() != KNPlatformLoginDialog.PAGE.PHONE_VERIFY) {
						KNPlatformLoginDialog.pageStack.push(KNPlatformLoginDialog.PAGE.PHONE_VERIFY);
						
						// msg.arg1 only matters on the first build, because later calls reuse the
						// existing countdown view.
						buildVerifyView(msg.arg1);
						// Removing the email page first keeps the flipper at no more than two
						// children. showNext from the sign-up page then lands on the page just
						// added.
						if (emailView != null && emailView.getParent() != null) {
							mViewFlipper.removeView(emailView);
						}
						
						if (verifyView.getParent() == null) {
							mViewFlipper.addView(verifyView);
						}
						
						mViewFlipper.showNext();
					}
					break;
					
				case BACK_SIGN_UP_VIEW_FROM_VERIFY:
					// signUpView already exists here, so buildSignUpView only rebinds back and
					// next to sign-up behaviour. Without this call the buttons would keep acting
					// for the verify page.
					buildSignUpView();
					mViewFlipper.showPrevious();
					KNPlatformLoginDialog.pageStack.pop();
					break;
					
				case POP_EMAIL_PASSWORD_VIEW:
					if (KNPlatformLoginDialog.pageStack.peek() != KNPlatformLoginDialog.PAGE.EMAIL_PASSWORD) {
						KNPlatformLoginDialog.pageStack.push(KNPlatformLoginDialog.PAGE.EMAIL_PASSWORD);
						
						String name = (String) msg.obj;
						buildEmailView(name);
						if (verifyView != null && verifyView.getParent() != null) {
							mViewFlipper.removeView(verifyView);
						}
						
						if (emailView.getParent() == null) {
							mViewFlipper.addView(emailView);
						}
						
						mViewFlipper.showNext();
					}
					break;
				
				case BACK_SIGN_UP_VIEW_FROM_EMAIL:
				
					// Here the page is popped before the rebuild, unlike the verify case, but
					// nothing in this case reads the stack in between.
					KNPlatformLoginDialog.pageStack.pop();
					
					buildSignUpView();
					mViewFlipper.showPrevious();
					break;
					
				// Both progress requests are forwarded unchanged to the outer handler as what 11
				// and 12.
				case SHOW_PROGRESS_DIALOG:
					handler.sendEmptyMessage(11);
					break;
				case HIDE_PROGRESS_DIALOG:
					handler.sendEmptyMessage(12);
					break;	
				}
			}
		};
	}
	
	/**
	 * Null until createView has run.
	 */
	public RelativeLayout getFrameBound() {
		return frameBound;
	}
	
	public RelativeLayout.LayoutParams getParams() {
		return frameBoundParams;
	}
	
	public Handler getInnerHandler(){
		return innerHandler;
	}
	
	/**
	 * createView must be called once, before the frame is attached to a parent. calculateSize has
	 * to run first because every size below, and the scale fields, come from it.
	 */
	public void createView() {

		calculateSize();
		frameBound = new RelativeLayout(context);
		frameBoundParams = new RelativeLayout.LayoutParams(width_, height_);
		frameBound.setBackgroundDrawable(UIUtils.getRoundCornerBackground(true,
				true, true, true, 10, KNInitConfiguration.bgColor, KNInitConfiguration.bgColor
				, UIUtils.STROKE_WIDTH));
		
		// In full screen the status bar takes no space, so the offset stays 0. Otherwise the top
		// of the visible display frame gives the status bar height.
		boolean fullScreen=((context.getWindow().getAttributes().flags)&(WindowManager.LayoutParams.FLAG_FULLSCREEN))!=0;
    	Rect rect= new Rect();
    	context.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
    	int statusBarHeight = 0;
		if(!fullScreen){
    		 statusBarHeight =rect.top;
    	}
		
		int x_ = (int) (screenwidth_ / 20f);
		// Centres the frame vertically in the decor view. For example, with a decor height of
		// 1920, a status bar of 72 and a height_ of 1012, y_ = (1920 - 72 - 1012) / 2 = 418. The
		// decor view has to be measured already for this to hold.
		int y_ = (context.getWindow().getDecorView().getMeasuredHeight() - statusBarHeight - height_) / 2;
		frameBoundParams.leftMargin = x_;
		frameBoundParams.topMargin = y_;
		
		// backView and next must exist before addFlipper, because addFlipper calls
		// buildSignUpView, which sets listeners on both. With the fields still null that call
		// would throw a NullPointerException.
		addTitleBar();
		addNextButton();
		addFlipper();
	}

	private void addTitleBar() {
		// With width_ = height_ = 1012 the back button is 103 * 1012 / 600 = 173 by 31 * 1012 /
		// 300 = 104 pixels, anchored at the frame's top-left.
		int width = (int) (103 * width_ / 600f);
		int height = (int) (31 * height_ / 300f);
		
		RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(
				width, height);

		backView = new CustomButton(context);
		backView.setBackgroundResource(
				KNPlatformResource.getInstance().getDrawableResourceId(context, "k9_login_back"));
		backView.setText(
				KNPlatformResource.getInstance().getString(context, "k9_back_key_text"));
		// Text height follows the vertical scale, and landscape uses the smaller base size.
		backView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 
				isLandscape ? UIUtils.SMALL_TEXT_SIZE * scale_h : UIUtils.MEDIUM_TEXT_SIZE * scale_h);
		backView.getPaint().setFakeBoldText(true);
		backView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		// Left padding of 30 reference pixels leaves room for the arrow in the background image.
		int backLeftPadding = (int) (30 * scale_w);
		backView.setPadding(backLeftPadding, 0, 0, 0);
		
		frameBound.addView(backView, backParams);
	}

	private void addFlipper() {
		// 首页
		
		buildSignUpView();
		// The sign-up page becomes flipper child 0, and the sub-pages are added after it.
		mViewFlipper.addView(signUpView);
		
		// For a 1012-pixel frame the flipper is 893 by 607 pixels at left 59 and top 168. That
		// leaves roughly equal side margins and sits between the title bar and the next button.
		int width = (int) (53 * width_ / 60f);
		int height = (int) (9 * height_ / 15f);
		RelativeLayout.LayoutParams flipperParams = new RelativeLayout.LayoutParams(
				width, height);
		flipperParams.leftMargin = (int) (7 * width_ / 120f);
		flipperParams.topMargin = (int) (1 * height_ / 6f);
		frameBound.addView(mViewFlipper, flipperParams);
	}

	/**
	 * The sign-up page is built on the first call only, and every call rebinds back and next to
	 * sign-up actions. It is called from addFlipper and again each time the user returns from a
	 * sub-page.
	 */
	private void buildSignUpView() {
		if (signUpView == null) {
			// All sizes are fractions of the frame. With a 1012-pixel frame the username field is
			// 893 by 134 pixels and the hint block is 893 pixels wide and 337 pixels high.
			int width = (int) (14 * width_ / 15f);
			int height = (int) (9 * height_ / 15f);
			int image_w = (int) (height_ / 15f);
			int image_h = (int) (height_ / 15f);
			int image_p = (int) (width_ / 30f);
			int username_w = (int) (53 * width_ / 60f);
			int username_h = (int) (2 * height_ / 15f);
			int container_w = (int) (53 * width_ / 60f);
			int container_h = (int) (30 * height_ / 60f);
			int hint_w = (int) (53 * width_ / 60f);
			int hint_h = (int) (1 * height_ / 3f);
			int notice_w = (int) (53 * width_ / 60f);
			int notice_h = (int) (1 * height_ / 5f);
			int hint_image_w = (int) (29 * width_ / 600f);
			int hint_image_h = hint_image_w;
			int hint_image_p = (int) (width_ / 30f);
			int hint_text_p = (int) (69 * width_ / 600f);
			int word_px =  (int) (height_ / 25f);
			// Width of the tap zone at the field's right end that clears the text. It is 2/15 of
			// height_, which is 134 pixels for a 1012 frame, and it is final so the touch listener
			// can read it.
			final int image_range = (int) (2 * height_ / 15f);
			RelativeLayout.LayoutParams signUpParams = new RelativeLayout.LayoutParams(
					width, height);
			
			 
			signUpView = new RelativeLayout(context);
			signUpView.setLayoutParams(signUpParams);
			
			LayoutParams usernameParams = new LayoutParams(username_w, username_h);
			usernameParams.topMargin = 0;
			usernameParams.leftMargin = 0;
			username = new EditText(context);
			username.setTextColor(UIUtils.BG_WHITE);
			username.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			username.setHint(KNPlatformResource.getInstance().
					getString(context, "k9_sign_up_edit_text"));
			username.setHintTextColor(UIUtils.HINT_COLOR);
			Drawable clearTextDrawable = KNPlatformResource.getInstance().
					getDrawable(context, "k9_login_wrong_icon");
			// setCompoundDrawables draws a drawable at its own bounds, so without setBounds the
			// clear icon would take no space.
			clearTextDrawable.setBounds(0, 0, image_w, image_h);
			username.setCompoundDrawables(null, null, clearTextDrawable, null);
			username.setCompoundDrawablePadding(image_p);
			username.setBackgroundDrawable(UIUtils.getRoundCornerBackground(true,
					true, true, true, 10, Color.TRANSPARENT, UIUtils.BG_WHITE
					, UIUtils.STROKE_WIDTH));
			username.setGravity(Gravity.CENTER_VERTICAL);
			username.setSingleLine();
			username.setPadding(image_p, 0, image_p, 0);
			// Text size is a fixed fraction of the frame width, UIUtils.EDIT_TEXT_SIZE_RATE times
			// width_.
			username.setTextSize(TypedValue.COMPLEX_UNIT_PX,  (int) (UIUtils.EDIT_TEXT_SIZE_RATE * width_));
			username.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					boolean ret = false;
					// getX is relative to the field, while getRight is in the parent's
					// coordinates. The two line up here because the field has a left margin of 0.
					// Returning true consumes the press, so the field does not handle it.
					if( event.getAction() == MotionEvent.ACTION_DOWN
						&& event.getX() >= username.getRight() - image_range) {
						username.setText("");	
						ret = true;
					}
					return ret;
				 }
			 });
			
			username.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					
					// Emptying the field calls removeErrorText with an empty name. That animates
					// any error away but, because the name is empty, neither signs up nor opens
					// another page.
					if (TextUtils.isEmpty(s)) {
						removeErrorText("");
					}
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					
				}
			});
			signUpView.addView(username, usernameParams);
									
			RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(container_w, container_h);
			// Places the hint block one sixth of the frame height down, below the username field.
			containerParams.topMargin = (int) (1 * height_ / 6f);
			containerParams.leftMargin = 0;
			
			container = new RelativeLayout(context);
			RelativeLayout.LayoutParams hintParams = new RelativeLayout.LayoutParams(
					hint_w, hint_h +550);
			hint = new RelativeLayout(context);  
			RelativeLayout.LayoutParams hintImageParams = 
					new RelativeLayout.LayoutParams(hint_image_w, hint_image_h);
			hintImageParams.leftMargin = hint_image_p;
			hintImageParams.topMargin = 0;
			ImageView hintImage = new ImageView(context);
			hintImage.setBackgroundResource( 
					KNPlatformResource.getInstance().getDrawableResourceId(context, "k9_login_tips_icon"));
			
			RelativeLayout.LayoutParams hintTextParams = 
					new RelativeLayout.LayoutParams(hint_w - hint_image_w, hint_h);
			hintTextParams.leftMargin = hint_text_p;
			hintTextParams.topMargin = 0;
			TextView hintText = new TextView(context);
			hintText.setText(KNPlatformResource.getInstance().getString(context, "k9_sign_up_tips_text"));
			hintText.setLines(3);
			hintText.setTextSize(TypedValue.COMPLEX_UNIT_PX, word_px);
			hintText.setTextColor(UIUtils.TEXT_COLOR);
			hintText.setGravity(Gravity.TOP);
			
			// The icon sits at the hint's top-left. The tips text starts 69/600 of the width in,
			// which clears the icon.
			hint.addView(hintImage,hintImageParams);
			hint.addView(hintText,hintTextParams);
	
			RelativeLayout.LayoutParams noticeParams = 
					new RelativeLayout.LayoutParams(notice_w, notice_h);
			
			noticeParams.leftMargin = hint_image_p;
			// For a 1012 frame, hint_h is 337 and hint_image_h is 48, so the notice starts (337 -
			// 48) * 9 / 10 = 260 pixels down, below the three tips lines.
			noticeParams.topMargin = (hint_h - hint_image_h) * 9/10 ;
			
			String noticeText1 = KNPlatformResource.getInstance().getString(context, "k9_sign_up_notice_text1");
			String noticeText2 = KNPlatformResource.getInstance().getString(context, "k9_sign_up_notice_text2");
			String noticeText3 = KNPlatformResource.getInstance().getString(context, "k9_sign_up_notice_text3");
			String noticeText4 = KNPlatformResource.getInstance().getString(context, "k9_sign_up_notice_text4");
			String noticeText5 = KNPlatformResource.getInstance().getString(context, "k9_sign_up_notice_text5");
			// The five notice strings are joined. The privacy link covers the second part and the
			// terms link covers the fourth. For example, with lengths 10, 14, 5 and 16, the links
			// span [10, 24) and [29, 45).
			int start1 = noticeText1.length();
			int end1 = noticeText1.length() + noticeText2.length();
			int start2 = noticeText1.length() + noticeText2.length() + noticeText3.length();
			int end2 = noticeText1.length() + noticeText2.length() + noticeText3.length() + noticeText4.length();
			
			SpannableString sp = new SpannableString(noticeText1+noticeText2+noticeText3+noticeText4 + noticeText5);
			URLSpan privacy = new URLSpan("http://www.platform.example/privacy.html");
			URLSpan tos = new URLSpan("http://www.platform.example/termsofservice.html");
			sp.setSpan(privacy, start1, end1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ForegroundColorSpan blueSpan1 = new ForegroundColorSpan(UIUtils.TEXT_BLUE_COLOR);
			sp.setSpan(blueSpan1, start1, end1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			sp.setSpan(tos, start2, end2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			ForegroundColorSpan blueSpan2 = new ForegroundColorSpan(UIUtils.TEXT_BLUE_COLOR);
			sp.setSpan(blueSpan2, start2, end2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			
			TextView noticeText = new TextView(context);
			noticeText.setText(sp);
			noticeText.setLines(3);
			noticeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, word_px);
			noticeText.setTextColor(UIUtils.TEXT_COLOR);
			noticeText.setGravity(Gravity.LEFT);
			// URLSpan only responds to taps when the TextView uses LinkMovementMethod.
			noticeText.setMovementMethod(LinkMovementMethod.getInstance());
			hint.addView(noticeText,noticeParams);
			
			container.addView(hint,hintParams);
			signUpView.addView(container,containerParams);
		}
		
		// Rebound on every call because the sub-pages replace this listener with their own.
		backView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// On the first page, back is reported to the outer handler as what 5.
				handler.sendEmptyMessage(5);
			}
		});

		
		next.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// The text is read on the UI thread before the worker starts. The worker only
				// touches views through runOnUiThread.
				final String name = username.getText().toString();
				new Thread(new Runnable(){

					@Override
					public void run() {
						// In the US region only an email address is accepted. Elsewhere a mobile
						// number is tried first and then an email address.
						if (KNPlatform.getInstance()
								.getConfiguration().getRegion() == KNInitConfiguration.KNPlatformRegion.US) {
							if (TextChecker.isEmail(name)) {
								context.runOnUiThread(new Runnable(){

									@Override
									public void run() {
										removeErrorText(name);
										
									}
									
								});
							}else{
								context.runOnUiThread(new Runnable(){

									@Override
									public void run() {
										 addErrorText();
										
									}
									
								});
							}
						}else{
							// A null argument marks the phone path, and a non-null name marks the
							// email path. removeErrorText uses this to choose phone sign-up or the
							// email page.
							if(TextChecker.isMobileNumber(name)){
								context.runOnUiThread(new Runnable(){

									@Override
									public void run() {
										removeErrorText(null);
										
									}
									
								});
							}else if (TextChecker.isEmail(name)) {
								context.runOnUiThread(new Runnable(){

									@Override
									public void run() {
										removeErrorText(name);
										
									}
									
								});
							}else{
								context.runOnUiThread(new Runnable(){

									@Override
									public void run() {
										 addErrorText();
										
									}
									
								});
							}
						}
					}
					
				}).start();
				
			}
		});
		
	}
	
	/**
	 * Shows the invalid-username message. If only the hint is present, the hint slides out, the
	 * container is rebuilt with the error on top, and the error slides in. Otherwise only the
	 * message text is set.
	 */
	private void addErrorText() {
		// One child means only the hint is shown, so the error view still has to be inserted.
		if (container.getChildCount() == 1) {		
			Animation anim = AnimationUtils.loadAnimation(
							context, KNPlatformResource.getInstance().getAnimationResourceId(context, "k9_slide_top_down"));
					anim.setAnimationListener(new AnimationListener() {
						
						@Override
						public void onAnimationStart(Animation animation) {
						}
						
						@Override
						public void onAnimationRepeat(Animation animation) {
						}
						
						@SuppressWarnings("deprecation")
						@Override
						public void onAnimationEnd(Animation animation) {
							// The rebuild runs after the exit animation so the hint does not jump
							// before it has finished moving.
							container.removeAllViews();
							
							int hint_w = (int) (14 * width_ / 15f);
							int hint_h = (int) (1 * height_ / 3f);
							int error_w = (int) (14 * width_ / 15f);
							int error_h = (int) (2 * height_ / 15f);
							int hint_image_w = (int) (29 * width_ / 600f);
							int hint_image_h = hint_image_w;
							int hint_image_p = (int) (width_ / 30f);
							int hint_text_p = (int) (69 * width_ / 600f);
							int word_px =  (int) (height_ / 25f);
							RelativeLayout.LayoutParams hintParams = 
									new RelativeLayout.LayoutParams(hint_w, hint_h);
							// The hint is pushed 3/20 of the frame height down to free the top row
							// for the error. The notice text is not re-added in this state.
							hintParams.topMargin = (int) (height_ * 3/20f);
							hintParams.leftMargin = 0;
							hint.removeAllViews();
							RelativeLayout.LayoutParams hintImageParams = 
									new RelativeLayout.LayoutParams(hint_image_w, hint_image_h);
							hintImageParams.leftMargin = hint_image_p;
							hintImageParams.topMargin = 0;
							ImageView hintImage = new ImageView(context);
							hintImage.setBackgroundResource(
									KNPlatformResource.getInstance().getDrawableResourceId(context, "k9_login_tips_icon"));
							RelativeLayout.LayoutParams hintTextParams = 
									new RelativeLayout.LayoutParams(hint_w - hint_image_w, hint_h);
							hintTextParams.leftMargin = hint_text_p;
							hintTextParams.topMargin = 0;
							TextView hintText = new TextView(context);
							hintText.setText(KNPlatformResource.getInstance().getString(context, "k9_sign_up_tips_text"));
							hintText.setLines(3);
							hintText.setTextSize(TypedValue.COMPLEX_UNIT_PX, word_px);
							hintText.setTextColor(UIUtils.TEXT_COLOR);
							hintText.setGravity(Gravity.TOP);
							
							hint.addView(hintImage,hintImageParams);
							hint.addView(hintText,hintTextParams);
							container.addView(hint, hintParams);
							
							RelativeLayout.LayoutParams errorParams = 
									new RelativeLayout.LayoutParams(error_w, error_h);
							errorParams.topMargin = 0;
							errorParams.leftMargin = 0;
							
							// The error view is created once and reused, so later calls only
							// re-add it and change its text.
							if(signUpError == null) {
								signUpError = new TextView(context);
								signUpError.setLines(2);
								signUpError.setTextColor(Color.RED);
								signUpError.setTextSize(TypedValue.COMPLEX_UNIT_PX, word_px);
								signUpError.setPadding((int) (width_ / 30f), 0, 0, 0);
								signUpError.setGravity(Gravity.CENTER_VERTICAL);
							}
														
							// After this line the container has two children, which both
							// addErrorText and removeErrorText read as the error state.
							container.addView(signUpError, errorParams);
							signUpError.setText(KNPlatformResource.getInstance().getString(context, "k9_login_username_invalid_text"));
							
							Animation anim = 
									AnimationUtils.loadAnimation(context, 
											KNPlatformResource.getInstance().getAnimationResourceId(context, "k9_slide_left_up"));									
							signUpError.startAnimation(anim);
							
						}
					});
					hint.startAnimation(anim);
		}else{
			// The error view is already showing, so only its text is refreshed without animating
			// again.
			signUpError.setText(KNPlatformResource.getInstance().getString(context, "k9_login_username_invalid_text"));
		}
	}
	
	/**
	 * Clears any shown error and then continues the sign-up. A null name starts phone sign-up with
	 * the current field text, a non-empty name opens the email page, and an empty name does
	 * neither. If an error is shown, the next step waits until the error-out and hint-in
	 * animations finish.
	 */
	private void removeErrorText(final String name) {
		// More than one child means signUpError is currently in the container.
		if (container.getChildCount() > 1) {		
			Animation animHint = AnimationUtils.loadAnimation(
					context, KNPlatformResource.getInstance().getAnimationResourceId(context, "k9_slide_right_down"));
			animHint.setAnimationListener(new AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@SuppressWarnings("deprecation")
				@Override
				public void onAnimationEnd(Animation animation) {
					// The hint is rebuilt with the notice and moved back to the top of the
					// container, which returns to its single-child state.
					container.removeAllViews();
					
					int hint_image_w = (int) (29 * width_ / 600f);
					int hint_image_h = hint_image_w;
					int hint_image_p = (int) (width_ / 30f);
					int hint_text_p = (int) (69 * width_ / 600f);
					int word_px =  (int) (height_ / 25f);
					int notice_w = (int) (53 * width_ / 60f);
					int notice_h = (int) (1 * height_ / 5f);
					int hint_w = (int) (53 * width_ / 60f);
					int hint_h = (int) (1 * height_ / 3f);
					hint.removeAllViews();
					RelativeLayout.LayoutParams hintParams = 
							new RelativeLayout.LayoutParams(hint_w, hint_h +550);
					hintParams.topMargin = 0;
					hintParams.leftMargin = 0;
					RelativeLayout.LayoutParams hintImageParams = 
							new RelativeLayout.LayoutParams(hint_image_w, hint_image_h);
					hintImageParams.leftMargin = hint_image_p;
					hintImageParams.topMargin = 0;
					ImageView hintImage = new ImageView(context);
					hintImage.setBackgroundResource( 
							KNPlatformResource.getInstance().getDrawableResourceId(context, "k9_login_tips_icon"));
					
					RelativeLayout.LayoutParams hintTextParams = 
							new RelativeLayout.LayoutParams(hint_w - hint_image_w, hint_h);
					hintTextParams.leftMargin = hint_text_p;
					hintTextParams.topMargin = 0;
					TextView hintText = new TextView(context);
					hintText.setText(KNPlatformResource.getInstance().getString(context, "k9_sign_up_tips_text"));
					hintText.setLines(3);
					hintText.setTextSize(TypedValue.COMPLEX_UNIT_PX, word_px);
					hintText.setTextColor(UIUtils.TEXT_COLOR);
					hintText.setGravity(Gravity.TOP);
					
					hint.addView(hintImage,hintImageParams);
					hint.addView(hintText,hintTextParams);

					RelativeLayout.LayoutParams noticeParams = 
							new RelativeLayout.LayoutParams(notice_w, notice_h);
					
					noticeParams.leftMargin = hint_image_p;
					// Unlike the first build, the notice is placed at hint_h - hint_image_h, which
					// is 289 pixels for a 1012 frame.
					noticeParams.topMargin = hint_h - hint_image_h;
					
					String noticeText1 = KNPlatformResource.getInstance().getString(context, "k9_sign_up_notice_text1");
					String noticeText2 = KNPlatformResource.getInstance().getString(context, "k9_sign_up_notice_text2");
					String noticeText3 = KNPlatformResource.getInstance().getString(context, "k9_sign_up_notice_text3");
					String noticeText4 = KNPlatformResource.getInstance().getString(context, "k9_sign_up_notice_text4");
					String noticeText5 = KNPlatformResource.getInstance().getString(context, "k9_sign_up_notice_text5");
					int start1 = noticeText1.length();
					int end1 = noticeText1.length() + noticeText2.length();
					int start2 = noticeText1.length() + noticeText2.length() + noticeText3.length();
					int end2 = noticeText1.length() + noticeText2.length() + noticeText3.length() + noticeText4.length();
					
					SpannableString sp = new SpannableString(
							noticeText1 + noticeText2 + noticeText3 + noticeText4 + noticeText5);
					URLSpan privacy = new URLSpan("http://www.platform.example/privacy.html");
					URLSpan tos = new URLSpan("http://www.platform.example/termsofservice.html");
					sp.setSpan(privacy, start1, end1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					ForegroundColorSpan blueSpan1 = new ForegroundColorSpan(UIUtils.TEXT_BLUE_COLOR);
					sp.setSpan(blueSpan1, start1, end1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					sp.setSpan(tos, start2, end2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					ForegroundColorSpan blueSpan2 = new ForegroundColorSpan(UIUtils.TEXT_BLUE_COLOR);
					sp.setSpan(blueSpan2, start2, end2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					
					TextView noticeText = new TextView(context);
					noticeText.setText(sp);
					noticeText.setLines(3);
					noticeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, word_px);
					noticeText.setTextColor(UIUtils.TEXT_COLOR);
					noticeText.setGravity(Gravity.LEFT);
					noticeText.setMovementMethod(LinkMovementMethod.getInstance());
					hint.addView(noticeText,noticeParams);
					container.addView(hint, hintParams);	

					Animation anim = AnimationUtils.loadAnimation(
							context, KNPlatformResource.getInstance().getAnimationResourceId(context, "k9_slide_bottom_up"));
					anim.setAnimationListener(new AnimationListener() {
					
						@Override
						public void onAnimationStart(Animation animation) {
						}
						
						@Override
						public void onAnimationRepeat(Animation animation) {
						}
						
						// The sign-up step is deferred until the hint has finished sliding back
						// in.
						@Override
						public void onAnimationEnd(Animation animation) {
							
								if (name == null) {
									final String phone = username.getText().toString();
									// The username is re-read here rather than captured, so it is
									// the field's text at the moment the animation ends.
									SignUpController.getInstance().phoneSignUp(context, innerHandler, phone);	
								} else if (!TextUtils.isEmpty(name)) {
									Message msg = new Message();
									msg.what = POP_EMAIL_PASSWORD_VIEW;
									msg.obj = name;
									innerHandler.sendMessage(msg);
								}
							
						}	
					});
					
					hint.startAnimation(anim);
				}
			});
			// The outgoing animation runs on the error view, and its end listener drives the
			// rebuild.
			signUpError.startAnimation(animHint);
		}else{
			// With no error shown, the call continues straight away without animating.
			if (name == null) {
				final String phone = username.getText().toString();
				SignUpController.getInstance().phoneSignUp(context, innerHandler, phone);	
			} else if (!TextUtils.isEmpty(name)) {
				Message msg = new Message();
				msg.what = POP_EMAIL_PASSWORD_VIEW;
				msg.obj = name;
				innerHandler.sendMessage(msg);
			}
		}
	}
	
	/**
	 * Builds the verify page on first use and rebinds back and next for it on every call. interval
	 * is the resend countdown length in seconds.
	 */
	private void buildVerifyView(int interval) {

		if (verifyView == null) {		
			int width = (int) (14 * width_ / 15f);
			int height = (int) (8 * height_ / 15f);		
			// For a 1012 frame, the code field is 506 pixels wide. The resend block starts at 522,
			// and its 421-pixel width is split into 280 pixels of resend label and 140 pixels of
			// timer.
			int code_w = (int) (1 * width_ / 2f);
			int code_h = (int) (2 * height_ / 15f);
			int resendt_w = (int) (5 * width_ / 12f);
			int resendt_h = (int) (2 * height_ / 15f);
			int resend_w = (int) (resendt_w * 2/3f);
			int resend_h = resendt_h;
			int timer_w = (int) (resendt_w / 3f);
			int timer_h = resendt_h;
			int pwd_w = width;
			int pwd_h = (int) (2 * height_ / 15f);
			int error_w = width;
			int error_h = (int) (7 * height_ / 30f);
			int word_padding = (int) (width / 20f);
			// The label size is 5/81 of the frame height. The error text uses the smaller 15/320
			// of the frame height.
			int word_px =  (int) (height_ * 5 / 81f);
			int error_px =  (int) (height_ * 15 / 320f);
			RelativeLayout.LayoutParams verifyParams = new RelativeLayout.LayoutParams(
					width, height);
			verifyView = new RelativeLayout(context);
			verifyView.setLayoutParams(verifyParams);
			
			
			RelativeLayout.LayoutParams codeParams = new RelativeLayout.LayoutParams(code_w, code_h);
			codeParams.topMargin = 0;
			codeParams.leftMargin = 0;
			phoneVerifyCode = new EditText(context);
			phoneVerifyCode.setHint(KNPlatformResource.getInstance().getString(context, 
					"k9_phone_verify_code_edit_hint"));
			phoneVerifyCode.setHintTextColor(UIUtils.HINT_COLOR);
			phoneVerifyCode.setBackgroundDrawable(UIUtils.getRoundCornerBackground(false,
					false, false, false, 10, Color.WHITE, UIUtils.LINE_COLOR
					, UIUtils.STROKE_WIDTH));
			phoneVerifyCode.setGravity(Gravity.CENTER_VERTICAL);
			phoneVerifyCode.setSingleLine();
			phoneVerifyCode.setPadding(word_padding, 0, 0, 0);
			
			RelativeLayout.LayoutParams resendTimerParams = new RelativeLayout.LayoutParams(resendt_w, resendt_h);
			resendTimerParams.topMargin = 0;
			resendTimerParams.leftMargin = (int) (width_ * 31 / 60f);			
			
			final RelativeLayout resendTimerView = new RelativeLayout(context);
			RelativeLayout.LayoutParams resendParams = new RelativeLayout.LayoutParams(resend_w, resend_h);
			TextView resend = new TextView(context);
			resend.setBackgroundColor(UIUtils.BG_GREEN);
			String resendText = KNPlatformResource.getInstance().
					getString(context, "k9_phone_verify_resend_text");
			Spannable resendSpan = new SpannableString(resendText);
			resendSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, resendText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			resend.setText(resendSpan);
			resend.setTextSize(TypedValue.COMPLEX_UNIT_PX, word_px);
			resend.setTextColor(Color.WHITE);
			resend.setGravity(Gravity.CENTER);
			// A tap disables the block until the countdown completes, then restarts the countdown
			// and asks the controller to resend.
			resendTimerView.setOnClickListener(new OnClickListener() {
			
				@Override
				public void onClick(View arg0) {
					resendTimerView.setEnabled(false);
					cdt.reset();
					cdt.countDown();
					SignUpController.getInstance().resend();	
				}
			});
			
			RelativeLayout.LayoutParams cdtParams = new RelativeLayout.LayoutParams(timer_w, timer_h);
			cdtParams.leftMargin = resend_w;
			cdtParams.topMargin = 0;
			cdt = new CountDownTextView(context, 
					interval <= 0 ? 60 : interval,
					1000L,
					word_px,
					new CountDownTextView.OnCountDownComplete() {
							@Override
							public void onComplete() {
								// Re-enables the resend block once the countdown reaches its end.
								resendTimerView.setEnabled(true);
							}
					});
			
			resendTimerView.addView(resend, resendParams);	
			resendTimerView.addView(cdt, cdtParams);
			verifyView.addView(phoneVerifyCode, codeParams);
			verifyView.addView(resendTimerView, resendTimerParams);
			
			RelativeLayout.LayoutParams passwordParams = new RelativeLayout.LayoutParams(pwd_w, pwd_h);
			passwordParams.topMargin = (int) (height_ * 3 / 20f);
			passwordParams.leftMargin = 0;
			phonePassword = new EditText(context);
			phonePassword.setBackgroundDrawable(UIUtils.getRoundCornerBackground(false,
					false, false, false, 10, Color.WHITE, UIUtils.LINE_COLOR
					, UIUtils.STROKE_WIDTH));
			phonePassword.setGravity(Gravity.CENTER_VERTICAL);
			phonePassword.setSingleLine();
			phonePassword.setPadding(word_padding, 0, 0, 0);
			phonePassword.setHint(KNPlatformResource.getInstance().
					getString(context, "k9_phone_password_edit_hint"));
			phonePassword.setHintTextColor(UIUtils.HINT_COLOR);
			phonePassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			phonePassword.setTransformationMethod(new PasswordTransformationMethod());
			verifyView.addView(phonePassword, passwordParams);
			
			RelativeLayout.LayoutParams errorParams = new RelativeLayout.LayoutParams(error_w, error_h);
			errorParams.topMargin = (int) (height_ * 3 / 10f);
			errorParams.leftMargin = 0;
			phoneError = new TextView(context);
			phoneError.setMinLines(1);
			phoneError.setTextColor(Color.RED);
			phoneError.setTextSize(TypedValue.COMPLEX_UNIT_PX, error_px);
			phoneError.setPadding(word_padding, word_padding, word_padding, 0);
			verifyView.addView(phoneError, errorParams);	
			
			// The countdown starts only when the page is first built. Later visits reuse cdt
			// without restarting it here.
			cdt.countDown();
		}
		
		// Clears the code and password before going back, so a later visit starts with empty
		// fields.
		backView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				phoneVerifyCode.setText("");
				phonePassword.setText("");
				innerHandler.sendEmptyMessage(BACK_SIGN_UP_VIEW_FROM_VERIFY);
			}
		});
		
		next.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				final String veriCode = phoneVerifyCode.getText().toString();
				final String password = phonePassword.getText().toString();
				// Checks run in order, code first and then password, and only the first failure is
				// shown. Valid input goes to the outer handler through phoneVerify.
				if (!TextChecker.isVerifyCodeValid(veriCode)) {
					phoneError.setText(KNPlatformResource.getInstance().
							getString(context, "k9_phone_verify_code_invalid_text"));
				}else if (!TextChecker.isPasswordValid(password)) {
					phoneError.setText(KNPlatformResource.getInstance().
							getString(context, "k9_phone_verify_password_invalid_text"));
				}else {
					SignUpController.getInstance().
					phoneVerify(context, handler, password, veriCode);	
				}
			}
			
		});
		
	}
	
	/**
	 * Builds the email password page on first use. On every call it shows the given address and
	 * rebinds back and next.
	 */
	private void buildEmailView(final String name) {
		if (emailView == null) {
			int width = (int) (53 * width_ / 60f);
			int height = (int) (8 * height_ / 15f);
			int email_w = (int) (53 * width_ / 60f);
			int email_h = (int) (2 * height_ / 15f);
			int pwd_w = (int) (53 * width_ / 60f);
			int pwd_h = (int) (2 * height_ / 15f);
			int error_w = width;
			int error_h = (int) (7 * height_ / 30f);
			int word_padding = (int) (width / 20f);
			int word_px =  (int) (height_ / 20f);
			int error_px =  (int) (height_ / 25f);
			RelativeLayout.LayoutParams emailParams = new RelativeLayout.LayoutParams(
					width, height);
			emailView = new RelativeLayout(context);
			emailView.setLayoutParams(emailParams);
			
			RelativeLayout.LayoutParams emailTextParams = 
					new RelativeLayout.LayoutParams(email_w, email_h);
			emailTextParams.topMargin = 0;
			emailTextParams.leftMargin = 0;
			emailText = new TextView(context);
			emailText.setText(name);
			emailText.setBackgroundDrawable(null);
			emailText.setGravity(Gravity.CENTER_VERTICAL);
			emailText.setSingleLine();
			emailText.setPadding(word_padding, 0, 0, 0);
			emailText.setTextSize(TypedValue.COMPLEX_UNIT_PX, word_px);
			emailText.setTextColor(UIUtils.BG_WHITE);
			emailView.addView(emailText, emailTextParams);
			
			RelativeLayout.LayoutParams passwordParams = new RelativeLayout.LayoutParams(pwd_w, pwd_h);
			passwordParams.topMargin = (int) (height_ * 9 / 60f);
			passwordParams.leftMargin = 0;
			emailPassword = new EditText(context);
			emailPassword.setTextColor(UIUtils.BG_WHITE);
			emailPassword.setBackgroundDrawable(UIUtils.getRoundCornerBackground(true, true,
					true, true, 10, Color.TRANSPARENT, UIUtils.BG_WHITE,
					UIUtils.STROKE_WIDTH));
			emailPassword.setGravity(Gravity.CENTER_VERTICAL);
			emailPassword.setSingleLine();
			emailPassword.setPadding(word_padding, 0, 0, 0);
			emailPassword.setHint(KNPlatformResource.getInstance().
					getString(context, "k9_sign_up_email_password_edit_hint"));
			emailPassword.setHintTextColor(UIUtils.HINT_COLOR);
			emailPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			emailPassword.setTransformationMethod(new PasswordTransformationMethod());
			emailView.addView(emailPassword, passwordParams);

			RelativeLayout.LayoutParams errorParams = new RelativeLayout.LayoutParams(error_w, error_h);
			errorParams.topMargin = (int) (height_ * 9 / 30f);
			errorParams.leftMargin = 0;
			emailError = new TextView(context);
			emailError.setMinLines(1);
			emailError.setTextColor(Color.RED);
			emailError.setTextSize(TypedValue.COMPLEX_UNIT_PX, error_px);
			emailError.setPadding((int) (width_ / 20f), 0, 0, 0);
			emailView.addView(emailError, errorParams);
		}
		
		// Set on every call because the page is reused and the address can differ from the one
		// used when the page was built.
		emailText.setText(name);
		
		backView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				emailPassword.setText("");
				innerHandler.sendEmptyMessage(BACK_SIGN_UP_VIEW_FROM_EMAIL);
			}
		});
		
		// A new listener is created on each call, so emailSignUp receives the address passed to
		// this call.
		next.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final String password = emailPassword.getText().toString();
				if (!TextChecker.isPasswordValid(password)) {
					emailError.setText(KNPlatformResource.getInstance().
							getString(context, "k9_sign_up_email_invalid_password_text"));
				}else {
					SignUpController.getInstance().
					emailSignUp(context, handler, password, name);	
				}
			}
		});
	}
	
	/**
	 * For a 1012 frame the button is 893 by 134 pixels at top 1012 - 134 - 67 = 811. That leaves a
	 * 67-pixel gap at the bottom and the same left margin as the flipper.
	 */
	private void addNextButton() {
		int width = (int) (53 * width_ / 60f);
		int height = (int) (2 * height_ / 15f);
		int topMargin = height_ - height - (int) (height_ * 8 / 120f);
		int leftMargin = (int) (7 * width_ / 120f);
		RelativeLayout.LayoutParams nextParams = new RelativeLayout.LayoutParams(
				width, height);
		nextParams.topMargin = topMargin;
		nextParams.leftMargin = leftMargin;
		
		next = new CustomButton(context);
		next.setText(KNPlatformResource.getInstance().getString(context, "k9_next_button"));
		next.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.LARGE_TEXT_SIZE * scale_h);
		next.getPaint().setFakeBoldText(true);
		UIUtils.setRoundCornerBackgroundDrawable(next, 
				isLandscape, 
				scale_w, 
				scale_h, 
				UIUtils.BUTTON_RADIUS_LARGE, 
				UIUtils.BUTTON_RADIUS_SMALL, 
				UIUtils.SEND_BG_COLOR, 
				UIUtils.BUTTON_STROKE_LARGE, 
				UIUtils.BUTTON_STROKE_SMALL);
		
		frameBound.addView(next, nextParams);
	}
	
	/**
	 * The frame size is computed only once, while width_ is still 0. The frame is square, so
	 * height_ copies width_.
	 */
	private void calculateSize() {
		if (width_ == 0) {
			width_ = getDefaultWidth();
			height_ = width_;
		}
	}
	
	private int screenwidth_ = 0;
	/**
	 * The frame takes 15/16 of the shorter screen side.
	 */
	private double MAX_FRAME_WIDTH_RATE = 0.9375;
	/**
	 * Sets screenWidth, scale_w, scale_h and isLandscape as side effects and returns the frame
	 * width. For a 1080x1920 portrait screen it gives scale_w = 1080 / 640 = 1.6875, scale_h =
	 * 1920 / 1136 ≈ 1.69 and a width of (int)(1080 * 0.9375) = 1012.
	 */
	public int getDefaultWidth() {
        DisplayMetrics dm = new DisplayMetrics();  
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);  

        // The shorter side is used, so the square frame fits in both orientations.
        screenWidth = dm.heightPixels < dm.widthPixels ? dm.heightPixels :dm.widthPixels;
        if (dm.heightPixels < dm.widthPixels) {
        	// In landscape the reference is 1136 wide by 640 high. In portrait the same pair is
        	// swapped.
        	scale_w = dm.widthPixels / 1136f;
        	scale_h = dm.heightPixels / 640f;
        	isLandscape = true;
        } else {
        	scale_w = dm.widthPixels / 640f;
        	scale_h = dm.heightPixels / 1136f;
        	isLandscape = false;
        }
        int defaultWidth = (int) (screenWidth * MAX_FRAME_WIDTH_RATE);
        return defaultWidth;
	}
}
