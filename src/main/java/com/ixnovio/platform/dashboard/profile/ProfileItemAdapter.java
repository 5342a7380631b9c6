/*
 * Builds each row of the dashboard's profile list as hand-sized Android views and wires each row's
 * click to open an editing or detail screen in the dashboard activity. getView picks a row builder
 * from the model's item kind: a header with avatar, name and balance, a strip of played games, a
 * logout button, an info row with a label and a value, or a plain feature row that may carry a
 * "new" badge. Only info rows and badge-free feature rows are rebound from a recycled view through
 * their holder; other rows are rebuilt on every call. All sizes come from the activity's content
 * width and the two scale factors read once in the constructor. The badge and balance views built
 * last are kept in fields, so later clicks reach those views.
 */
package com.ixnovio.platform.dashboard.profile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnovio.platform.KNInitConfiguration;
import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.android.volley.RequestQueue;
import com.ixnovio.platform.android.volley.toolbox.ImageLoader;
import com.ixnovio.platform.android.volley.toolbox.ImageLoader.ImageListener;
import com.ixnovio.platform.android.volley.toolbox.Volley;
import com.ixnovio.platform.dashboard.activity.KNPlatformDashboardActivity;
import com.ixnovio.platform.dashboard.gamelist.GameListModel;
import com.ixnovio.platform.dashboard.gamelist.secondary.GameDetailView;
import com.ixnovio.platform.dashboard.profile.secondary.AccountEditView;
import com.ixnovio.platform.dashboard.profile.secondary.BirthdayEditView;
import com.ixnovio.platform.dashboard.profile.secondary.CustomServiceView;
import com.ixnovio.platform.dashboard.profile.secondary.GenderEditView;
import com.ixnovio.platform.dashboard.profile.secondary.MessageView;
import com.ixnovio.platform.dashboard.profile.secondary.NicknameEditView;
import com.ixnovio.platform.dashboard.profile.secondary.PasswordEditView;
import com.ixnovio.platform.dashboard.recharge.secondary.RechargeHistoryView;
import com.ixnovio.platform.helper.LYPlatformAnalytics;
import com.ixnovio.platform.helper.PreferenceUtils;
import com.ixnovio.platform.helper.ui.CornerImageView;
import com.ixnovio.platform.helper.ui.CustomButton;
import com.ixnovio.platform.helper.ui.CustomImageListener;
import com.ixnovio.platform.helper.ui.LruImageCache;
import com.ixnovio.platform.helper.ui.StatefulView;
import com.ixnovio.platform.helper.ui.UIUtils;
import com.ixnovio.platform.login.LoginController;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.login.infoupload.InfoUploadController;
import com.ixnovio.platform.login.infoupload.InfoUploadController.AvatarUpdateListener;
import com.ixnovio.platform.login.infoupload.InfoUploadModel;
import com.ixnovio.platform.resource.KNPlatformResource;

import java.io.File;
import java.util.List;

/**
 * Profile页面的适配器
 */
public class ProfileItemAdapter extends ArrayAdapter<ProfileModel> {

    /**
     * Dashboard activity taken from the constructor's context; used for resources, analytics and
     * forward(), which pushes each secondary screen.
     */
    private KNPlatformDashboardActivity activity;
    /**
     * Set only by setModels; getView reads rows through getItem, which uses the list passed to the
     * ArrayAdapter constructor.
     */
    private List<ProfileModel> models;
    /**
     * Image loader shared by the avatar and the game icons; its cache is the LruImageCache
     * singleton.
     */
    private ImageLoader loader;
    /**
     * Handler passed on to every secondary view, to the logout call and to the user info upload.
     */
    private Handler handler;
    /**
     * Content width read once from the activity; every row width and inner container width below
     * is derived from it.
     */
    private int width_;
    private int height_;
    /**
     * Design-to-screen factors: a design size such as 100 becomes (int)(100 * scale_h) pixels.
     * Icon sizes use scale_h in landscape and scale_w in portrait.
     */
    private float scale_w;
    private float scale_h;
    private boolean isLandscape;
    /**
     * Id and balance text of the most recently built header row; each header build replaces it.
     */
    private TextView basicInfo;
    /**
     * Badge of the most recently built notification row; the notification click listener hides the
     * badge held here.
     */
    private CustomButton newNotification;
    /**
     * Badge of the most recently built customer service row; the chat click listener hides the
     * badge held here.
     */
    private CustomButton csNotification;
    /**
     * Balance display mode from the caller: with a zero balance, 0 appends the no-coin hint; with
     * a nonzero balance, 1 hides the balance line.
     */
    private int chargeMode;

    /**
     * The context must be a KNPlatformDashboardActivity, since it is cast to one below; any other
     * context throws ClassCastException here.
     */
    public ProfileItemAdapter(Context ctx, Handler handler, List<ProfileModel> models, boolean isLandscape, int chargeMode ) {
        super(ctx, 0, models);
        this.activity = (KNPlatformDashboardActivity) ctx;
        this.handler = handler;
        this.width_ = activity.getContentWidth();
        this.height_ = activity.getContentHeight();
        this.scale_w = activity.getWidthScale();
        this.scale_h = activity.getHeightScale();
        this.isLandscape = isLandscape;
        this.chargeMode = chargeMode;

        // init the loader of image
        RequestQueue mQueue = Volley.getInstance().newRequestQueue(KNPlatform.getInstance().getRootActivity().getApplicationContext());
        // Each adapter gets its own Volley request queue, built on the root activity's application
        // context, while the bitmap cache is the shared singleton instance.
        loader = new ImageLoader(mQueue, LruImageCache.getInstance());
    }

    public void setModels(List<ProfileModel> models) {
        this.models = models;
    }

