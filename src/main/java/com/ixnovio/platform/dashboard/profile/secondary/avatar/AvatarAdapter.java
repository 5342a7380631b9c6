/*
 * Shows one avatar drawable per AvatarInfoModel as a square cell in a list or grid. The
 * constructor reads the dashboard activity's orientation and scale factors once and works out the
 * cell size. getView builds a transparent RelativeLayout holding an ImageView for a new cell. On a
 * recycled cell it only swaps the drawable, using the ViewHolder stored in the view's tag.
 */
package com.ixnovio.platform.dashboard.profile.secondary.avatar;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixnovio.platform.dashboard.activity.KNPlatformDashboardActivity;

import java.util.List;

public class AvatarAdapter extends BaseAdapter { 
	private List<AvatarInfoModel> list; 
	private KNPlatformDashboardActivity activity;
	private boolean isLandscape;
	private float scale_w;
	private float scale_h;
	private int width_;
	private int height_;
	
	public AvatarAdapter(KNPlatformDashboardActivity activity,List<AvatarInfoModel> list){
		this.activity = activity;
		this.list = list; 
		isLandscape  = activity.isLandscape();
		scale_w = activity.getWidthScale();
		scale_h = activity.getHeightScale();
		// Both orientations scale by the height factor, so with scale_h 1.5 both width_ and
		// height_ become 110 * 1.5 = 165 px.
		width_ = isLandscape?(int)(110 * scale_h):(int)(110 * scale_h);
		height_ = isLandscape?(int)(110 * scale_h):(int)(110 * scale_h);
	}
	
	@Override
	public int getCount() {
		return list.size(); 
	} 
	@Override
	public Object getItem(int position) {
		return list.get(position); 
	} 
	@Override
	public long getItemId(int position) {
		// The id is just the position, so an id follows the slot and not the model in it.
		return position; 
	} 
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AvatarInfoModel model = list.get(position); 
		ViewHolder viewHolder = null; 
		// A null convertView means a new cell must be built; otherwise the cell is being reused,
		// and its tag holds the ViewHolder set below.
		if (convertView == null) { 
			viewHolder = new ViewHolder(); 
			RelativeLayout container = new RelativeLayout(activity);
			AbsListView.LayoutParams absListViewLayoutParams=new AbsListView.LayoutParams(width_, height_);  
			container.setLayoutParams(absListViewLayoutParams);
			container.setBackgroundColor(Color.TRANSPARENT);
			int width = width_;
			viewHolder.avatar_ImageView = new ImageView(activity);
			// The image is a square as wide as the cell, moved down by 20 scaled px, which is 30
			// px at scale_h 1.5.
			RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(width, width);
            rl.topMargin = (int)(20 * scale_h);
            viewHolder.avatar_ImageView.setLayoutParams(rl);
            viewHolder.avatar_ImageView.setImageResource(model.getId());
            container.addView(viewHolder.avatar_ImageView);
            convertView = container;
			// The tag is what lets the reuse branch find the ImageView again without searching the
			// view tree.
			convertView.setTag(viewHolder); 
		} else { 
			viewHolder = (ViewHolder) convertView.getTag(); 
			// On reuse only the drawable changes; the size and margin keep the values set when the
			// cell was built.
			viewHolder.avatar_ImageView.setImageResource(model.getId()); 
		} 
		return convertView; 
	} 
	class ViewHolder {  
		ImageView avatar_ImageView; 
	}
}
