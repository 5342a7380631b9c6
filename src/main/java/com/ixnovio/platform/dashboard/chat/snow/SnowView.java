package com.ixnovio.platform.dashboard.chat.snow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.ixnovio.platform.helper.ui.LruImageCache;

import java.util.Random;

/**
 * Keyword effect of the chat room: copies of the effect's image fall from the top of the view to
 * the bottom, each at its own size, place and speed, and start again at the top, until the view is
 * removed. The image is the one ChatView put into LruImageCache under its address; until it is
 * there, nothing is drawn.
 */
public class SnowView extends View {
	private static final int FLAKE_COUNT = 25;

	private final String imgUrl;
	private final Random random = new Random();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private final RectF rect = new RectF();
	/** Per flake: x, y, size and fall speed in pixels a frame. */
	private float[][] flakes;

	public SnowView(Context context, String imgUrl) {
		super(context);
		this.imgUrl = imgUrl;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		flakes = new float[FLAKE_COUNT][];
		for (int i = 0; i < FLAKE_COUNT; i++) {
			flakes[i] = new float[4];
			resetFlake(flakes[i], w, h, true);
		}
	}

	private void resetFlake(float[] flake, int w, int h, boolean anywhere) {
		float size = w / 16f + random.nextFloat() * w / 16f;
		flake[0] = random.nextFloat() * (w - size);
		flake[1] = anywhere ? -size - random.nextFloat() * h : -size;
		flake[2] = size;
		flake[3] = h / 150f + random.nextFloat() * h / 100f;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Bitmap bitmap = LruImageCache.getInstance().getBitmap(imgUrl);
		if (flakes == null || bitmap == null) {
			postInvalidateOnAnimation();
			return;
		}
		int w = getWidth();
		int h = getHeight();
		for (float[] flake : flakes) {
			rect.set(flake[0], flake[1], flake[0] + flake[2], flake[1] + flake[2]);
			canvas.drawBitmap(bitmap, null, rect, paint);
			flake[1] += flake[3];
			if (flake[1] > h) {
				resetFlake(flake, w, h, false);
			}
		}
		postInvalidateOnAnimation();
	}
}
