/*
 * Builds a two-tab customer-service panel sized to the activity's content area: an FAQ tab showing
 * a web page with a thin load-progress bar, and a support tab showing a CsChatView with an
 * optional count badge. The constructor only caches sizes and scales, and createView() must run
 * before getFrameBound() returns a layout. Both tabs share one container and one set of content
 * layout params. Switching tabs detaches one content view and attaches the other. Each content
 * view is created lazily on its first visit and reused after that.
 */
package com.ixnovio.platform.dashboard.profile.secondary;

import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnovio.platform.dashboard.activity.KNPlatformDashboardActivity;
import com.ixnovio.platform.dashboard.profile.secondary.cschat.CsChatView;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.ui.UIUtils;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.resource.KNPlatformResource;

public class CustomServiceView {
	private static final String TAG = "CustomServiceView";
	
	/**
	 * Size, scale and orientation are read once here, so every dimension computed later reflects
	 * the activity's state at construction time.
	 */
	private KNPlatformDashboardActivity activity;
	private boolean isLandscape;
	private int width_;
	private int height_;
	private float scale_w;
	private float scale_h;
	
	private RelativeLayout frameBound;
	private CsChatView support;
	private RelativeLayout container;
	private RelativeLayout.LayoutParams contentParams;
	private RelativeLayout.LayoutParams progressParams;
	private TextView faqTab;
	private RelativeLayout supportTab;
	private TextView supportTabText;
	private RelativeLayout badge;
	
	private WebView faq;
	private ProgressBar mProgressBar;
	
	private Handler handler;
	/**
	 * Drives the badge: 1 to 9 picks a per-number drawable, above 9 picks a shared "9more"
	 * drawable, and 0 or negative hides it.
	 */
	private long csNum;
	
	public CustomServiceView(KNPlatformDashboardActivity act, Handler handler, long csnum) {
		this.activity = act;
		this.handler = handler;
		this.csNum = csnum;
		KLog.d(TAG, "csnum: "+csnum);
		this.isLandscape = activity.isLandscape();
		this.width_ = activity.getContentWidth();
		this.height_ = activity.getContentHeight();
		this.scale_w = activity.getWidthScale();
		this.scale_h = activity.getHeightScale();
	}
	
	/**
	 * Null until createView() has run.
	 */
	public RelativeLayout getFrameBound() {
		return this.frameBound;
	}
	
	/**
	 * The form the home page calls; it builds the same view as createView().
	 */
	public void createView(boolean flag) {
		createView();
	}

	/**
	 * Each call replaces frameBound with a new layout and rebuilds every tab and container,
	 * discarding any previously built FAQ or chat content references held by the old container.
	 */
	public void createView() {
		this.frameBound = new RelativeLayout(activity);
		RelativeLayout.LayoutParams frameBoundParams = 
				new RelativeLayout.LayoutParams(width_, height_);
		this.frameBound.setLayoutParams(frameBoundParams);
		
		addTabs();
	}
	
	private void addTabs() {
		// The container is inset 20 scaled pixels on each side; for example, width_ 800 at scale 1
		// gives 760 wide at left margin 20.
		int container_w = width_ - (int)(40 * scale_w); //horizontal margin and padding
		int container_h = height_ - (int)(40 * scale_h); //vertical margin and padding
		int tab_w = isLandscape ? (int)(415f * scale_w) : (int)(280f * scale_w); //tab width
		int tab_h = (int)(62f * scale_h); //tab height
		int content_w = width_ - (int)(40 * scale_w); //content width within container
		// Tab height is subtracted because content sits below the tab row; for example, height_
		// 600 at scale 1 gives 600 - 40 - 62 = 498.
		int content_h = height_ - (int)(40 * scale_h) - tab_h; //content height within container
		int progress_w = width_ - (int)(40 * scale_w);
		int progress_h = (int)(5 * scale_h);
		int badge_w = (int)(23 * scale_w);
		// The badge is square, with its height taken from the scaled width.
		int badge_h = (int)(badge_w);
		
		RelativeLayout.LayoutParams containerParams = 
				new RelativeLayout.LayoutParams(container_w, container_h);
		containerParams.leftMargin = (int)(20 * scale_w);
		containerParams.topMargin = (int)(20 * scale_h);
		container = new RelativeLayout(activity);
		container.setBackgroundDrawable(UIUtils.getRoundCornerBackground(true, true, true, true, 5f, 
				UIUtils.CN_BG_GRAY, UIUtils.CN_BG_GRAY, 1));
		
		RelativeLayout.LayoutParams faqParams =
				new RelativeLayout.LayoutParams(tab_w, tab_h);
		faqParams.leftMargin = 0;
		faqParams.topMargin = 0;
		faqTab = new TextView(activity);
		faqTab.setText(KNPlatformResource.getInstance().getString(activity, "k9_dashboard_cs_faq"));
		faqTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.MEDIUM_TEXT_SIZE * scale_h);
		faqTab.getPaint().setFakeBoldText(true);
		faqTab.setGravity(Gravity.CENTER);
		
