/*
 * Turns a time-ordered map of chat messages into list rows for an Android ListView, building every
 * row in code and sizing it with the dashboard activity's width and height scale factors. getView
 * picks a layout by message type. Types 3, 4 and 5 get a card with title, image and text that
 * opens an ActiveView when tapped. The other types get a chat bubble with avatar and name, placed
 * on the right for type 1 and on the left otherwise. Avatar taps go through getUserInfo, a Volley
 * request whose JSON reply parseUserInfoMessage turns into the model an AvatarDialog shows.
 * Progress and user actions are reported as integer codes on the two Handlers passed in.
 */
package com.ixnovio.platform.dashboard.chat;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.android.volley.RequestQueue;
import com.ixnovio.platform.android.volley.Response;
import com.ixnovio.platform.android.volley.VolleyError;
import com.ixnovio.platform.android.volley.toolbox.ImageLoader;
import com.ixnovio.platform.android.volley.toolbox.Volley;
import com.ixnovio.platform.dashboard.activity.KNPlatformDashboardActivity;
import com.ixnovio.platform.dashboard.home.UserPlantformTimeRequstModel;
import com.ixnovio.platform.helper.FirebaseAnalytics;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.PreferenceUtils;
import com.ixnovio.platform.helper.SigHelper;
import com.ixnovio.platform.helper.http.CustomVolleyRequest;
import com.ixnovio.platform.helper.ui.LruImageCache;
import com.ixnovio.platform.helper.ui.RoundImageView;
import com.ixnovio.platform.helper.ui.UIUtils;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.resource.KNPlatformResource;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads rows through keySet, an array snapshot of the map's keys in ascending order, so the caller
 * must call notifyDataSetChanged after each change to the map before the list asks for rows again.
 */
public class ChatViewAdapter extends BaseAdapter {
	private static final String TAG = "ChatViewAdapter";
	/**
	 * Owned by the caller and shared with it. Keys sort the messages, and the smallest key is row
	 * 0.
	 */
	private TreeMap<Double,ChatModel> models;
	/**
	 * Position-to-key lookup that getItem and getView rely on. It is rebuilt only in the
	 * constructor and in notifyDataSetChanged.
	 */
	private Object[] keySet;
	private KNPlatformDashboardActivity context;
	/**
	 * Multipliers applied to layout sizes. For example, with scale_w 1.5 a portrait avatar is 80 ×
	 * 1.5 = 120 px square.
	 */
	private float scale_w, scale_h;
	/**
	 * Read once in the constructor, so a later rotation is not reflected until a new adapter is
	 * built. When true, most sizes use scale_h instead of scale_w.
	 */
	private boolean isLandscape;
    /**
     * Request queue created per adapter from the root activity's application context. It carries
     * both image loads and the user-info request.
     */
    private RequestQueue mQueue;
    /**
     * Last name written into a type 1 or type 2 row. It is shared across rows and overwritten on
     * every bind.
     */
    private String name = "";
	/**
	 * Image loader backed by the LruImageCache singleton, so bitmaps fetched for one row can be
	 * served from memory for later rows.
	 */
	private ImageLoader loader;
	/**
	 * baseHandler receives codes 11 and 12 around the user-info request and is handed to
	 * AvatarDialog. activeHandler receives codes 5, 6 and 7 from taps in the rows.
	 */
	private Handler baseHandler;
	private Handler activeHandler;
	
	/**
	 * Takes the key snapshot right away, so rows are available before any notifyDataSetChanged
	 * call.
	 */
	public ChatViewAdapter(KNPlatformDashboardActivity context, TreeMap<Double,ChatModel> models, Handler baseHandler, Handler activeHandler){
		this.context = context;
		this.models = models;
		this.baseHandler = baseHandler;
		this.activeHandler = activeHandler;
		keySet = models.keySet().toArray();
	    scale_w = context.getWidthScale();
	    scale_h = context.getHeightScale();
		isLandscape = context.isLandscape();
		// Each adapter instance gets its own queue, created from the root activity's application
		// context rather than the dashboard activity passed in.
		mQueue = Volley.getInstance().newRequestQueue(KNPlatform.getInstance().getRootActivity().getApplicationContext());
		loader = new ImageLoader(this.mQueue, LruImageCache.getInstance());
	}
	
	@Override
	public int getCount() {
		// Counts the live map, while getItem and getView index the snapshot. The two stay
		// consistent only if notifyDataSetChanged follows every change to the map.
		return models.size();
	}

	@Override
	public Object getItem(int index) {
		// Maps the position to a key through the snapshot and then looks the key up in the map.
		// For example, with keys 1.0, 2.5 and 4.0, index 1 returns the model stored under 2.5.
		return models.get(keySet[index]);
	}

