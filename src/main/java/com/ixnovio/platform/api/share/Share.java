/*
 * Public entry points for Facebook sharing, invites, friend and request lists, and an on-screen
 * like button. Share and invite calls store the caller's listener in a public static field, then
 * start KNPlatformShareActivity with a "type" extra naming the operation, and each optional field
 * goes in only when it is non-empty. Friend-list and request calls hand off to the
 * FacebookFriendInviteController singleton with the caller's listener. Most entry points silently
 * do nothing when the platform has no root activity. The like button lives in a static popup that
 * each new call replaces.
 */
package com.ixnovio.platform.api.share;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.share.widget.LikeView;
import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.api.Error;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.share.activity.KNPlatformShareActivity;
import com.ixnovio.platform.share.facebook.FacebookFriendInviteController;

import java.util.Arrays;
import java.util.List;

@SuppressLint("ClickableViewAccessibility")
public class Share {
	private static final String TAG = "Share";

    /**
     * Hold the one like button currently on screen; createFacebookLikeButton replaces both and
     * hideFacebookLikeButton dismisses the window.
     */
    private static LikeView likeView;
    private static PopupWindow likePopWindow;

    // 监听器
	public static FacebookShareListener shareListener;
	/**
	 * Each listener field is overwritten every time its entry point runs, so only the most recent
	 * caller's listener is kept.
	 */
	public static FacebookFriendInviteListener facebookFriendInviteListener;
    public static FacebookInviteListener facebookInviteListener;

    /**
     * Values for the "type" extra sent to KNPlatformShareActivity, one per operation started from
     * this class.
     */
    public static final String FACEBOOK_SHARE_LINK_TYPE =       "facebook_share_link";
    public static final String FACEBOOK_SHARE_PHOTO_TYPE =      "facebook_share_photo";
    public static final String FACEBOOK_SHARE_VIDEO_TYPE =      "facebook_share_video";
    public static final String FACEBOOK_INVITE_FRIEND_TYPE =    "facebook_invite_friend";
    public static final String FACEBOOK_APP_INVITE =            "facebook_app_invite";

    public interface FacebookInviteListener {
        public void onComplete();
        public void onCancel();
        public void onError(Error error);

    }
	public interface FacebookShareListener {

		/**
		 * 分享成功
		 */
        public void onComplete();
		/**
		 * 分享失败
		 * @param error {@link Error}
		 */
        public void onError(Error error);

	}

    public interface FacebookAuthFriendListListener {
        public void onComplete(List<FacebookFriend> list, int total);

        public void onError(Error error);

    }

    public interface FacebookFriendListListener {
        public void onComplete(List<FacebookFriend> list, int total, int fbTotal);

        public void onError(Error error);

    }

    public interface FacebookFriendInviteListener {
        public void onComplete(String sRequstId);

        public void onError(Error error);

    }

    public interface FacebookGetRequestListListener {
        public void onComplete(List<FacebookRequestItem> list);

        public void onError(Error error);

    }

    public interface FacebookDeleteRequestListener {
        public void onComplete();

        public void onError(Error error);

    }

    public interface FacebookGetRequestDetailListener {
        public void onComplete(FacebookRequestItem item);

        public void onError(Error error);

    }


    /**
     * The response is the server's JSON reply as text, or an empty string when no IDs were given.
     */
    public interface FindKick9IDsFromFaceBookIDsListener {
        public void onComplete(String response);
        public void onError(Error error);
    }

   /***************** Send FacebookLike ***************/
    public interface isFacebookLikeButtonClickListener {
        /**
         * Receives "yes" as soon as the like request is queued, not the graph result.
         */
        public void onComplete(String result);
    }

