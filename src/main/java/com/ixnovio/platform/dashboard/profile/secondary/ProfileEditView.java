/*
 * Builds and drives the account-edit panel of the profile dashboard: an email field, a password
 * field, a save button and a row of Facebook and Google bind buttons, all placed in a scaled
 * RelativeLayout. The constructor reads the scale factors and account flags, createView then
 * builds the views, and getFrameBound hands the finished layout to the caller. Save sends one of
 * two HTTP requests through Volley, chosen by the user status value, and reports the outcome
 * through toasts, CommonDialog and the handler passed in. Facebook binding reports back both
 * through a listener and through changeHandler, and both paths update the same button and the
 * shared VariableManager flag.
 */
package com.ixnovio.platform.dashboard.profile.secondary;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnovio.platform.KNInitConfiguration;
import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.android.volley.RequestQueue;
import com.ixnovio.platform.android.volley.Response;
import com.ixnovio.platform.android.volley.VolleyError;
import com.ixnovio.platform.android.volley.toolbox.Volley;
import com.ixnovio.platform.api.dashboard.Dashboard;
import com.ixnovio.platform.api.sns.SNS;
import com.ixnovio.platform.dashboard.activity.KNPlatformDashboardActivity;
import com.ixnovio.platform.helper.FirebaseAnalytics;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.PreferenceUtils;
import com.ixnovio.platform.helper.SdcardHelper;
import com.ixnovio.platform.helper.TextChecker;
import com.ixnovio.platform.helper.http.CustomVolleyRequest;
import com.ixnovio.platform.helper.ui.CommonDialog;
import com.ixnovio.platform.helper.ui.CustomButton;
import com.ixnovio.platform.helper.ui.UIUtils;
import com.ixnovio.platform.login.LoginController;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.login.facebook.FacebookBindController;
import com.ixnovio.platform.login.googleplus.GooglePlusBindController;
import com.ixnovio.platform.resource.KNPlatformResource;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ProfileEditView {
	private String TAG = ProfileEditView.class.getSimpleName();
	/**
	 * Receives message 11 just before each save request is queued and message 12 once that request
	 * succeeds or fails; it is also passed to the bind controllers and to logout.
	 */
	private Handler handler;
	/**
	 * Receives message 2 when the close button is tapped; this class sends it nothing else.
	 */
	private Handler mHandler;
	private boolean isLandscape;
	/**
	 * Width and height scale factors from the activity; every size and margin below is a design
	 * pixel value multiplied by one of them.
	 */
	private float scale_w, scale_h;
	private int width_, height_;

	/**
	 * Outer container returned by getFrameBound; it holds only frameBound_, and every child view
	 * is added to frameBound_.
	 */
	private RelativeLayout frameBound;
	private RelativeLayout frameBound_;
	private RelativeLayout.LayoutParams frameBoundParams;
	/**
	 * Captured once in the constructor and used only to choose the email hint text, so a later
	 * change to the flag does not reach a view that is already built.
	 */
	private boolean isWeakAccount;

	private EditText emailEditText;
	private EditText pwEditText;

	/**
	 * Facebook bind button, kept as a field because changeHandler and the bind listener restyle it
	 * after it is created.
	 */
	private Button fb;

	private KNPlatformDashboardActivity activity;

	/**
	 * Handles the Facebook controller's result: message 1 marks Facebook as bound by disabling and
	 * dimming the button, swapping its drawable and setting the shared flag. It touches fb, so it
	 * only works once addBottomBar has run.
	 */
	private Handler changeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				fb.setEnabled(false);
				fb.setAlpha(0.6f);
				fb.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(activity, isLandscape ? "new_k9_binded_facebook" : "new_k9_binded_facebook"));
				VariableManager.getInstance().setConnectFacebook(true);
			}
		}
	};

	public ProfileEditView(KNPlatformDashboardActivity activity, Handler h, Handler mH) {
		this.activity = activity;
		handler = h;
		mHandler = mH;
		this.isLandscape = activity.isLandscape();
		scale_w = activity.getWidthScale();
		scale_h = activity.getHeightScale();
		// Panel size in pixels from a 601 by 497 design size; for example scale_w 1.5 and scale_h
		// 2.0 give 901 by 994 after the int cast drops the fraction.
		width_ = (int) (601 * scale_w);
		height_ = (int) (497 * scale_h);
		isWeakAccount = VariableManager.getInstance().isWeakAccount();
		FirebaseAnalytics.onEvent(this.activity, "new_update_profile", null);
	}

	/**
	 * Must be called before getFrameBound or any click, because it creates the views and the
	 * edit-text fields that bindAccount and resetEmail read.
	 */
	public void createView() {
		RelativeLayout.LayoutParams frameboundParams = new RelativeLayout.LayoutParams(width_, height_);
		frameBound = new RelativeLayout(activity);
		frameBound.setLayoutParams(frameboundParams);
		frameBound_ = new RelativeLayout(activity);
		// Both layouts share one LayoutParams object, so they get the same width_ by height_ size.
		frameBound_.setLayoutParams(frameboundParams);
		// The id has to be set before addTitleBar and addBottomBar run, because they pass it to
		// addRule; any non-zero value counts as true for the align-parent rules.
		frameBound_.setId(6000);
		// Order matters: the title bar adds the title, tip and both edit texts, and the bottom bar
		// then anchors the save button above the bind row; only after that is frameBound_ attached
		// to the outer layout.
		addTitleBar();
		addBottomBar();

		frameBound.addView(frameBound_);
	}

	/**
	 * Adds the header, the close button, a hint line and the two input fields. Each view is placed
	 * BELOW the one before it, using the fixed ids 6004, 6002 and 6003, which must stay unique
	 * inside frameBound_.
	 */
	public void addTitleBar() {
		TextView titleTextView = new TextView(activity);
		titleTextView.setId(6004);
		titleTextView.setText(KNPlatformResource.getInstance().getString(activity, "k9_dashboard_profile_account"));
		titleTextView.setTextColor(UIUtils.DIALOG_TITLE_COLOR);
		// Unit 0 is pixels, so the text size is the scaled value: it follows the width scale in
		// landscape and the height scale in portrait.
		titleTextView.setTextSize(0, isLandscape ? (int) (UIUtils.NEW_TEXT_SIZE_24 * scale_w) : (int) (UIUtils.NEW_TEXT_SIZE_24 * scale_h));
		// -2 is WRAP_CONTENT; the height stays fixed at 35 design pixels times the height scale.
		RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(-2, (int) (35 * (scale_h)));
		titleLayoutParams.leftMargin = isLandscape ? (int) (22 * scale_h) : (int) (20 * scale_w);
		titleLayoutParams.topMargin = isLandscape ? (int) (22 * scale_h) : (int) (20 * scale_w);
		titleLayoutParams.bottomMargin = isLandscape ? (int) (22 * scale_h) : (int) (20 * scale_w);

		CustomButton closeTextView = new CustomButton(activity);
		closeTextView.setText(KNPlatformResource.getInstance().getString(activity, "k9_close_key_text"));
		closeTextView.setTextColor(UIUtils.BUTTON_COLOR_COMMONDAILOG_GREEN);
		closeTextView.setTextSize(0, isLandscape ? (int) (UIUtils.NEW_TEXT_SIZE_24 * scale_w) : (int) (UIUtils.NEW_TEXT_SIZE_24 * scale_h));
		UIUtils.setRoundCornerBackgroundDrawable(closeTextView, isLandscape, scale_w, scale_h, UIUtils.BUTTON_RADIUS_LARGE, UIUtils.BUTTON_RADIUS_SMALL, UIUtils.BUTTON_SOLID_COLOR, UIUtils.BUTTON_STROKE_LARGE, UIUtils.BUTTON_STROKE_SMALL);
		closeTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing is left to whoever owns mHandler; this view does not remove itself.
				mHandler.sendEmptyMessage(2);
			}
		});
		RelativeLayout.LayoutParams closeLayoutParams = new RelativeLayout.LayoutParams(isLandscape ? (int) (97 * scale_h) : (int) (97 * scale_w), isLandscape ? (int) (39 * (scale_h)) : (int) (39 * (scale_w)));
		closeLayoutParams.topMargin = isLandscape ? (int) (20 * (scale_h)) : (int) (18 * scale_w);
		closeLayoutParams.bottomMargin = isLandscape ? (int) (20 * (scale_h)) : (int) (18 * scale_w);
		closeLayoutParams.rightMargin = isLandscape ? (int) (20 * (scale_h)) : (int) (18 * scale_w);
		// Pins the close button to the right edge; the title is added afterwards with no
		// horizontal rule, so it sits on the left.
		closeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, frameBound_.getId());
		frameBound_.addView(closeTextView, closeLayoutParams);

		frameBound_.addView(titleTextView, titleLayoutParams);

		TextView tipTextView = new TextView(activity);
		tipTextView.setId(6002);
		tipTextView.setTextSize(0, 18 * scale_h);
		RelativeLayout.LayoutParams tipParams = new RelativeLayout.LayoutParams(-2, -2);
		tipParams.topMargin = isLandscape ? (int) (16 * scale_h) : (int) (18 * scale_h);
		tipParams.leftMargin = isLandscape ? (int) (24 * scale_w) : (int) (29 * scale_w);
		tipParams.addRule(RelativeLayout.BELOW, titleTextView.getId());
		tipTextView.setText(KNPlatformResource.getInstance().getString(activity, "k9_reset_email_connect_new_email"));
		tipTextView.setTextColor(Color.WHITE);
		frameBound_.addView(tipTextView, tipParams);

		emailEditText = new EditText(activity);
		emailEditText.setTextSize(0, 24 * scale_h);
		emailEditText.setHint(KNPlatformResource.getInstance().getString(activity, isWeakAccount ? "k9_reset_account_hint_text" : "k9_reset_email_hint_text"));
		emailEditText.setPadding((int) (15 * scale_h), (int) (10.0f * scale_h), (int) (10.0f * scale_h), (int) (10.0f * scale_h));
		emailEditText.setTextColor(Color.WHITE);
		emailEditText.setHintTextColor(Color.rgb(78, 78, 78));
		emailEditText.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		emailEditText.setGravity(Gravity.CENTER_VERTICAL);
		emailEditText.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(activity, "new_k9_edit_bg"));
		emailEditText.setId(6003);

		// -1 is MATCH_PARENT, so the field spans the panel width minus the side margins.
		RelativeLayout.LayoutParams emailParams = new RelativeLayout.LayoutParams(-1, (int) (60 * scale_h));

		emailParams.leftMargin = isLandscape ? (int) (24 * scale_w) : (int) (21 * scale_w);
		emailParams.rightMargin = isLandscape ? (int) (24 * scale_w) : (int) (21 * scale_w);
		emailParams.topMargin = isLandscape ? (int) (20 * scale_h) : (int) (23 * scale_h);
		emailParams.addRule(RelativeLayout.BELOW, tipTextView.getId());
		frameBound_.addView(emailEditText, emailParams);

		pwEditText = new EditText(activity);

		// user stat bits: 2 = phone bound, 4 = email bound
		final int _ph = VariableManager.getInstance().getUserStat() & 2;
		final int _em = VariableManager.getInstance().getUserStat() & 4;

		// True when either bit is set; for example status 6 gives 2 and 4, so true, while status 1
		// gives 0 and 0, so the hint asks for an initial password instead.
		final boolean isBindedEmailOrPhone = ((_ph > 0) || (_em > 0));

		pwEditText.setHint(KNPlatformResource.getInstance().getString(activity, isBindedEmailOrPhone ? "k9_reset_email_passowrd_hint_text" : "k9_reset_email_initial_passowrd_hint_text"));
		pwEditText.setTextSize(0, 24 * scale_h);
		pwEditText.setHintTextColor(Color.rgb(78, 78, 78));
		pwEditText.setTextColor(Color.WHITE);
		pwEditText.setPadding((int) (15 * scale_h), (int) (10.0f * scale_h), (int) (10.0f * scale_h), (int) (10.0f * scale_h));
		pwEditText.setGravity(Gravity.CENTER_VERTICAL);
		pwEditText.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(activity, "new_k9_edit_bg"));
		// The password input type and the transformation method together keep typed characters
		// masked.
		pwEditText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
		pwEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
		RelativeLayout.LayoutParams pwParams = new RelativeLayout.LayoutParams(-1, (int) (60 * (scale_h)));
		pwParams.leftMargin = isLandscape ? (int) (24 * scale_w) : (int) (21 * scale_w);
		pwParams.rightMargin = isLandscape ? (int) (24 * scale_w) : (int) (21 * scale_w);
		pwParams.topMargin = isLandscape ? (int) (20 * (scale_h)) : (int) (23 * scale_h);
		pwParams.addRule(RelativeLayout.BELOW, emailEditText.getId());
		frameBound_.addView(pwEditText, pwParams);
	}

	/**
	 * Builds the bottom row of bind buttons and the save button above it. Each bind button is
	 * either disabled with its bound drawable or enabled with a click listener, depending on the
	 * VariableManager flags read at build time.
	 */
	@SuppressLint("NewApi")
	public void addBottomBar() {
		LinearLayout bottomLinearLayout = new LinearLayout(activity);
		bottomLinearLayout.setId(6001);
		bottomLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
		RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(-1, -2);
		// Non-zero id used as the true value, so the row sticks to the bottom of frameBound_.
		bottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, frameBound_.getId());
		bottomParams.leftMargin = isLandscape ? (int) (24 * scale_w) : (int) (21 * scale_w);
		bottomParams.rightMargin = isLandscape ? (int) (24 * scale_w) : (int) (21 * scale_w);
		bottomParams.bottomMargin = isLandscape ? (int) (20 * scale_h) : (int) (23 * scale_h);

		fb = new Button(activity);

		// Both bind buttons use MATCH_PARENT width with weight 1.0, so they split the row evenly,
		// and the 12-pixel margin on each inner side makes the gap between them.
		LinearLayout.LayoutParams fbParams = new LinearLayout.LayoutParams(-1, isLandscape ? (int) (60 * scale_h) : (int) (57 * scale_h), 1.0f);
		fbParams.rightMargin = isLandscape ? (int) (12 * scale_w) : (int) (12 * scale_h);
		bottomLinearLayout.addView(fb, fbParams);
		// Already bound: the button is disabled and gets no listener, so it stays inert until the
		// view is rebuilt.
		if (VariableManager.getInstance().isConnectFacebook()) {

			fb.setEnabled(false);
			fb.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(activity, isLandscape ? "new_k9_binded_facebook" : "new_k9_binded_facebook"));

		} else {

			fb.setEnabled(true);
			fb.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(activity, isLandscape ? "new_k9_not_bind_facebook" : "new_k9_not_bind_facebook"));
			fb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// Three outcomes: an error, or the no-argument completion, returns the button
					// to its enabled, unbound state; the completion that carries user info marks
					// it bound and sets the shared flag.
					SNS.FacebookBindListener facebookBindListener = new SNS.FacebookBindListener() {

						@Override
						public void onFacebookBindError(com.ixnovio.platform.api.Error err) {
							KLog.d(TAG, "onFacebookBindError-->" + err.getMessage());
							fb.setEnabled(true);
							fb.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(activity, isLandscape ? "new_k9_not_bind_facebook" : "new_k9_not_bind_facebook"));
						}

						@Override
						public void onFacebookBindComplete(String facebookUserInfo) {
							KLog.d(TAG, "onFacebookBindComplete-->" + facebookUserInfo);
							fb.setEnabled(false);
							// Restyles the button and then records the binding in VariableManager,
							// so a later rebuild shows the bound state.
							fb.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(activity, isLandscape ? "new_k9_binded_facebook" : "new_k9_binded_facebook"));							VariableManager.getInstance().setConnectFacebook(true);
						}

						@Override
						public void onFacebookBindComplete() {
							KLog.d(TAG, "onFacebookBindComplete");
							fb.setEnabled(true);
							fb.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(activity, isLandscape ? "new_k9_not_bind_facebook" : "new_k9_not_bind_facebook"));
						}
					};
					// The same listener is registered with SNS and passed to the controller,
					// together with changeHandler, so a result can come back by either route.
					SNS.getInstance().setFacebookBindCallback(facebookBindListener);
					FacebookBindController.getInstance().login(activity, handler, changeHandler, facebookBindListener);

				}
			});
		}

		Button gp = new Button(this.activity);
		LinearLayout.LayoutParams gpParams = new LinearLayout.LayoutParams(-1, isLandscape ? (int) (60 * scale_h) : (int) (57 * scale_h), 1.0f);
		gpParams.leftMargin = isLandscape ? (int) (12 * scale_w) : (int) (12 * scale_h);
		bottomLinearLayout.addView(gp, gpParams);
		// The row is attached before the save button is added, because the save button's ABOVE
		// rule refers to the row's id 6001.
		frameBound_.addView(bottomLinearLayout, bottomParams);
		// Same pattern as Facebook, except that the Google result is not routed back here; only
		// the click starts the sign-in through the shared handler.
		if (VariableManager.getInstance().isConnectGooglePlus()) {
			gp.setEnabled(false);
			gp.setAlpha(0.6f);
			gp.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(activity, isLandscape ? "new_k9_binded_google" : "new_k9_binded_google"));
		} else {
			gp.setEnabled(true);
			gp.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(activity, isLandscape ? "new_k9_not_bind_google" : "new_k9_not_bind_google"));
			gp.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					GooglePlusBindController.getInstance().signIn(activity, handler);
				}
			});
		}

		TextView saveTextView = new TextView(activity);
		saveTextView.setText(KNPlatformResource.getInstance().getString(activity, "k9_dashboard_profile_save_button"));
		saveTextView.setGravity(Gravity.CENTER);
		saveTextView.setTextColor(UIUtils.BUTTON_COLOR_COMMONDAILOG_GREEN);
		saveTextView.setTextSize(0, isLandscape ? (int) (UIUtils.NEW_TEXT_SIZE_27 * scale_w) : (int) (UIUtils.NEW_TEXT_SIZE_27 * scale_h));
		// The stroke width is 2 when scale_w is above 1 and 1 otherwise; for example scale_w 1.5
		// gives 2.
		saveTextView.setBackgroundDrawable(UIUtils.getRoundCornerBackground(true, true, true, true, 10f, 0, UIUtils.EDIT_TXT_COLOR_GREEN, scale_w > 1 ? 2 : 1));
		RelativeLayout.LayoutParams saveParams = new RelativeLayout.LayoutParams(-1, (int) (60 * (scale_h)));
		saveParams.leftMargin = isLandscape ? (int) (24 * scale_w) : (int) (21 * scale_w);
		saveParams.rightMargin = isLandscape ? (int) (24 * scale_w) : (int) (21 * scale_w);
		saveParams.bottomMargin = isLandscape ? (int) (20 * scale_h) : (int) (23 * scale_h);
		saveParams.addRule(RelativeLayout.ABOVE, bottomLinearLayout.getId());
		frameBound_.addView(saveTextView, saveParams);
		saveTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A plain numeric comparison, not a bit test: status 0 to 3, such as 2 for phone
				// only, binds a new email, while any value of 4 or more, such as 4 or 5, changes
				// the existing one.
				if (VariableManager.getInstance().getUserStat() < 4) {
					bindAccount();
				} else {
					resetEmail();
				}
			}
		});
	}

	/**
	 * Binds an email and password to the current account.
	 */
	public void bindAccount() {
		// Both checks run before anything is sent; either failure shows a toast and returns, so no
		// request or message 11 is sent.
		if (!TextChecker.isEmail(emailEditText.getText().toString())) {
			Toast.makeText(activity, KNPlatformResource.getInstance().getString(activity, "k9_reset_account_invalid_username"), Toast.LENGTH_LONG).show();
			return;
		}
		if (!TextChecker.isPasswordValid(pwEditText.getText().toString())) {
			Toast.makeText(activity, KNPlatformResource.getInstance().getString(activity, "k9_reset_account_invalid_password"), Toast.LENGTH_LONG).show();
			return;
		}
		AccountBindEditModel model = new AccountBindEditModel();
		model.setBasicParams();
		// Credentials are read from preferences on every save; a missing key yields an empty
		// string, which goes into the model unchanged.
		String uid = PreferenceUtils.loadString(activity, "user_id", "");
		String token = PreferenceUtils.loadString(activity, "login_token", "");
		model.setEmail(emailEditText.getText().toString());
		model.setPassword(pwEditText.getText().toString());
		model.setUid(uid);
		model.setToken(token);
		// Sent before the request is built so that the owner sees message 11 first; both callbacks
		// below send 12 to pair with it.
		handler.sendEmptyMessage(11);
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				handler.sendEmptyMessage(12);
				CommonDialog.onRequsetError(activity);
				error.printStackTrace();
			}
		};
		Map<String, String> params = new HashMap<String, String>();
		CustomVolleyRequest request = new CustomVolleyRequest(model.toUrl(), params, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				handler.sendEmptyMessage(12);
				KLog.d(TAG, response.toString());
				// This endpoint nests its result inside a status object. A response without
				// status, or a status missing either error or msg, ends here with nothing further
				// shown.
				if (response.has("status")) {
					JSONObject status = response.optJSONObject("status");
					int error = status.optInt("error");
					// Codes 1 to 19 show the server message and log the user out when the dialog
					// callback fires; any other code goes to the switch below.
					if (error > 0 && error < 20) {
						String msg = response.optString("msg");
						CommonDialog.onErrorCodeWithCallback(activity, msg, new CommonDialog.CommonDialogCallback() {
							@Override
							public void callback() {
								LoginController.getInstance().logout(activity, handler);
							}
						}, false);
					} else {
						if (status.has("error") && status.has("msg")) {
							int err = status.optInt("error");
							switch (err) {
								case 0:
									String uid = status.optString("uid");
									String nickname = status.optString("nickname");
									// The thumbnail value arrives URI-encoded and is decoded
									// before it is stored.
									String thumb = Uri.decode(status.optString("thumb"));
									PreferenceUtils.saveString(activity, "nickname", nickname);
									PreferenceUtils.saveString(activity, "thumb", thumb);
									PreferenceUtils.saveString(activity, "pid", KNInitConfiguration.twitterPid);
									VariableManager.getInstance().setUserId(uid);
									VariableManager.getInstance().setNickname(nickname);
									// once an email is bound the account is no longer weak
									VariableManager.getInstance().setWeakAccount(false);
									FirebaseAnalytics.onEvent(activity, "new_update_email", null);
									SdcardHelper.removeWeakAccount(activity);
									Toast.makeText(activity, KNPlatformResource.getInstance().getString(activity, "k9_bind_account_succeed_text"), Toast.LENGTH_LONG).show();
									Intent intent = new Intent();
									intent.putExtra("account", emailEditText.getText().toString());
									// The dashboard activity is closed first and the profile
									// screen is then reopened through Dashboard, so the new
									// account data is shown fresh.
									activity.finish();
									Dashboard.launchUserProfile();
									break;
								default:
									String message = status.optString("msg");
									// Any other code shows the status message in an error dialog.
									CommonDialog.onErrorCode(activity, TextUtils.isEmpty(message) ? "" : message);
									break;
							}
						}
					}
				}
			}
		}, errorListener);
		// A new request queue is built on the root activity's application context for each save,
		// and it is started after the request is added.
		RequestQueue mQueue = Volley.getInstance().newRequestQueue(KNPlatform.getInstance().getRootActivity().getApplicationContext());
		mQueue.add(request);
		mQueue.start();
	}

	/**
	 * 更改email
	 */
	public void resetEmail() {
		if (!TextChecker.isEmail(emailEditText.getText().toString())) {
			Toast.makeText(activity, KNPlatformResource.getInstance().getString(activity, "k9_reset_account_invalid_username"), Toast.LENGTH_LONG).show();
			return;
		}
		if (!TextChecker.isPasswordValid(pwEditText.getText().toString())) {
			Toast.makeText(activity, KNPlatformResource.getInstance().getString(activity, "k9_reset_account_invalid_password"), Toast.LENGTH_LONG).show();
			return;
		}
		AccountEditModel model = new AccountEditModel();
		model.setBasicParams();
		String uid = PreferenceUtils.loadString(activity, "user_id", "");
		String token = PreferenceUtils.loadString(activity, "login_token", "");
		model.setEmail(emailEditText.getText().toString());
		model.setPassword(pwEditText.getText().toString());
		model.setUid(uid);
		model.setToken(token);
		handler.sendEmptyMessage(11);
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				handler.sendEmptyMessage(12);
				CommonDialog.onRequsetError(activity);
				error.printStackTrace();
			}
		};
		Map<String, String> params = new HashMap<String, String>();
		CustomVolleyRequest request = new CustomVolleyRequest(model.toUrl(), params, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				handler.sendEmptyMessage(12);
				KLog.d(TAG, response.toString());
				// Here the error code sits at the top level of the response, not inside a status
				// object; a response without it is reported as a server error.
				if (response.has("error")) {
					int error = response.optInt("error");
					if (error > 0 && error < 20) {
						String msg = response.optString("msg");
						CommonDialog.onErrorCodeWithCallback(activity, msg, new CommonDialog.CommonDialogCallback() {
							@Override
							public void callback() {
								LoginController.getInstance().logout(activity, handler);
							}
						}, false);
					} else {
						String message = response.optString("msg");
						switch (error) {
							// On success the activity refreshes the profile in place rather than
							// finishing, unlike the bind path.
							case 0:
								Toast.makeText(activity, KNPlatformResource.getInstance().getString(activity, "k9_reset_account_successfully"), Toast.LENGTH_LONG).show();
								FirebaseAnalytics.onEvent(activity, "new_update_email", null);
								activity.updateProfile();
								break;
							default:
								CommonDialog.onErrorCode(activity, TextUtils.isEmpty(message) ? "" : message);
								break;
						}
					}
				} else {
					CommonDialog.onServerError(activity);
				}
			}
		}, errorListener);
		RequestQueue mQueue = Volley.getInstance().newRequestQueue(KNPlatform.getInstance().getRootActivity().getApplicationContext());
		mQueue.add(request);
		mQueue.start();
	}

	/**
	 * Returns null until createView has run.
	 */
	public RelativeLayout getFrameBound() {
		return frameBound;
	}

	public RelativeLayout.LayoutParams getFrameParams() {
		return frameBoundParams;
	}
}
