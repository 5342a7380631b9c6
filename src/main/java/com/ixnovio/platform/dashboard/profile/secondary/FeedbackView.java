/*
 * Builds a dashboard screen where the user types feedback, can attach one picked file, and posts
 * both to the server. The constructor caches layout metrics from the activity, and createView must
 * run before getFrameBound returns anything but null. The camera button stores the picked file in
 * body, which submitFeedback later attaches. The save button checks the text length before calling
 * submitFeedback, which sends message 11 to the handler before the request and 12 when it ends,
 * and returns to the profile view on success.
 */
package com.ixnovio.platform.dashboard.profile.secondary;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.android.volley.RequestQueue;
import com.ixnovio.platform.android.volley.Response.ErrorListener;
import com.ixnovio.platform.android.volley.Response.Listener;
import com.ixnovio.platform.android.volley.VolleyError;
import com.ixnovio.platform.android.volley.toolbox.Volley;
import com.ixnovio.platform.dashboard.activity.KNPlatformDashboardActivity;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.LYPlatformAnalytics;
import com.ixnovio.platform.helper.PreferenceUtils;
import com.ixnovio.platform.helper.http.MultipartRequest;
import com.ixnovio.platform.helper.ui.CommonDialog;
import com.ixnovio.platform.helper.ui.CustomButton;
import com.ixnovio.platform.helper.ui.StatefulView;
import com.ixnovio.platform.helper.ui.UIUtils;
import com.ixnovio.platform.login.LoginController;
import com.ixnovio.platform.login.infoupload.InfoUploadController;
import com.ixnovio.platform.resource.KNPlatformResource;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

public class FeedbackView {
	private final static String TAG = "CNFeedbackView";
	private RelativeLayout frameBound;

	private KNPlatformDashboardActivity activity;
	
	private boolean isLandscape;
	private int width_;
	private int height_;
	/**
	 * Horizontal sizes and offsets are multiplied by scale_w and vertical ones by scale_h, while
	 * square elements pick one factor by orientation.
	 */
	private float scale_w;
	private float scale_h;
	private Handler handler;
	
	private EditText feedback;
	/**
	 * File chosen through the camera button; null until one is picked, and each pick replaces the
	 * last. submitFeedback attaches it only when it is non-null.
	 */
	private File body;
	private ImageView camera;
	
	/**
	 * Each construction logs the "enter_feedback" analytics event, even if the screen is later
	 * left without sending anything.
	 */
	public FeedbackView(KNPlatformDashboardActivity activity,Handler handler){
		this.activity = activity;
		this.handler = handler;
		this.isLandscape = activity.isLandscape();
		this.width_ = activity.getContentWidth();
		this.height_ = activity.getContentHeight();
		this.scale_w = activity.getWidthScale();
		this.scale_h = activity.getHeightScale();
		LYPlatformAnalytics.onEvent(activity, "enter_feedback", null);
	}
	
	public RelativeLayout getFrameBound(){
		return this.frameBound;
	}
	
	/**
	 * Creates the root layout at the full content size and fills it; until this runs, frameBound
	 * is null and buildFeedbackView would fail on it.
	 */
	public void createView(){
		this.frameBound = new RelativeLayout(activity);
		LayoutParams frameBoundParams = new LayoutParams(width_,height_);
		this.frameBound.setLayoutParams(frameBoundParams);
		
		buildFeedbackView();
	}
	
