/*
 * Builds and shows a modal profile card for a chat user, drawn entirely in code from a
 * UserInfoModel. showDialog creates the Dialog, and getAvatarFrame fills one RelativeLayout in a
 * fixed order: jsonInit parses the played-games list, addTitle adds the header and close button,
 * addOther builds the left panel (avatar, effect ring, nickname, level icons), and addAnother
 * builds the right panel with a scrolling row of game tiles. Every size is a design-unit number
 * multiplied by scale_h in landscape or scale_w in portrait, chosen from the isLandscape flag
 * captured at construction. Tapping a game tile opens that game's detail view through the activity
 * and closes the dialog.
 */
package com.ixnovio.platform.dashboard.chat;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.android.volley.RequestQueue;
import com.ixnovio.platform.android.volley.VolleyError;
import com.ixnovio.platform.android.volley.toolbox.ImageLoader;
import com.ixnovio.platform.android.volley.toolbox.ImageLoader.ImageContainer;
import com.ixnovio.platform.android.volley.toolbox.ImageLoader.ImageListener;
import com.ixnovio.platform.android.volley.toolbox.Volley;
import com.ixnovio.platform.dashboard.activity.KNPlatformDashboardActivity;
import com.ixnovio.platform.dashboard.gamelist.secondary.GameDetailView;
import com.ixnovio.platform.dashboard.home.gif.GifView;
import com.ixnovio.platform.dashboard.profile.secondary.avatar.CircleImageView;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.ui.CustomButton;
import com.ixnovio.platform.helper.ui.LruImageCache;
import com.ixnovio.platform.helper.ui.UIUtils;
import com.ixnovio.platform.resource.KNPlatformResource;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class AvatarDialog {
	/**
	 * Log tag for KLog; only addOther's icon-URL trace uses it.
	 */
	private String TAG = AvatarDialog.class.getSimpleName();
	private KNPlatformDashboardActivity context;
	private Dialog dialog;
	/**
	 * Read once in the constructor, so every size in this instance follows the orientation at
	 * construction time, even if the device rotates later.
	 */
	private boolean isLandscape;
	/**
	 * Design-unit multipliers passed in by the caller; each size uses scale_h in landscape and
	 * scale_w in portrait, with exceptions noted where they occur.
	 */
	private float scale_w, scale_h;
	/**
	 * Root view that getAvatarFrame builds and the add* methods write into; it must exist before
	 * any of them run.
	 */
	private RelativeLayout frameBound;
	private UserInfoModel model;
	private Handler handler;
	/**
	 * Filled by jsonInit and read by addScollView, so jsonInit has to run before addAnother.
	 */
	private ArrayList<PlayedModel> modelList;
	private CircleImageView avatar;
	private String thumb;
	private String effectName;
	/**
	 * Shared across all tile iterations in addScollView and reset before each image request, so
	 * one game's result cannot be reused for the next tile.
	 */
	private Bitmap avatarBitmap = null;

	/**
	 * Only stores its inputs; no view is built until showDialog or getAvatarFrame is called.
	 */
	public AvatarDialog(final KNPlatformDashboardActivity context,
			final float scale_w, final float scale_h, final UserInfoModel model,
			final Handler handler) {
		this.context = context;
		this.model = model;
		this.scale_w = scale_w;
		this.scale_h = scale_h;
		this.handler = handler;
		this.isLandscape = context.isLandscape();
	}

	/**
	 * Creates the dialog field that the close button and the tile click handlers use later, so
	 * click handlers only work after this method has run.
	 */
	protected void showDialog() {
		dialog = new Dialog(context, KNPlatformResource.getInstance()
				.getStyleResourceId(context, "CommonDialog"));
		dialog.getWindow().setGravity(Gravity.CENTER);
		// The content view is set before the window attributes are read, so the size written below
		// is applied after the frame exists.
		dialog.setContentView(getAvatarFrame());
		LayoutParams lp = dialog.getWindow().getAttributes();
		// The window size matches the root frame's 600x424 design size; for example, landscape
		// with scale_h 1.5 gives 900 by 636 pixels.
		int width = (isLandscape ? ((int) (600 * scale_h))
				: ((int) (600 * scale_w)));
		int i = (isLandscape ? ((int) (424 * scale_h))
				: ((int) (424 * scale_w)));
		lp.width = width;
		lp.height = i;
		dialog.getWindow().setAttributes(lp);
		// Only the close button or a game tile can dismiss the card; tapping outside does nothing.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	// 构建dialog
	public RelativeLayout getAvatarFrame() {
		// A new root is created on each call, so calling this twice builds a second, independent
		// view tree.
		frameBound = new RelativeLayout(context);
		frameBound.setBackgroundResource(KNPlatformResource.getInstance()
				.getDrawableResourceId(context, "new_k9_upgrade_bg"));
		RelativeLayout.LayoutParams frameBoundParams = new RelativeLayout.LayoutParams(
				isLandscape ? ((int) (600 * scale_h)) : ((int) (600 * scale_w)),
				isLandscape ? ((int) (424 * scale_h)) : ((int) (424 * scale_w)));
		frameBound.setLayoutParams(frameBoundParams);
		// Parsing runs first because addAnother, through addScollView, loops over modelList. The
		// add calls that follow also set the drawing order: children added later are drawn above
		// earlier ones.
		jsonInit();
		// 添加title
		addTitle();
		// 添加左边的布局
		addOther();
		// 添加右边的布局
		addAnother();
		return frameBound;
	}

	// 解析json字符串
	private void jsonInit() {

		// The game info arrives as a JSON array string, one object per game the user has played.
		String userInfostr = model.getGameInfo();
		JSONArray gameInfo = null;
		// If the string cannot be parsed, gameInfo stays null and modelList ends up empty, so the
		// tile row is empty too.
		try {
			gameInfo = new JSONArray(userInfostr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A fresh list on each call, so repeated parsing does not pile up duplicate tiles.
		modelList = new ArrayList<PlayedModel>();
		if (gameInfo != null && !gameInfo.toString().isEmpty()) {
			// The try wraps the whole loop: getJSONObject, getInt and getString throw when user_id
			// or app_id is missing, which ends the loop, while entries parsed before that stay in
			// modelList. The opt* fields fall back to 0 or an empty string instead.
			try {
				for (int i = 0; i < gameInfo.length(); i++) {
					PlayedModel playedModel = new PlayedModel();
					playedModel.setId(gameInfo.optJSONObject(i).optInt("id"));
					playedModel.setUser_id(gameInfo.getJSONObject(i).getInt("user_id"));
					playedModel.setApp_id(gameInfo.getJSONObject(i).getString("app_id"));
					playedModel.setOs1(gameInfo.optJSONObject(i).optInt("os1"));
					playedModel.setChcode1(gameInfo.optJSONObject(i).optInt("chcode1"));
					playedModel.setReg_t(gameInfo.optJSONObject(i).optInt("reg_t"));
					playedModel.setOs2(gameInfo.optJSONObject(i).optInt("os2"));
					playedModel.setChcode2(gameInfo.optJSONObject(i).optInt("chcode2"));
					playedModel.setLogin_t(gameInfo.optJSONObject(i).optInt("login_t"));
					playedModel.setApp_thumb(gameInfo.optJSONObject(i).optString("app_thumb"));
					playedModel.setApp_name(gameInfo.optJSONObject(i).optString("app_name"));
					modelList.add(playedModel);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	// 创建game_played的水平滚动视图
	private HorizontalScrollView addScollView() {
		// Builds one horizontally scrolling row with a text-plus-icon tile for each parsed game,
		// 340 design units wide, placed under the "played" label in addAnother.
		HorizontalScrollView played = new HorizontalScrollView(context);
		LinearLayout.LayoutParams playedParams = new LinearLayout.LayoutParams(
				isLandscape ? ((int) (340 * scale_h))
						: ((int) (340 * scale_w)), LayoutParams.WRAP_CONTENT);
		playedParams.topMargin = isLandscape ? (int) (15 * scale_h)
				: (int) (15 * scale_w);
		played.setLayoutParams(playedParams);

		LinearLayout layout = new LinearLayout(context);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				isLandscape ? ((int) (330 * scale_h))
						: ((int) (330 * scale_w)),
						isLandscape ? ((int) (140 * scale_h))
								: ((int) (140 * scale_w)));
		layout.setLayoutParams(layoutParams);
		// Tiles are added in array order; an empty modelList gives an empty, still-scrollable row.
		for (int i = 0; i < modelList.size(); i++) {
			// Declared final so the click listener and the image callback can still reach this
			// game's data and tile after the loop has moved on.
			final PlayedModel play = modelList.get(i);
			final TextView tv1 = new TextView(context);
			tv1.setClickable(true);
			tv1.setEnabled(true);
			tv1.setText(play.getApp_name());
			tv1.setGravity(Gravity.CENTER_HORIZONTAL);
			tv1.setSingleLine(true);
			// Padding and the tile and icon sizes below use scale_w in landscape and scale_h in
			// portrait, the reverse of most other sizes in this class.
			int padding = isLandscape ? (int) (5 * scale_w) : (int) (5 * scale_h);
			tv1.setPadding(padding, 0, padding, 0);
			tv1.setTextSize(TypedValue.COMPLEX_UNIT_PX, 18 * scale_h);
			// The tap opens this game's detail view by app id, sends it to the activity, and
			// closes the dialog, so it relies on showDialog having set the dialog field.
			tv1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					final String appid = "" + play.getApp_id();
					GameDetailView detailView = new GameDetailView(context,
							handler, appid);
					detailView.createView();
					context.forward(detailView.getFrameBound());
					dialog.cancel();
					dialog.dismiss();
				}
			});
			RelativeLayout.LayoutParams tv1Params = new RelativeLayout.LayoutParams(
					isLandscape ? ((int) (150 * scale_w))
							: ((int) (150 * scale_h)),
							isLandscape ? ((int) (140 * scale_w))
									: ((int) (140 * scale_h)));
			// An empty or null thumbnail URL skips the network and decodes the k9_avatar_na_pic
			// resource directly.
			String icon_url = play.getApp_thumb();
			if (!TextUtils.isEmpty(icon_url)) {
				if(icon_url.contains("_male") || icon_url.contains("_female")){}
				// Every icon uses the platform's shared request queue, and decoded images are
				// shared through the LruImageCache singleton.
				RequestQueue mQueue = Volley.getInstance().getRequestQueue(KNPlatform.getInstance().getRootActivity());
				ImageLoader mImageLoader = new ImageLoader(mQueue,LruImageCache.getInstance());
				// A cache hit writes the field avatarBitmap before the drawable is built right
				// after this call. A network result arrives later and is set on the tile directly.
				// Until then the tile uses the default picture.
				avatarBitmap = null;
				mImageLoader.get(icon_url, new ImageListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// On error the tile stays on the default picture chosen below; this
						// callback does not touch the view.
						avatarBitmap = BitmapFactory
								.decodeResource(context.getResources(),
										KNPlatformResource
												.getInstance()
												.getDrawableResourceId(context,
														"k9_avatar_na_pic"));

					}

					@Override
					public void onResponse(ImageContainer container,
							boolean isImmediate) {
						// With Volley's ImageLoader, an immediate callback carries the cached
						// bitmap, or null on a cache miss. Null leaves avatarBitmap null, so the
						// default drawable is used.
						if (isImmediate) {
							avatarBitmap = container.getBitmap();
						} else if (container.getBitmap() != null) {
							// A later network result builds its own drawable with the same
							// 100-unit bounds and replaces the tile's top icon.
							Drawable loaded = new BitmapDrawable(container.getBitmap());
							loaded.setBounds(0, 0, isLandscape ? (int) (100 * scale_w)
									: (int) (100 * scale_h), isLandscape ? (int) (100 * scale_w)
									: (int) (100 * scale_h));
							tv1.setCompoundDrawables(null, loaded, null, null);
						}

					}
				});
			} else {
				avatarBitmap = BitmapFactory
						.decodeResource(
								context.getResources(),
								KNPlatformResource.getInstance()
										.getDrawableResourceId(context,
												"k9_avatar_na_pic"));
			}
			// When avatarBitmap is still null, this BitmapDrawable is thrown away and the resource
			// drawable is used instead.
			Drawable drawable = new BitmapDrawable(avatarBitmap);
			if (avatarBitmap == null) {
				drawable = KNPlatformResource.getInstance().getDrawable(
						context, "k9_avatar_na_pic");
			}
			// Compound drawables need explicit bounds. In landscape with scale_w 2.0, the icon is
			// 200 by 200 pixels and sits above the game name.
			drawable.setBounds(0, 0, isLandscape ? (int) (100 * scale_w)
					: (int) (100 * scale_h), isLandscape ? (int) (100 * scale_w)
					: (int) (100 * scale_h));
			tv1.setCompoundDrawables(null, drawable, null, null);
			tv1.setLayoutParams(tv1Params);
			tv1Params.topMargin = isLandscape ? (int) (283 * scale_h)
					: (int) (283 * scale_w);
			tv1Params.leftMargin = 0;
			layout.addView(tv1, tv1Params);
		}
		// The inner LinearLayout is fixed at 330 by 140 design units inside the 340-unit scroller.
		played.addView(layout, layoutParams);
		return played;
	}

	// 页面的右边
	private void addAnother() {
		// Builds the right panel, anchored to the bottom-right corner with a 4-unit inset: a
		// vertical stack of ID, birthday, gender, the played label, and the game tile row.
		RelativeLayout layout = new RelativeLayout(context);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				isLandscape ? ((int) (340 * scale_h))
						: ((int) (340 * scale_w)),
						isLandscape ? ((int) (350 * scale_h))
								: ((int) (350 * scale_w)));
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layoutParams.bottomMargin = isLandscape ? (int) (4 * scale_h)
				: (int) (4 * scale_w);
		layoutParams.rightMargin = isLandscape ? (int) (4 * scale_h)
				: (int) (4 * scale_w);
		layout.setLayoutParams(layoutParams);

		LinearLayout container = new LinearLayout(context);
		container.setOrientation(LinearLayout.VERTICAL);
		RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(
				isLandscape ? ((int) (340 * scale_h))
						: ((int) (340 * scale_w)), RelativeLayout.LayoutParams.WRAP_CONTENT);
		containerParams.addRule(RelativeLayout.CENTER_IN_PARENT,
				RelativeLayout.TRUE);
		container.setLayoutParams(containerParams);
		TextView idTv = new TextView(context);
		idTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				isLandscape ? ((int) (UIUtils.NEW_TEXT_SIZE_24 * scale_w))
						: ((int) (UIUtils.NEW_TEXT_SIZE_24 * scale_h)));
		idTv.setTextColor(UIUtils.BG_WHITE);
		idTv.setSingleLine(true);
		// Shows the model's uid after a fixed label.
		idTv.setText("Kick9 ID : " + model.getUid().toString());
		LinearLayout.LayoutParams idParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		idParams.topMargin = isLandscape ? (int) (0 * scale_h)
				: (int) (0 * scale_w);
		idTv.setLayoutParams(idParams);
		container.addView(idTv, idParams);

		// Both a real null and the literal text "null" count as unknown. The localized unknown
		// string is written back into the model, so later readers of the same model see it too.
		if (model.getBirthday() == null || "null".equals(model.getBirthday())) {
			model.setBirthday(KNPlatformResource.getInstance().getString(
					context, "k9_avatar_unknow"));
		}
		TextView borthdayTv = new TextView(context);
		borthdayTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				isLandscape ? ((int) (UIUtils.NEW_TEXT_SIZE_24 * scale_w))
						: ((int) (UIUtils.NEW_TEXT_SIZE_24 * scale_h)));
		borthdayTv.setTextColor(UIUtils.BG_WHITE);
		borthdayTv.setSingleLine(true);
		borthdayTv.setText(KNPlatformResource.getInstance().getString(context,
				"k9_dashboard_profile_birthday")
				+ " : " + model.getBirthday());
		LinearLayout.LayoutParams bothdayParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		bothdayParams.topMargin = isLandscape ? (int) (10 * scale_h)
				: (int) (10 * scale_w);
		borthdayTv.setLayoutParams(bothdayParams);
		container.addView(borthdayTv, bothdayParams);

		// A sex value of 0 maps to the secrecy string, 1 to the male string, and any other value,
		// including negative ones, to the female string.
		String sex = null;
		if (model.getSex() == 0) {
			sex = KNPlatformResource.getInstance().getString(context,
					"k9_info_upload_profile_secrecy");
		} else if (model.getSex() == 1) {
			sex = KNPlatformResource.getInstance().getString(context,
					"k9_info_upload_profile_male");
		} else {
			sex = KNPlatformResource.getInstance().getString(context,
					"k9_info_upload_profile_female");
		}
		TextView sexTv = new TextView(context);
		sexTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				isLandscape ? ((int) (UIUtils.NEW_TEXT_SIZE_24 * scale_w))
						: ((int) (UIUtils.NEW_TEXT_SIZE_24 * scale_h)));
		sexTv.setTextColor(UIUtils.BG_WHITE);
		sexTv.setSingleLine(true);
		sexTv.setText(KNPlatformResource.getInstance().getString(context,
				"k9_dashboard_profile_gender")
				+ " : " + sex);
		LinearLayout.LayoutParams sexParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		sexParams.topMargin = isLandscape ? (int) (10 * scale_h)
				: (int) (10 * scale_w);
		sexTv.setLayoutParams(sexParams);
		container.addView(sexTv, sexParams);

		TextView playTv = new TextView(context);
		playTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				isLandscape ? ((int) (UIUtils.NEW_TEXT_SIZE_24 * scale_w))
						: ((int) (UIUtils.NEW_TEXT_SIZE_24 * scale_h)));
		playTv.setTextColor(UIUtils.BG_WHITE);
		playTv.setSingleLine(true);
		playTv.setText(KNPlatformResource.getInstance().getString(context,
				"k9_avatar_played"));
		LinearLayout.LayoutParams playParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		playParams.topMargin = isLandscape ? (int) (10 * scale_h)
				: (int) (10 * scale_w);
		borthdayTv.setLayoutParams(bothdayParams);
		playTv.setLayoutParams(playParams);
		container.addView(playTv, playParams);

		// The tile row comes last in the stack, under the played label.
		container.addView(addScollView());

		layout.addView(container, containerParams);

		// Added after addOther's panel; the two panels sit at opposite bottom corners.
		frameBound.addView(layout, layoutParams);
	}

	/**
	 * Builds the left panel, anchored bottom-left: the avatar with an optional animated effect at
	 * the top, the nickname under it, and a centered row of level icons under the nickname.
	 */
	private void addOther() {
		RelativeLayout layout = new RelativeLayout(context);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				isLandscape ? ((int) (250 * scale_w))
						: ((int) (250 * scale_w)),
						isLandscape ? ((int) (350 * scale_h))
								: ((int) (350 * scale_w)));
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		layoutParams.bottomMargin = isLandscape ? (int) (4 * scale_h)
				: (int) (4 * scale_w);
		layoutParams.leftMargin = isLandscape ? (int) (4 * scale_h)
				: (int) (4 * scale_w);
		layout.setLayoutParams(layoutParams);

		// The base holds the avatar and, when an effect applies, the GIF and ring; it is 240 by
		// 220 units, centered at the top of the panel.
		RelativeLayout base = new RelativeLayout(context);
		RelativeLayout.LayoutParams gifLayoutParams = new RelativeLayout.LayoutParams(
				isLandscape ? (int) (240 * scale_h) : (int) (240 * scale_w),
				isLandscape ? (int) (220 * scale_h) : (int) (220 * scale_w));
		gifLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		gifLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		base.setLayoutParams(gifLayoutParams);

		RelativeLayout container = new RelativeLayout(context);
		RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(
				isLandscape ? ((int) (110 * scale_h))
						: ((int) (110 * scale_w)), isLandscape ? ((int) (110 * scale_h))
								: ((int) (110 * scale_w)));
		containerParams.addRule(RelativeLayout.CENTER_IN_PARENT,
				RelativeLayout.TRUE);

		avatar = new CircleImageView(context);
		RelativeLayout.LayoutParams avatarParams = new RelativeLayout.LayoutParams(
				isLandscape ? ((int) (110 * scale_h))
						: ((int) (110 * scale_w)), isLandscape ? ((int) (110 * scale_h))
								: ((int) (110 * scale_w)));
		avatarParams.addRule(RelativeLayout.CENTER_IN_PARENT,
				RelativeLayout.TRUE);
		thumb = model.getIconUrl();

		effectName = model.getEffect();

		// The fallback picture depends on the URL text. For example, ".../a_female.png" picks
		// k9_avatar_female_pic, and a URL with neither "_male" nor "_female" picks
		// k9_avatar_na_pic.
		String defaultAvatar;
		// 显示头像
		if (!TextUtils.isEmpty(thumb)) {
			if (thumb.contains("_male")) {
				defaultAvatar = "k9_avatar_male_pic";
			} else if (thumb.contains("_female")) {
				defaultAvatar = "k9_avatar_female_pic";
			} else {
				defaultAvatar = "k9_avatar_na_pic";
			}
		} else {
			defaultAvatar = "k9_avatar_na_pic";
		}

		if (!TextUtils.isEmpty(thumb)) {
			// The same fallback resource serves as both the loading picture and the error picture
			// for the circular avatar.
			ImageLoader.ImageListener listener = ImageLoader
					.getImageListener(
							avatar,
							KNPlatformResource.getInstance()
									.getDrawableResourceId(context,
											defaultAvatar),
											KNPlatformResource.getInstance()
											.getDrawableResourceId(context,
													defaultAvatar));
			RequestQueue mQueue = Volley.getInstance().getRequestQueue(KNPlatform.getInstance().getRootActivity());
			ImageLoader mImageLoader = new ImageLoader(mQueue,LruImageCache.getInstance());
			// The requested maximum size matches the 110-unit avatar box, so the decoded bitmap is
			// no larger than the view needs.
			mImageLoader
			.get(thumb, listener, isLandscape ? ((int) (110 * scale_h))
					: ((int) (110 * scale_w)), isLandscape ? ((int) (110 * scale_h))
							: ((int) (110 * scale_w)));
		} else {
			avatar.setImageDrawable(KNPlatformResource.getInstance()
					.getDrawable(context, defaultAvatar));
		}
		container.addView(avatar, avatarParams);

		// Only these four effect names get a ring and an animation; any other value, including
		// null, shows the plain avatar.
		if ("electric".equals(effectName) || "bluelight".equals(effectName)
				|| "natural".equals(effectName) || "fireball".equals(effectName)) {

			// Each effect name maps to a background resource of the same name, except "fireball",
			// which uses new_k9_effect_fire.
			String circleName = "new_k9_effect_electric";
			if (effectName.equals("electric")) {
				circleName = "new_k9_effect_electric";
			} else if (effectName.equals("bluelight")) {
				circleName = "new_k9_effect_bluelight";
			} else if (effectName.equals("natural")) {
				circleName = "new_k9_effect_natural";
			} else if (effectName.equals("fireball")) {
				circleName = "new_k9_effect_fire";
			}
			RelativeLayout circl = new RelativeLayout(context);
			circl.setBackgroundResource(KNPlatformResource.getInstance()
					.getDrawableResourceId(context, circleName));
			RelativeLayout.LayoutParams circlParams = new RelativeLayout.LayoutParams(
					isLandscape ? ((int) (168 * scale_w))
							: ((int) (168 * scale_h)),
							isLandscape ? ((int) (168 * scale_w))
									: ((int) (168 * scale_h)));
			circlParams.addRule(RelativeLayout.CENTER_IN_PARENT,
					RelativeLayout.TRUE);
			GifView gif = new GifView(context);
			// The GIF is looked up as a raw resource named exactly after the effect.
			gif.setMovieResource(KNPlatformResource.getInstance()
					.getRawResourceId(context, effectName));
			RelativeLayout.LayoutParams gifParams = new RelativeLayout.LayoutParams(
					isLandscape ? ((int) (220 * scale_h))
							: ((int) (220 * scale_w)),
							isLandscape ? ((int) (220 * scale_h))
									: ((int) (220 * scale_w)));
			gifParams.addRule(RelativeLayout.CENTER_IN_PARENT,
					RelativeLayout.TRUE);
			// The order of these adds sets the layers: the 220-unit GIF sits at the back, the
			// 110-unit avatar in the middle, and the 168-unit ring on top, all centered.
			base.addView(gif, gifParams);
			base.addView(container, containerParams);
			base.addView(circl, circlParams);
		} else {
			base.addView(container, containerParams);
		}

		layout.addView(base);
		TextView nameTv = new TextView(context);
		// This id is the anchor for the BELOW rule on the level row.
		nameTv.setId(8080);
		// The name wraps to two lines at most, within 150 units.
		nameTv.setMaxLines(2);
		nameTv.setTextColor(UIUtils.BUTTON_COLOR_COMMONDAILOG_GREEN);
		nameTv.setMaxWidth(isLandscape ? (int) (150 * scale_h)
				: (int) (150 * scale_w));
		nameTv.setText(model.getNickname());
		nameTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				isLandscape ? ((int) (UIUtils.NEW_TEXT_SIZE_27 * scale_w))
						: ((int) (UIUtils.NEW_TEXT_SIZE_27 * scale_h)));
		nameTv.setGravity(Gravity.CENTER_HORIZONTAL);
		RelativeLayout.LayoutParams nameParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		nameParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		// A 180-unit top margin places the name in the lower part of the avatar area.
		nameParams.topMargin = isLandscape ? (int) (180 * scale_h)
				: (int) (180 * scale_w);
		nameTv.setLayoutParams(nameParams);
		layout.addView(nameTv, nameParams);

		// 增加等级
		int starNum = model.getStar();
		int moonNum = model.getMoon();
		int sunNum = model.getSun();
		int crownNum = model.getCrown();

		LinearLayout level_container = new LinearLayout(context);
		level_container.setGravity(Gravity.CENTER);
		level_container.setOrientation(LinearLayout.HORIZONTAL);
		RelativeLayout.LayoutParams level_containerParams = new RelativeLayout.LayoutParams(
				isLandscape ? ((int) (240 * scale_h))
						: ((int) (240 * scale_w)), LayoutParams.WRAP_CONTENT);
		level_containerParams.addRule(RelativeLayout.CENTER_HORIZONTAL,
				RelativeLayout.TRUE);
		// Positions the level row directly under the nickname, using the id set on it above.
		level_containerParams.addRule(RelativeLayout.BELOW, nameTv.getId());

		// Icons are added in rank order from left to right: crowns, suns, moons, then stars, one
		// 20-unit icon per count. Counts of 1, 0, 2 and 3 give six icons; zero or negative counts
		// add none.
		for (int i = 0; i < crownNum; i++) {
			ImageView starIv = new ImageView(context);
			starIv.setBackgroundResource(KNPlatformResource.getInstance()
					.getDrawableResourceId(context,
							"new_k9_dashboard_profile_level_crown"));
			RelativeLayout.LayoutParams starParams = new RelativeLayout.LayoutParams(
					(int) (20 * (isLandscape ? scale_h : scale_w)),
					(int) (20 * (isLandscape ? scale_h : scale_w)));
			starIv.setLayoutParams(starParams);
			level_container.addView(starIv, starParams);
		}

		for (int i = 0; i < sunNum; i++) {
			ImageView starIv = new ImageView(context);
			starIv.setBackgroundResource(KNPlatformResource.getInstance()
					.getDrawableResourceId(context,
							"new_k9_dashboard_profile_level_sun"));
			RelativeLayout.LayoutParams starParams = new RelativeLayout.LayoutParams(
					(int) (20 * (isLandscape ? scale_h : scale_w)),
					(int) (20 * (isLandscape ? scale_h : scale_w)));
			starIv.setLayoutParams(starParams);
			level_container.addView(starIv, starParams);
		}

		for (int i = 0; i < moonNum; i++) {
			ImageView starIv = new ImageView(context);
			starIv.setBackgroundResource(KNPlatformResource.getInstance()
					.getDrawableResourceId(context,
							"new_k9_dashboard_profile_level_moon"));
			RelativeLayout.LayoutParams starParams = new RelativeLayout.LayoutParams(
					(int) (20 * (isLandscape ? scale_h : scale_w)),
					(int) (20 * (isLandscape ? scale_h : scale_w)));
			starIv.setLayoutParams(starParams);
			level_container.addView(starIv, starParams);
		}

		for (int i = 0; i < starNum; i++) {
			ImageView starIv = new ImageView(context);
			starIv.setBackgroundResource(KNPlatformResource.getInstance()
					.getDrawableResourceId(context,
							"new_k9_dashboard_profile_level_star"));
			RelativeLayout.LayoutParams starParams = new RelativeLayout.LayoutParams(
					(int) (20 * (isLandscape ? scale_h : scale_w)),
					(int) (20 * (isLandscape ? scale_h : scale_w)));
			starIv.setLayoutParams(starParams);
			level_container.addView(starIv, starParams);
		}
		layout.addView(level_container, level_containerParams);

		// Logs the avatar URL at debug level.
		KLog.d(TAG, model.getIconUrl());
		frameBound.addView(layout, layoutParams);
	}

	/**
	 * Puts the localized title at the top left and a rounded close button at the top right of the
	 * root frame, each 15 units from the top and 20 units from its side.
	 */
	private void addTitle() {
		TextView user = new TextView(context);
		user.setText(KNPlatformResource.getInstance().getString(context,
				"k9_chat_room_user_profile"));
		user.setTextColor(UIUtils.DIALOG_TITLE_COLOR);
		user.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				isLandscape ? ((int) (UIUtils.NEW_TEXT_SIZE_26 * scale_w))
						: ((int) (UIUtils.NEW_TEXT_SIZE_26 * scale_h)));
		RelativeLayout.LayoutParams userParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		user.setLayoutParams(userParams);
		userParams.topMargin = isLandscape ? (int) (15 * scale_h)
				: (int) (15 * scale_w);
		userParams.leftMargin = isLandscape ? (int) (20 * scale_h)
				: (int) (20 * scale_w);
		frameBound.addView(user, userParams);

		CustomButton close = new CustomButton(context);
		close.setText(KNPlatformResource.getInstance().getString(context,
				"k9_close_key_text"));
		close.setTextColor(UIUtils.BUTTON_COLOR_COMMONDAILOG_GREEN);
		close.setTextSize(
				TypedValue.COMPLEX_UNIT_PX,
				isLandscape ? ((int) (UIUtils.NEW_TEXT_SIZE_24 * scale_w))
						: ((int) (UIUtils.NEW_TEXT_SIZE_24 * scale_h)));
		UIUtils.setRoundCornerBackgroundDrawable(close, isLandscape, scale_w,
				scale_h, UIUtils.BUTTON_RADIUS_LARGE,
				UIUtils.BUTTON_RADIUS_SMALL, UIUtils.BUTTON_SOLID_COLOR,
				UIUtils.BUTTON_STROKE_LARGE, UIUtils.BUTTON_STROKE_SMALL);
		// The close button only dismisses the dialog, so it too relies on showDialog having
		// created the dialog field.
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				dialog.cancel();
			}
		});
		// The button is 97 by 40 design units, aligned to the parent's right edge.
		RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(
				isLandscape ? ((int) (97 * scale_h))
						: ((int) (97 * scale_w)), isLandscape ? ((int) (40 * scale_h))
								: ((int) (40 * scale_w)));
		closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		closeParams.topMargin = isLandscape ? (int) (15 * scale_h)
				: (int) (15 * scale_w);
		closeParams.rightMargin = isLandscape ? (int) (20 * scale_h)
				: (int) (20 * scale_w);
		close.setLayoutParams(closeParams);
		frameBound.addView(close, closeParams);

	}

	private void buildEffectView() {
	}
}
