/*
 * Runs the app's Facebook social features: game-request and app-invite dialogs, reading an
 * incoming request from a launch link, and querying or deleting requests and friend lists through
 * the Graph API. A single lazily created instance holds the CallbackManager and dialog of the
 * latest invite. Dialog callbacks fire only once the host activity passes its activity results to
 * getCallbackManager(). Dialog outcomes go to static listeners on Share, Graph queries answer the
 * listener passed in, and data from an incoming link goes to the FACEBOOK_FRIEND_INVITE callback
 * of KNPlatformListener. The dialog and incoming-link flows finish the given activity once they
 * reach an outcome, and every Graph call runs asynchronously with the current access token.
 */
package com.ixnovio.platform.share.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import bolts.AppLinks;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.GameRequestDialog;
import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.KNPlatformListener;
import com.ixnovio.platform.api.Error;
import com.ixnovio.platform.api.share.FaceBookID2Kick9ID;
import com.ixnovio.platform.api.share.FacebookFriend;
import com.ixnovio.platform.api.share.FacebookFriendInviteItem;
import com.ixnovio.platform.api.share.FacebookRequestItem;
import com.ixnovio.platform.api.share.Share;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.login.facebook.FacebookShareBindController;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Its fields carry state from a dialog's setup to callbacks that fire later. A second invite
 * started before the first ends replaces the first one's manager and dialog.
 */
public class FacebookFriendInviteController {
    
    private static final String TAG = "FacebookFriendInviteController";
    /**
     * Holds the game-request dialog built by the latest doInviteFriendDialog call; each invite
     * builds a new one.
     */
    private GameRequestDialog requestDialog;

    /**
     * Created on first use by getInstance() and kept for the life of the process.
     */
    private static FacebookFriendInviteController instance = null;
    private Context mContext;

    /**
     * These request codes are given when the two dialogs register their callbacks. When the host
     * forwards activity results to callbackManager, they route each result to its dialog's
     * callback.
     */
    public static int FACEBOOK_FRIEND_INVITE_REQUEST_CODE = 9704;
    public static int FACEBOOK_APP_INVITE_REQUEST_CODE = 9705;

    /**
     * True from just before the app-invite dialog is shown until one of its three callbacks runs.
     * Being static, it reflects the most recent appInvite call across the whole process.
     */
    public static boolean isCancel = false;

    /**
     * Replaced by every inviteFriendDialog and appInvite call, so only the latest dialog's
     * callbacks can be reached through getCallbackManager().
     */
    private CallbackManager callbackManager;
    /**
     * Set true when inviteFriendDialog starts. Success, cancel, dialog error and login error all
     * reset it, so it reads true only while a friend invite is pending.
     */
    public boolean isRegistered = false;


    /**
     * Private so that every caller shares the one instance handed out by getInstance().
     */
    private FacebookFriendInviteController() {

    }
    public void setmContext(Context mContext) {
        this.mContext = mContext;
    }


    /**
     * Lazily creates the shared instance; synchronized so two threads calling it first cannot each
     * construct one.
     */
    public static synchronized FacebookFriendInviteController getInstance() {
        if (null == instance) {
            instance = new FacebookFriendInviteController();
        }
        return instance;
    }

    /**
     * Returns the manager created by the latest inviteFriendDialog or appInvite call, or null
     * before either has run.
     */
    public CallbackManager getCallbackManager() {
        return callbackManager;
    }

    /**
     * Reports a cancellation to the invite listener and closes the activity.
     *
     * @param activity
     */
    public void dispatchCancel(Activity activity) {
        KLog.d(TAG, "onCancel");
        // The game-request onError path uses the same code -7, so a listener can tell this cancel
        // from an error only by the message "cancel".
        Error error = new Error();
        error.setCode(-7);
        error.setMessage("cancel");
        // With no listener set, the cancel is only logged, but the activity is still finished.
        if (Share.facebookFriendInviteListener != null) {
            Share.facebookFriendInviteListener.onError(error);
        }
        // The activity is finished before isRegistered is cleared. Every end of the friend-invite
        // flow does both, so a later invite sees isRegistered false.
        activity.finish();
        isRegistered = false;
    }

    /**
     * Shared failure exit for the friend-invite flow. It passes the given error on unchanged to
     * Share.facebookFriendInviteListener, then finishes the activity and clears isRegistered,
     * mirroring dispatchCancel.
     */
    public void dispatchError(Activity activity, Error error) {
        KLog.d(TAG, "onError :" + error.getMessage());
        if (Share.facebookFriendInviteListener != null) {
            Share.facebookFriendInviteListener.onError(error);
        }
        activity.finish();
        isRegistered = false;

    }

