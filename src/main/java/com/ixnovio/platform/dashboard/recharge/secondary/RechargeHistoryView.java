/*
 * Fetches the signed-in user's recharge records from the server ten at a time and shows them
 * inside frameBound as a scrolling list, a no-history message, or a retry view. The constructor
 * starts the first fetch, while createView builds frameBound, which every response path draws
 * into, so createView must run before the first response is handled. Records are merged into one
 * map with a descending key order, and the same map is shared with the list adapter, so merging
 * and then calling showRechargeHistoryView refreshes the list. Reaching the bottom of the list
 * sets isLoadingMore, swaps in a spinner footer and asks for the next page from offset
 * models.size(). endLoadMore and isAllLoaded end that cycle. Handler messages 11 and 12 bracket
 * only fetches that are not load-more pages.
 */
package com.ixnovio.platform.dashboard.recharge.secondary;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnovio.platform.android.volley.Request;
import com.ixnovio.platform.android.volley.RequestQueue;
import com.ixnovio.platform.android.volley.Response;
import com.ixnovio.platform.android.volley.VolleyError;
import com.ixnovio.platform.android.volley.toolbox.JsonObjectRequest;
import com.ixnovio.platform.android.volley.toolbox.Volley;
import com.ixnovio.platform.dashboard.activity.KNPlatformDashboardActivity;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.ui.CommonDialog;
import com.ixnovio.platform.helper.ui.CustomProgressBar;
import com.ixnovio.platform.helper.ui.StatefulView;
import com.ixnovio.platform.helper.ui.UIUtils;
import com.ixnovio.platform.login.LoginController;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.resource.KNPlatformResource;

import java.util.Comparator;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers itself as the list's scroll listener so that reaching the last row can trigger the
 * next page request.
 */
public class RechargeHistoryView implements AbsListView.OnScrollListener {
	private static final String TAG = "RechargeHistoryView";
	private RelativeLayout frameBound;
	private RelativeLayout historyView;
	private RelativeLayout noHistoryView;
	private RelativeLayout retryView;
	private RelativeLayout.LayoutParams historyParams, noHistoryViewParams, retryViewParams;
	private Handler handler;
	private KNPlatformDashboardActivity activity;
	private int width_, height_;
	private float scale_w, scale_h;
	private ListView rechargeList;
	private boolean isLandscape;
	private RelativeLayout normalFooterView, loadMoreFooterView;
	/**
	 * Set in onScroll and cleared only by endLoadMore; while true, messages 11/12 are skipped and
	 * a successful response is treated as an extra page.
	 */
	private boolean isLoadingMore = false;
	/**
	 * Set once an empty load-more page arrives and never cleared here, so onScroll stops
	 * requesting for the life of this view.
	 */
	private boolean isAllLoaded = false;
	private RechargeHistoryAdapter rechargeAdapter;
	/**
	 * Keyed by numeric order id in descending order; this same instance is passed to the adapter.
	 */
	private TreeMap<Long, RechargeHistoryModel> models;
	private CustomProgressBar loadingIcon;

	/**
	 * 构造函数
	 * 
	 * @param activity
	 * @param handler
	 */
	public RechargeHistoryView(KNPlatformDashboardActivity activity, Handler handler) {
		super();
		this.activity = activity;
		this.handler = handler;
		// Orientation and sizes are read once here; later layouts use these cached values.
		this.isLandscape = activity.isLandscape();
		this.width_ = activity.getContentWidth();
		this.height_ = activity.getContentHeight();
		this.scale_w = activity.getWidthScale();
		this.scale_h = activity.getHeightScale();
		// Starts the first request immediately; its response uses frameBound, which only
		// createView creates.
		initModels();
	}

	/**
	 * 获得历史记录页视图
	 */
	public RelativeLayout getFrameBound() {
		return frameBound;
	}

	/**
	 * 创建历史记录页视图
	 */
	public void createView() {
		frameBound = new RelativeLayout(activity);
		RelativeLayout.LayoutParams frameBoundParams = new RelativeLayout.LayoutParams(width_, height_);
		frameBound.setLayoutParams(frameBoundParams);
		showRechargeHistoryView();
	}

