/*
 * Builds the on-screen card for one popular forum post from a HotThreadModel, creating plain
 * Android views in code. The constructor reads screen metrics from the dashboard activity once.
 * Each build method then turns design-space numbers into pixels by multiplying them by the width
 * or height scale and truncating to int. One of the two build methods must run before
 * getFrameBound, which otherwise returns null, and calling either again replaces the card with a
 * new view tree. Landscape places the author column to the left of the post text, while portrait
 * stacks an author header above the post body.
 */
package com.ixnovio.platform.dashboard.home;

import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnovio.platform.dashboard.activity.KNPlatformDashboardActivity;
import com.ixnovio.platform.dashboard.home.gif.Avata;
import com.ixnovio.platform.helper.ui.UIUtils;
import com.ixnovio.platform.resource.KNPlatformResource;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 流行热帖视图控件
 */
public class HotThreadView {

	private static final String TAG = "HomeView";
	/**
	 * Serves as the Context for every created view and as the source of layout metrics and
	 * drawable lookups.
	 */
	private KNPlatformDashboardActivity activity;
	/**
	 * frameBound is the outer vertical container returned by getFrameBound; frameBound_ is the
	 * inner row (landscape) or column (portrait) that holds the author and post sections.
	 */
	private LinearLayout frameBound, frameBound_;

	/**
	 * These convert design units to pixels: with scale_w 1.5, a 938-unit width becomes (int)(938 *
	 * 1.5) = 1407 px.
	 */
	private float scale_w;
	private float scale_h;
	/**
	 * This is the content width in pixels as reported by the activity; it is used unscaled for
	 * full-width dividers and portrait sections.
	 */
	private int width_;
	private boolean isLandscape;
	private HotThreadModel model;

	/**
	 * Snapshots the activity's metrics into fields. The build methods read these fields and do not
	 * query the activity again, so a new instance is needed to pick up different values.
	 */
	public HotThreadView(KNPlatformDashboardActivity acti,
			HotThreadModel model) {
		activity = acti;

		isLandscape = activity.isLandscape();
		width_ = activity.getContentWidth();

		scale_w = activity.getWidthScale();
		scale_h = activity.getHeightScale();
		this.model = model;

	}

	/**
	 * Returns null until createViewLandScape or createViewPortrait has run.
	 */
	public LinearLayout getFrameBound() {
		return frameBound;
	}

