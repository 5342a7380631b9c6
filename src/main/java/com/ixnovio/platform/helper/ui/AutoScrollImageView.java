/*
 * Lays its children side by side as one horizontal strip of pages and shows one page at a time. It
 * moves to the next page every 5 s through delayed Handler messages, and it also follows drags,
 * flings and taps. Each message carries msgCollapseKey as its what value; a touch or stopScroll
 * increments the key, so messages already queued are ignored and stop their own rescheduling. All
 * page changes go through scrollToScreen, which logs an impression event for named banners, starts
 * a Scroller animation that computeScroll plays out, updates the current index and tells the
 * indicator.
 */
package com.ixnovio.platform.helper.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import com.ixnovio.platform.dashboard.gamelist.IndicatorLinearLayout;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.LYPlatformAnalytics;

import java.util.HashMap;
import java.util.Map;

public class AutoScrollImageView extends ViewGroup {

	public static final String GAMELIST_BANNER = "gamelist";
	public static final String GAMEDETAIL_BANNER = "gamedetail";

	/**
	 * Set once a drag passes the 4 px threshold; ACTION_UP treats the touch as a tap only while
	 * this is still false.
	 */
	private boolean moving = false;
	private boolean autoScroll = false;
	private Scroller scroller;
	private int currentScreenIndex = 0;
	/**
	 * Compared with the two banner constants to pick an analytics event; null or any other value
	 * logs nothing.
	 */
	public String name;
	
	private IndicatorLinearLayout observer;
	private int autoScrollInterval = 5000;
	/**
	 * Generation counter used as the message what value; only a message whose what equals it is
	 * acted on.
	 */
	private int msgCollapseKey = 0;
	private int mFlingVelocity;

