/*
 * Renders the chat as bubble rows from a TreeMap of message id to CsChatModel. The map's keys are
 * copied into an array so a list position maps to the key at that index, giving oldest-first
 * order; notifyDataSetChanged refreshes the copy, so callers must call it after changing the map.
 * getView builds each row in code, placing customer-service messages on the left with a fixed icon
 * and the user's on the right with their avatar, then fills in text or a remotely loaded image and
 * a formatted timestamp. Images come through a Volley ImageLoader backed by the shared
 * LruImageCache.
 */
package com.ixnovio.platform.dashboard.profile.secondary.cschat;

import android.graphics.Color;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.android.volley.RequestQueue;
import com.ixnovio.platform.android.volley.toolbox.ImageLoader;
import com.ixnovio.platform.android.volley.toolbox.Volley;
import com.ixnovio.platform.dashboard.activity.KNPlatformDashboardActivity;
import com.ixnovio.platform.helper.PreferenceUtils;
import com.ixnovio.platform.helper.ui.CornerImageView;
import com.ixnovio.platform.helper.ui.CustomImageListener;
import com.ixnovio.platform.helper.ui.LruImageCache;
import com.ixnovio.platform.helper.ui.UIUtils;
import com.ixnovio.platform.resource.KNPlatformResource;

import java.text.SimpleDateFormat;
import java.util.TreeMap;

public class CsChatViewAdapter extends BaseAdapter{
    private KNPlatformDashboardActivity context;
    private TreeMap<Integer, CsChatModel> models;
    /**
     * Snapshot of the map's keys in ascending order; it stays stale after models changes until
     * notifyDataSetChanged runs, while getCount always reads the live map size.
     */
    private Object[] keySet;
    private float scale_w;
    private float scale_h;
    private boolean isLandscape;
    private ImageLoader loader;


    public CsChatViewAdapter(KNPlatformDashboardActivity activity, TreeMap<Integer, CsChatModel> models) {
        super();
        this.context = activity;
        this.models = models;
        keySet = models.keySet().toArray();
        scale_w = activity.getWidthScale();
        scale_h = activity.getHeightScale();
        isLandscape = activity.isLandscape();
        // Each adapter gets its own request queue, created from the root activity's application
        // context rather than the dashboard activity.
        RequestQueue mQueue = Volley.getInstance().newRequestQueue(KNPlatform.getInstance().getRootActivity().getApplicationContext());
        loader = new ImageLoader(mQueue, LruImageCache.getInstance());
    }

    @Override
    public int getCount() {
        return models.size();
    }

