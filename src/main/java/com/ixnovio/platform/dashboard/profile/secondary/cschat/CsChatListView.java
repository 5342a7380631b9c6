/*
 * Pull-to-refresh list for the chat screen that refreshes only on a downward pull with a rotating
 * indicator, wrapping a plain ListView as the refreshable content.
 */
package com.ixnovio.platform.dashboard.profile.secondary.cschat;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class CsChatListView extends PullToRefreshListView {
    ListView mListView;
    public CsChatListView(Context context) {
        super(context, PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH, PullToRefreshBase.AnimationStyle.ROTATE);
    }

    @Override
    protected ListView createRefreshableView(Context context,
                                             AttributeSet attrs) {
        // A cache color hint of 0 keeps the list background transparent while scrolling; both
        // scrollbars are hidden.
        mListView = new ListView(context);
        mListView.setCacheColorHint(0);
        mListView.setVerticalScrollBarEnabled(false);
        mListView.setHorizontalScrollBarEnabled(false);
        return mListView;
    }
}
