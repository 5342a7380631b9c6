/*
 * Small working replacement for the Handmark pull-to-refresh library's base view
 * (PullToRefreshBase), which no package registry serves. Written from its callers (ChatListView,
 * ChatView, CsChatListView, CsChatView): a vertical layout holding the view its subclass makes in
 * createRefreshableView. Pulling down while that view is scrolled to its top, far enough, and
 * letting go reports the pull to the OnRefreshListener and shows a spinning indicator above the
 * view until onRefreshComplete().
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/** The direction that refreshes; the callers pull down from the top. */
	public enum Mode {
		/**
		 * Handmark's Mode also has DISABLED, PULL_FROM_END, BOTH and MANUAL_REFRESH_ONLY.
		 */
		PULL_DOWN_TO_REFRESH
	}

	/** The indicator's animation; the callers use a rotating one. */
	public enum AnimationStyle {
		ROTATE
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	/** How far (in dp) the view must be pulled down before letting go refreshes. */
	private static final int PULL_TO_REFRESH_DP = 60;

	private final T mRefreshableView;
	private final ProgressBar mIndicator;
	private final int mTouchSlop;
	private final int mRefreshDistance;
	private OnRefreshListener<T> mOnRefreshListener;
	private float mInitialY;
	private boolean mIsBeingDragged = false;
	private boolean mRefreshing = false;

	/**
	 * mode and animStyle are neither stored nor used: only pulling down works, and the indicator
	 * is a plain spinner where Handmark's header shows labels and a rotating image.
	 */
	public PullToRefreshBase(Context context, Mode mode, AnimationStyle animStyle) {
		super(context);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mRefreshDistance = (int) (PULL_TO_REFRESH_DP * context.getResources().getDisplayMetrics().density);

		mIndicator = new ProgressBar(context);
		mIndicator.setIndeterminate(true);
		mIndicator.setVisibility(View.GONE);
		LayoutParams indicatorParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		indicatorParams.gravity = Gravity.CENTER_HORIZONTAL;
		addView(mIndicator, indicatorParams);

		// The subclass always gets null attributes here, whereas Handmark passes on the
		// AttributeSet from its XML constructors.
		mRefreshableView = createRefreshableView(context, null);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
	}

	/** Ends the refresh the listener was told of: hides the indicator and allows the next pull. */
	public final void onRefreshComplete() {
		mRefreshing = false;
		mIndicator.setVisibility(View.GONE);
	}

	/** A pull can start only while the view shows its top and no refresh is running. */
	private boolean isReadyForPull() {
		return !mRefreshing && !mRefreshableView.canScrollVertically(-1);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mInitialY = event.getY();
			mIsBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mIsBeingDragged && isReadyForPull() && event.getY() - mInitialY > mTouchSlop) {
				mIsBeingDragged = true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsBeingDragged = false;
			break;
		}
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Reached only when the view below did not take the touch (e.g. an empty list).
			mInitialY = event.getY();
			return isReadyForPull();
		case MotionEvent.ACTION_MOVE:
			if (!mIsBeingDragged && isReadyForPull() && event.getY() - mInitialY > mTouchSlop) {
				mIsBeingDragged = true;
			}
			if (mIsBeingDragged) {
				// The view follows the finger at half its pace while pulled.
				mRefreshableView.setTranslationY(Math.max(0, event.getY() - mInitialY) / 2);
				return true;
			}
			return false;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mIsBeingDragged) {
				mIsBeingDragged = false;
				mRefreshableView.setTranslationY(0);
				if (event.getAction() == MotionEvent.ACTION_UP && event.getY() - mInitialY >= mRefreshDistance) {
					mRefreshing = true;
					mIndicator.setVisibility(View.VISIBLE);
					if (mOnRefreshListener != null) {
						mOnRefreshListener.onRefresh(this);
					}
				}
				return true;
			}
			return false;
		}
		return false;
	}
}
