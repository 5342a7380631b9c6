/*
 * Bridges a Cocos2d-x native layer and the Java platform SDK by passing JSON envelope strings in
 * both directions. Native code calls handleMessageFromNative with an object holding a method name
 * and an optional params object. The dispatcher picks a handler by that name and runs it on the
 * calling thread or posts it to the UI thread. Handlers turn params into SDK request objects and
 * register listeners. Each listener's result is wrapped by sendMessageToNative in the same
 * envelope shape and delivered through the native handleMessageFromJava on the GL or UI thread.
 * Every path shares the static activity, which setActivity must fill before any message arrives.
 */
package com.ixnovio.platform.cocos2dx;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.login.LoginManager;
import com.ixnovio.platform.KNInitConfiguration;
import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.KNPlatformListener;
import com.ixnovio.platform.api.Error;
import com.ixnovio.platform.api.ad.AdTrack;
import com.ixnovio.platform.api.ad.AdView;
import com.ixnovio.platform.api.charge.Balance;
import com.ixnovio.platform.api.charge.Charge;
import com.ixnovio.platform.api.charge.ChargeItem;
import com.ixnovio.platform.api.dashboard.Dashboard;
import com.ixnovio.platform.api.dashboard.Kick9PlantformFloatMenu;
import com.ixnovio.platform.api.notification.LocalNotification;
import com.ixnovio.platform.api.notification.LocalNotificationItem;
import com.ixnovio.platform.api.notification.LocalNotificationListener;
import com.ixnovio.platform.api.people.People;
import com.ixnovio.platform.api.people.User;
import com.ixnovio.platform.api.session.Session;
import com.ixnovio.platform.api.share.FaceBookID2Kick9ID;
import com.ixnovio.platform.api.share.FacebookFriend;
import com.ixnovio.platform.api.share.FacebookFriendInviteItem;
import com.ixnovio.platform.api.share.FacebookRequestItem;
import com.ixnovio.platform.api.share.FacebookShareLinkItem;
import com.ixnovio.platform.api.share.FacebookSharePhotoItem;
import com.ixnovio.platform.api.share.FacebookShareVideoItem;
import com.ixnovio.platform.api.share.Share;
import com.ixnovio.platform.api.share.Share.FacebookAuthFriendListListener;
import com.ixnovio.platform.api.share.Share.FacebookFriendListListener;
import com.ixnovio.platform.api.share.Share.FindKick9IDsFromFaceBookIDsListener;
import com.ixnovio.platform.api.sns.SNS;
import com.ixnovio.platform.api.sns.SNS.FacebookBindListener;
import com.ixnovio.platform.api.sns.SNS.GooglePlusBindListener;
import com.ixnovio.platform.api.sns.SNS.TwitterBindListener;
import com.ixnovio.platform.api.transaction.BillingItem;
import com.ixnovio.platform.api.transaction.Transaction;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.LYPlatformAnalytics;
import com.ixnovio.platform.helper.PreferenceUtils;
import com.ixnovio.platform.helper.SdcardHelper;
import com.ixnovio.platform.helper.ui.CommonDialog;
import com.ixnovio.platform.login.BindView;
import com.ixnovio.platform.login.LoginController;
import com.ixnovio.platform.resource.KNPlatformResource;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state lives in static fields, so every caller shares it. The single instance from
 * getInstance is the receiver for the dispatcher's calls and the target of the handler's
 * reflective invocations.
 */
public class KNPlatformCocos2dxHelper {

    private static final String TAG = "KNPlatformCocos2dxHelper";
    /**
     * Created lazily on the first getInstance call and never cleared, so every later call returns
     * the same object.
     */
    private static KNPlatformCocos2dxHelper helper;
    /**
     * Used for UI-thread posting, GL-thread posting, preferences, resource lookups and dialogs. It
     * is null until setActivity runs, so sending or posting before then throws
     * NullPointerException.
     */
    private static Activity activity;
    /**
     * Built in the constructor and bound to the Looper of whichever thread first calls
     * getInstance. It is also handed to LoginController.logout from the bind-error dialogs.
     */
    private static Handler nativeHandler;
    /**
     * Message "what" code that the handler acts on; messages with any other code fall into the
     * default branch and are ignored.
     */
    private static final int NATIVE_CPP_CALL = 99;

    /**
     * Public and mutable; setRequestIdLists replaces it with the caller's own list object rather
     * than copying its contents.
     */
    public static List<String> requestIdList = new ArrayList<String>();

    /**
     * Constant names mirror several of the method-name strings below, but the dispatcher in this
     * class compares strings, not values of this enum.
     */
    public enum NATIVE_2_JAVA_FUNCS {
        INIT_METHOD,
        LOGIN_METHOD,
        GET_CURRENT_USER_COMPLETE_METHOD,
        GET_CURRENT_USER_ERROR_METHOD,
        GET_USER_COMPLETE_METHOD,
        GET_USER_ERROR_METHOD,
        GET_BALANCE_COMPLETE_METHOD,
        GET_BALANCE_ERROR_METHOD,
        DIRECT_CHARGE_COMPLETE_METHOD,
        DIRECT_CHARGE_ERROR_METHOD,
        DASHBOARD_USER_PROFILE_COMPLETE_METHOD,
        DASHBOARD_USER_PROFILE_ERROR_METHOD,
        DASHBOARD_GAME_LIST_COMPLETE_METHOD,
        DASHBOARD_GAME_LIST_ERROR_METHOD,
        DASHBOARD_CHARGE_CENTER_COMPLETE_METHOD,
        DASHBOARD_CHARGE_CENTER_ERROR_METHOD, LOCAL_NOTIFICATION_COMPLETE_METHOD,

        TRANSACTION_PURCHASE_ITEM_COMPLETE_METHOD,TRANSACTION_PURCHASE_ITEM_CANCEL_METHOD,
        TRANSACTION_PURCHASE_ITEM_ERROR_METHOD,
        SESSION_IS_VALIDE_METHOD
    }

    /**
     * Key under which the method name sits in every envelope, both inbound from native and
     * outbound from sendMessageToNative.
     */
    private static String KNPLATFORM_COCOS2DX_METHOD = "kick9_cocos2dx_method";
    /**
     * Key under which the params object sits in every envelope. When sending, a null params value
     * leaves this key out entirely.
     */
    private static String KNPLATFORM_COCOS2DX_PARAMS = "kick9_cocos2dx_params";

    /**
     * This name, the next two, the custom-service callback name and the bind and bind-callback
     * names further down are matched by handleMessageFromNative. Most other inbound names appear
     * as string literals in the dispatcher instead.
     */
    private static final String INIT_METHOD = "kick9_cocos2dx_init_method";
    private static final String CALLBACK_METHOD = "kick9_cocos2dx_set_callback_method";
    private static final String LOGIN_METHOD = "kick9_cocos2dx_login_method";

    private static final String SET_CUSTOM_SERVICE_CALLBACK_METHOD = "kick9_cocos2dx_set_custom_service_callback_method";
    /**
     * Outbound name whose params hold a single "number" field with the count reported by the
     * custom-service callback.
     */
    private static final String ON_NEW_CUSTOM_SERVICE_MESSAGES_METHOD = "kick9_cocos2dx_on_new_custom_service_messages_method";

    private static final String SET_SYSTEM_MESSAGES_CALLBACK_METHOD = "kick9_cocos2dx_set_system_messages_callback_method";
    /**
     * Outbound name whose params hold a single "number" field with the count reported by the
     * system-message callback.
     */
    private static final String ON_NEW_SYSTEM_MESSAGES_METHOD = "kick9_cocos2dx_on_new_system_messages_method";

    /**
     * Complete messages carry the user's buildJson object. Like every error name in this class,
     * the error message carries the SDK Error's buildJson object.
     */
    private static final String GET_CURRENT_USER_COMPLETE_METHOD = "kick9_cocos2dx_get_current_user_complete_method";
    private static final String GET_CURRENT_USER_ERROR_METHOD = "kick9_cocos2dx_get_current_user_error_method";
    private static final String GET_USER_COMPLETE_METHOD = "kick9_cocos2dx_get_user_complete_method";
    private static final String GET_USER_ERROR_METHOD = "kick9_cocos2dx_get_user_error_method";

    //transaction
    private static final String TRANSACTION_PURCHASE_ITEM_COMPLETE_METHOD = "kick9_cocos2dx_transaction_purchase_item_complete_method";
    /**
     * A purchase ends in exactly one of three messages: complete with "transactionid", cancel with
     * no params, or error with the Error JSON.
     */
    private static final String TRANSACTION_PURCHASE_ITEM_CANCEL_METHOD = "kick9_cocos2dx_transaction_purchase_item_cancel_method";
    private static final String TRANSACTION_PURCHASE_ITEM_ERROR_METHOD = "kick9_cocos2dx_transaction_purchase_item_error_method";

    //balance
    private static final String GET_BALANCE_COMPLETE_METHOD = "kick9_cocos2dx_get_balance_complete_method";
    /**
     * The balance complete message carries a long under "balance".
     */
    private static final String GET_BALANCE_ERROR_METHOD = "kick9_cocos2dx_get_balance_error_method";

