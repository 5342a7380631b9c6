/*
 * Builds the screen for changing the password and sends the change to the server. createView makes
 * the root layout and adds a title, a gray container holding masked old and new password fields,
 * and a save button. Every size comes from values the constructor reads once. Save first validates
 * both fields and then calls submitPasswordEdit, which fills a PasswordEditModel and queues a
 * Volley request. The reply shows a toast and returns to the profile view, shows an error, or logs
 * out.
 */
package com.ixnovio.platform.dashboard.profile.secondary;

import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.android.volley.RequestQueue;
import com.ixnovio.platform.android.volley.Response;
import com.ixnovio.platform.android.volley.VolleyError;
import com.ixnovio.platform.android.volley.toolbox.Volley;
import com.ixnovio.platform.dashboard.activity.KNPlatformDashboardActivity;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.PreferenceUtils;
import com.ixnovio.platform.helper.TextChecker;
import com.ixnovio.platform.helper.http.CustomVolleyRequest;
import com.ixnovio.platform.helper.ui.CommonDialog;
import com.ixnovio.platform.helper.ui.CustomButton;
import com.ixnovio.platform.helper.ui.UIUtils;
import com.ixnovio.platform.login.LoginController;
import com.ixnovio.platform.resource.KNPlatformResource;

import org.json.JSONObject;

public class PasswordEditView {

	private static final String TAG = "PasswordEditView";
	private KNPlatformDashboardActivity activity;
	private boolean isLandscape;
	private int width_, height_;
	private float scale_w, scale_h;
	private RelativeLayout frameBound;
	/**
	 * Both fields are created in buildPasswordEditView and read by the save click and
	 * submitPasswordEdit, so submitting must follow a build.
	 */
	private EditText oldPassword;
	private EditText newPassword;
	private Handler handler;

	public PasswordEditView(KNPlatformDashboardActivity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
		this.isLandscape = activity.isLandscape();
		this.width_ = activity.getContentWidth();
		this.height_ = activity.getContentHeight();
		this.scale_w = activity.getWidthScale();
		this.scale_h = activity.getHeightScale();
	}

	public RelativeLayout getFrameBound() {
		return frameBound;
	}

	/**
	 * Each call replaces frameBound with a fresh root sized width_ by height_, so any earlier tree
	 * and typed text are discarded.
	 */
	public void createView() {
		frameBound = new RelativeLayout(activity);
		LayoutParams params_ = new LayoutParams(width_, height_);	
		frameBound.setLayoutParams(params_);
		buildPasswordEditView();
	}
	/**
	 * Builds the view for changing the password.
	 */
	@SuppressWarnings("deprecation")
	public void buildPasswordEditView() {
		// The shared back view is shown here and its listener is replaced below, so the edit
		// screen built last decides where back leads.
		activity.getBackView().setVisibility(View.VISIBLE);
		int title_w = (int) (277*scale_h);
		int title_h = (int) (32 *scale_h);

		// With width_ = 720 and scale_w = 1, the container is 680 wide at left 20 and each
		// 640-wide field sits 20 inside it.
		int container_w = (int) (width_ - 40 * scale_w);
		int container_h = height_ - (int) (205*scale_h);

		int edit_w = (int) (width_ - 80 * scale_w);
		int edit_h = (int) (80 * scale_h);

		int done_w = (int) (width_ - 40 * scale_w);
		int done_h = (int) (100 * scale_h);

		int word_px = (int) (UIUtils.MEDIUM_TEXT_SIZE * scale_h);

		RelativeLayout container = new RelativeLayout(activity);
		container.setBackgroundDrawable(UIUtils.getRoundCornerBackground(true, true, true, true, isLandscape ? 5*scale_h : 5*scale_w, UIUtils.CN_BG_GRAY, UIUtils.CN_BG_GRAY, 1));
		LayoutParams containerParams = new LayoutParams(container_w, container_h);
		containerParams.topMargin = (int) (80 * scale_h);
		containerParams.leftMargin = (int) (20 * scale_w);

		TextView title = new TextView(activity);
		title.setText(KNPlatformResource.getInstance().getString(activity, "k9_reset_password_label_text"));
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.MEDIUM_TEXT_SIZE*scale_h);
		title.setTextColor(UIUtils.CONNECT_ACCOUNT_COLOR);
		title.getPaint().setFakeBoldText(true);
		// The title wraps its content, so a longer localized label widens it. Its left margin of
		// 40*scale_w matches the fields, which sit 20 inside a container 20 from the edge.
		LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		titleParams.topMargin = (int) (20 * scale_h);
		titleParams.leftMargin = (int) (40 * scale_w);
		frameBound.addView(title, titleParams);