	/**
	 * Lays out a card of 938 x 278 units. The inner horizontal row is 220 units tall and holds the
	 * author column, a vertical divider of at least 1 px, and the post column. Below it sits a
	 * 2-unit horizontal divider as wide as the content area.
	 */
	public void createViewLandScape() {
		frameBound = new LinearLayout(activity);
		frameBound.setOrientation(LinearLayout.VERTICAL);
		// These alignment rules only take effect if frameBound is added to a RelativeLayout
		// parent.
		RelativeLayout.LayoutParams frameBoundParams = new RelativeLayout.LayoutParams(
				(int) (938 * scale_w), (int) (278 * scale_h));

		frameBoundParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

		frameBoundParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		frameBound.setLayoutParams(frameBoundParams);

		// frameBound_ keeps LinearLayout's default horizontal orientation, so its three children
		// sit side by side in the order they are added at the end of this method.
		frameBound_ = new LinearLayout(activity);

		LinearLayout.LayoutParams frameBound_Params = new LinearLayout.LayoutParams(
				(int) (938 * scale_w), (int) (220 * scale_h));

		frameBound_.setLayoutParams(frameBound_Params);

		View line = new View(activity);

		line.setBackgroundResource(KNPlatformResource.getInstance()
				.getDrawableResourceId(activity,
						"new_k9_dashboard_home_title_line"));

		RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(
				width_, (int) (2 * scale_h));

		// The row is added before the divider so the divider sits beneath it in the vertical
		// frameBound.
		frameBound.addView(frameBound_);
		frameBound.addView(line, lineParams);

		RelativeLayout relative_left = new RelativeLayout(activity);
		RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams(
				(int) (127 * scale_w), (int) (220 * scale_h));

		leftParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		leftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

		// The avatar component builds its own layout. Its root is taken out and given an id so
		// other views can be positioned relative to it.
		Avata avataView = new Avata(activity, model.getThumb(), model.getEffect());
		avataView.createView();
		RelativeLayout gifLayout = avataView.getFrameBound();

		// The id is assigned here because the name's BELOW rule reads gifLayout.getId() afterwards
		// and needs a real anchor.
		gifLayout.setId(9025);

		relative_left.addView(gifLayout);

		// Text sizes are applied in raw pixels, so landscape scales them by the width factor;
		// portrait uses the height factor instead.
		int txt_name_size = (int) (UIUtils.NEW_TEXT_SIZE_22 * scale_w);

		TextView name = new TextView(activity);
		name.setId(9027);
		name.setText(model.getNoteAuthor());
		name.setMaxLines(3);
		name.setGravity(Gravity.CENTER_HORIZONTAL);
		name.setTextColor(UIUtils.BINNER_NAME_TEXT_COLOR);
		name.setTextSize(9);
		name.setTextSize(TypedValue.COMPLEX_UNIT_PX, txt_name_size);

		// The name column is 82 width units wide and centered beneath the avatar, wrapping to at
		// most three lines.
		RelativeLayout.LayoutParams txtParams = new RelativeLayout.LayoutParams(
				(int) (82 * scale_w), LayoutParams.WRAP_CONTENT);
		txtParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

		txtParams.addRule(RelativeLayout.BELOW, gifLayout.getId());
		txtParams.topMargin = (int) (5 * scale_h);

		// Holds the rank badge icons in one horizontal strip below the name; it stays empty when
		// the model's total is not positive.
		LinearLayout starRelative = new LinearLayout(activity);
		starRelative.setOrientation(LinearLayout.HORIZONTAL);
		RelativeLayout.LayoutParams starRelativeParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		starRelativeParams.topMargin = (int) (5 * scale_h);
		starRelativeParams.addRule(RelativeLayout.BELOW, name.getId());
		starRelativeParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

		// Badges are added in a fixed order (crowns, suns, moons, stars), one icon per count. For
		// example, crown 1, sun 0, moon 2, star 3 gives six icons: crown, moon, moon, star, star,
		// star. Only the total gates this block, so a count of zero or less adds nothing.
		if (model.getTotal() > 0) {
			starRelative.removeAllViews();

			// A single params object is shared by every icon, making each a square of 19 height
			// units, e.g. 19 px at scale_h 1.0.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					(int) (19 * scale_h), (int) (19 * scale_h));
			params.addRule(RelativeLayout.CENTER_VERTICAL);

			int i = 0;

			if (model.getCrown() > 0) {
				for (i = 0; i < model.getCrown(); i++) {
					ImageView crown = new ImageView(activity);
					crown.setBackgroundResource(KNPlatformResource
							.getInstance()
							.getDrawableResourceId(
									activity,
									"new_k9_dashboard_profile_level_crown"));
					starRelative.addView(crown, params);
				}

			}
			if (model.getSun() > 0) {
				for (i = 0; i < model.getSun(); i++) {
					ImageView sun = new ImageView(activity);
					sun.setBackgroundResource(KNPlatformResource.getInstance()
							.getDrawableResourceId(activity,
									"new_k9_dashboard_profile_level_sun"));
					starRelative.addView(sun, params);
				}
			}
			if (model.getMoon() > 0) {
				for (i = 0; i < model.getMoon(); i++) {
					ImageView moon = new ImageView(activity);
					moon.setBackgroundResource(KNPlatformResource.getInstance()
							.getDrawableResourceId(activity,
									"new_k9_dashboard_profile_level_moon"));
					starRelative.addView(moon, params);
				}
			}
			if (model.getStar() > 0) {
				for (i = 0; i < model.getStar(); i++) {
					ImageView star = new ImageView(activity);
					star.setBackgroundResource(KNPlatformResource.getInstance()
							.getDrawableResourceId(activity,
									"new_k9_dashboard_profile_level_star"));
					starRelative.addView(star, params);
				}
			}
		}

		relative_left.addView(name, txtParams);
		relative_left.addView(starRelative, starRelativeParams);

		int txt_title_size = (int) (UIUtils.NEW_TEXT_SIZE_28 * scale_w);
		int txt_time_size = (int) (UIUtils.NEW_TEXT_SIZE_18 * scale_w);
		int txt_content_size = (int) (UIUtils.NEW_TEXT_SIZE_20 * scale_w);
		int txt_reply_size = (int) (UIUtils.NEW_TEXT_SIZE_18 * scale_w);

		// The post column is 775 width units wide and pinned to the top-right of the row; its
		// children chain downward through the ids set on each TextView.
		RelativeLayout relative_right = new RelativeLayout(activity);
		RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(
				(int) (775 * scale_w), (int) (220 * scale_h));

		rightParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		TextView note_title = new TextView(activity);

		// Ids 9021 to 9024 let later views anchor with BELOW and RIGHT_OF: time below title,
		// content below time, reply label below content, and reply count to the right of the
		// label.
		note_title.setId(9021);
		note_title.setText(model.getNoteTitle());
		note_title.setMaxLines(1);
		note_title.setGravity(Gravity.LEFT);
		note_title.setTextColor(UIUtils.BG_WHITE);
		note_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, txt_title_size);