	@Override
	public long getItemId(int index) {
		// Uses the row position as the id, so ids are not stable when messages are inserted before
		// a row.
		return index;
	}
	
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	@Override
	public void notifyDataSetChanged() {
		// Refreshes the snapshot before the base class tells the ListView to re-query, so getView
		// sees the new key order.
		keySet = models.keySet().toArray();
		super.notifyDataSetChanged();
	}
	
	/**
	 * Holds references to a row's child views so a recycled row can be rebound without rebuilding
	 * it. Fields the row's layout does not create stay null.
	 */
	static class ViewHolder{
		RoundImageView avatar;
		TextView userNameView;
		ImageView sendStateView;
		public TextView tvContent;
		public ImageView tvImageView;
		public RelativeLayout chatContent;
		public TextView tvTitle;
		/**
		 * Message type the row was built for. getView reuses a recycled view only when this equals
		 * the new message's type.
		 */
		public int msgType;
		/**
		 * Copy of the adapter's loader, used by the avatar and image requests in the bubble
		 * branch.
		 */
		ImageLoader loader;
	}
		
	@SuppressWarnings("deprecation")
	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
    	// All three avatar and container sizes are the same square: 80 scaled by scale_h in
    	// landscape and by scale_w in portrait.
    	int pic_w, pic_h, container_w, container_h;
    	if(isLandscape){
    		pic_w = (int) (80*scale_h);
    		pic_h = pic_w;
    		container_w = pic_w;
    		container_h = pic_h;
    	}else{
    		pic_w = (int) (80*scale_w);
    		pic_h = pic_w;
    		container_w = pic_w;
    		container_h = pic_h;
    	}
		
    	/*通用*/
    	int padding = (int) (2*scale_h);

		// Height of the empty spacer placed under each type 3–5 card, which gives vertical space
		// between cards.
		int gap_h;
		if(isLandscape){
			gap_h = (int) (25*scale_h);
		}else{
			gap_h = (int) (25*scale_w);
		}
		
		// Looks the message up through the snapshot, so the snapshot must not be stale or the
		// model may be null.
		final ChatModel entity = models.get(keySet[index]);
		final int msgType = entity.getMsgType();
		// Card rows for types 3, 4 and 5 are never recycled. A new view tree and ViewHolder are
		// built on every call, and convertView is ignored.
		if(msgType==3 || msgType==4 || msgType==5){
			final ViewHolder viewHolder;
			viewHolder = new ViewHolder();
			viewHolder.loader = this.loader;
			
			LinearLayout frame = new LinearLayout(context);
			frame.setOrientation(LinearLayout.VERTICAL);
			frame.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			frame.setPadding(padding, padding, padding, padding);
			
			// Fixed view ids make the RelativeLayout rules work. textContainer is placed RIGHT_OF
			// the id set on container (963).
			RelativeLayout bound = new RelativeLayout(context);
			bound.setId(969);
			RelativeLayout.LayoutParams boundParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			
			LinearLayout container = new LinearLayout(context);
			container.setOrientation(LinearLayout.VERTICAL);
			container.setId(963);
			RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(container_w, container_h);
			containerParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			containerParams.leftMargin = (int) (10*scale_w);
			
			// The card avatar is always the fixed customer-service icon drawable, whatever the
			// message.
			RoundImageView avatar = new RoundImageView(context);
		     avatar.setBorderRadius((int) (10*scale_h));
		     avatar.setType(0);
		     avatar.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(context, "k9_dashboard_cstool_icon"));
		     RelativeLayout.LayoutParams avatarParams = new RelativeLayout.LayoutParams(pic_w, pic_h);
		     avatar.setLayoutParams(avatarParams);
		     
		     LinearLayout textContainer = new LinearLayout(context);
		     textContainer.setOrientation(LinearLayout.VERTICAL);
		     RelativeLayout.LayoutParams textContainerParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		     textContainerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		     // Puts the card text block to the right of the avatar container, which relies on
		     // container having an id before the rule is added.
		     textContainerParams.addRule(RelativeLayout.RIGHT_OF, container.getId());
			     textContainerParams.leftMargin = (int) (8*scale_w);
		     