    //direct charge
    private static final String DIRECT_CHARGE_COMPLETE_METHOD = "kick9_cocos2dx_direct_charge_complete_method";
    /**
     * The direct-charge complete message carries the returned id under the key "3rdorderid".
     */
    private static final String DIRECT_CHARGE_ERROR_METHOD = "kick9_cocos2dx_direct_charge_error_method";

    //dashboard
    private static final String DASHBOARD_USER_PROFILE_COMPLETE_METHOD = "kick9_cocos2dx_dashboard_user_profile_complete_method";
    private static final String DASHBOARD_USER_PROFILE_ERROR_METHOD = "kick9_cocos2dx_dashboard_user_profile_error_method";

    private static final String DASHBOARD_GAME_LIST_COMPLETE_METHOD = "kick9_cocos2dx_dashboard_game_list_complete_method";
    private static final String DASHBOARD_GAME_LIST_ERROR_METHOD = "kick9_cocos2dx_dashboard_game_list_error_method";

    private static final String DASHBOARD_CHARGE_CENTER_COMPLETE_METHOD = "kick9_cocos2dx_dashboard_charge_center_complete_method";
    private static final String DASHBOARD_CHARGE_CENTER_ERROR_METHOD = "kick9_cocos2dx_dashboard_charge_center_error_method";

    //session
    private static final String GET_SESSION_COMPLETE_METHOD = "kick9_cocos2dx_get_session_complete_method";
    /**
     * The outbound session message carries "sessionid" and is sent by
     * kick9_cocos2dx_get_session_method.
     */
    private static final String SESSION_IS_VALIDE_METHOD = "kick9_cocos2dx_session_is_valid_method";

    /**
     * These five outbound names are sent by the platform callback that
     * kick9_cocos2dx_set_callback_method registers. Login carries userid, nickname, sessionid and
     * isnew; logout and game finish carry no params.
     */
    private static final String FINISH_LOGIN_METHOD = "kick9_cocos2dx_finish_login_method";
    private static final String FINISH_LOGOUT_METHOD = "kick9_cocos2dx_finish_logout_method";
    private static final String FINISH_GAME_METHOD = "kick9_cocos2dx_finish_game_method";
    private static final String ON_FACEBOOK_FRIEND_INVITE_DATA_METHOD = "kick9_cocos2dx_on_facebook_friend_invite_data_method";
    private static final String ON_FACEBOOK_FRIEND_INVITE_GIFT_METHOD = "kick9_cocos2dx_on_facebook_friend_invite_gift_method";

    //facebook
    private static final String FACEBOOK_GET_FRIEND_LIST_COMPLETE_METHOD = "kick9_cocos2dx_facebook_get_friend_list_complete_method";
    /**
     * The friend-list complete payload holds code 0, description "success", offset and total as
     * strings, and the friend array under "result"; the auth variant omits offset.
     */
    private static final String FACEBOOK_GET_FRIEND_LIST_ERROR_METHOD = "kick9_cocos2dx_facebook_get_friend_list_error_method";
    private static final String FACEBOOK_GET_AUTH_FRIEND_LIST_COMPLETE_METHOD = "kick9_cocos2dx_facebook_auth_friend_list_complete_method";
    private static final String FACEBOOK_GET_AUTH_FRIEND_LIST_ERROR_METHOD = "kick9_cocos2dx_facebook_auth_friend_list_error_method";

    private static final String FINISH_FACEBOOK_FRIEND_INVITE_METHOD = "kick9_cocos2dx_finish_facebook_friend_invite_method";
    /**
     * The invite complete message carries the request id under "requestId".
     */
    private static final String FACEBOOK_FRIEND_INVITE_COMPLETE_METHOD = "kick9_cocos2dx_facebook_friend_invite_complete_method";
    private static final String FACEBOOK_FRIEND_INVITE_ERROR_METHOD = "kick9_cocos2dx_facebook_friend_invite_error_method";

    private static final String FIND_KICK9IDS_FROM_FACEBOOKIDS_COMPLETER_METHOD = "kick9_cocos2dx_find_kick9id_from_facebookid_complete_method";
    /**
     * The complete message carries a "result" object whose "data" and "error" fields are strings
     * copied from the SDK's JSON reply.
     */
    private static final String FIND_KICK9IDS_FROM_FACEBOOKIDS_ERROR_METHOD = "kick9_cocos2dx_find_kick9id_from_facebookid_error_method";


    /**
     * Share complete carries no params; share error carries the Error JSON. All three share types
     * report through this pair.
     */
    private static final String FACEBOOK_SHARE_COMPLETE_METHOD = "kick9_cocos2dx_facebook_share_complete_method";
    private static final String FACEBOOK_SHARE_ERROR_METHOD = "kick9_cocos2dx_facebook_share_error_method";
    private static final String FACEBOOK_LIKEBUTTON_COMPLETE_METHOD = "kick9_cocos2dx_facebook_create_like_button_complete_method";

    /**
     * Sent each time a scheduled notification fires, with its "callbackparams" string echoed back.
     */
    private static final String LOCAL_NOTIFICATION_COMPLETE_METHOD = "kick9_cocos2dx_local_notification_complete_method";


    //facebook
    private static final String BIND_FACEBOOK_METHOD= "kick9_cocos2dx_bind_facebook_method";
    /**
     * BIND_FACEBOOK_METHOD starts an interactive bind, while this name only registers a standing
     * listener. Both report through the complete and error names that follow.
     */
    private static final String FACEBOOK_BIND_CALLBACK_METHOD = "kick9_cocos2dx_facebook_bind_callback_method";
    private static final String FACEBOOK_BIND_COMPLETE_METHOD = "kick9_cocos2dx_facebook_bind_complete_method";
    private static final String FACEBOOK_BIND_ERROR_METHOD = "kick9_cocos2dx_facebook_bind_error_method";

    private static final String FACEBOOK_APP_INVITE_COMPLETE_METHOD = "kick9_cocos2dx_facebook_app_invite_complete_method";
    /**
     * Only complete and error are reported for app invites; a cancelled invite produces no message
     * to native.
     */
    private static final String FACEBOOK_APP_INVITE_ERROR_METHOD = "kick9_cocos2dx_facebook_app_invite_error_method";


    private static final String FACEBOOK_GET_REQUEST_COMPLETE_METHO = "kick9_cocos2dx_get_facebook_request_complete_method";
    /**
     * The request-list complete message holds a JSON array of request items under "result".
     */
    private static final String FACEBOOK_GET_REQUEST_ERROR_METHO = "kick9_cocos2dx_get_facebook_request_error_method";

    private static final String FACEBOOK_DELETE_REQUEST_COMPLETE_METHOD = "kick9_cocos2dx_facebook_delete_request_complete_method";
    /**
     * The delete complete message carries no params.
     */
    private static final String FACEBOOK_DELETE_REQUEST_ERROR_METHOD = "kick9_cocos2dx_facebook_delete_request_error_method";

    private static final String FACEBOOK_GET_REQUEST_DETAIL_COMPLETE_METHOD = "kick9_cocos2dx_facebook_get_request_detail_complete_method";
    /**
     * The detail complete message carries the item's JSON serialized as a string under "result",
     * plus its "data" value.
     */
    private static final String FACEBOOK_GET_REQUEST_DETAIL_ERROR_METHOD = "kick9_cocos2dx_facebook_get_request_detail_error_method";


    //google plus
    private static final String BIND_GOOGLEPLUS_METHOD= "kick9_cocos2dx_bind_googleplus_method";
    /**
     * Same split as the Facebook names: an interactive bind and a standing-callback registration
     * sharing one complete and error pair.
     */
    private static final String GOOGLEPLUS_BIND_CALLBACK_METHOD = "kick9_cocos2dx_googleplus_bind_callback_method";
    private static final String GOOGLEPLUS_BIND_COMPLETE_METHOD = "kick9_cocos2dx_googleplus_bind_complete_method";
    private static final String GOOGLEPLUS_BIND_ERROR_METHOD = "kick9_cocos2dx_googleplus_bind_error_method";


    //twitter
    private static final String BIND_TWITTER_METHOD= "kick9_cocos2dx_bind_twitter_method";
    /**
     * Twitter binding follows the same bind and callback split, but its complete messages never
     * carry params.
     */
    private static final String TWITTER_BIND_CALLBACK_METHOD = "kick9_cocos2dx_twitter_bind_callback_method";
    private static final String TWITTER_BIND_COMPLETE_METHOD = "kick9_cocos2dx_twitter_bind_complete_method";
    private static final String TWITTER_BIND_ERROR_METHOD = "kick9_cocos2dx_twitter_bind_error_method";


    /**
     * The first call builds the instance, and with it the Handler. Android's no-argument Handler
     * constructor needs a Looper on the current thread, so that first call must come from a thread
     * that has one, such as the main thread.
     */
    public static KNPlatformCocos2dxHelper getInstance() {
        if (helper == null) {
            helper = new KNPlatformCocos2dxHelper();
        }
        return helper;
    }

