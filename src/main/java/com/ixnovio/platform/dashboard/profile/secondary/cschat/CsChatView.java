/*
 * Builds the customer-service screen inside the dashboard and, in chat mode, exchanges messages
 * with the server. The constructor reads layout metrics and, when the service type is 0, loads
 * cached messages and starts a 10-second polling timer. createView must run before getFrameBound
 * returns a view, and it builds one of three layouts for types 0, 1 and 2. In chat mode one
 * TreeMap keyed by message id feeds the list adapter; it is filled from local storage, from poll
 * responses parsed by parsePollMessage, and from sendText or sendImage through sendMessage. Each
 * successful poll or send is written to the database storage, so pull-to-refresh can later page
 * through it locally.
 */
package com.ixnovio.platform.dashboard.profile.secondary.cschat;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.android.volley.RequestQueue;
import com.ixnovio.platform.android.volley.Response;
import com.ixnovio.platform.android.volley.VolleyError;
import com.ixnovio.platform.android.volley.toolbox.Volley;
import com.ixnovio.platform.channel.Channel;
import com.ixnovio.platform.dashboard.activity.KNPlatformDashboardActivity;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.LYPlatformAnalytics;
import com.ixnovio.platform.helper.PreferenceUtils;
import com.ixnovio.platform.helper.http.CustomVolleyRequest;
import com.ixnovio.platform.helper.http.MultipartRequest;
import com.ixnovio.platform.helper.ui.CommonDialog;
import com.ixnovio.platform.helper.ui.CustomButton;
import com.ixnovio.platform.helper.ui.UIUtils;
import com.ixnovio.platform.login.LoginController;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.login.infoupload.InfoUploadController;
import com.ixnovio.platform.login.infoupload.UploadAvatarHelper;
import com.ixnovio.platform.resource.KNPlatformResource;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Owns the views it builds and the polling timer. Callers stop polling with
 * schedulePollMessage(true); otherwise the timer task stops itself only once the activity reports
 * finishing.
 */
public class CsChatView {

	private static final String TAG = "CsChatView";

	private KNPlatformDashboardActivity activity;

	private Handler handler;

	/**
	 * Copied once in the constructor, and every size in the build methods is derived from them.
	 * For example, with scale_w 1.5 the send button becomes 145 by 111 pixels, from 97 and 74
	 * truncated after scaling.
	 */
	private boolean isLandscape;
	private int width_;
	private int height_;
	private float scale_w;
	private float scale_h;

	private RelativeLayout frameBound;

	private RelativeLayout chatView;
	private CsChatListView listView;
	/**
	 * Kept as a field because the text watcher in buildChatView shrinks and grows this height as
	 * the input gains or loses lines.
	 */
	private RelativeLayout.LayoutParams listParams;
	private ListView mListView;
	private CustomButton sendButton;
	private EditText textField;

	private RequestQueue mQueue;

	private CsChatViewAdapter mAdapter;
	/**
	 * Message entries keyed by message id in ascending order. The adapter is built over this map,
	 * and every change is followed by notifyDataSetChanged. The first, smallest key is the paging
	 * anchor for pull-to-refresh.
	 */
	private TreeMap<Integer, CsChatModel> models;

	/**
	 * Raw text of the last poll response that carried messages, persisted in preferences under the
	 * poll request path. A new response with identical text is ignored.
	 */
	private String localCsChatResponse;
	private CSChatDBStorage storage;

	/**
	 * schedulePollMessage replaces this timer and sets it to null when polling stops. The instance
	 * made in the constructor is cancelled and replaced as soon as chat mode starts polling.
	 */
	private Timer timer;

	/**
	 * Must run before createView, because chat mode builds its adapter over the models filled
	 * here. For types other than 0, models stays null and no polling starts.
	 */
	public CsChatView(KNPlatformDashboardActivity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;

		isLandscape = activity.isLandscape();
		width_ = activity.getContentWidth();
		height_ = activity.getContentHeight();
		scale_w = activity.getWidthScale();
		scale_h = activity.getHeightScale();

		storage = new CSChatDBStorage(activity, VariableManager.getInstance().getUserId());
		timer = new Timer(false);
		mQueue = Volley.getInstance().newRequestQueue(KNPlatform.getInstance().getRootActivity().getApplicationContext());

		// cs type 0: chat
		if (VariableManager.getInstance().getCsType() == 0) {
			initModels();
		}
		
		LYPlatformAnalytics.onEvent(this.activity, "enter_custom_service", null);
	}

	/**
	 * Null until createView has run.
	 */
	public RelativeLayout getFrameBound() {
		return frameBound;
	}

	/**
	 * A type value outside 0 to 2 leaves frameBound empty, with no child view.
	 */
	public void createView() {

		frameBound = new RelativeLayout(activity);
		RelativeLayout.LayoutParams frameBoundParams = new RelativeLayout.LayoutParams(width_, height_);
		frameBound.setLayoutParams(frameBoundParams);

		// cs type 0: chat, 1: contact text, 2: web page
		if (VariableManager.getInstance().getCsType() == 0) {
			buildChatView();
		} else if (1 == VariableManager.getInstance().getCsType()) {
			buildTextView();
		} else if (2 == VariableManager.getInstance().getCsType()) {
			buildWebView();
		}
	}

