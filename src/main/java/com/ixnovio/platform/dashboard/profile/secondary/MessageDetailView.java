/*
 * Shows one message's detail screen inside the dashboard activity, filled first from a server
 * response cached in preferences and then from a fresh request sent through the shared Volley
 * queue. The constructor copies layout metrics, loads the cache and queues the request. createView
 * must run before any response is handled, because showMessageDetailView and showRetryView both
 * add views to frameBound. A successful response is parsed into a MessageDetailModel, saved under
 * a per-message key, and redrawn through a ViewHolder stored as the layout's tag. The outside
 * handler gets code 11 before each request and code 12 when a request ends.
 */
package com.ixnovio.platform.dashboard.profile.secondary;

import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.android.volley.RequestQueue;
import com.ixnovio.platform.android.volley.Response.ErrorListener;
import com.ixnovio.platform.android.volley.Response.Listener;
import com.ixnovio.platform.android.volley.VolleyError;
import com.ixnovio.platform.android.volley.toolbox.ImageLoader;
import com.ixnovio.platform.android.volley.toolbox.Volley;
import com.ixnovio.platform.dashboard.activity.KNPlatformDashboardActivity;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.PreferenceUtils;
import com.ixnovio.platform.helper.http.CustomVolleyRequest;
import com.ixnovio.platform.helper.ui.CommonDialog;
import com.ixnovio.platform.helper.ui.CustomImageListener;
import com.ixnovio.platform.helper.ui.LruImageCache;
import com.ixnovio.platform.helper.ui.StatefulView;
import com.ixnovio.platform.helper.ui.UIUtils;
import com.ixnovio.platform.login.LoginController;
import com.ixnovio.platform.resource.KNPlatformResource;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the state shared by the cache loader, the request callbacks and the layout code: the
 * parsed model, the raw cached response text, and the views built once and reused on later
 * refreshes.
 */
public class MessageDetailView {

	// constant
	private static final String TAG = "MessageDetailView";

	// interface status
	private Handler handler;
	/**
	 * Content size and scale factors from the activity; every layout size is a design value times
	 * scale_w or scale_h, so 40 with scale_w 1.5 gives 60 px.
	 */
	private int width_;
	private int height_;
	private boolean isLandscape;
	private float scale_w;
	private float scale_h;

	private KNPlatformDashboardActivity activity;

	// frame
	private RelativeLayout frameBound;

	// model
	private String msgId;
	/**
	 * Stays null until the cache or a response parses; while it is null showMessageDetailView
	 * draws nothing and showRetryView shows the full-frame retry view.
	 */
	private MessageDetailModel model;
	/**
	 * Raw JSON text of the last accepted response, loaded with "" as its default; a new response
	 * with the same text is not parsed again.
	 */
	private String localMessageDetailResponse;
	private ImageLoader loader;

	// messageDetailView view
	private RelativeLayout messageDetailView;
	/**
	 * Kept after the first build, along with messageDetailView, which is never rebuilt.
	 */
	private RelativeLayout.LayoutParams messageDetailParams;

	// retry view
	private RelativeLayout retryView;
	/**
	 * Built once with the retry view and reused each time that view is attached again.
	 */
	private RelativeLayout.LayoutParams retryViewParams;
	private TextView retryText;

	/**
	 * Construct
	 * 
	 * @param context
	 *            : The calling activity.
	 * @param handlerFromOutside
	 *            : A Handler transmitted from other activity to respond to
	 *            messages.
	 * @param id
	 *            : The id of the message to show.
	 */
	public MessageDetailView(KNPlatformDashboardActivity context,
			Handler handlerFromOutside, String id) {
		// The metrics are copied once, so later changes in the activity's size or orientation do
		// not reach this view.
		activity = context;
		handler = handlerFromOutside;
		isLandscape = context.isLandscape();
		width_ = context.getContentWidth();
		height_ = context.getContentHeight();
		scale_w = context.getWidthScale();
		scale_h = context.getHeightScale();
		msgId = id;

		// The image loader uses the shared queue, created once from the root activity's
		// application context, and shares the LRU image cache singleton.
		RequestQueue mQueue = Volley.getInstance().getRequestQueue(KNPlatform.getInstance().getRootActivity());
		// Image requests use the platform's shared request queue and the LruImageCache singleton.
		loader = new ImageLoader(mQueue, LruImageCache.getInstance());
		// This runs inside the constructor, so the request is already queued before createView
		// makes frameBound.
		initModels();
	}

