/*
 * Builds an ImageView holding a loading icon, looked up by resource name, that the caller adds to
 * a layout through getProgressBar and starts spinning with show.
 */
package com.ixnovio.platform.helper.ui;

import android.content.Context;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.ixnovio.platform.resource.KNPlatformResource;

/**
 * The spinning loading icon at the foot of a list that loads more.
 */
public class CustomProgressBar {

	private Context context;

	private ImageView progressBar;

	/**
	 * @param size the icon's width and height in pixels
	 */
	public CustomProgressBar(Context context, int size) {
		this.context = context;
		progressBar = new ImageView(context);
		progressBar.setImageResource(KNPlatformResource.getInstance().getDrawableResourceId(context, "k9_dashboard_recharge_history_loading"));
		// With adjusted view bounds the icon keeps its aspect ratio while capped at size by size
		// pixels.
		progressBar.setAdjustViewBounds(true);
		progressBar.setMaxWidth(size);
		progressBar.setMaxHeight(size);
	}

	public View getProgressBar() {
		return progressBar;
	}

	public void show() {
		progressBar.setVisibility(View.VISIBLE);
		int rotate = KNPlatformResource.getInstance().getAnimationResourceId(context, "k9_rotate_loading");
		// A missing animation resource gives id 0; the icon is then shown without spinning.
		if (rotate != 0) {
			progressBar.startAnimation(AnimationUtils.loadAnimation(context, rotate));
		}
	}
}
