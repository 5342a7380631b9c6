/*
 * Builds the community detail screen: a vertical frame holding a title bar, a thin page-load
 * progress bar, a WebView showing the given URL, and a floating back/refresh/forward toolbar over
 * the page. createView must run first; it builds the inner layout, lets showForumDetailPage fill
 * it, then wires touch handling. Touching or dragging the page shows the toolbar and resets a
 * shared timer thread, which asks MyHandler to hide the toolbar after about four seconds without
 * touch. The WebView's chrome client keeps the title text and the back/forward button states in
 * step with the page history.
 */
package com.ixnovio.platform.dashboard.community;

import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnovio.platform.dashboard.activity.KNPlatformDashboardActivity;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.ui.UIUtils;
import com.ixnovio.platform.resource.KNPlatformResource;

public class CommunityDetailView implements
		AbsListView.OnScrollListener {
	
	private static final String TAG = "CommunityDetailView";

	/**
	 * Host activity; it supplies the screen size, scales and orientation, and owns the shared back
	 * view.
	 */
	private KNPlatformDashboardActivity activity;
	private ProgressBar mProgressBar;
	/** 屏幕的宽度 */
	private int width_;
	/** 屏幕的高度 */
	private int height_;
	/** 屏幕宽度的缩放比例 */
	private float scale_w;
	/** 屏幕高度的缩放比例 */
	private float scale_h;
	/** 横屏或竖屏标志 */
	private boolean isLandscape;
	/** 通行证登录结果回调 */
	private Handler accountInvokeHandler;
	/**
	 * Placed just below the title bar, so its top margin equals the title bar height.
	 */
	private RelativeLayout.LayoutParams progressParams;
	/**
	 * Kept as a field so the WebView's size and top offset stay available after the view is built.
	 */
	private RelativeLayout.LayoutParams webViewParams;
	/** 框架布局 */
	private LinearLayout frameBound;
	/** 导航工具栏 */
	private RelativeLayout forwardLayout;
	/** 标题栏 */
	private RelativeLayout tabView;
	/** 论坛详情页面 */
	private WebView webView;
	/** 加载更多的脚 */
	private RelativeLayout loadMoreFooterView;
	/** 是否正在加载的标志 */
	private boolean isLoadingMore = false;
	/**
	 * Inner RelativeLayout that holds the title bar, progress bar, WebView and toolbar; it must
	 * exist before showForumDetailPage adds children to it.
	 */
	private RelativeLayout frameBound_;

	/** 监听触摸webview事件的对象 */
	private GestureDetector.OnGestureListener webviewGestureListener = new GestureDetector.SimpleOnGestureListener() {

		public boolean onSingleTapUp(MotionEvent envent) {
			return true;
		}

		public boolean onScroll(MotionEvent envent1, MotionEvent event,
				float distanceX, float distanceY) {
			return true;
		}

		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			return true;
		}

		// A finger landing on the page shows the toolbar again and restarts the hide countdown, so
		// the toolbar stays up while the user keeps touching.
		public boolean onDown(MotionEvent e) {
			forwardLayout.setVisibility(RelativeLayout.VISIBLE);
			if (mPopCountTimeThread != null) {
				mPopCountTimeThread.reset();
			}
			return true;
		}
	};

	/**
	 * Static, so only one countdown runs per process; startCountTimeThread interrupts any earlier
	 * one before replacing it.
	 */
	public static CountTimeThread mPopCountTimeThread;
	/**
	 * Created with the no-argument Handler constructor, so it is bound to the looper of the thread
	 * that builds this object, and hide requests from the timer thread run on that thread.
	 */
	private MyHandler mHandler = new MyHandler();

	private final class MyHandler extends Handler {
		private final int MSG_HIDE = 1;
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_HIDE:
				forwardLayout.setVisibility(View.INVISIBLE);
				break;
			}
			super.handleMessage(msg);
		}
		
		/**
		 * Called from the timer thread; the message moves the visibility change onto the handler's
		 * thread.
		 */
		public void sendHideControllMessage(){
			obtainMessage(MSG_HIDE).sendToTarget();
		}

	}

	

	/**
	 * Polls once a second and sends a hide request when the last reset is more than maxVisibleTime
	 * ago. With 4 seconds, the toolbar hides between about 4 and 5 seconds after the last touch.
	 */
	private class CountTimeThread extends Thread {

		private long startVisibleTime;
		private final long maxVisibleTime ;


		public CountTimeThread(int second) {
			// Seconds are turned into milliseconds, so 4 gives 4000 ms.
			maxVisibleTime = second * 1000;
		}

		public synchronized void reset() {
			startVisibleTime = System.currentTimeMillis();
		}

		@Override
		public void run() {
			startVisibleTime = System.currentTimeMillis();
			while (true) {
				if ((startVisibleTime + maxVisibleTime) < System
						.currentTimeMillis()) {
					mHandler.sendHideControllMessage();
					// Restarts the window after a hide, so hide requests repeat about every 4 to 5
					// seconds even while the toolbar is already hidden.
					startVisibleTime = System.currentTimeMillis();
				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					// interrupt() during the sleep is the only way the loop ends.
					return;
				}
			}
		}

	}
	private Handler handler;

	/** 构造函数 */
	public CommunityDetailView(KNPlatformDashboardActivity activity,
			Handler handler, Handler accountInvokeHandler) {
		this.activity = activity;
		this.handler = handler;
		this.accountInvokeHandler = accountInvokeHandler;
		// Orientation and sizes are read once here; every later layout calculation uses these
		// cached values.
		isLandscape = (activity.isLandscape());
		width_ = activity.getContentWidth();
		height_ = activity.getContentHeight();
		scale_w = activity.getWidthScale();
		scale_h = activity.getHeightScale();
	}
	
	public LinearLayout getFrameBound(){
		return frameBound;
	}

	/**
	 * 界面配置类， 初始化配置 设定标题栏 配置框架布局Linearlayout 把标题栏和论坛详情放在框架布局里面 增加手势监听器
	 */
	public void createView(String communityUrl) {
		// The shared back button returns the activity to the community list.
		activity.getBackView().setVisibility(View.VISIBLE);
		activity.getBackView().setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				activity.setToCommunityView();
			}
		});
		frameBound = new LinearLayout(activity);
		frameBound.setOrientation(LinearLayout.VERTICAL);
		RelativeLayout.LayoutParams frameBoundParams = new RelativeLayout.LayoutParams(
				width_, height_);
		frameBound.setLayoutParams(frameBoundParams);
		
		// 把实际内容都放在这个布局里，里面可能是标题栏和论坛详情page
		frameBound_ = new RelativeLayout(activity);
		RelativeLayout.LayoutParams frameBound_Params = new RelativeLayout.LayoutParams(
				width_, RelativeLayout.LayoutParams.FILL_PARENT);
		frameBound.addView(frameBound_, frameBound_Params);
		// 添加相关组件
		showForumDetailPage(communityUrl);
		addGestureDetector();
	}

	/**
	 * 增加手势监听器
	 */
	private void addGestureDetector() {
		webView.setOnTouchListener(new View.OnTouchListener() {

			// Returning false leaves the event to the WebView, so scrolling and link taps still
			// work; a drag only shows the toolbar and restarts the hide countdown.
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_MOVE:
					forwardLayout.setVisibility(RelativeLayout.VISIBLE);
					if(mPopCountTimeThread != null){
						mPopCountTimeThread.reset();
					}
					break;
				case MotionEvent.ACTION_DOWN:
					break;
				default:
					break;
				}
				return false;
			}
		});
		// Starting the timer here hides the toolbar about four seconds after the page opens unless
		// the user touches it.
		startCountTimeThread();
	}

	/**
	 * 显示论坛的详情页面（webview）
	 * 
	 * @param url
	 */

	public void showForumDetailPage(String url) {
		// 新建标题栏

		int tabHeight = (int) (79 * scale_h);
		// Landscape sizes scale by height and portrait sizes by width; for example, portrait with
		// scale_w 1.5 gives a title bar of 70 × 1.5 = 105 px.
		if (!isLandscape) {
			tabHeight = (int) (70 * scale_w);
		}
		tabView = new RelativeLayout(activity);
		RelativeLayout.LayoutParams tabViewParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, tabHeight);
		tabView.setBackgroundColor(0x00000000);
		frameBound_.addView(tabView, tabViewParams);
		View title_line = new View(activity);
		title_line.setBackgroundColor(UIUtils.EDIT_TXT_COLOR_GREEN);
		RelativeLayout.LayoutParams title_lineParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, 1);
		title_lineParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		tabView.addView(title_line, title_lineParams);
		// 添加标题栏个项
		// -------------------标题区域
		TextView nameView = new TextView(activity);
		int nameViewWidth = (int) (250 * scale_h);
		if (!isLandscape) {
			nameViewWidth = (int) (250 * scale_w);
		}
		int titleViewHeight = (int) (40 * scale_h);
		if (!isLandscape) {
			titleViewHeight = (int) (40 * scale_w);
		}
		RelativeLayout.LayoutParams nameViewParams = new RelativeLayout.LayoutParams(
				nameViewWidth, titleViewHeight);
		nameViewParams.leftMargin = (int) (125 * scale_w);
		nameViewParams
				.addRule(RelativeLayout.CENTER_VERTICAL,
						RelativeLayout.TRUE);
		nameView.setText(KNPlatformResource.getInstance().getString(activity,
				"app_name"));
		nameView.setTextColor(UIUtils.BINNER_NAME_TEXT_COLOR);
		nameView.getPaint().setFakeBoldText(true);
		nameView.setTextSize(
				TypedValue.COMPLEX_UNIT_PX,
				(isLandscape ? (int) (UIUtils.NEW_TEXT_SIZE_26 * scale_w)
						: (int) (UIUtils.NEW_TEXT_SIZE_24 * scale_h)));
		nameView.setGravity(Gravity.FILL_VERTICAL);
		nameView.setSingleLine();
		nameView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));

		int titleViewWidth = (int) (500 * scale_h);
		if (!isLandscape) {
			titleViewWidth = (int) (200 * scale_w);
		}
		TextView titleView = new TextView(activity);
		// Starts empty; onReceivedTitle fills it with the page title when the WebView reports one.
		titleView.setText("");
		titleView.setTextColor(0xffffffff);
		titleView.setGravity(Gravity.RIGHT);
		titleView
				.setTextSize(
						TypedValue.COMPLEX_UNIT_PX,
						(isLandscape ? (int) (UIUtils.NEW_TEXT_SIZE_20 * scale_w)
								: (int) (UIUtils.NEW_TEXT_SIZE_18 * scale_h)));
		titleView.setSingleLine();
		titleView.setEllipsize(TextUtils.TruncateAt.END);
		// --------------------标题区域
		RelativeLayout.LayoutParams titleViewParams = new RelativeLayout.LayoutParams(
				titleViewWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
		titleViewParams.addRule(RelativeLayout.CENTER_VERTICAL,
				RelativeLayout.TRUE);
		titleViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		titleViewParams.rightMargin = (int) (50 * scale_w);
		tabView.addView(nameView, nameViewParams);
		tabView.addView(titleView, titleViewParams);
		// 页面加载进度条=====================================
		int progress_w = width_;
		int progress_h = (int) (5 * scale_h);
		progressParams = new RelativeLayout.LayoutParams(progress_w,
				progress_h);
		progressParams.leftMargin = 0;
		// Putting the top margin at tabHeight places the bar directly under the title bar.
		progressParams.topMargin = tabHeight;
		mProgressBar = new ProgressBar(activity, null,
				android.R.attr.progressBarStyleHorizontal);
		ViewGroup.LayoutParams lp2 = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, 4);
		mProgressBar.setLayoutParams(lp2);
		mProgressBar.setMax(100);
		mProgressBar.setBackgroundColor(0x00000000);
		mProgressBar.setProgress(0);
		// The ClipDrawable shows only the left fraction of the colour that matches the progress
		// value, out of the maximum of 100.
		ClipDrawable progress = new ClipDrawable(new ColorDrawable(
				UIUtils.EDIT_TXT_COLOR_GREEN), Gravity.LEFT,
				ClipDrawable.HORIZONTAL);
		mProgressBar.setProgressDrawable(progress);
		frameBound_.addView(mProgressBar, progressParams);

		// =====================================================
		// 导航部分
		int butoomHeight = (int) (75 * scale_w);
		if (!isLandscape) {
			butoomHeight = (int) (70 * scale_w);
		}
		forwardLayout = new RelativeLayout(activity);
		RelativeLayout.LayoutParams forwardLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, butoomHeight);
		forwardLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		forwardLayoutParams.bottomMargin = (isLandscape ? (int) (10 * scale_h)
				: (int) (10 * scale_w));
		forwardLayout.setBackgroundColor(0x00000000);

		int viewWidth = (int) (58 * scale_h);
		if (!isLandscape) {
			viewWidth = (int) (58 * scale_w);
		}
		int viewHeight = (int) (58 * scale_h);
		if (!isLandscape) {
			viewHeight = (int) (58 * scale_w);
		}
		final ImageView forwardView = new ImageView(activity);
		RelativeLayout.LayoutParams forwardViewParams = new RelativeLayout.LayoutParams(
				viewWidth, viewHeight);
		forwardView
				.setBackgroundResource(KNPlatformResource.getInstance()
						.getDrawableResourceId(activity, "new_k9_dashboard_forum_forward"));
		forwardViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// The buttons are all right-aligned and stacked by margins: forward at 21, refresh at 32 +
		// viewWidth, backward at 43 + 2 × viewWidth. With scale 1 and viewWidth 58, this leaves 11
		// px gaps between them.
		forwardViewParams.rightMargin = (isLandscape ? (int) (21 * scale_w)
				: (int) (21 * scale_h));
		forwardViewParams
				.addRule(RelativeLayout.CENTER_VERTICAL,
						RelativeLayout.TRUE);
		// Back and forward start disabled; onReceivedTitle enables them once the page history
		// allows it.
		forwardView.setClickable(false);

		final ImageView refreshView = new ImageView(activity);
		RelativeLayout.LayoutParams refreshViewParams = new RelativeLayout.LayoutParams(
				viewWidth, viewHeight);
		refreshView
				.setBackgroundResource(KNPlatformResource.getInstance()
						.getDrawableResourceId(activity, "new_k9_dashboard_forum_refresh"));
		refreshViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		refreshViewParams.rightMargin = (isLandscape ? (int) (32 * scale_w)
				: (int) (32 * scale_h))
				+ viewWidth;
		refreshViewParams
				.addRule(RelativeLayout.CENTER_VERTICAL,
						RelativeLayout.TRUE);

		final ImageView backwardView = new ImageView(activity);
		RelativeLayout.LayoutParams backwardViewParams = new RelativeLayout.LayoutParams(
				viewWidth, viewHeight);
		backwardView
				.setBackgroundResource(KNPlatformResource.getInstance()
						.getDrawableResourceId(activity, "new_k9_dashboard_forum_backward"));
		backwardViewParams
				.addRule(RelativeLayout.CENTER_VERTICAL,
						RelativeLayout.TRUE);
		backwardViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		backwardViewParams.rightMargin = (isLandscape ? (int) (43 * scale_w)
				: (int) (43 * scale_h)) + (viewWidth + viewWidth);
		backwardView.setClickable(false);
		forwardLayout.addView(backwardView, backwardViewParams);
		forwardLayout.addView(refreshView, refreshViewParams);
		forwardLayout.addView(forwardView, forwardViewParams);
		// ================论坛的主页面==========================
		webViewParams = new RelativeLayout.LayoutParams(width_,
				isLandscape ? height_
						: RelativeLayout.LayoutParams.FILL_PARENT);
		// tabViewParams.topMargin is never set and stays 0, so the page starts directly under the
		// title bar.
		webViewParams.topMargin = (tabViewParams.topMargin + tabHeight);
		webViewParams.leftMargin = 0;

		// -------------------------------
		webView = new WebView(activity);
		webView.setBackgroundColor(0x00000000);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				// Each new page title also refreshes both history buttons: the normal icon and
				// clickable when a step is possible, the "invalid" icon and not clickable when it
				// is not.
				titleView.setText(title);
				if (view.canGoBack()) {
					backwardView
							.setBackgroundResource(KNPlatformResource
									.getInstance().getDrawableResourceId(
											activity,
											"new_k9_dashboard_forum_backward"));
					backwardView.setClickable(true);
				} else {
					backwardView
							.setBackgroundResource(KNPlatformResource
									.getInstance()
									.getDrawableResourceId(
											activity,
											"new_k9_dashboard_forum_backward_invalid"));
					backwardView.setClickable(false);
				}
				if (view.canGoForward()) {
					forwardView
							.setBackgroundResource(KNPlatformResource
									.getInstance().getDrawableResourceId(
											activity,
											"new_k9_dashboard_forum_forward"));
					forwardView.setClickable(true);
				} else {
					forwardView
							.setBackgroundResource(KNPlatformResource
									.getInstance()
									.getDrawableResourceId(
											activity,
											"new_k9_dashboard_forum_forward_invalid"));
					forwardView.setClickable(false);
				}
			}
			
			@Override
			public void onProgressChanged(WebView view, int progress) {
				KLog.d(TAG, "progress is " + progress);
				// Values above 100 are capped, and the bar is hidden once loading reaches 100.
				int _progress = (progress < 100) ? progress : 100;
				mProgressBar.setProgress(_progress);
				if (_progress == 100) {
					mProgressBar.setVisibility(View.INVISIBLE);
				}
			}
		});
		webView.loadUrl(url);
		webView.setWebViewClient(new WebViewClient() {
			// 该代码加方法使得点击后直接在webview中显示
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

		});
		backwardView.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				// 做后退按钮功能
				// 程序控制后退
				if (webView.canGoBack()) {
					webView.goBack();
				}
				// Only the forward button is updated here; after a successful goBack the title
				// callback later refreshes both buttons.
				if (webView.canGoForward()) {
					forwardView
							.setBackgroundResource(KNPlatformResource
									.getInstance().getDrawableResourceId(
											activity,
											"new_k9_dashboard_forum_forward"));
					forwardView.setClickable(true);
				} else {
					forwardView
							.setBackgroundResource(KNPlatformResource
									.getInstance()
									.getDrawableResourceId(
											activity,
											"new_k9_dashboard_forum_forward_invalid"));
					forwardView.setClickable(false);
				}
			}
		});
		forwardView.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				// 做前进按钮功能
				// 程序控制前进
				if (webView.canGoForward()) {
					webView.goForward();
				}
				// Mirrors the back button: moves forward if possible, then updates the back button
				// from the history.
				if (webView.canGoBack()) {
					backwardView
							.setBackgroundResource(KNPlatformResource
									.getInstance().getDrawableResourceId(
											activity,
											"new_k9_dashboard_forum_backward"));
					backwardView.setClickable(true);
				} else {
					backwardView
							.setBackgroundResource(KNPlatformResource
									.getInstance()
									.getDrawableResourceId(
											activity,
											"new_k9_dashboard_forum_backward_invalid"));
					backwardView.setClickable(false);
				}
			}
		});
		refreshView.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				// 做刷新按钮功能
				webView.reload();
			}
		});
		frameBound_.addView(webView, webViewParams);

		// Added after the WebView so the toolbar is drawn on top of the page.
		frameBound_.addView(forwardLayout, forwardLayoutParams);

	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/** ListView滚动时触发的事件 */
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Clears the flag when the whole list fits on screen. Otherwise it sets the flag once the
		// last item comes into view in a non-empty list, for example first 10 + visible 5 = total
		// 15.
		if (visibleItemCount == totalItemCount) {
			isLoadingMore = false;
		} else {
			if ((firstVisibleItem + visibleItemCount == totalItemCount)
					&& totalItemCount != 0) {
				if (!isLoadingMore) {
					if (!isLoadingMore) {
						isLoadingMore = true;
					}
				}
			}
		}
	}

	/** 加载结束 */
	private void endLoadMore() {
		// Only acts while a load is marked in progress, so calling it twice has no extra effect.
		if (isLoadingMore) {
			isLoadingMore = false;
			loadMoreFooterView.getParent();
		}
	}
	
	private void startCountTimeThread() {
		if (mPopCountTimeThread != null) {
			mPopCountTimeThread.interrupt();
		}
		// A four-second window, as described for CountTimeThread.
		mPopCountTimeThread = new CountTimeThread(4);
		mPopCountTimeThread.start();
	}
	
	public class JsToJava {
		/**
		 * Logs the value; the exact string "isguest" sends message 2 to the account handler, and
		 * any other value is only logged.
		 */
		public void jsMethod(String paramFromJS) {
			KLog.d(TAG, paramFromJS);
			if(paramFromJS.equals("isguest")){
				accountInvokeHandler.sendEmptyMessage(2);
			}
		}
	}

}