    /**
     * Starts a game request. It marks the flow registered and creates a fresh CallbackManager.
     * With a current token it shows the dialog at once; without one it logs in first and shows the
     * dialog from the login's share() callback. A login error becomes an Error that carries the
     * login's code and message and ends the flow through dispatchError.
     */
    public void inviteFriendDialog(final Activity activity, Handler uiHandler, FacebookFriendInviteItem item) {
        isRegistered = true;
        // Created before either branch, so the dialog registered later in doInviteFriendDialog
        // uses this manager whether or not a login runs first.
        callbackManager = CallbackManager.Factory.create();
        // The token is checked only here; if the login later reports success through share(), the
        // dialog is shown without checking it again.
        if (AccessToken.getCurrentAccessToken() == null) {
            FacebookShareBindController.getInstance().login(activity, uiHandler, true,
                    new FacebookShareBindController.FacebookShareBindCallback() {

                @Override
                public void share() {
                    FacebookFriendInviteController.this.doInviteFriendDialog(activity, uiHandler,
                            item);
                }

                @Override
                public void error(int code, String msg) {
                    KLog.d(TAG, "onError " + msg);
                    Error error1 = new Error();
                    error1.setCode(code);
                    error1.setMessage(msg);
                    dispatchError(activity, error1);
                }

            });
        } else {
            doInviteFriendDialog(activity, uiHandler, item);
        }

    }

    /**
     * Builds and shows the game-request dialog. Its callback goes on the callbackManager that
     * inviteFriendDialog creates, so this runs only after that method has set it. Only non-empty
     * fields of item are copied into the content.
     */
    private void doInviteFriendDialog(final Activity activity, Handler uiHandler, FacebookFriendInviteItem item) {
        requestDialog = new GameRequestDialog(activity);
        // The callback's three outcomes each end the flow: success reports the request id, cancel
        // goes through dispatchCancel, and an SDK exception goes through dispatchError.
        requestDialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() {

            @Override
            public void onSuccess(GameRequestDialog.Result result) {
                KLog.d(TAG, "onSuccess ");
                KLog.d("result-to", result.getRequestRecipients().toString() + "----"
                        + result.getRequestId());

                // Only the request id reaches the listener; the recipient list is logged but not
                // passed on.
                if (Share.facebookFriendInviteListener != null) {
                    Share.facebookFriendInviteListener.onComplete(result.getRequestId());
                }
                // Success finishes the activity and clears isRegistered directly instead of going
                // through a dispatch helper.
                activity.finish();
                isRegistered = false;
            }

            @Override
            public void onCancel() {
                dispatchCancel(activity);

            }

            @Override
            public void onError(FacebookException exception) {
                KLog.d(TAG, "onError " + exception.getMessage());
                Error error = new Error();
                // Code -7 is shared with dispatchCancel; here the message is the exception's own
                // text.
                error.setCode(-7);
                error.setMessage(exception.getMessage());
                dispatchError(activity, error);

            }
        }, FACEBOOK_FRIEND_INVITE_REQUEST_CODE

            );
        GameRequestContent.Builder builder = new GameRequestContent.Builder();

        // TextUtils.isEmpty treats null and an empty string alike, so either leaves that field at
        // the builder's default.
        if (!TextUtils.isEmpty(item.getMessage())) {
            builder.setMessage(item.getMessage());
        }

        if (!TextUtils.isEmpty(item.getTitle())) {
            builder.setTitle(item.getTitle());
        }

        if (!TextUtils.isEmpty(item.getTo())) {
            builder.setTo(item.getTo());
        }

        if (!TextUtils.isEmpty(item.getData())) {
            builder.setData(item.getData());
        }

        // An object id also switches the request to the SEND action type. Without one no action
        // type is set, and the other fields still apply.
        if (!TextUtils.isEmpty(item.getObjectId())) {
            builder.setActionType(GameRequestContent.ActionType.SEND);
            builder.setObjectId(item.getObjectId());
        }

