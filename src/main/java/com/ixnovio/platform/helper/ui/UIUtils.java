/*
 * Static helpers for the platform's views: constant colours and design-unit sizes,
 * GradientDrawable backgrounds with chosen rounded corners, pressed-state buttons, a fade helper,
 * a bitmap scale-and-rotate, and the post-login welcome banner. Backgrounds come from
 * getRoundCornerBackground and are paired into two-state drawables by getPressedStates, the
 * pressed look being either a given colour or the normal one darkened. showToast reads its
 * resource switch and the nickname on the calling thread and builds its view on the UI thread.
 */
package com.ixnovio.platform.helper.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.resource.KNPlatformResource;

/**
 * The platform's shared look: colours, text sizes, radii and strokes (sizes in units of the
 * 1136 x 640 design, scaled by the callers), the rounded backgrounds and buttons built from them,
 * and the welcome toast shown after login.
 */
public class UIUtils {

	// colours
	public static final int BG_BLACK = 0xff000000;
	/**
	 * Colours are ARGB ints; every one here has alpha 0xff, fully opaque, and several names share
	 * a value, so each can be changed without touching the others.
	 */
	public static final int BG_WHITE = 0xffffffff;
	public static final int BG_GRAY = 0xffcccccc;
	public static final int BG_GRAY_PRESSED = 0xff9e9e9e;
	public static final int BG_GREEN = 0xff1b5e20;
	public static final int BG_LIST_PRESSED = 0xffe0e0e0;
	public static final int BG_YELLOW = 0xfffff4c2;
	public static final int CN_BG_WHITE = 0xffffffff;
	public static final int CN_BG_GRAY = 0xfff0f0f0;
	public static final int CN_BG_GRAY_PRESSED = 0xffdddddd;
	public static final int CN_BG_GREEN = 0xff4caf50;
	public static final int CN_TEXT_SOLID_COLOR = 0xff333333;
	public static final int BINNER_NAME_TEXT_COLOR = 0xff3a87c8;
	public static final int BINNER_NOTE_REPLY_COLOR = 0xff999999;
	public static final int BINNER_NOTE_TIME_COLOR = 0xff999999;
	public static final int BUTTON_COLOR_COMMONDAILOG_GREEN = 0xff4caf50;
	public static final int BUTTON_SOLID_COLOR = 0xffffffff;
	public static final int CHAT_ROOM_ONLINE_COLOR = 0xff4caf50;
	public static final int CONNECT_ACCOUNT_COLOR = 0xff3b5998;
	public static final int CONNECT_LATER_BG_COLOR = 0xff263238;
	public static final int DIALOG_TITLE_COLOR = 0xff333333;
	public static final int EDIT_TXT_COLOR_GREEN = 0xff4caf50;
	public static final int FAQ_BG_COLOR = 0xffffffff;
	public static final int FAQ_BG_PRESSED_COLOR = 0xffe0e0e0;
	public static final int FAQ_TEXT_COLOR = 0xff4caf50;
	public static final int FAQ_TEXT_PRESSED_COLOR = 0xff388e3c;
	public static final int HINT_COLOR = 0xff404040;
	public static final int LINE_COLOR = 0xffdddddd;
	public static final int MENU_BAR_COLOR = 0xffffffff;
	public static final int SEND_BG_COLOR = 0xff4caf50;
	public static final int SEND_BG_PRESSED_COLOR = 0xff388e3c;
	public static final int SEND_TEXT_COLOR = 0xffffffff;
	public static final int SEND_TEXT_PRESSED_COLOR = 0xffdddddd;
	public static final int TEXT_BLUE_COLOR = 0xff0a3880;
	public static final int TEXT_COLOR = 0xff333333;
	public static final int TEXT_RED_COLOR = 0xffe53935;
	public static final int TEXT_SOLID_COLOR = 0xff404040;
	public static final int TXT_COLOR_HINT_GREY = 0xff999999;

	// text sizes
	public static final int MINIMUM_TEXT_SIZE = 20;
	/**
	 * Several sizes share a value, SMALL_TEXT_SIZE and NEW_TEXT_SIZE_24 both being 24, so either
	 * can change alone.
	 */
	public static final int SMALL_TEXT_SIZE = 24;
	public static final int MEDIUM_TEXT_SIZE = 28;
	public static final int LARGE_TEXT_SIZE = 32;
	public static final int BUTTON_TEXT_SIZE = 30;
	public static final int NEW_TEXT_SIZE_18 = 18;
	public static final int NEW_TEXT_SIZE_19 = 19;
	public static final int NEW_TEXT_SIZE_20 = 20;
	public static final int NEW_TEXT_SIZE_21 = 21;
	public static final int NEW_TEXT_SIZE_22 = 22;
	public static final int NEW_TEXT_SIZE_23 = 23;
	public static final int NEW_TEXT_SIZE_24 = 24;
	public static final int NEW_TEXT_SIZE_25 = 25;
	public static final int NEW_TEXT_SIZE_26 = 26;
	public static final int NEW_TEXT_SIZE_27 = 27;
	public static final int NEW_TEXT_SIZE_28 = 28;
	public static final int NEW_TEXT_SIZE_30 = 30;

