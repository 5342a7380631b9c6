/*
 * Builds the dashboard's forum screen: a toolbar with close, back, refresh and forward buttons
 * sits over a WebView, all inside a screen-sized container. Callers run one of the createView
 * overloads and then fetch that container with getFrameBound. The no-argument overload signs the
 * stored login token, email and app id into a forum entry URL, while the URL overload simply opens
 * the given page. The arrow buttons follow the WebView's history through onReceivedTitle and their
 * own click handlers. For users without bit 4 of the user status, a JavaScript bridge lets the
 * forum page close the dialog and notify accountInvokeHandler; other helpers can swap the
 * container's content for a retry or unavailable message.
 */
package com.ixnovio.platform.dashboard.forum;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.dashboard.activity.KNPlatformDashboardActivity;
import com.ixnovio.platform.dashboard.profile.secondary.AccountEditView;
import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.LYPlatformAnalytics;
import com.ixnovio.platform.helper.PreferenceUtils;
import com.ixnovio.platform.helper.SigHelper;
import com.ixnovio.platform.helper.ui.CommonDialog;
import com.ixnovio.platform.helper.ui.CustomProgressBar;
import com.ixnovio.platform.helper.ui.StatefulView;
import com.ixnovio.platform.helper.ui.UIUtils;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.resource.KNPlatformResource;

/**
 * Holds one forum screen per instance; the view fields are filled by createView and its helpers,
 * so getFrameBound returns null until createView has run.
 */
public class ForumView implements OnScrollListener{

    private static final String TAG = "ForumView";
    
    /**
     * Per-axis scale factors read from the activity; sizes are written in reference units and
     * multiplied by these, and landscape and portrait often swap which factor applies to which
     * axis.
     */
    private float scale_w;
    private float scale_h;
    
    /**
     * Captured once at construction from VariableManager.
     */
    private boolean isWeakAccount;
    
    /**
     * Outer vertical container returned to callers; it holds frameBound_, into which every screen
     * state (toolbar plus WebView, retry view, unavailable view) is added or swapped.
     */
    private LinearLayout frameBound;
	private RelativeLayout frameBound_;
	
	private RelativeLayout normalFooterView;
	private RelativeLayout loadMoreFooterView;

	/**
	 * Display size in pixels for the orientation at construction, filled by setWidthAndHeight
	 * before any layout is built.
	 */
	private int width_;
	private int height_;
	
	private KNPlatformDashboardActivity activity;
	/**
	 * handler is passed on to AccountEditView; accountInvokeHandler receives the message sent from
	 * the JavaScript bridge.
	 */
	private Handler handler;
	private Handler accountInvokeHandler;
	
	/**
	 * Dialog hosting this screen; both the close button and the bridge's "isguest" call dismiss
	 * it.
	 */
	private Dialog dialog;
	
	private boolean isLandscape;
	
	private RelativeLayout tabView;
	
	private ImageView avatar;
	
	/**
	 * Created by showInavailableView or showRetryView and kept, so a later showRetryView re-adds
	 * whichever view was built first rather than building a new one.
	 */
	private RelativeLayout retryView;
	private RelativeLayout.LayoutParams retryViewParams;
	
	private TextView retryText;

	private CustomProgressBar loadingIcon;
	
	private RelativeLayout.LayoutParams webViewParams;
	
	/**
	 * Replaced on every call to showForumDetailPage or showForumView; the toolbar listeners read
	 * this field, not a local, so they always act on the most recently created WebView.
	 */
	private WebView webView;
	
	private String localProductResponse;
	
	/**
	 * Last URL whose loading started, written by the forum WebViewClient on the UI thread and read
	 * by JsToJava.jsMethod on the WebView's bridge thread, hence volatile so the bridge sees the
	 * latest value.
	 */
	private volatile String currentPageUrl;
	
	/**
	 * Raised by onScroll when the end of a list comes into view and cleared by onScroll or
	 * endLoadMore, so one pass over the list end raises it only once.
	 */
	private boolean isLoadingMore = false;
	
    /**
     * Reads orientation, screen size and scale factors up front because every builder method sizes
     * views from these cached values; each construction also logs an "enter_forum" analytics
     * event.
     */
    public ForumView(KNPlatformDashboardActivity activity,Handler handler,Handler accountInvokeHandler,Dialog dialog){
		
		this.activity = activity;
		this.handler = handler;
		this.accountInvokeHandler = accountInvokeHandler;
		
		this.dialog = dialog;
		
		this.isLandscape = activity.isLandscape();

		setWidthAndHeight();
		this.scale_w = activity.getWidthScale();
		this.scale_h = activity.getHeightScale();
		
		this.isWeakAccount = VariableManager.getInstance().isWeakAccount();
		
        LYPlatformAnalytics.onEvent(activity, "enter_forum", null);
	}
    
