/*
 * Builds, in code, the nickname, gender and avatar form as a square rounded frame sized from the
 * shorter screen side. The caller runs createView and then adds getFrameBound with getParams to
 * its layout. The form reads and writes the controller's shared model: the text field fills the
 * nickname, the radio group sets the gender, and tapping the avatar starts editAvatar. Next
 * uploads the full profile when the nickname is non-empty. The controller's model must be set
 * first, since addTitleBar and buildInfoUploadView read it without null checks.
 */
package com.ixnovio.platform.login.infoupload;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnovio.channel.helper.KCLog;
import com.ixnovio.platform.KNInitConfiguration;
import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.android.volley.RequestQueue;
import com.ixnovio.platform.android.volley.toolbox.ImageLoader;
import com.ixnovio.platform.android.volley.toolbox.Volley;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.ui.CustomButton;
import com.ixnovio.platform.helper.ui.CustomImageListener;
import com.ixnovio.platform.helper.ui.CustomRadioGroup;
import com.ixnovio.platform.helper.ui.LruImageCache;
import com.ixnovio.platform.helper.ui.UIUtils;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.resource.KNPlatformResource;

import java.io.File;

public class InfoUploadView {
	private static final String TAG="InfoUploadView";
	private Activity context;
	private EditText nameEdit;
	private CustomButton next;
	private Handler handler;
	/**
	 * Ratios of the screen to a 1136×640 reference in landscape or 640×1136 in portrait, set by
	 * getDefaultWidth.
	 */
	private float scale_w, scale_h;
	private int screenWidth;
	private boolean isLandscape, isAvatarSet;
	/**
	 * Zero until calculateSize runs; height_ then equals width_.
	 */
	private int width_ = 0;
	private int height_ = 0;
	/**
	 * Fraction of the shorter screen side the frame takes, e.g. 1080 px × 0.9375 gives 1012.
	 */
	private double MAX_FRAME_WIDTH_RATE = 0.9375;
	private RelativeLayout frameBound;
	private RelativeLayout.LayoutParams frameBoundParams;
	/**
	 * Static, so the most recent createView replaces the avatar view that every instance's radio
	 * group and click listener use.
	 */
	private static ImageView profile;
	
	public InfoUploadView(Context context, Handler handler){
		// The cast throws if a non-Activity context is passed.
		this.context = (Activity)context;
		this.handler = handler;
	}
	
	public RelativeLayout getFrameBound(){
		return frameBound;
	}
	
	public RelativeLayout.LayoutParams getParams(){
		return frameBoundParams;
	}
	
