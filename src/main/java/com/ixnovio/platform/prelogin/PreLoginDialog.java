/*
 * Hosts one of several pre-login panels (update, web update, retry, announcement, web
 * announcement) inside a full-screen dialog that cannot be cancelled. The constructor measures the
 * display once and derives scale factors against a 1136×640 reference size. onCreate turns those
 * factors into a panel size and builds the frameBound/content container pair. Each show method
 * builds its panel on first use and passes it through the overridden setContentView, which swaps
 * it into content. Panels report back through innerHandler: DISMISS_DIALOG closes the dialog and
 * DO_RETRY is relayed to the handler passed in.
 */
package com.ixnovio.platform.prelogin;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.ixnovio.platform.resource.KNPlatformResource;

public class PreLoginDialog extends Dialog {

  /**
   * Message codes understood by innerHandler; the panels receive that handler and send these
   * codes.
   */
  public static final int DISMISS_DIALOG = 0;
  public static final int DO_RETRY = 1;

  private Activity context;
  private Handler innerHandler;
  private RelativeLayout frameBound;
  private RelativeLayout.LayoutParams frameBoundParams;
  private RelativeLayout content;

  private int width;
  private int height;
  private int width_;
  private int height_;
  private float scale_w;
  private float scale_h;

  private boolean isLandscape;

  private UpdateView updateView;
  private UpdateWebView updateWebView;
  private RetryView retryView;
  private AnnounceView announceView;
  private AnnounceWebView announceWebView;

  public PreLoginDialog(Activity context, final Handler handler) {
    super(context,
        KNPlatformResource.getInstance().getStyleResourceId(context, "CommonDialog"));
    this.context = context;
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    // Must run before onCreate, which reads isLandscape and the scale factors set here.
    calculateSize();
    setCancelable(false);
    this.context = context;
    // Panels post their codes to this handler, and the switch below runs on the looper of the
    // thread that constructed the dialog.
    innerHandler = new Handler() {
      @Override public void handleMessage(Message msg) {
        switch (msg.what) {
          case DISMISS_DIALOG:
            dismiss();
            break;
          case DO_RETRY:
            // Retry is not handled here; it is forwarded to the caller's handler as message 6, and
            // the dialog stays open.
            handler.sendEmptyMessage(6);
            break;
        }
      }
    };
  }

  public void calculateSize() {
    // width_ is 0 only before the first measurement, so later calls keep the first result even if
    // the device rotates.
    if (width_ == 0) {
      DisplayMetrics dm = new DisplayMetrics();
      context.getWindowManager().getDefaultDisplay().getMetrics(dm);
      isLandscape = (dm.heightPixels < dm.widthPixels);
      width_ = dm.widthPixels;
      height_ = dm.heightPixels;
      // Scales are taken against 1136×640 in landscape and 640×1136 in portrait; for example, a
      // 1920×1080 landscape display gives scale_w ≈ 1.690 and scale_h = 1.6875.
      if (isLandscape) {
        scale_w = width_ / 1136f;
        scale_h = height_ / 640f;
      } else {
        scale_w = width_ / 640f;
        scale_h = height_ / 1136f;
      }
    }
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The panel is 750×600 reference units in landscape and 600×750 in portrait, which is
    // 1267×1012 pixels in the 1920×1080 example. Every panel receives these width/height values,
    // so the show methods should run only after onCreate.
    width = isLandscape ? ((int) (750f * scale_w)) : ((int) (600f * scale_w));
    height = isLandscape ? ((int) (600f * scale_h)) : ((int) (750f * scale_h));
    frameBound = new RelativeLayout(context);
    frameBoundParams = new RelativeLayout.LayoutParams(width, height);
    int x_;
    int y_;
    int top = 0;
    boolean fullScreen =
        (context.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN)
            != 0;
    Rect frame = new Rect();
    context.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
    // The visible frame's top offset is subtracted only when the host activity is not full screen,
    // so the status bar is left out of the vertical centring.
    if (!fullScreen) {
      top = frame.top;
    }
    // Horizontal margin that centres the panel: in the example, (1920 − 1267) / 2 gives x_ = 326.
    x_ = (int) ((width_ - width) / 2f);
    y_ = (int) ((context
        .getWindow()
        .getDecorView()
        .getMeasuredHeight() - top - height) / 2f);
    frameBoundParams.leftMargin = x_;
    frameBoundParams.topMargin = y_;

    // content is created only here, so a show method called before the dialog has been created
    // (for example by show()) finds content null.
    content = new RelativeLayout(context);
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
    params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
    params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
    frameBound.addView(content, params);
  }

  /**
   * Each panel is built once and cached; later calls reuse it and ignore their new arguments.
   */
  public void showUpdateView(boolean isForce, String text, boolean isAsyncLogin) {
    if (updateView == null) {
      updateView = new UpdateView(context, innerHandler, isForce, text, width, height, isAsyncLogin);
      updateView.createView(isAsyncLogin);
    }
    setContentView(updateView.getFrameBound(), updateView.getParams());
  }

  public void showUpdateWebView(boolean isForce, String url, boolean isAsyncLogin) {
    if (updateWebView == null) {
      updateWebView = new UpdateWebView(context, innerHandler, isForce, url, width, height);
      updateWebView.createView(isAsyncLogin);
    }
    setContentView(updateWebView.getFrameBound(), updateWebView.getParams());
  }

  public void showRetryView() {
    if (retryView == null) {
      retryView = new RetryView(context, innerHandler, width, height);
      retryView.createView();
    }
    setContentView(retryView.getFrameBound(), retryView.getParams());
  }

  /**
   * Shares the retryView field with showRetryView, so status_code takes effect only if no retry
   * panel has been built yet.
   */
  public void showTimeRetryView(int status_code) {
    if (retryView == null) {
      retryView = new RetryView(context, innerHandler, width, height, status_code);
      retryView.createView();
    }
    setContentView(retryView.getFrameBound(), retryView.getParams());
  }

  public void showAnnounceView(boolean isSkip, String title, String content,
      boolean isAsyncLogin) {
    if (announceView == null) {
      announceView =
          new AnnounceView(context, innerHandler, isSkip, title, content, width, height);
      announceView.createView(isAsyncLogin);
    }
    setContentView(announceView.getFrameBound(), announceView.getParams());
  }

  public void showAnnounceWebView(boolean isSkip, String url, boolean isAsyncLogin) {
    if (announceWebView == null) {
      announceWebView = new AnnounceWebView(context, innerHandler, isSkip, url, width, height);
      announceWebView.createView(isAsyncLogin);
    }
    setContentView(announceWebView.getFrameBound(), announceWebView.getParams());
  }

  /**
   * Every show method lands here. A null view leaves the current panel in place; any other view
   * replaces content's children. frameBound is then set as the dialog root at full display size on
   * each call.
   */
  @Override public void setContentView(View view, ViewGroup.LayoutParams params) {
    if (view != null) {
      content.removeAllViews();
      content.addView(view, params);
    }
    super.setContentView(frameBound,
        new RelativeLayout.LayoutParams(width_, height_));
  }
}
