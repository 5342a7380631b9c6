/*
 * Builds the announcement panel shown before login: a rounded frame of the caller's width and
 * height holding a title bar, a one-row scrolling list with the announcement title and text, and a
 * bottom button row. Every size is scaled from a 640 by 1136 design grid (1136 by 640 in
 * landscape) using the screen metrics read at construction. Callers construct the view, call
 * createView, then attach getFrameBound() with getParams(). When skipping is allowed, a left
 * button finishes the activity and a right button moves on to the update step; otherwise a single
 * close button finishes the activity.
 */
package com.ixnovio.platform.prelogin;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.ixnovio.platform.KNInitConfiguration;
import com.ixnovio.platform.KNPlatformListener;
import com.ixnovio.platform.KNPlatformListener.PlatformCallback;
import com.ixnovio.platform.KNPlatformListener.TYPE;
import com.ixnovio.platform.helper.ui.CustomButton;
import com.ixnovio.platform.helper.ui.UIUtils;
import com.ixnovio.platform.resource.KNPlatformResource;

import java.util.ArrayList;
import java.util.List;

public class AnnounceView {

	private Activity context;
	private boolean isSkip;
	private boolean isLandscape;
	private String title;
	private String content;
	private RelativeLayout frameBound, rootBound;
	private RelativeLayout.LayoutParams frameBoundParams;
	private ListView updateTextList;
	/**
	 * Frame size chosen by the caller; the child layouts below are positioned inside it.
	 */
	private int width;
	private int height;

	/**
	 * Screen size in pixels, with scale factors mapping design-grid units to pixels on each axis.
	 */
	private int width_;
	private int height_;
	private float scale_w;
	private float scale_h;

	private Handler handler;

	public AnnounceView(Activity context, Handler handler, boolean isSkip,
			String title, String content, int width, int height) {
		super();
		this.context = context;
		this.handler = handler;
		this.width = width;
		this.height = height;

		// Needs context to be set already, since it reads the window's display metrics.
		calculateSize();

		this.isSkip = isSkip;
		this.title = title;
		this.content = content;
	}

	public void calculateSize() {
		// width_ is 0 only before the first call, so the metrics are read once per instance.
		if (width_ == 0) {
			DisplayMetrics dm = new DisplayMetrics();
			context.getWindowManager().getDefaultDisplay()
					.getMetrics(dm);
			// A square screen counts as portrait, because the test is a strict less-than.
			isLandscape = dm.heightPixels < dm.widthPixels ? true : false;
			width_ = dm.widthPixels;
			height_ = dm.heightPixels;
			// For example, a portrait 720x1280 screen gives scale_w = 720/640 = 1.125 and scale_h
			// = 1280/1136 ≈ 1.127. A landscape 1280x720 screen gives scale_w ≈ 1.127 and scale_h =
			// 1.125.
			scale_w = isLandscape ? width_ / 1136f : width_ / 640f;
			scale_h = isLandscape ? height_ / 640f : height_ / 1136f;
		}
	}

	/**
	 * Both getters return null until createView has run.
	 */
	public RelativeLayout getFrameBound() {
		return frameBound;
	}

	public RelativeLayout.LayoutParams getParams() {
		return frameBoundParams;
	}

	/**
	 * 创建公告布局
	 * 
	 */
	public void createView(final boolean isAsyncLogin) {

		// The frame must exist before the three add methods run, since each adds its children to
		// it.
		frameBound = new RelativeLayout(context);
		frameBoundParams = new RelativeLayout.LayoutParams(width, height);

		frameBound.setBackgroundDrawable(UIUtils.getRoundCornerBackground(true,
				true, true, true, 10, KNInitConfiguration.bgColor,
				KNInitConfiguration.bgColor, UIUtils.STROKE_WIDTH));

		frameBoundParams.leftMargin = 0;
		frameBoundParams.topMargin = 0;

		addTitleBar();
		addContent();
		addButtons(isAsyncLogin);
	}

