/*
 * Opens pages of the SDK dashboard activity and shows a draggable floating button over the game.
 * Each launch method starts KNPlatformDashboardActivity with an ordinal of its PAGE enum in the
 * "page" extra; forum pages also pass "api" and "forumType". showDashboardButton puts a square
 * RelativeLayout in a static PopupWindow at the top-left corner. The window follows drag gestures,
 * snaps at screen edges, and opens the user profile when tapped. hideDashboardButton dismisses
 * that same static window.
 */
package com.ixnovio.platform.api.dashboard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.dashboard.activity.KNPlatformDashboardActivity;
import com.ixnovio.platform.resource.KNPlatformResource;

/**
 * Dashboard
 * 
 * For SDK User: 
 * This interface controls the launch of User Center / Forum / Game Center Functions of the SDK.
 * 此接口对外提供控制 SDK的用户中心 / 论坛 / 游戏中心功能.
 */
public class Dashboard {

    /**
     * Shared by showDashboardButton, its touch listener and hideDashboardButton; it holds the most
     * recently created floating window.
     */
    public static PopupWindow popupWin;

    /**
     * Launch User Center profile page. 打开用户中心
     * Call Example:
     * Dashboard.launchUserProfile();
     */
    public static void launchUserProfile() {
        Activity activity = KNPlatform.getInstance().getRootActivity();
        Intent intent = new Intent(activity, KNPlatformDashboardActivity.class);
        intent.putExtra("page", KNPlatformDashboardActivity.PAGE.PROFILE.ordinal());
        activity.startActivity(intent);
    }

    /**
     * Launch game related Forum. 打开论坛界面
     * Call Example:
     * Dashboard.launchForum();
     */
    public static void launchForum(){
        Activity activity = KNPlatform.getInstance().getRootActivity();
        Intent intent = new Intent(activity, KNPlatformDashboardActivity.class);
        // Forum launches set "api" and "page" to the same FORUM ordinal; "forumType" picks the
        // list view ("forum") or a single post ("detailPage").
        intent.putExtra("api", KNPlatformDashboardActivity.PAGE.FORUM.ordinal());
    	intent.putExtra("page", KNPlatformDashboardActivity.PAGE.FORUM.ordinal());
        intent.putExtra("forumType", "forum");
        activity.startActivity(intent);
    }

    /**
     * Launch the Forum for a specific post. 打开帖子详细页
     * @param url - 帖子地址
     * Call Example:
     * Dashboard.launchForumDetailPage("/forum/post/35");
     */
    public static void launchForumDetailPage(String url){
        Activity activity = KNPlatform.getInstance().getRootActivity();
        Intent intent = new Intent(activity, KNPlatformDashboardActivity.class);
        intent.putExtra("api", KNPlatformDashboardActivity.PAGE.FORUM.ordinal());
        intent.putExtra("page", KNPlatformDashboardActivity.PAGE.FORUM.ordinal());
        // The post path is passed as given, for example "/forum/post/35".
        intent.putExtra("url", url);
        intent.putExtra("forumType", "detailPage");
        activity.startActivity(intent);
    }

    /**
     * Launch User account manage page. 打开账户管理界面
     * Call Example:
     * Dashboard.launchAccountEditView();
     */
    public static void launchAccountEditView(){
        Activity activity = KNPlatform.getInstance().getRootActivity();
        Intent intent = new Intent(activity, KNPlatformDashboardActivity.class);
        intent.putExtra("page", KNPlatformDashboardActivity.PAGE.ACCOUNT.ordinal());
        activity.startActivity(intent);
    }

    /**
     * Launch User Payment page. 打开充值中心界面
     * Call Example:
     * Dashboard.launchRechargeCenter();
     */
    public static void launchRechargeCenter(){
        Activity activity = KNPlatform.getInstance().getRootActivity();
        Intent intent = new Intent(activity, KNPlatformDashboardActivity.class);
        intent.putExtra("page", KNPlatformDashboardActivity.PAGE.CHARGE.ordinal());
        activity.startActivity(intent);
    }

    /**
     * Launch Game Center page. 打开游戏中心界面
     */
    public static void launchGameCenter(){
        Activity activity = KNPlatform.getInstance().getRootActivity();
        Intent intent = new Intent(activity, KNPlatformDashboardActivity.class);
        intent.putExtra("page", KNPlatformDashboardActivity.PAGE.GAMES.ordinal());
        activity.startActivity(intent);
    }
    
    /**
     * Launch Custom Service Chat Room Page. 打开客服聊天页
     */
    public static void launchCustomServiceChatRoom(){
        Activity activity = KNPlatform.getInstance().getRootActivity();
        Intent intent = new Intent(activity, KNPlatformDashboardActivity.class);
        intent.putExtra("page", KNPlatformDashboardActivity.PAGE.CSCHAT.ordinal());
        activity.startActivity(intent);
    }

    /**
     * Launch system messages Page. 打开系统消息页
     */
    public static void launchSystemMessage(){
        Activity activity = KNPlatform.getInstance().getRootActivity();
        Intent intent = new Intent(activity, KNPlatformDashboardActivity.class);
        intent.putExtra("page", KNPlatformDashboardActivity.PAGE.NOTIFICATION.ordinal());
        activity.startActivity(intent);
    }

    /**
     * Launch Feedback Page. 打开反馈页
     */
    public static void launchFeedbackPage(){
        Activity activity = KNPlatform.getInstance().getRootActivity();
        Intent intent = new Intent(activity, KNPlatformDashboardActivity.class);
        // Passes the CSCHAT ordinal, so it opens the same page as launchCustomServiceChatRoom.
        intent.putExtra("page", KNPlatformDashboardActivity.PAGE.CSCHAT.ordinal());
        activity.startActivity(intent);
    }

