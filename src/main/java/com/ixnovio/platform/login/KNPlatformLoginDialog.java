/*
 * Runs the login flow as a full-screen dialog whose pages change in response to messages. The page
 * views get a handler that the constructor creates, and they post message codes to it. Each case
 * updates the static page stack and then either replaces the dialog content or slides a
 * ViewFlipper to its next or previous child. The first page is the SSO view when SSO models are
 * supplied and the SNS view otherwise. onCreate must run before the flipper cases, because it
 * builds flipperlayout and adds the login and sign-up views to the flipper. The back key sends the
 * same messages, chosen by the page on top of the stack, and closing the flow clears the views,
 * dismisses the dialog and finishes the host activity.
 */
package com.ixnovio.platform.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.PageStack;
import com.ixnovio.platform.helper.ScreenHelper;
import com.ixnovio.platform.helper.ui.UIUtils;
import com.ixnovio.platform.login.easylogin.EasyLoginView;
import com.ixnovio.platform.login.forget.ForgetPasswordView;
import com.ixnovio.platform.login.infoupload.InfoUploadView;
import com.ixnovio.platform.login.signup.SignUpView;
import com.ixnovio.platform.login.sns.SNSView;
import com.ixnovio.platform.login.sso.SsoModel;
import com.ixnovio.platform.login.sso.SsoView;
import com.ixnovio.platform.resource.KNPlatformResource;

import java.util.List;

/**
 * Page changes go through innerHandler's message codes, and setCancelable(false) means that in
 * this class only DISMISS_DIALOG, POP_EASY_BIND, NEED_LOGIN and unknown codes close the dialog.
 */
@SuppressLint("HandlerLeak")
public class KNPlatformLoginDialog extends Dialog {

	/**
	 * Holds the login, sign-up, forget-password and info-upload pages; the overridden showNext
	 * slides to the left and showPrevious slides to the right.
	 */
	private ViewFlipper mFlipper;
	private KNPlatformLoginActivity mContext;

	private SsoView ssoView;
	private SNSView snsView;
	private LoginView loginView;
	private SignUpView signUpView;
	private InfoUploadView doneView;
	private ForgetPasswordView forgetView;
	private EasyLoginView easyLoginView;

	/**
	 * Full display size, read in the constructor; it sizes flipperlayout and is divided into
	 * scale_h and scale_w.
	 */
	private int height_;
	private int width_;

	private RelativeLayout Sso_View;
	private RelativeLayout SNS_View;
	private RelativeLayout flipperlayout;
	private RelativeLayout.LayoutParams flipperparams;

	private BindView bindView;
	private List<SsoModel> models;

	/**
	 * 当前页面堆栈
	 */
	public static PageStack pageStack;
	public static boolean isEasyLoginView = false;

	/**
	 * These are values of msg.what for innerHandler; any other value reaches the default case,
	 * which dismisses the dialog.
	 */
	public final static int BACK_SSO_FROM_SNS = 1;
	public final static int POP_LOGIN_VIEW_FROM_SNS = 2;
	public final static int BACK_SNS_FROM_LOGIN = 3;
	public final static int POP_SIGN_UP_VIEW_FROM_LOGIN = 4;
	public final static int BACK_LOGIN_VIEW = 5;
	public final static int POP_INFO_UPLOAD_VIEW_FROM_SIGN_UP = 6;
	public final static int POP_INFO_UPLOAD_FROM_THIRD_PARTY = 7;
	public final static int POP_FORGET_PASSWORD_FROM_LOGIN = 8;
	public final static int BACK_LOGIN_FROM_FORGET_PASSWORD = 9;
	public final static int POP_EASY_LOGIN_FROM_SNS = 10;
	public final static int SHOW_PROGRESS_DIALOG = 11;
	public final static int HIDE_PROGRESS_DIALOG = 12;

	public final static int POP_SNS_VIEW_FROM_SSO = 0;
	public final static int DISMISS_DIALOG = 13;
	public final static int SHOW_TOAST = 14;
	public final static int POP_EASY_BIND = 15;
	public final static int SIGNUP_SCREEN_SHOT = 16;
	public final static int NEED_LOGIN = -1;
	/**
	 * Static, so each new dialog replaces it, and dispatchKeyEvent posts to the handler of the
	 * dialog built last.
	 */
	private static Handler innerHandler = null;

	/**
	 * Reference height and width that onCreate divides the display size by, so a 720 by 1280
	 * display gives scale_h 720/640 = 1.125 and scale_w 1280/1132 ≈ 1.13.
	 */
	private double picheight = 640;
	private double picweight = 1132;
	private double scale_h;
	private double scale_w;