	public void createView(){
		calculateSize();
		frameBound = new RelativeLayout(context);
		frameBoundParams = new RelativeLayout.LayoutParams(width_, height_);
		frameBound.setBackgroundDrawable(
				UIUtils.getRoundCornerBackground(true, true, true, true, 10, KNInitConfiguration.bgColor, KNInitConfiguration.bgColor, UIUtils.STROKE_WIDTH));
		
		// Without the fullscreen flag, the visible frame's top is subtracted before centering
		// vertically. For example, decor height 1920, frame.top 63 and frame height 1012 give
		// (1920−63−1012)/2 = 422.
		boolean fullScreen = (context.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    	Rect frame = new Rect();
    	context.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
    	int topMargin = 0;
    	if(fullScreen)
    		topMargin = 0;
    	else
    		topMargin = (int) (frame.top);
    	
		// For example, width_ 1012 gives a left margin of 50.
		int leftMargin = (int) (width_/20f);
		int top = (int) (context.getWindow().getDecorView().getMeasuredHeight()-topMargin-height_)/2;
		frameBoundParams.leftMargin = leftMargin;
		frameBoundParams.topMargin = top;
		
		// Order matters: addTitleBar creates profile and addNextButton creates next before
		// buildInfoUploadView and the listeners below use them.
		addTitleBar();
		
		addNextButton();
		
		buildInfoUploadView();
		
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty nickname makes the tap do nothing; whitespace-only text still passes.
				if(!TextUtils.isEmpty(nameEdit.getText().toString())){
					InfoUploadController.getInstance().getModel().setNickname(nameEdit.getText().toString());
					InfoUploadController.getInstance().uploadUserInfo(context, handler, false);
				}
			}
		});
		profile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				InfoUploadController.getInstance().editAvatar(context, profile,
						(int)(width_*13/60f), true, new InfoUploadController.AvatarUpdateListener() {
					@Override
					public void onAvatarUpdate(File body) {
						// Marks the avatar as user-chosen so gender changes no longer swap in a
						// default picture.
						isAvatarSet = true;
					}
				});
			}
		});
	}
	
	private void addTitleBar(){
		// Camera icon at 1/20 of the frame, pinned to the avatar's bottom-right corner inside the
		// border.
		int camera_w = (int)(width_/20f);
		int camera_h = (int)(height_/20f);
		
		// The border box is two strokes wider than the avatar, which is offset by one stroke on
		// each side.
		int profile_mw = (int)(width_*13/60f)+UIUtils.STROKE_WIDTH*2;
		int profile_mh = (int)(height_*13/60f)+UIUtils.STROKE_WIDTH*2;
		int profile_w = (int)(width_*130/600f);
		int profile_h = (int)(height_*130/600f);
		
		RelativeLayout.LayoutParams ppl = new RelativeLayout.LayoutParams(profile_mw,profile_mh);
		ppl.topMargin = (int)(height_/12f);
		ppl.leftMargin = (int)(width_*7/120f);
		RelativeLayout profileMargin = new RelativeLayout(context);
		profileMargin.setBackgroundDrawable(
				UIUtils.getRoundCornerBackground(false, false, false, false, 0, KNInitConfiguration.bgColor, UIUtils.BG_WHITE, UIUtils.STROKE_WIDTH));
		
		RelativeLayout.LayoutParams ppnl = new RelativeLayout.LayoutParams(profile_w, profile_h);
		ppnl.topMargin = ppl.topMargin+UIUtils.STROKE_WIDTH;
		ppnl.leftMargin = ppl.leftMargin+UIUtils.STROKE_WIDTH;
		RelativeLayout.LayoutParams camerapl = new RelativeLayout.LayoutParams(camera_w, camera_h);
		// For example, width_ 1000 and stroke 2 give a top of 83 + 216 + 2 − 50 = 251.
		camerapl.topMargin = ppl.topMargin+profile_h+UIUtils.STROKE_WIDTH-camera_h;
		camerapl.leftMargin = ppl.leftMargin+profile_w+UIUtils.STROKE_WIDTH-camera_w;
		profile = new ImageView(context);
		// The default picture follows the model's gender and is also passed twice to the remote
		// image listener.
		String gender = "k9_avatar_na_pic";
		InfoUploadModel model = InfoUploadController.getInstance().getModel();
		if(model.getGender()!=null){
			if(model.getGender()==InfoUploadModel.GENDER.MALE)
				gender = "k9_avatar_male_pic";
			else if(model.getGender()==InfoUploadModel.GENDER.FEMALE)
				gender = "k9_avatar_female_pic";
		}
		KLog.d(TAG, model.getAvatarUrl()+"===");
		// With an avatar URL, the image loads at avatar size through the shared LRU cache;
		// otherwise the default picture is shown at once.
		if(model.getAvatarUrl()!=null){
			CustomImageListener listener=new CustomImageListener(profile,
	        		KNPlatformResource.getInstance().getDrawableResourceId(context, gender),
	        		KNPlatformResource.getInstance().getDrawableResourceId(context, gender), 1);
	    	    RequestQueue mQueue = Volley.getInstance().newRequestQueue(KNPlatform.getInstance().getRootActivity().getApplicationContext());
	    	    ImageLoader imageLoader = new ImageLoader(mQueue,
	        		LruImageCache.getInstance());
	    	    imageLoader.get(InfoUploadController.getInstance().getModel().getAvatarUrl(), listener,profile_w,profile_h);
	    	    KCLog.e("test","url:"+InfoUploadController.getInstance().getModel().getAvatarUrl());
		}else{
			profile.setImageResource(KNPlatformResource.getInstance().getDrawableResourceId(context, gender));
		}
		ImageView camera = new ImageView(context);
		camera.setImageResource(KNPlatformResource.getInstance().getDrawableResourceId(context, "k9_avatar_camera"));
		
		frameBound.addView(profileMargin, ppl);
		frameBound.addView(profile, ppnl);
		frameBound.addView(camera, camerapl);
	}
	
	private void addNextButton(){
		int width = (int)(width_*53/60f);
		int height = (int)(height_*2/15f);
		// Places the button's bottom 7/120 of the frame above the frame's bottom; for height_ 1000
		// the button is 133 high and its top is 1000 − 133 − 58 = 809.
		int topMargin = height_-height-(int)(height_*7/120f);
		int leftMargin = (int)(width_*7/120f);
		RelativeLayout.LayoutParams pl = new RelativeLayout.LayoutParams(width, height);
		pl.topMargin = topMargin;
		pl.leftMargin = leftMargin;
		next = new CustomButton(context);
		next.setText(KNPlatformResource.getInstance().getString(context, "k9_next_button"));
		// Text size follows the vertical scale factor.
		next.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.LARGE_TEXT_SIZE*scale_h);
		next.getPaint().setFakeBoldText(true);
		UIUtils.setRoundCornerBackgroundDrawable(next, isLandscape, scale_w, scale_h, UIUtils.BUTTON_RADIUS_LARGE, 
				UIUtils.BUTTON_RADIUS_SMALL, UIUtils.SEND_BG_COLOR, UIUtils.BUTTON_STROKE_LARGE,UIUtils.BUTTON_STROKE_SMALL);
		frameBound.addView(next, pl);
	}
	
	private void buildInfoUploadView(){
		// An existing avatar URL counts as a set avatar, so the initial gender selection will not
		// overwrite it.
		if(InfoUploadController.getInstance().getModel()!=null&&
				!TextUtils.isEmpty(InfoUploadController.getInstance().getModel().getAvatarUrl()))
			isAvatarSet = true;
		int width = (int)(width_*53/60f);
		int height = (int)(height_*2/15f);
		int name_text_w = (int)(width_*144/600f);
		int name_text_h = (int)(height_*2/15f);
		int radio_w = (int)(width_*53/60f);
		int radio_h = (int)(height_*3/20f);
		int word_h = (int)(height_/20f);
		RelativeLayout.LayoutParams pl = new RelativeLayout.LayoutParams(width, height);
		pl.topMargin = (int)(height_*23/60f);
		pl.leftMargin = (int)(width_*7/120f);
		LinearLayout infoUpload = new LinearLayout(context);
		infoUpload.setBackgroundDrawable(UIUtils.getRoundCornerBackground(
				true, true, true, true, 10, 0, UIUtils.BG_WHITE, UIUtils.STROKE_WIDTH));
		infoUpload.setOrientation(LinearLayout.HORIZONTAL);
		TextView name = new TextView(context);
		name.setBackgroundColor(0);
		name.setWidth(name_text_w);
		name.setHeight(name_text_h);
		String nameText = KNPlatformResource.getInstance().getString(context, "k9_info_upload_name_text");
		name.setText(nameText);
		name.setTextColor(UIUtils.BG_WHITE);
		name.setGravity(Gravity.CENTER);
		name.setTextSize(TypedValue.COMPLEX_UNIT_PX, word_h);
		nameEdit = new EditText(context);
		// The edit field takes the row width left after the label.
		nameEdit.setWidth(width-name_text_w);
		nameEdit.setHeight(height);
		if(!TextUtils.isEmpty(InfoUploadController.getInstance().getModel().getNickname()))
			nameEdit.setText(InfoUploadController.getInstance().getModel().getNickname());
		nameEdit.setBackgroundColor(0);
		nameEdit.setTextColor(UIUtils.BG_WHITE);
		nameEdit.setGravity(Gravity.CENTER_VERTICAL);
		nameEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, word_h);
		nameEdit.setSingleLine();
		// Hint from VariableManager's nickname, or empty when that is null.
		nameEdit.setHint(VariableManager.getInstance().getNickname()==null?"":VariableManager.getInstance().getNickname());
		nameEdit.setHintTextColor(UIUtils.HINT_COLOR);
		nameEdit.setPadding(0, 0, 0, 0);
		infoUpload.addView(name);
		infoUpload.addView(nameEdit);
		
		RelativeLayout.LayoutParams pl1 = new RelativeLayout.LayoutParams(radio_w, radio_h);
		pl1.leftMargin = (int)(width_*7/120f);
		pl1.topMargin = (int)(height_*8/15f);
		// Overriding setCheckedButton makes every selection, including the initial one below,
		// store the gender in the model and refresh the default avatar.
		CustomRadioGroup group = new CustomRadioGroup(context, radio_w, radio_h, true){
			@Override
			public void setCheckedButton(int buttonId){
				super.setCheckedButton(buttonId);
				InfoUploadModel.GENDER gender;
				// button index follows the GENDER ordinal: 1 male, 2 female, otherwise unspecified
				switch (buttonId) {
				case 1:
					gender = InfoUploadModel.GENDER.MALE;
					if(!isAvatarSet)
						profile.setImageResource(KNPlatformResource.getInstance().getDrawableResourceId(context, "k9_avatar_male_pic"));
					break;
				case 2:
					gender = InfoUploadModel.GENDER.FEMALE;
					if(!isAvatarSet)
						profile.setImageResource(KNPlatformResource.getInstance().getDrawableResourceId(context, "k9_avatar_female_pic"));
					break;
				default:
					gender = InfoUploadModel.GENDER.OTHER;
					if(!isAvatarSet)
						profile.setImageResource(KNPlatformResource.getInstance().getDrawableResourceId(context, "k9_avatar_na_pic"));
					break;
				}
				InfoUploadController.getInstance().getModel().setGender(gender);
			}
		};
		// A null gender selects button 0, which reaches the default branch and stores OTHER, so
		// the model's gender is never null after building.
		if(InfoUploadController.getInstance().getModel().getGender()!=null){
			group.setCheckedButton(InfoUploadController.getInstance().getModel().getGender().ordinal());
		}else{
			group.setCheckedButton(0);
		}
		
		frameBound.addView(infoUpload,pl);
		frameBound.addView(group, pl1);
	}
	
	private void calculateSize() {
    	// Sizes are computed once per instance, and the frame is square.
    	if (width_ == 0){
    		width_ = getDefaultWidth();
    		height_ = width_;
    	}
    }
	
	public int getDefaultWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The shorter side sets the frame size, and orientation comes from comparing the sides.
		// For example, 1920×1080 is landscape with scale_w 1920/1136 ≈ 1.69, scale_h 1080/640 ≈
		// 1.69 and a frame width of 1080 × 0.9375 = 1012.
		screenWidth = dm.heightPixels < dm.widthPixels ? dm.heightPixels : dm.widthPixels;
		if(dm.heightPixels < dm.widthPixels){
			scale_w = dm.widthPixels/1136f;
			scale_h = dm.heightPixels/640f;
			isLandscape = true;
		}else{
			scale_w = dm.widthPixels/640f;
			scale_h = dm.heightPixels/1136f;
			isLandscape = false;
		}
		return (int) (screenWidth * MAX_FRAME_WIDTH_RATE);
	}
}