	public void buildFeedbackView(){
		activity.getBackView().setVisibility(View.VISIBLE);
		int title_h = (int)(28 * scale_h);
		int title_w = (int)(155 * scale_h);
		int container_w = (int)(width_ - 40 * scale_w);
		// The container leaves 205 scaled px of height for the title above and the save button
		// below, so with height_ 800 and scale_h 1.0 it is 595 tall.
		int container_h = height_ - (int) (205 * scale_h);
		
		int done_w = (int) (width_ - 40 * scale_w);
		int done_h = (int) (100 * scale_h);
		
		// Landscape scales the square camera by height and portrait by width, keeping it square
		// either way.
		int camera_w = isLandscape ? (int) (80 * scale_h) : (int) (80 * scale_w);
		int camera_h = camera_w;
		
		int edit_w = container_w - (int) (40 * scale_w);
		// The edit box fills the container minus its top margin, gaps and the camera row: with
		// container_h 595, scale_h 1.0 and camera_h 80 it is 595 - 50 - 80 = 465.
		int edit_h = (int) (container_h - 50 * scale_h - camera_h);
		int word_px = (int) (UIUtils.MEDIUM_TEXT_SIZE * scale_h);
		
		RelativeLayout container = new RelativeLayout(activity);
		container.setBackgroundDrawable(UIUtils.getRoundCornerBackground(true, true, true, true, 5 * (isLandscape ? scale_h : scale_w), UIUtils.CN_BG_GRAY, UIUtils.CN_BG_GRAY, 1));
		LayoutParams containerParams = new LayoutParams(container_w,container_h);
		containerParams.topMargin = (int) (80 * scale_h);
		containerParams.leftMargin = (int) (20 * scale_w);
		
		TextView title = new TextView(activity);
		title.setText(KNPlatformResource.getInstance().getString(activity, "k9_dashbaord_profile_feedback"));
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX,UIUtils.SMALL_TEXT_SIZE * scale_h);
		title.setTextColor(UIUtils.CONNECT_ACCOUNT_COLOR);
		title.getPaint().setFakeBoldText(true);
		LayoutParams titleParams = new LayoutParams(title_w,title_h);
		titleParams.topMargin = (int) (24 * scale_h);
		titleParams.leftMargin = (int) (40 * scale_w);
		frameBound.addView(title, titleParams);
		
