/*
 * Renders each HomeActiveModelNew as a full-size image tile sized in design units scaled to the
 * screen, with the axis chosen by orientation. getView builds or reuses the row, starts a Volley
 * image load through an LRU-cached ImageLoader, and attaches a click handler. On click it logs an
 * analytics event, reports the item id through setActivity, then opens the item according to its
 * type. One request queue owned by the adapter serves both image loads and the activity report.
 */
package com.ixnovio.platform.dashboard.home;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.android.volley.RequestQueue;
import com.ixnovio.platform.android.volley.Response;
import com.ixnovio.platform.android.volley.VolleyError;
import com.ixnovio.platform.android.volley.toolbox.ImageLoader;
import com.ixnovio.platform.android.volley.toolbox.Volley;
import com.ixnovio.platform.dashboard.activity.KNPlatformDashboardActivity;
import com.ixnovio.platform.dashboard.chat.ActiveView;
import com.ixnovio.platform.dashboard.community.CommunityDetailView;
import com.ixnovio.platform.helper.FirebaseAnalytics;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.PreferenceUtils;
import com.ixnovio.platform.helper.http.CustomVolleyRequest;
import com.ixnovio.platform.helper.ui.LruImageCache;
import com.ixnovio.platform.resource.KNPlatformResource;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class HomeListAdapter extends ArrayAdapter<HomeActiveModelNew>{

	private static final String TAG = "HomeListAdapter";
	
	private Handler handler;
	private KNPlatformDashboardActivity activity;

	/**
	 * Multipliers applied to fixed design sizes in getView to get pixel sizes.
	 */
	private float scale_w;
	private float scale_h;
	
	private ImageLoader loader;
	
	private RequestQueue mQueue;
	
	/**
	 * Chooses which scale axis, which tile size and which default drawable getView uses.
	 */
	private boolean isLandscape;

	
	/**
	 * Resource id 0 is passed because getView builds every row in code and never inflates a
	 * layout.
	 */
	public HomeListAdapter(KNPlatformDashboardActivity activity, Handler handler, List<HomeActiveModelNew> models, boolean isLandscape) {
		super(activity, 0, models);
		this.activity = activity;
		this.handler = handler;

        this.scale_w = activity.getWidthScale();
        this.scale_h = activity.getHeightScale();
        
        this.isLandscape = isLandscape;
        
        // The queue is built from the root activity's application context rather than the
        // dashboard activity passed in.
        mQueue = Volley.getInstance().newRequestQueue(KNPlatform.getInstance().getRootActivity().getApplicationContext());
		loader = new ImageLoader(mQueue, LruImageCache.getInstance());
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		final HomeActiveModelNew model = getItem(position);
				
		// Landscape sizes use only scale_h and portrait sizes only scale_w. For example, scale_h
		// 1.5 gives a 1368 by 234 landscape tile, and scale_w 1.0 gives a 631 by 163 portrait
		// tile.
		int width;
		if(isLandscape){
			width = (int) (912 * scale_h);
		} else {
			width = (int) (631 * scale_w);
		}
		
		int height;
		if(isLandscape){
			height = (int) (156 * scale_h);
		} else {
			height = (int) (163 * scale_w);
		}
				
		ViewHolder1 holder1;
		// A recycled view is reused only when its tag marks it as a row built here; anything else
		// is replaced with a new layout.
		if(convertView == null || !( convertView.getTag() instanceof ViewHolder1	)){
			holder1 = new ViewHolder1();
			
			RelativeLayout itemView = new RelativeLayout(getContext());
			AbsListView.LayoutParams convertParams = new AbsListView.LayoutParams(width, height);
			// A color value of 0 makes the row background transparent.
			itemView.setBackgroundColor(0);
			itemView.setLayoutParams(convertParams);
			
			ImageView icon = new ImageView(getContext());
			icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
			RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			iconParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			iconParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			itemView.addView(icon, iconParams);
			holder1.icon = icon;
			
			convertView = (View) itemView;
			convertView.setTag(holder1);
		} else {
			holder1 = (ViewHolder1) convertView.getTag();
		}
		
		// With an empty or null image URL, no load is issued for this row.
		if(!TextUtils.isEmpty(model.getImg())){
			String defaultImage;
			if(isLandscape){
				defaultImage = "new_k9_home_default_img_landscape";
			} else {
				defaultImage = "new_k9_home_default_img_portrait";
			}
			// The same orientation-specific drawable serves as both the placeholder shown while
			// loading and the image shown on error.
			ImageLoader.ImageListener listener = ImageLoader.getImageListener(holder1.icon, KNPlatformResource.getInstance().getDrawableResourceId(activity, defaultImage), KNPlatformResource.getInstance().getDrawableResourceId(activity, defaultImage));
			// Width and height are passed as maximum decode sizes so the bitmap is scaled to the
			// tile.
			loader.get(model.getImg(), listener, width, height);
		}
		
		// The listener is set on every bind so it captures the model at this position, not the one
		// a recycled view last showed.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				FirebaseAnalytics.onEvent(activity, "new_home_active_click", null);

				// The report is sent before any navigation and for every type, and its outcome
				// does not affect what opens.
				setActivity(model.getId());
				
				// Types 0 and 1 both hand the URL to an external ACTION_VIEW intent. Type 2
				// forwards a community detail frame, type 3 builds an ActiveView, and any other
				// type opens nothing.
				switch(model.getType()){
				case 0:
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					Uri content_url = Uri.parse(model.getUrl());
					intent.setData(content_url);
					activity.startActivity(intent);
					break;
				case 1:
					activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(model.getUrl())));
					break;
				case 2:
					CommunityDetailView detailView = new CommunityDetailView(activity, handler, handler);
					detailView.createView(model.getUrl());
					activity.forward(detailView.getFrameBound());
					break;
				case 3:
					ActiveView active = new ActiveView(activity, model.getUrl());
					active.createView();
					break;
				}
			}
		});
		return convertView;
	}
	
	/**
	 * Sends the clicked item's id together with the stored user id, defaulting to an empty string,
	 * as a signed request with an empty parameter map. Both success and failure are only logged.
	 */
	private void setActivity(String id){
		SetActivityRequestModel model = new SetActivityRequestModel();
		model.setBasicParams();
		String uid = PreferenceUtils.loadString(KNPlatform.getInstance().getRootActivity(), "user_id", "");
		model.setUid(uid);
		model.setActivityId(id);
		
		KLog.d(TAG, model.toUrl());
		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				KLog.d(TAG, "set activity onError");
				error.printStackTrace();
				
			}
			
		};
		
		Response.Listener<JSONObject> listListener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				KLog.d(TAG, "set activity=" + response.toString());
			}
		};
		
		Map<String, String> params = new HashMap<String, String>();
		CustomVolleyRequest request = new CustomVolleyRequest(model.toUrl(), params, listListener, errorListener);

        mQueue.add(request);
	}
	
	/**
	 * Set as the row's tag, both to mark the view as reusable and to hold the icon between binds.
	 */
	static class ViewHolder1{
		RelativeLayout bg;
		ImageView icon;
	}

}
