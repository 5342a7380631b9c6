/*
 * Shows the game list, building each row in code from design-pixel sizes multiplied by the scale
 * factors. One ImageLoader, made in the constructor over a Volley queue and the LRU image cache,
 * is shared by every row's ViewHolder. On each bind, the package manager is asked whether any
 * activity answers the game's custom action; the answer picks the button label and its click
 * handler. Clicking the row opens a GameDetailView through the dashboard activity, using the
 * handler passed in.
 */
package com.ixnovio.platform.dashboard.gamelist;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.android.volley.RequestQueue;
import com.ixnovio.platform.android.volley.toolbox.ImageLoader;
import com.ixnovio.platform.android.volley.toolbox.Volley;
import com.ixnovio.platform.dashboard.activity.KNPlatformDashboardActivity;
import com.ixnovio.platform.dashboard.gamelist.secondary.GameDetailView;
import com.ixnovio.platform.helper.AppHelper;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.LYPlatformAnalytics;
import com.ixnovio.platform.helper.ui.CornerImageView;
import com.ixnovio.platform.helper.ui.CustomButton;
import com.ixnovio.platform.helper.ui.CustomImageListener;
import com.ixnovio.platform.helper.ui.LruImageCache;
import com.ixnovio.platform.helper.ui.UIUtils;
import com.ixnovio.platform.resource.KNPlatformResource;

import java.util.List;

public class GameListAdapter extends ArrayAdapter<GameListModel> {
    private final static String TAG = "CNGameListAdapter";

    private int width_;
    private int height_;
    private float scale_w;
    private float scale_h;
    private boolean isLandscape;

    private KNPlatformDashboardActivity activity;
    private Handler handler;
    private ImageLoader loader;

    static class ViewHolder {
        ImageLoader loader;
        ImageView gameIcon;
        TextView appName;
        TextView timeButton;
        CustomButton runButton;
    }

    /**
     * The row width comes from the activity's content width at construction. The request queue is
     * built on the root activity's application context rather than on the dashboard activity.
     */
    public GameListAdapter(KNPlatformDashboardActivity context, Handler handler, List<GameListModel> objects, boolean isLandscape, float scale_w, float scale_h) {
        super(context, 0, objects);
        this.activity = context;
        this.handler = handler;
        width_ = context.getContentWidth();
        height_ = context.getContentHeight();
        this.scale_w = scale_w;
        this.scale_h = scale_h;
        this.isLandscape = isLandscape;
        RequestQueue mQueue = Volley.getInstance().newRequestQueue(KNPlatform.getInstance().getRootActivity().getApplicationContext());
        loader = new ImageLoader(mQueue, LruImageCache.getInstance());
    }

