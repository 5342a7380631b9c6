/*
 * Shows a draggable floating button in a PopupWindow over the platform's root activity. Tapping it
 * opens a second PopupWindow that slides out a horizontal strip of menu items, and each item opens
 * the dashboard activity at a chosen page. showDashboardButton loads the item list from a
 * preference cache, starts a network refresh that refills that list in place when it arrives, and
 * builds the button. The GestureDetector listener then drags the button, tucks it against a screen
 * edge on a fling, and opens or closes the strip on a tap. All state is static and shared: the
 * popups, the reused layout views, the button's screen origin and side, and the scale factors that
 * buildMenubar computes and that every later builder and gesture reads.
 */
package com.ixnovio.platform.api.dashboard;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.android.volley.RequestQueue;
import com.ixnovio.platform.android.volley.Response;
import com.ixnovio.platform.android.volley.VolleyError;
import com.ixnovio.platform.android.volley.toolbox.ImageLoader;
import com.ixnovio.platform.android.volley.toolbox.Volley;
import com.ixnovio.platform.dashboard.activity.KNPlatformDashboardActivity;
import com.ixnovio.platform.dashboard.activity.KNPlatformDashboardActivity.PAGE;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.PreferenceUtils;
import com.ixnovio.platform.helper.http.CustomVolleyRequest;
import com.ixnovio.platform.helper.ui.CustomImageListener;
import com.ixnovio.platform.helper.ui.LruImageCache;
import com.ixnovio.platform.helper.ui.UIUtils;
import com.ixnovio.platform.resource.KNPlatformResource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Kick9PlantformFloatMenu {
	private static final String TAG = "Dashboard_FloatMenu";
	/**
	 * Inner view of the button popup; the fling and tap animations move its x inside the popup
	 * rather than moving the popup itself.
	 */
	private static RelativeLayout dashboardButton;
	/**
	 * Popup holding the floating button; hideDashboardButton dismisses it and sets it to null so
	 * that buildMenubar creates a new one.
	 */
	public static PopupWindow popupWin;
	/**
	 * Popup holding the expanded strip; it is shown at the button's origin and dismissed by
	 * MainHandler or hideDashboardButton.
	 */
	private static PopupWindow popupWinSpread;
	/**
	 * Top-left screen position of the button popup in pixels, updated while dragging and saved to
	 * preferences on release and on tap.
	 */
	private static int mCurrentX = 0;
	private static int mCurrentY = 0;
	private static GestureDetector mGestureDetector;
	/**
	 * Button width in pixels, 81 design units times scale_h, used as the margin when clamping x
	 * against the right screen edge.
	 */
	private static int size = 0;
	/**
	 * Horizontal row that holds the menu items; its 1257-unit width and background are set only
	 * when it is first created, and later builds just clear it.
	 */
	private static LinearLayout container;
	private static LinearLayout base;
	/**
	 * Content of the strip popup, holding a copy of the button plus the strip; it is reused across
	 * openings.
	 */
	private static RelativeLayout spreadFrame;
	/**
	 * The part that slides; collapsing animates its x away, and MainHandler later puts it back at
	 * 0.
	 */
	private static RelativeLayout spreadLayout;
	/**
	 * Width in pixels of the strip popup, including room for the button copy.
	 */
	private static int spreadFrame_width = 0;
	private static int spread_width = 0;
	private static int spread_height = 0;
	/**
	 * Zero or negative padding that lets the 1257-unit container overhang a shorter strip.
	 */
	private static int padding = 0;
	private static int screenWidth;
	private static int screenHeight;

	/**
	 * Pixels per design unit along the longer screen side, from a 1334 by 750 layout; scale_h is
	 * the same measure along the shorter side.
	 */
	private static float scale_w;
	private static float scale_h;

	/**
	 * True while the button is tucked mostly off-screen after a fling; dragging is ignored then,
	 * and a tap or fling brings the button back.
	 */
	private static boolean menuHideFlag = false;
	/**
	 * Side of the screen the button is on, taken from which half of the screen the last touch was
	 * on; it decides which way the strip opens.
	 */
	private static boolean isLeft = true;
	/**
	 * Menu entries from the cache or the server; an empty list makes the strip show only a HOME
	 * item.
	 */
	private static List<MenuBarModel> models = new ArrayList<MenuBarModel>();

	/**
	 * Badge at the button's top-right corner for pending events, shown as a static or an animated
	 * drawable depending on the event status preferences.
	 */
	private static ImageView dashboardEventNum;

	private static HorizontalScrollView scroll;

	private static final int MSG_HIDE = 1;
	/**
	 * Created at class load with Handler's no-argument constructor, so it posts to the looper of
	 * the thread that first initializes this class.
	 */
	@SuppressLint("HandlerLeak")
	private static MainHandler mHandler = new MainHandler();

	/**
	 * Marks the menu as shown, refreshes the item list and builds the button; a second call while
	 * the button is showing only refreshes the list.
	 */
	public static void showDashboardButton() {
		PreferenceUtils.saveInt(KNPlatform.getInstance().getRootActivity(), "menushow", 1);
		initModels();
		buildMenubar();
	}

	private static void buildMenubar() {

		// Keeps a second button popup from stacking over one already on screen.
		if (popupWin == null || !popupWin.isShowing()) {

			// A freshly built button sits at x 0, so the tucked flag is cleared along with it.
			menuHideFlag = false;
			
			final Activity activity = KNPlatform.getInstance().getRootActivity();
			// Built with the current root activity each time the button is built.
			mGestureDetector = new GestureDetector(activity, onGestureListener);

			DisplayMetrics dm = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			screenWidth = dm.widthPixels;
			screenHeight = dm.heightPixels;

			// The longer screen side maps to 1334 units and the shorter to 750 in either
			// orientation; on a 1080 by 1920 portrait screen scale_w is 1920/1334 ≈ 1.44 and
			// scale_h is 1080/750 = 1.44.
			if (dm.heightPixels < dm.widthPixels){
				scale_w = (float) screenWidth / 1334.0F;
				scale_h = (float) screenHeight / 750.0F;
			}else{
				scale_w = (float) screenHeight / 1334.0F;
				scale_h = (float) screenWidth / 750.0F;
			}

			// At scale_h 1.44 this is (int) 116.64 = 116 pixels.
			size = (int) (81 * scale_h);

			final RelativeLayout fround = new RelativeLayout(activity);

			// The outer frame is 6 units wider than the 81-unit button, so the event badge,
			// aligned to the frame's right edge, can sit beside the icon.
			LayoutParams params = new LayoutParams((int) (87 * scale_h), (int) (96 * scale_h));
			fround.setLayoutParams(params);

			dashboardButton = new RelativeLayout(activity);
			LayoutParams dashParams = new LayoutParams((int) (81 * scale_h), (int) (96 * scale_h));
			dashParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			dashboardButton.setLayoutParams(dashParams);

			int id = KNPlatformResource.getInstance().getDrawableResourceId(activity, "new_k9_dashboard_button_icon");
			dashboardButton.setBackgroundResource(id);
			
			fround.addView(dashboardButton);
			
			dashboardEventNum = new ImageView(activity);
			// The badge appears when the two stored event counts sum above zero; if either status
			// is 1 it shows an animated drawable, otherwise a static one.
			int eventNum = PreferenceUtils.loadInt(activity, "cseventnum", 0) + PreferenceUtils.loadInt(activity, "activityeventnum", 0);
			KLog.d(TAG, "eventNum=" + eventNum);
			KLog.d(TAG, "cs eventTag=" + PreferenceUtils.loadString(activity, "cseventtag", "-1"));
			KLog.d(TAG, "cs eventStatus=" + PreferenceUtils.loadInt(activity, "cseventstatus", 0));
			KLog.d(TAG, "activity eventTag=" + PreferenceUtils.loadString(activity, "activityeventtag", "-1"));
			KLog.d(TAG, "activity eventStatus=" + PreferenceUtils.loadInt(activity, "activityeventstatus", 0));
			if(eventNum > 0){
				dashboardEventNum.setVisibility(View.VISIBLE);
				if(PreferenceUtils.loadInt(activity, "cseventstatus", 0) != 1 && PreferenceUtils.loadInt(activity, "activityeventstatus", 0) != 1){
					dashboardEventNum.setImageResource(KNPlatformResource.getInstance().getDrawableResourceId(activity, "new_k9_dashboard_sel"));
				}else{
					dashboardEventNum.setImageResource(KNPlatformResource.getInstance().getDrawableResourceId(activity, "k9_menubar"));
					((AnimationDrawable)dashboardEventNum.getDrawable()).start();
				}
				
			}else{
				dashboardEventNum.setVisibility(View.INVISIBLE);
				// The instanceof check keeps the cast from failing when the badge holds no
				// animated drawable.
				if((PreferenceUtils.loadInt(activity, "cseventstatus", 0) == 1 || PreferenceUtils.loadInt(activity, "activityeventstatus", 0) == 1)
						&& dashboardEventNum.getDrawable() instanceof AnimationDrawable){
					((AnimationDrawable)dashboardEventNum.getDrawable()).stop();
				}
			}
			
  			RelativeLayout.LayoutParams dashboardEventNum_Params = new RelativeLayout.LayoutParams(
					(int)(16 * scale_h), (int)(16 * scale_h));
  			
           dashboardEventNum_Params.topMargin = (int)(17 * scale_h);
 			dashboardEventNum_Params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
 			
 			fround.addView(dashboardEventNum, dashboardEventNum_Params);

			// On release the current origin is saved so the next build restores it; every event is
			// then handed to the gesture detector, whose listener does the dragging and tapping.
			fround.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View arg0, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						
						KLog.d(TAG, "x=" + mCurrentX + ",y=" + mCurrentY);
						PreferenceUtils.saveInt(KNPlatform.getInstance().getRootActivity(), "menubarwidth", mCurrentX);
						PreferenceUtils.saveInt(KNPlatform.getInstance().getRootActivity(), "menubarheight", mCurrentY);
					}
					return mGestureDetector.onTouchEvent(event);
				}
			});
			try {
				mCurrentX = 0;
				mCurrentY = 0;
				// Sized to the outer frame so both the button and the badge fit.
				popupWin = new PopupWindow(fround, (int) (87 * scale_h), (int) (96 * scale_h));
				popupWin.setBackgroundDrawable(null);
				popupWin.setContentView(fround);

				// A stored -1 in either coordinate means no saved position, and the default is
				// then computed from two percentage strings.
				mCurrentX = PreferenceUtils.loadInt(activity, "menubarwidth", -1);
				mCurrentY = PreferenceUtils.loadInt(activity, "menubarheight", -1);

				if (mCurrentX == -1 || mCurrentY == -1) {
					double widthPercent = Double.parseDouble(KNPlatformResource.getInstance().getString(
							activity, "k9_menubar_width_offset_percent"));
					double heightPercent = Double.parseDouble(KNPlatformResource.getInstance().getString(
							activity, "k9_menubar_height_offset_percent"));

					// Percentages are clamped to 0..100 so the default position keeps the button
					// on screen.
					if (widthPercent > 100)
						widthPercent = 100;
					else if (widthPercent < 0) {
						widthPercent = 0;
					}

					if (heightPercent > 100)
						heightPercent = 100;
					else if (heightPercent < 0) {
						heightPercent = 0;
					}

					// Percent of the free space: on a 1920 by 1080 landscape screen at scale_h
					// 1.44, a width offset of 50 gives (1920 - 116) * 50 / 100 = 902.
					mCurrentX = (int) ((screenWidth - (int) (81 * scale_h)) * widthPercent / 100);
					mCurrentY = (int) ((screenHeight - (int) (96 * scale_h)) * heightPercent / 100);
				}
				popupWin.showAtLocation(activity.getWindow().getDecorView(), Gravity.TOP | Gravity.LEFT, mCurrentX, mCurrentY);
			} catch (Exception e) {
				e.printStackTrace();
				mCurrentX = 0;
				mCurrentY = 0;
				popupWin.showAtLocation(activity.getWindow().getDecorView(), Gravity.TOP | Gravity.LEFT, mCurrentX, mCurrentY);
			}

		}

	}

	/**
	 * Builds and shows the strip popup next to the button, skipping the work while one is already
	 * showing.
	 */
	@SuppressWarnings("deprecation")
	private static void showDashboardSpreadButton(boolean isLeft) {
		Activity activity = KNPlatform.getInstance().getRootActivity();
		if (popupWinSpread == null || !popupWinSpread.isShowing()) {

			// With no menu models the strip falls back to a single HOME entry.
			if (models.size() > 0)
				reBuildSpread(isLeft);
			else
				buildBasicSpread(isLeft);

			try {

				// Same height as the button, so the button copy inside lines up with the real one.
				popupWinSpread = new PopupWindow(spreadFrame, spreadFrame_width, (int) (96 * scale_h));
				popupWinSpread.setBackgroundDrawable(null);
				popupWinSpread.setContentView(spreadFrame);
				// Shown at the button's origin, then moved on the right-hand side so that the
				// frame's right edge meets the button's right edge.
				popupWinSpread.showAtLocation(activity.getWindow().getDecorView(), Gravity.TOP | Gravity.LEFT,
						mCurrentX, mCurrentY);

				if (isLeft) {
					// Passing -1 for width and height keeps the popup's current size.
					popupWinSpread.update(mCurrentX, mCurrentY, -1, -1);
				} else {
					// For example, with mCurrentX 1804, a 420-pixel frame and a 116-pixel button,
					// the popup moves to x 1804 - 420 + 116 = 1500.
					popupWinSpread.update(mCurrentX - spreadFrame_width + (int) (81 * scale_h), mCurrentY, -1, -1);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Lays out the fallback strip with one HOME item, using the same view tree and sizing rules
	 * that reBuildSpread uses for one item.
	 */
	private static void buildBasicSpread(boolean isLeft) {
		Activity activity = KNPlatform.getInstance().getRootActivity();

		int num = 1;
		int item_width = 99;

		// These are reBuildSpread's formulas for one item: 99 + 40 = 139 units wide, padding 139 -
		// 1257 = -1118, and a frame of 99 + 81 = 180 units.
		spread_width = (int) (139 * scale_w);
		spread_height = (int) (85 * scale_h);
		padding = (int) (-1118 * scale_w);
		spreadFrame_width = (int) (180 * scale_w);

		// The shared views are reused across openings, so children left from the previous build
		// are cleared first.
		if (spreadFrame == null) {
			spreadFrame = new RelativeLayout(activity);
			LayoutParams params = new LayoutParams(spreadFrame_width, (int) (96 * scale_h));
			spreadFrame.setLayoutParams(params);
		} else {
			spreadFrame.removeAllViews();
		}

		// A copy of the floating button drawn inside the strip on the side it opened from;
		// clicking it closes the strip.
		RelativeLayout dashboardButton = new RelativeLayout(activity);
		LayoutParams dashParams = new LayoutParams((int) (81 * scale_h), (int) (96 * scale_h));
		if (isLeft)
			dashParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		else
			dashParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		dashboardButton.setLayoutParams(dashParams);

		int id = KNPlatformResource.getInstance().getDrawableResourceId(activity, "new_k9_dashboard_button_icon");
		dashboardButton.setBackgroundResource(id);

		if (base == null) {
			base = new LinearLayout(activity);
		} else {
			base.removeAllViews();
		}

		RelativeLayout.LayoutParams baseParams = new RelativeLayout.LayoutParams(spread_width, (int) (96 * scale_h));
		// The strip sits on the side away from the button with a 40-unit gap, leaving room for the
		// button copy.
		if (isLeft) {
			baseParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			baseParams.leftMargin = (int) (40 * scale_w);
		} else {
			baseParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			baseParams.rightMargin = (int) (40 * scale_w);
		}
		base.setLayoutParams(baseParams);

		spreadFrame.addView(base);

		// Added after base so the button copy is drawn above the strip.
		spreadFrame.addView(dashboardButton);

		dashboardButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Slides the strip toward the button side over 280 ms; MSG_HIDE 320 ms later,
				// after the slide has ended, dismisses the popup.
				if (isLeft) {
					ObjectAnimator anim3 = ObjectAnimator.ofFloat(spreadLayout, "x", 0f, -spread_width);
					anim3.setDuration(280);
					AnimatorSet animSet = new AnimatorSet();
					animSet.play(anim3);
					animSet.start();
				} else {
					ObjectAnimator anim3 = ObjectAnimator.ofFloat(spreadLayout, "x", 0f, spread_width);
					anim3.setDuration(280);
					AnimatorSet animSet = new AnimatorSet();
					animSet.play(anim3);
					animSet.start();
				}

				Message msg = new Message();
				msg.what = MSG_HIDE;
				mHandler.sendEmptyMessageDelayed(msg.what, 320);
			}
		});

		if (spreadLayout == null) {
			spreadLayout = new RelativeLayout(activity);
		} else {
			spreadLayout.removeAllViews();
		}

		RelativeLayout.LayoutParams spreadParams = new RelativeLayout.LayoutParams(spread_width, (int) (96 * scale_h));

		// Padding on the button side is negative, so the wide container overhangs the strip while
		// its items, placed at one end by the gravity set below, fall inside the visible width.
		if (isLeft) {
			spreadParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			spreadLayout.setLayoutParams(spreadParams);
			spreadLayout.setPadding(padding, 0, 0, 0);
		} else {
			spreadParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			spreadLayout.setLayoutParams(spreadParams);
			spreadLayout.setPadding(0, 0, padding, 0);
		}

		base.addView(spreadLayout);

		// Created once with its fixed width and background; later builds only clear it.
		if (container == null) {
			container = new LinearLayout(activity);
			container.setOrientation(LinearLayout.HORIZONTAL);

			RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(
					(int) (1257 * scale_w), spread_height);
			containerParams.addRule(RelativeLayout.CENTER_VERTICAL);
			container.setLayoutParams(containerParams);

			container.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(activity,
					"new_k9_dashboard_spread_bg"));
		} else {
			container.removeAllViews();
		}

		if (isLeft)
			container.setGravity(Gravity.RIGHT);
		else
			container.setGravity(Gravity.LEFT);

		spreadLayout.addView(container);

		RelativeLayout[] arry_image = new RelativeLayout[num];

		final int title_text_size = (int) (UIUtils.NEW_TEXT_SIZE_18 * scale_w);

		for (int i = 0; i < num; i++) {

			arry_image[i] = new RelativeLayout(activity);
			arry_image[i].setId(2000 + i);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (item_width * scale_w),
					spread_height);

			ImageView icon = new ImageView(activity);

			icon.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(activity,
					"new_k9_menubar_home"));
			RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams((int) (48 * scale_w),
					(int) (42 * scale_h));
			iconParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			iconParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			iconParams.bottomMargin = (int) (30 * scale_h);
			arry_image[i].addView(icon, iconParams);

			TextView title = new TextView(activity);
			title.setGravity(Gravity.CENTER);
			title.setTextColor(UIUtils.MENU_BAR_COLOR);
			title.setTextSize(TypedValue.COMPLEX_UNIT_PX, title_text_size);
			title.setText("HOME");
			RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			textParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			textParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			textParams.bottomMargin = (int) (10 * scale_h);
			arry_image[i].addView(title, textParams);

			ImageView line = new ImageView(activity);
			line.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(activity,
					"new_k9_menubar_line"));
			RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams((int) (2 * scale_w),
					(int) (83 * scale_h));
			lineParams.addRule(RelativeLayout.CENTER_VERTICAL);
			lineParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			arry_image[i].addView(line, lineParams);

			container.addView(arry_image[i], params);

			// The HOME item opens the dashboard activity at the HOME page ordinal, with no enter
			// animation and a fade resource as the exit animation.
			arry_image[i].setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Activity activity = KNPlatform.getInstance().getRootActivity();
					Intent intent = new Intent(activity, KNPlatformDashboardActivity.class);
					intent.putExtra("page", PAGE.HOME.ordinal());
					activity.startActivity(intent);
					activity.overridePendingTransition(0, KNPlatformResource.getInstance()
							.getAnimationResourceId(activity, "new_k9_back_game_fadein"));
				}
			});
		}

	}

	/**
	 * Lays out the strip for the current models and fits it to the space between the button and
	 * the screen edge, switching to a horizontal scroll view when it does not fit.
	 */
	private static void reBuildSpread(boolean isLeft) {
		Activity activity = KNPlatform.getInstance().getRootActivity();

		int num = models.size();
		int item_width = 99;

		// Width in design units: 99 per item plus the 40-unit gap beside the button, so 5 items
		// give 535.
		int sum = num * item_width + 40;

		// Below the 1257-unit container width the strip shrinks to fit and the padding takes the
		// difference, 535 - 1257 = -722 units for 5 items; 13 items give 1327, so the strip is
		// capped at 1257 with no padding.
		if (sum < 1257) {
			spread_width = (int) ((sum) * scale_w);
			spread_height = (int) (85 * scale_h);
			padding = (int) ((sum - 1257) * scale_w);
		} else {
			spread_width = (int) (1257 * scale_w);
			spread_height = (int) (85 * scale_h);
			padding = 0;
		}

		if (spreadFrame == null) {
			spreadFrame = new RelativeLayout(activity);
		} else {
			spreadFrame.removeAllViews();
		}

		// Pixels free in the opening direction: from the button's left edge to the right screen
		// edge on the left side, or from the left screen edge to the button's right edge on the
		// right side.
		int left_with = 0;
		if (isLeft) {
			left_with = screenWidth - mCurrentX;
		} else {
			left_with = mCurrentX + (int) (81 * scale_h);
		}

		int scrool_with = 0;

		// The full frame needs the strip plus 41 units, num * 99 + 81 in all. On a 1920-pixel
		// screen (scale_w ≈ 1.439) with 5 items and mCurrentX 1500 on the left side, 420 pixels
		// are free against (int)(770 + 59.0) = 829, so the scroll view gets 420 - 57 = 363 pixels
		// and the frame gets 420.
		if (left_with > (int) (spread_width + 41 * scale_w)) {
			scrool_with = 0;
			spreadFrame_width = (int) ((num * item_width + 81) * scale_w);

			LayoutParams params = new LayoutParams(spreadFrame_width, (int) (96 * scale_h));
			spreadFrame.setLayoutParams(params);

		} else {
			scrool_with = left_with - (int) (40 * scale_w);
			spreadFrame_width = left_with;

			LayoutParams params = new LayoutParams(spreadFrame_width, (int) (96 * scale_h));
			spreadFrame.setLayoutParams(params);
		}

		RelativeLayout dashboardButton = new RelativeLayout(activity);
		LayoutParams dashParams = new LayoutParams((int) (81 * scale_h), (int) (96 * scale_h));
		if (isLeft)
			dashParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		else
			dashParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		dashboardButton.setLayoutParams(dashParams);

		int id = KNPlatformResource.getInstance().getDrawableResourceId(activity, "new_k9_dashboard_button_icon");
		dashboardButton.setBackgroundResource(id);

		if (base == null) {
			base = new LinearLayout(activity);
		} else {
			base.removeAllViews();
		}

		RelativeLayout.LayoutParams baseParams = new RelativeLayout.LayoutParams(spread_width, (int) (96 * scale_h));

		// The scroll view is reused too, and it is placed in the frame only when scrolling is
		// needed.
		if (scroll == null) {
			scroll = new HorizontalScrollView(activity);
		} else {
			scroll.removeAllViews();
		}

		// When scrolling, base lives inside the scroll view, which takes the 40-unit gap on the
		// button side, and an arrow marks that more items lie beyond.
		if (scrool_with > 0) {

			RelativeLayout.LayoutParams scrollParams = new RelativeLayout.LayoutParams(scrool_with,
					LayoutParams.WRAP_CONTENT);

			if (isLeft) {
				scrollParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				scrollParams.leftMargin = (int) (40 * scale_w);
			} else {
				scrollParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				scrollParams.rightMargin = (int) (40 * scale_w);
			}

			final ImageView arrow = new ImageView(activity);
			arrow.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(activity,
					"new_k9_menu_icon_scroll_arrow"));
			RelativeLayout.LayoutParams arrowParam = new RelativeLayout.LayoutParams((int) (13 * scale_h),
					(int) (18 * scale_h));
			arrowParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			arrowParam.addRule(RelativeLayout.CENTER_VERTICAL);
			arrow.setLayoutParams(arrowParam);

			RelativeLayout layout = new RelativeLayout(activity);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(scrool_with,
					LayoutParams.WRAP_CONTENT);
			layout.setLayoutParams(layoutParams);

			scroll.setHorizontalScrollBarEnabled(false);
			scroll.setHorizontalFadingEdgeEnabled(false);

			scroll.setLayoutParams(scrollParams);

			base.setLayoutParams(baseParams);

			// During a drag the arrow hides once the visible right edge comes within 2 pixels of
			// the content's measured width; returning false leaves the scrolling itself to the
			// scroll view.
			scroll.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_MOVE:
						View view = ((HorizontalScrollView) v).getChildAt(0);
						if (view.getMeasuredWidth() <= v.getScrollX() + v.getWidth() + 2)
							arrow.setVisibility(View.INVISIBLE);
						else
							arrow.setVisibility(View.VISIBLE);
						break;
					default:
						break;
					}

					return false;
				}
			});

			scroll.addView(base);

			spreadFrame.addView(scroll);
			spreadFrame.addView(arrow);

		} else {
			if (isLeft) {
				baseParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				baseParams.leftMargin = (int) (40 * scale_w);
			} else {
				baseParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				baseParams.rightMargin = (int) (40 * scale_w);
			}
			base.setLayoutParams(baseParams);
			spreadFrame.addView(base);
		}

		// Added last so the button copy is drawn above the strip or the scroll view.
		spreadFrame.addView(dashboardButton);

		dashboardButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same slide and delayed MSG_HIDE as the fallback strip's button copy.
				if (isLeft) {
					ObjectAnimator anim3 = ObjectAnimator.ofFloat(spreadLayout, "x", 0f, -spread_width);
					anim3.setDuration(280);
					AnimatorSet animSet = new AnimatorSet();
					animSet.play(anim3);
					animSet.start();
				} else {
					ObjectAnimator anim3 = ObjectAnimator.ofFloat(spreadLayout, "x", 0f, spread_width);
					anim3.setDuration(280);
					AnimatorSet animSet = new AnimatorSet();
					animSet.play(anim3);
					animSet.start();
				}

				Message msg = new Message();
				msg.what = MSG_HIDE;
				mHandler.sendEmptyMessageDelayed(msg.what, 320);
			}
		});

		if (spreadLayout == null) {
			spreadLayout = new RelativeLayout(activity);
		} else {
			spreadLayout.removeAllViews();
		}

		RelativeLayout.LayoutParams spreadParams = new RelativeLayout.LayoutParams(spread_width, (int) (96 * scale_h));

		if (isLeft) {
			spreadParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			spreadLayout.setLayoutParams(spreadParams);
			spreadLayout.setPadding(padding, 0, 0, 0);
		} else {
			spreadParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			spreadLayout.setLayoutParams(spreadParams);
			spreadLayout.setPadding(0, 0, padding, 0);
		}

		base.addView(spreadLayout);

		if (container == null) {
			container = new LinearLayout(activity);
			container.setOrientation(LinearLayout.HORIZONTAL);
			RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(
					(int) (1257 * scale_w), spread_height);
			containerParams.addRule(RelativeLayout.CENTER_VERTICAL);
			container.setLayoutParams(containerParams);
			container.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(activity,
					"new_k9_dashboard_spread_bg"));
		} else {
			container.removeAllViews();
		}

		if (isLeft)
			container.setGravity(Gravity.RIGHT);
		else
			container.setGravity(Gravity.LEFT);

		spreadLayout.addView(container);

		RelativeLayout[] arry_image = new RelativeLayout[num];
		ImageLoader loader;
		// Icons are fetched through the library's shared request queue, with an image loader
		// backed by LruImageCache.
		RequestQueue mQueue = Volley.getInstance().getRequestQueue(KNPlatform.getInstance().getRootActivity());
		loader = new ImageLoader(mQueue,LruImageCache.getInstance());
		
		final int title_text_size = (int) (UIUtils.NEW_TEXT_SIZE_18 * scale_w);

		for (int i = 0; i < num; i++) {
			arry_image[i] = new RelativeLayout(activity);
			arry_image[i].setId(2000 + i);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (item_width * scale_w),
					spread_height);

			ImageView icon = new ImageView(activity);
			RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams((int) (48* scale_h),
					(int) (42 * scale_h));
			iconParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			iconParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			iconParams.bottomMargin = (int) (30 * scale_h);
			arry_image[i].addView(icon, iconParams);
			
			// Only items with a non-empty icon address get a request; the listener receives the
			// icon view and the same fallback drawable id in two argument positions.
			if (!TextUtils.isEmpty(models.get(i).getIcon())) {
				CustomImageListener listener = new CustomImageListener(icon,
						KNPlatformResource.getInstance().getDrawableResourceId(activity, "new_k9_menubar_faq"),
						KNPlatformResource.getInstance().getDrawableResourceId(activity, "new_k9_menubar_faq"),
						2);
				loader.get(models.get(i).getIcon(),	listener,(int) (48 * scale_w), (int) (42 * scale_h));
			}

			TextView title = new TextView(activity);
			title.setGravity(Gravity.CENTER);
			title.setTextColor(UIUtils.MENU_BAR_COLOR);
			title.setTextSize(TypedValue.COMPLEX_UNIT_PX, title_text_size);
			title.setText(models.get(i).getText());
			RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			textParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			textParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			textParams.bottomMargin = (int) (10 * scale_h);
			arry_image[i].addView(title, textParams);
			
			ImageView line = new ImageView(activity);
			line.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(activity,
					"new_k9_menubar_line"));
			RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams((int) (2 * scale_w),
					(int) (83 * scale_h));
			lineParams.addRule(RelativeLayout.CENTER_VERTICAL);
			lineParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			arry_image[i].addView(line, lineParams);
			
			
			//split CS and activity Tag from persistence data to see the event data is the same or not
			String csEventTag=PreferenceUtils.loadString(activity, "cseventtag", "-1");
			// A missing tag string defaults to "-1", which splits to that single entry; the cs and
			// activity tags are merged into one list.
			String activityEventTag=PreferenceUtils.loadString(activity, "activityeventtag", "-1");
			String[] csEvents = csEventTag.split(";");
			String[] activityEvents = activityEventTag.split(";");
			ArrayList<String> events = new ArrayList<String>();
			for (int j = 0; j < csEvents.length; j++) {
				events.add(csEvents[j]);
			}
			for (int j = 0; j < activityEvents.length; j++) {
				events.add(activityEvents[j]);
			}

			//find the same event tag and show event status icon on it 
			for (String split: events) {
				KLog.d(TAG, "split="+split);
				// A badge goes on this item when its numeric tag, as a string, appears among the
				// merged tags; it animates when either stored status is 1.
				if(events.contains(String.valueOf(models.get(i).getTag()))){
					ImageView dashboardEvent = new ImageView(activity);
					if(PreferenceUtils.loadInt(activity, "cseventstatus", 0) != 1 && PreferenceUtils.loadInt(activity, "activityeventstatus", 0) != 1){
						dashboardEvent.setImageResource(KNPlatformResource.getInstance().getDrawableResourceId(activity, "new_k9_dashboard_sel"));
					}else{
						dashboardEvent.setImageResource(KNPlatformResource.getInstance().getDrawableResourceId(activity, "k9_menubar"));
						((AnimationDrawable)dashboardEvent.getDrawable()).start();
					}
					RelativeLayout.LayoutParams dashboardEvent_Params = new RelativeLayout.LayoutParams(
							(int)(16 * scale_h), (int)(16 * scale_h));
		   			
					dashboardEvent_Params.topMargin = (int)(10 * scale_h);
					dashboardEvent_Params.rightMargin = (int)(10 * scale_h);
		 			dashboardEvent_Params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		 			
		 			arry_image[i].addView(dashboardEvent, dashboardEvent_Params);
				}
			}

			container.addView(arry_image[i], params);
			// Tags 1 to 9 select a dashboard page by enum ordinal, and any other tag opens HOME.
			final int tag = models.get(i).getTag();
			arry_image[i].setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Activity activity = KNPlatform.getInstance().getRootActivity();
					Intent intent = new Intent(activity, KNPlatformDashboardActivity.class);
					switch (tag) {
					case 1:
						intent.putExtra("page", PAGE.HOME.ordinal());
						break;
					case 2:
						intent.putExtra("page", PAGE.FORUM.ordinal());
						break;
					case 3:
						intent.putExtra("page", PAGE.PROFILE.ordinal());
						break;
					case 4:
						intent.putExtra("page", PAGE.GAMES.ordinal());
						break;
					case 5:
						intent.putExtra("page", PAGE.TOOLSET.ordinal());
						break;
					case 6:
						intent.putExtra("page", PAGE.FAQ.ordinal());
						break;
					case 7:
						intent.putExtra("page", PAGE.COMMUNITY.ordinal());
						break;
					case 8:
						intent.putExtra("page", PAGE.NOTIFICATION.ordinal());
						break;
					case 9:
						intent.putExtra("page", PAGE.CHATROOM.ordinal());
						break;
					default:
						intent.putExtra("page", PAGE.HOME.ordinal());
						break;
					}
					activity.startActivity(intent);
					activity.overridePendingTransition(0, KNPlatformResource.getInstance().getAnimationResourceId(activity, "new_k9_back_game_fadein"));
				}
			});

		}

	}

	private static String localMenuResponse;
	/**
	 * Starts from an empty list and fills it synchronously from the cache, then requests a fresh
	 * list whose answer arrives later on the response callback.
	 */
	private static void initModels() {
		models = new ArrayList<MenuBarModel>();
		loadCache();
		getMenuList();
	
	}
	
	/**
	 * Reads the last accepted server response, stored under the request path as its key; a cache
	 * that fails to parse or is rejected leaves models empty, and the raw string is kept so the
	 * callback can compare against it.
	 */
	private static void loadCache() {
		localMenuResponse = PreferenceUtils.loadString(KNPlatform.getInstance().getRootActivity(), new MenuBarRequestModel().getPath(), "");
		if (!TextUtils.isEmpty(localMenuResponse)) {
			try {
				JSONObject localResponse = new JSONObject(localMenuResponse);
				List<MenuBarModel> data = parseMenuBarResponse(localResponse);
				
				if (data != null) {
					models = data;
				}
			} catch (JSONException e) {
				e.printStackTrace();

			}
		}
		
	}

	/**
	 * Sends the menu request with the stored user id and login token; errors are only logged,
	 * which leaves the cached models in place.
	 */
	private static void getMenuList() {
		final Activity activity = KNPlatform.getInstance().getRootActivity();
		MenuBarRequestModel model = new MenuBarRequestModel();
		model.setBasicParams();
		String uid = PreferenceUtils.loadString(activity, "user_id", "");
		String token = PreferenceUtils.loadString(activity, "login_token", "");
		model.setUserid(uid);
		model.setToken(token);
		KLog.d(TAG, model.getPath());

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				KLog.w(TAG, error.toString());
				error.printStackTrace();
			}
		};

		Map<String, String> params = new HashMap<String, String>();
		CustomVolleyRequest request = new CustomVolleyRequest(model.toUrl(), params,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						KLog.d(TAG, response.toString());
						//Only update when the response differs from the cached one
						if(!localMenuResponse.equals(response.toString())){
							
							int error = response.optInt("error");
							// Error codes 1 to 19 are only logged; any other code goes to the
							// parser, which accepts only 0.
							if (error > 0 && error < 20) {
								String msg = response.optString("msg");
								KLog.d(TAG,"error :"+error);
								KLog.d(TAG,"error msg:"+msg);
							} else {
								// For a valid list the response is cached and the shared list is
								// refilled in place, so the next strip built shows the new items;
								// a strip already open is not rebuilt.
								List<MenuBarModel> data = parseMenuBarResponse(response);
								if (data != null) {
									PreferenceUtils.saveString(activity, new MenuBarRequestModel().getPath(),
											response.toString());
									localMenuResponse = response.toString();
									models.clear();
									models.addAll(data);
								}
							}
						}
					}
				
				}, errorListener);

		RequestQueue mQueue = Volley.getInstance().getRequestQueue(KNPlatform.getInstance().getRootActivity());
		mQueue.add(request);
		
	}

	/**
	 * Returns null unless the response has error 0 and a data array in which every entry has icon,
	 * text and tag; one incomplete entry or a JSON error rejects the whole list, while an empty
	 * array gives an empty list.
	 */
	private static List<MenuBarModel> parseMenuBarResponse(JSONObject response) {
		List<MenuBarModel> list = null;
		try {
			if (response.has("error") && response.optInt("error") == 0) {
				if (response.has("data")) {
					JSONArray data = response.getJSONArray("data");
					list = new ArrayList<MenuBarModel>();
					for (int i = 0; i < data.length(); i++) {
						JSONObject obj = data.getJSONObject(i);
						if (obj.has("icon") && obj.has("text") && obj.has("tag")) {
							MenuBarModel model = new MenuBarModel();
							// Empty text or icon is stored as an empty string; a tag that cannot
							// be read as an int makes getInt throw, and the list is rejected.
							model.setText(TextUtils.isEmpty(obj.getString("text"))?"":obj.getString("text"));
							model.setIcon(TextUtils.isEmpty(obj.getString("icon"))?"":obj.getString("icon"));
							model.setTag(obj.getInt("tag"));
							list.add(model);
						} else {
							list = null;
							break;
						}
					}
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
			list = null;
		}

		return list;
	}

	private static GestureDetector.OnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {

		private float mDx;
		private float mDy;
		// Horizontal moves of 10 pixels or less do not count as an edge fling; minVelocity 0
		// accepts any nonzero speed.
		private int verticalMinDistance = 10;
		private int minVelocity = 0;

		@Override
		public boolean onDown(MotionEvent event) {

			// Offset from the touch point to the popup origin, so a drag keeps the same grab
			// point; returning true lets the detector deliver the later scroll, fling and tap
			// callbacks.
			mDx = mCurrentX - event.getRawX();
			mDy = mCurrentY - event.getRawY();

			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

			// A fling while tucked slides the button back from 81 units out to 0 over 200 ms and
			// snaps the origin to the left edge, or to screenWidth - size on the right.
			if (menuHideFlag) {
				if (isLeft) {
					ObjectAnimator anim4 = ObjectAnimator.ofFloat(dashboardButton, "x", -81 * scale_w, 0);
					AnimatorSet animSet = new AnimatorSet();
					animSet.play(anim4);
					animSet.setDuration(200);
					animSet.start();
					mCurrentX = 0;
				} else {
					ObjectAnimator anim4 = ObjectAnimator.ofFloat(dashboardButton, "x", 81 * scale_w, 0);
					AnimatorSet animSet = new AnimatorSet();
					animSet.play(anim4);
					animSet.setDuration(200);
					animSet.start();
					mCurrentX = screenWidth - size;
				}

				menuHideFlag = false;
			} else {

				// A leftward fling that ends within one button width of the left edge tucks the
				// button: it moves 100 units out over 220 ms, back to -45 over 200 ms, then
				// settles at -55 over 100 ms, leaving part of it on screen.
				if (e1.getX() - e2.getX() > verticalMinDistance && Math.abs(velocityX) > minVelocity) {
					if (e2.getRawX() < size && !menuHideFlag) {
						ObjectAnimator anim3 = ObjectAnimator.ofFloat(dashboardButton, "x", 0, -100 * scale_w);
						anim3.setDuration(220);

						ObjectAnimator anim4 = ObjectAnimator.ofFloat(dashboardButton, "x", -45 * scale_w);
						anim4.setDuration(200);

						ObjectAnimator anim5 = ObjectAnimator.ofFloat(dashboardButton, "x", -55 * scale_w);
						anim5.setDuration(100);

						AnimatorSet animSet = new AnimatorSet();
						animSet.play(anim4).after(anim3);
						animSet.play(anim5).after(anim4);
						animSet.start();
						menuHideFlag = true;
						mCurrentX = 0;
					}
				} else if (e2.getX() - e1.getX() > verticalMinDistance && Math.abs(velocityX) > minVelocity
						&& e2.getRawX() > screenWidth - size) {
					// Mirror of the left case: a rightward fling ending within one button width of
					// the right edge tucks the button to +55 units and pins the origin to
					// screenWidth - size.
					if (!menuHideFlag) {
						ObjectAnimator anim3 = ObjectAnimator.ofFloat(dashboardButton, "x", 0, 100 * scale_w);
						anim3.setDuration(220);

						ObjectAnimator anim4 = ObjectAnimator.ofFloat(dashboardButton, "x", 45 * scale_w);
						anim4.setDuration(200);

						ObjectAnimator anim5 = ObjectAnimator.ofFloat(dashboardButton, "x", 55 * scale_w);
						anim5.setDuration(100);

						AnimatorSet animSet = new AnimatorSet();
						animSet.play(anim4).after(anim3);
						animSet.play(anim5).after(anim4);
						animSet.start();
						menuHideFlag = true;
						mCurrentX = screenWidth - size;
					}

				}
			}

			return true;

		}

		@Override
		public boolean onScroll(MotionEvent envent1, MotionEvent event, float distanceX, float distanceY) {

			// Drags are ignored while the button is tucked, and also while the strip is open so
			// that the strip stays attached to the button.
			if (!menuHideFlag) {

				if (popupWinSpread != null && popupWinSpread.isShowing()) {
				} else {
					mCurrentX = (int) (event.getRawX() + mDx);
					mCurrentY = (int) (event.getRawY() + mDy);
					// The side follows the finger's half of the screen, so a button dropped on the
					// right half opens its strip leftward.
					if (event.getRawX() > screenWidth / 2)
						isLeft = false;
					else
						isLeft = true;
					// x is clamped to 0..screenWidth - size, so a computed 1880 is pinned to 1804
					// on a 1920-pixel screen with a 116-pixel button; y is clamped only when x is
					// in range, to 0 at the top and to screenHeight once origin plus the touch's
					// in-view y passes the bottom.
					if (mCurrentX < 0) {
						mCurrentY = (int) (event.getRawY() + mDy);
						popupWin.update(0, mCurrentY, -1, -1);
						mCurrentX = 0;
					} else if (mCurrentX > screenWidth - size) {
						mCurrentY = (int) (event.getRawY() + mDy);

						popupWin.update(screenWidth - size, mCurrentY, -1, -1);

						mCurrentX = screenWidth - size;
					} else {
						if (mCurrentY < 0) {
							mCurrentX = (int) (event.getRawX() + mDx);
							popupWin.update(mCurrentX, 0, -1, -1);
							mCurrentY = 0;
						} else {
							if (mCurrentY + event.getY() > screenHeight) {
								mCurrentX = (int) (event.getRawX() + mDx);
								popupWin.update(mCurrentX, screenHeight, -1, -1);
								mCurrentY = screenHeight;
							} else {
								popupWin.update(mCurrentX, mCurrentY, -1, -1);
							}
						}
					}
				}

				return true;
			} else
				return true;

		}

		// A tap on a tucked button slides it back from the 55 units where the tuck ended;
		// otherwise the tap saves the position and opens or closes the strip.
		public boolean onSingleTapUp(MotionEvent envent) {

			// The side comes from the tap position, before it is used to decide which way to
			// untuck or open.
			if (envent.getRawX() > screenWidth / 2)
				isLeft = false;
			else
				isLeft = true;

			if (menuHideFlag) {
				if (isLeft) {

					ObjectAnimator anim4 = ObjectAnimator.ofFloat(dashboardButton, "x", -55 * scale_w, 0);
					AnimatorSet animSet = new AnimatorSet();
					animSet.play(anim4);
					animSet.setDuration(300);
					animSet.start();
					if (mCurrentX < 0)
						mCurrentX = 0;
					menuHideFlag = false;

				} else {
					ObjectAnimator anim4 = ObjectAnimator.ofFloat(dashboardButton, "x", 55 * scale_w, 0);
					AnimatorSet animSet = new AnimatorSet();
					animSet.play(anim4);
					animSet.setDuration(300);
					animSet.start();

					if (mCurrentX > screenWidth - size) {
						mCurrentX = screenWidth - size;
					}
					menuHideFlag = false;

				}
			} else {

				// Saved so the next build restores this position.
				PreferenceUtils.saveInt(KNPlatform.getInstance().getRootActivity(), "menubarwidth", mCurrentX);
				PreferenceUtils.saveInt(KNPlatform.getInstance().getRootActivity(), "menubarheight", mCurrentY);

				// An open strip is closed with the same slide and delayed MSG_HIDE as a click on
				// the button copy.
				if (popupWinSpread != null && popupWinSpread.isShowing()) {

					if (isLeft) {

						ObjectAnimator anim3 = ObjectAnimator.ofFloat(spreadLayout, "x", 0f, -spread_width);
						anim3.setDuration(280);

						AnimatorSet animSet = new AnimatorSet();
						animSet.play(anim3);
						animSet.start();
					} else {

						ObjectAnimator anim3 = ObjectAnimator.ofFloat(spreadLayout, "x", 0f, spread_width);
						anim3.setDuration(280);

						AnimatorSet animSet = new AnimatorSet();
						animSet.play(anim3);
						animSet.start();
					}

					Message msg = new Message();
					msg.what = MSG_HIDE;
					mHandler.sendEmptyMessageDelayed(msg.what, 320);
					
				} else {
					// The badge is hidden while the strip is open; MSG_HIDE shows it again on
					// close if events remain.
					dashboardEventNum.setVisibility(View.INVISIBLE);
					if((PreferenceUtils.loadInt(KNPlatform.getInstance().getRootActivity(), "cseventstatus", 0) == 1 || PreferenceUtils.loadInt(KNPlatform.getInstance().getRootActivity(), "activityeventstatus", 0) == 1)
							&& dashboardEventNum.getDrawable() instanceof AnimationDrawable){
						((AnimationDrawable)dashboardEventNum.getDrawable()).stop();
					}
					// Must run before the animation lines below, because on first use it is what
					// creates spreadLayout.
					showDashboardSpreadButton(isLeft);

					if (isLeft) {
						Animation animation = AnimationUtils.loadAnimation(KNPlatform.getInstance().getRootActivity(),
								KNPlatformResource.getInstance().getAnimationResourceId(KNPlatform.getInstance().getRootActivity(),	"new_k9_dashboard_fade_in_left_to_right"));
						spreadLayout.setAnimation(animation);
						animation.start();
					} else {
						Animation animation = AnimationUtils.loadAnimation(KNPlatform.getInstance().getRootActivity(),
								KNPlatformResource.getInstance().getAnimationResourceId(KNPlatform.getInstance().getRootActivity(), "new_k9_dashboard_fade_in_right_to_left"));
						spreadLayout.setAnimation(animation);
						animation.start();
					}
				}

			}

			return true;
		}
	};

	/**
	 * Records the menu as hidden and dismisses both popups, nulling them so the next
	 * showDashboardButton builds fresh ones; the reused layout views stay in their static fields.
	 */
	public static void hideDashboardButton() {
		PreferenceUtils.saveInt(KNPlatform.getInstance().getRootActivity(), "menushow", 0);

		if (popupWin != null && popupWin.isShowing()) {
			popupWin.dismiss();
			popupWin = null;

		}
		
		if (popupWinSpread != null && popupWinSpread.isShowing()) {
			popupWinSpread.dismiss();
			popupWinSpread = null;
		}

	}

	@SuppressLint("HandlerLeak")
	private static class MainHandler extends Handler {

		@SuppressLint("UseValueOf")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_HIDE:
				// Dismisses only while the strip is showing and the root activity exists and is
				// not finishing, restoring the badge first.
				if (popupWinSpread != null && popupWinSpread.isShowing() && KNPlatform.getInstance().getRootActivity() != null 
						&& !KNPlatform.getInstance().getRootActivity().isFinishing()) {
					
					int eventNum = PreferenceUtils.loadInt(KNPlatform.getInstance().getRootActivity(), "cseventnum", 0) + PreferenceUtils.loadInt(KNPlatform.getInstance().getRootActivity(), "activityeventnum", 0);
					if(eventNum > 0){
						dashboardEventNum.setVisibility(View.VISIBLE);
						if(PreferenceUtils.loadInt(KNPlatform.getInstance().getRootActivity(), "cseventstatus", 0) != 1 && PreferenceUtils.loadInt(KNPlatform.getInstance().getRootActivity(), "activityeventstatus", 0) != 1){
							dashboardEventNum.setImageResource(KNPlatformResource.getInstance().getDrawableResourceId(KNPlatform.getInstance().getRootActivity(), "new_k9_dashboard_sel"));
						}else{
							dashboardEventNum.setImageResource(KNPlatformResource.getInstance().getDrawableResourceId(KNPlatform.getInstance().getRootActivity(), "k9_menubar"));
							((AnimationDrawable)dashboardEventNum.getDrawable()).start();
						}
						
					}

					popupWinSpread.dismiss();

				}

				// Message 2 is posted whether or not anything was dismissed.
				Message sss = new Message();
				sss.what = 2;
				mHandler.sendEmptyMessageDelayed(sss.what, 100);

				break;
			// Puts spreadLayout back at x 0 with a 1 ms animation, so the reused view is not left
			// slid away when the strip next opens.
			case 2:
				if (isLeft) {
					ObjectAnimator anim3 = ObjectAnimator.ofFloat(spreadLayout, "x", -spread_width, 0);
					anim3.setDuration(1);
					AnimatorSet animSet = new AnimatorSet();
					animSet.play(anim3);
					animSet.start();

				} else {

					ObjectAnimator anim3 = ObjectAnimator.ofFloat(spreadLayout, "x", spread_width, 0);
					anim3.setDuration(1);

					AnimatorSet animSet = new AnimatorSet();
					animSet.play(anim3);
					animSet.start();
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}

}
