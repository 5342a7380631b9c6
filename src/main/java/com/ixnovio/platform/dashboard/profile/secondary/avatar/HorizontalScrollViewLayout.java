/*
 * Builds a paged avatar picker: a ViewPager of five-column GridViews, one per avatar list loaded
 * from AvatarUtil, above a centered row of dot indicators. After construction, createView must be
 * called; it loads the lists and then builds the views, pages, dots and pager adapter in that
 * order. The page and dot lists share indices, and each is padded with an empty page and a hidden
 * dot at both ends. The page listener uses that padding to bounce a swipe off either end back onto
 * the nearest real page while keeping the highlighted dot in step.
 */
package com.ixnovio.platform.dashboard.profile.secondary.avatar;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixnovio.platform.dashboard.activity.KNPlatformDashboardActivity;
import com.ixnovio.platform.dashboard.chat.ViewPagerAdapter;
import com.ixnovio.platform.resource.KNPlatformResource;

import java.util.ArrayList;
import java.util.List;

public class HorizontalScrollViewLayout extends RelativeLayout  implements android.view.View.OnClickListener,AdapterView.OnItemClickListener{
	
    private String TAG="HorizontalScrollViewLayout";
    private int width_;
    private int height_;
    private LinearLayout pointLayout;
    /**
     * Base sizes in reference pixels: radius is each dot's side and the dot row's height, and
     * margin spaces the dots and sets the row margins and pager height; each is multiplied by
     * scale_w or scale_h before use.
     */
    private int radius = 8;
    private int margin = 10;
 	private ArrayList<View> pageViews;
 	private ArrayList<View> pointViews;
	private OnCorpusSelectedListener mListener;
	private List<AvatarAdapter> avatarAdapters;
	private List<List<AvatarInfoModel>> models;
	private ViewPager avatarPager;
	/**
	 * Zero-based index of the selected real page, that is, the pager position minus one for the
	 * leading padding page.
	 */
	private int current = 0;
	private KNPlatformDashboardActivity activity;
	private boolean isLandscape;
	private float scale_w;
	private float scale_h;

	/**
	 * Reads the width and height scale factors from the activity once; the sizes built later in
	 * initView and initPoint multiply by them.
	 */
	public HorizontalScrollViewLayout(KNPlatformDashboardActivity context) {
		super(context);
		activity = context;
		isLandscape = activity.isLandscape();
		scale_w = activity.getWidthScale();
		scale_h = activity.getHeightScale();
	}

	public HorizontalScrollViewLayout(KNPlatformDashboardActivity context, AttributeSet attrs) {
		super(context, attrs);
		activity = context;
	}
	
	public HorizontalScrollViewLayout(KNPlatformDashboardActivity context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		activity = context;
	}
	
	public void setOnGorpusSelectedListener(OnCorpusSelectedListener l){
		mListener = l;
	}
	
	/**
	 * Must be called once after construction and before the view is shown: it loads the avatar
	 * lists, whose count sets the number of pages, and then builds everything.
	 */
	public void createView() {
		AvatarUtil avatarUtil = new AvatarUtil(activity);
		models = avatarUtil.getAvatarLists();
		onCreate();
	}

	/**
	 * Order matters: initPoint adds dots to the pointLayout made in initView and sizes itself from
	 * the pageViews built in initViewPager, and initData hands pageViews to the pager adapter.
	 */
	private void onCreate() {	
		initView();
		initViewPager();
		initPoint();
		initData();
	}

	private void initView(){
		pointLayout = new LinearLayout(activity);
		// A fixed id is needed so the pager's ABOVE rule can refer to this row.
		pointLayout.setId(5021);
		pointLayout.setGravity(Gravity.CENTER);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,(int)(radius * scale_w));
		params.bottomMargin = (int)(margin * scale_h);
		params.topMargin = (int)(margin*2 * scale_h);
		pointLayout.setLayoutParams(params);
		
		avatarPager = new ViewPager(activity);	
		// Pager height is margin*2*scale_h, for example 20 px at scale_h 1.0, and the pager sits
		// directly above the dot row.
		LayoutParams params2 = new LayoutParams(LayoutParams.MATCH_PARENT, (int)(margin*2 * scale_h));
		params2.addRule(ABOVE, pointLayout.getId());
		avatarPager.setLayoutParams(params2);
		