	/**
	 * Pages tracked on the page stack.
	 */
	public enum PAGE {
		/**
		 * This class pushes SSO, SNS, LOGIN, SIGN_UP, FORGET, INFO_UPLOAD and EASYLOGIN;
		 * PHONE_VERIFY, EMAIL_PASSWORD and THIRD_LOGIN are only compared in dispatchKeyEvent.
		 */
		SSO, SNS, LOGIN, EASYLOGIN, THIRD_LOGIN, SIGN_UP, PHONE_VERIFY, EMAIL_PASSWORD, INFO_UPLOAD, FORGET, FORGET_VERIFY, FORGET_DONE, UNKOWN,
	}

	/**
	 * Reads the display size, builds the handler, resets the shared page stack to its first page
	 * and creates the page objects with that handler; their frames are built later, in onCreate or
	 * on demand.
	 */
	public KNPlatformLoginDialog(final KNPlatformLoginActivity context, List<SsoModel> models, final Handler handler) {
		super(context, KNPlatformResource.getInstance().getStyleResourceId(
				context, "CommonDialog"));
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		height_ = wm.getDefaultDisplay().getHeight();
		width_ = wm.getDefaultDisplay().getWidth();
		mContext = context;
		this.models = models;
		innerHandler = new Handler() {
			@SuppressLint("NewApi")
			@Override
			public void handleMessage(Message msg) {
				KLog.d("KNPlatformLoginDialog", msg.what + "");
				// Most navigation cases first compare the stack top with their target page, so a
				// repeated message does not push or pop twice.
				switch (msg.what) {
				case POP_SNS_VIEW_FROM_SSO:
					// The guard is on LOGIN, not SNS, so this message has no effect while the
					// login page is on top.
					if (pageStack.peek() != PAGE.LOGIN) {
						pageStack.push(PAGE.SNS);
						// The flag is true when SSO models exist, the same test that onCreate and
						// setSNSView use.
						if (null == snsView.getFrameBound()) {
							snsView.createView(models == null
									|| models.size() == 0 ? false : true);
						}
						setSNSView();
					}
					break;
				case BACK_SSO_FROM_SNS:
					if (pageStack.peek() != PAGE.SSO) {
						pageStack.pop();
						setSSoView();
					}

					break;
				case POP_LOGIN_VIEW_FROM_SNS:
					if (pageStack.peek() != PAGE.LOGIN) {
						pageStack.push(PAGE.LOGIN);
						if (null == loginView.getFrameBound()) {
							loginView.createView();
						}
						// Swaps the content to flipperlayout at full display size; the flipper is
						// not moved, so it shows whichever child was current.
						setContentView(
								flipperlayout,
								new RelativeLayout.LayoutParams(width_, height_));
					}
					break;
				case BACK_SNS_FROM_LOGIN:
					if (pageStack.peek() != PAGE.SNS) {
						pageStack.pop();
						// The flipper fades out first, and the SNS view replaces the content only
						// when the fade ends.
						UIUtils.runAlphaAnimation(mFlipper, 1.0f, 0.0f, 100,
								new Animation.AnimationListener() {

									@Override
									public void onAnimationStart(
											Animation animation) {
									}

									@Override
									public void onAnimationRepeat(
											Animation animation) {
									}

									@Override
									public void onAnimationEnd(Animation animation) {
										setSNSView();

									}
								});
					}
					break;
				case POP_SIGN_UP_VIEW_FROM_LOGIN:
					if (pageStack.peek() != PAGE.SIGN_UP) {
						pageStack.push(PAGE.SIGN_UP);
						// Removing the forget page makes sign-up the child right after login
						// again, so showNext lands on sign-up.
						if (forgetView.getFrameBound() != null
								&& forgetView.getFrameBound().getParent() != null) {
							mFlipper.removeView(forgetView.getFrameBound());
						}
						// No null check here; the sign-up frame is built in onCreate.
						if (signUpView.getFrameBound().getParent() == null) {
							mFlipper.addView(signUpView.getFrameBound(),
									signUpView.getParams());
						}

						mFlipper.showNext();
					}
					break;
				case BACK_LOGIN_VIEW:
					if (pageStack.peek() != PAGE.LOGIN) {
						pageStack.pop();
						// Slides back one child, from sign-up to login when sign-up follows login.
						mFlipper.showPrevious();
					}
					break;
				case POP_INFO_UPLOAD_VIEW_FROM_SIGN_UP:
					if (pageStack.peek() != PAGE.INFO_UPLOAD) {
						pageStack.push(PAGE.INFO_UPLOAD);
						// onCreate does not build this frame, so it is built the first time it is
						// needed.
						if (doneView.getFrameBound() == null) {
							doneView.createView();
						}
						if (doneView.getFrameBound().getParent() == null) {
							mFlipper.addView(doneView.getFrameBound(),
									doneView.getParams());
						}
						mFlipper.showNext();
					}
					break;
				case POP_INFO_UPLOAD_FROM_THIRD_PARTY:
					if (pageStack.peek() != PAGE.INFO_UPLOAD) {
						pageStack.push(PAGE.INFO_UPLOAD);
						// Detaching login, sign-up and forget leaves the done view as the
						// flipper's only child once it is added below.
						if (loginView.getFrameBound() != null
								&& loginView.getFrameBound().getParent() != null) {
							mFlipper.removeView(loginView.getFrameBound());
						}
						if (signUpView.getFrameBound() != null
								&& signUpView.getFrameBound().getParent() != null) {
							mFlipper.removeView(signUpView.getFrameBound());
						}
						if (forgetView.getFrameBound() != null
								&& forgetView.getFrameBound().getParent() != null) {
							mFlipper.removeView(forgetView.getFrameBound());
						}
						if (doneView.getFrameBound() == null) {
							doneView.createView();
						}
						// The current content may be another view, so flipperlayout is set before
						// the done view is shown.
						setContentView(
								flipperlayout,
								new RelativeLayout.LayoutParams(width_, height_));
						mFlipper.addView(doneView.getFrameBound(),
								doneView.getParams());
						mFlipper.showNext();
					}
					break;
				case POP_FORGET_PASSWORD_FROM_LOGIN:
					if (pageStack.peek() != PAGE.FORGET) {
						pageStack.push(PAGE.FORGET);
						// Removing sign-up makes forget the child after login, so showNext lands
						// on forget.
						if (signUpView.getFrameBound() != null
								&& signUpView.getFrameBound().getParent() != null) {
							mFlipper.removeView(signUpView.getFrameBound());
						}
						if (forgetView.getFrameBound() == null) {
							forgetView.createView();
						}
						if (forgetView.getFrameBound().getParent() == null) {
							mFlipper.addView(forgetView.getFrameBound(),
									forgetView.getParams());
						}
						mFlipper.showNext();
					}
					break;
				case BACK_LOGIN_FROM_FORGET_PASSWORD:
					if (pageStack.peek() != PAGE.LOGIN) {
						pageStack.pop();
						mFlipper.showPrevious();
					}
					break;
				case POP_EASY_LOGIN_FROM_SNS:
					if (pageStack.peek() != PAGE.EASYLOGIN) {
						pageStack.push(PAGE.EASYLOGIN);
						if (loginView.getFrameBound() != null
								&& loginView.getFrameBound().getParent() != null) {
							mFlipper.removeView(loginView.getFrameBound());
						}
						if (signUpView.getFrameBound() != null
								&& signUpView.getFrameBound().getParent() != null) {
							mFlipper.removeView(signUpView.getFrameBound());
						}
						if (forgetView.getFrameBound() != null
								&& forgetView.getFrameBound().getParent() != null) {
							mFlipper.removeView(forgetView.getFrameBound());
						}
						// The credentials come in the message bundle under "account" and "pwd" and
						// stay in UIUtils' static fields, which DISMISS_DIALOG does not clear.
						Bundle data = msg.getData();

						UIUtils.account = data.getString("account");
						UIUtils.pwd = data.getString("pwd");
						UIUtils.isEasyLoginView = true;
						// Queued on this same handler, so the teardown runs after the current
						// message returns.
						sendEmptyMessage(DISMISS_DIALOG);
					}
					break;
				case SHOW_PROGRESS_DIALOG:
					// Showing and hiding progress is passed to the constructor's handler as codes
					// 8 and 9, not done by this dialog.
					handler.sendEmptyMessage(8);
					break;
				case HIDE_PROGRESS_DIALOG:
					handler.sendEmptyMessage(9);
					break;
				case DISMISS_DIALOG:
					// Clears the flipper, then empties each built frame and drops its view
					// reference; a view whose frame was never built keeps its field.
					mFlipper.removeAllViews();
					if (null != ssoView) {
						if (null != ssoView.getFrameBound()) {
							ssoView.getFrameBound().removeAllViews();
							ssoView = null;
						}
					}
					if (null != snsView) {
						if (null != snsView.getFrameBound()) {
							snsView.getFrameBound().removeAllViews();
							snsView = null;
						}
					}
					if (null != loginView) {
						if (null != loginView.getFrameBound()) {
							loginView.getFrameBound().removeAllViews();
							loginView = null;
						}
					}

					if (null != signUpView) {
						if (null != signUpView.getFrameBound()) {
							signUpView.getFrameBound().removeAllViews();
							signUpView = null;
						}

					}

					if (null != doneView) {
						if (null != doneView.getFrameBound()) {
							doneView.getFrameBound().removeAllViews();
							doneView = null;
						}

					}
					if (null != easyLoginView) {
						if (null != easyLoginView.getFrameBound()) {
							easyLoginView.getFrameBound().removeAllViews();
							easyLoginView = null;
						}
					}
					// The dialog is dismissed before the activity finishes, and the easy-login
					// flag is cleared before UIUtils.showToast runs.
					KNPlatformLoginDialog.this.dismiss();
					context.finish();
					UIUtils.isEasyLoginView = false;
					UIUtils.showToast();
					break;
				case SHOW_TOAST:
					// msg.obj must be a String, since any other object makes this cast throw.
					Toast.makeText(context, (String) msg.obj, Toast.LENGTH_LONG)
							.show();
					break;
				case POP_EASY_BIND:
					// Unlike DISMISS_DIALOG, this leaves the page views and UIUtils state as they
					// are.
					mFlipper.removeAllViews();
					KNPlatformLoginDialog.this.dismiss();
					mContext.finish();
					break;
				case SIGNUP_SCREEN_SHOT:
					screenShot(context, "signup_email_", SIGNUP_SCREEN_SHOT);
					break;
				case NEED_LOGIN:
					// Does not finish the activity; the outer handler gets code 1 instead.
					KNPlatformLoginDialog.this.dismiss();
					handler.sendEmptyMessage(1);
					break;
				default:
					// An unknown code closes the dialog without finishing the activity.
					KNPlatformLoginDialog.this.dismiss();
					break;
				}
			}
		};
		// pageStack is static and shared, so a new dialog clears entries left by an earlier one.
		if (pageStack != null) {
			pageStack.clear();
			if (mFlipper != null) {
				mFlipper.removeAllViews();
			}
		} else {
			pageStack = new PageStack();
		}
		// A null or empty model list starts the stack at SNS; one or more models start it at SSO.
		if (models != null && models.size() > 0) {
			pageStack.push(PAGE.SSO);
		} else {
			pageStack.push(PAGE.SNS);
		}

		ssoView = new SsoView(context, innerHandler, models);
		snsView = new SNSView(context, innerHandler);
		loginView = new LoginView(context, innerHandler);
		signUpView = new SignUpView(context, innerHandler);
		doneView = new InfoUploadView(context, innerHandler);
		forgetView = new ForgetPasswordView(context, innerHandler);
		Sso_View = new RelativeLayout(context);

		// An anonymous subclass gives every forward move a slide to the left and every backward
		// move a slide to the right, reloading the animations from resources on each call.
		mFlipper = new ViewFlipper(context) {
			@Override
			public void showNext() {

				mFlipper.setOutAnimation(AnimationUtils.loadAnimation(context,
						KNPlatformResource.getInstance()
								.getAnimationResourceId(context,
										"k9_slideout_left")));
				mFlipper.setInAnimation(AnimationUtils.loadAnimation(context,
						KNPlatformResource.getInstance()
								.getAnimationResourceId(context,
										"k9_slidein_left")));
				super.showNext();
			}

			@Override
			public void showPrevious() {
				mFlipper.setOutAnimation(AnimationUtils.loadAnimation(context,
						KNPlatformResource.getInstance()
								.getAnimationResourceId(context,
										"k9_slideout_right")));
				mFlipper.setInAnimation(AnimationUtils.loadAnimation(context,
						KNPlatformResource.getInstance()
								.getAnimationResourceId(context,
										"k9_slidein_right")));
				super.showPrevious();
			}

		};

		// The default back handling therefore cannot cancel the dialog, and back presses are
		// routed through dispatchKeyEvent.
		setCancelable(false);
	}