	/**
	 * Return class' layout to its parent view
	 * 
	 * @return: MessageDetailView's layout
	 */
	public RelativeLayout getFrameBound() {
		// Null until createView has run.
		return frameBound;
	}

	/**
	 * Create and construct Message Detail view's layout
	 */
	public void createView() {
		// frame bound
		frameBound = new RelativeLayout(activity);
		// The frame fills the activity's content area; later views are added to it.
		RelativeLayout.LayoutParams frameBoundParams = new RelativeLayout.LayoutParams(
				width_, height_);
		frameBound.setBackgroundColor(UIUtils.CN_BG_WHITE);
		frameBound.setLayoutParams(frameBoundParams);
		// Draws the cached model at once when there is one; otherwise the frame stays empty until
		// a response arrives.
		showMessageDetailView();
	}

	/**
	 * Initialize the model for messageDetail view
	 */
	private void initModels() {
		// The cache is read first so a stored model can be shown at once and the response text can
		// be compared with it.
		loadCache();
		getMessageDetail();
	}

	private void loadCache() {
		// The key is the request path plus "/" plus msgId, the same key that getMessageDetail
		// writes after a successful response.
		localMessageDetailResponse = PreferenceUtils.loadString(activity,
				new MessageDetailRequestModel().getPath() + "/" + msgId, "");
		if (!TextUtils.isEmpty(localMessageDetailResponse)) {
			try {
				MessageDetailModel loadModel = parseMessageDetailResponse(new JSONObject(
						localMessageDetailResponse));
				// The parser returns null when error is not 0 or a required field is missing; the
				// model is then left as it was.
				if (loadModel != null) {
					model = loadModel;
				}
			} catch (JSONException e) {
				// Cached text that is not valid JSON is ignored; the model stays null but the text
				// stays in localMessageDetailResponse.
				e.printStackTrace();
			}
		}
	}

