/*
 * Builds and fills a dashboard grid of tool entries. createView sets up a vertical frame holding a
 * GridView and its adapter, adds one locally defined entry, appends entries from a reply cached in
 * preferences, then asks the server for a fresh list through Volley. A fresh reply that parses
 * replaces the entries from the earlier reply and becomes the new cache; failures show either a
 * full-panel retry view or a retry dialog. The host handler gets message 11 when a request starts
 * and 12 when it ends, and the entry list, the parsed model and the cached reply string are shared
 * between the cache path and the response callback.
 */
package com.ixnovio.platform.dashboard.toolset;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.android.volley.RequestQueue;
import com.ixnovio.platform.android.volley.Response;
import com.ixnovio.platform.android.volley.VolleyError;
import com.ixnovio.platform.android.volley.toolbox.Volley;
import com.ixnovio.platform.dashboard.activity.KNPlatformDashboardActivity;
import com.ixnovio.platform.helper.FirebaseAnalytics;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.PreferenceUtils;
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

public class ToolSetView {
	private static final String TAG = "ToolSetView";
	private LinearLayout frameBound;

	/**
	 * Static, so every instance uses the activity passed to the most recent two-argument
	 * constructor; the no-argument constructor leaves it untouched.
	 */
	private static KNPlatformDashboardActivity activity;
	private ToolSetAdapter adapter;
	private GridView gridView;
	private boolean isLandscape;
	private int width_, height_;
	private float scale_w, scale_h;
	/**
	 * Parsed reply; parseToolSetResponse writes the item list into this object and returns it, so
	 * its getList holds the entries from the latest accepted reply.
	 */
	private ToolSetModel model;
	/**
	 * Holds the local picture entry followed by the server entries; stale server entries are
	 * removed by identity against model's list, so they must be the same objects.
	 */
	private List<ToolSetModel> models; // items shown in the grid
	private Handler handler;

	private int percent;
	private int total;


	public int getPercent() {
		return percent;
	}

	public void setPercent(int percent) {
		this.percent = percent;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	private RelativeLayout retryView;
	private RelativeLayout.LayoutParams retryViewParams;

	/**
	 * Raw reply text last loaded from or saved to preferences; the response handler compares a new
	 * reply's text with it, so loadCache must set it before the first request.
	 */
	private String localToolSetResponse;
	private boolean isWeakAccount;
	private static Dialog dialog;

	/**
	 * Sets up only the list; handler and layout metrics stay unset, so createView needs an
	 * instance from the other constructor.
	 */
	public ToolSetView() {
		models = new ArrayList<ToolSetModel>();
	}


	private boolean flag = false;

	public boolean getFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}


	public ToolSetView(KNPlatformDashboardActivity activity, Handler handler) {
		models = new ArrayList<ToolSetModel>();
		ToolSetView.activity = activity;
		this.handler = handler;

		// Orientation, content size and scale factors are read once here, and every size computed
		// later uses these values.
		this.isLandscape = activity.isLandscape();
		this.width_ = activity.getContentWidth();
		this.height_ = activity.getContentHeight();

		this.scale_w = activity.getWidthScale();
		this.scale_h = activity.getHeightScale();
		this.isWeakAccount = VariableManager.getInstance().isWeakAccount();
		//统计点击率
		FirebaseAnalytics.onEvent(activity, "new_enter_toolset", null);
	}

	public LinearLayout getFrameBound() {
		return frameBound;
	}

	/**
	 * Order matters: showToolSetView creates the adapter that loadCache and the response handler
	 * update, so it must run before initModels.
	 */
	public void createView() {
		frameBound = new LinearLayout(activity);
		frameBound.setOrientation(LinearLayout.VERTICAL);
		RelativeLayout.LayoutParams frameBoundParams = new RelativeLayout.LayoutParams(width_, height_);
		frameBound.setLayoutParams(frameBoundParams);
		gridView = createGridView();
		showToolSetView();
		initModels();
	}

