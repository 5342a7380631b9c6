/*
 * Builds a rounded update-notice panel for the pre-login flow. The panel has a title bar with the
 * app's own icon, a list that scrolls the update text, and a row of buttons. The constructor takes
 * the panel size and measures the screen once to get scale factors against a 1136x640 reference
 * layout. Every later size and margin is a reference value times those factors. createView must
 * run before getFrameBound or getParams return anything but null, and it fills the panel from top
 * to bottom. When isForce is false a cancel button continues login; in both modes the update
 * button opens the store page for the app id.
 */
package com.ixnovio.platform.prelogin;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnovio.platform.KNInitConfiguration;
import com.ixnovio.platform.helper.AppHelper;
import com.ixnovio.platform.helper.ui.CustomButton;
import com.ixnovio.platform.helper.ui.UIUtils;
import com.ixnovio.platform.login.KNPlatformLoginActivity;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.resource.KNPlatformResource;

import java.util.ArrayList;
import java.util.List;

public class UpdateView {
    private boolean isLandscape;
	private Activity context;
	private RelativeLayout frameBound;
	private boolean isForce;
	private ListView updateTextList;
	private String text;
	/**
	 * Panel size in pixels as given by the caller, unlike width_ and height_, which hold the whole
	 * screen size.
	 */
	private int width;
	private int height;
	
	private RelativeLayout.LayoutParams frameBoundParams;
	private Handler handler;
	
    private int width_;
    private int height_;
    /**
     * Screen-to-reference ratios: the reference is 1136 wide by 640 high in landscape and 640 by
     * 1136 in portrait.
     */
    private float scale_w;
    private float scale_h;
	public UpdateView(Activity context, Handler handler, boolean isForce, String text, int width, int height, boolean isAsyncLogin) {
		this.context = context;
		this.handler = handler;
		this.width = width;
		this.height = height;
		// Runs before createView, which reads the scale factors for every size and margin.
		calculateSize();
		this.isForce = isForce;
		this.text = text;
	}
	
	
	/**
	 * Measures the display only while width_ is still 0, so later calls on the same instance keep
	 * the first result. A screen counts as landscape only when it is strictly wider than tall, so
	 * a square one is treated as portrait. For 1920x1080 landscape, scale_w = 1920/1136 ≈ 1.690
	 * and scale_h = 1080/640 = 1.6875; in portrait the same device gives scale_w = 1080/640 =
	 * 1.6875 and scale_h ≈ 1.690.
	 */
	public void calculateSize() {
	    if (width_ == 0) {
	        DisplayMetrics dm = new DisplayMetrics();
	        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
	        isLandscape = dm.heightPixels < dm.widthPixels;
	        width_ = dm.widthPixels;
	        height_ = dm.heightPixels;
	        scale_w = isLandscape ? width_/1136f : width_/640f;
	        scale_h = isLandscape ? height_/640f : height_/1136f;
	    }
    }
	
	/**
	 * Returns null until createView has run.
	 */
	public RelativeLayout getFrameBound() {
		return frameBound;
	}
	
	public RelativeLayout.LayoutParams getParams() {
		return frameBoundParams;
	}
	/**
	 * Creates a new panel and its layout params, then adds the three sections in order. Each
	 * section adds itself to frameBound, so frameBound must exist first. Calling it again replaces
	 * the panel this instance holds. isAsyncLogin only reaches the cancel button's click handler.
	 */
	@SuppressWarnings("deprecation")
	public void createView(final boolean isAsyncLogin) {
		frameBound = new RelativeLayout(context);
		frameBoundParams = new RelativeLayout.LayoutParams(width, height);
		
		// setBackgroundDrawable is deprecated, which is why the warning is suppressed;
		// KNInitConfiguration.bgColor is passed for both colour arguments of the rounded
		// background.
		frameBound.setBackgroundDrawable(UIUtils.getRoundCornerBackground(true, true, true, true, 10f, KNInitConfiguration.bgColor, KNInitConfiguration.bgColor, UIUtils.STROKE_WIDTH));
		frameBoundParams.leftMargin = 0;
		frameBoundParams.topMargin = 0;
		

		addTitleBar();
		addContent();
		addButtons(isAsyncLogin);
	}
	
