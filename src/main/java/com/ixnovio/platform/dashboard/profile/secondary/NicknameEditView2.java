/*
 * Builds a fixed-size panel for editing the nickname and sends the new nickname to the server. The
 * constructor reads the orientation and scale factors from the activity. createView then creates
 * the inner frame, fills it through addTitleBar and addBottomBar, and nests it in the outer frame
 * that getFrameBound returns. The save button calls resetNickname, which builds a request model
 * from the stored user id and login token, queues a Volley request, and reports progress and
 * results through the three handlers. On success the nickname is saved to preferences and pushed
 * into the activity's profile view.
 */
package com.ixnovio.platform.dashboard.profile.secondary;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.android.volley.RequestQueue;
import com.ixnovio.platform.android.volley.Response;
import com.ixnovio.platform.android.volley.VolleyError;
import com.ixnovio.platform.android.volley.toolbox.Volley;
import com.ixnovio.platform.dashboard.activity.KNPlatformDashboardActivity;
import com.ixnovio.platform.helper.FirebaseAnalytics;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.PreferenceUtils;
import com.ixnovio.platform.helper.http.CustomVolleyRequest;
import com.ixnovio.platform.helper.ui.CommonDialog;
import com.ixnovio.platform.helper.ui.CustomButton;
import com.ixnovio.platform.helper.ui.UIUtils;
import com.ixnovio.platform.login.LoginController;
import com.ixnovio.platform.resource.KNPlatformResource;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class NicknameEditView2 {
	
	/**
	 * Log tag for the request URL and the raw server response.
	 */
	private String TAG = "NicknameEditView2";

	private KNPlatformDashboardActivity activity;
	/**
	 * Receives 11 just before a request is queued and 12 when either listener fires; it is also
	 * passed to logout.
	 */
	private Handler handler;
	/**
	 * Receives 6 from the close button and again from every successful server response.
	 */
	private Handler mHandler;
	/**
	 * Receives 14 only after a nickname has been saved.
	 */
	private Handler profileHandler;
	private EditText nickEditText;
	private boolean isLandscape;
	/**
	 * Every pixel size multiplies a design value by one of these; landscape mostly uses scale_h
	 * and portrait scale_w.
	 */
	private float scale_w, scale_h;
	private int width_, height_;
	/**
	 * frameBound is the outer container handed out by getFrameBound; frameBound_ is the same-sized
	 * inner frame that holds all controls.
	 */
	private RelativeLayout frameBound, frameBound_;

	public NicknameEditView2(KNPlatformDashboardActivity activity,
			Handler handler, Handler mHandler, Handler profileHandler) {
		this.activity = activity;
		this.handler = handler;
		this.mHandler = mHandler;
		this.profileHandler = profileHandler;
		isLandscape = activity.isLandscape();
		scale_w = activity.getWidthScale();
		scale_h = activity.getHeightScale();
		// The panel is 600 by 368 design units, so scale_w 1.5 gives a width of 900 px.
		width_ = (int) (600 * scale_w);
		height_ = (int) (368 * scale_h);
		
		// Logged once per instance, so once each time the panel is constructed.
		FirebaseAnalytics.onEvent(activity, "new_update_nickname", null);
	}

	/**
	 * frameBound_ must exist before addTitleBar and addBottomBar run, because both add their views
	 * to it and read its id. Both frames share one LayoutParams object.
	 */
	public void createView() {
		frameBound = new RelativeLayout(activity);
		LayoutParams frameboundParams = new LayoutParams(width_, height_);
		frameBound.setLayoutParams(frameboundParams);
		frameBound_ = new RelativeLayout(activity);
		frameBound_.setLayoutParams(frameboundParams);
		// RelativeLayout only tests the ALIGN_PARENT_* rules below for a non-zero value, so this
		// non-zero id makes those rules take effect.
		frameBound_.setId(5010);
		
		addTitleBar();
		addBottomBar();
		
		// The inner frame is attached only after it has been filled.
		frameBound.addView(frameBound_);
	}
	
	public void addTitleBar() {
		// HEADER
				TextView titleTextView = new TextView(activity);
				// The edit field is placed BELOW this id, so the title has to be added first.
				titleTextView.setId(5011);
				titleTextView.setText(KNPlatformResource.getInstance().getString(activity,
						"k9_dashboard_profile_nickname"));
				titleTextView.setTextColor(UIUtils.DIALOG_TITLE_COLOR);
				titleTextView
						.setTextSize(
								TypedValue.COMPLEX_UNIT_PX,
								isLandscape ? (int) (UIUtils.NEW_TEXT_SIZE_24 * scale_w)
										: (int) (UIUtils.NEW_TEXT_SIZE_24 * scale_h));
				LayoutParams titleLayoutParams = new LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, (int) (35 * scale_h));
				// Landscape margins scale with height and portrait margins with width, e.g. 22 ×
				// 1.2 gives 26 px in landscape.
				titleLayoutParams.leftMargin = isLandscape ? (int) (22 * scale_h) : (int)(20 * scale_w);
				titleLayoutParams.topMargin = isLandscape ? (int) (22 * scale_h) : (int)(20 * scale_w);
				titleLayoutParams.bottomMargin = isLandscape ? (int) (22 * scale_h) : (int)(20 * scale_w);
				
				// close text button
				CustomButton closeTextView = new CustomButton(activity);
				closeTextView.setText(KNPlatformResource.getInstance().getString(
						activity, "k9_close_key_text"));
				closeTextView.setTextColor(UIUtils.BUTTON_COLOR_COMMONDAILOG_GREEN);
				closeTextView
						.setTextSize(
								TypedValue.COMPLEX_UNIT_PX,
								isLandscape ? (int) (UIUtils.NEW_TEXT_SIZE_24 * scale_w)
										: (int) (UIUtils.NEW_TEXT_SIZE_24 * scale_h));
				
				UIUtils.setRoundCornerBackgroundDrawable(closeTextView,isLandscape, scale_w, scale_h, UIUtils.BUTTON_RADIUS_LARGE, UIUtils.BUTTON_RADIUS_SMALL, 
						UIUtils.BUTTON_SOLID_COLOR, UIUtils.BUTTON_STROKE_LARGE, UIUtils.BUTTON_STROKE_SMALL);
				closeTextView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// Sends the same message that every server response sends to mHandler.
							mHandler.sendEmptyMessage(6);
						}
					});
				// Size is 97 by 39 design units, scaled along the orientation's axis.
				LayoutParams closeLayoutParams = new LayoutParams(isLandscape ?(int)(97 * scale_h):(int)(97 * scale_w),isLandscape ?(int)(39 * scale_h):(int)(39 * scale_w));
				closeLayoutParams.topMargin = isLandscape ? (int) (20 * scale_h) : (int)(18 * scale_w);
				closeLayoutParams.bottomMargin = isLandscape ? (int) (20 * scale_h) : (int)(18 * scale_w);
				closeLayoutParams.rightMargin = isLandscape ? (int) (20 * scale_h) : (int)(18 * scale_w);
				// No vertical rule is set, so the button sits at the top, offset by its top
				// margin.
				closeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, frameBound_.getId());
				
				frameBound_.addView(closeTextView,closeLayoutParams);
				frameBound_.addView(titleTextView, titleLayoutParams);

				// Kept as a field because resetNickname reads its text; it is assigned only here.
				nickEditText = new EditText(activity);
				nickEditText.setId(5012);
				// Unlike the title, this size always scales by scale_h, whatever the orientation.
				nickEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						24 * scale_h);
				nickEditText.setHint("Enter a new nickname");
				nickEditText.setHintTextColor(Color.rgb(78, 78, 78));
				nickEditText.setTextColor(Color.WHITE);
				nickEditText.setPadding((int) (15 * scale_h),
						(int) (10 * scale_h), (int) (10 * scale_h),
						(int) (10 * scale_h));
				LayoutParams nickParams = new LayoutParams(
						LayoutParams.MATCH_PARENT, (int) (60 * scale_h));
				nickParams.leftMargin = isLandscape ? (int) (24 * scale_w) : (int)(21 * scale_w);
				nickParams.rightMargin = isLandscape ? (int) (24 * scale_w) : (int)(21 * scale_w);
				nickParams.topMargin = isLandscape ? (int) (20 * scale_h) : (int)(23 * scale_h);
				nickParams.addRule(RelativeLayout.BELOW, titleTextView.getId());
				nickEditText.setBackgroundResource(KNPlatformResource.getInstance()
						.getDrawableResourceId(activity, "new_k9_edit_bg"));
				frameBound_.addView(nickEditText, nickParams);
	}

	public void addBottomBar() {
		// Save button
		TextView saveTextView = new TextView(activity);
		LayoutParams saveParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, (int) (60 * scale_h));
		saveParams.leftMargin = isLandscape ? (int) (24 * scale_w) : (int)(21 * scale_w);
		saveParams.rightMargin = isLandscape ? (int) (24 * scale_w) : (int)(21 * scale_w);
		saveParams.bottomMargin = isLandscape ? (int) (20 * scale_h) : (int)(23 * scale_h);
		// Pinned to the bottom of the inner frame, leaving the edit field near the top of the
		// 368-unit-tall panel.
		saveParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, frameBound_.getId());
		saveTextView.setLayoutParams(saveParams);
		saveTextView.setText(KNPlatformResource.getInstance().getString(activity,
				"k9_dashboard_profile_save_button"));
		saveTextView.setGravity(Gravity.CENTER);
		saveTextView.setTextColor(UIUtils.BUTTON_COLOR_COMMONDAILOG_GREEN);
		saveTextView
				.setTextSize(
						TypedValue.COMPLEX_UNIT_PX,
						isLandscape ? (int) (UIUtils.NEW_TEXT_SIZE_27 * scale_w)
								: (int) (UIUtils.NEW_TEXT_SIZE_27 * scale_h));
		// The border stroke is 2 px when scale_w is above 1, otherwise 1 px.
		saveTextView.setBackgroundDrawable(UIUtils.getRoundCornerBackground(true, true, true, true, 10, Color.TRANSPARENT,
				UIUtils.EDIT_TXT_COLOR_GREEN, scale_w > 1 ? 2 : 1));
		frameBound_.addView(saveTextView);

		saveTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				resetNickname();
			}
		});
	}
	
	/**
	 * Does nothing when the field is empty. TextUtils.isEmpty only checks length, so
	 * whitespace-only text is still sent.
	 */
	public void resetNickname() {
		if (!TextUtils.isEmpty(nickEditText.getText())) {
			NicknameEditModel model = new NicknameEditModel();
			model.setBasicParams();

			// Missing preferences fall back to empty strings rather than stopping the request.
			String uid = PreferenceUtils.loadString(activity, "user_id", "");
			String token = PreferenceUtils.loadString(activity,
					"login_token", "");
			
			model.setUid(uid);
			model.setName(nickEditText.getText().toString());
			model.setToken(token);
			// Each queued request pairs this 11 with exactly one 12 from whichever listener fires.
			handler.sendEmptyMessage(11);
			
			KLog.d(TAG, model.toUrl());
			Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(final JSONObject response) {
					// Runs before the body is inspected, so any reply, good or bad, ends the
					// progress state and sends 6.
					handler.sendEmptyMessage(12);
					mHandler.sendEmptyMessage(6);
					KLog.d(TAG, response.toString());
					// Success therefore needs an explicit "error" key; a reply without it is shown
					// as a server error.
					if (!response.has("error")) {
						CommonDialog.onServerError(activity);
						return;
					}

					int error = response.optInt("error");
					String msg = "";
					// error codes 1-19 invalidate the session and force a logout
					if (error > 0 && error < 20) {
						msg = response.optString("msg");
						CommonDialog.onErrorCodeWithCallback(activity, msg, new CommonDialog.CommonDialogCallback(){
							public void callback(){
								// Runs only after the user dismisses the error dialog.
								LoginController.getInstance().logout(activity, handler);
							}
						}, false);
						return;
					}

					switch (error) {
					case 0:
						// The preference keeps the name exactly as the model returns it, while the
						// profile view receives it after Uri.decode.
						PreferenceUtils.saveString(activity, "nickname",
								model.getName());
						Intent data = new Intent();
						data.putExtra("nickname",Uri.decode(model.getName()));
						activity.cnProfileView.updateView("Nickname",data);
						activity.cnProfileView.getFrameBound().invalidate();
						// Named msg1 because msg is already the String declared above.
						Message msg1 = new Message();
						msg1.what = 14;
						profileHandler.sendMessage(msg1);
						break;
					default:
						// Codes 0 and 1–19 are handled earlier, so this covers negative codes and
						// codes of 20 or more. For example, error 25 shows its msg in a plain
						// dialog without logging out.
						msg = response.optString("msg");
						CommonDialog.onErrorCode(activity, msg==null?"":msg);
					}
				}
			};
			Response.ErrorListener errorListener = new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// Unlike the success path, mHandler is not messaged here.
					handler.sendEmptyMessage(12);
					CommonDialog.onRequsetError(activity);
					error.printStackTrace();
				}
			};

			// Empty body map; all parameters travel in the URL built by toUrl.
			Map<String, String> params = new HashMap<String, String>();
			CustomVolleyRequest customVolleyRequest = new CustomVolleyRequest(
					model.toUrl(),
					params, successListener,
					errorListener);
			// Every save creates a new queue on the root activity's application context and starts
			// it right after adding the request.
			RequestQueue mQueue = Volley.getInstance().newRequestQueue(
					KNPlatform.getInstance().getRootActivity()
							.getApplicationContext());
			mQueue.add(customVolleyRequest);
			mQueue.start();
		}
	}
	
	/**
	 * Null until createView has run.
	 */
	public RelativeLayout getFrameBound(){
		return frameBound;
	}
}
