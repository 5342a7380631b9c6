/*
 * Builds and runs a chat room screen inside a dashboard activity: a pull-to-refresh message list,
 * a bottom send panel with a growing text field and an emoji pager, horn and gift buttons with
 * count badges, and an overlay where keyword effects play. Messages live in two TreeMaps keyed by
 * message id as a double. serverModels holds stored and polled messages, and models is what the
 * adapter shows; each local send gets a fractional key above the newest server key until a polled
 * message with the same text replaces it. The constructor loads up to 20 stored messages, starts a
 * 5 second poll timer and fetches effect keywords. createView must therefore run before the first
 * poll answers, because the callbacks use listView, mAdapter and numTxt. Each poll result is
 * merged into both maps, saved to the database and to preferences, scanned for effect keywords,
 * and used to update the horn and gift badges through activeHandler.
 */
package com.ixnovio.platform.dashboard.chat;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.android.volley.RequestQueue;
import com.ixnovio.platform.android.volley.Response;
import com.ixnovio.platform.android.volley.VolleyError;
import com.ixnovio.platform.android.volley.toolbox.ImageLoader;
import com.ixnovio.platform.android.volley.toolbox.Volley;
import com.ixnovio.platform.channel.Channel;
import com.ixnovio.platform.dashboard.activity.KNPlatformDashboardActivity;
import com.ixnovio.platform.dashboard.chat.snow.EffectDBStorage;
import com.ixnovio.platform.dashboard.chat.snow.EffectModel;
import com.ixnovio.platform.dashboard.chat.snow.EffectRequestModel;
import com.ixnovio.platform.dashboard.chat.snow.SnowView;
import com.ixnovio.platform.helper.FirebaseAnalytics;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.KeyWordsHelper;
import com.ixnovio.platform.helper.PreferenceUtils;
import com.ixnovio.platform.helper.http.CustomVolleyRequest;
import com.ixnovio.platform.helper.http.MultipartRequest;
import com.ixnovio.platform.helper.ui.CommonDialog;
import com.ixnovio.platform.helper.ui.LruImageCache;
import com.ixnovio.platform.helper.ui.UIUtils;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.login.infoupload.InfoUploadController;
import com.ixnovio.platform.resource.KNPlatformResource;

import java.io.File;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds all chat state for one screen instance; the views are created by createView, not by the
 * constructor.
 */
public class ChatView {
	
	private static final String TAG = "ChatView";
	
	/**
	 * Per-user store of server messages; getValues(key, 20) returns a page of up to 20 rows as a
	 * TreeMap, with -1 asking for the newest page.
	 */
	private ChatDBStorage chatStorage;
	
	/**
	 * Per-user store of effect records, one row per kid, as kept by pullEffectMessage deleting
	 * before saving.
	 */
	private EffectDBStorage effectStorage;
	
	/**
	 * Stored and polled messages. Its lastKey is the base for local send keys, and its first key
	 * anchors the next older page on pull-to-refresh.
	 */
	private TreeMap<Double, ChatModel> serverModels;
	
	/**
	 * The map handed to the adapter: server messages plus pending local sends. When the database
	 * had rows, loadCache makes this the same map object as serverModels, so local entries then
	 * appear in both.
	 */
	private TreeMap<Double, ChatModel> models;

	private KNPlatformDashboardActivity activity;

	/**
	 * Handler supplied by the activity and passed on to the adapter.
	 */
	private Handler handler;

	private boolean isLandscape;

	/**
	 * Content size in pixels from the activity; every layout size below is derived from these and
	 * the two scale factors.
	 */
	private int width_, height_;

	/**
	 * Scale factors that turn design pixel values into screen pixels; most sizes use the width
	 * scale in one orientation and the height scale in the other.
	 */
	private float scale_w, scale_h;
	
	/**
	 * The sizes in this block are filled in by buildChatView and faceLayout before any view uses
	 * them.
	 */
	int panel_w, panel_h;

	int button_w, button_h;

	int line_h, line_w;

	int text_tm, text_w, text_h, text_lm;

	int image_w, image_h, pic_w, pic_h;

	int field_w, field_h;

	int list_w, list_h;

	int send_w, send_h;

	private EditText textField;

	private ChatListView listView;

	private ChatViewAdapter mAdapter;

	private View line;
    private ListView mListView;
	private RelativeLayout emojChoose;
	private RelativeLayout frameBound;
	private RelativeLayout chatView;
	private RelativeLayout imageButton;
	private RelativeLayout sendButton;
	private RelativeLayout facerelativelayout;
	/** 列表、分割线、发送区域、文字输入栏参数 */
	private LayoutParams listParams, lineParams, sendPanelParams, textParams,
	/** 发送按钮参数 */
	 buttonParams,
	/** 表情选择按钮参数 */
	 imageParams, 
	/** 表情面板参数 */
	emojParams,
	/** 表情父面板参数 */
	facerelativelayoutParams;
		
	/** 发送区域、在线区域 */
	private RelativeLayout sendPanel, onlineLayout;

	private RelativeLayout hornLayout, giftLayout;

	private RelativeLayout hornActivityLayout, giftActivityLayout;
	
	/**
	 * Multiplier for the local key offset; it starts at 1, grows by one on every local send and is
	 * never reset, so offsets keep increasing for the life of the view.
	 */
	private int send_count = 1;
	
	/**礼物和喇叭的动画*/
	private ObjectAnimator anim1,anim2,anim3,anim4;
	
	/**
	 * Each set pulses one button by scaling X and Y together from 1 to 1.1 and back, repeating
	 * without end.
	 */
	private AnimatorSet giftSet,hornSet;
	
	/**
	 * Static, so it is shared by all ChatView instances. It is raised while parsing when a new
	 * horn or gift item is found, and lowered right after HANDLER_DATA is posted.
	 */
	private static boolean IS_ACTIVE = false;
	
	/**
	 * Horn items (type 3) gathered across polls; a chat id already present is not added again, so
	 * the list size is the badge count.
	 */
	private ArrayList<ChatModel> hornList = new ArrayList<ChatModel>();
	
	private ArrayList<ChatModel> giftList = new ArrayList<ChatModel>();
	
	/**
	 * HANDLER_EMOJ is read by emojHandler. activeHandler acts on CLEAR_HORN, CLEAR_GIFT,
	 * HANDLER_DATA and TRY_AGAIN.
	 */
	public static final int HANDLER_EMOJ = 1;

	public static final int HANDLER_HORN = 3;

	public static final int HANDLER_GIFT = 4;

	public static final int CLEAR_HORN = 5;

	public static final int CLEAR_GIFT = 6;
	
	public static final int TRY_AGAIN = 7;
	
	public static final int HANDLER_DATA = 8;
    
    /**特效动画容器*/
	private RelativeLayout snowRelative;
	
	/**
	 * Shows the online user count; it starts at "1" and is rewritten on every parsed poll.
	 */
	private TextView numTxt;

	/**
	 * Poll timer; replaced on each schedulePollMessage(false) and set to null when polling stops.
	 */
	private Timer timer;

	/**
	 * Raw text of the last poll response that was processed, also saved in preferences under the
	 * chat request path. A response identical to it is dropped before parsing.
	 */
	private String localChatResponse;
	
	/**
	 * Shared queue for polls, effect list requests and effect image loads.
	 */
	private RequestQueue mQueue;
	
	private InputMethodManager inputManager;
	
	/**
	 * Float step for local keys; multiplied by send_count it gives the offset above the newest
	 * server key.
	 */
	private float send_id_ = 0.00001f;
	
	/**
	 * Pager pages: a blank view, one grid per emoji list, then another blank view. pointViews has
	 * one dot per page.
	 */
	private ArrayList<View> pageViews;
	private ArrayList<ImageView> pointViews;
	private ViewPager emojViewPager;
	private LinearLayout layout_point;
	/**
	 * Index into faceAdapters of the visible grid, equal to the pager position minus one because
	 * page 0 is blank.
	 */
	private int current = 0;
	/**表情*/
	
	private List<List<ChatEmoji>> emojis;
	/**
	 * One adapter per emoji grid, in the same order as the pager's real pages.
	 */
	private List<FaceAdapter> faceAdapters;
	/**表情数据*/
	
	private TreeMap<Double, String> send_id_list = new TreeMap<Double, String>();
	
    /**send_id_list保存本地已发送、尚未与服务端消息配对的消息内容，
         *轮询到内容相同的消息时，移除send_id_list和models中对应的本地消息**/
         
         private int TEXT_MAX_LENGTH = 1024;
         /**设置输入框最大字符数*/
         
