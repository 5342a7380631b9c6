/*
 * The normal ImageView drawing is clipped to a circle that is rebuilt on every draw from the
 * current size, so a resize needs no extra handling.
 */
package com.ixnovio.platform.dashboard.profile.secondary.avatar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.widget.ImageView;

/**
 * ImageView that shows its image cropped to the largest circle that fits the view, the image
 * filling the circle (center crop).
 */
public class CircleImageView extends ImageView {
	private final Path circle = new Path();

	public CircleImageView(Context context) {
		super(context);
		setScaleType(ScaleType.CENTER_CROP);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth();
		float h = getHeight();
		circle.reset();
		// The radius is half the shorter side. A 200x120 view gets a circle of radius 60 centred
		// at (100, 60).
		circle.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
		// Saving first and restoring to that exact count keeps the clip off anything drawn after
		// this view.
		int save = canvas.save();
		canvas.clipPath(circle);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
	}
}
