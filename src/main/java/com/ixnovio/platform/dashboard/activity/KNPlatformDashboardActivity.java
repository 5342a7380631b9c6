/*
 * Runs the platform dashboard screen. On create it either starts a Facebook, Twitter or Google+
 * bind, when the "isBindSNS" extra is set, or shows the page named by the "page" extra. Pages are
 * views built by their own classes and shown with setContentView (through forward for secondary
 * screens). The profile, charge and games views are cached in fields and reused, while forum pages
 * open in a full-screen Dialog. currentPage records which tab a screen belongs to, and back
 * rebuilds that tab from it. The views report back through a shared Handler that shows or hides
 * one progress dialog and pushes balance updates.
 */
package com.ixnovio.platform.dashboard.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.ixnovio.platform.KNInitConfiguration;
import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.KNPlatformLifeCycle;
import com.ixnovio.platform.api.dashboard.Dashboard;
import com.ixnovio.platform.channel.Kick9ChannelManager;
import com.ixnovio.platform.dashboard.chat.ChatView;
import com.ixnovio.platform.dashboard.community.CommunityView;
import com.ixnovio.platform.dashboard.forum.ForumView;
import com.ixnovio.platform.dashboard.gamelist.GameListView;
import com.ixnovio.platform.dashboard.gamelist.secondary.GameDetailView;
import com.ixnovio.platform.dashboard.home.HomeView;
import com.ixnovio.platform.dashboard.home.gif.Avata;
import com.ixnovio.platform.dashboard.profile.ProfileView;
import com.ixnovio.platform.dashboard.profile.secondary.AccountEditView;
import com.ixnovio.platform.dashboard.profile.secondary.BirthdayEditView;
import com.ixnovio.platform.dashboard.profile.secondary.CustomServiceView;
import com.ixnovio.platform.dashboard.profile.secondary.EffectEditModel;
import com.ixnovio.platform.dashboard.profile.secondary.GenderEditView;
import com.ixnovio.platform.dashboard.profile.secondary.MessageDetailView;
import com.ixnovio.platform.dashboard.profile.secondary.MessageView;
import com.ixnovio.platform.dashboard.profile.secondary.NicknameEditView;
import com.ixnovio.platform.dashboard.profile.secondary.PasswordEditView;
import com.ixnovio.platform.dashboard.recharge.RechargeView;
import com.ixnovio.platform.dashboard.recharge.secondary.RechargeHistoryView;
import com.ixnovio.platform.dashboard.toolset.ToolSetView;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.LYPlatformAnalytics;
import com.ixnovio.platform.helper.PreferenceUtils;
import com.ixnovio.platform.helper.ui.CustomProgressDialog;
import com.ixnovio.platform.iab.v3.IABV3Helper;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.login.facebook.FacebookBindController;
import com.ixnovio.platform.login.googleplus.GooglePlusBindController;
import com.ixnovio.platform.login.twitter.TwitterBindController;
import com.ixnovio.platform.resource.KNPlatformResource;

/**
 * Implements the Google API connection callbacks because onCreate builds the Google+ bind
 * controller's client with this activity, so connection events arrive here and are handed to that
 * controller.
 */