    @Override
    public Object getItem(int position) {
        return models.get(keySet[position]);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so a message's id shifts when older messages are inserted ahead
        // of it.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public void notifyDataSetChanged() {
        // Re-copying the keys before notifying keeps positions aligned with the map, e.g. after
        // older messages are merged in at the front.
        keySet = models.keySet().toArray();
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        // Sizes scale by the height factor in landscape and the width factor in portrait; with a
        // factor of 1.5 the avatar is 120 px square and the row gap 37 px.
        int pic_w;
        if(isLandscape) {
            pic_w = (int) (80 * scale_h);
        }
        else {
            pic_w = (int) (80 * scale_w);
        }
        int pic_h = pic_w;
        int container_w = pic_w;
        int container_h = pic_h;
        int padding = (int) (2 * scale_h);
        int gap_h;
        if(isLandscape) {
            gap_h = (int) (25 * scale_h);
        }
        else {
            gap_h = (int) (25 * scale_w);
        }
        boolean isComMsg;
        CsChatModel entity = models.get(keySet[position]);
        isComMsg = entity.getMsgType();

        ViewHolder viewHolder;
        // A recycled row is reused only if it was built for the same sender, because side, bubble
        // drawable, clock icon and text color are fixed when the row is built; otherwise a fresh
        // row is built.
        if (convertView == null
                || ((ViewHolder) convertView.getTag()).isComMsg != isComMsg) {
            viewHolder = new ViewHolder();

            LinearLayout frame = new LinearLayout(context);
            frame.setOrientation(LinearLayout.VERTICAL);
            frame.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            frame.setPadding(padding,padding,padding,padding);

            RelativeLayout bound = new RelativeLayout(context);
            // The fixed ids let RelativeLayout rules refer to siblings; the text container is
            // placed beside the avatar container through its id 963.
            bound.setId(969);
            RelativeLayout.LayoutParams boundParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

            LinearLayout container = new LinearLayout(context);
            container.setOrientation(LinearLayout.VERTICAL);
            container.setId(963);
            RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(container_w, container_h);
            // Customer-service rows anchor the avatar to the left edge and the user's rows to the
            // right, each with a 10-unit margin on the outer side.
            containerParams.addRule(isComMsg?RelativeLayout.ALIGN_PARENT_LEFT : RelativeLayout.ALIGN_PARENT_RIGHT);
            if(isComMsg) {
                containerParams.leftMargin = (int) (10 * scale_w);
            }
            else {
                containerParams.rightMargin = (int) (10 * scale_w);
            }

            // avatar with rounded corners
            CornerImageView avatar = new CornerImageView(context, 10);
            if(isComMsg)
                avatar.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(context, "k9_dashboard_cstool_icon"));
            else {
                // The user's avatar URL comes from the saved thumb preference, and its name picks
                // the placeholder shown while loading or on failure, e.g. a URL containing
                // "_female" uses the female picture. An empty value shows the neutral picture
                // without loading anything.
                String thumb = PreferenceUtils.loadString(context, "thumb", "");
                if(!TextUtils.isEmpty(thumb)) {
                    String defaultAvatar;
                    if(thumb.contains("_male"))
                        defaultAvatar = "k9_avatar_male_pic";
                    else if(thumb.contains("_female"))
                        defaultAvatar = "k9_avatar_female_pic";
                    else
                        defaultAvatar = "k9_avatar_na_pic";
                    CustomImageListener listener = new CustomImageListener(avatar, KNPlatformResource.getInstance().getDrawableResourceId(context, defaultAvatar), KNPlatformResource.getInstance().getDrawableResourceId(context, defaultAvatar), 0);
                    loader.get(thumb, listener, pic_w, pic_h);
                }
                else {
                    int defaultId = KNPlatformResource.getInstance().getDrawableResourceId(context, "k9_avatar_na_pic");
                    avatar.setBackgroundResource(defaultId);
                }
            }
            RelativeLayout.LayoutParams avatarParams = new RelativeLayout.LayoutParams(pic_w, pic_h);
            avatar.setLayoutParams(avatarParams);
            avatar.setFocusable(false);

            LinearLayout textContainer = new LinearLayout(context);
            textContainer.setOrientation(LinearLayout.VERTICAL);

            RelativeLayout.LayoutParams textContainerParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // The bubble sits right of the avatar for customer service and left of it for the
            // user, with its bottom aligned to the row bottom.
            textContainerParams.addRule(isComMsg?RelativeLayout.RIGHT_OF : RelativeLayout.LEFT_OF, container.getId());
            textContainerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            // row space between two lines
            RelativeLayout gapView = new RelativeLayout(context);
            gapView.setBackgroundColor(Color.TRANSPARENT);
            RelativeLayout.LayoutParams gapParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, gap_h);
            gapView.setLayoutParams(gapParams);

            LinearLayout chatContent = new LinearLayout(context);
            chatContent.setId(968);