	public void addTitleBar() {

		// The bar spans the full frame width and is 120 design units tall, matching the list's top
		// margin in addContent.
		int title_w = width;
		int title_h = (int) (120 * scale_h);
		int logo_h = (int) (60 * scale_h);
		int logo_w = (int) (logo_h * 19 / 6f);

		RelativeLayout titleBar = new RelativeLayout(context);
		LayoutParams titleParams = new RelativeLayout.LayoutParams(title_w,
				title_h);

		TextView noticeTitleText = new TextView(context);
		noticeTitleText.setText(KNPlatformResource.getInstance().getString(
				context, "k9_notice_title"));
		noticeTitleText.setTextColor(UIUtils.CONNECT_LATER_BG_COLOR);
		noticeTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				UIUtils.LARGE_TEXT_SIZE * scale_h);
		noticeTitleText.getPaint().setFakeBoldText(true);
		LayoutParams titleTextParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		// The title sits 47 design units from the left edge and is centred vertically in the bar.
		titleTextParams.leftMargin = (int) (47 * scale_w);
		titleTextParams.addRule(RelativeLayout.CENTER_VERTICAL);
		titleBar.addView(noticeTitleText, titleTextParams);

		frameBound.addView(titleBar, titleParams);
	}

	public void addContent() {

		// The list leaves 35 design units on each side (70 in total) and is 255 units shorter than
		// the frame. It starts at 120, below the title bar, and ends at height - 135, where the
		// button row begins. For example, with height 600 and scale_h 1, it spans y 120 to 465.
		int width = (int) (this.width - 70 * scale_w);
		int height = (int) (this.height - 255 * scale_h);

		LayoutParams listParams = new RelativeLayout.LayoutParams(width, height);
		listParams.topMargin = (int) (120 * scale_h);
		listParams.leftMargin = (int) (35 * scale_w);

		updateTextList = new ListView(context);

		RelativeLayout headerView = new RelativeLayout(context);
		AbsListView.LayoutParams headerParams = new AbsListView.LayoutParams(
				width, (int) (20 * scale_h));
		headerView.setLayoutParams(headerParams);

		RelativeLayout footerView = new RelativeLayout(context);
		AbsListView.LayoutParams footerParams = new AbsListView.LayoutParams(
				width, (int) (20 * scale_h));
		footerView.setLayoutParams(footerParams);

		// The list holds exactly one model, so the adapter renders the whole announcement as a
		// single scrollable row.
		UpdateModel model = new UpdateModel();
		model.setText(content);
		model.setTitle(title);
		List<UpdateModel> models = new ArrayList<UpdateModel>();
		models.add(model);

		updateTextList.setAdapter(new UpdateAdapter(context, models,
				isLandscape, width, height, scale_w, scale_h));
		// Transparent divider and selector, so the row shows no separator line or touch highlight.
		updateTextList.setDivider(new ColorDrawable(Color.TRANSPARENT));
		updateTextList.setDividerHeight(0);
		updateTextList.setCacheColorHint(0);
		updateTextList.setSelector(new ColorDrawable(Color.TRANSPARENT));
		updateTextList.setVerticalScrollBarEnabled(false);
		updateTextList.setHorizontalScrollBarEnabled(false);
		frameBound.addView(updateTextList, listParams);
	}

	public void addButtons(final boolean isAsyncLogin) {

		int width = this.width;
		int height = (int) (120 * scale_h);
		int padding = 0;
		if (isLandscape) {
			padding = (int) (39 * scale_h);
		} else {
			padding = (int) (39 * scale_w);
		}
		RelativeLayout container = new RelativeLayout(context);
		LayoutParams containerParams = new RelativeLayout.LayoutParams(width,
				height);
		containerParams.leftMargin = 0;
		// The row is placed 135 design units above the frame's bottom edge, directly under the
		// content list.
		containerParams.topMargin = (int) (this.height - 135 * scale_h);
		if (isSkip) {
			// 下一步
			int button_w = (int) ((this.width - 85 * scale_w) / 2f);
			int button_h = (int) (80 * scale_h);

			LayoutParams updateParams = new RelativeLayout.LayoutParams(
					button_w, button_h);
			updateParams.leftMargin = (int) (35 * scale_w);
			updateParams.topMargin = (int) (15 * scale_h);

			CustomButton finishButton = new CustomButton(context);
			finishButton.setText(KNPlatformResource.getInstance().getString(
					context, "k9_notice_finish_button"));
			finishButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					UIUtils.LARGE_TEXT_SIZE * scale_h);
			finishButton.getPaint().setFakeBoldText(true);
			UIUtils.setRoundCornerBackgroundDrawable(finishButton, isLandscape,
					scale_w, scale_h, UIUtils.BUTTON_RADIUS_LARGE,
					UIUtils.BUTTON_RADIUS_SMALL,
					UIUtils.CONNECT_LATER_BG_COLOR,
					UIUtils.BUTTON_STROKE_LARGE, UIUtils.BUTTON_STROKE_SMALL);

			container.addView(finishButton, updateParams);

			LayoutParams finishParams = new RelativeLayout.LayoutParams(
					button_w, button_h);
			// The right button starts at 35 + button_w + 15 design units, which is the button_w +
			// 50 computed here.
			finishParams.leftMargin = (int) (button_w + 50 * scale_w);
			finishParams.topMargin = (int) (15 * scale_h);

			CustomButton nextButton = new CustomButton(context);
			nextButton.setText(KNPlatformResource.getInstance().getString(
					context, "k9_notice_next_button"));
			nextButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					UIUtils.LARGE_TEXT_SIZE * scale_h);
			nextButton.getPaint().setFakeBoldText(true);
			UIUtils.setRoundCornerBackgroundDrawable(nextButton, isLandscape,
					scale_w, scale_h, UIUtils.BUTTON_RADIUS_LARGE,
					UIUtils.BUTTON_RADIUS_SMALL, UIUtils.SEND_BG_COLOR,
					UIUtils.BUTTON_STROKE_LARGE, UIUtils.BUTTON_STROKE_SMALL);

			container.addView(nextButton, finishParams);

			frameBound.addView(container, containerParams);

			nextButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// In async-login mode the handler gets message 0 before the update step is
					// dispatched.
					if (isAsyncLogin) {
						handler.sendEmptyMessage(0);
					}
					PreLoginController.getInstance().dispatchUpdate(
							isAsyncLogin);
				}
			});
			finishButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The activity is finished first, then the FINISH callback, if one is
					// registered, is told to end the game.
					context.finish();
					PlatformCallback callback = KNPlatformListener.getInstance()
							.getPlatformCallback(TYPE.FINISH);
					if (callback != null) {
						callback.finishGame();
					}
				}
			});
		} else {

			// 关闭按钮
			int button_w = (int) (this.width - 70 * scale_w);
			int button_h = (int) (80 * scale_h);

			LayoutParams updateParams = new RelativeLayout.LayoutParams(
					button_w, button_h);
			updateParams.leftMargin = (int) (35 * scale_w);
			updateParams.topMargin = (int) (15 * scale_h);

			CustomButton finishButton = new CustomButton(context);
			finishButton.setText(KNPlatformResource.getInstance().getString(
					context, "k9_notice_close_button"));
			finishButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					UIUtils.LARGE_TEXT_SIZE * scale_h);
			finishButton.getPaint().setFakeBoldText(true);
			UIUtils.setRoundCornerBackgroundDrawable(finishButton, isLandscape,
					scale_w, scale_h, UIUtils.BUTTON_RADIUS_LARGE,
					UIUtils.BUTTON_RADIUS_SMALL,
					UIUtils.CONNECT_LATER_BG_COLOR,
					UIUtils.BUTTON_STROKE_LARGE, UIUtils.BUTTON_STROKE_SMALL);

			container.addView(finishButton, updateParams);
			frameBound.addView(container, containerParams);

			finishButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Same finish sequence as the left button in the two-button layout.
					context.finish();
					PlatformCallback callback = KNPlatformListener.getInstance()
							.getPlatformCallback(TYPE.FINISH);
					if (callback != null) {
						callback.finishGame();
					}
				}
			});
		}

	}
}
