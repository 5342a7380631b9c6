/*
 * A custom view that decodes a GIF with Movie and redraws itself every frame. setMovieResource
 * loads the GIF and resets the start time, and onDraw picks each frame from the time passed since
 * the first draw.
 */
package com.ixnovio.platform.dashboard.home.gif;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

/**
 * Plays an animated GIF from a raw resource, looping, scaled to the size of the view.
 */
public class GifView extends View {

	private Movie movie;

	private long movieStart;

	public GifView(Context context) {
		super(context);
		// Movie draws only on a software canvas.
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	/**
	 * Decodes the GIF of the given raw resource id and plays it from its first frame.
	 */
	public void setMovieResource(int movieResourceId) {
		InputStream in = getResources().openRawResource(movieResourceId);
		// decodeStream returns null for data it cannot read, and onDraw then draws nothing.
		movie = Movie.decodeStream(in);
		try {
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// A movieStart of 0 marks playback as not started, so the next onDraw takes its own time
		// as frame zero.
		movieStart = 0;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (movie == null) {
			return;
		}
		long now = SystemClock.uptimeMillis();
		if (movieStart == 0) {
			movieStart = now;
		}
		int duration = movie.duration();
		// The frame time wraps at the GIF's length: with a duration of 1200 ms and 2500 ms passed,
		// the frame time is 100. A GIF that reports a duration of 0 always shows its first frame.
		movie.setTime(duration > 0 ? (int) ((now - movieStart) % duration) : 0);
		canvas.save();
		// Width and height scale separately, so the aspect ratio is not kept: a 100 by 100 GIF in
		// a 200 by 100 view is drawn twice as wide as it is tall.
		canvas.scale((float) getWidth() / movie.width(), (float) getHeight() / movie.height());
		movie.draw(canvas, 0, 0);
		canvas.restore();
		// Asks for the next frame; drawing stops while the view is not shown.
		invalidate();
	}
}
