/*
 * Builds the dashboard's game-list page: a vertical frame with an optional weak-account notice
 * above a content area, which holds either a ListView headed by an auto-scrolling banner carousel,
 * a retry screen, or a "service not available" message. In production server mode the constructor
 * reads cached game-list and banner JSON from preferences and then sends both Volley requests at
 * once. Each response records a STATUS, refills the shared model lists in place and calls
 * initView, which draws the list only after both requests are COMPLETE and shows a retry screen or
 * dialog on any ERROR. Call createView after construction; getFrameBound returns null until then.
 */
package com.ixnovio.platform.dashboard.gamelist;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnovio.platform.KNInitConfiguration;
import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.android.volley.RequestQueue;
import com.ixnovio.platform.android.volley.Response;
import com.ixnovio.platform.android.volley.VolleyError;
import com.ixnovio.platform.android.volley.toolbox.ImageLoader;
import com.ixnovio.platform.android.volley.toolbox.Volley;
import com.ixnovio.platform.dashboard.activity.KNPlatformDashboardActivity;
import com.ixnovio.platform.dashboard.gamelist.secondary.GameDetailView;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.LYPlatformAnalytics;
import com.ixnovio.platform.helper.PreferenceUtils;
import com.ixnovio.platform.helper.http.CustomVolleyRequest;
import com.ixnovio.platform.helper.ui.AutoScrollImageView;
import com.ixnovio.platform.helper.ui.CommonDialog;
import com.ixnovio.platform.helper.ui.CustomImageListener;
import com.ixnovio.platform.helper.ui.LruImageCache;
import com.ixnovio.platform.helper.ui.StatefulView;
import com.ixnovio.platform.helper.ui.UIUtils;
import com.ixnovio.platform.login.LoginController;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.resource.KNPlatformResource;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves one dashboard page; the activity supplies its geometry and the handler
 * receives numbered messages around the requests.
 */
public class GameListView {

    private KNPlatformDashboardActivity activity;
    private Handler handler;

    /**
     * Root view handed out by getFrameBound: the weak-account notice (when shown) stacked above
     * frameBound_.
     */
    private LinearLayout frameBound;
    /**
     * Content container whose single child is swapped between the game list, the retry view and
     * the unavailable message; each swap calls removeAllViews first.
     */
    private RelativeLayout frameBound_;
    /**
     * Built lazily by showRetryView and reattached on later failures; showInavailableView also
     * assigns this field and retryText.
     */
    private RelativeLayout retryView;
    private RelativeLayout.LayoutParams retryViewParams;
    private TextView retryText;

    /**
     * List header holding the carousel and its indicator. The list's touch interception checks
     * this field, so it must stay the header view.
     */
    private RelativeLayout banner;
    private RelativeLayout.LayoutParams gameListParams;

    private GameListAdapter adapter;

    /**
     * The adapter gets this same list instance, so responses clear and refill it in place rather
     * than assigning a new list.
     */
    private List<GameListModel> gameListModels;
    private List<BannerModel> bannerListModels;

    /**
     * Raw cached response text, or "" when nothing is cached. Fresh responses are compared to it
     * as strings to skip reparsing.
     */
    private String localBannerListResponse;
    private String localGameListResponse;

    private static final String TAG = "GameListView";

    private ImageLoader loader;

    private boolean isLandscape;
    /**
     * Content size in pixels and the scale factors, read once in the constructor; every pixel size
     * below is a design value multiplied by scale_w or scale_h.
     */
    private int width_;
    private int height_;
    private float scale_w;
    private float scale_h;

    private boolean isWeakAccount;

    private ListView gameList;
    private AutoScrollImageView imageScroller;
    private IndicatorLinearLayout indicator;

    /**
     * Both stay null outside production mode, because initModels is the only place that sets them
     * before requests run.
     */
    private STATUS bannerRequestStatus;
    private STATUS gameRequestStatus;

    /**
     * Returns null until createView has run.
     */
    public LinearLayout getFrameBound() {
        return this.frameBound;
    }

    /**
     * Captures the activity's orientation and geometry before anything else, because createView,
     * the carousel and the retry views all size themselves from these fields.
     */
    public GameListView(KNPlatformDashboardActivity activity, Handler handler) {

        this.activity = activity;
        this.handler = handler;
        isLandscape = activity.isLandscape();
        width_ = activity.getContentWidth();
        height_ = activity.getContentHeight();
        scale_w = activity.getWidthScale();
        scale_h = activity.getHeightScale();

        // 弱账户
        isWeakAccount = VariableManager.getInstance().isWeakAccount();

        // Only production mode loads the cache and starts network requests. Otherwise the model
        // lists stay null and createView shows the unavailable message in their place.
        if (KNPlatform.getInstance().getConfiguration().getServerMode() == KNInitConfiguration.KNPlatformServerMode.PRODUCTION) {
            initModels();
        }


        // An analytics event is logged each time the page object is built, whatever the server
        // mode.
        LYPlatformAnalytics.onEvent(this.activity, "enter_gamelist", null);

    }

