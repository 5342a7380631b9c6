/*
 * Rounds an ImageView's corners by clipping the canvas before the image is drawn.
 */
package com.ixnovio.platform.helper.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.widget.ImageView;

/**
 * An image view whose picture is clipped to a rectangle with rounded corners.
 */
public class CornerImageView extends ImageView {

	private float radius;

	private final Path path = new Path();

	private final RectF rect = new RectF();

	public CornerImageView(Context context, float radius) {
		super(context);
		this.radius = radius;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Rebuilt each draw from the current size, so a resized view keeps its corners; the path
		// and rect fields are reused instead of allocated per frame.
		rect.set(0, 0, getWidth(), getHeight());
		path.reset();
		path.addRoundRect(rect, radius, radius, Path.Direction.CW);
		int save = canvas.save();
		canvas.clipPath(path);
		super.onDraw(canvas);
		// Restoring removes the clip so later drawing is not clipped; the background, drawn before
		// onDraw, is never clipped.
		canvas.restoreToCount(save);
	}
}