		     RelativeLayout gapView = new RelativeLayout(context);
		     RelativeLayout.LayoutParams gapParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, gap_h);
		     gapView.setLayoutParams(gapParams);
		     
		     // The bubble is centred in its RelativeLayout parent with 15-unit side margins scaled
		     // by orientation. For example, portrait with scale_w 2 gives 30 px margins.
		     LinearLayout chatContent = new LinearLayout(context);
		     chatContent.setOrientation(LinearLayout.VERTICAL);
		     chatContent.setId(970);
		     chatContent.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		     RelativeLayout.LayoutParams chatContentParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT); 
		     chatContentParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			     chatContentParams.leftMargin = (int) (15*(isLandscape?scale_h:scale_w));
			     chatContentParams.rightMargin = (int) (15*(isLandscape?scale_h:scale_w));
		     chatContentParams.topMargin = (int) (5*(isLandscape?scale_h:scale_w));
		     chatContent.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(context, "new_k9_dashboard_chat_bubble"));
		     chatContent.setLayoutParams(chatContentParams);

	         // The white colour is replaced by UIUtils.BINNER_NAME_TEXT_COLOR on the next line,
	         // and the "title" text is replaced by the entity title further down.
	         TextView titleText = new TextView(context);
	         titleText.setTextColor(Color.WHITE);
	         titleText.setText("title");
	         titleText.setTextColor(UIUtils.BINNER_NAME_TEXT_COLOR);
	         titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.NEW_TEXT_SIZE_24*(isLandscape?scale_h:scale_w));
	         viewHolder.tvTitle = titleText;
	         // Title, image and text all share a fixed 180-unit width, so they line up inside the
	         // bubble.
	         LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams((int) (180*(isLandscape?scale_h:scale_w)), LayoutParams.WRAP_CONTENT);
	         titleLayoutParams.topMargin = (int) (3*(isLandscape?scale_h:scale_w));
	         titleText.setLayoutParams(titleLayoutParams);
	         chatContent.addView(titleText);
	         
	         // Square 180-unit image cropped to fill. Its top margin always uses scale_w, even in
	         // landscape.
	         LinearLayout.LayoutParams gameLayoutParams = new LinearLayout.LayoutParams((int) (180*(isLandscape?scale_h:scale_w)), (int) (180*(isLandscape?scale_h:scale_w)));
	         gameLayoutParams.topMargin = (int) (5 * scale_w);
	         ImageView gameImage = new ImageView(context);
	         gameImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
	         gameImage.setLayoutParams(gameLayoutParams);
	         viewHolder.tvImageView = gameImage;
				String defaultPic = "k9_avatar_na_pic";
				if(msgType == 3 || msgType == 4 || msgType == 5){
					// The first image load runs only when the model has an image URL. It requests
					// a bitmap capped at 180 scaled units, with the generic avatar drawable as
					// both loading and error image.
					if(!TextUtils.isEmpty(entity.getImgUrl())){
						ImageLoader.ImageListener listener = ImageLoader.getImageListener(gameImage, KNPlatformResource.getInstance().getDrawableResourceId(context, defaultPic),
								KNPlatformResource.getInstance().getDrawableResourceId(context, defaultPic));
						loader.get(entity.getImgUrl(), listener, (isLandscape ? (int)(180*scale_h) : (int)(180*scale_w)), (isLandscape ? (int)(180*scale_h) : (int)(180*scale_w)));
					}
				}
	         
	         // gameImage is added to chatContent here, so its parent is set and the second load
	         // further down will run.
	         chatContent.addView(gameImage);

	         
	         // Text block with Linkify.ALL, so URLs, emails, phone numbers and map addresses in
	         // the message become tappable.
	         LinearLayout.LayoutParams contentLayoutParams = new LinearLayout.LayoutParams((int) (180*(isLandscape?scale_h:scale_w)), LayoutParams.WRAP_CONTENT);
	         contentLayoutParams.topMargin = (int) (5 * scale_w);
	         TextView chatText = new TextView(context);
	         chatText.setGravity(Gravity.LEFT|Gravity.TOP);
	         // This size is overwritten by the 21-unit size set a few lines later, so only the
	         // later value takes effect.
	         chatText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.MINIMUM_TEXT_SIZE*scale_h);
	         chatText.setLayoutParams(contentLayoutParams);
	         chatText.setText("content");
			//设置自动转换链接
			chatText.setAutoLinkMask(Linkify.ALL);
	         chatText.setTextColor(Color.WHITE);
	         chatText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 21*(isLandscape?scale_h:scale_w));
	         chatContent.addView(chatText);
	         
	         viewHolder.tvContent = chatText;
		     // Tapping the card does nothing unless the model has a non-empty url. Otherwise it
		     // logs an analytics event, may signal activeHandler, then builds and shows an
		     // ActiveView for the same model.
		     chatContent.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String url = entity.getUrl();
					if(!TextUtils.isEmpty(url)){
						FirebaseAnalytics.onEvent(context, "new_click_kick9_chat_active", null);
						// Code 6 or 5 is sent to activeHandler according to the message type.
						// Types 3 and 4 send no code but still open the ActiveView.
						if (entity.getMsgType() == 6) {
							activeHandler.sendEmptyMessage(6);
						}else if(entity.getMsgType() == 5){
							activeHandler.sendEmptyMessage(5);
						}
						ActiveView active = new ActiveView(context, entity);
						active.createView();
					}
				}
			});
		     
		     /**添加进入容器*/
		     container.addView(avatar);
		     
		     // The spacer sits under the bubble inside the vertical textContainer.
		     textContainer.addView(chatContent);
		     textContainer.addView(gapView);
		     
		     bound.addView(container, containerParams);
		     bound.addView(textContainer, textContainerParams); 
		     frame.addView(bound, boundParams);
		     
		     // The finished card becomes the row view. Its tag is set so the bubble branch can
		     // inspect msgType when this view comes back as convertView.
		     convertView = frame;
		     viewHolder.msgType = msgType;
		     convertView.setTag(viewHolder);
		     
			// The text is URL-decoded first, then passed to FaceConversionUtil together with the
			// orientation's scale factor.
			SpannableString spannableString = FaceConversionUtil.getInstace().getExpressionString(context, Uri.decode(entity.getText()), (isLandscape ? scale_h : scale_w));
			viewHolder.tvContent.setText(spannableString);
	        viewHolder.tvTitle.setText(entity.getTitle());
	         
	        // Requests the same image URL again, now capped at 500 scaled units with the
	        // customer-service default image as placeholder. The listener writes into the same
	        // gameImage.
	        if(viewHolder.tvImageView != null && viewHolder.tvImageView.getParent()!=null && !TextUtils.isEmpty(entity.getImgUrl())){
	        	String defaultImage = "k9_dashboard_cs_default_image";
				ImageLoader.ImageListener listener = ImageLoader.getImageListener(viewHolder.tvImageView, KNPlatformResource.getInstance().getDrawableResourceId(context, defaultImage),
						KNPlatformResource.getInstance().getDrawableResourceId(context, defaultImage));
				// In landscape the width cap uses scale_w and the height cap scale_h, and in
				// portrait the reverse.
				loader.get(entity.getImgUrl(), listener, (isLandscape ? (int)(500*scale_w) : (int)(500*scale_h)), (isLandscape ? (int)(500*scale_h) : (int)(500*scale_w)));			
			}
			
		}else{
			ViewHolder viewHolder;
			// Reuses a recycled row only if its stored type matches. A type 1 view never serves a
			// type 0 or 2 message, because alignment and colours are fixed when the view is built.
			if(convertView != null && ((ViewHolder)convertView.getTag()).msgType == msgType) {
			     viewHolder = (ViewHolder)convertView.getTag();
			} else {
				// Fixed row width: 938 scaled units in landscape and 645 in portrait. For example,
				// portrait with scale_w 1.0 gives 645 px.
				int frame_w;
				if(isLandscape){
					frame_w = (int) (938*scale_w);
				}else{
					frame_w = (int) (645*scale_w);
				}
				viewHolder = new ViewHolder();
				viewHolder.loader = this.loader;
		     
				LinearLayout frame = new LinearLayout(context);
				frame.setOrientation(LinearLayout.VERTICAL);
				frame.setLayoutParams(new AbsListView.LayoutParams(frame_w, LayoutParams.WRAP_CONTENT));
				frame.setPadding(padding, padding, padding, padding);
				
				RelativeLayout bound = new RelativeLayout(context);
				bound.setId(969);
				RelativeLayout.LayoutParams boundParams = new RelativeLayout.LayoutParams(frame_w, LayoutParams.WRAP_CONTENT);
				
				LinearLayout container = new LinearLayout(context);
				container.setOrientation(LinearLayout.VERTICAL);
				container.setId(963);
				RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(container_w, container_h);
				// Type 1 mirrors the layout. The avatar sits on the right with a 30-unit right
				// margin, and every other type puts it on the left with a 10-unit margin.
				if(msgType == 1){
					containerParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					containerParams.rightMargin = (int) (30*(isLandscape?scale_h:scale_w));
				}else{
					containerParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					containerParams.leftMargin = (int) (10*(isLandscape?scale_h:scale_w));
				}
				
				RoundImageView avatar = new RoundImageView(context);
			     avatar.setBorderRadius((int) (10*scale_h));
			     avatar.setType(0);
			     RelativeLayout.LayoutParams avatarParams = new RelativeLayout.LayoutParams(pic_w, pic_h);
			     viewHolder.avatar = avatar;
			     container.addView(avatar, avatarParams);
			     
			   // The text block is placed beside the avatar container, LEFT_OF it for type 1 and
			   // RIGHT_OF it otherwise, so container must have its id before these rules are
			   // added.
			   RelativeLayout textContainer = new RelativeLayout(context);
			   textContainer.setId(4849);
			   RelativeLayout.LayoutParams textContainerParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			     if (msgType == 1) {
			    	 textContainerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP); //位于layout内部顶部
			    	 textContainerParams.addRule(RelativeLayout.LEFT_OF, container.getId());
				}else{
					textContainerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP); //位于layout内部顶部
					textContainerParams.addRule(RelativeLayout.RIGHT_OF, container.getId());
				}
			     
			     
		     	RelativeLayout userNameLayout = new RelativeLayout(context);
		     	// The name layout's id is what the BELOW rule on chatContent refers to.
		     	userNameLayout.setId(64*60+1);
		     	RelativeLayout.LayoutParams userNameLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		     	if(msgType == 1){
					userNameLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					userNameLayoutParams.rightMargin = (int) (4*scale_h);
				}else{
					userNameLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					userNameLayoutParams.leftMargin = (int) (4*scale_h);
				}
		     	userNameLayout.setLayoutParams(userNameLayoutParams);
		     	
		     	// Type 1 names use the k9_chat_my_text_color resource and other names white. At
		     	// most 8 ems are shown before the name is cut with an ellipsis.
		     	TextView userNameView = new TextView(context);
		     	if(msgType == 1){
					userNameView.setTextColor(context.getResources().getColor(KNPlatformResource.getInstance().getColorResourceId(context, "k9_chat_my_text_color")));
				}else{
					userNameView.setTextColor(Color.WHITE);
				}
		     	userNameView.setMaxEms(8);
		     	userNameView.setEllipsize(TextUtils.TruncateAt.END);
		     	userNameView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		     	userNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 22*(isLandscape?scale_h:scale_w));
					
		     	userNameLayout.addView(userNameView);
		    	// This text is overwritten during binding for types 1 and 2. For type 0 the first
		    	// value set here stays when the view is later reused.
		    	userNameView.setText(entity.getUserName());
		     	viewHolder.userNameView = userNameView;
	    	
	    	textContainer.addView(userNameLayout);
			     
			     	 // The bubble goes under the name row, aligned to the same side as the avatar.
			     	 RelativeLayout chatContent = new RelativeLayout(context);
				     chatContent.setId(968);
				     chatContent.setGravity(Gravity.CENTER);
				     RelativeLayout.LayoutParams chatContentParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT); 
				     chatContentParams.topMargin = (int) (5*scale_h);
				     if(msgType == 1){
				    	 chatContentParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				     }else{
				    	 chatContentParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				     }
				     chatContentParams.addRule(RelativeLayout.BELOW, userNameLayout.getId());
				     
				     // The 130-unit margin on the side away from the avatar limits how wide a
				     // bubble can grow. The 10-unit margin set later on the avatar side separates
				     // the bubble from the avatar.
				     if (msgType == 1) {
				    	 textContainerParams.leftMargin = (int) (130*(isLandscape?scale_h:scale_w));
				    	 chatContent.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(context, "new_k9_dashboard_cstool_client_bubble"));
					}else{
						textContainerParams.rightMargin = (int) (130*(isLandscape?scale_h:scale_w));
			        	 chatContent.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(context, "new_k9_dashboard_chat_bubble"));
					}
				     chatContent.setLayoutParams(chatContentParams);
					
				     TextView chatText = new TextView(context);
				     chatText.setId(971);

				     // The margin around the text and its inner padding both use 10 units, but the
				     // padding always scales by scale_h.
				     int gapValue = (int) (10*(isLandscape?scale_h:scale_w));
			         LinearLayout.LayoutParams layoutParamsLess = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			         layoutParamsLess.leftMargin = gapValue;
			         layoutParamsLess.rightMargin = gapValue;
			         layoutParamsLess.topMargin = gapValue;
			         layoutParamsLess.bottomMargin = gapValue;
			         layoutParamsLess.gravity = Gravity.CENTER;
			         int value = (int) (10*scale_h);
			         chatText.setPadding(value, value, value, value);
			         chatText.setLayoutParams(layoutParamsLess);
				     chatText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				     chatContent.addView(chatText);
					
				     //设置自动转换链接
				     chatText.setAutoLinkMask(Linkify.ALL);
				     // Only chatContent and tvContent are stored for bubble rows. tvImageView
				     // stays null in this branch, which the image checks below depend on.
				     viewHolder.chatContent = chatContent;
				     if(msgType == 1){ //我的字设置颜色
						chatText.setTextColor(context.getResources().getColor(KNPlatformResource.getInstance().getColorResourceId(context, "k9_chat_my_text_color")));
					 }else{
						chatText.setTextColor(Color.WHITE);
					 }
				     chatText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 22*(isLandscape?scale_h:scale_w));
					 viewHolder.tvContent = chatText;
					
					 // An empty layout is added after the text inside the bubble.
					 RelativeLayout timeLayout = new RelativeLayout(context);
					 
					 chatContent.addView(timeLayout, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));//时间
				     
				     textContainer.addView(chatContent);
					
					 bound.addView(container, containerParams);
				     if (msgType == 1) {
				    	 textContainerParams.rightMargin = (int) (10*(isLandscape?scale_h:scale_w));
					}else{
						textContainerParams.leftMargin = (int) (10*(isLandscape?scale_h:scale_w));
					}
				     
				     // Only type 1 rows get a send-state icon, 35 units square, placed
				     // bottom-aligned to the left of the bubble. The state checks further down use
				     // it.
				     if (msgType == 1) {
				    	 int sendState_w;
				    	 int sendState_h;
				    	 if(isLandscape){
				    		 sendState_w = (int) (35*scale_h);
				    		 sendState_h = (int) (35*scale_h);
				    	 }else{
				    		 sendState_w = (int) (35*scale_w);
				    		 sendState_h = (int) (35*scale_w);
				    	 }
				    	 ImageView sendStateView = new ImageView(context);
				    	 RelativeLayout.LayoutParams layoutParamsClient = new RelativeLayout.LayoutParams(sendState_w, sendState_h);
						 layoutParamsClient.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				    	 layoutParamsClient.addRule(RelativeLayout.LEFT_OF, chatContent.getId());
				    	 sendStateView.setLayoutParams(layoutParamsClient); 
				    	 textContainer.addView(sendStateView);
					     viewHolder.sendStateView = sendStateView;
					 }
				     // textContainerParams is attached only here, after both margins have been
				     // set.
				     bound.addView(textContainer, textContainerParams);
					
					 frame.addView(bound, boundParams);
					
					 // The type is stored before the tag is set, so a later call can decide
					 // whether the view can be reused.
					 viewHolder.msgType = msgType;
					 convertView = frame;
					 convertView.setTag(viewHolder);
			     } 
			     
			     // Avatar taps are wired only for types 1 and 2. A new listener replaces the old
			     // one on every bind, so the captured entity is always the current row's.
			     if(viewHolder.msgType == 2 || viewHolder.msgType == 1){
			    	 viewHolder.avatar.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							FirebaseAnalytics.onEvent(context, "new_click_kick9_chat_orther_user", null);
							String uid;
							// Type 1 asks for the signed-in user's own id from VariableManager,
							// and type 2 uses the message sender's uid.
							if(viewHolder.msgType == 1){
								uid = VariableManager.getInstance().getUserId();
							}else{
								uid = entity.getUid();								
							}
							getUserInfo(uid);
						}
					});
			     }
			     // Type 0 shows the fixed customer-service icon as background and loads no remote
			     // image.
			     if(msgType == 0){
		        	viewHolder.avatar.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(context, "k9_dashboard_cstool_icon"));
			     }else if(msgType == 1){
					ChatViewAdapter.this.name = VariableManager.getInstance().getNickname();
					// The current user's thumbnail URL comes from preferences. An empty value
					// skips the network and shows the generic avatar.
					String thumb = PreferenceUtils.loadString(KNPlatform.getInstance().getRootActivity(), "thumb", "");
					if(!TextUtils.isEmpty(thumb)){
						String defaultPic;
						// Picks the fallback by substring. For example, a URL containing "_female"
						// uses the female drawable, one with neither marker uses the generic one.
						if(thumb.contains("_male")){
							defaultPic = "k9_avatar_male_pic";
						}else if(thumb.contains("_female")){
							defaultPic = "k9_avatar_female_pic";
						}else{
							defaultPic = "k9_avatar_na_pic";
						}
						
						// The listener writes into the holder's avatar directly, so on a recycled
						// view a slow reply from an earlier bind can still land on it.
						viewHolder.loader.get(thumb, new ImageLoader.ImageListener() {
							
							@Override
							public void onErrorResponse(VolleyError error) {
								// On failure the chosen fallback drawable is decoded and shown
								// instead.
								viewHolder.avatar.setImageBitmap(BitmapFactory.decodeResource(ChatViewAdapter.this.context.getResources(), KNPlatformResource.getInstance().getDrawableResourceId(ChatViewAdapter.this.context, defaultPic)));
							}
							
							@Override
							public void onResponse(ImageLoader.ImageContainer container, boolean arg1) {
								viewHolder.avatar.setImageBitmap(container.getBitmap());
							}
						});
					}else{
						viewHolder.avatar.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), KNPlatformResource.getInstance().getDrawableResourceId(context, "k9_avatar_na_pic")));
					}
					viewHolder.userNameView.setText(ChatViewAdapter.this.name);
		        }else if(msgType == 2){
		        	// A type 2 row shows the sender's name from the model, and its avatar comes
		        	// from the model's icon URL with the same fallback rule as type 1.
		        	ChatViewAdapter.this.name = entity.getUserName();
					viewHolder.userNameView.setText(ChatViewAdapter.this.name);
		        	String icon_url = entity.getIconUrl();
		        	if(!TextUtils.isEmpty(icon_url)){
			        	String defaultPic;
						if(icon_url.contains("_male")){
							defaultPic = "k9_avatar_male_pic";
						}else if(icon_url.contains("_female")){
							defaultPic = "k9_avatar_female_pic";
						}else{
							defaultPic = "k9_avatar_na_pic";
						}
						viewHolder.loader.get(icon_url, new ImageLoader.ImageListener() {
							
							@Override
							public void onErrorResponse(VolleyError error) {
								viewHolder.avatar.setImageBitmap(BitmapFactory.decodeResource(ChatViewAdapter.this.context.getResources(), KNPlatformResource.getInstance().getDrawableResourceId(ChatViewAdapter.this.context, defaultPic)));
							}
							
							@Override
							public void onResponse(ImageLoader.ImageContainer container, boolean arg1) {
								viewHolder.avatar.setImageBitmap(container.getBitmap());
							}
						});
		        	}else{
						viewHolder.avatar.setImageBitmap(BitmapFactory.decodeResource(ChatViewAdapter.this.context.getResources(), KNPlatformResource.getInstance().getDrawableResourceId(context, "k9_avatar_na_pic")));
		        	}
		        }
				// The send-state icon is updated only for type 1. "success" and "no_send" hide it,
				// "fail" shows the fail drawable, and "sending" leaves it as the earlier bind left
				// it.
				if (msgType == 1) {
					KLog.d(TAG, "androidSendId:"+entity.getAndroidSendId() + ";sendState:"+entity.getSendState());
					if("success".equals(entity.getSendState())){//成功
						viewHolder.sendStateView.setVisibility(View.INVISIBLE);						
					}else if("no_send".equals(entity.getSendState())){//不需要返回
						viewHolder.sendStateView.setVisibility(View.INVISIBLE);						
					}else if("fail".equals(entity.getSendState())){//失败
						viewHolder.sendStateView.setVisibility(View.VISIBLE);
						viewHolder.sendStateView.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(context, "new_dashboard_chat_sendfail"));
						// Tapping the fail icon posts code 7 to activeHandler with this model as
						// obj, so the handler receives the message to send again.
						viewHolder.sendStateView.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Message msg = new Message();
								msg.what = 7;
								msg.obj = entity;
								activeHandler.sendMessage(msg);
							}
						});
					}else if("sending".equals(entity.getSendState())){//正在发送
						//有可能未成功就查看，状态还是sending
					}else if("success".equals(entity.getSendState())){
						viewHolder.sendStateView.setVisibility(View.INVISIBLE);
					}
				}
				
		        // For an image message the text field holds the image URL, which is loaded below
		        // instead of being shown as text.
		        if(entity.isImage()){
		      	  // The null and parent checks let one path serve holders whose views were never
		      	  // created. Bubble rows have no tvImageView, so only the text is hidden for them.
		      	  if(viewHolder.tvContent != null && viewHolder.tvContent.getParent()!=null){
		      		  viewHolder.tvContent.setVisibility(View.GONE);
		      	  }
		      	  if(viewHolder.tvImageView != null && viewHolder.tvImageView.getParent()!=null){
		      		  viewHolder.tvImageView.setVisibility(View.VISIBLE);
		      	  }
		      	if(viewHolder.tvImageView != null){
			      	String defaultImage = "k9_dashboard_cs_default_image";
						ImageLoader.ImageListener listener = ImageLoader.getImageListener(viewHolder.tvImageView, KNPlatformResource.getInstance().getDrawableResourceId(context, defaultImage),
								KNPlatformResource.getInstance().getDrawableResourceId(context, defaultImage));
						viewHolder.loader.get(entity.getText(), listener, (isLandscape ? (int)(500*scale_w) : (int)(500*scale_h)), (isLandscape ? (int)(500*scale_h) : (int)(500*scale_w)));
		      	}
		        }else{
		      	   // For text messages any image view is hidden and the text is decoded, run
		      	   // through FaceConversionUtil and shown in tvContent.
		      	   if(viewHolder.tvImageView != null && viewHolder.tvImageView.getParent()!=null){
		      		  viewHolder.tvImageView.setVisibility(View.GONE);
		      	   }
		      	   if(viewHolder.tvContent != null && viewHolder.tvContent.getParent()!=null){
		      		  viewHolder.tvContent.setVisibility(View.VISIBLE);
		      	   }
		      	  SpannableString spannableString = FaceConversionUtil.getInstace().getExpressionString(context, Uri.decode(entity.getText()), (isLandscape ? scale_h : scale_w));
					viewHolder.tvContent.setText(spannableString);
		        }
		        // A 10-character date string is read as seconds and multiplied by 1000. Any other
		        // length is read as milliseconds, so "0000000005" becomes 5000. Long.valueOf
		        // throws NumberFormatException for non-numeric text, and a null date throws on
		        // length().
		        String timeText = entity.getDate();
		        long timeLng;
		        if(timeText.length() == 10) {
		       	   timeLng = Long.valueOf(timeText) * 1000;
		        }else{
		       	   timeLng = Long.valueOf(timeText);
		        }
		}
		
		// For card rows this is the new frame, and for bubble rows either the recycled view or the
		// new frame.
		return convertView; 
	}
	
	/**
	 * Builds a signed URL for one user and queues a JSON request for it. On success with error 0
	 * it opens an AvatarDialog. baseHandler gets code 11 before the request and code 12 once it
	 * ends, on success or failure.
	 */
	private void getUserInfo(String clientUserId) {
		baseHandler.sendEmptyMessage(11);
		// 拼接url
		String token_prefix = "YOUR_SECRET_KEY";
		String user_id = clientUserId;
		// The token is the MD5 of appId + userId + prefix, in that order, and a changed order
		// would give a different token.
		String new_token = SigHelper.MD5((VariableManager.getInstance().getAppId() + user_id
								+ token_prefix).getBytes());
		UserPlantformTimeRequstModel model = new UserPlantformTimeRequstModel();
		// The URL has the form path/userId/token/appId, with the path taken from
		// UserPlantformTimeRequstModel.
		String url = model.getPath() + "/" + user_id + "/" + new_token + "/"
								+ VariableManager.getInstance().getAppId();

		// 错误监听器
		Response.ErrorListener errorListener = new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Code 12 is sent on failure as well, so whatever code 11 started on the
						// base handler is also ended when the request fails.
						baseHandler.sendEmptyMessage(12);
						KLog.w(TAG, error.toString());
						error.printStackTrace();
					}
				};
		KLog.d(TAG, url);
		// Empty parameter map, because every value travels in the URL path.
		Map<String, String> params = new HashMap<String, String>();
		
		// 请求并获取响应
		CustomVolleyRequest jsonObjectRequest = new CustomVolleyRequest(
				url, params, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// Code 12 is sent before the body is checked, so it goes out even when the
						// reply reports an error.
						baseHandler.sendEmptyMessage(12);
						KLog.d(TAG, response.toString());

						// optInt gives 0 when "error" is missing, so a reply without that field
						// counts as success. A non-zero code only ends the request and shows
						// nothing.
						int error = response.optInt("error");
						if (error == 0) {
							// A null model means the reply could not be parsed, in which case a
							// warning is logged and no dialog opens.
							UserInfoModel infoModel = parseUserInfoMessage(response);
							if (null != infoModel) {
								AvatarDialog dialog = new AvatarDialog(context,
										ChatViewAdapter.this.scale_w, ChatViewAdapter.this.scale_h,
										infoModel, baseHandler);
								dialog.showDialog();
							} else {
								KLog.w(TAG, "there's no data about this gay!");
							}
						}
					}
				}, errorListener);
		// Sent through this adapter's own queue, the same one that carries the image loads.
		mQueue.add(jsonObjectRequest);
	}


	/**
	 * 解析用户平台时长请求响应报文
	 * @param object
	 * @return
	 */
	private UserInfoModel parseUserInfoMessage(JSONObject object) {
		// Reads the user fields from the reply with optString, which returns "" for missing keys.
		// Any JSONException or NumberFormatException throws the model away and returns null.
		UserInfoModel model = new UserInfoModel();

		KLog.d(TAG, "---->" + object.toString());
		String uid;
		int sun, moon, star;
		String sex, iconUrl, birthday, nickname, gameInfo, effect, level_icon;
		try {
			uid = object.optString("user_id");
			object.optString("user_info");
			// Birthday
			birthday = object.optString("birthday");
			// A missing or empty birthday is replaced by the localized "k9_avatar_unknow" string
			// before formatting.
			if(TextUtils.isEmpty(birthday)){
				birthday = KNPlatformResource.getInstance().getString(context, "k9_avatar_unknow");
			}
			// Each hyphen in the birthday becomes a slash.
			birthday = birthday.replace("-", "/");
			iconUrl = object.optString("thumb");
			nickname = object.optString("nickname");
			sex = object.optString("sex");
			gameInfo = object.optString("apps");
			effect = object.optString("effect");
			// 升级用到
			level_icon = object.optString("level_icon");
			// level_icon holds a nested JSON object as a string. An empty or malformed value
			// throws JSONException and the whole result becomes null. Missing sun, moon or stars
			// values become 0.
			JSONObject levelObj = new JSONObject(level_icon);
			sun = levelObj.optInt("sun");
			moon = levelObj.optInt("moon");
			star = levelObj.optInt("stars");

			model.setEffect(effect);
			model.setBirthday(birthday);
			model.setGameInfo(gameInfo);
			model.setIconUrl(iconUrl);
			model.setMoon(moon);
			model.setNickname(nickname);
			// sex and user_id must be numeric strings. A missing field gives "", which fails to
			// parse and makes the method return null.
			model.setSex(Integer.parseInt(sex));
			model.setStar(star);
			model.setSun(sun);
			model.setUid(Long.parseLong(uid));
		} catch (JSONException e) {
			// Both catch blocks discard the partly filled model, so callers get either a complete
			// model or null.
			e.printStackTrace();
			model = null;
		} catch (NumberFormatException e) {
			e.printStackTrace();
			model = null;
		}
		return model;
	}	

}