    /**
     * Recycled rows reuse the ViewHolder stored as the view's tag, so the view tree is built only
     * when convertView is null. Every bind afterwards resets the icon, texts, button label and
     * listeners.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            holder = new ViewHolder();
            // Row height and icon size scale with scale_h, while horizontal gaps and the button
            // area scale with scale_w. The icon stays square whatever the aspect ratio.
            int w = width_ - (int)(40 * scale_w);
            int h = (int)(158 * scale_h);
            int icon_w = (int)(120 * scale_h);
            int icon_h = (int)(120 * scale_h);
            int ic_w = (int)(40 * scale_w + icon_w);
            int ic_h = (int)(158 * scale_h);
            int run_cw = (int)(250 * scale_w);
            int run_ch = (int)(158 * scale_h);
            int run_w = (int)(190 * scale_w);
            int run_h = (int)(59 * scale_w);
            // The text column takes whatever width is left. With width_ 720 and both scales 1: w =
            // 680, ic_w = 160, run_cw = 250, so text_w = 270.
            int text_w = w - run_cw - ic_w;
            int text_h = (int)(158 * scale_h);

            int app_name_h = (int)(30 * scale_h);
            int players_h = (int)(24 * scale_h);

            holder.loader = loader;
            RelativeLayout rl_item = new RelativeLayout(getContext());
            rl_item.setLayoutParams(new AbsListView.LayoutParams(width_, h));
            rl_item.setBackgroundColor(UIUtils.CN_BG_WHITE);

            RelativeLayout.LayoutParams ll_containerParams = new RelativeLayout.LayoutParams(w, h);
            ll_containerParams.leftMargin = (int)(20 * scale_w);
            ll_containerParams.topMargin = 0;

            LinearLayout ll_container = new LinearLayout(getContext());
            ll_container.setOrientation(LinearLayout.HORIZONTAL);
            // The corner radius follows the scale of the shorter screen side, 5 times scale_h in
            // landscape and 5 times scale_w otherwise.
            ll_container.setBackgroundDrawable(UIUtils.getRoundCornerBackground(true, true, true, true, isLandscape ? 5 * scale_h : 5 * scale_w, UIUtils.CN_BG_GRAY, UIUtils.CN_BG_GRAY, 1));

            // 图标
            RelativeLayout.LayoutParams icon_params = new RelativeLayout.LayoutParams(icon_w, icon_h);

            CornerImageView iv_gameIcon = new CornerImageView(getContext(), 28 * scale_h);

            RelativeLayout rl_image = new RelativeLayout(getContext());
            rl_image.setLayoutParams(new RelativeLayout.LayoutParams(ic_w, ic_h));
            rl_image.setBackgroundColor(Color.TRANSPARENT);

            icon_params.leftMargin = (int)(20 * scale_w);
            // Centres the icon vertically. With scale_h 1 this is (158 - 120) / 2 = 19.
            icon_params.topMargin = (int)((h - icon_h) / 2f);
            rl_image.addView(iv_gameIcon, icon_params);

            holder.gameIcon = iv_gameIcon;

            LinearLayout ll_middle = new LinearLayout(getContext());
            LinearLayout.LayoutParams middleParams = new LinearLayout.LayoutParams(text_w, text_h);
            ll_middle.setLayoutParams(middleParams);
            ll_middle.setOrientation(LinearLayout.VERTICAL);
            // The name fills the upper half, aligned to its bottom, and the player count fills the
            // lower half, aligned to its top, so the two lines meet at the row's middle.
            LinearLayout.LayoutParams textName = new LinearLayout.LayoutParams(text_w, (int) (text_h / 2f));
            TextView tv_appName = new TextView(getContext());
            tv_appName.setLayoutParams(textName);
            tv_appName.setGravity(Gravity.LEFT | Gravity.BOTTOM);
            tv_appName.setTextColor(UIUtils.TEXT_SOLID_COLOR);
            tv_appName.setTextSize(TypedValue.COMPLEX_UNIT_PX, app_name_h);
            tv_appName.setBackgroundColor(Color.TRANSPARENT);
            holder.appName = tv_appName;

            ll_middle.addView(tv_appName);

            LinearLayout.LayoutParams textTime = new LinearLayout.LayoutParams(text_w, (int) (text_h / 2.0));
            TextView tv_timeButton = new TextView(getContext());
            tv_timeButton.setLayoutParams(textTime);
            tv_timeButton.setGravity(Gravity.LEFT | Gravity.TOP);
            tv_timeButton.setBackgroundColor(Color.TRANSPARENT);
            tv_timeButton.setTextColor(UIUtils.TEXT_COLOR);
            tv_timeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, players_h);
            ll_middle.addView(tv_timeButton);
            holder.timeButton = tv_timeButton;

            // 启动游戏按钮
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(run_cw, run_ch);
            RelativeLayout rl_run_container = new RelativeLayout(getContext());
            rl_run_container.setLayoutParams(params);

            RelativeLayout.LayoutParams run_button_params = new RelativeLayout.LayoutParams(run_w, run_h);
            run_button_params.leftMargin = (int)(30 * scale_w);
            // Centres the button in its container. With both scales 1 this is (158 - 59) / 2,
            // truncated to 49.
            run_button_params.topMargin = (int)((run_ch - run_h) / 2f);
            CustomButton tv_run = new CustomButton(getContext());
            tv_run.setLayoutParams(run_button_params);
            tv_run.setText(KNPlatformResource.getInstance().getString(activity, "k9_gamelist_app_setup"));
            tv_run.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.MEDIUM_TEXT_SIZE * scale_h);
            tv_run.setTextColor(UIUtils.SEND_TEXT_COLOR);
            tv_run.getPaint().setFakeBoldText(true);
            UIUtils.setRoundCornerBackgroundDrawable(tv_run, isLandscape, scale_w, scale_h, 10, 6, UIUtils.SEND_BG_COLOR, 2 , 1);
            rl_run_container.addView(tv_run, run_button_params);

            holder.runButton = tv_run;

            ll_container.addView(rl_image);
            ll_container.addView(ll_middle);
            ll_container.addView(rl_run_container);

            rl_item.addView(ll_container, ll_containerParams);

            convertView = rl_item;
            convertView.setTag(holder);
        }

        final GameListModel model = getItem(position);

        // The same default-icon drawable id is passed for both drawable arguments of the listener.
        CustomImageListener listener = new CustomImageListener(holder.gameIcon, KNPlatformResource.getInstance().getDrawableResourceId(getContext(), "k9_game_list_default_icon"), KNPlatformResource.getInstance().getDrawableResourceId(getContext(), "k9_game_list_default_icon"), 2);

        // The requested size matches the 120 by 120 scaled icon, so the loader can fetch the image
        // at display size.
        holder.loader.get(model.getUrl(), listener, (int) (120 * scale_h), (int) (120 * scale_h));
        holder.gameIcon.setTag(model.getUrl());
        holder.appName.setText(model.getAppName());

        final Intent intent = new Intent();
        // Each game is found by the custom action "com.ixnovio.k" plus its app id, not by its
        // package name.
        intent.setAction("com.ixnovio.k" + model.getAppId());
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        // No activity answers the game's action: the game is not installed yet
        List<ResolveInfo> resolveInfoList = getContext().getPackageManager().queryIntentActivities(intent, 0);
        if (resolveInfoList.size() == 0) {
            holder.runButton.setText(KNPlatformResource.getInstance().getString(activity, "k9_gamelist_app_setup"));
            // A listener is set on both branches, so a recycled row never keeps the previous
            // game's click action.
            holder.runButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LYPlatformAnalytics.onEvent(activity, "gamelist_setup_click", null);
                    AppHelper.launchGooglePlayStore(activity, model.getAppId());
                }
            });
        } else {
            holder.runButton.setText(KNPlatformResource.getInstance().getString(activity, "k9_gamelist_app_open"));
            holder.runButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Context context = getContext();
                    // Installation is checked only at bind time, so the game may be gone by the
                    // time of the click. The catch turns that case into a toast instead of a
                    // crash.
                    try {
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException exception) {
                        Toast.makeText(context, KNPlatformResource.getInstance().getString(context, "k9_gamelist_failed_to_start_activity"), Toast.LENGTH_LONG).show();
                        exception.printStackTrace();
                    }
                }
            });
        }
        // The player count comes first and the localized label follows it, for example 1200 then
        // the players string.
        holder.timeButton.setText(new StringBuilder().append(model.getUser_num()).append(KNPlatformResource.getInstance().getString(activity, "k9_gamelist_app_players")).toString());

        // A new detail view is created on each click. createView runs before getFrameBound is
        // handed to activity.forward.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                KLog.d(TAG, "appid: " + model.getAppId() + "====" + model.getAppName());
                LYPlatformAnalytics.onEvent(activity, "gamelist_item_click", null);

                String appid = model.getAppId();
                GameDetailView gameDetailView = new GameDetailView(activity, handler, appid);
                gameDetailView.createView();
                activity.forward(gameDetailView.getFrameBound());
            }
        });
        return convertView;
    }
}
