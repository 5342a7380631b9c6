/*
 * Draws each EffectInfoModel as a square cell. Each cell has an effect area holding an animated
 * GIF, a round user thumbnail and a ring image, with a lock label on top, and a caption along the
 * bottom. Every getView call reads the thumbnail URL from preferences and loads it asynchronously
 * through one ImageLoader backed by the LruImageCache singleton. The placeholder and error
 * drawable is chosen from markers in that URL. A ViewHolder kept in the view tag lets a recycled
 * cell refresh its caption, lock state, thumbnail and effect visibility for its new position.
 */
package com.ixnovio.platform.dashboard.profile.secondary.avatar;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.android.volley.RequestQueue;
import com.ixnovio.platform.android.volley.toolbox.ImageLoader;
import com.ixnovio.platform.android.volley.toolbox.Volley;
import com.ixnovio.platform.dashboard.activity.KNPlatformDashboardActivity;
import com.ixnovio.platform.dashboard.home.gif.GifView;
import com.ixnovio.platform.helper.PreferenceUtils;
import com.ixnovio.platform.helper.ui.LruImageCache;
import com.ixnovio.platform.helper.ui.UIUtils;
import com.ixnovio.platform.resource.KNPlatformResource;

import java.util.List;

public class EffectAdapter extends BaseAdapter { 
	private List<EffectInfoModel> list; 
	private KNPlatformDashboardActivity activity;
	private boolean isLandscape;
	private float scale_w;
	private float scale_h;
	private int width_;
	private int height_;
	/**
	 * Built once in the constructor, so every cell in this adapter shares the same request queue
	 * and memory cache.
	 */
	private ImageLoader loader;
	
