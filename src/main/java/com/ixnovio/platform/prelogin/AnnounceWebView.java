/*
 * Builds the pre-login notice panel: a rounded frame holding a title bar, a WebView that loads the
 * announce URL, and a bottom row of buttons. Every size comes from a 640x1136 design grid
 * (1136x640 in landscape), scaled by the screen's pixel size, which calculateSize works out in the
 * constructor. createView must run before getFrameBound or getParams return anything, and the add
 * methods need the frame it creates. The buttons either close the activity and notify the FINISH
 * callback, or hand control back to PreLoginController's update step.
 */
package com.ixnovio.platform.prelogin;

import android.app.Activity;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnovio.platform.KNInitConfiguration;
import com.ixnovio.platform.KNPlatformListener;
import com.ixnovio.platform.KNPlatformListener.PlatformCallback;
import com.ixnovio.platform.KNPlatformListener.TYPE;
import com.ixnovio.platform.helper.ui.CustomButton;
import com.ixnovio.platform.helper.ui.UIUtils;
import com.ixnovio.platform.resource.KNPlatformResource;

public class AnnounceWebView {
	private Activity context;
	private RelativeLayout frameBound;
	private RelativeLayout.LayoutParams frameBoundParams;
	private int width;
	private int height;
	/**
	 * Screen size in pixels, as opposed to width and height, which are the panel's own size.
	 */
	private int width_;
	private int height_;
	/**
	 * Pixels per design unit on each axis, used for every margin, size and text size below.
	 */
	private float scale_w;
	private float scale_h;
	private boolean isLandscape;
	private boolean isSkip;
	private String url;
	
	private WebView webview;
	
	/**
	 * Only stores sizes and reads the screen metrics; no view exists until createView is called.
	 */
	public AnnounceWebView(Activity activity, Handler hander, boolean isSkip, String url, int width, int height) {
		context = activity;
		this.width = width;
		this.height = height;
		calculateSize();
		this.isSkip = isSkip;
		this.url = url;
	}
	
	/**
	 * width_ is zero only until the first read, so the metrics are normally taken once per
	 * instance. Example: a 1920x1080 screen is landscape, so scale_w = 1920/1136 ≈ 1.69 and
	 * scale_h = 1080/640 = 1.6875.
	 */
	public void calculateSize() {
		if(width_ == 0) {
			DisplayMetrics dm = new DisplayMetrics();
			context.getWindowManager().getDefaultDisplay().getMetrics(dm);
			isLandscape = dm.heightPixels < dm.widthPixels;
			width_ = dm.widthPixels;
			height_ = dm.heightPixels;
			scale_w = isLandscape ? (float)width_ / 1136 : (float)width_ / 640;
			scale_h = isLandscape ? (float)height_ / 640 : (float)height_ / 1136;
		}
	}
	
	public RelativeLayout getFrameBound() {
		return frameBound;
	}
	
	public RelativeLayout.LayoutParams getParams() {
		return frameBoundParams;
	}
		
	/**
	 * Each call builds a fresh frame and replaces frameBound and frameBoundParams; the three add
	 * methods must follow in this order because each attaches to that frame, and addContent loads
	 * the url given to the constructor.
	 */
	public void createView(final boolean isAsyncLogin) {
		frameBound = new RelativeLayout(context);
		frameBoundParams = new RelativeLayout.LayoutParams(width, height);
		
		frameBound.setBackgroundDrawable(UIUtils.getRoundCornerBackground(
			true, 
			true, 
			true, 
			true, 
			10, 
			KNInitConfiguration.bgColor, 
			KNInitConfiguration.bgColor, 
			UIUtils.STROKE_WIDTH));
		
		frameBoundParams.leftMargin = 0;
		frameBoundParams.topMargin = 0;
		
		addTitleBar();
		
		addContent();
		
		addButtons(isAsyncLogin);
	}
		
