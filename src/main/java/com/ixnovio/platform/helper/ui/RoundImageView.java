/*
 * Clips an ImageView's picture to a shape chosen by type; the setters store the value and
 * invalidate so the next draw uses it.
 */
package com.ixnovio.platform.helper.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.widget.ImageView;

/**
 * An image view whose picture is clipped to a circle (type 0, the default) or to a rectangle
 * with rounded corners (type 1) of the border radius.
 */
public class RoundImageView extends ImageView {

	public static final int TYPE_CIRCLE = 0;

	public static final int TYPE_ROUND = 1;

	private int type = TYPE_CIRCLE;

	private int borderRadius;

	private final Path path = new Path();

	private final RectF rect = new RectF();

	public RoundImageView(Context context) {
		super(context);
	}

	public void setType(int type) {
		this.type = type;
		invalidate();
	}

	public void setBorderRadius(int borderRadius) {
		this.borderRadius = borderRadius;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		path.reset();
		// Only 1 selects the rounded rectangle; any other type draws the circle. borderRadius
		// starts at 0, giving square corners until set.
		if (type == TYPE_ROUND) {
			rect.set(0, 0, getWidth(), getHeight());
			path.addRoundRect(rect, borderRadius, borderRadius, Path.Direction.CW);
		} else {
			// The circle is centred with half the shorter side as radius: a 200 x 100 view shows a
			// circle of radius 50 at (100, 50), the rest cut away.
			path.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
		}
		int save = canvas.save();
		canvas.clipPath(path);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
	}
}