		RelativeLayout.LayoutParams note_titleParams = new RelativeLayout.LayoutParams(
				(int) (775 * scale_w), LayoutParams.WRAP_CONTENT);
		note_titleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		note_titleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		note_titleParams.topMargin = (int) (15 * scale_h);
		note_titleParams.leftMargin = (int) (25 * scale_h);

		TextView note_time = new TextView(activity);

		note_time.setId(9022);
		note_time.setMaxLines(1);
		note_time.setGravity(Gravity.LEFT);
		note_time.setTextColor(UIUtils.BINNER_NOTE_TIME_COLOR);
		note_time.setTextSize(TypedValue.COMPLEX_UNIT_PX, txt_time_size);

		RelativeLayout.LayoutParams note_timeParams = new RelativeLayout.LayoutParams(
				(int) (775 * scale_w), LayoutParams.WRAP_CONTENT);
		note_timeParams.addRule(RelativeLayout.BELOW, note_title.getId());
		note_timeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		note_timeParams.topMargin = (int) (5 * scale_h);
		note_timeParams.leftMargin = (int) (25 * scale_h);

		// The note time is read as epoch seconds and multiplied by 1000 to get the milliseconds
		// Date expects, e.g. "86400" becomes 86400000. The date is formatted with the default
		// locale and time zone. A null or empty value leaves the field blank, while a non-numeric
		// string makes parseLong throw NumberFormatException.
		if (!TextUtils.isEmpty(model.getNoteTime())) {
			Long timestamp = Long.parseLong(model.getNoteTime()) * 1000;
			String date = new SimpleDateFormat("MM/dd/yyyy")
					.format(new Date(timestamp));
			note_time.setText(date);
		} else {
			note_time.setText("");
		}

		TextView note_content = new TextView(activity);

		note_content.setId(9023);
		note_content.setText(model.getNoteContent());
		// Content is cut after four lines and ends with an ellipsis.
		note_content.setMaxLines(4);
		note_content.setGravity(Gravity.LEFT);
		note_content.setEllipsize(TruncateAt.END);
		note_content.setTextColor(UIUtils.TXT_COLOR_HINT_GREY);
		// Each line gets 1.2 px of extra height on top of a 1.1 multiplier.
		note_content.setLineSpacing(1.2f, 1.1f);
		note_content.setTextSize(TypedValue.COMPLEX_UNIT_PX, txt_content_size);

