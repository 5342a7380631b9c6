/*
 * Builds a side panel that lists single sign-on accounts over the login screen. createView must
 * run first. It reads the display size once, picks a 1132 x 640 reference size in landscape or 640
 * x 1132 in portrait, and derives horizontal and vertical scale factors that every later pixel
 * size multiplies. addSsoView then builds a semi-transparent black column holding a tappable title
 * bar, a list of the models shown through SsoAdapter, and a bottom button. Tapping the title bar
 * slides the column out and then sends message 0 to the handler. Callers place the panel by adding
 * getFrameBound with getParams.
 */
package com.ixnovio.platform.login.sso;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ixnovio.platform.helper.ui.CustomButton;
import com.ixnovio.platform.helper.ui.UIUtils;
import com.ixnovio.platform.login.KNPlatformLoginActivity;
import com.ixnovio.platform.login.SsoAdapter;
import com.ixnovio.platform.resource.KNPlatformResource;

import java.util.List;

public class SsoView {

	private KNPlatformLoginActivity context;
	private Handler handler;
	private List<SsoModel> models;
	private RelativeLayout frameBound;
    private RelativeLayout.LayoutParams frameBoundParams;
    private RelativeLayout layout;
    private ListView ssoListView;
    private ImageView nextView;
    /**
     * A value of 0 means the display has not been measured yet. calculateSize fills these in only
     * once.
     */
    private int width_ = 0;
    private int height_ = 0;
    private int screenWidth;
    /**
     * The reference size that the screen is divided by. All sizes below are given in these
     * reference units.
     */
    private double picwidth , picheight;
	private double scale_w, scale_h;
	/**
	 * This flag is set only by getDefaultWidth and stays false until that method is called.
	 * addSsoView passes it to the rounded background helper.
	 */
	private boolean isLandscape;

	public  SsoView(KNPlatformLoginActivity context, Handler handler, List<SsoModel> models) {
		this.context = context;
		this.handler = handler;
		this.models = models;
	}
	
	/**
	 * This and the other two getters return null until createView has run.
	 */
	public RelativeLayout getFrameBound() {
		return frameBound;
	}
	
	public RelativeLayout.LayoutParams getParams() {
		return frameBoundParams;
	}
	
	public RelativeLayout getSsoLayout() {
		return layout;
	}

	public void createView() {
		calculateSize();
		// When width equals height, the portrait branch is taken. For example, a 1920 x 1080
		// display is landscape: scale_w = 1920/1132 ≈ 1.696 and scale_h = 1080/640 = 1.6875. The
		// 422-unit column is then 715 px wide.
		if (height_ < width_) {
			picwidth = 1132.0;
			picheight = 640.0;
		} else {
			picheight = 1132.0;
			picwidth = 640.0;
		}

		//缩放参数
		scale_h = height_ / picheight;
		scale_w = width_ / picwidth;
		
    	frameBound = new RelativeLayout(context);
    	// The outer frame covers the whole measured display. The column inside it covers only its
    	// left part.
    	frameBoundParams = new RelativeLayout.LayoutParams(width_, height_);
    	addSsoView();
	}
	
	public void addSsoView() {
		// This method needs frameBound and the scale factors from createView. Each call adds
		// another column to the frame.
		layout = new RelativeLayout(context);
        int layout_w = (int)(422 * scale_w);
        layout.setBackgroundColor(Color.BLACK);
        // An alpha of 153 out of 255 makes the black background 60% opaque.
        layout.getBackground().setAlpha(153);
        // addRule later passes this id as the value of CENTER_HORIZONTAL. That verb only checks
        // for a non-zero value, so the rule simply applies.
        layout.setId(997);
        frameBound.addView(layout, new RelativeLayout.LayoutParams(layout_w,RelativeLayout.LayoutParams.MATCH_PARENT));
        RelativeLayout toptxtlayout = new RelativeLayout(context);
        // The title strip is 80 units tall. The list's top margin is also 80 units, so the list
        // starts just below it.
        int toptxtlayout_h = (int)(80 * scale_h);
        RelativeLayout.LayoutParams toptxtlayoutparam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,toptxtlayout_h);

        layout.addView(toptxtlayout , toptxtlayoutparam);

        toptxtlayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The slide-out animation is looked up by resource name at tap time and runs on
                // the whole column.
                Animation ssoview_anim = AnimationUtils.loadAnimation(context, KNPlatformResource.getInstance().getAnimationResourceId(context, "k9_slideout_left"));
                layout.startAnimation(ssoview_anim);
                ssoview_anim.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The handler hears only after the animation ends, so the column stays
                        // visible while it slides.
                        handler.sendEmptyMessage(0);
                    }
                });
            }
        });

        CustomButton toptxt = new CustomButton(context);
        toptxt.setBackgroundDrawable(KNPlatformResource.getInstance().getDrawable(context, "k9_login_sso_top_text"));
        toptxt.setText(KNPlatformResource.getInstance().getString(context, "k9_login_sso_top_text"));
        // Text sizes are scaled by scale_h only, so they follow screen height rather than width.
        toptxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(UIUtils.MEDIUM_TEXT_SIZE * scale_h));
        toptxt.getPaint().setFakeBoldText(true);
        toptxt.setPadding((int)(30 * scale_w), 0, 0, 0);
        toptxt.setGravity(Gravity.CENTER_VERTICAL);

        int toptxt_t = (int)(20 * scale_h);
        int toptxt_w = (int)(434 * scale_w);
        int toptxt_h = (int)(54 * scale_h);
        RelativeLayout.LayoutParams toptxtparam = new RelativeLayout.LayoutParams(toptxt_w,toptxt_h);
        toptxtparam.topMargin = toptxt_t;
        toptxtparam.addRule(RelativeLayout.CENTER_HORIZONTAL, layout.getId());
        toptxtlayout.addView(toptxt, toptxtparam);
        
        RelativeLayout  bottxtlayout = new RelativeLayout(context);
        int bottxtlayout_h = (int)(80 * scale_h);
        RelativeLayout.LayoutParams bottxtlayoutparam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,bottxtlayout_h);
        bottxtlayoutparam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        layout.addView(bottxtlayout , bottxtlayoutparam);

        CustomButton bottxt = new CustomButton(context);
        bottxt.setText(KNPlatformResource.getInstance().getString(context, "k9_login_sso_bottom_text"));
        bottxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(UIUtils.SMALL_TEXT_SIZE * scale_h));
        bottxt.getPaint().setFakeBoldText(true);
        UIUtils.setRoundCornerBackgroundDrawable(bottxt, isLandscape, scale_w, scale_h, UIUtils.BUTTON_RADIUS_LARGE, UIUtils.BUTTON_RADIUS_SMALL, UIUtils.SEND_BG_COLOR, UIUtils.BUTTON_STROKE_LARGE, UIUtils.BUTTON_STROKE_SMALL);
        int bottxt_w = (int)(382 * scale_w);
        int bottxt_h = (int)(60 * scale_h);
        RelativeLayout.LayoutParams bottxtparam = new RelativeLayout.LayoutParams(bottxt_w, bottxt_h);
        int bottxt_l = (int)(24 * scale_w);
        // This margin goes on the bottom strip's params, not the button's. The strip already holds
        // that same params object, so the margin still applies at layout.
        bottxtlayoutparam.leftMargin = bottxt_l;
        bottxtparam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // The button's gap above the bottom reuses the title's 20-unit top offset.
        bottxtparam.bottomMargin = toptxt_t;
        bottxtlayout.addView(bottxt, bottxtparam);
        //增加table
        RelativeLayout listlayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams listlayoutparam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);

        
        ListView list = new ListView(context);
        // In landscape, the 80-unit top margin plus the 479-unit list ends at 559. The 80-unit
        // bottom strip then fills the rest of the 640-unit height. The list is centred
        // horizontally inside its strip.
        int list_h = (int)(479 * scale_h);
        RelativeLayout.LayoutParams listparam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, list_h);
        int list_t = (int)(80 * scale_h);
        int list_h_margin = (int)(8 * scale_h);
        listlayoutparam.topMargin = list_t;
        layout.addView(listlayout , listlayoutparam);
        list.setDivider(new ColorDrawable(Color.TRANSPARENT));
        // The transparent divider and selector leave only an 8-unit gap between rows and no
        // pressed highlight from the list itself.
        list.setDividerHeight(list_h_margin);
        list.setSelector(new ColorDrawable(Color.TRANSPARENT));
        listparam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // SsoAdapter gets the scale factors, not pixel sizes, along with the handler and the same
        // models list.
        list.setAdapter(new SsoAdapter(context, handler, models, scale_w, scale_h));
        listlayout.addView(list, listparam);

	}
	
    private void calculateSize() {
        // Only the first call queries the display. Later calls keep the cached size, even if the
        // screen rotates.
        if (width_ == 0) {
        	WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
            height_ = wm.getDefaultDisplay().getHeight();
            width_ = wm.getDefaultDisplay().getWidth();
        }
    }
    
	/**
	 * Returns the shorter side of the display in pixels and sets isLandscape when the width is
	 * greater than the height. A square display counts as portrait.
	 */
	public int getDefaultWidth() {
    	DisplayMetrics dm = new DisplayMetrics();
    	context.getWindowManager().getDefaultDisplay().getMetrics(dm);
    	screenWidth = dm.heightPixels < dm.widthPixels ? dm.heightPixels : dm.widthPixels;
    	if(dm.heightPixels < dm.widthPixels){
    		isLandscape = true;
    	}else{
    		isLandscape = false;
    	}
    	return screenWidth;
    }
}
