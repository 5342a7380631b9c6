/*
 * Small working replacement for the Handmark pull-to-refresh library's list (PullToRefreshListView),
 * which no package registry serves: a PullToRefreshBase around a ListView. ChatListView and
 * CsChatListView subclass it and make their own ListView in createRefreshableView.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context, Mode mode, AnimationStyle style) {
		super(context, mode, style);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		// A plain ListView, without the android.R.id.list id that Handmark gives its internal
		// list.
		return new ListView(context, attrs);
	}
}