	/**
	 * Edit text size as a share of the screen width.
	 */
	public static final float EDIT_TEXT_SIZE_RATE = 0.03f;

	// radii and strokes; the large value is for landscape, the small one for portrait
	public static final int BUTTON_RADIUS_LARGE = 10;
	/**
	 * Both stroke widths are 2, so before scaling landscape and portrait differ only in radius.
	 */
	public static final int BUTTON_RADIUS_SMALL = 8;
	public static final int BUTTON_STROKE_LARGE = 2;
	public static final int BUTTON_STROKE_SMALL = 2;
	public static final int NEW_RADIUS_LARGE = 10;
	public static final int NEW_RADIUS_SMALL = 8;
	public static final int STROKE_WIDTH = 2;

	/**
	 * The easy-login account and password, and whether the easy-login page is up, handed over by
	 * the login dialog.
	 */
	public static String account;
	public static String pwd;
	public static boolean isEasyLoginView = false;

	/**
	 * A rectangle filled with fillColor, outlined strokeWidth pixels wide in strokeColor, whose
	 * chosen corners (top left, top right, bottom right, bottom left) are rounded by radius.
	 */
	public static Drawable getRoundCornerBackground(boolean topLeft, boolean topRight,
			boolean bottomRight, boolean bottomLeft, float radius, int fillColor,
			int strokeColor, int strokeWidth) {
		// A false corner gets radius 0, a square corner.
		float tl = topLeft ? radius : 0;
		float tr = topRight ? radius : 0;
		float br = bottomRight ? radius : 0;
		float bl = bottomLeft ? radius : 0;
		GradientDrawable drawable = new GradientDrawable();
		drawable.setShape(GradientDrawable.RECTANGLE);
		// setCornerRadii takes an x and a y radius for each corner, top left, top right, bottom
		// right, bottom left, so repeating each value gives circular corners.
		drawable.setCornerRadii(new float[] { tl, tl, tr, tr, br, br, bl, bl });
		drawable.setColor(fillColor);
		// Width 0 with the fill colour as stroke colour, as every caller here passes, leaves no
		// visible outline.
		drawable.setStroke(strokeWidth, strokeColor);
		return drawable;
	}

	/**
	 * A rounded button background in color that darkens while pressed.
	 */
	public static Drawable getRoundCornerButtonBackground(boolean topLeft, boolean topRight,
			boolean bottomRight, boolean bottomLeft, float radius, int color) {
		// Both states share the corners; the pressed one fills with darker(color).
		return getPressedStates(
				getRoundCornerBackground(topLeft, topRight, bottomRight, bottomLeft, radius, color, color, 0),
				getRoundCornerBackground(topLeft, topRight, bottomRight, bottomLeft, radius, darker(color), darker(color), 0));
	}

	/**
	 * Gives view a rounded background in color, with the large radius and stroke in landscape and
	 * the small ones in portrait, scaled to the screen.
	 */
	public static void setRoundCornerBackgroundDrawable(View view, boolean isLandscape,
			double scale_w, double scale_h, float radiusLarge, float radiusSmall, int color,
			int strokeLarge, int strokeSmall) {
		// Landscape scales by scale_h, portrait by scale_w: radiusLarge 10 with scale_h 1.5 gives
		// 15.
		float radius = (float) (isLandscape ? radiusLarge * scale_h : radiusSmall * scale_w);
		// The stroke is truncated to whole pixels but never below 1: 2 x 0.3 = 0.6 becomes 1, and
		// 2 x 1.4 = 2.8 becomes 2.
		int stroke = isLandscape ? (int) Math.max(1, strokeLarge * scale_h) : (int) Math.max(1, strokeSmall * scale_w);
		view.setBackgroundDrawable(getRoundCornerBackground(true, true, true, true, radius, color, color, stroke));
	}

	public static Drawable getGreenButton(Context context, int width, int height) {
		// Its corner radius is a fixed 5 pixels, not scaled to the screen.
		return getButton(width, height, 5, SEND_BG_COLOR, SEND_BG_PRESSED_COLOR);
	}

	public static Drawable getCNRedButton(Context context, int width, int height, float radius) {
		// The pressed colour is the red darkened to four fifths.
		return getButton(width, height, radius, TEXT_RED_COLOR, darker(TEXT_RED_COLOR));
	}

	public static Drawable getRechargeGrayButton(Context context, int width, int height) {
		return getButton(width, height, 0, CN_BG_GRAY, CN_BG_GRAY_PRESSED);
	}

	private static Drawable getButton(int width, int height, float radius, int color, int pressedColor) {
		// The casts hold because getRoundCornerBackground always returns a GradientDrawable.
		GradientDrawable normal = (GradientDrawable) getRoundCornerBackground(true, true, true, true, radius, color, color, 0);
		GradientDrawable pressed = (GradientDrawable) getRoundCornerBackground(true, true, true, true, radius, pressedColor, pressedColor, 0);
		// setSize gives each drawable an intrinsic size, so a view that wraps its background takes
		// width x height.
		normal.setSize(width, height);
		pressed.setSize(width, height);
		return getPressedStates(normal, pressed);
	}