	private GridView createGridView() {
		int width, height, padding;
		// Sizes are design units times scale; in landscape with scale_w 1.5 the width is 1407 and
		// padding is (int) 22.5 = 22, giving 44 pixels of inner padding and 22 between cells.
		width = isLandscape ? (int) (938 * scale_w) : (int) (642 * scale_w);
		height = isLandscape ? (int) (692 * scale_h) : (int) (967 * scale_h);
		padding = isLandscape ? (int) (15 * scale_w) : (int) (10 * scale_h);

		GridView gridView = new GridView(activity);
		AbsListView.LayoutParams convertParams = new AbsListView.LayoutParams(width, height);
		gridView.setLayoutParams(convertParams);
		gridView.setPadding(padding * 2, padding * 2, padding * 2, padding * 2);
		if (isLandscape) {
			gridView.setNumColumns(3);
		} else {
			gridView.setNumColumns(2);
		}
		gridView.setVerticalSpacing(padding);
		gridView.setHorizontalSpacing(padding);
		gridView.setScrollbarFadingEnabled(true);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));

		return gridView;
	}

	private void initModels() {
		// A new list replaces the one just handed to the adapter, so the adapter shows it only
		// after setModels is called in loadCache or the response handler.
		models = new ArrayList<ToolSetModel>();
		ToolSetModel videoModel = new ToolSetModel(KNPlatformResource.getInstance().getString(activity, "k9_toolset_video_recorder_desc"), KNPlatformResource.getInstance().getString(activity, "k9_toolset_video_recorder"));
		ToolSetModel pictureModel = new ToolSetModel(KNPlatformResource.getInstance().getString(activity, "k9_toolset_picture_compress_desc"), KNPlatformResource.getInstance().getString(activity, "k9_toolset_picture_compress"));
		models.add(pictureModel);
		// Empty model that parseToolSetResponse fills with the server's item list.
		model = new ToolSetModel();

		// The cache is applied before the request so stored entries show while the fetch runs.
		loadCache();

		getToolSet();
	}

	private void loadCache() {
		ToolSetRequestModel requestModel = new ToolSetRequestModel();
		// The cache key is the request path, the same key the response handler saves under; an
		// empty string means nothing was stored.
		localToolSetResponse = PreferenceUtils.loadString(activity, requestModel.getPath(), "");
		KLog.d(TAG, "result = " + localToolSetResponse);

		boolean empty = TextUtils.isEmpty(localToolSetResponse);
		try {
			if (!empty) {
				JSONObject jsonObject = new JSONObject(localToolSetResponse);
				// A cached reply that fails to parse or has a non-zero error yields null, and the
				// cache is then ignored.
				ToolSetModel channelingModel = parseToolSetResponse(jsonObject);

				if (channelingModel != null) {
					this.model = channelingModel;
					List<ToolSetModel> channelingModels = model.getList();
					for (int i = 0; i < channelingModels.size(); i++) {
						this.models.add(channelingModels.get(i));
					}

					adapter.setModels(models);
					adapter.notifyDataSetChanged();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void showToolSetView() {
		KLog.e(TAG, "" + models.size());
		adapter = new ToolSetAdapter(activity, models, handler);
		gridView.setAdapter(adapter);

		frameBound.removeAllViews();
		frameBound.addView(gridView);
	}

	/**
	 * Message 12 ends the loading state first; with no entries the whole panel becomes a retry
	 * view, otherwise the grid stays and a dialog offers a retry whose second button calls
	 * getToolSet again.
	 */
	private void dispatchToolSetRequestError() {
		handler.sendEmptyMessage(12);
		if (models == null || models.size() == 0) {
			showRetryView();
		} else {
			String cancelButtonText = KNPlatformResource.getInstance().getString(activity, "k9_common_dialog_cancel_text");
			String retryButtonText = KNPlatformResource.getInstance().getString(activity, "k9_common_dialog_retry_text");
			String title = KNPlatformResource.getInstance().getString(activity, "k9_retry_by_network_error");
			try {
				new CommonDialog(activity, cancelButtonText, retryButtonText, title, true) {
					@Override
					public void onSecond() {
						getToolSet();
					}
				}.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void showRetryView() {
		// The retry view is built once and reused on later failures.
		if (retryView != null) {
			frameBound.removeAllViews();
			frameBound.addView(retryView, retryViewParams);
		} else {
			int retryButtonWidth, retryButtonHeight,
					retryTextWidth, retryTextHeight,
					textSize, textPadding;
			retryButtonWidth = isLandscape ? (int) (100 * scale_h) : (int) (100 * scale_w);
			retryButtonHeight = retryButtonWidth;
			retryTextWidth = this.width_;
			// The text box reaches down to the button's top edge; in portrait with scale 1 the
			// button size is 100, so the height is 468 - 50 = 418 and the bottom-aligned text sits
			// just above the button.
			retryTextHeight = isLandscape ? (int) (270 * scale_h - retryButtonHeight / 2) : (int) (468 * scale_h - retryButtonHeight / 2);

			textSize = isLandscape ? (int) (UIUtils.MEDIUM_TEXT_SIZE * scale_h) : (int) (UIUtils.MEDIUM_TEXT_SIZE * scale_w);
			textPadding = isLandscape ? (int) (40 * scale_h) : (int) (40 * scale_w);

			retryView = new RelativeLayout(activity);
			retryViewParams = new RelativeLayout.LayoutParams((int) (938 * scale_w), this.height_);
			retryViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

			ImageView retryButton = new ImageView(activity);
			Integer[] bgIds = {
					KNPlatformResource.getInstance().getDrawableResourceId(activity, "new_k9_dashboard_retry_button"),
					KNPlatformResource.getInstance().getDrawableResourceId(activity, "new_k9_dashboard_retry_button_pressed"),
					KNPlatformResource.getInstance().getDrawableResourceId(activity, "new_k9_dashboard_retry_button_pressed")};
			StateListDrawable bg = new StatefulView(activity).setbg(bgIds, retryButtonWidth, retryButtonHeight);
			retryButton.setBackgroundDrawable(bg);

			// The button is laid out at 62 by 62 design units, while its drawable and top margin
			// use the 100-unit size.
			RelativeLayout.LayoutParams retryButtonParams = new RelativeLayout.LayoutParams((int) (62 * scale_w), (int) (62 * scale_h));
			retryButtonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			// Same value as the text height, so the button's top starts where the text box ends.
			retryButtonParams.topMargin = isLandscape ? (int) (270 * scale_h - retryButtonHeight / 2) : (int) (468 * scale_h - retryButtonHeight / 2);

			retryView.addView(retryButton, retryButtonParams);

			TextView retryText = new TextView(activity);
			retryText.setText(KNPlatformResource.getInstance().getString(activity, "k9_retry_by_network_error"));
			retryText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			retryText.setTextColor(UIUtils.TEXT_COLOR);
			retryText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
			retryText.setPadding(textPadding, 0, textPadding, textPadding);
			RelativeLayout.LayoutParams retryTextParams = new RelativeLayout.LayoutParams(retryTextWidth, retryTextHeight);
			retryTextParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

			retryView.addView(retryText, retryTextParams);

			frameBound.removeAllViews();
			frameBound.addView(retryView, retryViewParams);

			// Tapping runs the same request flow as the dialog's retry button.
			retryButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					getToolSet();
				}
			});
		}
	}

	/**
	 * Sends the device, app and login details in a URL built by the request model, with an empty
	 * params map, and handles the JSON reply in the listener below.
	 */
	public void getToolSet() {
		ToolSetRequestModel model = new ToolSetRequestModel();
		model.setImei(KNPlatform.getInstance().getDeviceId());
		model.setImsi(KNPlatform.getInstance().getIMSI());
		model.setAndroidId(KNPlatform.getInstance().getAndroidId());
		model.setMac(KNPlatform.getInstance().getMacAddress());

		model.setOsVer(KNPlatform.getInstance().getOsver());
		model.setVer(String.valueOf(KNPlatform.getInstance().getAppVer()));

		model.setAppid(KNPlatform.getInstance().getAppId());
		model.setChcode(KNPlatform.getInstance().getChcode());
		model.setDeviceid(KNPlatform.getInstance().getDeviceId());
		model.setDevicename(KNPlatform.getInstance().getDeviceName());
		// Both are read with an empty default, and the request is sent whether or not a login is
		// stored.
		String uid = PreferenceUtils.loadString(activity, "user_id", "");
		String token = PreferenceUtils.loadString(activity, "login_token", "");
		model.setUserid(uid);
		model.setToken(token);
		// Message 11 goes out before the request; every outcome below, including errors, sends 12.
		handler.sendEmptyMessage(11);
		KLog.d(TAG, model.toUrl());
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dispatchToolSetRequestError();
				KLog.w(TAG, error.toString());
			}
		};

		Map<String, String> params = new HashMap<String, String>();
		CustomVolleyRequest request = new CustomVolleyRequest(model.toUrl(), params, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject result) {
				KLog.e("hahahahahaha", result.toString());
				// A reply whose text equals the cached text needs no redraw because loadCache
				// already showed it.
				if (localToolSetResponse.equals(result.toString())) {
					handler.sendEmptyMessage(12);
				} else {
					handler.sendEmptyMessage(12);
					ToolSetModel channelingModel;
					int errorCode = result.optInt("error");
					// Codes 1 to 19 show the server message and log the user out on confirm; any
					// other code, including a missing one read as 0, goes to parsing, where only 0
					// with valid items is accepted.
					if (errorCode > 0 && errorCode < 20) {
						String msg = result.optString("msg");
						CommonDialog.onErrorCodeWithCallback(activity, msg, new CommonDialog.CommonDialogCallback() {
							@Override
							public void callback() {
								LoginController.getInstance().logout(activity, handler);
							}
						}, false);
					} else {
						ToolSetRequestModel model = new ToolSetRequestModel();
						// The raw reply is stored under the request path only once it parses, so
						// the next createView shows it from cache.
						List<ToolSetModel> shownModels = ToolSetView.this.model.getList();
						channelingModel = null;
						try {
							channelingModel = parseToolSetResponse(new JSONObject(result.toString()));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (null != channelingModel) {
							PreferenceUtils.saveString(activity, model.getPath(), result.toString());
							localToolSetResponse = result.toString();
							handler.sendEmptyMessage(12);
							ToolSetView.this.model = channelingModel;
							List<ToolSetModel> channelingModels = channelingModel.getList();
							// Items loaded earlier from cache or a previous reply are removed
							// before the new reply's items are appended.
							if (shownModels != null) {
								models.removeAll(shownModels);
							}
							for (int i = 0; i < channelingModels.size(); i++) {
								models.add(channelingModels.get(i));
							}
							adapter.setModels(models);
							adapter.notifyDataSetChanged();
						} else {
							dispatchToolSetRequestError();
						}
					}
				}
			}
		}, errorListener);
		// A new queue is created and started on every call.
		RequestQueue mQueue = Volley.getInstance().newRequestQueue(KNPlatform.getInstance().getRootActivity().getApplicationContext());
		mQueue.add(request);
		mQueue.start();
	}

	/**
	 * Returns null when error is missing or non-zero, when data is absent, or when any item lacks
	 * icon, content, url or title; otherwise returns this.model itself, and for
	 * {"error":0,"data":[]} its list is left untouched.
	 */
	private ToolSetModel parseToolSetResponse(JSONObject result) {
		ToolSetModel model = null;
		KLog.d(TAG, result.toString());
		try {
			if (result.has("error")) {
				int errCode = result.optInt("error");
				if (errCode == 0) {
					JSONObject object;
					JSONArray data = result.getJSONArray("data");
					if (data != null && !data.equals(null) && data.length() != 0) {
						List<ToolSetModel> lists = new ArrayList<ToolSetModel>();
						for (int i = 0; i < data.length(); i++) {
							object = data.getJSONObject(i);
							ToolSetModel channelingModel = new ToolSetModel();

							if (object.has("icon") && object.has("content") && object.has("url") && object.has("title")) {
								channelingModel.setIcon(object.getString("icon"));
								channelingModel.setContent(object.getString("content"));
								channelingModel.setTitle(object.getString("title"));
								channelingModel.setUrl(object.getString("url"));
							} else {
								// One incomplete item rejects the whole reply, so a partial list
								// never reaches the grid or the cache.
								return null;
							}
							lists.add(channelingModel);
						}
						// Mutates the shared model, so anything holding this.model sees the new
						// list at once.
						this.model.setList(lists);
						model = this.model;
					} else {
						model = this.model;
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return model;
	}


	/**
	 * Tags the result of cloning the current model with item and a label looked up per item; ICON
	 * gets an empty label.
	 */
	private ToolSetModel getModel(ToolSetModel.TOOLSET_ITEM item) {
		ToolSetModel model = this.model.clone();

		model.setItem(item);

		switch (item) {
			case ICON:
				model.setItemName("");
				break;
			case CONTENT:
				model.setItemName(KNPlatformResource.getInstance().getString(activity, "k9_dashbaord_profile_account"));
				break;
			case TITLE:
				model.setItemName(KNPlatformResource.getInstance().getString(activity, "k9_dashbaord_profile_charge_history"));
				break;
			case ID:
				model.setItemName(KNPlatformResource.getInstance().getString(activity, "k9_dashbaord_profile_gender"));
				break;
			case URL:
				model.setItemName(KNPlatformResource.getInstance().getString(activity, "k9_dashbaord_profile_birthday"));
				break;
		}
		return model;
	}
}
