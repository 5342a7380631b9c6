/*
 * Builds the same kind of rounded update panel as UpdateView, but its middle area is a WebView
 * loading the given url rather than a text list. The constructor measures the screen once and
 * derives scale factors against a 1136x640 reference layout, and all sizes and margins are
 * reference values times those factors. createView must run before getFrameBound or getParams
 * return anything but null. When isForce is false, a cancel button continues login through
 * PreLoginController; the update button opens the store page for the app id.
 */
package com.ixnovio.platform.prelogin;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnovio.platform.KNInitConfiguration;
import com.ixnovio.platform.helper.AppHelper;
import com.ixnovio.platform.helper.ui.CustomButton;
import com.ixnovio.platform.helper.ui.UIUtils;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.resource.KNPlatformResource;

public class UpdateWebView {
	private Activity context;
	private RelativeLayout frameBound;
	private WebView webview;
	private boolean isForce;
	/**
	 * Page loaded into the content area when createView runs.
	 */
	private String url;
	/**
	 * Panel size in pixels from the caller; the screen size is measured separately into width_ and
	 * height_.
	 */
	private int width;
	private int height;
	
	private RelativeLayout.LayoutParams frameBoundParams;
	
    private boolean isLandscape;
    private float scale_w;
    private float scale_h;
    private int width_;
    private int height_;
    
	public UpdateWebView(Activity context, Handler handler, boolean isForce, String url, int width, int height){
		this.context = context;
		this.width = width;
		this.height = height;
		// Runs here so the scale factors exist before createView reads them.
		calculateSize();
		this.isForce = isForce;
		this.url = url;
	}
	/**
	 * The display is measured only while width_ is 0, so repeat calls keep the first result; a
	 * square screen counts as portrait. For 1280x720 landscape, scale_w = 1280/1136 ≈ 1.127 and
	 * scale_h = 720/640 = 1.125.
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
	
	public RelativeLayout getFrameBound() {
		return frameBound;
	}
	
	public RelativeLayout.LayoutParams getParams() {
		return frameBoundParams;
	}
	
	/**
	 * frameBound is created first because each section adds itself to it, in title, content,
	 * button order. A second call replaces the panel held by this instance.
	 */
	@SuppressWarnings("deprecation")
	public void createView(final boolean isAsyncLogin) {
		frameBound = new RelativeLayout(context);
		frameBoundParams = new RelativeLayout.LayoutParams(width, height);
		
		frameBound.setBackgroundDrawable(UIUtils.getRoundCornerBackground(true, true, true, true, 10f, KNInitConfiguration.bgColor, KNInitConfiguration.bgColor, UIUtils.STROKE_WIDTH));
		frameBoundParams.leftMargin = 0;
		frameBoundParams.topMargin = 0;
		
		addTitleBar();
		addContent();
		addButtons(isAsyncLogin);
	}
	/**
	 * The title bar takes the top 120 units. The square icon is 80 units on the short-side scale
	 * and sits flush right with a 35-unit margin: in 720x1280 portrait, scale_w = 1.125 gives a
	 * 90-pixel icon, and for panel width 700 leftMargin = (int)(700 - 39.375 - 90) = 570.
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
          // Gets this application's own launcher icon through its package info.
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
	 * The web view fills the band between title and buttons: it is 120 units down, 255 units
	 * shorter than the panel and inset 35 units on each side. For height 500 and scale_h 1.125,
	 * the top is 135, the height 213 and the end 348, which is where the button container starts.
	 */
	public void addContent() {
	    int width = (int) (this.width - 70 * scale_w);
        int height = (int) (this.height - 255 * scale_h);
		RelativeLayout.LayoutParams webviewParams = new RelativeLayout.LayoutParams(width, height);
		webviewParams.topMargin = (int) (120 * scale_h);
		webviewParams.leftMargin = (int) (35 * scale_w);
 		
     	webview = new WebView(context);
     	// Scrollbars overlay the page rather than taking layout space; only the vertical one is
     	// shown.
     	webview.setVerticalScrollbarOverlay(true);
		webview.setHorizontalScrollbarOverlay(true);
		webview.setVerticalScrollBarEnabled(true);
		webview.setHorizontalScrollBarEnabled(false);
		// Pages may run JavaScript and may open windows through it, and form input is not
		// remembered.
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setSaveFormData(false);
		WebSettings webSettings = webview.getSettings();
		webSettings.setSupportZoom(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setBuiltInZoomControls(true);
		// Wide viewport together with overview mode lets a page with its own viewport width zoom
		// out to fit the view, and the built-in zoom controls let the user enlarge it.
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		
     	webview.loadUrl(url);
     	// A WebViewClient whose shouldOverrideUrlLoading defers to the base class keeps link
     	// navigation inside this WebView instead of handing it to another app.
     	webview.setWebViewClient(new WebViewClient(){
    		@Override
    		public boolean shouldOverrideUrlLoading(WebView view, String urlold) {
    			return super.shouldOverrideUrlLoading(view, urlold);
    		}
    	});
     	
     	frameBound.addView(webview, webviewParams);
	}
	
	
	/**
	 * The 120-unit container starts 135 units above the panel bottom. Without isForce it holds
	 * update and cancel buttons of equal width; otherwise it holds a single full-width update
	 * button. The update listener is attached after the branch, so it applies in both cases.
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
    		// button_w + 50 units places cancel after the left margin and the gap: (int)(302 +
    		// 56.25) = 358, while update ends at 39 + 302 = 341.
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
					// Cancel always dispatches login directly, passing isAsyncLogin through, with
					// no handler message or dialog dismissal.
					PreLoginController.getInstance().dispatchLogin(isAsyncLogin);
				}
 	       });
 	      
 		}else
 		{
 			// Forced mode offers only the update button, spanning the width minus both 35-unit
 			// margins.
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
