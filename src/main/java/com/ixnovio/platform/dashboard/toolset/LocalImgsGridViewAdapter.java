/*
 * Shows a list of local image paths as square grid tiles, each a FrameLayout holding an image and
 * a centred checkbox, and keeps each tile's checked state in a map keyed by list position. The
 * constructor and setAllChosed fill that map, and getView copies it into the tile's box with no
 * listener attached before it wires a new listener for that position. Toggling a box writes the
 * map, can play a bounce animation and sends the path to the supplied Handler. Bitmaps come from
 * NativeImageLoader, either at once or later through a callback that finds the tile by its path
 * tag.
 */
package com.ixnovio.platform.dashboard.toolset;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import com.ixnovio.platform.resource.KNPlatformResource;

import java.util.HashMap;
import java.util.List;

/**
 * 控件提供者
 */
public class LocalImgsGridViewAdapter extends BaseAdapter {

	private Context context;
	private Handler mHandler;
	private GridView gridView;
	private List<String> imageList;
	/**
	 * Last size reported by any tile's image view, shared by all cells and passed to the loader as
	 * the target size; it stays 0,0 until the first measure callback runs.
	 */
	private Point mPoint = new Point(0, 0);
	/**
	 * Tile sides are 130 * scale_w pixels, so a scale_w of 1.5 gives a 195 by 195 tile.
	 */
	private float scale_w;
	private float scale_h;
	private boolean chosedAll = false;
	/**
	 * Maps a list index to its checked state, so it is tied to positions rather than to paths.
	 */
	private HashMap<Integer, Boolean> selectedImg = new HashMap<Integer, Boolean>();
    
	public LocalImgsGridViewAdapter(
			Context c, 
			Handler h, 
			GridView gv,
			List<String> imageList,
			List<String> chosedImageList, 
			float scale_w, 
			float scale_h,
			boolean chosedAll) {
		this.chosedAll = chosedAll;
		this.context = c;
		this.mHandler = h;
		this.gridView = gv;
		this.imageList = imageList;
		this.scale_w = scale_w;
		this.scale_h = scale_h;
		// Each index is set to true when chosedAll is set, or else when its path is in
		// chosedImageList; a null imageList leaves the map empty, and a null chosedImageList
		// leaves every entry false unless chosedAll is set.
		for (int i = 0; imageList != null && i < imageList.size(); i ++) {
			selectedImg.put(i, chosedAll || (chosedImageList != null && chosedImageList.contains(imageList.get(i))));
		}
	}
	
	/**
	 * 设置全选状态
	 */
	public void setAllChosed(boolean flag) {
		// Overwrites the entry for every index of the current list, so imageList must be non-null;
		// visible boxes only show the new state once getView runs for them again.
		this.chosedAll = flag;
		for (int i = 0; i < imageList.size(); i ++) {
			selectedImg.put(i, chosedAll);
		}
	}
	
	/**
	 * 设置数据源
	 */
	public void setImageList(List<String> list) {
		// Only the list reference changes, and the selection map is left as it is.
		this.imageList = list;
	}

	@Override
	public int getCount() {
		return imageList.size();
	}

	@Override
	public Object getItem(int position) {
		return imageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder = null;
		final String imagePath = imageList.get(position);
		
		if (convertView == null) {
			convertView = new FrameLayout(context);
			AbsListView.LayoutParams lparam = new AbsListView.LayoutParams(
					(int)(130 * scale_w), (int)(130 * scale_w));
			convertView.setLayoutParams(lparam);

			holder = new ViewHolder();
			holder.imageView = new MyImageView(context);
			FrameLayout.LayoutParams bigParams = new FrameLayout.LayoutParams(
					(int)(130 * scale_w), (int)(130 * scale_w));
			((ViewGroup) convertView).addView(holder.imageView, bigParams);
			holder.imageView.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(context, "friends_sends_pictures_no"));
			holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			
			holder.mBox = new CheckBox(context);
			FrameLayout.LayoutParams smallParams = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT, 
					FrameLayout.LayoutParams.WRAP_CONTENT);
			smallParams.gravity=Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL;
			((ViewGroup) convertView).addView(holder.mBox, smallParams);
			holder.mBox.setButtonDrawable(KNPlatformResource.getInstance().getDrawableResourceId(context, "localimgs_select_icon"));
			
