/*
 * Presents an error message named by a string resource in one of two ways. oncreate computes scale
 * factors from the display, then builds and shows its own dialog with a close button and a
 * single-line marquee message. onCreate(activity, dialog) instead builds a square panel sized from
 * the shorter screen side, stores its position in layout params and adds the message, leaving the
 * caller to read getLayout and getParams. setErrorMsg must be called before either build to change
 * the message.
 */
package com.ixnovio.platform.dashboard.toolset;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnovio.platform.helper.ui.CustomButton;
import com.ixnovio.platform.helper.ui.UIUtils;
import com.ixnovio.platform.resource.KNPlatformResource;

public class AndroidErrorDialog{
	private Activity context;
	/**
	 * A resource name, not text: oncreate resolves it as a string resource id and addButton as a
	 * string, so setErrorMsg must be given a resource name.
	 */
	private String errorMsg = "k9_toolset_android_error";
	/**
	 * Fraction of the shorter screen side used as the square panel's side in getDefaultWidth,
	 * computed in double as 0.9375.
	 */
	private double MAX_FRAME_WIDTH_RATE = 15.0 / 16;
	private RelativeLayout compressLayout;	
	private RelativeLayout.LayoutParams compressParams;	
	private int screenWidth;
	private int width_;
	private int height_;
	private Activity activity;
	private Dialog dialog;
	private float scale_w;
	private float scale_h;
	private boolean isLandscape;

	
	/**
	 * Sets both context and activity; oncreate() uses activity in init() and for the
	 * close button.
	 */
	public AndroidErrorDialog(Activity activity) {
		this.context = activity;
		this.activity = activity;
	}	
	
