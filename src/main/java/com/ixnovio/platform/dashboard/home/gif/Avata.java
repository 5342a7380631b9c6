/*
 * Builds a circular avatar view, optionally framed by an animated effect, with every size scaled
 * from a 1334 by 750 reference layout derived from the activity's display metrics. The constructor
 * fixes the scale factors; createHeadView or createView then creates frameBound and fills it, and
 * getFrameBound returns null until one of them has run. A non-empty thumb is loaded through
 * Volley's ImageLoader with a placeholder picked from its name, and an empty one shows that
 * placeholder directly. changeAvate reloads the image from a saved preference into the avatar kept
 * by the head view.
 */
package com.ixnovio.platform.dashboard.home.gif;

import android.app.Activity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.RelativeLayout;

import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.android.volley.RequestQueue;
import com.ixnovio.platform.android.volley.toolbox.ImageLoader;
import com.ixnovio.platform.android.volley.toolbox.ImageLoader.ImageListener;
import com.ixnovio.platform.android.volley.toolbox.Volley;
import com.ixnovio.platform.dashboard.profile.secondary.avatar.CircleImageView;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.PreferenceUtils;
import com.ixnovio.platform.helper.ui.LruImageCache;
import com.ixnovio.platform.resource.KNPlatformResource;

public class Avata{
	
	private Activity activity;
	
	/**
	 * Set only by buildHeadView; the other builders use a local view, so changeAvate reaches only
	 * the head view's avatar.
	 */
	private CircleImageView avatar;
	
	private int width_;
	
	private int height_;
	
	/**
	 * Long screen side divided by 1334 in either orientation, while scale_h is always the short
	 * side divided by 750.
	 */
	private float scale_w;
	
	private float scale_h;
	
	private boolean isLandscape;
	
	private String thumb;
	
	private String effectName;
	
    private RelativeLayout frameBound;
    
	public Avata(final Activity activity,final String thumb, final String effectName) {
		this.activity = activity;
		this.thumb = thumb;
		this.effectName = effectName;
		KLog.d("Avata", thumb);
		DisplayMetrics dm = new DisplayMetrics();
		this.activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		width_ = dm.widthPixels;
		height_ = dm.heightPixels;
		// Maps the long side to 1334 and the short side to 750 whatever the orientation: 1920x1080
		// gives scale_w about 1.439 and scale_h 1.44, and 1080x1920 gives the same pair. A square
		// screen takes the portrait branch.
		if(dm.heightPixels < dm.widthPixels){
			scale_w = width_ / 1334f;
			scale_h = height_ / 750f;
			isLandscape = true;
		}else{
			scale_w = height_ / 1334f;
			scale_h = width_ / 750f;
			isLandscape = false;
		}
	}
	
	public RelativeLayout getFrameBound(){
		return this.frameBound;
	}
	
    public void createHeadView(){
    	 frameBound = new RelativeLayout(activity);
         // A square of 110 reference units, using scale_h in landscape and scale_w in portrait; on
         // a 1920x1080 landscape screen that is 158 pixels per side.
         RelativeLayout.LayoutParams frameBound_layout = new RelativeLayout.LayoutParams(isLandscape ? (int)(scale_h*110) : (int)(scale_w*110), 
         		isLandscape ? (int)(scale_h*110) : (int)(scale_w*110));
         frameBound.setLayoutParams(frameBound_layout);
         // frameBound must exist before this call, because the builder adds its children to it.
         buildHeadView();
    }
	
    public void createView(){
    	 frameBound = new RelativeLayout(activity);
    	 frameBound.setGravity(Gravity.BOTTOM);
         // 127 reference units, width from the long-side factor and height from the short-side
         // factor, pinned to the top of the parent and centred horizontally.
         RelativeLayout.LayoutParams frameBound_layout = new RelativeLayout.LayoutParams((int)(scale_w*127), (int)(scale_h*127));
         frameBound_layout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
         frameBound_layout.addRule(RelativeLayout.CENTER_HORIZONTAL);
         frameBound.setLayoutParams(frameBound_layout);
         if(isLandscape)
     		buildNormal_Landscape();
     	else
     		buildNormal_Portrait();
    }
	
