/*
 * Builds the retry panel that PreLoginDialog shows: a rounded box with a centred square retry
 * button and, above it, a message chosen by the status code. The overall size comes from the width
 * and height the dialog passes in. Positions and text sizes come from scale factors measured
 * against 1136×640 in landscape or 640×1136 in portrait. createView must run before getFrameBound
 * or getParams, which return null until then. Tapping the button sends PreLoginDialog.DO_RETRY to
 * the handler given at construction.
 */
package com.ixnovio.platform.prelogin;

import android.app.Activity;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnovio.platform.KNInitConfiguration;
import com.ixnovio.platform.helper.ui.StatefulView;
import com.ixnovio.platform.helper.ui.UIUtils;
import com.ixnovio.platform.resource.KNPlatformResource;

public class RetryView {

  private Activity context;
  private Handler handler;
  private RelativeLayout frameBound;
  private RelativeLayout.LayoutParams frameBoundParams;

  private int width;
  private int height;
  private int width_;
  private int height_;
  private float scale_w;
  private float scale_h;
  /**
   * Stays 0 with the four-argument constructor, which selects the generic network-error text.
   */
  private int status_code;

  private boolean isLandscape;

  public RetryView(Activity context, Handler handler, int width, int height) {
    this.context = context;
    this.handler = handler;
    this.width = width;
    this.height = height;

    calculateSize();
  }

  public RetryView(Activity context, Handler handler, int width, int height, int status) {
    this.context = context;
    this.handler = handler;
    this.width = width;
    this.height = height;

    calculateSize();
    this.status_code = status;
  }

  public void calculateSize() {
    // Same one-time measurement as in the dialog: width_ is 0 only before the first call.
    if (width_ == 0) {
      DisplayMetrics dm = new DisplayMetrics();
      context.getWindowManager().getDefaultDisplay().getMetrics(dm);
      isLandscape = (dm.heightPixels < dm.widthPixels);
      width_ = dm.widthPixels;
      height_ = dm.heightPixels;
      if (isLandscape) {
        scale_w = width_ / 1136f;
        scale_h = height_ / 640f;
      } else {
        scale_w = width_ / 640f;
        scale_h = height_ / 1136f;
      }
    }
  }

  public RelativeLayout getFrameBound() {
    return frameBound;
  }

  public RelativeLayout.LayoutParams getParams() {
    return frameBoundParams;
  }

  /**
   * Margins are zero because the dialog's container does the placing; the background is a rounded
   * rectangle of radius 10, filled and stroked with the configured background colour.
   */
  public void createView() {
    frameBound = new RelativeLayout(context);
    frameBoundParams = new RelativeLayout.LayoutParams(width, height);
    frameBound.setBackgroundDrawable(
        UIUtils.getRoundCornerBackground(true, true, true, true, 10f, KNInitConfiguration.bgColor,
            KNInitConfiguration.bgColor, UIUtils.STROKE_WIDTH));
    frameBoundParams.leftMargin = 0;
    frameBoundParams.topMargin = 0;

    addRetryView();
  }

  public void addTitleBar() {
    // The bar spans the full panel width (750 or 600 reference units, as in the dialog) and is 120
    // units tall.
    int bar_w = isLandscape ? ((int) (750f * scale_w)) : ((int) (600f * scale_w));
    int bar_h = (int) (120f * scale_h);

    int logo_h = (int) (60f * scale_h);
    // The logo keeps a 19:6 aspect ratio, so a 60-unit height gives a width of 190 units.
    int logo_w = (int) ((logo_h * 19) / 6f);

    RelativeLayout title = new RelativeLayout(context);
    RelativeLayout.LayoutParams params_title = new RelativeLayout.LayoutParams(bar_w, bar_h);

    ImageView logo = new ImageView(context);
    logo.setImageResource(KNPlatformResource.getInstance()
        .getDrawableResourceId(context, "k9_login_page_bg"));
    RelativeLayout.LayoutParams params_logo = new RelativeLayout.LayoutParams(logo_w, logo_h);
    // Right-aligns the logo with a 20-unit inset from the bar's right edge.
    params_logo.leftMargin = (int) (bar_w - (20f * scale_w) - logo_w);
    params_logo.topMargin = (int) (40f * scale_h);

    title.addView(logo, params_logo);
    frameBound.addView(title, params_title);
  }

