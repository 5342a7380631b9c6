/*
 * Shows a centred panel with a title, a button that shares a recorded video to Facebook, and a
 * cancel button. isLandscape() must run first because it fills scale_w and scale_h, which every
 * size here multiplies against a 1334x750 design reference. The video file name comes from the
 * launching intent's "str" extra and is stored in the item field, which the share button's
 * listener reads when clicked. Both buttons end the activity with finish(), and the share button
 * does not wait for the share result.
 */
package com.ixnovio.platform.dashboard.toolset;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnovio.platform.api.share.FacebookShareVideoItem;
import com.ixnovio.platform.api.share.Share;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.ui.CustomButton;
import com.ixnovio.platform.helper.ui.UIUtils;
import com.ixnovio.platform.resource.KNPlatformResource;

/**
 * The whole view tree is built in code; every pixel size is a design-unit value multiplied by
 * scale_w or scale_h.
 */
public class ShareFBActivity extends Activity {

    private RelativeLayout frameBound;
    private FacebookShareVideoItem item;
    /**
     * Ratios of the screen's pixel size to the design size, set only inside isLandscape(); they
     * stay 0 until that call, so any size computed earlier would come out as 0.
     */
    private float scale_w,scale_h;
    private int width_ , height_ ;
    private boolean isLandscape;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int button_lm ;
        // Must come before the size lines because isLandscape() sets the scale factors as a side
        // effect. Example: a 1920x1080 landscape screen gives scale_w = 1920/1334 ≈ 1.439 and
        // scale_h = 1080/750 = 1.44, so width_ = (int)(600 × 1.439) = 863 and height_ = (int)(400
        // × 1.44) = 576.
        isLandscape = isLandscape();
        width_ = isLandscape ? (int) (600f*scale_w) : (int) (600f*scale_h);
        height_ = isLandscape ? (int) (400f*scale_h) : (int) (400f*scale_w);