    /**
     * Works in two passes: first it builds or rebinds the view for the item kind, then it attaches
     * the click action for that kind. For kinds handled in the second switch, the listener set
     * here replaces any listener a recycled view kept from its earlier item.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ProfileModel model = getItem(position);
        // Header, games and logout rows keep no holder, so convertView is ignored and they are
        // rebuilt on every call.
        if ( model.getItem() == ProfileModel.PROFILE_ITEM.PLATFORM_INFO ) {
            convertView = createUserPlatformInfoView(model);
        } else if ( model.getItem() == ProfileModel.PROFILE_ITEM.APPS ) {
            convertView = createUserAppInfoView(model);
        } else if ( model.getItem() == ProfileModel.PROFILE_ITEM.LOGOUT ) {
            convertView = createUserLogoutView();
        } else if ( model.getItem() == ProfileModel.PROFILE_ITEM.ACCOUNT || model.getItem() == ProfileModel.PROFILE_ITEM.GENDER || model.getItem() == ProfileModel.PROFILE_ITEM.BIRTH ) {
            // An info row reuses a recycled view only when the view's tag is a ViewHolder1, which
            // only createUserInfoView sets. The value text and the icon are then rebound in place.
            if ( convertView != null && convertView.getTag() instanceof ViewHolder1 ) {
                ViewHolder1 holder_ = (ViewHolder1) convertView.getTag();
                holder_.label.setText(model.getItemName());
                switch (model.getItem()) {
                case ACCOUNT:
                    holder_.content.setText(model.getAccount());
                    break;
                case GENDER:
                    // Gender text on rebind: a null gender shows the "other" string. Otherwise sex
                    // 1 maps to male, 2 to female and 0 to other, and any other code shows the raw
                    // gender string; for example, sex 5 with gender "X" shows "X".
                    String gdr = "";
                    if ( model.getGender() == null )
                        gdr = KNPlatformResource.getInstance().getString(activity, "k9_info_upload_profile_other");
                    else {
                        if ( model.getSex() == 1 )
                            gdr = KNPlatformResource.getInstance().getString(activity, "k9_info_upload_profile_male");
                        else
                            if ( model.getSex() == 2 )
                                gdr = KNPlatformResource.getInstance().getString(activity, "k9_info_upload_profile_female");
                            else
                                if ( model.getSex() == 0 )
                                    gdr = KNPlatformResource.getInstance().getString(activity, "k9_info_upload_profile_other");
                                else
                                    gdr = model.getGender();
                    }
                    holder_.content.setText(gdr);
                    break;
                case BIRTH:
                    holder_.content.setText(model.getBirth());
                    break;
                // Not reached from here, as only ACCOUNT, GENDER and BIRTH enter this branch.
                default:
                    holder_.content.setText("");
                    break;
                }
                // update the icon
                int warn_h = (int)(40 * scale_h);
                // Arrow size: in portrait with scale_w 1.0 it is 12 by 18 px; in landscape both
                // sides use scale_h instead.
                int icon_w = isLandscape ? (int)(12 * scale_h) : (int)(12 * scale_w);
                int icon_h = isLandscape ? (int)(18 * scale_h) : (int)(18 * scale_w);
                // The warning icon goes on the account row only while the account is weak;
                // otherwise the row gets the option arrow. Only the background drawable changes on
                // rebind, and the icon keeps the layout params it got at creation.
                if ( VariableManager.getInstance().isWeakAccount() && model.getItem() == ProfileModel.PROFILE_ITEM.ACCOUNT ) {
                    Integer[] res = new Integer[] {
                            KNPlatformResource.getInstance().getDrawableResourceId(activity, "k9_login_warn_icon"),
                            KNPlatformResource.getInstance().getDrawableResourceId(activity, "k9_login_warn_icon"),
                            KNPlatformResource.getInstance().getDrawableResourceId(activity, "k9_login_warn_icon")
                    };
                    StateListDrawable iconbg = new StatefulView(getContext()).setbg(res, warn_h, warn_h);
                    holder_.icon.setBackgroundDrawable(iconbg);
                } else {
                    Integer[] res = new Integer[] {
                            KNPlatformResource.getInstance().getDrawableResourceId(activity, "k9_dashboard_item_option"),
                            KNPlatformResource.getInstance().getDrawableResourceId(activity, "k9_dashboard_item_option"),
                            KNPlatformResource.getInstance().getDrawableResourceId(activity, "k9_dashboard_item_option")
                    };
                    StateListDrawable iconbg = new StatefulView(getContext()).setbg(res, icon_w, icon_h);
                    holder_.icon.setBackgroundDrawable(iconbg);
                }
            } else {
                // No usable recycled view, so a fresh info row is built; createUserInfoView fills
                // all three holder views before the tag is set.
                ViewHolder1 holder = new ViewHolder1();
                convertView = createUserInfoView(model, holder);
                convertView.setTag(holder);
            }
        } else {
            // A feature row is reused only when the recycled holder has no badge and the current
            // item is neither NOTIFICATION nor CSCHAT. Badge rows are therefore always built
            // fresh, and a reused plain row never shows a badge.
            if ( convertView != null && convertView.getTag() instanceof ViewHolder2
                    && ((ViewHolder2) convertView.getTag()).newNotification == null
                    && ((ViewHolder2) convertView.getTag()).csNotification == null
                    && model.getItem() != ProfileModel.PROFILE_ITEM.NOTIFICATION
                    && model.getItem() != ProfileModel.PROFILE_ITEM.CSCHAT ) {
                ViewHolder2 holder_ = (ViewHolder2) convertView.getTag();
                // Only the label is rebound, because the icon and background are the same for
                // every plain feature row.
                holder_.label.setText(model.getItemName());
            } else {
                // The holder starts empty; createPlatformFeature fills the label and, for badge
                // items, the badge field.
                ViewHolder2 holder = new ViewHolder2();
                convertView = createPlatformFeature(model, holder);
                convertView.setTag(holder);
            }
        }

        // different behavior for each item
        switch (model.getItem()) {
        case PLATFORM_INFO:
            convertView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Re-reads the activity from getContext, which returns the same context the
                    // constructor cast into the activity field.
                    KNPlatformDashboardActivity activity = (KNPlatformDashboardActivity)getContext();
                    NicknameEditView nickEdit = new NicknameEditView(activity, handler);
                    nickEdit.createView();
                    activity.forward(nickEdit.getFrameBound());
                    LYPlatformAnalytics.onEvent(activity, "update_profile", null);
                }
            });
            break;
        case ACCOUNT: {
            convertView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    AccountEditView nickEdit = new AccountEditView(activity, handler);
                    nickEdit.createView();
                    activity.forward(nickEdit.getFrameBound());
                    LYPlatformAnalytics.onEvent(activity, "update_profile", null);
                }
            });
            break;
        }
        case GENDER: {
            convertView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The sex code is read at click time from the model bound when this listener
                    // was set, and it is passed as the editor's starting value.
                    GenderEditView nickEdit = new GenderEditView(activity, handler, model.getSex());
                    nickEdit.createView();
                    activity.forward(nickEdit.getFrameBound());
                    LYPlatformAnalytics.onEvent(activity, "update_profile", null);
                }
            });
            break;
        }
        case BIRTH: {
            convertView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The birth text of the bound model is passed as the editor's starting value.
                    BirthdayEditView nickEdit = new BirthdayEditView(activity, handler, model.getBirth());
                    nickEdit.createView();
                    activity.forward(nickEdit.getFrameBound());
                    LYPlatformAnalytics.onEvent(activity, "update_profile", null);
                }
            });
            break;
        }
        case CHARGE_HISTORY: {
            convertView.setOnClickListener(new OnClickListener() {

                // Outside production server mode this click does nothing at all, not even the
                // analytics event.
                @Override
                public void onClick(View v) {
                    // 仅在正式环境下打开充值记录
                    if ( KNPlatform.getInstance().getConfiguration().getServerMode() == KNInitConfiguration.KNPlatformServerMode.PRODUCTION ) {
                        RechargeHistoryView chargeView = new RechargeHistoryView(activity, handler);
                        chargeView.createView();
                        activity.forward(chargeView.getFrameBound());
                        LYPlatformAnalytics.onEvent(activity, "click_charge_history_in_profile", null);
                    }
                }
            });
            break;
        }
        case NOTIFICATION: {
            convertView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Hides the badge held in the field, which belongs to the most recent
                    // notification row build, before the message list opens.
                    if ( newNotification != null )
                        newNotification.setVisibility(View.INVISIBLE);
                    MessageView messageView = new MessageView(activity, handler);
                    messageView.createView();
                    activity.forward(messageView.getFrameBound());
                    LYPlatformAnalytics.onEvent(activity, "click_notification_button", null);
                }
            });
            break;
        }
        case CSCHAT: {
            convertView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 清空Profile页面的request缓存
                    PreferenceUtils.saveString(activity, new ProfileRequestModel().getPath(), "");
                    // 客服小红点处理
                    if ( csNotification != null )
                        csNotification.setVisibility(View.INVISIBLE);

                    // The customer service count is read from the bound model at click time and
                    // handed to the chat view.
                    CustomServiceView csView = new CustomServiceView(activity, handler, model.getCsNum());
                    csView.createView();
                    activity.forward(csView.getFrameBound());
                }
            });
            break;
        }
        case PASSWORD: {
            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Weak accounts and users whose stat is 1 get a notice and are sent to account
                    // editing instead of password editing; only this branch logs an analytics
                    // event.
                    if ( VariableManager.getInstance().isWeakAccount() || VariableManager.getInstance().getUserStat() == 1 ) {
                        Toast.makeText(activity, KNPlatformResource.getInstance().getString(activity, "k9_reset_account_first_notice_text"), Toast.LENGTH_LONG).show();
                        AccountEditView accountView = new AccountEditView(activity, handler);
                        accountView.createView();
                        activity.forward(accountView.getFrameBound());
                        LYPlatformAnalytics.onEvent(activity, "update_profile", null);
                    } else {
                        PasswordEditView accountView = new PasswordEditView(activity, handler);
                        accountView.createView();
                        activity.forward(accountView.getFrameBound());
                    }
                }
            });
            break;
        }
        default:
            break;
        }
        return convertView;
    }

    /**
     * 用户退出
     */
    private RelativeLayout createUserLogoutView() {
        // Logout row: a 100*scale_h high row holding a red button inset 20*scale_w on each side.
        // With width_ 720 and both scales at 1.0, the button is 680 by 80 at left 20 and top 20,
        // which fills the row down to its bottom edge.
        int width = width_;
        int height = (int)(100 * scale_h);
        int button_w = (int)(width - 40 * scale_w);
        int button_h = (int)(80 * scale_h);
        int button_word_px = (int)(UIUtils.LARGE_TEXT_SIZE * scale_h);
        RelativeLayout convertView = new RelativeLayout(getContext());
        // List children need AbsListView.LayoutParams, because this view is returned straight to
        // the list.
        AbsListView.LayoutParams gamesListLayouts = new AbsListView.LayoutParams(width, height);
        convertView.setLayoutParams(gamesListLayouts);
        convertView.setBackgroundDrawable(UIUtils.getRoundCornerBackground(true, true, true, true,
                isLandscape ? 5 * scale_h : 5 * scale_w, UIUtils.CN_BG_WHITE, UIUtils.CN_BG_WHITE, 0x01));
        convertView.setBackgroundColor(UIUtils.CN_BG_WHITE);
        RelativeLayout container = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams layouts = new RelativeLayout.LayoutParams(width, height);
        layouts.leftMargin = 0;
        layouts.topMargin = 0;
        container.setBackgroundDrawable(UIUtils.getRoundCornerBackground(true, true, true, true,
                isLandscape ? 5 * scale_h : 5 * scale_w, UIUtils.CN_BG_WHITE, UIUtils.CN_BG_WHITE, 0x01));

        TextView logoutBtn = new TextView(getContext());
        logoutBtn.setGravity(Gravity.CENTER);

        String logout = KNPlatformResource.getInstance().getString(activity, "k9_logout_text");
        Spannable sptxt = new SpannableString(logout);
        // The bold style covers the whole localized label, from index 0 to its length.
        sptxt.setSpan(new StyleSpan(Typeface.BOLD), 0, logout.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        logoutBtn.setText(sptxt);
        logoutBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, button_word_px);
        logoutBtn.setTextColor(UIUtils.CN_BG_WHITE);
        logoutBtn.setBackgroundDrawable(UIUtils.getCNRedButton(
                getContext(), button_w, button_h,
                isLandscape ? 5 * scale_h : 5 * scale_w));
        logoutBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LYPlatformAnalytics.onEvent(activity, "logout_in_dashboard", null);
                // The analytics event is logged before logout starts; logout itself is handed to
                // LoginController with the shared handler.
                LoginController.getInstance().logout(activity, handler);
            }
        });

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(button_w, button_h);
        params.leftMargin = (int)(20 * scale_w);
        params.topMargin = (int)(20 * scale_w);
        container.addView(logoutBtn, params);
        convertView.addView(container, layouts);
        return convertView;
    }

    /**
     * 创建功能类型的view
     */
    private RelativeLayout createPlatformFeature(ProfileModel model, ViewHolder2 holder_) {
        // Plain feature row: a gray rounded container inset 20*scale_w, with the label padded
        // 40*scale_w from the left, an arrow at the right, and a "new" badge for NOTIFICATION and
        // CSCHAT items. holder_ arrives new from getView, so its badge fields start null and each
        // call builds the badge.
        int width = width_;
        int height = (int)(100 * scale_h);
        int container_w = (int)(width_ - 40 * scale_w);
        int container_h = (int)(100 * scale_h);
        int icon_w = isLandscape ? (int)(12 * scale_h) : (int)(12 * scale_w);
        int icon_h = isLandscape ? (int)(18 * scale_h) : (int)(18 * scale_w);
        int new_w = (int)(80 * scale_h);
        int new_h = (int)(37 * scale_h);
        int word_s = (int)(30 * scale_h);

        RelativeLayout convertView = new RelativeLayout(getContext());
        AbsListView.LayoutParams gamesListLayouts = new AbsListView.LayoutParams(width, height);
        convertView.setLayoutParams(gamesListLayouts);
        convertView.setBackgroundDrawable(UIUtils.getRoundCornerBackground(true, true, true, true,
                isLandscape ? 5 * scale_h : 5 * scale_w, UIUtils.CN_BG_WHITE, UIUtils.CN_BG_WHITE, 0x01));
        RelativeLayout container = new RelativeLayout(getContext());
        container.setBackgroundDrawable(UIUtils.getRoundCornerBackground(true, true, true, true,
                isLandscape ? 5 * scale_h : 5 * scale_w, UIUtils.CN_BG_GRAY_PRESSED, UIUtils.CN_BG_GRAY_PRESSED, 0x01));
        LayoutParams containerLayouts = new LayoutParams(container_w, container_h);
        containerLayouts.leftMargin = (int)(20 * scale_w);
        TextView feature = new TextView(getContext());
        feature.setGravity(Gravity.CENTER_VERTICAL);
        feature.setText(model.getItemName());
        feature.setTextSize(TypedValue.COMPLEX_UNIT_PX, word_s);
        feature.setTextColor(UIUtils.TEXT_SOLID_COLOR);
        feature.setPadding((int)(40 * scale_w), 0, 0, 0);
        LayoutParams layouts = new LayoutParams(container_w, container_h);
        container.addView(feature, layouts);
        // The label is the only part rebound on reuse, so the holder must keep it.
        holder_.label = feature;

        ImageView icon = new ImageView(getContext());
        Integer[] res = new Integer[] {
                KNPlatformResource.getInstance().getDrawableResourceId(activity, "k9_dashboard_item_option"),
                KNPlatformResource.getInstance().getDrawableResourceId(activity, "k9_dashboard_item_option"),
                KNPlatformResource.getInstance().getDrawableResourceId(activity, "k9_dashboard_item_option")
        };
        StateListDrawable iconbg = new StatefulView(getContext()).setbg(res, icon_w, icon_h);
        icon.setBackgroundDrawable(iconbg);
        layouts = new LayoutParams(icon_w, icon_h);
        // Arrow placement, traced with width_ 720 and both scales at 1.0: container_w is 680, the
        // left margin is 680 - 20 - 12 = 648, and the top margin is (100 - 18) / 2 = 41.
        layouts.leftMargin = (int)(container_w - 20 * scale_w - icon_w);
        layouts.topMargin = (int)((100 * scale_h - icon_h) / 2f);
        container.addView(icon, layouts);

        // 判断是否有消息
        if ( model.getItem() == ProfileModel.PROFILE_ITEM.NOTIFICATION ) {
            // Each build of this row creates its own badge, and the adapter field points at the
            // most recently built one.
            if ( holder_.newNotification == null ) {
                newNotification = new CustomButton(activity);
                newNotification.setText(KNPlatformResource.getInstance().getString(activity, "k9_dashboard_profile_new"));
                newNotification.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.SMALL_TEXT_SIZE * scale_h);
                UIUtils.setRoundCornerBackgroundDrawable(newNotification, isLandscape, scale_w, scale_h,
                        UIUtils.NEW_RADIUS_LARGE, UIUtils.NEW_RADIUS_SMALL, UIUtils.TEXT_RED_COLOR,
                        UIUtils.BUTTON_STROKE_LARGE, UIUtils.BUTTON_STROKE_SMALL);
                layouts = new LayoutParams(new_w, new_h);
                // Badge left margin with the same numbers: 680 - 60 - 18 - 80 = 522, so the 80 px
                // badge ends at 602, left of the arrow at 648. The top margin is (100 - 37) / 2 =
                // 31.5, truncated to 31.
                layouts.leftMargin = (int)(container_w - 60 * scale_w - icon_h - new_w);
                layouts.topMargin = (int)((height - new_h) / 2d);
                container.addView(newNotification, layouts);
                // A non-null badge in the holder is what makes getView rebuild this view rather
                // than reuse it for another row.
                holder_.newNotification = newNotification;
            } 
            // The badge stays visible for any nonzero message count. At zero it is hidden but not
            // removed, so the row's layout does not change.
            if ( model.getMsgNum() == 0 ) {
                newNotification.setVisibility(View.INVISIBLE);
            }
        }
        if ( model.getItem() == ProfileModel.PROFILE_ITEM.CSCHAT ) {
            if ( holder_.csNotification == null ) {
                csNotification = new CustomButton(activity);
                csNotification.setText(KNPlatformResource.getInstance().getString(activity, "k9_dashboard_profile_new"));
                csNotification.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.SMALL_TEXT_SIZE * scale_h);
                UIUtils.setRoundCornerBackgroundDrawable(csNotification, isLandscape, scale_w, scale_h,
                        UIUtils.NEW_RADIUS_LARGE, UIUtils.NEW_RADIUS_SMALL, UIUtils.TEXT_RED_COLOR,
                        UIUtils.BUTTON_STROKE_LARGE, UIUtils.BUTTON_STROKE_SMALL);
                layouts = new LayoutParams(new_w, new_h);
                layouts.leftMargin = (int)(container_w - 60 * scale_w - icon_h - new_w);
                layouts.topMargin = (int)((height - new_h) / 2d);
                container.addView(csNotification, layouts);
                holder_.csNotification = csNotification;
            } 
            // Same rule as the notification badge, applied to the customer service count.
            if ( model.getCsNum() == 0 ) {
                csNotification.setVisibility(View.INVISIBLE);
            }
        }
        convertView.addView(container, containerLayouts);
        return convertView;
    }

    /**
     * 构建用户信息的视图
     */
    private RelativeLayout createUserInfoView(ProfileModel model, ViewHolder1 holder_) {
        // Info row for account, gender or birth: a left label 180*scale_w wide and a right-aligned
        // single-line value that ends in an ellipsis when too long. At the far right sits the
        // arrow or, for a weak account's account row, a larger warning icon. Each created view
        // goes into holder_ so getView can rebind it.
        int width = width_;
        int height = (int)(100 * scale_h);
        int container_w = (int)(width_ - 40 * scale_w);
        int container_h = (int)(100 * scale_h);
        int label_w = (int)(180 * scale_w);
        int label_h = (int)(100 * scale_h);
        int warn_w = isLandscape ? (int)(32 * scale_h) : (int)(32 * scale_w);
        int warn_h = warn_w;
        int icon_w = isLandscape ? (int)(12 * scale_h) : (int)(12 * scale_w);
        int icon_h = isLandscape ? (int)(18 * scale_h) : (int)(18 * scale_w);
        // Value width with width_ 720 and both scales at 1.0: 680 - 180 - 18 - 80 = 402 px,
        // starting at left 215, so it ends at 617, before the arrow at 648.
        int text_w = (int)(container_w - label_w - icon_h - 80 * scale_w);
        int text_h = (int)(100 * scale_h);
        int label_text_s = (int)(30 * scale_h);
        RelativeLayout convertView = new RelativeLayout(getContext());
        AbsListView.LayoutParams gamesListLayouts = new AbsListView.LayoutParams(width, height);
        convertView.setLayoutParams(gamesListLayouts);
        convertView.setBackgroundDrawable(UIUtils.getRoundCornerBackground(true, true, true, true,
                isLandscape ? 5 * scale_h : 5 * scale_w, UIUtils.CN_BG_WHITE, UIUtils.CN_BG_WHITE, 0x01));
        RelativeLayout container = new RelativeLayout(getContext());
        container.setBackgroundDrawable(UIUtils.getRoundCornerBackground(true, true, true, true,
                isLandscape ? 5 * scale_h : 5 * scale_w, UIUtils.CN_BG_GRAY_PRESSED, UIUtils.CN_BG_GRAY_PRESSED, 0x01));
        LayoutParams containerLayouts = new LayoutParams(container_w, container_h);
        containerLayouts.leftMargin = (int)(20 * scale_w);
        TextView label = new TextView(getContext());
        label.setText(model.getItemName());
        label.setGravity(Gravity.CENTER_VERTICAL);
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, label_text_s);
        label.setTextColor(UIUtils.TEXT_SOLID_COLOR);
        holder_.label = label;
        LayoutParams layouts = new LayoutParams(label_w, label_h);
        layouts.leftMargin = (int)(30 * scale_w);
        container.addView(label, layouts);

        TextView content = new TextView(getContext());
        content.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        content.setTextSize(TypedValue.COMPLEX_UNIT_PX, label_text_s);
        content.setTextColor(UIUtils.TEXT_COLOR);
        content.setSingleLine();
        content.setEllipsize(TruncateAt.END);
        switch (model.getItem()) {
        case ACCOUNT:
            content.setText(model.getAccount());
            break;
        case GENDER:
            // Here the raw gender text is shown; the mapping from sex code to localized text is
            // applied only when getView rebinds a recycled row.
            content.setText(model.getGender());
            break;
        case BIRTH:
            content.setText(model.getBirth());
            break;
        default:
            content.setText("");
            break;
        }
        holder_.content = content;
        layouts = new LayoutParams(text_w, text_h);
        layouts.leftMargin = (int)(215 * scale_w);
        container.addView(content, layouts);

        ImageView icon = new ImageView(getContext());
        // The weak-account test is repeated below for placement. Both tests read VariableManager
        // at build time, so the choice holds until the row is rebuilt or rebound.
        if ( VariableManager.getInstance().isWeakAccount() && model.getItem() == ProfileModel.PROFILE_ITEM.ACCOUNT ) {
            Integer[] res = new Integer[] {
                    KNPlatformResource.getInstance().getDrawableResourceId(activity, "k9_login_warn_icon"),
                    KNPlatformResource.getInstance().getDrawableResourceId(activity, "k9_login_warn_icon"),
                    KNPlatformResource.getInstance().getDrawableResourceId(activity, "k9_login_warn_icon")
            };
            StateListDrawable iconbg = new StatefulView(getContext()).setbg(res, warn_w, warn_h);
            icon.setBackgroundDrawable(iconbg);
        } else {
            Integer[] res = new Integer[] {
                    KNPlatformResource.getInstance().getDrawableResourceId(activity, "k9_dashboard_item_option"),
                    KNPlatformResource.getInstance().getDrawableResourceId(activity, "k9_dashboard_item_option"),
                    KNPlatformResource.getInstance().getDrawableResourceId(activity, "k9_dashboard_item_option")
            };
            StateListDrawable iconbg = new StatefulView(getContext()).setbg(res, icon_w, icon_h);
            icon.setBackgroundDrawable(iconbg);
        }
        if ( VariableManager.getInstance().isWeakAccount() && model.getItem() == ProfileModel.PROFILE_ITEM.ACCOUNT ) {
            layouts = new LayoutParams(warn_w, warn_h);
            // Warning icon traced with both scales at 1.0: a 32 px square at left 680 - 30 - 32 =
            // 618 and top 30, which centers it in the 100 px row.
            layouts.leftMargin = (int)(container_w - 30 * scale_w - warn_w);
            layouts.topMargin = (int)(30 * scale_h);
        } else {
            layouts = new LayoutParams(icon_w, icon_h);
            layouts.leftMargin = (int)(container_w - 20 * scale_w - icon_w);
            layouts.topMargin = (int)((100 * scale_h - icon_h) / 2f);
        }
        container.addView(icon, layouts);
        holder_.icon = icon;
        convertView.addView(container, containerLayouts);
        return convertView;
    }

    /**
     * 创建用户游戏信息的视图
     */
    @SuppressLint("NewApi")
    private RelativeLayout createUserAppInfoView(ProfileModel model) {
        // Played-games row: a title over a horizontally scrolling strip with one cell per game.
        // Each cell shows the game icon loaded through loader and the game name on a green bar. A
        // null or empty game list still gives the title and an empty strip.
        int width = width_;
        // The row height of 290*scale_h holds the 270*scale_h container below its 20*scale_h top
        // margin; inside, the 78 px title plus the 164 px strip take 242 of the 270.
        int height = (int)(290 * scale_h);
        int container_w = (int)(width_ - 40 * scale_w);
        int container_h = (int)(270 * scale_h);
        int label_h = (int)(78 * scale_h);
        int label_w = container_w;
        int label_text_s = (int)(30 * scale_w);
        int game_cw = container_w;
        int game_ch = (int)(164 * scale_h);
        int game_icon_w = (int)(120 * scale_h);
        int game_icon_h = (int)(120 * scale_h);
        int button_w = (int)(120 * scale_h);
        int button_h = (int)(34 * scale_h);
        int button_p = (int)(5 * scale_h);
        int button_text_s = (int)(UIUtils.MINIMUM_TEXT_SIZE * scale_h);
        RelativeLayout convertView = new RelativeLayout(getContext());
        AbsListView.LayoutParams gamesListLayouts = new AbsListView.LayoutParams(width, height);
        convertView.setLayoutParams(gamesListLayouts);
        convertView.setBackgroundDrawable(UIUtils.getRoundCornerBackground(true, true, true, true,
                isLandscape ? 5 * scale_h : 5 * scale_w, UIUtils.CN_BG_WHITE, UIUtils.CN_BG_WHITE, 0x01));
        LinearLayout container = new LinearLayout(getContext());
        container.setOrientation(LinearLayout.VERTICAL);
        container.setBackgroundDrawable(UIUtils.getRoundCornerBackground(true, true, true, true,
                isLandscape ? 5 * scale_h : 5 * scale_w, UIUtils.CN_BG_GRAY_PRESSED, UIUtils.CN_BG_GRAY_PRESSED, 0x01));
        LayoutParams containerLayouts = new LayoutParams(container_w, container_h);
        containerLayouts.leftMargin = (int)(20 * scale_w);
        containerLayouts.topMargin = (int)(20 * scale_h);
        TextView label = new TextView(getContext());
        label.setGravity(Gravity.CENTER_VERTICAL);
        label.setText(KNPlatformResource.getInstance().getString(activity, "k9_profile_played_games"));
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, label_text_s);
        label.setTextColor(UIUtils.TEXT_SOLID_COLOR);
        label.setPadding((int)(40 * scale_w), 0, 0, 0);
        LayoutParams layouts = new LayoutParams(label_w, label_h);
        container.addView(label, layouts);
        LinearLayout game_container = new LinearLayout(getContext());
        game_container.setOrientation(LinearLayout.HORIZONTAL);
        if ( model.getModels() != null && model.getModels().size() != 0 ) {
            for ( final GameListModel gameModel : model.getModels() ) {
                RelativeLayout game = new RelativeLayout(getContext());
                // Each cell is the icon width plus 20*scale_w, the same 20 used as the icon's left
                // margin; with scale 1.0 a cell is 140 wide, so icons sit 20 apart.
                LayoutParams game_layouts = new LayoutParams((int)(game_icon_w + 20 * scale_w), game_ch);
                CornerImageView icon = new CornerImageView(getContext(), 28 * scale_h);
                icon.setBackgroundColor(Color.TRANSPARENT);
                // The default game icon is given for both the loading state and the error state.
                CustomImageListener listener = new CustomImageListener(icon, 
                        KNPlatformResource.getInstance().getDrawableResourceId(activity, "k9_game_list_default_icon"), 
                        KNPlatformResource.getInstance().getDrawableResourceId(activity, "k9_game_list_default_icon"), 2);
                // The row keeps no holder, so every build issues a new get for each game icon at
                // 120*scale_h square.
                loader.get(gameModel.getUrl(), listener, game_icon_w, game_icon_h);
                LayoutParams iconLayouts = new LayoutParams(game_icon_w, game_icon_h);
                iconLayouts.leftMargin = (int)(20 * scale_w);
                iconLayouts.topMargin = 0;
                game.addView(icon, iconLayouts);

                TextView button = new TextView(getContext());
                button.setGravity(Gravity.CENTER);
                button.setTextSize(TypedValue.COMPLEX_UNIT_PX, button_text_s);
                button.setTextColor(UIUtils.CN_BG_WHITE);
                button.setBackgroundColor(UIUtils.CN_BG_GREEN);
                button.setSingleLine();
                button.setText(gameModel.getAppName());
                button.setPadding(button_p, 0, button_p, 0);
                LayoutParams btnLayouts = new LayoutParams(button_w, button_h);
                btnLayouts.leftMargin = (int)(20 * scale_w);
                // The name bar starts at 130*scale_h, 10 below the 120 px icon, and is 34 high, so
                // it ends at 164, the strip height.
                btnLayouts.topMargin = (int)(130 * scale_h);
                game.addView(button, btnLayouts);
                game_container.addView(game, game_layouts);
                icon.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        GameDetailView detailView = new GameDetailView(activity, handler, gameModel.getAppId());
                        detailView.createView();
                        activity.forward(detailView.getFrameBound());
                    }
                });
            }
        }

        HorizontalScrollView scrollview = new HorizontalScrollView(activity);
        scrollview.setHorizontalFadingEdgeEnabled(false);
        scrollview.setHorizontalScrollBarEnabled(false);
        scrollview.setVerticalFadingEdgeEnabled(false);
        scrollview.setVerticalScrollBarEnabled(false);
        scrollview.setScrollbarFadingEnabled(false);
        // setOverScrollMode needs API level 9, hence the version check and the NewApi suppression
        // on this method.
        if ( Build.VERSION.SDK_INT >= 9 )
            scrollview.setOverScrollMode(ScrollView.OVER_SCROLL_NEVER);
        // The WRAP_CONTENT width lets the strip grow past the screen, so the scroll view can
        // scroll it sideways.
        layouts = new LayoutParams(LayoutParams.WRAP_CONTENT, game_ch);
        layouts.leftMargin = (int)(40 * scale_w);
        game_container.setLayoutParams(layouts);
        scrollview.addView(game_container);
        container.addView(scrollview, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        convertView.addView(container, containerLayouts);
        return convertView;
    }

    /**
     * Views of an info row that getView rebinds on reuse; createUserInfoView fills all three.
     */
    static class ViewHolder1 {
        TextView label;
        TextView content;
        ImageView icon;
    }

    /**
     * Views of a feature row; getView reuses a row only while both badge fields are null.
     */
    static class ViewHolder2 {
        TextView label;
        CustomButton newNotification;
        CustomButton csNotification;
    }

    /**
     * 创建用户平台信息的视图
     */
    private RelativeLayout createUserPlatformInfoView(final ProfileModel model) {
        // Header row: an avatar in a white framed box with a camera mark, then the user name with
        // an edit icon, then a text block with the id and, depending on balance and chargeMode, a
        // balance line. Tapping the avatar box starts avatar editing; once a picture file comes
        // back, the user info is uploaded.
        int width = width_;
        int height = (int)(204 * scale_h);
        int container_w = (int)(width_ - 40 * scale_w);
        int container_h = (int)(184 * scale_h);
        int avatar_mh = (int)(144 * scale_h);
        final int avatar_h = (int)(130 * scale_h);
        int avatar_p = (int)(7 * scale_h);
        int camera_w = (int)(30 * scale_h);
        int camera_h = (int)(30 * scale_h);
        int player_icon_w = isLandscape ? (int)(24 * scale_h) : (int)(24 * scale_w);
        int player_icon_h = isLandscape ? (int)(26 * scale_h) : (int)(26 * scale_w);
        // Text width with width_ 720 and scale_h 1.0: 720 - 70 - 184 = 466 px, used as the name's
        // max width and the id block's width.
        int text_w = (int)(width_ - 70 * scale_h - 184 * scale_h);
        int text_h = (int)(184 * scale_h);
        int text1_h = (int)(60 * scale_h);
        int text2_h = (int)(60 * scale_h);
        int drawable_p = (int)(20 * scale_w);
        int gap_w = text_w;
        int gap_h = (int)(30 * scale_h);
        int gap_h2 = (int)(4 * scale_h);
        int player_text_h = (int)(40 * scale_h);
        int uid_text_h = (int)(24 * scale_h);
        RelativeLayout convertView = new RelativeLayout(getContext());
        AbsListView.LayoutParams gamesListLayouts = new AbsListView.LayoutParams(width, height);
        convertView.setLayoutParams(gamesListLayouts);
        convertView.setBackgroundDrawable(UIUtils.getRoundCornerBackground(true, true, true, true,
                isLandscape ? 5 * scale_h : 5 * scale_w, UIUtils.CN_BG_WHITE, UIUtils.CN_BG_WHITE, 0x0));
        RelativeLayout container = new RelativeLayout(getContext());
        container.setBackgroundDrawable(UIUtils.getRoundCornerBackground(true, true, true, true,
                isLandscape ? 5 * scale_h : 5 * scale_w, UIUtils.CN_BG_GRAY_PRESSED, UIUtils.CN_BG_GRAY_PRESSED, 0x00));
        LayoutParams containerLayouts = new LayoutParams(container_w, container_h);
        containerLayouts.leftMargin = (int)(20 * scale_w);
        containerLayouts.topMargin = (int)(20 * scale_h);
        final RelativeLayout avatarMargin = new RelativeLayout(getContext());
        LayoutParams layouts = new LayoutParams(avatar_mh, avatar_mh);
        layouts.leftMargin = (int)(20 * scale_w);
        layouts.topMargin = (int)(20 * scale_h);
        avatarMargin.setBackgroundDrawable(UIUtils.getRoundCornerBackground(false, false, false, false,
                0, UIUtils.CN_BG_WHITE, UIUtils.LINE_COLOR, UIUtils.STROKE_WIDTH));
        final ImageView avatar = new ImageView(getContext());
        LayoutParams avtlayouts = new LayoutParams(avatar_h, avatar_h);
        avtlayouts.leftMargin = avatar_p;
        avtlayouts.topMargin = avatar_p;
        // The avatar URL comes from the saved "thumb" preference, not from the model; an empty
        // value means there is no picture to fetch.
        final String thumb_ = PreferenceUtils.loadString(activity, "thumb", "");
        String str = null;
        /**
         * 判断头像类型
         */
        if( !TextUtils.isEmpty(thumb_) ) {
            // Placeholder choice: "_male" is checked first. "_female" does not contain "_male", so
            // a female thumb reaches the second test; any other thumb, or none, uses the neutral
            // picture.
            if ( thumb_.contains("_male") ) {
                str = "k9_avatar_male_pic";
            } else if( thumb_.contains("_female") ) {
                str = "k9_avatar_female_pic";
            } else{
                str = "k9_avatar_na_pic";
            }
        } else {
            str = "k9_avatar_na_pic";
        }
        // With a thumb, the chosen placeholder shows while loading and on error; without one, it
        // is set directly as the background and nothing is fetched.
        if ( !TextUtils.isEmpty(thumb_) ) {
            ImageListener lst = ImageLoader.getImageListener(avatar, KNPlatformResource.getInstance().getDrawableResourceId(getContext(), str),
                    KNPlatformResource.getInstance().getDrawableResourceId(getContext(), str));
            loader.get(thumb_, lst, avatar_h, avatar_h);
        } else {
            avatar.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(getContext(), str));
        }

        ImageView avatar_camera = new ImageView(getContext());
        avatar_camera.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(activity, "k9_avatar_camera"));
        LayoutParams camlayouts = new LayoutParams(camera_w, camera_h);
        // The camera mark sits at 110*scale_h inside the 144 px box, so the 30 px mark ends at
        // 140, 4 short of the box edge.
        camlayouts.leftMargin = (int)(110 * scale_h);
        camlayouts.topMargin = (int)(110 * scale_h);
        avatarMargin.addView(avatar, avtlayouts);
        avatarMargin.addView(avatar_camera, camlayouts);
        container.addView(avatarMargin, layouts);

        layouts = new LayoutParams(LayoutParams.WRAP_CONTENT, text_h);
        // The text column starts to the right of the avatar box: the box's 20*scale_w margin plus
        // the 144*scale_h box plus a further 20*scale_w.
        layouts.leftMargin = (int)(40 * scale_w + 144 * scale_h);
        LinearLayout userInfo = new LinearLayout(getContext());
        userInfo.setOrientation(LinearLayout.VERTICAL);
        LinearLayout gap = new LinearLayout(getContext());
        userInfo.addView(gap, new LinearLayout.LayoutParams(gap_w, gap_h));
        TextView player = new TextView(getContext());
        player.setSingleLine();
        player.setMaxWidth(text_w);
        player.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        player.setText(model.getUserName());
        player.setTextSize(TypedValue.COMPLEX_UNIT_PX, player_text_h);
        player.setTextColor(UIUtils.TEXT_SOLID_COLOR);
        Drawable icon = getContext().getResources().getDrawable(KNPlatformResource.getInstance().getDrawableResourceId(activity, "k9_profile_nickname_edit_icon"));
        icon.setBounds(0, 0, player_icon_w, player_icon_h);
        player.setCompoundDrawables(null, null, icon, null);
        player.setCompoundDrawablePadding(drawable_p);
        userInfo.addView(player, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, text1_h));
        LinearLayout gap2 = new LinearLayout(getContext());
        userInfo.addView(gap2, new LinearLayout.LayoutParams(gap_w, gap_h2));
        basicInfo = new TextView(getContext());
        basicInfo.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        // An empty or null user id leaves just the id label; the line break is added either way.
        String userinfo = KNPlatformResource.getInstance().getString(activity, "k9_profile_id")
                + (TextUtils.isEmpty(model.getUserId()) ? "" : model.getUserId()) + "\n";
        // Balance cases: a zero balance shows the id, plus the no-coin hint when chargeMode is 0.
        // A nonzero balance shows only the id when chargeMode is 1, and otherwise appends the
        // balance line.
        if ( model.getBalance() == 0 ) {
            // chargeMode为0时追加无余额提示语
            if( chargeMode == 0 ) {
                userinfo += KNPlatformResource.getInstance().getString(activity, "k9_profile_no_coin_hint");
            }

            basicInfo.setText(userinfo);
        } else {
            // chargeMode为1时不显示余额文案
            if( chargeMode == 1) {
                basicInfo.setText(userinfo);
            } else {
                String you_have = KNPlatformResource.getInstance().getString(activity, "k9_profile_you_have");
                String coin = KNPlatformResource.getInstance().getString(activity, "k9_profile_coin_name");
                userinfo += you_have + model.getBalance() + coin;
                Spannable sp = new SpannableString(userinfo);
                // Colors just the number: with balance 250 the text ends in you_have + "250" +
                // coin, and the span runs from the end of the last you_have to the start of the
                // last coin, covering "250".
                sp.setSpan(new ForegroundColorSpan(UIUtils.CN_BG_GREEN), userinfo.lastIndexOf(you_have) + you_have.length(), userinfo.lastIndexOf(coin),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                basicInfo.setText(sp);
            }
        }
        basicInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, uid_text_h);
        basicInfo.setTextColor(UIUtils.TEXT_COLOR);
        // The 0.9 multiplier draws the id line and the balance line closer together inside the
        // fixed 60*scale_h height.
        basicInfo.setLineSpacing(0, 0.9f);
        userInfo.addView(basicInfo, new LinearLayout.LayoutParams(text_w, text2_h));
        container.addView(userInfo, layouts);
        convertView.addView(container, containerLayouts);

        avatarMargin.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                LYPlatformAnalytics.onEvent(activity, "update_profile", null);
                // Starts avatar editing on the avatar view at avatar_h size; the result comes back
                // through onAvatarUpdate.
                InfoUploadController.getInstance().editAvatar(activity, avatar, avatar_h, true, new AvatarUpdateListener() {

                    @Override
                    public void onAvatarUpdate(File avatar) {
                        // A non-null file installs a fresh InfoUploadModel on the controller
                        // before uploadUserInfo runs; a null file only shows a short toast.
                        if ( avatar != null ) {
                            InfoUploadModel model = new InfoUploadModel();
                            InfoUploadController.getInstance().setModel(model);
                            InfoUploadController.getInstance().uploadUserInfo(activity, handler, true);
                        } else {
                            Toast.makeText(activity, "The picture is undesirable", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
        return convertView;
    }
}