	public void addTitleBar() {
		int title_w = width;
		// The title bar is 120 design units tall, so with scale_h 1.6875 it is 202 px, the same
		// offset addContent uses for the WebView's top margin.
		int title_h = (int) (120 * scale_h);
		
		RelativeLayout titleBar = new RelativeLayout(context);
		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
				title_w, title_h);
		
		TextView noticeTitleText = new TextView(context);
		noticeTitleText.setText(KNPlatformResource.getInstance().getString(context, "k9_notice_title"));
		noticeTitleText.setTextColor(UIUtils.CONNECT_LATER_BG_COLOR);
		noticeTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.LARGE_TEXT_SIZE * scale_h);
		noticeTitleText.getPaint().setFakeBoldText(true);
		
		RelativeLayout.LayoutParams titleTextParams = new RelativeLayout.LayoutParams(
			LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		titleTextParams.leftMargin = (int) (47 * scale_w);
		titleTextParams.addRule(RelativeLayout.CENTER_VERTICAL);

		titleBar.addView(noticeTitleText, titleTextParams);
		frameBound.addView(titleBar, titleParams);
	}
	
	public void addContent() {
		// The WebView keeps 35 units on each side and gives up 255 vertically: 120 for the title
		// bar plus 135 for the button row. Its bottom edge, 120 + (height - 255), lands exactly on
		// the button row's top margin of height - 135.
		int width = (int) (this.width - 70 * scale_w);
		int height = (int) (this.height - 255 * scale_h);
		
		RelativeLayout.LayoutParams webviewParams = new RelativeLayout.LayoutParams(width, height);
		// placed below the title bar
		webviewParams.topMargin = (int) (120 * scale_h);
		webviewParams.leftMargin = (int) (35 * scale_w);
		
		webview = new WebView(context);
		webview.setVerticalScrollbarOverlay(true);
        webview.setHorizontalScrollbarOverlay(true);
		webview.setVerticalScrollBarEnabled(true);
		webview.setHorizontalScrollBarEnabled(false);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setSaveFormData(false);
		
		WebSettings webSettings = webview.getSettings();  
		webSettings.setSupportZoom(true);//是否支持缩放，当WebSettings.setBuiltInZoomControls(true)时有效
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setBuiltInZoomControls(true);
		// A wide viewport with overview mode lays the page out at its own viewport width and
		// starts it zoomed out to fit the panel.
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		
		webview.loadUrl(url);
		// With any WebViewClient set, links open inside this WebView; the override returns the
		// default result and does not intercept the load.
		webview.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return super.shouldOverrideUrlLoading(view, url);
			}
		});
		
		frameBound.addView(webview, webviewParams);
	}
	
	public void addButtons(final boolean isAsyncLogin) {
		int width = this.width;
		int height = (int) (120 * scale_h);
		
		int offset = isLandscape ? (int) (39 * scale_h) : (int) (39 * scale_w);
		
		RelativeLayout container = new RelativeLayout(context);
		RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(width, height);
		containerParams.leftMargin = 0;
		// The row starts 135 units above the panel's bottom; buttons sit 15 units into it and are
		// 80 tall, which leaves 40 units below them.
		containerParams.topMargin = (int) (this.height - 135 * scale_h);
		
		if(isSkip) {
			// The two buttons share the width minus 85 units: 35 at each edge and 15 between them.
			// Example with width 1000 and scale_w 1: each button is 457 px wide, the second starts
			// at 457 + 50 = 507 and ends at 964, so the right edge keeps about 35.
			int button_w = (int) ((this.width - 85 * scale_w) / 2);
			int button_h = (int) (80 * scale_h);
					
			RelativeLayout.LayoutParams updateParams = new RelativeLayout.LayoutParams(button_w, button_h);
			updateParams.leftMargin = (int) (35 * scale_w);
			updateParams.topMargin = (int) (15 * scale_h);
			
			CustomButton finishButton = new CustomButton(context);
			finishButton.setText(KNPlatformResource.getInstance().getString(context, "k9_notice_finish_button"));
			finishButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.LARGE_TEXT_SIZE * scale_h);
			finishButton.getPaint().setFakeBoldText(true);
			
			UIUtils.setRoundCornerBackgroundDrawable(finishButton, 
				isLandscape, 
				scale_w, 
				scale_h, 
				UIUtils.BUTTON_RADIUS_LARGE, 
				UIUtils.BUTTON_RADIUS_SMALL, 
				UIUtils.CONNECT_LATER_BG_COLOR, 
				UIUtils.BUTTON_STROKE_LARGE, 
				UIUtils.BUTTON_STROKE_SMALL);
			
			container.addView(finishButton, updateParams);
			
			RelativeLayout.LayoutParams nextParams = new RelativeLayout.LayoutParams(button_w, button_h);
			nextParams.leftMargin = (int) (button_w + 50 * scale_w);
			nextParams.topMargin = (int) (15 * scale_h);
			
			CustomButton nextButton = new CustomButton(context);
			nextButton.setText(KNPlatformResource.getInstance().getString(context, "k9_notice_next_button"));
			nextButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.LARGE_TEXT_SIZE * scale_h);
			nextButton.getPaint().setFakeBoldText(true);
			
			UIUtils.setRoundCornerBackgroundDrawable(nextButton, 
				isLandscape, 
				scale_w, 
				scale_h, 
				UIUtils.BUTTON_RADIUS_LARGE, 
				UIUtils.BUTTON_RADIUS_SMALL, 
				UIUtils.SEND_BG_COLOR, 
				UIUtils.BUTTON_STROKE_LARGE, 
				UIUtils.BUTTON_STROKE_SMALL);
			
			container.addView(nextButton, nextParams);			
			
			frameBound.addView(container, containerParams);
			
			// Moves on to the version step. dispatchUpdate reads the ver object PreLoginController
			// kept from the parsed response, so this button depends on that controller's state.
			nextButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {					
					PreLoginController.getInstance().dispatchUpdate(isAsyncLogin);
				}
			});
			
			// Closes the hosting activity first, then asks the registered FINISH callback, if
			// there is one, to end the game.
			finishButton.setOnClickListener(new View.OnClickListener() {	
				public void onClick(View view) {
					context.finish();
					PlatformCallback callback = KNPlatformListener.getInstance().getPlatformCallback(TYPE.FINISH);
					if(callback != null) {
						callback.finishGame();
					}
				}
			});
		} else {
			// Without skip there is one button spanning the full width minus 35 units on each
			// side.
			int button_w = (int) (this.width - 70 * scale_w);
			int button_h = (int) (80 * scale_h);
			
			RelativeLayout.LayoutParams finishParams = new RelativeLayout.LayoutParams(button_w, button_h);
			finishParams.leftMargin = (int) (35 * scale_w);
			finishParams.topMargin = (int) (15 * scale_h);
			
			CustomButton finishButton = new CustomButton(context);
			finishButton.setText(KNPlatformResource.getInstance().getString(context, "k9_notice_close_button"));
			finishButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.LARGE_TEXT_SIZE * scale_h);
			finishButton.getPaint().setFakeBoldText(true);
			
			UIUtils.setRoundCornerBackgroundDrawable(finishButton, 
				isLandscape, 
				scale_w, 
				scale_h, 
				UIUtils.BUTTON_RADIUS_LARGE, 
				UIUtils.BUTTON_RADIUS_SMALL, 
				UIUtils.CONNECT_LATER_BG_COLOR, 
				UIUtils.BUTTON_STROKE_LARGE, 
				UIUtils.BUTTON_STROKE_SMALL);
			
			container.addView(finishButton, finishParams);
			frameBound.addView(container, containerParams);
			
			// Same close sequence as the finish button in the skip branch.
			finishButton.setOnClickListener(new View.OnClickListener() {			
				public void onClick(View view) {
					// 退出整个游戏
					context.finish();
					PlatformCallback callback = KNPlatformListener.getInstance().getPlatformCallback(TYPE.FINISH);
					if(callback != null) {
						callback.finishGame();
					}
				}
			});
		}
	}

}
