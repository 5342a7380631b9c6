/*
 * Builds a dashboard frame in code for subclasses to show their screens inside. onCreate measures
 * the screen, turns reference sizes into pixels, and nests a content card plus navigation inside a
 * screen-sized frame. The navigation is a tab row in portrait or a tab column in landscape, with
 * back buttons. Subclasses then call setContentView, which puts their view in the card and shows
 * the frame. Tab clicks go through onClick to setChecked, which restyles the tabs, and then to the
 * abstract onProfilePressed, onForumPressed or onGamesPressed hooks. All of this runs only when
 * KNPlatform reports US or CN; otherwise setContentView passes straight through and the
 * content-size getters return 0.
 */
package com.ixnovio.platform.dashboard.activity;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.channel.Channel;
import com.ixnovio.platform.helper.LYPlatformAnalytics;
import com.ixnovio.platform.helper.ui.CustomButton;
import com.ixnovio.platform.helper.ui.UIUtils;
import com.ixnovio.platform.resource.KNPlatformResource;

/**
 * Abstract base whose subclasses supply the three tab hooks. Subclasses must call setContentView
 * only after super.onCreate, because content and frameBound are created there and setContentView
 * writes into them directly.
 */
public abstract class BaseDashboardActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * Public fixed request code exposed on the dashboard base class for callers that exchange
     * results with dashboard screens.
     */
    public static final int REQUEST_CODE = 9999;

    /**
     * Set once in onCreate from isLandscape(); it is true only when the screen is strictly wider
     * than tall, so a square screen takes every portrait size and drawable below.
     */
    private boolean isLandscape;
    /**
     * Pixels per reference unit, filled by isLandscape(). The long side is divided by 1136 and the
     * short side by 640, so scale_w and scale_h swap which reference number they use when the
     * orientation changes. Both are 0 until isLandscape() runs, and any size computed before that
     * would collapse to 0 px.
     */
    private float scale_w, scale_h;
    /**
     * Label offsets inside the tabs, in reference units. marginHRate and marginVRate are the left
     * and bottom gaps of a bottom-aligned landscape label; marginHPRate is the left gap of a
     * vertically centred portrait label. On a 1080x1920 portrait screen, marginHPRate becomes
     * (int)(66 * 1.6875) = 111 px.
     */
    private int marginHRate = 16, marginHPRate = 66, marginVRate = 8;
    /**
     * Text padding of the back buttons in reference units, chosen by orientation and always
     * multiplied by scale_w.
     */
    private int backPPadding = 28, backLPadding = 34;

    //CONTAINER
    private RelativeLayout frameBound, container;
    /**
     * frameBound covers the whole screen and is the view actually handed to the window. container
     * is the card placed inside it with margins. Both sets of params are built once in onCreate
     * and never resized afterwards.
     */
    private RelativeLayout.LayoutParams frameBoundParams, containerParams;

    //CONTENT
    private RelativeLayout content;
    /**
     * contentParams is kept as a field so addOverContent can copy its margins and line an overlay
     * up with the content's top-left corner.
     */
    private RelativeLayout.LayoutParams contentParams;

    //NAVIGATION
    private RelativeLayout profile, forum, games;
    /**
     * The shadow strips exist only in landscape and are never created in portrait. gamesShadow
     * also stays null in landscape when Channel.gameCenterIsHide is true, because that branch
     * builds no games tab.
     */
    private ImageView forumShadow, gamesShadow;
    /**
     * Created by whichever navigator builder runs. When the dashboard is hidden and the screen is
     * landscape, no builder runs, so both stay null.
     */
    private CustomButton backView, backGameView;

    //SCREEN SIZE
    private int width_, height_;

    /**
     * Builds the whole view tree once, in a fixed order: sizes, frame, content card, container,
     * content placement, navigation, then container into frame. Nothing is shown until a subclass
     * calls setContentView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called for its side effects as well as its result: it fills width_, height_, scale_w and
        // scale_h, which every size below multiplies by, so it has to run before anything else
        // here.
        isLandscape = isLandscape();
        // Outside US and CN every view field stays null. Any method here that touches them without
        // the same check would fail there.
        if (KNPlatform.getInstance().isUS() || KNPlatform.getInstance().isCN()) {
            int content_w, content_h, width, height;

            // Card size in reference units, scaled per axis. On a 1920x1080 landscape screen,
            // scale_w = 1920/1136 ≈ 1.6901 and scale_h = 1080/640 = 1.6875. That gives width
            // (int)(1050 * 1.6901) = 1774 and height (int)(595 * 1.6875) = 1004. In portrait the
            // card is 600 by 1107 reference units instead.
            if (isLandscape) {
                width = (int) (1050 * scale_w);
            } else {
                width = (int) (600 * scale_w);
            }

            if (isLandscape) {
                height = (int) (595 * scale_h);
            } else {
                height = (int) (1107 * scale_h);
            }

            // The content height in portrait leaves 148 units at the top for the tab row. On
            // 1080x1920 portrait, scale_h ≈ 1.6901, so height = 1870 and content_h = 1870 −
            // (int)(148 * 1.6901) = 1870 − 250 = 1620. Landscape keeps the full height because its
            // tabs sit in a side column.
            if (isLandscape) {
                content_h = height;
            } else {
                content_h = height - (int) (148 * scale_h);
            }

            // In landscape the tab column takes 180 units on the left. On 1920x1080, content_w =
            // 1774 − (int)(180 * 1.6901) = 1774 − 304 = 1470. Portrait keeps the full card width.
            if (isLandscape) {
                content_w = width - (int) (180 * scale_w);
            } else {
                content_w = width;
            }

            //CREATE CONTAINER
            frameBound = new RelativeLayout(this);
            // Sized to the raw screen pixels width_ and height_, not to the card, so the card's
            // margins are measured from the screen's top-left corner.
            frameBoundParams = new RelativeLayout.LayoutParams(width_, height_);

            frameBound.setBackgroundColor(android.graphics.Color.TRANSPARENT);

            //CREATE CONTENT
            content = new RelativeLayout(this);
            // In both orientations the radius multiplies the short-side scale: scale_h in
            // landscape and scale_w in portrait are both short side / 640. On a 1080-pixel short
            // side the corner radius is 5 * 1.6875 ≈ 8.4 px.
            content.setBackgroundDrawable(UIUtils.getRoundCornerBackground(
                    true,
                    true,
                    true,
                    true,
                    isLandscape ? 5 * scale_h : 5 * scale_w,
                    UIUtils.CN_BG_WHITE, UIUtils.CN_BG_WHITE, 1)
            );

            //CREATE CONTAINER
            container = new RelativeLayout(this);
            // The card image differs by orientation; the resource name is resolved at run time
            // through KNPlatformResource rather than through R constants.
            container.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(this, isLandscape ? "k9_dashboard_bg" : "k9_dashboard_bg_portrait"));
            // The container takes the scaled card size computed above, while its parent frameBound
            // takes the full screen.
            containerParams = new RelativeLayout.LayoutParams(width, height);

            // Offsets of the card inside the frame. The landscape left margin multiplies by
            // scale_h, so on 1920x1080 it is (int)(43 * 1.6875) = 72 px. The portrait left margin
            // is (int)(20 * scale_w).
            containerParams.topMargin = isLandscape ? (int) (45 * scale_h) : (int) (29 * scale_h);
            containerParams.leftMargin = isLandscape ? (int) (43 * scale_h) : (int) (20 * scale_w);

            // With the dashboard hidden there are no tabs. Portrait content therefore starts lower
            // than the tab area would need, at 80 units, and grows by 50 units. Landscape content
            // starts at the left edge because there is no tab column. On 1080x1920 portrait this
            // gives top (int)(80 * 1.6901) = 135 and height (int)(1620 + 84.5) = 1704.
            if (Channel.dashboardIsHide(this)) {
                if (!isLandscape) {
                    contentParams = new RelativeLayout.LayoutParams(content_w + 1000, (int) (content_h + 50 * scale_h));
                } else {
                    contentParams = new RelativeLayout.LayoutParams(content_w + 1000, content_h);
                }
                contentParams.topMargin = isLandscape ? 0 : (int) (80 * scale_h);
                contentParams.leftMargin = 0;
            } else {
                // The portrait top margin of 148 units matches the 148 units taken off content_h,
                // so the content's bottom meets the card's bottom: 250 + 1620 = 1870 on 1080x1920.
                // The landscape left margin of 180 units likewise matches the width taken off for
                // the tab column.
                contentParams = new RelativeLayout.LayoutParams(content_w + 1000, content_h);
                contentParams.topMargin = isLandscape ? 0 : (int) (148 * scale_h);
                contentParams.leftMargin = isLandscape ? (int) (180 * scale_w) : 0;
            }

            // Content goes into the container before any navigation view. Tabs and buttons added
            // afterwards are therefore drawn above it wherever they overlap.
            container.addView(content, contentParams);

            // The navigator depends on two flags. If the dashboard is hidden, only portrait gets
            // the reduced back-button bar and landscape gets no navigation at all. Otherwise the
            // full tab set for the current orientation is built.
            if (Channel.dashboardIsHide(this)) {
                if (!isLandscape) {
                    addNavigatorPortraitForSimple();
                }
            } else {
                if (isLandscape) {
                    addNavigatorLandscape();
                } else {
                    addNavigatorPortrait();
                }
            }

            // The container joins frameBound only after all its children are in place. frameBound
            // itself reaches the screen only through setContentView.
            frameBound.addView(container, containerParams);
        }
    }

    /**
     * For US and CN, the caller's view never becomes the window content. It fills the content
     * card, and the prebuilt frame is shown instead, so subclasses keep calling setContentView as
     * usual.
     */
    @Override
    public void setContentView(View view) {
        if (KNPlatform.getInstance().isUS() || KNPlatform.getInstance().isCN()) {
            // Clearing first makes each call replace the previous screen, so a tab hook can swap
            // content by calling setContentView again.
            content.removeAllViews();
            // MATCH_PARENT in both directions, so the caller's view takes the card's content size
            // from contentParams and does not size itself.
            content.addView(view, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            // The rounded white background is set again with the same arguments as in onCreate, so
            // the card keeps its look after every content swap.
            content.setBackgroundDrawable(UIUtils.getRoundCornerBackground(
                    true,
                    true,
                    true,
                    true,
                    isLandscape ? 5 * scale_h : 5 * scale_w,
                    UIUtils.CN_BG_WHITE, UIUtils.CN_BG_WHITE, 1));
            // Passes the screen-sized params built in onCreate, so the window content is always
            // the full frame, whatever view was passed in.
            super.setContentView(frameBound, frameBoundParams);
        } else {
            super.setContentView(view);
        }
    }

    /**
     * Highlights one tab and resets the others. 0 presses profile, 1 presses forum and 2 presses
     * games; any other index changes nothing. Each touched tab gets a new background drawable and
     * a freshly built bold label in CONNECT_ACCOUNT_COLOR, replacing the BG_BLACK labels the
     * builders made. The outer checks mirror onCreate: no tabs exist when the dashboard is hidden
     * or outside US and CN, so the method returns without touching them.
     */
    public void setChecked(int index) {
        if (!Channel.dashboardIsHide(this)) {
            if (KNPlatform.getInstance().isUS() || KNPlatform.getInstance().isCN()) {
                // The default case comes first but only catches indices other than 0, 1 and 2, so
                // its position does not change which case runs.
                switch (index) {
                    default:
                        break;

                    // The profile tab is pressed. Which branch runs decides between the three-tab
                    // portrait drawables and the two-tab "portrait1" drawables, matching what
                    // addNavigatorPortrait built.
                    case 0:
                        if (!Channel.gameCenterIsHide(this)) {
                            // In landscape the pressed drawable has the same name whether or not
                            // the game center is hidden. Only portrait switches names between the
                            // two layouts.
                            profile.setBackgroundResource(isLandscape ? KNPlatformResource.getInstance().getDrawableResourceId(this, "k9_dashboard_tab_profile_pressed_landscape") : KNPlatformResource.getInstance().getDrawableResourceId(this, "k9_dashboard_tab_profile_pressed_portrait"));
                            if (isLandscape) {
                                // Landscape label: pinned to the tab's bottom with marginHRate and
                                // marginVRate gaps. On 1920x1080 these are (int)(16 * 1.6901) = 27
                                // px and (int)(8 * 1.6875) = 13 px.
                                TextView tv = new TextView(this);
                                tv.setText(KNPlatformResource.getInstance().getString(this, "k9_dashboard_tab_profile"));
                                tv.setTextColor(UIUtils.CONNECT_ACCOUNT_COLOR);
                                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.NEW_TEXT_SIZE_26 * scale_h);
                                tv.getPaint().setFakeBoldText(true);
                                RelativeLayout.LayoutParams tvParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
                                tvParams.leftMargin = (int) (marginHRate * scale_w);
                                tvParams.bottomMargin = (int) (marginVRate * scale_h);
                                tvParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                                // removeAllViews clears every child of the tab, not just the old
                                // label, before the new label is added.
                                profile.removeAllViews();
                                profile.addView(tv, tvParams);
                            } else {
                                // Portrait label: vertically centred with a marginHPRate left gap.
                                // Its text size still multiplies by scale_h, as in landscape.
                                TextView tv = new TextView(this);
                                tv.setText(KNPlatformResource.getInstance().getString(this, "k9_dashboard_tab_profile"));
                                tv.setTextColor(UIUtils.CONNECT_ACCOUNT_COLOR);
                                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.NEW_TEXT_SIZE_26 * scale_h);
                                tv.getPaint().setFakeBoldText(true);
                                RelativeLayout.LayoutParams tvParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
                                tvParams.leftMargin = (int) (marginHPRate * scale_w);
                                tvParams.addRule(RelativeLayout.CENTER_VERTICAL);
                                profile.removeAllViews();
                                profile.addView(tv, tvParams);
                            }

                            // The forum tab goes back to its unpressed drawable for the current
                            // orientation.
                            forum.setBackgroundResource(isLandscape ? KNPlatformResource.getInstance().getDrawableResourceId(this, "k9_dashboard_tab_forum_landscape") : KNPlatformResource.getInstance().getDrawableResourceId(this, "k9_dashboard_tab_forum_portrait"));
                            if (isLandscape) {
                                TextView tv = new TextView(this);
                                tv.setText(KNPlatformResource.getInstance().getString(this, "k9_dashboard_tab_forums"));
                                tv.setTextColor(UIUtils.CONNECT_ACCOUNT_COLOR);
                                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.NEW_TEXT_SIZE_26 * scale_h);
                                tv.getPaint().setFakeBoldText(true);
                                RelativeLayout.LayoutParams tvParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
                                tvParams.leftMargin = (int) (marginHRate * scale_w);
                                tvParams.bottomMargin = (int) (marginVRate * scale_h);
                                tvParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                                forum.removeAllViews();
                                forum.addView(tv, tvParams);
                            } else {
                                TextView tv = new TextView(this);
                                tv.setText(KNPlatformResource.getInstance().getString(this, "k9_dashboard_tab_forums"));
                                tv.setTextColor(UIUtils.CONNECT_ACCOUNT_COLOR);
                                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.NEW_TEXT_SIZE_26 * scale_h);
                                tv.getPaint().setFakeBoldText(true);
                                RelativeLayout.LayoutParams tvParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
                                tvParams.leftMargin = (int) (marginHPRate * scale_w);
                                tvParams.addRule(RelativeLayout.CENTER_VERTICAL);
                                forum.removeAllViews();
                                forum.addView(tv, tvParams);
                            }
                            // Only landscape builds shadow strips, so the visibility change is
                            // guarded by orientation; in portrait forumShadow is null.
                            if (isLandscape) {
                                forumShadow.setVisibility(View.VISIBLE);
                            }
                            // The games tab goes back to its unpressed drawable. This happens only
                            // in this branch, because the games tab exists only when the game
                            // center is shown.
                            games.setBackgroundResource(isLandscape ? KNPlatformResource.getInstance().getDrawableResourceId(this, "k9_dashboard_tab_games_landscape") : KNPlatformResource.getInstance().getDrawableResourceId(this, "k9_dashboard_tab_games_portrait"));
                            if (isLandscape) {
                                TextView tv = new TextView(this);
                                tv.setText(KNPlatformResource.getInstance().getString(this, "k9_dashboard_tab_games"));
                                tv.setTextColor(UIUtils.CONNECT_ACCOUNT_COLOR);
                                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.NEW_TEXT_SIZE_26 * scale_h);
                                tv.getPaint().setFakeBoldText(true);
                                RelativeLayout.LayoutParams tvParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
                                tvParams.leftMargin = (int) (marginHRate * scale_w);
                                tvParams.bottomMargin = (int) (marginVRate * scale_h);
                                tvParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                                games.removeAllViews();
                                games.addView(tv, tvParams);
                            } else {
                                TextView tv = new TextView(this);
                                tv.setText(KNPlatformResource.getInstance().getString(this, "k9_dashboard_tab_games"));
                                tv.setTextColor(UIUtils.CONNECT_ACCOUNT_COLOR);
                                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.NEW_TEXT_SIZE_26 * scale_h);
                                tv.getPaint().setFakeBoldText(true);
                                RelativeLayout.LayoutParams tvParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
                                tvParams.leftMargin = (int) (marginHPRate * scale_w);
                                tvParams.addRule(RelativeLayout.CENTER_VERTICAL);
                                games.removeAllViews();
                                games.addView(tv, tvParams);
                            }

                            if (isLandscape) {
                                TextView tv = new TextView(this);
                                tv.setText(KNPlatformResource.getInstance().getString(this, "k9_dashboard_tab_forums"));
                                tv.setTextColor(UIUtils.CONNECT_ACCOUNT_COLOR);
                                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.NEW_TEXT_SIZE_26 * scale_h);
                                tv.getPaint().setFakeBoldText(true);
                                RelativeLayout.LayoutParams tvParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
                                tvParams.leftMargin = (int) (marginHRate * scale_w);
                                tvParams.bottomMargin = (int) (marginVRate * scale_h);
                                tvParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                                forum.removeAllViews();
                                forum.addView(tv, tvParams);
                            } else {
                                TextView tv = new TextView(this);
                                tv.setText(KNPlatformResource.getInstance().getString(this, "k9_dashboard_tab_forums"));
                                tv.setTextColor(UIUtils.CONNECT_ACCOUNT_COLOR);
                                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.NEW_TEXT_SIZE_26 * scale_h);
                                tv.getPaint().setFakeBoldText(true);
                                RelativeLayout.LayoutParams tvParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
                                tvParams.leftMargin = (int) (marginHPRate * scale_w);
                                tvParams.addRule(RelativeLayout.CENTER_VERTICAL);
                                forum.removeAllViews();
                                forum.addView(tv, tvParams);
                            }
                            // In landscape the games strip is hidden while the forum strip above
                            // is shown.
                            if (isLandscape) {
                                gamesShadow.setVisibility(View.INVISIBLE);
                            }
                        } else {
                            profile.setBackgroundResource(isLandscape ? KNPlatformResource.getInstance().getDrawableResourceId(this, "k9_dashboard_tab_profile_pressed_landscape") : KNPlatformResource.getInstance().getDrawableResourceId(this, "k9_dashboard_tab_profile_pressed_portrait1"));
                            if (isLandscape) {
                                TextView tv = new TextView(this);
                                tv.setText(KNPlatformResource.getInstance().getString(this, "k9_dashboard_tab_profile"));
                                tv.setTextColor(UIUtils.CONNECT_ACCOUNT_COLOR);
                                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.NEW_TEXT_SIZE_26 * scale_h);
                                tv.getPaint().setFakeBoldText(true);
                                RelativeLayout.LayoutParams tvParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
                                tvParams.leftMargin = (int) (marginHRate * scale_w);
                                tvParams.bottomMargin = (int) (marginVRate * scale_h);
                                tvParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                                profile.removeAllViews();
                                profile.addView(tv, tvParams);
                            } else {
                                TextView tv = new TextView(this);
                                tv.setText(KNPlatformResource.getInstance().getString(this, "k9_dashboard_tab_profile"));
                                tv.setTextColor(UIUtils.CONNECT_ACCOUNT_COLOR);
                                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.NEW_TEXT_SIZE_26 * scale_h);
                                tv.getPaint().setFakeBoldText(true);
                                RelativeLayout.LayoutParams tvParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
                                tvParams.leftMargin = (int) (marginHPRate * scale_w);
                                tvParams.addRule(RelativeLayout.CENTER_VERTICAL);
                                profile.removeAllViews();
                                profile.addView(tv, tvParams);
                            }

                            forum.setBackgroundResource(isLandscape ? KNPlatformResource.getInstance().getDrawableResourceId(this, "k9_dashboard_tab_forum_landscape") : KNPlatformResource.getInstance().getDrawableResourceId(this, "k9_dashboard_tab_forum_portrait1"));
                            if (isLandscape) {
                                TextView tv = new TextView(this);
                                tv.setText(KNPlatformResource.getInstance().getString(this, "k9_dashboard_tab_forums"));
                                tv.setTextColor(UIUtils.CONNECT_ACCOUNT_COLOR);
                                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.NEW_TEXT_SIZE_26 * scale_h);
                                tv.getPaint().setFakeBoldText(true);
                                RelativeLayout.LayoutParams tvParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
                                tvParams.leftMargin = (int) (marginHRate * scale_w);
                                tvParams.bottomMargin = (int) (marginVRate * scale_h);
                                tvParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                                forum.removeAllViews();
                                forum.addView(tv, tvParams);
                            } else {
                                TextView tv = new TextView(this);
                                tv.setText(KNPlatformResource.getInstance().getString(this, "k9_dashboard_tab_forums"));
                                tv.setTextColor(UIUtils.CONNECT_ACCOUNT_COLOR);
                                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.NEW_TEXT_SIZE_26 * scale_h);
                                tv.getPaint().setFakeBoldText(true);
                                RelativeLayout.LayoutParams tvParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
                                tvParams.leftMargin = (int) (marginHPRate * scale_w);
                                tvParams.addRule(RelativeLayout.CENTER_VERTICAL);
                                forum.removeAllViews();
                                forum.addView(tv, tvParams);
                            }
                            // The forum strip is shown here too, as in the three-tab branch. No
                            // games strip exists to hide.
                            if (isLandscape) {
                                forumShadow.setVisibility(View.VISIBLE);
                            }
                        }
                        break;

                    // The forum tab is pressed. Profile and games get their normal drawables, and
                    // forum gets the pressed one.
                    case 1:
                        if (!Channel.gameCenterIsHide(this)) {
                            profile.setBackgroundResource(isLandscape ? KNPlatformResource.getInstance().getDrawableResourceId(this, "k9_dashboard_tab_profile_landscape") : KNPlatformResource.getInstance().getDrawableResourceId(this, "k9_dashboard_tab_profile_portrait"));
                            if (isLandscape) {
                                TextView tv = new TextView(this);
                                tv.setText(KNPlatformResource.getInstance().getString(this, "k9_dashboard_tab_profile"));
                                tv.setTextColor(UIUtils.CONNECT_ACCOUNT_COLOR);
                                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.NEW_TEXT_SIZE_26 * scale_h);
                                tv.getPaint().setFakeBoldText(true);
                                RelativeLayout.LayoutParams tvParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
                                tvParams.leftMargin = (int) (marginHRate * scale_w);
                                tvParams.bottomMargin = (int) (marginVRate * scale_h);
                                tvParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                                profile.removeAllViews();
                                profile.addView(tv, tvParams);
                            } else {
                                TextView tv = new TextView(this);
                                tv.setText(KNPlatformResource.getInstance().getString(this, "k9_dashboard_tab_profile"));
                                tv.setTextColor(UIUtils.CONNECT_ACCOUNT_COLOR);
                                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.NEW_TEXT_SIZE_26 * scale_h);
                                tv.getPaint().setFakeBoldText(true);
                                RelativeLayout.LayoutParams tvParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
                                tvParams.leftMargin = (int) (marginHPRate * scale_w);
                                tvParams.addRule(RelativeLayout.CENTER_VERTICAL);
                                profile.removeAllViews();
                                profile.addView(tv, tvParams);
                            }

                            // Pressed forum drawable for the current orientation. The two-tab
                            // branch below uses the "portrait1" variant in portrait.
                            forum.setBackgroundResource(isLandscape ? KNPlatformResource.getInstance().getDrawableResourceId(this, "k9_dashboard_tab_forum_pressed_landscape") : KNPlatformResource.getInstance().getDrawableResourceId(this, "k9_dashboard_tab_forum_pressed_portrait"));
                            if (isLandscape) {
                                TextView tv = new TextView(this);
                                tv.setText(KNPlatformResource.getInstance().getString(this, "k9_dashboard_tab_forums"));
                                tv.setTextColor(UIUtils.CONNECT_ACCOUNT_COLOR);
                                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.NEW_TEXT_SIZE_26 * scale_h);
                                tv.getPaint().setFakeBoldText(true);
                                RelativeLayout.LayoutParams tvParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
                                tvParams.leftMargin = (int) (marginHRate * scale_w);
                                tvParams.bottomMargin = (int) (marginVRate * scale_h);
                                tvParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                                forum.removeAllViews();
                                forum.addView(tv, tvParams);
                            } else {
                                TextView tv = new TextView(this);
                                tv.setText(KNPlatformResource.getInstance().getString(this, "k9_dashboard_tab_forums"));
                                tv.setTextColor(UIUtils.CONNECT_ACCOUNT_COLOR);
                                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.NEW_TEXT_SIZE_26 * scale_h);
                                tv.getPaint().setFakeBoldText(true);
                                RelativeLayout.LayoutParams tvParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
                                tvParams.leftMargin = (int) (marginHPRate * scale_w);
                                tvParams.addRule(RelativeLayout.CENTER_VERTICAL);
                                forum.removeAllViews();
                                forum.addView(tv, tvParams);
                            }
                            // Unlike case 0, the forum strip is hidden while forum is the pressed
                            // tab.
                            if (isLandscape) {
                                forumShadow.setVisibility(View.INVISIBLE);
                            }

                            games.setBackgroundResource(isLandscape ? KNPlatformResource.getInstance().getDrawableResourceId(this, "k9_dashboard_tab_games_landscape") : KNPlatformResource.getInstance().getDrawableResourceId(this, "k9_dashboard_tab_games_portrait"));
                            if (isLandscape) {
                                TextView tv = new TextView(this);
                                tv.setText(KNPlatformResource.getInstance().getString(this, "k9_dashboard_tab_games"));
                                tv.setTextColor(UIUtils.CONNECT_ACCOUNT_COLOR);
                                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.NEW_TEXT_SIZE_26 * scale_h);
                                tv.getPaint().setFakeBoldText(true);
                                RelativeLayout.LayoutParams tvParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
                                tvParams.leftMargin = (int) (marginHRate * scale_w);
                                tvParams.bottomMargin = (int) (marginVRate * scale_h);
                                tvParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                                games.removeAllViews();
                                games.addView(tv, tvParams);
                            } else {
                                TextView tv = new TextView(this);
                                tv.setText(KNPlatformResource.getInstance().getString(this, "k9_dashboard_tab_games"));
                                tv.setTextColor(UIUtils.CONNECT_ACCOUNT_COLOR);
                                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.NEW_TEXT_SIZE_26 * scale_h);
                                tv.getPaint().setFakeBoldText(true);
                                RelativeLayout.LayoutParams tvParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
                                tvParams.leftMargin = (int) (marginHPRate * scale_w);
                                tvParams.addRule(RelativeLayout.CENTER_VERTICAL);
                                games.removeAllViews();
                                games.addView(tv, tvParams);
                            }

                            if (isLandscape) {
                                TextView tv = new TextView(this);
                                tv.setText(KNPlatformResource.getInstance().getString(this, "k9_dashboard_tab_forums"));
                                tv.setTextColor(UIUtils.CONNECT_ACCOUNT_COLOR);
                                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.NEW_TEXT_SIZE_26 * scale_h);
                                tv.getPaint().setFakeBoldText(true);
                                RelativeLayout.LayoutParams tvParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
                                tvParams.leftMargin = (int) (marginHRate * scale_w);
                                tvParams.bottomMargin = (int) (marginVRate * scale_h);
                                tvParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                                forum.removeAllViews();
                                forum.addView(tv, tvParams);
                            } else {
                                TextView tv = new TextView(this);
                                tv.setText(KNPlatformResource.getInstance().getString(this, "k9_dashboard_tab_forums"));
                                tv.setTextColor(UIUtils.CONNECT_ACCOUNT_COLOR);
                                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.NEW_TEXT_SIZE_26 * scale_h);
                                tv.getPaint().setFakeBoldText(true);
                                RelativeLayout.LayoutParams tvParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
                                tvParams.leftMargin = (int) (marginHPRate * scale_w);
                                tvParams.addRule(RelativeLayout.CENTER_VERTICAL);
                                forum.removeAllViews();
                                forum.addView(tv, tvParams);
                            }
                            // The games strip below the pressed forum tab is made visible in
                            // landscape.
                            if (isLandscape) {
                                gamesShadow.setVisibility(View.VISIBLE);
                            }
                        } else {
                            profile.setBackgroundResource(isLandscape ? KNPlatformResource.getInstance().getDrawableResourceId(this, "k9_dashboard_tab_profile_landscape") : KNPlatformResource.getInstance().getDrawableResourceId(this, "k9_dashboard_tab_profile_portrait1"));
                            if (isLandscape) {
                                TextView tv = new TextView(this);
                                tv.setText(KNPlatformResource.getInstance().getString(this, "k9_dashboard_tab_profile"));
                                tv.setTextColor(UIUtils.CONNECT_ACCOUNT_COLOR);
                                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.NEW_TEXT_SIZE_26 * scale_h);
                                tv.getPaint().setFakeBoldText(true);
                                RelativeLayout.LayoutParams tvParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
                                tvParams.leftMargin = (int) (marginHRate * scale_w);
                                tvParams.bottomMargin = (int) (marginVRate * scale_h);
                                tvParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                                profile.removeAllViews();
                                profile.addView(tv, tvParams);
                            } else {
                                TextView tv = new TextView(this);
                                tv.setText(KNPlatformResource.getInstance().getString(this, "k9_dashboard_tab_profile"));
                                tv.setTextColor(UIUtils.CONNECT_ACCOUNT_COLOR);
                                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.NEW_TEXT_SIZE_26 * scale_h);
                                tv.getPaint().setFakeBoldText(true);
                                RelativeLayout.LayoutParams tvParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
                                tvParams.leftMargin = (int) (marginHPRate * scale_w);
                                tvParams.addRule(RelativeLayout.CENTER_VERTICAL);
                                profile.removeAllViews();
                                profile.addView(tv, tvParams);
                            }

                            forum.setBackgroundResource(isLandscape ? KNPlatformResource.getInstance().getDrawableResourceId(this, "k9_dashboard_tab_forum_pressed_landscape") : KNPlatformResource.getInstance().getDrawableResourceId(this, "k9_dashboard_tab_forum_pressed_portrait1"));
                            if (isLandscape) {
                                TextView tv = new TextView(this);
                                tv.setText(KNPlatformResource.getInstance().getString(this, "k9_dashboard_tab_forums"));
                                tv.setTextColor(UIUtils.CONNECT_ACCOUNT_COLOR);
                                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.NEW_TEXT_SIZE_26 * scale_h);
                                tv.getPaint().setFakeBoldText(true);
                                RelativeLayout.LayoutParams tvParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
                                tvParams.leftMargin = (int) (marginHRate * scale_w);
                                tvParams.bottomMargin = (int) (marginVRate * scale_h);
                                tvParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                                forum.removeAllViews();
                                forum.addView(tv, tvParams);
                            } else {
                                TextView tv = new TextView(this);
                                tv.setText(KNPlatformResource.getInstance().getString(this, "k9_dashboard_tab_forums"));
                                tv.setTextColor(UIUtils.CONNECT_ACCOUNT_COLOR);
                                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.NEW_TEXT_SIZE_26 * scale_h);
                                tv.getPaint().setFakeBoldText(true);
                                RelativeLayout.LayoutParams tvParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
                                tvParams.leftMargin = (int) (marginHPRate * scale_w);
                                tvParams.addRule(RelativeLayout.CENTER_VERTICAL);
                                forum.removeAllViews();
                                forum.addView(tv, tvParams);
                            }
                        }
                        break;

                    // The games tab is pressed. When the game center is hidden there is no games
                    // tab, so this case only resets profile and forum to their normal drawables.
                    case 2:
                        if (!Channel.gameCenterIsHide(this)) {
                            profile.setBackgroundResource(isLandscape ? KNPlatformResource.getInstance().getDrawableResourceId(this, "k9_dashboard_tab_profile_landscape") : KNPlatformResource.getInstance().getDrawableResourceId(this, "k9_dashboard_tab_profile_portrait"));
                            if (isLandscape) {
                                TextView tv = new TextView(this);
                                tv.setText(KNPlatformResource.getInstance().getString(this, "k9_dashboard_tab_profile"));
                                tv.setTextColor(UIUtils.CONNECT_ACCOUNT_COLOR);
                                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.NEW_TEXT_SIZE_26 * scale_h);
                                tv.getPaint().setFakeBoldText(true);
                                RelativeLayout.LayoutParams tvParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
                                tvParams.leftMargin = (int) (marginHRate * scale_w);
                                tvParams.bottomMargin = (int) (marginVRate * scale_h);
                                tvParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                                profile.removeAllViews();
                                profile.addView(tv, tvParams);
                            } else {
                                TextView tv = new TextView(this);
                                tv.setText(KNPlatformResource.getInstance().getString(this, "k9_dashboard_tab_profile"));
                                tv.setTextColor(UIUtils.CONNECT_ACCOUNT_COLOR);
                                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.NEW_TEXT_SIZE_26 * scale_h);
                                tv.getPaint().setFakeBoldText(true);
                                RelativeLayout.LayoutParams tvParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
                                tvParams.leftMargin = (int) (marginHPRate * scale_w);
                                tvParams.addRule(RelativeLayout.CENTER_VERTICAL);
                                profile.removeAllViews();
                                profile.addView(tv, tvParams);
                            }

                            forum.setBackgroundResource(isLandscape ? KNPlatformResource.getInstance().getDrawableResourceId(this, "k9_dashboard_tab_forum_landscape") : KNPlatformResource.getInstance().getDrawableResourceId(this, "k9_dashboard_tab_forum_portrait"));
                            if (isLandscape) {
                                TextView tv = new TextView(this);
                                tv.setText(KNPlatformResource.getInstance().getString(this, "k9_dashboard_tab_forums"));
                                tv.setTextColor(UIUtils.CONNECT_ACCOUNT_COLOR);
                                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.NEW_TEXT_SIZE_26 * scale_h);
                                tv.getPaint().setFakeBoldText(true);
                                RelativeLayout.LayoutParams tvParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
                                tvParams.leftMargin = (int) (marginHRate * scale_w);
                                tvParams.bottomMargin = (int) (marginVRate * scale_h);
                                tvParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                                forum.removeAllViews();
                                forum.addView(tv, tvParams);
                            } else {
                                TextView tv = new TextView(this);
                                tv.setText(KNPlatformResource.getInstance().getString(this, "k9_dashboard_tab_forums"));
                                tv.setTextColor(UIUtils.CONNECT_ACCOUNT_COLOR);
                                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.NEW_TEXT_SIZE_26 * scale_h);
                                tv.getPaint().setFakeBoldText(true);
                                RelativeLayout.LayoutParams tvParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
                                tvParams.leftMargin = (int) (marginHPRate * scale_w);
                                tvParams.addRule(RelativeLayout.CENTER_VERTICAL);
                                forum.removeAllViews();
                                forum.addView(tv, tvParams);
                            }
                            // Both forum and games strips are hidden when games is pressed. In the
                            // three-tab landscape layout, no strip stays visible.
                            if (isLandscape) {
                                forumShadow.setVisibility(View.INVISIBLE);
                            }
                            // Pressed games drawable, chosen by orientation.
                            games.setBackgroundResource(isLandscape ? KNPlatformResource.getInstance().getDrawableResourceId(this, "k9_dashboard_tab_games_pressed_landscape") : KNPlatformResource.getInstance().getDrawableResourceId(this, "k9_dashboard_tab_games_pressed_portrait"));
                            if (isLandscape) {
                                TextView tv = new TextView(this);
                                tv.setText(KNPlatformResource.getInstance().getString(this, "k9_dashboard_tab_games"));
                                tv.setTextColor(UIUtils.CONNECT_ACCOUNT_COLOR);
                                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.NEW_TEXT_SIZE_26 * scale_h);
                                tv.getPaint().setFakeBoldText(true);
                                RelativeLayout.LayoutParams tvParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
                                tvParams.leftMargin = (int) (marginHRate * scale_w);
                                tvParams.bottomMargin = (int) (marginVRate * scale_h);
                                tvParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                                games.removeAllViews();
                                games.addView(tv, tvParams);
                            } else {
                                TextView tv = new TextView(this);
                                tv.setText(KNPlatformResource.getInstance().getString(this, "k9_dashboard_tab_games"));
                                tv.setTextColor(UIUtils.CONNECT_ACCOUNT_COLOR);
                                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.NEW_TEXT_SIZE_26 * scale_h);
                                tv.getPaint().setFakeBoldText(true);
                                RelativeLayout.LayoutParams tvParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
                                tvParams.leftMargin = (int) (marginHPRate * scale_w);
                                tvParams.addRule(RelativeLayout.CENTER_VERTICAL);
                                games.removeAllViews();
                                games.addView(tv, tvParams);
                            }
                        } else {
                            // Unlike every other branch here, the portrait labels in this branch
                            // use CENTER_IN_PARENT instead of CENTER_VERTICAL.
                            profile.setBackgroundResource(isLandscape ? KNPlatformResource.getInstance().getDrawableResourceId(this, "k9_dashboard_tab_profile_landscape") : KNPlatformResource.getInstance().getDrawableResourceId(this, "k9_dashboard_tab_profile_portrait1"));
                            if (isLandscape) {
                                TextView tv = new TextView(this);
                                tv.setText(KNPlatformResource.getInstance().getString(this, "k9_dashboard_tab_profile"));
                                tv.setTextColor(UIUtils.CONNECT_ACCOUNT_COLOR);
                                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.NEW_TEXT_SIZE_26 * scale_h);
                                tv.getPaint().setFakeBoldText(true);
                                RelativeLayout.LayoutParams tvParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
                                tvParams.leftMargin = (int) (marginHRate * scale_w);
                                tvParams.bottomMargin = (int) (marginVRate * scale_h);
                                tvParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                                profile.removeAllViews();
                                profile.addView(tv, tvParams);
                            } else {
                                TextView tv = new TextView(this);
                                tv.setText(KNPlatformResource.getInstance().getString(this, "k9_dashboard_tab_profile"));
                                tv.setTextColor(UIUtils.CONNECT_ACCOUNT_COLOR);
                                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.NEW_TEXT_SIZE_26 * scale_h);
                                tv.getPaint().setFakeBoldText(true);
                                RelativeLayout.LayoutParams tvParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
                                tvParams.leftMargin = (int) (marginHPRate * scale_w);
                                // CENTER_IN_PARENT centres the label on both axes. The left margin
                                // is still set, so the text lands near the middle and is pushed
                                // right by the margin.
                                tvParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                                profile.removeAllViews();
                                profile.addView(tv, tvParams);
                            }

                            forum.setBackgroundResource(isLandscape ? KNPlatformResource.getInstance().getDrawableResourceId(this, "k9_dashboard_tab_forum_landscape") : KNPlatformResource.getInstance().getDrawableResourceId(this, "k9_dashboard_tab_forum_portrait1"));
                            if (isLandscape) {
                                TextView tv = new TextView(this);
                                tv.setText(KNPlatformResource.getInstance().getString(this, "k9_dashboard_tab_forums"));
                                tv.setTextColor(UIUtils.CONNECT_ACCOUNT_COLOR);
                                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.NEW_TEXT_SIZE_26 * scale_h);
                                tv.getPaint().setFakeBoldText(true);
                                RelativeLayout.LayoutParams tvParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
                                tvParams.leftMargin = (int) (marginHRate * scale_w);
                                tvParams.bottomMargin = (int) (marginVRate * scale_h);
                                tvParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                                forum.removeAllViews();
                                forum.addView(tv, tvParams);
                            } else {
                                TextView tv = new TextView(this);
                                tv.setText(KNPlatformResource.getInstance().getString(this, "k9_dashboard_tab_forums"));
                                tv.setTextColor(UIUtils.CONNECT_ACCOUNT_COLOR);
                                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.NEW_TEXT_SIZE_26 * scale_h);
                                tv.getPaint().setFakeBoldText(true);
                                RelativeLayout.LayoutParams tvParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
                                tvParams.leftMargin = (int) (marginHPRate * scale_w);
                                tvParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                                forum.removeAllViews();
                                forum.addView(tv, tvParams);
                            }
                        }
                        // This check sits outside the game-center branch, so it runs for case 2 in
                        // both layouts whenever the screen is landscape.
                        if (isLandscape) {
                            gamesShadow.setVisibility(View.INVISIBLE);
                        }
                        break;
                }
            }
        }
    }

    /**
     * Matches the clicked view by identity against the stored views. Tabs that were never built
     * are null and never match. The tab is highlighted through setChecked before the subclass hook
     * runs, so the hook sees the new highlight already applied.
     */
    @Override
    public void onClick(View v) {
        // This branch runs only when the activity itself is the click listener of backGameView.
        if (v == backGameView) {
            onBackGamePressed();
        } else if (v == profile) {
            // The same flag that skips building the tabs also blocks their clicks, so hooks never
            // run while the dashboard is hidden.
            if (!Channel.dashboardIsHide(this)) {
                setChecked(0);
                onProfilePressed();
            }
        } else if (v == forum) {
            if (!Channel.dashboardIsHide(this)) {
                setChecked(1);
                onForumPressed();
            }
        } else if (v == games) {
            if (!Channel.dashboardIsHide(this)) {
                setChecked(2);
                onGamesPressed();
            }
        }
    }

    /**
     * Plays a two-step exit on the back-to-game button and then closes the activity. The button
     * slides down; when that ends, it slides up. When that ends, the activity finishes with a
     * slide-out-down transition. backGameView must be non-null, so this relies on a navigator
     * builder having run.
     */
    public void onBackGamePressed() {
        // Disabled at once so repeated taps cannot start another animation chain while the first
        // one is still running.
        backGameView.setEnabled(false);
        // Logs the tap through LYPlatformAnalytics under a fixed event name, with no extra
        // parameters.
        LYPlatformAnalytics.onEvent(this, "click_back_game_button", null);
        Animation slideDown = AnimationUtils.loadAnimation(this, KNPlatformResource.getInstance().getAnimationResourceId(this, "k9_back_game_slide_down"));
        slideDown.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            // The second animation is loaded only after the first ends. This sequencing is done by
            // the listener, not by an AnimationSet.
            @Override
            public void onAnimationEnd(Animation animation) {
                Animation slideOut = AnimationUtils.loadAnimation(BaseDashboardActivity.this, KNPlatformResource.getInstance().getAnimationResourceId(BaseDashboardActivity.this, "k9_back_game_slide_up"));
                slideOut.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // overridePendingTransition must follow finish() directly to take effect.
                        // The 0 means the activity underneath gets no enter animation; only this
                        // one slides out.
                        finish();
                        overridePendingTransition(0, KNPlatformResource.getInstance().getAnimationResourceId(BaseDashboardActivity.this, "k9_activity_slideout_down"));
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                backGameView.startAnimation(slideOut);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        backGameView.startAnimation(slideDown);
    }

    /**
     * Intercepts the back key to close the dashboard with the same slide-out transition as the
     * back-to-game button. The key-down event does this and is consumed. Key-up events and every
     * other key go to the normal dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean res;
        // Only ACTION_DOWN is checked. The matching ACTION_UP falls to super.dispatchKeyEvent
        // after the activity has already started finishing.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(0, KNPlatformResource.getInstance().getAnimationResourceId(this, "k9_activity_slideout_down"));
            // Returning true marks the event handled, so the default back handling never sees the
            // key-down.
            res = true;
        } else {
            res = super.dispatchKeyEvent(event);
        }
        return res;
    }

    /**
     * Runs from onClick after setChecked(0). Since setContentView clears the card first, the
     * subclass can swap the shown content from here.
     */
    protected abstract void onProfilePressed();

    /**
     * Runs from onClick after setChecked(1). It is reached only when the forum tab exists and the
     * dashboard is not hidden.
     */
    protected abstract void onForumPressed();

    /**
     * Runs from onClick after setChecked(2). It is never reached when the game center is hidden,
     * because the games tab is then null.
     */
    protected abstract void onGamesPressed();

    /**
     * Builds the portrait navigation inside the container. The tab row sits at 81 units from the
     * top, with a back button at the top left and a back-to-game button at the top right. Tabs
     * start unpressed with BG_BLACK labels; setChecked restyles them later.
     */
    private void addNavigatorPortrait() {
        if (KNPlatform.getInstance().isUS() || KNPlatform.getInstance().isCN()) {
            //back view
            int back_h = (int) (28 * scale_h);
            // The back button's width multiplies by scale_h rather than scale_w, so it keeps its
            // shape on tall screens: (int)(136 * 1.6901) = 229 px on 1080x1920.
            int back_w = (int) (136 * scale_h);

            //back game view
            int back_game_h = (int) (30 * scale_h);
            int back_game_w = (int) (240 * scale_h);

            //tab view
            int tab_h = (int) (68 * scale_h);
            // The tab row is 68 units tall, and each tab is 190 units wide in the three-tab
            // layout.
            int tab_w = (int) (190 * scale_w);

            //PROFILE
            RelativeLayout.LayoutParams profileParams;
            TextView tvProfile;

            //FORUM
            RelativeLayout.LayoutParams forumParams;
            TextView tvForum;

            //GAMES
            RelativeLayout.LayoutParams gamesParams;
            TextView tvGames;

            // Two layouts. With the game center shown there are three tabs of width tab_w. Without
            // it there are two tabs of one and a half times that width, and no games tab.
            if (!Channel.gameCenterIsHide(this)) {
                profileParams = new RelativeLayout.LayoutParams(tab_w, tab_h);
                // Math.floor before the int cast changes nothing for positive values; it truncates
                // the same way the cast alone would.
                profileParams.topMargin = (int) Math.floor(81 * scale_h);
                profileParams.leftMargin = (int) (10 * scale_w);

                profile = new RelativeLayout(this);
                profile.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(this, "k9_dashboard_tab_profile_portrait"));
                tvProfile = new TextView(this);
                tvProfile.setText(KNPlatformResource.getInstance().getString(this, "k9_dashboard_tab_profile"));
                tvProfile.setTextColor(UIUtils.BG_BLACK);
                tvProfile.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.MEDIUM_TEXT_SIZE * scale_h);
                RelativeLayout.LayoutParams tvProfileParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
                tvProfileParams.leftMargin = (int) (marginHPRate * scale_w);
                tvProfileParams.addRule(RelativeLayout.CENTER_VERTICAL);
                profile.removeAllViews();
                profile.addView(tvProfile, tvProfileParams);
                profile.setOnClickListener(this);

                forumParams = new RelativeLayout.LayoutParams(tab_w, tab_h);
                forumParams.topMargin = (int) Math.floor(81 * scale_h);
                // Each tab starts after the previous one plus a 5-unit gap. On 1080x1920, tab_w =
                // (int)(190 * 1.6875) = 320, profile left = 16, forum left = (int)(16 + 320 +
                // 8.44) = 344, and games left = (int)(344 + 320 + 8.44) = 672.
                forumParams.leftMargin = (int) (profileParams.leftMargin + profileParams.width + 5 * scale_w);

                forum = new RelativeLayout(this);
                forum.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(this, "k9_dashboard_tab_forum_portrait"));
                tvForum = new TextView(this);
                tvForum.setText(KNPlatformResource.getInstance().getString(this, "k9_dashboard_tab_forums"));
                tvForum.setTextColor(UIUtils.BG_BLACK);
                tvForum.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.MEDIUM_TEXT_SIZE * scale_h);
                RelativeLayout.LayoutParams tvForumParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
                tvForumParams.leftMargin = (int) (marginHPRate * scale_w);
                tvForumParams.addRule(RelativeLayout.CENTER_VERTICAL);
                forum.removeAllViews();
                forum.addView(tvForum, tvForumParams);
                forum.setOnClickListener(this);

                gamesParams = new RelativeLayout.LayoutParams(tab_w, tab_h);
                gamesParams.topMargin = (int) Math.floor(81 * scale_h);
                gamesParams.leftMargin = (int) (forumParams.leftMargin + forumParams.width + 5 * scale_w);

                games = new RelativeLayout(this);
                games.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(this, "k9_dashboard_tab_games_portrait"));
                // Unlike profile and forum, the games click listener is set before its label is
                // added. The order makes no difference to how clicks are handled.
                games.setOnClickListener(this);
                tvGames = new TextView(this);
                tvGames.setText(KNPlatformResource.getInstance().getString(this, "k9_dashboard_tab_games"));
                tvGames.setTextColor(UIUtils.BG_BLACK);
                tvGames.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.MEDIUM_TEXT_SIZE * scale_h);
                RelativeLayout.LayoutParams tvGamesParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
                tvGamesParams.leftMargin = (int) (marginHPRate * scale_w);
                tvGamesParams.addRule(RelativeLayout.CENTER_VERTICAL);
                games.removeAllViews();
                games.addView(tvGames, tvGamesParams);

                // Tabs are added after content, so they draw above it. They sit in the 148-unit
                // band the content leaves free at the top.
                container.addView(profile, profileParams);
                container.addView(forum, forumParams);
                container.addView(games, gamesParams);
            } else {
                // Two-tab widths use integer arithmetic: 320 * 3 / 2 = 480 px on 1080x1920. The
                // forum tab then starts at (int)(16 + 480 + 8.44) = 504.
                profileParams = new RelativeLayout.LayoutParams(tab_w * 3 / 2, tab_h);
                profileParams.topMargin = (int) Math.floor(81 * scale_h);
                profileParams.leftMargin = (int) (10 * scale_w);

                profile = new RelativeLayout(this);
                profile.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(this, "k9_dashboard_tab_profile_portrait1"));
                tvProfile = new TextView(this);
                tvProfile.setText(KNPlatformResource.getInstance().getString(this, "k9_dashboard_tab_profile"));
                tvProfile.setTextColor(UIUtils.BG_BLACK);
                tvProfile.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.MEDIUM_TEXT_SIZE * scale_h);
                RelativeLayout.LayoutParams tvProfileParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
                tvProfileParams.leftMargin = (int) (marginHPRate * scale_w);
                tvProfileParams.addRule(RelativeLayout.CENTER_VERTICAL);
                profile.removeAllViews();
                profile.addView(tvProfile, tvProfileParams);
                profile.setOnClickListener(this);

                // These params position the forum tab. The games tab is not created in this
                // branch, so games stays null, and onClick and setChecked skip it.
                gamesParams = new RelativeLayout.LayoutParams(tab_w * 3 / 2, tab_h);
                gamesParams.topMargin = (int) Math.floor(81 * scale_h);
                gamesParams.leftMargin = (int) (profileParams.leftMargin + profileParams.width + 5 * scale_w);

                forum = new RelativeLayout(this);
                forum.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(this, "k9_dashboard_tab_forum_portrait1"));
                tvForum = new TextView(this);
                tvForum.setText(KNPlatformResource.getInstance().getString(this, "k9_dashboard_tab_forums"));
                tvForum.setTextColor(UIUtils.BG_BLACK);
                tvForum.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.MEDIUM_TEXT_SIZE * scale_h);
                RelativeLayout.LayoutParams tvForumParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
                tvForumParams.leftMargin = (int) (marginHPRate * scale_w);
                tvForumParams.addRule(RelativeLayout.CENTER_VERTICAL);
                forum.removeAllViews();
                forum.addView(tvForum, tvForumParams);
                forum.setOnClickListener(this);

                container.addView(profile, profileParams);
                container.addView(forum, gamesParams);
            }

            //BACK VIEW
            RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(back_w, back_h);
            // Portrait back button at 27 units from the top and 26 from the left. The reduced bar
            // in addNavigatorPortraitForSimple uses 26 units from the top instead.
            backParams.topMargin = (int) Math.floor(27 * scale_h);
            backParams.leftMargin = (int) (26 * scale_w);

            backView = new CustomButton(this);
            backView.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(this, "k9_dashboard_back"));
            backView.setText(KNPlatformResource.getInstance().getString(this, "k9_back_key_text"));
            backView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.SMALL_TEXT_SIZE * scale_h);
            backView.setGravity(Gravity.CENTER_VERTICAL);
            // Text is padded in from the left and centred vertically, leaving room for the button
            // image on that side.
            backView.setPadding((int) ((isLandscape ? backLPadding : backPPadding) * scale_w), 0, 0, 0);
            backView.getPaint().setFakeBoldText(true);
            // This button only finishes the activity. It sets no exit transition, unlike the
            // back-to-game button and the back key.
            backView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            //BACK GAME VIEW
            RelativeLayout.LayoutParams backGameParams = new RelativeLayout.LayoutParams(back_game_w, back_game_h);
            backGameParams.topMargin = (int) Math.floor(25 * scale_h);
            // Right-aligns the button 20 units inside the content's right edge. On 1080x1920:
            // getContentWidth() = 1012, (int)(20 * 1.6875) = 33 and back_game_w = (int)(240 *
            // 1.6901) = 405, so leftMargin = 1012 − 33 − 405 = 574.
            backGameParams.leftMargin = getContentWidth() - (int) (20 * scale_w) - back_game_w;

            backGameView = new CustomButton(this);
            backGameView.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(this, "k9_dashboard_back_game_portrait"));
            backGameView.setText(KNPlatformResource.getInstance().getString(this, "k9_dashboard_back_game"));
            backGameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.SMALL_TEXT_SIZE * scale_h);
            backGameView.getPaint().setFakeBoldText(true);
            // The text sits at the right edge with padding on the right, mirroring the back button
            // on the other side.
            backGameView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
            backGameView.setPadding(0, 0, (int) ((isLandscape ? backLPadding : backPPadding) * scale_w), 0);
            // This listener replaces the activity as the click handler, so a tap here finishes at
            // once without the onBackGamePressed animation.
            backGameView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                    overridePendingTransition(0, KNPlatformResource.getInstance().getAnimationResourceId(BaseDashboardActivity.this, "k9_activity_slideout_down"));
                }
            });

            // Both buttons go into the container, so their margins are measured from the card's
            // corner, not the screen's.
            container.addView(backView, backParams);
            container.addView(backGameView, backGameParams);
        }
    }

    /**
     * Reduced portrait navigation for when the dashboard is hidden. Only the back and back-to-game
     * buttons are built; profile, forum and games stay null.
     */
    private void addNavigatorPortraitForSimple() {
        if (KNPlatform.getInstance().isUS() || KNPlatform.getInstance().isCN()) {
            //back view
            int back_h = (int) (28 * scale_h);
            int back_w = (int) (136 * scale_h);

            //back game view
            int back_game_h = (int) (30 * scale_h);
            int back_game_w = (int) (240 * scale_h);

            //tab view
            int tab_h = (int) (68 * scale_h);
            int tab_w = (int) (190 * scale_w);

            //PROFILE
            RelativeLayout.LayoutParams profileParams;

            profileParams = new RelativeLayout.LayoutParams(tab_w, tab_h);
            profileParams.topMargin = (int) Math.floor(81 * scale_h);
            profileParams.leftMargin = (int) (10 * scale_w);

            //BACK VIEW
            RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(back_w, back_h);
            // One unit higher than the full portrait layout places its back button.
            backParams.topMargin = (int) Math.floor(26 * scale_h);
            backParams.leftMargin = (int) (26 * scale_w);

            backView = new CustomButton(this);
            backView.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(this, "k9_dashboard_back"));
            backView.setText(KNPlatformResource.getInstance().getString(this, "k9_back_key_text"));
            backView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.SMALL_TEXT_SIZE * scale_h);
            backView.setGravity(Gravity.CENTER_VERTICAL);
            backView.setPadding((int) ((isLandscape ? backLPadding : backPPadding) * scale_w), 0, 0, 0);
            backView.getPaint().setFakeBoldText(true);

            //BACK GAME VIEW
            RelativeLayout.LayoutParams backGameParams = new RelativeLayout.LayoutParams(back_game_w, back_game_h);
            backGameParams.topMargin = (int) Math.floor(25 * scale_h);
            // The same right-aligned formula as the full portrait layout. getContentWidth()
            // returns 600 units in portrait whether or not the dashboard is hidden, so the button
            // lands in the same place.
            backGameParams.leftMargin = getContentWidth() - (int) (20 * scale_w) - back_game_w;

            backGameView = new CustomButton(this);
            backGameView.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(this, "k9_dashboard_back_game_portrait"));
            backGameView.setText(KNPlatformResource.getInstance().getString(this, "k9_dashboard_back_game"));
            backGameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.SMALL_TEXT_SIZE * scale_h);
            backGameView.getPaint().setFakeBoldText(true);
            backGameView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
            // This button uses left padding while keeping right-aligned gravity.
            backGameView.setPadding((int) ((isLandscape ? backLPadding : backPPadding) * scale_w), 0, 0, 0);
            // Finishes with the slide-out transition, the same as the back key.
            backGameView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                    overridePendingTransition(0, KNPlatformResource.getInstance().getAnimationResourceId(BaseDashboardActivity.this, "k9_activity_slideout_down"));
                }
            });

            // Added to the container after content, so both buttons draw above it.
            container.addView(backView, backParams);
            container.addView(backGameView, backGameParams);
        }
    }

    /**
     * Builds the landscape navigation. The tabs form a column down the card's left side, each tab
     * has a shadow strip along its top edge, and the back-to-game button is placed on the frame
     * rather than the card. The games tab and its strip are built only when the game center is
     * shown.
     */
    private void addNavigatorLandscape() {
        if (KNPlatform.getInstance().isUS() || KNPlatform.getInstance().isCN()) {
            //back view
            int back_h = (int) (28 * scale_h);
            int back_w = (int) (136 * scale_h);

            //back game view
            int back_game_h = (int) (43 * scale_h);
            // The landscape back-to-game button is a smaller image-only button of 100 by 43 units,
            // both multiplied by scale_h. Unlike portrait, it has no text.
            int back_game_w = (int) (100 * scale_h);

            //tab view
            int tab_h = (int) (100 * scale_h);
            // Column tabs are 100 units tall and 170 units wide. That fits inside the 180 units
            // the content leaves free on the left when the dashboard is visible.
            int tab_w = (int) (170 * scale_w);

            int spacing_h = (int) (38 * scale_h);
            int spacing_w = (int) (146 * scale_w);

            //shadow
            int shadow_h = (int) (24 * scale_h);
            int shadow_w = (int) (136 * scale_w);

            //PROFILE
            RelativeLayout.LayoutParams profileParams = new RelativeLayout.LayoutParams(tab_w, tab_h);
            profileParams.topMargin = (int) Math.floor(75 * scale_h);
            // The column starts 75 units down. On 1920x1080, (int)(11 * 1.6901) = 18 px in from
            // the card's left edge.
            profileParams.leftMargin = (int) (11 * scale_w);

            profile = new RelativeLayout(this);
            profile.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(this, "k9_dashboard_tab_profile_landscape"));
            TextView tvProfile = new TextView(this);
            tvProfile.setText(KNPlatformResource.getInstance().getString(this, "k9_dashboard_tab_profile"));
            tvProfile.setTextColor(UIUtils.BG_BLACK);
            tvProfile.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.MEDIUM_TEXT_SIZE * scale_h);
            RelativeLayout.LayoutParams tvProfileParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
            tvProfileParams.leftMargin = (int) (marginHRate * scale_w);
            tvProfileParams.bottomMargin = (int) (marginVRate * scale_h);
            tvProfileParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            profile.removeAllViews();
            profile.addView(tvProfile, tvProfileParams);
            profile.setOnClickListener(this);

            // The strip is tab-wide minus the left offset, pinned at the tab's top edge, 44 units
            // in from the tab's left.
            RelativeLayout.LayoutParams profileShadowParams = new RelativeLayout.LayoutParams(shadow_w, shadow_h);
            profileShadowParams.topMargin = 0;
            profileShadowParams.leftMargin = (int) (44 * scale_w);

            // The profile strip is a local variable, so setChecked cannot reach it, and it keeps
            // the INVISIBLE state set here.
            ImageView profileShadow = new ImageView(this);
            profileShadow.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(this, "k9_dashboard_tab_shadow"));

            profile.addView(profileShadow, profileShadowParams);
            profileShadow.setVisibility(View.INVISIBLE);

            if (!Channel.gameCenterIsHide(this)) {
                //FORUM
                RelativeLayout.LayoutParams forumParams = new RelativeLayout.LayoutParams(tab_w, tab_h);
                // Tabs stack downward with a 5-unit gap. On 1920x1080, tab_h = (int)(100 * 1.6875)
                // = 168, profile top = 126, forum top = 126 + 168 + 8 = 302 and games top = 302 +
                // 168 + 8 = 478.
                forumParams.topMargin = profileParams.topMargin + tab_h + (int) (5 * scale_h);
                forumParams.leftMargin = (int) (11 * scale_w);

                forum = new RelativeLayout(this);
                forum.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(this, "k9_dashboard_tab_forum_landscape"));
                TextView tvForum = new TextView(this);
                tvForum.setText(KNPlatformResource.getInstance().getString(this, "k9_dashboard_tab_forums"));
                tvForum.setTextColor(UIUtils.BG_BLACK);
                tvForum.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.MEDIUM_TEXT_SIZE * scale_h);
                RelativeLayout.LayoutParams tvForumParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
                tvForumParams.leftMargin = (int) (marginHRate * scale_w);
                tvForumParams.bottomMargin = (int) (marginVRate * scale_h);
                tvForumParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                forum.removeAllViews();
                forum.addView(tvForum, tvForumParams);
                forum.setOnClickListener(this);

                RelativeLayout.LayoutParams forumShadowParams = new RelativeLayout.LayoutParams(shadow_w, shadow_h);
                forumShadowParams.topMargin = 0;
                forumShadowParams.leftMargin = (int) (44 * scale_w);

                forumShadow = new ImageView(this);
                forumShadow.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(this, "k9_dashboard_tab_shadow"));

                forum.addView(forumShadow, forumShadowParams);
                // The strip starts invisible; setChecked shows or hides it according to the
                // selected tab.
                forumShadow.setVisibility(View.INVISIBLE);

                //GAMES
                RelativeLayout.LayoutParams gamesParams = new RelativeLayout.LayoutParams(tab_w, tab_h);
                gamesParams.topMargin = forumParams.topMargin + tab_h + (int) (5 * scale_h);
                gamesParams.leftMargin = (int) (11 * scale_w);

                games = new RelativeLayout(this);
                games.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(this, "k9_dashboard_tab_games_landscape"));
                TextView tvGames = new TextView(this);
                tvGames.setText(KNPlatformResource.getInstance().getString(this, "k9_dashboard_tab_games"));
                tvGames.setTextColor(UIUtils.BG_BLACK);
                tvGames.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.MEDIUM_TEXT_SIZE * scale_h);
                RelativeLayout.LayoutParams tvGamesParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
                tvGamesParams.leftMargin = (int) (marginHRate * scale_w);
                tvGamesParams.bottomMargin = (int) (marginVRate * scale_h);
                tvGamesParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                games.removeAllViews();
                games.addView(tvGames, tvGamesParams);
                games.setOnClickListener(this);

                RelativeLayout.LayoutParams gamesShadowParams = new RelativeLayout.LayoutParams(shadow_w, shadow_h);
                gamesShadowParams.topMargin = 0;
                gamesShadowParams.leftMargin = (int) (44 * scale_w);

                gamesShadow = new ImageView(this);
                gamesShadow.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(this, "k9_dashboard_tab_shadow"));

                games.addView(gamesShadow, gamesShadowParams);
                // Invisible until setChecked(1) shows it. Cases 0 and 2 hide it again.
                gamesShadow.setVisibility(View.INVISIBLE);

                //CONTAINER
                container.addView(profile, profileParams);
                container.addView(forum, forumParams);
                container.addView(games, gamesParams);
            } else {
                //FORUM
                RelativeLayout.LayoutParams forumParams = new RelativeLayout.LayoutParams(tab_w, tab_h);
                forumParams.topMargin = profileParams.topMargin + tab_h + (int) (5 * scale_h);
                forumParams.leftMargin = (int) (11 * scale_w);

                forum = new RelativeLayout(this);
                forum.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(this, "k9_dashboard_tab_forum_landscape"));
                TextView tvForum = new TextView(this);
                tvForum.setText(KNPlatformResource.getInstance().getString(this, "k9_dashboard_tab_forums"));
                tvForum.setTextColor(UIUtils.BG_BLACK);
                tvForum.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.MEDIUM_TEXT_SIZE * scale_h);
                RelativeLayout.LayoutParams tvForumParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
                tvForumParams.leftMargin = (int) (marginHRate * scale_w);
                tvForumParams.bottomMargin = (int) (marginVRate * scale_h);
                tvForumParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                forum.removeAllViews();
                forum.addView(tvForum, tvForumParams);
                forum.setOnClickListener(this);

                RelativeLayout.LayoutParams forumShadowParams = new RelativeLayout.LayoutParams(shadow_w, shadow_h);
                forumShadowParams.topMargin = 0;
                forumShadowParams.leftMargin = (int) (44 * scale_w);

                forumShadow = new ImageView(this);
                forumShadow.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(this, "k9_dashboard_tab_shadow"));

                forum.addView(forumShadow, forumShadowParams);
                forumShadow.setVisibility(View.INVISIBLE);

                //CONTAINER
                container.addView(profile, profileParams);
                container.addView(forum, forumParams);
            }

            //BACK VIEW
            RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(back_w, back_h);
            // The landscape back button is 25 units from the top and 26 from the left, measured
            // from the card's corner.
            backParams.topMargin = (int) Math.floor(25 * scale_h);
            backParams.leftMargin = (int) (26 * scale_w);

            backView = new CustomButton(this);
            backView.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(this, "k9_dashboard_back"));
            backView.setText(KNPlatformResource.getInstance().getString(this, "k9_back_key_text"));
            backView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.SMALL_TEXT_SIZE * scale_h);
            backView.setGravity(Gravity.CENTER_VERTICAL);
            backView.setPadding((int) ((isLandscape ? backLPadding : backPPadding) * scale_w), 0, 0, 0);
            backView.getPaint().setFakeBoldText(true);
            backView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // As in portrait, this back button finishes without an exit transition.
                    finish();
                }
            });

            //BACK GAME VIEW
            RelativeLayout.LayoutParams backGameParams = new RelativeLayout.LayoutParams(back_game_w, back_game_h);
            // Only 2 units from the top. On 1920x1080, (int)(2 * 1.6875) = 3 px.
            backGameParams.topMargin = (int) (2 * scale_h);
            // Measured from the screen's left edge, because the button is added to frameBound. On
            // 1920x1080: getContentWidth() = (int)(870 * 1.6901) = 1470, (int)(203 * 1.6901) = 343
            // and back_game_w = 168, so leftMargin = 1470 + 343 − 168 = 1645.
            backGameParams.leftMargin = getContentWidth() + (int) (203 * scale_w) - back_game_w;

            backGameView = new CustomButton(this);
            backGameView.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(this, "k9_dashboard_back_game"));
            // Closes at once with the slide-out transition, the same as the back key.
            backGameView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                    overridePendingTransition(0, KNPlatformResource.getInstance().getAnimationResourceId(BaseDashboardActivity.this, "k9_activity_slideout_down"));
                }
            });
            container.addView(backView, backParams);
            // Placed on frameBound, not the container, so it is positioned against the screen and
            // can extend beyond the card's edges.
            frameBound.addView(backGameView, backGameParams);
        }
    }

    /**
     * Returns the raw screen width in pixels captured by the last isLandscape() call, the same
     * value as getScreenWidth().
     */
    public int getWidth() {
        return width_;
    }

    /**
     * Returns the raw screen height in pixels captured by the last isLandscape() call, the same
     * value as getScreenHeight().
     */
    public int getHeight() {
        return height_;
    }

    /**
     * Gives subclasses the content width from fixed reference numbers, not from contentParams. Any
     * change to the sizes in onCreate has to be repeated here by hand. Outside US and CN it
     * returns 0.
     */
    public int getContentWidth() {
        if (KNPlatform.getInstance().isUS() || KNPlatform.getInstance().isCN()) {
            if (isLandscape) {
                // Landscape widths: 1040 units when the dashboard is hidden, 870 units otherwise.
                // On 1920x1080 these are (int)(1040 * 1.6901) = 1757 and 1470.
                return Channel.dashboardIsHide(this)  ? (int) (1040 * scale_w) : (int) (870 * scale_w);
            } else {
                return (int) (600 * scale_w);
            }
        } else {
            return 0;
        }
    }

    /**
     * Like getContentWidth, this is derived from fixed reference numbers rather than read from the
     * built layout, and it returns 0 outside US and CN.
     */
    public int getContentHeight() {
        if (KNPlatform.getInstance().isUS() || KNPlatform.getInstance().isCN()) {
            // Hidden portrait gives 1070 units: (int)(1070 * 1.6901) = 1808 px on 1080x1920.
            // Visible portrait gives 957 units and landscape 595 units, whether or not the
            // dashboard is hidden.
            if (Channel.dashboardIsHide(this) && !isLandscape) {
                return (int) (1070 * scale_h);
            }
            return isLandscape ? (int) (595 * scale_h) : (int) (957 * scale_h);
        } else {
            return 0;
        }
    }

    public int getScreenWidth() {
        return width_;
    }

    public int getScreenHeight() {
        return height_;
    }

    /**
     * Pixels per reference unit across the screen, as last set by isLandscape(). Subclasses can
     * use it to size their own views on the same grid.
     */
    public float getWidthScale() {
        return scale_w;
    }

    /**
     * Pixels per reference unit down the screen, as last set by isLandscape().
     */
    public float getHeightScale() {
        return scale_h;
    }

    /**
     * Public, and every call rereads the display and overwrites width_, height_, scale_w and
     * scale_h. The isLandscape field, however, is set only once in onCreate and is not updated by
     * later calls.
     */
    public boolean isLandscape() {
        // Reads the screen size and derives the scale factors against a 1136x640 reference layout
        DisplayMetrics dm = new DisplayMetrics();
        // getMetrics reports the current display size in the current orientation, so width and
        // height swap when the device rotates.
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        width_ = dm.widthPixels;
        height_ = dm.heightPixels;
        // On a 1920x1080 landscape screen, scale_w = 1920/1136 ≈ 1.6901 and scale_h = 1080/640 =
        // 1.6875. On the same device in portrait (1080x1920), scale_w = 1.6875 and scale_h ≈
        // 1.6901.
        if (dm.heightPixels < dm.widthPixels) {
            scale_w = width_ / 1136.0f;
            scale_h = height_ / 640.0f;
        } else {
            scale_w = width_ / 640.0f;
            scale_h = height_ / 1136.0f;
        }

        // Equivalent to heightPixels < widthPixels, the same test that picked the scale divisors
        // above, so the result always agrees with the scales just set.
        return !(dm.heightPixels >= dm.widthPixels);
    }

    /**
     * Puts a view in the card over the top-left corner of the content, at the size of its own
     * layout params; it stays there while setContentView changes the content.
     */
    public void addOverContent(View view) {
        // The view must already have layout params, because its width and height are copied from
        // them. contentParams and container must already exist, so this works only after onCreate
        // in US or CN.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(view.getLayoutParams());
        // Copying the content's margins puts the overlay's top-left corner at the content's
        // top-left corner, in both the hidden and visible dashboard layouts.
        params.leftMargin = contentParams.leftMargin;
        params.topMargin = contentParams.topMargin;
        // Added to the container after content and navigation, so it draws above them.
        // setContentView clears only the content view, so the overlay stays when the content
        // changes.
        container.addView(view, params);
    }

    public CustomButton getBackView() {
        // Returns null outside US and CN. It also returns null in landscape when the dashboard is
        // hidden, because no navigator builder runs there.
        return KNPlatform.getInstance().isUS() || KNPlatform.getInstance().isCN() ? backView : null;
    }
}