	/**
	 * The title bar spans the panel width and the top 120 reference units. The icon is 80 units on
	 * the short-side scale (scale_h in landscape, scale_w in portrait), so it stays square. It
	 * sits flush right with a 35-unit margin: for width 800, scale_w 1.69 and a 135-pixel icon,
	 * leftMargin = (int)(800 - 59.15 - 135) = 605.
	 */
	public void addTitleBar() {
	    int title_w = width;
        int title_h = (int) (120 * scale_h);
        int icon_w = 0;
        if (isLandscape) {
            icon_w = (int) (80 * scale_h);
        } else {
            icon_w = (int) (80 * scale_w);
        }
        
        int icon_h = icon_w;
        
		RelativeLayout titleBar = new RelativeLayout(context);
 		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(title_w, title_h);
 		
 		// title
 		TextView updateTitleText = new TextView(context);
 		updateTitleText.setText(KNPlatformResource.getInstance().getString(context, "k9_update_title"));
 		updateTitleText.setTextColor(UIUtils.CONNECT_LATER_BG_COLOR);
 		// The size is in raw pixels scaled by scale_h, so the text follows screen height and not
 		// the system font scale.
 		updateTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.LARGE_TEXT_SIZE*scale_h);
 		updateTitleText.getPaint().setFakeBoldText(true);
 		RelativeLayout.LayoutParams titleTextParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
 		titleTextParams.leftMargin = (int) (47 * scale_w);
 		titleTextParams.addRule(RelativeLayout.CENTER_VERTICAL);
 		titleBar.addView(updateTitleText, titleTextParams);
 		
 		// icon
        ImageView iconView = new ImageView(context);
        String packageName = context.getPackageName();  
        Drawable icon = null;
        try {
          // Looks up the launcher icon of this application from its own package info.
          ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);  
          icon = context.getPackageManager().getApplicationIcon(info);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        icon.setBounds(0, 0, icon_w, icon_h);
        iconView.setImageDrawable(icon);
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(icon_w, icon_h);
        iconParams.leftMargin = (int) (width - 35 * scale_w - icon_w);
        iconParams.addRule(RelativeLayout.CENTER_VERTICAL);
        titleBar.addView(iconView, iconParams);
		
