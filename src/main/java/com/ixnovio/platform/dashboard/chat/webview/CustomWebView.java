/*
 * Plain WebView subclass that adds only a constructor taking a Context.
 */
package com.ixnovio.platform.dashboard.chat.webview;

import android.content.Context;
import android.webkit.WebView;

public class CustomWebView extends WebView {
	
	public CustomWebView(Context context) {
		super(context);
	}
}
