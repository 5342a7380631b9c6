/*
 * Fills a list with community entries, one row per CommunityModel. Each row is a RelativeLayout
 * built in code, sized from the activity's width and height scales, and holding a stretched
 * background, a bottom-left icon and a single-line title. Rows are built once and then reused
 * through a ViewHolder kept in the view's tag. Icon and background images load through a Volley
 * ImageLoader. A tap either opens the entry's URL in an external browser or pushes an in-app
 * detail view onto the dashboard activity, depending on the entry's type.
 */
package com.ixnovio.platform.dashboard.community;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.android.volley.RequestQueue;
import com.ixnovio.platform.android.volley.toolbox.ImageLoader;
import com.ixnovio.platform.android.volley.toolbox.Volley;
import com.ixnovio.platform.dashboard.activity.KNPlatformDashboardActivity;
import com.ixnovio.platform.helper.FirebaseAnalytics;
import com.ixnovio.platform.helper.ui.LruImageCache;
import com.ixnovio.platform.helper.ui.UIUtils;
import com.ixnovio.platform.resource.KNPlatformResource;

import java.util.List;

public class CommunityAdapter extends ArrayAdapter<CommunityModel>{
	private KNPlatformDashboardActivity activity;
	private Handler handler;
	/**
	 * Multipliers from the activity that turn layout sizes in design units into pixels. Every size
	 * below is the design value times one of these, truncated to int.
	 */
	private float scale_w;
	private float scale_h;
	private boolean isLandscape;
	/**
	 * Shared by every row, so all icon and background requests go through one request queue and
	 * the cache from LruImageCache.getInstance().
	 */
	private ImageLoader loader;
	
	public CommunityAdapter(KNPlatformDashboardActivity activity, Handler handler, List<CommunityModel> models, boolean isLandscape) {
		super(activity, 0, models);
		this.activity = activity;
		this.handler = handler;
		scale_w = activity.getWidthScale();
		scale_h = activity.getHeightScale();
		this.isLandscape = activity.isLandscape();
		// The queue is built on the root activity's application context, not on the adapter's own
		// activity.
		RequestQueue mQueue = Volley.getInstance().newRequestQueue(KNPlatform.getInstance().getRootActivity().getApplicationContext());
		loader = new ImageLoader(mQueue, LruImageCache.getInstance());
	}	
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final CommunityModel model = getItem(position);
		ViewHolder holder;
		// A recycled row already holds its views, so only a null convertView pays for building the
		// layout.
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			int title_text_size;
			if (isLandscape) {
				title_text_size = (int)(UIUtils.NEW_TEXT_SIZE_19*scale_w);
			} else {
				title_text_size = (int)(UIUtils.NEW_TEXT_SIZE_19*scale_h);
			}
			
			holder = new ViewHolder();
			RelativeLayout container = new RelativeLayout(activity);
			int containerWidth;
			if (isLandscape) {
				// For example, with scale_w 1.5 the landscape row is (int)(436 × 1.5) = 654 px
				// wide, and the portrait row is (int)(612 × 1.5) = 918 px wide.
				containerWidth = (int)(436f*scale_w);
			} else {
				containerWidth = (int)(612f*scale_w);
			}
			int containerHeight;
			if (isLandscape) {
				containerHeight = (int)(183f*scale_h);
			} else {
				containerHeight = (int)(135f*scale_h);
			}
			// AbsListView.LayoutParams is used because the container is the row the list itself
			// lays out.
			AbsListView.LayoutParams containerParams = new AbsListView.LayoutParams(containerWidth, containerHeight);
			container.setLayoutParams(containerParams);
			
			RelativeLayout listItem = new RelativeLayout(activity);
			RelativeLayout.LayoutParams params;
			int listItemWidth;
			if (isLandscape) {
				listItemWidth = (int)(436f*scale_w);
			} else {
				listItemWidth = (int)(612f*scale_w);
			}
			int listItemHeight;
			if (isLandscape) {
				listItemHeight = (int)(183f*scale_h);
			} else {
				listItemHeight = (int)(135f*scale_h);
			}
			// The inner item is the same size as the row, so the background fills the whole row.
			RelativeLayout.LayoutParams listItemParams = params = new RelativeLayout.LayoutParams(listItemWidth, listItemHeight);
			
			ImageView bg = new ImageView(activity);
			// FIT_XY stretches the loaded background to the row's exact size, ignoring its aspect
			// ratio.
			bg.setScaleType(ImageView.ScaleType.FIT_XY);
			RelativeLayout.LayoutParams bgParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			listItem.addView(bg, bgParams);
			holder.bg = bg;
			
			ImageView icon = new ImageView(activity);
			RelativeLayout.LayoutParams kick9_imgParams = null;
			int kick9Width;
			if (isLandscape) {
				kick9Width = (int)(185f*scale_w);
			} else {
				kick9Width = (int)(128f*scale_w);
			}
			int kick9Height;
			if (isLandscape) {
				kick9Height = (int)(48f*scale_h);
			} else {
				kick9Height = (int)(42f*scale_h);
			}
			// These dimensions match the maximum size passed to the loader for the icon, so the
			// decoded bitmap fits this slot.
			kick9_imgParams = new RelativeLayout.LayoutParams(kick9Width, kick9Height);
			kick9_imgParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			kick9_imgParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			if (isLandscape) {
				kick9_imgParams.leftMargin = (int)(43f*scale_w);
			} else {
				kick9_imgParams.leftMargin = (int)(28f*scale_w);
			}
			if (isLandscape) {
				kick9_imgParams.bottomMargin = (int)(55f*scale_h);
			} else {
				kick9_imgParams.bottomMargin = (int)(47f*scale_h);
			}
			listItem.addView(icon, kick9_imgParams);
			holder.icon = icon;
			