  public void addDivider() {
    // The divider runs across the panel with a 20-unit inset on each side, at the 120-unit line
    // where the title bar ends.
    int width = (int) (this.width - 40f * scale_w);
    int height = UIUtils.STROKE_WIDTH;
    LinearLayout divider = new LinearLayout(context);
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
    divider.setBackgroundColor(UIUtils.LINE_COLOR);
    params.topMargin = (int) (120f * scale_h);
    params.leftMargin = (int) (20f * scale_w);
    frameBound.addView(divider, params);
  }

  public void addRetryView() {
    // The button side uses the short-axis scale (scale_h in landscape, scale_w in portrait), so it
    // stays square and sized to the shorter screen edge; 1920×1080 landscape gives 168 pixels.
    int retry_button_args = isLandscape ? (int) (100f * scale_h) : (int) (100f * scale_w);
    int retry_button_w = retry_button_args;
    int retry_button_h = retry_button_args;
    int retry_text_w = width;
    // The text fills the space between a 120-unit top band and the button: with height 1012 and a
    // 168-pixel button, (1012 − 168) / 2 − 101.25 gives 320 pixels.
    int retry_text_h = (int) (((height - retry_button_h) / 2f) - (60f * scale_h));
    int retry_text_s = isLandscape ? (int) (UIUtils.MEDIUM_TEXT_SIZE * scale_h) : (int) (UIUtils.MEDIUM_TEXT_SIZE * scale_w);
    int retry_text_bp = isLandscape ? ((int) (40f * scale_h)) : ((int) (40f * scale_w));
    int retry_text_lrp = isLandscape ?  ((int) (40f * scale_h)) : ((int) (40f * scale_w));

    ImageView retry_button = new ImageView(context);
    // Normal, pressed and pressed again; StatefulView builds a state list from these at the
    // button's size.
    Integer[] resIds = {
        KNPlatformResource.getInstance().getDrawableResourceId(context, "k9_dashboard_retry_button"),
        KNPlatformResource.getInstance()
            .getDrawableResourceId(context, "k9_dashboard_retry_button_pressed"), KNPlatformResource
        .getInstance()
        .getDrawableResourceId(context, "k9_dashboard_retry_button_pressed")
    };
    StateListDrawable stateful =
        new StatefulView(context).setbg(resIds, retry_button_w, retry_button_h);
    retry_button.setBackgroundDrawable(stateful);
    RelativeLayout.LayoutParams icon_params =
        new RelativeLayout.LayoutParams(retry_button_w, retry_button_h);
    icon_params.leftMargin = (int) ((width - retry_button_w) / 2f);
    // Centres the button in the area below the 120-unit band: (1012 + 202.5 − 168) / 2 = 523, just
    // below the text, which ends at 202 + 320 = 522.
    icon_params.topMargin = (int) ((height + (120f * scale_h) - retry_button_h) / 2f);
    frameBound.addView(retry_button, icon_params);

    TextView retry_text = new TextView(context);
    final String retryText = KNPlatformResource.getInstance().getString(context, "k9_retry_by_network_error");
    final String timeText = KNPlatformResource.getInstance().getString(context, "k9_retry_by_network_time_error");
    // Status 401 selects the time-error string; any other code, including the default 0, selects
    // the network-error string.
    if (status_code == 401){
      retry_text.setText(timeText);
    }else {
      retry_text.setText(retryText);
    }

    retry_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, retry_text_s);
    retry_text.setTextColor(UIUtils.TEXT_COLOR);
    // Bottom gravity and bottom padding keep the message just above the button whatever its
    // length.
    retry_text.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
    retry_text.setPadding(retry_text_lrp, 0, retry_text_lrp, retry_text_bp);
    RelativeLayout.LayoutParams text_params =
        new RelativeLayout.LayoutParams(retry_text_w, retry_text_h);
    text_params.leftMargin = 0;
    text_params.topMargin = (int) (120f * scale_h);
    frameBound.addView(retry_text, text_params);

    retry_button.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        // PreLoginDialog's inner handler receives this and relays the retry outward without
        // closing the dialog.
        handler.sendEmptyMessage(PreLoginDialog.DO_RETRY);
      }
    });
  }
}