        // show() returns at once; the result arrives later through the callback registered above,
        // once activity results reach callbackManager.
        requestDialog.show(builder.build());


    }


    /**
     * Reports whether the activity was started with a data URI that carries a request_ids query
     * parameter, the same one getIntent splits to find the request to fetch. A launch with no
     * data, or with data lacking that parameter, returns false.
     */
    public boolean hasIntent(Activity activity) {

        Intent targetIntent = activity.getIntent();
        Uri intentUrl = targetIntent.getData();

        if (intentUrl != null) {
            String privateKey = intentUrl.getQueryParameter("request_ids");
            if (privateKey != null) {
                return true;
            }
        }
        return false;
    }


    /**
     * Logging only: reads the App Links target URL, data and extras from the activity's intent
     * through the bolts helper and logs each key with its value. Nothing is returned or stored.
     */
    public void getAppLink(Activity activity) {

        Uri targetUrl = AppLinks.getTargetUrl(activity.getIntent());
        Bundle appLinkData = AppLinks.getAppLinkData(activity.getIntent());
        Bundle appLinkExtras = AppLinks.getAppLinkExtras(activity.getIntent());
        if (targetUrl != null) {
            KLog.i(TAG, "Target URL: " + targetUrl.toString());
        }

        if (appLinkData != null) {
            // Each value is logged through toString().
            Set<String> keySet = appLinkData.keySet();

            for (String key : keySet) {
                KLog.i(TAG, "key: " + key + "===value:" + appLinkData.get(key).toString());
            }
        }

        if (appLinkExtras != null) {
            Set<String> keySet = appLinkExtras.keySet();

            for (String key : keySet) {
                KLog.i(TAG, "key: " + key + "===value:" + appLinkExtras.get(key).toString());
            }
        }
    }


    /**
     * Handles a launch from an incoming request link. The data URI is read from the platform's
     * root activity, not from the activity argument, which is only finished or passed on. A
     * content parameter yields a gift string for the FACEBOOK_FRIEND_INVITE callback, and the
     * first id in request_ids starts handleRequest.
     */
    public void getIntent(Activity activity, Handler uiHandler) {
        Intent targetIntent = KNPlatform.getInstance().getRootActivity().getIntent();
        Uri intentUrl = targetIntent.getData();
        KLog.d(TAG,
                "getIntent:" + Uri.decode(KNPlatform.getInstance().getRootActivity().getIntent().toURI()));
        KLog.d(TAG, Uri.decode(intentUrl.toString()));
        // The gift step and the request step are independent: a link may carry either parameter,
        // both, or neither.
        String content = intentUrl.getQueryParameter("content");
        if (!TextUtils.isEmpty(content)) {

            // Example: content "invite:gold" splits into ["invite", "gold"] and "gold" is
            // reported. Text with no colon gives one piece and is ignored, and anything after a
            // second colon is dropped.
            String[] sf = content.split(":");
            if (sf.length > 1) {
                String gift = sf[1];
                KLog.d(TAG, "callback gift:" + gift);
                KNPlatformListener.PlatformCallback callback =
                        KNPlatformListener.getInstance().getPlatformCallback(KNPlatformListener.TYPE.FACEBOOK_FRIEND_INVITE);
                // With no FACEBOOK_FRIEND_INVITE callback registered, the gift is only logged.
                if (callback != null) {
                    callback.onFacebookFriendInviteGift(gift);
                }
            }
        }

        // Without request_ids the activity is finished at once, and neither handleRequest runs nor
        // message 11 is posted.
        String ids = intentUrl.getQueryParameter("request_ids");
        if (ids == null) {
            activity.finish();
        } else {

            // Only the first id is used. Example: "111,222" gives "111", while ",222" gives an
            // empty first piece, so the activity is finished instead.
            String[] sf = ids.split(",");
            String requestId = sf.length > 0 ? sf[0] : null;

            if (TextUtils.isEmpty(requestId)) {
                activity.finish();
                return;
            }

            handleRequest(activity, uiHandler, requestId);

            // Posted right after handleRequest returns, without waiting for the asynchronous fetch
            // it starts.
            uiHandler.sendEmptyMessage(11);
        }
    }

    /**
     * Makes sure a token exists before fetching. Without one it logs in through
     * FacebookShareBindController and, on success, calls itself again; that call finds the token
     * and goes on to getRequestData. A login error only finishes the activity, and no listener is
     * told.
     */
    private void handleRequest(final Activity activity, final Handler uiHandler,
                               final String requestId) {
        if (AccessToken.getCurrentAccessToken() == null) {
            FacebookShareBindController.getInstance().login(activity, null, false,
                    new FacebookShareBindController.FacebookShareBindCallback() {

                @Override
                public void share() {
                    KLog.d(TAG, "callback");
                    // Retried through handleRequest rather than straight to getRequestData, so the
                    // token is checked again after the login.
                    handleRequest(activity, uiHandler, requestId);
                }

                @Override
                public void error(int code, String msg) {
                    activity.finish();
                }

            });
        } else {
            // Here the token is present, so the request id is looked up with the current token.
            getRequestData(activity, requestId);

        }
    }

    /**
     * Fetches the request object by id and forwards its data field to the FACEBOOK_FRIEND_INVITE
     * callback's onFacebookFriendInviteData. It then hands off to deleteRequest so the consumed
     * request is removed. Any other outcome, such as no JSON body or a missing or unreadable data
     * field, finishes the activity.
     */
    private void getRequestData(final Activity activity, final String inRequestId) {
        KLog.d(TAG, "get request data");
        // The id is URL-encoded and used as the whole Graph path, with no query parameters.
        final GraphRequest graphRequest =
                new GraphRequest(AccessToken.getCurrentAccessToken(), Uri.encode(inRequestId), null, HttpMethod.GET,
                        new GraphRequest.Callback() {

                            @Override
                            public void onCompleted(GraphResponse response) {
                                try {
                                    JSONObject graphUser = response.getJSONObject();
                                    FacebookRequestError error = response.getError();
                                    KLog.d(TAG, "graph user on response:" + response.toString());
                                    // A null JSON object usually means the Graph call failed; that
                                    // case is logged and the activity is finished.
                                    if (graphUser != null) {
                                        if (graphUser.getString("data") != null) {
                                            String data = graphUser.getString("data");
                                            KLog.d(TAG, "data:" + data);
                                            KNPlatformListener.PlatformCallback callback =
                                                    KNPlatformListener.getInstance().getPlatformCallback(KNPlatformListener.TYPE.FACEBOOK_FRIEND_INVITE);
                                            if (callback != null) {
                                                callback.onFacebookFriendInviteData(data);
                                            }
                                            // deleteRequest finishes the activity itself, so this
                                            // branch does not.
                                            deleteRequest(activity, inRequestId);

                                        } else if (error != null) {
                                            activity.finish();
                                            return;
                                        } else {
                                            activity.finish();
                                        }
                                    } else {
                                        KLog.d(TAG, "graph user is null");
                                        activity.finish();
                                    }
                                } catch (JSONException e) {
                                    // A JSONException, raised for example when data is absent,
                                    // also ends the flow by finishing the activity.
                                    activity.finish();
                                    e.printStackTrace();
                                }
                            }
                        });

        // Sent as a one-request batch in the background. onCompleted runs later, so getIntent has
        // already returned by then.
        GraphRequest.executeBatchAsync(graphRequest);
    }

    /**
     * Finishes the activity first, then sends an asynchronous DELETE for the same encoded id. The
     * outcome is only logged.
     */
    private void deleteRequest(Activity activity, final String inRequestId) {
        activity.finish();
        KLog.d(TAG, "delete user");
        final GraphRequest graphRequest =
                new GraphRequest(AccessToken.getCurrentAccessToken(), Uri.encode(inRequestId), null, HttpMethod.DELETE,
                        new GraphRequest.Callback() {

                            @Override
                            public void onCompleted(GraphResponse response) {
                                KLog.d(TAG, "response:" + response.toString());
                                KLog.d(TAG, "deleted:" + inRequestId);
                            }
                        });

        GraphRequest.executeBatchAsync(graphRequest);
    }

    /**
     * Pages the user's friends from /me/friends with the given limit and offset, both decimal
     * strings that must parse as ints. When the summary's total_count exceeds the limit, it calls
     * itself again with the limit set to that total and the same offset, so the final call fetches
     * everything from the offset in one page. Without a current token nothing is sent and the
     * listener is never called.
     */
    public void facebookFriendList(final String limit, final String offset,
                                   final Share.FacebookFriendListListener facebookFriendListener) {

        if (AccessToken.getCurrentAccessToken() != null) {
            Bundle param = new Bundle();
            // Each friend must contain picture.data: getJSONObject throws for a missing one, and
            // the whole call then ends in onError with code 1.
            param.putString("fields",
                    "name,id,picture,link,gender,email,birthday,first_name,last_name,website");
            param.putString("limit", limit);
            param.putString("offset", offset);
            KLog.d(TAG, limit + "," + offset + "," + "start" + ",");
            final GraphRequest graphRequest =
                    new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/friends", param, HttpMethod.GET,
                            new GraphRequest.Callback() {

                                @Override
                                public void onCompleted(GraphResponse response) {

                                    KLog.d(TAG, response.toString());
                                    if (response != null) {
                                        List<FacebookFriend> friendList = new ArrayList<FacebookFriend>();
                                        try {
                                            if (response.getJSONObject() != null) {
                                                // A response with no summary makes getJSONObject
                                                // throw, which is reported as code 1. optInt gives 0
                                                // when total_count is absent, and 0 never exceeds a
                                                // non-negative limit.
                                                int total = response.getJSONObject().getJSONObject("summary").optInt("total_count");
                                                // Example: limit "25", offset "0", total 60 gives 60
                                                // > 25, so the request is sent again with limit
                                                // "60". On that pass 60 <= 60, and the page is
                                                // parsed.
                                                if (total <= Integer.parseInt(limit)) {
                                                    JSONArray dArray =
                                                            response.getJSONObject().getJSONArray("data");
                                                    for (int i = 0; i < dArray.length(); i++) {
                                                        String name =
                                                                dArray.getJSONObject(i).optString("name");
                                                        String id =
                                                                dArray.getJSONObject(i).optString("id");
                                                        String url =
                                                                dArray.getJSONObject(i).getJSONObject("picture").getJSONObject("data").optString("url");
                                                        String gender =
                                                                dArray.getJSONObject(i).optString("gender");
                                                        String last_name =
                                                                dArray.getJSONObject(i).optString("last_name");
                                                        String first_name =
                                                                dArray.getJSONObject(i).optString("first_name");
                                                        String link =
                                                                dArray.getJSONObject(i).optString("link");
                                                        FacebookFriend friend =
                                                                new FacebookFriend();
                                                        friend.setId(id);
                                                        friend.setName(name);
                                                        friend.setPicture(url);
                                                        friend.setLink(link);
                                                        friend.setLast_name(last_name);
                                                        friend.setFirst_name(first_name);
                                                        friend.setGender(gender);
                                                        friendList.add(friend);
                                                    }
                                                    // The second argument is the number of friends
                                                    // covered so far (page size plus offset), the third
                                                    // the size of this page. Example: offset "10" with
                                                    // 15 friends returned gives onComplete(list, 25,
                                                    // 15).
                                                    facebookFriendListener.onComplete(friendList,
                                                            friendList.size()
                                                                    + Integer.parseInt(offset),
                                                            friendList.size());
                                                    // Returns so the reload below runs only when total
                                                    // exceeded the limit.
                                                    return;
                                                }
                                                
                                                // more friends than requested: reload with the full count
                                                facebookFriendList(total + "", offset, facebookFriendListener);
                                                
                                            } else {
                                                // Reached when the response has no JSON body, as
                                                // when the Graph call failed; reported with code 1
                                                // and the text "null response".
                                                Error error = new Error();
                                                error.setCode(1);
                                                error.setMessage("null response");
                                                facebookFriendListener.onError(error);
                                            }
                                        } catch (JSONException e) {
                                            // Any JSON shape error aborts the whole page; friends
                                            // already parsed are discarded and the exception
                                            // message goes out with code 1.
                                            e.printStackTrace();
                                            Error error = new Error();
                                            error.setCode(1);
                                            error.setMessage(e.getMessage());
                                            facebookFriendListener.onError(error);
                                        }
                                    } else {
                                        Error error = new Error();
                                        error.setCode(1);
                                        error.setMessage("null response");
                                        facebookFriendListener.onError(error);
                                    }
                                }
                            });
            graphRequest.executeAsync();
        }
    }
    
    
    /**
     * Uses the same paging and limit expansion as facebookFriendList. The result is then narrowed
     * to friends whose Facebook ids map to a non-empty value through getK9IdsFromFacebookIds, and
     * each kept friend carries that value through setK9id. The listener gets the filtered list and
     * its size once the lookup answers.
     */
    public void facebookAuthFriendList(final String limit, final String offset,
            final Share.FacebookAuthFriendListListener facebookFriendListener) {

        if (AccessToken.getCurrentAccessToken() != null) {
            Bundle param = new Bundle();
            param.putString("fields",
                    "name,id,picture,link,gender,email,birthday,first_name,last_name,website");
            param.putString("limit", limit);
            param.putString("offset", offset);
            KLog.d(TAG, limit + "," + offset + "," + "start" + ",");
            final GraphRequest graphRequest =
                    new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/friends", param, HttpMethod.GET,
                            new GraphRequest.Callback() {

                                @Override
                                public void onCompleted(GraphResponse response) {

                                    KLog.d(TAG, response.toString() );
                                    if( !TextUtils.isEmpty( response.toString() ) )
                                    {
                                        try {
                                            if (response.getJSONObject() != null) {
                                                int total = response.getJSONObject().getJSONObject("summary").optInt("total_count");
                                                // When more friends exist than were asked for, the
                                                // call starts again with limit equal to total and
                                                // this response is dropped. Because of the else-if,
                                                // the id lookup runs only on a page that holds them
                                                // all.
                                                if (total > Integer.parseInt(limit)) {
                                                    facebookAuthFriendList(total + "", offset, facebookFriendListener);  
                                                }
                                                else if (response.getJSONObject().has("data")) {
                                                    final JSONArray dArray =
                                                            response.getJSONObject().optJSONArray("data");
                                                    // Collects every id on the page in page order. This
                                                    // list goes to the id lookup and is then walked by
                                                    // index against its answer.
                                                    final ArrayList<String> fb_ids = new ArrayList<String>();
                                                    
                                                    for (int i = 0; i < dArray.length(); i++) {
                                                        String id =
                                                                dArray.optJSONObject(i).optString("id");
                                                        fb_ids.add(id);
                                                    }
                                                    
                                                    int total_count = fb_ids.size();
                                                    // fb_ids_tmp is the same list object as fb_ids, not
                                                    // a copy; total_count and fb_ids_tmp are captured
                                                    // for the callback below.
                                                    final ArrayList<String> fb_ids_tmp = fb_ids;
                                                    
                                                    // keep only friends that have a Kick9 account
                                                    FaceBookID2Kick9ID.getK9IdsFromFacebookIds(fb_ids, new Share.FindKick9IDsFromFaceBookIDsListener(){

                                                        // A failed lookup forwards its Error unchanged,
                                                        // after logging its JSON form.
                                                        @Override
                                                        public void onError(Error error) {
                                                            KLog.d("friends_ids", error.buildJson().toString());
                                                            facebookFriendListener.onError(error);
                                                        }

                                                        @Override
                                                        public void onComplete(String result) {
                                                            // An empty lookup result, or one whose error field
                                                            // is not "0", yields an empty list rather than an
                                                            // error.
                                                            if (!TextUtils.isEmpty(result)) {
                                                                ArrayList<String> result_ids = new ArrayList<String>();
                                                                try
                                                                {
                                                                    JSONObject json = new JSONObject( result );
                                                                    
                                                                    // Success needs the result JSON to have an error
                                                                    // field equal to "0". data is then read as an object
                                                                    // keyed by Facebook id.
                                                                    if (json.has("error") && json.optString("error").equals("0")) {
                                                                        JSONObject data = json.optJSONObject("data");
                                                                        
                                                                        for (int i=0; i<total_count; ++i) {
                                                                            // A friend is kept when data holds a non-empty
                                                                            // string under its Facebook id. Example: data
                                                                            // {"A":"x"} with ids [A, B] keeps A and logs B as
                                                                            // missing.
                                                                            if (!data.optString(fb_ids_tmp.get(i)).equals("")) {
                                                                                result_ids.add(fb_ids_tmp.get(i));
                                                                            }
                                                                            else
                                                                            {
                                                                                KLog.d("missing facebook id", "facebook id = " + fb_ids_tmp.get(i));
                                                                            }
                                                                        }
                                                                        
                                                                        List<FacebookFriend> friendList = new ArrayList<FacebookFriend>();
                                                                        // Walks the page again in its original order, so the
                                                                        // output keeps Graph's order and leaves out ids not
                                                                        // in result_ids.
                                                                        for (int i = 0; i < dArray.length(); ++i) {
                                                                            String name =
                                                                                    dArray.optJSONObject(i).optString("name");
                                                                            String id =
                                                                                    dArray.optJSONObject(i).optString("id");
                                                                            String url =
                                                                                    dArray.optJSONObject(i).optJSONObject("picture").optJSONObject("data").optString("url");
                                                                            String gender =
                                                                                    dArray.optJSONObject(i).optString("gender");
                                                                            String last_name =
                                                                                    dArray.optJSONObject(i).optString("last_name");
                                                                            String first_name =
                                                                                    dArray.optJSONObject(i).optString("first_name");
                                                                            String link =
                                                                                    dArray.optJSONObject(i).optString("link");
                                                                            if( result_ids.contains(id) )
                                                                            {
                                                                                FacebookFriend friend =
                                                                                        new FacebookFriend();
                                                                                friend.setId(id);
                                                                                friend.setName(name);
                                                                                friend.setPicture(url);
                                                                                friend.setLink(link);
                                                                                friend.setLast_name(last_name);
                                                                                friend.setFirst_name(first_name);
                                                                                friend.setGender(gender);
                                                                                // getString cannot fail here, because membership in
                                                                                // result_ids means data already holds a non-empty
                                                                                // value under this id.
                                                                                friend.setK9id(data.getString(id));
                                                                                friendList.add(friend);
                                                                            }
                                                                            
                                                                        }
                                                                        
                                                                        
                                                                        // Only the filtered list and its size are reported;
                                                                        // unlike facebookFriendList, no offset-based count
                                                                        // is passed.
                                                                        facebookFriendListener.onComplete(friendList,
                                                                                friendList.size());
                                                                        
                                                                    }
                                                                    else
                                                                    {
                                                                        List<FacebookFriend> friendList = new ArrayList<FacebookFriend>();
                                                                        facebookFriendListener.onComplete(friendList,
                                                                                friendList.size());
                                                                    }
                                                                    
                                                                }
                                                                catch( JSONException e )
                                                                {
                                                                    e.printStackTrace();
                                                                }
                                                            } else {
                                                                List<FacebookFriend> friendList = new ArrayList<FacebookFriend>();
                                                                facebookFriendListener.onComplete(friendList,
                                                                        friendList.size());
                                                            }
                                                            
                                                        }
                                                        
                                                    });
                                                    
                                                }
                                            } else {
                                                // No JSON body, as on a failed Graph call, is
                                                // reported with code 1, the same code used for parse
                                                // errors.
                                                Error error = new Error();
                                                error.setCode(1);
                                                error.setMessage("null response");
                                                facebookFriendListener.onError(error);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            Error error = new Error();
                                            error.setCode(1);
                                            error.setMessage(e.getMessage());
                                            facebookFriendListener.onError(error);
                                        }
                                    }
                                    else
                                    {
                                        Error error = new Error();
                                        error.setCode(1);
                                        error.setMessage("null response");
                                        facebookFriendListener.onError(error);
                                    }
                                    
                                }
                            });
            graphRequest.executeAsync();
        }
    }

    /**
     * Shows the app-invite dialog for the given app link and preview image. A fresh
     * CallbackManager is created and isCancel is raised before the callback is registered. Every
     * outcome lowers isCancel, notifies Share.facebookInviteListener (onComplete on success,
     * otherwise onError with code -1) and finishes the activity. There is no login step, and
     * isRegistered is left untouched.
     */
    public void appInvite(final Activity activity, String appLinkUrl, String previewImageUrl) {
        KLog.e(TAG, "aaa");

        // This replaces any manager left by an earlier invite, so the host must forward results to
        // the manager returned after this call.
        callbackManager = CallbackManager.Factory.create();
        AppInviteContent.Builder builder = new AppInviteContent.Builder();
        builder.setApplinkUrl(appLinkUrl);
        builder.setPreviewImageUrl(previewImageUrl);

        AppInviteDialog dialog = new AppInviteDialog(activity);
        // Raised before show, so it already reads true while the dialog is up; each callback below
        // lowers it before notifying.
        isCancel = true;
        dialog.registerCallback(callbackManager, new FacebookCallback<AppInviteDialog.Result>() {

            @Override
            public void onSuccess(AppInviteDialog.Result result) {

                isCancel = false;
                if (Share.facebookInviteListener != null) {
                    Share.facebookInviteListener.onComplete();
                }
                activity.finish();
            }

            @Override
            public void onError(FacebookException error) {

                isCancel = false;
                Error e = new Error();
                // Errors and cancels share code -1; only the message tells them apart, the
                // exception text here and "Cancel" below.
                e.setCode(-1);
                e.setMessage(error.getMessage());
                if (Share.facebookInviteListener != null) {
                    Share.facebookInviteListener.onError(e);
                }
                activity.finish();
            }

            @Override
            public void onCancel() {
                isCancel = false;
                Error e = new Error();
                e.setCode(-1);
                e.setMessage("Cancel");
                if (Share.facebookInviteListener != null) {
                    Share.facebookInviteListener.onError(e);
                }
                activity.finish();
            }
        },

                                          FACEBOOK_APP_INVITE_REQUEST_CODE


            );

        // Returns at once; the outcome arrives through the callback above once activity results
        // reach callbackManager.
        dialog.show(builder.build());

    }

    /**
     * Lists the user's pending app requests from /me/apprequests and turns each entry into a
     * FacebookRequestItem that also keeps its raw JSON. Without a current token nothing is sent
     * and the listener is not called. A missing response or JSON body is reported with code -3.
     */
    public void getCurrentFacebookRequestList(
            final Share.FacebookGetRequestListListener facebookGetRequestListListener) {
        if (AccessToken.getCurrentAccessToken() != null) {
            KLog.d(TAG, "getCurrentFacebookInviteList");
            final GraphRequest graphRequest =
                    new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/apprequests", null, HttpMethod.GET,
                            new GraphRequest.Callback() {

                                @Override
                                public void onCompleted(GraphResponse response) {

                                    if (response != null) {
                                        KLog.d(TAG, response.toString());
                                        if (response.getJSONObject() != null) {
                                            List<FacebookRequestItem> requestList =
                                                    new ArrayList<FacebookRequestItem>();

                                            try {
                                                JSONArray dArray =
                                                        response.getJSONObject().getJSONArray("data");

                                                for (int i = 0; i < dArray.length(); i++) {
                                                    FacebookRequestItem item =
                                                            new FacebookRequestItem();

                                                    item.setId(dArray.getJSONObject(i).optString("id"));
                                                    // The presence check is a substring search over the
                                                    // entry's whole JSON text, not a key lookup; when it
                                                    // matches, optString reads the data field.
                                                    if (dArray.getJSONObject(i).toString().contains("data")) {
                                                        item.setData(dArray.getJSONObject(i).optString("data"));
                                                    }
                                                    item.setMessage(dArray.getJSONObject(i).optString("message"));
                                                    item.setCreatedTime(dArray.getJSONObject(i).optString("created_time"));

                                                    // to and application are read with getJSONObject, so
                                                    // each entry must have both objects. from is read
                                                    // only when its name appears in the entry's text.
                                                    JSONObject toObj =
                                                            dArray.getJSONObject(i).getJSONObject("to");
                                                    item.setToId(toObj.optString("id"));
                                                    item.setToName(toObj.optString("name"));

                                                    if (dArray.getJSONObject(i).toString().contains("from")) {
                                                        JSONObject fromObj =
                                                                dArray.getJSONObject(i).getJSONObject("from");
                                                        item.setFromId(fromObj.optString("id"));
                                                        item.setFromName(fromObj.optString("name"));
                                                    }

                                                    JSONObject applicationObj =
                                                            dArray.getJSONObject(i).getJSONObject("application");
                                                    item.setApplciationId(applicationObj.optString("id"));
                                                    item.setApplicationName(applicationObj.optString("name"));
                                                    item.setApplicationNameSpace(applicationObj.optString("namespace"));
                                                    // The raw entry JSON is stored as well, so fields
                                                    // not copied above stay available from the item.
                                                    item.setJson(dArray.getJSONObject(i));
                                                    requestList.add(item);

                                                }

                                                // The listener is called once with the whole list,
                                                // in the order Graph returned it; an empty data
                                                // array gives an empty list.
                                                facebookGetRequestListListener.onComplete(requestList);

                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        } else {
                                            Error error1 = new Error();
                                            error1.setCode(-3);
                                            error1.setMessage("null response");
                                            facebookGetRequestListListener.onError(error1);
                                        }
                                    } else {
                                        Error error2 = new Error();
                                        error2.setCode(-3);
                                        error2.setMessage("null response");
                                        facebookGetRequestListListener.onError(error2);
                                    }

                                }
                            });
            graphRequest.executeAsync();

        }
    }

    /**
     * Deletes one request by id with an asynchronous DELETE on /{requestId}. onComplete fires
     * whenever the response has a JSON body, without reading it; otherwise onError gets code -3.
     */
    public void deleteFacebookRequestById(final String requestId,
            final Share.FacebookDeleteRequestListener facebookDeleteRequestListener) {
        final GraphRequest graphRequest =
                new GraphRequest(AccessToken.getCurrentAccessToken(), "/" + requestId, null, HttpMethod.DELETE,
                        new GraphRequest.Callback() {



                            @Override
                            public void onCompleted(GraphResponse response) {
                                if (response != null && response.getJSONObject() != null) {
                                    facebookDeleteRequestListener.onComplete();
                                } else {
                                    Error error = new Error();
                                    error.setCode(-3);
                                    error.setMessage("null response");
                                    facebookDeleteRequestListener.onError(error);
                                }
                            }
                        });
        graphRequest.executeAsync();
    }

    /**
     * Fetches one request by id and maps it into a FacebookRequestItem along with its raw JSON.
     * to, from and application are all read with getJSONObject here, so a request lacking any of
     * them reports the JSONException message with code -3.
     */
    public void getFacebookRequestDetailById(final String requestId,
            final Share.FacebookGetRequestDetailListener facebookGetRequestDetailListener) {
        final GraphRequest graphRequest =
                new GraphRequest(AccessToken.getCurrentAccessToken(), "/" + requestId, null, HttpMethod.GET,
                        new GraphRequest.Callback() {



                            @Override
                            public void onCompleted(GraphResponse response) {
                                KLog.d(TAG, response.toString());
                                if (response != null) {
                                    JSONObject obj = response.getJSONObject();
                                    if (obj != null) {
                                        try {
                                            FacebookRequestItem item =
                                                    new FacebookRequestItem();
                                            item.setId(obj.optString("id"));
                                            item.setData(obj.optString("data"));
                                            item.setMessage(obj.optString("messgae"));
                                            item.setCreatedTime(obj.optString("created_time"));
                                            JSONObject toObj =
                                                    obj.getJSONObject("to");
                                            item.setToId(toObj.optString("id"));
                                            item.setToName(toObj.optString("name"));
                                            JSONObject fromObj =
                                                    obj.getJSONObject("from");
                                            item.setFromId(fromObj.optString("id"));
                                            item.setFromName(fromObj.optString("name"));
                                            JSONObject applicationObj =
                                                    obj.getJSONObject("application");
                                            item.setApplciationId(applicationObj.optString("id"));
                                            item.setApplicationName(applicationObj.optString("name"));
                                            item.setApplicationNameSpace(applicationObj.optString("namespace"));
                                            item.setJson(obj);
                                            facebookGetRequestDetailListener.onComplete(item);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            Error error = new Error();
                                            error.setCode(-3);
                                            error.setMessage(e.getMessage());
                                            facebookGetRequestDetailListener.onError(error);
                                        }
                                    } else {
                                        // A response whose JSON body is null, as on a failed Graph
                                        // call, reports code -3 with the text "null response", the
                                        // same as a null response.
                                        Error error = new Error();
                                        error.setCode(-3);
                                        error.setMessage("null response");
                                        facebookGetRequestDetailListener.onError(error);
                                    }
                                } else {
                                    Error error = new Error();
                                    error.setCode(-3);
                                    error.setMessage("null response");
                                    facebookGetRequestDetailListener.onError(error);
                                }
                            }
                        });
        graphRequest.executeAsync();
    }

}
