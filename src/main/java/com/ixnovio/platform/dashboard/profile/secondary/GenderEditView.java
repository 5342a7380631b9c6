/*
 * Builds a dashboard screen where the user picks a gender from a radio group and saves it. The
 * constructor takes the current gender index used to preselect the group, and createView must run
 * before getFrameBound returns anything but null. resetGender reads the selected index, sends it
 * with the stored id and token, and uses handler messages 11 and 12 around the request. On success
 * it pushes the new index into the activity's profile view and switches back to it.
 */
package com.ixnovio.platform.dashboard.profile.secondary;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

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
import com.ixnovio.platform.helper.http.CustomVolleyRequest;
import com.ixnovio.platform.helper.ui.CommonDialog;
import com.ixnovio.platform.helper.ui.CustomButton;
import com.ixnovio.platform.helper.ui.CustomRadioGroup;
import com.ixnovio.platform.helper.ui.UIUtils;
import com.ixnovio.platform.login.LoginController;
import com.ixnovio.platform.resource.KNPlatformResource;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GenderEditView {
	private final static String TAG = "CNGenderEditView";
	private RelativeLayout frameBound;

	private KNPlatformDashboardActivity activity;
	
	private boolean isLandscape;
	private int width_;
	private int height_;
	private float scale_w;
	private float scale_h;
	private Handler handler;
	
	private CustomRadioGroup group;
	private RelativeLayout hint;
	/**
	 * Index preselected in the radio group; a value of 0 checks index 0.
	 */
	private int gender;
	
	public GenderEditView(KNPlatformDashboardActivity activity,Handler handler,int gender){
		this.activity = activity;
		this.handler = handler;
		this.gender = gender;
		this.isLandscape = activity.isLandscape();
		this.width_ = activity.getContentWidth();
		this.height_ = activity.getContentHeight();
		this.scale_w = activity.getWidthScale();
		this.scale_h = activity.getHeightScale();
	}
	
	public RelativeLayout getFrameBound(){
		return this.frameBound;
	}
	
	public void createView(){
		this.frameBound = new RelativeLayout(activity);
		LayoutParams frameBoundParams = new LayoutParams(width_,height_);
		this.frameBound.setLayoutParams(frameBoundParams);
		
		buildGenderView();
	}
	
	private void buildGenderView(){
		activity.getBackView().setVisibility(View.VISIBLE);
		int top_h = (int)(242 * scale_h);
		int title_h = (int)(32 * scale_h);
		int container_w = (int)(width_ - 40 * scale_w);
		// Same container geometry as the feedback screen: 205 scaled px are left for the title and
		// the save button.
		int container_h = height_ - (int) (205 * scale_h);
		int done_w = (int) (width_ - 40 * scale_w);
		int done_h = (int) (100 * scale_h);
		int radio_w = container_w;
		int radio_h = (int) (80 * scale_h);
		int hint_w = container_w;
		int hint_h = (int) (120 * scale_h);
		
		int hint_image_w = isLandscape ? (int) (30 * scale_h) : (int) (30 * scale_w);
		int hint_image_h = hint_image_w;
		int hint_image_p = (int) (10 * scale_w);
		
		int error_px = (int) (UIUtils.SMALL_TEXT_SIZE * scale_h);
		
		RelativeLayout container = new RelativeLayout(activity);
		container.setBackgroundDrawable(UIUtils.getRoundCornerBackground(true, true, true, true, 5 * (isLandscape ? scale_h : scale_w), UIUtils.CN_BG_GRAY, UIUtils.CN_BG_GRAY, 1));
		LayoutParams containerParams = new LayoutParams(container_w,container_h);
		containerParams.topMargin = (int) (80 * scale_h);
		containerParams.leftMargin = (int) (20 * scale_w);
		
		TextView title = new TextView(activity);
		title.setText(KNPlatformResource.getInstance().getString(activity, "k9_reset_gender_label_text"));
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX,UIUtils.MEDIUM_TEXT_SIZE * scale_h);
		title.setTextColor(UIUtils.CONNECT_ACCOUNT_COLOR);
		title.getPaint().setFakeBoldText(true);
		LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		titleParams.topMargin = (int) (20 * scale_h);
		titleParams.leftMargin = (int) (40 * scale_w);
		frameBound.addView(title, titleParams);
		
		LayoutParams groupParams = new LayoutParams(radio_w,radio_h);
		groupParams.leftMargin = (int) (20 * scale_w);
		groupParams.topMargin = (int) (20 * scale_h);
		group = new CustomRadioGroup(activity,radio_w,radio_h,false);
		// Both branches pass the stored index through, so the checked button always matches the
		// constructor argument.
		if(gender != 0){
			group.setCheckedButton(gender);
		}else{
			group.setCheckedButton(0);
		}
		container.addView(group,groupParams);
		
		hint = new RelativeLayout(activity);
		LayoutParams hintParams = new LayoutParams(hint_w,hint_h);
		// The radio group sits at 20 and is 80 tall, so with scale_h 1.0 it ends at 100. The hint
		// starts at 120, leaving a 20 px gap.
		hintParams.topMargin = (int) (120 * scale_h);
		hintParams.leftMargin = (int) (20 * scale_w);
		
		LayoutParams hintImageParams = new LayoutParams(hint_image_w,hint_image_h);
		hintImageParams.leftMargin = hint_image_p;
		hintImageParams.topMargin = 0;
		ImageView hintImage = new ImageView(activity);
		hintImage.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(activity, "k9_login_tips_icon"));
		hint.addView(hintImage,hintImageParams);
		
		TextView tipsTextView = new TextView(activity);
		tipsTextView.setText(KNPlatformResource.getInstance().getString(activity, "k9_reset_gender_tips_text"));
		tipsTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,error_px);
		tipsTextView.setGravity(Gravity.LEFT|Gravity.TOP);
		tipsTextView.setBackgroundColor(0x00000000);
		LayoutParams tipsTextParams = new LayoutParams((int) (hint_w -hint_image_w- 20 * scale_w),hint_h);
		// The icon starts 10 scaled px in, so with scale_w 1.0 and a 30 px icon it spans 10 to 40
		// and the text starts at 60.
		tipsTextParams.leftMargin = (int) (30 * scale_w + hint_image_w);
		tipsTextParams.topMargin = 0;
		hint.addView(tipsTextView,tipsTextParams);
		
		container.addView(hint,hintParams);
		
		LayoutParams doneParams = new LayoutParams(done_w,done_h);
		doneParams.leftMargin = (int) (20 * scale_w);
		doneParams.topMargin = (int) (height_ - 120 * scale_h);
		CustomButton done = new CustomButton(activity);
		done.setText(KNPlatformResource.getInstance().getString(activity, "k9_dashboard_save"));
		done.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.LARGE_TEXT_SIZE * scale_h);
		done.getPaint().setFakeBoldText(true);
		
		UIUtils.setRoundCornerBackgroundDrawable(done,isLandscape,scale_w,scale_h
				,UIUtils.BUTTON_RADIUS_LARGE,UIUtils.BUTTON_RADIUS_SMALL,UIUtils.SEND_BG_COLOR
				,UIUtils.BUTTON_STROKE_LARGE,UIUtils.BUTTON_STROKE_SMALL);
		done.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				resetGender();
			}
		});
		
		frameBound.addView(container,containerParams);
		frameBound.addView(done,doneParams);
		
		// Replaces any earlier listener on the shared back view, so back returns to the profile
		// view.
		activity.getBackView().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				activity.setToProfileView();
			}
		});
	}

	
	public void resetGender(){
		GenderEditModel model = new GenderEditModel();
		model.setBasicParams();
		String uid = PreferenceUtils.loadString(activity, "user_id", "");
		String token = PreferenceUtils.loadString(activity, "login_token", "");
		// The sex value is the group's index at the moment save is pressed, not the constructor's
		// gender.
		model.setSex(group.getIndex());
		model.setUid(uid);
		model.setToken(token);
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
		// The params map is empty because every value travels in the URL path built by toUrl.
		Map<String,String> params = new HashMap<String,String>();
		CustomVolleyRequest request = new CustomVolleyRequest(model.toUrl(),params,new Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				handler.sendEmptyMessage(12);
				KLog.d(TAG, response.toString());
				if(!response.has("error")){
					CommonDialog.onServerError(activity);
				}else{
					// The codes branch as in feedback: 1 to 19 log out after the dialog, 0
					// succeeds, and any other value shows the message or "". A missing "error" key
					// means a server error.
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
								LYPlatformAnalytics.onEvent(activity, "update_gender", null);
								// The preference is overwritten only when the reply carries a
								// non-empty thumb, so an older value stays otherwise.
								String thumb = response.optString("thumb");
								if(!TextUtils.isEmpty(thumb)){
									PreferenceUtils.saveString(activity, "thumb", thumb);
								}
								Intent data = new Intent();
								// Sends the profile view the index that was actually sent, under
								// the "Gender" key, before switching to it and forcing a redraw.
								data.putExtra("gender", model.getSex());
								activity.cnProfileView.updateView("Gender", data);
								activity.setToProfileView();
								activity.cnProfileView.getFrameBound().invalidate();
								break;
							default:
								CommonDialog.onErrorCode(activity, TextUtils.isEmpty(message) ? "" : message);
								break;
						}
					}
				}
			}
		}, errorListener);
		// Each save builds its own request queue on the root activity's application context, then
		// adds and starts it.
		RequestQueue mQueue = Volley.getInstance().newRequestQueue(KNPlatform.getInstance().getRootActivity().getApplicationContext());
		mQueue.add(request);
		mQueue.start();
	}
	
}