		RelativeLayout.LayoutParams note_contentParams = new RelativeLayout.LayoutParams(
				(int) (775 * scale_w), LayoutParams.WRAP_CONTENT);
		note_contentParams.addRule(RelativeLayout.BELOW, note_time.getId());
		note_contentParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		note_contentParams.topMargin = (int) (5 * scale_h);
		note_contentParams.leftMargin = (int) (25 * scale_h);
		note_contentParams.rightMargin = (int) (35 * scale_w);

		TextView note_reply = new TextView(activity);

		note_reply.setId(9024);
		// This literal label is followed by the reply count, which is a separate view placed to
		// its right.
		note_reply.setText("reply:");
		note_reply.setMaxLines(1);
		note_reply.setGravity(Gravity.LEFT);
		note_reply.setTextColor(UIUtils.TXT_COLOR_HINT_GREY);
		note_reply.setTextSize(TypedValue.COMPLEX_UNIT_PX, txt_reply_size);

		RelativeLayout.LayoutParams note_replyParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		note_replyParams.addRule(RelativeLayout.BELOW, note_content.getId());
		note_replyParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		note_replyParams.topMargin = (int) (5 * scale_h);
		note_replyParams.leftMargin = (int) (25 * scale_h);

		// This view has no id because nothing is positioned relative to it.
		TextView note_reply_num = new TextView(activity);

		note_reply_num.setText(model.getNoteReply());
		note_reply_num.setMaxLines(1);
		note_reply_num.setGravity(Gravity.LEFT);
		note_reply_num.setTextColor(UIUtils.BINNER_NOTE_REPLY_COLOR);
		note_reply_num.setTextSize(TypedValue.COMPLEX_UNIT_PX, txt_reply_size);

		RelativeLayout.LayoutParams note_reply_numParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		note_reply_numParams.addRule(RelativeLayout.BELOW, note_content.getId());
		note_reply_numParams.addRule(RelativeLayout.RIGHT_OF, note_reply.getId());
		note_reply_numParams.topMargin = (int) (5 * scale_h);

		relative_right.addView(note_title, note_titleParams);
		relative_right.addView(note_time, note_timeParams);
		relative_right.addView(note_content, note_contentParams);
		relative_right.addView(note_reply, note_replyParams);
		relative_right.addView(note_reply_num, note_reply_numParams);

		View line2 = new View(activity);
		line2.setBackgroundResource(KNPlatformResource.getInstance()
				.getDrawableResourceId(activity,
						"new_k9_dashboard_home_title_line"));

		// The divider width is clamped to at least 1 px because truncation gives 0 for any scale_w
		// below 1, e.g. (int)(1 * 0.8) = 0, and a zero-width view would draw nothing.
		RelativeLayout.LayoutParams lineParams2 = new RelativeLayout.LayoutParams(
				(int) (1 * scale_w) <= 0 ? 1 : (int) (1 * scale_w),
				(int) (220 * scale_h));

		// The add order sets left-to-right placement: author column, divider, post column.
		frameBound_.addView(relative_left, leftParams);

		frameBound_.addView(line2, lineParams2);

