/*
 * Only renames AutoScrollImageView: it passes context and name to the parent and adds nothing.
 */
package com.ixnovio.platform.helper.ui;

import android.content.Context;

/**
 * The auto-scrolling pager of AutoScrollImageView for web pages.
 */
public class AutoScrollWebView extends AutoScrollImageView {

	public AutoScrollWebView(Context context, String name) {
		super(context, name);
	}
}
