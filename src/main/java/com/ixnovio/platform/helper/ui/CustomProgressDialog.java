/*
 * Shows a full-screen, transparent loading overlay with a ring image centred in a square
 * container, all built in code. The constructor measures the activity's display, keeping its full
 * size and a scale taken from its longer side. createView centres the container on the screen and
 * the ring in the container. show plays a scale-up on the container and starts the ring's rotation
 * when it ends. hide plays a scale-down, cancels the other two animations, and calls Dialog.hide
 * only when the scale-down ends. Each animation is loaded on first use and then reused.
 */
package com.ixnovio.platform.helper.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixnovio.platform.resource.KNPlatformResource;

public class CustomProgressDialog extends Dialog {
    private Activity context;
    private float scale_h;
    private Animation scaleUpAnim, rotateAnim, scaleDownAnim;
    private RelativeLayout container;
    private ImageView loading_ring;
    private int width, height;

    public CustomProgressDialog(Activity con) {
        super(con, KNPlatformResource.getInstance().getStyleResourceId(con, "Theme.LoadingDialog"));
        // context is set before getDefaultWidth because that method reads the activity's window
        // manager.
        this.context = con;
        getDefaultWidth();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The full-screen flag, plus a content view the size of the whole display, lets the
        // centring margins in createView be measured from the screen edges.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(createView(), new RelativeLayout.LayoutParams(width, height));

    }

    public RelativeLayout createView() {
        // At scale 1.0 on a 1136x640 display, the container is 230 px and the ring is 78 px at
        // margin (230 - 78) / 2 = 76. The container sits at (1136 - 230) / 2 = 453 from the left
        // and (640 - 230) / 2 = 205 from the top.
        int container_h = (int) (230 * scale_h);
        int container_w = container_h; // 正方形
        int ring_h = (int) (78 * scale_h);
        int ring_w = ring_h; // 正圆形
        RelativeLayout layout_bound = new RelativeLayout(context);
        layout_bound.setBackgroundColor(Color.TRANSPARENT);
        container = new RelativeLayout(context);
        container.setBackgroundColor(Color.TRANSPARENT);
        loading_ring = new ImageView(context);
        loading_ring.setImageResource(KNPlatformResource.getInstance().getDrawableResourceId(getContext(), "k9_login_loading_ring"));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ring_w, ring_h);
        params.leftMargin = (int) ((container_w - ring_w) / 2.0f);
        params.topMargin = (int) ((container_h - ring_h) / 2.0f);
        container.addView(loading_ring, params);
        RelativeLayout.LayoutParams p_c = new RelativeLayout.LayoutParams(container_w, container_h);
        p_c.leftMargin = (int) ((width - container_w) / 2.0f);
        p_c.topMargin = (int) ((height - container_h) / 2.0f);
        layout_bound.addView(container, p_c);
        return layout_bound;
    }

    public void show() {
        super.show();
        if (scaleUpAnim == null) {
            scaleUpAnim = AnimationUtils.loadAnimation(context, KNPlatformResource.getInstance().getAnimationResourceId(context, "k9_scale_up_loading"));
        }
        // The listener is set again on every show, replacing the previous one on the shared
        // animation.
        scaleUpAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (rotateAnim == null) {
                    rotateAnim = AnimationUtils.loadAnimation(context, KNPlatformResource.getInstance().getAnimationResourceId(context, "k9_rotate_loading"));
                }
                loading_ring.startAnimation(rotateAnim);
            }
        });
        container.startAnimation(scaleUpAnim);
    }

    public void hide() {
        if (scaleDownAnim == null) {
            scaleDownAnim = AnimationUtils.loadAnimation(context, KNPlatformResource.getInstance().getAnimationResourceId(context, "k9_scale_down_loading"));
        }
        scaleDownAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Calling through the outer class's super reaches Dialog.hide rather than this
                // override, which would start the scale-down again.
                CustomProgressDialog.super.hide();
            }
        });
        container.startAnimation(scaleDownAnim);
        // Cancelling stops the scale-up or rotation started by show while the container shrinks.
        if (scaleUpAnim != null) {
            scaleUpAnim.cancel();
        }
        if (rotateAnim != null) {
            rotateAnim.cancel();
        }
    }

    public void getDefaultWidth() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        width = displayMetrics.widthPixels;
        height = displayMetrics.heightPixels;
        // The longer side divided by 1136 gives the scale, so a 720x1280 portrait screen yields
        // 1280 / 1136 ≈ 1.127 in either orientation.
        if (height > width) {
            scale_h = (float) height / 1136;
        } else {
            scale_h = (float) width / 1136;
        }
    }

}