	/**
	 * Leaves context and activity null; oncreate needs both, while onCreate(activity, dialog)
	 * supplies activity itself.
	 */
	public AndroidErrorDialog() {
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	/**
	 * Computes scale factors, then builds and immediately shows a standalone dialog with a close
	 * button and the error text; it needs the activity from the one-argument constructor.
	 */
	public void oncreate(){
		init();
        dialog=new Dialog(context,KNPlatformResource.getInstance().getStyleResourceId(context, "CommonDialog"));
        compressLayout = new RelativeLayout(context);
        dialog.setContentView(compressLayout);
        WindowManager.LayoutParams lp=dialog.getWindow().getAttributes();
        // Sizes against a reference layout: on a 1334 by 750 landscape display both scales are 1
        // and the window is 601 by 366, while portrait uses 424 for height and swaps the factors.
        width_ = isLandscape? (int)(601*scale_w) : (int)(601*scale_h);
        height_ = isLandscape? (int)(366*scale_h) : (int)(424*scale_w);
        
        lp.width=width_;
        lp.height=height_;
        dialog.getWindow().setAttributes(lp);
		dialog.getWindow().setBackgroundDrawableResource(KNPlatformResource.getInstance().getDrawableResourceId(context,"new_k9_upgrade_bg"));
		// Touching outside dismisses the dialog, as does the close button.
		dialog.setCanceledOnTouchOutside(true);


		CustomButton close = new CustomButton(activity);
		close.setText(KNPlatformResource.getInstance().getString(activity, "k9_close_key_text"));
		close.setTextColor(UIUtils.BUTTON_COLOR_COMMONDAILOG_GREEN);
		close.setTextSize(TypedValue.COMPLEX_UNIT_PX, isLandscape? (int)(UIUtils.NEW_TEXT_SIZE_24 * scale_w) : (int)(UIUtils.NEW_TEXT_SIZE_24 * scale_h));
    	UIUtils.setRoundCornerBackgroundDrawable(close, isLandscape,  scale_w, scale_h, UIUtils.BUTTON_RADIUS_LARGE, UIUtils.BUTTON_RADIUS_SMALL, UIUtils.BUTTON_SOLID_COLOR, UIUtils.BUTTON_STROKE_LARGE, UIUtils.BUTTON_STROKE_SMALL);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		
		// Close button is 98 by 40 reference pixels, anchored to the top right corner by the rule
		// and margins below.
		RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(isLandscape? (int)(98*scale_w) : (int)(98*scale_h), isLandscape? (int)(40*scale_h) : (int)(40*scale_w));
		closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		closeParams.topMargin = isLandscape? (int)(16*scale_h) : (int)(16*scale_w);
		closeParams.rightMargin = isLandscape? (int)(30*scale_w) : (int)(30*scale_w);
		close.setLayoutParams(closeParams);
		compressLayout.addView(close, closeParams);

        

        final TextView pointTv = new TextView(context);
        pointTv.setGravity(Gravity.LEFT);
    	pointTv.setTextColor(Color.rgb(127, 210, 127));
    	// Message row spans the dialog width minus a 90-unit margin on each side and sits 130
    	// units from the top.
    	RelativeLayout.LayoutParams pointParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, isLandscape? (int)(170*scale_h) : (int)(170*scale_w) );
    	pointTv.setId(5061);
    	// setText receives a resource id here, so the TextView looks up the string itself.
    	pointTv.setText(KNPlatformResource.getInstance().getStringResourceId(context, errorMsg));
    	pointParams.leftMargin = isLandscape? (int)(90*scale_w) : (int)(90*scale_h);
    	pointParams.rightMargin = isLandscape? (int)(90*scale_w) : (int)(90*scale_h);
    	pointParams.topMargin = isLandscape? (int)(130*scale_h) : (int)(130*scale_w);
    	pointTv.setLayoutParams(pointParams);
    	pointTv.setEllipsize(TextUtils.TruncateAt.MARQUEE);
    	pointTv.setFocusable(true);
    	pointTv.setClickable(true);
    	pointTv.setLongClickable(true);
    	pointTv.setHorizontallyScrolling(true);
    	// Message text size follows scale_h alone in either orientation.
    	pointTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale_h * 45);
    	pointTv.setFocusableInTouchMode(true);
    	pointTv.setSingleLine(true);
    	compressLayout.addView(pointTv, pointParams);
		dialog.show();
	}
	
	/**
	 * Derives scale factors by comparing the display against a 1334 by 750 reference, counting it
	 * as landscape when height is below width; for example, 1920 by 1080 gives scale_w about 1.439
	 * and scale_h 1.44. A square screen counts as portrait.
	 */
	private void init() {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
    	int width = dm.widthPixels;
    	int height = dm.heightPixels;
		
        if(dm.heightPixels < dm.widthPixels){
        	scale_w = width / 1334.0f;
        	scale_h = height / 750.0f;
        	isLandscape = true;
        }else{
        	scale_w = width / 750.0f;
        	scale_h = height / 1334.0f;
        	isLandscape = false;
        }
	}



	/**
	 * Builds an embeddable square panel rather than showing a dialog: it sets activity, sizes the
	 * panel, computes its position in compressParams and adds the message, which callers then read
	 * through getLayout and getParams.
	 */
	public void onCreate(Activity activity, Dialog dialog){
        
		this.activity = activity;
		if(errorMsg != null){
			this.errorMsg = errorMsg;
		}
	    // Keeps any width_ and height_ already set, such as by an earlier oncreate call; otherwise
	    // it makes the panel square.
	    calculateSize();
	    
	    compressLayout = new RelativeLayout(activity);
	    compressParams = new RelativeLayout.LayoutParams(width_, height_);
	    compressLayout.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(activity,"new_k9_upgrade_bg"));
	    

        boolean fullScreen = ((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // Status bar height counts only when the window is not fullscreen.
        int statusBarHeight = (fullScreen ? 0 : frame.top);//状态栏高度
        
        // Left margin is a twentieth of the panel width, for example 50 for a 1012 px panel.
        int x_ = (int) (width_ / 20.0f);
        // Centers the panel vertically in the decor height left after the status bar, for example
        // (1920 - 60 - 1012) / 2 = 424.
        int y_  = (int)(activity.getWindow().getDecorView().getMeasuredHeight() - statusBarHeight - height_)/2;
        
        compressParams.leftMargin = x_;
        compressParams.topMargin = y_;
        
        addButton();
	}
	
	/**
	 * Places a close button a tenth of the panel wide and tall near the top right, at 7/120 and
	 * 103/120 of the panel width; a click dismisses the dialog field when it is set.
	 */
	private void addTitleBar() {
    	int width = (int) (width_ / 10.0f);
    	int height = (int) (height_ / 10.0f);
		
    	RelativeLayout.LayoutParams cancelParams = new RelativeLayout.LayoutParams(
				width, height);
		cancelParams.topMargin = (int) (width_ * 7 / 120.0f);
		cancelParams.leftMargin = (int) (width_ * 103 / 120.0f);
	
	    CustomButton cancelView = new CustomButton(activity);
		cancelView.setText(KNPlatformResource.getInstance().getString(activity, "k9_close_key_text"));
		cancelView.setTextColor(UIUtils.BUTTON_COLOR_COMMONDAILOG_GREEN);
		cancelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, isLandscape? (int)(UIUtils.NEW_TEXT_SIZE_24 * scale_w) : (int)(UIUtils.NEW_TEXT_SIZE_24 * scale_h));
    	UIUtils.setRoundCornerBackgroundDrawable(cancelView, isLandscape,  scale_w, scale_h, UIUtils.BUTTON_RADIUS_LARGE, UIUtils.BUTTON_RADIUS_SMALL, UIUtils.BUTTON_SOLID_COLOR, UIUtils.BUTTON_STROKE_LARGE, UIUtils.BUTTON_STROKE_SMALL);
	    cancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(dialog!=null){
					dialog.dismiss();
				}				
			}
		});
	    compressLayout.addView(cancelView, cancelParams);
	}

	/**
	 * Lays out the message as a strip 53/60 of the panel wide and 2/15 tall. For a 1012 px panel
	 * that is 893 by 134, with left margin 59 and top margin (1012 - 134 - 59) / 2 = 409.
	 */
	private void addButton() {
		int width = (int) (width_ *  53/ 60.0f);
		int height = (int) (height_ *  2/ 15.0f);
		int topMargin = height_ - height - (int) (height_ * 7/ 120.0f);
		int leftMargin = (int) (width_ * 7 / 120.0f);
		
		RelativeLayout.LayoutParams laterParams = new RelativeLayout.LayoutParams(
				width, height);
		laterParams.topMargin = topMargin/2;
		laterParams.leftMargin = leftMargin;		

		TextView later = new TextView(activity);
		later.setGravity(Gravity.CENTER);
		// Text size scales MEDIUM_TEXT_SIZE by the panel width over 640.
		later.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				(int) (UIUtils.MEDIUM_TEXT_SIZE * width_ / 640.0f));

		later.setText(KNPlatformResource.getInstance().getString(activity, errorMsg));
		compressLayout.addView(later, laterParams);
	}
	
	private void calculateSize() {

		if (width_ == 0) {
			width_ = getDefaultWidth();
			height_ = width_ ;
		} 
	}
	
	/**
	 * Returns the shorter screen side times 15/16, for example 1012 for a 1080 by 1920 display; it
	 * also records that side in screenWidth.
	 */
	public int getDefaultWidth(){
		DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth =(dm.heightPixels < dm.widthPixels)?dm.heightPixels:dm.widthPixels;
		return (int) (screenWidth * MAX_FRAME_WIDTH_RATE);	
	}
	
	/**
	 * Null until oncreate or onCreate(activity, dialog) has built the layout.
	 */
	public RelativeLayout getLayout() {
		return compressLayout;
	}
	
	/**
	 * Only onCreate(activity, dialog) sets these params; before that, this returns null.
	 */
	public RelativeLayout.LayoutParams getParams() {
		return compressParams;
	}
	
}
