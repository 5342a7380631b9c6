/*
 * Builds the dashboard screen where a player binds an email account or changes the bound email,
 * links social sign-ins, and sends the change to the server, all in code rather than XML. The
 * constructor copies screen metrics and the weak-account flag from the hosting dashboard activity
 * and creates a ViewFlipper whose page changes rewire the shared back button. createView then
 * builds the root layout and calls buildAccountView, which fills the page with the current-email
 * line, the email and password fields, a save button and a row of social tiles. The save button
 * picks bindAccount or resetEmail from the user-stat value; each sends one Volley request built
 * from stored preferences and field text, reports to the caller's Handler, and shows results
 * through toasts and dialogs. Most sizes are design units multiplied by the activity's width or
 * height scale, so one set of numbers fits every screen.
 */
package com.ixnovio.platform.dashboard.profile.secondary;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.ixnovio.platform.KNInitConfiguration;
import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.android.volley.RequestQueue;
import com.ixnovio.platform.android.volley.Response;
import com.ixnovio.platform.android.volley.Response.ErrorListener;
import com.ixnovio.platform.android.volley.VolleyError;
import com.ixnovio.platform.android.volley.toolbox.Volley;
import com.ixnovio.platform.api.dashboard.Dashboard;
import com.ixnovio.platform.dashboard.activity.KNPlatformDashboardActivity;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.LYPlatformAnalytics;
import com.ixnovio.platform.helper.PreferenceUtils;
import com.ixnovio.platform.helper.SdcardHelper;
import com.ixnovio.platform.helper.TextChecker;
import com.ixnovio.platform.helper.http.CustomVolleyRequest;
import com.ixnovio.platform.helper.ui.CommonDialog;
import com.ixnovio.platform.helper.ui.CommonDialog.CommonDialogCallback;
import com.ixnovio.platform.helper.ui.CountDownTextView;
import com.ixnovio.platform.helper.ui.CountDownTextView.OnCountDownComplete;
import com.ixnovio.platform.helper.ui.CustomButton;
import com.ixnovio.platform.helper.ui.UIUtils;
import com.ixnovio.platform.login.LoginController;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.login.facebook.FacebookBindController;
import com.ixnovio.platform.login.googleplus.GooglePlusBindController;
import com.ixnovio.platform.login.twitter.TwitterBindController;
import com.ixnovio.platform.resource.KNPlatformResource;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Holds the widgets and metrics for one account-edit screen. Call the constructor, then
 * createView, then attach getFrameBound() to the activity. bindAccount and resetEmail read the
 * username and password EditTexts that buildAccountView creates, so neither may run before
 * createView.
 */
public class AccountEditView {

	/**
	 * Log tag for the KLog.d dumps of each server response in bindAccount and resetEmail.
	 */
	private static final String TAG = "AccountEditView";

	/**
	 * Host activity that supplies the metrics, the shared back button, finish(), updateProfile()
	 * and setToProfileView(); every view here uses it as its context.
	 */
	private KNPlatformDashboardActivity activity;

	/**
	 * Multipliers from design units to pixels, one per axis. For example, a 560-unit field at
	 * scale_w 0.5 is (int)(560 * 0.5) = 280 px wide; vertical sizes and text sizes use scale_h.
	 */
	private float scale_w;
	private float scale_h;

	/**
	 * Content area size in pixels, copied once in the constructor. The account page sizes its
	 * container, inputs and button rows as offsets from these two values.
	 */
	private int width_;
	private int height_;

	/**
	 * Copy of VariableManager's weak-account flag taken at construction. It picks the title, label
	 * and hint strings. Later changes to the manager, including the one bindAccount makes on
	 * success, are not seen by this field.
	 */
	private boolean isWeakAccount;

	/**
	 * frameBound_ is the inner page that holds the title, form, save button and social tiles and
	 * scrolls inside a ScrollView; frameBound is the outer root handed out by getFrameBound.
	 */
	private RelativeLayout frameBound_;
	private RelativeLayout frameBound;

	private RelativeLayout hint;
	private RelativeLayout verifyView;
	private RelativeLayout accountView;
	private TextView next;

	/**
	 * Email and password inputs on the account page. Both submit methods read their text directly,
	 * so they must exist before either method runs.
	 */
	private EditText username;
	private EditText password;

	/**
	 * Code and password inputs on the verification page; they are created only by buildVerifyView.
	 */
	private EditText phoneVerifyCode;
	private EditText phonePassword;

	/**
	 * Handler supplied by the caller. It receives the empty messages 11 and 12 around each request
	 * and is passed to the social bind controllers and to logout.
	 */
	private Handler handler;
	/**
	 * Page switcher. Its overridden showNext and showPrevious set the slide animations and point
	 * the back button at the matching action.
	 */
	private ViewFlipper mViewFlipper;
	private TextView errorText;
	private TextView phoneError;
	private TextView newEmail;
	/**
	 * connectedEmail shows a label followed by the bound email or a notice in red; newEmail is the
	 * caption above the two input fields.
	 */
	private TextView connectedEmail;
	
	/**
	 * Social tiles. twitter is only created when the hide-twitter string is not "1", and
	 * googlePlus only when isAmazonMarket() is false; otherwise the field stays null.
	 */
	private RelativeLayout facebook;
	private RelativeLayout twitter;
	private RelativeLayout googlePlus;
	
	/**
	 * Orientation copied at construction; it selects every width, label layout and drawable
	 * variant in the builders.
	 */
	private boolean isLandscape;

	/**
	 * Countdown shown beside the resend label on the verification page; the resend click handler
	 * reaches it through this field.
	 */
	private CountDownTextView cdt;
	
	/**
	 * Base margins in design units, scaled where used. marginHRate 26 at scale_w 0.5 gives a 13 px
	 * side margin, and marginVRate 10 at scale_h 2 gives a 20 px bottom margin.
	 */
	private int marginHRate=26;
	private int marginVRate=10;
	