public class KNPlatformDashboardActivity extends BaseDashboardActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private static final String TAG = "KNPlatformDashboardActivity";
    /**
     * Static reference assigned only inside getInstance; onCreate does not set it.
     */
    public static KNPlatformDashboardActivity knPlatformDashboardActivity;
    // content view
    public RechargeView cnChargeView;
    /**
     * Built on the first visit to the games tab and reused afterwards, so switching tabs shows the
     * same view object again instead of a new one.
     */
    public GameListView cnGamesView;
    /**
     * Created by setToProfileView or by the forum deep-link path of setToForumView, whichever runs
     * first; UPDATE_BALANCE messages also update it when it exists.
     */
    public ProfileView cnProfileView;
    /**
     * Replaced by a new ForumView every time a forum dialog opens, so it always refers to the
     * latest dialog's view.
     */
    public ForumView forumView;
    /**
     * BACK_TO_ACCOUNT is handled only by accountInvokeHandler; the three codes below it are
     * handled only by handler.
     */
    public static final int BACK_TO_ACCOUNT = 2;
    public static final int SHOW_PROGRESS_DIALOG = 11;
    public static final int HIDE_PROGRESS_DIALOG = 12;
    public static final int UPDATE_BALANCE = 13;
    /**
     * Handed only to ForumView instances, so the forum can ask the activity to open the account
     * edit screen.
     */
    private Handler accountInvokeHandler;
    /**
     * Passed to every page view; its messages drive the progress dialog and balance updates.
     */
    private Handler handler;
    /**
     * Holds at most one open dialog, because SHOW_PROGRESS_DIALOG dismisses the old one before
     * creating the next.
     */
    private CustomProgressDialog loadingDialog;
    /**
     * Tab of the screen shown: 0 profile, 1 forum or charge, 2 games. back reads it to choose
     * which tab page to rebuild.
     */
    public int currentPage = 0;
    /**
     * Read from the "api" extra, defaulting to the GAMES ordinal; setToForumView compares it with
     * FORUM to pick the deep-link path.
     */
    private int api = -10;
    /**
     * Static, so it outlives one activity instance. onCreate overwrites it only when the extra is
     * present, and onDestroy resets it to false.
     */
    public static boolean isBindSNS = false;
    // the user's head (photo and effect) over the home page's title, see getGifView
    private Avata avata;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate so the platform lifecycle receives an activity that is already
        // initialised.
        KNPlatformLifeCycle.getInstance().onCreate(this, savedInstanceState);
        // The Google+ bind signs in through this activity's client, from the bind mode and the account pages alike.
        GooglePlusBindController.getInstance().createGoogleClient(this);
        // With no "page" extra the default is the GAMES ordinal (3), which opens the games list
        // with currentPage 2.
        int page = getIntent().getIntExtra("page", KNPlatformDashboardActivity.PAGE.GAMES.ordinal());
        api = getIntent().getIntExtra("api", KNPlatformDashboardActivity.PAGE.GAMES.ordinal());
        // Both handlers use the no-argument Handler constructor, so they bind to the looper of the
        // thread running onCreate, here the main thread.
        accountInvokeHandler = new Handler() {
            @Override
            public void handleMessage(final Message msg) {
                switch (msg.what) {
                    case KNPlatformDashboardActivity.BACK_TO_ACCOUNT:
                        // Builds a fresh account edit screen on each message and records the
                        // "update_profile" analytics event.
                        AccountEditView accountEditView = new AccountEditView(KNPlatformDashboardActivity.this, handler);
                        accountEditView.createView();
                        forward(accountEditView.getFrameBound());
                        LYPlatformAnalytics.onEvent(KNPlatformDashboardActivity.this, "update_profile", null);
                        break;
                }
            }
        };

        handler = new Handler() {
            @Override
            public void handleMessage(final Message msg) {
                switch (msg.what) {
                    // Creates a new dialog that neither the back key nor outside touches can
                    // close, so only HIDE_PROGRESS_DIALOG or onPause removes it.
                    case SHOW_PROGRESS_DIALOG:
                        if (!KNPlatformDashboardActivity.this.isFinishing() && KNPlatformDashboardActivity.this != null) {
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            loadingDialog = new CustomProgressDialog(KNPlatformDashboardActivity.this);
                            loadingDialog.setCancelable(false);
                            loadingDialog.setCanceledOnTouchOutside(false);
                            // Any exception thrown by show is printed rather than ending the
                            // activity.
                            try {
                                loadingDialog.show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    case HIDE_PROGRESS_DIALOG:
                        // Each SHOW dismisses any earlier dialog before creating a new one, so one
                        // HIDE closes the only one open.
                        if (null != loadingDialog && loadingDialog.isShowing() && !KNPlatformDashboardActivity.this.isFinishing()) {
                            try {
                                loadingDialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    case UPDATE_BALANCE:
                        // The sender must put a Long in obj; the cast throws if another type
                        // arrives. The same value goes to both the charge and profile views when
                        // they exist.
                        Long balance = (Long) msg.obj;
                        if (cnChargeView != null) {
                            cnChargeView.updateBalance(balance);
                        }
                        if (cnProfileView != null) {
                            cnProfileView.updateBalance(balance);
                        }
                        break;
                }
            }
        };

        // All bind and page choices below come from this extras bundle.
        Bundle data = getIntent().getExtras();
        if (data.containsKey("isBindSNS")) {
            isBindSNS = data.getBoolean("isBindSNS");
        }
        if (isBindSNS) {
            // The "sns" value is matched against the three platform ids from KNInitConfiguration;
            // a value that matches none also leaves the screen without content.
            String pid = data.getString("sns");
            if (pid == null) {
                // no "sns" extra: the screen is left without content
            } else if (pid.equals(KNInitConfiguration.facebookPid)) {
                // Each bind controller gets the shared handler so it can drive the progress dialog
                // while the bind runs.
                FacebookBindController.getInstance().login(this, handler);
            } else if (pid.equals(KNInitConfiguration.twitterPid)) {
                TwitterBindController.getInstance().getAccessToken(this, handler);
            } else if (pid.equals(KNInitConfiguration.googlePlusPid)) {
                GooglePlusBindController.getInstance().signIn(this, handler);
            }
        } else {
            // Compares the extra against PAGE ordinals; for example 1 is PROFILE and shows the
            // profile view with currentPage 0.
            if (page == PAGE.PROFILE.ordinal()) {
                setToProfileView();
                currentPage = 0;
            } else if (page == PAGE.FORUM.ordinal()) {
                setToForumView();
                currentPage = 1;
            } else if (page == PAGE.GAMES.ordinal()) {
                setToGamesView();
                currentPage = 2;
            } else if (page == PAGE.ACCOUNT.ordinal()) {
                // ACCOUNT and EMAIL open the same account edit screen. Like the other profile
                // sub-screens it marks tab 0, so back returns to the profile page.
                AccountEditView accountEditView = new AccountEditView(KNPlatformDashboardActivity.this, handler);
                accountEditView.createView();
                forward(accountEditView.getFrameBound());
                setChecked(0);
                currentPage = 0;
            } else if (page == PAGE.PLATFORM_INFO.ordinal()) {
                NicknameEditView nicknameEditView = new NicknameEditView(KNPlatformDashboardActivity.this, handler);
                nicknameEditView.createView();
                forward(nicknameEditView.getFrameBound());
                setChecked(0);
                currentPage = 0;
            } else if (page == PAGE.EMAIL.ordinal()) {
                AccountEditView accountEditView = new AccountEditView(KNPlatformDashboardActivity.this, handler);
                accountEditView.createView();
                forward(accountEditView.getFrameBound());
                setChecked(0);
                currentPage = 0;
            } else if (page == PAGE.GENDER.ordinal()) {
                // Gender defaults to 0 when the extra is missing; the birthday below stays null in
                // that case.
                int gender = getIntent().getIntExtra("gender", 0);
                GenderEditView genderEditView = new GenderEditView(KNPlatformDashboardActivity.this, handler, gender);
                genderEditView.createView();
                forward(genderEditView.getFrameBound());
                setChecked(0);
                currentPage = 0;
            } else if (page == PAGE.BIRTH.ordinal()) {
                String birth = getIntent().getStringExtra("birthday");
                BirthdayEditView birthdayEditView = new BirthdayEditView(KNPlatformDashboardActivity.this, handler, birth);
                birthdayEditView.createView();
                forward(birthdayEditView.getFrameBound());
                setChecked(0);
                currentPage = 0;
            } else if (page == PAGE.APPS.ordinal()) {
                // nothing to show for the apps page
            } else if (page == PAGE.CHARGE_HISTORY.ordinal()) {
                // Charge history marks tab 1, and currentPage 1 makes back call setToForumView
                // rather than the charge page.
                RechargeHistoryView rechargeHistoryView = new RechargeHistoryView(KNPlatformDashboardActivity.this, handler);
                rechargeHistoryView.createView();
                forward(rechargeHistoryView.getFrameBound());
                setChecked(1);
                currentPage = 1;
            } else if (page == PAGE.NOTIFICATION.ordinal()) {
                MessageView messageView = new MessageView(KNPlatformDashboardActivity.this, handler);
                messageView.createView();
                forward(messageView.getFrameBound());
                setChecked(0);
                currentPage = 0;
            } else if (page == PAGE.CSCHAT.ordinal()) {
                // The number passed here is the customer service value that VariableManager holds.
                CustomServiceView customServiceView = new CustomServiceView(KNPlatformDashboardActivity.this, handler, VariableManager.getInstance().getCsNum());
                customServiceView.createView();
                forward(customServiceView.getFrameBound());
                setChecked(0);
                currentPage = 0;
            } else if (page == PAGE.PASSWORD.ordinal()) {
                PasswordEditView passwordEditView = new PasswordEditView(KNPlatformDashboardActivity.this, handler);
                passwordEditView.createView();
                forward(passwordEditView.getFrameBound());
                setChecked(0);
                currentPage = 0;
            } else if (page == PAGE.GAME_DETAIL.ordinal()) {
                String appid = getIntent().getStringExtra("appid");
                // Placed under the games tab, so back rebuilds the games list.
                GameDetailView gameDetailView = new GameDetailView(KNPlatformDashboardActivity.this, handler, appid);
                gameDetailView.createView();
                forward(gameDetailView.getFrameBound());
                setChecked(2);
                currentPage = 2;
            } else if (page == PAGE.MSG_DETAIL.ordinal()) {
                String mid = getIntent().getStringExtra("msgid");
                MessageDetailView messageDetailView = new MessageDetailView(KNPlatformDashboardActivity.this, handler, mid);
                messageDetailView.createView();
                forward(messageDetailView.getFrameBound());
                setChecked(0);
                currentPage = 0;
            } else if (page == PAGE.HOME.ordinal()) {
                // forward hides the avatar through setContentView, so getGifView must run after it
                // for the head to stay visible.
                HomeView homeView = new HomeView(KNPlatformDashboardActivity.this, handler);
                homeView.createView();
                forward(homeView.getFrameBound());
                getGifView().setVisibility(View.VISIBLE);
            } else if (page == PAGE.TOOLSET.ordinal()) {
                // TOOLSET, COMMUNITY and CHATROOM set neither a tab nor currentPage, so
                // currentPage keeps its value of 0 and back leads to the profile page.
                ToolSetView toolSetView = new ToolSetView(KNPlatformDashboardActivity.this, handler);
                toolSetView.createView();
                forward(toolSetView.getFrameBound());
            } else if (page == PAGE.FAQ.ordinal()) {
                // The customer service view opens on its FAQ tab.
                CustomServiceView customServiceView = new CustomServiceView(KNPlatformDashboardActivity.this, handler, VariableManager.getInstance().getCsNum());
                customServiceView.createView();
                forward(customServiceView.getFrameBound());
                setChecked(0);
                currentPage = 0;
            } else if (page == PAGE.COMMUNITY.ordinal()) {
                setToCommunityView();
            } else if (page == PAGE.CHATROOM.ordinal()) {
                ChatView chatView = new ChatView(KNPlatformDashboardActivity.this, handler);
                chatView.createView();
                forward(chatView.getFrameBound());
            } else if (page == PAGE.CHARGE.ordinal()) {
                // Binds billing on the first visit; see setToChargeView.
                setToChargeView();
            }
        }
    }

    @Override
    public boolean isLandscape() {
        // Returns the base activity's value unchanged; getIsLandscape exposes the same result
        // through another public name.
        return super.isLandscape();
    }

    public boolean getIsLandscape() {
        return isLandscape();
    }

    /**
     * The user's head over the top-left of the home page: photo, effect animation and ring, made
     * on the first call from the saved thumb and effect. Any new page hides it (setContentView).
     */
    public RelativeLayout getGifView() {
        // Built lazily on the first call from the saved "thumb" preference and the saved effect,
        // both defaulting to empty strings, then laid over the content once.
        if (avata == null) {
            avata = new Avata(this, PreferenceUtils.loadString(this, "thumb", ""),
                    PreferenceUtils.loadString(this, new EffectEditModel().getPath(), ""));
            avata.createHeadView();
            addOverContent(avata.getFrameBound());
        }
        return avata.getFrameBound();
    }

    /**
     * Reloads the head's photo from the saved thumb.
     */
    public void changeAvata() {
        // Requires getGifView to have run first; avata is still null before that call.
        avata.changeAvate();
    }

    @Override
    public void setContentView(View view) {
        // Every page change hides the head; only the HOME branch shows it again afterwards.
        if (avata != null) {
            avata.getFrameBound().setVisibility(View.INVISIBLE);
        }
        super.setContentView(view);
    }

    public KNPlatformDashboardActivity getInstance() {
        if (knPlatformDashboardActivity == null) {
            knPlatformDashboardActivity = new KNPlatformDashboardActivity();
        }
        return knPlatformDashboardActivity;
    }

    public void setToGamesView() {
        //is US or CN version
        if (KNPlatform.getInstance().isUS() || KNPlatform.getInstance().isCN()) {
            getBackView().setVisibility(View.INVISIBLE);
            // Cached across calls, so the games list is built only once per activity.
            if (cnGamesView == null) {
                cnGamesView = new GameListView(KNPlatformDashboardActivity.this, handler);
                cnGamesView.createView();
            }
            setContentView(cnGamesView.getFrameBound());
        }
        setChecked(2);
        currentPage = 2;
    }

    public void setToChargeView() {
        //is US or CN version
        if (KNPlatform.getInstance().isUS() || KNPlatform.getInstance().isCN()) {
            getBackView().setVisibility(View.INVISIBLE);
            // Binding happens only when the view is first built, and onDestroy unbinds only when
            // cnChargeView exists, so each bind gets one matching unbind.
            if (cnChargeView == null) {
                IABV3Helper.getInstance().bindBillingService(this);
                cnChargeView = new RechargeView(KNPlatformDashboardActivity.this, handler);
                cnChargeView.createView();
            }
            setContentView(cnChargeView.getFrameBound());
        }
        setChecked(1);
        currentPage = 1;
    }

    public void setToForumView() {
        if (KNPlatform.getInstance().isUS() || KNPlatform.getInstance().isCN()) {
            // Deep-link path for an activity launched with api FORUM: the profile view becomes the
            // page behind the dialog, and "forumType" chooses the content. "forum" opens the main
            // forum and "detailPage" opens the "url" extra; any other value calls neither
            // createView.
            if (KNPlatformDashboardActivity.this.api == KNPlatformDashboardActivity.PAGE.FORUM.ordinal()) {
                String type = getIntent().getStringExtra("forumType");
                // The dialog style is looked up by its resource name, "FullScreenDialog".
                int id = KNPlatformResource.getInstance().getStyleResourceId(this, "FullScreenDialog");
                // The dialog is handed to ForumView so the forum can act on the dialog that holds
                // it.
                final Dialog dialog = new Dialog(KNPlatformDashboardActivity.this, id);
                if (cnProfileView == null) {
                    cnProfileView = new ProfileView(KNPlatformDashboardActivity.this, handler);
                    cnProfileView.createView();
                }
                KNPlatformDashboardActivity.this.setContentView(cnProfileView.getFrameBound());
                getBackView().setVisibility(View.INVISIBLE);

                forumView = null;
                if (forumView == null) {
                    forumView = new ForumView(KNPlatformDashboardActivity.this, handler, accountInvokeHandler, dialog);
                    if (new String("forum").equals(type)) {
                        forumView.createView();
                    } else if (new String("detailPage").equals(type)) {
                        String url = getIntent().getStringExtra("url");
                        forumView.createView(url);
                    }
                }
                int isSNS = VariableManager.getInstance().getUserStat() & 4;
                // The forum view fills the dialog in both directions.
                dialog.addContentView(forumView.getFrameBound(), new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                dialog.show();
            } else {

                // Normal path: the dialog opens over whatever page is currently showing.
                int id = KNPlatformResource.getInstance().getStyleResourceId(this, "FullScreenDialog");
                final Dialog dialog = new Dialog(KNPlatformDashboardActivity.this, id);
                getBackView().setVisibility(View.INVISIBLE);

                forumView = null;
                if (forumView == null) {
                    forumView = new ForumView(KNPlatformDashboardActivity.this, handler, accountInvokeHandler, dialog);
                    forumView.createView();
                }
                int isSNS = VariableManager.getInstance().getUserStat() & 4;
                dialog.addContentView(forumView.getFrameBound(), new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                dialog.show();
            }
        }
        // Runs in every build, so the forum tab is marked and currentPage set to 1 even when no
        // dialog opened.
        setChecked(1);
        currentPage = 1;
    }

    /**
     * Opens the forum page at url in the full-screen forum dialog, over the current page.
     */
    public void setToForumView(String url) {
        if (KNPlatform.getInstance().isUS() || KNPlatform.getInstance().isCN()) {
            int id = KNPlatformResource.getInstance().getStyleResourceId(this, "FullScreenDialog");
            final Dialog dialog = new Dialog(KNPlatformDashboardActivity.this, id);
            // Overwrites forumView and leaves the tab and currentPage unchanged.
            forumView = new ForumView(KNPlatformDashboardActivity.this, handler, accountInvokeHandler, dialog);
            forumView.createView(url);
            dialog.addContentView(forumView.getFrameBound(), new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            dialog.show();
        }
    }

    public void setToCommunityView() {
        if (KNPlatform.getInstance().isUS() || KNPlatform.getInstance().isCN()) {
            getBackView().setVisibility(View.INVISIBLE);
            // Not cached: each call builds a new community view.
            CommunityView communityView = new CommunityView(KNPlatformDashboardActivity.this, handler);
            communityView.createView();
            setContentView(communityView.getFrameBound());
        }
    }

    public void setToMessageView() {
        // Secondary screen under the profile tab, matching the NOTIFICATION start page.
        MessageView messageView = new MessageView(KNPlatformDashboardActivity.this, handler);
        messageView.createView();
        forward(messageView.getFrameBound());
        setChecked(0);
        currentPage = 0;
    }

    public void setToProfileView() {
        if (KNPlatform.getInstance().isUS() || KNPlatform.getInstance().isCN()) {
            getBackView().setVisibility(View.INVISIBLE);
            if (cnProfileView == null) {
                cnProfileView = new ProfileView(KNPlatformDashboardActivity.this, handler);
                cnProfileView.createView();
            }
            setContentView(cnProfileView.getFrameBound());
        }
        setChecked(0);
        currentPage = 0;
    }

    public void forward(View view) {
        // Only swaps the content and keeps no history; back rebuilds a tab page from currentPage
        // instead of returning to an earlier screen.
        setContentView(view);
    }

    public void back(View view) {
        // The view argument is not used. For example currentPage 2 rebuilds the games list, and
        // any value outside 0 to 2 falls back to the profile page.
        switch (currentPage) {
            case 0:
                setToProfileView();
                break;
            case 1:
                setToForumView();
                break;
            case 2:
                setToGamesView();
                break;
            default:
                setToProfileView();
                break;
        }
    }

    public void launchAccountEditView() {
        AccountEditView accountEditView = new AccountEditView(KNPlatformDashboardActivity.this, handler);
        accountEditView.createView();
        forward(accountEditView.getFrameBound());
        // Marks tab 1 while currentPage is 0, so back still goes to the profile page.
        setChecked(1);
        currentPage = 0;
    }

    @Override
    protected void onProfilePressed() {
        setToProfileView();
    }

    @Override
    protected void onForumPressed() {
        setToForumView();
    }

    @Override
    protected void onGamesPressed() {
        setToGamesView();
    }

    @Override
    public void onResume() {
        super.onResume();
        KNPlatformLifeCycle.getInstance().onResume(this);
    }

    @Override
    public void onPause() {
        // Dismissing here closes the dialog before the window goes away; a later HIDE then finds
        // it not showing and does nothing.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Clears the static flag so the next dashboard opens pages unless its intent sets the flag
        // again.
        isBindSNS = false;
        if (cnChargeView != null) {
            IABV3Helper.getInstance().unbindBillingService(this);
        }
        // The platform lifecycle is told before super.onDestroy runs.
        KNPlatformLifeCycle.getInstance().onDestroy(this);
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        KLog.d(TAG, "KNPlatformDashboardActivity:" + requestCode + "=" + resultCode);
        // Every result goes to the channel manager and the platform lifecycle, whatever the
        // request code.
        Kick9ChannelManager.getInstance().onActivityResult(this, requestCode, resultCode, data);
        KNPlatformLifeCycle.getInstance().onActivityResult(this, requestCode, resultCode, data);
        // 0 and -1 are Activity.RESULT_CANCELED and RESULT_OK. The matching string is saved under
        // "facebookBindCancelTag" for any request code, and other result codes leave the saved
        // value unchanged.
        if (resultCode == 0) {
            PreferenceUtils.saveString(KNPlatformDashboardActivity.this, "facebookBindCancelTag", "0");
        } else if (resultCode == -1) {
            PreferenceUtils.saveString(KNPlatformDashboardActivity.this, "facebookBindCancelTag", "-1");
        }
        // Only purchase results with the billing helper's request code reach the billing helper.
        if (requestCode == IABV3Helper.REQUEST_CODE) {
            IABV3Helper.getInstance().handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onNewIntent(Intent newIntent) {
        // The platform lifecycle sees the new intent before super.onNewIntent handles it.
        KNPlatformLifeCycle.getInstance().onNewIntent(this, newIntent);
        super.onNewIntent(newIntent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public void updateProfile() {
        // Ends this dashboard before asking Dashboard to open the user profile again.
        KNPlatformDashboardActivity.this.finish();
        Dashboard.launchUserProfile();
    }

    /**
     * The "page" and "api" extras carry these ordinals, so order matters: ACCOUNT is 0, PROFILE 1,
     * FORUM 2, GAMES 3, and reordering changes which screen each number opens.
     */
    public enum PAGE {
        ACCOUNT, PROFILE, FORUM, GAMES, PLATFORM_INFO, EMAIL, GENDER, BIRTH, APPS, CHARGE_HISTORY, NOTIFICATION, CSCHAT, PASSWORD, GAME_DETAIL, MSG_DETAIL,
        HOME, TOOLSET, FAQ, COMMUNITY, CHATROOM, CHARGE
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // The three connection callbacks log the event and pass it to the Google+ bind controller,
        // which owns the client.
        KLog.d(TAG, "on connection failed:" + result.getErrorCode() + ":" + result.toString());
        GooglePlusBindController.getInstance().onConnectionFailed(this, result);
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        KLog.d(TAG, "on connected");
        GooglePlusBindController.getInstance().onConnected(this, connectionHint);
    }

    @Override
    public void onConnectionSuspended(int cause) {
        KLog.d(TAG, "on connection suspended:" + cause);
        GooglePlusBindController.getInstance().onConnectionSuspended(cause);
    }
}