	/**
	 * The cache is loaded before polling starts, so the first poll response can be compared with
	 * the stored copy and merged into an existing map.
	 */
	private void initModels() {
		loadCache();
		schedulePollMessage(false);
	}

	/**
	 * Reads stored messages with -1 as the anchor, the same call pull-to-refresh makes when the
	 * map is empty. A null result is replaced by an empty map so later putAll calls have a target.
	 */
	private void loadCache() {
		localCsChatResponse = PreferenceUtils.loadString(activity, new CsChatRequestModel()
				.getPath(), "");
		models = storage.getValues(-1, 20);
		if (models == null) {
			models = new TreeMap<Integer, CsChatModel>();
		}
	}

	/**
	 * Builds up to four label-value rows, one for each contact field that is non-null, stacked in
	 * a vertical LinearLayout. Example in portrait with width 1080 and height 1920: label column
	 * 154 px, text 48 px, padding 30 px. In landscape the divisors apply to the other dimension.
	 */
	public void buildTextView() {
		int textWidth = isLandscape ? (int) (height_ / 7f) : (int) (width_ / 7f);
		int word_px = isLandscape ? (int) (width_ / 40f) : (int) (height_ / 40f);
		int padding = isLandscape ? (int) (height_ / 35f) : (int) (width_ / 35f);

		LinearLayout textLayout = new LinearLayout(activity);
		textLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		textLayout.setPadding(padding, padding, padding, 0);

		if (VariableManager.getInstance().getCsPhone() != null) {
			RelativeLayout phoneLayout = new RelativeLayout(activity);
			RelativeLayout.LayoutParams phoneParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

			RelativeLayout phoneTextLayout = new RelativeLayout(activity);
			// The id lets the value layout be placed RIGHT_OF this fixed-width label, so the
			// values of all rows line up in one column.
			phoneTextLayout.setId(1024);
			RelativeLayout.LayoutParams phoneTextParams = new RelativeLayout.LayoutParams(
					textWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);

			TextView phoneText = new TextView(activity);
			phoneText.setText(VariableManager.getInstance().getCsPhoneName() + ":");
			phoneText.setTextSize(TypedValue.COMPLEX_UNIT_PX, word_px);
			phoneText.setTextColor(UIUtils.TEXT_COLOR);
			phoneTextLayout.addView(phoneText);

			RelativeLayout phoneNumberLayout = new RelativeLayout(activity);
			RelativeLayout.LayoutParams phoneNumberParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			phoneNumberParams.addRule(RelativeLayout.RIGHT_OF, phoneTextLayout.getId());

			TextView phoneNumberText = new TextView(activity);
			
			phoneNumberText.setLinkTextColor(UIUtils.TEXT_BLUE_COLOR);
			// Autolink turns the number into a tappable phone link, coloured by setLinkTextColor.
			phoneNumberText.setAutoLinkMask(Linkify.PHONE_NUMBERS);
			
			phoneNumberText.setText(VariableManager.getInstance().getCsPhone());
			phoneNumberText.setTextSize(TypedValue.COMPLEX_UNIT_PX, word_px);
			phoneNumberLayout.addView(phoneNumberText);

			phoneLayout.addView(phoneTextLayout, phoneTextParams);
			phoneLayout.addView(phoneNumberLayout, phoneNumberParams);

			textLayout.addView(phoneLayout, phoneParams);
		}

		if (VariableManager.getInstance().getCsEmail() != null) {
			RelativeLayout emailLayout = new RelativeLayout(activity);
			RelativeLayout.LayoutParams emailParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

			RelativeLayout emaiTextLayout = new RelativeLayout(activity);
			emaiTextLayout.setId(1025);
			RelativeLayout.LayoutParams emailTextParams = new RelativeLayout.LayoutParams(
					textWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
			TextView emailText = new TextView(activity);
			emailText.setText(VariableManager.getInstance().getCsEmailName() + ":");
			emailText.setTextSize(TypedValue.COMPLEX_UNIT_PX, word_px);
			emailText.setTextColor(UIUtils.TEXT_COLOR);
			emaiTextLayout.addView(emailText);

			RelativeLayout emailNumberLayout = new RelativeLayout(activity);
			RelativeLayout.LayoutParams emailNumberParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			emailNumberParams.addRule(RelativeLayout.RIGHT_OF, emaiTextLayout.getId());

			TextView emailNumberText = new TextView(activity);
			
			emailNumberText.setLinkTextColor(UIUtils.TEXT_BLUE_COLOR);
			// The address becomes an email link through autolink, so this row needs no click
			// listener of its own.
			emailNumberText.setAutoLinkMask(Linkify.EMAIL_ADDRESSES);
			
			emailNumberText.setText(VariableManager.getInstance().getCsEmail());
			emailNumberText.setTextSize(TypedValue.COMPLEX_UNIT_PX, word_px);
			emailNumberLayout.addView(emailNumberText);

			emailLayout.addView(emaiTextLayout, emailTextParams);
			emailLayout.addView(emailNumberLayout, emailNumberParams);
			textLayout.addView(emailLayout, emailParams);
		}

		if (VariableManager.getInstance().getCsQQGroup() != null) {
			RelativeLayout qqGroupLayout = new RelativeLayout(activity);
			RelativeLayout.LayoutParams qqGroupParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

			RelativeLayout qqGroupTextLayout = new RelativeLayout(activity);
			qqGroupTextLayout.setId(1026);
			RelativeLayout.LayoutParams qqGroupTextParams = new RelativeLayout.LayoutParams(
					textWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
			TextView qqGroupText = new TextView(activity);
			qqGroupText.setText(VariableManager.getInstance().getCsQQGroupName() + ":");
			qqGroupText.setTextSize(TypedValue.COMPLEX_UNIT_PX, word_px);
			qqGroupText.setTextColor(UIUtils.TEXT_COLOR);
			qqGroupTextLayout.addView(qqGroupText);

			RelativeLayout qqGroupNumberLayout = new RelativeLayout(activity);
			RelativeLayout.LayoutParams qqGroupNumberParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			qqGroupNumberParams.addRule(RelativeLayout.RIGHT_OF, qqGroupTextLayout.getId());

			TextView qqGroupNumberText = new TextView(activity);

			// This row has no autolink, so the underline and blue colour are set by hand to make
			// it look like a link.
			qqGroupNumberText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			qqGroupNumberText.setTextColor(UIUtils.TEXT_BLUE_COLOR);

			qqGroupNumberText.setText(VariableManager.getInstance().getCsQQGroup());
			qqGroupNumberText.setTextSize(TypedValue.COMPLEX_UNIT_PX, word_px);
			
			// tapping the group number copies it to the clipboard
			qqGroupNumberText
					.setOnClickListener(new View.OnClickListener() {
						@SuppressLint("NewApi")
						@Override
						public void onClick(View v) {
							// Copies the group value as plain text, then shows a short toast whose
							// string id is looked up by resource name.
							ClipboardManager mClipboard = (ClipboardManager) activity
									.getSystemService(Context.CLIPBOARD_SERVICE);

							ClipData clip = ClipData
									.newPlainText(
											"123456789",
											VariableManager
													.getInstance()
													.getCsQQGroup());

							mClipboard.setPrimaryClip(clip);
							Toast.makeText(
									activity,
									activity.getResources().getIdentifier(
											"k9_profile_already_copy",
											"string", activity.getPackageName()),
									Toast.LENGTH_SHORT).show();
						}
					});
			qqGroupNumberLayout.addView(qqGroupNumberText);

			qqGroupLayout.addView(qqGroupTextLayout, qqGroupTextParams);
			qqGroupLayout.addView(qqGroupNumberLayout, qqGroupNumberParams);
			textLayout.addView(qqGroupLayout, qqGroupParams);
		}

		if (VariableManager.getInstance().getCsTextUrl() != null) {
			RelativeLayout urlLayout = new RelativeLayout(activity);
			RelativeLayout.LayoutParams urlParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

			RelativeLayout urlTextLayout = new RelativeLayout(activity);
			urlTextLayout.setId(1027);
			RelativeLayout.LayoutParams urlTextParams = new RelativeLayout.LayoutParams(
					textWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
			TextView urlText = new TextView(activity);
			urlText.setText(VariableManager.getInstance().getCsTextUrlName() + ":");
			urlText.setTextSize(TypedValue.COMPLEX_UNIT_PX, word_px);
			urlText.setTextColor(UIUtils.TEXT_COLOR);
			urlTextLayout.addView(urlText);

			RelativeLayout urlNumberLayout = new RelativeLayout(activity);
			RelativeLayout.LayoutParams urlNumberParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			urlNumberParams.addRule(RelativeLayout.RIGHT_OF, urlTextLayout.getId());

			TextView urlNumberText = new TextView(activity);

			 urlNumberText.setLinkTextColor(UIUtils.TEXT_BLUE_COLOR);
			 // Web addresses become links. Single-line mode with an end ellipsis keeps a long
			 // address from wrapping below its label.
			 urlNumberText.setAutoLinkMask(Linkify.WEB_URLS);

			urlNumberText.setText(VariableManager.getInstance().getCsTextUrl());
			urlNumberText.setTextSize(TypedValue.COMPLEX_UNIT_PX, word_px);
			urlNumberText.setSingleLine();
			urlNumberText.setEllipsize(TextUtils.TruncateAt.valueOf("END"));

			urlNumberLayout.addView(urlNumberText);

			urlLayout.addView(urlTextLayout, urlTextParams);
			urlLayout.addView(urlNumberLayout, urlNumberParams);
			textLayout.addView(urlLayout, urlParams);
		}

		frameBound.addView(textLayout, textParams);

	}

	/**
	 * Fills the frame with a WebView for the web-page mode. JavaScript is enabled, and form data
	 * is not saved.
	 */
	public void buildWebView() {

		WebView webView = new WebView(activity);

		webView.setBackgroundDrawable(UIUtils.getRoundCornerBackground(true, true, true, true, 5f,
				UIUtils.CN_BG_GRAY, UIUtils.CN_BG_GRAY, 1));
		webView.setVerticalScrollbarOverlay(true);
		webView.setHorizontalScrollbarOverlay(true);
		webView.setVerticalScrollBarEnabled(true);
		webView.setHorizontalScrollBarEnabled(false);

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSaveFormData(false);
		WebSettings webSettings = webView.getSettings();
		webSettings.setSupportZoom(true); // 设置支持缩放
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true); // 支持通过JS打开新窗口
		webSettings.setBuiltInZoomControls(true); // 设置显示缩放按钮
		webSettings.setUseWideViewPort(true); // 支持视口

		webSettings.setLoadWithOverviewMode(true);
		webView.loadUrl("http://www.baidu.com");

		// Delegating to super keeps the default result of false, so links load inside this same
		// WebView.
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return super.shouldOverrideUrlLoading(view, url);
			}

		});

