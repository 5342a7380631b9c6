/*
 * Each size is passed to the single listener right after the normal ImageView measurement, so the
 * value reported is the final measured one.
 */
package com.ixnovio.platform.dashboard.toolset;

import android.content.Context;
import android.widget.ImageView;

/**
 * ImageView that tells a listener its measured size each time it is measured, so a picture can be
 * decoded at the size it is shown.
 */
public class MyImageView extends ImageView {
	private OnMeasureListener onMeasureListener;

	public MyImageView(Context context) {
		super(context);
	}

	public void setOnMeasureListener(OnMeasureListener onMeasureListener) {
		this.onMeasureListener = onMeasureListener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Android may measure a view several times per layout pass, so the listener can be called
		// more than once with the same size.
		if (onMeasureListener != null) {
			onMeasureListener.onMeasureSize(getMeasuredWidth(), getMeasuredHeight());
		}
	}

	public interface OnMeasureListener {
		public void onMeasureSize(int width, int height);
	}
}