    private KNPlatformCocos2dxHelper() {
        // Runs queued calls described by a KNPlatformCocos2dxMessage on this handler's Looper
        // thread, letting a caller on another thread have a helper method executed here.
        nativeHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case NATIVE_CPP_CALL:
                        try {
                            // msg.obj must be a KNPlatformCocos2dxMessage, since a
                            // ClassCastException is not among the caught types. Its methodToCall
                            // is invoked on the singleton with methodParams as the argument array.
                            // Reflection failures, including exceptions thrown inside the invoked
                            // method, are printed and dropped.
                            KNPlatformCocos2dxMessage message = (KNPlatformCocos2dxMessage) msg.obj;
                            message.methodToCall.invoke(KNPlatformCocos2dxHelper.getInstance(), message.methodParams);
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (InvocationTargetException e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Writes the shared static field even though it is reached through an instance, so the
     * activity applies to every caller. Call it before native sends any message.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Stores the given list object itself, so later changes the caller makes to it are visible
     * through requestIdList.
     */
    public void setRequestIdLists(List<String> requestIdList2){
        requestIdList = requestIdList2;
    }

    /**
     * Returns synchronously. params acts only as a gate: null yields false without asking Share,
     * while any non-null string, even an empty one, queries Share.isFacebookLogined.
     */
    public static boolean kick9_cocos2dx_facebook_is_logined_method(String params) {
        KLog.d("KNPlatformCocos2dxHelper","kick9_cocos2dx_facebook_is_logined_method");
        boolean ret = false;
        if (params != null) {
            KLog.d("KNPlatformCocos2dxHelper","kick9_cocos2dx_facebook_is_logined_method");
            ret = Share.isFacebookLogined();
        }
        return ret;
    }


    /**
     * Ignores params and reads the "is_googleplus_logined" preference, defaulting to "false". Only
     * the exact string "true" gives true. In this class that value is written only by the success
     * callbacks of kick9_cocos2dx_bind_googleplus_method.
     */
    public static boolean kick9_cocos2dx_googleplus_is_logined_method(String params) {
        KLog.d("KNPlatformCocos2dxHelper","kick9_cocos2dx_googleplus_is_logined_method");
        boolean ret = false;
        String result = PreferenceUtils.loadString(activity, "is_googleplus_logined", "false");
        if (result.equals("true")) {
            ret = true;
        }
        return ret;
    }


    /**
     * params is not read; the dispatcher passes null. The dialog is built on the UI thread with a
     * style id looked up by the name "CommonDialog". createView is called before the frame and
     * layout params are read for setContentView.
     */
    public void kick9_cocos2dx_show_easy_Login_bind_tip_view_method(String params){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Dialog mDialog = new Dialog(activity, KNPlatformResource.getInstance().getStyleResourceId(activity, "CommonDialog"));
                BindView bindView = new BindView(activity,mDialog,null,null);
                bindView.createView();
                mDialog.setContentView(bindView.getFrameBound(),bindView.getParams());
                mDialog.show();
            };
        });

    }





    /**
     * Implemented on the native side. It receives the envelope string built in sendMessageToNative
     * and is called only from the two runnables there.
     */
    private static native void handleMessageFromJava(String json);