	/**
	 * 初始化响应的model
	 */
	private void initModels() {
		models = new TreeMap<Long, RechargeHistoryModel>(new Comparator<Long>() {
			@Override
			public int compare(Long a, Long b) {
				// Negating Long.compareTo (only -1, 0 or 1) reverses order: keys 5, 9, 7 iterate
				// as 9, 7, 5.
				return -a.compareTo(b); // 返回比较结果的负值。这样就可以实现倒序。
			}
		});
		// First page: offset 0, ten records.
		getChargeHistory(models.size(), 10);
	}

	/**
	 * 显示历史记录
	 */
	public void showRechargeHistoryView() {
		// The back listener is rebound on every call and finishes the activity with a slide-out
		// animation.
		activity.getBackView().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				activity.finish();
				activity.overridePendingTransition(0, KNPlatformResource.getInstance().getAnimationResourceId(
						activity, "k9_activity_slideout_to_right"));
			}
		});

		// When called from createView before any page has been merged, this shows the empty text;
		// a successful response calls this method again to replace it.
		if (models.size() == 0) {
			String text = KNPlatformResource.getInstance().getString(activity, "k9_recharge_no_history");
			showNoHistoryView(text);
		} else {
			// Later calls reuse the built list: frameBound may currently hold the retry or
			// no-history view, so it is cleared and the list re-added before the adapter is told
			// the shared map changed.
			if (historyView != null) {
				frameBound.removeAllViews();
				frameBound.addView(historyView, historyParams);
				if (models != null && models.size() != 0) {
					rechargeAdapter.notifyDataSetChanged();
				}

			} else { // 第一次显示，先创建
				int width, height;
				// List box size in scaled pixels, e.g. portrait with scale_w 1.5 gives 900 wide.
				width = isLandscape ? (int) (1096 * scale_w) : (int) (600 * scale_w);
				height = isLandscape ? (int) (540 * scale_h) : (int) (1036 * scale_h);

				historyView = new RelativeLayout(activity);
				historyParams = new RelativeLayout.LayoutParams(width_, height_);
				historyParams.topMargin = 0;
				historyParams.leftMargin = 0;

				RelativeLayout.LayoutParams listParams = new RelativeLayout.LayoutParams(width, height);
				listParams.topMargin = 0;
				listParams.leftMargin = (int) (20 * scale_h);

				rechargeList = new ListView(activity);
				rechargeList.setOnScrollListener(this);

				// headerView
				RelativeLayout headerView = new RelativeLayout(activity);
				headerView.setLayoutParams(new AbsListView.LayoutParams(isLandscape ? (int) (1096 * scale_w)
						: (int) (600 * scale_w), (int) (20 * scale_h)));
				rechargeList.addHeaderView(headerView);

				// normalFooterView
				normalFooterView = new RelativeLayout(activity);
				normalFooterView.setLayoutParams(new AbsListView.LayoutParams(isLandscape ? (int) (1096 * scale_w)
						: (int) (600 * scale_w), (int) (20 * scale_h)));
				rechargeList.addFooterView(normalFooterView);

				// The adapter reads the shared models map, so later putAll calls show up after
				// notifyDataSetChanged.
				rechargeAdapter = new RechargeHistoryAdapter(activity, handler, models, isLandscape);
				rechargeList.setAdapter(rechargeAdapter);
				rechargeList.setDivider(new ColorDrawable(Color.WHITE));
				rechargeList.setDividerHeight((int) (2f * activity.getHeightScale())); // 间隔线
				// A zero (transparent) cache color hint keeps the list from painting a solid
				// background while it scrolls.
				rechargeList.setCacheColorHint(0);
				rechargeList.setVerticalScrollBarEnabled(false);
				rechargeList.setHorizontalScrollBarEnabled(false);

				// Built here but attached to the list only by onScroll.
				loadMoreFooterView = new RelativeLayout(activity);
				loadMoreFooterView.setLayoutParams(new ListView.LayoutParams(LayoutParams.FILL_PARENT,
						LayoutParams.WRAP_CONTENT));
				RelativeLayout.LayoutParams loadingMoreParams = new RelativeLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				loadingMoreParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				loadingIcon = new CustomProgressBar(activity, (int) (60 * scale_h));
				loadMoreFooterView.addView(loadingIcon.getProgressBar(), loadingMoreParams);

				historyView.addView(rechargeList, listParams);
				frameBound.addView(historyView, historyParams);
			}
		}
	}

	/**
	 * 出错后显示无网络提示
	 */
	private void dispatchHistoryRequestError() {
		// Pairs with the message 11 sent in getChargeHistory for non-load-more requests.
		if (!isLoadingMore) {
			handler.sendEmptyMessage(12);
		}

		// 列表为空时显示重试视图，已有记录时弹出重试对话框
		if (models == null || models.size() == 0) {
			showRetryView();
		} else {
			String button1 = KNPlatformResource.getInstance().getString(activity,
					"k9_common_dialog_cancel_text");
			String button2 = KNPlatformResource.getInstance().getString(activity,
					"k9_common_dialog_retry_text");
			String retry = KNPlatformResource.getInstance().getString(activity,
					"k9_retry_by_network_error");
			try {
				new CommonDialog(activity, button1, button2, retry, true) {
					@Override
					public void onFirst() {
						// Cancelling gives up the page, so a later scroll to the bottom can ask again.
						endLoadMore();
					}

					@Override
					public void cancel() {
						// The back key gives up the page as the cancel button does.
						super.cancel();
						endLoadMore();
					}

					@Override
					public void onSecond() {
						// Retries from the current record count; if isLoadingMore is still set,
						// the footer spinner stays and the result is merged as a page.
						getChargeHistory(models.size(), 10);
					}
				}.show();
			} catch (Exception e) {

				// Failures while creating or showing the dialog are only printed.
				e.printStackTrace();
			}
		}
	}

	/**
	 * 显示重试界面
	 */
	private void showRetryView() {
		// The retry view is built once; the click listener attached at build time stays with it.
		if (retryView != null) {
			frameBound.removeAllViews();
			frameBound.addView(retryView, retryViewParams);
		} else {
			int sign_retry_width, sign_retry_height, text_w, text_h;
			int font_size, padding;

			// The square button side uses the scale of the screen's short axis, e.g. landscape
			// with scale_h 2 gives 200 px.
			sign_retry_width = isLandscape ? (int) (100 * scale_h) : (int) (100 * scale_w);
			sign_retry_height = sign_retry_width; // 确认是正方形
			text_w = width_;
			// The text box ends exactly where the button starts; with scale_h 2 and a side of 200,
			// both are 540-100=440, so bottom-aligned text sits just above the button.
			text_h = isLandscape ? (int) (270 * scale_h - sign_retry_height / 2)
					: (int) (468 * scale_h - sign_retry_height / 2);
			font_size = isLandscape ? (int) (UIUtils.MEDIUM_TEXT_SIZE * scale_h) : (int) (UIUtils.MEDIUM_TEXT_SIZE
					* scale_w);
			padding = isLandscape ? (int) (40 * scale_h) : (int) (40 * scale_w);

			retryView = new RelativeLayout(activity);
			retryViewParams = new RelativeLayout.LayoutParams(width_, height_);
			retryViewParams.leftMargin = 0;
			retryViewParams.topMargin = 0;

			ImageView retryButton = new ImageView(activity);
			Integer[] retryButtonIds = { KNPlatformResource.getInstance().getDrawableResourceId(activity,
					"k9_dashboard_retry_button"),
					KNPlatformResource.getInstance().getDrawableResourceId(activity,
							"k9_dashboard_retry_button_pressed"),
					KNPlatformResource.getInstance().getDrawableResourceId(activity,
							"k9_dashboard_retry_button_pressed") };

			StatefulView sRetry = new StatefulView(activity);
			StateListDrawable draw = sRetry.setbg(retryButtonIds, sign_retry_width, sign_retry_height);
			retryButton.setBackgroundDrawable(draw);

			RelativeLayout.LayoutParams retryButtonParams = new RelativeLayout.LayoutParams(sign_retry_width,
					sign_retry_height);
			// Centres the button horizontally, e.g. (1080-200)/2 = 440.
			retryButtonParams.leftMargin = (int) ((width_ - sign_retry_width) / 2.0f);
			retryButtonParams.topMargin = isLandscape ? (int) (270 * scale_h - sign_retry_height / 2)
					: (int) (468 * scale_h - sign_retry_height / 2);

			retryView.addView(retryButton, retryButtonParams);

			TextView retryText = new TextView(activity);
			String text = KNPlatformResource.getInstance().getString(activity, "k9_retry_by_network_error");
			retryText.setText(text);
			retryText.setTextSize(TypedValue.COMPLEX_UNIT_PX, font_size);
			retryText.setTextColor(UIUtils.TEXT_COLOR);
			retryText.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			retryText.setPadding(padding, 0, padding, padding);
			RelativeLayout.LayoutParams retryTextParams = new RelativeLayout.LayoutParams(text_w, text_h);
			retryTextParams.leftMargin = 0;
			retryTextParams.topMargin = 0;
			retryView.addView(retryText, retryTextParams);
			frameBound.removeAllViews();
			frameBound.addView(retryView, retryViewParams);

			retryButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// The retry view is shown only while the map is empty, so this normally asks
					// again from offset 0.
					getChargeHistory(models.size(), 10);
				}
			});
		}
	}

	/**
	 * 显示无历史记录
	 */
	private void showNoHistoryView(String text) {
		// Uses the same geometry as the retry view without the button; unlike it, a new view is
		// built on every call.
		int sign_retry_width, sign_retry_height, text_w, text_h;
		int font_size, padding;

		sign_retry_width = isLandscape ? (int) (100 * scale_h) : (int) (100 * scale_w);
		sign_retry_height = sign_retry_width; // 确认是正方形
		text_w = width_;
		text_h = isLandscape ? (int) (270 * scale_h - sign_retry_height / 2) : (int) (468 * scale_h
				- sign_retry_height / 2);
		font_size = isLandscape ? (int) (UIUtils.MEDIUM_TEXT_SIZE * scale_h) : (int) (UIUtils.MEDIUM_TEXT_SIZE
				* scale_w);
		padding = isLandscape ? (int) (40 * scale_h) : (int) (40 * scale_w);

		noHistoryView = new RelativeLayout(activity);
		noHistoryViewParams = new RelativeLayout.LayoutParams(width_, height_);
		noHistoryViewParams.leftMargin = 0;
		noHistoryViewParams.topMargin = 0;

		TextView retryText = new TextView(activity);
		retryText.setText(text);
		retryText.setTextSize(TypedValue.COMPLEX_UNIT_PX, font_size);
		retryText.setTextColor(UIUtils.TEXT_COLOR);
		retryText.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		retryText.setPadding(padding, 0, padding, padding);
		RelativeLayout.LayoutParams retryTextParams = new RelativeLayout.LayoutParams(text_w, text_h);
		retryTextParams.leftMargin = 0;
		retryTextParams.topMargin = 0;
		noHistoryView.addView(retryText, retryTextParams);
		frameBound.removeAllViews();
		frameBound.addView(noHistoryView, noHistoryViewParams);
	}

	/**
	 * 从服务器获取充值记录
	 * 
	 */
	private void getChargeHistory(int start, int num) {
		// 准备参数
		RechargeHistoryRequestModel model = new RechargeHistoryRequestModel();
		// Token and user id are read fresh from VariableManager for every request.
		model.setBasicParams();
		model.setStart(start);
		model.setNum(num);
		model.setToken(VariableManager.getInstance().getToken());
		model.setUid(VariableManager.getInstance().getUserId());
		KLog.d(TAG, model.toUrl());

		// Load-more requests use the footer spinner instead of message 11.
		if (!isLoadingMore) {
			handler.sendEmptyMessage(11);
		}

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dispatchHistoryRequestError();
				error.printStackTrace();
			}
		};

		// Every fetch goes through the platform's one shared queue. Responses are handled in the
		// listeners below, which touch views, so they are expected on the main thread.
		RequestQueue mQueue = Volley.getInstance().getRequestQueue(activity);
		// Plain GET with every parameter in the URL from the request model, and no body.
		JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, model.toUrl(), (JSONObject) null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {

						KLog.d(TAG, response.toString());
						// optInt returns 0 when "error" is missing, so such a response reaches
						// parseHistoryResponse, which then returns null and the error path runs.
						int error = response.optInt("error");
						// Codes 1-19 show the server's msg, then log out from the dialog callback;
						// other non-zero codes fall through and fail in parsing.
						if (error > 0 && error < 20) { // 错误码1-19：提示后登出
							if (!isLoadingMore) {
								handler.sendEmptyMessage(12);
							}
							String msg = response.optString("msg");
							CommonDialog.onErrorCodeWithCallback(activity, msg, new CommonDialog.CommonDialogCallback() {

								@Override
								public void callback() {
									LoginController.getInstance().logout(activity, handler);
								}
							}, false);

						} else {
							// 解析response
							TreeMap<Long, RechargeHistoryModel> models = parseHistoryResponse(response);
							if (!isLoadingMore) {
								handler.sendEmptyMessage(12);
							}

							if (models == null) {
								// 出错
								endLoadMore();
								dispatchHistoryRequestError();
							} else {
								// 获取成功，显示
								if (isLoadingMore) { // 加载更多页面
									endLoadMore();
									// An empty load-more page only restores the normal footer and
									// marks the end, so scrolling asks no more. The list and the map
									// stay unchanged.
									if (models.size() > 0) {
										// Merging into the shared map overwrites records whose
										// order id is already present.
										RechargeHistoryView.this.models.putAll(models);
										showRechargeHistoryView();
									} else {
										isAllLoaded = true;
									}
								} else {
									if (models.size() == 0) { // 无记录
										String text = KNPlatformResource.getInstance().getString(activity,
												"k9_recharge_no_history");
										showNoHistoryView(text);
									} else { // 正常显示充值记录
										// First page goes into the shared map, then the list is
										// built or refreshed.
										RechargeHistoryView.this.models.putAll(models);
										showRechargeHistoryView();
									}
								}
							}
						}
					}
				}, errorListener);
		mQueue.add(jsObjRequest);
	}

	/**
	 * 解析服务器返回的充值记录
	 * 
	 */
	private TreeMap<Long, RechargeHistoryModel> parseHistoryResponse(JSONObject response) {
		TreeMap<Long, RechargeHistoryModel> models = null;

		// Returns null unless "error" is present and 0 and "orders" exists; an empty or missing
		// array yields an empty map.
		if (response.has("error")) {
			int error = response.optInt("error");
			if (error == 0) {
				if (response.has("orders")) {
					JSONArray orders = response.optJSONArray("orders");
					models = new TreeMap<Long, RechargeHistoryModel>(new Comparator<Long>() {
						@Override
						public int compare(Long a, Long b) {
							return -a.compareTo(b); // 返回比较结果的负值。这样就可以实现倒序。
						}
					});
					if (orders == null || orders.equals(null) || orders.length() == 0) {
						// nothing
					} else {
						for (int i = 0; i < orders.length(); i++) {
							JSONObject order = orders.optJSONObject(i);

							RechargeHistoryModel model = new RechargeHistoryModel();
							model.setOrderId(order.optString("order_id"));
							model.setAppName(order.optString("app_name"));
							model.setDate(order.optLong("time"));
							model.setPrice(order.optDouble("total_value"));
							model.setStatus(order.optInt("status"));
							model.setItemName(order.optString("item_name"));
							model.setQuantity(order.optLong("quantity"));
							// The key comes from order_id parsed as a long; a repeated id in one
							// page keeps the later element.
							models.put(Long.valueOf(order.optString("order_id")), model);
						}
					}
				}
			}
		}
		return models;
	}

	/**
	 * Left empty; paging is driven only by onScroll.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// 下拉到最底部后，自动加载更多，直到一页为空
		if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount != 0) {
			// This guard keeps repeated scroll callbacks from starting overlapping requests, and
			// from asking past the end. isLoadingMore stays set until endLoadMore runs.
			if (!isLoadingMore && !isAllLoaded) {
				isLoadingMore = true;
				rechargeList.removeFooterView(normalFooterView);
				rechargeList.addFooterView(loadMoreFooterView); // 加载更多页面
				loadingIcon.show();
				// Offset is the merged record count, so after a first page of ten it asks from 10.
				getChargeHistory(models.size(), 10);
			}
		}

	}

	/**
	 * 结束加载更多列表
	 */
	private void endLoadMore() {
		// Does nothing unless a load-more is active; the parent checks keep it from removing a
		// detached footer or adding the normal footer twice.
		if (isLoadingMore) {
			isLoadingMore = false;
			if (loadMoreFooterView.getParent() != null) {
				rechargeList.removeFooterView(loadMoreFooterView); // 移除加载更多页面
			}

			if (normalFooterView.getParent() == null) {
				rechargeList.addFooterView(normalFooterView);
			}
		}
	}
}