		// Progress updates are received but ignored.
		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int progress) {

			}

		});

		frameBound.addView(webView);
	}

	/**
	 * Lays out the chat list above a send panel that holds an image button, a multi-line field and
	 * a send button, all sized from scale_w. Worked sizes with width 1080 and scale_w 1: the panel
	 * is 94 high, the text area is 1080 - 50 - 97 - 73 = 860 wide, and the field is 860 - 20 - 10
	 * = 830 wide. The list gets the height left after the panel and a 102*scale_h margin.
	 */
	@SuppressLint("NewApi")
	public void buildChatView() {

		int panel_w = width_;
		int panel_h = (int) (94 * scale_w);
		int margin = (int) (10 * scale_w);
		int button_w = (int) (97 * scale_w);
		int button_h = (int) (74 * scale_w);

		int image_w = (int) (73 * scale_w);
		int image_h = button_h;

		int text_tm = (int) (10 * scale_w);
		int text_lm = (int) (10 * scale_w);
		int text_w = panel_w - text_lm * 5 - button_w - image_w;
		int text_h = panel_h;

		int field_w = (int) (text_w - 20 * scale_w) - text_lm;
		int field_h = (int) (text_h - 20 * scale_w);

		int list_w = width_ - (int) (40 * scale_w);
		int list_h = height_ - panel_h - (int) (102 * scale_h);

		chatView = new RelativeLayout(activity);
		RelativeLayout.LayoutParams chatParams = new RelativeLayout.LayoutParams(width_, height_);
		chatParams.topMargin = 0;
		chatParams.leftMargin = 0;

		// When the dashboard is hidden, the list loses another 40*scale_h. The panel's topMargin
		// below drops by the same amount, so the panel still starts exactly where the list ends.
		if (Channel.dashboardIsHide(activity)) {
			if (!isLandscape) {
				listParams = new RelativeLayout.LayoutParams(list_w, list_h - (int) (40 * scale_h));
			} else {
				listParams = new RelativeLayout.LayoutParams(list_w, list_h - (int) (40 * scale_h));
			}
		} else {
			listParams = new RelativeLayout.LayoutParams(list_w, list_h);
		}

		listParams.topMargin = 0;
		listParams.leftMargin = 0;

		listView = new CsChatListView(activity);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {

				// load older messages from the local store first, then from the server
				TreeMap<Integer, CsChatModel> models_;
				// The smallest key anchors the storage query. With no entries, -1 is passed, as in
				// loadCache.
				if (models == null || models.keySet().size() == 0) {
					models_ = storage.getValues(-1, 20);
				} else {
					models_ = storage.getValues((Integer) models.keySet().toArray()[0], 20);
				}

				// Local hits are merged here and the refresh indicator is closed. Otherwise the
				// spinner stays until the response or error listener of pollMessage calls
				// onRefreshComplete.
				if (models_ != null && models_.size() != 0) {
					models.putAll(models_);
					mAdapter.notifyDataSetChanged();
					mListView.setSelection(mAdapter.getCount() - 1);
					listView.onRefreshComplete();
				} else {
					if (models == null || models.size() == 0) {
						pollMessage(System.currentTimeMillis());
					} else {
						// The date of the lowest-id entry is parsed as a long and used as the poll
						// timestamp. A date that is not a plain number throws
						// NumberFormatException.
						long time = Long.valueOf(models.get(models.keySet().toArray()[0]).getDate());
						pollMessage(time);
					}
				}
			}
		});

		mListView = listView.getRefreshableView();

		AbsListView.LayoutParams headerParams = new AbsListView.LayoutParams(width_,
				(int) (10 * scale_h));
		RelativeLayout headerView = new RelativeLayout(activity);
		headerView.setLayoutParams(headerParams);

		AbsListView.LayoutParams footerParams = new AbsListView.LayoutParams(width_,
				(int) (10 * scale_h));
		RelativeLayout footerView = new RelativeLayout(activity);
		footerView.setLayoutParams(footerParams);

		// The footer adds 10*scale_h of empty space below the last message.
		mListView.addFooterView(footerView);
		mListView.setBackgroundColor(UIUtils.CN_BG_GRAY);
		mListView.setDivider(new ColorDrawable(UIUtils.CN_BG_GRAY));
		// The divider uses the background colour, so it acts only as a 20*scale_h gap between
		// bubbles.
		mListView.setDividerHeight((int) (20 * scale_h));
		mAdapter = new CsChatViewAdapter(activity, models);
		mListView.setAdapter(mAdapter);
		// A transparent selector hides the tap highlight on chat rows.
		mListView.setSelector(new ColorDrawable(0));
		mListView.setSelection(mAdapter.getCount() - 1);

		chatView.addView(listView, listParams);

		RelativeLayout.LayoutParams sendPanelParams = new RelativeLayout.LayoutParams(panel_w,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		if (Channel.dashboardIsHide(activity)) {
			if (!isLandscape) {
				sendPanelParams.topMargin = list_h - (int) (40 * scale_h);
			} else {
				sendPanelParams.topMargin = list_h - (int) (40 * scale_h);
			}
		} else {
			sendPanelParams.topMargin = list_h;
		}

		sendPanelParams.leftMargin = 0;
		final RelativeLayout sendPanel = new RelativeLayout(activity);
		sendPanel.setBackgroundColor(0xffa0a7a4);
		chatView.addView(sendPanel, sendPanelParams);

		RelativeLayout.LayoutParams textWrapperParams = new RelativeLayout.LayoutParams(text_w,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		textWrapperParams.leftMargin = 0;
		textWrapperParams.topMargin = 0;
		LinearLayout textWrapper = new LinearLayout(activity);

		final RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(field_w,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		textParams.leftMargin = text_lm * 2 + image_w;
		textParams.topMargin = text_tm;
		textParams.bottomMargin = text_tm;

		// ADJUST_RESIZE shrinks the window while the keyboard is open, which keeps the send panel
		// above it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			activity.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		} else {
			activity.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		}

		textField = new EditText(activity);
		textField.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(activity, "k9_dashboard_cstool_message_box"));
		textField.setMinHeight(button_h);
		// Multi-line input is capped at four lines, the same limit the watcher below checks before
		// growing the panel.
		textField.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		textField.setSingleLine(false);
		textField.setMaxLines(4);
		textField.setHorizontallyScrolling(false);
		textField.setScrollContainer(true);

		textField.setEllipsize(TextUtils.TruncateAt.END);
		textField.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		textField.setTextColor(Color.BLACK);
		textField.setIncludeFontPadding(false);
		textField.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (UIUtils.MEDIUM_TEXT_SIZE
				* scale_h));
		textField.addTextChangedListener(new TextWatcher() {
			// The line count last applied to the layout, starting at one line.
			int count_ = 1;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The send button shows its pressed colours while the field has text and returns
				// to its normal colours when the field is empty.
				if (!TextUtils.isEmpty(s)) {
					sendButton.setTextColor(UIUtils.SEND_TEXT_PRESSED_COLOR);
					UIUtils.setRoundCornerBackgroundDrawable(sendButton, isLandscape, scale_w,
							scale_h, 10f, 6f, UIUtils.SEND_BG_PRESSED_COLOR, 2, 1);
				} else {
					sendButton.setTextColor(UIUtils.SEND_TEXT_COLOR);
					UIUtils.setRoundCornerBackgroundDrawable(sendButton, isLandscape, scale_w,
							scale_h, 10f, 6f, UIUtils.SEND_BG_COLOR, 2, 1);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			// grow or shrink the input panel as the line count changes
			@Override
			public void afterTextChanged(Editable text) {
				int count = textField.getLineCount();

				// Growth applies only when the count rises and count_ has not reached 4. Example
				// with scale_h 1: going from 1 to 3 lines moves the panel up by 2 * 32 = 64 px and
				// shortens the list by 64 px.
				if (count > 1 && count > count_ && count_ != 4) {

					sendPanelParams.topMargin -= (count - count_) * (int) (32 * scale_h);
					listParams.height -= (count - count_) * (int) (32 * scale_h);
					textParams.height -= (count - count_) * (int) (32 * scale_h);

					// Views are removed and added again so the changed LayoutParams take effect.
					// The field is then refocused so typing continues.
					chatView.removeAllViews();
					sendPanel.removeView(textField);
					sendPanel.addView(textField, textParams);

					chatView.addView(listView, listParams);
					chatView.addView(sendPanel, sendPanelParams);

					count_ = count;

					textField.requestFocus();
				} else if (count >= 1 && count < count_) {

					// Shrinking mirrors growth. Going from 3 back to 2 lines adds 32 px back to
					// the panel margin and to the list height.
					sendPanelParams.topMargin += (count_ - count) * (int) (32 * scale_h);
					listParams.height += (count_ - count) * (int) (32 * scale_h);
					textParams.height += (count_ - count) * (int) (32 * scale_h);

					chatView.removeAllViews();
					sendPanel.removeView(textField);
					sendPanel.addView(textField, textParams);

					chatView.addView(listView, listParams);
					chatView.addView(sendPanel, sendPanelParams);

					count_ = count;

					textField.requestFocus();
				}
			}
		});

		sendPanel.addView(textWrapper, textWrapperParams);
		sendPanel.addView(textField, textParams);

		RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(button_w,
				button_h);
		buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		buttonParams.rightMargin = text_lm;
		buttonParams.addRule(RelativeLayout.CENTER_VERTICAL);

		sendButton = new CustomButton(activity);
		sendButton.setText(KNPlatformResource.getInstance().getString(activity,
				"k9_profile_chat_send_text"));
		sendButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.MEDIUM_TEXT_SIZE * scale_w);
		sendButton.getPaint().setFakeBoldText(true);
		sendButton.setTextColor(UIUtils.SEND_TEXT_COLOR);
		UIUtils.setRoundCornerBackgroundDrawable(sendButton, isLandscape, scale_w, scale_h, 10f,
				6f, UIUtils.SEND_BG_COLOR, 2, 1);
		sendPanel.addView(sendButton, buttonParams);

		RelativeLayout imageButton = new RelativeLayout(activity);
		imageButton.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(
				activity, "k9_dashboard_cs_image_button"));
		RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(image_w, image_h);
		imageParams.leftMargin = text_lm;
		imageParams.topMargin = text_tm;
		sendPanel.addView(imageButton, imageParams);

		frameBound.addView(chatView, chatParams);

		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Empty or whitespace-only text is rejected with a toast. Length is checked on the
				// untrimmed text, so 127 characters pass and 128 are refused.
				String text = textField.getText().toString();
				String trimText = text.trim();
				if (text.length() == 0 || TextUtils.isEmpty(trimText)) {
					Toast.makeText(activity, KNPlatformResource.getInstance().getString(activity,
							"k9_profile_chat_empty_text"), Toast.LENGTH_LONG).show();
					return;
				} else if (text.length() >= 128) {
					Toast.makeText(
							activity,
							KNPlatformResource.getInstance().getString(activity,
									"k9_profile_chat_too_long_text"), Toast.LENGTH_LONG).show();
					return;
				}

				// The untrimmed text is sent, with any leading or trailing spaces kept.
				String message = textField.getText().toString();
				sendText(message);
			}
		});

		imageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendImage();
			}
		});

		// While the dashboard is hidden, tapping the back view does nothing here. Otherwise it
		// returns to the profile view.
		activity.getBackView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!Channel.dashboardIsHide(activity)) {
					activity.setToProfileView();
				}
			}
		});
	}

	/**
	 * Requests messages for the stored user id and token, using the given timestamp and a limit of
	 * 20, then merges the result into models. The timer calls it with the current time;
	 * pull-to-refresh calls it with the oldest entry's date.
	 */
	public void pollMessage(long time) {
		CsChatRequestModel model = new CsChatRequestModel();
		model.setBasicParams();

		String uid = PreferenceUtils.loadString(activity, "user_id", "");
		String token = PreferenceUtils.loadString(activity, "login_token", "");
		model.setUid(uid);
		model.setToken(token);
		model.setLimit(20);
		model.setTimestamp(time);

		KLog.d(TAG, model.toUrl());

		// The request queue made in the constructor is reused for every poll.

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Closing the indicator on error lets the user pull to refresh again.
				listView.onRefreshComplete();
				error.printStackTrace();
			}
		};

		Map<String, String> params = new TreeMap<String, String>();
		CustomVolleyRequest request = new CustomVolleyRequest(model.toUrl(), params, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {

				KLog.d(TAG, response.toString());
				// The indicator is closed before the duplicate check, so an unchanged response
				// still ends a refresh.
				listView.onRefreshComplete();
				// skip responses identical to the cached one
				if (localCsChatResponse.equals(response.toString())) {
					return;
				}
				// Success needs an error field equal to 0. When the field is missing, the response
				// goes to the error branch.
				if (response.has("error") && response.optInt("error") == 0) {
					TreeMap<Integer, CsChatModel> models_ = parsePollMessage(response);

					// The raw response is cached only when it carried messages, so an empty
					// success leaves the stored copy in place.
					if (models_ != null && models_.size() != 0) {
						models.putAll(models_);
						mAdapter.notifyDataSetChanged();
						mListView.setSelection(mAdapter.getCount() - 1);

						PreferenceUtils.saveString(activity, new CsChatRequestModel().getPath(),
								response.toString());
						localCsChatResponse = response.toString();

						// Each entry is saved under its server id. Its text is passed as the image
						// argument or as the text argument, chosen by isImage, so pull-to-refresh
						// can later read it back from storage.
						for (int key : models_.keySet()) {
							CsChatModel model = models_.get(key);
							storage.save(key, model.isImage(), model.isImage() ? model.getText()
									: "", model.isImage() ? "" : model.getText(), model
									.getMsgType(), model.getDate());
						}
					}
				} else {
					int error = response.optInt("error");
					// Error codes 1 to 19 show a dialog whose callback logs the user out. Other
					// codes show the server message if there is one, and otherwise a generic
					// server error.
					if (error > 0 && error < 20) {
						String msg = response.optString("msg");
						CommonDialog.onErrorCodeWithCallback(activity, msg, new CommonDialog.CommonDialogCallback() {
							@Override
							public void callback() {
								LoginController.getInstance().logout(activity, handler);
							}
						}, false);
					} else if (response.has("msg")) {
						CommonDialog.onErrorCode(activity, TextUtils
								.isEmpty(response.optString("msg")) ? "" : response
								.optString("msg"));
					} else {
						CommonDialog.onServerError(activity);
					}
				}
			}
		}, errorListener);

		mQueue.add(request);
	}

	/**
	 * Returns null, not an empty map, when msg is missing or empty, and callers check both cases.
	 * A non-empty pic marks an image entry whose text becomes the pic value. is_sender equal to
	 * "1" marks the user's own message, and any other value, including a missing one, marks it as
	 * from the service side, named CS. Entries are keyed by id, so a repeated id keeps the last
	 * one.
	 */
	public TreeMap<Integer, CsChatModel> parsePollMessage(JSONObject response) {
		JSONArray msgArray = response.optJSONArray("msg");

		TreeMap<Integer, CsChatModel> models_;
		if (msgArray != null && msgArray.length() != 0) {
			models_ = new TreeMap<Integer, CsChatModel>();

			for (int i = 0; i < msgArray.length(); i++) {
				JSONObject obj = msgArray.optJSONObject(i);

				String pic = obj.optString("pic");
				boolean is_image = TextUtils.isEmpty(pic) ? false : true;
				String content = obj.optString("content");
				String isSender = obj.optString("is_sender");
				String time = obj.optString("time");
				// A missing or non-numeric id makes Integer.valueOf throw NumberFormatException,
				// which ends the whole parse.
				int id = Integer.valueOf(obj.optString("id"));
				boolean isComMsg = isSender.equals("1") ? false : true;

				CsChatModel model = new CsChatModel();
				model.setDate(time);
				model.setImage(is_image);
				model.setMsgType(isComMsg);
				model.setName(isComMsg ? "CS" : "You");
				model.setText(is_image ? pic : content);

				models_.put(id, model);
			}

		} else {
			models_ = null;
		}

		return models_;

	}

	/**
	 * Posts one text or image entry as a multipart request. Handler message 11 is sent before the
	 * request, and 12 is sent on both response and error, so every 11 is followed by a 12. Text
	 * messages carry the message plus the stored game role and server fields; image messages carry
	 * only the file from InfoUploadController.
	 */
	public void sendMessage(CsChatModel entity) {
		CsChatSendModel model = new CsChatSendModel();
		model.setBasicParams();

		String uid = PreferenceUtils.loadString(activity, "user_id", "");
		String token = PreferenceUtils.loadString(activity, "login_token", "");
		model.setUid(uid);
		model.setToken(token);

		handler.sendEmptyMessage(11);

		KLog.d(TAG, model.toUrl());

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				handler.sendEmptyMessage(12);
				CommonDialog.onRequsetError(activity);
				error.printStackTrace();
			}
		};

		HashMap<String, String> params = new HashMap<String, String>();
		File image = null;
		if (!entity.isImage()) {
			// Every text value is passed through Uri.encode before it goes into the form.
			params.put("msg",
					Uri.encode(entity.getText(), "UTF-8"));
			params.put(
					"gameRoleId",
					Uri.encode(PreferenceUtils.loadString(activity,
							"gameRoleId", ""),
							"UTF-8"));
			params.put(
					"gameRoleName",
					Uri.encode(PreferenceUtils.loadString(activity,
							"gameRoleName", ""),
							"UTF-8"));
			params.put(
					"gameRoleLevel",
					Uri.encode(PreferenceUtils.loadString(activity,
							"gameRoleLevel", ""),
							"UTF-8"));
			params.put(
					"gameServerId",
					Uri.encode(PreferenceUtils.loadString(activity,
							"gameServerId", ""),
							"UTF-8"));
			params.put(
					"gameServerName",
					Uri.encode(PreferenceUtils.loadString(activity,
							"gameServerName", ""),
							"UTF-8"));
		} else {
			image = InfoUploadController.getInstance().getFile();
		}

		File[] imageList = null;
		if (image != null) {
			imageList = new File[] { image };
		}

		MultipartRequest request = new MultipartRequest(model.toUrl(),
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						handler.sendEmptyMessage(12);
						KLog.d(TAG, response.toString());
						if (response.has("error") && response.optInt("error") == 0) {
							int id = response.optInt("id");
							// On success a returned pic replaces the entity text with the server's
							// reference. For text messages the placeholder entry added by sendText
							// is removed, and the entity is stored again under the server id.
							String pic = (response.optString("pic"));

							if (!TextUtils.isEmpty(pic)) {
								entity.setText(pic);
							}
							if (entity != null) {
								// replace the pending text entry with the server-assigned id
								if (TextUtils.isEmpty(pic)) {
									models.remove(1073741823);
								}

								// Keying by the server id means a later poll that returns the same
								// id overwrites this entry instead of adding a second copy.
								models.put(id, entity);
								storage.save(id, entity.isImage(), entity.isImage() ? entity
										.getText() : "", entity.isImage() ? ""
										: entity.getText(), entity.getMsgType(), entity.getDate());
								mAdapter.notifyDataSetChanged();
								mListView.setSelection(mAdapter.getCount() - 1);
							}
							
							LYPlatformAnalytics.onEvent(activity, "send_custom_service_message", null);
						} else {
							int error = response.optInt("error");
							if (error > 0 && error < 20) {
								String msg = response.optString("msg");
								CommonDialog.onErrorCodeWithCallback(activity, msg, new CommonDialog.CommonDialogCallback() {
									@Override
									public void callback() {
										LoginController.getInstance().logout(activity, handler);
									}
								}, false);
							} else if (response.has("msg")) {
								CommonDialog.onErrorCode(activity, TextUtils.isEmpty(response
										.optString("msg")) ? "" : response.optString("msg"));
							} else {
								CommonDialog.onServerError(activity);
							}
						}
					}
				}, errorListener, imageList, params);

		RequestQueue mQueue = Volley.getInstance().newRequestQueue(
				KNPlatform.getInstance().getRootActivity().getApplicationContext());
		mQueue.add(request);
	}

	/**
	 * Shows the message at once under a placeholder key, clears the field, then sends; sendMessage
	 * swaps the placeholder for the server id on success. A failed send leaves the placeholder
	 * entry in the list. Sending again before the first reply puts the new entry under the same
	 * placeholder key.
	 */
	private void sendText(String text) {
		if (!TextUtils.isEmpty(text)) {
			CsChatModel entity = new CsChatModel();
			entity.setDate(String.valueOf(System.currentTimeMillis()));
			entity.setName("You");
			// false matches how parsePollMessage marks the user's own messages.
			entity.setMsgType(false);
			entity.setText(text);
			entity.setImage(false);

			// placeholder key until the server returns the message id
			models.put(1073741823, entity);

			mAdapter.notifyDataSetChanged();
			mListView.setSelection(mAdapter.getCount() - 1);

			textField.setText("");
			sendMessage(entity);
		}
	}

	/**
	 * Image picking is handed to InfoUploadController.editAvatar. When the listener gets a
	 * non-null file, an image entry is built and sent with no placeholder, so it appears in the
	 * list only after the server answers. The upload itself uses the file returned by
	 * InfoUploadController.getFile.
	 */
	private void sendImage() {
		InfoUploadController.getInstance().editAvatar(activity, null, 0, false, new InfoUploadController.AvatarUpdateListener() {
			@Override
			public void onAvatarUpdate(File body) {
				if (body != null) {
					CsChatModel entity = new CsChatModel();
					entity.setDate(String.valueOf(System.currentTimeMillis()));
					entity.setName("You");
					entity.setMsgType(false);
					entity
							.setImage(UploadAvatarHelper.getInstance()
									.getAvatarBitmap());
					entity.setImage(true);

					sendMessage(entity);
				}
			}
		});
	}

	/**
	 * Passing true cancels the timer and drops it. Passing false replaces any running timer with a
	 * new one whose first poll runs at once and then every 10 seconds. Each tick calls pollMessage
	 * with the current time on the timer thread.
	 */
	public void schedulePollMessage(boolean isStop) {
		if (isStop) {
			if (timer != null) {
				timer.cancel();
				timer = null;
			}

		} else {

			final long interval = 10 * 1000;

			if (timer != null) {
				timer.cancel();
			}

			timer = new Timer(false);
			// Fixed-rate scheduling keeps the 10-second cadence measured from the first run,
			// catching up if a run was delayed.
			timer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					// Once the activity is finishing, the task cancels its own timer instead of
					// polling.
					if (!activity.isFinishing()) {
						long time = System.currentTimeMillis();
						pollMessage(time);
					} else {
						if (timer != null) {
							timer.cancel();
							timer = null;
						}
					}
				}
			}, 0, interval);
		}
	}

}