	private void buildHeadView(){
		RelativeLayout container = new RelativeLayout(activity);
		RelativeLayout.LayoutParams container_layout = new RelativeLayout.LayoutParams(isLandscape ? (int)(110 * scale_h) : (int)(110 * scale_w), 
				isLandscape ? (int)(110 * scale_h) : (int)(110 * scale_w));
		container_layout.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		avatar = new CircleImageView(activity);
		// The avatar is 63 units on the short-side factor, e.g. 90 pixels when scale_h is 1.44.
		RelativeLayout.LayoutParams avatar_layout = new RelativeLayout.LayoutParams((int)(63 * scale_h), (int)(63 * scale_h));
		avatar_layout.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		
		 // The placeholder depends on the thumb text: any thumb containing "_male" gets the male
		 // picture, one containing "_female" gets the female picture, and an empty or other thumb
		 // gets the neutral one.
		 String defaultThumb = "k9_avatar_na_pic";
	
		 if(!TextUtils.isEmpty(thumb)){
			 if(thumb.contains("_male")){
		    	 defaultThumb = "k9_avatar_male_pic";
		     }else if(thumb.contains("_female")){
		    	 defaultThumb = "k9_avatar_female_pic";
		     }else{
		    	 defaultThumb = "k9_avatar_na_pic";
		     }
		 }else{
			 defaultThumb = "k9_avatar_na_pic";
		 }
	     
		if(!TextUtils.isEmpty(thumb)){
			// The same placeholder is used both while loading and on error, so a failed download
			// leaves that placeholder in the avatar.
			ImageListener listerner = ImageLoader.getImageListener(
					avatar, 
					KNPlatformResource.getInstance().getDrawableResourceId(activity, defaultThumb),  
					KNPlatformResource.getInstance().getDrawableResourceId(activity, defaultThumb));
			// The request queue is shared across calls, and the image cache is shared through
			// LruImageCache.
			RequestQueue mQueue  = Volley.getInstance().getRequestQueue(KNPlatform.getInstance().getRootActivity());
			ImageLoader imageLoader = new ImageLoader(mQueue,LruImageCache.getInstance());
			// The decoded image is bounded to the avatar's pixel size, which avoids holding a
			// larger bitmap than the view shows.
			imageLoader.get(thumb, listerner, (int)(63 * scale_h), (int)(63 * scale_h));
		}else{
			// With no thumb no request is made, and the placeholder is shown at once.
			avatar.setImageDrawable(KNPlatformResource.getInstance().getDrawable(activity, defaultThumb));
		}
		container.addView(avatar, avatar_layout);
   	 
	   	// Only these four effect names add a GIF and a ring; any other value, including null,
	   	// gives the plain avatar, because the constant-first equals calls do not throw on null.
	   	if("electric".equals(effectName) || "bluelight".equals(effectName) || "natural".equals(effectName) || "fireball".equals(effectName)){
	   		String circleString = "new_k9_effect_electric";
	   		// Each effect picks the ring drawable with its own name, except fireball, which maps
	   		// to new_k9_effect_fire; the GIF below is looked up by effectName itself.
	   		if(effectName.equals("electric")){
	   			circleString = "new_k9_effect_electric";
	   		}else if(effectName.equals("bluelight")){
	   			circleString = "new_k9_effect_bluelight";
	   		}else if(effectName.equals("natural")){
	   			circleString = "new_k9_effect_natural";
	   		}else if(effectName.equals("fireball")){
	   			circleString = "new_k9_effect_fire";
	   		}
	   		RelativeLayout circl = new RelativeLayout(activity);
	   		RelativeLayout.LayoutParams circl_layout = new RelativeLayout.LayoutParams( (int)(77 * scale_h), (int)(77 * scale_h));
	   		circl_layout.addRule(RelativeLayout.CENTER_IN_PARENT);
	   		circl.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(activity, circleString));
	   		
	        GifView gif = new GifView(activity);  
	        gif.setMovieResource(KNPlatformResource.getInstance().getRawResourceId(activity, effectName));
	        RelativeLayout.LayoutParams gif_layout = new RelativeLayout.LayoutParams( (int)(110 * scale_h), (int)(110 * scale_h));
	        gif_layout.addRule(RelativeLayout.CENTER_IN_PARENT);
	   		// Children are added as GIF, avatar container, then ring, so later views draw on top:
	   		// the ring covers the avatar, and the avatar covers the animation.
	   		frameBound.addView(gif, gif_layout);
	   		
	   		frameBound.addView(container, container_layout);
	   		frameBound.addView(circl, circl_layout);
	   	}else{
	   	   	frameBound.addView(container, container_layout);
	   	}
	}
	
	/**
	 * Same construction as the head view, but on a 127-unit frame with a 65-unit avatar and an
	 * 80-unit ring, all on the short-side factor; the avatar here is local, so changeAvate cannot
	 * reload it.
	 */
	private void buildNormal_Landscape(){
		 RelativeLayout container = new RelativeLayout(activity);
		 RelativeLayout.LayoutParams container_layout = new RelativeLayout.LayoutParams((int)(127 * scale_h), (int)(127 * scale_h));
		 container_layout.addRule(RelativeLayout.CENTER_IN_PARENT);
		 
		 CircleImageView avatar = new CircleImageView(activity);
		 RelativeLayout.LayoutParams avatar_layout = new RelativeLayout.LayoutParams((int)(65 * scale_h), (int)(65 * scale_h));
		 avatar_layout.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		 String defaultThumb = "k9_avatar_na_pic";
	
		 if(!TextUtils.isEmpty(thumb)){
			 if(thumb.contains("_male")){
		    	 defaultThumb = "k9_avatar_male_pic";
		     }else if(thumb.contains("_female")){
		    	 defaultThumb = "k9_avatar_female_pic";
		     }else{
		    	 defaultThumb = "k9_avatar_na_pic";
		     }
		 }else{
			 defaultThumb = "k9_avatar_na_pic";
		 }
	     
		if(!TextUtils.isEmpty(thumb)){
			ImageListener listerner = ImageLoader.getImageListener(
					avatar, 
					KNPlatformResource.getInstance().getDrawableResourceId(activity, defaultThumb),  
					KNPlatformResource.getInstance().getDrawableResourceId(activity, defaultThumb));
			RequestQueue mQueue  = Volley.getInstance().getRequestQueue(KNPlatform.getInstance().getRootActivity());
			ImageLoader imageLoader = new ImageLoader(mQueue,LruImageCache.getInstance());
			imageLoader.get(thumb, listerner, (int)(65 * scale_h), (int)(65 * scale_h));
		}else{
			avatar.setImageDrawable(KNPlatformResource.getInstance().getDrawable(activity, defaultThumb));
		}
		container.addView(avatar, avatar_layout);
   	 
	   	if("electric".equals(effectName) || "bluelight".equals(effectName) || "natural".equals(effectName) || "fireball".equals(effectName)){
	   		String circleString = "new_k9_effect_electric";
	   		if(effectName.equals("electric")){
	   			circleString = "new_k9_effect_electric";
	   		}else if(effectName.equals("bluelight")){
	   			circleString = "new_k9_effect_bluelight";
	   		}else if(effectName.equals("natural")){
	   			circleString = "new_k9_effect_natural";
	   		}else if(effectName.equals("fireball")){
	   			circleString = "new_k9_effect_fire";
	   		}
	   		RelativeLayout circl = new RelativeLayout(activity);
	   		RelativeLayout.LayoutParams circl_layout = new RelativeLayout.LayoutParams( (int)(80 * scale_h), (int)(80 * scale_h));
	   		circl_layout.addRule(RelativeLayout.CENTER_IN_PARENT);
	   		circl.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(activity, circleString));
	   		
	        GifView gif = new GifView(activity);  
	        gif.setMovieResource(KNPlatformResource.getInstance().getRawResourceId(activity, effectName));
	        RelativeLayout.LayoutParams gif_layout = new RelativeLayout.LayoutParams( (int)(127 * scale_h), (int)(127 * scale_h));
	        gif_layout.addRule(RelativeLayout.CENTER_IN_PARENT);
	   		frameBound.addView(gif, gif_layout);
	   		
	   		frameBound.addView(container, container_layout);
	   		frameBound.addView(circl, circl_layout);
	   	}else{
	   	   	frameBound.addView(container, container_layout);
	   	}
	}
	
	private void buildNormal_Portrait(){
		 RelativeLayout container = new RelativeLayout(activity);
		 // The container's width uses the short-side factor and its height the long-side factor,
		 // while the avatar, ring and GIF below all use scale_w.
		 RelativeLayout.LayoutParams container_layout = new RelativeLayout.LayoutParams((int)(95 * scale_h), (int)(95 * scale_w));
		 container_layout.addRule(RelativeLayout.CENTER_IN_PARENT);
		 
		 CircleImageView avatar = new CircleImageView(activity);
		 RelativeLayout.LayoutParams avatar_layout = new RelativeLayout.LayoutParams((int)(55 * scale_w), (int)(55 * scale_w));
		 avatar_layout.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		 String defaultThumb = "k9_avatar_na_pic";
	
		 if(!TextUtils.isEmpty(thumb)){
			 if(thumb.contains("_male")){
		    	 defaultThumb = "k9_avatar_male_pic";
		     }else if(thumb.contains("_female")){
		    	 defaultThumb = "k9_avatar_female_pic";
		     }else{
		    	 defaultThumb = "k9_avatar_na_pic";
		     }
		 }else{
			 defaultThumb = "k9_avatar_na_pic";
		 }
	     
		if(!TextUtils.isEmpty(thumb)){
			ImageListener listerner = ImageLoader.getImageListener(
					avatar, 
					KNPlatformResource.getInstance().getDrawableResourceId(activity, defaultThumb),  
					KNPlatformResource.getInstance().getDrawableResourceId(activity, defaultThumb));
			RequestQueue mQueue  = Volley.getInstance().getRequestQueue(KNPlatform.getInstance().getRootActivity());
			ImageLoader imageLoader = new ImageLoader(mQueue,LruImageCache.getInstance());
			imageLoader.get(thumb, listerner, (int)(55 * scale_w), (int)(55 * scale_w));
		}else{
			avatar.setImageDrawable(KNPlatformResource.getInstance().getDrawable(activity, defaultThumb));
		}
		container.addView(avatar, avatar_layout);
   	 
	   	// As in the other builders, only the four named effects add the ring and GIF; the sizes
	   	// here are 68 units for the ring and 95 units for the GIF.
	   	if("electric".equals(effectName) || "bluelight".equals(effectName) || "natural".equals(effectName) || "fireball".equals(effectName)){
	   		String circleString = "new_k9_effect_electric";
	   		if(effectName.equals("electric")){
	   			circleString = "new_k9_effect_electric";
	   		}else if(effectName.equals("bluelight")){
	   			circleString = "new_k9_effect_bluelight";
	   		}else if(effectName.equals("natural")){
	   			circleString = "new_k9_effect_natural";
	   		}else if(effectName.equals("fireball")){
	   			circleString = "new_k9_effect_fire";
	   		}
	   		RelativeLayout circl = new RelativeLayout(activity);
	   		RelativeLayout.LayoutParams circl_layout = new RelativeLayout.LayoutParams( (int)(68 * scale_w), (int)(68 * scale_w));
	   		circl_layout.addRule(RelativeLayout.CENTER_IN_PARENT);
	   		circl.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(activity, circleString));
	   		
	        GifView gif = new GifView(activity);  
	        gif.setMovieResource(KNPlatformResource.getInstance().getRawResourceId(activity, effectName));
	        RelativeLayout.LayoutParams gif_layout = new RelativeLayout.LayoutParams( (int)(95 * scale_w), (int)(95 * scale_w));
	        gif_layout.addRule(RelativeLayout.CENTER_IN_PARENT);
	   		frameBound.addView(gif, gif_layout);
	   		
	   		frameBound.addView(container, container_layout);
	   		frameBound.addView(circl, circl_layout);
	   	}else{
	   	   	frameBound.addView(container, container_layout);
	   	}
	}
	
	
	 /**
	  * Does nothing unless createHeadView has already set the avatar field; otherwise it repeats
	  * the same placeholder choice and loading path as the builders, using the thumb saved under
	  * the "thumb" preference.
	  */
	 public void changeAvate(){
		if(avatar != null){
			         // A missing preference yields the default empty string, which leads to the
			         // neutral placeholder being shown without a request.
			         String thumb = PreferenceUtils.loadString(activity, "thumb","");
			         String defaultThumb = "k9_avatar_na_pic";
			     
			         if(!TextUtils.isEmpty(thumb)){
			        	 if(thumb.contains("_male")){
			        		 defaultThumb = "k9_avatar_male_pic";
			        	 }else if(thumb.contains("_female")){
			        		 defaultThumb = "k9_avatar_female_pic";
			        	 }else{
			        		 defaultThumb = "k9_avatar_na_pic";
			        	 }
			         }else{
			        	 defaultThumb = "k9_avatar_na_pic";
			         }
			         if(!TextUtils.isEmpty(thumb)){
			        	 ImageListener listerner = ImageLoader.getImageListener(
									avatar, 
									KNPlatformResource.getInstance().getDrawableResourceId(activity, defaultThumb),  
									KNPlatformResource.getInstance().getDrawableResourceId(activity, defaultThumb));
							RequestQueue mQueue  = Volley.getInstance().getRequestQueue(KNPlatform.getInstance().getRootActivity());
							ImageLoader imageLoader = new ImageLoader(mQueue,LruImageCache.getInstance());
							// Here the request bound is 55 units wide on scale_w and 55 units high
							// on scale_h, rather than the 63-unit square the head view was built
							// with.
							imageLoader.get(thumb, listerner, (int)(55 * scale_w), (int)(55 * scale_h));
			         }else{
			        	 avatar.setImageDrawable(KNPlatformResource.getInstance().getDrawable(activity, defaultThumb));
			         }
			        
			    }
	}
}