    /**
     * Uses the default display's metrics, so width_ and height_ match the orientation at
     * construction time and are not refreshed if it changes later.
     */
    private void setWidthAndHeight(){

    	DisplayMetrics dm = new DisplayMetrics();
    	
    	activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        width_ = dm.widthPixels;
		height_ = dm.heightPixels;
    }
    
    public LinearLayout getFrameBound(){
		return frameBound;
	}
    
    /**
     * Builds the container pair and fills it with the signed forum entry page; it must run before
     * getFrameBound returns anything.
     */
    public void createView(){
		
		frameBound = new LinearLayout(activity);//上帧容器
		frameBound.setOrientation(LinearLayout.VERTICAL);
		RelativeLayout.LayoutParams frameBoundParams = new RelativeLayout.LayoutParams(width_, height_);
		frameBound.setLayoutParams(frameBoundParams);
		
		frameBound_ = new RelativeLayout(activity);
		RelativeLayout.LayoutParams frameBoundParams_ = new RelativeLayout.LayoutParams(width_, height_);
		frameBound.addView(frameBound_, frameBoundParams_);
		
		showForumView();
	}
    /**
     * Same container setup as createView(), but fills it with the given URL through
     * showForumDetailPage and sends no login parameters.
     */
    public void createView(String url){
		
		frameBound = new LinearLayout(activity);//上帧容器
		frameBound.setOrientation(LinearLayout.VERTICAL);
		RelativeLayout.LayoutParams frameBoundParams = new RelativeLayout.LayoutParams(width_, height_);
		frameBound.setLayoutParams(frameBoundParams);
		
		frameBound_ = new RelativeLayout(activity);
		RelativeLayout.LayoutParams frameBoundParams_ = new RelativeLayout.LayoutParams(width_, height_);
		frameBound.addView(frameBound_, frameBoundParams_);
		
		showForumDetailPage(url);
	}
    /**
     * Adds a toolbar and a WebView for url to frameBound_, so frameBound_ must already exist. Back
     * and forward start disabled and are enabled from the WebView's history as titles arrive or
     * the arrows are pressed.
     */
    public void showForumDetailPage(String url) {
    	tabView = new RelativeLayout(activity);
		
		// Toolbar height uses scale_h in landscape and scale_w in portrait; with scale_h 1.2 in
		// landscape it is (int)(70 × 1.2) = 84 px, which also becomes the WebView's top margin.
		int tabHeight = isLandscape ? (int)(70f * scale_h) : (int)(70f * scale_w);
		RelativeLayout.LayoutParams tabViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,tabHeight);
		