    //创建gamelist
    public void createView() {

        // Fixed width_ by height_ size; in the weak-account case the notice and frameBound_ share
        // this height.
        frameBound = new LinearLayout(activity);
        frameBound.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(width_, height_);
        frameBound.setLayoutParams(relativeLayoutParams);

        // With a weak account the notice takes its own wrapped height and frameBound_ fills the
        // rest; otherwise frameBound_ gets the full height_.
        if (isWeakAccount) {
            RelativeLayout.LayoutParams convertViewParams = new RelativeLayout.LayoutParams(width_, RelativeLayout.LayoutParams.WRAP_CONTENT);
            //弱账户提示
            RelativeLayout convertView = createTipsView();
            frameBound.addView(convertView, convertViewParams);

            frameBound_ = new RelativeLayout(activity);
            RelativeLayout.LayoutParams frameBoundParams_ = new RelativeLayout.LayoutParams(width_, RelativeLayout.LayoutParams.FILL_PARENT);
            frameBound.addView(frameBound_, frameBoundParams_);
        } else {
            frameBound_ = new RelativeLayout(activity);
            RelativeLayout.LayoutParams frameBoundParams_ = new RelativeLayout.LayoutParams(width_, height_);
            frameBound.addView(frameBound_, frameBoundParams_);
        }

        // This check mirrors the constructor: when it skipped the requests, nothing will ever call
        // initView, so the static unavailable message is shown.
        if (KNPlatform.getInstance().getConfiguration().getServerMode() != KNInitConfiguration.KNPlatformServerMode.PRODUCTION) {
            /**
             * 非正式服务器模式时显示服务不可用
             */
            showInavailableView();
        } else {
            // Draws whatever loadCache parsed (possibly empty lists) at once; initView redraws
            // after the network responses arrive.
            showGameList();//初始化显示列表
        }
    }


    /**
     * 弱账户提示
     */
    private RelativeLayout createTipsView() {


        // The icon edge follows the short side: scale_h in landscape, scale_w in portrait. With a
        // scale of 1.5 it is (int) 43.5 = 43 px. Padding and icon gap always use scale_w.
        int width = width_;
        int height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        int padding = (int) (20f * scale_w);
        int image_h;
        if (isLandscape) {
            image_h = (int) (29f * scale_h);
        } else {
            image_h = (int) (29f * scale_w);
        }
        int image_p = (int) (20f * scale_w);

        //背景
        RelativeLayout convertView = new RelativeLayout(activity);
        // These params are replaced by the RelativeLayout params that createView passes to
        // addView.
        AbsListView.LayoutParams convert_params = new AbsListView.LayoutParams(width, height);
        convertView.setLayoutParams(convert_params);
        convertView.setBackgroundColor(Color.WHITE);

        //提示信息
        RelativeLayout.LayoutParams tips_params = new RelativeLayout.LayoutParams(width, height);
        tips_params.topMargin = 0;
        tips_params.leftMargin = 0;
        TextView tips_text = new TextView(activity);
        tips_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (UIUtils.SMALL_TEXT_SIZE * scale_w));
        Drawable drawable = KNPlatformResource.getInstance().getDrawable(activity, "k9_login_warn_icon");
        // setCompoundDrawables draws a drawable only within bounds that were set, so setBounds
        // must come first; here the icon is a square image_h wide.
        drawable.setBounds(0, 0, image_h, image_h);
        tips_text.setCompoundDrawables(drawable, null, null, null);
        tips_text.setCompoundDrawablePadding(image_p);
        tips_text.setBackgroundColor(UIUtils.BG_YELLOW);
        tips_text.setTextColor(UIUtils.TEXT_SOLID_COLOR);
        tips_text.setText(KNPlatformResource.getInstance().getString(activity, "k9_dashboard_profile_tips"));