	/**
	 * Captures mFlipper through ScreenHelper under the given name prefix; only a null bitmap is
	 * acted on, with a short toast whose string resource is found by name in the activity's
	 * package.
	 */
	private void screenShot(Activity loginActivity, String fileName, int flag) {
		Bitmap shot = ScreenHelper.screenShot(fileName, mFlipper);
		if (null == shot) {
			int errorScreenID = loginActivity.getResources().getIdentifier(
					"k9_weak_login_screenshot_error", "string",
					loginActivity.getPackageName());
			String errorScreenStr = loginActivity.getResources().getString(
					errorScreenID);
			android.widget.Toast.makeText(loginActivity, errorScreenStr,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Builds the SSO frame if needed, makes it the whole content and slides its inner layout in
	 * from the left.
	 */
	public void setSSoView() {
		if (ssoView.getFrameBound() == null) {
			ssoView.createView();
		}
		setContentView(ssoView.getFrameBound(), ssoView.getParams());
		Animation ssoview_anim = AnimationUtils.loadAnimation(mContext,
				KNPlatformResource.getInstance().getAnimationResourceId(
						mContext, "k9_slide_in_from_left"));
		ssoView.getSsoLayout().startAnimation(ssoview_anim);
	}

	/**
	 * Builds the SNS frame if needed, with true when SSO models exist, and makes it the content.
	 */
	public void setSNSView() {
		if (null == snsView.getFrameBound()) {
			snsView.createView(models == null || models.size() == 0 ? false
					: true);
		}
		setContentView(snsView.getFrameBound(), snsView.getParams());
		Animation snsview_anim = AnimationUtils.loadAnimation(mContext,
				KNPlatformResource.getInstance().getAnimationResourceId(
						mContext, "k9_dialog_slide_in_from_top"));
		Animation snsview_anim_button = AnimationUtils.loadAnimation(mContext,
				KNPlatformResource.getInstance().getAnimationResourceId(
						mContext, "k9_slide_in_from_down"));
	}

	/**
	 * Builds the first four page frames, shows SSO or SNS by the same model test as the
	 * constructor, then centres the flipper in flipperlayout; the handler cases that show
	 * flipperlayout depend on this.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		scale_h = height_ / picheight;
		scale_w = width_ / picweight;

		ssoView.createView();

		snsView.createView(models == null || models.size() == 0 ? false : true);
		loginView.createView();
		signUpView.createView();
		if (models == null || models.size() == 0) {
			setSNSView();
		} else {
			setSSoView();
		}
		flipperlayout = new RelativeLayout(mContext);
		// Fully transparent background, so only the centred flipper is visible.
		flipperlayout.setBackgroundColor(0x00000000);

		// This order makes login child 0 and sign-up child 1, which showNext and showPrevious rely
		// on.
		mFlipper.addView(loginView.getFrameBound(), loginView.getParams());
		mFlipper.addView(signUpView.getFrameBound(), signUpView.getParams());

		flipperparams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		flipperparams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		flipperparams.addRule(RelativeLayout.CENTER_VERTICAL);
		flipperlayout.addView(mFlipper, flipperparams);
	}

	/**
	 * Consumes every back-key press, whether or not a page changes; other events, including the
	 * back-key release, go to the default handling.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean handled = true;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// Nothing happens on the first page (stack size below 2) or on the info-upload and
			// third-party pages; for example, a stack of SSO then SNS sends BACK_SSO_FROM_SNS.
			if (pageStack.size() >= 2 && pageStack.peek() != PAGE.INFO_UPLOAD
					&& pageStack.peek() != PAGE.THIRD_LOGIN) {
				if (pageStack.peek() == PAGE.SIGN_UP) {
					innerHandler.sendEmptyMessage(BACK_LOGIN_VIEW);
				} else if (pageStack.peek() == PAGE.PHONE_VERIFY) {
					// Phone verification and email password are handed to the sign-up view's own
					// handler as codes 2 and 4.
					signUpView.getInnerHandler().sendEmptyMessage(2);
				} else if (pageStack.peek() == PAGE.EMAIL_PASSWORD) {
					signUpView.getInnerHandler().sendEmptyMessage(4);
				} else if (pageStack.peek() == PAGE.SNS) {
					innerHandler.sendEmptyMessage(BACK_SSO_FROM_SNS);
				} else if (pageStack.peek() == PAGE.LOGIN) {
					innerHandler.sendEmptyMessage(BACK_SNS_FROM_LOGIN);
				} else if (pageStack.peek() == PAGE.FORGET) {
					innerHandler.sendEmptyMessage(BACK_LOGIN_FROM_FORGET_PASSWORD);
				}
			}

		} else {
			handled = super.dispatchKeyEvent(event);
		}
		return handled;
	}

}