	/**
	 * Advances only when the view is shown, auto scroll is on and the message key is current; it
	 * reschedules itself on the last two conditions alone, so the loop keeps running while the
	 * view is hidden.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(getChildCount() == 0) return;
			if (AutoScrollImageView.this.isShown()&& autoScroll && msgCollapseKey == msg.what) {
				// Wraps around: with 3 children and index 2, the result is 3 % 3 = 0, back to the
				// first page.
				currentScreenIndex = ++currentScreenIndex% getChildCount();
				scrollToScreen(currentScreenIndex);
			}
			if (autoScroll && msgCollapseKey == msg.what){
				handler.sendEmptyMessageDelayed(msgCollapseKey,autoScrollInterval);
			}
		}
	};

	public AutoScrollImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public AutoScrollImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}
	
	public AutoScrollImageView(Context context,String name){
		super(context);
		this.name=name;
		initView(context);
	}

	private void initView(Context context) {
		 scroller = new Scroller(context, new DecelerateInterpolator(4f));
		 final ViewConfiguration vc = ViewConfiguration.get(context);
		 mMaximumVelocity = vc.getScaledMaximumFlingVelocity();
		 mFlingVelocity= vc.getScaledMinimumFlingVelocity();
	}
	
	public void setObserver(IndicatorLinearLayout observer) {
		this.observer = observer;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Each child is measured with the parent's own specs; the height becomes the tallest
		// child, capped at the size in the height spec, and the width is the spec's size.
		int height = -1;
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
			height = Math.max(height, getChildAt(i).getMeasuredHeight());
		}
		height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Children are placed end to end from x = 0 and GONE ones take no space; the page math
		// elsewhere assumes each page is getWidth() wide.
		int childLeft = 0;
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				final int childWidth = child.getMeasuredWidth();
				child.layout(childLeft, 0, childLeft + childWidth, child.getMeasuredHeight());
				childLeft += childWidth;
			}
		}
	}

	@Override
	public void computeScroll() {
		// Called while drawing; it keeps invalidating until the scroller reports that the
		// animation is finished.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
			postInvalidate();
		}
	}
	private float mLastMotionX;
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if(getChildCount() == 0) return false;
			if (mVelocityTracker == null) {
				mVelocityTracker = VelocityTracker.obtain();
			}
			mVelocityTracker.addMovement(ev);
			boolean flag = false;
			final int action = ev.getAction();
			final float x = ev.getX();

			switch (action) {
			// A touch halts auto scroll and increments the key, so any pending advance message is
			// ignored, and it stops any running animation so the finger takes over.
			case MotionEvent.ACTION_DOWN:
				mVelocityTracker.clear();
				if (!scroller.isFinished()) {
					scroller.abortAnimation();
				}
				autoScroll = false;
				msgCollapseKey++;
				
				mLastMotionX = x;
				if (!scroller.isFinished()) {
					scroller.abortAnimation();
				}
				moving = false;
				flag = true;
				break;
			case MotionEvent.ACTION_MOVE:
				int deltaX = (int) (mLastMotionX - x);
				// Movements of 4 px or less are ignored until a drag starts; after that, every
				// move scrolls.
				final boolean xMoved = Math.abs(deltaX) > 4;
				if (moving || xMoved) {
					mLastMotionX = x;
					// Dragging past the first or last page is damped to a quarter, so a 20 px pull
					// moves only 5 px.
					if((currentScreenIndex == 0 && deltaX < 0) || ( getChildCount()-1 == currentScreenIndex) && deltaX > 0) {
						scrollBy(deltaX / 4 , 0);
					} else {
						scrollBy(deltaX, 0);
					}
					moving = true;
					int width = getWidth();
					int scrollX = getScrollX();
					// The page under the view's centre: width 400 with scrollX 650 gives (650 +
					// 200) / 400 = 2.
					currentScreenIndex = (scrollX + (width / 2)) / width;
					flag = true;
				}
				break;
			case MotionEvent.ACTION_UP:
				final VelocityTracker velocityTracker = mVelocityTracker;  
				// Velocity is in pixels per second, capped at the system maximum; a positive value
				// means the finger moved right, toward the previous page.
				velocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);  
				int velocityX = (int) velocityTracker.getXVelocity();  
				if (velocityX > mFlingVelocity && getCurrentScreenIndex() > 0) {  
					// Fling enough to move left  
					scrollToScreen(--currentScreenIndex);  
				} else if (velocityX < -mFlingVelocity && getCurrentScreenIndex() < getChildCount() - 1) {  
					// Fling enough to move right  
					scrollToScreen(++currentScreenIndex);  
				} else {  
					snapToDestination();  
				} 
				if (mVelocityTracker != null) {
					mVelocityTracker.recycle();
					mVelocityTracker = null;
				}
				// Auto scroll resumes after every release, using the key as it was incremented on
				// ACTION_DOWN.
				if(!autoScroll) {
					startScroll();
				}
				//图片点击这段逻辑
				if(!moving && onItemClickListener != null) {
					int width = getWidth();
					int scrollX = getScrollX();
					// Finds the tapped page from the absolute x position: scrollX 800 plus x 100,
					// with width 400, gives page 2.
					final int screen = (int) ((scrollX + x) / width);
					onItemClickListener.onClick(screen,getChildAt(screen));
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				// A cancelled gesture snaps to the nearest page and resumes auto scroll.
				snapToDestination();
				if(!autoScroll) {
					startScroll();
				}
				break;
			}
			return flag;
		}

	private void scrollToScreen(int whichScreen) {
		KLog.d("AutoScrollImageView", "scroll to page: " + whichScreen);
		
		// An impression is logged on every call, including snaps back to the same page, and the
		// logged id is the index before clamping.
		if (name!=null) {
		Map<String,Object>map=new HashMap<String, Object>();
		map.put("id", whichScreen);
		if (name.equals(GAMELIST_BANNER)) {
			LYPlatformAnalytics.onEvent(getContext(), "gamelist_banner_impression",map);
		}else if (name.equals(GAMEDETAIL_BANNER)) {
			LYPlatformAnalytics.onEvent(getContext(), "gamedetail_banner_impression",map);
		}
		}

		// Indexes past the end are clamped to the last child; there is no lower clamp.
		whichScreen = whichScreen>=getChildCount()?getChildCount()-1:whichScreen;
		int delta = (getWidth() * whichScreen) - getScrollX();
		// Animates over 1500 ms; width 400, target 2 and scrollX 650 give delta 800 - 650 = 150.
		scroller.startScroll(getScrollX(), 0, delta, 0, 1500);
		invalidate();
		// The index changes at once, before the animation ends, so getCurrentScreenIndex already
		// reports the target.
		currentScreenIndex = whichScreen;
		if(observer != null) {
			observer.notifyDraw(currentScreenIndex, getChildCount());
		}

	}

	private void snapToDestination() {
		int width = getWidth();
		int scrollX = getScrollX();
		// Rounds to the nearest page by adding half a width before the integer division.
		int screen = (scrollX + (width / 2)) / width;
		scrollToScreen(screen);
	}

	public int getCurrentScreenIndex() {
		return currentScreenIndex;
	}

	/**
	 * Queues one advance tagged with the current key and refreshes the indicator; each call queues
	 * another message.
	 */
	public void startScroll() {
		this.autoScroll = true;
		handler.sendEmptyMessageDelayed(msgCollapseKey,autoScrollInterval);
		if(observer != null) {
			observer.notifyDraw(currentScreenIndex, getChildCount());
		}
	}

	public boolean isScrolling() {
		return autoScroll;
	}

	/**
	 * Incrementing the key makes the pending message stale, so the handler neither advances nor
	 * reschedules.
	 */
	public void stopScroll() {
		this.autoScroll = false;
		msgCollapseKey ++;
	}

	private VelocityTracker mVelocityTracker;
	private int mMaximumVelocity;

	protected void finalize() throws Throwable {
		super.finalize();
	}
	
	private OnItemClickListener onItemClickListener;
	
	public OnItemClickListener getOnItemClickListener() {
		return onItemClickListener;
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	/**
	 * Receives the index of the tapped page and the child view at that index.
	 */
	public static interface OnItemClickListener {
		public void onClick(int index,View v);
	}

}
