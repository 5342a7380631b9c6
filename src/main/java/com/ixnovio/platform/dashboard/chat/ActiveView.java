/*
 * Shows a web page in a dialog with a close button. The page URL is taken from a ChatModel or
 * passed in directly. Both constructors size a 600 by 500 box scaled by the activity's factors,
 * with the factors swapped in portrait. createView builds a transparent frame, adds a
 * JavaScript-enabled WebView that loads the URL and a top-right close control, then shows the
 * dialog. Pages can reach JsToJava as "android", and calling it with "isguest" dismisses the
 * dialog.
 */
package com.ixnovio.platform.dashboard.chat;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.ixnovio.platform.dashboard.activity.KNPlatformDashboardActivity;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.resource.KNPlatformResource;

public class ActiveView {
	private final static String TAG = "ToolSetView";
	private KNPlatformDashboardActivity activity;
	private float scale_w, scale_h;
	private RelativeLayout.LayoutParams webViewParams;
	private WebView webView;
	private RelativeLayout frameBound;
	private boolean isLandscape;
	private boolean isWeakAccount;
	private int width_, height_;
	private ChatModel entity;
	private String url;
	private Dialog dialog;

	public RelativeLayout getFrameBound() {
		return frameBound;
	}

	/**
	 * The URL is read from the entity once, here, and used later when the WebView loads.
	 */
	public ActiveView(KNPlatformDashboardActivity context, ChatModel entity) {
		activity = context;
		isLandscape = context.isLandscape();
		this.entity = entity;
		url = this.entity.getUrl();
		scale_h = activity.getHeightScale();
		scale_w = activity.getWidthScale();
		// Example: landscape with scale_w 1.5 and scale_h 1.2 gives 900 by 600. In portrait the
		// same factors give 720 by 750.
		width_ = isLandscape ? (int) (600 * scale_w) : (int) (600 * scale_h);
		height_ = isLandscape ? (int) (500 * scale_h) : (int) (500 * scale_w);
		scale_w = activity.getWidthScale();
		scale_h = activity.getHeightScale();
		isWeakAccount = VariableManager.getInstance().isWeakAccount();
		initModels();
	}

	/**
	 * Variant with no ChatModel: entity stays null and the given URL is loaded as is.
	 */
	public ActiveView(KNPlatformDashboardActivity context, String url) {
		activity = context;
		isLandscape = context.isLandscape();
		this.url = url;
		scale_h = activity.getHeightScale();
		scale_w = activity.getWidthScale();
		width_ = isLandscape ? (int) (600 * scale_w) : (int) (600 * scale_h);
		height_ = isLandscape ? (int) (500 * scale_h) : (int) (500 * scale_w);
		isWeakAccount = VariableManager.getInstance().isWeakAccount();
		initModels();
	}

	/**
	 * Call after a constructor. The frame is built and filled before initDialog adds it to the
	 * dialog and shows it.
	 */
	@SuppressLint("NewApi")
	public void createView() {
		frameBound = new RelativeLayout(activity);
		// Transparent, unlike ActiveListView's white frame, so only the page and close icon are
		// visible inside the dialog window.
		frameBound.setBackgroundColor(Color.TRANSPARENT);
		LayoutParams frameBoundParams = new LayoutParams(width_, height_);
		frameBound.setLayoutParams(frameBoundParams);
		showActiveView();
		initDialog();
	}

	@SuppressWarnings("deprecation")
	private void initDialog() {
		int style = KNPlatformResource.getInstance().getStyleResourceId(
				activity, "CommonDialog");
		dialog = new Dialog(activity, style);
		dialog.addContentView(getFrameBound(), new LayoutParams(width_, height_));
		dialog.show();
	}

	private void initModels() {

	}

	private void showActiveView() {
		// 创建Web视图布局params
		webViewParams = new LayoutParams(width_, height_);
		webViewParams.topMargin = 0;
		webViewParams.leftMargin = 0;

		webView = new WebView(activity);

		WebSettings webSettings = webView.getSettings();
		// Scripts may run and open windows. The wide viewport with overview mode scales the page
		// to fit the view's width.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);

		// 设置JS接口
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			// Only registered on API 17 and up. There, only methods annotated with
			// @JavascriptInterface are exposed, and the page calls them as
			// window.android.jsMethod(...).
			webView.addJavascriptInterface(new JsToJava(), "android");
		}

		// 载入页面
		webView.loadUrl(url);
		// Both overrides just defer to WebViewClient. Because the client is set, links open inside
		// this WebView rather than in an external browser.
		webView.setWebViewClient(new WebViewClient() {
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

		// 创建并添加关闭按钮
		int img_with = 0, img_height = 0, cloose_with = 0, cloose_height = 0;
		// Square sizes use scale_h in landscape and scale_w in portrait: a 30-unit icon inside a
		// 50-unit tappable container.
		if (isLandscape) {
			img_with = (int) (30 * scale_h);
			img_height = (int) (30 * scale_h);
			cloose_with = (int) (50 * scale_h);
			cloose_height = (int) (50 * scale_h);
		} else {
			img_with = (int) (30 * scale_w);
			img_height = (int) (30 * scale_w);
			cloose_with = (int) (50 * scale_w);
			cloose_height = (int) (50 * scale_w);
		}
		RelativeLayout cloose = new RelativeLayout(activity);
		LayoutParams closeParams = new LayoutParams(cloose_with, cloose_height);
		closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		ImageView closeImg = new ImageView(activity);
		closeImg.setBackgroundResource(KNPlatformResource.getInstance()
				.getDrawableResourceId(activity, "new_k9_dailog_close_btn"));
		LayoutParams closeImgParams = new LayoutParams(img_with, img_height);
		closeImgParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		closeImgParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		cloose.addView(closeImg, closeImgParams);

		// The WebView is added before the close container, so the button stays above the page.
		frameBound.addView(webView, webViewParams);
		frameBound.addView(cloose, closeParams);

		cloose.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
	}

	/**
	 * Exposed to page scripts. Only the exact string "isguest" dismisses the dialog; other values
	 * are only logged.
	 */
	public class JsToJava {
		@JavascriptInterface
		public void jsMethod(String paramFromJS) {
			KLog.d(TAG, paramFromJS);
			if (paramFromJS.equals("isguest")) {
				dialog.dismiss();
			}
		}
	}

}
