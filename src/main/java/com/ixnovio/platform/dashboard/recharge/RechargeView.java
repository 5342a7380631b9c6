/*
 * Builds and runs a dashboard recharge screen. It shows either a list of products under a
 * profile-and-balance panel or, when the server answers in history mode, a paged list of past
 * orders with the newest first. The constructor reads layout metrics, loads any product response
 * cached in preferences and sends the first request. createView then builds the container that
 * every later show method swaps content into, so it must have run before a reply is handled. One
 * request method serves both modes: the reply's charge_mode picks products or history, and errors
 * lead to a dialog or a retry screen. As scroll listener of the history list, the class requests
 * further pages and keeps isLoadingMore and isHistoryEnd in step with the footer swaps.
 */
package com.ixnovio.platform.dashboard.recharge;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.android.volley.RequestQueue;
import com.ixnovio.platform.android.volley.Response.ErrorListener;
import com.ixnovio.platform.android.volley.Response.Listener;
import com.ixnovio.platform.android.volley.VolleyError;
import com.ixnovio.platform.android.volley.toolbox.ImageLoader;
import com.ixnovio.platform.android.volley.toolbox.ImageLoader.ImageListener;
import com.ixnovio.platform.android.volley.toolbox.Volley;
import com.ixnovio.platform.dashboard.activity.KNPlatformDashboardActivity;
import com.ixnovio.platform.dashboard.recharge.secondary.RechargeHistoryAdapter;
import com.ixnovio.platform.dashboard.recharge.secondary.RechargeHistoryModel;
import com.ixnovio.platform.dashboard.recharge.secondary.RechargeHistoryView;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.LYPlatformAnalytics;
import com.ixnovio.platform.helper.PreferenceUtils;
import com.ixnovio.platform.helper.http.CustomVolleyRequest;
import com.ixnovio.platform.helper.ui.CommonDialog;
import com.ixnovio.platform.helper.ui.CommonDialog.CommonDialogCallback;
import com.ixnovio.platform.helper.ui.CustomProgressBar;
import com.ixnovio.platform.helper.ui.LruImageCache;
import com.ixnovio.platform.helper.ui.StatefulView;
import com.ixnovio.platform.helper.ui.UIUtils;
import com.ixnovio.platform.login.LoginController;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.resource.KNPlatformResource;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the OnScrollListener of the history list, so that reaching its last row can
 * request the next page.
 */
public class RechargeView implements OnScrollListener {
	private static final String TAG = "RechargeView";
	/**
	 * Supplies content size, scales and orientation once in the constructor, and later receives
	 * forwarded screens.
	 */
	private KNPlatformDashboardActivity activity;
	/**
	 * Outer vertical container returned by getFrameBound; it holds the optional weak-account tip
	 * above frameBound_.
	 */
	private LinearLayout frameBound;
	/**
	 * frameBound_ is the swap area: each show method clears it and adds the product list, history
	 * view, retry view or no-history view. The two footers are exchanged on the history list while
	 * a page loads.
	 */
	private RelativeLayout frameBound_, retryView, loadMoreFooterView,
			normalFooterView, historyView, noHistoryView;
	private ListView productList, rechargeList;
	private ProductItemAdapter productAdapter;
	/**
	 * Shared by reference with productAdapter, so once the adapter exists this list must be
	 * changed in place with clear and addAll, not reassigned, or the adapter keeps showing the old
	 * list.
	 */
	private List<ProductItemModel> items;
	/**
	 * Raw JSON of the last accepted product response, also stored in preferences under the request
	 * path; a reply whose text equals it is dropped as already shown.
	 */
	private String localProductResponse;
	private RelativeLayout.LayoutParams retryViewParams,
			noHistoryViewParams, historyParams, productListParams;
	/**
	 * Content size in pixels and the factors that turn design units into pixels; almost every size
	 * below is a design value times scale_w or scale_h.
	 */
	private int width_, height_;
	private float scale_w, scale_h;
	private Handler handler;
	/**
	 * History entries keyed by order id in descending order. The map is shared by reference with
	 * rechargeAdapter, and its size is the start offset of the next page request.
	 */
	private TreeMap<Long, RechargeHistoryModel> models;
	private RechargeHistoryAdapter rechargeAdapter;
	private CustomProgressBar loadingIcon;
	private TextView coinNumber;
	private ImageView avatar;
	/**
	 * Last balance parsed from a product response; it is read when the header panel is built.
	 */
	private long balance = 0;
	/**
	 * isLoadingMore is true from the moment onScroll requests a page until endLoadMore runs or the
	 * whole list fits on screen; while it is true, the handler messages around a request are
	 * skipped. isHistoryEnd becomes true after an empty page and blocks further load-more.
	 */
	private boolean isLoadingMore = false, isLandscape,isWeakAccount, isHistoryEnd;

	/**
	 * Reads metrics and the weak-account flag, then loads the cache and sends the first request
	 * before any view exists. The show methods that handle the reply add views to frameBound_, so
	 * createView is expected to be called before that reply is handled.
	 */
	public RechargeView(KNPlatformDashboardActivity activity,
			Handler handler) {
		this.activity = activity;
		this.handler = handler;
		this.isLandscape = activity.isLandscape();
		this.width_ = activity.getContentWidth();
		this.height_ = activity.getContentHeight();
		this.scale_w = activity.getWidthScale();
		this.scale_h = activity.getHeightScale();
		this.isWeakAccount = VariableManager.getInstance().isWeakAccount();
		initModels();
		LYPlatformAnalytics.onEvent(activity, "enter_charge", null);
	}

	public LinearLayout getFrameBound() {
		return frameBound;
	}

