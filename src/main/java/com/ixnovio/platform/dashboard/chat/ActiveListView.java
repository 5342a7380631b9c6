/*
 * Opens a dialog that pages through a list of chat models with a ViewPager backed by
 * WebPagerAdapter. The constructor fixes a 600 by 500 box scaled by the activity's width and
 * height factors. Callers then invoke createView, which builds a white frame, adds the pager and a
 * top-right close button, and finally creates and shows the dialog with that frame as content.
 * Tapping the close area cancels the dialog.
 */
package com.ixnovio.platform.dashboard.chat;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.ixnovio.platform.dashboard.activity.KNPlatformDashboardActivity;
import com.ixnovio.platform.dashboard.chat.webview.WebPagerAdapter;
import com.ixnovio.platform.dashboard.gamelist.IndicatorLinearLayout;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.ui.AutoScrollWebView;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.resource.KNPlatformResource;

import java.util.ArrayList;

public class ActiveListView {
	private final static String TAG = "ToolSetView";
	private KNPlatformDashboardActivity activity;
	private float scale_w, scale_h;
	private RelativeLayout.LayoutParams webViewParams;
	private RelativeLayout frameBound;
	private boolean isLandscape;
	private boolean isWeakAccount;
	private int width_, height_;
	private AutoScrollWebView webScroller;
	private Dialog dialog;
	/**
	 * The chat models handed to WebPagerAdapter, one per page.
	 */
	private ArrayList<ChatModel> list;
	private IndicatorLinearLayout indicator;

	public RelativeLayout getFrameBound() {
		return frameBound;
	}

	public ActiveListView(KNPlatformDashboardActivity context,
			ArrayList<ChatModel> chatModels) {
		activity = context;
		isLandscape = context.isLandscape();
		list = chatModels;
		scale_h = activity.getHeightScale();
		scale_w = activity.getWidthScale();
		// In landscape, width uses scale_w and height uses scale_h; portrait swaps the factors.
		// Example: landscape with scale_w 2 and scale_h 1.5 gives 1200 by 750.
		width_ = isLandscape ? (int) (600 * scale_w) : (int) (600 * scale_h);
		height_ = isLandscape ? (int) (500 * scale_h) : (int) (500 * scale_w);
		scale_w = activity.getWidthScale();
		scale_h = activity.getHeightScale();
		isWeakAccount = VariableManager.getInstance().isWeakAccount();

	}

	/**
	 * Must be called after construction. getFrameBound returns null until this runs, and the frame
	 * is filled before initDialog adds it to the dialog.
	 */
	@SuppressLint("NewApi")
	public void createView() {
		frameBound = new RelativeLayout(activity);
		frameBound.setBackgroundColor(Color.WHITE);
		LayoutParams frameBoundParams = new LayoutParams(width_, height_);
		frameBound.setLayoutParams(frameBoundParams);
		addWebScrollView();
		initDialog();
	}

	@SuppressWarnings("deprecation")
	private void initDialog() {
		int style = KNPlatformResource.getInstance().getStyleResourceId(
				activity, "CommonDialog");
		dialog = new Dialog(activity, style);
		// The dialog content is given the same width_ by height_ box as the frame's own params.
		dialog.addContentView(getFrameBound(), new LayoutParams(width_, height_));
		dialog.show();
	}

	private void addWebScrollView() {
		ViewPager vp = new ViewPager(activity);
		final WebPagerAdapter adapter = new WebPagerAdapter(activity, list,dialog);
		vp.setAdapter(adapter);

		int img_with = 0, img_height = 0, cloose_with = 0, cloose_height = 0;
		// Square sizes use scale_h in landscape and scale_w in portrait: 30 for the icon and 50
		// for its container. Example: scale 2 gives a 60 icon inside a 100 container.
		if (isLandscape) {
			img_with = (int) (30 * scale_h);
			img_height = (int) (30 * scale_h);
			cloose_with = (int) (50 * scale_h);
			cloose_height = (int) (50 * scale_h);
		} else {
			img_with = (int) (30 * scale_w);
			img_height = (int) (30 * scale_w);
			cloose_with = (int) (50 * scale_w);
			cloose_height = (int) (50 * scale_w);
		}
		// The click listener is on this 50-unit container, so a touch anywhere in it, not only on
		// the 30-unit icon, closes the dialog.
		RelativeLayout cloose = new RelativeLayout(activity);
		LayoutParams closeParams = new LayoutParams(cloose_with, cloose_height);
		closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		ImageView closeImg = new ImageView(activity);
		closeImg.setBackgroundResource(KNPlatformResource.getInstance()
				.getDrawableResourceId(activity, "new_k9_dailog_close_btn"));
		LayoutParams closeImgParams = new LayoutParams(img_with, img_height);
		closeImgParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		closeImgParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		cloose.addView(closeImg, closeImgParams);

		// The pager is added first, so the close button, added later, draws on top of it.
		frameBound.addView(vp);
		frameBound.addView(cloose, closeParams);

		cloose.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
	}

	/**
	 * Dismisses the dialog only when the argument is exactly "isguest". Any other string is just
	 * logged.
	 */
	public class JsToJava {
		public void jsMethod(String paramFromJS) {
			KLog.d(TAG, paramFromJS);
			if (paramFromJS.equals("isguest")) {
				dialog.dismiss();
			}
		}
	}

}