	/**
	 * Display messageDetail view's layout into the frame
	 */
	public void showMessageDetailView() {

		// The activity's back control is shown here; each click builds a new MessageView and
		// forwards the activity to its frame.
		activity.getBackView().setVisibility(View.VISIBLE);

		activity.getBackView().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MessageView messageView = new MessageView(activity, handler);
				messageView.createView();
				activity.forward(messageView.getFrameBound());
			}
		});

		// Nothing is drawn without a model.
		if (model != null) {
			ViewHolder holder;
			// The layout is built only on the first call with a model; later calls take the stored
			// ViewHolder and only rewrite the texts.
			if (messageDetailView != null) {
				holder = (ViewHolder) messageDetailView.getTag();
			} else {
				// get display size
				holder = new ViewHolder();

				int dWidth = width_;
				int dHeight = height_;
				// dPadding is a scratch variable reused for each size. With width_ 960 and scale_w
				// 1.5, containerWidth is 960 − 60 = 900.
				int dPadding = (int) (40.0f * scale_w);
				int containerWidth = dWidth - dPadding;
				dPadding = (int) (40.0f * scale_h);
				int containerHeight = dHeight - dPadding;
				dPadding = (int) (40.0f * scale_w);
				int dTitleWidth = containerWidth;
				dPadding = (int) (40.0f * scale_h);
				int dTitleHeight;
				if (isLandscape) {
					// The title strip is taller in portrait. With scale_h 1.0 it is 172 px, and
					// the title text gets 172 − 50 = 122 px above the 50 px name row.
					dTitleHeight = (int) (120.0f * scale_h);
				} else {
					dTitleHeight = (int) (172.0f * scale_h);
				}
				dPadding = (int) (400.0f * scale_w);
				int dNameWidth = dPadding;
				dPadding = (int) (50.0f * scale_h);
				int dNameHeight = dPadding;
				// The date takes the part of the title width left after the 400-unit name column.
				int dDateWidth = dTitleWidth - dNameWidth;
				int dDateHeight = dNameHeight;
				int dTitleTextWidth = dTitleWidth;
				int dTitleTextHeight = dTitleHeight - dNameHeight;
				dPadding = (int) (80.0f * scale_w);
				int dImageWidth = width_ - dPadding;
				int dWebViewWidth = dWidth - dPadding;
				dPadding = (int) (340.0f * scale_h);
				int dImageHeight = dPadding;
				dPadding = (int) (80.0f * scale_w);
				int dTextWidth = dWidth - dPadding;
				// Paddings and text sizes follow scale_h in landscape and scale_w in portrait.
				if (isLandscape) {
					dPadding = (int) (25.0f * scale_h);
				} else {
					dPadding = (int) (25.0f * scale_w);
				}
				int dTextPadding = dPadding;
				if (isLandscape) {
					dPadding = (int) (40.0f * scale_h);
				} else {
					dPadding = (int) (40.0f * scale_w);
				}
				int dTitlePadding = dPadding;
				if (isLandscape) {
					dPadding = (int) (UIUtils.SMALL_TEXT_SIZE * scale_h);
				} else {
					dPadding = (int) (UIUtils.SMALL_TEXT_SIZE * scale_w);
				}
				int dTitleTextSize = dPadding;
				if (isLandscape) {
					dPadding = (int) (UIUtils.SMALL_TEXT_SIZE * scale_h);
				} else {
					dPadding = (int) (UIUtils.SMALL_TEXT_SIZE * scale_w);
				}
				int dAttrTextSize = dPadding;

				// messageDetail view construction starts here
				messageDetailView = new RelativeLayout(activity);
				messageDetailView.setBackgroundColor(UIUtils.CN_BG_WHITE);
				messageDetailParams = new RelativeLayout.LayoutParams(dWidth,
						dHeight);
				messageDetailParams.leftMargin = 0;
				messageDetailParams.topMargin = 0;

				RelativeLayout container = new RelativeLayout(activity);
				container.setBackgroundColor(UIUtils.CN_BG_WHITE);
				RelativeLayout containerView = new RelativeLayout(activity);
				containerView.setBackgroundDrawable(UIUtils
						.getRoundCornerBackground(true, true, true, true,
								isLandscape ? 5.0f * scale_h : 5.0f * scale_w,
								UIUtils.CN_BG_GRAY, UIUtils.CN_BG_GRAY, 1));

				RelativeLayout.LayoutParams containerViewParams = new RelativeLayout.LayoutParams(
						containerWidth, containerHeight);
				// containerWidth is the width minus 40 units, so a 20-unit left margin centers it;
				// the 20-unit top margin matches the 40 units taken from the height.
				containerViewParams.leftMargin = (int) (20.0f * scale_w);
				containerViewParams.topMargin = (int) (20.0f * scale_h);

				RelativeLayout title = new RelativeLayout(activity);
				title.setBackgroundColor(Color.TRANSPARENT);
				RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
						dTitleWidth, dTitleHeight);
				titleParams.leftMargin = 0;
				titleParams.topMargin = 0;

				// title attribute text
				TextView titleText = new TextView(activity);
				// A title may wrap to two lines before it is cut off.
				titleText.setMaxLines(2);
				titleText.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX,
						dTitleTextSize);
				titleText.setTextColor(UIUtils.TEXT_SOLID_COLOR);
				titleText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				titleText.setPadding(dTitlePadding, dTextPadding,
						dTitlePadding, 0);

				RelativeLayout.LayoutParams titleTextParams = new RelativeLayout.LayoutParams(
						dTitleTextWidth, dTitleTextHeight);
				titleTextParams.leftMargin = 0;
				titleTextParams.topMargin = 0;
				title.addView(titleText, titleTextParams);
				holder.titleText = titleText;

				// name attribute text
				TextView nameText = new TextView(activity);
				nameText.setSingleLine();
				nameText.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX,
						dAttrTextSize);
				nameText.setTextColor(UIUtils.TEXT_COLOR);
				nameText.setGravity(Gravity.LEFT | Gravity.TOP);
				nameText.setPadding(dTitlePadding, 0, dTitlePadding, 0);

				RelativeLayout.LayoutParams nameTextParams = new RelativeLayout.LayoutParams(
						dNameWidth, dNameHeight);
				// Name and date share the row under the title text, both starting dTitleTextHeight
				// from the top of the strip.
				nameTextParams.topMargin = dTitleTextHeight;
				nameTextParams.leftMargin = 0;
				title.addView(nameText, nameTextParams);
				holder.nameText = nameText;

				// date attribute text
				TextView dateText = new TextView(activity);
				dateText.setSingleLine();
				dateText.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX,
						dAttrTextSize);
				dateText.setTextColor(UIUtils.TEXT_COLOR);
				dateText.setGravity(Gravity.RIGHT);

				RelativeLayout.LayoutParams dateTextParams = new RelativeLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, dDateHeight);
				dateTextParams.topMargin = dTitleTextHeight;
				// The date starts where the name column ends and sizes to its own text.
				dateTextParams.leftMargin = dNameWidth;
				title.addView(dateText, dateTextParams);
				holder.dateText = dateText;

				containerView.addView(title, titleParams);

				ScrollView content = new ScrollView(activity);
				content.setBackgroundColor(UIUtils.CN_BG_GRAY_PRESSED);
				RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(
						containerWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
				// The content area starts below the title strip and fills the rest of
				// containerView.
				contentParams.topMargin = dTitleHeight;

				// Type "1" is text, with or without an image, and type "2" is a web page; any
				// other type leaves the content area empty.
				if (model.getType() != null && model.getType().equals("1")) {
					// Without an image URL the text view is the ScrollView's only child. With one,
					// a vertical LinearLayout puts the image above the text, because a ScrollView
					// takes a single child.
					if (TextUtils.isEmpty(model.getImageUrl())) {
						TextView contentText = new TextView(activity);
						contentText.setTextSize(
								android.util.TypedValue.COMPLEX_UNIT_PX,
								dTitleTextSize);
						contentText.setTextColor(UIUtils.TEXT_COLOR);
						contentText.setGravity(Gravity.LEFT | Gravity.TOP);
						contentText.setPadding(dTitlePadding, dTextPadding,
								dTitlePadding, dTextPadding);
						// The line spacing is 1.2 times the normal height.
						contentText.setLineSpacing(0.0f, 1.2f);
						contentText.setMovementMethod(ScrollingMovementMethod
								.getInstance());
						RelativeLayout.LayoutParams contentTextParams = new RelativeLayout.LayoutParams(
								dTextWidth,
								RelativeLayout.LayoutParams.WRAP_CONTENT);
						contentTextParams.topMargin = (int) (20.0f * scale_h);
						contentTextParams.leftMargin = 0;
						content.addView(contentText, contentTextParams);
						content.setLayoutParams(contentParams);
						holder.text = contentText;
					} else {
						LinearLayout contentContainer = new LinearLayout(
								activity);
						// Orientation 1 is LinearLayout.VERTICAL.
						contentContainer.setOrientation(1);
						contentContainer
								.setLayoutParams(new LayoutParams(
										LayoutParams.WRAP_CONTENT,
										LayoutParams.WRAP_CONTENT));
						ImageView image = new ImageView(activity);
						android.widget.LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(
								containerWidth, dImageHeight);
						image.setLayoutParams(imageParams);
						contentContainer.addView(image);
						holder.image = image;

						TextView contentText = new TextView(activity);
						contentText.setTextSize(
								android.util.TypedValue.COMPLEX_UNIT_PX,
								dTitleTextSize);
						contentText.setTextColor(UIUtils.TEXT_COLOR);
						contentText.setGravity(Gravity.LEFT | Gravity.TOP);
						contentText.setPadding(dTitlePadding, dTextPadding,
								dTitlePadding, dTextPadding);
						contentText.setLineSpacing(0.0f, 1.2f);
						android.widget.LinearLayout.LayoutParams contentTextParams = new LinearLayout.LayoutParams(
								dTextWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
						contentText.setLayoutParams(contentTextParams);
						contentContainer.addView(contentText);

						content.setLayoutParams(contentParams);
						holder.text = contentText;
						content.addView(contentContainer);
					}
				} else if (model.getType() != null
						&& model.getType().equals("2")) {

					// The web view runs JavaScript, skips the HTTP cache, and uses a wide viewport
					// in overview mode so the page fits the width and can be zoomed.
					WebView webView = new WebView(activity);
					webView.setScrollBarStyle(0);
					webView.setVerticalScrollbarOverlay(true);
					webView.setHorizontalScrollbarOverlay(false);
					webView.setVerticalScrollBarEnabled(true);
					webView.setHorizontalScrollBarEnabled(false);
					webView.getSettings().setJavaScriptEnabled(true);
					webView.getSettings().setSaveFormData(false);
					WebSettings webSettings = webView.getSettings();
					webSettings.setSupportZoom(true);
					webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
					webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
					webSettings.setBuiltInZoomControls(true);
					webSettings.setUseWideViewPort(true);
					webSettings.setLoadWithOverviewMode(true);

					// With a WebViewClient set and the default result returned, links open inside
					// this WebView instead of being passed to another app.
					webView.setWebViewClient(new WebViewClient() {
						@Override
						public boolean shouldOverrideUrlLoading(WebView view,
								String url) {

							return super.shouldOverrideUrlLoading(view, url);
						}
					});

					RelativeLayout.LayoutParams webViewParams = new RelativeLayout.LayoutParams(
							containerWidth,
							RelativeLayout.LayoutParams.MATCH_PARENT);
					webViewParams.leftMargin = 0;
					webViewParams.topMargin = 0;
					content.addView(webView, webViewParams);
					String url = model.getWebUrl();
					KLog.d(TAG, url);
					webView.loadUrl(url);
				}
				// contentParams are passed again here; they are the params the content area keeps
				// in containerView.
				containerView.addView(content, contentParams);
				LinearLayout divider = new LinearLayout(activity);
				divider.setBackgroundColor(UIUtils.LINE_COLOR);
				// The divider is one stroke high at the top of the content area; it is added after
				// the content, so it draws on top of it.
				RelativeLayout.LayoutParams dividerParams = new RelativeLayout.LayoutParams(
						containerWidth, UIUtils.STROKE_WIDTH);
				dividerParams.topMargin = dTitleHeight;
				dividerParams.leftMargin = 0;
				containerView.addView(divider, dividerParams);

				container.addView(containerView, containerViewParams);

				// The outer ScrollView lets the whole card scroll when it is taller than the
				// frame.
				ScrollView scrollView = new ScrollView(activity);
				scrollView.addView(container);
				messageDetailView.addView(scrollView, new LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

				// The holder is stored as a tag so later calls can find the views without
				// rebuilding them.
				messageDetailView.setTag(holder);
				frameBound.addView(messageDetailView, messageDetailParams);
			}
			// These run on every call, so a refreshed model replaces the old texts; a null or
			// empty value becomes "".
			holder.titleText
					.setText(TextUtils.isEmpty(model.getTitle()) ? ""
							: model.getTitle());
			holder.nameText
					.setText(TextUtils.isEmpty(model.getName()) ? "" : model
							.getName());
			if (!TextUtils.isEmpty(model.getDate())) {
				// publish_time is read as seconds and multiplied by 1000 for milliseconds, so
				// "1500000000" becomes 1500000000000. A value that is not a number makes parseLong
				// throw, and nothing here catches it. When the date is empty, the old date text
				// stays.
				Long date = Long.parseLong(model.getDate()) * 1000;
				SimpleDateFormat ft = new SimpleDateFormat("MM/dd/yyyy");
				String dateText = ft.format(new Date(date));
				holder.dateText.setText(dateText);
			}
			if (model.getType() != null && model.getType().equals("1")) {
				if (!TextUtils.isEmpty(model.getImageUrl())) {
					// The image is requested at width_ by 340 units. CustomImageListener gets the
					// view, the default and failed banner drawables, and 2.
					int dImageWidth = width_;
					int dImageHeight = (int) (340.0f * scale_h);
					CustomImageListener customImageListener = new CustomImageListener(
							holder.image,
							KNPlatformResource
									.getInstance()
									.getDrawableResourceId(
											activity,
											"k9_gamelist_banner_default_image"),
							KNPlatformResource
									.getInstance()
									.getDrawableResourceId(
											activity,
											"k9_gamelist_banner_failed_image"),
							2);
					loader.get(model.getImageUrl(), customImageListener,
							dImageWidth, dImageHeight);
				}
				// Only type "1" fills the text view; for type "2" the web view was loaded once at
				// build time.
				holder.text
						.setText((TextUtils.isEmpty(model.getContent())) ? ""
								: model.getContent());
			}
		}
	}

	/**
	 * A method which disposes errors for the view and redirect the error
	 * message to the front view.
	 */
	public void dispatchMessageDetailRequestError() {
		// Sends code 12, the same code sent when a request ends without error, and then shows a
		// way to retry.
		handler.sendEmptyMessage(12);
		showRetryView();
	}

	/**
	 * Create a retry view.
	 */
	private void showRetryView() {
		// When a model is already shown, a dialog offers a retry and keeps the content. Otherwise
		// the whole frame is replaced by the retry view.
		if (model != null) {
			String cancelText = KNPlatformResource.getInstance().getString(
					activity, "k9_common_dialog_cancel_text");
			String retryButtonText = KNPlatformResource.getInstance()
					.getString(activity, "k9_common_dialog_retry_text");
			String retryMessage = KNPlatformResource.getInstance().getString(
					activity, "k9_retry_by_network_error");
			try {
				CommonDialog commonDialog = new CommonDialog(activity,
						cancelText, retryButtonText, retryMessage, true) {

					@Override
					public void onSecond() {
						// The second button, labelled with the retry text, sends the request
						// again.
						getMessageDetail();
					}
				};
				commonDialog.show();
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		} else {
			// The retry view is built once; later errors clear the frame and attach the same view
			// again.
			if (retryView != null) {
				frameBound.removeAllViews();
				frameBound.addView(retryView, retryViewParams);
				return;
			}
			int dWidth;
			int dHeight;
			int dRetryButton;
			int dMarginBottom;
			int dTextMarginBottom;
			int dTextWidth;
			int dTextHeight;
			int dTextSize;

			if (isLandscape) {
				dRetryButton = (int) (100.0f * scale_h);
			} else {
				dRetryButton = (int) (100.0f * scale_w);
			}
			// The button is square: its height, dMarginBottom, equals its width.
			dMarginBottom = dRetryButton;
			if (isLandscape) {
				dWidth = (int) (1136.0f * scale_w);
			} else {
				dWidth = (int) (640.0f * scale_w);
			}
			if (isLandscape) {
				dHeight = (int) (540.0f * scale_h);
			} else {
				dHeight = (int) (936.0f * scale_h);
			}
			if (isLandscape) {
				dTextWidth = (int) (1136.0f * scale_w);
			} else {
				dTextWidth = (int) (640.0f * scale_w);
			}
			if (isLandscape) {
				// The text ends half a button above the vertical center, so its bottom meets the
				// button's top. In portrait with scale_h 1.0 and a 100 px button, that is 468 − 50
				// = 418 px.
				dTextHeight = (int) (270.0f * scale_h - dMarginBottom / 2);
			} else {
				dTextHeight = (int) (468.0f * scale_h - dMarginBottom / 2);
			}
			if (isLandscape) {
				dTextSize = (int) (UIUtils.MEDIUM_TEXT_SIZE * scale_h);
			} else {
				dTextSize = (int) (UIUtils.MEDIUM_TEXT_SIZE * scale_w);
			}
			if (isLandscape) {
				dTextMarginBottom = (int) (40.0f * scale_h);
			} else {
				dTextMarginBottom = (int) (40.0f * scale_w);
			}
			retryView = new RelativeLayout(activity);
			retryViewParams = new RelativeLayout.LayoutParams(dWidth, dHeight);
			retryViewParams.leftMargin = 0;
			retryViewParams.topMargin = 0;

			ImageView retryButton = new ImageView(activity);
			// StatefulView.setbg gets the normal button image, then the pressed image twice, with
			// the button's size.
			Integer[] retryImageRes = { KNPlatformResource.getInstance()
					.getDrawableResourceId(activity, "k9_dashboard_retry_button"), KNPlatformResource
					.getInstance().getDrawableResourceId(activity,
							"k9_dashboard_retry_button_pressed"),
					KNPlatformResource
							.getInstance()
							.getDrawableResourceId(activity,
									"k9_dashboard_retry_button_pressed") };
			StateListDrawable drawable = new StatefulView(
					activity).setbg(retryImageRes, dRetryButton, dMarginBottom);
			retryButton.setBackgroundDrawable(drawable);
			RelativeLayout.LayoutParams retryButtonParams = new RelativeLayout.LayoutParams(
					dRetryButton, dMarginBottom);
			// 568 and 320 are half the 1136 and 640 design widths, so subtracting half the button
			// width centers it horizontally; the top margin centers it vertically the same way.
			retryButtonParams.leftMargin = isLandscape ? (int) (568.0f
					* scale_w - dRetryButton / 2) : (int) (320.0f
					* scale_w - dRetryButton / 2);
			retryButtonParams.topMargin = isLandscape ? (int) (270.0f * scale_h - dMarginBottom / 2)
					: (int) (468.0f * scale_h - dMarginBottom / 2);
			retryView.addView(retryButton, retryButtonParams);

			retryText = new TextView(activity);
			retryText.setText(KNPlatformResource.getInstance().getString(
					activity, "k9_retry_by_network_error"));
			retryText.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX,
					dTextSize);
			retryText.setTextColor(UIUtils.TEXT_COLOR);
			// The text sits at the bottom of its box, lifted 40 units by padding, just above the
			// button.
			retryText.setGravity(Gravity.CENTER | Gravity.BOTTOM);
			retryText.setPadding(0, 0, 0, dTextMarginBottom);

			RelativeLayout.LayoutParams retryTextParams = new RelativeLayout.LayoutParams(
					dTextWidth, dTextHeight);
			retryTextParams.leftMargin = 0;
			retryTextParams.topMargin = 0;
			retryView.addView(retryText, retryTextParams);

			frameBound.removeAllViews();
			frameBound.addView(retryView, retryViewParams);

			// A click sends the request again; this view stays until a response is handled.
			retryButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					getMessageDetail();
				}
			});
		}
	}

	/**
	 * Method for get MessageDetail
	 */
	public void getMessageDetail() {
		// The request carries the basic parameters, the stored user id and login token, and this
		// view's msgId.
		MessageDetailRequestModel m = new MessageDetailRequestModel();
		m.setBasicParams();
		// Missing preference values load as "".
		String userId = PreferenceUtils.loadString(activity, "user_id", "");
		String token = PreferenceUtils.loadString(activity, "login_token", "");
		m.setUserId(userId);
		m.setToken(token);
		m.setMsgId(msgId);
		// Code 11 reaches the handler before each request is queued.
		handler.sendEmptyMessage(11);

		// the full url carries the login token, so only the path is logged
		KLog.d(TAG, m.getPath());
		ErrorListener messageDetailReqError = new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A network or server failure goes to the same error path as a response that does
				// not parse.
				dispatchMessageDetailRequestError();
				error.printStackTrace();
			}
		};

		// The parameter map is empty; all values go into the URL from m.toUrl().
		Map<String, String> param = new HashMap<String, String>();
		CustomVolleyRequest jsonObjReq = new CustomVolleyRequest(m.toUrl(),
				param, new Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {

						KLog.d(TAG, response.toString());
						// A response with exactly the cached text only sends code 12; the model
						// and layout are left as they are.
						if (localMessageDetailResponse.equals(response
								.toString())) {
							handler.sendEmptyMessage(12);
						} else {
							int error = response.optInt("error");
							// Error codes 1 to 19 show the server's msg in a dialog whose callback
							// logs the user out. A missing error reads as 0 and goes to parsing;
							// 20 and above also go to parsing, which returns null for them, so
							// they end in the retry path.
							if (error > 0 && error < 20) {
								String msg = response.optString("msg");

								CommonDialog
										.onErrorCodeWithCallback(
												activity,
												msg,
												new CommonDialog.CommonDialogCallback() {

													@Override
													public void callback() {
														LoginController
																.getInstance()
																.logout(activity,
																		handler);
													}
												}, false);

							} else {
								MessageDetailModel tempModel = parseMessageDetailResponse(response);
								if (tempModel == null) {
									dispatchMessageDetailRequestError();
								} else {
									// The raw text is saved under the key loadCache reads, and the
									// in-memory copy is updated so the next identical response is
									// skipped.
									PreferenceUtils.saveString(activity,
											new MessageDetailRequestModel()
													.getPath() + "/" + msgId,
											response.toString());
									localMessageDetailResponse = response
											.toString();
									handler.sendEmptyMessage(12);
									// The model is set before redrawing so showMessageDetailView
									// reads the new values.
									model = tempModel;
									showMessageDetailView();
								}
							}
						}

					}
				}, messageDetailReqError);

		// Each request uses the platform's shared, already started queue.
		RequestQueue mQueue = Volley.getInstance().getRequestQueue(KNPlatform.getInstance().getRootActivity());
		// The request is added to the platform's shared queue.
		mQueue.add(jsonObjReq);
	}

	/**
	 * Returns a model only when error is present and equals 0, and msg is an object with type,
	 * title, publish_time and from. Any other shape returns null, including a JSONException such
	 * as msg not being an object.
	 */
	private MessageDetailModel parseMessageDetailResponse(JSONObject response) {
		try {
			MessageDetailModel message = null;
			if (response.has("error") && response.optInt("error") == 0) {
				if (!response.has("msg")) {
					// error
				} else {
					JSONObject temp = response.getJSONObject("msg");
					if (!temp.has("type") || !temp.has("title")
							|| !temp.has("publish_time") || !temp.has("from")) {
						// error
					} else {
						message = new MessageDetailModel();
						message.setType(temp.getString("type"));
						message.setTitle(temp.getString("title"));
						message.setDate(temp.getString("publish_time"));
						// getString has already confirmed that type exists. Type "1" keeps pic
						// only when it is non-empty, and type "2" takes url; optString gives ""
						// for a missing key.
						if (message.getType().equals("1")) {
							String pic = temp.optString("pic");
							if (!TextUtils.isEmpty(pic))
								message.setImageUrl(pic);
							message.setContent(temp.optString("content"));
						} else if (message.getType().equals("2")) {
							message.setWebUrl(temp.optString("url"));
						}
						message.setName(temp.getString("from"));
					}
				}
			}
			return message;
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return null;
	}

	/**
	 * Holds the built views so a refresh can rewrite them; image is set only in the image branch
	 * and text only for type "1", so the other fields stay null.
	 */
	static class ViewHolder {
		TextView titleText;
		ImageView image;
		TextView nameText;
		TextView dateText;
		TextView text;
	}

}