	/**
	 * Builds the outer container and the swap area, then fills the swap area from whatever data is
	 * already held.
	 */
	public void createView() {
		frameBound = new LinearLayout(activity);
		frameBound.setOrientation(LinearLayout.VERTICAL);
		RelativeLayout.LayoutParams frameBoundParams = new RelativeLayout.LayoutParams(
				width_, height_);
		frameBound.setLayoutParams(frameBoundParams);
		
		// Weak accounts get a tip banner on top. frameBound_ then uses MATCH_PARENT height and
		// takes what the banner leaves; otherwise it takes the full content height.
		if (isWeakAccount) {//弱账号加个提示
			LayoutParams convertViewParams = new LayoutParams(width_, LayoutParams.WRAP_CONTENT);
			RelativeLayout convertView = createTipsView();
			frameBound.addView(convertView, convertViewParams);
			
			frameBound_ = new RelativeLayout(activity);
			RelativeLayout.LayoutParams frameBoundParams_ = new RelativeLayout.LayoutParams(
					width_, LayoutParams.MATCH_PARENT);
			frameBound.addView(frameBound_, frameBoundParams_);
		}else{
			frameBound_ = new RelativeLayout(activity);
			RelativeLayout.LayoutParams frameBoundParams_ = new RelativeLayout.LayoutParams(
					width_, height_);
			frameBound.addView(frameBound_, frameBoundParams_);
		}
		
		// History wins if pages are already loaded; otherwise cached products show if loadCache
		// found any. With neither, the area stays empty until the reply arrives.
		if (models != null && models.size() != 0) {
			showRechargeHistoryView();
		} else if (items != null && items.size() != 0) {
			showProductListView();
		}
	}
	