		addView(avatarPager);
		addView(pointLayout);
	}
	
	private void initViewPager(){
		//创建ViewPager适配器	
		pageViews = new ArrayList<View>();
		// Empty padding page at index 0. With the matching one appended after the loop, N avatar
		// lists give N+2 pages; for example, 3 lists give positions 0 to 4 with real pages at 1 to
		// 3.
		View nullView = new View(activity);
		pageViews.add(nullView);
		avatarAdapters = new ArrayList<AvatarAdapter>();
		for(int i=0; i<models.size(); i++){
			List<AvatarInfoModel> list = models.get(i);
			GridView view = new GridView(activity);
			// Each grid gets its own adapter over one list, shown five columns wide; the adapter
			// is also kept in avatarAdapters at index i.
			AvatarAdapter adapter = new AvatarAdapter(activity,list);
			view.setOnItemClickListener(this);
			view.setNumColumns(5);     
			view.setHorizontalSpacing(1);     
			view.setVerticalSpacing(1);   
			view.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);     
			view.setCacheColorHint(0);   
			view.setPadding(5, 0, 5, 0); 
			view.setSelector(new ColorDrawable(Color.TRANSPARENT));   
			view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));	
			view.setGravity(Gravity.CENTER);
			view.setAdapter(adapter);		
			avatarAdapters.add(adapter);
			pageViews.add(view);
		}
		View nullView2 = new View(activity);
		pageViews.add(nullView2);
	}
	
	private void initPoint(){
		pointViews = new ArrayList<View>();
	    // One dot per page, padding pages included, so pointViews stays index-aligned with
	    // pageViews and with pager positions.
	    for(int i=0;i<pageViews.size();i++){
	    	ImageView imageView = new ImageView(activity);
	    	imageView.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(activity, "new_k9_avatar_unselected"));
	    	// Dots are square, with radius*scale_w on both sides, while their side margins use
	    	// scale_h.
	    	LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int)(radius * scale_w),(int)(radius * scale_w));
	    	layoutParams.leftMargin = (int)(margin * scale_h);
	    	layoutParams.rightMargin = (int)(margin * scale_h);
	    	pointLayout.addView(imageView,layoutParams);
	    	// Padding dots are hidden, so only the real pages show a dot.
	    	if(i==0 || i==pageViews.size()-1)
	    		imageView.setVisibility(GONE);
	    	if(i==1)//默认选中第一项
	    		imageView.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(activity, "new_k9_avatar_selected"));
	    	pointViews.add(imageView);	 
	    }	    
	}
	
	private void initData(){
		//设置适配器
		avatarPager.setAdapter(new ViewPagerAdapter(pageViews));

		// Start on the first real page rather than the leading padding page; current = 0 matches
		// that position minus one.
		avatarPager.setCurrentItem(1);	
		current = 0;
		avatarPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {    
			@Override   
			public void onPageSelected(int page) {  		
				// Highlights the dot for the new position first, then corrects for padding pages
				// below.
				current = page - 1;
				draw_Point(page);
				//在首尾分别添加一项来实现循环滚动，当滚到尾或头时跳到最后或最开始一项
				if(page == pointViews.size()-1 || page ==0){
					// Landing on a padding page bounces back to the nearest real page and sets
					// that page's dot directly. For example, with 3 lists a swipe to position 4
					// returns to 3 and dot 3 is selected, and a swipe to 0 returns to 1.
					if(page==0){
						avatarPager.setCurrentItem(page+1);
						pointViews.get(1).setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(activity, "new_k9_avatar_selected"));
					}else{
						avatarPager.setCurrentItem(page-1);
						pointViews.get(page-1).setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(activity, "new_k9_avatar_selected"));
					}
				}
			}    
			@Override   
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {   

			}   
			@Override   
			public void onPageScrollStateChanged(int state) {   
			}   
		});  
	}

	/**
	 * Selects the dot at index and deselects every other dot from 1 upward. Dot 0 is never
	 * touched, and an index outside 1..size-1 leaves no dot selected.
	 */
	public void draw_Point(int index){
		for(int i=1;i<pointViews.size();i++){
			if(index ==i){
				pointViews.get(i).setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(activity,"new_k9_avatar_selected"));
			}else{
				pointViews.get(i).setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(activity,"new_k9_avatar_unselected"));
			}		
		}
	}

	/**
	 * Callback for an avatar being picked or removed; a listener is registered with
	 * setOnGorpusSelectedListener and kept in mListener.
	 */
	public interface OnCorpusSelectedListener {
		public void onCorpusSelected(AvatarInfoModel model);
		public void onCorpusDeleted();
	}
 
	@Override
	public void onClick(View v) {
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

}
