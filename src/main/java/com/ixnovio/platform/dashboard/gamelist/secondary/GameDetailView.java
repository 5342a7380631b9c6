/*
 * Builds and refreshes a game detail screen inside the dashboard activity. It holds a header row
 * with icon, name, player count and an install-or-open button, an auto-scrolling banner, a
 * scrollable description and a divider. Construction loads the last cached response from
 * preferences and at once requests fresh data over Volley. createView then builds the frame and
 * lays out the sections from whatever model is current. A new response that differs from the cache
 * is saved, replaces the model and rebinds the widgets in place. Sizes are design constants
 * multiplied by the activity's width and height scale factors.
 */
package com.ixnovio.platform.dashboard.gamelist.secondary;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.android.volley.RequestQueue;
import com.ixnovio.platform.android.volley.Response;
import com.ixnovio.platform.android.volley.Response.Listener;
import com.ixnovio.platform.android.volley.VolleyError;
import com.ixnovio.platform.android.volley.toolbox.ImageLoader;
import com.ixnovio.platform.android.volley.toolbox.Volley;
import com.ixnovio.platform.dashboard.activity.KNPlatformDashboardActivity;
import com.ixnovio.platform.dashboard.gamelist.BannerModel;
import com.ixnovio.platform.dashboard.gamelist.IndicatorLinearLayout;
import com.ixnovio.platform.helper.AppHelper;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.LYPlatformAnalytics;
import com.ixnovio.platform.helper.PreferenceUtils;
import com.ixnovio.platform.helper.http.CustomVolleyRequest;
import com.ixnovio.platform.helper.ui.AutoScrollImageView;
import com.ixnovio.platform.helper.ui.CommonDialog;
import com.ixnovio.platform.helper.ui.CommonDialog.CommonDialogCallback;
import com.ixnovio.platform.helper.ui.CustomButton;
import com.ixnovio.platform.helper.ui.CustomImageListener;
import com.ixnovio.platform.helper.ui.LruImageCache;
import com.ixnovio.platform.helper.ui.StatefulView;
import com.ixnovio.platform.helper.ui.UIUtils;
import com.ixnovio.platform.login.LoginController;
import com.ixnovio.platform.resource.KNPlatformResource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GameDetailView {

	private static final String TAG = "GameDetailView";
	private RelativeLayout.LayoutParams gameDetailParams;
	/**
	 * Rounded container that holds the detail sections. It is built on the first
	 * showGameDetailView and reused, with gameDetailParams, whenever the screen is shown again.
	 */
	private RelativeLayout gameDetailView;
	/**
	 * Full-screen retry layout, built at most once and then swapped into frameBound in place of
	 * whatever it held.
	 */
	private RelativeLayout retryView;
	private TextView desc;
	private RelativeLayout banner;
	/**
	 * Content size and scale factors are copied from the activity at construction. Each layout
	 * size below is a design constant times scale_w or scale_h; for example, 40 * scale_w at a
	 * scale of 1.5 is 60 px.
	 */
	private int width_;
	private int height_;
	private float scale_w;
	private float scale_h;
	private RelativeLayout frameBound;
	private KNPlatformDashboardActivity activity;
	private RelativeLayout itemView;
	/**
	 * Image loader over the process-wide LruImageCache. It is created in showGameDetailView before
	 * any section asks it for an icon or a banner image.
	 */
	private ImageLoader loader;
	private AutoScrollImageView imageScroller;
	private IndicatorLinearLayout indicator;
	private TextView retryText;
	private RelativeLayout.LayoutParams retryViewParams;
	/**
	 * Text of the last stored or received response, compared with each new response to skip
	 * redrawing when nothing changed.
	 */
	private String localGameDetailResponse;
	private Handler handler;
	private String appId;
	private boolean isLandscape;
	/**
	 * Data being shown. It starts as an empty model holding only appId and is replaced by a
	 * matching cached response or by a parsed network response.
	 */
	private GameDetailModel model;

	/**
	 * Null until createView has run.
	 */
	public RelativeLayout getFrameBound() {
		return frameBound;
	}

	/**
	 * Layout metrics are read once here, so this instance keeps the sizes and orientation it was
	 * created with. Because initModels runs here, the network request is already in flight before
	 * createView is called.
	 */
	public GameDetailView(KNPlatformDashboardActivity activity, Handler handler, String appId) {
		super();
		this.activity = activity;
		this.handler = handler;
		isLandscape = activity.isLandscape();
		width_ = activity.getContentWidth();
		height_ = activity.getContentHeight();
		scale_w = activity.getWidthScale();
		scale_h = activity.getHeightScale();
		model = new GameDetailModel();
		model.setAppId(appId);
		this.appId = appId;
		initModels();
	}
	
	/**
	 * The frame covers the full content area, and the detail container is then inset inside it.
	 */
	public void createView() {
		
		frameBound = new RelativeLayout(activity);
		RelativeLayout.LayoutParams frameBoundParams = new RelativeLayout.LayoutParams(width_, height_);
		frameBound.setLayoutParams(frameBoundParams);
		showGameDetailView();
	}
	
	private void initModels() {
		loadCache();
		getGameDetail();
	}
	
	/**
	 * The preference key comes from a fresh request model with no game id set. The stored response
	 * is accepted only when its app_id equals this view's appId, so data cached for another game
	 * is not shown, though its text still stays in localGameDetailResponse.
	 */
	private void loadCache() {
		localGameDetailResponse = PreferenceUtils.loadString(activity, new GameDetailRequestModel().getPath(), "");
		if (!TextUtils.isEmpty(localGameDetailResponse)) {
			try {
				GameDetailModel model = parseGameDetailResponse(new JSONObject(localGameDetailResponse));
				if (model != null && TextUtils.equals(appId, model.getAppId())) {
					this.model = model;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * On later calls this takes the reattach path: a container built earlier is put back into
	 * frameBound after clearing it, which also removes a retry view.
	 */
	public void showGameDetailView() {
		activity.getBackView().setVisibility(View.VISIBLE);
		if (gameDetailView != null) {
			frameBound.removeAllViews();
			frameBound.addView(gameDetailView, gameDetailParams);
		} else {
		
		// The container is inset 20 scaled px on each side. At width_ 1136 and scale_w 1 it is
		// 1096 wide, placed at left 20.
		int container_w = (int) (width_ - 40 * scale_w);
		int container_h = (int) (height_ - 40 * scale_w);
		
		gameDetailView = new RelativeLayout(activity);
		gameDetailView.setBackgroundDrawable(UIUtils.getRoundCornerBackground(true, true, true, true, isLandscape ? 5 * scale_h : 5 * scale_w, 
				UIUtils.CN_BG_GRAY, UIUtils.CN_BG_GRAY, 1));
		gameDetailParams = new RelativeLayout.LayoutParams(container_w, container_h);
		gameDetailParams.topMargin = (int) (20 * scale_h);
		gameDetailParams.leftMargin = (int) (20 * scale_w);
		
		// The loader must exist before setViews, because the item and banner builders call
		// loader.get directly.
		RequestQueue mQueue = Volley.getInstance().newRequestQueue(
				KNPlatform.getInstance().getRootActivity().getApplicationContext());
		loader = new ImageLoader(mQueue, LruImageCache.getInstance());
		
		setViews();
		
		// Back returns to the game list through the activity.
		activity.getBackView().setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				activity.setToGamesView();
			}
		});
		frameBound.addView(gameDetailView, gameDetailParams);
		}
	}
	
	/**
	 * On the first call the sections are added in this order. In a RelativeLayout, later children
	 * draw over earlier ones where they overlap.
	 */
	private void setViews() {
		initOrResetItemView();
		addBanner(model.getBanners());
		initOrResetDetailText();
		addDivider();
	}
	
	/**
	 * Builds the header row on the first call and stores its widgets in an ItemViewHolder tagged
	 * on itemView. Later calls read the holder back from the tag and only rebind data.
	 */
	private void initOrResetItemView() {
		int item_w = (int) (width_ - 40 * scale_w);
		int item_h = (int) (160 * scale_h);
		
		int icon_w = (int) (120 * scale_h);
		int icon_h = (int) (120 * scale_h);
		
		int run_cw = (int) (250 * scale_w);
		int run_w = (int) (190 * scale_w);
		int run_h = (int) (59 * scale_w);
		
		// Name and player text fill the gap between icon and button. At scale 1 and width_ 1136
		// this is 1096 - 120 - 40 - 250 = 686 px.
		int text_w = (int) (item_w - icon_w - 40 * scale_h - run_cw);
		int text_h = (int) (160 * scale_h);
		int app_name_h = (int) (30 * scale_h);
		int players_h = (int) (24 * scale_h);
		
		final ItemViewHolder holder;
		if (itemView != null) {
			holder = (ItemViewHolder) itemView.getTag();
		} else {
			holder = new ItemViewHolder();
		itemView = new RelativeLayout(activity);
		RelativeLayout.LayoutParams itemViewParams = new RelativeLayout.LayoutParams(item_w, item_h);
		itemViewParams.topMargin = 0;
		itemViewParams.leftMargin = 0;
		
		ImageView gameIcon = new ImageView(activity);
		holder.gameIcon = gameIcon;
		RelativeLayout.LayoutParams gameIconParams = new RelativeLayout.LayoutParams(icon_w, icon_h);
		gameIconParams.leftMargin = (int) (20 * scale_h);
		gameIconParams.topMargin = (int) (20 * scale_h);
		
		itemView.addView(gameIcon, gameIconParams);
		
		// The name takes the top half of the 160 px row, aligned to the bottom, and the player
		// count takes the bottom half, aligned to the top, so both lines meet at the row's middle.
		RelativeLayout.LayoutParams appNameParams = new RelativeLayout.LayoutParams(text_w, (int) (text_h / 2.0f));
		appNameParams.leftMargin = (int) (icon_w + 40 * scale_h);
		appNameParams.topMargin = 0;
		TextView appName = new TextView(activity);
		appName.setLayoutParams(appNameParams);
		appName.setGravity(Gravity.BOTTOM | Gravity.LEFT);
		appName.setTextColor(UIUtils.TEXT_SOLID_COLOR);
		appName.setTextSize(TypedValue.COMPLEX_UNIT_PX, app_name_h);
		appName.setBackgroundColor(Color.TRANSPARENT);
		holder.appName = appName;
		itemView.addView(appName, appNameParams);
		
		RelativeLayout.LayoutParams playersParams = new RelativeLayout.LayoutParams(text_w, (int) (text_h / 2.0f));
		playersParams.leftMargin = (int) (icon_w + 60 * scale_w);
		playersParams.topMargin = (int) (text_h / 2.0f);
		TextView players = new TextView(activity);
		players.setLayoutParams(playersParams);
		players.setGravity(Gravity.TOP | Gravity.LEFT);
		players.setBackgroundColor(Color.TRANSPARENT);
		players.setTextColor(UIUtils.TEXT_COLOR);
		players.setTextSize(TypedValue.COMPLEX_UNIT_PX, players_h);
		holder.players = players;
		itemView.addView(players, playersParams);
		
		RelativeLayout.LayoutParams runButtonParams = new RelativeLayout.LayoutParams(run_w, run_h);
		// The button is right-aligned with a 20 px gap and centered vertically. At scale 1, left =
		// 1096 - 20 - 190 = 886 and top = (160 - 59) / 2 = 50.5, truncated to 50.
		runButtonParams.leftMargin = (int) (item_w - 20 * scale_w - run_w);
		runButtonParams.topMargin = (int) ((item_h - run_h) / 2.0f);
		CustomButton runButton = new CustomButton(activity);
		runButton.setLayoutParams(runButtonParams);
		runButton.setText(KNPlatformResource.getInstance().getString(activity, "k9_gamelist_app_setup"));
		runButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.MEDIUM_TEXT_SIZE * scale_h);
		runButton.setTextColor(UIUtils.SEND_TEXT_COLOR);
		runButton.getPaint().setFakeBoldText(true);
		UIUtils.setRoundCornerBackgroundDrawable(runButton, isLandscape, scale_w, scale_h, 10f, 6f, UIUtils.SEND_BG_COLOR, 2, 1);
		holder.runButton = runButton;
		itemView.addView(runButton, runButtonParams);
		
		gameDetailView.addView(itemView, itemViewParams);
		itemView.setTag(holder);
		}
		
		// Each field is rebound only when present, so a model with an empty icon or name, or zero
		// players, leaves what the previous model showed.
		if (!TextUtils.isEmpty(model.getIconUrl())) {
			CustomImageListener listener = new CustomImageListener(holder.gameIcon,
					KNPlatformResource.getInstance().getDrawableResourceId(activity, "k9_game_list_default_icon"),
					KNPlatformResource.getInstance().getDrawableResourceId(activity, "k9_game_list_default_icon"), 
					2);
			loader.get(model.getIconUrl(), listener, icon_w, icon_h);
		} 
		
		if (!TextUtils.isEmpty(model.getAppName())) {
			holder.appName.setText(model.getAppName());
		}
		
		if (model.getPlayers() != 0) {
			// For example, 1500 players shows "1500" followed by the localized suffix string.
			holder.players.setText(String.valueOf(model.getPlayers()) + KNPlatformResource.getInstance().getString(activity, "k9_gamelist_app_players"));
		}
		
		if (!TextUtils.isEmpty(model.getAppId())) {
			
			// the game is expected to register an activity for its own action
			final Intent intent = new Intent();
			// The installed check resolves the action "com.ixnovio.k" plus the app id. No matching
			// activity means the game is treated as not installed, and the button opens the store
			// page instead.
			intent.setAction("com.ixnovio.k" + model.getAppId());
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			if (activity.getPackageManager().queryIntentActivities(intent, 0).size() == 0) {
				holder.runButton.setText(KNPlatformResource.getInstance().getString(activity, "k9_gamelist_app_setup"));
				holder.runButton.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						LYPlatformAnalytics.onEvent(activity, "gamedetail_setup_click", null);
						AppHelper.launchGooglePlayStore(activity, model.getAppId());
					}
				});
			} else {
				holder.runButton.setText(KNPlatformResource.getInstance().getString(activity, "k9_gamelist_app_open"));
				holder.runButton.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						// The installed state is checked only when the row is bound, so the target
						// activity can be gone by the time of the click. That failure is caught
						// and reported with a toast.
						try {
							activity.startActivity(intent);
						} catch (ActivityNotFoundException e) {
							
							Toast.makeText(activity, 
									KNPlatformResource.getInstance().getString(activity, "k9_gamelist_failed_to_start_activity"), Toast.LENGTH_LONG).show();
							e.printStackTrace();
						}
					}
				});
			}
		}
		
	}
	
	/**
	 * Builds the banner box on the first call, with its AutoScrollImageView and the page indicator
	 * observing it. Later calls keep those widgets and clear the scroller's pages before adding
	 * new ones.
	 */
	private void addBanner(List<BannerModel> models) {
		// In landscape the banner sits in a 490 px column to the right of the 340 px description.
		// In portrait it spans the full width under the header.
		int banner_w  = isLandscape ? (int) (490 * scale_w) : (int) (width_ - 40 * scale_w);
		int banner_h = (int) (380 * scale_h);
		
		int image_w = isLandscape ?  (int) (450 * scale_w) : (int) (width_ - 80 * scale_w);
		int image_h = (int) (340 * scale_h);
		
		int indicator_w = isLandscape ? (int) (450 * scale_w) : (int) (width_ - 80 * scale_w);
		int indicator_h = (int) (80 * scale_h);
		
		
		
		if (banner == null) {
		
		banner = new RelativeLayout(activity);
		RelativeLayout.LayoutParams bannerParams = new RelativeLayout.LayoutParams(banner_w, banner_h);
		bannerParams.leftMargin = isLandscape ? (int) (340 * scale_w) : 0;
		bannerParams.topMargin = (int) (160 * scale_h);
		banner.setId(2222);
		
		
		imageScroller = new AutoScrollImageView(activity, "gamedetail");
		imageScroller.setId(1111);
		
		RelativeLayout.LayoutParams indicatorParams = new RelativeLayout.LayoutParams(indicator_w, indicator_h);
		indicatorParams.leftMargin = (int) (20 * scale_w);
		indicatorParams.topMargin = (int) (280 * scale_h);
		indicator = new IndicatorLinearLayout(activity, scale_w);
		

		imageScroller.setObserver(indicator);
		
		banner.addView(imageScroller, new RelativeLayout.LayoutParams(banner_w, banner_h));
		banner.addView(indicator, indicatorParams);
		
		gameDetailView.addView(banner, bannerParams);
		
		} else {
			imageScroller.removeAllViews();
		}
		
		// A null or empty list leaves the scroller with no pages and returns before the indicator
		// is redrawn or scrolling starts.
		if (models == null || models.size() == 0) {
			return;
		}
		
		// Each page is a container holding the image inset by 20 px, with a 20 px tall shadow
		// strip placed directly under it.
		for (BannerModel model : models) {
			RelativeLayout imageContainer = new RelativeLayout(activity);
			ImageView image = new ImageView(activity); 
			image.setScaleType(ScaleType.CENTER_CROP);
			CustomImageListener listener = new CustomImageListener(
					image, 
					isLandscape ? KNPlatformResource.getInstance().getDrawableResourceId(activity, "k9_gamelist_banner_default_image_landscape") :
					KNPlatformResource.getInstance().getDrawableResourceId(activity, "k9_gamelist_banner_default_image"), 
					isLandscape ? KNPlatformResource.getInstance().getDrawableResourceId(activity, "k9_gamelist_banner_failed_image_landscape") :
					KNPlatformResource.getInstance().getDrawableResourceId(activity, "k9_gamelist_banner_failed_image"), 
					0);
			loader.get(model.getThumb(), listener, image_w, image_h);
			RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(image_w, image_h);
			imageParams.leftMargin = (int) (20 * scale_w);
			imageParams.topMargin = (int) (20 * scale_h);
			imageContainer.addView(image, imageParams);
			
			ImageView shadow = new ImageView(activity);
			Bitmap shadowBitmap = UIUtils.zoomAndRotateImageBySize(BitmapFactory.decodeResource(activity.getResources(), 
					isLandscape ? KNPlatformResource.getInstance().getDrawableResourceId(activity, "k9_dashboard_banner_shadow_landscape")
					: KNPlatformResource.getInstance().getDrawableResourceId(activity, "k9_dashboard_banner_shadow")), 
					image_w, 
					(int) (20 * scale_h), 0);
			BitmapDrawable shadowDrawable = new BitmapDrawable(shadowBitmap);
			shadow.setImageDrawable(shadowDrawable);
			RelativeLayout.LayoutParams shadowParams = new RelativeLayout.LayoutParams(
					image_w, 
					(int) (20 * scale_h));
			shadowParams.leftMargin = (int) (20 * scale_w);
			shadowParams.topMargin = (int) (20 * scale_h + image_h);
			imageContainer.addView(shadow, shadowParams);
			imageScroller.addView(imageContainer, new LinearLayout.LayoutParams(image_w, image_h));
			
		}
		// The indicator gets the first index and the last page index; five banners give
		// notifyDraw(0, 4).
		indicator.notifyDraw(0, imageScroller.getChildCount() - 1);
		imageScroller.startScroll();
	}
	
	@SuppressLint("NewApi")
	private void initOrResetDetailText() {
		if (desc == null) {
		
		int text_p = (int) (40 * scale_h);
		int text_w = isLandscape ? (int) (340 * scale_w) : (int) (width_ - 40 * scale_w);
		int text_h = (int) (height_ - 200 * scale_h);
		int text_s = isLandscape ? (int) (UIUtils.SMALL_TEXT_SIZE * scale_h) :
			(int) (UIUtils.SMALL_TEXT_SIZE * scale_w);
		
		RelativeLayout container = new RelativeLayout(activity);
		RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(text_w, text_h);
		containerParams.leftMargin = 0;
		// In portrait the text goes below the banner: a banner top of 160 plus its height of 380
		// gives 540. In landscape it takes the left column, starting at the bottom of the header.
		containerParams.topMargin = isLandscape ? (int) (160 * scale_h) : (int) (540 * scale_h);
		
		
		RelativeLayout.LayoutParams descParams = new RelativeLayout.LayoutParams(text_w, text_h);
		desc  = new TextView(activity);
		desc.setBackgroundColor(UIUtils.CN_BG_GRAY);
		desc.setTextColor(UIUtils.TEXT_COLOR);
		desc.setGravity(Gravity.TOP | Gravity.LEFT);
		desc.setPadding(text_p, (int) (scale_h * 20), isLandscape?(int) (scale_h * 20):text_p, text_p);
		desc.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_s);
		desc.setLineSpacing(0, 1.2f);
		desc.setMovementMethod(ScrollingMovementMethod.getInstance());
		
		container.addView(desc, descParams);

		gameDetailView.addView(container, containerParams);
		}
		
		if (!TextUtils.isEmpty(model.getDesc())) {
			desc.setText(model.getDesc());
		}
	}
	
	/**
	 * Draws a thin line at 160 scaled px from the top, the bottom edge of the 160 px header row.
	 */
	private void addDivider() {
		int l_width = isLandscape ? (int) (1136 * scale_w) : (int) (640 * scale_w);
		LinearLayout line = new LinearLayout(activity);
		line.setBackgroundColor(UIUtils.LINE_COLOR);
		RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(l_width, UIUtils.STROKE_WIDTH);
		lineParams.leftMargin = 0;
		lineParams.topMargin = (int) (160 * scale_h);
		
		gameDetailView.addView(line, lineParams);
	}
	
	/**
	 * Has two forms. With a model present, it shows a dialog whose second button re-runs
	 * getGameDetail. Otherwise it builds a full-screen retry layout once and swaps it into
	 * frameBound.
	 */
	private void showRetryView() {
		handler.sendEmptyMessage(12);
		if (model != null) {
			String button1 = KNPlatformResource.getInstance().getString(activity, "k9_common_dialog_cancel_text");
			String button = KNPlatformResource.getInstance().getString(activity, "k9_common_dialog_retry_text");
			CommonDialog retryDialog = null;
			String button2 = button;
			String retry = KNPlatformResource.getInstance().getString(activity, "k9_retry_by_network_error");
			// Any exception while building or showing the dialog is printed and swallowed, leaving
			// no retry prompt.
			try {
				retryDialog = new CommonDialog(activity, button1, button2, retry, true) {

					@Override
					public void onSecond() {
						getGameDetail();
					}

				};
				retryDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
		if (retryView != null) {
			frameBound.removeAllViews();
			frameBound.addView(retryView, retryViewParams);
		} else {
		int width = width_;
		// The retry button is centered in a 540 px landscape (936 px portrait) area. At scale 1 in
		// landscape, top = 270 - 50 = 220, so the 100 px button spans 220 to 320 around the middle
		// at 270.
		int height = isLandscape ? (int) (540 * scale_h) : (int) (936 * scale_h);
		int retry_w = isLandscape ? (int) (100 * scale_h) : (int) (100 * scale_w);
		int retry_h = retry_w;
		int text_w = width_;
		// The text area ends where the button starts, and bottom gravity with word_p padding keeps
		// the message just above the button.
		int text_h = isLandscape ? (int) (270 * scale_h - retry_h / 2) :
			(int) (468 * scale_h - retry_h / 2);
		
		int word_s = isLandscape ? (int) (UIUtils.MEDIUM_TEXT_SIZE * scale_h) :
			(int) (UIUtils.MEDIUM_TEXT_SIZE  * scale_w);
		int word_p = isLandscape ? (int) (40 * scale_h) :
			(int) (40 * scale_w);
		
		
		retryView = new RelativeLayout(activity);
		retryViewParams = new RelativeLayout.LayoutParams(width, height);
		retryViewParams.leftMargin = 0;
		retryViewParams.topMargin = 0;
		
		ImageView retryButton = new ImageView(activity);
		// Drawables for StatefulView; the second and third entries use the same pressed image.
		Integer[] resIds = new Integer[3];
		resIds[0] = KNPlatformResource.getInstance().getDrawableResourceId(activity, "k9_dashboard_retry_button");
		resIds[1] = KNPlatformResource.getInstance().getDrawableResourceId(activity, "k9_dashboard_retry_button_pressed");
		resIds[2] = KNPlatformResource.getInstance().getDrawableResourceId(activity, "k9_dashboard_retry_button_pressed");
		StateListDrawable drawable = new StatefulView(activity).setbg(resIds, retry_w, retry_h);
		retryButton.setBackgroundDrawable(drawable);
		RelativeLayout.LayoutParams retryButtonParams = new RelativeLayout.LayoutParams(retry_w, retry_h);
		retryButtonParams.leftMargin = (int) ((width_ - retry_w) / 2.0f);
		retryButtonParams.topMargin = isLandscape ? (int) (270 * scale_h - retry_h / 2) :
			(int) (468 * scale_h - retry_h / 2);
		retryView.addView(retryButton, retryButtonParams);
		
		retryText = new TextView(activity);
		KNPlatformResource.getInstance().getString(activity, "k9_retry_by_network_error");
		retryText.setTextSize(TypedValue.COMPLEX_UNIT_PX, word_s);
		retryText.setTextColor(UIUtils.TEXT_COLOR);
		retryText.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		retryText.setPadding(0, 0, 0, word_p);
		RelativeLayout.LayoutParams retryTextParams = new RelativeLayout.LayoutParams(text_w, text_h);
		retryTextParams.leftMargin = 0;
		retryTextParams.topMargin = 0;
		retryView.addView(retryText, retryTextParams);
		
		
		frameBound.removeAllViews();
		frameBound.addView(retryView, retryViewParams);
		
		// Tapping re-runs getGameDetail, which reports its outcome through the same handler
		// messages and views as the first request.
		retryButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				getGameDetail();
			}
		});
		}
	}
	}
	
	/**
	 * Shared failure path for network errors and for responses that fail to parse.
	 */
	public void dispatchGameDetailRequestError() {
		handler.sendEmptyMessage(12);
		showRetryView();
	}
	
	/**
	 * Builds the request from the saved user id and login token, with empty strings when none are
	 * stored, and queues it on a newly created Volley queue. Message 11 goes to the handler before
	 * sending; the unchanged, success and failure paths send 12.
	 */
	public void getGameDetail() {
		GameDetailRequestModel model = new GameDetailRequestModel();
		model.setBasicParams();
		String uid = PreferenceUtils.loadString(activity, "user_id", "");
		String token = PreferenceUtils.loadString(activity, "login_token", "");
		model.setGid(appId);
		model.setUid(uid);
		model.setToken(token);
		handler.sendEmptyMessage(11);
		KLog.d(TAG, model.toUrl());
		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				dispatchGameDetailRequestError();
				KLog.w(TAG, error.toString());
				
			}
		};
			Map<String, String> params = new HashMap<String, String>();
		CustomVolleyRequest request = new CustomVolleyRequest(model.toUrl(), params, new Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				KLog.d(TAG, response.toString());
				// unchanged since the cached response, nothing to redraw
				if (localGameDetailResponse.equals(response.toString())) {
					handler.sendEmptyMessage(12);
					return;
				}
				// Codes 1 to 19 show the server's msg and log out when the dialog's callback
				// fires. Zero, negative values, a missing field and codes of 20 or above fall
				// through to parsing. There, a body without a complete game object becomes a
				// request error.
				int error = response.optInt("error");
				if (error > 0 && error < 20) {
					String msg = response.optString("msg");
					CommonDialog.onErrorCodeWithCallback(activity, msg, new CommonDialogCallback() {
						
						@Override
						public void callback() {
							LoginController.getInstance().logout(activity, handler); 
						}
					}, false);
				} else {
				
					GameDetailModel model = parseGameDetailResponse(response);
					
					if (model == null) {
						dispatchGameDetailRequestError(); 
					} else {
						// Only responses that parsed are written here, and the stored text becomes
						// the new baseline for the unchanged check.
						PreferenceUtils.saveString(activity, new GameDetailRequestModel().getPath(), response.toString()); 
						localGameDetailResponse = response.toString();
						handler.sendEmptyMessage(12);
						GameDetailView.this.model = model;
						// setViews rebinds the existing widgets before showGameDetailView
						// reattaches the container. setViews adds to gameDetailView, so createView
						// must have run before a successful response arrives.
						setViews();
						showGameDetailView();
					}
				}
				
			}
		}, errorListener);
		// Each call creates and starts its own queue, separate from the one behind the image
		// loader.
		RequestQueue mQueue = Volley.getInstance().newRequestQueue(
				KNPlatform.getInstance().getRootActivity().getApplicationContext());
		mQueue.add(request);
		mQueue.start();
	}
	
	/**
	 * Returns null when there is no game object or when any of icon, des, name, app_id, user_num
	 * or pic1 to pic5 is missing, since getString and getLong throw JSONException. A successful
	 * parse always yields exactly five banners.
	 */
	private GameDetailModel parseGameDetailResponse(JSONObject response) {
		GameDetailModel model = null;
		try {
			if (!response.has("game")){
				return model;
			}
			JSONObject game = response.getJSONObject("game");
			String icon = game.getString("icon");
			String desc = game.getString("des");
			String appName = game.getString("name");
			String appId = game.getString("app_id");
			model = new GameDetailModel();
			model.setAppId(appId);
			model.setAppName(appName);
			model.setDesc(desc);
			model.setIconUrl(icon);
			model.setPlayers(game.getLong("user_num"));
			List<BannerModel> list = new ArrayList<BannerModel>();
			for (int i = 1; i < 6; i++) {
				BannerModel banner = new BannerModel();
				banner.setLoader(loader);
				banner.setThumb(game.getString("pic" + i));
				list.add(banner);
			}
			model.setBanners(list);
		} catch (JSONException e) {
			e.printStackTrace();
			model = null;
		}
		return model;
	}
	
	/**
	 * Widgets of the header row, stored as itemView's tag so rebinds reach them without searching
	 * the view tree.
	 */
	static class ItemViewHolder {
		
		ImageView gameIcon;
		TextView appName;
		TextView players;
		CustomButton runButton;
	}
	
}
