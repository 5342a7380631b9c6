/*
 * Feeds a ViewPager with a fresh web view for each page it asks for. instantiateItem creates, sets
 * up and loads a view for the position and returns it as its own key. destroyItem removes and
 * destroys it, so coming back to a page loads its url again.
 */
package com.ixnovio.platform.dashboard.chat.webview;

import android.app.Dialog;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;

import com.ixnovio.platform.dashboard.activity.KNPlatformDashboardActivity;
import com.ixnovio.platform.dashboard.chat.ChatModel;

import java.util.ArrayList;

/**
 * Pager of web pages, one for each chat item (horn or gift), showing the page at the item's url.
 * Pages are built when the pager asks for them and dropped when it lets them go.
 */
public class WebPagerAdapter extends PagerAdapter {
	private KNPlatformDashboardActivity activity;
	private ArrayList<ChatModel> list;
	private Dialog dialog;

	public WebPagerAdapter(KNPlatformDashboardActivity activity, ArrayList<ChatModel> list, Dialog dialog) {
		this.activity = activity;
		this.list = list;
		this.dialog = dialog;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		CustomWebView webView = new CustomWebView(activity);
		WebSettings webSettings = webView.getSettings();
		// Scripts run in the page. Wide viewport with overview mode lets a page zoom out to fit
		// the view's width.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		// A plain WebViewClient keeps link clicks inside this view instead of handing them to
		// another app.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(list.get(position).getUrl());
		container.addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		return webView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		CustomWebView webView = (CustomWebView) object;
		container.removeView(webView);
		// The view is destroyed only after it leaves the container, and it is not used again
		// afterwards.
		webView.destroy();
	}
}