	/**
	 * Copies orientation, content size and scales from the activity and creates the flipper. Views
	 * are built with the activity as context, so this runs on the UI thread like any Android view
	 * construction.
	 */
	public AccountEditView(final KNPlatformDashboardActivity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
		this.isLandscape = activity.isLandscape();
		this.width_ = activity.getContentWidth();
		this.height_ = activity.getContentHeight();
		this.scale_w = activity.getWidthScale();
		this.scale_h = activity.getHeightScale();
		// Read once here; resetting the flag on the manager later does not update this object.
		this.isWeakAccount = VariableManager.getInstance().isWeakAccount();
		// Hidden until a page exists; buildAccountView and buildVerifyView make it visible again.
		activity.getBackView().setVisibility(View.INVISIBLE);
		// mViewFlipper is assigned before either override can be called, so the inner references
		// to the field are valid.
		mViewFlipper = new ViewFlipper(activity) {
			@Override
			public void showNext() {
				// The animations are set before super.showNext so this transition slides to the
				// left; setting them afterwards would leave the previous pair in effect.
				mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(activity,
						KNPlatformResource.getInstance().getAnimationResourceId(activity, "k9_slideout_left")));
				mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(activity,
						KNPlatformResource.getInstance().getAnimationResourceId(activity, "k9_slidein_left")));
				super.showNext();

				// After moving forward, the back button steps one page back instead of leaving the
				// screen.
				activity.getBackView().setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						mViewFlipper.showPrevious();
					}
				});
			}

			@Override
			public void showPrevious() {
				// The right-slide pair mirrors showNext, so going back plays the reverse motion.
				mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(activity,
						KNPlatformResource.getInstance().getAnimationResourceId(activity, "k9_slideout_right")));
				mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(activity,
						KNPlatformResource.getInstance().getAnimationResourceId(activity, "k9_slidein_right")));
				super.showPrevious();

				// After stepping back, the next back press finishes the activity rather than
				// stepping further.
				activity.getBackView().setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						activity.finish();
					}
				});
			}

		};
	}

	/**
	 * Outer root of the screen; it stays null until createView has run.
	 */
	public RelativeLayout getFrameBound() {
		return frameBound;
	}

	/**
	 * Builds the tree: outer root at content size, inner page, account widgets, the flipper, and a
	 * ScrollView that wraps the inner page.
	 */
	public void createView() {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width_, height_);
		frameBound = new RelativeLayout(activity); // 整个背景
		frameBound.setLayoutParams(params);

		// frameBound_ must exist before buildAccountView, because that method adds its widgets
		// straight into it.
		frameBound_ = new RelativeLayout(activity);
		RelativeLayout.LayoutParams params2 = null;
		// In landscape the inner page wraps its content height, so the ScrollView can scroll when
		// the page is taller than the screen; in portrait it is pinned to the content size.
		if (isLandscape) {
			params2 = new RelativeLayout.LayoutParams(width_,LayoutParams.WRAP_CONTENT);
		 } else {
		 params2 = new RelativeLayout.LayoutParams(width_, height_);
		}
		frameBound_.setLayoutParams(params2);
		
		// The account widgets go in first and the flipper after them. A RelativeLayout draws its
		// children in the order they are added, so the flipper is drawn above them.
		buildAccountView();

		// The flipper gets the same orientation-dependent size as the inner page; it holds the
		// pages that buildVerifyView adds.
		RelativeLayout.LayoutParams params3 = null;
		if (isLandscape) {
			params3 = new RelativeLayout.LayoutParams(width_,LayoutParams.WRAP_CONTENT);
		 } else {
		 params3 = new RelativeLayout.LayoutParams(width_, height_);
		}
		
		
		
		frameBound_.addView(mViewFlipper, params3);

		// A ScrollView takes a single direct child, so the whole inner page is wrapped before it
		// goes into the root.
		ScrollView sv = new ScrollView(activity);
		RelativeLayout.LayoutParams layoutparams_fg = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		sv.setLayoutParams(layoutparams_fg);
		sv.addView(frameBound_);

		frameBound.addView(sv);

	}

	/**
	 * Builds the verification page inside a gray panel and adds it to the flipper: a code field, a
	 * resend label with a countdown, a password field, an error line and a done button. The block
	 * runs only while the verifyView field is null.
	 */
	private void buildVerifyView() {
		activity.getBackView().setVisibility(View.VISIBLE);
		if (verifyView == null) {
			int container_w;
			int container_h;
			// Panel size in design units is 1096x500 in landscape and 600x996 in portrait. At
			// scale 0.5 on both axes, portrait gives 300x498 px.
			if (isLandscape) {
				container_w = (int)(1096 * scale_w);
				container_h = (int)(500 * scale_h);
			} else {
				container_w = (int)(600 * scale_w);
				container_h = (int)(996 * scale_h);
			}
			// The label and the done button span the panel less 20 units on each side: 1056 of
			// 1096 units in landscape, 560 of 600 in portrait.
			int label_w;
			if (isLandscape)
				label_w = (int)(1056 * scale_w);
			else
				label_w = (int)(560 * scale_w);
			int label_h = (int)(80 * scale_h);
			int code_w = (int)(330 * scale_w);
			int code_h = (int)(80 * scale_h);
			int resendt_w = (int)(220 * scale_w);
			int resendt_h = (int)(80 * scale_h);
			int resend_w = (int)(146 * scale_w);
			int resend_h = (int)(80 * scale_h);
			int timer_w = (int)(73 * scale_w);
			int timer_h = (int)(80 * scale_h);
			int pwd_w = (int)(560 * scale_w);
			int pwd_h = (int)(80 * scale_h);
			int error_w = container_w;
			int error_h = (int)(140 * scale_h);
			int done_w;
			if (isLandscape)
				done_w = (int)(1056 * scale_w);
			else
				done_w = (int)(560 * scale_w);
			int done_h = (int)(80 * scale_h);
			int word_padding = (int)(20 * scale_w);
			// Text sizes are UIUtils base sizes times scale_h, so text follows the vertical scale
			// only.
			int word_px = (int)(UIUtils.MEDIUM_TEXT_SIZE * scale_h);
			int error_px = (int)(UIUtils.SMALL_TEXT_SIZE * scale_h);
			int button_text_s = (int)(UIUtils.BUTTON_TEXT_SIZE * scale_h);

			// The page fills the content area; the gray panel sits inside it, inset 20 units from
			// the top and left.
			RelativeLayout verifyView = new RelativeLayout(activity);
			RelativeLayout.LayoutParams params = new LayoutParams(width_, height_);
			params.topMargin = 0;
			params.leftMargin = 0;

			RelativeLayout view = new RelativeLayout(activity);
			view.setBackgroundColor(UIUtils.BG_GRAY);
			RelativeLayout.LayoutParams frameparam = new LayoutParams(container_w, container_h);
			frameparam.topMargin = (int)(20 * scale_h);
			frameparam.leftMargin = (int)(20 * scale_w);

			TextView labelPhone = new TextView(activity);
			// Weak accounts see the account-creation label; other accounts see the change-email
			// label.
			labelPhone.setText(isWeakAccount ? KNPlatformResource.getInstance().getString(activity,
					"k9_reset_account_label_text") : KNPlatformResource.getInstance().getString(activity,
					"k9_reset_email_label_text"));
			labelPhone.setTextColor(UIUtils.TEXT_COLOR);
			labelPhone.setTextSize(TypedValue.COMPLEX_UNIT_PX, word_px);
			labelPhone.setPadding((int)(20 * scale_w), 0, 0, 0);
			labelPhone.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			labelPhone.setSingleLine();
			labelPhone.setBackgroundColor(Color.TRANSPARENT);
			RelativeLayout.LayoutParams labelParams = new LayoutParams(label_w, label_h);
			labelParams.topMargin = (int)(5* scale_h);
			labelParams.leftMargin = (int)(20 * scale_w);
			view.addView(labelPhone, labelParams);

			// The code field and the resend frame share a top of 90 units. The frame starts at 360
			// units, 10 units past the code field's right edge (20 + 330 = 350).
			LayoutParams phoneCodeParams = new LayoutParams(code_w, code_h);
			phoneCodeParams.topMargin = (int)(90 * scale_h);
			phoneCodeParams.leftMargin = (int)(20 * scale_w);

			phoneVerifyCode = new EditText(activity);
			phoneVerifyCode.setHint(KNPlatformResource.getInstance().getString(activity,
					"k9_phone_verify_code_edit_hint"));
			
			phoneVerifyCode.setHintTextColor(UIUtils.HINT_COLOR);
			phoneVerifyCode.setBackgroundDrawable(UIUtils.getRoundCornerBackground(false, false, false, false, 10.0f, Color.WHITE, UIUtils.LINE_COLOR, UIUtils.STROKE_WIDTH));
			phoneVerifyCode.setGravity(Gravity.CENTER_VERTICAL);
			phoneVerifyCode.setSingleLine();
			phoneVerifyCode.setPadding(word_padding, 0, 0, 0);

			RelativeLayout.LayoutParams cdtParams = new RelativeLayout.LayoutParams(resendt_w, resendt_h);
			cdtParams.topMargin = (int)(90 * scale_h);
			cdtParams.leftMargin = (int)(360 * scale_w);

			// Tapping the frame disables it, so repeated taps do nothing until the countdown's
			// completion callback enables it again.
			final RelativeLayout cdtFrame = new RelativeLayout(activity);
			RelativeLayout.LayoutParams timerParams = new RelativeLayout.LayoutParams(resend_w, resend_h);
			TextView tv = new TextView(activity);
			tv.setBackgroundColor(UIUtils.BG_GREEN);
			String str = KNPlatformResource.getInstance().getString(activity, "k9_phone_verify_resend_text");
			Spannable spannable = new SpannableString(str);
			// The bold span covers the whole string, from 0 to str.length().
			spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			tv.setText(spannable);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, word_px);
			tv.setTextColor(Color.WHITE);
			tv.setGravity(Gravity.CENTER);

			cdtFrame.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					cdtFrame.setEnabled(false);
					// The listener reads the cdt field at tap time. cdt is assigned a few lines
					// below, before the frame is attached and can receive taps.
					cdt.reset();
					cdt.countDown();
				}
			});

			RelativeLayout.LayoutParams countDownTextparam = new RelativeLayout.LayoutParams(timer_w, timer_h);
			
			// The timer sits just right of the resend label inside the frame: the label is 146
			// units wide and the timer starts at 146.
			countDownTextparam.leftMargin = resend_w;
			countDownTextparam.topMargin=0;
			// Built with the arguments 60 and 1000 and the page's text size. Its completion
			// callback is the only place that enables the frame again.
			cdt = new CountDownTextView(activity,60,1000,word_px,new OnCountDownComplete() {
				
				@Override
				public void onComplete() {
					//time is up
					cdtFrame.setEnabled(true);
				}
			});
			
			
			cdtFrame.addView(tv, timerParams);
			cdtFrame.addView(cdt, countDownTextparam);

			view.addView(phoneVerifyCode, phoneCodeParams);
			view.addView(cdtFrame, cdtParams);

			// The password field's top is 100 units below the code field's top (190 against 90).
			RelativeLayout.LayoutParams pwdParams = new RelativeLayout.LayoutParams(pwd_w, pwd_h);
			pwdParams.topMargin = (int)(190 * scale_h);
			pwdParams.leftMargin = (int)(20 * scale_w);
			phonePassword = new EditText(activity);
			phonePassword.setBackgroundDrawable(UIUtils.getRoundCornerBackground(false, false, false, false, 10.0f, Color.WHITE, UIUtils.LINE_COLOR, UIUtils.STROKE_WIDTH));
			phonePassword.setGravity(Gravity.CENTER_VERTICAL);
			phonePassword.setSingleLine();
			phonePassword.setPadding(word_padding, 0, 0, 0);
			phonePassword.setHint(KNPlatformResource.getInstance().getString(activity,
					"k9_phone_password_edit_hint"));
			phonePassword.setHintTextColor(UIUtils.HINT_COLOR);
			// Both the password input type and the transformation method are set, so typed text
			// shows masked.
			phonePassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			phonePassword.setTransformationMethod(new PasswordTransformationMethod());

			view.addView(phonePassword, pwdParams);

			// The error line spans the full panel width from its left edge, shares the password
			// field's 190-unit top, and is 140 units tall.
			RelativeLayout.LayoutParams errorParams = new RelativeLayout.LayoutParams(error_w, error_h);
			errorParams.topMargin = (int)(190 * scale_h);
			errorParams.leftMargin = 0;
			phoneError = new TextView(activity);
			phoneError.setMinLines(1);
			phoneError.setTextColor(Color.RED);
			phoneError.setTextSize(TypedValue.COMPLEX_UNIT_PX, error_px);
			phoneError.setPadding(word_padding, word_padding, word_padding, 0);

			view.addView(phoneError, errorParams);

			// Starts the countdown as soon as the page is built, before any resend tap.
			cdt.countDown();
			RelativeLayout.LayoutParams doneParams = new RelativeLayout.LayoutParams(done_w, done_h);
			doneParams.leftMargin = (int)(20 * scale_w);
			// The done button is anchored 100 units above the panel bottom. In portrait at scale_h
			// 1 the top is 996 - 100 = 896, and with an 80-unit height it ends at 976, 20 units
			// inside the panel.
			doneParams.topMargin = (int)(container_h - 100 * scale_h);
			TextView doneBtn = new TextView(activity);
			str = KNPlatformResource.getInstance().getString(activity, "k9_reset_email_done_button");
			spannable = new SpannableString(str);
			spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			doneBtn.setText(spannable);
			doneBtn.setGravity(Gravity.CENTER);
			doneBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, button_text_s);
			doneBtn.setTextColor(Color.WHITE);

			doneBtn.setBackgroundDrawable(UIUtils.getGreenButton(activity, done_w, done_h));

			// Done only closes the activity; nothing typed on this page is sent from here.
			doneBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					activity.finish();
				}
			});

			view.addView(doneBtn, doneParams);

			// The panel goes into the page, and the page goes into the flipper with content-size
			// params.
			verifyView.addView(view, frameparam);
			mViewFlipper.addView(verifyView, params);
		}
	}

	/**
	 * Builds the account page directly into frameBound_ and sets the back button to return to the
	 * profile view.
	 */
	private void buildAccountView() {
		activity.getBackView().setVisibility(View.VISIBLE);
		// Looks up the string resource k9_sns_hide_twitter in the app package. When it equals "1"
		// the Twitter tile is left out and the other tiles widen. getIdentifier returns 0 for an
		// unknown name, and getString(0) throws Resources.NotFoundException, so the resource has
		// to exist.
		String sns_string = activity.getString(activity.getResources().getIdentifier("k9_sns_hide_twitter", "string",  
				activity.getPackageName()));
		// The widgets are created only while accountView is null.
		if (accountView == null) {
			activity.getBackView().setVisibility(View.VISIBLE);
			
			// Vertical layout: the container runs from 80 units down to height_ - 220 units, the
			// save button from height_ - 215 to height_ - 115, and the social row from height_ -
			// 110 to height_ - 20. At height_ 1280 and scale_h 1 these are 80..1060, 1065..1165
			// and 1170..1260.
			int top_h = (int)(271 * scale_h);
			int top_btn_h = (int)(29 * scale_h);
			// Widths are width_ less margins in units. The container and save button leave 20 on
			// each side. The inputs start 20 inside the container and are width_ - 70 wide, so
			// they end 10 units short of its right edge.
			int container_w = (int)(width_ - 40 * scale_w);
			int container_h = (int)(height_ - 300 * scale_h);
			int label_w = (int)(width_ - 80 * scale_w);
			int label_h = (int)(80 * scale_h);
			int pwd_w = (int)(width_ - 70 * scale_w);
			int pwd_h = (int)(70 * scale_h);
			int text_w = (int)(width_ - 120 * scale_w);
			int text_h = (int)(40 * scale_h);
			int next_w = (int)(width_ - 40 * scale_w);
			int next_h = (int)(100 * scale_h);
			// Facebook width. With hide-twitter "1" and isAmazonMarket() true, the tile spans the
			// row (830 units landscape, full width less 40 portrait), because Twitter and Google+
			// are both absent. With "1" on other markets it shares the row with Google+ (410/275).
			// Otherwise it is 405/275 beside Twitter when isAmazonMarket() is true, and 273/183 as
			// one of three tiles.
			int fb_w;
			if("1".equals(sns_string)) {
				if (KNPlatform.getInstance().isAmazonMarket()) {
					fb_w = (int)(isLandscape ? 830 * scale_w : width_ - 40 * scale_w);
				} else {
					fb_w = isLandscape ? (int)(410 * scale_w) : (int)(275 * scale_w);
				}
			} else {
				if (KNPlatform.getInstance().isAmazonMarket()) {
					fb_w = isLandscape ? (int)(405 * scale_w) : (int)(275 * scale_w);
				} else {
					fb_w = isLandscape ? (int)(273 * scale_w) : (int)(183 * scale_w);
				}
			}
			
			int fb_h = (int)(90 * scale_h);
			// Twitter width uses the same market split as the matching Facebook widths; it only
			// takes effect when the tile is shown.
			int tw_w = KNPlatform.getInstance().isAmazonMarket()? 
					isLandscape? (int)(405 * scale_w) : (int)(275 * scale_w)
					: (isLandscape ? (int)(273 * scale_w) : (int)(183 * scale_w));
			int tw_h = (int)(90 * scale_h);
			// Google+ matches the non-market Facebook widths: 410/275 when there are two tiles and
			// 273/183 when there are three.
			int gp_w;
			if ("1".equals(sns_string)) {
				gp_w = isLandscape ? (int)(410 * scale_w) : (int)(275 * scale_w);
			} else {
				gp_w = isLandscape ? (int)(273 * scale_w) : (int)(183 * scale_w);
			}
			int gp_h = (int)(90 * scale_h);
			int word_px = (int)(UIUtils.MEDIUM_TEXT_SIZE * scale_h);
			int button_text_s = (int)(UIUtils.LARGE_TEXT_SIZE * scale_h);

			RelativeLayout container = new RelativeLayout(activity);
			// Rounded corners of 5 units, scaled by height in landscape and by width in portrait.
			container.setBackgroundDrawable(UIUtils.getRoundCornerBackground(true, true, true, true,
					isLandscape ? 5.0f * scale_h : 5.0f * scale_w, UIUtils.CN_BG_GRAY, UIUtils.CN_BG_GRAY, 1));
			RelativeLayout.LayoutParams frameparam = new LayoutParams(container_w, container_h);
			frameparam.topMargin = (int)(80 * scale_h);
			frameparam.leftMargin = (int)(20 * scale_w);

			TextView title = new TextView(activity);
			title.setText(KNPlatformResource.getInstance().getString(activity,
					isWeakAccount ? "k9_dashboard_bind_account" : "k9_dashboard_change_email"));
			// The title is added to frameBound_ itself at 20 units down and 40 across, above the
			// container, which starts at 80 units.
			title.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.MEDIUM_TEXT_SIZE * scale_h);
			title.setTextColor(UIUtils.CONNECT_ACCOUNT_COLOR);
			title.getPaint().setFakeBoldText(true);
			RelativeLayout.LayoutParams titleparam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			titleparam.topMargin = (int)(20 * scale_h);
			titleparam.leftMargin = (int)(40 * scale_w);
			frameBound_.addView(title, titleparam);
			
			/* Shows the bound email, or a not-bound notice, in red after the label */
			connectedEmail = new TextView(activity);
			// A user stat of exactly 0 shows the not-connected notice. In every branch the red
			// span starts at the label length and ends at the joined length, so only the appended
			// part is red. For example, a 6-character label plus a 10-character notice gives a
			// span from 6 to 16.
			if(VariableManager.getInstance().getUserStat()==0)
			{
				String connAcc= KNPlatformResource.getInstance().getString(activity, "k9_account_connected_email");
				String notConnect=KNPlatformResource.getInstance().getString(activity, "k9_account_not_connect");
				
				String allWord=connAcc+notConnect;
				
				int start=connAcc.length();
				int end=allWord.length();
				SpannableString ssb=new SpannableString(allWord);
				ssb.setSpan(new ForegroundColorSpan(Color.RED), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				connectedEmail.setText(ssb);
			}
			else
			{
				// A stored email that is the literal text "null" counts as not bound. The
				// loadString default is used only when no value is stored, and in that case it is
				// displayed as the bound email.
				if(PreferenceUtils.loadString(activity, "email", "player@mail.example").equals("null"))
				{
					String connAcc= KNPlatformResource.getInstance().getString(activity, "k9_account_connected_email");
					String notBind=KNPlatformResource.getInstance().getString(activity, "k9_account_not_bind");
					
					String allWord=connAcc+notBind;
					
					int start=connAcc.length();
					int end=allWord.length();
					SpannableString ssb=new SpannableString(allWord);
					ssb.setSpan(new ForegroundColorSpan(Color.RED), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					connectedEmail.setText(ssb);
				}
				else
				{
					String connAcc= KNPlatformResource.getInstance().getString(activity, "k9_account_connected_email");
					// The email is loaded a second time here to build the text; the red span
					// covers only that email part.
					String email=PreferenceUtils.loadString(activity, "email", "player@mail.example");
					
					String allWord=connAcc+email;
					
					int start=connAcc.length();
					int end=allWord.length();
					
					SpannableString ssb=new SpannableString(allWord);
					ssb.setSpan(new ForegroundColorSpan(Color.RED), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					connectedEmail.setText(ssb);
				}
				
			}
			
			// These shared styles apply to whichever of the three texts was chosen above.
			connectedEmail.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			connectedEmail.setTextColor(UIUtils.CN_TEXT_SOLID_COLOR);
			connectedEmail.setTextSize(TypedValue.COMPLEX_UNIT_PX, word_px);
			// The current-email line sits 10 units from the container top and is text_h, 40 units,
			// tall.
			RelativeLayout.LayoutParams newParams = new RelativeLayout.LayoutParams(text_w, text_h);
			newParams.topMargin = (int)(10 * scale_h);
			newParams.leftMargin = (int)(20 * scale_w);
			
			newEmail = new TextView(activity);
			newEmail.setText(KNPlatformResource.getInstance().getString(activity, "k9_account_connect_new"));
			newEmail.setTextColor(UIUtils.CN_TEXT_SOLID_COLOR);
			newEmail.setTextSize(TypedValue.COMPLEX_UNIT_PX, word_px);
			RelativeLayout.LayoutParams newEmaillabelparam = new RelativeLayout.LayoutParams(text_w, text_h);
			// Each row's top is the previous row's top plus its height plus a gap. At scale_h 1:
			// the caption starts at 10 + 40 + 20 = 70, the username at 70 + 40 + 10 = 120, and the
			// password at 120 + 70 + 10 = 200 units.
			newEmaillabelparam.topMargin = newParams.topMargin+newParams.height+(int)(20 * scale_h);
			newEmaillabelparam.leftMargin = (int)(20 * scale_w);
			
			username = new EditText(activity);
			username.setTextSize(TypedValue.COMPLEX_UNIT_PX, word_px);
			username.setHintTextColor(UIUtils.HINT_COLOR);
			// The hint follows the weak-account copy taken at construction.
			username.setHint(KNPlatformResource.getInstance().getString(activity,
					isWeakAccount ? "k9_reset_account_hint_text" : "k9_reset_email_hint_text"));
			username.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(activity, "k9_edit_box"));
			username.setGravity(Gravity.CENTER_VERTICAL);
			username.setSingleLine();
			username.setPadding((int)(20 * scale_w), 0, 0, 0);

			RelativeLayout.LayoutParams paramUser = new RelativeLayout.LayoutParams(pwd_w, pwd_h);
			paramUser.topMargin = newEmaillabelparam.topMargin+newEmaillabelparam.height+(int)(10 * scale_h);
			paramUser.leftMargin = (int)(20 * scale_w);

			password = new EditText(activity);
			password.setTextSize(TypedValue.COMPLEX_UNIT_PX, word_px);
			password.setHintTextColor(UIUtils.HINT_COLOR);
			// user stat bits: 2 = phone bound, 4 = email bound
			boolean isBindedEmailOrPhone=((VariableManager.getInstance().getUserStat()&2)>0)||
					((VariableManager.getInstance().getUserStat()&4)>0);
			// A user stat with bit 2 or bit 4 set (for example 2, 4 or 6) shows the
			// current-password hint; 0, 1 or 8 show the initial-password hint.
			password.setHint(KNPlatformResource.getInstance().getString(
						activity,
						isBindedEmailOrPhone ? "k9_reset_email_passowrd_hint_text" : "k9_reset_email_initial_passowrd_hint_text"));
			
			password.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(activity, "k9_edit_box"));
			password.setGravity(Gravity.CENTER_VERTICAL);
			password.setSingleLine();
			password.setPadding((int)(20 * scale_w), 0, 0, 0);
			// Masking is set through both the input type and the transformation method, as on the
			// verification page.
			password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			password.setTransformationMethod(new PasswordTransformationMethod());

			RelativeLayout.LayoutParams paramPwd = new RelativeLayout.LayoutParams(pwd_w, pwd_h);
			paramPwd.topMargin = paramUser.topMargin+paramUser.height+(int)(10 * scale_h);
			paramPwd.leftMargin = (int)(20 * scale_w);

			// Each child has explicit margins, so the order of these adds does not affect position
			// inside the container.
			container.addView(connectedEmail,newParams);

			container.addView(newEmail,newEmaillabelparam);
				
			container.addView(username, paramUser);
			container.addView(password, paramPwd);

			
			RelativeLayout.LayoutParams doneParams = new RelativeLayout.LayoutParams(next_w, next_h);
			doneParams.leftMargin = (int)(20 * scale_w);
			// The save button's top is height_ - 215 units, 5 units below the container's bottom
			// edge.
			doneParams.topMargin = (int)(height_ - 215 *scale_h);
			CustomButton doneBtn = new CustomButton(activity);
			doneBtn.setText(KNPlatformResource.getInstance().getString(activity, "k9_dashboard_save"));
			doneBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.LARGE_TEXT_SIZE * scale_h);
			doneBtn.getPaint().setFakeBoldText(true);
			// Radius and stroke come from the large or small UIUtils values, depending on
			// orientation.
			UIUtils.setRoundCornerBackgroundDrawable(doneBtn, isLandscape, scale_w, scale_h, UIUtils.BUTTON_RADIUS_LARGE, UIUtils.BUTTON_RADIUS_SMALL,UIUtils.SEND_BG_COLOR, UIUtils.BUTTON_STROKE_LARGE, UIUtils.BUTTON_STROKE_SMALL);
			doneBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// This branch compares the whole user stat, not its bits. Values 0 to 3 go to
					// bindAccount and 4 and above go to resetEmail; for example, stat 2 binds and
					// stat 6 resets.
					if (VariableManager.getInstance().getUserStat() < 4) {
						bindAccount();
					} else {
						resetEmail();
					}
				}
			});
			
			facebook = new RelativeLayout(activity);
			RelativeLayout.LayoutParams facebookParam = new LayoutParams(fb_w, fb_h);
			facebookParam.leftMargin = (int)(20 * scale_w);
			// Facebook opens the social row at 20 units from the left and height_ - 110 units from
			// the top.
			facebookParam.topMargin = (int)(height_ - 110 *scale_h);
			
			// The tile's look depends on bound state, isAmazonMarket() and the hide-twitter
			// string, giving eight combinations, and most of them are split again by orientation.
			// Only the background drawable and the label layout change between them.
			if (VariableManager.getInstance().isConnectFacebook()) {
				if (KNPlatform.getInstance().isAmazonMarket()) {
					if("1".equals(sns_string)) {
						// The "_long1" drawables belong to the single full-row tile.
						facebook.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(activity,
								isLandscape ? "k9_dashboard_bind_facebook_landscape_long1" : "k9_dashboard_bind_facebook_portrait_long1"));
						if(isLandscape) {
							// Landscape shows one centered "connected" label.
							TextView tvLong1 = new TextView(activity);
							tvLong1.setText(KNPlatformResource.getInstance().getString(activity, "k9_dashboard_connected"));
							tvLong1.setTextColor(UIUtils.SEND_TEXT_COLOR);
							tvLong1.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.MEDIUM_TEXT_SIZE * scale_h);
							tvLong1.getPaint().setFakeBoldText(true);
							LayoutParams tvLong1Param = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
							tvLong1Param.addRule(RelativeLayout.CENTER_IN_PARENT);
							facebook.removeAllViews();
							facebook.addView(tvLong1, tvLong1Param);
						} else {
							// Portrait stacks a "connect" label over a "facebook" label in a
							// wrapper centered in the tile.
							RelativeLayout tempLayout = new RelativeLayout(activity);
							LayoutParams tempLayoutParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
							tempLayoutParam.addRule(RelativeLayout.CENTER_IN_PARENT);
							TextView tvConnect = new TextView(activity);
							// The id lets the second label be placed BELOW the first, so it must
							// be set before getId() is read in addRule. The value only needs to be
							// unique inside tempLayout.
							tvConnect.setId(1000);
							tvConnect.setText(KNPlatformResource.getInstance().getString(activity, "k9_dashboard_connect"));
							tvConnect.setTextColor(UIUtils.SEND_TEXT_COLOR);
							tvConnect.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.MEDIUM_TEXT_SIZE * scale_h);
							tvConnect.getPaint().setFakeBoldText(true);
							LayoutParams tvConnectParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
							tvConnectParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
							TextView tvFacebook = new TextView(activity);
							tvFacebook.setText(KNPlatformResource.getInstance().getString(activity, "k9_dashboard_facebook"));
							tvFacebook.setTextColor(UIUtils.SEND_TEXT_COLOR);
							tvFacebook.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.MEDIUM_TEXT_SIZE * scale_h);
							tvFacebook.getPaint().setFakeBoldText(true);
							LayoutParams tvFacebookParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
							tvFacebookParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
							tvFacebookParam.addRule(RelativeLayout.BELOW, tvConnect.getId());
							tempLayout.addView(tvConnect, tvConnectParam);
							tempLayout.addView(tvFacebook, tvFacebookParam);
							facebook.removeAllViews();
							facebook.addView(tempLayout, tempLayoutParam);
						}
					} else {
						// In this branch a bound tile shows the same two-line connect label as an
						// unbound one; only the "_long" bound drawable shows the state.
						facebook.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(activity,
									isLandscape ? "k9_dashboard_bind_facebook_landscape_long" : "k9_dashboard_bind_facebook_portrait_long"));
						if(isLandscape) {
							RelativeLayout tempLayout = new RelativeLayout(activity);
							LayoutParams tempLayoutParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
							tempLayoutParam.addRule(RelativeLayout.CENTER_IN_PARENT);
							TextView tvConnect = new TextView(activity);
							tvConnect.setId(1000);
							tvConnect.setText(KNPlatformResource.getInstance().getString(activity, "k9_dashboard_connect"));
							tvConnect.setTextColor(UIUtils.SEND_TEXT_COLOR);
							tvConnect.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.MEDIUM_TEXT_SIZE * scale_h);
							tvConnect.getPaint().setFakeBoldText(true);
							LayoutParams tvConnectParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
							tvConnectParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
							TextView tvFacebook = new TextView(activity);
							tvFacebook.setText(KNPlatformResource.getInstance().getString(activity, "k9_dashboard_facebook"));
							tvFacebook.setTextColor(UIUtils.SEND_TEXT_COLOR);
							tvFacebook.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.MEDIUM_TEXT_SIZE * scale_h);
							tvFacebook.getPaint().setFakeBoldText(true);
							LayoutParams tvFacebookParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
							tvFacebookParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
							tvFacebookParam.addRule(RelativeLayout.BELOW, tvConnect.getId());
							tempLayout.addView(tvConnect, tvConnectParam);
							tempLayout.addView(tvFacebook, tvFacebookParam);
							facebook.removeAllViews();
							facebook.addView(tempLayout, tempLayoutParam);
						} else {
							// Portrait puts the wrapper against the tile's right edge, inset
							// marginHRate units and centered vertically.
							RelativeLayout tempLayout = new RelativeLayout(activity);
							LayoutParams tempLayoutParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
							tempLayoutParam.rightMargin = (int)(marginHRate * scale_w);
							tempLayoutParam.addRule(RelativeLayout.CENTER_VERTICAL);
							tempLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
							TextView tvConnect = new TextView(activity);
							tvConnect.setId(1000);
							tvConnect.setText(KNPlatformResource.getInstance().getString(activity, "k9_dashboard_connect"));
							tvConnect.setTextColor(UIUtils.SEND_TEXT_COLOR);
							tvConnect.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.MEDIUM_TEXT_SIZE * scale_h);
							tvConnect.getPaint().setFakeBoldText(true);
							LayoutParams tvConnectParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
							tvConnectParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
							TextView tvFacebook = new TextView(activity);
							tvFacebook.setText(KNPlatformResource.getInstance().getString(activity, "k9_dashboard_facebook"));
							tvFacebook.setTextColor(UIUtils.SEND_TEXT_COLOR);
							tvFacebook.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.MEDIUM_TEXT_SIZE * scale_h);
							tvFacebook.getPaint().setFakeBoldText(true);
							LayoutParams tvFacebookParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
							tvFacebookParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
							tvFacebookParam.addRule(RelativeLayout.BELOW, tvConnect.getId());
							tempLayout.addView(tvConnect, tvConnectParam);
							tempLayout.addView(tvFacebook, tvFacebookParam);
							facebook.removeAllViews();
							facebook.addView(tempLayout, tempLayoutParam);
						}
					}
				} else {
					// With hide-twitter on other markets, the bound tile uses the "_long"
					// drawables with the same two-line label layouts as the branch above.
					if("1".equals(sns_string)) {
						facebook.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(activity,
								isLandscape ? "k9_dashboard_bind_facebook_landscape_long" : "k9_dashboard_bind_facebook_portrait_long"));
						if(isLandscape) {
							RelativeLayout tempLayout = new RelativeLayout(activity);
							LayoutParams tempLayoutParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
							tempLayoutParam.addRule(RelativeLayout.CENTER_IN_PARENT);
							TextView tvConnect = new TextView(activity);
							tvConnect.setId(1000);
							tvConnect.setText(KNPlatformResource.getInstance().getString(activity, "k9_dashboard_connect"));
							tvConnect.setTextColor(UIUtils.SEND_TEXT_COLOR);
							tvConnect.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.MEDIUM_TEXT_SIZE * scale_h);
							tvConnect.getPaint().setFakeBoldText(true);
							LayoutParams tvConnectParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
							tvConnectParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
							TextView tvFacebook = new TextView(activity);
							tvFacebook.setText(KNPlatformResource.getInstance().getString(activity, "k9_dashboard_facebook"));
							tvFacebook.setTextColor(UIUtils.SEND_TEXT_COLOR);
							tvFacebook.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.MEDIUM_TEXT_SIZE * scale_h);
							tvFacebook.getPaint().setFakeBoldText(true);
							LayoutParams tvFacebookParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
							tvFacebookParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
							tvFacebookParam.addRule(RelativeLayout.BELOW, tvConnect.getId());
							tempLayout.addView(tvConnect, tvConnectParam);
							tempLayout.addView(tvFacebook, tvFacebookParam);
							facebook.removeAllViews();
							facebook.addView(tempLayout, tempLayoutParam);
						} else {
							RelativeLayout tempLayout = new RelativeLayout(activity);
							LayoutParams tempLayoutParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
							tempLayoutParam.rightMargin = (int)(marginHRate * scale_w);
							tempLayoutParam.addRule(RelativeLayout.CENTER_VERTICAL);
							tempLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
							TextView tvConnect = new TextView(activity);
							tvConnect.setId(1000);
							tvConnect.setText(KNPlatformResource.getInstance().getString(activity, "k9_dashboard_connect"));
							tvConnect.setTextColor(UIUtils.SEND_TEXT_COLOR);
							tvConnect.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.MEDIUM_TEXT_SIZE * scale_h);
							tvConnect.getPaint().setFakeBoldText(true);
							LayoutParams tvConnectParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
							tvConnectParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
							TextView tvFacebook = new TextView(activity);
							tvFacebook.setText(KNPlatformResource.getInstance().getString(activity, "k9_dashboard_facebook"));
							tvFacebook.setTextColor(UIUtils.SEND_TEXT_COLOR);
							tvFacebook.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.MEDIUM_TEXT_SIZE * scale_h);
							tvFacebook.getPaint().setFakeBoldText(true);
							LayoutParams tvFacebookParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
							tvFacebookParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
							tvFacebookParam.addRule(RelativeLayout.BELOW, tvConnect.getId());
							tempLayout.addView(tvConnect, tvConnectParam);
							tempLayout.addView(tvFacebook, tvFacebookParam);
							facebook.removeAllViews();
							facebook.addView(tempLayout, tempLayoutParam);
						}
					} else {
						// In the three-tile case on other markets, the plain bound drawables carry
						// a single "connected" label.
						facebook.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(activity,
								isLandscape ? "k9_dashboard_bind_facebook_landscape" : "k9_dashboard_bind_facebook_portrait"));
						if (isLandscape) {
							TextView tv = new TextView(activity);
							tv.setText(KNPlatformResource.getInstance().getString(activity, "k9_dashboard_connected"));
							tv.setTextColor(UIUtils.SEND_TEXT_COLOR);
							tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.MEDIUM_TEXT_SIZE * scale_h);
							tv.getPaint().setFakeBoldText(true);
							LayoutParams tvParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
							tvParam.rightMargin = (int)(marginHRate * scale_w);
							tvParam.addRule(RelativeLayout.CENTER_VERTICAL);
							facebook.removeAllViews();
							facebook.addView(tv, tvParam);
						} else {
							TextView tv = new TextView(activity);
							tv.setText(KNPlatformResource.getInstance().getString(activity, "k9_dashboard_connected"));
							tv.setTextColor(UIUtils.SEND_TEXT_COLOR);
							tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.MEDIUM_TEXT_SIZE * scale_h);
							tv.getPaint().setFakeBoldText(true);
							LayoutParams tvParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
							// Portrait centers the label horizontally and gives it a bottom margin
							// of marginVRate units.
							tvParam.bottomMargin = (int)(marginVRate * scale_h);
							tvParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
							facebook.removeAllViews();
							facebook.addView(tv, tvParam);
						}
					}
				}
				
			} else {
				// Unbound tiles follow the same drawable choice with the not_bind names. The click
				// listener is attached only in this branch, so a bound Facebook tile does nothing
				// when tapped.
				if(KNPlatform.getInstance().isAmazonMarket()) {
					if("1".equals(sns_string)) {
						facebook.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(activity,
								isLandscape ? "k9_dashboard_not_bind_facebook_landscape_long1" : "k9_dashboard_not_bind_facebook_portrait_long1"));
						TextView tvLong1 = new TextView(activity);
						// The two strings are joined with one space into a single-line label.
						tvLong1.setText(KNPlatformResource.getInstance().getString(activity, "k9_dashboard_connect")+" "+KNPlatformResource.getInstance().getString(activity, "k9_dashboard_facebook"));
						tvLong1.setTextColor(UIUtils.SEND_TEXT_COLOR);
						tvLong1.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.MEDIUM_TEXT_SIZE * scale_h);
						tvLong1.getPaint().setFakeBoldText(true);
						LayoutParams tvLong1Param = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						tvLong1Param.addRule(RelativeLayout.CENTER_IN_PARENT);
						facebook.removeAllViews();
						facebook.addView(tvLong1, tvLong1Param);
					} else {
						facebook.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(activity,
							isLandscape ? "k9_dashboard_not_bind_facebook_landscape_long" : "k9_dashboard_not_bind_facebook_portrait_long"));
						if(isLandscape) {
							RelativeLayout tempLayout = new RelativeLayout(activity);
							LayoutParams tempLayoutParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
							tempLayoutParam.addRule(RelativeLayout.CENTER_IN_PARENT);
							TextView tvConnect = new TextView(activity);
							tvConnect.setId(1000);
							tvConnect.setText(KNPlatformResource.getInstance().getString(activity, "k9_dashboard_connect"));
							tvConnect.setTextColor(UIUtils.SEND_TEXT_COLOR);
							tvConnect.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.MEDIUM_TEXT_SIZE * scale_h);
							tvConnect.getPaint().setFakeBoldText(true);
							LayoutParams tvConnectParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
							tvConnectParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
							TextView tvFacebook = new TextView(activity);
							tvFacebook.setText(KNPlatformResource.getInstance().getString(activity, "k9_dashboard_facebook"));
							tvFacebook.setTextColor(UIUtils.SEND_TEXT_COLOR);
							tvFacebook.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.MEDIUM_TEXT_SIZE * scale_h);
							tvFacebook.getPaint().setFakeBoldText(true);
							LayoutParams tvFacebookParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
							tvFacebookParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
							tvFacebookParam.addRule(RelativeLayout.BELOW, tvConnect.getId());
							tempLayout.addView(tvConnect, tvConnectParam);
							tempLayout.addView(tvFacebook, tvFacebookParam);
							facebook.removeAllViews();
							facebook.addView(tempLayout, tempLayoutParam);
						} else {
							RelativeLayout tempLayout = new RelativeLayout(activity);
							LayoutParams tempLayoutParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
							tempLayoutParam.rightMargin = (int)(marginHRate * scale_w);
							tempLayoutParam.addRule(RelativeLayout.CENTER_VERTICAL);
							tempLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
							TextView tvConnect = new TextView(activity);
							tvConnect.setId(1000);
							tvConnect.setText(KNPlatformResource.getInstance().getString(activity, "k9_dashboard_connect"));
							tvConnect.setTextColor(UIUtils.SEND_TEXT_COLOR);
							tvConnect.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.MEDIUM_TEXT_SIZE * scale_h);
							tvConnect.getPaint().setFakeBoldText(true);
							LayoutParams tvConnectParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
							tvConnectParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
							TextView tvFacebook = new TextView(activity);
							tvFacebook.setText(KNPlatformResource.getInstance().getString(activity, "k9_dashboard_facebook"));
							tvFacebook.setTextColor(UIUtils.SEND_TEXT_COLOR);
							tvFacebook.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.MEDIUM_TEXT_SIZE * scale_h);
							tvFacebook.getPaint().setFakeBoldText(true);
							LayoutParams tvFacebookParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
							tvFacebookParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
							tvFacebookParam.addRule(RelativeLayout.BELOW, tvConnect.getId());
							tempLayout.addView(tvConnect, tvConnectParam);
							tempLayout.addView(tvFacebook, tvFacebookParam);
							facebook.removeAllViews();
							facebook.addView(tempLayout, tempLayoutParam);
						}
					}
					
				} else {
					if("1".equals(sns_string)) {
						facebook.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(activity,
								isLandscape ? "k9_dashboard_not_bind_facebook_landscape_long" : "k9_dashboard_not_bind_facebook_portrait_long"));
						if(isLandscape) {
							RelativeLayout tempLayout = new RelativeLayout(activity);
							LayoutParams tempLayoutParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
							tempLayoutParam.addRule(RelativeLayout.CENTER_IN_PARENT);
							TextView tvConnect = new TextView(activity);
							tvConnect.setId(1000);
							tvConnect.setText(KNPlatformResource.getInstance().getString(activity, "k9_dashboard_connect"));
							tvConnect.setTextColor(UIUtils.SEND_TEXT_COLOR);
							tvConnect.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.MEDIUM_TEXT_SIZE * scale_h);
							tvConnect.getPaint().setFakeBoldText(true);
							LayoutParams tvConnectParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
							tvConnectParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
							TextView tvFacebook = new TextView(activity);
							tvFacebook.setText(KNPlatformResource.getInstance().getString(activity, "k9_dashboard_facebook"));
							tvFacebook.setTextColor(UIUtils.SEND_TEXT_COLOR);
							tvFacebook.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.MEDIUM_TEXT_SIZE * scale_h);
							tvFacebook.getPaint().setFakeBoldText(true);
							LayoutParams tvFacebookParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
							tvFacebookParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
							tvFacebookParam.addRule(RelativeLayout.BELOW, tvConnect.getId());
							tempLayout.addView(tvConnect, tvConnectParam);
							tempLayout.addView(tvFacebook, tvFacebookParam);
							facebook.removeAllViews();
							facebook.addView(tempLayout, tempLayoutParam);
						} else {
							RelativeLayout tempLayout = new RelativeLayout(activity);
							LayoutParams tempLayoutParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
							tempLayoutParam.rightMargin = (int)(marginHRate * scale_w);
							tempLayoutParam.addRule(RelativeLayout.CENTER_VERTICAL);
							tempLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
							TextView tvConnect = new TextView(activity);
							tvConnect.setId(1000);
							tvConnect.setText(KNPlatformResource.getInstance().getString(activity, "k9_dashboard_connect"));
							tvConnect.setTextColor(UIUtils.SEND_TEXT_COLOR);
							tvConnect.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.MEDIUM_TEXT_SIZE * scale_h);
							tvConnect.getPaint().setFakeBoldText(true);
							LayoutParams tvConnectParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
							tvConnectParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
							TextView tvFacebook = new TextView(activity);
							tvFacebook.setText(KNPlatformResource.getInstance().getString(activity, "k9_dashboard_facebook"));
							tvFacebook.setTextColor(UIUtils.SEND_TEXT_COLOR);
							tvFacebook.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.MEDIUM_TEXT_SIZE * scale_h);
							tvFacebook.getPaint().setFakeBoldText(true);
							LayoutParams tvFacebookParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
							tvFacebookParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
							tvFacebookParam.addRule(RelativeLayout.BELOW, tvConnect.getId());
							tempLayout.addView(tvConnect, tvConnectParam);
							tempLayout.addView(tvFacebook, tvFacebookParam);
							facebook.removeAllViews();
							facebook.addView(tempLayout, tempLayoutParam);
						}
					} else {
						facebook.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(activity,
								isLandscape ? "k9_dashboard_not_bind_facebook_landscape" : "k9_dashboard_not_bind_facebook_portrait"));
						if (isLandscape) {
							TextView tv = new TextView(activity);
							tv.setText(KNPlatformResource.getInstance().getString(activity, "k9_dashboard_connect"));
							tv.setTextColor(UIUtils.SEND_TEXT_COLOR);
							tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.MEDIUM_TEXT_SIZE * scale_h);
							tv.getPaint().setFakeBoldText(true);
							LayoutParams tvParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
							// The unbound three-tile landscape label uses twice the base side
							// margin, 52 units.
							tvParam.rightMargin = (int)(marginHRate * 2 * scale_w);
							tvParam.addRule(RelativeLayout.CENTER_VERTICAL);
							facebook.removeAllViews();
							facebook.addView(tv, tvParam);
						} else {
							TextView tv = new TextView(activity);
							tv.setText(KNPlatformResource.getInstance().getString(activity, "k9_dashboard_connect"));
							tv.setTextColor(UIUtils.SEND_TEXT_COLOR);
							tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.MEDIUM_TEXT_SIZE * scale_h);
							tv.getPaint().setFakeBoldText(true);
							LayoutParams tvParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
							tvParam.bottomMargin = (int)(marginVRate * scale_h);
							tvParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
							facebook.removeAllViews();
							facebook.addView(tv, tvParam);
						} 
					}
				}
				
				// Starts the Facebook bind flow with the host activity and the caller's Handler.
				facebook.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						FacebookBindController.getInstance().login(activity, handler);
				}
				
			});
			}
			
			// twitterParam is always created, but it is only positioned and used when the Twitter
			// tile exists.
			LayoutParams twitterParam = new LayoutParams(tw_w, tw_h);
			
			
			// Skipped when hide-twitter is "1". twitter then stays null, and the addView further
			// down checks the same condition.
			if (!("1".equals(sns_string))) {
				twitter = new RelativeLayout(activity);
				// The left margin is fb_w + 25 units while Facebook starts at 20, leaving a 5-unit
				// gap. In portrait at scale 1 with three tiles: Facebook covers 20..203, Twitter
				// 208..391 and Google+ 396..579.
				twitterParam.leftMargin = (int)(fb_w + 25 * scale_w);
				twitterParam.topMargin = (int)(height_ - 110 *scale_h);
				if(VariableManager.getInstance().isConnectTwitter()){
					// When isAmazonMarket() is true the tile uses the long drawables and one
					// centered label.
					if(KNPlatform.getInstance().isAmazonMarket()) {
						twitter.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(activity,
								isLandscape ? "k9_dashboard_bind_twitter_landscape_long" : "k9_dashboard_bind_twitter_portrait_long"));
						TextView tvLong = new TextView(activity);
						tvLong.setText(KNPlatformResource.getInstance().getString(activity, "k9_dashboard_connected"));
						tvLong.setTextColor(UIUtils.SEND_TEXT_COLOR);
						tvLong.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.MEDIUM_TEXT_SIZE * scale_h);
						tvLong.getPaint().setFakeBoldText(true);
						LayoutParams tvLongParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						tvLongParam.addRule(RelativeLayout.CENTER_IN_PARENT);
						twitter.removeAllViews();
						twitter.addView(tvLong, tvLongParam);
					} else {
						twitter.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(activity,
								isLandscape ? "k9_dashboard_bind_twitter_landscape" : "k9_dashboard_bind_twitter_portrait"));
						// The landscape and portrait bound labels share the same layout:
						// vertically centered with a side margin of marginHRate units.
						if (isLandscape) {
							TextView tvLong = new TextView(activity);
							tvLong.setText(KNPlatformResource.getInstance().getString(activity, "k9_dashboard_connected"));
							tvLong.setTextColor(UIUtils.SEND_TEXT_COLOR);
							tvLong.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.MEDIUM_TEXT_SIZE * scale_h);
							tvLong.getPaint().setFakeBoldText(true);
							LayoutParams tvLongParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
							tvLongParam.rightMargin = (int)(marginHRate * scale_w);
							tvLongParam.addRule(RelativeLayout.CENTER_VERTICAL);
							twitter.removeAllViews();
							twitter.addView(tvLong, tvLongParam);
						} else {
							TextView tvLong = new TextView(activity);
							tvLong.setText(KNPlatformResource.getInstance().getString(activity, "k9_dashboard_connected"));
							tvLong.setTextColor(UIUtils.SEND_TEXT_COLOR);
							tvLong.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.MEDIUM_TEXT_SIZE * scale_h);
							tvLong.getPaint().setFakeBoldText(true);
							LayoutParams tvLongParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
							tvLongParam.rightMargin = (int)(marginHRate * scale_w);
							tvLongParam.addRule(RelativeLayout.CENTER_VERTICAL);
							twitter.removeAllViews();
							twitter.addView(tvLong, tvLongParam);
						}
					}
				} else{
					if(KNPlatform.getInstance().isAmazonMarket()) {
						twitter.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(activity,
								isLandscape ? "k9_dashboard_not_bind_twitter_landscape_long" : "k9_dashboard_not_bind_twitter_portrait_long"));
						TextView tvLong = new TextView(activity);
						tvLong.setText(KNPlatformResource.getInstance().getString(activity, "k9_dashboard_connect"));
						tvLong.setTextColor(UIUtils.SEND_TEXT_COLOR);
						tvLong.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.MEDIUM_TEXT_SIZE * scale_h);
						tvLong.getPaint().setFakeBoldText(true);
						LayoutParams tvLongParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						tvLongParam.addRule(RelativeLayout.CENTER_IN_PARENT);
						twitter.removeAllViews();
						twitter.addView(tvLong, tvLongParam);
					} else {
						twitter.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(activity,
								isLandscape ? "k9_dashboard_not_bind_twitter_landscape" : "k9_dashboard_not_bind_twitter_portrait"));
						
						if(isLandscape) {
							TextView tv = new TextView(activity);
							tv.setText(KNPlatformResource.getInstance().getString(activity, "k9_dashboard_connect"));
							tv.setTextColor(UIUtils.SEND_TEXT_COLOR);
							tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.MEDIUM_TEXT_SIZE * scale_h);
							tv.getPaint().setFakeBoldText(true);
							LayoutParams tvParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
							tvParam.rightMargin = (int)(marginHRate * scale_w);
							tvParam.addRule(RelativeLayout.CENTER_VERTICAL);
							twitter.removeAllViews();
							twitter.addView(tv, tvParam);
						} else {
							TextView tv = new TextView(activity);
							tv.setText(KNPlatformResource.getInstance().getString(activity, "k9_dashboard_connect"));
							tv.setTextColor(UIUtils.SEND_TEXT_COLOR);
							tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.MEDIUM_TEXT_SIZE * scale_h);
							tv.getPaint().setFakeBoldText(true);
							LayoutParams tvParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
							tvParam.bottomMargin = (int)(marginVRate * scale_h);
							tvParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
							twitter.removeAllViews();
							twitter.addView(tv, tvParam);
						}
					}
					
					// Only the unbound Twitter tile gets a listener; it asks TwitterBindController
					// for an access token with the activity and Handler.
					twitter.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							TwitterBindController.getInstance().getAccessToken(activity, handler);
						}
					});
				}
			}

			// The Google+ tile is left out entirely when isAmazonMarket() is true.
			if (!KNPlatform.getInstance().isAmazonMarket()) {
				googlePlus = new RelativeLayout(activity);
				RelativeLayout.LayoutParams params3 = new LayoutParams(gp_w, gp_h);
				// With hide-twitter the tile starts 30 units past the Facebook width, 10 units
				// after Facebook ends. Otherwise it starts after both widths plus 30 units.
				if("1".equals(sns_string)) {
					params3.topMargin = (int)(height_ - 110 * scale_h);
					params3.leftMargin = (int)(30 * scale_w) + fb_w;
				} else {
					params3.topMargin = (int)(height_ - 110 * scale_h);
					params3.leftMargin = fb_w +tw_w + (int)(30 * scale_w);
				}
				// Bound and unbound Google+ tiles share the two-line label layout. They differ
				// only in the drawable and in the click listener, which only the unbound tile
				// gets.
				if(VariableManager.getInstance().isConnectGooglePlus()) {
					googlePlus.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(activity,
							isLandscape ? "k9_dashboard_bind_googleplus_landscape_long" : "k9_dashboard_bind_googleplus_portrait_long"));
					if(isLandscape) {
						RelativeLayout tempLayout = new RelativeLayout(activity);
						LayoutParams tempLayoutParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						tempLayoutParam.addRule(RelativeLayout.CENTER_IN_PARENT);
						TextView tvConnect = new TextView(activity);
						tvConnect.setId(1000);
						tvConnect.setText(KNPlatformResource.getInstance().getString(activity, "k9_dashboard_connect"));
						tvConnect.setTextColor(UIUtils.SEND_TEXT_COLOR);
						tvConnect.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.MEDIUM_TEXT_SIZE * scale_h);
						tvConnect.getPaint().setFakeBoldText(true);
						LayoutParams tvConnectParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						tvConnectParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
						TextView tvGP = new TextView(activity);
						tvGP.setText(KNPlatformResource.getInstance().getString(activity, "k9_dashboard_googleplus"));
						tvGP.setTextColor(UIUtils.SEND_TEXT_COLOR);
						tvGP.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.MEDIUM_TEXT_SIZE * scale_h);
						tvGP.getPaint().setFakeBoldText(true);
						LayoutParams tvGPParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						tvGPParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
						tvGPParam.addRule(RelativeLayout.BELOW, tvConnect.getId());
						tempLayout.addView(tvConnect, tvConnectParam);
						tempLayout.addView(tvGP, tvGPParam);
						googlePlus.removeAllViews();
						googlePlus.addView(tempLayout, tempLayoutParam);
					} else {
						RelativeLayout tempLayout = new RelativeLayout(activity);
						LayoutParams tempLayoutParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						tempLayoutParam.rightMargin = (int)(marginHRate * scale_w);
						tempLayoutParam.addRule(RelativeLayout.CENTER_VERTICAL);
						tempLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
						TextView tvConnect = new TextView(activity);
						tvConnect.setId(1000);
						tvConnect.setText(KNPlatformResource.getInstance().getString(activity, "k9_dashboard_connect"));
						tvConnect.setTextColor(UIUtils.SEND_TEXT_COLOR);
						tvConnect.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.MEDIUM_TEXT_SIZE * scale_h);
						tvConnect.getPaint().setFakeBoldText(true);
						LayoutParams tvConnectParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						tvConnectParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
						TextView tvGP = new TextView(activity);
						tvGP.setText(KNPlatformResource.getInstance().getString(activity, "k9_dashboard_googleplus"));
						tvGP.setTextColor(UIUtils.SEND_TEXT_COLOR);
						tvGP.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.MEDIUM_TEXT_SIZE * scale_h);
						tvGP.getPaint().setFakeBoldText(true);
						LayoutParams tvGPParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						tvGPParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
						tvGPParam.addRule(RelativeLayout.BELOW, tvConnect.getId());
						tempLayout.addView(tvConnect, tvConnectParam);
						tempLayout.addView(tvGP, tvGPParam);
						googlePlus.removeAllViews();
						googlePlus.addView(tempLayout, tempLayoutParam);
					}
				} else {
					googlePlus.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(activity,
							isLandscape ? "k9_dashboard_not_bind_googleplus_landscape_long" : "k9_dashboard_not_bind_googleplus_portrait_long"));
					if(isLandscape) {
						RelativeLayout tempLayout = new RelativeLayout(activity);
						LayoutParams tempLayoutParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						tempLayoutParam.addRule(RelativeLayout.CENTER_IN_PARENT);
						TextView tvConnect = new TextView(activity);
						tvConnect.setId(1000);
						tvConnect.setText(KNPlatformResource.getInstance().getString(activity, "k9_dashboard_connect"));
						tvConnect.setTextColor(UIUtils.SEND_TEXT_COLOR);
						tvConnect.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.MEDIUM_TEXT_SIZE * scale_h);
						tvConnect.getPaint().setFakeBoldText(true);
						LayoutParams tvConnectParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						tvConnectParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
						TextView tvGP = new TextView(activity);
						tvGP.setText(KNPlatformResource.getInstance().getString(activity, "k9_dashboard_googleplus"));
						tvGP.setTextColor(UIUtils.SEND_TEXT_COLOR);
						tvGP.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.MEDIUM_TEXT_SIZE * scale_h);
						tvGP.getPaint().setFakeBoldText(true);
						LayoutParams tvGPParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						tvGPParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
						tvGPParam.addRule(RelativeLayout.BELOW, tvConnect.getId());
						tempLayout.addView(tvConnect, tvConnectParam);
						tempLayout.addView(tvGP, tvGPParam);
						googlePlus.removeAllViews();
						googlePlus.addView(tempLayout, tempLayoutParam);
					} else {
						RelativeLayout tempLayout = new RelativeLayout(activity);
						LayoutParams tempLayoutParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						tempLayoutParam.rightMargin = (int)(marginHRate * scale_w);
						tempLayoutParam.addRule(RelativeLayout.CENTER_VERTICAL);
						tempLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
						TextView tvConnect = new TextView(activity);
						tvConnect.setId(1000);
						tvConnect.setText(KNPlatformResource.getInstance().getString(activity, "k9_dashboard_connect"));
						tvConnect.setTextColor(UIUtils.SEND_TEXT_COLOR);
						tvConnect.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.MEDIUM_TEXT_SIZE * scale_h);
						tvConnect.getPaint().setFakeBoldText(true);
						LayoutParams tvConnectParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						tvConnectParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
						TextView tvGP = new TextView(activity);
						tvGP.setText(KNPlatformResource.getInstance().getString(activity, "k9_dashboard_googleplus"));
						tvGP.setTextColor(UIUtils.SEND_TEXT_COLOR);
						tvGP.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.MEDIUM_TEXT_SIZE * scale_h);
						tvGP.getPaint().setFakeBoldText(true);
						LayoutParams tvGPParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						tvGPParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
						tvGPParam.addRule(RelativeLayout.BELOW, tvConnect.getId());
						tempLayout.addView(tvConnect, tvConnectParam);
						tempLayout.addView(tvGP, tvGPParam);
						googlePlus.removeAllViews();
						googlePlus.addView(tempLayout, tempLayoutParam);
					}
					// Starts Google+ sign-in with the activity and Handler.
					googlePlus.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							GooglePlusBindController.getInstance().signIn(activity, handler);
						}
					});
				}
				// Google+ is added before Facebook, Twitter, the container and the save button.
				// Every child has explicit margins, so the order only affects drawing.
				frameBound_.addView(googlePlus, params3);
			}
			
			frameBound_.addView(facebook, facebookParam);
			// This is the same condition that created the twitter field, so a null tile is never
			// added.
			if(!("1".equals(sns_string))) {
				frameBound_.addView(twitter, twitterParam);
			}
			frameBound_.addView(container, frameparam);
			frameBound_.addView(doneBtn, doneParams);

		}

		// Set on every call, even when the widgets already exist, so back from this page returns
		// to the profile view. A later showNext or showPrevious on the flipper replaces this
		// listener.
		activity.getBackView().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				activity.setToProfileView();
			}
		});

	}

	/**
	 * Checks the email, then the password, and stops at the first failure with a toast; no request
	 * is sent in that case. Otherwise it sends the bind request and handles the reply on the
	 * response callback.
	 */
	public void bindAccount() {
		if (!TextChecker.isEmail(username.getText().toString())) {
			Toast.makeText(activity,
					KNPlatformResource.getInstance().getString(activity, "k9_reset_account_invalid_username"),
					Toast.LENGTH_LONG).show();
		} else if (!TextChecker.isPasswordValid(password.getText().toString())) {
			Toast.makeText(activity,
					KNPlatformResource.getInstance().getString(activity, "k9_reset_account_invalid_password"),
					Toast.LENGTH_LONG).show();
		} else {
			// The model carries its basic params plus the email, password, uid and token. uid and
			// token default to "" when not stored.
			AccountBindEditModel bindNewEmail = new AccountBindEditModel();
			bindNewEmail.setBasicParams();
			String uid = PreferenceUtils.loadString(activity, "user_id", "");
			String token=PreferenceUtils.loadString(activity, "login_token", "");
			bindNewEmail.setEmail(username.getText().toString());
			bindNewEmail.setPassword(password.getText().toString());

			bindNewEmail.setUid(uid);
			bindNewEmail.setToken(token);

			// Message 11 is sent before the request; the response and error paths each send 12
			// before doing anything else.
			handler.sendEmptyMessage(11);
			ErrorListener errorListener = new ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					handler.sendEmptyMessage(12);
					// Any Volley failure sends 12, shows the request-error dialog and prints the
					// stack trace.
					CommonDialog.onRequsetError(activity);
					error.printStackTrace();
				}
			};

			// The body map is empty; all data travels in the URL built by toUrl(), so the model
			// must be filled in before toUrl is called.
			Map<String, String> param = new HashMap<String, String>();

			CustomVolleyRequest req = new CustomVolleyRequest(bindNewEmail.toUrl(), param,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							handler.sendEmptyMessage(12);

							KLog.d(TAG,response.toString());

							// Reads the code from the nested "status" object. A response without a
							// "status" key shows no toast or dialog.
							if (response.has("status")) {
								JSONObject statusObj = response.optJSONObject("status");
								int errorCode = statusObj.optInt("error");
								
								
								// Codes 1 to 19 show the top-level msg in a dialog whose callback
								// logs the user out.
								if (errorCode > 0 && errorCode < 20) {
									String msg = response.optString("msg");
									CommonDialog.onErrorCodeWithCallback(activity, msg, new CommonDialogCallback() {

										@Override
										public void callback() {
											LoginController.getInstance().logout(activity, handler);
										}
									
									}, false);

								} else {

									// Any other code is acted on only when status holds both error
									// and msg: 0 means success, and anything else (such as 20 or
									// -1) shows status.msg.
									if (statusObj.has("error") && statusObj.has("msg")) {
										int statusError = statusObj.optInt("error");
										if (statusError == 0) {
											String uid = statusObj.optString("uid");
											String nickname = statusObj.optString("nickname");
											// sex is read with optInt, which gives 0 on a
											// non-numeric or empty value.
											int sex = statusObj.optInt("sex");
											// The thumb value is URL-decoded before it is stored,
											// so "%2F" becomes "/".
											String avatar = Uri.decode(statusObj.optString("thumb"));
											PreferenceUtils.saveString(activity, "nickname", nickname);
											PreferenceUtils.saveString(activity, "thumb",avatar);
											// The pid preference is set from
											// KNInitConfiguration.twitterPid.
											PreferenceUtils.saveString(activity, "pid", KNInitConfiguration.twitterPid);
											VariableManager.getInstance().setUserId(uid);
											VariableManager.getInstance().setNickname(nickname);
											// Clears the weak-account flag in the manager and
											// through SdcardHelper.removeWeakAccount; the copy
											// held by this object is not changed.
											VariableManager.getInstance().setWeakAccount(false);
											
											LYPlatformAnalytics.onEvent(activity, "update_email", null);
											SdcardHelper.removeWeakAccount(activity);

											Toast.makeText(
													activity,
													KNPlatformResource.getInstance().getString(activity,
															"k9_bind_account_succeed_text"), Toast.LENGTH_LONG)
													.show();

											Intent data = new Intent();
											data.putExtra("account", username.getText().toString());
											// The activity finishes first, then the profile is
											// opened through Dashboard.launchUserProfile.
											activity.finish();
											Dashboard.launchUserProfile();

										} else {
											String message = statusObj.optString("msg");
											// Passes the server message, or an empty string when
											// it is empty or missing.
											CommonDialog.onErrorCode(activity, TextUtils.isEmpty(message) ? "" : message);
										}
									}
								}
							}
						}
					}, errorListener);

			// Each submission builds a new request queue from the root activity's application
			// context, adds the request, then starts the queue.
			RequestQueue queue = Volley.getInstance().newRequestQueue(
					KNPlatform.getInstance().getRootActivity().getApplicationContext());
			queue.add(req);
			queue.start();
			
		}

	}

	/**
	 * Same validation, message 11/12 handling and request setup as bindAccount, but built on
	 * AccountEditModel. It reads the error code from the top level of the response instead of a
	 * nested status object.
	 */
	public void resetEmail() {
		if (!TextChecker.isEmail(username.getText().toString())) {
			Toast.makeText(activity,
					KNPlatformResource.getInstance().getString(activity, "k9_reset_account_invalid_username"),
					Toast.LENGTH_LONG).show();
		} else if (!TextChecker.isPasswordValid(password.getText().toString())) {
			Toast.makeText(activity,
					KNPlatformResource.getInstance().getString(activity, "k9_reset_account_invalid_password"),
					Toast.LENGTH_LONG).show();
		} else {
			AccountEditModel bindNewPhone = new AccountEditModel();
			bindNewPhone.setBasicParams();
			String uid = PreferenceUtils.loadString(activity, "user_id", "");
			String token=PreferenceUtils.loadString(activity, "login_token", "");
			bindNewPhone.setEmail(username.getText().toString());
			bindNewPhone.setPassword(password.getText().toString());

			bindNewPhone.setUid(uid);
			bindNewPhone.setToken(token);

			handler.sendEmptyMessage(11);
			ErrorListener errorListener = new ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					handler.sendEmptyMessage(12);
					CommonDialog.onRequsetError(activity);
					error.printStackTrace();
				}
			};

			Map<String, String> param = new HashMap<String, String>();

			CustomVolleyRequest req = new CustomVolleyRequest(bindNewPhone.toUrl(), param,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							handler.sendEmptyMessage(12);
							KLog.d(TAG,response.toString());

							// A response without a top-level "error" key shows the server-error
							// dialog.
							if (response.has("error")) {
								int errorCode = response.optInt("error");
								// Codes 1 to 19 show msg in a dialog that logs the user out when
								// dismissed through its callback.
								if (errorCode > 0 && errorCode < 20) {
									String msg = response.optString("msg");
									CommonDialog.onErrorCodeWithCallback(activity, msg, new CommonDialogCallback() {

										@Override
										public void callback() {
											LoginController.getInstance().logout(activity, handler);
										}
									}, false);

								} else {
									String message = response.optString("msg");
									// Code 0 shows a success toast, logs the update_email event
									// and calls activity.updateProfile(). Unlike bindAccount, the
									// activity stays open.
									switch (errorCode) {
									case 0:
										Toast.makeText(
														activity,
														KNPlatformResource.getInstance().getString(activity,
																"k9_reset_account_successfully"), Toast.LENGTH_LONG)
												.show();
										LYPlatformAnalytics.onEvent(activity, "update_email", null);
										activity.updateProfile();
										break;
									default:
										// Any other code, including 20 and above or negatives,
										// shows the response msg, or an empty string when it is
										// empty.
										CommonDialog.onErrorCode(activity, TextUtils.isEmpty(message) ? "" : message);

									}
								}
							} else {
								CommonDialog.onServerError(activity);
							}

						}

					}, errorListener);

			// As in bindAccount, each call creates a fresh queue from the root activity's
			// application context, adds the request and starts it.
			RequestQueue queue = Volley.getInstance().newRequestQueue(
					KNPlatform.getInstance().getRootActivity().getApplicationContext());
			queue.add(req);
			queue.start();
		}
	}
}