	public EffectAdapter(KNPlatformDashboardActivity activity,List<EffectInfoModel> list){
		this.activity = activity;
		this.list = list; 
		isLandscape  = activity.isLandscape();
		scale_w = activity.getWidthScale();
		scale_h = activity.getHeightScale();
		// Both sizes scale by the height factor. With scale_h 1.2 the effect area and the GIF are
		// 180 * 1.2 = 216 px square.
		width_ = isLandscape?(int)(180 * scale_h):(int)(180 * scale_h);
		height_ = isLandscape?(int)(180 * scale_h):(int)(180 * scale_h);
		// The queue uses the root activity's application context, not the dashboard activity
		// passed in.
		RequestQueue mQueue = Volley.getInstance().newRequestQueue(KNPlatform.getInstance().getRootActivity().getApplicationContext());
		loader = new ImageLoader(mQueue, LruImageCache.getInstance());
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
		return position; 
	} 
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EffectInfoModel model = list.get(position); 
		// Read on every bind, so a new thumb preference shows in cells as they are bound; the
		// default is an empty string when the key is unset.
		String thumb = PreferenceUtils.loadString(activity, "thumb", "");
		String default_avatar = "k9_avatar_na_pic";
		if(!TextUtils.isEmpty(thumb))
		{
			// The two markers are plain substring checks. A URL with neither marker keeps the
			// neutral "k9_avatar_na_pic" drawable.
			if(thumb.contains("_male"))
			{
				default_avatar = "k9_avatar_male_pic";
			}
			else if(thumb.contains("_female"))
			{
				default_avatar = "k9_avatar_female_pic"; 
			}
		} 
		// This is the ring size: landscape scales by scale_h and portrait by scale_w, so a
		// portrait scale_w of 1.0 gives 120 px.
		int width_2 = isLandscape?(int)(120 * scale_h):(int)(120 * scale_w);
		ViewHolder viewHolder = null; 
		if (convertView == null) { 
			viewHolder = new ViewHolder(); 
			// The cell is a square of 200 scaled px, for example 200 px with a portrait scale_w of
			// 1.0.
			int bg_bound = isLandscape?(int)(200 * scale_h):(int)(200 * scale_w);
			int bg_bound_2 = isLandscape?(int)(200 * scale_h):(int)(200 * scale_w);
			RelativeLayout container = new RelativeLayout(activity);
			AbsListView.LayoutParams absListViewLayoutParams=new AbsListView.LayoutParams(bg_bound, bg_bound_2);  
			container.setLayoutParams(absListViewLayoutParams);
			container.setBackgroundColor(Color.TRANSPARENT);
			TextView tip_text = new TextView(activity);
			tip_text.setTextColor(Color.WHITE);
			// The unit is pixels, so the text size is scaled directly by scale_h and not by screen
			// density.
			tip_text.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX,UIUtils.SMALL_TEXT_SIZE * scale_h);
			tip_text.setMaxLines(1);
			tip_text.setGravity(Gravity.CENTER);
			RelativeLayout.LayoutParams tip_textParams = new RelativeLayout.LayoutParams(bg_bound, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// The caption spans the full cell width and sits at the bottom, below the effect area
			// pinned to the top.
			tip_textParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			tip_text.setLayoutParams(tip_textParams);
			viewHolder.tip = tip_text;
			// The caption and lock overlay are built when a view is new; a recycled view has
			// them refreshed for its current model below.
			if(!TextUtils.isEmpty(model.getText()))
			{
				tip_text.setText(tipText(model.getText()));
			}
			RelativeLayout effect_container = new RelativeLayout(activity);
			// The id is not zero. The CENTER_IN_PARENT rules below pass it as their value, and
			// RelativeLayout reads any non-zero value for that boolean rule as true.
			effect_container.setId(5031);
			RelativeLayout.LayoutParams cp = new RelativeLayout.LayoutParams(width_, height_);
			cp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			cp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			effect_container.setLayoutParams(cp);
			effect_container.setBackgroundColor(Color.TRANSPARENT);
			container.addView(effect_container);
			container.addView(viewHolder.tip);
            viewHolder.avatarImageView = new CircleImageView(activity);
            // The thumbnail is 40 scaled px smaller than the ring. At scale 1 that is 120 - 40 =
            // 80 px, so it sits inside the ring.
            int width_3 = width_2 - (isLandscape?(int)(40 * scale_h):(int)(40 * scale_w));
            RelativeLayout.LayoutParams cp2 = new RelativeLayout.LayoutParams(width_3, width_3);
            cp2.addRule(RelativeLayout.CENTER_IN_PARENT,effect_container.getId());
            viewHolder.avatarImageView.setLayoutParams(cp2);
            if(model.isLocked())
            {
            	// A locked model shows the bundled lock bitmap, and no network request is made.
            	viewHolder.avatarImageView.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(),KNPlatformResource.getInstance().getDrawableResourceId(activity, "new_k9_effect_locked")));
            }
            else if(!TextUtils.isEmpty(thumb))
            {
            	// The same default drawable serves as both the placeholder while loading and the
            	// image shown on error.
            	ImageLoader.ImageListener listener = ImageLoader.getImageListener(viewHolder.avatarImageView,KNPlatformResource.getInstance().getDrawableResourceId(activity, default_avatar), KNPlatformResource.getInstance().getDrawableResourceId(activity, default_avatar));
            	// The requested maximum size is worked out the same way as width_3, so the decoded
            	// bitmap is limited to the thumbnail's size.
            	loader.get(thumb, listener,(isLandscape?(width_2 - (int)(40 * scale_h)):(width_2 - (int)(40 * scale_w))),(isLandscape?(width_2 - (int)(40 * scale_h)):(width_2 - (int)(40 * scale_w))));
            }
            viewHolder.circleImageView = new ImageView(activity);
            RelativeLayout.LayoutParams rl_2 = new RelativeLayout.LayoutParams(width_2, width_2);
            rl_2.topMargin = isLandscape?(int)(20 * scale_h):(int)(20 * scale_w);
            rl_2.addRule(RelativeLayout.CENTER_IN_PARENT,effect_container.getId());
            viewHolder.circleImageView.setLayoutParams(rl_2);
            viewHolder.circleImageView.setImageResource(model.getEffect_circle_id());
            viewHolder.gifView = new GifView(activity);
            RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(width_, width_);
            rl.addRule(RelativeLayout.CENTER_IN_PARENT,effect_container.getId());
            viewHolder.gifView.setLayoutParams(rl);
            // The order of the addView calls sets the stacking order. The GIF is drawn at the
            // bottom, then the thumbnail, then the ring, and the lock label added next sits above
            // them all.
            effect_container.addView(viewHolder.gifView);
            effect_container.addView(viewHolder.avatarImageView);
            effect_container.addView(viewHolder.circleImageView);
            {
            	TextView lock_text = new TextView(activity);
            	lock_text.setTextColor(Color.WHITE);
            	// The size is in pixels, scaled by scale_w in landscape and scale_h in portrait,
            	// and cut to an int.
            	lock_text.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX,(isLandscape?(int)(UIUtils.NEW_TEXT_SIZE_20 * scale_w):(int)(UIUtils.NEW_TEXT_SIZE_20 * scale_h)));
        		lock_text.setMaxLines(1);
        		lock_text.setGravity(Gravity.CENTER);
        		RelativeLayout.LayoutParams lock_textParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        		lock_textParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        		lock_text.setLayoutParams(lock_textParams);
        		lock_text.setText(KNPlatformResource.getInstance().getString(activity, "k9_dashboard_profile_locked"));
        		effect_container.addView(lock_text);
        		viewHolder.lock = lock_text;
        		// GONE, not INVISIBLE, so an unlocked cell keeps no space for the label.
        		lock_text.setVisibility(model.isLocked()?View.VISIBLE:View.GONE);
            } 
            // Only these four names show a GIF and ring. Any other name, such as the "0" entry
            // EffectUtil puts first, gets INVISIBLE views that still keep their space.
            if("electric".equals(model.getName()) || "bluelight".equals(model.getName()) || "natural".equals(model.getName()) || "fireball".equals(model.getName()))
            {
            	viewHolder.gifView.setMovieResource(model.getEffect_id());
            	viewHolder.circleImageView.setImageResource(model.getEffect_circle_id()); 
            	viewHolder.gifView.setVisibility(View.VISIBLE);
            	viewHolder.circleImageView.setVisibility(View.VISIBLE);
            }
            else
            {
            	viewHolder.gifView.setVisibility(View.INVISIBLE);
            	viewHolder.circleImageView.setVisibility(View.INVISIBLE);
            }
            convertView = container;
			convertView.setTag(viewHolder); 
		} else { 
			viewHolder = (ViewHolder) convertView.getTag(); 
			// The text is cleared when the model has none; otherwise the recycled cell would still
			// show the previous position's caption.
			viewHolder.tip.setText(TextUtils.isEmpty(model.getText())?"":tipText(model.getText()));
			viewHolder.lock.setVisibility(model.isLocked()?View.VISIBLE:View.GONE);
			// A locked model shows the lock image instead of loading the thumb.
			if(model.isLocked())
			{
				viewHolder.avatarImageView.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(),KNPlatformResource.getInstance().getDrawableResourceId(activity, "new_k9_effect_locked")));
			}
			else if(!TextUtils.isEmpty(thumb))
            {
            	// A recycled cell requests the thumb again through the shared loader, which serves
            	// it from the LRU cache when it is already there.
            	ImageLoader.ImageListener listener = ImageLoader.getImageListener(viewHolder.avatarImageView, KNPlatformResource.getInstance().getDrawableResourceId(activity, default_avatar), KNPlatformResource.getInstance().getDrawableResourceId(activity, default_avatar));
            	loader.get(thumb, listener,(isLandscape?(width_2 - (int)(40 * scale_h)):(width_2 - (int)(40 * scale_w))),(isLandscape?(width_2 - (int)(40 * scale_h)):(width_2 - (int)(40 * scale_w))));
            }
			else
			{
				// Without a thumb URL the reused thumbnail is emptied so the previous image does
				// not stay. A new cell needs no such step because its image view starts blank.
				viewHolder.avatarImageView.setImageDrawable(null);
			}
			if("electric".equals(model.getName()) || "bluelight".equals(model.getName()) || "natural".equals(model.getName()) || "fireball".equals(model.getName()))
            {
            	viewHolder.gifView.setMovieResource(model.getEffect_id());
            	viewHolder.circleImageView.setImageResource(model.getEffect_circle_id());
            	viewHolder.gifView.setVisibility(View.VISIBLE);
            	viewHolder.circleImageView.setVisibility(View.VISIBLE);
            }
            else
            {
            	viewHolder.gifView.setVisibility(View.INVISIBLE);
            	viewHolder.circleImageView.setVisibility(View.INVISIBLE);
            }            
		} 
      
		return convertView; 
	} 
	/**
	 * Colours the whole text white, then paints the first match of the localized day string and of
	 * the hour string in DIALOG_TITLE_COLOR. indexOf finds only the first match, and a string that
	 * is not found leaves the text white.
	 */
	private CharSequence tipText(String text)
	{
		String day = KNPlatformResource.getInstance().getString(activity, "k9_dashboard_profile_kick9_day");
		String hour = KNPlatformResource.getInstance().getString(activity, "k9_dashboard_profile_kick9_hour");
		SpannableString sp = new SpannableString(text);
		sp.setSpan(new ForegroundColorSpan(Color.WHITE), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		int index1 = text.indexOf(day);
		int index2 = text.indexOf(hour);
		if(index1!=-1)
		{
			sp.setSpan(new ForegroundColorSpan(UIUtils.DIALOG_TITLE_COLOR), index1, index1+day.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		if(index2!=-1)
		{
			sp.setSpan(new ForegroundColorSpan(UIUtils.DIALOG_TITLE_COLOR), index2, index2+hour.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return sp;
	}
	class ViewHolder { 
		public CircleImageView avatarImageView;  
		public TextView lock;
		public ImageView circleImageView;
		public GifView gifView;
		public TextView tip; 
	}
}