	/**
	 * Builds a white banner holding one text view with a warning icon on its left. The icon square
	 * is 29 design units, scaled by height in landscape and by width in portrait; in portrait with
	 * scale_w 1.5 it is 43 px.
	 */
	private RelativeLayout createTipsView(){
		int width = width_;
		int height = LayoutParams.WRAP_CONTENT;
		int padding = (int) (20 * scale_w);
		int image_h;
		if (isLandscape) {
			image_h = (int) (29 * scale_h);
		}else {
			image_h = (int) (29 * scale_w);
		}
		int image_p = (int) (20 * scale_w);
		
		RelativeLayout convertView = new RelativeLayout(activity);
		AbsListView.LayoutParams convertParams = new AbsListView.LayoutParams(width,height);
		convertView.setLayoutParams(convertParams);
		convertView.setBackgroundColor(Color.WHITE);
		
		RelativeLayout.LayoutParams textViewParams = new RelativeLayout.LayoutParams(
				width, height);
		textViewParams.topMargin = 0;
		textViewParams.leftMargin = 0;
		TextView textView = new TextView(activity);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX ,(int) (UIUtils.SMALL_TEXT_SIZE * scale_w));
		Drawable warningDrawable = KNPlatformResource.getInstance().getDrawable(activity, "k9_login_warn_icon");
		warningDrawable.setBounds(0, 0, image_h, image_h);
		textView.setCompoundDrawables(warningDrawable, null, null, null);
		textView.setCompoundDrawablePadding(image_p);
		textView.setBackgroundColor(UIUtils.BG_YELLOW);
		textView.setTextColor(UIUtils.TEXT_SOLID_COLOR);
		textView.setText(KNPlatformResource.getInstance().getString(activity, "k9_dashboard_profile_tips"));
		textView.setPadding(padding,padding,padding,padding);
		convertView.addView(textView, textViewParams);
		return convertView;
	}

	/**
	 * Both history maps use a comparator that negates compareTo, turning TreeMap's ascending order
	 * into descending: keys 105 and 98 iterate as 105, then 98.
	 */
	private void initModels() {
		items = new ArrayList<ProductItemModel>();
		models = new TreeMap<Long, RechargeHistoryModel>(
				new Comparator<Long>() {
					public int compare(Long lhs, Long rhs) {
						return -lhs.compareTo(rhs);
					}
				});
		// The cache is loaded before the request so that products can show at once and so that
		// localProductResponse is set before any reply is compared with it.
		loadCache();
		// models is still empty here, so the first request asks for 10 entries starting at offset
		// 0.
		getProductList(models.size(), 10);
	}

	/**
	 * Replaces items only when the stored text parses into a non-empty product list. Invalid JSON
	 * is printed and ignored, leaving the empty list from initModels. Parsing also sets balance as
	 * a side effect.
	 */
	private void loadCache() {
		localProductResponse = PreferenceUtils.loadString(activity,
				new ProductRequestModel().getPath(), "");
		KLog.d(TAG,localProductResponse);
		if (!TextUtils.isEmpty(localProductResponse)) {
			try {
				List<ProductItemModel> models = parseProductResponse(new JSONObject(
						localProductResponse));
				if (models != null && models.size() != 0) {
					this.items = models;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Requires coinNumber, which getBasicInfo creates; parseProductResponse calls this method only
	 * after that view exists. A positive balance shows prefix, number and suffix with the digits
	 * in green. A zero or negative balance shows the no-coin string with no span.
	 */
	public void updateBalance(long balance) {
		String coinNumText;
		if (balance > 0) {
			coinNumText = KNPlatformResource.getInstance().getString(activity,
					"k9_recharge_coin_num_prefix")
					+ balance
					+ KNPlatformResource.getInstance().getString(activity,
							"k9_recharge_coin_num_surfix");
			// The green span covers the first occurrence of the digits in the assembled text. For
			// a balance of 250, the span starts where indexOf finds "250" and ends 3 characters
			// later.
			Spannable sp = new SpannableString(coinNumText);
			sp.setSpan(new ForegroundColorSpan(UIUtils.BG_GREEN),
					coinNumText.indexOf(String.valueOf(balance)), coinNumText
							.indexOf(String.valueOf(balance))
							+ String.valueOf(balance).length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			coinNumber.setText(sp);
		} else if (balance == 1) {
			coinNumText = KNPlatformResource.getInstance().getString(activity,
					"k9_recharge_coin_num_prefix")
					+ balance
					+ KNPlatformResource.getInstance().getString(activity,
							"k9_recharge_coin_num_surfix");
			Spannable sp = new SpannableString(coinNumText);
			sp.setSpan(new ForegroundColorSpan(UIUtils.BG_GREEN),
					coinNumText.indexOf(String.valueOf(balance)), coinNumText
							.indexOf(String.valueOf(balance))
							+ String.valueOf(balance).length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			coinNumber.setText(sp);
		} else {
			coinNumText = KNPlatformResource.getInstance().getString(activity,
					"k9_recharge_no_coin_text");
			coinNumber.setText(coinNumText);
		}
	}

	/**
	 * Builds the product list once and re-attaches it on later calls, then only notifies the
	 * adapter, since items is updated in place. It requires frameBound_ to exist, because the
	 * addView calls below are not guarded.
	 */
	private void showProductListView() {
		if (frameBound_ != null) {
			frameBound_.removeAllViews();
		}
		if (productList != null) {
			frameBound_.addView(productList, productListParams);
			if (items != null && items.size() != 0) {
				productAdapter.notifyDataSetChanged();
			}
		} else {
			int width = width_;
			int height = height_;
			productListParams = new RelativeLayout.LayoutParams(width, height);
			productListParams.topMargin = 0;
			productListParams.leftMargin = 0;
			productList = new ListView(activity);
			// The header row is the profile and balance panel from getBasicInfo; the footer is a
			// 10-unit empty spacer below the last product.
			productList.addHeaderView(getBasicInfo());
			RelativeLayout footerView = new RelativeLayout(activity);
			AbsListView.LayoutParams footerParams = new AbsListView.LayoutParams(
					(int) (933 * scale_w), (int) (10 * scale_h));
			footerView.setLayoutParams(footerParams);
			productList.addFooterView(footerView);
			productAdapter = new ProductItemAdapter(activity, handler, items,
					isLandscape, scale_w, scale_h);
			productList.setAdapter(productAdapter);
			ColorDrawable divider = new ColorDrawable(UIUtils.CN_BG_WHITE);
			productList.setDivider(divider);
			// The divider is 5 design units, scaled by height in landscape and by width in
			// portrait.
			productList
					.setDividerHeight((int) (isLandscape ? activity
							.getHeightScale() * 5 : activity.getWidthScale() * 5));
			productList.setCacheColorHint(0);
			productList.setVerticalScrollBarEnabled(false);
			productList.setHorizontalScrollBarEnabled(false);

			frameBound_.addView(productList, productListParams);
		}
	}

	/**
	 * Built once and re-attached afterwards. The list is the content width minus a 20-unit margin
	 * on each side in landscape, or a fixed 600 units in portrait. Its height is 640 or 1036
	 * units. For example, landscape with width_ 1280 and scale_w 1 gives a 1240 px wide list.
	 */
	public void showRechargeHistoryView() {
		if (frameBound_ != null) {
			frameBound_.removeAllViews();
		}
		if (historyView != null) {
			frameBound_.addView(historyView, historyParams);
			if (models != null && models.size() != 0) {
				rechargeAdapter.notifyDataSetChanged();
			}
		} else {
			int width, height;
			if (isLandscape) {
				width = (int) (width_ - 40 * scale_w);
			} else {
				width = (int) (600 * scale_w);
			}
			if (isLandscape) {
				height = (int) (640 * scale_h);
			} else {
				height = (int) (1036 * scale_h);
			}
			historyView = new RelativeLayout(activity);
			historyParams = new RelativeLayout.LayoutParams(width_, height_);
			historyParams.topMargin = 0;
			historyParams.leftMargin = 0;
			RelativeLayout.LayoutParams listParams = new RelativeLayout.LayoutParams(
					width, height);
			listParams.topMargin = 0;
			listParams.leftMargin = (int) (20 * scale_h);
			rechargeList = new ListView(activity);
			// onScroll on this class is what triggers paging, so the listener must be set on this
			// list.
			rechargeList.setOnScrollListener(RechargeView.this);
			RelativeLayout headerView = new RelativeLayout(activity);
			AbsListView.LayoutParams headerParams = new AbsListView.LayoutParams(
					isLandscape ? (int) (1096 * scale_w) : (int) (600 * scale_w),
					(int) (20 * scale_h));
			headerView.setLayoutParams(headerParams);
			rechargeList.addHeaderView(headerView);
			// normalFooterView is the spacer shown normally. loadMoreFooterView, holding the
			// centred spinner, is only created here; onScroll swaps it in and endLoadMore swaps it
			// back out.
			normalFooterView = new RelativeLayout(activity);
			AbsListView.LayoutParams footerParams = new AbsListView.LayoutParams(
					isLandscape ? (int) (1096 * scale_w) : (int) (600 * scale_w),
					(int) (20 * scale_h));
			normalFooterView.setLayoutParams(footerParams);
			rechargeList.addFooterView(normalFooterView);
			rechargeAdapter = new RechargeHistoryAdapter(activity, handler,
					models, isLandscape);
			rechargeList.setAdapter(rechargeAdapter);
			ColorDrawable divider = new ColorDrawable(UIUtils.CN_BG_WHITE);
			rechargeList.setDivider(divider);
			rechargeList
					.setDividerHeight((int) (isLandscape ? activity
							.getHeightScale() * 5 : activity.getWidthScale() * 5));
			rechargeList.setCacheColorHint(0);
			rechargeList.setVerticalScrollBarEnabled(false);
			rechargeList.setHorizontalScrollBarEnabled(false);
			loadMoreFooterView = new RelativeLayout(activity);
			AbsListView.LayoutParams lpFooter = new AbsListView.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			loadMoreFooterView.setLayoutParams(lpFooter);
			RelativeLayout.LayoutParams loadingMoreParams = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			loadingMoreParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			loadingIcon = new CustomProgressBar(activity,
					(int) (60 * scale_h));
			loadMoreFooterView.addView(loadingIcon.getProgressBar(),
					loadingMoreParams);
			historyView.addView(rechargeList, listParams);
			frameBound_.addView(historyView, historyParams);
		}
	}

	/**
	 * If products are already on screen, they stay and a cancel/retry dialog is offered instead;
	 * otherwise the content is replaced by the full retry view. Message 12 is sent only when not
	 * loading more, matching getProductList, which skips message 11 in that case. Failures while
	 * building or showing the dialog are printed and swallowed.
	 */
	private void dispatchProductRequestError() {
		if (!isLoadingMore) {
			handler.sendEmptyMessage(12);
		}
		if (items != null && items.size() != 0) {
			String button1 = KNPlatformResource.getInstance().getString(
					activity, "k9_common_dialog_cancel_text");
			String button2 = KNPlatformResource.getInstance().getString(
					activity, "k9_common_dialog_retry_text");
			String retry = KNPlatformResource.getInstance().getString(activity,
					"k9_retry_by_network_error");
			try {
				CommonDialog cd = new CommonDialog(activity, button1, button2,
						retry, true) {
					@Override
					public void onSecond() {
						// Retry reuses the current history count as the offset, so a retry after a
						// failed load-more asks for the same page again.
						getProductList(models.size(), 10);
					}
				};
				cd.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			showRetryView();
		}
	}

	/**
	 * Built once and re-attached afterwards. The text box height equals the button's top margin,
	 * so the bottom-aligned text, with its bottom padding, ends just above the button. In portrait
	 * with both scales 1, the button is 100 by 100, text_h and the button top are 468 - 50 = 418,
	 * and the left margin is (width_ - 100) / 2.
	 */
	private void showRetryView() {
		if (frameBound_ != null) {
			frameBound_.removeAllViews();
		}
		if (retryView != null) {
			frameBound_.addView(retryView, retryViewParams);
		} else {
			int retry_w;
			if (isLandscape) {
				retry_w = (int) (100 * scale_h);
			} else {
				retry_w = (int) (100 * scale_w);
			}
			int retry_h = retry_w;
			int text_w = width_;
			int text_h;
			if (isLandscape) {
				text_h = (int) (270 * scale_h - retry_h / 2);
			} else {
				text_h = (int) (468 * scale_h - retry_h / 2);
			}
			int word_s;
			if (isLandscape) {
				word_s = (int) (UIUtils.MEDIUM_TEXT_SIZE * scale_h);
			} else {
				word_s = (int) (UIUtils.MEDIUM_TEXT_SIZE * scale_w);
			}
			int word_p;
			if (isLandscape) {
				word_p = (int) (40 * scale_h);
			} else {
				word_p = (int) (40 * scale_w);
			}
			retryView = new RelativeLayout(activity);
			retryViewParams = new RelativeLayout.LayoutParams(width_, height_);
			retryViewParams.leftMargin = 0;
			retryViewParams.topMargin = 0;
			ImageView retryButton = new ImageView(activity);
			// The normal image followed by the pressed image twice is handed to
			// StatefulView.setbg, which returns the state list used as the button background at
			// the button's size.
			Integer[] resIds = new Integer[] {
					KNPlatformResource.getInstance().getDrawableResourceId(
							activity, "k9_dashboard_retry_button"),
					KNPlatformResource.getInstance().getDrawableResourceId(
							activity, "k9_dashboard_retry_button_pressed"),
					KNPlatformResource.getInstance().getDrawableResourceId(
							activity, "k9_dashboard_retry_button_pressed") };
			StatefulView sv = new StatefulView(activity);
			StateListDrawable drawable = sv.setbg(resIds, retry_w, retry_h);
			retryButton.setBackgroundDrawable(drawable);
			RelativeLayout.LayoutParams retryButtonParams = new RelativeLayout.LayoutParams(
					retry_w, retry_h);
			retryButtonParams.leftMargin = (int) ((width_ - retry_w) / 2f);
			retryButtonParams.topMargin = isLandscape ? (int) (270 * scale_h - retry_h / 2)
					: (int) (468 * scale_h - retry_h / 2);
			retryView.addView(retryButton, retryButtonParams);
			TextView retryText = new TextView(activity);
			retryText.setText(KNPlatformResource.getInstance().getString(
					activity, "k9_retry_by_network_error"));
			retryText.setTextSize(TypedValue.COMPLEX_UNIT_PX, word_s);
			retryText.setTextColor(UIUtils.TEXT_COLOR);
			retryText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
			retryText.setPadding(word_p, 0, word_p, word_p);
			RelativeLayout.LayoutParams retryTextParams = new RelativeLayout.LayoutParams(
					text_w, text_h);
			retryTextParams.leftMargin = 0;
			retryTextParams.topMargin = 0;
			retryView.addView(retryText, retryTextParams);
			frameBound_.removeAllViews();
			frameBound_.addView(retryView, retryViewParams);
			// A click re-sends the request from offset models.size(), the same call the
			// constructor made.
			retryButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					getProductList(models.size(), 10);
				}
			});
		}
	}

	/**
	 * Unlike the retry view, this one is rebuilt on every call. It uses the same geometry as the
	 * retry screen without the button, with the given text bottom-aligned in a box as tall as the
	 * retry button's top margin would be.
	 */
	private void showNoHistoryView(String text) {
		int retry_w;
		if (isLandscape) {
			retry_w = (int)(100 * scale_h);
		} else {
			retry_w = (int) (100 * scale_w);
		}
		int retry_h = retry_w;
		int text_w = width_;
		int text_h;
		if (isLandscape) {
			text_h = (int) (270 * scale_h - retry_h / 2);
		} else {
			text_h = (int) (468 * scale_h - retry_h / 2);
		}
		int word_s;
		if (isLandscape) {
			word_s = (int) (UIUtils.MEDIUM_TEXT_SIZE * scale_h);
		} else {
			word_s = (int) (UIUtils.MEDIUM_TEXT_SIZE * scale_w);
		}
		int word_p;
		if (isLandscape) {
			word_p = (int) (40 * scale_h);
		} else {
			word_p = (int) (40 * scale_w);
		}
		noHistoryView = new RelativeLayout(activity);
		noHistoryViewParams = new RelativeLayout.LayoutParams(width_, height_);
		noHistoryViewParams.leftMargin = 0;
		noHistoryViewParams.topMargin = 0;
		TextView noHistoryText = new TextView(activity);
		noHistoryText.setText(text);
		noHistoryText.setTextSize(TypedValue.COMPLEX_UNIT_PX, word_s);
		noHistoryText.setTextColor(UIUtils.TEXT_COLOR);
		noHistoryText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
		noHistoryText.setPadding(word_p, 0, word_p, word_p);
		RelativeLayout.LayoutParams noHistoryParams = new RelativeLayout.LayoutParams(
				text_w, text_h);
		noHistoryParams.leftMargin = 0;
		noHistoryParams.topMargin = 0;
		noHistoryView.addView(noHistoryText, noHistoryParams);
		frameBound_.removeAllViews();
		frameBound_.addView(noHistoryView, noHistoryViewParams);
	}

	/**
	 * Sends one request that can answer with either products or history. The start and num values
	 * page the history, and the user id and token come from preferences. Message 11 is sent before
	 * the request unless a load-more is in progress.
	 */
	public void getProductList(int start, int num) {
		ProductRequestModel model = new ProductRequestModel();
		model.setBasicParams();
		String uid = PreferenceUtils.loadString(activity, "user_id", "");
		String token = PreferenceUtils.loadString(activity, "login_token", "");
		model.setUserid(uid);
		model.setToken(token);
		model.setStart(start);
		model.setNum(num);
		if (!isLoadingMore)
			handler.sendEmptyMessage(11);
		KLog.d(TAG,model.toUrl());
		// Dispatching runs before endLoadMore, so during a load-more dispatchProductRequestError
		// still sees isLoadingMore true and skips message 12.
		ErrorListener errorListener = new ErrorListener() {
			public void onErrorResponse(VolleyError error) {
				dispatchProductRequestError();
				error.printStackTrace();
				endLoadMore();
			}
		};
		Map<String, String> params = new HashMap<String, String>();
		CustomVolleyRequest request = new CustomVolleyRequest(model.toUrl(),
				params, new Listener<JSONObject>() {
					public void onResponse(JSONObject response) {
						// Error codes 1 to 19 send message 12 and show the server msg; the dialog
						// callback logs the user out. A missing error key reads as 0 and continues
						// like codes of 20 and above.
						int error = response.optInt("error");
						if (error > 0 && error < 20) {
							if (!isLoadingMore)
								handler.sendEmptyMessage(12);
							String msg = response.optString("msg");
							CommonDialog.onErrorCodeWithCallback(activity, msg,
									new CommonDialogCallback() {
										public void callback() {
											LoginController.getInstance()
													.logout(activity, handler);
										}
									}, false);
						} else {
							KLog.d(TAG,response.toString());
							// A reply identical to the cached text needs no redraw, so only
							// message 12 is sent.
							if (localProductResponse
									.equals(response.toString())) {
								if (!isLoadingMore)
									handler.sendEmptyMessage(12);
								return;
							}
							if (!response.has("charge_mode")) {
								dispatchProductRequestError();
							} else {
								int chargeMode = response
										.optInt("charge_mode");
								// Product mode: a failed parse goes to the error path; otherwise
								// the reply is persisted and cached, items is refilled in place
								// and the list is shown. Any charge_mode other than 0 or 1 leaves
								// the screen as it is.
								if (chargeMode == 0) {
									List<ProductItemModel> models = parseProductResponse(response);
									if (models == null) {
										dispatchProductRequestError();
									} else {
										PreferenceUtils.saveString(activity,new ProductRequestModel().getPath(),response.toString());
										localProductResponse = response.toString();
										handler.sendEmptyMessage(12);
										items.clear();
										items.addAll(models);
										showProductListView();
									}
								} else if (chargeMode == 1) {
									// History mode: on a null parse, endLoadMore first restores
									// the normal footer, then the error path runs.
									TreeMap<Long, RechargeHistoryModel> models = parseHistoryResponse(response);
									if (!isLoadingMore)
										handler.sendEmptyMessage(12);
									if (models == null) {
										endLoadMore();
										dispatchProductRequestError();
									} else {
										// A load-more page is merged only when it is non-empty. An
										// empty page removes the spinner footer and ends further
										// load-more, leaving the history already shown untouched.
										if (isLoadingMore) {
											endLoadMore();
											if (models.size() > 0) {
												RechargeView.this.models
														.putAll(models);
												showRechargeHistoryView();
											} else {
												isHistoryEnd = true;
											}
										} else {
											// An empty first page shows the no-history text
											// instead of an empty list.
											if (models.size() == 0) {
												String text = KNPlatformResource
														.getInstance()
														.getString(
																activity,
																"k9_recharge_no_history");
												showNoHistoryView(text);
											} else {
												RechargeView.this.models
														.putAll(models);
												showRechargeHistoryView();
											}
										}
									}
								}
							}
						}
					}
				}, errorListener);
		// The platform's shared queue is built from the application context, so it does not hold
		// the activity.
		Volley.getInstance().getRequestQueue(KNPlatform.getInstance().getRootActivity()).add(request);
	}

	/**
	 * Returns null unless error is 0 and balance, item_list and a non-empty items array are all
	 * present. A single item missing any of its five keys makes the whole result null. balance is
	 * stored, and the header label refreshed, before the items are checked, so it changes even
	 * when null is returned. total_price is read as a string and parsed, so "6.00" becomes 6.0.
	 */
	private List<ProductItemModel> parseProductResponse(JSONObject response) {
		try {
			List<ProductItemModel> models = null;
			if (response.has("error") && response.optInt("error") == 0) {
				if (!response.has("balance")) {
					models = null;
				} else {
					balance = response.optLong("balance");
					if (coinNumber != null) {
						updateBalance(balance);
					}
					if (!response.has("item_list")) {
						models = null;
					} else {
						JSONObject item_list = response
								.getJSONObject("item_list");
						if (!item_list.has("items")) {
							models = null;
						} else {
							JSONArray items = item_list.getJSONArray("items");
							if (items == null || items.equals(null)
									|| items.length() == 0) {
								models = null;
							} else {
								models = new ArrayList<ProductItemModel>();
								for (int i = 0; i < items.length(); i++) {
									JSONObject obj = items.getJSONObject(i);
									ProductItemModel model = new ProductItemModel();
									if (!obj.has("item_name")
											|| !obj.has("item_id")
											|| !obj.has("item_quantity")
											|| !obj.has("total_price")
											|| !obj.has("3rd_product_id")) {
										return null;
									} else {
										model.setItem_id(obj
												.getString("item_id"));
										model.setId(obj.getString(
												"3rd_product_id"));
										model.setQuantity(obj
												.getLong("item_quantity"));
										model.setName(obj
												.getString("item_name"));
										model.setPrice(Float.valueOf(obj
												.getString("total_price")));
									}
									models.add(model);
								}
							}
						}
					}
				}
			} else {
				models = null;
			}
			return models;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Returns null when error is not 0 or orders is missing. An empty orders value, or one that is
	 * not an array, gives an empty map, which callers treat as no history or as the end of paging.
	 * Each order is keyed by its order_id parsed as a Long, so ids must be decimal, and a repeated
	 * id keeps the later order. Missing order fields fall back to the opt* defaults.
	 */
	private TreeMap<Long, RechargeHistoryModel> parseHistoryResponse(
			JSONObject response) {
		TreeMap<Long, RechargeHistoryModel> models = null;
		if (response.has("error") && response.optInt("error") == 0) {
			if (!response.has("orders")) {
				models = null;
			} else {
				JSONArray orders = response.optJSONArray("orders");
				models = new TreeMap<Long, RechargeHistoryModel>(
						new Comparator<Long>() {
							public int compare(Long lhs, Long rhs) {
								return -lhs.compareTo(rhs);
							}
						});
				if (orders != null && !orders.equals(null)
						&& orders.length() != 0) {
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
						models.put(Long.valueOf(order.optString("order_id"))
								, model);
					}
				}
			}
		} else {
			models = null;
		}
		return models;
	}
	
	/**
	 * Does nothing until getBasicInfo has created avatar. The fallback image is chosen from the
	 * stored thumb URL by substring and serves as both the loading and the error image. With a
	 * URL, the image is loaded at 69 height units square through an ImageLoader backed by the
	 * shared LruImageCache; without one, the fallback is set directly.
	 */
	public void setAvatar(){
		if (avatar!= null) {
			int avatar_w = (int) (69 * scale_h);
			int avatar_h = (int) (69 * scale_h);
			String avatarUrl = PreferenceUtils.loadString(activity,
					"thumb", "");
			String defaultAvatar;
			if (!TextUtils.isEmpty(avatarUrl)) {
				if (avatarUrl.contains("_male")) {
					defaultAvatar = "k9_avatar_male_pic";
				} else if (avatarUrl.contains("_female")) {
					defaultAvatar = "k9_avatar_female_pic";
				} else {
					defaultAvatar = "k9_avatar_na_pic";
				}
			} else {
				defaultAvatar = "k9_avatar_na_pic";
			}
			if (!TextUtils.isEmpty(avatarUrl)) {
				ImageListener listener = ImageLoader.getImageListener(avatar,
						KNPlatformResource.getInstance()
								.getDrawableResourceId(activity,
										defaultAvatar),
						KNPlatformResource.getInstance()
								.getDrawableResourceId(activity,
										defaultAvatar));
				RequestQueue mQueue = Volley.getInstance()
						.newRequestQueue(KNPlatform.getInstance()
								.getRootActivity().getApplicationContext());
				ImageLoader loader = new ImageLoader(mQueue,
						LruImageCache.getInstance());
				loader.get(avatarUrl, listener, avatar_w, avatar_h);
			} else {
				avatar.setImageResource(KNPlatformResource.getInstance()
						.getDrawableResourceId(activity, defaultAvatar));
			}
		}
	}

	/**
	 * Builds the list header. The profile cell sits 20 units from the top and is 100 tall; the
	 * history row starts at 122, leaving a 2-unit gap, and the container is 222 = 122 + 100 tall.
	 * The 79-unit avatar frame is centred in the 100-unit cell at (100 - 79) / 2 = 10.5, truncated
	 * to 10, and the 69-unit avatar sits 5 units inside it.
	 */
	private RelativeLayout getBasicInfo() {
		int width = width_;
		int height = (int) (222 * scale_h);
		int cell_w = (int) (width_ - 40 * scale_w);
		int cell_h = (int) (100 * scale_h);
		int coin_w = (int) (130 * scale_w);
		int coin_h = (int) (100 * scale_h);
		int avatar_mw = (int) (79 * scale_h);
		int avatar_mh = (int) (79 * scale_h);
		int avatar_w = (int) (69 * scale_h);
		int avatar_h = (int) (69 * scale_h);
		int text_w = (int) (width - 190 * scale_w);
		int text_h = (int) (100 * scale_h);
		int app_name_h = (int) (30 * scale_h);
		int players_h = (int) (24 * scale_h);
		int icon_h = (int) (40 * scale_h);
		int word_s = (int) (30 * scale_h);
		RelativeLayout container = new RelativeLayout(activity);
		AbsListView.LayoutParams containerParams = new AbsListView.LayoutParams(
				width, height);
		container.setLayoutParams(containerParams);
		RelativeLayout.LayoutParams profileParams = new RelativeLayout.LayoutParams(
				cell_w, cell_h);
		profileParams.leftMargin = (int) (20 * scale_w);
		profileParams.topMargin = (int) (20 * scale_h);
		RelativeLayout profile = new RelativeLayout(activity);
		profile.setBackgroundColor(UIUtils.BG_GRAY_PRESSED);
		ImageView coinBg = new ImageView(activity);
		coinBg.setBackgroundResource(KNPlatformResource.getInstance()
				.getDrawableResourceId(activity,
						"k9_dashboard_recharge_info_bg"));
		RelativeLayout.LayoutParams coinParams = new RelativeLayout.LayoutParams(
				coin_w, coin_h);
		coinParams.leftMargin = 0;
		coinParams.topMargin = 0;
		profile.addView(coinBg, coinParams);
		RelativeLayout.LayoutParams avatarMarginParams = new RelativeLayout.LayoutParams(
				avatar_mw, avatar_mh);
		avatarMarginParams.topMargin = (int) ((cell_h - avatar_mh) / 2f);
		avatarMarginParams.leftMargin = (int) (90 * scale_w);
		RelativeLayout profileMargin = new RelativeLayout(activity);
		profileMargin.setBackgroundDrawable(UIUtils.getRoundCornerBackground(
                false, false, false, false, 0, Color.WHITE, UIUtils.LINE_COLOR,
                UIUtils.STROKE_WIDTH));
		profile.addView(profileMargin, avatarMarginParams);
		RelativeLayout.LayoutParams avatarParams = new RelativeLayout.LayoutParams(
				avatar_w, avatar_h);
		avatarParams.topMargin = (int) ((avatar_mh - avatar_h) / 2f);
		avatarParams.leftMargin = (int) ((avatar_mw - avatar_w) / 2f);
		// avatar must be assigned before setAvatar runs, because setAvatar does nothing while
		// avatar is null.
		avatar = new ImageView(activity);
		setAvatar();
		profileMargin.addView(avatar, avatarParams);
		RelativeLayout rightPannel = new RelativeLayout(activity);
		RelativeLayout.LayoutParams rightPannelParams = new RelativeLayout.LayoutParams(
				text_w, text_h);
		// The right panel starts 190 units in and spans the rest of the width; its upper half
		// holds the nickname and its lower half the balance.
		rightPannelParams.leftMargin = (int) (190 * scale_w);
		rightPannelParams.topMargin = 0;
		RelativeLayout.LayoutParams appNameParams = new RelativeLayout.LayoutParams(
				text_w, (int) (text_h / 2d));
		appNameParams.topMargin = 0;
		appNameParams.leftMargin = 0;
		TextView nickname = new TextView(activity);
		nickname.setGravity(Gravity.LEFT);
		nickname.setTextColor(UIUtils.TEXT_SOLID_COLOR);
		nickname.setTextSize(TypedValue.COMPLEX_UNIT_PX, app_name_h);
		String nicknameText = PreferenceUtils.loadString(activity,
				"nickname", "");
		nickname.setText(nicknameText);
		rightPannel.addView(nickname, appNameParams);
		RelativeLayout.LayoutParams coinNumberParams = new RelativeLayout.LayoutParams(
				text_w, (int) (text_h / 2d));
		coinNumberParams.topMargin = (int) (text_h / 2d);
		coinNumberParams.leftMargin = 0;
		// Once this view exists, every parsed product response keeps it current through
		// updateBalance.
		coinNumber = new TextView(activity);
		coinNumber.setGravity(Gravity.LEFT | Gravity.TOP);
		coinNumber.setBackgroundColor(Color.TRANSPARENT);
		coinNumber.setTextColor(UIUtils.TEXT_COLOR);
		coinNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, players_h);
		// The initial text follows the same rules as updateBalance, using the balance known at
		// build time, which may come from the cache.
		String coinNumText;
		if (balance > 0) {
			coinNumText = KNPlatformResource.getInstance().getString(activity,
					"k9_recharge_coin_num_prefix")
					+ balance
					+ KNPlatformResource.getInstance().getString(activity,
							"k9_recharge_coin_num_surfix");
			Spannable sp = new SpannableString(coinNumText);
			sp.setSpan(new ForegroundColorSpan(UIUtils.BG_GREEN),
					coinNumText.indexOf(String.valueOf(balance)), coinNumText
							.indexOf(String.valueOf(balance))
							+ String.valueOf(balance).length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			coinNumber.setText(sp);
		} else if (balance == 1) {
			coinNumText = KNPlatformResource.getInstance().getString(activity,
					"k9_recharge_coin_num_prefix")
					+ balance
					+ KNPlatformResource.getInstance().getString(activity,
							"k9_recharge_coin_num_surfix");
			Spannable sp = new SpannableString(coinNumText);
			sp.setSpan(new ForegroundColorSpan(UIUtils.BG_GREEN),
					coinNumText.indexOf(String.valueOf(balance)), coinNumText
							.indexOf(String.valueOf(balance))
							+ String.valueOf(balance).length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			coinNumber.setText(sp);
		} else {
			coinNumText = KNPlatformResource.getInstance().getString(activity,
					"k9_recharge_no_coin_text");
			coinNumber.setText(coinNumText);
		}
		rightPannel.addView(coinNumber, coinNumberParams);
		profile.addView(rightPannel, rightPannelParams);
		RelativeLayout.LayoutParams rechargeHistoryParams = new RelativeLayout.LayoutParams(
				cell_w, cell_h);
		rechargeHistoryParams.leftMargin = (int) (20 * scale_w);
		rechargeHistoryParams.topMargin = (int) (122 * scale_h);
		RelativeLayout rechargeHistory = new RelativeLayout(activity);
		rechargeHistory.setBackgroundColor(UIUtils.BG_GRAY_PRESSED);
		TextView rechargeHistoryText = new TextView(activity);
		rechargeHistoryText.setGravity(Gravity.CENTER_VERTICAL);
		rechargeHistoryText.setText(KNPlatformResource.getInstance().getString(
				activity, "k9_recharge_history"));
		rechargeHistoryText.setTextSize(TypedValue.COMPLEX_UNIT_PX, word_s);
		rechargeHistoryText.setTextColor(UIUtils.TEXT_SOLID_COLOR);
		rechargeHistoryText.setPadding((int) (40 * scale_w), 0, 0, 0);
		RelativeLayout.LayoutParams rechargeHistoryTextParams = new RelativeLayout.LayoutParams(
				cell_w, cell_h);
		rechargeHistory.addView(rechargeHistoryText, rechargeHistoryTextParams);
		ImageView icon = new ImageView(activity);
		Integer[] resIds = new Integer[] {
				KNPlatformResource.getInstance().getDrawableResourceId(activity,
						"k9_dashboard_item_option"),
				KNPlatformResource.getInstance().getDrawableResourceId(activity,
						"k9_dashboard_item_option_selected"),
				KNPlatformResource.getInstance().getDrawableResourceId(activity,
						"k9_dashboard_item_option_selected") };
		StatefulView sv = new StatefulView(activity);
		StateListDrawable iconDrawable = sv.setbg(resIds, icon_h, icon_h);
		icon.setBackgroundDrawable(iconDrawable);
		RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(
				icon_h, icon_h);
		// Right-aligns the icon with a 20-unit inset: left margin = cell_w - 20 * scale_w -
		// icon_h.
		iconParams.leftMargin = (int) (cell_w - 20 * scale_w - icon_h);
		iconParams.topMargin = (int) (30 * scale_h);
		rechargeHistory.addView(icon, iconParams);
		// This background replaces the gray colour set on rechargeHistory above.
		rechargeHistory.setBackgroundDrawable(UIUtils.getRechargeGrayButton(activity, cell_w, cell_h));
		container.addView(profile, profileParams);
		container.addView(rechargeHistory, rechargeHistoryParams);
		container.setBackgroundColor(UIUtils.CN_BG_WHITE);
		// Opens a separate RechargeHistoryView through activity.forward and logs an analytics
		// event; this screen's own history mode is not used here.
		rechargeHistory.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				RechargeHistoryView historyView = new RechargeHistoryView(
						activity, handler);
				historyView.createView();
				activity.forward(historyView.getFrameBound());
				LYPlatformAnalytics.onEvent(activity,"click_charge_history_in_charge",null);
			}
		});
		return container;
	}

	/**
	 * Paging depends only on the positions passed to onScroll, so scroll state changes are
	 * ignored.
	 */
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	/**
	 * Counts include the header and footer rows. With a header, 10 orders and a footer,
	 * totalItemCount is 12; firstVisibleItem 4 plus visibleItemCount 8 reaches 12, so the page at
	 * offset 10 is requested. When all 12 rows are visible, isLoadingMore is cleared instead and
	 * no request is made.
	 */
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (visibleItemCount == totalItemCount) {
			isLoadingMore = false;
		} else if ((firstVisibleItem + visibleItemCount == totalItemCount
				&& totalItemCount != 0 && !isLoadingMore) && !isHistoryEnd) {
			isLoadingMore = true;
			// The spacer footer is swapped for the spinner footer, which endLoadMore swaps back
			// when the page settles.
			rechargeList.removeFooterView(normalFooterView);
			rechargeList.addFooterView(loadMoreFooterView);
			loadingIcon.show();
			getProductList(models.size(), 10);
		}
	}

	/**
	 * Acts only during a load-more. The parent checks keep each footer from being removed or added
	 * twice when this runs more than once for the same page.
	 */
	private void endLoadMore() {
		if (isLoadingMore) {
			isLoadingMore = false;
			if (loadMoreFooterView.getParent() != null) {
				rechargeList.removeFooterView(loadMoreFooterView);
			}
			if (normalFooterView.getParent() == null) {
				rechargeList.addFooterView(normalFooterView);
			}
		}
	}
}