            chatContent.setOrientation(LinearLayout.VERTICAL);
            chatContent.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            chatContent.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(context, isComMsg ? "k9_dashboard_cstool_bubble" : "k9_dashboard_cstool_client_bubble"));

            ImageView chatImageView = new ImageView(context);
            chatImageView.setScaleType(ScaleType.FIT_XY);
            viewHolder.tvImageView = chatImageView;
            // This gravity replaces the CENTER_VERTICAL | LEFT set above, leaving the bubble
            // content left-aligned at the top.
            chatContent.setGravity(Gravity.LEFT);
            chatContent.addView(chatImageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            TextView chatText = new TextView(context);
            chatText.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            chatText.setGravity(Gravity.LEFT);
            chatContent.addView(chatText);

            // Linkify.ALL turns web addresses, email addresses, phone numbers and map addresses in
            // the message into tappable links.
            chatText.setAutoLinkMask(Linkify.ALL);

            viewHolder.chatContent = chatContent;
            if(isComMsg)
                chatText.setTextColor(Color.BLACK);
            else
                chatText.setTextColor(Color.WHITE);
            chatText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) UIUtils.MEDIUM_TEXT_SIZE * scale_h);
            viewHolder.tvContent = chatText;

            int timetextsize = (int) (20 * scale_h);
            int timeimg_w = (int) (16 * scale_w);

            RelativeLayout timeLayout = new RelativeLayout(context);
            chatContent.addView(timeLayout,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            TextView timetext = new TextView(context);
            timetext.setGravity(Gravity.TOP);
            timetext.setTextSize(TypedValue.COMPLEX_UNIT_PX, timetextsize);
            timetext.setTextColor(UIUtils.CN_BG_GRAY);
            RelativeLayout.LayoutParams timetextParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // The margin leaves room for the clock icon drawn at the left of the same layout: with
            // scale_w 1.5 the icon is 24 px and the text starts at 24 + 12 = 36 px.
            timetextParams.leftMargin = timeimg_w + (int) (8 * scale_w);
            timeLayout.addView(timetext, timetextParams);
            viewHolder.tvSendTime = timetext;

            ImageView timeimg = new ImageView(context);
            timeimg.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(context, isComMsg ? "k9_dashboard_cstool_clock" : "k9_dashboard_cstool_client_clock"));
            RelativeLayout.LayoutParams timeimgParams = new RelativeLayout.LayoutParams(timeimg_w, timeimg_w);
            timeimgParams.addRule(RelativeLayout.CENTER_VERTICAL);
            timeLayout.addView(timeimg, timeimgParams);

            container.addView(avatar);
            textContainer.addView(chatContent);
            textContainer.addView(gapView);

            bound.addView(container, containerParams);
            if(isComMsg) {
                textContainerParams.leftMargin = (int) (8 * scale_w);
            }
            else {
                textContainerParams.rightMargin = (int) (8 * scale_w);
            }
            bound.addView(textContainer, textContainerParams);
            frame.addView(bound, boundParams);

            frame.setBackgroundColor(UIUtils.CN_BG_GRAY);

            convertView = frame;
            // The sender stored here is what the reuse check above compares against.
            viewHolder.isComMsg = isComMsg;
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Cancelling the previous bind's pending load stops a late response from filling this
        // recycled ImageView with another message's picture.
        if(viewHolder.imageRequest != null) {
            viewHolder.imageRequest.cancelRequest();
            viewHolder.imageRequest = null;
        }
        // Only one of the image view and the text view is shown at a time; for image messages the
        // model text is used as the image URL.
        if(entity.isImage()) {
            if(viewHolder.tvContent != null && viewHolder.tvContent.getParent()!= null) {
                viewHolder.tvContent.setVisibility(View.GONE);
            }
            if(viewHolder.tvImageView != null && viewHolder.tvImageView.getParent() != null) {
                viewHolder.tvImageView.setVisibility(View.VISIBLE);
            }
            String defaultImage = "k9_dashboard_cs_default_image";
            CustomImageListener listener = new CustomImageListener(viewHolder.tvImageView, KNPlatformResource.getInstance().getDrawableResourceId(context, defaultImage), KNPlatformResource.getInstance().getDrawableResourceId(context, defaultImage), 0);
            // The load is capped at 500 scaled pixels each way and kept in the holder so the next
            // bind can cancel it.
            viewHolder.imageRequest = loader.get(entity.getText(), listener, (int)(scale_w * 500), (int)(scale_h * 500));
        }
        else {
            if(viewHolder.tvImageView != null && viewHolder.tvImageView.getParent() != null) {
                viewHolder.tvImageView.setVisibility(View.GONE);
            }
            if(viewHolder.tvContent != null && viewHolder.tvContent.getParent() != null) {
                viewHolder.tvContent.setVisibility(View.VISIBLE);
            }
            viewHolder.tvContent.setText(entity.getText());
        }

        // a 10-digit value is in seconds, otherwise milliseconds
        String time = entity.getDate();
        long time_s;
        // e.g. "1234567890" becomes 1234567890000 ms, while a 13-character value is used as is; a
        // non-numeric value makes Long.valueOf throw.
        if(time.length() == 10)
            time_s = Long.valueOf(time)*1000;
        else
            time_s = Long.valueOf(time);
        // The pattern is formatted with the device's default locale and time zone.
        SimpleDateFormat timeform =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        time = timeform.format(Long.valueOf(time_s));

        viewHolder.tvSendTime.setText(time);
        return convertView;
    }

    /**
     * Holds the views of one built row so rebinding skips searching the view tree; isComMsg
     * records which side the row was built for.
     */
    static class ViewHolder {
        public LinearLayout chatContent;
        public TextView tvSendTime;
        public TextView tvContent;
        public ImageView tvImageView;
        public ImageLoader.ImageContainer imageRequest;
        public boolean isComMsg;
    }
}
