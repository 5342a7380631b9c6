/*
 * Builds and fills the dashboard profile screen: a list of profile rows, or a retry screen when
 * the profile request fails before any rows exist. Construction reads a cached profile response
 * from preferences and parses it into a shared ProfileModel. It then starts a network request
 * whose reply is parsed the same way, saved as the new cache and used to rebuild the rows. Each
 * row is a clone of the shared model tagged with a PROFILE_ITEM, and which rows appear depends on
 * server mode, weak-account state and the parsed charge mode. createView must run before request
 * callbacks arrive, since those callbacks swap views inside the container it creates.
 */
package com.ixnovio.platform.dashboard.profile;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnovio.platform.KNInitConfiguration;
import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.android.volley.RequestQueue;
import com.ixnovio.platform.android.volley.Response;
import com.ixnovio.platform.android.volley.VolleyError;
import com.ixnovio.platform.android.volley.toolbox.Volley;
import com.ixnovio.platform.dashboard.activity.KNPlatformDashboardActivity;
import com.ixnovio.platform.dashboard.gamelist.GameListModel;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.LYPlatformAnalytics;
import com.ixnovio.platform.helper.PreferenceUtils;
import com.ixnovio.platform.helper.TextChecker;
import com.ixnovio.platform.helper.http.CustomVolleyRequest;
import com.ixnovio.platform.helper.ui.CommonDialog;
import com.ixnovio.platform.helper.ui.StatefulView;
import com.ixnovio.platform.helper.ui.UIUtils;
import com.ixnovio.platform.login.LoginController;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.resource.KNPlatformResource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileView {

	private static final String TAG = "ProfileView";
	private LinearLayout frameBound;
	private KNPlatformDashboardActivity activity;
	/**
	 * Row layout chosen by the last getProfileModels call; it is read only there.
	 */
	private TYPE type;
	/**
	 * Rows shown in the list, the same list object passed to ProfileItemAdapter; onResponse
	 * refills it in place. Indexes 0 to 3 are always platform info, account, gender and birth, and
	 * updateView relies on that.
	 */
	private List<ProfileModel> models;
	/**
	 * Shared profile parsed from the cached or network response. Rows are clones of it, so changes
	 * here reach the list only after the rows are rebuilt.
	 */
	private ProfileModel model;

	/**
	 * Dashboard handler that gets message 11 when a request starts and message 12 when it ends
	 * without a login-error dialog; it is also passed to the adapter and to logout.
	 */
	private Handler handler;

	private boolean isLandscape;
	private int width_;
	private int height_;
	private float scale_w;
	private float scale_h;
	private ProfileItemAdapter profileItemAdapter;

	/**
	 * Charge mode from the last parsed response, -1 until one is parsed; only the value 1 selects
	 * the direct-charge layouts.
	 */
	private int chargeMode = -1;

	private RelativeLayout retryView;
	private RelativeLayout.LayoutParams retryViewParams;
	private TextView retryText;
	private ListView profileItemList;
	private RelativeLayout.LayoutParams prifileListParams;

	/**
	 * Raw text of the cached or last accepted response, kept so an identical server reply can skip
	 * reparsing.
	 */
	private String localProfileResponse;

	/**
	 * Read once at construction, so a later change of account state does not alter this view's
	 * banner or row layout.
	 */
	private boolean isWeakAccount;
	/**
	 * Inner container that holds either the profile list or the retry view, swapped with
	 * removeAllViews.
	 */
	private RelativeLayout frameBound_;

	public ProfileView(KNPlatformDashboardActivity act, Handler handler) {
		this.activity = act;
		this.handler = handler;
		this.isLandscape = act.isLandscape();
		this.width_ = act.getContentWidth();
		this.height_ = act.getContentHeight();
		this.scale_w = act.getWidthScale();
		this.scale_h = act.getHeightScale();
		isWeakAccount = VariableManager.getInstance().isWeakAccount();
		// Fills model from the cache and fires the first request; models stays empty until
		// showProfileView builds the rows.
		initModels();
		// register event
		LYPlatformAnalytics.onEvent(act, "enter_profile", null);

	}

	public LinearLayout getFrameBound() {
		return frameBound;
	}

	/**
	 * The form the home page calls; it builds the same view as createView().
	 */
	public void createView(boolean flag) {
		createView();
	}

	@SuppressWarnings("deprecation")
	public void createView() {
		frameBound = new LinearLayout(activity);
		frameBound.setOrientation(LinearLayout.VERTICAL);
		RelativeLayout.LayoutParams frameBoundParams = new RelativeLayout.LayoutParams(width_, height_);
		frameBound.setLayoutParams(frameBoundParams);

		// Weak accounts get a tips banner on top, and the inner container takes the remaining
		// height; otherwise the inner container is the full content size.
		if (isWeakAccount) {
			RelativeLayout.LayoutParams convertViewParams = new RelativeLayout.LayoutParams(width_,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			RelativeLayout convertView = createTipsView();
			frameBound.addView(convertView, convertViewParams);

			frameBound_ = new RelativeLayout(activity);
			RelativeLayout.LayoutParams frameBoundParams_ = new RelativeLayout.LayoutParams(width_,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			frameBound.addView(frameBound_, frameBoundParams_);
		} else {
			frameBound_ = new RelativeLayout(activity);
			RelativeLayout.LayoutParams frameBoundParams_ = new RelativeLayout.LayoutParams(width_, height_);
			frameBound.addView(frameBound_, frameBoundParams_);
		}
		// Builds the list from whatever model holds now: the cached profile if one was loaded,
		// otherwise its defaults.
		showProfileView();
	}

	private RelativeLayout createTipsView() {
		int width = width_;
		int height = RelativeLayout.LayoutParams.WRAP_CONTENT;
		int padding = (int) (20f * scale_w);
		// The icon is a square image_h on a side, scaled by height in landscape and by width in
		// portrait; a width scale of 1.5 in portrait gives 43 px, with 30 px padding.
		int image_h = isLandscape ? (int) (29f * scale_h)
				: (int) (29f * scale_w);
		int image_p = (int) (20f * scale_w);

		RelativeLayout convertView = new RelativeLayout(activity);
		AbsListView.LayoutParams convertParams = new AbsListView.LayoutParams(width, height);
		convertView.setLayoutParams(convertParams);
		convertView.setBackgroundColor(Color.WHITE);

		RelativeLayout.LayoutParams textViewParams = new RelativeLayout.LayoutParams(
				width, height);
		textViewParams.topMargin = 0;
		textViewParams.leftMargin = 0;
		TextView textView = new TextView(activity);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				(int) (UIUtils.SMALL_TEXT_SIZE * scale_w));
		Drawable warningDrawable = KNPlatformResource.getInstance()
				.getDrawable(activity, "k9_login_warn_icon");
		// setCompoundDrawables draws nothing for a drawable without bounds, so the icon gets them
		// here.
		warningDrawable.setBounds(0, 0, image_h, image_h);
		textView.setCompoundDrawables(warningDrawable, null, null, null);
		textView.setCompoundDrawablePadding(image_p);
		textView.setBackgroundColor(UIUtils.BG_YELLOW);
		textView.setTextColor(UIUtils.TEXT_SOLID_COLOR);
		textView.setText(KNPlatformResource.getInstance().getString(activity,
				"k9_dashboard_profile_tips"));
		textView.setPadding(padding, padding, padding, padding);
		convertView.addView(textView, textViewParams);
		return convertView;
	}

	private void initModels() {
		models = new ArrayList<ProfileModel>();
		model = new ProfileModel();
		loadCache();
		getProfile();
	}

	/**
	 * The cache key is the request path, the same key onResponse writes. A cached text that fails
	 * to parse, or parses to null, leaves model at its defaults, though parseProfileResponse may
	 * already have set some of its fields and chargeMode.
	 */
	private void loadCache() {
		// load cache response
		localProfileResponse = PreferenceUtils.loadString(activity,
				new ProfileRequestModel().getPath(), "");
		if (!TextUtils.isEmpty(localProfileResponse)) {
			try {
				ProfileModel model = parseProfileResponse(new JSONObject(
						localProfileResponse));
				if (model != null) {
					this.model = model;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void showProfileView() {
		// Later calls reuse the list and its adapter and only reattach them, which also removes a
		// retry view; the first call builds them.
		if(profileItemList != null){
			frameBound_.removeAllViews();
			frameBound_.addView(profileItemList, prifileListParams);
			if(models != null && models.size() != 0){
				profileItemAdapter.notifyDataSetChanged();
			}
		}else{
			prifileListParams = new RelativeLayout.LayoutParams(width_,
					height_);
			prifileListParams.topMargin = 0;
			prifileListParams.leftMargin = 0;
			// The field gets a fresh list here. Only after this does models hold rows, and
			// dispatchProfileRequestError uses that to choose a dialog over the retry screen.
			models = getProfileModels();
			profileItemList = new ListView(activity);
			profileItemList.setBackgroundColor(0);
			// The footer is an empty spacer 20 scaled units tall at the bottom of the list.
			RelativeLayout footerView = new RelativeLayout(activity);
			footerView.setLayoutParams(new AbsListView.LayoutParams(
					isLandscape ? (int) (1070f * scale_w)
							: (int) (640f * scale_w),
					(int) (20f * scale_h)));
			profileItemList.addFooterView(footerView);
			profileItemAdapter = new ProfileItemAdapter(activity, handler, models,
					isLandscape, chargeMode);
			profileItemList.setAdapter(profileItemAdapter);
			profileItemList.setDivider(new ColorDrawable(UIUtils.CN_BG_WHITE));
			// The divider is 5 units, scaled by height in landscape and by width in portrait.
			profileItemList.setDividerHeight((int) (isLandscape ? activity
					.getHeightScale() * 5F : activity.getWidthScale() * 5F));
			profileItemList.setCacheColorHint(0);
			profileItemList.setVerticalScrollBarEnabled(false);
			profileItemList.setHorizontalScrollBarEnabled(false);
			frameBound_.addView(profileItemList, prifileListParams);
		}

	}

	/**
	 * itemName selects a fixed row index, so this depends on getProfileModels always placing those
	 * four rows first. Any other name does nothing.
	 */
	public void updateView(String itemName, Intent data) {
		if (itemName.equals("Nickname")) {
			ProfileModel model = models.get(0);
			String nickname = data.getStringExtra("nickname");
			model.setUserName(nickname);
			profileItemAdapter.notifyDataSetChanged();
			profileItemList.invalidate();

		} else if (itemName.equals("Account")) {
			ProfileModel model = models.get(1);
			String account = data.getStringExtra("account");
			// The account is stored decoded, as parseProfileResponse also decodes it.
			model.setAccount(Uri.decode(account));
			profileItemAdapter.notifyDataSetChanged();
			profileItemList.invalidate();

		} else if (itemName.equals("Gender")) {
			ProfileModel model = models.get(2);
			int gender = data.getIntExtra("gender", 0);
			String sex = null;
			// 1 maps to male and 2 to female; 0 and any other value show the other label, the same
			// mapping parseProfileResponse uses.
			switch (gender) {
			case 0:
				sex = KNPlatformResource.getInstance().getString(activity,
						"k9_info_upload_profile_other");
				break;
			case 1:
				sex = KNPlatformResource.getInstance().getString(activity,
						"k9_info_upload_profile_male");
				break;
			case 2:
				sex = KNPlatformResource.getInstance().getString(activity,
						"k9_info_upload_profile_female");
				break;
			default:
				sex = KNPlatformResource.getInstance().getString(activity,
						"k9_info_upload_profile_other");
				break;
			}
			model.setGender(sex);
			model.setSex(gender);
			// Row 0, the platform info row, is its own clone, so its gender is updated too.
			models.get(0).setGender(sex);
			profileItemAdapter.notifyDataSetChanged();
			profileItemList.invalidate();

		} else if (itemName.equals("Birthday")) {
			ProfileModel model = models.get(3);
			String month;
			// Pads month and day to two digits and ends with the year: month 3, day 7, year 1990
			// gives 03/07/1990, the form parseProfileResponse builds from 1990-03-07. A missing
			// extra reads as 0, giving 00.
			if (String.valueOf(data.getIntExtra("month", 0)).length() == 1) {
				month = "0" + data.getIntExtra("month", 0);
			} else {
				month = data.getIntExtra("month", 0) + "";
			}
			String s = String.valueOf(data.getIntExtra("day", 0)).length() == 1 ? ("0" + data
					.getIntExtra("day", 0)) : (data.getIntExtra("day", 0) + "");
			String birthday = new StringBuilder(String.valueOf(month))
					.append("/").append(s).append("/")
					.append(data.getIntExtra("year", 0)).toString();

			model.setBirth(birthday);
			profileItemAdapter.notifyDataSetChanged();
			profileItemList.invalidate();
		}
	}

	/**
	 * When rows are already shown, a dialog offers a retry and keeps the current list. With no
	 * rows yet, the whole inner container becomes the retry screen.
	 */
	private void dispatchProfileRequestError() {
		handler.sendEmptyMessage(12);
		if (models != null && models.size() != 0) {
			String button1 = KNPlatformResource.getInstance().getString(
					activity, "k9_common_dialog_cancel_text");
			String button2 = KNPlatformResource.getInstance().getString(
					activity, "k9_common_dialog_retry_text");
			String retry = KNPlatformResource.getInstance().getString(activity,
					"k9_retry_by_network_error");
			try {
				// The dialog is an anonymous subclass so its second button can call getProfile; an
				// exception from showing it is only printed.
				new CommonDialog(activity, button1, button2, retry, true) {

					@Override
					public void onSecond() {
						getProfile();
					}
				}.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			showRetryView();
		}
	}

	@SuppressWarnings("deprecation")
	private void showRetryView() {
		// The retry view is built once; later calls only put it back into the inner container.
		if(retryView != null){
			frameBound_.removeAllViews();
			frameBound_.addView(retryView, retryViewParams);
		}else{
			int retry_w;
			// The button is square, retry_w on a side, scaled by height in landscape and by width
			// in portrait.
			if (isLandscape) {
				retry_w = (int) (100f * scale_h);
			} else {
				retry_w = (int) (100f * scale_w);
			}
			int retry_h = retry_w;
			int text_w = width_;
			int text_h;
			if (isLandscape) {
				// The text box reaches from the top down to the button's top edge, and its bottom
				// gravity puts the message just above the button.
				text_h = (int) (270f * scale_h - retry_h / 2);
			} else {
				text_h = (int) (468f * scale_h - retry_h / 2);
			}

			// setup text size
			int word_s;
			if (isLandscape) {
				word_s = (int) (UIUtils.MEDIUM_TEXT_SIZE * scale_h);
			} else {
				word_s = (int) (UIUtils.MEDIUM_TEXT_SIZE * scale_w);
			}
			int word_p;
			if (isLandscape) {
				word_p = (int) (40f * scale_h);
			} else {
				word_p = (int) (40f * scale_w);
			}
			retryView = new RelativeLayout(activity);
			retryViewParams = new RelativeLayout.LayoutParams(width_, height_);
			retryViewParams.leftMargin = 0;
			retryViewParams.topMargin = 0;
			ImageView retryButton = new ImageView(activity);
			Integer[] resIds = {
					KNPlatformResource.getInstance().getDrawableResourceId(
							activity, "k9_dashboard_retry_button"),
							KNPlatformResource.getInstance().getDrawableResourceId(
									activity, "k9_dashboard_retry_button_pressed"),
									KNPlatformResource.getInstance().getDrawableResourceId(
											activity, "k9_dashboard_retry_button_pressed") };
			StateListDrawable drawable = new StatefulView(activity).setbg(resIds,
					retry_w, retry_h);

			retryButton.setBackgroundDrawable(drawable);
			final RelativeLayout.LayoutParams retryButtonParams = new RelativeLayout.LayoutParams(
					retry_w, retry_h);
			// Centers the button horizontally and puts its center at 270 scaled units in landscape
			// or 468 in portrait. With scale 1.5 in portrait, retry_w is 150, so topMargin is 702
			// - 75 = 627.
			retryButtonParams.leftMargin = (int) ((width_ - retry_w) / 2f);
			retryButtonParams.topMargin = isLandscape ? (int) (270f * scale_h - retry_h / 2)
					: (int) (468f * scale_h - retry_h / 2);

			retryView.addView(retryButton, retryButtonParams);
			retryText = new TextView(activity);
			retryText.setText(KNPlatformResource.getInstance().getString(activity,
					"k9_retry_by_network_error"));
			retryText.setTextSize(TypedValue.COMPLEX_UNIT_PX, word_s);
			retryText.setTextColor(UIUtils.TEXT_COLOR);
			retryText.setGravity(Gravity.BOTTOM | Gravity.CENTER);
			retryText.setPadding(word_p, 0, word_p, word_p);
			RelativeLayout.LayoutParams retryTextParams = new RelativeLayout.LayoutParams(
					text_w, text_h);
			retryTextParams.leftMargin = 0;
			retryTextParams.topMargin = 0;
			retryView.addView(retryText, retryTextParams);
			frameBound_.removeAllViews();
			frameBound_.addView(retryView, retryViewParams);
			// A tap resends the request; on success, showProfileView swaps the list back in.
			retryButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					getProfile();
				}
			});
		}

	}

	public void getProfile() {
		ProfileRequestModel model = new ProfileRequestModel();
		model.setBasicParams();
		// Credentials come from preferences with empty defaults and go into the URL built by
		// toUrl; the body map stays empty.
		String uid = PreferenceUtils.loadString(activity, "user_id", "");
		String token = PreferenceUtils.loadString(activity, "login_token", "");
		model.setUserid(uid);
		model.setToken(token);

		// Sent before the request. Every path below then sends 12, except the login-error dialog.
		handler.sendEmptyMessage(11);

		KLog.d(TAG, model.toUrl());

		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				dispatchProfileRequestError();
				KLog.w(TAG, error.toString());
			}
		};

		Map<String, String> params = new HashMap<String, String>();
		CustomVolleyRequest request = new CustomVolleyRequest(model.toUrl(),
				params, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				KLog.d(TAG, response.toString());
				// A reply whose text equals the cached or last accepted response means nothing
				// changed, so parsing and rebuilding are skipped.
				if (localProfileResponse.equals(response.toString())) {
					handler.sendEmptyMessage(12);
				} else {
					int error = response.optInt("error");
					// Codes 1 to 19 show the server message and log out from the dialog callback.
					// For example, error 5 logs out, while error 25 falls through to parsing,
					// which returns null for any nonzero error and leads to the retry flow.
					if (error > 0 && error < 20) {
						String msg = response.optString("msg");
						CommonDialog.onErrorCodeWithCallback(activity, msg,
								new CommonDialog.CommonDialogCallback() {
							@Override
							public void callback() {
								LoginController.getInstance().logout(activity, handler);
							}
						}, false);
					} else {
						ProfileModel model = parseProfileResponse(response);
						if (model == null) {
							dispatchProfileRequestError();
						} else {
							// Only a response that parsed fully replaces the cache, so the next
							// launch starts from the last good profile.
							PreferenceUtils.saveString(activity,
									new ProfileRequestModel().getPath(),
									response.toString());
							localProfileResponse = response.toString();
							handler.sendEmptyMessage(12);
							ProfileView.this.model = model;
							// Rebuilds rows from the new model and chargeMode, then refills the
							// field's list in place so the list object passed to the adapter stays
							// the same.
							List<ProfileModel> models = getProfileModels();
							ProfileView.this.models.clear();
							ProfileView.this.models.addAll(models);
							showProfileView();
						}
					}
				}
			}

		}, errorListener);
		// Every call uses the platform's shared request queue.
		Volley.getInstance().getRequestQueue(KNPlatform.getInstance().getRootActivity()).add(request);

	}

	/**
	 * Each row is its own clone, so the thumb is set on every row.
	 */
	private void updateThumb(String thumb) {
		for (ProfileModel model : models) {
			model.setThumb(thumb);
		}
		profileItemAdapter.notifyDataSetChanged();
	}

	/**
	 * Fills the profile model from a profile response; returns null when the
	 * response is an error or lacks required fields.
	 */
	private ProfileModel parseProfileResponse(JSONObject response) {
		ProfileModel model = null;
		try {
			// Requires error to be present and 0, and charge_mode to be present. The local model
			// stays null throughout, so every early return and every caught JSONException yields
			// null; only the final paths return this.model.
			if (!response.has("error") || response.optInt("error") != 0) {
				return model;
			}

			// chargeMode changes before the later checks, so it can change even when parsing ends
			// with null.
			if (response.has("charge_mode")) {
				this.chargeMode = response.getInt("charge_mode");
			} else {
				return model;
			}
			// Missing counts default to 0, and both counts are mirrored into VariableManager.
			if (!response.has("msg_num")) {
				this.model.setMsgNum(0);
				VariableManager.getInstance().setMsgNum(0);
			} else {
				int msg_num = response.getInt("msg_num");
				this.model.setMsgNum(msg_num);
				VariableManager.getInstance().setMsgNum(msg_num);
			}

			if (!response.has("cs_num")) {
				this.model.setCsNum(0);
				VariableManager.getInstance().setCsNum(0);
			} else {
				int cs_num = response.getInt("cs_num");
				this.model.setCsNum(cs_num);
				VariableManager.getInstance().setCsNum(cs_num);
			}

			if (!response.has("balance")) {
				this.model.setBalance(0);
			} else {
				this.model.setBalance(response.optLong("balance"));
			}

			if (!response.has("user")) {
				return model;
			}

			JSONObject user = response.getJSONObject("user");
			if (!user.has("user_id")) {
				return model;
			}

			// Connection flags are only set to true here, never cleared.
			if (user.has("partys")) {
				JSONArray parties = user.getJSONArray("partys");
				for (int i = 0; i < parties.length(); i++) {
					if (parties.get(i).equals(KNInitConfiguration.facebookPid)) {
						VariableManager.getInstance().setConnectFacebook(true);
					}
					if (parties.get(i).equals(KNInitConfiguration.twitterPid)) {
						VariableManager.getInstance().setConnectTwitter(true);
					}
					if (parties.get(i).equals(KNInitConfiguration.googlePlusPid)) {
						VariableManager.getInstance().setConnectGooglePlus(true);
					}
				}
			}
			// getString throws JSONException when a key is missing, so user_id, birthday, thumb,
			// nickname, sex, and account or email are all required; any missing one makes the
			// whole parse return null.
			String user_id = user.getString("user_id");
			this.model.setUserId(TextChecker.isNull(user_id) ? "" : user_id);

			String birthday = user.getString("birthday");
			if (!TextChecker.isNull(birthday)) {
				// The server birthday is year-month-day, so 1990-03-07 becomes 03/07/1990. Any
				// other shape stores an empty birth.
				String[] dateArray = birthday.split("-");
				if (dateArray != null && dateArray.length == 3) {
					this.model.setBirth(new StringBuilder(String
							.valueOf(dateArray[1])).append("/")
							.append(dateArray[2]).append("/")
							.append(dateArray[0]).toString());
				} else {
					this.model.setBirth("");
				}
			} else {
				this.model.setBirth("");
			}

			String thumb = user.getString("thumb");
			this.model.setThumb(thumb);

			// The thumb is also saved to preferences under the key thumb.
			PreferenceUtils.saveString(activity, "thumb", thumb);

			String nickname = user.getString("nickname");
			this.model.setUserName(TextChecker.isNull(nickname) ? ""
					: Uri.decode(nickname));
			String account;
			// Weak accounts show the account field; others show email, which is also stored in
			// VariableManager and preferences. This reads VariableManager again rather than the
			// isWeakAccount field.
			if (VariableManager.getInstance().isWeakAccount()) {
				account = user.getString("account");
			} else {
				account = user.getString("email");
				VariableManager.getInstance().setEmail(account);

				PreferenceUtils.saveString(activity, "email", account);
			}
			String party_id = user.optString("party_id");
			if (!TextUtils.isEmpty(party_id)) {
				VariableManager.getInstance().setPid(party_id);
			}

			if (user.has("user_state")) {
				int user_stat = Integer
						.parseInt(user.optString("user_state"));
				VariableManager.getInstance().setUserStat(user_stat);
			}
			this.model.setAccount(TextChecker.isNull(account) ? "" : Uri
					.decode(account));
			String sexString = user.getString("sex");
			int sex = Integer.valueOf(sexString);
			this.model.setSex(sex);

			// 1 shows male, 2 female, and any other value other.
			switch (sex) {
			case 1:
				this.model.setGender(KNPlatformResource
								.getInstance().getString(
										activity,
										"k9_info_upload_profile_male"));
				break;

			case 2:
				this.model.setGender(KNPlatformResource
								.getInstance().getString(
										activity,
										"k9_info_upload_profile_female"));
				break;
			default:
				this.model.setGender(KNPlatformResource
								.getInstance().getString(
										activity,
										"k9_info_upload_profile_other"));
				break;
			}

			// played_games is required too; getJSONObject throws when it is absent, so the parse
			// returns null.
			JSONObject played_games = response
					.getJSONObject("played_games");

			if (played_games == null || played_games.equals(null)) {
				return this.model;
			}

			JSONArray games = played_games.getJSONArray("games");
			// An empty games array returns the model without touching its game list, so a list
			// from an earlier parse stays.
			if (games == null || games.equals(null) || games.length() == 0) {
				return this.model;
			}

			List<GameListModel> gameListModels = new ArrayList<GameListModel>();
			for (int i = 0; i < games.length(); i++) {
				JSONObject obj = games.getJSONObject(i);
				GameListModel model2 = new GameListModel();
				// A game missing icon, app_id or name makes the whole parse return null, even
				// though this.model is already filled.
				if (!obj.has("icon") || !obj.has("app_id") || !obj.has("name")) {
					return null;
				}
				model2.setUrl(obj.getString("icon"));
				model2.setAppId(obj.getString("app_id"));
				model2.setAppName(obj.getString("name"));
				gameListModels.add(model2);
			}
			this.model.setModels(gameListModels);
			return this.model;
		} catch (JSONException e) {
			e.printStackTrace();
			return model;
		}
	}

	/**
	 * Each row is a clone of the shared model, so rows built earlier do not see later changes to
	 * it. Platform info gets an empty name and APPS the fixed text Apps; the rest use localized
	 * labels.
	 */
	private ProfileModel getModel(ProfileModel.PROFILE_ITEM item) {
		ProfileModel model = this.model.clone();
		model.setItem(item);
		switch (item) {
		case PLATFORM_INFO:
			model.setItemName("");
			break;

		case ACCOUNT:
			model.setItemName(KNPlatformResource.getInstance().getString(
					activity, "k9_dashbaord_profile_account"));
			break;

		case GENDER:
			model.setItemName(KNPlatformResource.getInstance().getString(
					activity, "k9_dashbaord_profile_gender"));
			break;

		case BIRTH:
			model.setItemName(KNPlatformResource.getInstance().getString(
					activity, "k9_dashbaord_profile_birthday"));
			break;

		case APPS:
			model.setItemName("Apps");
			break;

		case CHARGE_HISTORY:
			model.setItemName(KNPlatformResource.getInstance().getString(
					activity, "k9_dashbaord_profile_charge_history"));
			break;

		case NOTIFICATION:
			model.setItemName(KNPlatformResource.getInstance().getString(
					activity, "k9_dashbaord_profile_notification"));
			break;
		case CSCHAT:
			model.setItemName(KNPlatformResource.getInstance().getString(
					activity, "k9_dashbaord_profile_custom_service"));
			break;

		case PASSWORD:
			model.setItemName(KNPlatformResource.getInstance().getString(
					activity, "k9_dashbaord_profile_password"));
			break;

		case LOGOUT:
			model.setItemName(KNPlatformResource.getInstance().getString(
					activity, "k9_dashbaord_profile_logout"));
			break;

		default:
			break;
		}

		return model;
	}

	public List<ProfileModel> getProfileModels() {
		// Server mode, charge mode 1 and weak-account state together pick one of the eight TYPE
		// values.
		if (KNPlatform.getInstance().getConfiguration().getServerMode() == KNInitConfiguration.KNPlatformServerMode.PRODUCTION) {
			if (chargeMode == 1) {
				if (isWeakAccount) {
					type = TYPE.PRODUCTION_WEAKACCOUNT_DIRECTCHARGE;
				} else {
					type = TYPE.PRODUCTION_DIRECTCHARGE;
				}
			} else {
				if (isWeakAccount) {
					type = TYPE.PRODUCTION_WEAKACCOUNT;
				} else {
					type = TYPE.PRODUCTION;
				}
			}
		}else {
			if(chargeMode == 1){
				if (isWeakAccount) {
					type = TYPE.SANDBOX_WEAKACCOUNT_DIRECTCHARGE;
				} else {
					type = TYPE.SANDBOX_DIRECTCHARGE;
				}
			}else {
				if (isWeakAccount) {
					type = TYPE.SANDBOX_WEAKACCOUNT;
				} else {
					type = TYPE.SANDBOX;
				}
			}
		}

		// Four rows always come first; APPS appears only in production, and CHARGE_HISTORY only in
		// production without direct charge; then come four closing rows. Production without direct
		// charge gives 10 rows; sandbox with direct charge gives 8.
		List<ProfileModel> models = new ArrayList<ProfileModel>();
		models.add(getModel(ProfileModel.PROFILE_ITEM.PLATFORM_INFO));
		models.add(getModel(ProfileModel.PROFILE_ITEM.ACCOUNT));
		models.add(getModel(ProfileModel.PROFILE_ITEM.GENDER));
		models.add(getModel(ProfileModel.PROFILE_ITEM.BIRTH));
		if (type == TYPE.PRODUCTION || type == TYPE.PRODUCTION_WEAKACCOUNT
				|| type == TYPE.PRODUCTION_DIRECTCHARGE
				|| type == TYPE.PRODUCTION_WEAKACCOUNT_DIRECTCHARGE) {
			models.add(getModel(ProfileModel.PROFILE_ITEM.APPS));
		}
		if (type == TYPE.PRODUCTION || type == TYPE.PRODUCTION_WEAKACCOUNT) {
			models.add(getModel(ProfileModel.PROFILE_ITEM.CHARGE_HISTORY));
		}
		models.add(getModel(ProfileModel.PROFILE_ITEM.NOTIFICATION));
		models.add(getModel(ProfileModel.PROFILE_ITEM.CSCHAT));
		models.add(getModel(ProfileModel.PROFILE_ITEM.PASSWORD));
		models.add(getModel(ProfileModel.PROFILE_ITEM.LOGOUT));
		return models;
	}

	/**
	 * Sets the balance on every row but not on the shared model, so a later rebuild takes its
	 * balance from the next parsed response.
	 */
	public void updateBalance(long balance) {
		for (ProfileModel model : models) {
			model.setBalance(balance);
		}
		profileItemAdapter.notifyDataSetChanged();
	}

	/**
	 * One value for each combination of server mode, weak account and direct charge;
	 * getProfileModels picks one and uses it to choose the optional rows.
	 */
	public static enum TYPE {
		SANDBOX_WEAKACCOUNT_DIRECTCHARGE,
		SANDBOX_WEAKACCOUNT,
		SANDBOX_DIRECTCHARGE,
		SANDBOX,
		PRODUCTION_WEAKACCOUNT_DIRECTCHARGE,
		PRODUCTION_WEAKACCOUNT,
		PRODUCTION_DIRECTCHARGE,
		PRODUCTION,
	}

}