    public static void publishFacebookFeed(FacebookShareItem item, FacebookShareListener listener) {

		//设置分享监听器
		shareListener = listener;
		final Activity activity = KNPlatform.getInstance().getRootActivity();
		// Without a root activity nothing is launched and the stored listener is never called.
		if(activity != null) {	//启动分享页面

			Intent intent = new Intent(activity, KNPlatformShareActivity.class);
            if (!TextUtils.isEmpty(item.getPlaceId())) { intent.putExtra("placeId", item.getPlaceId()); }
            if (item.getPeopleIds() != null && item.getPeopleIds().size() >0 ) { intent.putExtra("peopleIds", item.getPeopleIds()); }
            if (!TextUtils.isEmpty(item.getContentUrl())) { intent.putExtra("contentUrl", item.getContentUrl()); }
            // The item's subclass decides the type and extras; for example a photo item gets type
            // facebook_share_photo plus its photo list, sent only when that list is non-empty.
            if (item instanceof FacebookShareLinkItem) {
                intent.putExtra("type", FACEBOOK_SHARE_LINK_TYPE);
                FacebookShareLinkItem item_link = (FacebookShareLinkItem)item;
                if (!TextUtils.isEmpty(item_link.getContentTitle())) { intent.putExtra("contentTitle", item_link.getContentTitle()); }
                if (!TextUtils.isEmpty(item_link.getContentDescription())) { intent.putExtra("contentDescription", item_link.getContentDescription()); }
                if (!TextUtils.isEmpty(item_link.getImageUrl())) { intent.putExtra("imageUrl", item_link.getImageUrl()); }

            } else if (item instanceof FacebookSharePhotoItem) {
                intent.putExtra("type", FACEBOOK_SHARE_PHOTO_TYPE);
                FacebookSharePhotoItem item_photo = (FacebookSharePhotoItem)item;
                if (item_photo.getPhotos() != null && item_photo.getPhotos().size() >0 ) { intent.putExtra("photos", item_photo.getPhotos()); }

            } else if (item instanceof FacebookShareVideoItem) {
                intent.putExtra("type", FACEBOOK_SHARE_VIDEO_TYPE);
                FacebookShareVideoItem item_video = (FacebookShareVideoItem)item;
                if (!TextUtils.isEmpty(item_video.getContentTitle())) { intent.putExtra("contentTitle", item_video.getContentTitle()); }
                if (!TextUtils.isEmpty(item_video.getContentDescription())) { intent.putExtra("contentDescription", item_video.getContentDescription()); }
                if (!TextUtils.isEmpty(item_video.getVideoUrl())) { intent.putExtra("videoUrl", item_video.getVideoUrl()); }
                if (!TextUtils.isEmpty(item_video.getPreviewPhoto())) { intent.putExtra("previewPhoto", item_video.getPreviewPhoto()); }

            } else {
                // Any other item subclass returns here without starting the activity or calling
                // the listener.
                return;
            }
            activity.startActivity(intent);
        }
	}

    /**
     * Where shareText sends a ThirdShareItem.
     */
    public enum ShareType {
        FACEBOOK, EMAIL, SMS
    }

    /**
     * Facebook gets the item as a link share through the share activity; e-mail and SMS go to the
     * apps that handle them, with the link after the text.
     */
    public static void shareText(Context context, ThirdShareItem item, ShareType type) {
        if (type == ShareType.FACEBOOK) {
            FacebookShareLinkItem linkItem = new FacebookShareLinkItem();
            linkItem.setContentUrl(item.getUrl());
            linkItem.setContentTitle(item.getTitle());
            linkItem.setContentDescription(item.getText());
            // Reuses whatever shareListener is currently stored, possibly one left by an earlier
            // publishFacebookFeed call, or null if none was set.
            publishFacebookFeed(linkItem, shareListener);
            return;
        }
        // The URL is appended after a space: text "Play now" with URL u gives "Play now u"; an
        // empty URL leaves the text unchanged.
        String text = TextUtils.isEmpty(item.getUrl()) ? item.getText() : item.getText() + " " + item.getUrl();
        Intent intent;
        if (type == ShareType.EMAIL) {
            // ACTION_SENDTO with a bare mailto: URI limits the chooser to e-mail apps; subject and
            // body travel as standard extras.
            intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
            intent.putExtra(Intent.EXTRA_SUBJECT, item.getTitle());
            intent.putExtra(Intent.EXTRA_TEXT, text);
        } else {
            // Any type other than FACEBOOK and EMAIL reaches this branch, which with this enum
            // means SMS; the body uses the "sms_body" extra that SMS apps read.
            intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
            intent.putExtra("sms_body", text);
        }
        // The item title doubles as the chooser's heading.
        context.startActivity(Intent.createChooser(intent, item.getTitle()));
    }

