/*
 * Builds each cell of the dashboard tool set list in code and handles taps on it. Position 0 is a
 * built-in entry with a fixed clean icon that opens LocalImgsDialog. Every other position shows
 * the model's downloaded icon and, when tapped, opens a view intent on a tracking link derived
 * from the model's URL. getView builds a cell and its ViewHolder only when no view is recycled;
 * otherwise it rebinds the icon and text. On both paths it retags the arrow with the current model
 * and writes false to the "isRecorder" preference flag, which the tap handler then reads. All
 * sizes are design units multiplied by scale factors read from the activity once, in the
 * constructor.
 */
package com.ixnovio.platform.dashboard.toolset;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.android.volley.RequestQueue;
import com.ixnovio.platform.android.volley.toolbox.ImageLoader;
import com.ixnovio.platform.android.volley.toolbox.Volley;
import com.ixnovio.platform.dashboard.activity.KNPlatformDashboardActivity;
import com.ixnovio.platform.helper.FirebaseAnalytics;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.ui.CornerImageView;
import com.ixnovio.platform.helper.ui.CustomImageListener;
import com.ixnovio.platform.helper.ui.LruImageCache;
import com.ixnovio.platform.helper.ui.UIUtils;
import com.ixnovio.platform.resource.KNPlatformResource;

import java.util.ArrayList;
import java.util.List;

public class ToolSetAdapter extends BaseAdapter {

    private static final String TAG = "Toolsetadapter";
    /**
     * Starts empty, so getCount() returns 0 until setModels supplies a list.
     */
    private List<ToolSetModel> list = new ArrayList<ToolSetModel>();
    private KNPlatformDashboardActivity activity;
    private Handler handler;
    private boolean isLandscape ;
    private float scale_w ;
    private float scale_h ;
    private int width_ , height_ ;
    private int padding ;
    /**
     * Copied from the "isRecorder" preference each time a cell is tapped.
     */
    private boolean isRecorder ;
    private boolean showFloating = false;

    /**
     * Orientation and scale factors are sampled once here, so the cached sizes follow the screen
     * only as it was when this adapter was built. Example: landscape with scale_w = 1.5 gives
     * width_ = (int)(291 × 1.5) = 436.
     */
    ToolSetAdapter(KNPlatformDashboardActivity activity, List<ToolSetModel> list, Handler handler){
        this.activity = activity ;
        this.handler = handler ;

        isLandscape = activity.isLandscape();
        scale_w = activity.getWidthScale() ;
        scale_h = activity.getHeightScale() ;

        width_ = isLandscape? (int) (291f*scale_w):(int) (300f*scale_w);
        height_ = isLandscape? (int) (183f*scale_h):(int) (183f*scale_w);

        padding = isLandscape? (int) (10f*scale_w):(int) (10f*scale_w);
    }
    /**
     * Replaces the list reference without calling notifyDataSetChanged, so the caller must request
     * a refresh before the new models appear.
     */
    public void setModels(List<ToolSetModel> list){
        this.list = list ;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the slot rather than the model when the
        // list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ToolSetModel model = list.get(position);
        ViewHolder viewHolder;
        // A new cell is built only when nothing can be recycled. Its layout, including whether the
        // arrow is attached, is fixed here, and a recycled cell keeps those choices for whatever
        // position it later shows.
        if(convertView == null){
            viewHolder = new ViewHolder();
            RelativeLayout toolsetView = new RelativeLayout(activity);
            AbsListView.LayoutParams toolsetParams = new AbsListView.LayoutParams(width_,height_);
            toolsetView.setLayoutParams(toolsetParams);
            // Padding is doubled on the left, top and right, while the bottom gets padding plus 4
            // pixels.
            toolsetView.setPadding(padding*2,padding*2,padding*2,padding+4);
            toolsetView.setBackgroundResource(KNPlatformResource.getInstance()
                    .getDrawableResourceId(activity,"new_k9_dashboard_toolset_list_item_bg"));

            //toolset icon
            viewHolder.icon = new CornerImageView(activity ,10f);

            RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(isLandscape ? (int) (83f*scale_h):(int) (83f*scale_w)
                    , isLandscape ? (int) (83f*scale_h):(int) (83f*scale_w));
            iconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            viewHolder.icon.setLayoutParams(iconParams);
            // Position 0 always shows the bundled clean icon; every other position loads its icon
            // from the model's URL.
            if(position ==0)
                viewHolder.icon.setImageResource(KNPlatformResource.getInstance().getDrawableResourceId(activity , "new_k9_toolset_clean_icon"));
            else
                setImage(viewHolder.icon,model.getIcon());

            toolsetView.addView(viewHolder.icon);

            // These fixed ids let the title sit RIGHT_OF the icon and the content sit BELOW it;
            // they only need to be unique within one cell.
            viewHolder.icon.setId(5041);
            //title
            viewHolder.titleTextView = new TextView(activity);
            RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(isLandscape ? (int) (158f*scale_w ):(int) (158f*scale_h)
                    , isLandscape ? (int) (80f*scale_h):(int) (80f*scale_w));
            viewHolder.titleTextView.setPadding(padding,padding,padding,padding);
            viewHolder.titleTextView.setText(model.getTitle());
            viewHolder.titleTextView.setTextColor(Color.WHITE);
            viewHolder.titleTextView.setId(5042);
            // Text size is in pixels and uses scale_h in both orientations.
            viewHolder.titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20 * scale_h);
            viewHolder.titleTextView.setGravity(Gravity.CENTER_VERTICAL);

            titleParams.addRule(RelativeLayout.RIGHT_OF, viewHolder.icon.getId());
            viewHolder.titleTextView.setLayoutParams(titleParams);

            toolsetView.addView(viewHolder.titleTextView);

            //subTitle
            viewHolder.contentTextView = new TextView(activity);
            RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(isLandscape ? (int) (190f*scale_w):(int) (190f*scale_h),isLandscape ? (int) (60f*scale_h):(int) (60f*scale_h));
            viewHolder.contentTextView.setPadding(padding,padding,padding,padding);
            viewHolder.contentTextView.setText(model.getContent());
            viewHolder.contentTextView.setTextColor(UIUtils.TXT_COLOR_HINT_GREY);
            viewHolder.contentTextView.setId(7011);
            // The content is cut to two lines, with an ellipsis at the end.
            viewHolder.contentTextView.setEllipsize(TextUtils.TruncateAt.END);
            viewHolder.contentTextView.setMaxLines(2);
            viewHolder.contentTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,15 * scale_h);

