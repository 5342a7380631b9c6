/*
 * Builds the community screen of the dashboard: a fixed chat-room entry at the top and, below it,
 * a grid of community entries or a retry panel. The constructor first loads a cached server
 * response from preferences, then requests a fresh list. createView builds the outer layout that
 * later responses fill through showCommunityView or showRetryView. The models list is shared with
 * the grid adapter and is refilled in place after each successful response. Progress is reported
 * to the caller's Handler: message 11 is sent when a request starts and message 12 when it ends.
 */
package com.ixnovio.platform.dashboard.community;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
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
import com.ixnovio.platform.dashboard.chat.ChatView;
import com.ixnovio.platform.helper.FirebaseAnalytics;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.PreferenceUtils;
import com.ixnovio.platform.helper.http.CustomVolleyRequest;
import com.ixnovio.platform.helper.ui.CommonDialog;
import com.ixnovio.platform.helper.ui.StatefulView;
import com.ixnovio.platform.helper.ui.UIUtils;
import com.ixnovio.platform.login.LoginController;
import com.ixnovio.platform.resource.KNPlatformResource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommunityView{

	private static final String TAG = "CommunityView";

	private LinearLayout frameBound;
	private RelativeLayout frameBound_;
	private KNPlatformDashboardActivity activity;
	private Handler handler;

	/**
	 * Entries shown in the grid. It is filled from the cache before the adapter exists, and later
	 * refilled in place, so the adapter and this field keep referring to one list.
	 */
	private List<CommunityModel> models;

	private GridView communityGrigView;
	private CommunityAdapter communityAdapter;

	private LinearLayout.LayoutParams gridParams;

	private RelativeLayout retryView;
	private RelativeLayout.LayoutParams retryViewParams;
	private TextView retryText;

	private boolean isLandscape;
	private int width_;
	private int height_;
	private float scale_w;
	private float scale_h;
	
	/**
	 * Raw text of the last cached or accepted response. It starts as "" when nothing is cached,
	 * and the response callback compares each new response against it.
	 */
	private String localCommunityResponse;
	
	/**
	 * Screen size, orientation and scale factors are read once here, so the layout uses these
	 * values for the life of this view. The list request already starts here, before createView.
	 */
	public CommunityView(KNPlatformDashboardActivity activity, Handler handler){
		this.activity = activity;
		this.handler  = handler;
		isLandscape   = activity.isLandscape();
		width_  = activity.getContentWidth();
		height_ = activity.getContentHeight();
		scale_w = activity.getWidthScale();
		scale_h = activity.getHeightScale();
		initModels();
		FirebaseAnalytics.onEvent(activity, "new_enter_community", null);
	}
	
	public LinearLayout getFrameBound() {
		return frameBound;
	}

	/**
	 * Builds the outer vertical layout, adds the chat-room entry, then adds the container that
	 * holds either the grid or the retry panel. That container must exist before showCommunityView
	 * or showRetryView runs.
	 */
	public void createView(){

		//社群的最外层
		frameBound = new LinearLayout(activity);
		frameBound.setOrientation(LinearLayout.VERTICAL);

		//外层的布局params
		RelativeLayout.LayoutParams frameBoundParams = new RelativeLayout.LayoutParams(width_, height_);
		frameBound.setLayoutParams(frameBoundParams);

		//社群里面默认含有的聊天室(每个社群最上方都会有)
		buildKick9ChatRoom();
		//下面的其他社群
		frameBound_ = new RelativeLayout(activity);
		RelativeLayout.LayoutParams frameBound_Params = new RelativeLayout.LayoutParams(width_, RelativeLayout.LayoutParams.MATCH_PARENT);

		frameBound_.setLayoutParams(frameBound_Params);

		frameBound.addView(frameBound_);

		//填充model并且show最终社群框架
		showCommunityView();

	}

	/**
	 * 初始化模型（如果本地有保存模型就加载本地缓存的数据）
	 */
	private void initModels() {
		// A non-null list is assigned before loadCache, so models is never null even when the
		// cache is empty or cannot be parsed.
		models = new ArrayList<CommunityModel>();
		
		loadCache();

		// The network request runs even when the cache supplied data, so cached entries show first
		// and are replaced when the reply differs.
		getCommunity();
	}

	private void loadCache(){
		// The cache key is the request path of a fresh request model, the same key the success
		// callback writes under.
		String savedCommunityResponse = PreferenceUtils.loadString(activity, new CommunityRequestModel().getPath(), "");

		localCommunityResponse = (String)savedCommunityResponse;
		
		// A cache that cannot be parsed, or that parses to null, leaves models as the empty list.
		// The raw text is still kept in localCommunityResponse.
		if (!TextUtils.isEmpty(savedCommunityResponse)){
			try {
				List<CommunityModel> data = parseCommunityResponse(new JSONObject(savedCommunityResponse));
				if (data != null){
					models = data;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 展示社群的操作，将gridview添加到下方的布局里面
	 */
	private void showCommunityView(){

		// Sizes are design values multiplied by the screen scale. For example, with scale_w 1.5 in
		// landscape the grid is 1407 px wide and the padding is 30 px. In portrait the height
		// wraps its content.
		int width  = 0;
		if(isLandscape){
			width = (int)(938.0F * scale_w);
		}else{
			width  = (int)(632.0F * scale_w);
		}
		int height = 0;
		if(isLandscape){
			height = (int)(489.0F * scale_h);
		}else{
			height = LinearLayout.LayoutParams.WRAP_CONTENT;
		}
		int listPadding = 0;
		if(isLandscape){
			listPadding = (int)(20.0F * scale_w);
		}else{
			listPadding = (int)(15.0F * scale_w);
		}

		// On later calls the existing grid is put back in place of a retry panel, and the adapter
		// is only told to refresh when there are entries.
		if(this.communityGrigView != null){
			frameBound_.removeAllViews();
			frameBound_.addView(communityGrigView, gridParams);
			if(models != null && models.size() != 0 && communityAdapter != null){
				communityAdapter.notifyDataSetChanged();
			}
		}else{
			// Landscape uses two columns and portrait uses one (see setNumColumns), so the column
			// width differs by orientation.
			int grid_w;
			if(isLandscape){
				grid_w = (int)(30.0F * scale_h);
			}else{
				grid_w = (int)(612.0F * scale_w);
			}
			gridParams = new LinearLayout.LayoutParams(width, height);
			communityGrigView = new GridView(activity);
			communityGrigView.setBackgroundColor(Color.TRANSPARENT);
			communityAdapter  = new CommunityAdapter(activity,handler,models,isLandscape);
			communityGrigView.setAdapter(communityAdapter);
			communityGrigView.setLayoutParams(gridParams);
			communityGrigView.setPadding(listPadding, listPadding, isLandscape?(int)(28.0F * scale_w):0, 0);
			// With the selector set to transparent, touched cells show no highlight.
			communityGrigView.setNumColumns(isLandscape ? 2 : 1);
			communityGrigView.setColumnWidth(grid_w);
			communityGrigView.setVerticalSpacing(isLandscape?(int)(18.0F * scale_h):(int)(10.0F * scale_h));
			communityGrigView.setHorizontalSpacing(isLandscape?(int)(16.0F * scale_w):0);
			communityGrigView.setScrollbarFadingEnabled(true);
			communityGrigView.setSelector(new ColorDrawable(Color.TRANSPARENT));

			frameBound_.addView(communityGrigView, gridParams);
		}
	}

	/**
	 * 构建顶部的聊天室入口
	 */
	private void buildKick9ChatRoom() {

		int width  = width_;
		// The chat-room row is as tall as its button: 183 or 135 design units scaled by height.
		int height = isLandscape ? (int)(183.0F * scale_h) : (int)(135.0F * scale_h);

		RelativeLayout rlTitleView = new RelativeLayout(activity);
		rlTitleView.setId(9060);
		LinearLayout.LayoutParams rlTitleViewParams = new LinearLayout.LayoutParams(width, height);
		rlTitleViewParams.topMargin = isLandscape ? (int)(20.0F * scale_h) : (int)(19.0F * scale_h);

		//聊天室的按钮框
		RelativeLayout itemKick9 = new RelativeLayout(activity);
		itemKick9.setId(9062);
		itemKick9.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(activity, "new_k9_dashboard_community_k9_bg"));

		int kick9width = 0;
		if(isLandscape){
			kick9width = (int)(888.0F * scale_w);
		}else{
			kick9width = (int)(612.0F * scale_w);
		}
		int kick9height = isLandscape?(int)(183.0F * scale_h):(int)(135.0F * scale_h);
		RelativeLayout.LayoutParams kick9Params = new RelativeLayout.LayoutParams(kick9width, kick9height);
		kick9Params.leftMargin = isLandscape?(int)(20.0F * scale_w):(int)(15.0F * scale_w);

		//图标部分
		ImageView kick9Img = new ImageView(activity);
		kick9Img.setId(9063);
		kick9Img.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(activity, "new_k9_dashboard_community_k9_icon"));
		RelativeLayout.LayoutParams kick9ImgParams = new RelativeLayout.LayoutParams(isLandscape?(int)(225.0F * scale_h):(int)(225.0F * scale_w), isLandscape?(int)(36.0F * scale_h):(int)(36.0F * scale_w));
		kick9ImgParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		kick9ImgParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		kick9ImgParams.leftMargin   = isLandscape?(int)(42.0F * scale_w):(int)(28.0F * scale_w);
		kick9ImgParams.bottomMargin = isLandscape?(int)(60.0F * scale_h):(int)(55.0F * scale_h);
		itemKick9.addView(kick9Img, kick9ImgParams);

		//聊天室文字
		boolean isEn = isEN();
		TextView textViewEN = new TextView(activity);
		textViewEN.setTextColor(UIUtils.BG_WHITE);
		textViewEN.setTextSize(TypedValue.COMPLEX_UNIT_PX, isLandscape ?  (int)(UIUtils.NEW_TEXT_SIZE_19 * scale_w) : (int)(UIUtils.NEW_TEXT_SIZE_19 * scale_h)); 
		textViewEN.setGravity(Gravity.LEFT);
		textViewEN.setSingleLine();
		String appName = "";
		String splits = "";
		// For English locales a possessive is built from the app name. "Zeus" gives "Zeus' " and
		// "Atlas" gives "Atlas's ". An empty name also gets "'s ". Other locales join the name and
		// the label with a single space.
		if(isEn){
			appName = KNPlatformResource.getInstance().getString(activity, "app_name");
			if (appName.length() > 0){
				String lastLetter = appName.substring(appName.length()-1, appName.length());
				if ("s".equals(lastLetter) || "S".equals(lastLetter)){
					splits = "' ";
				} else {
					splits = "'s ";
				}
			} else {
				splits = "'s ";
			}
			textViewEN.setText(appName 
					+ splits
					+ KNPlatformResource.getInstance().getString(activity, "k9_community_kick9_caht_room"));

		}else{
			appName = KNPlatformResource.getInstance().getString(activity, "app_name");
			splits = " ";
			textViewEN.setText(appName 
					+ splits
					+ KNPlatformResource.getInstance().getString(activity, "k9_community_kick9_caht_room"));
		}
		RelativeLayout.LayoutParams ENTextParmas = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		ENTextParmas.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		ENTextParmas.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		ENTextParmas.leftMargin   = isLandscape?(int)(42.0F * scale_w):(int)(28.0F * scale_w);
		ENTextParmas.bottomMargin = isLandscape?(int)(28.0F * scale_h):(int)(23.0F * scale_h);
		itemKick9.addView(textViewEN, ENTextParmas);

		//给按钮添加点击事件
		itemKick9.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap builds a new chat view and hands its root layout to the activity to
				// show.
				ChatView chatView = new ChatView(activity, handler);
				chatView.createView();
				activity.forward(chatView.getFrameBound());
			}
		});
		rlTitleView.addView(itemKick9, kick9Params);
		frameBound.addView(rlTitleView, rlTitleViewParams);
	}

	/**
	 * 请求社群列表
	 */
	public void getCommunity(){
		// The request model carries device identifiers, app version, app and channel codes, plus
		// the stored user id and login token.
		CommunityRequestModel model = new CommunityRequestModel();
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
		// Missing credentials load as empty strings and are sent as they are.
		String uid  = PreferenceUtils.loadString(activity, "user_id","");
		String token= PreferenceUtils.loadString(activity, "login_token", "");
		model.setUserid(uid);
		model.setToken(token);
		// Message 11 marks the start of a request. Message 12 is sent from each ending path that
		// is shown below.
		handler.sendEmptyMessage(11);
		KLog.d(TAG, model.toUrl());
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dispatchRequestError();
				KLog.w(TAG, error.toString());
				error.printStackTrace();
			}
		};
		Map<String, String> params = new HashMap<String, String>();
		CustomVolleyRequest request = new CustomVolleyRequest(model.toUrl(), params, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				KLog.d(TAG, response.toString());
				// A reply identical to the cached text only ends the progress state. It does not
				// parse or redraw anything.
				if(localCommunityResponse.equals(response.toString())){
					handler.sendEmptyMessage(12);
				}else{
					int error = response.optInt("error");
					//error code
					if(error > 0 && error < 20){
						String msg = response.optString("msg");
						CommonDialog.onErrorCodeWithCallback(activity, msg, new CommonDialog.CommonDialogCallback() {
							@Override
							public void callback() {
								LoginController.getInstance().logout(activity, handler);
							}
						}, false);
					}else{
						// If parsing returns null, the reply counts as a failed request: no cache
						// write and no change to the list.
						List<CommunityModel> comListModels = parseCommunityResponse(response);
						if (comListModels == null){
							dispatchRequestError();
							return;
						}

						//此处更新缓存
						PreferenceUtils.saveString(activity, new CommunityRequestModel().getPath(), response.toString());
						// The text just saved to preferences is also kept in memory, so the next
						// identical reply is recognised.
						localCommunityResponse = response.toString();
						
						handler.sendEmptyMessage(12);
						// clear and addAll keep the same list object that was passed to
						// CommunityAdapter instead of assigning a new list to the field.
						models.clear();
						models.addAll(comListModels);
						showCommunityView();
					}
				}
			}
		}, errorListener);
		// Each call creates and starts a new request queue from the root activity's application
		// context.
		RequestQueue mQueue = Volley.getInstance().newRequestQueue(KNPlatform.getInstance().getRootActivity().getApplicationContext());
		mQueue.add(request);
		mQueue.start();
	}

	private List<CommunityModel> parseCommunityResponse(JSONObject response){

		JSONArray data;
		try {
			// Only a reply that has an "error" key equal to 0 and a "data" key is parsed. Anything
			// else returns null.
			if (response.has("error") && response.optInt("error") == 0 && response.has("data")){
				data = response.getJSONArray("data");
			} else {
				return null;
			}
			if (null == data || data.equals(null)){
				return null;
			}
			List<CommunityModel> list = new ArrayList<CommunityModel>();
			for (int i = 0; i < data.length(); i++){
				JSONObject obj = data.getJSONObject(i);

				// A single entry that lacks any of icon, title, type, bg_img or url rejects the
				// whole list. A partial list is never returned.
				if (!obj.has("icon") || !obj.has("title") || !obj.has("type") || !obj.has("bg_img") || !obj.has("url")){
					return null;
				}
				CommunityModel model = new CommunityModel();
				model.setTitle(TextUtils.isEmpty(obj.getString("title")) ? "" : obj.getString("title"));
				model.setIcon(TextUtils.isEmpty(obj.getString("icon")) ? "" : obj.getString("icon"));
				model.setBgImg(TextUtils.isEmpty(obj.getString("bg_img"))  ? "" : obj.getString("bg_img"));
				model.setUrl(TextUtils.isEmpty(obj.getString("url"))? "" : obj.getString("url"));
				model.setType(TextUtils.isEmpty(obj.getString("type")) ? "" : obj.getString("type"));

				list.add(model);
			}

			return list;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Ends the progress state first. With no entries to show, the retry panel replaces the grid.
	 * Otherwise the current entries stay visible and a dialog offers to retry.
	 */
	private void dispatchRequestError(){
		handler.sendEmptyMessage(12);
		if(models == null || models.size() == 0){
			showRetryView();
		}else{
			String button1 = KNPlatformResource.getInstance().getString(activity, "k9_common_dialog_cancel_text");
			String button2 = KNPlatformResource.getInstance().getString(activity, "k9_common_dialog_retry_text");
			String retry   = KNPlatformResource.getInstance().getString(activity, "k9_retry_by_network_error");
			try{
				CommonDialog dialog = new CommonDialog(activity, button1, button2, retry,
						true) {
					@Override
					public void onSecond() {
						// The second button repeats the whole request, including message 11 and a
						// new queue.
						getCommunity();
					}
				};
				dialog.show();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * 根据请求来展示出重试的布局
	 */
	private void showRetryView() {

		// The panel is built once and then reused. Each call swaps it back into the container in
		// place of the grid.
		if(retryView != null){
			frameBound_.removeAllViews();
			frameBound_.addView(retryView, retryViewParams);
		}else{
			String retryText_ = KNPlatformResource.getInstance().getString(activity, "k9_retry_by_network_error");

			int retry_w = isLandscape ? (int)(62.0F * scale_h) : (int)(62.0F * scale_w);
			int retry_h = retry_w;
			int text_w = width_;
			// The text box ends where the button begins. For example, with scale_h 1 in landscape,
			// retry_h is 62 and text_h is 270 − 31 = 239, which matches the button's top margin.
			// Bottom gravity with padding word_p places the message just above the button.
			int text_h = isLandscape ? (int)(270.0F * scale_h - retry_h/2) : (int)(468.0F * scale_h - retry_h/2);
			int word_s = isLandscape ? (int)(UIUtils.MEDIUM_TEXT_SIZE * scale_h) : (int)(UIUtils.MEDIUM_TEXT_SIZE * scale_w);
			int word_p = isLandscape ? (int)(40.0F * scale_h) : (int)(40.0F * scale_w);
			RelativeLayout.LayoutParams retryTextParams;

			retryView = new RelativeLayout(activity);
			retryViewParams = new RelativeLayout.LayoutParams(width_, height_);
			retryViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

			ImageView retryButton = new ImageView (activity);
			Integer[] resIds = new Integer[]{
					KNPlatformResource.getInstance().getDrawableResourceId(activity, "new_k9_dashboard_retry_button"),
					KNPlatformResource.getInstance().getDrawableResourceId(activity, "new_k9_dashboard_retry_button_pressed"),
					KNPlatformResource.getInstance().getDrawableResourceId(activity, "new_k9_dashboard_retry_button_pressed")
			};
			StatefulView stateView = new StatefulView(activity);
			StateListDrawable sld = stateView.setbg(resIds, retry_w,retry_h);
			retryButton.setBackgroundDrawable(sld);
			RelativeLayout.LayoutParams retryButtonParams = new RelativeLayout.LayoutParams(retry_w, retry_h);
			retryButtonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			// The button is centred horizontally, and its centre sits at 270 (landscape) or 468
			// (portrait) scaled units from the top.
			retryButtonParams.topMargin = isLandscape?(int)(270.0F * scale_h - retry_h/2):(int)(468.0F * scale_h - retry_h/2);
			retryView.addView(retryButton, retryButtonParams);

			retryText = new TextView(activity);
			retryText.setText(retryText_);
			retryText.setTextSize(TypedValue.COMPLEX_UNIT_PX, word_s);
			retryText.setTextColor(UIUtils.TEXT_COLOR);
			retryText.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			retryText.setPadding(word_p, 0, word_p, word_p);
			retryTextParams = new RelativeLayout.LayoutParams(text_w, text_h);
			retryTextParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			retryView.addView(retryText, retryTextParams);

			frameBound_.removeAllViews();
			frameBound_.addView(retryView, retryViewParams);

			retryButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					getCommunity();
				}
			});
		}
	}

	private boolean isEN(){
		Locale locale = activity.getResources().getConfiguration().locale; //获取选择的语言
		String language = locale.getLanguage();
		// Tests the language code of the current configuration locale. "en" returns true and "fr"
		// returns false.
		if (language.endsWith("en")){
			return true;
		}
		return false;
	}
}