        // frameBound fills the window and exists to centre the 600x400 design-unit panel through
        // CENTER_IN_PARENT.
        frameBound = new RelativeLayout(this);
        setContentView(frameBound);
        RelativeLayout frameLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams frameParams = new RelativeLayout.LayoutParams(width_,height_);
        frameParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        frameLayout.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(this,
                "new_k9_upgrade_bg"));
        frameBound.addView(frameLayout,frameParams);

        // One 30-unit margin shared by the cancel button's bottom, left and right edges.
        if(isLandscape){
            button_lm = (int) (30f*scale_w);
        }else {
            button_lm = (int) (30f*scale_h);
        }


        CustomButton tvShare = new CustomButton(this);
        RelativeLayout.LayoutParams tvParams ;
        tvParams = new RelativeLayout.LayoutParams(isLandscape ? (int) (372F*scale_w):(int) (372F*scale_h)
                ,isLandscape ?(int) (92F*scale_w):(int) (92F*scale_w));
        tvShare.setLayoutParams(tvParams);
        // The label is the localized share string with "Facebook" appended directly, with no
        // separator.
        tvShare.setText(KNPlatformResource.getInstance().getString(this ,"k9_gamedetail_share" )+"Facebook");
        tvShare.setTextSize(TypedValue.COMPLEX_UNIT_PX,isLandscape ? (int)(UIUtils.NEW_TEXT_SIZE_25 * scale_w):(int)(UIUtils.NEW_TEXT_SIZE_25 * scale_h) );
        tvShare.setBackgroundDrawable(KNPlatformResource.getInstance().getDrawable(this, "k9_dashboard_toolset_share_bg"));
        tvShare.setGravity(Gravity.CENTER_VERTICAL);
        // Only left padding is set, so the vertically centred label starts 98 units in from the
        // button's left edge.
        tvShare.setPadding(isLandscape ? (int) (98F*scale_w):(int) (98F*scale_h),0,0,0);
        tvParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        TextView btnNo = new TextView(this);
        // FILL_PARENT width with equal left and right margins gives a strip across the panel,
        // anchored bottom-left.
        RelativeLayout.LayoutParams btnNoParams =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                        isLandscape?(int)(63.f * scale_h):(int)(63.f * scale_w));
        btnNo.setText(KNPlatformResource.getInstance().getString(this, "k9_common_dialog_cancel_text"));
        btnNo.setGravity(Gravity.CENTER);
        btnNo.setLayoutParams(btnNoParams);
        btnNoParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        btnNoParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        btnNoParams.bottomMargin = button_lm;
        btnNoParams.leftMargin = button_lm;
        btnNoParams.rightMargin = button_lm;
        btnNo.setTextSize(TypedValue.COMPLEX_UNIT_PX,isLandscape ? (int)(UIUtils.NEW_TEXT_SIZE_25 * scale_w): (int)(UIUtils.NEW_TEXT_SIZE_25 * scale_h));
        btnNo.setTextColor(UIUtils.BG_GREEN);
        btnNo.setBackgroundDrawable(UIUtils.getRoundCornerBackground(true, true, true, true, 10,0,UIUtils.BG_GREEN,2));

        frameLayout.addView(tvShare , tvParams);
        frameLayout.addView(btnNo , btnNoParams);

        //title
        TextView titleTextView = new TextView(this);
        titleTextView.setText(KNPlatformResource.getInstance().getString(this, "k9_toolset_share"));
        titleTextView.setTextColor(UIUtils.DIALOG_TITLE_COLOR);
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, isLandscape?(int)(UIUtils.NEW_TEXT_SIZE_24 * scale_w):(int)(UIUtils.NEW_TEXT_SIZE_24 * scale_h));
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,(int)(35f*scale_h));
        // The top margin is 18 units in landscape and 20 in portrait, scaled on the opposite axis
        // in each case.
        titleParams.topMargin = isLandscape ? (int)(18f * scale_h):(int)(20f * scale_w);
        titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        frameLayout.addView(titleTextView,titleParams);

        // If the intent has no "str" extra, recordName is null and string concatenation puts the
        // text "null" into the file name.
        String recordName = getIntent().getStringExtra("str");

        //set content
        item = new FacebookShareVideoItem();
        if(!TextUtils.isEmpty("/sdcard/com.ixnovio.platform/imagecache/kick9_record_"+recordName+".mp4")){
            item.setVideoUrl("/sdcard/com.ixnovio.platform/imagecache/kick9_record_" + recordName + "" +
                    ".mp4");
        }
        if(!TextUtils.isEmpty("111")){
            item.setPreviewPhoto("http://ss.bdimg.com/static/superman/img/logo/bd_logo1_31bdc765.png");
        }

        // Cancel only closes the activity; no share is started.
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });

        tvShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both callbacks only log, so this screen shows the user no outcome of the share.
                Share.publishFacebookFeed(item, new Share.FacebookShareListener() {
                    @Override
                    public void onError(com.ixnovio.platform.api.Error error) {
                        KLog.d("ShareFBActivity","onError");
                    }

                    @Override
                    public void onComplete() {
                        KLog.d("ShareFBActivity","onComplete");
                    }
                });
                // finish() runs as soon as publishFacebookFeed returns, so the activity is closing
                // before either callback if the share completes later.
                finish();
            }
        });

    }

    /**
     * Landscape means pixel height is strictly less than width, so a square display counts as
     * portrait. As a side effect it sets scale_w from the width and scale_h from the height,
     * dividing by 1334 for the longer side and 750 for the shorter. Example: portrait 1080x1920
     * gives scale_w = 1080/750 = 1.44 and scale_h = 1920/1334 ≈ 1.439.
     */
    public boolean isLandscape(){

        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;

        if(dm.heightPixels<dm.widthPixels) {
            scale_w = width/1334.0F;
            scale_h = height/750.0F;
        }else {
            scale_w = width/750.0F;
            scale_h = height/1334.0F;
        }

        return dm.heightPixels<dm.widthPixels ;
    }

    /**
     * The cancel listener goes through this method, so overriding it changes cancel but not the
     * share button, which calls finish() directly.
     */
    protected void close() {
        finish();
    }

}