			if(holder.mBox.isChecked()) {
				holder.mBox.setAlpha(0);
			} else {
				holder.mBox.setAlpha(254);
			}
			
			holder.imageView.setOnMeasureListener(new MyImageView.OnMeasureListener() {
				@Override
				public void onMeasureSize(int width, int height) {
					mPoint.set(width, height);
				}
			});
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			// A recycled cell goes back to the placeholder so it does not show the previous path's
			// bitmap while the new one loads.
			holder.imageView.setImageResource(KNPlatformResource.getInstance().getDrawableResourceId(context, "friends_sends_pictures_no"));
			holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		
		// The path tag lets the loader callback find this view later; if the cell has been reused
		// for another path by then, the lookup misses and the late bitmap is dropped.
		holder.imageView.setTag(imagePath);
		final ViewHolder viewHolder = holder;
		
		// Tapping the image flips the box, which in turn fires the checked-change listener set
		// below.
		holder.imageView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (viewHolder.mBox.isChecked()) {
                    viewHolder.mBox.setChecked(false);
                } else {
                    viewHolder.mBox.setChecked(true);
                }
            }
        });
		// The saved state is restored with no listener attached, so a recycled box changing
		// state here sends no message.
		holder.mBox.setOnCheckedChangeListener(null);
		// A position with no entry counts as unchecked.
		holder.mBox.setChecked(selectedImg.containsKey(position) ? selectedImg.get(position) : false);
		holder.mBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton box,boolean isChecked) {
				// The animation plays only when the stored state was unchecked or missing, so it
				// runs on checking and not on unchecking.
				if(!selectedImg.containsKey(position) || !selectedImg.get(position)) {
					addAnimation(viewHolder.mBox);
				}
				
				//set the status
                selectedImg.put(position, isChecked);
				
				// A checked box sends what 4 with the path and an unchecked one sends what 3; each
				// getView call binds the position and path current for this cell.
				if(isChecked) {
					Message msg = new Message();
					msg.what = 4;
					msg.obj = imagePath;
					mHandler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = 3;
					msg.obj = imagePath;
					mHandler.sendMessage(msg);
				}
			}
		});
		// The loader may return a bitmap straight away; when it returns null, the callback later
		// delivers the image for that path.
		Bitmap bitmap = NativeImageLoader.getInstance().loadNativeImage(imagePath, mPoint,
				new NativeImageLoader.NativeImageCallBack() {
					@Override
					public void onImageLoader(Bitmap bitmap, String path) {
						ImageView mImageView = (ImageView) LocalImgsGridViewAdapter.this.gridView.findViewWithTag(path);
						if (bitmap != null && mImageView != null) {
							mImageView.setImageBitmap(bitmap);
						}
					}
				});

		if (bitmap != null) {
			holder.imageView.setImageBitmap(bitmap);
		} else {
			// Another placeholder is shown until the callback supplies the bitmap.
			holder.imageView.setImageResource(KNPlatformResource.getInstance().getDrawableResourceId(context, "new_k9_toolset_pic_choose_bg"));
		}
		
	    return convertView;
	}
	
	/**
	 * Scales the view on both axes through 14 keyframes, from 0.5 up to 1.3 and back down to 1.0,
	 * in 150 ms.
	 */
	private void addAnimation(View view) {
		float[] vaules = new float[] { 0.5f,0.6f,0.7f,0.8f,0.9f, 1.0f, 1.1f, 1.2f, 1.3f, 1.25f, 1.2f, 1.15f, 1.1f, 1.0f };
	    AnimatorSet set = new AnimatorSet();
	    set.playTogether(
	            ObjectAnimator.ofFloat(view, "scaleX", vaules),
	            ObjectAnimator.ofFloat(view, "scaleY", vaules)
	    );
	    set.setDuration(150).start();
	}
	
	
	class ViewHolder {
		MyImageView imageView;
		CheckBox mBox;
	}
}
