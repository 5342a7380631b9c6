/*
 * Builds StateListDrawables for view backgrounds, either from three image resources scaled to a
 * size or from plain colours, for the caller to set on a view. The drawable picks the first added
 * state set that fits the view's state, which is why pressed comes first and the empty, match-all
 * set last.
 */
package com.ixnovio.platform.helper.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

/**
 * Builds the backgrounds that change with a view's state: normal, pressed and focused.
 */
public class StatefulView {

	private Context context;

	public StatefulView(Context context) {
		this.context = context;
	}

	/**
	 * From three drawable ids (normal, pressed, focused), each image scaled to width x height; an
	 * id of 0 leaves its state out.
	 */
	public StateListDrawable setbg(Integer[] resIds, int width, int height) {
		StateListDrawable states = new StateListDrawable();
		// resIds must hold at least three entries, in normal, pressed, focused order; a shorter
		// array throws.
		Drawable normal = getDrawable(resIds[0], width, height);
		Drawable pressed = getDrawable(resIds[1], width, height);
		Drawable focused = getDrawable(resIds[2], width, height);
		if (pressed != null) {
			states.addState(new int[] { android.R.attr.state_pressed }, pressed);
		}
		if (focused != null) {
			states.addState(new int[] { android.R.attr.state_focused }, focused);
		}
		// If normal is null no entry matches a view in no special state, so it then draws nothing.
		if (normal != null) {
			states.addState(new int[] {}, normal);
		}
		return states;
	}

	private Drawable getDrawable(Integer resId, int width, int height) {
		if (resId == null || resId == 0) {
			return null;
		}
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
		// decodeResource returns null for resources that are not bitmaps, such as XML drawables;
		// those are used unscaled.
		if (bitmap == null) {
			return context.getResources().getDrawable(resId);
		}
		// A width or height of 0 or less keeps the image's own size.
		if (width > 0 && height > 0) {
			bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
		}
		return new BitmapDrawable(context.getResources(), bitmap);
	}

	/**
	 * A list row in normalColor that turns pressedColor while pressed.
	 */
	public StateListDrawable getGrayListViewDrawableButton(int normalColor, int pressedColor, int width, int height) {
		StateListDrawable states = new StateListDrawable();
		states.addState(new int[] { android.R.attr.state_pressed }, getColor(pressedColor, width, height));
		states.addState(new int[] {}, getColor(normalColor, width, height));
		return states;
	}

	/**
	 * A list row's background in normalColor that turns selectedColor while selected or pressed.
	 */
	public StateListDrawable getListViewBackgroundDrawableButton(int normalColor, int selectedColor, int width, int height) {
		StateListDrawable states = new StateListDrawable();
		states.addState(new int[] { android.R.attr.state_pressed }, getColor(selectedColor, width, height));
		// Pressed and selected each get their own ColorDrawable of the same colour.
		states.addState(new int[] { android.R.attr.state_selected }, getColor(selectedColor, width, height));
		states.addState(new int[] {}, getColor(normalColor, width, height));
		return states;
	}

	private Drawable getColor(int color, int width, int height) {
		ColorDrawable drawable = new ColorDrawable(color);
		drawable.setBounds(0, 0, width, height);
		return drawable;
	}
}