		feedback = new EditText(activity);
		feedback.setHint(KNPlatformResource.getInstance().getString(activity, "k9_feedback_hint_text"));
		feedback.setHintTextColor(UIUtils.HINT_COLOR);
		feedback.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(activity, "k9_edit_box"));
		feedback.setGravity(Gravity.TOP|Gravity.LEFT);
		feedback.setTextColor(UIUtils.TEXT_COLOR);
		feedback.setTextSize(TypedValue.COMPLEX_UNIT_PX,word_px);
		feedback.setPadding((int)(20 * scale_w), (int)(20 * scale_h), 0, 0);
		
		LayoutParams editParams = new LayoutParams(edit_w,edit_h);
		editParams.topMargin = (int) (20 * scale_h);
		editParams.leftMargin = (int) (20 * scale_w);
		container.addView(feedback, editParams);
		
		camera = new ImageView(activity);
		LayoutParams cameraParams = new LayoutParams(camera_w,camera_h);
		// Places the camera 10 scaled px below the bottom edge of the edit box, so its position
		// follows edit_h.
		cameraParams.topMargin = (int) (editParams.topMargin + edit_h + 10 * scale_h);
		cameraParams.leftMargin = (int) (20 * scale_w);
		// Passes StatefulView the normal drawable followed by the pressed drawable twice, sized to
		// the camera.
		Integer[] mResIds = {KNPlatformResource.getInstance().getDrawableResourceId(activity, "k9_dashboard_feedback_camera"), 
				KNPlatformResource.getInstance().getDrawableResourceId(activity, "k9_dashboard_feedback_camera_pressed"),
				KNPlatformResource.getInstance().getDrawableResourceId(activity, "k9_dashboard_feedback_camera_pressed")};
		Drawable cameraDrawable = new StatefulView(activity).setbg(mResIds, camera_w, camera_h);
		camera.setBackgroundDrawable(cameraDrawable);

		camera.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The listener only records the returned file. Nothing is uploaded until save is
				// pressed.
				InfoUploadController.getInstance().editAvatar(activity, camera, camera_h, false,new InfoUploadController.AvatarUpdateListener() {

					@Override
					public void onAvatarUpdate(File f) {
						body = f;
					}
				});
			}
		});
		container.addView(camera, cameraParams);

		CustomButton done = new CustomButton(activity);
		done.setText(KNPlatformResource.getInstance().getString(activity, "k9_dashboard_save"));
		done.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.LARGE_TEXT_SIZE * scale_h);
		done.getPaint().setFakeBoldText(true);
		
		UIUtils.setRoundCornerBackgroundDrawable(done,isLandscape,scale_w,scale_h
				,UIUtils.BUTTON_RADIUS_LARGE,UIUtils.BUTTON_RADIUS_SMALL,UIUtils.SEND_BG_COLOR
				,UIUtils.BUTTON_STROKE_LARGE,UIUtils.BUTTON_STROKE_SMALL);
		
		OnClickListener listener = new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				String text = feedback.getText().toString();
				String trimText = text.trim();
				// The checks run in order: empty or whitespace-only text, then 1 to 4 characters,
				// then 512 or more. Lengths use the untrimmed text, so "hi" is too short, while "
				// hi  " (5 chars) passes. 511 characters are sent and 512 are rejected.
				if(text.length() == 0 || TextUtils.isEmpty(trimText)){
					Toast.makeText(activity, KNPlatformResource.getInstance().getString(activity, "k9_feedback_empty_text"), Toast.LENGTH_LONG).show();
				}else if(text.length() <= 4 && text.length()>0){
					Toast.makeText(activity, KNPlatformResource.getInstance().getString(activity, "k9_feedback_too_short_text"), Toast.LENGTH_LONG).show();
				}else if(text.length() >= 512){
					Toast.makeText(activity, KNPlatformResource.getInstance().getString(activity, "k9_feedback_too_long_text"), Toast.LENGTH_LONG).show();
				}else{
					submitFeedback();
				}
			}
		};
		done.setOnClickListener(listener);
		LayoutParams doneParams = new LayoutParams(done_w,done_h);
		doneParams.leftMargin = (int) (20 * scale_w);
		// Pins the button 120 scaled px above the bottom, so a 100 px button leaves 20 px beneath
		// it.
		doneParams.topMargin = (int) (height_ - 120 * scale_h);
		
		frameBound.addView(container,containerParams);
		frameBound.addView(done,doneParams);
		// Replaces any earlier click listener on the shared back view, so back from this screen
		// always returns to the profile view.
		activity.getBackView().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				activity.setToProfileView();
			}
		});
		
	}


	/**
	 * Checks the text again because the method is public and may be called without the save
	 * button's validation. With empty text nothing is sent and the handler gets no message.
	 */
	public void submitFeedback(){
		FeedbackModel model;
		String text = feedback.getText().toString();
		if(!TextUtils.isEmpty(text)){
			model = new FeedbackModel();
			model.setBasicParams();
			// A missing user id or token falls back to "", and the request is still sent.
			String uid = PreferenceUtils.loadString(activity, "user_id", "");
			String token = PreferenceUtils.loadString(activity, "login_token", "");
			model.setUid(uid);
			model.setToken(token);
			// Every path after this sends message 12 once: either the error listener or the
			// response listener runs.
			handler.sendEmptyMessage(11);
			KLog.d(TAG, model.toUrl());
			ErrorListener errorListener = new ErrorListener(){
				@Override
				public void onErrorResponse(VolleyError error) {
					handler.sendEmptyMessage(12);
					CommonDialog.onRequsetError(activity);
					error.printStackTrace();
				}
			};
			// This local map shadows the EditText field inside this method. The text is
			// percent-encoded with Uri.encode and sent as the "content" form field.
			HashMap<String,String> feedback = new HashMap<String,String>();
			feedback.put("content", Uri.encode(text, "UTF-8"));
			MultipartRequest request = new MultipartRequest(model.toUrl(),new Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					handler.sendEmptyMessage(12);
					KLog.d(TAG, response.toString());
					// A reply without an "error" key is treated as a server error. Codes 1 to 19
					// show the message and log out when the dialog calls back. 0 is success. Any
					// other code, including negatives and 20 and above, shows the server message
					// or "".
					if(!response.has("error")){
						CommonDialog.onServerError(activity);
					}else{
						int error = response.optInt("error");
						if(error>0 && error <20){
							String msg = response.optString("msg");
							CommonDialog.onErrorCodeWithCallback(activity, msg, new CommonDialog.CommonDialogCallback() {
								@Override
								public void callback() {
									LoginController.getInstance().logout(activity, handler);
								}
							}, false);
						}else{
							String message = response.optString("msg"); 
							switch(error){
								case 0:
									LYPlatformAnalytics.onEvent(activity, "send_feedback", null);
									Toast.makeText(activity, KNPlatformResource.getInstance().getString(activity, "k9_feedback_succeed_text"), Toast.LENGTH_SHORT).show();
									activity.setToProfileView();
									break;
								default:
									CommonDialog.onErrorCode(activity, TextUtils.isEmpty(message) ? "" : message);
									break;
							}
						}
					}
				}
			}, errorListener,(null == body) ? null : new File[]{body}, feedback);
			// Each submission builds its own queue on the root activity's application context,
			// then adds the request and starts the queue.
			RequestQueue mQueue = Volley.getInstance().newRequestQueue(KNPlatform.getInstance().getRootActivity().getApplicationContext());
			mQueue.add(request);
			mQueue.start();
		}
	}
}
