/*
 * A pull-to-refresh list that only refreshes on a downward pull and uses the rotating indicator
 * animation. The base class obtains its inner list from createRefreshableView, which returns a
 * plain ListView with scroll bars hidden and kept in mListView.
 */
package com.ixnovio.platform.dashboard.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class ChatListView extends PullToRefreshListView {
	ListView mListView;

	public ChatListView(Context context) {
		super(context, PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH,
				PullToRefreshBase.AnimationStyle.ROTATE);
	}

	@Override
	protected ListView createRefreshableView(Context context,
			AttributeSet attrs) {
		mListView = new ListView(context);
		// A cache color hint of 0 (transparent) keeps the list from painting a solid background
		// behind rows while scrolling.
		mListView.setCacheColorHint(0);
		mListView.setVerticalScrollBarEnabled(false);
		mListView.setHorizontalScrollBarEnabled(false);
		return mListView;
	}
}