		// old password edit text
		oldPassword = new EditText(activity);
		oldPassword.setHint(KNPlatformResource.getInstance().getString(activity, "k9_reset_password_old_pwd_hint_text"));
		oldPassword.setHintTextColor(UIUtils.HINT_COLOR);
		oldPassword.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(activity, "k9_edit_box"));
		oldPassword.setGravity(Gravity.CENTER_VERTICAL);
		oldPassword.setPadding((int) (20 * scale_w), 0, 0, 0);
		oldPassword.setSingleLine();
		oldPassword.setTextColor(UIUtils.TEXT_COLOR);
		oldPassword.setTextSize(TypedValue.COMPLEX_UNIT_PX, word_px);
		// Masking is set both through the input type and through an explicit
		// PasswordTransformationMethod.
		oldPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		oldPassword.setTransformationMethod(new PasswordTransformationMethod());
		LayoutParams editParams = new LayoutParams(edit_w, edit_h);
		editParams.topMargin = (int) (20 * scale_h);
		editParams.leftMargin = (int) (20 * scale_w);
		container.addView(oldPassword, editParams);

		//new password edit text
		newPassword = new EditText(activity);
		newPassword.setHint(KNPlatformResource.getInstance().getString(activity, "k9_reset_password_new_pwd_hint_text"));
		newPassword.setHintTextColor(UIUtils.HINT_COLOR);
		newPassword.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(activity, "k9_edit_box"));
		newPassword.setGravity(Gravity.CENTER_VERTICAL);
		newPassword.setPadding((int) (20 * scale_w), 0, 0, 0);
		newPassword.setSingleLine();
		newPassword.setTextColor(UIUtils.TEXT_COLOR);
		newPassword.setTextSize(TypedValue.COMPLEX_UNIT_PX, word_px);
		newPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		newPassword.setTransformationMethod(new PasswordTransformationMethod());
		LayoutParams editNewParams = new LayoutParams(edit_w, edit_h);
		// The first field ends at 20 + 80 = 100, leaving a 10 gap. With scale_h = 1.5, the first
		// field spans 30 to 150 and the second spans 165 to 285.
		editNewParams.topMargin = (int) (110 * scale_h);
		editNewParams.leftMargin = (int) (20 * scale_w);
		container.addView(newPassword, editNewParams);

		CustomButton done = new CustomButton(activity);
		done.setText(KNPlatformResource.getInstance().getString(activity, "k9_dashboard_save"));
		done.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.LARGE_TEXT_SIZE*scale_h);
		done.getPaint().setFakeBoldText(true);
		UIUtils.setRoundCornerBackgroundDrawable(done, isLandscape, scale_w, scale_h, UIUtils.BUTTON_RADIUS_LARGE, UIUtils.BUTTON_RADIUS_SMALL, UIUtils.SEND_BG_COLOR, UIUtils.BUTTON_STROKE_LARGE, UIUtils.BUTTON_STROKE_SMALL);
		done.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Both passwords must be non-empty and pass TextChecker.isPasswordValid. Failing
				// either shows the same toast and sends nothing.
				if (TextChecker.isPasswordValid(oldPassword.getText().toString()) && !TextUtils.isEmpty(oldPassword.getText().toString())) {
					if (TextChecker.isPasswordValid(newPassword.getText().toString()) && !TextUtils.isEmpty(newPassword.getText().toString()))
						submitPasswordEdit();
					else
						Toast.makeText(activity, KNPlatformResource.getInstance().getString(activity, "k9_login_password_invalid_text"), Toast.LENGTH_LONG).show();	
				}else{
					Toast.makeText(activity, KNPlatformResource.getInstance().getString(activity, "k9_login_password_invalid_text"), Toast.LENGTH_LONG).show();
				}
			}
			
		});
		LayoutParams doneParams = new LayoutParams(done_w, done_h);
		doneParams.leftMargin = (int) (20 * scale_w);
		// The container ends at height_ - 125*scale_h and the button starts at height_ -
		// 120*scale_h, so they stay 5*scale_h apart.
		doneParams.topMargin = (int) (height_ - 120 *scale_h);
		frameBound.addView(container, containerParams);
		frameBound.addView(done, doneParams);
		activity.getBackView().setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				activity.setToProfileView();
			}
			
		});
	}
	
	/**
	 * Only the new password is rechecked here, and only for being non-empty; the other checks come
	 * from the save click.
	 */
	public void submitPasswordEdit() {
		if (!TextUtils.isEmpty(newPassword.getText())) {
			final PasswordEditModel model = new PasswordEditModel();
			model.setBasicParams();
			// Missing preferences fall back to empty strings, so the request is still sent.
			String uid = PreferenceUtils.loadString(activity, "user_id", "");
			String token = PreferenceUtils.loadString(activity, "login_token", "");
			model.setUid(uid);
			model.setPwd(oldPassword.getText().toString());
			model.setNew_pwd(newPassword.getText().toString());
			model.setToken(token);
			// Message 11 goes out before queuing, and message 12 follows every reply or network
			// error, so the two always come in pairs.
			handler.sendEmptyMessage(11);
			Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					handler.sendEmptyMessage(12);
					KLog.d(TAG, response.toString());
					// A reply without an error field counts as a server error. Values 1 to 19 show
					// the message and log out on the dialog callback. 0 is success. Any other
					// value only shows the message.
					if(response.has("error")){
						int error = response.optInt("error");
						if(error>0 && error<20){
							String msg = response.optString("msg");
							CommonDialog.onErrorCodeWithCallback(activity, msg, new CommonDialog.CommonDialogCallback() {
								
								@Override
								public void callback() {
									LoginController.getInstance().logout(activity, handler);
								}
							}, false);
						}else{
							String message = response.optString("msg");
							switch (error) {
							case 0:
								// On success it shows a short toast and returns to the profile
								// view; unlike the nickname flow, no profile field is updated.
								Toast.makeText(activity, KNPlatformResource.getInstance().getString(activity, "k9_feedback_succeed_text"), Toast.LENGTH_SHORT).show();
								activity.setToProfileView();
								break;
							default:
								CommonDialog.onErrorCode(activity, TextUtils.isEmpty(message)?"":message);
								break;
							}
						}
					}else{
						CommonDialog.onServerError(activity);
					}
				}
			};
			
			Response.ErrorListener errorListener = new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					handler.sendEmptyMessage(12);
					CommonDialog.onRequsetError(activity);
					error.printStackTrace();
				}
			};

			// A null map is passed, so the model reaches the request only through model.toUrl().
			CustomVolleyRequest request     = new CustomVolleyRequest(model.toUrl(),null, successListener, errorListener);
			// Each submit creates a fresh queue on the root activity's application context, adds
			// the request and starts the queue.
			RequestQueue        mQueue     = Volley.getInstance().newRequestQueue(KNPlatform.getInstance().getRootActivity().getApplicationContext());
			mQueue.add(request);
			mQueue.start();
		}
	}
}