            contentParams.addRule(RelativeLayout.BELOW , viewHolder.icon.getId());
            viewHolder.contentTextView.setLayoutParams(contentParams);
            toolsetView.addView(viewHolder.contentTextView);

            viewHolder.ivLoad = new ImageView(activity);
            viewHolder.ivLoad.setImageResource(KNPlatformResource.getInstance().getDrawableResourceId(activity,"new_k9_dashboard_toolset_load"));
            RelativeLayout.LayoutParams ivLayoutParams = new RelativeLayout.LayoutParams(isLandscape ? (int) (30f*scale_h):(int) (30f*scale_w)
                    ,isLandscape?(int) (30f*scale_h):(int) (30f*scale_w));
            viewHolder.ivLoad.setLayoutParams(ivLayoutParams);
            // This listener reads the model from the arrow's tag, which is rebound on every
            // getView call.
            viewHolder.ivLoad.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(((ToolSetModel) v.getTag()).getUrl()));
                    activity.startActivity(intent);
                }
            });
            ivLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            ivLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            ivLayoutParams.bottomMargin = isLandscape ? (int) (8*scale_h): (int) (8f*scale_w);
            ivLayoutParams.rightMargin = isLandscape ? (int) (8*scale_w): (int) (8f*scale_h);

            // Only positions 2 and later get the arrow, anchored bottom-right with 8-unit margins.
            if(position!=0&&position!=1){
                toolsetView.addView(viewHolder.ivLoad,ivLayoutParams);
            }
            convertView = toolsetView ;
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
            // Rebinding mirrors the creation branch, so a recycled cell shows the icon that
            // matches its new position. When the icon URL is empty, setImage does nothing and the
            // previous image stays.
            if(position ==0)
                viewHolder.icon.setImageResource(KNPlatformResource.getInstance().getDrawableResourceId(activity , "new_k9_toolset_clean_icon"));
            else
                setImage(viewHolder.icon,model.getIcon());
            viewHolder.titleTextView.setText(model.getTitle());
            viewHolder.contentTextView.setText(model.getContent());
        }
        // Runs on both branches, so the arrow's shared listener always resolves the model of the
        // cell's current position.
        viewHolder.ivLoad.setTag(model);

        // Every bind writes flag = false into the root activity's "isRecorder" preferences and
        // commits it synchronously.
        SharedPreferences mySharedPreferences = KNPlatform.getInstance().getRootActivity()
                .getSharedPreferences("isRecorder", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putBoolean("flag", false);
        editor.commit();

        // A new listener is attached on each bind and captures the current position and model, so
        // a recycled cell acts on its newest item.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences myPreferences = KNPlatform.getInstance().getRootActivity()
                        .getSharedPreferences("isRecorder", Activity.MODE_PRIVATE);
                // The default true applies only if the key was never written; after any getView
                // this reads the false stored above unless the key has changed since.
                isRecorder = myPreferences.getBoolean("flag", true);
                KLog.d("isRecorder", isRecorder + "");
                switch (position){
                    case 0:
                        // Logs an analytics event, then shows the local images dialog, which is
                        // handed a reference to itself through setInstance before showDialog.
                        FirebaseAnalytics
                                .onEvent(activity, "new_click_picture_compress_recorder", null);
                        LocalImgsDialog dialog = new LocalImgsDialog(activity);
                        dialog.setInstance(dialog);
                        dialog.showDialog();
                        break;
                    default:
                        // The event name includes the model's title, so each tool is logged under
                        // its own event.
                        FirebaseAnalytics
                                .onEvent(activity,"new_click_orther_app_"+model.getTitle(),null);
                        KLog.d(TAG,"url="+model.getUrl());
                        // substring(20) drops the first 20 characters of the model's URL and puts
                        // the remainder into the tracking link with a fixed pid parameter. A URL
                        // shorter than 20 characters throws StringIndexOutOfBoundsException, and a
                        // null URL throws NullPointerException here.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(
                                "https://app.appsflyer.com/"+model.getUrl().substring(20)+"?pid=kick9_toolset")));
                        break;
                }

            }
        });

        return convertView;
    }


    private void showRecorder() {
        int version = Integer.valueOf(android.os.Build.VERSION.SDK);
        KLog.d(TAG,"android"+version);
        //判断SDK版本是否>=21
        if (version >= 21) {
            activity.getWindowManager().getDefaultDisplay();
            FxService ser = new FxService();
            FxService service = ser.getService();
            //如果当前悬浮窗没有显示，启动悬浮窗
            if (!showFloating) {

                if (!isRecorder) {
                    showFloating = true;
                    Intent intent = new Intent(activity, service.getClass());
                    activity.startService(intent.putExtra("manual", true));
                }

            } else {
                //停止录屏
                if (!isRecorder) {
                    showFloating = false;
                    Intent intent = new Intent(activity, service.getClass());
                    activity.stopService(intent);
                }

            }
        } else {
            KLog.e(TAG,"android version is too low");
            Toast.makeText(activity, KNPlatformResource.getInstance().getString(activity ,"k9_toolset_android_error"), Toast.LENGTH_SHORT).show();
        }
    }


    private Handler stopHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Intent intent = new Intent(activity, FxService.class);
                    activity.stopService(intent);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Does nothing for a null or empty URL. Otherwise it loads the image into iv, with the default
     * game icon passed for both of the listener's drawable slots. The requested size is 83 design
     * units per side, scaled width-then-height in landscape and height-then-width in portrait.
     */
    private void setImage(CornerImageView iv , String url){
        String thumb = url ;
        if (!TextUtils.isEmpty(thumb)) {
            CustomImageListener listener;
            String defaultAvatar = "k9_game_list_default_icon";
            listener = new CustomImageListener(
                    iv,
                    KNPlatformResource.getInstance().getDrawableResourceId(activity, defaultAvatar),
                    KNPlatformResource.getInstance().getDrawableResourceId(activity, defaultAvatar),
                    2);

            // One request queue is created on first use and, like the LruImageCache singleton,
            // shared across calls.
            RequestQueue mQueue = Volley.getInstance().getRequestQueue(KNPlatform.getInstance().getRootActivity());
            ImageLoader
                    loader = new ImageLoader(mQueue, LruImageCache.getInstance());
            loader.get(thumb, listener, isLandscape ? (int) (83f * scale_w): (int) (83f*scale_h),
                    isLandscape ? (int) (83f * scale_h):(int) (83f*scale_w));
        }
    }

     /**
      * Stored as the cell's tag, so a recycled cell's child views are reached directly without
      * searching the view tree.
      */
     class ViewHolder {

        CornerImageView icon ;
        TextView titleTextView ;
        TextView contentTextView ;
        ImageView ivLoad ;

    }
}