    /**
     * Entry point for calls from native code. It parses the envelope, resolves the singleton and
     * dispatches on the method name. Handlers that start async SDK calls answer later through
     * sendMessageToNative, not through a return value.
     */
    public static void handleMessageFromNative(String json) {

        KLog.d(TAG, json);

        try {
            // A null string is ignored with no reply. Malformed JSON reaches the JSONException
            // catch at the end and is only printed.
            if (json != null) {
                JSONObject obj = new JSONObject(json);
                KNPlatformCocos2dxHelper helper = getInstance();
                if (obj.has(KNPLATFORM_COCOS2DX_METHOD)) {
                    String method = obj.getString(KNPLATFORM_COCOS2DX_METHOD);
                    JSONObject params = null;
                    // params becomes null when the key is missing or holds something other than an
                    // object. Handlers that read params then throw NullPointerException, which is
                    // not caught here, so messages for those methods must carry a params object.
                    try{
                        params = obj.getJSONObject(KNPLATFORM_COCOS2DX_PARAMS);
                    }
                    catch(JSONException e){
                        params = null;
                    }

                    // The first matching branch wins. Names are compared exactly except for the
                    // share and friend-invite branches. A name that matches no branch is dropped
                    // without any reply.
                    if(method.equals(INIT_METHOD)){
                        helper.kick9_cocos2dx_init_method(params);
                    }
                    else if(method.equals(CALLBACK_METHOD)){
                        helper.kick9_cocos2dx_set_callback_method();
                    }else if(method.equals(SET_CUSTOM_SERVICE_CALLBACK_METHOD)){
                        helper.kick9_cocos2dx_set_custom_service_callback_method();
                    }else if(method.equals("kick9_cocos2dx_set_system_message_callback_method")){
                        helper.kick9_cocos2dx_set_system_message_callback_method();
                    }
                    else if(method.equals(LOGIN_METHOD)){
                        helper.kick9_cocos2dx_login_method();
                    }
                    else if(method.equals("kick9_cocos2dx_get_current_user_method")){
                        helper.kick9_cocos2dx_get_current_user_method();
                    }
                    else if (method.equals("kick9_cocos2dx_submit_extras_method")) {
                        helper.kick9_cocos2dx_submit_extras_method(params);
                    }
                    else if(method.equals("kick9_cocos2dx_get_session_method")){
                        helper.kick9_cocos2dx_get_session_method();
                    }
                    else if (method.equals("kick9_cocos2dx_local_notification_method")){
                        helper.kick9_cocos2dx_local_notification_method(params);
                    }
                    else if (method.equals("kick9_cocos2dx_local_notification_cancel_method")){
                        helper.kick9_cocos2dx_local_notification_cancel_method();
                    }else if (method.equals("kick9_cocos2dx_dashboard_method")) {
                        // The final local lets the Runnable reach params. The dashboard launch
                        // then runs on the UI thread rather than the calling thread.
                        final JSONObject methodParams = params;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                KNPlatformCocos2dxHelper.getInstance().kick9_cocos2dx_dashboard_method(methodParams);
                            }
                        });
                    }else if (method.equals("kick9_cocos2dx_show_dashboard_button_method")) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                KNPlatformCocos2dxHelper.getInstance().kick9_cocos2dx_show_dashboard_button_method();
                            }
                        });
                    }else if (method.equals("kick9_cocos2dx_hide_dashboard_button_method")) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                KNPlatformCocos2dxHelper.getInstance().kick9_cocos2dx_hide_dashboard_button_method();
                            }
                        });
                    }else if (method.equals("kick9_cocos2dx_adtrack_trackevent_method")) {
                        // The two ad-track handlers are called directly because each posts its own
                        // work to the UI thread.
                        helper.kick9_cocos2dx_adtrack_trackevent_method(params);
                    }else if (method.equals("kick9_cocos2dx_adtrack_trackeventwithvalue_method")) {
                        helper.kick9_cocos2dx_adtrack_trackeventwithvalue_method(params);
                    }
                    else if (method.equals("kick9_cocos2dx_get_balance_method")) {
                        // Balance, direct charge, purchase and popup-ad handlers run on whatever
                        // thread called handleMessageFromNative, with no UI-thread hop.
                        helper.kick9_cocos2dx_get_balance_method();
                    }else if (method.equals("kick9_cocos2dx_direct_charge_method")) {
                        helper.kick9_cocos2dx_direct_charge_method(params);
                    }
                    else if(method.equals("kick9_cocos2dx_transaction_purchase_item_method")){
                        helper.kick9_cocos2dx_transaction_purchase_item_method(params);
                    }else if(method.equals("kick9_cocos2dx_adview_popup_ad_method")){
                        helper.kick9_cocos2dx_adview_popup_ad_method(params);
                    }
                    else if (method.endsWith("kick9_cocos2dx_facebook_share_method")) {
                        final JSONObject methodParams = params;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                KNPlatformCocos2dxHelper.getInstance().kick9_cocos2dx_facebook_share_method(methodParams);
                            }
                        });
                    }
                    else if(method.endsWith("kick9_cocos2dx_facebook_friend_invite_method")){
                        final JSONObject methodParams = params;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                KNPlatformCocos2dxHelper.getInstance().kick9_cocos2dx_facebook_friend_invite_method(methodParams);
                            }
                        });
                    }
                    else if (method.equals(FACEBOOK_BIND_CALLBACK_METHOD)) {
                        // The Facebook bind-callback and bind handlers are posted to the UI
                        // thread, while the Google Plus and Twitter ones run directly on the
                        // calling thread.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                KNPlatformCocos2dxHelper.getInstance().kick9_cocos2dx_facebook_bind_callback_method();
                            }
                        });
                    } else if (method.equals(GOOGLEPLUS_BIND_CALLBACK_METHOD)) {
                        helper.kick9_cocos2dx_googleplus_bind_callback_method();
                    } else if (method.equals(TWITTER_BIND_CALLBACK_METHOD)) {
                        helper.kick9_cocos2dx_twitter_bind_callback_method();
                    } else if (method.equals(BIND_FACEBOOK_METHOD)) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                KNPlatformCocos2dxHelper.getInstance().kick9_cocos2dx_bind_facebook_method();
                            }
                        });
                    } else if (method.equals(BIND_GOOGLEPLUS_METHOD)) {
                        helper.kick9_cocos2dx_bind_googleplus_method();
                    } else if (method.equals(BIND_TWITTER_METHOD)) {
                        helper.kick9_cocos2dx_bind_twitter_method();
                    }
                    else if (method.equals("kick9_cocos2dx_facebook_get_friend_list_method")) {
                        final JSONObject methodParams = params;
                        // The friend-list, auth-friend-list and id-lookup handlers post to the UI
                        // thread again inside themselves, so the SDK call runs one UI-loop turn
                        // after this outer post.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                KNPlatformCocos2dxHelper.getInstance().kick9_cocos2dx_facebook_get_friend_list_method(methodParams);
                            }
                        });
                    }
                    else if (method.equals("kick9_cocos2dx_facebook_auth_friend_list_method")){
                        final JSONObject methodParams = params;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                KNPlatformCocos2dxHelper.getInstance().kick9_cocos2dx_facebook_auth_friend_list_method(methodParams);
                            }
                        });
                    }
                    else if (method.equals("kick9_cocos2dx_find_kick9id_from_facebookid_method")){
                        final JSONObject methodParams = params;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                KNPlatformCocos2dxHelper.getInstance().kick9_cocos2dx_find_kick9id_from_facebookid_method(methodParams);
                            }
                        });
                    }
                    else if(method.equals("kick9_cocos2dx_get_facebook_request_method")){
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                KNPlatformCocos2dxHelper.getInstance().kick9_cocos2dx_get_facebook_request_method();
                            }
                        });
                    }
                    else if(method.equals("kick9_cocos2dx_facebook_app_invite_method")){
                        final JSONObject methodParams = params;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                KNPlatformCocos2dxHelper.getInstance().kick9_cocos2dx_facebook_app_invite_method(methodParams);
                            }
                        });
                    }
                    else if(method.equals("kick9_cocos2dx_facebook_delete_request_method")){
                        final JSONObject methodParams = params;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                KNPlatformCocos2dxHelper.getInstance().kick9_cocos2dx_facebook_delete_request_method(methodParams);
                            }
                        });
                    }
                    else if(method.equals("kick9_cocos2dx_facebook_get_request_detail_method")){
                        final JSONObject methodParams = params;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                KNPlatformCocos2dxHelper.getInstance().kick9_cocos2dx_facebook_get_request_detail_method(methodParams);
                            }
                        });
                    }
                    else if(method.equals("kick9_cocos2dx_facebook_create_like_button_method")){
                        final JSONObject methodParams = params;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                KNPlatformCocos2dxHelper.getInstance().kick9_cocos2dx_facebook_create_like_button_method(methodParams);
                            }
                        });
                    }
                    else if(method.equals("kick9_cocos2dx_facebook_hide_like_button_method")){
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                KNPlatformCocos2dxHelper.getInstance().kick9_cocos2dx_facebook_hide_like_button_method();
                            }
                        });
                    }
                    else if(method.equals("kick9_cocos2dx_show_easy_Login_bind_tip_view_method")){
                        // params is passed as null because the tip-view handler does not read it.
                        helper.kick9_cocos2dx_show_easy_Login_bind_tip_view_method(null);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts to the UI thread. A missing "name" or a null params object raises an exception inside
     * the catch-all, so nothing is tracked and nothing is reported to native.
     */
    private void kick9_cocos2dx_adtrack_trackevent_method(final JSONObject methodParams) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String name = methodParams.getString("name");
                    AdTrack.trackEvent(name);
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * "name" and "value" must both be present. getString turns a numeric value into text, so
     * {"name":"lvl","value":5} tracks the value "5".
     */
    private void kick9_cocos2dx_adtrack_trackeventwithvalue_method(final JSONObject methodParams) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String name = methodParams.getString("name");
                    String value = methodParams.getString("value");
                    AdTrack.trackEventWithValue(name, value);
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Hides the like button on the UI thread; native receives no message either way.
     */
    private void kick9_cocos2dx_facebook_hide_like_button_method(){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Share.hideFacebookLikeButton();
            }
        });
    }


    /**
     * Missing position or size fields default to 0 through optInt, and a missing url becomes an
     * empty string.
     */
    private void kick9_cocos2dx_facebook_create_like_button_method(final JSONObject methodParams){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int left = methodParams.optInt("left");
                int top = methodParams.optInt("top");
                int width = methodParams.optInt("width");
                int height = methodParams.optInt("height");
                String url = methodParams.optString("url");

                Share.createFacebookLikeButton(left, top, width, height, url, new Share.isFacebookLikeButtonClickListener() {
                    @Override
                    public void onComplete(String result) {
                        // The click result is only logged. No message reaches native, even though
                        // an outbound like-button name exists.
                        try {
                            JSONObject obj = new JSONObject();
                            obj.put("result", result);

                            KLog.e("like-button",obj.toString());
                        } catch (JSONException e) {
                        }

                    }
                });

            }
        });
    }

    private void kick9_cocos2dx_facebook_get_request_detail_method(final JSONObject methodParams){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A missing requestId becomes an empty string and is still sent to the SDK lookup.
                final String requestId = methodParams.optString("requestId");
                KLog.d(TAG, "requestId = " + requestId);
                Share.getFacebookRequestDetailById(requestId, new Share.FacebookGetRequestDetailListener() {
                    @Override
                    public void onError(Error error) {
                        sendMessageToNative(FACEBOOK_GET_REQUEST_DETAIL_ERROR_METHOD, error.buildJson());
                    }

                    @Override
                    public void onComplete(final FacebookRequestItem requestItem) {
                        try {
                            JSONObject obj = new JSONObject();
                            // The item's JSON is stored as a string, so native must parse "result"
                            // a second time to read its fields.
                            obj.put("result",requestItem.getJson().toString());
                            obj.put("data",requestItem.getData());
                            sendMessageToNative(FACEBOOK_GET_REQUEST_DETAIL_COMPLETE_METHOD, obj);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * Deletes the request named by "requestId" on the UI thread. Success is reported with no
     * params, failure with the Error JSON.
     */
    private void kick9_cocos2dx_facebook_delete_request_method(final JSONObject methodParams){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String requestId = methodParams.optString("requestId");
                KLog.d(TAG, "requestId = " + requestId);
                Share.deleteFacebookRequestById(requestId, new Share.FacebookDeleteRequestListener() {
                    @Override
                    public void onError(Error error) {
                        sendMessageToNative(FACEBOOK_DELETE_REQUEST_ERROR_METHOD, error.buildJson());
                    }

                    @Override
                    public void onComplete() {
                        sendMessageToNative(FACEBOOK_DELETE_REQUEST_COMPLETE_METHOD, null);
                    }
                });
            }
        });

    }

    private void kick9_cocos2dx_facebook_app_invite_method(final JSONObject methodParams){
        // Both URLs are read on the calling thread before the UI-thread post. A missing key yields
        // an empty string.
        final String appLinkUrl = methodParams.optString("appLinkUrl");
        final String previewImageUrl = methodParams.optString("previewImageUrl");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Share.facebookAppInvite(appLinkUrl, previewImageUrl, new Share.FacebookInviteListener() {
                    @Override
                    public void onError(Error error) {
                        sendMessageToNative(FACEBOOK_APP_INVITE_ERROR_METHOD, error.buildJson());
                    }

                    @Override
                    public void onComplete() {
                        sendMessageToNative(FACEBOOK_APP_INVITE_COMPLETE_METHOD, null);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
        });
    }

    /**
     * Fetches the current request list on the UI thread. On success every item's JSON goes into an
     * array under "result"; an empty list produces an empty array.
     */
    private void kick9_cocos2dx_get_facebook_request_method(){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Share.getCurrentFacebookRequestList(new Share.FacebookGetRequestListListener() {
                    @Override
                    public void onError(Error error) {
                        KLog.d(TAG, "getCurrentFacebookRequestList onError");
                        sendMessageToNative(FACEBOOK_GET_REQUEST_ERROR_METHO, error.buildJson());
                    }

                    @Override
                    public void onComplete(final List<FacebookRequestItem> requestList) {
                        KLog.d(TAG, "getCurrentFacebookRequestList onComplete");

                        JSONObject resultObj = null;
                        JSONArray array = null;
                        try {
                            resultObj = new JSONObject();
                            array = new JSONArray();
                            for(int i=0; i<requestList.size(); ++i){
                                // Putting at index i while i counts up from 0 fills the array in
                                // list order, the same as appending.
                                array.put(i, requestList.get(i).getJson());
                            }
                            resultObj.put("result", array);
                            KLog.d(TAG, resultObj.toString());
                            sendMessageToNative(FACEBOOK_GET_REQUEST_COMPLETE_METHO, resultObj);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }



    /**
     * Every reply to native goes through here. The envelope is built and delivered asynchronously,
     * so the caller returns before native sees the message.
     */
    public static void sendMessageToNative(final String method, final JSONObject paramList) {
        // A Cocos2dxActivity gets the message on its GL thread; any other activity gets it on the
        // UI thread. A null activity fails the instanceof test and throws NullPointerException in
        // the else branch.
        if (activity instanceof Cocos2dxActivity) {
            ((Cocos2dxActivity) activity).runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put(KNPLATFORM_COCOS2DX_METHOD, method);
                        // org.json removes a key when it is put with a null value. A null
                        // paramList therefore yields an envelope with only the method key, which
                        // native must treat as "no params".
                        obj.put(KNPLATFORM_COCOS2DX_PARAMS, paramList);
                        // Any Java exception raised while building or delivering the envelope is
                        // swallowed, so a failed send leaves no trace.
                        handleMessageFromJava(obj.toString());
                    } catch (Exception e) {
                    }
                }
            });
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put(KNPLATFORM_COCOS2DX_METHOD, method);
                        obj.put(KNPLATFORM_COCOS2DX_PARAMS, paramList);
                        handleMessageFromJava(obj.toString());
                    } catch (Exception e) {
                    }
                }
            });
        }

    }

    /**
     * Builds the SDK configuration from "appid", "appkey", "region" and "servertype", then
     * initialises the platform with the shared activity. obj must be non-null because it is logged
     * with toString.
     */
    public void kick9_cocos2dx_init_method(final JSONObject obj) {
        KLog.d(TAG, "kick9_cocos2dx_init_method");
        // Debug state is loaded before any configuration is built, ahead of KNPlatform.init.
        SdcardHelper.loadDebugState(activity);
        KLog.d("init-message",obj.toString());
        KNInitConfiguration c = new KNInitConfiguration();
        c.setAppId(obj.optString("appid"));
        c.setAppKey(obj.optString("appkey"));
        // The region text is upper-cased and looked up by enum name. A missing or unknown region
        // makes valueOf throw IllegalArgumentException, which ends the method before
        // KNPlatform.init runs.
        c.setRegion(KNInitConfiguration.KNPlatformRegion.valueOf(obj.optString("region").toUpperCase()));
        // The mode defaults to PRODUCTION and the substring checks are case-sensitive, with
        // "sandbox" tested first. So "sandbox" gives SANDBOX, "my_production" gives PRODUCTION,
        // and "Sandbox" falls through to the default PRODUCTION.
        String serverType = "PRODUCTION";
        if (obj.optString("servertype").contains("sandbox")) {
            serverType = "SANDBOX";
        } else if (obj.optString("servertype").contains("production")) {
            serverType = "PRODUCTION";
        }
        c.setServerMode(KNInitConfiguration.KNPlatformServerMode.valueOf(serverType));
        KNPlatform.getInstance().init(activity, c);
    }

    /**
     * Registers the platform callback that forwards login, logout, game-finish and Facebook invite
     * events to native. Each call replaces the earlier callback on KNPlatform.
     */
    public void kick9_cocos2dx_set_callback_method() {
        KLog.d(TAG, "kick9_cocos2dx_set_callback_method");
        KNPlatformListener.PlatformCallback callback = new KNPlatformListener.PlatformCallback() {
            @Override
            public void finishLogin(String uid, String nickname, String sessionId, String isnew) {
                // All four values go into params as given; isnew stays a string rather than a
                // boolean.
                try {
                    JSONObject paramList = new JSONObject();
                    paramList.put("userid", uid);
                    paramList.put("nickname", nickname);
                    paramList.put("sessionid", sessionId);
                    paramList.put("isnew", isnew);
                    sendMessageToNative(FINISH_LOGIN_METHOD, paramList);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void finishLogout() {
                // Logout and game finish carry no data, so the envelope holds only the method
                // name.
                sendMessageToNative(FINISH_LOGOUT_METHOD, null);
            }

            @Override
            public void finishGame() {
                sendMessageToNative(FINISH_GAME_METHOD, null);
            }

            @Override
            public void onFacebookFriendInviteData(String data) {
                try {
                    JSONObject paramList = new JSONObject();
                    paramList.put("data", data);
                    sendMessageToNative(ON_FACEBOOK_FRIEND_INVITE_DATA_METHOD, paramList);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFacebookFriendInviteGift(String objectId) {
                try {
                    JSONObject paramList = new JSONObject();
                    paramList.put("objectid", objectId);
                    sendMessageToNative(ON_FACEBOOK_FRIEND_INVITE_GIFT_METHOD, paramList);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        KNPlatform.getInstance().setKNPlatformCallback(callback);

    }

    /**
     * Registers a listener that reports each new custom-service message count to native under
     * "number". The count is a long, so it stays a JSON number.
     */
    public void kick9_cocos2dx_set_custom_service_callback_method() {
        KNPlatformListener.PlatformCustomServiceCallback callback = new KNPlatformListener.PlatformCustomServiceCallback() {

            @Override
            public void onNewCustomeServiceMessages(long num) {
                try {
                    JSONObject paramList = new JSONObject();
                    paramList.put("number", num);
                    sendMessageToNative(ON_NEW_CUSTOM_SERVICE_MESSAGES_METHOD, paramList);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        KNPlatform.getInstance().setKNPlatformCustomServiceCallback(callback);

    }

    /**
     * Same pattern as the custom-service callback: the count arrives as a long and is forwarded
     * under "number".
     */
    public void kick9_cocos2dx_set_system_message_callback_method() {
        KNPlatformListener.PlatformSystemMessageCallback callback = new KNPlatformListener.PlatformSystemMessageCallback() {


            @Override
            public void onNewSystemMessages(long num) {
                try {
                    JSONObject paramList = new JSONObject();
                    paramList.put("number", num);
                    sendMessageToNative(ON_NEW_SYSTEM_MESSAGES_METHOD, paramList);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        KNPlatform.getInstance().setKNPlatformSystemMessageCallback(callback);

    }


    /**
     * Starts the SDK login. In this class the result reaches native only through the finishLogin
     * callback that kick9_cocos2dx_set_callback_method registers.
     */
    public void kick9_cocos2dx_login_method() {
        KLog.d(TAG, "kick9_cocos2dx_login_method");
        KNPlatform.getInstance().login();
    }

    /**
     * Replies with either the current user's JSON or the Error JSON, never both.
     */
    public void kick9_cocos2dx_get_current_user_method() {
        People.getCurrentUser(new People.GetPeopleListener() {
            @Override
            public void onComplete(User user) {
                // buildJson is called twice, once for the log line and once for the message, so
                // each call builds its own object.
                KLog.d("user-jsonobject", user.buildJson().toString());
                sendMessageToNative(GET_CURRENT_USER_COMPLETE_METHOD, user.buildJson());
            }

            @Override
            public void onError(Error error) {
                sendMessageToNative(GET_CURRENT_USER_ERROR_METHOD, error.buildJson());
            }
        });
    }

    /**
     * Reads five role and server fields into a map for People.submitExtras. optString gives "" for
     * a missing key and text for other values, so a level of 12 is sent as "12". Native gets no
     * reply.
     */
    private void kick9_cocos2dx_submit_extras_method(final JSONObject methodParams) {
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("gameRoleId", methodParams.optString("gameRoleId") == null ? "" : methodParams.optString("gameRoleId"));
        data.put("gameRoleName",methodParams.optString("gameRoleName") == null ? "" : methodParams.optString("gameRoleName"));
        data.put("gameRoleLevel",methodParams.optString("gameRoleLevel") == null ? "" : methodParams.optString("gameRoleLevel"));
        data.put("gameServerId",methodParams.optString("gameServerId") == null ? "" : methodParams.optString("gameServerId"));
        data.put("gameServerName",methodParams.optString("gameServerName") == null ? "" : methodParams.optString("gameServerName"));
        People.submitExtras(data);
    }

    public void kick9_cocos2dx_get_session_method() {
        // The session id is read synchronously, but the reply still goes out asynchronously
        // through sendMessageToNative.
        String sid = Session.getSessionId();
        try {
            JSONObject obj = new JSONObject();
            // A null session id removes the key, so native receives an empty params object.
            obj.put("sessionid", sid);
            sendMessageToNative(GET_SESSION_COMPLETE_METHOD, obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Synchronous query: null params gives false without consulting Session, and any other value
     * returns Session.isValid.
     */
    public static boolean kick9_cocos2dx_session_is_valid_method(String params) {
        boolean ret = false;
        if (params != null) {
            ret = Session.isValid();
        }
        return ret;
    }

    /**
     * Schedules one local notification from the params fields and registers a listener for it.
     * When it fires, the stored callback string is sent back to native.
     */
    public void kick9_cocos2dx_local_notification_method(final JSONObject obj) {

        LocalNotificationItem item = new LocalNotificationItem();
        item.setTitle(obj.optString("title"));
        item.setMessage(obj.optString("message"));
        item.setBarMessage(obj.optString("barmessage"));
        // optInt turns missing or non-numeric values into 0 and accepts numeric strings, so
        // "notifyid":"7" becomes 7.
        item.setNotifyId(obj.optInt("notifyid"));
        item.setInterval(obj.optInt("interval"));
        item.setCallbackParams(obj.optString("callbackparams"));

        LocalNotification.set(item, new LocalNotificationListener() {

            @Override
            public void onNotified(String callbackParam) {
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("callbackparams", callbackParam);
                    sendMessageToNative(LOCAL_NOTIFICATION_COMPLETE_METHOD, obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Takes no id, so whatever LocalNotification.cancel clears is not narrowed by anything native
     * sends.
     */
    public void kick9_cocos2dx_local_notification_cancel_method() {
        LocalNotification.cancel();
    }

    /**
     * Opens one dashboard page chosen by the case-sensitive "page" value. An empty or missing page
     * returns at once, and an unrecognised page does nothing. The dispatcher runs this on the UI
     * thread.
     */
    public void kick9_cocos2dx_dashboard_method(JSONObject obj) {
        String page = obj.optString("page");
        if (TextUtils.isEmpty(page)) return;

        if (page.equals("userprofile")) {
            Dashboard.launchUserProfile();
        } else if (page.equals("rechargecenter")) {
            Dashboard.launchRechargeCenter();
        } else if (page.equals("gamecenter")) {
            Dashboard.launchGameCenter();
        } else if (page.equals("cschat")) {
            Dashboard.launchCustomServiceChatRoom();
        } else if (page.equals("feedback")) {
            Dashboard.launchFeedbackPage();
        } else if (page.equals("gameforum")) {
            Dashboard.launchForum();
        } else if (page.equals("systemmessage")) {
            Dashboard.launchSystemMessage();
        }else if (page.equals("account")) {
            Dashboard.launchAccountEditView();
        }
    }

    public void kick9_cocos2dx_show_dashboard_button_method() {
        // Shows the floating dashboard button; the dispatcher runs this on the UI thread, as it
        // does for the hide call below.
        Kick9PlantformFloatMenu.showDashboardButton();
    }

    public void kick9_cocos2dx_hide_dashboard_button_method() {
        Kick9PlantformFloatMenu.hideDashboardButton();
    }

    /**
     * Asks for the balance and replies with either the long value under "balance" or the Error
     * JSON.
     */
    public void kick9_cocos2dx_get_balance_method() {
        Balance.getBalance(new Balance.GetBalanceListener() {

            @Override
            public void onError(Error error) {
                sendMessageToNative(GET_BALANCE_ERROR_METHOD, error.buildJson());

            }

            @Override
            public void onComplete(long balance) {
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("balance", balance);
                    sendMessageToNative(GET_BALANCE_COMPLETE_METHOD, obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Missing "orderid" or "productid" become empty strings on the ChargeItem. Success sends the
     * id passed to onComplete under "3rdorderid".
     */
    public void kick9_cocos2dx_direct_charge_method(JSONObject obj) {
        final String orderId = obj.optString("orderid");
        final String productId = obj.optString("productid");

        ChargeItem item = new ChargeItem();
        item.setOrderId(orderId);
        item.setProductId(productId);

        Charge.directChargeForGameCoin(item, new Charge.DirectChargeListener() {

            @Override
            public void onError(Error error) {
                sendMessageToNative(DIRECT_CHARGE_ERROR_METHOD, error.buildJson());
            }

            @Override
            public void onComplete(String thirdOrderId) {
                try {
                    JSONObject paramList = new JSONObject();
                    paramList.put("3rdorderid", thirdOrderId);
                    sendMessageToNative(DIRECT_CHARGE_COMPLETE_METHOD, paramList);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds a BillingItem from params. optLong gives 0 for a missing price or quantity and
     * accepts numeric strings, so {"unitprice":"100","quantity":2} sets 100 and 2.
     */
    public void kick9_cocos2dx_transaction_purchase_item_method(JSONObject obj) {
        final String thirdOrderId = obj.optString("thirdbillingid");
        final String productId = obj.optString("productid");
        final String productName = obj.optString("productname");
        final long unitPrice = obj.optLong("unitprice");
        final long quantity = obj.optLong("quantity");
        final String description = obj.optString("description");

        BillingItem info = new BillingItem();
        info.setProductId(productId);
        info.setProductName(productName);
        info.setDescription(description);
        info.setQuantity(quantity);
        info.setUnitPrice(unitPrice);
        info.setThirdBillingId(thirdOrderId);

        // Exactly one of the error, complete and cancel callbacks sends a message, each under its
        // own name.
        Transaction.purchaseItem(info, new Transaction.ApplyTransacationListener() {

            @Override
            public void onError(Error error) {
                sendMessageToNative(TRANSACTION_PURCHASE_ITEM_ERROR_METHOD, error.buildJson());
            }

            @Override
            public void onComplete(String transactionId) {
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("transactionid", transactionId);
                    sendMessageToNative(TRANSACTION_PURCHASE_ITEM_COMPLETE_METHOD, obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancel() {
                sendMessageToNative(TRANSACTION_PURCHASE_ITEM_CANCEL_METHOD, null);
            }
        });
    }

    /**
     * Maps the case-sensitive "position" to the integer popupAd expects: "top" to 1, "center" to
     * 0, "bottom" to 2. Any other value, including a missing one, shows nothing.
     */
    public void kick9_cocos2dx_adview_popup_ad_method(JSONObject obj) {
        final String position = obj.optString("position");
        if (position.equals("top")) {
            AdView.popupAd(1);
        } else if (position.equals("center")) {
            AdView.popupAd(0);
        } else if (position.equals("bottom")) {
            AdView.popupAd(2);
        }
    }

    /**
     * Builds one of three share items from params and publishes it. Only type "1", "2" or "3"
     * starts a share. Any other type returns without a share and without any reply to native.
     */
    public void kick9_cocos2dx_facebook_share_method(JSONObject obj) {
        Share.FacebookShareListener listener;
        KLog.d(TAG, "kick9_cocos2dx_facebook_share_method");
        KLog.d(TAG, obj.toString());

        // type:1,普通分享;2,分享图片;3,分享视频;
        String type = obj.optString("type");
        if (type != null) {
            String placeId = "";
            ArrayList<String> peopleIds;
            String contentUrl = "";

            String contentTitle = "";
            String imageUrl = "";
            String contentDescription = "";

            ArrayList<String> photos;

            String previewPhoto = "";
            String videoUrl = "";

            // contentUrl, placeId and peopleIds are read for every type; each type then adds its
            // own fields.
            contentUrl = obj.optString("contentUrl");
            placeId = obj.optString("placeId");

            // A missing or non-array "peopleIds" leaves the list empty. Elements are read with
            // optString, so numbers become text.
            JSONArray peopleIdsJsonArray = obj.optJSONArray("peopleIds");
            peopleIds = new ArrayList<String>();
            if (peopleIdsJsonArray != null) {
                if (peopleIdsJsonArray.length() > 0) {
                    for (int i = 0; i < peopleIdsJsonArray.length(); ++i) {
                        peopleIds.add(peopleIdsJsonArray.optString(i));
                    }
                }
            }

            // 普通分享
            if (type.equals("1")) {
                // Empty strings are never set on the item, so optional fields stay unset rather
                // than being sent as "".
                contentTitle = obj.optString("contentTitle");
                imageUrl = obj.optString("imageUrl");
                contentDescription = obj.optString("contentDescription");

                FacebookShareLinkItem item = new FacebookShareLinkItem();

                if (!TextUtils.isEmpty(placeId)) {
                    item.setPlaceId(placeId);
                }

                if (peopleIds != null && peopleIds.size() > 0) {
                    item.setPeopleIds(peopleIds);
                }

                if (!TextUtils.isEmpty(contentUrl)) {
                    item.setContentUrl(contentUrl);
                }

                if (!TextUtils.isEmpty(contentDescription)) {
                    item.setContentDescription(contentDescription);
                }

                if (!TextUtils.isEmpty(contentTitle)) {
                    item.setContentTitle(contentTitle);
                }

                if (!TextUtils.isEmpty(imageUrl)) {
                    item.setImageUrl(imageUrl);
                }

                listener = new Share.FacebookShareListener() {
                    public void onComplete() {
                        sendMessageToNative(FACEBOOK_SHARE_COMPLETE_METHOD, null);
                    }

                    public void onError(Error error) {
                        sendMessageToNative(FACEBOOK_SHARE_ERROR_METHOD, error.buildJson());
                    }
                };
                Share.publishFacebookFeed(item, listener);
            } else if (type.equals("2")) { // 分享照片
                // Photo sharing reads only "photos" on top of the shared fields; title,
                // description and image URL are ignored for this type.
                JSONArray photosJsonArray = obj.optJSONArray("photos");
                photos = new ArrayList<String>();
                if (photosJsonArray != null) {
                    if (photosJsonArray.length() > 0) {
                        for (int i = 0; i < photosJsonArray.length(); ++i) {
                            photos.add(photosJsonArray.optString(i));
                        }
                    }
                }

                FacebookSharePhotoItem item = new FacebookSharePhotoItem();

                if (!TextUtils.isEmpty(placeId)) {
                    item.setPlaceId(placeId);
                }

                if (peopleIds != null && peopleIds.size() > 0) {
                    item.setPeopleIds(peopleIds);
                }

                if (!TextUtils.isEmpty(contentUrl)) {
                    item.setContentUrl(contentUrl);
                }

                if (photos != null && photos.size() > 0) {
                    item.setPhotos(photos);
                }

                listener = new Share.FacebookShareListener() {
                    public void onComplete() {
                        sendMessageToNative(FACEBOOK_SHARE_COMPLETE_METHOD, null);
                    }

                    public void onError(Error error) {
                        sendMessageToNative(FACEBOOK_SHARE_ERROR_METHOD, error.buildJson());
                    }
                };
                Share.publishFacebookFeed(item, listener);
            } else if (type.equals("3")) { // 分享视频
                // Video sharing reads title, description, preview photo and video URL. Each is set
                // only when non-empty.
                contentTitle = obj.optString("contentTitle");
                previewPhoto = obj.optString("previewPhoto");
                contentDescription = obj.optString("contentDescription");
                videoUrl = obj.optString("videoUrl");

                FacebookShareVideoItem item = new FacebookShareVideoItem();

                if (!TextUtils.isEmpty(placeId)) {
                    item.setPlaceId(placeId);
                }

                if (peopleIds != null && peopleIds.size() > 0) {
                    item.setPeopleIds(peopleIds);
                }

                if (!TextUtils.isEmpty(contentUrl)) {
                    item.setContentUrl(contentUrl);
                }

                if (!TextUtils.isEmpty(contentDescription)) {
                    item.setContentDescription(contentDescription);
                }

                if (!TextUtils.isEmpty(contentTitle)) {
                    item.setContentTitle(contentTitle);
                }

                if (!TextUtils.isEmpty(previewPhoto)) {
                    item.setPreviewPhoto(previewPhoto);
                }

                if (!TextUtils.isEmpty(videoUrl)) {
                    item.setVideoUrl(videoUrl);
                }

                listener = new Share.FacebookShareListener() {
                    public void onComplete() {
                        sendMessageToNative(FACEBOOK_SHARE_COMPLETE_METHOD, null);
                    }

                    public void onError(Error error) {
                        sendMessageToNative(FACEBOOK_SHARE_ERROR_METHOD, error.buildJson());
                    }
                };
                Share.publishFacebookFeed(item, listener);
            }
        }
    }

    /**
     * Builds a friend-invite item from params and sends it through Share.inventFacebookFriend.
     * Title and message are always read; objectid, data and to are read only after the substring
     * tests below.
     */
    public void kick9_cocos2dx_facebook_friend_invite_method(JSONObject obj) {
        KLog.d(TAG, obj.toString());
        String title = obj.optString("title");
        String message = obj.optString("message");

        String objectId = "";
        // The test searches the whole serialized object, so it can also match text inside other
        // keys or values, such as a title containing "to". When the key itself is absent,
        // optString still gives "", so the field stays unset.
        if(obj.toString().contains("objectid")){
            objectId = obj.optString("objectid");

        }
        String data = "";
        if(obj.toString().contains("data")){
            data = obj.optString("data");
        }
        String to = "";
        if(obj.toString().contains("to")){
            to = obj.optString("to");
        }
        FacebookFriendInviteItem facebook_item = new FacebookFriendInviteItem();
        {
            if (!TextUtils.isEmpty(title)) {
                facebook_item.setTitle(title);
            }
            if (!TextUtils.isEmpty(message)) {
                facebook_item.setMessage(message);
            }
            if (!TextUtils.isEmpty(objectId)) {
                facebook_item.setObjectId(objectId);
            }
            if (!TextUtils.isEmpty(data)) {
                facebook_item.setData(data);
            }
            if (!TextUtils.isEmpty(to)) {
                facebook_item.setTo(to);
            }


        }
        Share.FacebookFriendInviteListener listener = new Share.FacebookFriendInviteListener() {
            @Override
            public void onError(Error error) {
                sendMessageToNative(FACEBOOK_FRIEND_INVITE_ERROR_METHOD, error.buildJson());
            }

            @Override
            public void onComplete(String requestId) {
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("requestId", requestId);
                    KLog.d(TAG, requestId);
                    sendMessageToNative(FACEBOOK_FRIEND_INVITE_COMPLETE_METHOD, obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        Share.inventFacebookFriend(facebook_item,listener);
    }

    /**
     * Registers a standing Facebook bind listener rather than starting a bind. Its success paths
     * always send an empty complete message.
     */
    public void kick9_cocos2dx_facebook_bind_callback_method() {
        FacebookBindListener listener = new FacebookBindListener() {

            @Override
            public void onFacebookBindError(Error error) {
                sendMessageToNative(FACEBOOK_BIND_ERROR_METHOD, error.buildJson());
            }

            @Override
            public void onFacebookBindComplete() {
                sendMessageToNative(FACEBOOK_BIND_COMPLETE_METHOD, null);
            }

            @Override
            public void onFacebookBindComplete(String result) {
                sendMessageToNative(FACEBOOK_BIND_COMPLETE_METHOD, null);
            }
        };
        SNS.getInstance().setFacebookBindCallback(listener);

    }

    /**
     * Like the Facebook callback, this only registers a listener. Unlike
     * kick9_cocos2dx_bind_googleplus_method, its success paths do not write the
     * "is_googleplus_logined" preference.
     */
    private void kick9_cocos2dx_googleplus_bind_callback_method() {
        GooglePlusBindListener listener = new GooglePlusBindListener() {

            @Override
            public void onGooglePlusBindError(Error error) {
                sendMessageToNative(GOOGLEPLUS_BIND_ERROR_METHOD, error.buildJson());
            }

            @Override
            public void onGooglePlusBindComplete() {
                sendMessageToNative(GOOGLEPLUS_BIND_COMPLETE_METHOD, null);
            }

            @Override
            public void onGooglePlusBindComplete(String result) {
                sendMessageToNative(GOOGLEPLUS_BIND_COMPLETE_METHOD, null);
            }
        };
        SNS.getInstance().setGooglePlusBindCallback(listener);
    }

    /**
     * Registers a standing Twitter bind listener whose success sends an empty complete message and
     * whose failure sends the Error JSON.
     */
    private void kick9_cocos2dx_twitter_bind_callback_method() {
        TwitterBindListener listener = new TwitterBindListener() {

            @Override
            public void onTwitterBindError(Error error) {
                sendMessageToNative(TWITTER_BIND_ERROR_METHOD, error.buildJson());
            }

            @Override
            public void onTwitterBindComplete() {
                sendMessageToNative(TWITTER_BIND_COMPLETE_METHOD, null);
            }
        };
        SNS.getInstance().setTwitterBindCallback(listener);
    }

    /**
     * Starts an interactive Facebook bind. Success forwards any result string. Failure may also
     * show a dialog offering logout before the error message goes to native.
     */
    public void kick9_cocos2dx_bind_facebook_method() {
        FacebookBindListener listener = new FacebookBindListener() {

            @Override
            public void onFacebookBindError(Error error) {
                // The dialog appears only when this preference equals "-1". With the default "1",
                // or any other value, the error is just forwarded.
                String iscancel = PreferenceUtils.loadString(activity, "facebookBindCancelTag", "1");
                String message = "";
                String code = "";
                if (iscancel.equals("-1")) {
                    try {
                        // If the Error JSON lacks "code" or "message", the exception is printed
                        // and code stays "", so the default error text is used.
                        code = error.buildJson().getString("code");
                        message = error.buildJson().getString("message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String button1 = KNPlatformResource.getInstance().getString(activity, "k9_common_dialog_logout_text");
                    String button2 = KNPlatformResource.getInstance().getString(activity, "k9_common_dialog_cancel_text");

                    String text = KNPlatformResource.getInstance().getString(activity, "k9_common_dialog_facebook_bind_error_text");
                    // Code "29" and code "-1000" each pick a different string resource. Code
                    // "-1005" and every other code keep the default bind-error text.
                    if (code.equals("29")) {
                        text = KNPlatformResource.getInstance().getString(activity, "k9_common_dialog_facebook_bind_other_text");
                    } else if (code.equals("-1000")) {
                        text = KNPlatformResource.getInstance().getString(activity, "k9_common_dialog_facebook_bind_cancel_text");
                    } else if (code.equals("-1005")) {
                    }

                    try {
                        // The first button's label is the logout text and the second's is the
                        // cancel text; dialog failures are printed and ignored.
                        new CommonDialog(activity, button1, button2, text, true) {

                            @Override
                            public void onSecond() {
                                // The cancel button also signs out of the Facebook SDK and clears
                                // the stored "facebook_detail" preference when a Facebook login
                                // exists, then closes the dialog.
                                if (Share.isFacebookLogined()) {
                                    LoginManager.getInstance().logOut();
                                    PreferenceUtils.saveString(activity, "facebook_detail", "");
                                }
                                dismiss();
                            }

                            @Override
                            public void onFirst() {
                                // The logout button records an analytics event and asks
                                // LoginController to log out, handing it the shared nativeHandler.
                                LYPlatformAnalytics.onEvent(activity,
                                        "logout_in_dashboard", null);
                                LoginController.getInstance().logout(activity,
                                        nativeHandler);
                            }
                        }.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Runs whether or not a dialog was shown, so native receives every bind error.
                sendMessageToNative(FACEBOOK_BIND_ERROR_METHOD, error.buildJson());
            }

            @Override
            public void onFacebookBindComplete() {
                sendMessageToNative(FACEBOOK_BIND_COMPLETE_METHOD, null);

            }

            @Override
            public void onFacebookBindComplete(String result) {

                // A failed put is ignored, in which case native gets an empty params object under
                // the complete name.
                JSONObject resultJsonObject = new JSONObject();
                try {
                    resultJsonObject.put("facebookDetail", result);
                } catch (Exception e) {
                }
                sendMessageToNative(FACEBOOK_BIND_COMPLETE_METHOD, resultJsonObject);
            }
        };
        SNS.getInstance().bindFacebook(listener);

    }

    /**
     * Starts an interactive Google Plus bind. Success saves the logged-in preference and replies;
     * failure may show a logout dialog and always replies with the Error JSON.
     */
    public void kick9_cocos2dx_bind_googleplus_method() {
        GooglePlusBindListener listener = new GooglePlusBindListener() {

            @Override
            public void onGooglePlusBindError(Error error) {
                String message = "";
                String code = "";

                try {
                    code = error.buildJson().getString("code");
                    message = error.buildJson().getString("message");
                } catch (JSONException e) {
                }

                // Only error code "-1" triggers the dialog. A missing code leaves "" and skips it.
                if (code.equals("-1")) {
                    String button1 = KNPlatformResource.getInstance().getString(activity, "k9_common_dialog_logout_text");
                    String button2 = KNPlatformResource.getInstance().getString(activity, "k9_common_dialog_cancel_text");
                    String text = KNPlatformResource.getInstance().getString(activity, "k9_common_dialog_googleplus_bind_other_text");

                    try {
                        new CommonDialog(activity, button1, button2, text, true) {

                            @Override
                            public void onSecond() {
                                // Unlike the Facebook dialog, cancelling here only closes the
                                // dialog and signs nothing out.
                                dismiss();
                            }

                            @Override
                            public void onFirst() {
                                LYPlatformAnalytics.onEvent(activity,
                                        "logout_in_dashboard", null);
                                LoginController.getInstance().logout(activity,
                                        nativeHandler);
                            }
                        }.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                KLog.d("google-error",error.buildJson().toString());
                sendMessageToNative(GOOGLEPLUS_BIND_ERROR_METHOD, error.buildJson());
            }

            @Override
            public void onGooglePlusBindComplete() {
                // Saving "true" here is what makes kick9_cocos2dx_googleplus_is_logined_method
                // start returning true.
                PreferenceUtils.saveString(activity, "is_googleplus_logined", "true");
                sendMessageToNative(GOOGLEPLUS_BIND_COMPLETE_METHOD, null);
            }

            @Override
            public void onGooglePlusBindComplete(String result) {
                PreferenceUtils.saveString(activity, "is_googleplus_logined", "true");
                JSONObject resultJsonObject = new JSONObject();
                try {
                    resultJsonObject.put("googlePlusDetail", result);
                } catch (Exception e) {
                }
                sendMessageToNative(GOOGLEPLUS_BIND_COMPLETE_METHOD, resultJsonObject);
            }
        };
        SNS.getInstance().bindGooglePlus(listener);
    }

    /**
     * Starts an interactive Twitter bind, replying with an empty complete message or the Error
     * JSON.
     */
    public void kick9_cocos2dx_bind_twitter_method() {
        TwitterBindListener listener = new TwitterBindListener() {

            @Override
            public void onTwitterBindError(Error error) {
                sendMessageToNative(TWITTER_BIND_ERROR_METHOD, error.buildJson());
            }

            @Override
            public void onTwitterBindComplete() {
                sendMessageToNative(TWITTER_BIND_COMPLETE_METHOD, null);
            }
        };
        SNS.getInstance().bindTwitter(listener);

    }

    /**
     * Fetches the friends who have authorised the app on the UI thread and replies with code,
     * description, total and the friend array.
     */
    public void kick9_cocos2dx_facebook_auth_friend_list_method(final JSONObject obj) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                KLog.d(TAG, "kick9_cocos2dx_facebook_auth_friend_list_method");
                Share.getFacebookAuthFriendList(new FacebookAuthFriendListListener() {
                    @Override
                    public void onError(Error error) {
                        sendMessageToNative(FACEBOOK_GET_AUTH_FRIEND_LIST_ERROR_METHOD, error.buildJson());
                    }

                    @Override
                    public void onComplete(List<FacebookFriend> facebookFriendList,
                                           int total) {
                        KLog.d(TAG, "kick9_cocos2dx_facebook_auth_friend_list_method onComplete");
                        try {
                            JSONObject resultObject = new JSONObject();
                            resultObject.put("code", 0);
                            resultObject.put("description", "success");
                            // total is sent as a string, so a total of 42 arrives as "42".
                            resultObject.put("total", total + "");
                            JSONArray friendsArray = getFriendsJsonArray(facebookFriendList);
                            resultObject.put("result", friendsArray);
                            KLog.d(TAG, resultObject.toString());
                            sendMessageToNative(FACEBOOK_GET_AUTH_FRIEND_LIST_COMPLETE_METHOD, resultObject);
                        } catch (JSONException e) {

                        }
                    }
                });
            }
        });

    }

    /**
     * Fetches one page of the friend list on the UI thread using "limit" and "offset" from params.
     * The SDK's reply is converted to the payload described with the complete name.
     */
    public void kick9_cocos2dx_facebook_get_friend_list_method(final JSONObject obj) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "kick9_cocos2dx_facebook_get_friend_list_method");
                // Both keys must be present and hold decimal integers. optString turns a JSON
                // number 20 into "20", which parses, but a missing key gives "", which
                // Integer.parseInt rejects with NumberFormatException on the UI thread.
                int limit = Integer.parseInt(obj.optString("limit"));
                int offset = Integer.parseInt(obj.optString("offset"));
                Share.getFacebookFriendList(limit, offset, new FacebookFriendListListener() {
                    @Override
                    public void onError(Error error) {
                        sendMessageToNative(FACEBOOK_GET_FRIEND_LIST_ERROR_METHOD, error.buildJson());
                    }

                    @Override
                    public void onComplete(List<FacebookFriend> facebookFriendList,
                                           int offset, int total) {
                        KLog.d(TAG, "kick9_cocos2dx_facebook_get_friend_list_method onComplete");

                        try {
                            JSONObject resultObject = new JSONObject();
                            resultObject.put("code", 0);
                            resultObject.put("description", "success");
                            // This offset is the callback's own parameter, which hides the
                            // requested one, so native sees the offset the SDK reports.
                            resultObject.put("offset", offset + "");
                            resultObject.put("total", total + "");

                            JSONArray friendsArray = getFriendsJsonArray(facebookFriendList);

                            resultObject.put("result", friendsArray);
                            KLog.d(TAG, resultObject.toString());

                            sendMessageToNative(FACEBOOK_GET_FRIEND_LIST_COMPLETE_METHOD, resultObject);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
            }
        });
    }

    /**
     * 生成friend json array
     */
    public JSONArray getFriendsJsonArray(
            List<FacebookFriend> facebookFriendList) {
        // Converts each friend into a JSON object with id, name, picture, link, gender,
        // first_name, last_name and k9id, in list order. An empty list gives an empty array.
        JSONArray resultArray = new JSONArray();
        JSONObject object = null;

        try {
            // A JSONException stops the loop, so the array returned then holds only the friends
            // converted before the failure.
            for (int i = 0; i < facebookFriendList.size(); i++) {

                object = new JSONObject();
                FacebookFriend facebookFriend = facebookFriendList.get(i);

                object.put("id", facebookFriend.getId());
                object.put("name", facebookFriend.getName());
                object.put("picture", facebookFriend.getPicture());
                object.put("link", facebookFriend.getLink());
                object.put("gender", facebookFriend.getGender());
                object.put("first_name", facebookFriend.getFirst_name());
                object.put("last_name", facebookFriend.getLast_name());
                object.put("k9id", facebookFriend.getK9id());

                KLog.d(TAG, "position = " + i + ", value = " + object);
                resultArray.put(object);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resultArray;
    }


    /**
     * Turns the "fb_ids" parameter into a list of strings on the UI thread and looks up the
     * matching ids. The SDK's data and error fields are forwarded to native.
     */
    public void kick9_cocos2dx_find_kick9id_from_facebookid_method(final JSONObject obj){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "kick9_cocos2dx_find_kick9id_from_facebookid_method");
                final ArrayList<String> fb_ids  = new ArrayList<String>();
                try{
                    // opt and toString let "fb_ids" be either a real JSON array or a string
                    // holding array text, because both re-parse to the same array.
                    JSONArray array = new JSONArray(obj.opt("fb_ids").toString());
                    KLog.d(TAG, array.toString());
                    for(int i=0;i<array.length();++i){
                        fb_ids.add(array.getString(i));
                    }
                }
                catch (Exception e){
                }
                KLog.d(TAG,  fb_ids.toString());
                FaceBookID2Kick9ID.getK9IdsFromFacebookIds(fb_ids, new FindKick9IDsFromFaceBookIDsListener() {
                    @Override
                    public void onError(Error error) {
                        sendMessageToNative(FIND_KICK9IDS_FROM_FACEBOOKIDS_ERROR_METHOD, error.buildJson());
                    }

                    @Override
                    public void onComplete(final String result) {
                        try {
                            JSONObject resultObj = new JSONObject();
                            JSONObject obj = new JSONObject();
                            // The reply must be a JSON object with "data" and "error" keys. Both
                            // are copied as strings, so nested objects are sent as serialized
                            // text.
                            obj.put("data", new JSONObject(result).getString("data").toString());
                            obj.put("error", new JSONObject(result).getString("error").toString());
                            resultObj.put("result", obj);
                            KLog.d("result",resultObj.toString());
                            sendMessageToNative(FIND_KICK9IDS_FROM_FACEBOOKIDS_COMPLETER_METHOD, resultObj);
                        }
                        catch (Exception e){
                        }
                    }
                });



            }
        });
    }



}