		frameBound.addView(titleBar, titleParams);
	}
	
	/**
	 * The list sits between the title bar and the button row. It starts 120 units down and is 255
	 * units shorter than the panel, so it ends where the button container begins, 135 units above
	 * the bottom. For height 600 and scale_h 1.6875, the list top is 202, its height 169 and its
	 * end 371, while the container starts at 372.
	 */
	public void addContent() {
	    // These locals shadow the width and height fields, which still hold the panel size.
	    int width = (int) (this.width - 70 * scale_w);
        int height = (int) (this.height - 255 * scale_h);
		RelativeLayout.LayoutParams listParams = new RelativeLayout.LayoutParams(width, height);
		listParams.topMargin = (int) (120 * scale_h);
		listParams.leftMargin = (int) (35 * scale_w);
		
		updateTextList = new ListView(context);

		RelativeLayout headerView = new RelativeLayout(context);
		headerView.setLayoutParams(new AbsListView.LayoutParams(width ,
                (int)(scale_h*20)));
		
		RelativeLayout footerView = new RelativeLayout(context);
		footerView.setLayoutParams(new AbsListView.LayoutParams(width ,
                (int)(scale_h*20)));
		
		// The adapter gets one model holding the whole update text, so the list has a single row
		// and acts as a scrolling container for it.
		UpdateModel model = new UpdateModel();
		model.setText(text);
		List<UpdateModel> dataList = new ArrayList<UpdateModel>();
		dataList.add(model);
		updateTextList.setAdapter(new UpdateAdapter(context, dataList, isLandscape, width, height, scale_w, scale_h));
		// A transparent divider, cache hint and selector keep the single row from drawing
		// separators or a press highlight.
		updateTextList.setDivider(new ColorDrawable(0));
		updateTextList.setDividerHeight(0);
        updateTextList.setCacheColorHint(0);
		updateTextList.setSelector(new ColorDrawable(0));
		updateTextList.setVerticalScrollBarEnabled(false);
		updateTextList.setHorizontalScrollBarEnabled(false);
		
		frameBound.addView(updateTextList, listParams);
	}
	
	/**
	 * The 120-unit container starts 135 units above the panel bottom, leaving 15 units below it.
	 * Without isForce it holds two equal buttons; otherwise it holds one full-width update button.
	 * The update listener is attached after the branch, so it applies in both cases.
	 */
	public void addButtons(final boolean isAsyncLogin) {
		int width = this.width;
		int height = (int) (120 * scale_h);
		int separator = isLandscape ? (int) (39 * scale_h) : (int) (39 * scale_w);
		
		RelativeLayout container = new RelativeLayout(context);
 		RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(width, height);
 		containerParams.leftMargin = 0;
 		containerParams.topMargin = (int) (this.height - 135 * scale_h);
		
 		CustomButton updateButton;
		//update or cancel
 		if(!isForce){
 			//update button
 			int button_w = (int) ((this.width - 35 * 2 * scale_w - 15 * scale_w) / 2);
 			int button_h = (int) (80*scale_h);
 			RelativeLayout.LayoutParams ybuttonParams = new RelativeLayout.LayoutParams(button_w, button_h);
 			ybuttonParams.leftMargin = (int) (35 * scale_w);
 			ybuttonParams.topMargin = (int) (15* scale_h);

 			updateButton = new CustomButton(context);
 			updateButton.setText(KNPlatformResource.getInstance().getString(context, "k9_notice_update_button"));
 			updateButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.LARGE_TEXT_SIZE*scale_h);
 			updateButton.getPaint().setFakeBoldText(true);

 			UIUtils.setRoundCornerBackgroundDrawable(updateButton, isLandscape, scale_w, scale_h,
 	                UIUtils.BUTTON_RADIUS_LARGE, UIUtils.BUTTON_RADIUS_SMALL, UIUtils.SEND_BG_COLOR, UIUtils.BUTTON_STROKE_LARGE,
 	                UIUtils.BUTTON_STROKE_SMALL);
 			
 			container.addView(updateButton, ybuttonParams);
 			
 			//cancel button
    		RelativeLayout.LayoutParams rbuttonParams = new RelativeLayout.LayoutParams(button_w, button_h);
    		// 50 units is the 35-unit left margin plus the 15-unit gap. With button_w 328 and
    		// scale_w 1.69, cancel starts at (int)(328 + 84.5) = 412, just past the update
    		// button's end at 59 + 328 = 387.
    		rbuttonParams.leftMargin = (int) (button_w + 50 * scale_w);
    		rbuttonParams.topMargin = (int) (15* scale_h);
    		
 			CustomButton cancelButton = new CustomButton(context);

 			cancelButton.setText(KNPlatformResource.getInstance().getString(context, "k9_notice_cancel_button"));
 			cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.LARGE_TEXT_SIZE*scale_h);
 			cancelButton.getPaint().setFakeBoldText(true);

 	        UIUtils.setRoundCornerBackgroundDrawable(cancelButton, isLandscape, scale_w, scale_h,
 	                UIUtils.BUTTON_RADIUS_LARGE, UIUtils.BUTTON_RADIUS_SMALL, UIUtils.CONNECT_LATER_BG_COLOR, UIUtils.BUTTON_STROKE_LARGE,
 	                UIUtils.BUTTON_STROKE_SMALL);
 	        
 	       container.addView(cancelButton, rbuttonParams);
 	       
 	       frameBound.addView(container, containerParams);
 			
 			cancelButton.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// In synchronous login the k9_oneclicklogin string resource is read. When it
					// equals "1", the host is cast to KNPlatformLoginActivity and its
					// preLoginDialog is dismissed before login is dispatched. With async login,
					// message 0 goes to the handler instead and login is not dispatched here.
					if(!isAsyncLogin) {
						// The resource id is found by name at runtime through getIdentifier, which
						// returns 0 when no such string exists.
						String oneclicklogin = context.getString(context.getResources().getIdentifier("k9_oneclicklogin", "string",context.getPackageName()));
						if("1".equals(oneclicklogin)){
							((KNPlatformLoginActivity)context).preLoginDialog.dismiss();
							}
						PreLoginController.getInstance().dispatchLogin(isAsyncLogin);
					} else {
						handler.sendEmptyMessage(0);
					}
				}
 	       });
 	      
 		}else
 		{
 			// Forced mode has one update button spanning the width minus both 35-unit margins, and
 			// this panel offers no cancel.
 			int rbutton_w = (int) ((this.width - 35 * 2 * scale_w));
 			int rbutton_h = (int) (80*scale_h);
 			RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(rbutton_w, rbutton_h);
 			buttonParams.leftMargin = (int) (35 * scale_w);
 			buttonParams.topMargin = (int) (15* scale_h);
 			
 			updateButton = new CustomButton(context);
 			updateButton.setText(KNPlatformResource.getInstance().getString(context, "k9_notice_update_button"));
 			updateButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.LARGE_TEXT_SIZE*scale_h);
 			updateButton.getPaint().setFakeBoldText(true);
 			
 			UIUtils.setRoundCornerBackgroundDrawable(updateButton, isLandscape, scale_w, scale_h,
 	                UIUtils.BUTTON_RADIUS_LARGE, UIUtils.BUTTON_RADIUS_SMALL, UIUtils.SEND_BG_COLOR, UIUtils.BUTTON_STROKE_LARGE,
 	                UIUtils.BUTTON_STROKE_SMALL);
 			container.addView(updateButton, buttonParams);
 			
 			frameBound.addView(container, containerParams);
 		}
		
		updateButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Opens the store listing for the app id kept by VariableManager.
				AppHelper.launchGooglePlayStore(context, VariableManager.getInstance().getAppId());
			}
	       });
	}
	
	
}