	/**
	 * 邀请Facebook好友
	 */
    public static void inventFacebookFriend(FacebookFriendInviteItem item, FacebookFriendInviteListener listener) {

        //设置邀请监听器
        facebookFriendInviteListener = listener;
        final Activity activity = KNPlatform.getInstance().getRootActivity();
        if(activity != null) { //启动分享页面
            //为空判断
            Intent intent = new Intent(activity, KNPlatformShareActivity.class);
            intent.putExtra("type", FACEBOOK_INVITE_FRIEND_TYPE);
            if (!TextUtils.isEmpty(item.getTitle())) { intent.putExtra("title", item.getTitle()); }
            if (!TextUtils.isEmpty(item.getMessage())) { intent.putExtra("message", item.getMessage()); }
            if (!TextUtils.isEmpty(item.getData())) { intent.putExtra("data", item.getData()); }
            if (!TextUtils.isEmpty(item.getObjectId())) { intent.putExtra("object_id", item.getObjectId()); }
            if (!TextUtils.isEmpty(item.getTo())) { intent.putExtra("to", item.getTo()); }
            // Only non-empty fields were added, so the activity sees an absent extra rather than
            // an empty string for anything left out.
            activity.startActivity(intent);
        }
    }
    /**
     * 获取Facebook好友列表
     */
    public static void getFacebookFriendList(int limit, int offset, FacebookFriendListListener facebookFriendListener) {
        final Activity activity = KNPlatform.getInstance().getRootActivity();
        if (activity != null) {
            if (TextUtils.isEmpty(new StringBuilder(String.valueOf(limit)).toString()) || TextUtils. isEmpty(new StringBuilder(String.valueOf(offset)).toString())) {
                Error error = new Error();
                error.setCode(-6);
                error.setMessage("parameter can not be all empty");
                facebookFriendListener.onError(error);
                return;
            }
            // Limit and offset are passed to the controller as decimal strings, in that order.
            FacebookFriendInviteController.getInstance().facebookFriendList(new StringBuilder(String.valueOf(limit)).toString(), new StringBuilder(String.valueOf(offset)).toString(), facebookFriendListener);
        }
    }
    /**
     * 获取Facebook审核通过好友列表
     */
    public static void getFacebookAuthFriendList(FacebookAuthFriendListListener facebookFriendListener) {
        final Activity activity = KNPlatform.getInstance().getRootActivity();
        if (activity != null) {
            // Always asks for a fixed page: limit "10" and offset "0".
            FacebookFriendInviteController.getInstance().facebookAuthFriendList("10", "0", facebookFriendListener);
        }
    }

    /**
     * 获取当前游戏登陆角色facebook邀请列表
     */
    public static void getCurrentFacebookRequestList(FacebookGetRequestListListener facebookGetRequestListListener) {
        final Activity activity = KNPlatform.getInstance().getRootActivity();
        if (activity != null) {
            // The controller reports the result through the given listener, which is not stored in
            // this class.
            FacebookFriendInviteController.getInstance().getCurrentFacebookRequestList(facebookGetRequestListListener);
        }
    }
    /**
     * 删除指定角色facebook邀请
     */
    public static void deleteFacebookRequestById(String sRequestId, FacebookDeleteRequestListener facebookDeleteRequestListener) {
        final Activity activity = KNPlatform.getInstance().getRootActivity();
        if (activity != null) {
            FacebookFriendInviteController.getInstance().deleteFacebookRequestById(sRequestId, facebookDeleteRequestListener);
        }
    }
    /**
     * 获取指定角色facebook邀请详情
     */
    public static void getFacebookRequestDetailById(String sRequestId, FacebookGetRequestDetailListener facebookGetRequestDetailListener) {
        final Activity activity = KNPlatform.getInstance().getRootActivity();
        if (activity != null) {
            FacebookFriendInviteController.getInstance().getFacebookRequestDetailById(sRequestId, facebookGetRequestDetailListener);
        }
    }