	private static StateListDrawable getPressedStates(Drawable normal, Drawable pressed) {
		StateListDrawable states = new StateListDrawable();
		// The first matching state set wins and the empty set matches every state, so it must come
		// last or pressed would never show.
		states.addState(new int[] { android.R.attr.state_pressed }, pressed);
		states.addState(new int[] {}, normal);
		return states;
	}

	private static int darker(int color) {
		// Each colour channel is multiplied by 4/5 with integer division rounding down, alpha
		// kept: 0xff4caf50 becomes 0xff3c8c40.
		return Color.argb(Color.alpha(color), Color.red(color) * 4 / 5,
				Color.green(color) * 4 / 5, Color.blue(color) * 4 / 5);
	}

	public static void setPaintAntiAlias(Paint paint) {
		// Smooths shape edges and filters bitmaps when they are scaled.
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
	}

	/**
	 * Fades view from one alpha to another over duration milliseconds.
	 */
	public static void runAlphaAnimation(View view, float fromAlpha, float toAlpha, long duration,
			Animation.AnimationListener listener) {
		AlphaAnimation animation = new AlphaAnimation(fromAlpha, toAlpha);
		animation.setDuration(duration);
		// Fill-after keeps the last alpha once the animation ends; without it the view snaps back.
		// The view's own alpha and visibility are unchanged, so a view faded to 0 stays in layout
		// and still takes touches.
		animation.setFillAfter(true);
		animation.setAnimationListener(listener);
		view.startAnimation(animation);
	}

	/**
	 * The bitmap scaled to width x height and rotated by degrees.
	 */
	public static Bitmap zoomAndRotateImageBySize(Bitmap bitmap, int width, int height, float degrees) {
		Matrix matrix = new Matrix();
		// Scaling comes first and rotation second; createBitmap sizes the result to the rotated
		// box, so 200 x 100 scaled to 100 x 50 and turned 90 degrees comes out 50 x 100.
		matrix.postScale((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
		matrix.postRotate(degrees);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * The welcome toast after a login: the player's nickname drops in at the top of the game and
	 * leaves again. The string k9_hide_toast set to "1" turns it off.
	 */
	public static void showToast() {
		// The activity is used without a null check, so a root activity must exist before this is
		// called.
		final Activity activity = KNPlatform.getInstance().getRootActivity();
		int hideId = KNPlatformResource.getInstance().getStringResourceId(activity, "k9_hide_toast");
		// The switch is read only when the string resource exists; id 0 means it is missing and
		// the banner shows.
		if (hideId != 0 && "1".equals(activity.getString(hideId))) {
			return;
		}
		final String nickname = VariableManager.getInstance().getNickname();
		if (TextUtils.isEmpty(nickname)) {
			return;
		}
		// The checks above may run on any thread; building and adding the view happen on the UI
		// thread, as views require.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final TextView toast = new TextView(activity);
				toast.setText(nickname);
				toast.setTextColor(BG_WHITE);
				toast.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
				toast.setGravity(Gravity.CENTER);
				// Left and right padding is twice the top and bottom, e.g. 40 and 20 pixels when
				// dp2px returns 20.
				int padding = KNPlatformResource.getInstance().dp2px(activity, 10);
				toast.setPadding(padding * 2, padding, padding * 2, padding);
				// Only the bottom corners are rounded, as the banner hangs from the top edge; the
				// fill is a partly transparent black.
				toast.setBackgroundDrawable(getRoundCornerBackground(false, false, true, true,
						padding, 0xcc000000, 0xcc000000, 0));
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
						Gravity.TOP | Gravity.CENTER_HORIZONTAL);
				// addContentView places the banner over the existing content at top centre, inside
				// the activity's content frame, which the FrameLayout params match.
				activity.addContentView(toast, params);
				int popDown = KNPlatformResource.getInstance().getAnimationResourceId(activity, "k9_welcome_toast_pop_down");
				if (popDown != 0) {
					toast.startAnimation(AnimationUtils.loadAnimation(activity, popDown));
				}
				// The 2000 ms count from when the banner is added, so any pop-down animation plays
				// inside them.
				toast.postDelayed(new Runnable() {
					@Override
					public void run() {
						int popUp = KNPlatformResource.getInstance().getAnimationResourceId(activity, "k9_welcome_toast_pop_up");
						// Without the pop-up animation the banner is removed at once; otherwise
						// removal waits for the animation's end.
						if (popUp == 0) {
							removeToast(toast);
							return;
						}
						Animation animation = AnimationUtils.loadAnimation(activity, popUp);
						animation.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}

							@Override
							public void onAnimationEnd(Animation animation) {
								removeToast(toast);
							}
						});
						toast.startAnimation(animation);
					}
				}, 2000);
			}
		});
	}

	private static void removeToast(View toast) {
		// Hiding first makes the banner vanish even when its parent is not a FrameLayout and it
		// stays attached; removing it keeps later banners from piling up views.
		toast.setVisibility(View.GONE);
		if (toast.getParent() instanceof FrameLayout) {
			((FrameLayout) toast.getParent()).removeView(toast);
		}
	}
}
