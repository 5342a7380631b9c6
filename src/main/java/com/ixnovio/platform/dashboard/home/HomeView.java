/*
 * Builds the home page of the dashboard in landscape or portrait: a title bar with the user's
 * name, a row of rank icons and shortcut buttons, an auto-scrolling carousel of hot forum threads,
 * and a list of activity entries. The constructor loads cached JSON from preferences into the
 * models and sends three network requests. createView then builds the views from whatever the
 * models hold. Each response is compared with the cached text; a changed, valid response is
 * parsed, saved back to preferences and applied to the existing views in place. A failed thread
 * request leads either to a retry dialog or to a full-page retry view.
 */
package com.ixnovio.platform.dashboard.home;

import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.android.volley.RequestQueue;
import com.ixnovio.platform.android.volley.Response;
import com.ixnovio.platform.android.volley.VolleyError;
import com.ixnovio.platform.android.volley.toolbox.Volley;
import com.ixnovio.platform.api.dashboard.Kick9PlantformFloatMenu;
import com.ixnovio.platform.dashboard.activity.KNPlatformDashboardActivity;
import com.ixnovio.platform.dashboard.gamelist.IndicatorLinearLayout;
import com.ixnovio.platform.dashboard.profile.ProfileView;
import com.ixnovio.platform.dashboard.profile.secondary.CustomServiceView;
import com.ixnovio.platform.dashboard.profile.secondary.EffectEditModel;
import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.helper.FirebaseAnalytics;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.PreferenceUtils;
import com.ixnovio.platform.helper.SigHelper;
import com.ixnovio.platform.helper.TextChecker;
import com.ixnovio.platform.helper.http.CustomVolleyRequest;
import com.ixnovio.platform.helper.ui.AutoScrollImageView;
import com.ixnovio.platform.helper.ui.CommonDialog;
import com.ixnovio.platform.helper.ui.StatefulView;
import com.ixnovio.platform.helper.ui.UIUtils;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.resource.KNPlatformResource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Owns every view it creates and keeps references to the ones that responses update later: the
 * unread dots, the name text, the icon row, the carousel and the list adapter. A second call to
 * showHomeView reuses those same objects.
 */
public class HomeView {

	private KNPlatformDashboardActivity activity;
	private Handler handler;
	private final static String TAG = "HomeView";
	/**
	 * Replaced as a whole by each successful parse. The carousel click listener reads it by index
	 * when a click happens, so a click always reads the current list.
	 */
	private List<HotThreadModel> models;
	private List<HomeActiveModel> actives;
	/**
	 * The list adapter holds this same list object, so updates clear and refill it rather than
	 * assign a new list; loadCache is the only place that replaces it, and it runs before the
	 * adapter exists.
	 */
	private List<HomeActiveModelNew> activesNew;
	/**
	 * Never null once initModels has run: it starts as an empty model and is only replaced by a
	 * parse result that is not null.
	 */
	private UserPlantformTimeModel times;
	/**
	 * Content size in pixels taken from the activity; width_ sets the full width of the title bar,
	 * the carousel and the retry text.
	 */
	private int width_, height_;
	/**
	 * Red-dot markers; sysMsgUnread is built in both orientations, while csUnread is built only by
	 * the portrait title.
	 */
	private ImageView sysMsgUnread, csUnread;
	/**
	 * Built once in createHotNoteBinner and then only emptied and refilled, so the indicator set
	 * as its observer stays attached.
	 */
	private AutoScrollImageView imageScroller;
	private IndicatorLinearLayout indicator;
	private LinearLayout frameBound;
	/**
	 * hotFrame doubles as the flag showing that the carousel has been built before; frameBound_ is
	 * the content area below the title, and every rebuild clears it.
	 */
	private RelativeLayout frameBound_,hotFrame;
	/**
	 * Built lazily on the first hot-thread failure that has no models to show, then reused.
	 */
	private RelativeLayout retryView;
	private RelativeLayout.LayoutParams retryViewParams;
	private boolean isLandscape;
	private LinearLayout starRelative;
	private TextView headNameTxt,retryText;
	private ListView gameList;
	private HomeListAdapter gameListAdapter;
	private RelativeLayout.LayoutParams gameListParams;
	private RequestQueue mQueue;
	/**
	 * Last raw JSON text for each request, loaded from preferences with "" as the default. A
	 * response whose text matches the stored string exactly is treated as unchanged and skipped.
	 */
	private String localHotNoteResponse;
	private String localHomeActiveResponse;
	private String localHomeActiveResponseNew;
	private String localPlantformTimeResponse;

	public ImageView[] arry_image;
	/**
	 * Ratios that turn the hard-coded design pixel sizes below into device pixels; for example,
	 * with scale_h = 1.5 a 79-pixel title bar becomes 118 pixels after the int cast.
	 */
	private float scale_w, scale_h;

	/**
	 * Reads orientation and scale from the activity before anything else, because initModels and
	 * later view code depend on them. Responses to the requests fired here write to views made by
	 * createView, so createView is expected to run before they arrive.
	 */
	public HomeView(KNPlatformDashboardActivity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
		isLandscape = activity.getIsLandscape();
		width_ = activity.getContentWidth();
		height_ = activity.getContentHeight();
		scale_w = activity.getWidthScale();
		scale_h = activity.getHeightScale();
		// Built on the application context of the platform's root activity rather than the
		// dashboard activity, so the queue is not tied to that activity's context.
		mQueue = Volley.getInstance().newRequestQueue(
				KNPlatform.getInstance().getRootActivity()
						.getApplicationContext());
		// Runs before any view exists: cached data fills the models now, so the first createView
		// can draw from cache while fresh data is loading.
		initModels();
		FirebaseAnalytics.onEvent(activity, "new_enter_home", null);

	}

	/**
	 * Returns null until createView has run.
	 */
	public LinearLayout getFrameBound() {
		return frameBound;
	}

	/**
	 * Stacks the title bar on top of a RelativeLayout content area that takes the full content
	 * width and, via the -1 (MATCH_PARENT) height, the rest of the height.
	 */
	public void createView() {
		frameBound = new LinearLayout(activity);
		frameBound.setOrientation(LinearLayout.VERTICAL);

		// The two title builders differ in layout: landscape puts everything in one 79-pixel row,
		// portrait uses two rows.
		if (isLandscape) {
			RelativeLayout titleView = createTitleView();
			frameBound.addView(titleView);
		} else {
			LinearLayout titleView = createTitleViewPortrait();
			frameBound.addView(titleView);
		}

		frameBound_ = new RelativeLayout(activity);

		RelativeLayout.LayoutParams frameBoundParams_ = new RelativeLayout.LayoutParams(
				width_, -1);
		frameBound.addView(frameBound_, frameBoundParams_);

		// Must come after frameBound_ exists, because both builders it calls add their views to
		// frameBound_.
		showHomeView();
	}

	/**
	 * Both branches build the carousel first and the list second, so the list is added after the
	 * carousel in frameBound_.
	 */
	private void showHomeView() {

		// On a rebuild (a fresh hot-thread response), hotFrame and gameList are still children of
		// frameBound_, so they are detached before being added again; adding a view that already
		// has a parent would throw.
		if (hotFrame != null) {
			frameBound_.removeAllViews();
			
			createHotNoteBinner();
			createGamelistView();
			
		} else {
			createHotNoteBinner();
			createGamelistView();
		}

	}

	/**
	 * Single-row landscape title. Anchored from the right are the system message button, then
	 * custom service to its left, then profile to its left. The name, the icon row and an avatar
	 * tap area sit on the left.
	 */
	private RelativeLayout createTitleView() {
		int width = width_;
		// For example, scale_h = 2.0 gives a 158-pixel bar; all three button groups use the same
		// height so they centre vertically in it.
		int height = (int) (79 * scale_h);

		RelativeLayout convertView = new RelativeLayout(activity);
		// The fixed ids 9040 to 9045 let RelativeLayout rules refer to sibling views; 9041 and
		// 9042 are the targets of the LEFT_OF rules below.
		convertView.setId(9040);
		RelativeLayout.LayoutParams convertParams = new RelativeLayout.LayoutParams(
				width, height);
		convertParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		convertParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		convertView.setLayoutParams(convertParams);
		convertView.setBackgroundColor(Color.TRANSPARENT);

		RelativeLayout systemMessageRelative = new RelativeLayout(activity);
		systemMessageRelative.setId(9041);
		// Right edge margin is 58 design pixels in landscape and 12 otherwise; this builder is
		// only called in landscape, so the 12 branch is not reached from createView.
		RelativeLayout.LayoutParams systemMessageParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, (int) (79 * scale_h));
		systemMessageParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		systemMessageParams.addRule(RelativeLayout.CENTER_VERTICAL);
		systemMessageParams.rightMargin = isLandscape ? (int) (58 * scale_w)
				: (int) (12 * scale_w);

		ImageView msg_img = new ImageView(activity);
		msg_img.setBackgroundResource(KNPlatformResource.getInstance()
				.getDrawableResourceId(activity,
						"new_k9_dashboard_home_system_message"));
		RelativeLayout.LayoutParams msg_imgParams = new RelativeLayout.LayoutParams(
				(int) (25 * scale_h), (int) (24 * scale_h));
		msg_imgParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		msg_imgParams.addRule(RelativeLayout.CENTER_VERTICAL);

		systemMessageRelative.addView(msg_img, msg_imgParams);