    public static void facebookAppInvite(String sAppLinkUrl, String sPreviewImageUrl, FacebookInviteListener listener) {

        //设置邀请监听器
        facebookInviteListener = listener;
        final Activity activity = KNPlatform.getInstance().getRootActivity();
        if(activity != null) { //启动分享页面
            //为空判断
            if (TextUtils.isEmpty(sAppLinkUrl) || TextUtils.isEmpty(sPreviewImageUrl)) {
                Error error = new Error();
                error.setCode(-6);
                error.setMessage("parameter can not be all empty");
                facebookInviteListener.onError(error);
                return;
            }
            Intent intent = new Intent(activity, KNPlatformShareActivity.class);
            intent.putExtra("type", FACEBOOK_APP_INVITE);
            if (!TextUtils.isEmpty(sAppLinkUrl)) { intent.putExtra("appLinkUrl", sAppLinkUrl); }
            if (!TextUtils.isEmpty(sPreviewImageUrl)) { intent.putExtra("previewImageUrl", sPreviewImageUrl); }
            activity.startActivity(intent);
        }
    }
    /**
     * Shows a Facebook like button in a popup window at the screen position x, y with the given
     * size. Each call dismisses the earlier window, then replaces the stored view and window.
     */
    public static void createFacebookLikeButton(int x, int y, int width, int height, final String urlStr, final isFacebookLikeButtonClickListener listener){
        // The earlier popup is dismissed first so it does not stay on screen after its references
        // are replaced.
        hideFacebookLikeButton();
        likeView = new LikeView(KNPlatform.getInstance().getRootActivity());
        likeView.setLikeViewStyle(LikeView.Style.BUTTON);

        // The inner button is sized to match the popup window created below.
        likeView.likeButton.setWidth(width);
        likeView.likeButton.setHeight(height);

        // The URL is used as the object ID, typed as a page.
        likeView.setObjectIdAndType(urlStr, LikeView.ObjectType.PAGE);
        likeView.likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KLog.e("permission-before", AccessToken.getCurrentAccessToken().getPermissions().toString());

                // If the current token lacks publish_actions, a login asking for it is started;
                // that flow runs in its own activity, so the POST below is built with the token as
                // it stands at the click.
                if (!AccessToken.getCurrentAccessToken().getPermissions().contains("publish_actions"))
                {
                    LoginManager.getInstance().logInWithPublishPermissions(
                            KNPlatform.getInstance().getRootActivity(),
                            Arrays.asList("publish_actions"));
                }
                KLog.e("permission-after", AccessToken.getCurrentAccessToken().getPermissions().toString());

                // Posts a like of urlStr to /me/og.likes; the reply is only logged, not passed to
                // the listener.
                Bundle param = new Bundle();
                param.putString("object", urlStr);
                GraphRequest graphRequest = new GraphRequest(
                        AccessToken.getCurrentAccessToken(),
                        "/me/og.likes",
                        param,
                        HttpMethod.POST,
                        new GraphRequest.Callback() {
                            public void onCompleted(GraphResponse response) {
                                KLog.e("like-result", response.toString());
                            }
                        });
                graphRequest.executeAsync();
                // The listener fires right after the request is queued, always with "yes",
                // whatever the server later answers.
                listener.onComplete("yes");
            }
        });
        // The popup has the given size and no background; with NO_GRAVITY, x and y are offsets
        // from the top-left of the root activity's window.
        likePopWindow = new PopupWindow(likeView, width, height);
        likePopWindow.setBackgroundDrawable(null);
        likePopWindow.setContentView(likeView);
        likePopWindow.showAtLocation(KNPlatform.getInstance().getRootActivity().getWindow().getDecorView(), Gravity.NO_GRAVITY, x, y);

    }
    public static void hideFacebookLikeButton(){
        // Only dismisses the window; the stored view and popup stay until the next
        // createFacebookLikeButton replaces them.
        if(likePopWindow != null && likePopWindow.isShowing()){
            likePopWindow.dismiss();
        }
    }
    public static boolean isFacebookLogined() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // Login is judged only by whether a current token exists; its expiry and permissions are
        // not checked.
        return accessToken != null;
    }
}