		tabView.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(activity,"k9_dashboard_tab_forum_tabbackground"));
		
		frameBound_.addView(tabView, tabViewParams);

		//back image
    	ImageView backView = new ImageView(activity);
    	int backViewWidth = isLandscape ? (int)(38f * scale_w) : (int)(38f * scale_h);
		int backViewHeight = isLandscape ? (int)(40f * scale_h) : (int)(40f * scale_w);
		
		RelativeLayout.LayoutParams backViewParams = new RelativeLayout.LayoutParams(backViewWidth, backViewHeight);
		
		backView.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(activity,"k9_dashboard_tab_forum_back"));
		
		backViewParams.leftMargin = (int)(30f * scale_w);
		backViewParams.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
		
		//title text
		TextView titleView = new TextView(activity);
		int titleViewWidth = width_ - (isLandscape ? (int)(330f * scale_w) : (int)(330f * scale_h));
		int titleViewHeight = isLandscape ? (int)(40f * scale_h) : (int)(40f * scale_w);
		RelativeLayout.LayoutParams titleViewParams = new RelativeLayout.LayoutParams(titleViewWidth, titleViewHeight);
		
		titleViewParams.leftMargin = backViewParams.width + (int)(60f * scale_w);
		titleViewParams.topMargin = (int)(5f * scale_h);
		titleViewParams.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
		
		titleView.setText("Forum");
		
		titleView.setTextColor(Color.WHITE);
		titleView.getPaint().setFakeBoldText(true);
		
		// Text size is 22/640 of the screen width in pixels, e.g. 44 px on a screen 1280 pixels
		// wide.
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(width_ * 22 / 640f));
		titleView.setSingleLine();
		titleView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));

		final ImageView forwardView = new ImageView(activity);
    	int forwardViewWidth = isLandscape ? (int)(32f * scale_w) : (int)(32f * scale_h);
		int forwardViewHeight = isLandscape ? (int)(42f * scale_h) : (int)(42f * scale_w);
		RelativeLayout.LayoutParams forwardViewParams = new RelativeLayout.LayoutParams(forwardViewWidth, forwardViewHeight);
		
		forwardView.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(activity,"k9_dashboard_tab_forum_forward_invalid"));
		
		// The right-side buttons are placed from the right edge with 30-unit gaps: in landscape
		// with width_ 1280 and scale_w 2, forward (64 wide) starts at 1280 − 64 − 60 = 1156,
		// refresh (88 wide) at 1280 − 88 − 64 − 120 = 1008 and backward (64 wide) at 1280 − 64 −
		// 88 − 64 − 180 = 884, leaving 60 px between each pair.
		forwardViewParams.leftMargin = width_ - forwardViewWidth - (int)(30f * scale_w);
		forwardViewParams.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
		
		// Both arrows start disabled with the "invalid" image because a new WebView has no
		// history; onReceivedTitle switches them once pages load.
		forwardView.setClickable(false);
		
		//refresh
		ImageView refreshView = new ImageView(activity);//刷新
    	int refreshViewWidth = isLandscape ? (int)(44f * scale_w) : (int)(44f * scale_h);
		int refreshViewHeight = isLandscape ? (int)(40f * scale_h) : (int)(40f * scale_w);
		
		RelativeLayout.LayoutParams refreshViewParams = new RelativeLayout.LayoutParams(refreshViewWidth, refreshViewHeight);
		
		refreshView.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(activity,"k9_dashboard_tab_forum_refresh"));
		
		refreshViewParams.leftMargin = width_ - refreshViewWidth - forwardViewWidth - (int)(60f * scale_w);
		refreshViewParams.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);

		final ImageView backwardView = new ImageView(activity);
    	int backwardViewWidth = isLandscape ? (int)(32f * scale_w) : (int)(32f * scale_h);
		int backwardViewHeight = isLandscape ? (int)(42f * scale_h) : (int)(42f * scale_w);
		RelativeLayout.LayoutParams backwardViewParams = new RelativeLayout.LayoutParams(backwardViewWidth, backwardViewHeight);
		
		backwardView.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(activity,"k9_dashboard_tab_forum_backward_invalid"));
		
		backwardViewParams.leftMargin = width_ - backwardViewWidth - refreshViewWidth - forwardViewWidth - (int)(90f * scale_w);
		backwardViewParams.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
		
		backwardView.setClickable(false);
		
		//add all views
		tabView.addView(backView, backViewParams);
		tabView.addView(backwardView, backwardViewParams);
		tabView.addView(refreshView, refreshViewParams);
		tabView.addView(forwardView, forwardViewParams);
		
		// The WebView is screen-sized and pushed down by the toolbar height;
		// tabViewParams.topMargin is 0 for freshly created params, so the margin equals tabHeight.
		webViewParams = new RelativeLayout.LayoutParams(width_,height_);
		webViewParams.topMargin = tabViewParams.topMargin + tabHeight;
		webViewParams.leftMargin = 0;
		
		webView = new WebView(activity);
		
		WebSettings webSettings = webView.getSettings();
		// JavaScript is enabled and may open windows on its own; wide viewport with overview mode
		// lets pages lay out at their declared width and zoom out to fit the screen.
		webSettings.setJavaScriptEnabled(true);
		
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);//js可以开启新窗口
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		
		// Runs whenever a page reports its title, which follows navigations, and re-syncs both
		// arrows' image and clickability with canGoBack and canGoForward.
		webView.setWebChromeClient(new WebChromeClient(){ 
            //后退和前进
            @Override
            public void onReceivedTitle(WebView view, String title) {
                
                /**
                 * 可以进行回退
                 */
                if(webView.canGoBack()){
                backwardView.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(activity,"k9_dashboard_tab_forum_backward"));
                backwardView.setClickable(true);
                }else{
                	backwardView.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(activity,"k9_dashboard_tab_forum_backward_invalid"));
                    backwardView.setClickable(false);
                }
                
                /**
                 * 可以前进
                 */
                if(webView.canGoForward()){
                	forwardView.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(activity,"k9_dashboard_tab_forum_forward"));
                	forwardView.setClickable(true);
                }else{
                	forwardView.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(activity,"k9_dashboard_tab_forum_forward_invalid"));
                	forwardView.setClickable(false);
                }
            }
        });
		
		webView.loadUrl(url);
		// Both overrides only defer to the default WebViewClient behavior, so links keep loading
		// inside this WebView rather than leaving the app.
		webView.setWebViewClient(new WebViewClient(){  
            @Override  
            public boolean shouldOverrideUrlLoading(WebView view, String url) {  
                return super.shouldOverrideUrlLoading(view, url);
            }
           @Override  
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {  
            super.onReceivedError(view, errorCode, description, failingUrl);  
           }  
       });

		
		//set listener
		backView.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
			
		});
		
		//drawback
		backwardView.setOnClickListener(new OnClickListener(){

			// Goes back when history allows, then updates only the forward arrow here; the
			// backward arrow is refreshed by onReceivedTitle when the earlier page reports its
			// title.
			@Override
			public void onClick(View v) {
				if(webView.canGoBack()){
					webView.goBack();
				}
				if(webView.canGoForward()){
	                forwardView.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(activity,"k9_dashboard_tab_forum_forward"));
	                forwardView.setClickable(true);
				}else{
					forwardView.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(activity,"k9_dashboard_tab_forum_forward_invalid"));
					forwardView.setClickable(false);
				}
			}
			
		});
		
		// Mirrors the backward handler: it goes forward if possible and updates the backward
		// arrow, leaving the forward arrow to onReceivedTitle.
		forwardView.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				if(webView.canGoForward()){
					webView.goForward();
				}
				if(webView.canGoBack()){
	                backwardView.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(activity,"k9_dashboard_tab_forum_backward"));
	                backwardView.setClickable(true);
				}else{
					backwardView.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(activity,"k9_dashboard_tab_forum_backward_invalid"));
					backwardView.setClickable(false);
				}
			}
			
		});
		// Reloads whichever page the WebView currently shows.
		refreshView.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				webView.reload();
			}
			
		});
		
		frameBound_.addView(webView,webViewParams);
	}
   
	
	
	/**
	 * The lint suppression covers the addJavascriptInterface call made for users without status
	 * bit 4.
	 */
	@SuppressLint("JavascriptInterface")
	public void showForumView() {
		
		// Toolbar and arrow handling match showForumDetailPage; what differs is the signed entry
		// URL, the optional JavaScript bridge and the onPageStarted hook that records
		// currentPageUrl.
		tabView = new RelativeLayout(activity);
		
		int tabHeight = isLandscape ? (int)(70f * scale_h) : (int)(70f * scale_w);
		RelativeLayout.LayoutParams tabViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,tabHeight);
		
		tabView.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(activity,"k9_dashboard_tab_forum_tabbackground"));
		
		frameBound_.addView(tabView, tabViewParams);
		
		//back image
    	ImageView backView = new ImageView(activity);
    	int backViewWidth = isLandscape ? (int)(38f * scale_w) : (int)(38f * scale_h);
		int backViewHeight = isLandscape ? (int)(40f * scale_h) : (int)(40f * scale_w);
		
		RelativeLayout.LayoutParams backViewParams = new RelativeLayout.LayoutParams(backViewWidth, backViewHeight);
		
		backView.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(activity,"k9_dashboard_tab_forum_back"));
		
		backViewParams.leftMargin = (int)(30f * scale_w);
		backViewParams.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
		
		//title text
		TextView titleView = new TextView(activity);
		int titleViewWidth = width_ - (isLandscape ? (int)(330f * scale_w) : (int)(330f * scale_h));
		int titleViewHeight = isLandscape ? (int)(40f * scale_h) : (int)(40f * scale_w);
		RelativeLayout.LayoutParams titleViewParams = new RelativeLayout.LayoutParams(titleViewWidth, titleViewHeight);
		
		titleViewParams.leftMargin = backViewParams.width + (int)(60f * scale_w);
		titleViewParams.topMargin = (int)(5f * scale_h);
		titleViewParams.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
		
		titleView.setText("Forum");
		
		titleView.setTextColor(Color.WHITE);
		titleView.getPaint().setFakeBoldText(true);
		
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(width_ * 22 / 640f));
		titleView.setSingleLine();
		titleView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));

		final ImageView forwardView = new ImageView(activity);
    	int forwardViewWidth = isLandscape ? (int)(32f * scale_w) : (int)(32f * scale_h);
		int forwardViewHeight = isLandscape ? (int)(42f * scale_h) : (int)(42f * scale_w);
		RelativeLayout.LayoutParams forwardViewParams = new RelativeLayout.LayoutParams(forwardViewWidth, forwardViewHeight);
		
		forwardView.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(activity,"k9_dashboard_tab_forum_forward_invalid"));
		
		forwardViewParams.leftMargin = width_ - forwardViewWidth - (int)(30f * scale_w);
		forwardViewParams.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
		
		forwardView.setClickable(false);
		
		//refresh
		ImageView refreshView = new ImageView(activity);//刷新
    	int refreshViewWidth = isLandscape ? (int)(44f * scale_w) : (int)(44f * scale_h);
		int refreshViewHeight = isLandscape ? (int)(40f * scale_h) : (int)(40f * scale_w);
		
		RelativeLayout.LayoutParams refreshViewParams = new RelativeLayout.LayoutParams(refreshViewWidth, refreshViewHeight);
		
		refreshView.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(activity,"k9_dashboard_tab_forum_refresh"));
		
		refreshViewParams.leftMargin = width_ - refreshViewWidth - forwardViewWidth - (int)(60f * scale_w);
		refreshViewParams.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);

		final ImageView backwardView = new ImageView(activity);
    	int backwardViewWidth = isLandscape ? (int)(32f * scale_w) : (int)(32f * scale_h);
		int backwardViewHeight = isLandscape ? (int)(42f * scale_h) : (int)(42f * scale_w);
		RelativeLayout.LayoutParams backwardViewParams = new RelativeLayout.LayoutParams(backwardViewWidth, backwardViewHeight);
		
		backwardView.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(activity,"k9_dashboard_tab_forum_backward_invalid"));
		
		backwardViewParams.leftMargin = width_ - backwardViewWidth - refreshViewWidth - forwardViewWidth - (int)(90f * scale_w);
		backwardViewParams.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
		
		backwardView.setClickable(false);
		
		//add all views
		tabView.addView(backView, backViewParams);
		tabView.addView(backwardView, backwardViewParams);
		tabView.addView(refreshView, refreshViewParams);
		tabView.addView(forwardView, forwardViewParams);
		
		
		// Login token and app id come from the root activity's preferences, read with an
		// empty-string default.
		String token = PreferenceUtils.loadString(KNPlatform.getInstance().getRootActivity(), "login_token","");
		
		String appid = PreferenceUtils.loadString(KNPlatform.getInstance().getRootActivity(), "app_id","");
		
		// Username prefers the email held by VariableManager, then the stored "email" preference,
		// and otherwise stays empty.
		String username = "";
		if(VariableManager.getInstance().getEmail() != null){
			username = VariableManager.getInstance().getEmail();
		}else if(PreferenceUtils.loadString(KNPlatform.getInstance().getRootActivity(),"email", null) != null){
			username = PreferenceUtils.loadString(KNPlatform.getInstance().getRootActivity(), "email","");
		}
		
		String secretKey = "FORUM_SECRET_KEY_PLACEHOLDER";
		
		// The key hashes token, username, appid and the secret concatenated in exactly that order,
		// using the raw username before it is URL-encoded below; changing the order or moving the
		// encoding step changes the key the forum receives.
		String key = SigHelper.MD5((token + username + appid + secretKey).getBytes());
		
		webViewParams = new RelativeLayout.LayoutParams(width_,height_);
		webViewParams.topMargin = tabViewParams.topMargin + tabHeight;
		webViewParams.leftMargin = 0;
		
		webView = new WebView(activity);
		
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);//js可以开启新窗口
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		
		webView.setWebChromeClient(new WebChromeClient(){ 
            //后退和前进
            @Override
            public void onReceivedTitle(WebView view, String title) {
                
                /**
                 * 可以进行回退
                 */
                if(webView.canGoBack()){
                backwardView.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(activity,"k9_dashboard_tab_forum_backward"));
                backwardView.setClickable(true);
                }else{
                	backwardView.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(activity,"k9_dashboard_tab_forum_backward_invalid"));
                    backwardView.setClickable(false);
                }
                
                /**
                 * 可以前进
                 */
                if(webView.canGoForward()){
                	forwardView.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(activity,"k9_dashboard_tab_forum_forward"));
                	forwardView.setClickable(true);
                }else{
                	forwardView.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(activity,"k9_dashboard_tab_forum_forward_invalid"));
                	forwardView.setClickable(false);
                }
            }
        });
		
		// Encoding runs after the key is computed, so the URL carries the encoded username while
		// the key covers the unencoded one.
		username = Uri.encode(username, "UTF-8");
		
		//不是游客
		if((VariableManager.getInstance().getUserStat() & 4) > 0){
			// With bit 4 of the user status set, the entry URL carries username, token, appid and
			// key, and no bridge is installed. The log line includes only the username and appid.
			webView.loadUrl(Constants.FORUM_DOMAIN + "/api.php?username=" + username + "&" + "token=" + token + "&" + "appid=" + appid + "&" + "key=" + key);
			KLog.d("url-result2",Constants.FORUM_DOMAIN + "/api.php?username=" + username + "&" + "appid=" + appid);
		}else{
			
			// Otherwise the same URL gets isguest=1, and the JsToJava bridge is registered under
			// the name "android" before loadUrl so the first page loaded can already call it.
			int isguest = 1;
			
			webView.addJavascriptInterface(new JsToJava(), "android");
			
			webView.loadUrl(Constants.FORUM_DOMAIN + "/api.php?username=" + username + "&" + "token=" + token + "&" + "appid=" + appid + "&" + "key=" + key + "&isguest=" + isguest );
			KLog.d(TAG,Constants.FORUM_DOMAIN + "/api.php?username=" + username + "&" + "appid=" + appid + "&isguest=" + isguest );
		}
		
		webView.setWebViewClient(new WebViewClient(){  
            @Override  
            public boolean shouldOverrideUrlLoading(WebView view, String url) {  
                return super.shouldOverrideUrlLoading(view, url);
            }
            // Records each starting URL so jsMethod can check which host the calling page belongs
            // to.
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                currentPageUrl = url;
                super.onPageStarted(view, url, favicon);
            }
           @Override  
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {  
            super.onReceivedError(view, errorCode, description, failingUrl);  
           }  
       });

		
		//set listener
		backView.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
			
		});
		
		// Same as the detail page's arrows: navigate if history allows, then refresh the opposite
		// arrow.
		backwardView.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				if(webView.canGoBack()){
					webView.goBack();
				}
				if(webView.canGoForward()){
	                forwardView.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(activity,"k9_dashboard_tab_forum_forward"));
	                forwardView.setClickable(true);
				}else{
					forwardView.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(activity,"k9_dashboard_tab_forum_forward_invalid"));
					forwardView.setClickable(false);
				}
			}
			
		});
		
		forwardView.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				if(webView.canGoForward()){
					webView.goForward();
				}
				if(webView.canGoBack()){
	                backwardView.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(activity,"k9_dashboard_tab_forum_backward"));
	                backwardView.setClickable(true);
				}else{
					backwardView.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(activity,"k9_dashboard_tab_forum_backward_invalid"));
					backwardView.setClickable(false);
				}
			}
			
		});
		refreshView.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				
                    webView.reload();
			}

		});
		frameBound_.addView(webView,webViewParams);
	}

    /**
     * Builds a white, full-width list row (AbsListView.LayoutParams) holding a yellow banner with
     * the profile tips string and a warning icon on its left.
     */
    private RelativeLayout createTipsView(){
		
		int width = width_;
		int height = RelativeLayout.LayoutParams.WRAP_CONTENT;
		// Padding and icon gap use scale_w; the icon side uses the orientation-dependent factor,
		// e.g. (int)(29 × 1.5) = 43 px in portrait with scale_w 1.5.
		int padding = (int)(20 * scale_w);
		int image_h = isLandscape ? (int)(29 * scale_h) : (int)(29 * scale_w);
		int image_p = (int)(20 * scale_w);
		
		RelativeLayout convertView = new RelativeLayout(activity);
		
		AbsListView.LayoutParams convertParams = new AbsListView.LayoutParams(width, height);
		convertView.setLayoutParams(convertParams);
		
		convertView.setBackgroundColor(Color.WHITE);
		
		android.widget.RelativeLayout.LayoutParams textViewParams = new RelativeLayout.LayoutParams(width, height);
		textViewParams.topMargin = 0;
		textViewParams.leftMargin = 0;

		TextView textView = new TextView(activity);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(UIUtils.SMALL_TEXT_SIZE * scale_w));
		Drawable warningDrawable = KNPlatformResource.getInstance().getDrawable(activity, "k9_login_warn_icon");
		
		// setCompoundDrawables draws only with explicit bounds, so the icon is sized here to an
		// image_h square.
		warningDrawable.setBounds(0,0,image_h,image_h);
		
		textView.setCompoundDrawables(warningDrawable,null, null, null);
		
		
		textView.setCompoundDrawablePadding(image_p);
		textView.setBackgroundColor(UIUtils.BG_YELLOW);
		textView.setTextColor(UIUtils.TEXT_SOLID_COLOR);
		textView.setText(KNPlatformResource.getInstance().getString(activity, "k9_dashboard_profile_tips"));
		textView.setPadding(padding, padding, padding, padding);
		
		convertView.addView(textView,textViewParams);
		return convertView;
	}
	
	/**
	 * Shows a common error dialog with the "forum not available" string; its callback opens
	 * AccountEditView in the dashboard, calls setChecked(0) on the activity and logs
	 * "update_profile".
	 */
	private void showInvaliableDialog() {
		
		CommonDialog.CommonDialogCallback callBack = new CommonDialog.CommonDialogCallback(){

			@Override
			public void callback() {
					// The edit view gets the same handler given to this class, and its container
					// is pushed through activity.forward.
					AccountEditView accountEditView = new AccountEditView(activity, handler);
					accountEditView.createView();
					
					activity.setChecked(0);
					activity.forward(accountEditView.getFrameBound());
					LYPlatformAnalytics.onEvent(activity, "update_profile", null);
		        }
			
		};
		CommonDialog.onErrorCodeWithCallback(activity, KNPlatformResource.getInstance().getString(activity, "k9_forum_not_available_mode"), callBack,false);
	}
	
	/**
	 * Replaces everything in frameBound_ with a text-only message and stores it in retryView, so a
	 * later showRetryView shows this message again instead of a retry button.
	 */
	private void showInavailableView() {
		
		int width = width_;
		// The container is 540 or 936 units of scale_h tall and the text box 220 or 418, for
		// landscape and portrait respectively.
		int height = isLandscape ? (int)(540f * scale_h) : (int)(936f * scale_h);
		int text_w = width_;
		int text_h = isLandscape ? (int)(220f * scale_h) : (int)(418f * scale_h);
		int word_s = isLandscape ? (int)(UIUtils.MEDIUM_TEXT_SIZE * scale_h) : (int)(UIUtils.MEDIUM_TEXT_SIZE * scale_w);
		int padding = isLandscape ? (int)(40f * scale_h) : (int)(40f * scale_w);
		
		retryView = new RelativeLayout(activity);
		retryViewParams = new RelativeLayout.LayoutParams(width, height);
		retryViewParams.leftMargin = 0;
		retryViewParams.topMargin = 0;
		
	    retryText = new TextView(activity);
		
		retryText.setText(KNPlatformResource.getInstance().getString(activity, "k9_forum_not_available_mode"));
		retryText.setTextSize(TypedValue.COMPLEX_UNIT_PX,word_s);
		retryText.setTextColor(UIUtils.TEXT_COLOR);
		// Bottom gravity plus bottom padding places the message just above the lower edge of its
		// text_h-tall box, e.g. 40 px up with a scale factor of 1.
		retryText.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM);
		retryText.setPadding(padding, 0, padding, padding);
		
		RelativeLayout.LayoutParams retryTextParams = new RelativeLayout.LayoutParams(text_w, text_h);
		retryTextParams.leftMargin = 0;
		retryTextParams.topMargin = 0;
		
		retryView.addView(retryText, retryTextParams);
		
		frameBound_.removeAllViews();
		frameBound_.addView(retryView, retryViewParams);
	}
	
	/**
	 * Clears frameBound_ and shows the cached retryView if one exists. Otherwise it builds a
	 * screen-sized view with a centered retry button and a message above it, caches that view and
	 * shows it.
	 */
	private void showRetryView(){
		
		if(frameBound_ != null){
			frameBound_.removeAllViews();
		}
		
		if(retryView != null){
			frameBound_.addView(retryView, retryViewParams);
		}else{
		
        int retry_w = isLandscape ? (int)(100f * scale_h) : (int)(100f * scale_w);
		int retry_h = retry_w;
		
		int text_w = width_;
		// The text box ends exactly where the button starts: in portrait with scale_w and scale_h
		// at 1.5, retry_w is 150 and text_h is (int)(468 × 1.5 − 75) = 627, the same value used
		// below as the button's top margin. retry_h / 2 is integer division.
		int text_h = isLandscape ? (int)(270f * scale_h - retry_h / 2) : (int)(468f * scale_h - retry_h / 2);
		int word_s = isLandscape ? (int)(UIUtils.MEDIUM_TEXT_SIZE * scale_h) : (int)(UIUtils.MEDIUM_TEXT_SIZE * scale_w);
		int word_p = isLandscape ? (int)(40f * scale_h) : (int)(40f * scale_w);
		
		retryView = new RelativeLayout(activity);
		retryViewParams = new RelativeLayout.LayoutParams(width_, height_);
		retryViewParams.leftMargin = 0;
		retryViewParams.topMargin = 0;

		ImageView retryButton = new ImageView(activity);
		
		
	    // Three drawable ids for StatefulView.setbg, sized to the button; the second and third
	    // entries both use the pressed image.
	    Integer[] resIds = new Integer[3];
	    resIds[0] = KNPlatformResource.getInstance().getDrawableResourceId(activity, "k9_dashboard_retry_button");
	    resIds[1] = KNPlatformResource.getInstance().getDrawableResourceId(activity, "k9_dashboard_retry_button_pressed");
	    resIds[2] = KNPlatformResource.getInstance().getDrawableResourceId(activity, "k9_dashboard_retry_button_pressed");
	    
	    StateListDrawable drawable = new StatefulView(activity).setbg(resIds,retry_w,retry_h);
	    retryButton.setBackgroundDrawable(drawable);
		
		RelativeLayout.LayoutParams retryButtonParams = new RelativeLayout.LayoutParams(retry_w, retry_h);
		
		// Centers the button horizontally: with width_ 1080 and retry_w 150, the left margin is
		// (int)(930 / 2f) = 465.
		retryButtonParams.leftMargin = (int)((width_ - retry_w) / 2f);
		retryButtonParams.topMargin =  isLandscape ? (int)(270f * scale_h - retry_h / 2) : (int)(468f * scale_h - retry_h / 2);;
		
		retryView.addView(retryButton, retryButtonParams);

	    TextView retryText = new TextView(activity);
		
		retryText.setText(KNPlatformResource.getInstance().getString(activity, "k9_retry_by_network_error"));
		retryText.setTextSize(TypedValue.COMPLEX_UNIT_PX,word_s);
		retryText.setTextColor(UIUtils.TEXT_COLOR);
		retryText.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM);
		retryText.setPadding(word_p, 0, word_p, word_p);
		
		RelativeLayout.LayoutParams retryTextParams = new RelativeLayout.LayoutParams(text_w, text_h);
		retryTextParams.leftMargin = 0;
		retryTextParams.topMargin = 0;

		retryView.addView(retryText, retryTextParams);
		
		frameBound_.removeAllViews();
		frameBound_.addView(retryView, retryViewParams);

		retryButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				}
			});
		}
	}
	
	/**
	 * Compares hosts case-insensitively, so only pages whose host equals FORUM_DOMAIN's host pass.
	 * A null URL, a URL without a host, or a subdomain of the forum host returns false.
	 */
	private boolean isForumPage(String url) {
		if (url == null) {
			return false;
		}
		String pageHost = Uri.parse(url).getHost();
		String forumHost = Uri.parse(String.valueOf(Constants.FORUM_DOMAIN)).getHost();
		return pageHost != null && forumHost != null && pageHost.equalsIgnoreCase(forumHost);
	}
	
	public class JsToJava {
      
		/**
		 * Called by page JavaScript on the WebView's bridge thread rather than the UI thread,
		 * which is why it reads the volatile currentPageUrl.
		 */
		@JavascriptInterface
		public void jsMethod(String paramFromJS) {
			KLog.d(TAG,paramFromJS);
			// Ignores calls unless the page that last started loading is on the forum host.
			if(!isForumPage(currentPageUrl)){
				return;
			}
			// The string "isguest" closes the forum dialog and sends message 2 to
			// accountInvokeHandler; any other string is only logged.
			if("isguest".equals(paramFromJS)){
				dialog.dismiss();
				accountInvokeHandler.sendEmptyMessage(2);
			}
        }

    }
	
	/**
	 * Scroll state changes are not used; only onScroll updates the load-more flag.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {	

	}

	/**
	 * Clears the flag when the whole list fits on screen. Otherwise it raises the flag once when
	 * the last item becomes visible on a non-empty list. E.g. with 20 items, first visible 15 and
	 * 5 visible, 15 + 5 == 20 sets the flag, and later callbacks do nothing until it is cleared.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {	
		
		if(visibleItemCount == totalItemCount){
			isLoadingMore = false;
		}else if(firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount != 0 &&
                isLoadingMore == false) {

        	if(isLoadingMore == false){
        		isLoadingMore = true;
        		
        	}
        }
		
	}
	
	/**
	 * Clears the load-more flag so the next time the list end comes into view, onScroll can raise
	 * it again.
	 */
	private void endLoadMore(){
		
        if(isLoadingMore == true) {
        	isLoadingMore = false;
        	loadMoreFooterView.getParent();
        }
	}
}
