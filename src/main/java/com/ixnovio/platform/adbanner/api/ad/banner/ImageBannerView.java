/*
 * Shows banner ads as a paged carousel with a row of indicator dots and advances one page 3
 * seconds after each scheduling. The constructor builds a RelativeLayout frame holding a full-size
 * pager and a bottom dot row. setImageResources then creates one dot per ad, installs the adapter
 * and starts the timer. The timer task moves the pager, the page-change listener relights the dots
 * and schedules the next advance once scrolling settles, and touching the pager cancels the
 * pending advance until the finger lifts. Image loading and clicks are handed to the caller's
 * ImageBannerViewListener.
 */
package com.ixnovio.platform.adbanner.api.ad.banner;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixnovio.platform.resource.KNPlatformResource;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class ImageBannerView extends LinearLayout {
	
	/**
	 * Frame holding the pager and dot row; the constructor does not add it to this view, and
	 * callers place it through getBannerViewFrame.
	 */
	private RelativeLayout ad_relativeLayout;
	private ImageBannerViewPager mBannerViewPager = null;// 广告轮播控件
	private ViewGroup mGroup;// 指示圆点容器
	private ImageView mImageView = null;
	private ImageView[] mImageViews = null;// 指示圆点
	private int mImageIndex = 1;// 当前轮播位置
	private Context mContext;//Context
	private Handler mHandler = new Handler();
	private ImageBannerViewAdapter mAdapter;

	public ImageBannerView(Context context,AttributeSet attrs) {
		super(context,attrs);
		mContext = context;

		// 屏幕密度
		mScale = mContext.getResources().getDisplayMetrics().density;
		
		ad_relativeLayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams ad_relativeLayout_params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Id 111 is the id that the dot row's bottom-alignment rule below refers to.
		ad_relativeLayout.setId(111);
		ad_relativeLayout.setLayoutParams(ad_relativeLayout_params);
		
		mBannerViewPager = new ImageBannerViewPager(context);
		RelativeLayout.LayoutParams banner_viewPager_params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		ad_relativeLayout.addView(mBannerViewPager, banner_viewPager_params);
		
		// 指示圆点放在底部
		mGroup = new LinearLayout(context);
		RelativeLayout.LayoutParams bottom_viewGroup_params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		bottom_viewGroup_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, ad_relativeLayout.getId());
		bottom_viewGroup_params.bottomMargin = 0;
		((LinearLayout) mGroup).setOrientation(LinearLayout.HORIZONTAL);
		((LinearLayout) mGroup).setGravity(Gravity.CENTER);
		ad_relativeLayout.addView(mGroup, bottom_viewGroup_params);
		
		mBannerViewPager.setOnPageChangeListener(new GuidePageChangeListener());
		
		// 触摸时暂停轮播，抬起后重新开始
		mBannerViewPager.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility") @Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any event but ACTION_UP, such as DOWN or MOVE, cancels the pending advance, and
				// UP schedules a fresh one. Returning false lets the pager still handle the swipe.
				switch (event.getAction()) {
					case MotionEvent.ACTION_UP:
						startImageTimerTask();
						break;
					default:
						stopImageTimerTask();
						break;
				}
				return false;
			}
		});
	}

	public ImageBannerView(Context context) {
		this(context,null);
		setGravity(Gravity.BOTTOM);
	}
	private float mScale;

	@Override
	public void setGravity(int gravity) {
		super.setGravity(gravity);
	}
	
	/**
	 * 获得显示区域
	 * @return RelativeLayout
	 */
	public RelativeLayout getBannerViewFrame() {
		return ad_relativeLayout;
	}
	/**
	 * 设置广告数据并开始轮播
	 */
	public void setImageResources(ArrayList<AdBannerInfo> adBannerInfos,ImageBannerViewListener imageBannerViewListener) {
		// Rebuilds the dots from scratch, one per ad, with the first drawn as selected. An empty
		// list gives no dots and an empty pager, and a drawable lookup returning 0 or less leaves
		// that dot without a background.
		if (null != mGroup) {
			mGroup.removeAllViews();
		}

		// 指示圆点的设置
		final int imageCount = adBannerInfos.size();
		mImageViews = new ImageView[imageCount];
		for (int i = 0; i < imageCount; i++) {
			mImageView = new ImageView(mContext);
			int p = (int) (20 * mScale + 0.5f);
			int ml = (int) (5 * mScale +0.5f) ;
			LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layout.setMargins(3,0, 3,0);
			mImageView.setLayoutParams(layout);
			mImageViews[i] = mImageView;
			if (i == 0) {
				int icon_point_pre_id = KNPlatformResource.getInstance().getDrawableResourceId(mContext, "k9_adbanner_icon_point_pre");
				if (icon_point_pre_id > 0) {
					mImageViews[i].setBackground(mContext.getResources().getDrawable(icon_point_pre_id));
				}
			} else {
				int icon_point_id = KNPlatformResource.getInstance().getDrawableResourceId(mContext, "k9_adbanner_icon_point");
				if (icon_point_id > 0) {
					mImageViews[i].setBackground(mContext.getResources().getDrawable(icon_point_id));
				}
			}
			mGroup.addView(mImageViews[i]);
		}

		// The timer restarts here, so the first advance comes 3 seconds after the new data is set.
		mAdapter = new ImageBannerViewAdapter(mContext, adBannerInfos,imageBannerViewListener);
		mBannerViewPager.setAdapter(mAdapter);
		startImageTimerTask();
	}

	public void startImageCycle() {
		startImageTimerTask();
	}

	/**
	 * 停止广告轮播
	 */
	public void pushImageCycle() {
		stopImageTimerTask();
	}

	/**
	 * 3秒后切换到下一张图片
	 */
	private void startImageTimerTask() {
		// Cancelling first keeps at most one advance pending, so each call just moves the next
		// advance to 3 seconds from now.
		stopImageTimerTask();
		mHandler.postDelayed(mImageTimerTask, 3000);
	}
	
	private void stopImageTimerTask() {
		mHandler.removeCallbacks(mImageTimerTask);
	}
	
	/**
	 * Does not repost itself; the next advance comes from a later startImageTimerTask call, such
	 * as the one made when scrolling settles. With 3 images, index 3 becomes 4, wraps to 1, and
	 * the pager goes back to page 0.
	 */
	private Runnable mImageTimerTask = new Runnable() {
		
		public void run() {
			if (mImageViews != null) {
				mImageIndex++;
				// 超过最后一张时回到第一张
				if (mImageIndex == mImageViews.length + 1) {
					mImageIndex = 1;
				}
				// mImageIndex counts the images from 1, the pager's pages from 0.
				mBannerViewPager.setCurrentItem(mImageIndex - 1);
			}
		};
	};
	
	/**
	 * 页面切换时更新指示圆点
	 *
	 */
	private final class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
		
		@Override
		public void onPageScrollStateChanged(int state) {
			// Restarts the countdown whenever scrolling stops, whether after a swipe or a
			// timer-driven move.
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				startImageTimerTask();
			}
		}
		
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
		
		@Override
		public void onPageSelected(int index) {
			// Page n is image n+1 of the cycle and lights dot n.
			mImageIndex = index + 1;
			// 选中圆点的下标
			int selIndex =index;

			// Lights the selected dot, then resets all the others; each drawable is applied only
			// when its lookup returns a positive id. The index must fall within mImageViews, which
			// setImageResources sizes from the same list the adapter pages through.
			int icon_point_pre_id = KNPlatformResource.getInstance().getDrawableResourceId(mContext, "k9_adbanner_icon_point_pre");
			if (icon_point_pre_id > 0) {
				mImageViews[selIndex].setBackground(mContext.getResources().getDrawable(icon_point_pre_id));
			}
			int icon_point_id = KNPlatformResource.getInstance().getDrawableResourceId(mContext, "k9_adbanner_icon_point");
			if (icon_point_id > 0) {
				for (int i = 0; i < mImageViews.length; i++) {
					if (selIndex != i) {
						mImageViews[i].setBackground(mContext.getResources().getDrawable(icon_point_id));
					}
				}
			}
		}
	}


	/**
	 * 图片显示与点击回调
	 *
	 */
	public interface ImageBannerViewListener {

		/**
		 * 图片点击事件
		 */
		void onImageClick(AdBannerInfo info, int postion, View imageView);

		/**
		 * Called from instantiateItem for every page shown, with the URL already set as the view's
		 * tag. Because views are recycled, a loader can compare that tag before setting a bitmap.
		 */
		void displayImage(String imageURL, ImageView imageView);
	}
	/**
	 * 广告图片的ViewPager适配器
	 *
	 */
	private class ImageBannerViewAdapter extends PagerAdapter {

		private Context mContext;
		private ArrayList<AdBannerInfo> mAdBannerInfos = new ArrayList<AdBannerInfo>();
		private ArrayList<ImageView> mImageViewCacheList;
		private ImageBannerViewListener mImageBannerViewListener;

		public ImageBannerViewAdapter(Context context, ArrayList<AdBannerInfo> adBannerInfos,ImageBannerViewListener imageBannerViewListener) {
			mContext = context;
			mAdBannerInfos = adBannerInfos;
			mImageBannerViewListener = imageBannerViewListener;
			mImageViewCacheList = new ArrayList<ImageView>();
		}

		@Override
		public int getCount() {
			return mAdBannerInfos.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			return view == obj;
		}
		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			ImageView imageView = null;
			String imageUrl = mAdBannerInfos.get(position).getImg_url();
			// 优先复用缓存的ImageView
			if (mImageViewCacheList.isEmpty()) {
				// New views are 320×50 dp scaled by density, for example 640×100 pixels at density
				// 2.0; recycled views keep their original size.
				imageView = new ImageView(mContext);
				imageView.setLayoutParams(new LinearLayout.LayoutParams(
						(int) (320 * mScale), (int) (50 * mScale)));
			} else {
				imageView = mImageViewCacheList.remove(0);
			}

			// Set again on each use, so a recycled view reports its current position and ad.
			imageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mImageBannerViewListener.onImageClick(mAdBannerInfos.get(position), position,v);
				}
			});

			// 用url作为tag，标识该ImageView要显示的图片
			imageView.setTag(imageUrl);
			container.addView(imageView);
			mImageBannerViewListener.displayImage(imageUrl, imageView);
			
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			final ImageView imageView = (ImageView) object;
			container.removeView(imageView);

			// Removed views are cached rather than dropped, and instantiateItem takes them back
			// oldest first.
			mImageViewCacheList.add(imageView);

		}
	}

}
