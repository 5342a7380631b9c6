/*
 * Builds and drives a three-step password reset panel inside a login dialog: an account entry
 * page, a verification code and new password page, and a completion page, switched by a sliding
 * ViewFlipper. createView sizes a square frame from the screen, adds the shared back and next
 * buttons, then adds the flipper with the first page. Results of ForgetPasswordController calls
 * arrive as messages on innerHandler, which pushes or pops KNPlatformLoginDialog.pageStack, builds
 * the target page and slides to it, while other codes are relayed to the caller's handler. Each
 * build method rebinds the click listeners of the shared back and next buttons to fit its own
 * page.
 */
package com.ixnovio.platform.login.forget;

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
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.text.style.StyleSpan;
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
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.ixnovio.platform.KNInitConfiguration;
import com.ixnovio.platform.KNInitConfiguration.KNPlatformRegion;
import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.helper.TextChecker;
import com.ixnovio.platform.helper.ui.CountDownTextView;
import com.ixnovio.platform.helper.ui.CountDownTextView.OnCountDownComplete;
import com.ixnovio.platform.helper.ui.CustomButton;
import com.ixnovio.platform.helper.ui.UIUtils;
import com.ixnovio.platform.login.KNPlatformLoginDialog;
import com.ixnovio.platform.login.KNPlatformLoginDialog.PAGE;
import com.ixnovio.platform.resource.KNPlatformResource;

/**
 * 密码重置View controller
 */
public class ForgetPasswordView {
	// 第一个界面,输入用户名,注册邮箱或手机号码
	private RelativeLayout forgetView;
	/**
	 * Holds either the hint row alone or the red error text above a lowered hint row; its child
	 * count (1 or 2) is how addErrorText and removeErrorText tell whether the error is showing.
	 */
	private RelativeLayout container;
	/**
	 * Account field of the first page; its text is read when next is tapped and checked as an
	 * email or a mobile number.
	 */
	private EditText username;
	private RelativeLayout hint;
	/**
	 * Created by the first addErrorText call and then reused, so it stays null until an invalid
	 * account has been entered once.
	 */
	private TextView signUpError;
	// 第二个界面，验证码及新密码
	private RelativeLayout verifyView;
	/**
	 * Red message area on the second page, filled by the next button when the code or the password
	 * fails its check.
	 */
	private TextView error;
	// 第三个界面，密码重置完成
	private RelativeLayout doneView;
	private TextView doneTips;
	// 验证码编辑框
	private EditText verifyCode;
	// 密码编辑框
	private EditText password;
	// next or done 按钮
	private CustomButton next;
	// back 按钮
	private CustomButton backView;
	// 该页面最大背景框
	private RelativeLayout frameBound;
	// 倒计时
	private CountDownTextView cdt;
	// 该页面最大背景框LayoutParams
	private RelativeLayout.LayoutParams frameBoundParams;
	// 屏幕宽度
	private int screenWidth;
	// 该页面宽度
	private int width_ = 0;
	// 该页面高度
	private int height_ = 0;
	// 该页面最大背景框宽度比
	private double MAX_FRAME_WIDTH_RATE = 0.9375;
	// 应用该ForgetPasswordView的Activity
	private Activity context;
	// 回调Handler
	private Handler handler;
	// 内部消息传递Handler
	private Handler innerHandler;
	// 界面切换
	private ViewFlipper mViewFlipper;
	/**
	 * Ratios of the screen size to a 640 by 1136 reference design, with the two swapped for
	 * landscape; set by getDefaultWidth and used to scale button text and padding.
	 */
	private float scale_w;
	private float scale_h;
	/**
	 * True when the display is wider than tall; it picks the smaller back-button text size and is
	 * passed to the rounded button background.
	 */
	private boolean isLandscape;

	/**
	 * The context must be an Activity, or the cast throws; its window, window manager and
	 * runOnUiThread are used later. handler receives the codes this view relays (-1, 9, 11, 12).
	 */
	public ForgetPasswordView(Context context, Handler handler) {
		this.context = (Activity) context;
		this.handler = handler;
		// Each forward move slides pages left and each backward move slides them right; the
		// animations are set again on every call because the same flipper moves both ways.
		mViewFlipper = new ViewFlipper(context) {
			@Override
			public void showNext() {
				mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(
						context,
						KNPlatformResource.getInstance().getAnimationResourceId(context,
								"k9_slideout_left")));
				mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(
						context,
						KNPlatformResource.getInstance().getAnimationResourceId(context,
								"k9_slidein_left")));
				super.showNext();
			}