		RelativeLayout.LayoutParams supportParams = 
				new RelativeLayout.LayoutParams(tab_w, tab_h);
		// Offsetting by one tab width places the support tab directly to the right of the FAQ tab.
		supportParams.leftMargin = tab_w;
		supportParams.topMargin = 0;
		supportTab = new RelativeLayout(activity);
		supportTabText = new TextView(activity);
		supportTabText.setText(KNPlatformResource.getInstance().getString(activity, "k9_dashboard_cs_support"));
		supportTabText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.MEDIUM_TEXT_SIZE * scale_h);
		supportTabText.getPaint().setFakeBoldText(true);
		RelativeLayout.LayoutParams supportTextParams =
				new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
		supportTextParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		supportTab.addView(supportTabText, supportTextParams);
		RelativeLayout.LayoutParams badgeParams =
				new RelativeLayout.LayoutParams(badge_w, badge_h);
		// Positions the badge near the right end of the support tab, for example 270 of 415 pixels
		// in landscape at scale 1.
		badgeParams.leftMargin = isLandscape ? (int)(270f * scale_w) : (int)(200f * scale_w);
		badgeParams.topMargin = (int)(8f * scale_h);
		badge = new RelativeLayout(activity);
		// For example, csNum 3 loads the drawable named "k9_dashboard_cs_badge_3".
		if(csNum>0 && csNum<=9) {
			badge.setBackgroundResource(
					KNPlatformResource.getInstance().getDrawableResourceId(
							activity, "k9_dashboard_cs_badge_" + csNum));
		}
		else if(csNum>9) {
			badge.setBackgroundResource(
					KNPlatformResource.getInstance().getDrawableResourceId(
							activity, "k9_dashboard_cs_badge_9more"));
		}
		else {
			// INVISIBLE keeps the badge's layout space but draws nothing.
			badge.setVisibility(View.INVISIBLE);
		}
		supportTab.addView(badge, badgeParams);
		
		// Stored as fields because setToFaq and setToSupport both attach their content with them;
		// the progress bar shares the same top offset, so it overlays the top edge of the web
		// page.
		contentParams = 
				new RelativeLayout.LayoutParams(content_w, content_h);
		contentParams.leftMargin = 0;
		contentParams.topMargin = tab_h;
		
		progressParams = 
				new RelativeLayout.LayoutParams(progress_w, progress_h);
		progressParams.leftMargin = 0;
		progressParams.topMargin = tab_h;
		
		container.addView(faqTab, faqParams);
		container.addView(supportTab, supportParams);
		
		// Must run after the tabs are created and the params are assigned, because setToFaq styles
		// the tabs and attaches content using them.
		setToFaq();
		
		faqTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setToFaq();
			}
		});
		
		supportTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setToSupport();
			}
		});
		
		frameBound.addView(container, containerParams);
		
		// Shows the activity's shared back control and points it at the profile view while this
		// panel is up.
		activity.getBackView().setVisibility(View.VISIBLE);
		activity.getBackView().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.setToProfileView();
			}
		});
	}
	
	/**
	 * Styles FAQ as the selected tab, builds the WebView and progress bar on the first call only,
	 * then swaps the FAQ content in if it is not already attached.
	 */
	private void setToFaq() {
		KLog.d(TAG, "tab to faq");
		this.faqTab.setBackgroundColor(UIUtils.FAQ_BG_COLOR);
		this.faqTab.setTextColor(UIUtils.FAQ_TEXT_COLOR);
		this.supportTab.setBackgroundColor(UIUtils.FAQ_BG_PRESSED_COLOR);
		this.supportTabText.setTextColor(UIUtils.FAQ_TEXT_PRESSED_COLOR);
		if (null == faq) {
			// The page URL comes from a request model filled with base parameters plus the current
			// user id and token.
			CustomServiceModel model = new CustomServiceModel();
			model.setBasicParams();
			model.setUid(VariableManager.getInstance().getUserId());
			model.setToken(VariableManager.getInstance().getToken());
			KLog.d(TAG, model.toUrl());
			
			this.mProgressBar = new ProgressBar(activity, null,
					android.R.attr.progressBarStyleHorizontal);
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, 4);  
			this.mProgressBar.setLayoutParams(lp);  
			this.mProgressBar.setMax(100);  
			this.mProgressBar.setBackgroundColor(UIUtils.CN_BG_GRAY);
			this.mProgressBar.setProgress(0);
			
			// The ClipDrawable reveals its colour from the left in proportion to its level, which
			// the ProgressBar sets from progress, so the fill width tracks page loading.
			ClipDrawable d = new ClipDrawable(new ColorDrawable(UIUtils.TEXT_SOLID_COLOR), 
					Gravity.LEFT, ClipDrawable.HORIZONTAL);
			this.mProgressBar.setProgressDrawable(d);
			
			this.faq = new WebView(activity);
			this.faq.setBackgroundDrawable(UIUtils.getRoundCornerBackground(true, true, true, true, 5f, 
					UIUtils.CN_BG_GRAY, UIUtils.CN_BG_GRAY, 1));
			faq.setVerticalScrollbarOverlay(true);
			faq.setHorizontalScrollbarOverlay(true);
			faq.setVerticalScrollBarEnabled(true);
			faq.setHorizontalScrollBarEnabled(false);
			faq.getSettings().setJavaScriptEnabled(true);
			faq.getSettings().setSaveFormData(false);
			
			WebSettings webSettings = faq.getSettings();
            webSettings.setSupportZoom(true);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            webSettings.setBuiltInZoomControls(true);
            webSettings.setUseWideViewPort(true);
            webSettings.setLoadWithOverviewMode(true);
			
			faq.loadUrl(model.toUrl());
			
			faq.setWebViewClient(new WebViewClient(){

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					return super.shouldOverrideUrlLoading(view, url);
				}

				@Override
				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {
					KLog.d("onReceivedError", failingUrl);
					super.onReceivedError(view, errorCode, description, failingUrl);
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					KLog.d("onPageFinished", url);
					super.onPageFinished(view, url);
				}
			});
			
			faq.setWebChromeClient(new WebChromeClient(){
				@Override
				public void onProgressChanged(WebView view, int newProgress) {
					KLog.d(TAG, "progress is "+newProgress);
					// Values above 100 are clamped, and at 100 the bar is hidden.
					int progress = newProgress < 100 ? newProgress : 100;
					mProgressBar.setProgress(progress);
					if(progress==100) {
						mProgressBar.setVisibility(View.INVISIBLE);
					}
				}

				@Override
				public boolean onJsTimeout() {
					KLog.d("onJsTimeout", "time-out");
					return super.onJsTimeout();
				}
			});
		}
		
		// The parent check keeps the WebView from being added twice, which would throw because a
		// child view can have only one parent.
		if (null == faq.getParent()) {
			// The chat view is removed first so only one content view occupies the content area.
			if (null != support && null != support.getFrameBound().getParent()) {
				container.removeView(support.getFrameBound());
			}
			container.addView(faq, contentParams);
			container.addView(mProgressBar, progressParams);
		}
	}
	
	/**
	 * Hides the badge on any visit to support, styles support as the selected tab, and swaps the
	 * chat view in place of the FAQ page.
	 */
	private void setToSupport() {
		KLog.d(TAG, "tab to support");
		this.badge.setVisibility(View.INVISIBLE);
		this.faqTab.setBackgroundColor(UIUtils.FAQ_BG_PRESSED_COLOR);
		this.faqTab.setTextColor(UIUtils.FAQ_TEXT_PRESSED_COLOR);
		this.supportTab.setBackgroundColor(UIUtils.FAQ_BG_COLOR);
		this.supportTabText.setTextColor(UIUtils.FAQ_TEXT_COLOR);
		// A new chat view is built if none exists yet or if its frame was never created.
		if (null == support || null == support.getFrameBound()) {
			support = new CsChatView(activity, handler);
			support.createView();
			support.getFrameBound().setBackgroundDrawable(UIUtils.getRoundCornerBackground(true, true, true, true, 5f, 
					UIUtils.CN_BG_GRAY, UIUtils.CN_BG_GRAY, 1));
		}
		
		if (null == support.getFrameBound().getParent()) {
			// The progress bar is removed together with the WebView because both are attached
			// together in setToFaq.
			if (null != faq && null != faq.getParent()) {
				container.removeView(faq);
				container.removeView(mProgressBar);
			}
			container.addView(support.getFrameBound(), contentParams);
		}
	}
	
	//js interop
	public class JsToJava {
		/**
		 * Only logs the received string under this class's tag.
		 */
		public void jsMethod(String paramFromJS) {
			KLog.d(TAG, paramFromJS);
		}
	}
	
}