         public ChatView(KNPlatformDashboardActivity activity, Handler handler) {
        	 // Reads the activity's size and scale first because text_lm and all later layout
        	 // values depend on them. initModels then starts polling at once with a zero delay,
        	 // and EmojTask loads emoji data in the background.
        	 this.activity = activity;
        	 this.handler = handler;
        	 this.isLandscape = activity.isLandscape();
        	 this.width_ = activity.getContentWidth();
        	 this.height_ = activity.getContentHeight();
        	 this.scale_w = activity.getWidthScale();
        	 this.scale_h = activity.getHeightScale();
        	 this.inputManager = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE); 
        	 this.chatStorage = new ChatDBStorage(activity, VariableManager.getInstance().getUserId());
        	 this.effectStorage = new EffectDBStorage(activity, VariableManager.getInstance().getUserId());
        	 this.text_lm = isLandscape ? (int) (10 * scale_w) : (int) (10 * scale_h);
        	 // Placeholder timer; schedulePollMessage cancels it and installs the one that
        	 // actually polls.
        	 this.timer = new Timer(false);
        	 // The queue is built from the root activity's application context.
        	 mQueue = Volley.getInstance().newRequestQueue(KNPlatform.getInstance().getRootActivity().getApplicationContext());
        	 initModels();
        	 // Records an analytics event for entering the chat.
        	 FirebaseAnalytics.onEvent(activity, "new_enter_kick9_chat", null);
        	 new EmojTask().execute();
         }
         
         /**
          * Returns null until createView has run.
          */
         public RelativeLayout getFrameBound(){
        	 return frameBound;
         }
         
         /**
          * The chat views are added before the effect overlay, so the overlay is the last child
          * and draws over the list.
          */
         public void createView() {
        	 frameBound = new RelativeLayout(activity);
        	 LayoutParams frameBoundParams = new LayoutParams(
        			 width_, LayoutParams.MATCH_PARENT);
        	 frameBound.setLayoutParams(frameBoundParams);
        	 buildChatView();
        	 builSnowView();
         }
         
		/**
		 * The overlay is aligned to the top: 595 * scale_h tall in landscape and list_h tall in
		 * portrait. startSpecialEffect sizes each effect view the same way.
		 */
		private void builSnowView() {
			snowRelative = new RelativeLayout(activity);
			LayoutParams snowParams = new LayoutParams(width_,
					isLandscape ? (int) (595 * scale_h) : list_h);
			snowParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			snowRelative.setLayoutParams(snowParams);
			frameBound.addView(snowRelative);
		}

		/**
		 * loadCache runs first so models exists before the poll timer, which starts with zero
		 * delay, reads models.lastKey().
		 */
		private void initModels() {
			loadCache();
			schedulePollMessage(false);
			loadEffectCache();
		}

		private List<EffectModel> effectList;
		private String effectTime;

		/**
		 * Fills effectList from the database, starts an image load for every effect URL so the
		 * bitmaps are in the shared LRU cache before any effect plays, then asks the server for
		 * effects changed since the stored time.
		 */
		private void loadEffectCache() {
			effectList = new ArrayList<EffectModel>();
			effectList.clear();
			
			if(null != effectStorage.getValues()){
				// 获取全部特效的数据，然后获取所有特效的图片，全部缓存到图片缓存中。
				effectList.addAll(effectStorage.getValues());
				for(final EffectModel model : effectList){
					if (!TextUtils.isEmpty(model.getUrl())) {
						// Each effect gets its own ImageLoader, but all of them write into the
						// LruImageCache singleton, keyed by the effect URL.
						ImageLoader mImageLoader = new ImageLoader(mQueue, LruImageCache.getInstance());
						// The second parameter is the ImageListener which will be called on success and error.
						mImageLoader.get(model.getUrl(), new ImageLoader.ImageListener() {
							@Override  
							public void onErrorResponse(VolleyError error) {
								KLog.e(TAG, "effect img load error");  
							}  
							@Override  
							public void onResponse(ImageLoader.ImageContainer response, boolean arg1) { 
								// Volley's ImageListener can be called at once with a null bitmap
								// before the network result arrives, so only a real bitmap with a
								// non-zero size is cached.
								if (response.getBitmap() != null  
										&& response.getBitmap().getWidth() != 0  
										&& response.getBitmap().getHeight() != 0) {
									LruImageCache.getInstance().putBitmap(model.getUrl(), response.getBitmap());
								}  
							}  
						});  
					}
				}
			}else{
				KLog.d(TAG, "db null");
			}
			//第一次加载的时间为0，获取所有的特效信息。
			effectTime = PreferenceUtils.loadString(activity, new EffectRequestModel().getPath(), "");
			// An empty value means nothing has been pulled yet, so timestamp 0 requests the whole
			// effect list.
			if("".equals(effectTime) || (TextUtils.isEmpty(effectTime))){
				pullEffectMessage(0);
			}else{
				// pullEffectMessage stores System.currentTimeMillis() as a decimal string, which
				// parses back here to the same long.
				long time = Long.parseLong(effectTime);
				pullEffectMessage(time);
			}
			
		}

		/**
		 * Loads the newest page of up to 20 stored messages (key -1) and the last raw poll
		 * response.
		 */
		private void loadCache() {
			// Kept so that the first poll after a restart is skipped when the server sends back
			// exactly the response already processed.
			localChatResponse = PreferenceUtils.loadString(activity, new ChatRequestModel().getPath(), "");
			KLog.d(TAG, "local:" + localChatResponse);
			serverModels = chatStorage.getValues(-1, 20);
			if (serverModels == null) {
				serverModels = new TreeMap<Double, ChatModel>();
			}else{
				// Both fields now refer to one TreeMap, so later puts into either map are seen by
				// both.
				models = serverModels;
			}
			// With an empty database, serverModels and models end up as two separate empty maps.
			if(models == null){
				models = new TreeMap<Double, ChatModel>();
				
			}
		}

		/**
		 * Works out every size of the main screen, builds the bottom panel and then the list (in
		 * that order), and adds the horn and gift buttons with their badges and pulse animations.
		 */
		@SuppressLint({ "NewApi", "ResourceAsColor" })
		public void buildChatView() {
			
            // The activity's back button is shown here and, further down, sends the user back to
            // the community view.
            activity.getBackView().setVisibility(View.VISIBLE);
            
			panel_w = width_;
			// Both branches use 94 * scale_h, so the panel height does not depend on orientation.
			panel_h = isLandscape ? (int) (94 * scale_h) : (int) (94 * scale_h);
			
			button_w = isLandscape ? (int) (60 * scale_w) : (int) (60 * scale_h);
			button_h = isLandscape ? (int) (20 * scale_w) : (int) (20 * scale_h);
			
			line_w = width_;
			line_h = isLandscape ? (int) (2 * scale_h) : (int) (2 * scale_w);
			image_w = isLandscape ? (int) (35 * scale_w) : (int) (35 * scale_h);
			image_h = image_w;
			text_tm = isLandscape ? (int) (10 * scale_w) : (int) (10 * scale_h);
			text_lm = text_tm;
			// Example with width 720, all scales 1 and text_lm 10: 720 - 50 - 60 - 35 = 575.
			text_w = panel_w - text_lm * 5 - button_w - image_w;
			text_h = panel_h;
			list_w = width_;
			// The list gets what is left after the send panel and a 52 * scale_h strip. Example:
			// height 1200 with scale_h 1 gives 1200 - 94 - 52 = 1054.
			list_h = height_
					- panel_h
					- (int) (52 * scale_h);
			// Horn and gift buttons are squares; their badges are smaller squares aligned to each
			// button's top-right corner.
			int gift_w = isLandscape ? (int) (60 * scale_h)
					: (int) (60 * scale_w);
			int gift_h = gift_w;
			int badge_w = isLandscape ? (int) (20 * scale_w)
					: (int) (20 * scale_h);
			int badge_h = badge_w;

			chatView = new RelativeLayout(activity);
			LayoutParams chatParams = new LayoutParams(
					width_, android.widget.RelativeLayout.LayoutParams.MATCH_PARENT);
			chatParams.topMargin = 0;
			chatParams.leftMargin = 0;
			
			// faceLayout must run first: listLayout places the divider ABOVE facerelativelayout's
			// id, so that view has to exist already.
			faceLayout();
			listLayout();
			
			frameBound.addView(chatView, chatParams);
			
			activity.getBackView().setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					activity.setToCommunityView();
				}
			});
			
			// Horn button: 100 * scale_w from the right edge. The gift button is 20 * scale_w from
			// it, so the two sit side by side at the top right.
			hornLayout = new RelativeLayout(activity);
			LayoutParams hornParams = new LayoutParams(gift_w, gift_h);
			hornParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			hornParams.rightMargin = isLandscape ? (int) (100 * scale_w) : (int) (100 * scale_w);
			hornParams.topMargin = isLandscape ? (int) (10 * scale_h) : (int) (5 * scale_w);
			hornLayout.setBackgroundResource(KNPlatformResource.getInstance()
					.getDrawableResourceId(activity, "new_dashboard_chat_horn"));
			hornLayout.setLayoutParams(hornParams);
			hornActivityLayout = new RelativeLayout(activity);
			LayoutParams hornActivityParams = new LayoutParams(badge_w,
					badge_h);
			hornActivityParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			hornActivityLayout.setLayoutParams(hornActivityParams);
			hornLayout.addView(hornActivityLayout);
			giftLayout = new RelativeLayout(activity);
			LayoutParams giftParams = new LayoutParams(gift_w, gift_h);
			giftParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			giftParams.rightMargin = isLandscape ? (int) (20 * scale_w) : (int) (20 * scale_w);
			giftParams.topMargin = isLandscape ? (int) (10 * scale_h)
					: (int) (5 * scale_w);
			giftLayout.setBackgroundResource(KNPlatformResource.getInstance()
					.getDrawableResourceId(activity, "new_dashboard_chat_gift"));
			giftLayout.setLayoutParams(giftParams);
			giftActivityLayout = new RelativeLayout(activity);
			LayoutParams giftActivityParams = new LayoutParams(badge_w,
					badge_h);
			giftActivityParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			giftActivityLayout.setLayoutParams(giftActivityParams);
			giftLayout.addView(giftActivityLayout);
			
			// anim1/anim2 pulse the gift button and anim3/anim4 the horn button. They are only
			// started from activeHandler's HANDLER_DATA case.
			anim1 = ObjectAnimator.ofFloat(giftLayout, "scaleX", 1f,
					1.1f, 1f);
			anim1.setRepeatCount(ObjectAnimator.INFINITE);
			anim2 = ObjectAnimator.ofFloat(giftLayout, "scaleY", 1f,
					1.1f, 1f);
			anim2.setRepeatCount(ObjectAnimator.INFINITE);
			anim3 = ObjectAnimator.ofFloat(hornLayout, "scaleX", 1f,
					1.1f, 1f);
			anim3.setRepeatCount(ObjectAnimator.INFINITE);
			anim4 = ObjectAnimator.ofFloat(hornLayout, "scaleY", 1f,
					1.1f, 1f);
			anim4.setRepeatCount(ObjectAnimator.INFINITE);
			
			frameBound.addView(hornLayout);
			frameBound.addView(giftLayout);
			
			// Both buttons stay hidden until a poll brings at least one item of their type.
			hornLayout.setVisibility(View.INVISIBLE);
			giftLayout.setVisibility(View.INVISIBLE);
			
			// A tap clears the badge, stops the pulse and opens a list over the gathered horn
			// items. A later HANDLER_DATA rebuilds the animation set and shows a badge again.
			hornLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					hornActivityLayout.setBackgroundColor(0);
					clearHornAnimation();
					ActiveListView active = new ActiveListView(activity, hornList);
					active.createView();
				}
			});
			
			giftLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					giftActivityLayout.setBackgroundColor(0);
					clearGiftAnimation();
					ActiveListView active = new ActiveListView(activity, giftList);
					active.createView();
				}
			});
			
			// Sets are prepared here but not started; starting waits for data.
			initGiftAnimatorSet();
			initHornAnimatorSet();
			
		}
		
		/**
		 * Plays the two scale animators together with a 500 ms duration. The set is returned so
		 * activeHandler can rebuild it after clearGiftAnimation has set the field to null; the
		 * same animators are reused each time.
		 */
		private AnimatorSet initGiftAnimatorSet(){
			giftSet = new AnimatorSet();
			giftSet.play(anim1).with(anim2);
			giftSet.setDuration(500);
			return giftSet;
		}
		
		private AnimatorSet initHornAnimatorSet(){
			hornSet = new AnimatorSet();
			hornSet.play(anim3).with(anim4);
			hornSet.setDuration(500);
			return hornSet;
		}
		
		/**
		 * Pauses first where pause exists (API 19 and up), then cancels, and nulls the field. A
		 * null field is what makes HANDLER_DATA build a fresh set next time.
		 */
		@SuppressLint("NewApi")
		private void clearGiftAnimation(){
			if(giftSet != null){
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					giftSet.pause();
				}
				giftSet.cancel();
				giftSet = null;
			}
		}
		
		@SuppressLint("NewApi")
		private void clearHornAnimation(){
			if(hornSet != null){
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					hornSet.pause();
				}
				hornSet.cancel();
				hornSet = null;
			}
		}
		

		/**
		 * Stacks the chat area from the bottom: the divider line sits above the input container,
		 * and both the list and the online counter sit above the line. Also wires pull-to-refresh
		 * and the tap that closes the emoji panel.
		 */
		private void listLayout(){
			line = new View(activity);
			line.setId(0xEFF);
			line.setBackgroundResource(KNPlatformResource.getInstance()
					.getDrawableResourceId(activity,
							"new_k9_dashboard_home_title_line"));
			lineParams = new LayoutParams(line_w, line_h);
			lineParams.addRule(RelativeLayout.ABOVE,
					facerelativelayout.getId());

			// When Channel.dashboardIsHide is true the list is 40 * scale_h shorter in both
			// orientations, matching the send panel's top margin set in faceLayout.
			if (Channel.dashboardIsHide(activity)) {
				if (!isLandscape) {
					this.listParams = new LayoutParams(
							list_w, list_h - (int) (40 * scale_h));
				} else {
					this.listParams = new LayoutParams(
							list_w, list_h - (int) (40 * scale_h));
				}
			} else {
				this.listParams = new LayoutParams(
						list_w, list_h);
			}
			
			this.listParams.topMargin = isLandscape ? (int) (70 * scale_h) : (int) (70 * scale_w);
			listParams.leftMargin = 0;
			listParams.bottomMargin = isLandscape ? (int) (10 * scale_h) : (int) (10 * scale_w);
			// The list is laid out above the divider, so its height change moves the list and not
			// the panel.
			listParams.addRule(RelativeLayout.ABOVE, line.getId());

			listView = new ChatListView(activity);
			// Pull-to-refresh first reads the next older page from the database. Only when the
			// database has nothing older does it ask the server for history before the oldest key,
			// and in that case the poll callback refreshes the list and ends the refresh.
			listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
				@Override
				public void onRefresh(
						PullToRefreshBase<ListView> refreshView) {
					
					TreeMap<Double, ChatModel> models_ = null;
					
					if(serverModels != null && serverModels.keySet().size() != 0){
						
						// A TreeMap's key set is ascending, so index 0 is the oldest loaded
						// message.
						double key0 = (Double)serverModels.keySet().toArray()[0];
						
						// The double key is truncated to int for the database query.
						models_ = chatStorage.getValues((int)key0, 20);
					}else{
						models_ = chatStorage.getValues(-1, 20);
					}
					
					// Older rows go into both maps; when they are the same object the second put
					// changes nothing further.
					if(models_ != null && models_.size() != 0){
						serverModels.putAll(models_);
						models.putAll(models_);
					}else if(models != null && models.size() != 0){
							
						// Passing the oldest server key with isPulltoRefresh true makes
						// pollMessage request history before that id.
						if(serverModels != null && serverModels.size() > 0){
							
							double id = serverModels.firstKey();
							
							pollMessage(true, id);
							
						}else{
							
							pollMessage(true, 0.0f);
							
						}
						// Returning here leaves the list update and onRefreshComplete to the
						// poll's response or error callback.
						return;
					}
					/**本地数据库取到数据或当前没有消息时，不走轮询直接刷新*/
					mAdapter.notifyDataSetChanged();
					// Posted so the jump to the top runs after the list has taken in the new data,
					// showing the older messages just loaded.
					mListView.post(new Runnable() {
						@Override
						public void run() {
							mListView.setSelection(0);
						}
					});
					listView.onRefreshComplete();
				}
			});
			
			// The inner ListView does the scrolling and selection; the pull-to-refresh wrapper
			// only hosts it.
			mListView = listView.getRefreshableView();
			AbsListView.LayoutParams headerParams = new AbsListView.LayoutParams(
					width_, (int) (10 * scale_h));
		    RelativeLayout headerView = new RelativeLayout(activity);
			headerView.setLayoutParams(headerParams);
			// Transparent dividers still leave a 20 * scale_h gap between messages.
			mListView.setDivider(new ColorDrawable(0x00000000));
			mListView.setDividerHeight((int) (20 * scale_h));
            // The adapter receives models and both handlers. Every change to models below is
            // followed by notifyDataSetChanged.
            mAdapter = new ChatViewAdapter(activity, models, handler, activeHandler);
			mListView.setAdapter(mAdapter);
			mListView.setSelector(new ColorDrawable(0x00000000));
			// Starts scrolled to the newest message.
			mListView.setSelection(mAdapter.getCount() - 1);
			
			// Touching the list while the emoji panel is open hides the panel and gives the list
			// back its normal height. Returning false lets the list still scroll with the same
			// touch.
			mListView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(emojChoose.getVisibility() == View.VISIBLE){
						emojChoose.setVisibility(View.GONE);
						if (Channel.dashboardIsHide(activity)) {
							if (!isLandscape) {
								listParams.height = list_h
										- (int) (40 * scale_h);
							} else {
								listParams.height = list_h
										- (int) (40 * scale_h);
							}
						} else {
							listParams.height = list_h;
						}
						// Views are removed and re-added so the changed listParams height takes
						// effect; the same rebuild sequence is repeated wherever a height changes.
						chatView.removeAllViews();
						sendPanel.removeAllViews();
						sendPanel.addView(textField, textParams);
						sendPanel.addView(sendButton, buttonParams);
						sendPanel.addView(imageButton, imageParams);
						facerelativelayout.removeAllViews();
						facerelativelayout.addView(sendPanel, sendPanelParams);
						facerelativelayout.addView(emojChoose,emojParams);
						chatView.addView(listView, listParams);
						chatView.addView(line, lineParams);
						chatView.addView(onlineLayout);
						chatView.addView(facerelativelayout, facerelativelayoutParams);
					}
					return false;
				}
				
			});

			// Online counter, right-aligned just above the divider; the label sits left of the
			// number.
			onlineLayout = new RelativeLayout(activity);
			LayoutParams containerParams = new LayoutParams(android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT,
					android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
			containerParams.bottomMargin = isLandscape ? (int) (10 * scale_h) : (int) (10 * scale_w);
			containerParams.rightMargin = isLandscape ? (int) (5 * scale_h) : (int) (5 * scale_w);
			containerParams.addRule(RelativeLayout.ABOVE, line.getId());
			containerParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			
			numTxt = new TextView(activity);
			// numTxt needs an id so onlineTxt can be placed LEFT_OF it.
			numTxt.setId(0x18d0);
			numTxt.setTextColor(UIUtils.CHAT_ROOM_ONLINE_COLOR);
			numTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, isLandscape ? UIUtils.NEW_TEXT_SIZE_22 * scale_h :
				UIUtils.NEW_TEXT_SIZE_22 * scale_w);
			numTxt.setGravity(Gravity.CENTER);
			numTxt.setText("1");
			LayoutParams numTxtParams = new LayoutParams(android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT,
					android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);

			numTxtParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			
			TextView onlineTxt = new TextView(activity);
			onlineTxt.setTextColor(UIUtils.BG_GRAY_PRESSED);
			onlineTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, isLandscape ? UIUtils.NEW_TEXT_SIZE_22 * scale_h :
				UIUtils.NEW_TEXT_SIZE_22 * scale_w);
			onlineTxt.setGravity(Gravity.CENTER);
			onlineTxt.setText(KNPlatformResource.getInstance().getString(activity,
					"k9_dashboard_chat_online_num"));
			LayoutParams onlineTxtParams = new LayoutParams(android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT,
					android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);

			onlineTxtParams.addRule(RelativeLayout.LEFT_OF, numTxt.getId());
			
			onlineLayout.addView(numTxt, numTxtParams);
			onlineLayout.addView(onlineTxt, onlineTxtParams);
			onlineLayout.setLayoutParams(containerParams);
			
			// The bottom container was added to chatView by faceLayout, so only the line, list and
			// counter are added here.
			chatView.addView(line, lineParams);
			chatView.addView(listView, listParams);
			chatView.addView(onlineLayout);
		}
		
		/**
		 * Builds the bottom container aligned to the parent's bottom. It holds the send panel
		 * (text field, send button, emoji button) and, below it, a hidden emoji panel with a pager
		 * and a row of page dots.
		 */
		private void faceLayout() {
			facerelativelayout = new RelativeLayout(activity);
			facerelativelayout.setId(0xEFE);
			facerelativelayoutParams = new LayoutParams(panel_w,
					LayoutParams.WRAP_CONTENT);
			facerelativelayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

			sendPanelParams = new LayoutParams(panel_w, panel_h);
			// With dashboardIsHide, the panel is pushed down by list_h - 40 * scale_h; otherwise
			// its top margin stays 0.
			if (Channel.dashboardIsHide(activity)) {
				if (!isLandscape) {
					sendPanelParams.topMargin = list_h - (int) (40 * scale_h);
				} else {
					sendPanelParams.topMargin = list_h - (int) (40 * scale_h);
				}
			}
			sendPanelParams.leftMargin = 0;

			sendPanel = new RelativeLayout(activity);
			sendPanel.setId(0x53D);
			
			// Touch areas are the visible sizes plus 15 scaled pixels.
			send_w = button_w + (int) (15 * scale_w);
			send_h = button_h + (int) (15 * scale_w);
			pic_w = image_w + (isLandscape ? (int) (15 * scale_w) : (int)(15 * scale_h));
			pic_h = pic_w;
			// The field takes the width left after six margins, the send area and the emoji area.
			// Example with width 720, scales 1, text_lm 10, send_w 75 and pic_w 50: 720 - 60 - 75
			// - 50 = 535.
			field_w = panel_w - text_lm * 6 - send_w - pic_w;
			field_h = isLandscape ? (int) (60 * scale_h) : (int)(50 * scale_h);
			
			textParams = new LayoutParams(field_w, field_h);
			
			textParams.leftMargin = text_lm * 1;
			textParams.topMargin = isLandscape ? (int) (20 * scale_w) : (int)(20 * scale_h);
			
			// Both branches ask the window to resize when the soft keyboard opens, so the bottom
			// panel stays above it.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				activity.getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			} else {
				activity.getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			}

			textField = new EditText(activity);
			textField.setBackgroundResource(KNPlatformResource.getInstance()
					.getDrawableResourceId(activity,
							"new_k9_dashboard_cstool_message_box"));
			// Multi-line input that wraps instead of scrolling sideways and shows at most 4 lines.
			textField.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
			textField.setSingleLine(false);
            textField.setMaxLines(4);
			textField.setHorizontallyScrolling(false);
			textField.setScrollContainer(true);
			textField.setEllipsize(TextUtils.TruncateAt.END);
			textField.setGravity(Gravity.LEFT
					| Gravity.CENTER_VERTICAL);
			textField.setTextColor(Color.WHITE);
			textField.setIncludeFontPadding(false);
			textField.setTextSize(TypedValue.COMPLEX_UNIT_PX, isLandscape ? (int) (UIUtils.NEW_TEXT_SIZE_24 * scale_h) : 
				(int) (UIUtils.NEW_TEXT_SIZE_24 * scale_w));
			
			// Keeps the panel in step with the field's line count. Each added line takes 32 *
			// scale_h from the list and gives it to the panel and the field; each removed line
			// gives it back. Example: going from 1 to 3 lines shrinks the list by 64 * scale_h.
			textField.addTextChangedListener(new TextWatcher() {

				// Line count at the last resize, starting at 1. Growth stops once it reaches 4,
				// the field's maximum line count.
				int count_ = 1;
				
				@Override
				public void afterTextChanged(Editable arg0) {
					int count = textField.getLineCount();
					if(count > 1 && (count > count_) && (count_ != 4)){
						
						listParams.height = listParams.height - (count - count_) * (int)(32 * scale_h);
						sendPanelParams.height = sendPanelParams.height + (count - count_) * (int)(32 * scale_h);
						textParams.height = textParams.height + (count - count_) * (int)(32 * scale_h);
						
						chatView.removeAllViews();
						sendPanel.removeAllViews();
						sendPanel.addView(textField, textParams);
						sendPanel.addView(sendButton, buttonParams);
						sendPanel.addView(imageButton, imageParams);
						facerelativelayout.removeAllViews();
						facerelativelayout.addView(sendPanel, sendPanelParams);
						facerelativelayout.addView(emojChoose,emojParams);
						chatView.addView(listView, listParams);
						chatView.addView(line, lineParams);
						chatView.addView(facerelativelayout, facerelativelayoutParams);

						count_ = count;
						// Removing and re-adding the field can drop its focus, so it is asked for
						// focus again to keep the keyboard on it.
						textField.requestFocus();
					}else if(count >= 1 && (count < count_)){

						listParams.height = listParams.height + (count_ - count) * (int)(32 * scale_h);
						sendPanelParams.height = sendPanelParams.height - (count_ - count) * (int)(32 * scale_h);
						textParams.height = textParams.height - (count_ - count) * (int)(32 * scale_h);
						
						chatView.removeAllViews();
						sendPanel.removeAllViews();
						sendPanel.addView(textField, textParams);
						sendPanel.addView(sendButton, buttonParams);
						sendPanel.addView(imageButton, imageParams);
						facerelativelayout.removeAllViews();
						facerelativelayout.addView(sendPanel, sendPanelParams);
						facerelativelayout.addView(emojChoose,emojParams);
						chatView.addView(listView, listParams);
						chatView.addView(line, lineParams);
						chatView.addView(facerelativelayout, facerelativelayoutParams);

						count_ = count;
						textField.requestFocus();
						
					}
				}

				@Override
				public void beforeTextChanged(CharSequence arg0, int arg1,
						int arg2, int arg3) {
					
				}

				@Override
				public void onTextChanged(CharSequence s, int arg1, int arg2,
						int arg3) {
					
				}
				
			});

			sendPanel.addView(textField, textParams);

			// Send button at the right edge, centred vertically; the emoji button is placed
			// LEFT_OF it by id.
			buttonParams = new LayoutParams(send_w, send_h);
			buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			buttonParams.rightMargin = (int)(text_lm * 1.5);
			buttonParams.addRule(RelativeLayout.CENTER_VERTICAL);

			sendButton = new RelativeLayout(activity);
			sendButton.setBackgroundColor(0x00000000);
			sendButton.setId(0x14b4);
			
			TextView sendImage = new TextView(activity);
			sendImage.setTextColor(UIUtils.BG_WHITE);
			sendImage.setTextSize(TypedValue.COMPLEX_UNIT_PX, isLandscape ? (int) (UIUtils.NEW_TEXT_SIZE_25 * scale_w) :
				(int) (UIUtils.NEW_TEXT_SIZE_25 * scale_h));
			sendImage.setText(KNPlatformResource.getInstance().getString(activity,
					"k9_profile_chat_send_text"));
			LayoutParams sendImagelayout = new LayoutParams(
					android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT,
					android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
			

			sendImagelayout.addRule(RelativeLayout.CENTER_IN_PARENT);
			
			sendButton.addView(sendImage, sendImagelayout);
			
			sendPanel.addView(sendButton, buttonParams);
			
			imageButton = new RelativeLayout(activity);
			
			imageParams = new LayoutParams(pic_w, pic_h);
			imageParams.rightMargin = (int)(text_lm * 1.5);
			imageParams.topMargin = text_tm;
			imageParams.addRule(RelativeLayout.CENTER_VERTICAL);
			imageParams.addRule(RelativeLayout.LEFT_OF, sendButton.getId());
			
			ImageView emojImage = new ImageView(activity);
			emojImage.setBackgroundResource(KNPlatformResource
					.getInstance().getDrawableResourceId(activity,
							"new_k9_dashboard_chat_emotion"));
			
			
			LayoutParams emojImagelayout = new LayoutParams(
					image_w, image_h);
			
			emojImagelayout.addRule(RelativeLayout.CENTER_IN_PARENT);
			
			imageButton.addView(emojImage, emojImagelayout);
			
			sendPanel.addView(imageButton, imageParams);
			// Empty or whitespace-only text shows the empty-text toast. Text of TEXT_MAX_LENGTH
			// characters or more shows the too-long toast. Anything else is sent as typed,
			// untrimmed.
			sendButton.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					String text = textField.getText().toString();
					KLog.e("hhahah", "--->"+text);
					
					  String trimText = text.trim();
					 
					  if (text.length()!=0 && !TextUtils.isEmpty(trimText)) {
						   if (text.length() >= TEXT_MAX_LENGTH) {
						    Toast.makeText(activity,KNPlatformResource.getInstance().getString(activity,
							      "k9_profile_chat_too_long_text"), Toast.LENGTH_LONG).show();
						   }else{
							text = textField.getText().toString();
							sendText(text);
						   }
						   
					  }else{
						   Toast.makeText(activity,KNPlatformResource.getInstance().getString(activity,
							     "k9_profile_chat_empty_text"), Toast.LENGTH_LONG).show();
					  }
				}
				
			});
			

			/**
			 * emotion list
			 * */
			emojChoose = new RelativeLayout(activity);
			// Starts hidden, below the send panel: 195 * scale_h tall in landscape and 220 *
			// scale_h in portrait. That height is what the list gives up while the panel is open.
			emojChoose.setVisibility(View.GONE);
			emojChoose.setBackgroundColor(0x00000000);
			emojParams = new LayoutParams(
					LayoutParams.MATCH_PARENT, isLandscape ? (int) (195 * scale_h) : (int) (220 * scale_h));
			emojParams.addRule(RelativeLayout.BELOW, sendPanel.getId());
			emojViewPager = new ViewPager(activity);
			emojViewPager.setId(0x18b3);
			emojViewPager.setBackgroundColor(0x00000000);
			AbsListView.LayoutParams emojViewPagerParams = new AbsListView.LayoutParams(
					android.widget.RelativeLayout.LayoutParams.MATCH_PARENT, isLandscape ? (int) (160 * scale_h) :
					(int)(160 * scale_w));
			emojChoose.addView(emojViewPager, emojViewPagerParams);

			// Row of page dots, centred horizontally; Init_Point fills it once the emoji data is
			// loaded.
			layout_point = new LinearLayout(activity);
			layout_point.setBackgroundColor(0x00000000);
			layout_point.setGravity(Gravity.CENTER_HORIZONTAL);
			LayoutParams iv_imageParams = new LayoutParams(width_, (int)(15 * scale_w));

			iv_imageParams.addRule(RelativeLayout.BELOW, emojViewPager.getId());
			iv_imageParams.topMargin = (int)(8 * scale_w);
			
			// Toggles the emoji panel and resizes the list to match, rebuilding the views each
			// time so the new heights apply.
			imageButton.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View arg0) {
					if(emojChoose.getVisibility() == View.VISIBLE){
							
							// On close the list returns to its normal height, including the
							// dashboardIsHide reduction.
							emojChoose.setVisibility(View.GONE);
							if (Channel.dashboardIsHide(activity)) {
								if (!isLandscape) {
									listParams.height = list_h
											- (int) (40 * scale_h);
								} else {
									listParams.height = list_h
											- (int) (40 * scale_h);
								}
							} else {
								listParams.height = list_h;
							}
							
							chatView.removeAllViews();
							sendPanel.removeAllViews();
							sendPanel.addView(textField, textParams);
							sendPanel.addView(sendButton, buttonParams);
							sendPanel.addView(imageButton, imageParams);
							facerelativelayout.removeAllViews();
							facerelativelayout.addView(sendPanel, sendPanelParams);
							facerelativelayout.addView(emojChoose,emojParams);
							chatView.addView(facerelativelayout, facerelativelayoutParams);
							chatView.addView(line, lineParams);
							chatView.addView(listView, listParams);
							chatView.addView(onlineLayout);
							
							
					}else{
						emojChoose.setVisibility(View.VISIBLE);
						
						// With the emoji panel shown, the list gives up exactly the panel height.
						// The global layout listener scrolls to the bottom once, after the next
						// layout, and then removes itself.
						listParams.height = list_h
								- emojParams.height;
						
						chatView.removeAllViews();
						sendPanel.removeAllViews();
						sendPanel.addView(textField, textParams);
						sendPanel.addView(sendButton, buttonParams);
						sendPanel.addView(imageButton, imageParams);
						facerelativelayout.removeAllViews();
						facerelativelayout.addView(sendPanel, sendPanelParams);
						facerelativelayout.addView(emojChoose,emojParams);
						chatView.addView(facerelativelayout, facerelativelayoutParams);
						chatView.addView(line, lineParams);
						chatView.addView(listView, listParams);
						chatView.addView(onlineLayout);
						
						mListView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
							@Override
							public void onGlobalLayout() {
								mListView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
								mListView.setSelection(mAdapter.getCount() - 1);
							}
						});
					}

				}
				
			});

			// The dot row goes below the pager; then the send panel and the emoji panel fill the
			// container, which is attached to chatView.
			emojChoose.addView(layout_point, iv_imageParams);
			facerelativelayout.addView(sendPanel, sendPanelParams);
			facerelativelayout.addView(emojChoose,emojParams);
			chatView.addView(facerelativelayout, facerelativelayoutParams);
			
		}
		
		
		/**
		 * Builds the pager pages: a blank page, one 7-column grid per emoji list, and a closing
		 * blank page. With 3 emoji lists the pager has 5 pages, and positions 1 to 3 hold the
		 * grids.
		 */
		private void Init_viewPager(){
			
			emojis = FaceConversionUtil.getInstace().emojiLists;
			pageViews = new ArrayList<View>();
			View nullView1 = new View(activity);
			nullView1.setBackgroundColor(0x00000000);
			pageViews.add(nullView1);
			faceAdapters = new ArrayList<FaceAdapter>();

			for (int i = 0; i < emojis.size(); i++) {
				GridView view = new GridView(activity);
				FaceAdapter adapter = new FaceAdapter(activity,emojis.get(i), isLandscape ? scale_h : scale_w);
				view.setAdapter(adapter);
				faceAdapters.add(adapter);
				view.setOnItemClickListener(new AdapterView.OnItemClickListener(){
					private int location;
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// current selects the adapter of the grid on screen, because the grid's
						// own position is relative to that grid.
						ChatEmoji ee = (ChatEmoji) ((FaceAdapter) faceAdapters.get(
								current)).getItem(position);
 
						// The delete icon removes text before the cursor. A whole bracketed code
						// goes at once only when the cursor is right after a "]" that ends the
						// text. Example: "hi[smile]" with the cursor at 9 deletes from index 2 to
						// 9, leaving "hi". Any other case deletes one character.
						if (ee.getId() == KNPlatformResource.getInstance()
								.getDrawableResourceId(activity, "new_k9_face_del_icon")) {
							int selection = textField.getSelectionStart();
							String text = textField.getText().toString();
							
							if (selection > 0) {

								String text2 = text.substring(selection - 1);
								
								if ("]".equals(text2)) {
									
									int start = text.lastIndexOf("[");
									int end = selection;
									
									textField.getText().delete(start, end);
									return;
								}else{
									textField.getText().delete(selection-1, selection);
								}
							}
						}
						
						// Inserts the emoji code at the cursor. Appending a SpannableString to a
						// StringBuilder keeps only its characters, so the whole text is turned
						// back into spans before being set. Example: "abc" with the cursor at 2
						// and a 3-character code puts the cursor at 5.
						if (!TextUtils.isEmpty(ee.getCharacter())) {
							this.location = textField.getSelectionStart(); 
							SpannableString spannableString = FaceConversionUtil
							.getInstace().addFace(activity, ee.getId(), ee.getCharacter(), isLandscape ? scale_h : scale_w);
							String text = textField.getText().toString();
							String text1 = text.substring(0, this.location);
							String text2 = text.substring(this.location, text.length());
							String text_ = new StringBuilder(text1).append(spannableString).append(text2).toString();
							SpannableString spannable = FaceConversionUtil.getInstace().getEdittextString(activity, Uri.decode(text_), isLandscape ? scale_h : scale_w);
								textField.setText(spannable);
								textField.setSelection(this.location + ee.getCharacter().length());
						}
						
					}
				});
				
				// Seven columns of equal width with transparent backgrounds; each grid is 160
				// scaled pixels tall, like the pager.
				view.setNumColumns(7);
				view.setBackgroundColor(0x00000000);
				view.setHorizontalSpacing(1);
				view.setVerticalSpacing(1);
				view.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
				view.setCacheColorHint(0x00000000);
				view.setPadding((int)(5 * scale_w), 0, (int)(5 * scale_w), 0);
				view.setSelector(new ColorDrawable(0x00000000));
				view.setLayoutParams(new AbsListView.LayoutParams(width_, isLandscape ? (int)(160 * scale_h) : (int)(160 * scale_w)));
				view.setGravity(Gravity.CENTER);
				
				pageViews.add(view);
			}
			
			View nullView2 = new View(activity);
			nullView2.setBackgroundColor(0x00000000);
			pageViews.add(nullView2);
		}
		
		/**
		 * Handler that EmojTask passes on to the emoji loader. HANDLER_EMOJ builds the pages, then
		 * the dots, then the pager adapter; that order matters because Init_Point counts pageViews
		 * and Init_Data's listener indexes pointViews.
		 */
		public Handler emojHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case HANDLER_EMOJ:
					Init_viewPager();
					Init_Point();
					Init_Data();
					break;
				}
			}
		};
		
		/**
		 * Requests effects changed since time, using the stored user id and token. error 0
		 * replaces each returned effect in the database by kid, loads its image into the cache,
		 * stores the current time and reloads effectList from the database. error 1 only stores
		 * the time and reloads. error 2 to 19 reloads without touching the time.
		 */
		private void pullEffectMessage(long time){
			final EffectRequestModel model = new EffectRequestModel();
			model.setBasicParams();
			String uid = PreferenceUtils.loadString(activity,
					"user_id", "");
			String token = PreferenceUtils.loadString(activity,
					"login_token", "");
			model.setUid(uid);
			model.setToken(token);
			model.setTimestamp(time);
			KLog.d(TAG, "effect===" + model.toUrl());
			Response.ErrorListener errorListener = new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					KLog.d(TAG, "effect update error");
				}
			};
			Map<String, String> params = new TreeMap<String, String>();
			
			CustomVolleyRequest request = new CustomVolleyRequest(
					model.toUrl(), params, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							KLog.d(TAG, "effect response=====" + response.toString());
							// optInt gives 0 when the key is missing, so the has("error") check
							// keeps a response without that field from counting as success.
							int error = response.optInt("error");
							if (response.has("error")){
								if(error == 0){
									List<EffectModel> parsed = parseEffectJson(response);
									// A missing or malformed data array yields null or an empty
									// list, and the stored time is then left as it was.
									if (parsed == null || parsed.size() == 0) {
										return;
									}
									effectList = parsed;
									for(int i = 0; i < effectList.size(); i++){
										// Deleting before saving keeps a single row per kid when
										// the server sends an updated effect.
										if(effectStorage.qurryOne(effectList.get(i).getKid()) > 0){
											effectStorage.delete(effectList.get(i).getKid());
										}
										effectStorage.save(effectList.get(i));
										final String url = effectList.get(i).getUrl();
										if (!TextUtils.isEmpty(url)) {
											ImageLoader mImageLoader = new ImageLoader(mQueue, LruImageCache.getInstance());
											// The second parameter is the ImageListener which will be called on success and error.
											mImageLoader.get(url, new ImageLoader.ImageListener() {
												@Override  
												public void onErrorResponse(VolleyError error) {
												}  
												@Override  
												public void onResponse(ImageLoader.ImageContainer response, boolean arg1) { 
													if (response.getBitmap() != null  
															&& response.getBitmap().getWidth() != 0  
															&& response.getBitmap().getHeight() != 0) {
														LruImageCache.getInstance().putBitmap(url, response.getBitmap());
													}  
												}  
											});  
										}
									}
									// Stored only after every returned effect is saved, so the
									// next pull asks only for changes after this moment.
									long time = System.currentTimeMillis();
									PreferenceUtils.saveString(activity, new EffectRequestModel().getPath(), time+"");
									effectList = new ArrayList<EffectModel>();
									if(null != effectStorage.getValues()){
										effectList.addAll(effectStorage.getValues());
									}
								} else if(error == 1){
									long time = System.currentTimeMillis();
									PreferenceUtils.saveString(activity, new EffectRequestModel().getPath(), time+"");
									effectList.clear();
									if(null != effectStorage.getValues()){
										effectList.addAll(effectStorage.getValues());
									}
								}else if(error > 1 && error < 20){
									effectList.clear();
									if(null != effectStorage.getValues()){
										effectList.addAll(effectStorage.getValues());
									}
								}
							}
						}

					}, errorListener);
			mQueue.add(request);
		}
		
		/**
		 * poll message
		 * */

		public void pollMessage(final boolean isPulltoRefresh, double id) {
			// A regular poll asks for messages after id, with 0 meaning none are known. A
			// pull-to-refresh asks for history before id, and an id of 0 ends the call before any
			// request. The response is deduplicated, parsed, matched against pending local sends,
			// merged, scanned for effect keywords, shown, and saved.
			ChatRequestModel model = new ChatRequestModel();
			model.setBasicParams();
			String uid = PreferenceUtils.loadString(activity,
					"user_id", "");
			String token = PreferenceUtils.loadString(activity,
					"login_token", "");
			model.setUid(uid);
			model.setToken(token);
			
			if (isPulltoRefresh) {
				model.setHistoryData(1);
				if (id != 0) {
					// Turning the double into text and back gives the same value; the id is sent
					// as a double either way.
					model.setId(Double.parseDouble(new StringBuilder(String
							.valueOf(id)).toString()));
				} else {
					return;
				}
			} else {
				model.setHistoryData(0);
				model.setId(id);
			}
			//每次最多拉取20条消息
			model.setLimit(20);
			KLog.d(TAG, model.toUrl());
			// The queue made in the constructor is reused by every poll and by the effect image
			// loads in pullEffectMessage.
			Response.ErrorListener errorListener = new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					listView.onRefreshComplete();
					error.printStackTrace();
				}
			};
			Map<String, String> params = new TreeMap<String, String>();
			CustomVolleyRequest request = new CustomVolleyRequest(
					model.toUrl(), params, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(final JSONObject response) {
							KLog.d(TAG, response.toString());
							// Called for every response, not only for refreshes, so a pull
							// indicator never stays spinning after an answer.
							listView.onRefreshComplete();
							// A response identical to the last processed one, including the one
							// saved before a restart, is ignored in full: no parse, no merge, no
							// save.
							if (localChatResponse.equals(response
									.toString())) {
								return;
							}

							if (response.has("error")) {
								int error = response.optInt("error");
								// Both 0 and 2 are treated as carrying messages.
								if (error == 0 || error == 2) {
									// This local map shadows the field of the same name;
									// ChatView.this.models is the displayed map.
									final TreeMap<Double, ChatModel> models = parsePollMessage(response);
									if (models == null || models.size() == 0) {
										return;
									}
									
									// Every polled message is compared by text with every pending
									// local send, and a match removes that pending entry from
									// send_id_list and from the displayed map. Example: pending
									// key 120.00001 with "hi" and a polled id 121 with "hi" leave
									// only 121 showing. A polled message from any sender can
									// match.
									final Iterator<Double> modelsIt = models.keySet().iterator();
									
									try {
										synchronized(modelsIt){
											while(modelsIt.hasNext()){
											double keyIt = modelsIt.next();
											/**此时获取的是刚从服务端拉下来的一条数据*/
											String text = models.get(keyIt).getText();
											/**此时获取到的是刚从服务端拉下来一条数据的消息内容*/
											
											final Iterator<Double> it = send_id_list.keySet().iterator();
											
											synchronized(it){
												
												while(it.hasNext()){
												double  key = it.next();
												/**send_id_list的key是唯一的，models和serverModels的key是递增的*/
												String value = send_id_list.get(key);
												/**此时是获取到该send_id_list的消息内容*/
												if (text.equals(value)) {
												/**消息内容一致，消息即配对成功*/
													it.remove();
															/**移除send_id_list缓存*/
													ChatView.this.models.remove(key);
															/**移除models集合中该本地消息*/
												}
						
											}
									
											}
								
										}
							
										}
								
									} catch (ConcurrentModificationException e) {
										
									}
									
									// The newest server key before the merge; only messages with
									// larger keys are checked for effect keywords, so older or
									// history messages never trigger effects.
									double last_key = 0;
	                             
									if(serverModels != null && serverModels.size() != 0){
										last_key = serverModels.lastKey();
									}
									 
									// Merged after matching so the server copies take the place of
									// the removed local copies.
									serverModels.putAll(models);
									ChatView.this.models.putAll(models);
									
	                             try {
									Iterator<Double> it = serverModels.keySet().iterator();
								
									synchronized(it){
										while(it.hasNext()){
											double keyIt = it.next();
											
											// Each effect whose keyword is found in the new text
											// starts its overlay; several matches in one poll
											// stack several overlays.
											if(keyIt > last_key){
												//只处理新拉取的消息。
												String text = serverModels.get(keyIt).getText();
												
												for(EffectModel model : effectList){
												  
												  if(TextUtils.isEmpty(model.getKeyWord())){
													 KLog.d(TAG, "key null"); 
													 continue;
												  }
												  
												  int num = KeyWordsHelper.matcherSearchTitle(text, model.getKeyWord());
												  
												  if(num > 0){
													 startSpecialEffect(model.getUrl());
												  }
												}
											}
										}
									}
									     } catch (ConcurrentModificationException e) {

									     }
                                       /**当存在新的消息，则播放特效*/
									
									mAdapter.notifyDataSetChanged();
									// Posted so the scroll uses the updated list: the top for
									// history, the bottom for new messages.
									mListView.post(new Runnable() {
										@Override
										public void run() {
											if (isPulltoRefresh) {
												mListView.setSelection(0);
											} else {
												mListView.setSelection(mAdapter
														.getCount() - 1);
											}
										}
									});
									// Saved both in memory and in preferences, so the same answer
									// is skipped now and after a restart.
									PreferenceUtils.saveString(
											activity, new ChatRequestModel().getPath(), response.toString());
									localChatResponse = response
											.toString();
									
									
									// Only the messages from this response are saved. Image
									// messages store their URL in the image column and an empty
									// text, and text messages store the reverse.
									for(double skey : models.keySet()){
										ChatModel tempModel = models.get(skey);
										chatStorage.save(skey,
												tempModel.isImage(),
												tempModel.isImage() ? tempModel.getText() : "",
												tempModel.isImage() ? "": tempModel.getText(),
												tempModel.getMsgType(),
												tempModel.getDate(),
												tempModel.getTitle(),
												tempModel.getImgUrl(),
												tempModel.getUrl(),
												tempModel.getIconUrl(),
												tempModel.getUserName(),
												tempModel.getUid());
									}
								}
							}
						}

					}, errorListener);
			mQueue.add(request);
		}



		/**
		 * Parses a poll response into a map keyed by message id as a double. It also updates the
		 * online count and collects new horn (type 3) and gift (type 4) activities, skipping
		 * duplicates by chat id. Returns null when "data" is missing or empty. This method touches
		 * numTxt, so it must run on the UI thread.
		 */
		public TreeMap<Double, ChatModel> parsePollMessage(JSONObject response) {

			// check current online users number, if not true, set to default "1"
			if (response.has("online_users")) {
				// Stays 1 when the value is not an integer.
				int num = 1;
				try {
					num = response.getInt("online_users");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				numTxt.setText(" " + num);
			} else {
				numTxt.setText(" " + 1);
			}


			JSONArray msgArray = response.optJSONArray("data");
			if (msgArray != null && msgArray.length() != 0) {
				TreeMap<Double, ChatModel> models = new TreeMap<Double, ChatModel>();

				// for each msg, put into ordered msg list
				for (int i = 0; i < msgArray.length(); i++) {

					JSONObject obj = msgArray.optJSONObject(i);
					String pic = obj.optString("pic");

					// A non-empty pic marks an image message, and its URL then becomes the model
					// text.
					boolean is_image = TextUtils.isEmpty(pic) ? false : true;
					String content = obj.optString("content");
					String isSender = obj.optString("is_sender");
					String time = obj.optString("time");
					int id = obj.optInt("id");
					String uid = obj.optString("user_id");
					String ext_info = obj.optString("ext_info");
					String iconUrl = obj.optString("thumb");
					String userName = obj.optString("nick_name");
					int type = obj.optInt("type");
					
					
					// is_sender "1" marks the current user's own message, named "You"; any other
					// value is shown as someone else's.
					boolean isComMsg = isSender.equals("1") ? false : true;

					ChatModel model = new ChatModel();
					model.setChatId(id);
					model.setDate(time);
					model.setImage(is_image);
					model.setMsgType(type);
					model.setName(isComMsg ? "" : "You");
					model.setText(is_image ? pic : content);
					model.setIconUrl(iconUrl);
					model.setUid(uid);
					model.setUserName(userName);
					// Type 1 messages from the server are marked as delivered.
					if(type == 1){
						model.setSendState("success");
					}
					// ext_info is read as an object only when its text is non-empty. If it is not
					// an object, the exception is logged and the message is still added without
					// title, image or URL.
					if(!TextUtils.isEmpty(ext_info)){
						try {
							JSONObject ob = obj.getJSONObject("ext_info");
							String title = ob.optString("title");
							String imgUrl = ob.optString("img");
							String url = ob.optString("url");
							model.setTitle(title);
							model.setUrl(url);
							model.setImgUrl(imgUrl);
							// Horn and gift items are added only if their chat id is not yet in
							// the list, so repeated polls do not inflate the badge count.
							if(type == 3){
								boolean is_equal = true;
								for(ChatModel active : hornList){
									if(active.getChatId() == model.getChatId()){
										is_equal = false;
									}
								}
								if(is_equal){
									IS_ACTIVE = true;
									hornList.add(model);
								}
							}else if(type == 4){
								boolean is_equal = true;
								for(ChatModel active : giftList){
									if(active.getChatId() == model.getChatId()){
										is_equal = false;
									}
								}
								if(is_equal){
									IS_ACTIVE = true;
									giftList.add(model);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// The map key is the integer id as a double; a missing id becomes 0.
					models.put(Double.parseDouble(new StringBuilder(String
							.valueOf(id)).toString()), model);
				}
				// At most one HANDLER_DATA is posted per parse, however many new items arrived.
				if(IS_ACTIVE){
					Message message = new Message();
					message.what = HANDLER_DATA;
					activeHandler.sendMessage(message);
					IS_ACTIVE = false;
				}
				return models;
			}
			return null;
		}
		
		/**
		 * Reads _id.$id, key, url and ext from every item. Any missing field makes the whole batch
		 * return null, which pullEffectMessage treats as nothing to apply.
		 */
		private List<EffectModel> parseEffectJson(JSONObject response) {
			List<EffectModel> list = new ArrayList<EffectModel>();
			try {
				JSONArray arr = response.getJSONArray("data");
				for(int i = 0; i < arr.length(); i++){
					JSONObject temp = (JSONObject)arr.get(i);
					JSONObject _id = temp.getJSONObject("_id");
					EffectModel model = new EffectModel();
					model.setKid(_id.getString("$id"));
					model.setKeyWord(temp.getString("key"));
					model.setUrl(temp.getString("url"));
					model.setExtr(temp.getString("ext"));
					list.add(model);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
			return list;
		}

		/**
		 * send message
		 * */

		public void sendMessage(final ChatModel entity) {
			// Posts one message as a multipart request. A text message sends its android_send_id
			// and URI-encoded text; an image message sends the file held by InfoUploadController.
			// The pending entry whose key string equals the send id is then marked success or
			// fail.
			ChatSendModel model = new ChatSendModel();
			model.setBasicParams();
			String uid = PreferenceUtils.loadString(activity,
					"user_id", "");
			String token = PreferenceUtils.loadString(activity,
					"login_token", "");
			model.setUid(uid);
			model.setToken(token);
			KLog.d(TAG, model.toUrl());
			Response.ErrorListener errorListener = new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					
					// A network failure marks the pending entry as "fail"; TRY_AGAIN in
					// activeHandler can later resend it.
					Iterator<Double> it = models.keySet().iterator();
					while (it.hasNext()) {
						double key = it.next();
						// The local key is matched by its double string form, which is the same
						// form stored by setAndroidSendId in sendText.
						if (entity.getAndroidSendId().equals(
								key + "")) {
							ChatModel model = models.get(key);
							model.setSendState("fail");
							models.put(key, model);
						}
					}
					mAdapter.notifyDataSetChanged();
					mListView.setSelection(mAdapter.getCount() - 1);
					error.printStackTrace();
				}
			};
			HashMap<String,String> params = new HashMap<String,String>();
			
			File[] files = null;
			
			// Image sends carry no android_send_id, so on success the echoed id is empty and no
			// key string matches it.
			if(!entity.isImage()){
			params.put("android_send_id", entity.getAndroidSendId());
			params.put("msg", Uri.encode(entity.getText(), "UTF-8"));
			}else{
				File body = null;
				body = InfoUploadController.getInstance().getFile();
				if(body != null){
				files = new File[1];
				files[0] = body;
				}
			}
			MultipartRequest request = new MultipartRequest(
					model.toUrl(), new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							KLog.d(TAG, response.toString());
							if (response.has("error") && response.optInt("error") == 0) {

								response.optInt("id");
								String pic = response.optString("pic");
								String android_send_id = response.optString("android_send_id");
								
								// For an image send the returned pic URL replaces the local file
								// reference as the message text.
								if(!TextUtils.isEmpty(pic)){
								   entity.setText(pic);
								}
								
								if (entity != null) {
									
									Iterator<Double> it = models.keySet().iterator();
									
									while (it.hasNext()) {
										double key = it.next();
										if (android_send_id.equals(
												key + "")) {
											ChatModel model = models.get(key);
											model.setSendState("success");
											models.put(key, model);
										}
									}
									mAdapter.notifyDataSetChanged();
									mListView.setSelection(mAdapter
											.getCount() - 1);
									
								}
								
								FirebaseAnalytics.onEvent(activity, "new_send_kick9_chat_message", null);
								
							}else{
								int error = response.optInt("error");
								KLog.d(TAG, "error:"
										+ error);
								// Codes 1 to 19 leave the entry in its "sending" state; only 2 and
								// 3 show a toast.
								if (error > 0 && error < 20) {
									switch (error) {
									case 2:
										Toast.makeText(
												activity,
												KNPlatformResource
														.getInstance()
														.getString(
																activity,
																"k9_kick9_caht_room_cannot_send"),
												1000).show();
										break;
									case 3:
										Toast.makeText(
												activity,
												KNPlatformResource
														.getInstance()
														.getString(
																activity,
																"k9_kick9_caht_room_gag"),
												1000).show();
										break;
									default:
										break;
									}
								} else {
									
									// When the server gives a message it is shown in a dialog and
									// the entry's state is left unchanged; without one the entry
									// is marked failed.
									if (response.has("msg")) {
										String errorMsg = response
												.optString("msg");
										CommonDialog.onErrorCode(activity,
												TextUtils.isEmpty(errorMsg) ? ""
														: errorMsg);
										return;
									}
									Iterator<Double> it = models.keySet().iterator();
									
									while (it.hasNext()) {
										double key = it.next();
										if (entity.getAndroidSendId().equals(
												key + "")) {
											ChatModel model = models.get(key);
											model.setSendState("fail");
											models.put(key, model);
										}
									}
									mAdapter.notifyDataSetChanged();
									mListView.setSelection(mAdapter.getCount() - 1);
									
									
								}
							}
						}

					}, errorListener, files, params);
			// Each send builds its own request queue from the root activity's application context
			// instead of using mQueue.
			RequestQueue mQueue = Volley.getInstance().newRequestQueue(KNPlatform.getInstance().getRootActivity().getApplicationContext());
			mQueue.add(request);
		}

		
		/**
		 * CLEAR_HORN and CLEAR_GIFT stop a pulse. HANDLER_DATA shows each button that has items,
		 * restarts its pulse and picks a badge by count. TRY_AGAIN resends the ChatModel in
		 * msg.obj.
		 */
		private Handler activeHandler = new Handler(){
    		
    		@Override
			public void handleMessage(Message msg) {
					switch (msg.what) {

					case CLEAR_HORN:
						if(hornSet != null){
						clearHornAnimation();
						}
						break;

					case CLEAR_GIFT:
						if(giftSet != null){
						clearGiftAnimation();
						}
						break;
						
					case HANDLER_DATA:
						
						if(hornList.size() > 0){
							hornLayout.setVisibility(View.VISIBLE);
							// After a clear the set field is null, so it is rebuilt from the same
							// animators before starting.
							if(hornSet != null){
								hornSet.start();
							}else{
								hornSet = initHornAnimatorSet();
								hornSet.start();
							}
							
							// Counts 1 to 9 use a numbered badge drawable; more than 9 uses the
							// "9more" one. Example: 12 horn items show the "9more" badge.
							if(hornList.size() <= 9){
								hornActivityLayout.setBackgroundResource(KNPlatformResource.getInstance()
										.getDrawableResourceId(activity, "k9_dashboard_cs_badge_" + hornList.size()));
							}else{
								hornActivityLayout.setBackgroundResource(KNPlatformResource.getInstance()
										.getDrawableResourceId(activity, "k9_dashboard_cs_badge_9more"));
							}
						}
						
						if(giftList.size() > 0){
							giftLayout.setVisibility(View.VISIBLE);
							if(giftSet != null){
								giftSet.start();
							}else{
								giftSet = initGiftAnimatorSet();
								giftSet.start();
							}
							
							if(giftList.size() <= 9){
								giftActivityLayout.setBackgroundResource(KNPlatformResource.getInstance()
										.getDrawableResourceId(activity, "k9_dashboard_cs_badge_" + giftList.size()));
							}else{
								giftActivityLayout.setBackgroundResource(KNPlatformResource.getInstance()
										.getDrawableResourceId(activity, "k9_dashboard_cs_badge_9more"));
							}
						}
						
						break;
						
					case TRY_AGAIN:
						// msg.obj must be a ChatModel whose android send id equals its key in
						// models, so sendMessage's callbacks can find the entry again.
						ChatModel entity = (ChatModel)msg.obj;
						/**消息重发机制**/
						entity.setSendState("sending");
						ChatView.this.sendMessage(entity);
						mAdapter.notifyDataSetChanged();
						break;

					default:
						break;
					}
				}
    		
    	};
    	
    	/**
    	 * What 1 clears every overlay view, so the first effect's 8 second timer also removes
    	 * effects started later. Example: effects at 0 s and 5 s both vanish at 8 s.
    	 */
    	private Handler effectHandler = new Handler(){
    		
    		public void handleMessage(Message msg) {
    			switch (msg.what){
    			  case 1:
    				  snowRelative.removeAllViews();
    				  break;
    			}
    		}
    		
    	};
		
		private void sendText(String text){
			
			  // Text equal to any pending local send is refused with a toast, so two pending
			  // entries never share the same text. That keeps the text matching in pollMessage
			  // unambiguous.
			  if(!(TextUtils.isEmpty(text))){
			   final Iterator<Double> it = send_id_list.keySet().iterator();
			   
			   synchronized(it){
			   while(it.hasNext()){
			   double  key = it.next();
			   /**send_id_list的key是唯一的，models和serverModels的key是递增的*/
			   String value = send_id_list.get(key);
			   /**此时是获取到的send_id_list中一条消息内容。*/
			   if(text.equals(value)){
			    Toast.makeText(activity, "don't repeat again", 3000).show();
			    return;
			   }
			   }
			    }
			   // The local time in milliseconds serves as the date until the server copy replaces
			   // this entry.
			   final long time = System.currentTimeMillis();
                   ChatModel entity = new ChatModel();
                   entity.setDate(String.valueOf(time));
                   entity.setName("You");
	           entity.setMsgType(1);
	           entity.setText(text);
	           entity.setImage(false);
	           // The user's avatar comes from the stored "thumb" preference when one exists.
	           String thumb = PreferenceUtils.loadString(KNPlatform.getInstance().getRootActivity(), "thumb", "");
	           if(!TextUtils.isEmpty(thumb)){
	             entity.setIconUrl(thumb);
			   }
			   entity.setUserName(VariableManager.getInstance().getNickname());
	
                   // Local keys are the last server key plus a growing multiple of 0.00001, so a
                   // pending message sorts after the newest server message. For example, lastKey
                   // 120.0 and the third send give 120.0 + 0.00003. When a double rounds the sum
                   // back to the server key or to a key in use, the key is moved up to the next
                   // free double value above the newest server key.
                   double send_id_help = send_id_ * send_count++;
	           // With no server messages the key is the offset alone, for example 0.00001 for the
	           // first send, and no collision step is taken.
	           if(serverModels.size() != 0){
	             double send_id = serverModels.lastKey() + send_id_help;
	             while (send_id <= serverModels.lastKey() || models.containsKey(send_id)) {
	                 send_id = Math.nextUp(send_id);
	             }
	             /**通过获取服务端消息序列中最后一个key，配合send_id_help，唯一传送消息key*/
	             entity.setSendState("sending");
	             entity.setAndroidSendId(new StringBuilder(String.valueOf(send_id)).toString());
	             models.put(send_id, entity);
	             send_id_list.put(send_id, text);
	           }else{
		     entity.setSendState("sending");
		     entity.setAndroidSendId(new StringBuilder(String.valueOf(send_id_help)).toString());
	             models.put(send_id_help, entity);
	             send_id_list.put(send_id_help, text);
	           }
	              
	               // The list shows the message as "sending" before the request is made.
	               mAdapter.notifyDataSetChanged();
	               mListView.setSelection(mAdapter.getCount() - 1);
	               // Clearing the field also makes the TextWatcher shrink the panel back to one
	               // line.
	               textField.setText("");
	               
	            /**发送的文字匹配到特效关键字时播放特效*/
	           
	           for(EffectModel model : effectList){
	        	  if(TextUtils.isEmpty(model.getKeyWord())){
	        	  continue;
	        	  }
	        	 if(KeyWordsHelper.matcherSearchTitle(text, model.getKeyWord()) > 0){
	        	 startSpecialEffect(model.getUrl());
	        	 }
	           }
               
	             // The key and android_send_id must already be set, because sendMessage's
	             // callbacks match the entry by that string.
	             sendMessage(entity);
              }
		}

		/**
		 * Adds an effect view for imgUrl over the chat. A one-shot Timer posts what 1 to
		 * effectHandler after 8000 ms, so the view removal happens on that handler's thread, not
		 * the timer thread.
		 */
		private void startSpecialEffect(String imgUrl) {
	
				SnowView snowView = new SnowView(activity, imgUrl);
				LayoutParams snowViewParams = new LayoutParams(width_, isLandscape ? (int) (595 * scale_h) : list_h);
				snowRelative.addView(snowView, snowViewParams);

				Timer effectTimer = new Timer(false);
				effectTimer.schedule(new TimerTask() {
					
					@Override
					public void run() {
						Message msg = new Message();
						msg.what = 1;
						effectHandler.sendMessage(msg);
					}
				}, 8000);
		}

		/**
		 * true stops polling. false replaces any running timer with one that polls at a fixed 5
		 * second rate starting at once, and that timer cancels itself once the activity is
		 * finishing.
		 */
		public void schedulePollMessage(final boolean isStop) {
			long interval = 5 * 1000l;
			if (isStop) {
				if (timer != null) {
					timer.cancel();
					timer = null;
				}
			} else {
				if (timer != null) {
					timer.cancel();
				}
				timer = new Timer(false);
				timer.scheduleAtFixedRate(new TimerTask() {
					@Override
					public void run() {
						if (activity.isFinishing()) {
							if (timer != null) {
								timer.cancel();
								timer = null;
							}
						} else {
							if(models != null && models.size() != 0){
								// The newest displayed key is sent, and it can be a local
								// fractional key while a send is pending.
								pollMessage(false, models.lastKey());
							}else{
								pollMessage(false, 0);
							}
						}
					}
				}, 0, interval);
			}
		}

		/**
		 * Adds one 12 * scale_w dot per pager page. The dots for the two blank pages are hidden,
		 * and dot 1, the first emoji grid, starts green.
		 */
		private void Init_Point() {

			pointViews = new ArrayList<ImageView>();
			ImageView imageView;
			for (int i = 0; i < pageViews.size(); i++) {
				imageView = new ImageView(activity);
				imageView.setBackgroundResource(KNPlatformResource
						.getInstance().getDrawableResourceId(activity,
								"new_k9_dashboard_home_hotnote_float_white"));
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						new ViewGroup.LayoutParams((int) (scale_w * 12),
								(int) (scale_w * 12)));
				layoutParams.leftMargin = (int) (scale_w * 10);
				layoutParams.rightMargin = (int) (scale_w * 10);
			    layout_point.addView(imageView,  layoutParams);
				if(i == 0 || i == pageViews.size() - 1){
					imageView.setVisibility(View.GONE);
				}
				
				if (i == 1) {
					imageView.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(activity,
							"new_k9_dashboard_home_hotnote_float_green"));
				}
				
				pointViews.add(imageView);
			}
		}

		/**
		 * Opens on page 1, the first grid, with current 0. Landing on a blank end page jumps back
		 * to its real neighbour. Example: with 5 pages, selecting 4 moves to 3 and greens dot 3.
		 */
		private void Init_Data() {
			
			emojViewPager.setAdapter(new ViewPagerAdapter(pageViews));
			emojViewPager.setCurrentItem(1);
			current = 0;

			emojViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrolled(int arg0, float arg1,

				int arg2) {
				}

				@Override
				public void onPageSelected(int arg0) {

					// Updated before any jump, so a blank page briefly gives current -1 or one
					// past the last grid; the following setCurrentItem selects the real page and
					// sets it again.
					current = arg0 - 1;

					draw_Point(arg0);

					if (arg0 == pointViews.size() - 1 || arg0 == 0) {
						if (arg0 == 0) {
							emojViewPager.setCurrentItem(arg0 + 1);
							pointViews.get(1)
									.setBackgroundResource(
											KNPlatformResource
													.getInstance()
													.getDrawableResourceId(activity,
															"new_k9_dashboard_home_hotnote_float_green"));
						} else {
							emojViewPager.setCurrentItem(arg0 - 1);
							pointViews
									.get(arg0 - 1)
									.setBackgroundResource(
											KNPlatformResource
													.getInstance()
													.getDrawableResourceId(activity,
															"new_k9_dashboard_home_hotnote_float_green"));
						}
					}
				}

				@Override
				public void onPageScrollStateChanged(int arg0) {
				}
			});
		}

		/**
		 * Starts at 1 because dot 0 belongs to the hidden blank first page.
		 */
		public void draw_Point(int index) {
			for (int i = 1; i < pointViews.size(); i++) {
				if (index == i) {
					pointViews.get(i).setBackgroundResource(KNPlatformResource
							.getInstance().getDrawableResourceId(activity,
									"new_k9_dashboard_home_hotnote_float_green"));
				} else {
					pointViews
							.get(i)
							.setBackgroundResource(
									KNPlatformResource
											.getInstance()
											.getDrawableResourceId(activity,
													"new_k9_dashboard_home_hotnote_float_white"));
				}
			}
		}

		/**
		 * Runs the emoji file loading off the main thread, handing it emojHandler, whose
		 * HANDLER_EMOJ case builds the pager.
		 */
		private class EmojTask extends AsyncTask<String, String, String> {

			@Override
			protected String doInBackground(String... params) {
				FaceConversionUtil.getInstace().getFileText(activity.getApplicationContext(), emojHandler);
				return null;
			}

		}
}