			@Override
			public void showPrevious() {
				mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(
						context,
						KNPlatformResource.getInstance().getAnimationResourceId(context,
								"k9_slideout_right")));
				mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(
						context,
						KNPlatformResource.getInstance().getAnimationResourceId(context,
								"k9_slidein_right")));
				super.showPrevious();
			}
		};
		// Handles the message codes declared at the bottom of the class. It is passed to
		// ForgetPasswordController calls, so their outcomes arrive here as page changes. Built
		// with the no-argument Handler constructor, it binds to the looper of the thread running
		// this constructor.
		innerHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				   // go to need user to login 
				case NEED_LOGIN:
					// The completion page's done button ends up here, and the caller's handler
					// gets -1.
					handler.sendEmptyMessage(-1);
					break;
				// 弹出验证码与新密码界面
				case POP_PASSWORD_VERIFY_FROM_FORGET:
					// Ignores a repeated request while the verify page is already on top of the
					// stack, so a second message neither pushes the page twice nor slides past it.
					if (KNPlatformLoginDialog.pageStack.peek() == PAGE.FORGET_VERIFY)
						break;
					KNPlatformLoginDialog.pageStack.push(PAGE.FORGET_VERIFY);
					// Builds the page only the first time, but always rebinds back and next to the
					// verify page's actions.
					buildVerifyView();
					// After a back-and-forward trip the verify view is still a flipper child, and
					// adding a view that already has a parent would throw, so it is added only
					// once.
					if (verifyView.getParent() == null)
						mViewFlipper.addView(verifyView);
					mViewFlipper.showNext();
					break;
				// 返回到前一个界面
				case BACK_FORGET_FROM_PASSWORD_VERIFY:
					// forgetView already exists at this point, so this only rebinds back and next
					// to the first page's actions before sliding back.
					buildForgetView();
					mViewFlipper.showPrevious();
					// Undoes the push made when the verify page was shown.
					KNPlatformLoginDialog.pageStack.pop();
					break;
				// go to forget password success
				case POP_FORGET_DONE_FROM_PASSWORD_VERIFY:
					if (KNPlatformLoginDialog.pageStack.peek() == PAGE.FORGET_DONE)
						break;
					KNPlatformLoginDialog.pageStack.push(PAGE.FORGET_DONE);
					// Hides the back button and turns next into the done button, so this page
					// offers no way back.
					buildDoneView();
					if (doneView.getParent() == null)
						mViewFlipper.addView(doneView);
					mViewFlipper.showNext();
					break;
				// 显示progress dialog
				case SHOW_PROGRESS_DIALOG:
					// Progress codes 4 and 5 are translated into codes 11 and 12 for the caller's
					// handler.
					handler.sendEmptyMessage(11);
					break;
				// 隐藏progress dialog
				case HIDE_PROGRESS_DIALOG:
					handler.sendEmptyMessage(12);
					break;
				default:
					break;
				}
			}
		};
	}
	// 获取整个页面 
	public RelativeLayout getFrameBound() {
		// Null until createView has run.
		return frameBound;
	}
	// 获取整个页面layoutparams
	public RelativeLayout.LayoutParams getParams() {
		return frameBoundParams;
	}
	// 返回内部Handler
	public Handler getInnerHandler() {
		// Available from construction, before createView.
		return innerHandler;
	}
	// 创建页面
	public void createView() {
		// Must run first: every size below is a fraction of width_ and height_, and the call also
		// sets scale_w, scale_h and isLandscape, which the text sizes use.
		calculateSize();
		frameBound = new RelativeLayout(context);
		frameBoundParams = new RelativeLayout.LayoutParams(width_, height_);
		frameBound.setBackgroundDrawable(UIUtils.getRoundCornerBackground(true, true, true, true,
				10, KNInitConfiguration.bgColor, KNInitConfiguration.bgColor, UIUtils.STROKE_WIDTH));
		// With FLAG_FULLSCREEN no top offset is subtracted; otherwise frame.top of the visible
		// display frame is taken as the space used at the top.
		boolean fullScreen = (context.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
		Rect frame = new Rect();    
		context.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);   
		int top = fullScreen ? 0 : frame.top;
		// Example for a 1080 by 1920 portrait screen: width_ = height_ = 1012, so x_ = (int)(1012
		// / 20.0f) = 50, and the frame is centred vertically in the decor view height left after
		// top.
		int x_ = (int) (width_ / 20.0f);
		int y_ = (context.getWindow().getDecorView().getMeasuredHeight() - top - height_) / 2;
		frameBoundParams.leftMargin = x_;
		frameBoundParams.topMargin = y_;
		// Order matters: addFlipper calls buildForgetView, which sets click listeners on backView
		// and next, so both buttons must exist before it runs.
		addTitleBar();
		addNextButton();
		addFlipper();
	}
	// 添加标题栏(回退按钮)
	private void addTitleBar() {
		// Back button is 103/600 of the frame width and 31/300 of its height, 173 by 104 px for a
		// 1012 px frame, placed top-left with no margins.
		int width = (int) (103 * width_ / 600.0f);
		int height = (int) (31 * height_ / 300.0f);
		RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(width,
				height);
		backView = new CustomButton(context);
		backView.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(context,
				"k9_login_back"));
		backView.setText(KNPlatformResource.getInstance().getString(context,"k9_back_key_text"));
		// Text size is in raw pixels scaled by scale_h; landscape takes the small size and
		// portrait the medium one.
		backView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (isLandscape ? UIUtils.SMALL_TEXT_SIZE:UIUtils.MEDIUM_TEXT_SIZE)*scale_h);
		backView.getPaint().setFakeBoldText(true);
		backView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		backView.setPadding((int)(30.0f * scale_w), 0, 0, 0);
		frameBound.addView(backView, backParams);
	}

	// 添加ViewFlipper
	private void addFlipper() {
		// Builds the first page, which also binds the button listeners, before it becomes the
		// flipper's first and visible child.
		buildForgetView();
		mViewFlipper.addView(forgetView);
		// Flipper area is 53/60 by 8/15 of the frame, offset 7/120 from the left and 1/6 from the
		// top: 893 by 539 px at (59, 168) for a 1012 px frame, ending above the next button at
		// 819.
		int width = (int) (53 * width_ / 60.0f);
		int height = (int) (8 * height_ / 15.0f);
		RelativeLayout.LayoutParams flipperParams = new RelativeLayout.LayoutParams(width,
				height);
		flipperParams.leftMargin = (int) (7 * width_ / 120.0f);
		flipperParams.topMargin = (int) (height_ / 6.0f);
		frameBound.addView(mViewFlipper, flipperParams);
	}
	// 创建第一个界面
	private void buildForgetView() {
		// Views are built once; later calls skip to the listener binding at the end, which is what
		// restores the first page's button actions when going back.
		if (forgetView == null) {
			final int width = (int) (53 * width_ / 60.0f);
			final int height = (int) (8 * height_ / 15.0f);
			// Size of the clear icon drawn at the right end of the account field.
			final int image_w = (int) (height_ / 15.0f);
			final int image_h = (int) (height_ / 15.0f);
			final int image_p = (int) (width_ / 30.0f);
			final int container_w = (int) (53 * width_ / 60.0f);
			final int container_h = (int) (23 * height_ / 60.0f);
			final int username_w = width;
			final int username_h = (int) (2 * height_ / 15.0f);
			final int hint_w = (int) (53 * width_ / 60.0f);
			final int hint_h = (int) (height_ / 5.0f);
			final int hint_image_w = (int) (29 * width_ / 600.0f);
			final int hint_image_h = hint_image_w;
			final int hint_image_p = (int) (width_ / 30.0f);
			final int hint_text_p = (int) (69 * width_ / 600.0f);
			final int word_px = (int) (height_ / 25.0f);
			// Width of the tap zone at the right of the account field that clears it, 134 px for a
			// 1012 px frame.
			final int image_range = (int) (2 * height_ / 15.0f);
			RelativeLayout.LayoutParams forgetParams = new RelativeLayout.LayoutParams(
					width, height);
			forgetView = new RelativeLayout(context);
			forgetView.setLayoutParams(forgetParams);
			// 文本编辑框（用户名或邮箱）
			RelativeLayout.LayoutParams usernameParams = new RelativeLayout.LayoutParams(
					username_w, username_h);
			usernameParams.topMargin = 0;
			usernameParams.leftMargin = 0;
			username = new EditText(context);
			username.setTextColor(UIUtils.BG_WHITE);
			username.setHint(KNPlatformResource.getInstance().getString(context,"k9_forget_password_edit_text"));
			username.setHintTextColor(UIUtils.HINT_COLOR);
			Drawable clearTextDrawable = KNPlatformResource.getInstance().getDrawable(context,"k9_login_wrong_icon");
			// setCompoundDrawables draws the drawable at its current bounds, so they are set to
			// image_w by image_h first.
			clearTextDrawable.setBounds(0, 0, image_w, image_h);
			username.setCompoundDrawables(null, null, clearTextDrawable, null);
			username.setCompoundDrawablePadding(image_p);
			username.setBackgroundDrawable(UIUtils.getRoundCornerBackground(true, true, true, true, 
					10, 0, UIUtils.BG_WHITE, UIUtils.STROKE_WIDTH));
			username.setGravity(Gravity.CENTER_VERTICAL);
			username.setSingleLine();
			username.setPadding(image_p, 0, image_p, 0);
			// Text size follows the frame width through EDIT_TEXT_SIZE_RATE rather than the scale
			// factors.
			username.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(width_ * UIUtils.EDIT_TEXT_SIZE_RATE));
			// detect username input delete event
				username.setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// event.getX() is relative to the field while getRight() is in parent
						// coordinates; with leftMargin 0 they line up, so only taps in the
						// rightmost image_range pixels clear the text. Returning true on that
						// ACTION_DOWN consumes the gesture, so the field does not also handle it.
						boolean isOnTouch = false;
						if (event.getAction() == MotionEvent.ACTION_DOWN
								&& event.getX() >= username.getRight() - image_range) {
							username.setText("");
							isOnTouch = true;
						}
						return isOnTouch;
					}
				});
				// Emptying the field, by deleting or by the tap zone, calls removeErrorText with
				// an empty name, which hides a shown error without requesting a code.
				username.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						if (TextUtils.isEmpty(s))
							removeErrorText("");
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
					}
				});
			forgetView.addView(username, usernameParams);
			// 用户错误提示框与邮箱提示框
			RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(
					container_w, container_h);
			// The hint container starts 1/6 of the frame height from the top, below the 2/15-high
			// account field.
			containerParams.topMargin = (int) (height_ / 6.0f);
			containerParams.leftMargin = 0;
			container = new RelativeLayout(context);
			RelativeLayout.LayoutParams hintParams = new RelativeLayout.LayoutParams(
					hint_w, hint_h);
			hint = new RelativeLayout(context);
			// 邮箱图标
			RelativeLayout.LayoutParams hintImageParams = new RelativeLayout.LayoutParams(
					hint_image_w, hint_image_h);
			hintImageParams.leftMargin = hint_image_p;
			hintImageParams.topMargin = 0;
			ImageView hintImage = new ImageView(context);
			hintImage.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(context,
					"k9_login_tips_icon"));
			// 邮箱提示
			RelativeLayout.LayoutParams hintTextParams = new RelativeLayout.LayoutParams(
					hint_w - hint_image_w, hint_h);
			hintTextParams.leftMargin = hint_text_p;
			hintTextParams.topMargin = 0;
			TextView hintText = new TextView(context);
			hintText.setText(KNPlatformResource.getInstance().getString(context,"k9_forget_password_hint_text"));
			hintText.setLines(3);
			hintText.setTextSize(TypedValue.COMPLEX_UNIT_PX,word_px);
			hintText.setTextColor(UIUtils.TEXT_COLOR);
			hintText.setGravity(Gravity.TOP);
			hint.addView(hintImage, hintImageParams);
			hint.addView(hintText, hintTextParams);
			container.addView(hint, hintParams);
			forgetView.addView(container, containerParams);
		}
		// Runs on every call, not only the first: back and next are shared with the other pages,
		// so returning here must restore these actions. Back relays code 9 to the caller's
		// handler.
		backView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.sendEmptyMessage(9);
			}
		});
		// Reads the account on the UI thread, checks its format on a worker thread, and posts
		// every outcome back with runOnUiThread, since the hint and error views may only be
		// changed on the UI thread.
		next.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final String name = username.getText().toString();
				new Thread(new Runnable() {
					@Override
					public void run() {
						// The US region accepts only an email address; other regions accept a
						// mobile number or an email. A valid name goes through removeErrorText to
						// a verification code request, an invalid one shows the error.
						if (KNPlatform.getInstance().getConfiguration().getRegion() ==  KNPlatformRegion.US) {
							if (TextChecker.isEmail(name))
								context.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										removeErrorText(name);
									}
								});
							else
								context.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										addErrorText();
									}
								});
						} else {
							if (TextChecker.isMobileNumber(name))
								context.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										removeErrorText(name);
									}
								});
							else
								if (TextChecker.isEmail(name))
								context.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										removeErrorText(name);
									}
								});
								else
								context.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										addErrorText();
									}
								});
								
						}
					}
				}).start();
			}
		});
	}
	// 添加用户名错误提示文本
	private void addErrorText() {
		// One child means only the hint is shown: slide it out, then rebuild the container with
		// the error on top and the hint lowered. If the error is already visible, only its text is
		// set again.
		if (container.getChildCount() == 1) {
			Animation anim = AnimationUtils.loadAnimation(context, KNPlatformResource.getInstance().getAnimationResourceId(context,"k9_slide_top_down"));
			anim.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Clears the container so the kept hint view can be added again with a top
					// margin of 3/20 of the frame height.
					container.removeAllViews();
					final int hint_w = (int) (14 * width_ / 15.0f);
					final int hint_h = (int) (height_ / 5.0f);
					final int error_w = (int) (14 * width_ / 15.0f);
					final int error_h = (int) (2 * height_ / 15.0f);
					final int word_px = (int) (height_ / 25.0f);
					RelativeLayout.LayoutParams hintParams = new RelativeLayout.LayoutParams(
							hint_w, hint_h);
					hintParams.topMargin = (int) (3 * height_ / 20.0f);
					hintParams.leftMargin = 0;
					container.addView(hint, hintParams);
					RelativeLayout.LayoutParams errorParams = new RelativeLayout.LayoutParams(
							error_w, error_h);
					errorParams.topMargin = 0;
					errorParams.leftMargin = 0;
					// The error view is made once and reused each time the error comes back.
					if (signUpError == null) {
						signUpError = new TextView(context);
						signUpError.setLines(2);
						signUpError.setTextColor(Color.RED);
						signUpError.setTextSize(TypedValue.COMPLEX_UNIT_PX,word_px);
						signUpError.setPadding((int) (width_ / 30.0f), 0, 0, 0);
						signUpError.setGravity(Gravity.CENTER_VERTICAL);
					}
					container.addView(signUpError, errorParams);
					signUpError.setText(KNPlatformResource.getInstance().getString(context,"k9_forget_password_invalid_text"));
					Animation anim = AnimationUtils.loadAnimation(
							context,
							KNPlatformResource.getInstance()
									.getAnimationResourceId(context,
											"k9_slide_left_up"));
					signUpError.startAnimation(anim);
				}
			});
			hint.startAnimation(anim);
		} else
			signUpError.setText(KNPlatformResource.getInstance().getString(context,"k9_forget_password_invalid_text"));
	}

	// 移除用户名错误提示文本
	private void removeErrorText(final String name) {
		// More than one child means the error is shown: slide the error out, put the hint back at
		// the top, slide it up, and request the code only when that animation ends. With no error
		// shown, the request is made at once.
		if (container.getChildCount() > 1) {
			Animation anim = AnimationUtils.loadAnimation(
					context,
					KNPlatformResource.getInstance()
							.getAnimationResourceId(context,
									"k9_slide_right_down"));
			anim.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					container.removeAllViews();
					final int hint_w = (int) (14 * width_ / 15.0f);
					final int hint_h = (int) (height_ / 5.0f);
					RelativeLayout.LayoutParams hintParams = new RelativeLayout.LayoutParams(
							hint_w, hint_h);
					hintParams.topMargin = 0;
					hintParams.leftMargin = 0;
					container.addView(hint, hintParams);
					Animation anim = AnimationUtils.loadAnimation(
							context,
							KNPlatformResource.getInstance()
									.getAnimationResourceId(context,
											"k9_slide_bottom_up"));
					anim.setAnimationListener(new AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						// An empty name, as sent by the text watcher, only restores the layout and
						// asks the controller for nothing.
						@Override
						public void onAnimationEnd(Animation animation) {
							// 发送验证码
							if (!TextUtils.isEmpty(name))
								ForgetPasswordController.getInstance()
										.generateVerifyCode(context, innerHandler,name);
						}
					});
					hint.startAnimation(anim);
				}
			});
			signUpError.startAnimation(anim);
		} else if(!TextUtils.isEmpty(name))
			ForgetPasswordController.getInstance().generateVerifyCode(context,
					innerHandler,name);
	}
	// 构造验证码与密码输入界面
	private void buildVerifyView() {
		// Built once, so the countdown at the end starts only on the first visit; later visits
		// only rebind back and next.
		if (verifyView == null) {
			final int width = (int) (53 * width_ / 60.0f);
			final int height = (int) (8 * height_ / 15.0f);
			// The code field takes 257/600 of the width and the resend area starts at 271/600,
			// leaving a 14/600 gap: for a 1012 px frame the field is 433 px wide and the resend
			// area starts at x = 457.
			final int code_w = (int) (257 * width_ / 600.0f);
			final int code_h = (int) (2 * height_ / 15.0f);
			final int resendt_w = (int) (257 * width_ / 600.0f);
			final int resendt_h = (int) (2 * height_ / 15.0f);
			// The resend area splits 2:1 between label and timer, 288 and 144 px of 433 for a 1012
			// px frame, with the timer placed at left margin resend_w.
			final int resend_w = (int) (resendt_w * 2 / 3.0f);
			final int resend_h = resendt_h;
			final int timer_w = (int) (1 * (resendt_w / 3.0f));
			final int timer_h = resendt_h;
			final int pwd_w = width;
			final int pwd_h = (int) (2 * height_ / 15.0f);
			final int error_w = width;
			final int error_h = (int) (7 * height_ / 30.0f);
			final int word_padding = (int) (width / 30.0f);
			final int word_px = (int) (5 * height_ / 81.0f);
			final int error_px = (int) (15 * height_ / 320.0f);
			RelativeLayout.LayoutParams verifyParams = new RelativeLayout.LayoutParams(
					width, height);
			verifyView = new RelativeLayout(context);
			verifyView.setLayoutParams(verifyParams);
			// 验证码编辑框
			RelativeLayout.LayoutParams codeParams = new RelativeLayout.LayoutParams(
					code_w, code_h);
			codeParams.topMargin = 0;
			codeParams.leftMargin = 0;
			verifyCode = new EditText(context);
			verifyCode.setTextColor(UIUtils.BG_WHITE);
			verifyCode.setHint(KNPlatformResource.getInstance().getString(context,"k9_forget_passwrod_code_edit_hint"));
			verifyCode.setHintTextColor(UIUtils.HINT_COLOR);
			verifyCode.setBackgroundDrawable(UIUtils.getRoundCornerBackground(true, true, true, true, 
					10, KNInitConfiguration.bgColor, UIUtils.BG_WHITE, UIUtils.STROKE_WIDTH));
			verifyCode.setGravity(Gravity.CENTER_VERTICAL);
			verifyCode.setSingleLine();
			verifyCode.setPadding(word_padding / 2, 0, 0, 0);
			// 重新发送与60秒重发计时框
			RelativeLayout.LayoutParams resendTimerParams = new RelativeLayout.LayoutParams(
					resendt_w, resendt_h);
			resendTimerParams.topMargin = 0;
			resendTimerParams.leftMargin = (int) (271 * width_ / 600.0f);
			final RelativeLayout resendTimerView = new RelativeLayout(context);
			RelativeLayout.LayoutParams resendParams = new RelativeLayout.LayoutParams(
					resend_w, resend_h);
			TextView resend = new TextView(context);
			resend.setBackgroundColor(UIUtils.BG_GREEN);
			String resendText = KNPlatformResource.getInstance().getString(context,"k9_forget_password_resend_text");
			Spannable resendSpan = new SpannableString(resendText);
			resendSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, resendText.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			resend.setText(resendSpan);
			resend.setTextSize(TypedValue.COMPLEX_UNIT_PX,word_px);
			resend.setTextColor(Color.WHITE);
			resend.setGravity(Gravity.CENTER);
			// A click disables the area until the countdown ends, restarts the timer and requests
			// a new code with a null name.
			resendTimerView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					resendTimerView.setEnabled(false);
					cdt.reset();
					cdt.countDown();
					ForgetPasswordController.getInstance().generateVerifyCode(
							context, innerHandler, null);
				}
			});
			RelativeLayout.LayoutParams cdtParams = new RelativeLayout.LayoutParams(
					timer_w, timer_h);
			cdtParams.leftMargin = resend_w;
			cdtParams.topMargin = 0;
			// The completion callback is what re-enables resend after a click has disabled it.
			cdt = new CountDownTextView(context, 60L, 1000L, word_px,
					new OnCountDownComplete() {
						@Override
						public void onComplete() {
							resendTimerView.setEnabled(true);
						}
					});
			resendTimerView.addView(resend, resendParams);
			resendTimerView.addView(cdt, cdtParams);
			verifyView.addView(verifyCode, codeParams);
			verifyView.addView(resendTimerView, resendTimerParams);
			// 新密码编辑框
			RelativeLayout.LayoutParams passwordParams = new RelativeLayout.LayoutParams(
					pwd_w, pwd_h);
			passwordParams.topMargin = (int) (19 * height_ / 120.0f);
			passwordParams.leftMargin = 0;
			password = new EditText(context);
			password.setTextColor(UIUtils.BG_WHITE);
			password.setBackgroundDrawable(UIUtils.getRoundCornerBackground(true, true, true, true, 
					10, KNInitConfiguration.bgColor, UIUtils.BG_WHITE, UIUtils.STROKE_WIDTH));
			password.setGravity(Gravity.CENTER_VERTICAL);
			password.setSingleLine();
			password.setPadding(word_padding, 0, 0, 0);
			password.setHint(KNPlatformResource.getInstance().getString(context,"k9_forget_passwrod_password_edit_hint"));
			password.setHintTextColor(UIUtils.HINT_COLOR);
			// The password input type together with the transformation method masks the typed
			// characters.
			password.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			password.setTransformationMethod(new PasswordTransformationMethod());
			verifyView.addView(password, passwordParams);
			// 错误提示文本
			RelativeLayout.LayoutParams errorParams = new RelativeLayout.LayoutParams(
					error_w, error_h);
			errorParams.topMargin = (int) (3 * height_ / 10.0f);
			errorParams.leftMargin = 0;
			error = new TextView(context);
			error.setMinLines(1);
			error.setTextColor(Color.RED);
			error.setTextSize(TypedValue.COMPLEX_UNIT_PX,error_px);
			error.setPadding(word_padding, word_padding, word_padding, 0);
			verifyView.addView(error, errorParams);
			// 开始发送验证码计时
			cdt.countDown();
		}
		// Back clears both fields before sliding to the first page, so a later visit starts empty.
		backView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				verifyCode.setText("");
				password.setText("");
				innerHandler.sendEmptyMessage(BACK_FORGET_FROM_PASSWORD_VERIFY);
			}
		});

		// Runs on the UI thread, unlike the first page. The code is checked before the password,
		// and resetPassword is called with innerHandler only when both pass; otherwise the error
		// text names the first check that failed.
		next.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String veriCode = verifyCode.getText().toString();
				String passwordCode = password.getText().toString();
				if (TextChecker.isVerifyCodeValid(veriCode)) {
					if (TextChecker.isPasswordValid(passwordCode))
						ForgetPasswordController.getInstance().resetPassword(
								context, innerHandler, veriCode, passwordCode);
					else
						error.setText(KNPlatformResource.getInstance().getString(context,"k9_forget_password_password_invalid_text"));
				} else
					error.setText(KNPlatformResource.getInstance().getString(context,"k9_forget_password_verify_code_invalid_text"));
			}
		});
	}
	// 构造密码重置完成页面
	private void buildDoneView() {
		// Back is hidden here, so the done button is the only way on from this page.
		backView.setVisibility(View.INVISIBLE);
		// Built once; the tip text takes the whole page area.
		if (doneView == null) {
			final int width = (int) (53 * width_ / 60.0f);
			final int height = (int) (8 * height_ / 15.0f);
			final int word_px = (int) (height_ / 20.0f);
			RelativeLayout.LayoutParams doneParams = new RelativeLayout.LayoutParams(
					width, height);
			doneView = new RelativeLayout(context);
			doneView.setLayoutParams(doneParams);
			doneTips = new TextView(context);
			doneTips.setText(KNPlatformResource.getInstance().getString(context,"k9_forget_password_done_tips"));
			doneTips.setBackgroundDrawable(null);
			doneTips.setGravity(Gravity.LEFT);
			doneTips.setTextSize(TypedValue.COMPLEX_UNIT_PX,word_px);
			doneTips.setTextColor(UIUtils.BG_WHITE);
			doneView.addView(doneTips, doneParams);
		}
		// 复用已添加到页面的按钮作为'Done'按钮
		next.setText(KNPlatformResource.getInstance().getString(context,"k9_done_button"));
		// The existing next button is restyled as the done button rather than adding a new one,
		// and its listener is replaced to send NEED_LOGIN.
		next.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.LARGE_TEXT_SIZE*scale_h);
		next.getPaint().setFakeBoldText(true);
		UIUtils.setRoundCornerBackgroundDrawable(next,isLandscape, scale_w, scale_h, UIUtils.BUTTON_RADIUS_LARGE, UIUtils.BUTTON_RADIUS_SMALL,
				UIUtils.SEND_BG_COLOR,UIUtils.BUTTON_STROKE_LARGE,UIUtils.BUTTON_STROKE_SMALL);
		next.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				innerHandler.sendEmptyMessage(NEED_LOGIN);
			}
		});
	}
	// 添加'Next'/'Finish'按钮
	private void addNextButton() {
		final int width = (int) (53 * width_ / 60.0f);
		final int height = (int) (2 * height_ / 15.0f);
		// The next button's bottom sits 7/120 of the frame height above the frame bottom: for 1012
		// px, height 134 and topMargin = 1012 - 134 - 59 = 819.
		final int topMargin = height_ - height
				- (int) (7 * height_ / 120.0f);
		final int leftMargin = (int) (7 * width_ / 120.0f);
		RelativeLayout.LayoutParams nextParams = new RelativeLayout.LayoutParams(
				width, height);
		nextParams.topMargin = topMargin;
		nextParams.leftMargin = leftMargin;
		next = new CustomButton(context);
		next.setText(KNPlatformResource.getInstance().getString(context,"k9_next_button"));
		next.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.LARGE_TEXT_SIZE*scale_h);
		next.getPaint().setFakeBoldText(true);
		UIUtils.setRoundCornerBackgroundDrawable(next,isLandscape, scale_w, scale_h, UIUtils.BUTTON_RADIUS_LARGE, UIUtils.BUTTON_RADIUS_SMALL,
				UIUtils.SEND_BG_COLOR,UIUtils.BUTTON_STROKE_LARGE,UIUtils.BUTTON_STROKE_SMALL);
		frameBound.addView(next, nextParams);
	}

	// 计算该页面大小
	private void calculateSize() {
		// width_ of 0 marks sizes not yet computed, so later createView calls keep the first size;
		// the frame is square, with height_ equal to width_.
		if (width_ == 0) {
			width_ = getDefaultWidth();
			height_ = width_;
		}
	}

	@SuppressWarnings("deprecation")
	public int getDefaultWidth() {
		// Uses the shorter screen side, so the square frame is at most 0.9375 of it. Example for
		// 1080 by 1920 portrait: screenWidth 1080, scale_w = 1080 / 640 = 1.6875, scale_h = 1920 /
		// 1136 ≈ 1.69, result (int)(1080 × 0.9375) = 1012.
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.heightPixels < dm.widthPixels ? dm.heightPixels
				: dm.widthPixels;
		// Landscape swaps the reference size to 1136 by 640. These fields are set here as side
		// effects and must be in place before any text is sized.
		if (dm.heightPixels < dm.widthPixels) {
			scale_w = dm.widthPixels / 1136.0f ;
			scale_h = dm.heightPixels / 640.0f ;
			isLandscape = true;
		} else {
			scale_w = dm.widthPixels / 640.0f ;
			scale_h = dm.heightPixels / 1136.0f ;
			isLandscape  = false;
		} 
		return (int) (screenWidth * MAX_FRAME_WIDTH_RATE);
	}

	/**
	 * Message codes read by innerHandler's handleMessage; 0 to 5 are the only cases it acts on.
	 */
	public static final int NEED_LOGIN = 0;
	public static final int POP_PASSWORD_VERIFY_FROM_FORGET = 1;
	public static final int BACK_FORGET_FROM_PASSWORD_VERIFY = 2;
	public static final int POP_FORGET_DONE_FROM_PASSWORD_VERIFY = 3;
	public static final int SHOW_PROGRESS_DIALOG = 4;
	public static final int HIDE_PROGRESS_DIALOG = 5;
}
