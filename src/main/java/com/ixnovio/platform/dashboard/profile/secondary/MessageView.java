/*
 * Shows the user's system messages inside the dashboard and switches among three screens in
 * `frameBound`: the message list, an empty-state text, or a retry screen. Building the view loads
 * the cached response and immediately requests page 0 of 10 items. A successful response is saved
 * to preferences and refills the shared `models` list, then the list is redrawn. Failures show
 * either a full retry screen or a dialog, depending on whether any messages are already on
 * display. Progress is signalled through `handler` with message codes 11 and 12. `createView` must
 * have run before any response arrives, because every screen is added to `frameBound`.
 */
package com.ixnovio.platform.dashboard.profile.secondary;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.android.volley.RequestQueue;
import com.ixnovio.platform.android.volley.Response;
import com.ixnovio.platform.android.volley.VolleyError;
import com.ixnovio.platform.android.volley.toolbox.Volley;
import com.ixnovio.platform.dashboard.activity.KNPlatformDashboardActivity;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageView {
	private static final String TAG = "MessageView";
	private KNPlatformDashboardActivity activity;
	private RelativeLayout frameBound;
	/* member variables for retry view */
	private RelativeLayout retryView;
	private RelativeLayout.LayoutParams retryViewParams;
	private TextView retryText;
	/* member variables for no history */
	private RelativeLayout.LayoutParams noHistoryViewParams;
	private RelativeLayout noHistoryView;
	/* main part */
	private List<MessageModel> models;
	private ListView messageList;
	private RelativeLayout.LayoutParams messageParams;
	/**
	 * This adapter is built once around the same `models` object. Later updates therefore clear
	 * and refill that list in place rather than replacing it.
	 */
	private MessageAdapter messageAdapter;
	
	/**
	 * Orientation, content size and scale factors are read once in the constructor, so later
	 * layouts use those values even if the activity changes.
	 */
	private boolean isLandscape;
	private int width_;
	private int height_;
	private float scale_w;
	private float scale_h;
	
	private Handler handler;
	
	/**
	 * Holds the raw text of the last accepted response, from the cache or the network. A new
	 * response with identical text skips parsing and redrawing.
	 */
	private String localMessageResponse;
	
	/**
	 * The metrics must be read before `initModels`, because that call already starts the network
	 * request.
	 */
	public MessageView(KNPlatformDashboardActivity activity, Handler handler){
		this.activity = activity;
		this.handler = handler;
		this.isLandscape = activity.isLandscape();
		this.width_ = activity.getContentWidth();
		this.height_ = activity.getContentHeight();;
		this.scale_w = activity.getWidthScale();
		this.scale_h = activity.getHeightScale();
		
		initModels();
	}
	
	public RelativeLayout getFrameBound() {
		return this.frameBound;
	}

	/**
	 * `frameBound` is created here, not in the constructor. Every `show*` method replaces its
	 * children, so this must come first.
	 */
	public void createView() {
		this.frameBound = new RelativeLayout(activity);
		RelativeLayout.LayoutParams frameBoundParams = new RelativeLayout.LayoutParams(width_, height_);
		this.frameBound.setLayoutParams(frameBoundParams);
		showMessageView();
	}
	
	/**
	 * The cache is read before the request so the saved messages can appear before the network
	 * answers.
	 */
	private void initModels() {
		models = new ArrayList<MessageModel>();
		loadCache();
		getMessageList(0, 10);
	}

	/**
	 * The key is the request address without parameters, so every user and page share one cache
	 * entry. If the JSON fails to parse or fails validation, `models` stays empty.
	 */
	private void loadCache() {
		localMessageResponse = PreferenceUtils.loadString(activity, new MessageRequestModel().getPath(), "");
		if(!TextUtils.isEmpty(localMessageResponse))
		{
			try {
				JSONObject response = new JSONObject(localMessageResponse);
				List<MessageModel> list = parseMessageResponse(response);
				if(list != null)
					models = list;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Only the first message with a matching id is examined, and the adapter is notified only when
	 * that message actually changes from unread to read.
	 */
	public void updateView(String msgId) {
		for(MessageModel model : models) {
			KLog.d(TAG,msgId);
			if(model.getId().equals(msgId)){
				if(model.getIsRead() == false){
					model.setIsRead(true);
					messageAdapter.notifyDataSetChanged();
					break;
				}
				else
					break;
				
			}
		}
	}
	
	/**
	 * The back button returns to the profile view. An empty list shows the empty-state text
	 * instead of the list.
	 */
	public void showMessageView(){
		activity.getBackView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.setToProfileView();
			}
		});
		activity.getBackView().setVisibility(View.VISIBLE);
		if(models.size() == 0)
			showNoHistoryView((KNPlatformResource.getInstance().getString(activity, "k9_system_message_no_message_text")));
		else
		{
			// Once built, the same `ListView` is re-attached and refreshed rather than rebuilt.
			if(messageList != null){
				frameBound.removeAllViews();
				frameBound.addView(messageList, messageParams);
				if(models == null || models.size() == 0)
				{}
				else 
					messageAdapter.notifyDataSetChanged();
			}
			else{
				messageParams = new RelativeLayout.LayoutParams(width_, height_);
				messageParams.topMargin = 0;
				messageParams.leftMargin = 0;
				
				messageList = new ListView(activity);
				messageList.setBackgroundColor(UIUtils.CN_BG_WHITE);
				
				//add head view
				RelativeLayout headerView = new RelativeLayout(activity);
				// The header and footer rows are blank strips, 20 design units high scaled by
				// `scale_h`, that pad the top and bottom of the list.
				headerView.setLayoutParams(new AbsListView.LayoutParams(width_, (int)(20*scale_h)));
				messageList.addHeaderView(headerView);
				headerView.setBackgroundColor(UIUtils.CN_BG_WHITE);
				
				//add foot view
				RelativeLayout footerView = new RelativeLayout(activity);
				footerView.setLayoutParams(new AbsListView.LayoutParams(width_, (int)(20*scale_h)));
				footerView.setBackgroundColor(UIUtils.CN_BG_WHITE);
				messageList.addFooterView(footerView);
				
				messageAdapter = new MessageAdapter(activity, handler, models, isLandscape);
				messageList.setAdapter(messageAdapter);
				// The divider and selector are the same white as the background, so rows are
				// separated only by a gap and show no visible press highlight.
				messageList.setDivider(new ColorDrawable(UIUtils.CN_BG_WHITE));
			    messageList.setDividerHeight((int)(2*activity.getHeightScale()));
				messageList.setSelector(new ColorDrawable(UIUtils.CN_BG_WHITE));
				messageList.setCacheColorHint(0x00000000);
				messageList.setVerticalScrollBarEnabled(false);
				messageList.setHorizontalScrollBarEnabled(false);
				frameBound.removeAllViews();
				frameBound.addView(messageList, messageParams);
			}
		}
	}
	
	/**
	 * Sends code 12 before choosing the error screen.
	 */
	public void dispatchProfileRequestError() {
		handler.sendEmptyMessage(12);
		showRetryView();
	}
	
	/**
	 * With no messages to show, the whole frame becomes the retry screen. Otherwise a dialog
	 * appears over the list that is already visible.
	 */
	private void showRetryView() {
		if(models == null || models.size() == 0)
		{
			if(retryView != null){
				frameBound.removeAllViews();
				frameBound.addView(retryView, retryViewParams);
			}
			else{
				int width, height, width_btn, width_text, height_btn, height_text, text_size, text_padding;
				// Sizes come from a design canvas of 1136x540 in landscape or 640x1036 in
				// portrait. The square button is scaled by the shorter axis. For example, in
				// landscape with both scales at 1, the button is 100x100.
				width = isLandscape?(int)(1136*scale_w):(int)(640*scale_w);
				height = isLandscape?(int)(540*scale_h):(int)(1036*scale_h);
				width_btn = isLandscape?(int)(100*scale_h):(int)(100*scale_w);
				height_btn = width_btn;
				width_text = isLandscape?(int)(1070*scale_w):(int)(640*scale_w);
				// The text box ends exactly at the button's top edge, and its bottom gravity
				// places the message just above the button. For example, in landscape at scale 1,
				// the height is 270-50=220, which matches the button's top margin of 220.
				height_text = isLandscape?(int)(270*scale_h-width_btn/2):(int)(468*scale_h-width_btn/2);
				text_size = isLandscape?(int)(UIUtils.MEDIUM_TEXT_SIZE*scale_h):(int)(UIUtils.MEDIUM_TEXT_SIZE*scale_w);
				text_padding = isLandscape?(int)(40*scale_h):(int)(40*scale_w);
				retryView = new RelativeLayout(activity);
				retryViewParams = new RelativeLayout.LayoutParams(width, height);
				retryViewParams.leftMargin = 0;
				retryViewParams.topMargin = 0;
				ImageView btn = new ImageView(activity);
				
				// Passes the normal image followed by the pressed image twice.
				Integer[] ids = {KNPlatformResource.getInstance().getDrawableResourceId(activity,"k9_dashboard_retry_button"),
						KNPlatformResource.getInstance().getDrawableResourceId(activity,"k9_dashboard_retry_button_pressed"),
						KNPlatformResource.getInstance().getDrawableResourceId(activity,"k9_dashboard_retry_button_pressed")};
				StateListDrawable stateList = new StatefulView(activity).setbg(ids, width_btn, height_btn);
				
				btn.setBackgroundDrawable(stateList);
				RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(width_btn, height_btn);
				// Centres the button on (568,270) in landscape or (320,468) in portrait, in design
				// units. At scale 1 in landscape that gives margins of 518 and 220.
				btnParams.leftMargin = isLandscape?(int)(568*scale_w-width_btn/2):(int)(320*scale_w-width_btn/2);
				btnParams.topMargin = isLandscape?(int)(270*scale_h-height_btn/2):(int)(468*scale_h-height_btn/2);
				retryView.addView(btn, btnParams);
				
				retryText = new TextView(activity);
				retryText.setText(KNPlatformResource.getInstance().getString(activity,"k9_retry_by_network_error"));
				retryText.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);
				retryText.setTextColor(UIUtils.TEXT_COLOR);
				retryText.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM);
				retryText.setPadding(0, 0, 0, text_padding);
				RelativeLayout.LayoutParams retryTextParams = new RelativeLayout.LayoutParams(width_text, height_text);
				retryTextParams.leftMargin = 0;
				retryTextParams.topMargin = 0;
				retryView.addView(retryText, retryTextParams);
				
				frameBound.removeAllViews();
				frameBound.addView(retryView, retryViewParams);
				// The retry screen is built only once, so this listener is attached once and later
				// retries reuse it. Each click requests the first page again.
				btn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						getMessageList(0, 10);
					}
				});
			}

		}
		else
		{
			KNPlatformResource.getInstance().getString(activity,"k9_common_dialog_cancel_text");
			try {
				new CommonDialog(activity, KNPlatformResource.getInstance().getString(activity,"k9_common_dialog_cancel_text"), 
						KNPlatformResource.getInstance().getString(activity, "k9_common_dialog_retry_text"), 
						KNPlatformResource.getInstance().getString(activity, "k9_retry_by_network_error"), true) {
					@Override
					public void onSecond() {
						getMessageList(0, 10);
					}
				}.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			
		
		}
	}
	
	/* no history view */
	private void showNoHistoryView(String text) {
		// These locals hide the fields of the same names. `height_` first holds the button size so
		// the text height matches the retry screen's layout. For example, in portrait at scale 1
		// it is 468-50=418. `width_` is then reset to the full content width.
		int width_, height_, text_size, text_padding;
		width_ = isLandscape?(int)(100*scale_h):(int)(100*scale_w);
		height_ = width_;
		width_ = this.width_;
		height_ = isLandscape?(int)(270*scale_h-height_/2):(int)(468*scale_h-height_/2);
		text_size = isLandscape?(int)(UIUtils.MEDIUM_TEXT_SIZE*scale_h):(int)(UIUtils.MEDIUM_TEXT_SIZE*scale_w);
		text_padding = isLandscape?(int)(40*scale_h):(int)(40*scale_w);
		noHistoryView = new RelativeLayout(activity);
		// The container uses the fields, meaning the full content area, while the text uses the
		// locals computed above.
		noHistoryViewParams = new RelativeLayout.LayoutParams(this.width_, this.height_);
		noHistoryViewParams.leftMargin = 0;
		noHistoryViewParams.topMargin = 0;
		
		TextView tv = new TextView(activity);
		tv.setText(text);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);
		tv.setTextColor(UIUtils.TEXT_COLOR);
		tv.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM);
		tv.setPadding(text_padding, 0, text_padding, text_padding);
		RelativeLayout.LayoutParams tvParams = new RelativeLayout.LayoutParams(width_, height_);
		tvParams.leftMargin = 0;
		tvParams.topMargin = 0;
		noHistoryView.addView(tv, tvParams);
		
		frameBound.removeAllViews();
		frameBound.addView(noHistoryView, noHistoryViewParams);
	
	}
	
	/**
	 * Reads the saved user id and login token into a freshly signed request and sends code 11
	 * before the request is queued.
	 */
	public void getMessageList(int page, int num){
		MessageRequestModel model = new MessageRequestModel();
		model.setBasicParams();
		String userId = PreferenceUtils.loadString(activity, "user_id", "");
		String loginToken = PreferenceUtils.loadString(activity, "login_token", "");
		model.setUserId(userId);
		model.setToken(loginToken);
		model.setPage(page);
		model.setNum(num);
		handler.sendEmptyMessage(11);
		
		KLog.d(TAG, model.toUrl());
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				dispatchProfileRequestError();
				arg0.printStackTrace();
			}
		};
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				// A response whose text equals the stored one only sends code 12, leaving the
				// current list untouched.
				if(localMessageResponse.equals(response.toString()))
				{
					handler.sendEmptyMessage(12);
				}
				else
				{
					int error = response.optInt("error");
					// Error codes 1 to 19 show the server message, and closing that dialog logs
					// the user out. Any other non-zero code reaches the parser, which returns null
					// unless the code is 0, so it ends on the retry path.
					if(error > 0 && error < 20)
					{
						String errorMsg = response.optString("msg");
						CommonDialog.onErrorCodeWithCallback(activity, errorMsg, new CommonDialog.CommonDialogCallback() {
							@Override
							public void callback() {
								LoginController.getInstance().logout(activity, handler);
							}
						}, false);
					}
					else
					{
						List<MessageModel> list = parseMessageResponse(response);
						if(list == null)
							dispatchProfileRequestError();
						else{
							// Saving under the same key that `loadCache` reads means the next
							// start shows this response.
							PreferenceUtils.saveString(activity, new MessageRequestModel().getPath(), response.toString());
							localMessageResponse = response.toString();
							handler.sendEmptyMessage(12);
							KLog.d(TAG, response.toString());
							// Clearing and refilling keeps the adapter's reference to this same
							// list.
							models.clear();
							models.addAll(list);
							showMessageView();
						}
					}
				}	
			}
		};
		
		CustomVolleyRequest request = new CustomVolleyRequest(model.toUrl(), new HashMap<String, String>(), listener, errorListener);
		// A new queue is created and started for every call, using the application context of the
		// platform's root activity.
		RequestQueue mQueue = Volley.getInstance().newRequestQueue(KNPlatform.getInstance().getRootActivity().getApplicationContext());
		mQueue.add(request);
		mQueue.start();
	}
	
	/**
	 * Returns null on a JSON error or when any message lacks one of id, title, is_read or
	 * publish_time. It also returns null when error is not 0 or the msgs/msg path is missing. An
	 * empty array yields an empty list, which then shows the empty-state text.
	 */
	private List<MessageModel> parseMessageResponse(JSONObject response){
		List<MessageModel> list = null;
		try{	
			if(response.has("error") && response.optInt("error") == 0)	
			{
				if(response.has("msgs"))	
				{
					JSONObject msgs = response.getJSONObject("msgs");
					if(msgs.has("msg") && msgs != null && !msgs.equals(null))	
					{					
						JSONArray msgArray = msgs.getJSONArray("msg");
						if(msgArray != null && !msgArray.equals(null))	
						{					
							list = new ArrayList<MessageModel>();
							for(int i = 0; i < msgArray.length(); i++)	
			                {										
								JSONObject obj = msgArray.getJSONObject(i);
								if(obj.has("id") && obj.has("title") && obj.has("is_read") && obj.has("publish_time"))	
                                {									
									MessageModel model = new MessageModel();
									model.setId(obj.getString("id"));
									model.setTitle(TextUtils.isEmpty(obj.getString("title"))?"":obj.getString("title"));
									// Only the exact string "1" counts as read. Any other value,
									// including "true", is treated as unread.
									model.setIsRead(obj.getString("is_read").equals("1")?true:false);
									model.setDate(TextUtils.isEmpty(obj.getString("publish_time"))?"":obj.getString("publish_time"));
									list.add(model);
                                }
								else										
									return null;		
			                }							
						}			
					}				
				}			
			}
		}catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return list;				
		
	}
}