			TextView title = new TextView(activity);
			title.setSingleLine();
			title.setTextColor(UIUtils.BG_WHITE);
			// The size is given in raw pixels because title_text_size has already been scaled.
			title.setTextSize(TypedValue.COMPLEX_UNIT_PX, title_text_size);
			title.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			titleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			titleParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			if (isLandscape) {
				titleParams.leftMargin = (int)(45f*scale_w);
			} else {
				titleParams.leftMargin = (int)(29f*scale_w);
			}
			if (isLandscape) {
				titleParams.bottomMargin = (int)(30f*scale_h);
			} else {
				titleParams.bottomMargin = (int)(18f*scale_h);
			}
			listItem.addView(title, titleParams);
			holder.title = title;
			
			final ImageView star = new ImageView(activity);
			star.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(activity, "new_k9_dashboard_community_star"));
			RelativeLayout.LayoutParams starParams = new RelativeLayout.LayoutParams((int)(28f*scale_w), (int)(27f*scale_h));
			starParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			starParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			starParams.rightMargin = (int)(15f*scale_w);
			starParams.bottomMargin = (int)(16f*scale_h);
			star.setVisibility(View.INVISIBLE);
			listItem.addView(star, starParams);
			
	        container.addView(listItem,listItemParams);
	        convertView = container;
	        // Storing the holder in the tag lets later calls with this view skip the build and
	        // reach its children directly.
	        convertView.setTag(holder);
			
		}
		
		// The icon is requested only when the model has a URL for it. The same drawable is shown
		// while loading and if loading fails.
		if (!TextUtils.isEmpty(model.getIcon())) {
			String defaultPic = "new_k9_toolset_localimg_pic_unselected";
			ImageLoader.ImageListener listener2 = ImageLoader.getImageListener(holder.icon, KNPlatformResource.getInstance().getDrawableResourceId(activity, defaultPic), KNPlatformResource.getInstance().getDrawableResourceId(activity, defaultPic));
			int width;
			if (isLandscape) {
				width = (int)(185f*scale_w);				
			} else {
				width = (int)(128f*scale_w);
			}
			int height;
			if (isLandscape) {
				height = (int)(48f*scale_h);				
			} else {
				height = (int)(42f*scale_h);	
			}
			// Volley scales the decoded bitmap down to at most width × height before delivering it
			// to the listener.
			loader.get(model.getIcon(), listener2, width, height);
		}
		if (!TextUtils.isEmpty(model.getBgImg())) {
			String defaultPic = "new_k9_dashboard_community_item_bg";
			// The placeholder is decoded and set at once, so the row shows a background before the
			// network request completes.
			holder.bg.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(), KNPlatformResource.getInstance().getDrawableResourceId(activity, "new_k9_dashboard_community_item_bg")));
			ImageLoader.ImageListener listener = ImageLoader.getImageListener(holder.bg, KNPlatformResource.getInstance().getDrawableResourceId(activity, defaultPic), KNPlatformResource.getInstance().getDrawableResourceId(activity, defaultPic));
			int width;
			if (isLandscape) {
				width = (int)(436f*scale_w);
			} else {
				width = (int)(612f*scale_w);
			}
			int height;
			if (isLandscape) {
				height = (int)(183f*scale_h);
			} else {
				height = (int)(135f*scale_h);
			}
			loader.get(model.getBgImg(), listener, width, height);
		}
		
		// A null or empty title becomes "", which also clears any text left on a recycled row.
		holder.title.setText(TextUtils.isEmpty(model.getTitle()) ? "" : model.getTitle());
		// The listener is replaced on every bind so that it captures this position's model rather
		// than the one the view was first built for.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Type "1" hands the URL to any app that can view it, and type "2" opens it inside
				// the dashboard. An empty URL or any other type makes the tap do nothing.
				if(!TextUtils.isEmpty(model.getUrl())){
					if ("1".equals(model.getType())) {//跳转到外部浏览器
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						Uri content_url = Uri.parse(model.getUrl());
						intent.setData(content_url);
						activity.startActivity(intent);
						FirebaseAnalytics.onEvent(activity, "new_enter_community_detail", null);
					} else if ("2".equals(model.getType())) {//跳转到内部网页
						// The detail view is built and pointed at the URL before its frame is
						// passed to activity.forward.
						CommunityDetailView detailView = new CommunityDetailView(activity, handler, handler);						
						detailView.createView(model.getUrl());
						activity.forward(detailView.getFrameBound());
						FirebaseAnalytics.onEvent(activity, "new_enter_community_detail", null);
					}
				}
			}
		});
		return convertView;
	}
	
	/**
	 * Holds the row's views that change per item, so rebinding needs no view lookups.
	 */
	static class ViewHolder {
		ImageView icon;
		TextView title;
		ImageView bg;
	}

}