        tips_text.setPadding(padding, padding, padding, padding);
        convertView.addView(tips_text, tips_params);
        return convertView;
    }

    /**
     * Both lists start empty and non-null so that the adapter and carousel have something to hold
     * if there is no cache or it fails to parse. loadCache may replace them before any view
     * exists, and both requests then run concurrently: the first ten games, not as a load-more.
     */
    private void initModels() {

        gameListModels = new ArrayList<GameListModel>();
        bannerListModels = new ArrayList<BannerModel>();

        bannerRequestStatus = STATUS.ON_THE_FLY;
        gameRequestStatus = STATUS.ON_THE_FLY;
        loadCache();//加载本地缓存

        //加载gamelist
        getGameList(0, 10, false);

        /**
         * 同时获取数据
         */
        getBanner();//获取banner信息
    }

    /**
     * The preference key is each request model's path, the same key the success handlers save
     * under, so the next construction shows the last good response before the network answers.
     */
    private void loadCache() {

        /**
         * 获取本地缓存的游戏列表和banner信息的字符串
         */
        localGameListResponse = PreferenceUtils.loadString(activity, new GameListRequestModel().getPath(), "");
        localBannerListResponse = PreferenceUtils.loadString(activity, new BannerRequestModel().getPath(), "");

        /**
         * 将缓存的字符串解析为列表和banner信息的类对象
         */
        if (!TextUtils.isEmpty(localGameListResponse)) {

            try {

                // A parse result of null (malformed cache) or a JSONException leaves the empty
                // list from initModels in place.
                List<GameListModel> models = parseGameListResponse(new JSONObject(localGameListResponse));
                if (models != null) {
                    gameListModels = models;
                }
            } catch (JSONException e) {

                e.printStackTrace();
            }
        }

        if (!TextUtils.isEmpty(localBannerListResponse)) {

            try {

                List<BannerModel> models = parseBannerListResponse(new JSONObject(localBannerListResponse));

                if (models != null) {
                    bannerListModels = models;
                }
            } catch (JSONException e) {

                e.printStackTrace();
            }
        }

    }

    /**
     * The first call builds the loader, the carousel header and the list. Later calls only
     * reattach the existing list to frameBound_, for example after a retry view replaced it.
     */
    private void showGameList() {
        if (gameList != null) {
            frameBound_.removeAllViews();
            frameBound_.addView(gameList, gameListParams);
        } else {

            // The loader must exist before addAutoScrollImageView, which uses it for every banner
            // thumbnail. Images go through the shared cache from LruImageCache.getInstance().
            RequestQueue mQueue = Volley.getInstance().newRequestQueue(KNPlatform.getInstance().getRootActivity().getApplicationContext());
            loader = new ImageLoader(mQueue, LruImageCache.getInstance());

            addAutoScrollImageView(bannerListModels);

            gameListParams = new RelativeLayout.LayoutParams(width_, height_);
            gameListParams.topMargin = 0;
            gameListParams.leftMargin = 0;
            gameList = new ListView(activity) {

                // While the header is on screen (first visible position 0), touches inside the
                // banner's bounds are not intercepted, so the carousel can take horizontal swipes.
                // All other touches fall through to normal list scrolling.
                @Override
                public boolean onInterceptTouchEvent(MotionEvent ev) {

                    if (getFirstVisiblePosition() == 0 && banner != null) {
                        Rect rect = new Rect(banner.getLeft(), banner.getTop(), banner.getRight(), banner.getBottom());
                        if (rect.contains((int) ev.getX(), (int) ev.getY())) {
                            return false;
                        }
                    }

                    return super.onInterceptTouchEvent(ev);
                }
            };

            // Header and footer are added before setAdapter, an order that older Android versions
            // require for header views.
            gameList.addHeaderView(banner);
            // Blank 20-unit footer, giving bottom spacing after the last game row.
            AbsListView.LayoutParams footerViewParams = new AbsListView.LayoutParams(width_, (int) (20f * scale_h));
            RelativeLayout footerView = new RelativeLayout(activity);
            footerView.setLayoutParams(footerViewParams);
            gameList.addFooterView(footerView);

            // The adapter shares gameListModels by reference; initView calls notifyDataSetChanged
            // after the list is refilled.
            adapter = new GameListAdapter(activity, handler, gameListModels, isLandscape, scale_w, scale_h);
            gameList.setAdapter(adapter);

            // 如果不设置，listview的缓存黑色区域就会一直显示。
            gameList.setCacheColorHint(0);
            // A cache color hint of 0 (transparent) stops the list from painting a solid
            // background while it scrolls.
            gameList.setVerticalScrollBarEnabled(false);// 不显示右侧的滚动条
            gameList.setHorizontalScrollBarEnabled(false);
            gameList.setDivider(new ColorDrawable(UIUtils.CN_BG_WHITE));
            // Five design units between rows, scaled by the height factor in landscape and the
            // width factor in portrait.
            gameList.setDividerHeight((int) (isLandscape ? activity.getHeightScale() * 5 : activity.getWidthScale() * 5));
            frameBound_.addView(gameList, gameListParams);


        }


    }

    //初始化view
    private synchronized void initView() {
        // Synchronized because both response paths call it. Any ERROR shows the retry UI. When
        // both requests are COMPLETE it rebuilds the carousel from the refilled banners,
        // reattaches the list, sends message 12 and refreshes the adapter. If one request is
        // COMPLETE and the other still REQUESTING, nothing happens; the later response draws both.
        if (gameRequestStatus == STATUS.ERROR || bannerRequestStatus == STATUS.ERROR) {
            showRetryView();
        } else if (gameRequestStatus == STATUS.COMPLETE) {
            if (bannerRequestStatus == STATUS.COMPLETE) {
                /**
                 * banner轮播图请求完成后，再次初始化轮播图
                 */
                addAutoScrollImageView(bannerListModels);

                showGameList();//显示gamelist界面
                handler.sendEmptyMessage(12);
                adapter.notifyDataSetChanged();
            } else if (bannerRequestStatus == STATUS.ERROR) {
                showRetryView();
            }
        } else if (gameRequestStatus == STATUS.ERROR && bannerRequestStatus == STATUS.COMPLETE) {
            showRetryView();
        }
    }

    /**
     * Banner height is 360 units in landscape or 620 in portrait, scaled by scale_h. Each image is
     * inset 20 units on the left and right and on top: with width_ = 1080 and scale_w = 1, images
     * are 1040 px wide. The 80-unit indicator sits at the bottom, so in landscape with scale_h = 1
     * its top margin is 360 - 80 = 280.
     */
    private void addAutoScrollImageView(List<BannerModel> bannerListModels2) {

        int height_banner;
        if (isLandscape) {
            height_banner = (int) (360 * scale_h);
        } else {
            height_banner = (int) (620 * scale_h);
        }
        int width_banner = (int) (width_ - 40 * scale_w);
        int height_banner_ = (int) (height_banner - 20 * scale_h);
        int width_indicator = width_banner;
        int height_indicator = (int) (80 * scale_h);

        // The header container is built once. Later calls only clear the scroller's pages, so the
        // same header stays attached to the list.
        if (banner == null) {
            banner = new RelativeLayout(activity) {

                // Touches that land on the scroller are passed to it directly and consumed, so the
                // carousel still gets gestures that reach this header.
                @Override
                public boolean onTouchEvent(MotionEvent event) {
                    if (imageScroller != null) {
                        Rect rect = new Rect(imageScroller.getLeft(), imageScroller.getTop(), imageScroller.getRight(), imageScroller.getBottom());
                        if (rect.contains((int) event.getX(), (int) event.getY())) {
                            imageScroller.dispatchTouchEvent(event);
                            return true;
                        }
                    }
                    return super.onTouchEvent(event);
                }

            };

            AbsListView.LayoutParams bannerParams = new AbsListView.LayoutParams(width_, height_banner);
            banner.setLayoutParams(bannerParams);

            banner.setId(2222);

            imageScroller = new AutoScrollImageView(activity, "gamelist");
            imageScroller.setId(1111);

            RelativeLayout.LayoutParams indicatorParams = new RelativeLayout.LayoutParams(width_indicator, height_indicator);
            indicatorParams.leftMargin = (int) (20 * scale_w);
            indicatorParams.topMargin = (int) (height_banner - height_indicator);
            indicator = new IndicatorLinearLayout(activity, scale_w);

            imageScroller.setObserver(indicator); // 滚动时通知指示器

            banner.addView(imageScroller, new RelativeLayout.LayoutParams(width_, height_banner));
            banner.addView(indicator, indicatorParams);

        } else {
            imageScroller.removeAllViews();
        }


        // One page per banner model, each an ImageView wrapped in a RelativeLayout that supplies
        // the margins. With an empty list the scroller has no pages.
        int length = bannerListModels2.size();
        final List<BannerModel> models = bannerListModels2;
        for (int i = 0; i < length; i++) {
            RelativeLayout imageView_ = new RelativeLayout(activity);
            final ImageView imageView = new ImageView(activity);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Default and failure images are chosen by orientation; the loader then requests the
            // thumbnail at the inset image size.
            CustomImageListener listener = new CustomImageListener(imageView, isLandscape ? KNPlatformResource.getInstance().getDrawableResourceId(activity, "k9_gamelist_banner_default_image_landscape") : KNPlatformResource.getInstance().getDrawableResourceId(activity, "k9_gamelist_banner_default_image"), isLandscape ? KNPlatformResource.getInstance().getDrawableResourceId(activity, "k9_gamelist_banner_failed_image_landscape") : KNPlatformResource.getInstance().getDrawableResourceId(activity, "k9_gamelist_banner_failed_image"), 0);
            loader.get(models.get(i).getThumb(), listener, width_banner, height_banner_);
            RelativeLayout.LayoutParams imageView_Params = new RelativeLayout.LayoutParams(width_banner, height_banner_);
            imageView_Params.leftMargin = (int) (20 * scale_w);
            imageView_Params.topMargin = (int) (20 * scale_h);
            imageView_.addView(imageView, imageView_Params);
            imageScroller.addView(imageView_, new LinearLayout.LayoutParams(width_, height_banner));


            // The listener reads the clicked page index it is passed, which shadows the loop
            // index, and looks the model up in the same models list. Type "1" opens the game
            // detail page for a non-empty app id, type "2" opens a non-empty URL with ACTION_VIEW,
            // and any other type only logs the analytics event.
            imageScroller.setOnItemClickListener(new AutoScrollImageView.OnItemClickListener() {
                @Override
                public void onClick(final int i, View v) {
                    String type = models.get(i).getType();
                    Map map = new HashMap();
                    map.put("id", i);
                    LYPlatformAnalytics.onEvent(activity, "gamelist_banner_click", map);
                    if (type.equals("1")) {
                        if (!TextUtils.isEmpty(models.get(i).getAppId())) {
                            String appid = models.get(i).getAppId();
                            //游戏详情页面
                            GameDetailView detailView = new GameDetailView(activity, handler, appid);
                            detailView.createView();
                            activity.forward(detailView.getFrameBound());
                        }
                    } else if (type.equals("2")) {
                        if (!TextUtils.isEmpty(models.get(i).getUrl())) {
                            // The stored URL is percent-decoded before Uri.parse, so the server
                            // sends it encoded.
                            String outUrl = URLDecoder.decode(models.get(i).getUrl());
                            Uri uri = Uri.parse(outUrl);
                            final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            activity.startActivity(intent);
                        }
                    }
                }
            });
        }

        // Runs after the pages are rebuilt; with no banners the second argument is -1.
        indicator.notifyDraw(0, imageScroller.getChildCount() - 1);

        imageScroller.startScroll(); // 开始滚动

    }

    /**
     * 重新加载页面显示的布局部分（对话框部分）
     */
    private void showRetryView() {

        // If nothing is loaded or cached (both lists null or empty), the content area is replaced
        // by a full retry screen. Otherwise the stale content stays visible and a cancel/retry
        // dialog appears over it.
        if ((gameListModels == null || gameListModels.size() == 0) && (bannerListModels == null || bannerListModels.size() == 0)) {

            if (retryView != null) {
                frameBound_.removeAllViews();
                frameBound_.addView(retryView, retryViewParams);
            } else {

                // The view is 540 units tall in landscape or 936 in portrait. The square button is
                // 100 units; its top margin is half the view height minus half the button, so with
                // scale 1 in landscape it is 270 - 50 = 220. That puts the button's centre on the
                // view's vertical centre.
                int retryView_w = width_;
                int retryView_h = 0;
                if (isLandscape) {
                    retryView_h = (int) (540f * scale_h);
                } else {
                    retryView_h = (int) (936f * scale_h);
                }

                int retryButton_w = 0;
                if (isLandscape) {
                    retryButton_w = (int) (100f * scale_h);
                } else {
                    retryButton_w = (int) (100f * scale_w);
                }
                int retryButton_h = retryButton_w;

                int retryText_w = width_;
                int retryText_h = 0;
                if (isLandscape) {
                    // The text box height equals the button's top margin, and the text has bottom
                    // gravity, so the message sits just above the button.
                    retryText_h = (int) (270f * scale_h - retryButton_w / 2);
                } else {
                    retryText_h = (int) (468f * scale_h - retryButton_w / 2);
                }

                int retrText_textSize = 0;
                if (isLandscape) {
                    retrText_textSize = (int) (UIUtils.MEDIUM_TEXT_SIZE * scale_h);
                } else {
                    retrText_textSize = (int) (UIUtils.MEDIUM_TEXT_SIZE * scale_w);
                }
                int retrText_textPadding = 0;
                if (isLandscape) {
                    retrText_textPadding = (int) (40f * scale_h);
                } else {
                    retrText_textPadding = (int) (40f * scale_w);
                }

                retryView = new RelativeLayout(activity);
                retryViewParams = new RelativeLayout.LayoutParams(retryView_w, retryView_h);
                retryViewParams.leftMargin = 0;
                retryViewParams.topMargin = 0;

                ImageView retryButton = new ImageView(activity);

                // Three drawable ids for StatefulView; the second and third both use the pressed
                // image.
                Integer[] retryButtonBGResIds = new Integer[]{
                        KNPlatformResource.getInstance().getDrawableResourceId(activity, "k9_dashboard_retry_button"),
                        KNPlatformResource.getInstance().getDrawableResourceId(activity, "k9_dashboard_retry_button_pressed"),
                        KNPlatformResource.getInstance().getDrawableResourceId(activity, "k9_dashboard_retry_button_pressed")};
                StateListDrawable retryButtonBG = new StatefulView(activity).setbg(retryButtonBGResIds, retryButton_w, retryButton_h);

                retryButton.setBackgroundDrawable(retryButtonBG);

                RelativeLayout.LayoutParams retryButtonParams = new RelativeLayout.LayoutParams(retryButton_w, retryButton_h);
                // Horizontal centring: with width_ = 1920 and a 100 px button the left margin is
                // 910.
                retryButtonParams.leftMargin = (int) ((retryView_w - retryButton_w) / 2f);
                retryButtonParams.topMargin = isLandscape ? (int) (270f * scale_h - retryButton_w / 2) : (int) (468f * scale_h - retryButton_w / 2);

                retryView.addView(retryButton, retryButtonParams);

                retryText = new TextView(activity);
                retryText.setText(KNPlatformResource.getInstance().getString(activity, "k9_retry_by_network_error"));
                retryText.setTextSize(TypedValue.COMPLEX_UNIT_PX, retrText_textSize);
                retryText.setTextColor(UIUtils.TEXT_COLOR);
                retryText.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                retryText.setPadding(retrText_textPadding, 0, retrText_textPadding, retrText_textPadding);

                RelativeLayout.LayoutParams retrText_Params = new RelativeLayout.LayoutParams(retryText_w, retryText_h);
                retrText_Params.leftMargin = 0;
                retrText_Params.topMargin = 0;
                retryView.addView(retryText, retrText_Params);

                frameBound_.removeAllViews();
                frameBound_.addView(retryView, retryViewParams);

                // Clicking re-sends only the requests that ended in ERROR.
                retryButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        retry();
                    }
                });
            }
        } else {
            String firstButton = KNPlatformResource.getInstance().getString(activity, "k9_common_dialog_cancel_text");
            String secondButton = KNPlatformResource.getInstance().getString(activity, "k9_common_dialog_retry_text");
            String message = KNPlatformResource.getInstance().getString(activity, "k9_retry_by_network_error");
            // Any exception from building or showing the dialog is printed and swallowed, leaving
            // the current content on screen.
            try {
                CommonDialog dialog = new CommonDialog(activity, firstButton, secondButton, message, true) {

                    @Override
                    public void onSecond() {
                        retry();
                    }

                };
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same layout as the retry screen without a button. The 220/418-unit text height matches the
     * retry text box in landscape, where both come to 220 scaled units, so the message appears
     * where the retry prompt would.
     */
    private void showInavailableView() {
        int retryView_w = width_;
        int retryView_h = 0;
        if (isLandscape) {
            retryView_h = (int) (540f * scale_h);
        } else {
            retryView_h = (int) (936f * scale_h);
        }

        int retryText_w = width_;
        int retryText_h = 0;
        if (isLandscape) {
            retryText_h = (int) (220f * scale_h);
        } else {
            retryText_h = (int) (418f * scale_h);
        }

        int retrText_textSize = 0;
        if (isLandscape) {
            retrText_textSize = (int) (UIUtils.MEDIUM_TEXT_SIZE * scale_h);
        } else {
            retrText_textSize = (int) (UIUtils.MEDIUM_TEXT_SIZE * scale_w);
        }
        int retrText_textPadding = 0;
        if (isLandscape) {
            retrText_textPadding = (int) (40f * scale_h);
        } else {
            retrText_textPadding = (int) (40f * scale_w);
        }

        retryView = new RelativeLayout(activity);
        retryViewParams = new RelativeLayout.LayoutParams(retryView_w, retryView_h);
        retryViewParams.leftMargin = 0;
        retryViewParams.topMargin = 0;


        retryText = new TextView(activity);
        retryText.setText(KNPlatformResource.getInstance().getString(activity, "k9_service_not_available_mode"));
        retryText.setTextSize(TypedValue.COMPLEX_UNIT_PX, retrText_textSize);
        retryText.setTextColor(UIUtils.TEXT_COLOR);
        retryText.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        retryText.setPadding(retrText_textPadding, 0, retrText_textPadding, retrText_textPadding);

        RelativeLayout.LayoutParams retrText_Params = new RelativeLayout.LayoutParams(retryText_w, retryText_h);
        retrText_Params.leftMargin = 0;
        retrText_Params.topMargin = 0;
        retryView.addView(retryText, retrText_Params);

        frameBound_.removeAllViews();
        frameBound_.addView(retryView, retryViewParams);

    }

    /**
     * Each re-sent request sets its status back to REQUESTING, and its response calls initView
     * again. A request that is not in ERROR is left alone.
     */
    private void retry() {
        if (gameRequestStatus == STATUS.ERROR) {
            getGameList(0, 10, false);
        }
        if (bannerRequestStatus == STATUS.ERROR) {
            getBanner();
        }
    }

    /**
     * Public error hooks: each marks one request failed and lets initView decide between the retry
     * screen and the dialog.
     */
    public void dispatchGameListError() {
        gameRequestStatus = STATUS.ERROR;
        initView();
    }

    public void dispatchBannerListError() {
        bannerRequestStatus = STATUS.ERROR;
        initView();
    }

    /**
     * Sends the stored user id and login token, with "" when absent, and an orientation of 1 for
     * landscape or 0 for portrait. Message 11 goes to the handler before the request. Each call
     * creates and starts a new request queue, then marks the banner request REQUESTING.
     */
    public void getBanner() {

        BannerRequestModel bannerRequestModel = new BannerRequestModel();
        bannerRequestModel.setBasicParams();
        String userId = PreferenceUtils.loadString(activity, "user_id", "");
        String token = PreferenceUtils.loadString(activity, "login_token", "");
        bannerRequestModel.setUid(userId);
        bannerRequestModel.setToken(token);


        if (isLandscape) {
            bannerRequestModel.setOrientation(1);
        } else {
            bannerRequestModel.setOrientation(0);
        }

        handler.sendEmptyMessage(11);
        KLog.d(TAG, bannerRequestModel.toUrl());
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The failure path sends message 12 after recording the error.
                dispatchBannerListError();
                handler.sendEmptyMessage(12);
                KLog.w(TAG, error.toString());
            }
        };
        Map<String, String> pamars = new HashMap<String, String>();
        CustomVolleyRequest request = new CustomVolleyRequest(bannerRequestModel.toUrl(), pamars,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        KLog.d(TAG, response.toString());
                        // An identical banner response keeps the cached banners but still
                        // counts as COMPLETE, so initView draws the game list's new data.
                        if (localBannerListResponse.equals(response.toString())) {
                            handler.sendEmptyMessage(12);
                            bannerRequestStatus = STATUS.COMPLETE;
                            initView();
                            return;
                        }
                        // Server error codes 1 to 19 show the server's message and log the user
                        // out from the dialog's callback. The banner status is not changed on this
                        // path.
                        int error = response.optInt("error");
                        if (error > 0 && error < 20) {
                            final String msg = response.optString("msg");
                            CommonDialog.onErrorCodeWithCallback(activity, msg, new CommonDialog.CommonDialogCallback() {
                                @Override
                                public void callback() {
                                    LoginController.getInstance().logout(activity, handler);
                                }
                            }, false);
                            return;
                        }
                        List<BannerModel> models = parseBannerListResponse(response);
                        if (models == null) {
                            dispatchBannerListError();
                            return;
                        }
                        //将返回的response对象中的banner信息字符串保留，然后在进行解析获取为List<BannerModel> bannerList存储list在首页上。
                        PreferenceUtils.saveString(activity, new BannerRequestModel().getPath(), response.toString());
                        // Refilled in place so the carousel rebuild in initView reads the new
                        // banners.
                        bannerListModels.clear();
                        bannerListModels.addAll(models);
                        bannerRequestStatus = STATUS.COMPLETE;
                        initView();
                        handler.sendEmptyMessage(12);
                    }
                }, errorListener);
        RequestQueue mQueue = Volley.getInstance().newRequestQueue(KNPlatform.getInstance().getRootActivity().getApplicationContext());
        mQueue.add(request);
        mQueue.start();
        bannerRequestStatus = STATUS.REQUESTING;
    }

    /**
     * Returns null when "error" is missing or non-zero, when "banners" or "banners.banner" is
     * missing, when any entry lacks thumb, type or val, or on a JSON or number parse error.
     * Otherwise it returns one model per array entry; for a non-zero count the array length, not
     * count, sets the number of entries.
     */
    public List<BannerModel> parseBannerListResponse(JSONObject response) {
        try {

            if (!response.has("error")) {
                return null;
            }
            if (response.optInt("error") != 0) {
                return null;
            }
            if (!response.has("banners")) {
                return null;
            }
            JSONObject banners = response.getJSONObject("banners");
            if (!banners.has("banner")) {
                return null;
            }
            List<BannerModel> models = new ArrayList<BannerModel>();
            // count is read as a string and parsed; a missing or non-numeric count makes parseInt
            // throw NumberFormatException, which is caught below and gives null. A count of 0 yields an empty
            // list, not null, so an empty result still counts as success.
            int count = Integer.parseInt(banners.optString("count"));
            if (count == 0) {
                models.clear();
                return models;
            }

            JSONArray banner = banners.getJSONArray("banner");
            int length = banner.length();
            for (int i = 0; i < length; i++) {
                JSONObject model_ = banner.getJSONObject(i);
                BannerModel model = new BannerModel();
                if (!model_.has("thumb")
                        || !model_.has("type") || !model_.has("val")) {
                    return null;
                }

                model.setThumb(model_.getString("thumb"));
                // The type is parsed to an int and written back as a string, so "01" is stored as
                // "1", and a non-numeric type ends parsing with null.
                int type = Integer.valueOf(model_.getString("type"));
                model.setType(String.valueOf(type));

                // val becomes the app id for type 1 and the URL for type 2. For other types it is
                // dropped, but the model is still added and is ignored when clicked.
                switch (type) {
                    case 1: // 游戏
                        model.setAppId(model_.getString("val"));
                        break;
                    case 2: // url
                        model.setUrl(model_.getString("val"));
                        break;
                    default:

                        break;
                }

                models.add(model);
            }

            return models;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sends the stored user id and token, with "" when absent. On success the list contents are
     * replaced. When isLoadMore is true nothing is cached, the status stays REQUESTING and
     * initView is not called; only a first-page load marks COMPLETE and redraws.
     */
    public void getGameList(int page, int pageNum, final boolean isLoadMore) {
        GameListRequestModel requestModel = new GameListRequestModel();
        requestModel.setBasicParams();

        String userId = PreferenceUtils.loadString(activity, "user_id", "");
        String token = PreferenceUtils.loadString(activity, "login_token", "");
        requestModel.setUid(userId);
        requestModel.setToken(token);

        KLog.d(TAG, requestModel.toUrl());
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dispatchGameListError();
                KLog.d(TAG, error.toString());
            }
        };
        CustomVolleyRequest request = new CustomVolleyRequest(requestModel.toUrl(), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        KLog.d(TAG, response.toString());
                        // An unchanged response keeps the cached list already loaded in the
                        // constructor but still counts as COMPLETE, so initView draws the
                        // banners' new data.
                        if (localGameListResponse.equals(response.toString())) {
                            // COMPLETE is still set here so that initView can draw once the banner
                            // request also finishes.
                            gameRequestStatus = STATUS.COMPLETE;
                            initView();
                            return;
                        }
                        // Server error codes 1 to 19 log out at once, with no dialog, unlike the
                        // banner path.
                        int error = response.optInt("error");
                        if (error > 0 && error < 20) {
                            LoginController.getInstance().logout(activity, handler);
                            return;
                        }
                        List<GameListModel> models = parseGameListResponse(response);
                        if (models == null) {
                            dispatchGameListError();
                            return;
                        }
                        gameListModels.clear();
                        gameListModels.addAll(models);
                        if (!isLoadMore) {
                            // The saved text and localGameListResponse are updated together, so
                            // the next identical response takes the unchanged path.
                            PreferenceUtils.saveString(activity, new GameListRequestModel().getPath(), response.toString());
                            localGameListResponse = response.toString();
                            gameRequestStatus = STATUS.COMPLETE;
                            initView();
                        }
                    }
                }, errorListener);
        RequestQueue mQueue = Volley.getInstance().newRequestQueue(KNPlatform.getInstance().getRootActivity().getApplicationContext());
        mQueue.add(request);
        mQueue.start();
        gameRequestStatus = STATUS.REQUESTING;
    }

    /**
     * Expects a "game" object holding a "game" array. Returns null when "error" is missing or
     * non-zero, either "game" level is missing, an entry lacks icon, app_id or name, or a
     * JSONException occurs. A count of 0 gives an empty list.
     */
    public List<GameListModel> parseGameListResponse(JSONObject response) {
        try {
            if (!response.has("error")) {
                return null;
            }
            if (response.optInt("error") != 0) {
                return null;
            }
            if (!response.has("game")) {
                return null;
            }
            JSONObject games = response.getJSONObject("game");
            if (!games.has("game")) {
                return null;
            }
            List<GameListModel> models = new ArrayList<GameListModel>();
            int count = Integer.parseInt(games.optString("count"));
            if (count == 0) {
                models.clear();
                return models;
            }

            JSONArray game = games.getJSONArray("game");
            int length = game.length();
            for (int i = 0; i < length; i++) {
                JSONObject model_ = game.getJSONObject(i);
                GameListModel model = new GameListModel();
                if (!model_.has("icon")
                        || !model_.has("app_id") || !model_.has("name")) {
                    return null;
                }

                // The icon address is stored through setUrl.
                model.setUrl(model_.getString("icon"));
                model.setAppId(model_.getString("app_id"));
                model.setAppName(model_.getString("name"));
                // getLong throws a JSONException when user_num is absent or not numeric, and the
                // catch below then makes the whole parse return null.
                model.setUser_num(model_.getLong("user_num"));

                models.add(model);
            }

            return models;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * ON_THE_FLY is set by initModels before any request, REQUESTING once a request is queued, and
     * COMPLETE or ERROR by its callbacks; initView acts only on COMPLETE and ERROR.
     */
    private enum STATUS {
        ON_THE_FLY, REQUESTING, COMPLETE, ERROR;
    }
}