		frameBound_.addView(relative_right, rightParams);

	}

	/**
	 * Lays out a full-width card 475 height units tall as a vertical stack. A 95-unit author
	 * header sits above a 380-unit post body, and the two together fill the 475 units.
	 */
	public void createViewPortrait() {
		frameBound = new LinearLayout(activity);
		frameBound.setOrientation(LinearLayout.VERTICAL);
		RelativeLayout.LayoutParams frameBoundParams = new RelativeLayout.LayoutParams(
				width_, (int) (475 * scale_h));

		frameBoundParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

		frameBoundParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		frameBound.setLayoutParams(frameBoundParams);

		frameBound_ = new LinearLayout(activity);
		// Unlike in landscape, the inner container is vertical, so the header and body stack.
		frameBound_.setOrientation(LinearLayout.VERTICAL);

		LinearLayout.LayoutParams frameBound_Params = new LinearLayout.LayoutParams(
				width_, (int) (475 * scale_h));
		frameBound_.setLayoutParams(frameBound_Params);
		frameBound.addView(frameBound_);

		RelativeLayout relative_left = new RelativeLayout(activity);
		RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams(
				width_, (int) (95 * scale_h));

		Avata avataView = new Avata(activity, model.getThumb(), model.getEffect());
		avataView.createView();
		RelativeLayout gifLayout = avataView.getFrameBound();

		gifLayout.setId(9025);

		// The avatar is a 95 x 95 unit square, centered vertically at the left edge of the header.
		RelativeLayout.LayoutParams gifLayoutParams = new RelativeLayout.LayoutParams(
				(int) (95 * scale_w), (int) (95 * scale_h));

		gifLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		gifLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

		LinearLayout headNameRelative = new LinearLayout(activity);
		headNameRelative.setOrientation(LinearLayout.VERTICAL);
		RelativeLayout.LayoutParams headNameRelativeParams = new RelativeLayout.LayoutParams(
				(int) (300 * scale_w), LayoutParams.WRAP_CONTENT);

		headNameRelativeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		headNameRelativeParams.addRule(RelativeLayout.CENTER_VERTICAL);
		// The left margin equals the avatar width, so the name column starts just after the avatar
		// instead of overlapping it.
		headNameRelativeParams.leftMargin = (int) (95 * scale_w);

		// In portrait, every text size is scaled by the height factor.
		int txt_name_size = (int) (UIUtils.NEW_TEXT_SIZE_22 * scale_h);

		TextView name = new TextView(activity);
		name.setId(9027);
		name.setText(model.getNoteAuthor());
		// Limited to one line here, against three in landscape.
		name.setMaxLines(1);
		name.setGravity(Gravity.LEFT);
		name.setTextColor(UIUtils.BINNER_NAME_TEXT_COLOR);
		name.setTextSize(9);
		name.setTextSize(TypedValue.COMPLEX_UNIT_PX, txt_name_size);

		RelativeLayout.LayoutParams txtParams = new RelativeLayout.LayoutParams(
				(int) (300 * scale_w), LayoutParams.WRAP_CONTENT);

		txtParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		LinearLayout starRelative = new LinearLayout(activity);
		starRelative.setOrientation(LinearLayout.HORIZONTAL);
		RelativeLayout.LayoutParams starRelativeParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		starRelativeParams.topMargin = (int) (5 * scale_h);

		if (model.getTotal() > 0) {
			starRelative.removeAllViews();

			// In portrait, both sides of each badge square use scale_w, whereas landscape uses
			// scale_h.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					(int) (19 * scale_w), (int) (19 * scale_w));
			params.addRule(RelativeLayout.CENTER_VERTICAL);

			int i = 0;

			if (model.getCrown() > 0) {
				for (i = 0; i < model.getCrown(); i++) {
					ImageView crown = new ImageView(activity);
					crown.setBackgroundResource(KNPlatformResource
							.getInstance()
							.getDrawableResourceId(activity,
									"new_k9_dashboard_profile_level_crown"));
					starRelative.addView(crown, params);
				}

			}
			if (model.getSun() > 0) {
				for (i = 0; i < model.getSun(); i++) {
					ImageView sun = new ImageView(activity);
					sun.setBackgroundResource(KNPlatformResource.getInstance()
							.getDrawableResourceId(activity,
									"new_k9_dashboard_profile_level_sun"));
					starRelative.addView(sun, params);
				}
			}
			if (model.getMoon() > 0) {
				for (i = 0; i < model.getMoon(); i++) {
					ImageView moon = new ImageView(activity);
					moon.setBackgroundResource(KNPlatformResource.getInstance()
							.getDrawableResourceId(activity,
									"new_k9_dashboard_profile_level_moon"));
					starRelative.addView(moon, params);
				}
			}
			if (model.getStar() > 0) {
				for (i = 0; i < model.getStar(); i++) {
					ImageView star = new ImageView(activity);
					star.setBackgroundResource(KNPlatformResource.getInstance()
							.getDrawableResourceId(activity,
									"new_k9_dashboard_profile_level_star"));
					starRelative.addView(star, params);
				}
			}

		}

		headNameRelative.addView(name, txtParams);
		headNameRelative.addView(starRelative, starRelativeParams);
		relative_left.addView(gifLayout, gifLayoutParams);
		relative_left.addView(headNameRelative, headNameRelativeParams);

		View line_2 = new View(activity);

		line_2.setBackgroundResource(KNPlatformResource.getInstance()
				.getDrawableResourceId(activity,
						"new_k9_dashboard_home_title_line"));
		// A fixed 1 px line pinned to the bottom of the header separates it from the body.
		RelativeLayout.LayoutParams line2Params = new RelativeLayout.LayoutParams(
				width_, 1);
		line2Params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		relative_left.addView(line_2, line2Params);

		RelativeLayout relative_right = new RelativeLayout(activity);
		RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(
				width_, (int) (380 * scale_h));

		rightParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		int txt_title_size = (int) (UIUtils.NEW_TEXT_SIZE_28 * scale_h);
		int txt_time_size = (int) (UIUtils.NEW_TEXT_SIZE_20 * scale_h);
		int txt_content_size = (int) (UIUtils.NEW_TEXT_SIZE_21 * scale_h);
		int txt_reply_size = (int) (UIUtils.NEW_TEXT_SIZE_20 * scale_h);

		TextView note_title = new TextView(activity);

		note_title.setId(9021);
		note_title.setText(model.getNoteTitle());
		note_title.setMaxLines(1);
		note_title.setGravity(Gravity.LEFT);
		note_title.setTextColor(UIUtils.BG_WHITE);
		note_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, txt_title_size);

		RelativeLayout.LayoutParams note_titleParams = new RelativeLayout.LayoutParams(
				(int) (775 * scale_w), LayoutParams.WRAP_CONTENT);
		note_titleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		note_titleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		note_titleParams.topMargin = (int) (15 * scale_h);
		note_titleParams.leftMargin = (int) (25 * scale_w);

		TextView note_time = new TextView(activity);

		note_time.setId(9022);
		note_time.setMaxLines(1);
		note_time.setGravity(Gravity.LEFT);
		note_time.setTextColor(UIUtils.BINNER_NOTE_TIME_COLOR);
		note_time.setTextSize(TypedValue.COMPLEX_UNIT_PX, txt_time_size);

		RelativeLayout.LayoutParams note_timeParams = new RelativeLayout.LayoutParams(
				(int) (775 * scale_w), LayoutParams.WRAP_CONTENT);
		note_timeParams.addRule(RelativeLayout.BELOW, note_title.getId());
		note_timeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		note_timeParams.topMargin = (int) (5 * scale_h);
		note_timeParams.leftMargin = (int) (25 * scale_w);

		// Uses the same seconds-to-milliseconds conversion and blank fallback as the landscape
		// layout.
		if (!TextUtils.isEmpty(model.getNoteTime())) {
			Long timestamp = Long.parseLong(model.getNoteTime()) * 1000;
			String date = new SimpleDateFormat("MM/dd/yyyy")
					.format(new Date(timestamp));
			note_time.setText(date);
		} else {
			note_time.setText("");
		}

		TextView note_content = new TextView(activity);

		note_content.setId(9023);
		note_content.setText(model.getNoteContent());
		// Allows up to six lines of content in portrait, against four in landscape.
		note_content.setMaxLines(6);
		note_content.setGravity(Gravity.LEFT);
		note_content.setEllipsize(TruncateAt.valueOf("END"));
		note_content.setTextColor(UIUtils.TXT_COLOR_HINT_GREY);
		note_content.setTextSize(TypedValue.COMPLEX_UNIT_PX, txt_content_size);
		note_content.setLineSpacing(1.2f, 1.1f);

		RelativeLayout.LayoutParams note_contentParams = new RelativeLayout.LayoutParams(
				width_, LayoutParams.WRAP_CONTENT);
		note_contentParams.addRule(RelativeLayout.BELOW, note_time.getId());
		note_contentParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		note_contentParams.topMargin = (int) (25 * scale_h);
		note_contentParams.leftMargin = (int) (25 * scale_w);
		note_contentParams.rightMargin = (int) (35 * scale_w);

		TextView note_reply = new TextView(activity);

		note_reply.setId(9024);
		note_reply.setText("reply:");
		note_reply.setMaxLines(1);
		note_reply.setGravity(Gravity.LEFT);
		note_reply.setTextColor(UIUtils.TXT_COLOR_HINT_GREY);
		note_reply.setTextSize(TypedValue.COMPLEX_UNIT_PX, txt_reply_size);

		RelativeLayout.LayoutParams note_replyParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The reply label and count are pinned to the body's bottom edge and lifted by 75 height
		// units, so their position does not depend on how many content lines show.
		note_replyParams.bottomMargin = (int) (75 * scale_h);
		note_replyParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		note_replyParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		note_replyParams.leftMargin = (int) (25 * scale_w);

		TextView note_reply_num = new TextView(activity);

		note_reply_num.setText(model.getNoteReply());
		note_reply_num.setMaxLines(1);
		note_reply_num.setGravity(Gravity.LEFT);
		note_reply_num.setTextColor(UIUtils.BINNER_NOTE_REPLY_COLOR);
		note_reply_num.setTextSize(TypedValue.COMPLEX_UNIT_PX, txt_reply_size);

		RelativeLayout.LayoutParams note_reply_numParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		note_reply_numParams.bottomMargin = (int) (75 * scale_h);
		note_reply_numParams.addRule(RelativeLayout.RIGHT_OF, note_reply.getId());
		note_reply_numParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		relative_right.addView(note_title, note_titleParams);
		relative_right.addView(note_time, note_timeParams);
		relative_right.addView(note_content, note_contentParams);
		relative_right.addView(note_reply, note_replyParams);
		relative_right.addView(note_reply_num, note_reply_numParams);

		View line_3 = new View(activity);

		line_3.setBackgroundResource(KNPlatformResource.getInstance()
				.getDrawableResourceId(activity,
						"new_k9_dashboard_home_title_line"));
		// This divider is placed BELOW the time, like the content. Its top margin is 10
		// width-scaled units against the content's 25 height units, which puts it in the gap above
		// the content text.
		RelativeLayout.LayoutParams line3Params = new RelativeLayout.LayoutParams(
				width_, 1);
		line3Params.topMargin = (int) (10 * scale_w);
		line3Params.addRule(RelativeLayout.BELOW, note_time.getId());
		relative_right.addView(line_3, line3Params);

		View line_4 = new View(activity);

		line_4.setBackgroundResource(KNPlatformResource.getInstance()
				.getDrawableResourceId(activity,
						"new_k9_dashboard_home_title_line"));
		// A second 1 px line sits 65 height units above the bottom, just under the reply row,
		// which is raised 75 units.
		RelativeLayout.LayoutParams line4Params = new RelativeLayout.LayoutParams(
				width_, 1);
		line4Params.bottomMargin = (int) (65 * scale_h);
		line4Params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		relative_right.addView(line_4, line4Params);

		// The add order sets the vertical order: header first, then body.
		frameBound_.addView(relative_left, leftParams);

		frameBound_.addView(relative_right, rightParams);

	}

}