		TextView msg_text = new TextView(activity);
		msg_text.setId(9045);
		msg_text.setSingleLine(true);
		// Text sizes scale by width in landscape and by height otherwise, then are cast to int
		// pixels and set in COMPLEX_UNIT_PX so no further density scaling applies.
		msg_text.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				isLandscape ? (int) (UIUtils.NEW_TEXT_SIZE_20 * scale_w)
						: (int) (UIUtils.NEW_TEXT_SIZE_20 * scale_h));
		msg_text.setGravity(Gravity.LEFT);
		msg_text.setText(KNPlatformResource.getInstance().getString(activity,
				"k9_dashboard_profile_sys_msg"));
		msg_text.setTextColor(UIUtils.BG_WHITE);
		RelativeLayout.LayoutParams msg_textParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		msg_textParams.addRule(RelativeLayout.CENTER_VERTICAL);
		msg_textParams.leftMargin = (int) (35 * scale_h);
		systemMessageRelative.addView(msg_text, msg_textParams);

		// Shown from the cached or default times model at build time; getUserPlantformTime toggles
		// it again when a new response arrives. INVISIBLE, not GONE, keeps its space so the layout
		// does not shift.
		sysMsgUnread = new ImageView(activity);
		if (times.getMsgNum() > 0) {
			sysMsgUnread.setVisibility(View.VISIBLE);
		} else {
			sysMsgUnread.setVisibility(View.INVISIBLE);
		}

		sysMsgUnread.setBackgroundResource(KNPlatformResource.getInstance()
				.getDrawableResourceId(activity, "new_k9_dashboard_sel"));
		RelativeLayout.LayoutParams unread_imgParams = new RelativeLayout.LayoutParams(
				(int) (12 * scale_w), (int) (12 * scale_h));
		// Placed to the right of the text by id 9045, so the dot follows the label whatever the
		// text width.
		unread_imgParams.addRule(RelativeLayout.RIGHT_OF, msg_text.getId());
		unread_imgParams.leftMargin = (int) (7.5 * scale_h);
		unread_imgParams.addRule(RelativeLayout.CENTER_VERTICAL);
		systemMessageRelative.addView(sysMsgUnread, unread_imgParams);

		RelativeLayout customServiceRelative = new RelativeLayout(activity);
		customServiceRelative.setId(9042);
		RelativeLayout.LayoutParams customServiceRelativeParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, (int) (79 * scale_h));
		// Chains to the left of the system message group through id 9041; the profile group then
		// chains off 9042 in the same way.
		customServiceRelativeParams
				.addRule(RelativeLayout.LEFT_OF, systemMessageRelative.getId());
		customServiceRelativeParams.addRule(RelativeLayout.CENTER_VERTICAL);
		customServiceRelativeParams.rightMargin = isLandscape ? (int) (35 * scale_w)
				: (int) (12 * scale_w);

		ImageView cs_img = new ImageView(activity);
		cs_img.setBackgroundResource(KNPlatformResource.getInstance()
				.getDrawableResourceId(activity,
						"new_k9_dashboard_home_custom_service"));
		RelativeLayout.LayoutParams cs_imgParams = new RelativeLayout.LayoutParams(
				(int) (30 * scale_h), (int) (28 * scale_h));
		cs_imgParams.addRule(RelativeLayout.CENTER_VERTICAL);

		TextView cs_text = new TextView(activity);
		cs_text.setSingleLine(true);
		cs_text.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				isLandscape ? (int) (UIUtils.NEW_TEXT_SIZE_20 * scale_w)
						: (int) (UIUtils.NEW_TEXT_SIZE_20 * scale_h));

		cs_text.setGravity(Gravity.LEFT);
		cs_text.setText(KNPlatformResource.getInstance().getString(activity,
				"k9_dashboard_profile_custom_service"));
		cs_text.setTextColor(UIUtils.BG_WHITE);
		RelativeLayout.LayoutParams cs_textParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		cs_textParams.addRule(RelativeLayout.CENTER_VERTICAL);
		cs_textParams.leftMargin = (int) (35 * scale_h);

		customServiceRelative.addView(cs_img, cs_imgParams);
		customServiceRelative.addView(cs_text, cs_textParams);

		RelativeLayout profileRelative = new RelativeLayout(activity);
		RelativeLayout.LayoutParams profileRelativeParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, (int) (79 * scale_h));
		// The profile group has no id because no rule refers to it.
		profileRelativeParams.addRule(RelativeLayout.LEFT_OF,
				customServiceRelative.getId());
		profileRelativeParams.addRule(RelativeLayout.CENTER_VERTICAL);
		profileRelativeParams.rightMargin = isLandscape ? (int) (35 * scale_w)
				: (int) (12 * scale_w);

		ImageView profile_img = new ImageView(activity);
		profile_img.setBackgroundResource(KNPlatformResource.getInstance()
				.getDrawableResourceId(activity,
						"new_k9_dashboard_home_profile"));
		RelativeLayout.LayoutParams profile_imgParams = new RelativeLayout.LayoutParams(
				(int) (25 * scale_h), (int) (28 * scale_h));
		profile_imgParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		profile_imgParams.addRule(RelativeLayout.CENTER_VERTICAL);

		TextView profile_text = new TextView(activity);

		profile_text.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				isLandscape ? (int) (UIUtils.NEW_TEXT_SIZE_20 * scale_w)
						: (int) (UIUtils.NEW_TEXT_SIZE_20 * scale_h));

		profile_text.setGravity(Gravity.LEFT);
		profile_text.setText(KNPlatformResource.getInstance().getString(
				activity, "k9_dashboard_profile_title"));
		profile_text.setTextColor(UIUtils.BG_WHITE);
		RelativeLayout.LayoutParams profile_textParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		profile_textParams.addRule(RelativeLayout.CENTER_VERTICAL);
		profile_textParams.leftMargin = (int) (35 * scale_h);

		profileRelative.addView(profile_img, profile_imgParams);
		profileRelative.addView(profile_text, profile_textParams);

		// An empty 106x111 design-pixel container in the top-left corner; it draws nothing itself
		// and serves as a tap target that opens the profile, like the profile button.
		RelativeLayout headfireRelative = new RelativeLayout(activity);
		RelativeLayout.LayoutParams headfireRelativeParams = new RelativeLayout.LayoutParams(
				(int) (106 * scale_w), (int) (111 * scale_h));
		headfireRelativeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		headfireRelativeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		RelativeLayout headIconRelative = new RelativeLayout(activity);
		RelativeLayout.LayoutParams headIconRelativeParams = new RelativeLayout.LayoutParams(
				(int) (70 * scale_w), (int) (70 * scale_h));
		headIconRelativeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		headIconRelativeParams.addRule(RelativeLayout.CENTER_VERTICAL);
		headIconRelativeParams.leftMargin = isLandscape ? (int) (16 * scale_w)
				: (int) (12 * scale_w);

		LinearLayout headNameRelative = new LinearLayout(activity);
		headNameRelative.setOrientation(LinearLayout.VERTICAL);
		// The name column starts 110 design pixels from the left in landscape, clear of the
		// 106-pixel tap area.
		RelativeLayout.LayoutParams headNameRelativeParams = new RelativeLayout.LayoutParams(
				(int) (250 * scale_w), (int) (50 * scale_h));
		headNameRelativeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT,
				convertView.getId());
		headNameRelativeParams.addRule(RelativeLayout.CENTER_VERTICAL,
				convertView.getId());
		headNameRelativeParams.leftMargin = isLandscape ? (int) (110 * scale_w)
				: (int) (12 * scale_w);

		// Shows the stored nickname right away; a later platform response can overwrite both the
		// preference and this text.
		String username = PreferenceUtils.loadString(KNPlatform.getInstance()
				.getRootActivity(), "nickname",
				"Kick9 player");
		headNameTxt = new TextView(activity);
		headNameTxt.setText(username);
		headNameTxt.setMaxLines(1);
		headNameTxt.setMaxEms(15);
		headNameTxt.setGravity(Gravity.LEFT);
		headNameTxt.setTextColor(UIUtils.BINNER_NAME_TEXT_COLOR);
		headNameTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, isLandscape?(int) (UIUtils.NEW_TEXT_SIZE_23 * scale_w):(int) (UIUtils.NEW_TEXT_SIZE_23 * scale_h));

		RelativeLayout.LayoutParams nameParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		nameParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		starRelative = new LinearLayout(activity);
		starRelative.setOrientation(LinearLayout.HORIZONTAL);
		RelativeLayout.LayoutParams starRelativeParams = new RelativeLayout.LayoutParams(
				(int) (250 * scale_w), LayoutParams.WRAP_CONTENT);
		starRelativeParams.topMargin = (int) (5 * scale_h);

		// Fills the rank row in the fixed order crown, sun, moon, star, one icon per count. For
		// example, crown 1, sun 2, moon 0 and star 3 give six icons: crown, sun, sun, star, star,
		// star. When the total is 0 the row stays empty.
		if (times.getTotal() > 0) {
			starRelative.removeAllViews();
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					(int) (19 * scale_h), (int) (19 * scale_h));
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			int i;
			// Each loop is guarded by a count check, so a zero or negative count adds nothing.
			if (times.getCrown() > 0) {
				for (i = 0; i < times.getCrown(); i++) {
					ImageView crown = new ImageView(activity);
					crown.setBackgroundResource(KNPlatformResource.getInstance()
							.getDrawableResourceId(activity,
									"new_k9_dashboard_profile_level_crown"));
					starRelative.addView(crown, params);
				}
			}
			if (times.getSun() > 0) {
				for (i = 0; i < times.getSun(); i++) {
					ImageView sun = new ImageView(activity);
					sun.setBackgroundResource(KNPlatformResource.getInstance()
							.getDrawableResourceId(activity,
									"new_k9_dashboard_profile_level_sun"));
					starRelative.addView(sun, params);
				}
			}
			if (times.getMoon() > 0) {
				for (i = 0; i < times.getMoon(); i++) {
					ImageView moon = new ImageView(activity);
					moon.setBackgroundResource(KNPlatformResource.getInstance()
							.getDrawableResourceId(activity,
									"new_k9_dashboard_profile_level_moon"));
					starRelative.addView(moon, params);
				}
			}

			if (times.getStar() > 0) {
				for (i = 0; i < times.getStar(); i++) {
					ImageView star = new ImageView(activity);
					star.setBackgroundResource(KNPlatformResource.getInstance()
							.getDrawableResourceId(activity,
									"new_k9_dashboard_profile_level_star"));
					starRelative.addView(star, params);
				}
			}

		}

		// The name goes on top and the icon row below it in a vertical LinearLayout, so the
		// RelativeLayout rules in nameParams have no effect there.
		headNameRelative.addView(headNameTxt, nameParams);
		headNameRelative.addView(starRelative, starRelativeParams);

		View title_line = new View(activity);
		title_line.setBackgroundResource(KNPlatformResource.getInstance()
				.getDrawableResourceId(activity,
						"new_k9_dashboard_home_title_line"));
		// A 1-pixel divider across the full width, kept on the bottom edge of the bar.
		RelativeLayout.LayoutParams title_lineParams = new RelativeLayout.LayoutParams(
				width, 1);
		title_lineParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		convertView.addView(headfireRelative, headfireRelativeParams);
		convertView.addView(headIconRelative, headIconRelativeParams);
		convertView.addView(headNameRelative, headNameRelativeParams);

		convertView.addView(systemMessageRelative, systemMessageParams);
		convertView.addView(customServiceRelative, customServiceRelativeParams);
		convertView.addView(profileRelative, profileRelativeParams);

		convertView.addView(title_line, title_lineParams);

		// Both the avatar tap area and the profile button build a fresh ProfileView on each click
		// and store it on the activity before forwarding to it.
		headfireRelative.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				activity.getGifView().setVisibility(View.INVISIBLE);
				activity.cnProfileView = new ProfileView(activity, handler);
				activity.cnProfileView.createView(false);
				activity.forward(activity.cnProfileView.getFrameBound());

			}
		});

		profileRelative.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				activity.getGifView().setVisibility(View.INVISIBLE);
				activity.cnProfileView = new ProfileView(activity, handler);
				activity.cnProfileView.createView(false);
				activity.forward(activity.cnProfileView.getFrameBound());

			}
		});

		// Passes the current unread count to the new view, then resets the activity's tab
		// selection and page index to 0.
		customServiceRelative.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				activity.getGifView().setVisibility(View.INVISIBLE);
				CustomServiceView csView = new CustomServiceView(activity,
						handler, VariableManager.getInstance().getCsNum());
				csView.createView(true);
				activity.forward(csView.getFrameBound());
				activity.setChecked(0);
				activity.currentPage = 0;
			}
		});

		// The message page is opened through the activity rather than built here.
		systemMessageRelative.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				activity.getGifView().setVisibility(View.INVISIBLE);

				activity.setToMessageView();
			}
		});

		return convertView;
	}

	/**
	 * Two-row portrait title: an 82-pixel row with the name and the avatar tap area, and a
	 * 73-pixel row with the profile, custom service and message buttons chained left to right.
	 * Together they make the 155-pixel height set below.
	 */
	private LinearLayout createTitleViewPortrait() {
		int width = width_;
		int height = (int) (155 * scale_h);

		LinearLayout convertView = new LinearLayout(activity);
		convertView.setBackgroundColor(Color.TRANSPARENT);
		convertView.setOrientation(LinearLayout.VERTICAL);
		convertView.setId(9040);
		RelativeLayout.LayoutParams convertParams = new RelativeLayout.LayoutParams(
				width, height);
		convertParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		convertParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		convertView.setLayoutParams(convertParams);

		// Rows are sized with LinearLayout params because their parent, convertView, is a vertical
		// LinearLayout.
		RelativeLayout firstLayout = new RelativeLayout(activity);
		LinearLayout.LayoutParams firstLayoutParams = new LinearLayout.LayoutParams(
				width, (int) (82 * scale_h));
		firstLayout.setLayoutParams(firstLayoutParams);

		RelativeLayout secondLayout = new RelativeLayout(activity);
		LinearLayout.LayoutParams secondLayoutParams = new LinearLayout.LayoutParams(
				width, (int) (73 * scale_h));
		secondLayout.setLayoutParams(secondLayoutParams);

		RelativeLayout profileRelative = new RelativeLayout(activity);
		// The portrait chain runs left to right, profile (9043) then custom service (9042) then
		// messages (9041), so each of these ids must stay unique within secondLayout.
		profileRelative.setId(9043);
		RelativeLayout.LayoutParams profileRelativeParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, (int) (79 * scale_w));
		profileRelativeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		profileRelativeParams.addRule(RelativeLayout.CENTER_VERTICAL);
		profileRelativeParams.leftMargin = (int) (30 * scale_w);

		ImageView profile_img = new ImageView(activity);
		profile_img.setBackgroundResource(KNPlatformResource.getInstance()
				.getDrawableResourceId(activity,
						"new_k9_dashboard_home_profile"));
		RelativeLayout.LayoutParams profile_imgParams = new RelativeLayout.LayoutParams(
				(int) (25 * scale_w), (int) (28 * scale_w));
		profile_imgParams.addRule(RelativeLayout.CENTER_VERTICAL);

		TextView profile_text = new TextView(activity);
		profile_text.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				isLandscape ? (int) (UIUtils.NEW_TEXT_SIZE_18 * scale_w)
						: (int) (UIUtils.NEW_TEXT_SIZE_18 * scale_h));

		profile_text.setGravity(Gravity.LEFT);
		profile_text.setText(KNPlatformResource.getInstance().getString(
				activity, "k9_dashboard_profile_title"));
		profile_text.setTextColor(UIUtils.BG_WHITE);
		RelativeLayout.LayoutParams profile_textParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		profile_textParams.addRule(RelativeLayout.CENTER_VERTICAL);
		profile_textParams.leftMargin = (int) (35 * scale_w);

		profileRelative.addView(profile_img, profile_imgParams);
		profileRelative.addView(profile_text, profile_textParams);

		RelativeLayout customServiceRelative = new RelativeLayout(activity);
		customServiceRelative.setId(9042);
		RelativeLayout.LayoutParams customServiceRelativeParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, (int) (79 * scale_w));
		// In this row sizes scale by width; with scale_w = 1.2 the 45-pixel gap between groups
		// becomes 54 pixels.
		customServiceRelativeParams.addRule(RelativeLayout.RIGHT_OF,
				profileRelative.getId());
		customServiceRelativeParams.addRule(RelativeLayout.CENTER_VERTICAL);
		customServiceRelativeParams.leftMargin = (int) (45 * scale_w);

		ImageView cs_img = new ImageView(activity);
		cs_img.setBackgroundResource(KNPlatformResource.getInstance()
				.getDrawableResourceId(activity,
						"new_k9_dashboard_home_custom_service"));
		RelativeLayout.LayoutParams cs_imgParams = new RelativeLayout.LayoutParams(
				(int) (30 * scale_w), (int) (28 * scale_w));
		cs_imgParams.addRule(RelativeLayout.CENTER_VERTICAL);

		TextView cs_text = new TextView(activity);
		cs_text.setId(9044);
		cs_text.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				isLandscape ? (int) (UIUtils.NEW_TEXT_SIZE_18 * scale_w)
						: (int) (UIUtils.NEW_TEXT_SIZE_18 * scale_h));

		cs_text.setGravity(Gravity.LEFT);
		cs_text.setText(KNPlatformResource.getInstance().getString(activity,
				"k9_dashboard_profile_custom_service"));
		cs_text.setTextColor(UIUtils.BG_WHITE);
		RelativeLayout.LayoutParams cs_textParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		cs_textParams.addRule(RelativeLayout.CENTER_VERTICAL);
		cs_textParams.leftMargin = (int) (40 * scale_w);

		customServiceRelative.addView(cs_img, cs_imgParams);
		customServiceRelative.addView(cs_text, cs_textParams);

		// The unread dot for custom service, driven by VariableManager's count at build time;
		// nothing in this class updates it later.
		csUnread = new ImageView(activity);
		if (VariableManager.getInstance().getCsNum() > 0) {
			csUnread.setVisibility(View.VISIBLE);
		} else {
			csUnread.setVisibility(View.INVISIBLE);
		}

		csUnread.setBackgroundResource(KNPlatformResource.getInstance()
				.getDrawableResourceId(activity, "new_k9_dashboard_sel"));
		RelativeLayout.LayoutParams csUnread_imgParams = new RelativeLayout.LayoutParams(
				(int) (12 * scale_w), (int) (12 * scale_w));
		csUnread_imgParams.addRule(RelativeLayout.RIGHT_OF, cs_text.getId());
		csUnread_imgParams.leftMargin = (int) (7.5 * scale_h);
		csUnread_imgParams.addRule(RelativeLayout.CENTER_VERTICAL);
		customServiceRelative.addView(csUnread, csUnread_imgParams);

		RelativeLayout systemMessageRelative = new RelativeLayout(activity);
		systemMessageRelative.setId(9041);
		RelativeLayout.LayoutParams systemMessageParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, (int) (79 * scale_w));
		// The message group chains off the custom service group, so the three groups are placed
		// one after another from the left margin.
		systemMessageParams.addRule(RelativeLayout.RIGHT_OF,
				customServiceRelative.getId());
		systemMessageParams.addRule(RelativeLayout.CENTER_VERTICAL);
		systemMessageParams.leftMargin = (int) (45 * scale_w);

		ImageView msg_img = new ImageView(activity);
		msg_img.setBackgroundResource(KNPlatformResource.getInstance()
				.getDrawableResourceId(activity,
						"new_k9_dashboard_home_system_message"));
		RelativeLayout.LayoutParams msg_imgParams = new RelativeLayout.LayoutParams(
				(int) (25 * scale_w), (int) (24 * scale_w));
		msg_imgParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		msg_imgParams.addRule(RelativeLayout.CENTER_VERTICAL);

		systemMessageRelative.addView(msg_img, msg_imgParams);

		TextView msg_text = new TextView(activity);
		msg_text.setId(9045);
		msg_text.setSingleLine(true);
		msg_text.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				isLandscape ? (int) (UIUtils.NEW_TEXT_SIZE_18 * scale_w)
						: (int) (UIUtils.NEW_TEXT_SIZE_18 * scale_h));
		msg_text.setGravity(Gravity.LEFT);
		msg_text.setText(KNPlatformResource.getInstance().getString(activity,
				"k9_dashboard_profile_sys_msg"));
		msg_text.setTextColor(UIUtils.BG_WHITE);
		RelativeLayout.LayoutParams msg_textParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		msg_textParams.addRule(RelativeLayout.CENTER_VERTICAL);
		msg_textParams.leftMargin = (int) (35 * scale_w);
		systemMessageRelative.addView(msg_text, msg_textParams);

		sysMsgUnread = new ImageView(activity);
		if (times.getMsgNum() > 0) {
			sysMsgUnread.setVisibility(View.VISIBLE);
		} else {
			sysMsgUnread.setVisibility(View.INVISIBLE);
		}

		sysMsgUnread.setBackgroundResource(KNPlatformResource.getInstance()
				.getDrawableResourceId(activity, "new_k9_dashboard_sel"));
		RelativeLayout.LayoutParams unread_imgParams = new RelativeLayout.LayoutParams(
				(int) (12 * scale_w), (int) (12 * scale_w));
		unread_imgParams.addRule(RelativeLayout.RIGHT_OF, msg_text.getId());
		unread_imgParams.leftMargin = (int) (7.5 * scale_h);
		unread_imgParams.addRule(RelativeLayout.CENTER_VERTICAL);
		systemMessageRelative.addView(sysMsgUnread, unread_imgParams);

		// Avatar tap area for portrait, 95 by 82 design pixels, filling the first row's height, 17
		// pixels from the left.
		RelativeLayout headfireRelative = new RelativeLayout(activity);
		RelativeLayout.LayoutParams headfireRelativeParams = new RelativeLayout.LayoutParams(
				(int) (95 * scale_w), (int) (82 * scale_h));
		headfireRelativeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		headfireRelativeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		headfireRelativeParams.leftMargin = (int) (17 * scale_w);

		RelativeLayout.LayoutParams headIconRelativeParams = new RelativeLayout.LayoutParams(
				(int) (70 * scale_w), (int) (70 * scale_h));
		headIconRelativeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		headIconRelativeParams.addRule(RelativeLayout.CENTER_VERTICAL);
		headIconRelativeParams.leftMargin = isLandscape ? (int) (16 * scale_w)
				: (int) (12 * scale_w);

		LinearLayout headNameRelative = new LinearLayout(activity);
		headNameRelative.setOrientation(LinearLayout.VERTICAL);
		RelativeLayout.LayoutParams headNameRelativeParams = new RelativeLayout.LayoutParams(
				(int) (250 * scale_w), (int) (60 * scale_h));
		headNameRelativeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		headNameRelativeParams.addRule(RelativeLayout.CENTER_VERTICAL);
		headNameRelativeParams.leftMargin = (int) (105 * scale_w);

		String username = PreferenceUtils.loadString(KNPlatform.getInstance()
				.getRootActivity(), "nickname",
				"Kick9 player");
		headNameTxt = new TextView(activity);
		headNameTxt.setText(username);
		headNameTxt.setMaxLines(1);
		headNameTxt.setMaxEms(15);
		headNameTxt.setGravity(Gravity.LEFT);
		headNameTxt.setTextColor(UIUtils.BINNER_NAME_TEXT_COLOR);
		headNameTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				(int) (UIUtils.NEW_TEXT_SIZE_22 * scale_w));

		RelativeLayout.LayoutParams nameParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		nameParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		starRelative = new LinearLayout(activity);
		starRelative.setOrientation(LinearLayout.HORIZONTAL);
		RelativeLayout.LayoutParams starRelativeParams = new RelativeLayout.LayoutParams(
				(int) (250 * scale_w), LayoutParams.WRAP_CONTENT);
		starRelativeParams.topMargin = (int) (5 * scale_h);

		// Same icon order and guards as the landscape builder, but icons are square at 19 design
		// pixels scaled by width.
		if (times.getTotal() > 0) {
			starRelative.removeAllViews();
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					(int) (19 * scale_w), (int) (19 * scale_w));
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			int i;
			if (times.getCrown() > 0) {
				for (i = 0; i < times.getCrown(); i++) {
					ImageView crown = new ImageView(activity);
					crown.setBackgroundResource(KNPlatformResource.getInstance()
							.getDrawableResourceId(activity,
									"new_k9_dashboard_profile_level_crown"));
					starRelative.addView(crown, params);
				}
			}
			if (times.getSun() > 0) {
				for (i = 0; i < times.getSun(); i++) {
					ImageView sun = new ImageView(activity);
					sun.setBackgroundResource(KNPlatformResource.getInstance()
							.getDrawableResourceId(activity,
									"new_k9_dashboard_profile_level_sun"));
					starRelative.addView(sun, params);
				}
			}
			if (times.getMoon() > 0) {
				for (i = 0; i < times.getMoon(); i++) {
					ImageView moon = new ImageView(activity);
					moon.setBackgroundResource(KNPlatformResource.getInstance()
							.getDrawableResourceId(activity,
									"new_k9_dashboard_profile_level_moon"));
					starRelative.addView(moon, params);
				}
			}

			if (times.getStar() > 0) {
				for (i = 0; i < times.getStar(); i++) {
					ImageView star = new ImageView(activity);
					star.setBackgroundResource(KNPlatformResource.getInstance()
							.getDrawableResourceId(activity,
									"new_k9_dashboard_profile_level_star"));
					starRelative.addView(star, params);
				}
			}

		}

		headNameRelative.addView(headNameTxt, nameParams);
		headNameRelative.addView(starRelative, starRelativeParams);

		View title_line = new View(activity);
		title_line.setBackgroundResource(KNPlatformResource.getInstance()
				.getDrawableResourceId(activity,
						"new_k9_dashboard_home_title_line"));
		RelativeLayout.LayoutParams title_line1Params = new RelativeLayout.LayoutParams(
				width, 1);
		title_line1Params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		View title_line2 = new View(activity);
		RelativeLayout.LayoutParams title_line2Params = new RelativeLayout.LayoutParams(
				width, 1);
		title_line2Params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		title_line2.setBackgroundResource(KNPlatformResource.getInstance()
				.getDrawableResourceId(activity,
						"new_k9_dashboard_home_title_line"));

		// Each row gets its own divider on its bottom edge.
		firstLayout.addView(headNameRelative, headNameRelativeParams);
		firstLayout.addView(headfireRelative, headfireRelativeParams);
		firstLayout.addView(title_line, title_line1Params);

		secondLayout.addView(profileRelative, profileRelativeParams);
		secondLayout
				.addView(customServiceRelative, customServiceRelativeParams);
		secondLayout.addView(systemMessageRelative, systemMessageParams);

		secondLayout.addView(title_line2, title_line2Params);

		convertView.addView(firstLayout);
		convertView.addView(secondLayout);

		headfireRelative.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				activity.getGifView().setVisibility(View.INVISIBLE);
				activity.cnProfileView = new ProfileView(activity, handler);
				activity.cnProfileView.createView(false);
				activity.forward(activity.cnProfileView.getFrameBound());

			}
		});

		profileRelative.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				activity.getGifView().setVisibility(View.INVISIBLE);
				activity.cnProfileView = new ProfileView(activity, handler);
				activity.cnProfileView.createView(false);
				activity.forward(activity.cnProfileView.getFrameBound());

			}
		});

		customServiceRelative.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				activity.getGifView().setVisibility(View.INVISIBLE);
				CustomServiceView csView = new CustomServiceView(activity,
						handler, VariableManager.getInstance().getCsNum());
				csView.createView(true);
				activity.forward(csView.getFrameBound());
				activity.setChecked(0);
				activity.currentPage = 0;
			}
		});

		systemMessageRelative.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				activity.getGifView().setVisibility(View.INVISIBLE);

				activity.setToMessageView();
			}
		});

		return convertView;
	}

	/**
	 * Builds the carousel once and afterwards only refills its pages from models, then adds it to
	 * frameBound_ and restarts auto-scrolling. The frame is 278 design pixels tall in landscape
	 * and 475 in portrait, scaled by height.
	 */
	private void createHotNoteBinner() {

		int width = width_;
		int height;
		if (isLandscape) {
			height = (int) (278 * scale_h);

		} else {
			height = (int) (475 * scale_h);
		}

		int image_w = width_, indicator_w = image_w;
		int indicator_h = (int) (80 * scale_h);
		// On the first call the frame, the scroller and the indicator are created together; the
		// indicator is bound to the scroller as its observer so page changes move the dots.
		if (hotFrame == null) {

			// Touches inside the scroller's bounds are sent straight to the scroller and consumed,
			// so a swipe that starts anywhere on the carousel moves it; touches elsewhere follow
			// normal handling.
			hotFrame = new RelativeLayout(activity) {
				@Override
				public boolean onTouchEvent(MotionEvent event) {
					if (imageScroller != null) {
						// Forward touches inside the scroller's bounds to it
						Rect rect = new Rect(imageScroller.getLeft(),
								imageScroller.getTop(),
								imageScroller.getRight(),
								imageScroller.getBottom());
						if (rect.contains((int) event.getX(),
								(int) event.getY())) {
							imageScroller.dispatchTouchEvent(event);
							return true;
						}

					}
					return super.onTouchEvent(event);
				}

			};
			// AbsListView params match the params hotFrame would need in a list; they are replaced
			// by mFlipperParams when the frame is added to frameBound_ below.
			hotFrame.setLayoutParams(new AbsListView.LayoutParams(width_, height));
			hotFrame.setId(2222);

			imageScroller = new AutoScrollImageView(activity, "gamelist");
			imageScroller.setId(1111);

			RelativeLayout.LayoutParams indicatorParams = new RelativeLayout.LayoutParams(
					indicator_w, indicator_h);
			indicatorParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			indicatorParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			indicatorParams.topMargin = (int) (10 * scale_h);

			// The indicator scales by height in landscape and by width in portrait.
			indicator = new IndicatorLinearLayout(activity,
					isLandscape ? scale_h : scale_w);
			imageScroller.setObserver(indicator);

			hotFrame.addView(imageScroller, new RelativeLayout.LayoutParams(
					width_, height));
			hotFrame.addView(indicator, indicatorParams);

		} else {
			// On a rebuild only the pages are removed; the scroller keeps its observer and id.
			imageScroller.removeAllViews();
		}

		// A null or empty model list leaves the carousel with no pages.
		if (models != null) {
			if (models.size() != 0) {
				for (HotThreadModel model : models) {
					HotThreadView hot = new HotThreadView(activity, model);
					if (isLandscape) {
						hot.createViewLandScape();
					} else {
						hot.createViewPortrait();
					}

					RelativeLayout.LayoutParams hotParams = new RelativeLayout.LayoutParams(
							width, height);
					hotParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					hotParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					imageScroller.addView(hot.getFrameBound(), hotParams);

					// Set again on every loop pass; each pass installs an equivalent listener,
					// which looks up the clicked model by index when the click happens.
					imageScroller
							.setOnItemClickListener(new AutoScrollImageView.OnItemClickListener() {

								@Override
								public void onClick(int index, View childview) {
									FirebaseAnalytics.onEvent(activity,
											"new_hot_thread_click", null);
									// A thread without a URL does nothing on click.
									String url = models.get(index)
											.getNoteUrl();
									if (TextUtils.isEmpty(url) == false) {
										String token = PreferenceUtils
												.loadString(
														KNPlatform
																.getInstance()
																.getRootActivity(),
														"login_token",
														"");
										String appid = PreferenceUtils
												.loadString(
														KNPlatform
																.getInstance()
																.getRootActivity(),
														"app_id",
														"");
										String username = "";

										// The username is the in-memory email if there is one,
										// else the stored email, else "". The null default in the
										// check lets it tell an absent preference apart from a
										// stored value.
										if (VariableManager.getInstance()
												.getEmail() != null) {
											username = VariableManager
													.getInstance().getEmail();
										} else if (PreferenceUtils
												.loadString(
														KNPlatform
																.getInstance()
																.getRootActivity(),
														"email",
														null) != null) {
											username = PreferenceUtils
													.loadString(
															KNPlatform
																	.getInstance()
																	.getRootActivity(),
															"email",
															"");
										}

										String secretKey = "YOUR_SECRET_KEY";
										// The signature is the MD5 of token, username, app id and
										// the fixed secret string concatenated, computed before
										// the username is URI-encoded, so it covers the unencoded
										// form.
										String key = SigHelper.MD5((token
												+ username + appid + secretKey)
												.getBytes());
										username = Uri.encode(username, "UTF-8");
										// Only the bit with value 4 of the user status is kept;
										// any non-zero result selects the URL without the guest
										// flag.
										int emailFlag = VariableManager
												.getInstance().getUserStat()
												& 4;

										String ss = models.get(index)
												.getNoteUrl();
										KLog.d(TAG, "get url:" + ss);
										// Only the "viewtopic.php?" marker is removed, so for a
										// note URL of "viewtopic.php?f=2&t=5" the query "f=2&t=5"
										// is added after FORUM_DOMAIN + "/api.php?", followed by
										// the credential parameters.
										String tt = ss.replace(
												"viewtopic.php?", "");

										if (emailFlag > 0) {
											url = Constants.FORUM_DOMAIN
													+ "/api.php?"
													+ tt
													+ "&username=" + username
													+ "&token=" + token
													+ "&appid=" + appid
													+ "&key=" + key + "&isnew="
													+ 1;
										} else {
											int isguest = 1;
											url = Constants.FORUM_DOMAIN
													+ "/api.php?"
													+ tt
													+ "&username=" + username
													+ "&token=" + token
													+ "&appid=" + appid
													+ "&key=" + key
													+ "&isguest=" + isguest
													+ "&isnew=" + 1;
										}

										// Runs the finished URL through the HTML parser, so any
										// HTML character entities in it become plain characters
										// before it is opened.
										url = Html.fromHtml(url).toString();

										KLog.d(TAG, "url:" + Constants.FORUM_DOMAIN
												+ "/api.php?" + tt);

										// The activity's back view is hidden and its gif view
										// shown before the forum page opens.
										activity.getBackView().setVisibility(
												View.INVISIBLE);
										activity.getGifView().setVisibility(
												View.VISIBLE);
										activity.setToForumView(url);
									}

								}
							});

				}
			}
		}

		// hotFrame is added to frameBound_ on every call; showHomeView clears frameBound_ first
		// when it already has children.
		RelativeLayout.LayoutParams mFlipperParams = new RelativeLayout.LayoutParams(
				width, height);
		mFlipperParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		mFlipperParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		frameBound_.addView(hotFrame, mFlipperParams);

		// The indicator is drawn with position 0 and the last page index; for three threads that
		// is notifyDraw(0, 2). With no pages it receives -1.
		indicator.notifyDraw(0, imageScroller.getChildCount() - 1);
		imageScroller.startScroll();
	}

	/**
	 * The list is 912 by 336 design pixels in landscape, scaled by height, and 631 by 338 in
	 * portrait, with width scaled by width and height by height. It is bottom-aligned and centred
	 * below the carousel.
	 */
	private void createGamelistView() {
		int width, height;
		if (isLandscape) {
			width = (int) (912 * scale_h);
		} else {
			width = (int) (631 * scale_w);
		}
		if (isLandscape) {
			height = (int) (336 * scale_h);
		} else {
			height = (int) (338 * scale_h);
		}

		// On a rebuild the existing list and its saved params are added back, so scroll state and
		// adapter are kept.
		if (gameList != null) {
			frameBound_.addView(gameList, gameListParams);
			// Forces a redraw when there is data; the adapter already holds activesNew, so no new
			// list is passed.
			if (activesNew != null && activesNew.size() != 0 && gameListAdapter != null) {
				gameListAdapter.notifyDataSetChanged(); 
			}
		} else {

			gameList = new ListView(activity);
			gameList.setBackgroundColor(Color.TRANSPARENT);
			// The adapter receives the activesNew list object itself; updates to that list
			// followed by notifyDataSetChanged are how new entries reach the screen.
			gameListAdapter = new HomeListAdapter(activity, handler, activesNew,
					isLandscape);
			gameList.setAdapter(gameListAdapter);
			// Transparent divider, selector and cache hint so the list draws only its item views
			// on the dashboard background; the divider height of 10 design pixels sets the item
			// spacing.
			gameList.setDivider(new ColorDrawable(Color.TRANSPARENT));
			gameList.setDividerHeight((int) (isLandscape ? scale_h * 10
					: scale_h * 10));
			gameList.setSelector(new ColorDrawable(Color.TRANSPARENT));
			gameList.setCacheColorHint(Color.TRANSPARENT);
			gameList.setVerticalScrollBarEnabled(false);
			gameList.setHorizontalScrollBarEnabled(false);

			gameListParams = new RelativeLayout.LayoutParams(width, height);
			gameListParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			gameListParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			gameListParams.topMargin = isLandscape ? (int) (scale_h * 10)
					: (int) (scale_h * 10);

			frameBound_.addView(gameList, gameListParams);
		}
	}

	/**
	 * Creates empty models first so that an empty or unreadable cache still leaves them non-null,
	 * then fills them from cache, then sends the three requests. The platform-time request goes
	 * first because it is the one that calls start on the queue.
	 */
	private void initModels() {
		models = new ArrayList<HotThreadModel>();
		activesNew = new ArrayList<HomeActiveModelNew>();
		times = new UserPlantformTimeModel();
		loadCache();
		getUserPlantformTime();
		getHotNote();
		getHomeActiveNew();

	}

	/**
	 * Each cache entry is stored under its request model's path and holds the last accepted raw
	 * JSON. Parse failures and invalid data keep the empty defaults from initModels. The raw
	 * strings are kept so responses can be compared with them.
	 */
	private void loadCache() {

		// "" as the default means the local string is never null, so the equals checks in the
		// responses are always safe to call.
		localHotNoteResponse = PreferenceUtils.loadString(activity,
				new HotThreadRequestModel().getPath(), "");
		if (!TextUtils.isEmpty(localHotNoteResponse)) {
			try {
				// A cached response that fails the parser's key checks yields null and is ignored.
				List<HotThreadModel> data = parseHotNoteResponse((new JSONObject(
						localHotNoteResponse)));
				if (data != null) {
					models = data;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// Parsing the cached activity list also rewrites the event preferences and may refresh the
		// floating button, just as a live response does.
		localHomeActiveResponseNew = PreferenceUtils.loadString(activity,
				new GetActivityRequestModel().getPath(), "");
		if (!TextUtils.isEmpty(localHomeActiveResponseNew)) {
			try {
				List<HomeActiveModelNew> list = parseHomeActiveResponseNew((new JSONObject(
						localHomeActiveResponseNew)));
				if (list != null) {
					activesNew = list;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// Parsing the cached platform data also saves effect, level and online time to preferences
		// again.
		localPlantformTimeResponse = PreferenceUtils.loadString(activity,
				new UserPlantformTimeRequstModel().getPath(), "");
		if (!TextUtils.isEmpty(localPlantformTimeResponse)) {
			try {
				UserPlantformTimeModel time = parsePlantformTimeResponse((new JSONObject(
						localPlantformTimeResponse)));
				if (time != null) {
					times = time;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Fetches the user's platform data: nickname, avatar thumb, effect, unread message count and
	 * rank icons. The URL is a path, not a query: base path/uid/key/appid, with key = MD5(app id +
	 * uid + fixed secret). On a changed, valid response it updates the cache, the models and the
	 * visible title in place.
	 */
	private void getUserPlantformTime() {
		String uid = PreferenceUtils.loadString(activity,
				"user_id", "");
		String secretKey = "YOUR_SECRET_KEY";
		String appid = PreferenceUtils.loadString(activity,
				"app_id", "");

		String key = SigHelper.MD5((appid + uid + secretKey).getBytes());
		// With uid "42" and app id "7", the URL is path + "/42/" + key + "/7".
		String url = new UserPlantformTimeRequstModel().getPath() + "/" + uid
				+ "/" + key + "/" + appid;
		KLog.d(TAG, "time url:" + url);
		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				KLog.w(TAG, error.toString());
				error.printStackTrace();
			}
		};
		Map<String, String> params = new HashMap<String, String>();

		CustomVolleyRequest request = new CustomVolleyRequest(url, params,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						KLog.d(TAG, "time res:" + response.toString());
						// An unchanged response is dropped entirely; views built from the cache
						// already show it.
						if (!localPlantformTimeResponse.equals(response
								.toString())) {
							int error = response.optInt("error");
							// Only error codes 1 to 19 show a dialog with the server's message; 0,
							// negative values, codes from 20 up and a missing key (optInt gives 0)
							// go on to the parser.
							if (error > 0 && error<20) {
								String msg = response.optString("msg");
								KLog.d(TAG, "time url error :" + error);
								KLog.d(TAG, "error msg:" + msg);
								CommonDialog.onErrorCodeWithCallback(activity, msg,	new CommonDialog.CommonDialogCallback(){@Override	public void callback() { }}, false); 
							} else {	
								// The cache is only overwritten when the parse succeeds, so a
								// malformed response leaves the previous cached text in place.
								UserPlantformTimeModel data = parsePlantformTimeResponse(response);
								if (data != null) {	

									localPlantformTimeResponse = response.toString();
									PreferenceUtils.saveString(
											activity,
											new UserPlantformTimeRequstModel()
													.getPath(),
											response.toString());

									times = data;

									// Uses the sysMsgUnread made by whichever title builder ran
									// last.
									int msg = times.getMsgNum();
									if (msg > 0) {
										sysMsgUnread.setVisibility(View.VISIBLE);
									} else {
										sysMsgUnread
												.setVisibility(View.INVISIBLE);
									}

									// The nickname preference and label change only when the
									// server sends a non-empty name that differs from the stored
									// one.
									String username = PreferenceUtils.loadString(KNPlatform.getInstance().getRootActivity(),"nickname","");
									if(!TextUtils.isEmpty(times.getNickName()) && !times.getNickName().equals(username)){
										PreferenceUtils.saveString(KNPlatform.getInstance().getRootActivity(),"nickname",times.getNickName());
										headNameTxt.setText(times.getNickName());
									}
									
									// A changed thumb or effect is saved and the activity's avatar
									// is redrawn; both changes call changeAvata, so it can run
									// twice for one response.
									String thumb = PreferenceUtils.loadString(KNPlatform.getInstance().getRootActivity(),"thumb","");
									if(!thumb.equals(times.getThumb())){				 
										PreferenceUtils.saveString(activity,"thumb",times.getThumb());
										activity.changeAvata();
									}
									
									// Compares against the effect that parsePlantformTimeResponse
									// has just written to the same preference key.
									String effect = PreferenceUtils.loadString(
											KNPlatform.getInstance()
													.getRootActivity(),
											new EffectEditModel().getPath(), "");
									if (!effect.equals(times.getEffect())) {
										PreferenceUtils
												.saveString(
														activity,
														new EffectEditModel()
																.getPath(),
														times.getEffect());
										activity.changeAvata();

									}

									// Redraws the rank row in place with the same crown, sun,
									// moon, star order. A total of 0 leaves the old icons in place
									// instead of clearing them.
									int sum = times.getTotal();
									if (sum > 0) {
										starRelative.removeAllViews();
										RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
												(int) (19 * scale_w),
												(int) (19 * scale_h));
										params.addRule(RelativeLayout.CENTER_VERTICAL);
										int i;
										if (times.getCrown() > 0) {
											for (i = 0; i < times.getCrown(); i++) {
												ImageView crown = new ImageView(
														activity);
												crown.setBackgroundResource(KNPlatformResource
														.getInstance()
														.getDrawableResourceId(
																activity,
																"new_k9_dashboard_profile_level_crown"));
												starRelative.addView(crown,
														params);
											}
										}
										if (times.getSun() > 0) {
											for (i = 0; i < times.getSun(); i++) {
												ImageView sun = new ImageView(
														activity);
												sun.setBackgroundResource(KNPlatformResource
														.getInstance()
														.getDrawableResourceId(
																activity,
																"new_k9_dashboard_profile_level_sun"));
												starRelative.addView(sun,
														params);
											}
										}
										if (times.getMoon() > 0) {
											for (i = 0; i < times.getMoon(); i++) {
												ImageView moon = new ImageView(
														activity);
												moon.setBackgroundResource(KNPlatformResource
														.getInstance()
														.getDrawableResourceId(
																activity,
																"new_k9_dashboard_profile_level_moon"));
												starRelative.addView(moon,
														params);
											}
										}

										if (times.getStar() > 0) {
											for (i = 0; i < times.getStar(); i++) {
												ImageView star = new ImageView(
														activity);
												star.setBackgroundResource(KNPlatformResource
														.getInstance()
														.getDrawableResourceId(
																activity,
																"new_k9_dashboard_profile_level_star"));
												starRelative.addView(star,
														params);
											}
										}

									}

								}
							}
						}
					}
				}, errorListener);

		// Requests are queued in the order initModels calls them; responses arrive asynchronously.
		mQueue.add(request);
		mQueue.start();
	}

	/**
	 * Signed by user id and login token through HomeActiveRequestModel, and on a changed, valid
	 * response saves it under that model's path and refills actives in place before refreshing the
	 * list adapter. initModels does not call it.
	 */
	private void getHomeActive() {

		HomeActiveRequestModel model = new HomeActiveRequestModel();
		model.setBasicParams();
		String uid = PreferenceUtils.loadString(activity,
				"user_id", "");
		String token = PreferenceUtils.loadString(activity,
				"login_token", "");
		model.setUserid(uid);
		model.setToken(token);

		String url = model.toUrl();
		KLog.d(TAG, model.toUrl());
		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				KLog.w(TAG, error.toString());
				error.printStackTrace();
			}
		};
		Map<String, String> params = new HashMap<String, String>();

		CustomVolleyRequest request = new CustomVolleyRequest(url, params,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						KLog.d(TAG, "active res:" + response.toString());

						if (!localHomeActiveResponse.equals(response
								.toString())) {
							int error = response.optInt("error");
							if (error > 0 && error<20) {
								String msg = response.optString("msg");
								KLog.d(TAG, "active error :" + error);
								KLog.d(TAG, "error msg:" + msg);
								CommonDialog.onErrorCodeWithCallback(activity,
										msg, new CommonDialog.CommonDialogCallback() {
											@Override
											public void callback() {
											}
										}, false);
							} else {

								List<HomeActiveModel> data = parseHomeActiveResponse(response);
								if (data != null) {

									PreferenceUtils.saveString(
											activity,
											new HomeActiveRequestModel()
													.getPath(),
											response.toString());
									localHomeActiveResponse = response
											.toString();
									actives.clear();
									actives.addAll(data);
									gameListAdapter.notifyDataSetChanged();

								}
							}
						}
					}

				}, errorListener);
		mQueue.add(request);
	}
	
	/**
	 * Requests the activity list for the stored user id. Unlike the other requests it does not
	 * save the response to preferences here, so the cached copy read by loadCache is not updated
	 * by this method.
	 */
	private void getHomeActiveNew() {

		GetActivityRequestModel model = new GetActivityRequestModel();
		model.setBasicParams();
		String uid = PreferenceUtils.loadString(
				KNPlatform.getInstance().getRootActivity(),
				"user_id", "");
		model.setUid(uid);

		String url = model.toUrl();
		KLog.d(TAG, model.toUrl());
		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				KLog.w(TAG, error.toString());
				error.printStackTrace();
			}
		};
		Map<String, String> params = new HashMap<String, String>();

		CustomVolleyRequest request = new CustomVolleyRequest(url, params,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(final JSONObject response) {
						KLog.d(TAG, "active new res:" + response.toString());

						// Same rules as the other requests: identical text is ignored, and error
						// codes 1 to 19 show a dialog.
						if (!localHomeActiveResponseNew.equals(response.toString())) {
							final int error = response.optInt("error");
							if (error > 0 && error < 20) {
								final String msg = response.optString("msg");
								KLog.d(TAG, "active new error :" + error);
								KLog.d(TAG, "error msg:" + msg);
								CommonDialog.onErrorCodeWithCallback(activity,
										msg, new CommonDialog.CommonDialogCallback() {
											@Override
											public void callback() {

											}
										}, false);
							} else {

								List<HomeActiveModelNew> data = parseHomeActiveResponseNew(response);
								if (data != null) {

									localHomeActiveResponseNew = response.toString();
									// Refilled in place so the adapter, which holds this list,
									// sees the change.
									activesNew.clear();
									activesNew.addAll(data);
									gameListAdapter.notifyDataSetChanged();

								}
							}
						}
					}
				}, errorListener);
		mQueue.add(request);
	}

	/**
	 * Fetches the hot threads with a query string of username, token, app id and key, plus
	 * isguest=1 when the user-status bit with value 4 is clear. The key here is MD5(app id + fixed
	 * secret) only. A changed, valid response rebuilds the whole content area.
	 */
	private void getHotNote() {

		String token = PreferenceUtils.loadString(KNPlatform.getInstance()
				.getRootActivity(), "login_token", "");
		String appid = PreferenceUtils
				.loadString(KNPlatform.getInstance().getRootActivity(),
						"app_id", "");
		// Same email lookup as the carousel click handler: in-memory email, then stored email,
		// then "".
		String username = "";
		if (VariableManager.getInstance().getEmail() != null) {
			username = VariableManager.getInstance().getEmail();
		} else if (PreferenceUtils.loadString(KNPlatform.getInstance()
				.getRootActivity(), "email", null) != null) {
			username = PreferenceUtils.loadString(KNPlatform.getInstance()
					.getRootActivity(), "email",
					"");
		}

		String secretKey = "YOUR_SECRET_KEY";
		String key = SigHelper.MD5((appid + secretKey).getBytes());
		username = Uri.encode(username, "UTF-8");
		String url = "";
		int emailFlag = VariableManager.getInstance().getUserStat()
				& 4;
		if (emailFlag > 0) {
			url = new HotThreadRequestModel().getPath() + "?username="
					+ username + "&token=" + token + "&appid=" + appid
					+ "&key=" + key;
			KLog.d(TAG, new HotThreadRequestModel().getPath());
		} else {
			int isguest = 1;
			url = new HotThreadRequestModel().getPath() + "?username="
					+ username + "&token=" + token + "&appid=" + appid
					+ "&key=" + key + "&isguest=" + isguest;
			KLog.d(TAG, new HotThreadRequestModel().getPath());
		}

		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				KLog.e(TAG, error.toString());
				dispatchHotNoteRequestError();
				error.printStackTrace();
			}
		};
		Map<String, String> params = new HashMap<String, String>();

		CustomVolleyRequest request = new CustomVolleyRequest(url, params,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						KLog.d(TAG, "hot note respose :" + response);

						// Message 12 is sent to the handler on every outcome except the error-code
						// dialog, including an unchanged response.
						if (localHotNoteResponse.equals(response.toString()))
							handler.sendEmptyMessage(12);
						else {
							// The hot-thread service reports its status under "code" rather than
							// "error".
							int error = response.optInt("code");
							if (error > 0 && error<20) {
								String msg = response.optString("msg");
								KLog.d(TAG, "hot note error :" + error);
								KLog.d(TAG, "error msg:" + msg);
								CommonDialog.onErrorCodeWithCallback(activity,
										msg, new CommonDialog.CommonDialogCallback() {
											@Override
											public void callback() {
											}
										}, false);
							} else {
								// models is assigned before the null check, so on a malformed
								// response it is null when dispatchHotNoteRequestError runs, and
								// that method then shows the retry view rather than the dialog.
								models = parseHotNoteResponse(response);
								if (models == null) {
									dispatchHotNoteRequestError();
								} else {
									handler.sendEmptyMessage(12);
									PreferenceUtils.saveString(activity,
											new HotThreadRequestModel()
													.getPath(),
											response.toString());
									// Rebuilds the carousel and re-adds the list; this also
									// replaces a visible retry view, because showHomeView clears
									// frameBound_.
									showHomeView();
								}
							}
						}

					}
				}, errorListener);
		mQueue.add(request);
	}
	
	/**
	 * Returns null when "code" is missing or not 0, or when any item or its user_info or
	 * level_icon lacks a required key. An empty "msg" array gives an empty list. A JSONException
	 * is only printed, so the list built up to that point is returned.
	 */
	private List<HotThreadModel> parseHotNoteResponse(JSONObject response) {
		List<HotThreadModel> models = new ArrayList<HotThreadModel>();
		try {
			if (response.has("code")
					&& response.optInt("code") == 0) {
				JSONArray arr = response.getJSONArray("msg");

				for (int i = 0; i < arr.length(); i++) {
					JSONObject temp = (JSONObject) arr.get(i);
					// One item missing a key rejects the whole response, not just that item.
					if (!temp.has("contents")
							|| !temp.has("topic_replies")
							|| !temp.has("topic_time")
							|| !temp.has("topic_title") || !temp.has("url")
							|| !temp.has("topic_views")
							|| !temp.has("user_info")) {
						models = null;
						return models;
					}

					HotThreadModel model = new HotThreadModel();
					model.setNoteContent(temp.getString("contents"));
					model.setNoteReply(temp.getString("topic_replies"));
					model.setNoteTime(temp.getString("topic_time"));
					model.setNoteTitle(temp.getString("topic_title"));
					model.setNoteUrl(temp.getString("url"));
					model.setNoteViews(temp.getString("topic_views"));

					JSONObject user_info = temp.optJSONObject("user_info");

					// user_info and level_icon are checked before any of their fields are read, so
					// getString and getInt below only fail on values of the wrong type.
					if (!user_info.has("level_icon")
							|| !user_info.has("nickname")
							|| !user_info.has("thumb")
							|| !user_info.has("effect")) {
						models = null;
						return models;
					}
					JSONObject icon = user_info.getJSONObject("level_icon");
					if (!icon.has("stars") || !icon.has("crown")
							|| !icon.has("moon") || !icon.has("sun")) {
						models = null;
						return models;
					}
					model.setEffect(user_info.getString("effect"));
					model.setThumb(user_info.getString("thumb"));
					model.setNoteAuthor(user_info.getString("nickname"));
					model.setStar(icon.getInt("stars"));
					model.setMoon(icon.getInt("moon"));
					model.setSun(icon.getInt("sun"));
					model.setCrown(icon.getInt("crown"));
					// setSum is called after all four icon counts are set.
					model.setSum();

					models.add(model);

				}

			} else {
				models = null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return models;

	}
	
	/**
	 * Same rules as the other list parsers, reading the array under "data": null when "error" is
	 * missing or not 0, when "data" is missing or when an item lacks a key; partial list on
	 * JSONException.
	 */
	private List<HomeActiveModel> parseHomeActiveResponse(JSONObject response) {

		List<HomeActiveModel> models = new ArrayList<HomeActiveModel>();
		try {
			if (response.has("error")
					&& response.optInt("error") == 0) {
				if (response.has("data")) {
					JSONArray arr = response.getJSONArray("data");
					for (int i = 0; i < arr.length(); i++) {
						JSONObject temp = (JSONObject) arr.get(i);
						if (!temp.has("img") || !temp.has("title")
								|| !temp.has("url") || !temp.has("type")) {
							models = null;
							return models;
						}

						HomeActiveModel model = new HomeActiveModel();
						// Empty titles, images and URLs are stored as "".
						model.setTitle(TextUtils.isEmpty(temp
								.getString("title")) ? "" : temp
								.getString("title"));
						model.setImg(TextUtils.isEmpty(temp.getString("img")) ? ""
								: temp.getString("img"));
						model.setUrl(TextUtils.isEmpty(temp.getString("url")) ? ""
								: temp.getString("url"));
						model.setType(temp.getInt("type"));
						models.add(model);
					}
				} else {
					models = null;
				}
			} else {
				models = null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return models;

	}
	
	/**
	 * Parses the activity list from data.list and, as a side effect, saves the unread-event
	 * preferences and may refresh the floating button. These writes happen before the items are
	 * checked, so they persist even when the method then returns null.
	 */
	private List<HomeActiveModelNew> parseHomeActiveResponseNew(JSONObject response) {

		List<HomeActiveModelNew> models = new ArrayList<HomeActiveModelNew>();
		try {
			if (response.has("error")
					&& response.optInt("error") == 0) {
				if (response.has("data")) {
					JSONObject data = response.optJSONObject("data");
					// With unread_num and status present, a count above 0 saves tag "1" with the
					// server status, and 0 or less saves tag "-1" with status -1. With no status
					// only status -1 is saved and the tag is left as it was. With no unread_num
					// the count becomes 0, the tag "-1" and the status -1.
					if(data.has("unread_num")){
						final int unread_num = data.optInt("unread_num");
						PreferenceUtils.saveInt(activity, "activityeventnum", unread_num);
						if(data.has("status")){		
							if(unread_num > 0){
								PreferenceUtils.saveString(activity, "activityeventtag", "1");
								PreferenceUtils.saveInt(activity, "activityeventstatus", data.optInt("status"));
							}else{
								PreferenceUtils.saveString(activity, "activityeventtag", "-1");
								PreferenceUtils.saveInt(activity, "activityeventstatus", -1);
							}
						}else{
							PreferenceUtils.saveInt(activity, "activityeventstatus", -1);
						}
					}else{
						PreferenceUtils.saveInt(activity, "activityeventnum", 0);
						PreferenceUtils.saveString(activity, "activityeventtag", "-1");
						PreferenceUtils.saveInt(activity, "activityeventstatus", -1);
					}
					// Refresh the floating menu button so it reflects the new event state
					if(PreferenceUtils.loadInt(KNPlatform.getInstance().getRootActivity(),"menushow",0)==1){
						Kick9PlantformFloatMenu.hideDashboardButton();
						Kick9PlantformFloatMenu.showDashboardButton();	
					}	
					JSONArray arr = data.getJSONArray("list");
					for (int i = 0; i < arr.length(); i++) {
						JSONObject temp = (JSONObject) arr.get(i);
						// Each item needs all seven keys; status and is_read are read with optInt,
						// so a value that is not a number becomes 0 instead of throwing.
						if (!temp.has("img") || !temp.has("title")
								|| !temp.has("url") || !temp.has("type")
								|| !temp.has("id") || !temp.has("status") || !temp.has("is_read")) {
							models = null;
							return models;
						}

						HomeActiveModelNew model = new HomeActiveModelNew();
						model.setTitle(TextUtils.isEmpty(temp
								.getString("title")) ? "" : temp
								.getString("title"));
						model.setImg(TextUtils.isEmpty(temp.getString("img")) ? ""
								: temp.getString("img"));
						model.setUrl(TextUtils.isEmpty(temp.getString("url")) ? ""
								: temp.getString("url"));
						model.setType(temp.getInt("type"));
						model.setId(TextUtils.isEmpty(temp.getString("id")) ? ""
								: temp.getString("id"));
						model.setStatus(temp.optInt("status"));
						model.setIsRead(temp.optInt("is_read"));
						models.add(model);
					}
				
					
				} else {
					models = null;
				}
			} else {
				models = null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return models;

	}

	/**
	 * Returns null when a required top-level key or any level_icon count is missing. It saves the
	 * effect, level and online time to preferences even when it returns null afterwards. A
	 * JSONException is only printed, so a partly filled model is returned.
	 */
	private UserPlantformTimeModel parsePlantformTimeResponse(JSONObject response) {

		UserPlantformTimeModel time = new UserPlantformTimeModel();
		try {
			if (!response.has("level_icon") || !response.has("nickname")
					|| !response.has("effect") || !response.has("thumb")
					|| !response.has("msg_num") || !response.has("level")) {
				time = null;
				return time;
			}

			time.setNickName(response.getString("nickname"));
			time.setThumb(response.getString("thumb"));

			String effect = response.getString("effect");

			// Only the four known effect names pass through; any other value, including "", is
			// saved and stored as "0".
			if (!"electric".equals(effect) && !"bluelight".equals(effect)
					&& !"natural".equals(effect) && !"fireball".equals(effect)) {
				effect = "0";
				PreferenceUtils.saveString(activity,
						new EffectEditModel().getPath(), effect);

			} else {
				PreferenceUtils.saveString(activity,
						new EffectEditModel().getPath(), effect);
			}

			// Applies TextChecker's null test to the effect before storing it, replacing a
			// matching value with "".
			if (TextChecker.isNull(effect))
				effect = "";
			time.setEffect(effect);

			int msg_num = response.getInt("msg_num");
			time.setMsgNum(msg_num);

			int platform_level = response.getInt("level");
			PreferenceUtils.saveInt(activity, "platform_level", platform_level);
			
			// onlinetime is optional; when it is absent, 0 is saved.
			long platform_time = 0;
			if(response.has("onlinetime")){
				platform_time = response.getLong("onlinetime");
			}
			PreferenceUtils.saveLong(activity, "platform_time", platform_time);

			// level_icon is read with getJSONObject, so a non-object value throws and the model
			// filled so far is returned.
			JSONObject temp = response.getJSONObject("level_icon");
			if (temp.has("stars") && temp.has("crown") && temp.has("moon")
					&& temp.has("sun")) {
				time.setStar(temp.getInt("stars"));
				time.setMoon(temp.getInt("moon"));
				time.setSun(temp.getInt("sun"));
				time.setCrown(temp.getInt("crown"));
				time.setSum();
			} else {
				time = null;
				return time;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return time;

	}

	/**
	 * Always sends message 12 first. With threads already on screen, the user gets a dialog whose
	 * second button retries the request. With nothing to show, the content area is replaced by the
	 * retry view.
	 */
	private void dispatchHotNoteRequestError() {
		handler.sendEmptyMessage(12);
		if (models != null && models.size() != 0) {
			String button1 = KNPlatformResource.getInstance().getString(
					activity, "k9_common_dialog_cancel_text");
			String button2 = KNPlatformResource.getInstance().getString(
					activity, "k9_common_dialog_retry_text");
			String retry = KNPlatformResource.getInstance().getString(activity,
					"k9_retry_by_network_error");
			try {
				// The dialog is shown inside a try block, so an exception from show is only
				// printed.
				new CommonDialog(activity, button1, button2, retry, true) {

					@Override
					public void onSecond() {
						getHotNote();
					}

				}.show();
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {

			showRetryView();
		}
	}

	/**
	 * Replaces the whole content area, list included, with a retry button and an error message.
	 * The views are built once and reused on later failures; a successful retry clears them
	 * through showHomeView.
	 */
	private void showRetryView() {

		if (retryView != null) {
			frameBound_.removeAllViews();
			frameBound_.addView(retryView, retryViewParams);
		} else {
			int retry_w, retry_h, text_w, text_h, word_s, word_p;

			if (isLandscape) {
				retry_w = (int) (100 * scale_h);
			} else {
				retry_w = (int) (100 * scale_w);
			}
			retry_h = retry_w;
			text_w = width_;
			if (isLandscape) {
				// The text box reaches down to where the button begins. In landscape with scale_h
				// = 1 the button's nominal size is 100, so text_h = 270 - 50 = 220, and the
				// button's top margin is the same 220. The text is bottom-aligned so it sits just
				// above the button.
				text_h = (int) (270 * scale_h - (retry_h / 2));
			} else {
				text_h = (int) (468 * scale_h - (retry_h / 2));
			}
			if (isLandscape) {
				word_s = (int) (UIUtils.MEDIUM_TEXT_SIZE * scale_h);
			} else {
				word_s = (int) (UIUtils.MEDIUM_TEXT_SIZE * scale_w);
			}
			if (isLandscape) {
				word_p = (int) (40 * scale_h);
			} else {
				word_p = (int) (40 * scale_w);
			}

			retryView = new RelativeLayout(activity);
			retryViewParams = new RelativeLayout.LayoutParams(
					(int) (938 * scale_w), height_);
			retryViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

			ImageView retryButton = new ImageView(activity);

			// The normal image is followed by the pressed image twice, presumably for two
			// non-default states; StatefulView builds the drawable at the nominal 100-pixel size
			// while the button itself is laid out at 62.
			Integer[] resIds = {
					KNPlatformResource.getInstance().getDrawableResourceId(
							activity, "new_k9_dashboard_retry_button"),
					KNPlatformResource.getInstance().getDrawableResourceId(
							activity, "new_k9_dashboard_retry_button_pressed"),
					KNPlatformResource.getInstance().getDrawableResourceId(
							activity, "new_k9_dashboard_retry_button_pressed") };
			StatefulView sv = new StatefulView(activity);
			StateListDrawable drawable = sv.setbg(resIds, retry_w, retry_h);
			retryButton.setBackgroundDrawable(drawable);
			RelativeLayout.LayoutParams retryButtonParams;
			if (isLandscape) {
				retryButtonParams = new RelativeLayout.LayoutParams(
						(int) (62 * scale_h), (int) (62 * scale_h));
			} else {
				retryButtonParams = new RelativeLayout.LayoutParams(
						(int) (62 * scale_w), (int) (62 * scale_w));
			}

			retryButtonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			if (isLandscape) {
				retryButtonParams.topMargin = (int) (270 * scale_h - (retry_h / 2));
			} else {
				retryButtonParams.topMargin = (int) (468 * scale_h - (retry_h / 2));
			}
			retryView.addView(retryButton, retryButtonParams);

			retryText = new TextView(activity);
			retryText.setText(KNPlatformResource.getInstance().getString(
					activity, "k9_retry_by_network_error"));
			retryText.setTextSize(TypedValue.COMPLEX_UNIT_PX, word_s);
			retryText.setTextColor(UIUtils.TEXT_COLOR);
			// Bottom gravity plus bottom padding keeps the message a fixed gap above the button
			// whatever the box height.
			retryText.setGravity(Gravity.BOTTOM | Gravity.CENTER);
			retryText.setPadding(word_p, 0, word_p, word_p);
			RelativeLayout.LayoutParams retryTextParams = new RelativeLayout.LayoutParams(
					text_w, text_h);
			retryTextParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			retryView.addView(retryText, retryTextParams);

			frameBound_.removeAllViews();
			frameBound_.addView(retryView, retryViewParams);

			retryButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					getHotNote();
				}
			});
		}
	}

	/**
	 * Reloads the stored nickname into the title, for example after it has been edited elsewhere.
	 * It needs createView to have run, since headNameTxt is created there.
	 */
	public void getNewName() {
		String username = PreferenceUtils.loadString(KNPlatform.getInstance()
				.getRootActivity(), "nickname",
				"Kick9 player");
		headNameTxt.setText(username);

	}

}