    /**
     * Show the floating action button. 显示SDK的用户中心漂浮按钮
     */
    public static void showDashboardButton() {
        // A new window is built only when none exists or the old one is hidden; calling this while
        // the button is visible does nothing.
        if (popupWin == null || !popupWin.isShowing()) {
            final Activity activity = KNPlatform.getInstance().getRootActivity();
            RelativeLayout dashboardButton = new RelativeLayout(activity);

            int k = 0, j = 0;
            boolean isLandscape = false;
			DisplayMetrics dm = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			final int screenWidth = dm.widthPixels;
			final int screenHeight = dm.heightPixels;
			if(screenHeight < screenWidth) isLandscape = true;
			
			int width = dm.widthPixels;
			int height = dm.heightPixels;
			
			// Either branch takes the shorter screen side, so the button is a square one eighth of
			// that side. For example, 1080x1920 in portrait gives 1080 / 8 = 135 px.
			if(isLandscape){
				k = (int) (height / 8.0);
				j = k;
			} else {
				k = (int) (width / 8.0);
				j = k;
			}
			
			

            dashboardButton.setLayoutParams(new RelativeLayout.LayoutParams(k, j));
			// The drawable is looked up by name at run time rather than through a generated R id.
			int id = KNPlatformResource.getInstance().getDrawableResourceId(activity, "k9_dashboard_button_icon");
            dashboardButton.setBackgroundResource(id);
            
            dashboardButton.setOnTouchListener(new View.OnTouchListener(){

				// mCurrentX/Y track the window's last position, starting at 0,0 to match
				// showAtLocation. lastX/Y keep the position at touch-down for tap detection.
				int mCurrentX = 0;//POPUP X
				int mCurrentY = 0;//POPUP Y
				int lastX = 0;//最后的坐标x
				int lastY = 0;//最后的坐标y
				@Override
				@SuppressLint("NewApi")
				public boolean onTouch(View v, MotionEvent event) {
					
					int ea = event.getAction();
			        boolean consume = false;
			        switch (ea) {  
			            case MotionEvent.ACTION_DOWN:  
			            	lastX = mCurrentX;
				        	lastY = mCurrentY;
			            	// Stores the offset between the window's corner and the finger. For
			            	// example, with the window at x=100 and the finger at raw x=130,
			            	// mDx=-30; moving the finger to 180 places the window at 150.
			            	mDx = mCurrentX - event.getRawX();  
				            mDy = mCurrentY - event.getRawY();
			                break;  
			   
			            case MotionEvent.ACTION_MOVE:  
			                
			            	Rect outRect = new Rect();
			            	activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
			            	
			                //左贴边
			            	if(mCurrentX < 0){

				            	mCurrentY = (int) (event.getRawY() + mDy);
				            	popupWin.update(0, mCurrentY, -1, -1);
				            	mCurrentX = 0;
				            	
				            }
			                
			                //右贴边
			            	else if(mCurrentX > screenWidth) {
			                	
			                	mCurrentY = (int) (event.getRawY() + mDy);
			                	popupWin.update(screenWidth, mCurrentY, -1, -1);
			                	mCurrentX = screenWidth;
			                	
			                }
			                
			                //上贴边
			            	else if(mCurrentY < 0) {
			                	
			            		mCurrentX = (int) (event.getRawX() + mDx);
			                	popupWin.update(mCurrentX, 0, -1, -1);
			                	mCurrentY = 0;
			                	
			                }
			            	//下贴边
			            	else if(mCurrentY + event.getY() > screenHeight) {

			            		mCurrentX = (int) (event.getRawX() + mDx);
			            		
			                	// The bottom clamp puts the window at screenHeight minus the
			                	// view's bottom, and the stored Y is set to that same position.
			                	popupWin.update(mCurrentX, screenHeight - v.getBottom(), -1, -1);
			                	mCurrentY = screenHeight - v.getBottom();
			                	
			                }
			                
			            	//正常拖动
			            	else {
			            		
					            // No edge is crossed, so both axes follow the finger using the
					            // offsets captured at touch-down.
					            mCurrentX = (int) (event.getRawX() + mDx);
					            mCurrentY = (int) (event.getRawY() + mDy);
					            popupWin.update(mCurrentX, mCurrentY, -1, -1);
			            	}
			                break;  
			            case MotionEvent.ACTION_UP:
			            	// A tap is a release less than 10 px from the touch-down position on
			            	// both axes. For example, down at (100,200) and up at (105,203) opens
			            	// the profile.
			            	if(Math.abs(lastX - mCurrentX) < 10 && Math.abs(lastY - mCurrentY) < 10){
			            		launchUserProfile();
			            		consume = true;
			            	}
				            break;  
			        }  
			        // Returns true for touch-down, moves and drags; a recognised tap returns false
			        // after opening the profile.
			        return !consume; 
				}
				
				private float mDx;  
			    private float mDy;  
            	
            });
            try {
                // The window is the same size as the button. It is placed at the top-left of the
                // decor view, which matches the listener's starting position of 0,0. A failure
                // here is only printed.
                popupWin = new PopupWindow(dashboardButton, k, j);

                popupWin.setBackgroundDrawable(null);
                popupWin.setContentView(dashboardButton);
                popupWin.showAtLocation(activity.getWindow()
                        .getDecorView(), Gravity.LEFT | Gravity.TOP, 0, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Hide the floating action button. 隐藏SDK的用户中心悬浮按钮
     */
    public static void hideDashboardButton() {
        // The window is dismissed but kept. Because isShowing() is then false, the next
        // showDashboardButton builds a fresh one.
        if (popupWin != null && popupWin.isShowing()) {
            popupWin.dismiss();
        }
    }
}
