/*
 * Handles every sign-in and sign-out path for the platform user: account/password login,
 * stored-token login, anonymous "easy" login, channel login, server logout and periodic session-id
 * renewal. Each operation builds a request model, sends one GET through a fresh Volley queue, and
 * reads a JSON reply whose "status" object carries an "error" code (0 means success) plus user
 * fields. On success the user id, nickname, login token and expiry go both into PreferenceUtils
 * storage and into the VariableManager singleton, and the registered LOGIN callback is fired.
 * Progress is reported through the caller's Handler as bare message codes, or through a progress
 * dialog. Logout wipes the stored preferences, weak-account flag and WebView cookies, then fires
 * the LOGOUT callback.
 */
package com.ixnovio.platform.login;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.ViewFlipper;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.ixnovio.platform.KNInitConfiguration;
import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.KNPlatformListener;
import com.ixnovio.platform.advertise.Kick9AdvertiseManager;
import com.ixnovio.platform.android.volley.Request;
import com.ixnovio.platform.android.volley.RequestQueue;
import com.ixnovio.platform.android.volley.Response;
import com.ixnovio.platform.android.volley.VolleyError;
import com.ixnovio.platform.android.volley.toolbox.JsonObjectRequest;
import com.ixnovio.platform.android.volley.toolbox.Volley;
import com.ixnovio.platform.channel.Channel;
import com.ixnovio.platform.channel.ChannelRequestModel;
import com.ixnovio.platform.channel.Kick9ChannelManager;
import com.ixnovio.platform.dashboard.activity.KNPlatformDashboardActivity;
import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.LYPlatformAnalytics;
import com.ixnovio.platform.helper.PreferenceUtils;
import com.ixnovio.platform.helper.SdcardHelper;
import com.ixnovio.platform.helper.ui.CommonDialog;
import com.ixnovio.platform.helper.ui.CustomProgressDialog;
import com.ixnovio.platform.helper.ui.UIUtils;
import com.ixnovio.platform.lang.PlatformNotInitException;
import com.ixnovio.platform.login.model.AccountLoginModel;
import com.ixnovio.platform.login.model.EasyLoginModel;
import com.ixnovio.platform.login.model.LogoutModel;
import com.ixnovio.platform.login.model.SessionIdModel;
import com.ixnovio.platform.login.model.TokenLoginModel;
import com.ixnovio.platform.resource.KNPlatformResource;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Singleton that holds the shared progress-dialog field, the session-renewal Timer and the
 * session-failure flag, so every caller must go through getInstance().
 */
public class LoginController {
    /**
     * Created lazily by getInstance(); never reset, so the Timer and flags below live for the
     * whole process.
     */
    private static LoginController instance = null;
    private static final String TAG = "LoginController";
    private static final long expireTime = 60 * 60;

    private LoginController() {
    }

    /**
     * Synchronized so two threads calling at once cannot build two controllers with separate
     * Timers; the check-then-create runs under the class lock.
     */
    public static synchronized LoginController getInstance() {
        if (instance == null) {
            instance = new LoginController();
        }

        return instance;
    }

    /**
     * @Description 利用facebook, twitter, googleplus帐号或自有帐号进行登出操作。
     */
    public void logout_(final Activity context, final Handler handler) {
        // 检查facebook是否已登录
        if (AccessToken.getCurrentAccessToken() != null) {
            // Runs only when the Facebook SDK still holds a current access token, and happens
            // before the stored-token check below, so the Facebook session ends even if that check
            // then throws.
            LoginManager.getInstance().logOut();
            // Blanks the cached Facebook profile so a later login does not pick up the signed-out
            // user's details.
            PreferenceUtils.saveString(context, "facebook_detail", "");
        }

        // Both values are written by the login success handlers below; an empty default means no
        // login has stored them yet.
        final String loginToken = PreferenceUtils.loadString(context, "login_token", "");
        final String uid = PreferenceUtils.loadString(context, "user_id", "");
        // Precondition: a prior successful login must have saved both user_id and login_token,
        // otherwise this throws instead of sending a request with empty identity.
        if (TextUtils.isEmpty(loginToken) || TextUtils.isEmpty(uid)) {
            throw new PlatformNotInitException("Not invoke KNPlatform.login(...) yet");
        }

        // Basic params are set first, then uid and token are added so the logout URL from toUrl()
        // names the session to end.
        LogoutModel model = new LogoutModel();
        model.setBasicParams();

        model.setUid(uid);
        model.setLoginToken(loginToken);

        // From the dashboard the caller's Handler drives the UI with what=11 before the request
        // and what=12 once it ends, and the dashboard activity is finished; elsewhere a local
        // non-cancellable progress dialog is used and the calling activity stays open.
        if (context instanceof KNPlatformDashboardActivity) {
            //如果是从dashboard里面登出 则直接用不带弹窗等级的弹窗
            handler.sendEmptyMessage(11);
            // A network failure still completes the local logout: the Handler gets 12, stored user
            // data and cookies are cleared, the activity is finished and the LOGOUT callback
            // fires, exactly as on success.
            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    handler.sendEmptyMessage(12);

                    clearUserInfo(context);

                    // finish() follows clearUserInfo, so the dashboard cannot be reused with the
                    // old session after the user info is cleared.
                    context.finish();

                    final KNPlatformListener.PlatformCallback platformCallback = KNPlatformListener.getInstance().getPlatformCallback(KNPlatformListener.TYPE.LOGOUT);
                    if (platformCallback != null) {
                        // The callback is posted to the root activity's UI thread, so the game's
                        // finishLogout always runs there whichever thread delivered the response.
                        KNPlatform.getInstance().getRootActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                platformCallback.finishLogout();
                            }
                        });
                    }
                    error.printStackTrace();
                }
            };

            // Every request in this class builds its own queue from the root activity's
            // application context, so the queue does not hold the possibly short-lived calling
            // activity.
            RequestQueue mQueue = Volley.getInstance().newRequestQueue(KNPlatform.getInstance().getRootActivity().getApplicationContext());
            mQueue.add(new JsonObjectRequest(Request.Method.GET, model.toUrl(), (JSONObject) null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    KLog.d(TAG, response.toString());

                    //如果google plus 在登出啊的时候 注销掉
                    PreferenceUtils.saveString(context, "is_googleplus_logined", "false");
                    // The Google Plus login flags are reset only on a server reply; the error
                    // listener above skips these two writes and relies on clearUserInfo alone.
                    PreferenceUtils.saveString(context, "googleplus_detail", "");

                    handler.sendEmptyMessage(12);
                    clearUserInfo(context);

                    context.finish();

                    final KNPlatformListener.PlatformCallback platformCallback = KNPlatformListener.getInstance().getPlatformCallback(KNPlatformListener.TYPE.LOGOUT);
                    if (platformCallback != null) {
                        KNPlatform.getInstance().getRootActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                platformCallback.finishLogout();
                            }
                        });
                    }
                }
            }, errorListener));

            mQueue.start();
        } else {
            //如果是从非dashboard里面注销 则用带弹窗的等级
            final CustomProgressDialog loadingDialog = new CustomProgressDialog(context);
            // Neither back nor an outside touch can dismiss the dialog, so it stays up until one
            // of the listeners below dismisses it.
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
            // show() is wrapped so that a failure to attach the dialog window does not stop the
            // logout request from being sent.
            try {
                loadingDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Like the dashboard path, a failed request still clears local user info and fires
            // LOGOUT, so sign-out always succeeds on the device even when the server is
            // unreachable.
            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        loadingDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Unlike the dashboard branch, the calling activity is not finished here; only
                    // the dialog is dismissed.
                    clearUserInfo(context);

                    final KNPlatformListener.PlatformCallback platformCallback = KNPlatformListener.getInstance().getPlatformCallback(KNPlatformListener.TYPE.LOGOUT);
                    if (platformCallback != null) {
                        KNPlatform.getInstance().getRootActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                platformCallback.finishLogout();
                            }
                        });
                    }
                    error.printStackTrace();
                }
            };

            RequestQueue mQueue = Volley.getInstance().newRequestQueue(KNPlatform.getInstance().getRootActivity().getApplicationContext());
            mQueue.add(new JsonObjectRequest(Request.Method.GET, model.toUrl(), (JSONObject) null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    KLog.d(TAG, response.toString());

                    //如果google plus 在登出啊的时候 注销掉
                    PreferenceUtils.saveString(context, "is_googleplus_logined", "false");
                    PreferenceUtils.saveString(context, "googleplus_detail", "");

                    try {
                        loadingDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    clearUserInfo(context);

                    final KNPlatformListener.PlatformCallback platformCallback = KNPlatformListener.getInstance().getPlatformCallback(KNPlatformListener.TYPE.LOGOUT);
                    if (platformCallback != null) {
                        KNPlatform.getInstance().getRootActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                platformCallback.finishLogout();
                            }
                        });
                    }
                }
            }, errorListener));

            mQueue.start();
        }
    }

    /**
     * Public entry point; requires platform init, then sends the call either to the built-in
     * logout or to the channel manager, which gets the same activity and Handler.
     */
    public void logout(final Activity context, final Handler handler) {
        if (!KNPlatform.getInstance().isInit()) {
            throw new PlatformNotInitException("Not invoke KNPlatform.init(...) yet");
        }
        // A pid equal to the placeholder text means the build has no real channel, so the built-in
        // server logout is used; any other pid hands logout to the channel manager.
        if (new Channel().getPid().equals("kick9_channel_place_holder")) {
            //kick9_channel_place_holder对应的渠道id 是无渠道 根据这个判断是否是利用渠道登录的
            logout_(context, handler);
        } else {
            Kick9ChannelManager.getInstance().logout(context, handler);
        }

    }

    /**
     * Shared teardown for both logout outcomes: stored preferences go, the weak-account flag is
     * reset, and WebView cookies for the platform, login, charge and open domains are blanked
     * before all cookies are removed.
     */
    private void clearUserInfo(Context context) {
        PreferenceUtils.clearPreference(context);
        // Resetting the flag stops the weak-account prompt from reappearing for a user who has
        // signed out.
        VariableManager.getInstance().setWeakAccount(false);//置标识为false取消弱账号面板的弹出

        //clear cookies
        CookieManager cm = CookieManager.getInstance();
        // Each domain's cookie is first overwritten with an empty value, then removeAllCookie()
        // drops everything the WebView still holds.
        cm.setCookie(Constants.PF_LOGIN_DOMAIN, "");
        cm.setCookie(Constants.PF_DOMAIN, "");
        cm.setCookie(Constants.CHARGE_DOMAIN, "");
        cm.setCookie(Constants.OPEN_PF_DOMAIN, "");
        cm.removeAllCookie();

        // createInstance must run before CookieSyncManager.getInstance(), which otherwise throws;
        // sync() then writes the cleared cookie store to disk.
        CookieSyncManager.createInstance(KNPlatform.getInstance().getRootActivity());
        CookieSyncManager.getInstance().sync();
    }

    /**
     * Logs in with a username and password; the k9_oneclicklogin string resource picks which
     * Handler codes are sent (8/9 when it is "1", else 11/12) and whether the activity is finished
     * on reply. The Handler may be null.
     */
    public void loginByAccount(final Activity activity, final Handler handler, final String uname,
                               final String pwd, final boolean isAnsycLogin) {
        AccountLoginModel model = new AccountLoginModel();
        model.setBasicParams();

        model.setUsername(uname);
        model.setPassword(pwd);

        // The lookup is by name in the app's package, so the host app must define the
        // k9_oneclicklogin string resource; the same lookup is repeated in both listeners.
        String oneclicklogin = activity.getString(activity.getResources()
                .getIdentifier("k9_oneclicklogin", "string",
                        activity.getPackageName()));

        // Only the exact text "1" selects one-click mode; any other value, including empty, uses
        // the 11/12 pair.
        if ("1".equals(oneclicklogin)) {
            //一键登录
            if (handler != null) {
                handler.sendEmptyMessage(8);
            }
        } else {

            if (handler != null) {
                handler.sendEmptyMessage(11);
            }
        }

        // On a network error the matching "end" code (9 or 12) is sent so the caller can close its
        // progress UI, then a generic request-error dialog is shown; no user data is stored.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String oneclicklogin = activity.getString(activity.getResources()
                        .getIdentifier("k9_oneclicklogin", "string",
                                activity.getPackageName()));
                if ("1".equals(oneclicklogin)) {
                    //一键登录
                    if (handler != null) {
                        handler.sendEmptyMessage(9);
                    }
                } else {
                    if (handler != null) {
                        handler.sendEmptyMessage(12);
                    }
                }

                // Shown on the error path only; a reply that arrives with a failure status is
                // handled by onErrorCode or onServerError in the response listener.
                CommonDialog.onRequsetError(activity);

                error.printStackTrace();
            }

        };

        // A new queue per login, built from the root activity's application context rather than
        // the calling activity.
        RequestQueue mQueue = Volley.getInstance().newRequestQueue(KNPlatform.getInstance().getRootActivity().getApplicationContext());
        mQueue.add(new JsonObjectRequest(Request.Method.GET, model.toUrl(), (JSONObject) null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(final JSONObject response) {
                // The "end" message is sent before the status is parsed, so the caller's progress
                // UI closes whatever the outcome.
                String oneclicklogin = activity.getString(activity.getResources()
                        .getIdentifier("k9_oneclicklogin", "string",
                                activity.getPackageName()));
                if ("1".equals(oneclicklogin)) {
                    //一键登录
                    if (handler != null) {
                        handler.sendEmptyMessage(9);
                    }
                    // In one-click mode the login activity is finished as soon as any reply
                    // arrives, before the status is checked.
                    activity.finish();
                } else {
                    if (handler != null) {
                        handler.sendEmptyMessage(12);
                    }
                }

                // The reply must hold a "status" object with both "error" and "msg"; a missing
                // level falls through to the server-error dialog and nothing is stored.
                if (response.has("status")) {
                    JSONObject status = response.optJSONObject("status");
                    if (status.has("error") && status.has("msg")) {
                        // An error of 0 is success; every other value goes to the else branch
                        // further down.
                        if (status.optInt("error") == 0) {
                            String uid = status.optString("uid");
                            String nickname = status.optString("nickname");
                            String message = status.optString("msg");
                            String token = status.optString("login_token");
                            String expire_t1 = status.optString("expire_t1");
                            String sid = status.optString("session_id");
                            String expire_t2 = status.optString("expire_t2");
                            // optInt yields 0 when "isweak" is absent, so a reply without it is
                            // treated as a normal account; optDouble yields NaN when the limit is
                            // absent.
                            int isWeak = status.optInt("isweak");
                            double limit = status.optDouble("weak_pop_time_limit");
                            // user_state is sent as a string and parsed to int before it reaches
                            // VariableManager; the weak-account flag is cleared here and set again
                            // below from isweak.
                            if (status.has("user_state")) {
                                String user_state = (status.optString("user_state"));
                                int user_stat = Integer.parseInt(user_state);
                                VariableManager.getInstance().setUserStat(user_stat);
                                VariableManager.getInstance().setWeakAccount(false);
                            }
                            // The stored app_id, user_id and login_token are what logout_ later
                            // reads back; its precondition check depends on these writes.
                            PreferenceUtils.saveString(activity, "app_id", VariableManager.getInstance().getAppId());
                            PreferenceUtils.saveString(activity, "user_id", uid);
                            PreferenceUtils.saveString(activity, "nickname", nickname);
                            PreferenceUtils.saveString(activity, "login_token", token);
                            PreferenceUtils.saveString(activity, "token_expire_time", expire_t1);
                            PreferenceUtils.saveString(activity, "message", message);
                            // The entered username is kept as the email both in storage and in
                            // VariableManager; only this path records it.
                            PreferenceUtils.saveString(activity, "email", uname);

                            VariableManager.getInstance().setEmail(uname);

                            VariableManager.getInstance().setUserId(uid);
                            VariableManager.getInstance().setToken(token);
                            VariableManager.getInstance().setNickname(nickname);
                            VariableManager.getInstance().setSessionId(sid);
                            VariableManager.getInstance().setSessionExpireTime(expire_t2);

                            // The fourth argument is "false" on every login path except a
                            // first-time easy login, which passes "true" so the game can count it
                            // as a registration.
                            KNPlatformListener.PlatformCallback platformCallback = KNPlatformListener.getInstance().getPlatformCallback(KNPlatformListener.TYPE.LOGIN);
                            if (platformCallback != null) {
                                platformCallback.finishLogin(uid, nickname, sid, "false");
                            }
                            LYPlatformAnalytics.onUserLogin(activity, uid);
                            // The advertise manager is told of the login only in PRODUCTION server
                            // mode, so test-server logins are not reported.
                            if (KNPlatform.getInstance().getConfiguration().getServerMode() == KNInitConfiguration.KNPlatformServerMode.PRODUCTION) {
                                HashMap<String, Object> param_map = new HashMap<String, Object>();
                                param_map.put("userid", uid);
                                Kick9AdvertiseManager.getInstance().onLogin(param_map);
                            }

                            LYPlatformAnalytics.onEvent(activity, "login_by_kick9_account", null);

                            LYPlatformAnalytics.onEvent(activity, "enter_kick9", null);

                            // Weak accounts (isweak == 1) may get a bind prompt through Handler
                            // message 15, rate-limited by the stored bind_time and the server's
                            // weak_pop_time_limit in hours.
                            if (isWeak == 1) {
                                VariableManager.getInstance().setWeakAccount(true);
                                // bind_time is 0 until the first prompt, so the very first weak
                                // login always gets message 15.
                                Long bindTime = PreferenceUtils.loadLong(activity, "bind_time", 0L);
                                Long nowTime = System.currentTimeMillis();
                                //距上次强绑提示未超过限定小时数时,不再弹出强绑提示
                                if (bindTime != 0) {
                                    // Example: bind_time 90 minutes ago gives 5,400,000 ms,
                                    // divided by 3,600,000 that is 1.5 hours; with limit 2.0 the
                                    // prompt is skipped and 13 is sent instead.
                                    Long instance = nowTime - bindTime;
                                    // The divisor is milliseconds per hour, so hours is a
                                    // fractional hour count compared directly with the server
                                    // limit.
                                    float hours = (instance.longValue()) / (float) (1000 * 60 * 60);
                                    KLog.d(TAG, hours + "");
                                    KLog.d(TAG, limit + "");
                                    // If the limit was missing it is NaN, every comparison with
                                    // NaN is false, and the prompt is shown every time.
                                    if (hours <= limit) {
                                        if (handler != null) {
                                            handler.sendEmptyMessage(13);

                                        }
                                        return;
                                    }
                                }
                                // Message 15 carries the typed account and password in its Bundle
                                // so the Handler can prefill the binding screen.
                                Bundle bundle = new Bundle();
                                bundle.putString("account", uname);
                                bundle.putString("pwd", pwd);
                                Message msg = new Message();
                                msg.what = 15;
                                msg.setData(bundle);

                                if (handler != null) {
                                    handler.sendMessage(msg);
                                }

                                // bind_time is saved when the prompt is sent, so the next weak
                                // login within the limit only receives 13.
                                PreferenceUtils.saveLong(activity, "bind_time", nowTime);
                                return;
                            } else {
                                // Non-weak accounts clear the flag and send 13, the same code sent
                                // when a weak-account prompt is suppressed.
                                VariableManager.getInstance().setWeakAccount(false);
                                if (handler != null) {
                                    handler.sendEmptyMessage(13);
                                }
                            }


                        } else {
                            // Error 31 also deletes the weak account saved on the SD card before
                            // the error dialog is shown; other nonzero codes only show the dialog.
                            if (status.optInt("error") == 31) {
                                SdcardHelper.removeWeakAccount(activity);
                            }
                            // The server's msg text is passed to the dialog, or "" when it is
                            // empty.
                            CommonDialog.onErrorCode(activity, TextUtils.isEmpty(status.optString("msg")) ? "" : status.optString("msg"));
                            return;
                        }
                    } else {
                        // 如果http请求的json串中得不到status的error,msg字段,返回服务端错误
                        CommonDialog.onServerError(activity);
                    }

                } else {
                    // 如果http请求得不到status,返回服务端异常
                    CommonDialog.onServerError(activity);
                }
            }

        }, errorListener));
        mQueue.start();
    }

    /**
     * Shared by loginByToken and channelLogin; each call replaces it with a new dialog, and the
     * listeners dismiss whatever dialog the field holds when they run.
     */
    CustomProgressDialog loadingDialog;

    /**
     * Shows a one-button dialog on the root activity; pressing it calls loginByToken again with
     * the same token, uid and async flag, so retries repeat until a reply is handled.
     */
    private void retryLoginByToken(final String token, final String uid, final boolean isAsyncLogin) {
        String button = KNPlatformResource.getInstance().getString(KNPlatform.getInstance().getRootActivity(), "k9_common_dialog_retry_text");
        String text = KNPlatformResource.getInstance().getString(KNPlatform.getInstance().getRootActivity(), "k9_retry_by_network_error");
        // Only onFirst is overridden; the retry depends on the button passed as the first label.
        CommonDialog dialog = new CommonDialog(KNPlatform.getInstance().getRootActivity(), button, "", text, false) {

            @Override
            public void onFirst() {
                loginByToken(token, uid, isAsyncLogin);
            }

        };

        dialog.show();
    }

    /**
     * Logs in again with a saved uid and login token, with no Handler; progress is a dialog unless
     * isAsyncLogin. Network errors, replies without a status or a negative error lead to the retry
     * dialog; a positive error logs out.
     */
    public void loginByToken(final String token, final String uid, final boolean isAsyncLogin) {
        TokenLoginModel model = new TokenLoginModel();
        model.setBasicParams();

        model.setLoginToken(token);
        model.setUid(uid);

        // The root activity hosts every dialog here, since no activity is passed in.
        final Activity activity = KNPlatform.getInstance().getRootActivity();
        // Building and showing the dialog is posted to the UI thread so this method can be called
        // from any thread; the dismiss calls are posted the same way, so on the same looper the
        // show always runs first.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    // Async logins skip the dialog, and the listeners skip dismiss for the same
                    // flag, so loadingDialog is only touched when it was created here.
                    if (!isAsyncLogin) {
                        loadingDialog = new CustomProgressDialog(activity);
                        loadingDialog.setCancelable(false);
                        loadingDialog.setCanceledOnTouchOutside(false);
                        loadingDialog.show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // On network failure the dialog is dismissed and the retry dialog is offered; no stored
        // data changes.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                try {
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                if (!isAsyncLogin) {
                                    loadingDialog.dismiss();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The retry uses this method's original token and uid parameters.
                retryLoginByToken(token, uid, isAsyncLogin);

                error.printStackTrace();
            }
        };

        // Same per-request queue pattern as the other logins, built from the root activity's
        // application context.
        RequestQueue mQueue = Volley.getInstance().newRequestQueue(KNPlatform.getInstance().getRootActivity().getApplicationContext());
        mQueue.add(new JsonObjectRequest(Request.Method.GET, model.toUrl(), (JSONObject) null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The dialog is dismissed first, so it closes whether the reply leads to success,
                // logout or retry.
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            if (!isAsyncLogin) {
                                loadingDialog.dismiss();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                // Unlike loginByAccount, a malformed reply here triggers a retry rather than a
                // server-error dialog.
                if (response.has("status")) {
                    JSONObject status = response.optJSONObject("status");
                    if (status.has("error") && status.has("msg")) {
                        if (status.optInt("error") == 0) {
                            // These locals shadow the token and uid parameters only inside the
                            // success block; the retry branches below still see the original
                            // parameters.
                            String uid = status.optString("uid");
                            String nickname = status.optString("nickname");
                            String message = status.optString("msg");
                            String token = status.optString("login_token");
                            String expire_t1 = status.optString("expire_t1");
                            String sid = status.optString("session_id");
                            String expire_t2 = status.optString("expire_t2");
                            int isWeak = status.optInt("isweak");
                            double limit = status.optDouble("weak_pop_time_limit");
                            if (status.has("user_state")) {
                                String user_state = (status.optString("user_state"));
                                int user_stat = Integer.parseInt(user_state);
                                VariableManager.getInstance().setUserStat(user_stat);
                            }
                            PreferenceUtils.saveString(activity, "app_id", VariableManager.getInstance().getAppId());
                            PreferenceUtils.saveString(activity, "user_id", uid);
                            PreferenceUtils.saveString(activity, "nickname", nickname);
                            PreferenceUtils.saveString(activity, "login_token", token);
                            PreferenceUtils.saveString(activity, "token_expire_time", expire_t1);
                            PreferenceUtils.saveString(activity, "message", message);

                            VariableManager.getInstance().setUserId(uid);
                            VariableManager.getInstance().setToken(token);
                            VariableManager.getInstance().setNickname(nickname);
                            VariableManager.getInstance().setSessionId(sid);
                            VariableManager.getInstance().setSessionExpireTime(expire_t2);

                            KNPlatformListener.PlatformCallback platformCallback = KNPlatformListener.getInstance().getPlatformCallback(KNPlatformListener.TYPE.LOGIN);
                            if (null != platformCallback) {
                                platformCallback.finishLogin(uid, nickname, sid, "false");
                            }
                            LYPlatformAnalytics.onUserLogin(activity, uid);

                            if (KNPlatform.getInstance().getConfiguration().getServerMode() == KNInitConfiguration.KNPlatformServerMode.PRODUCTION) {
                                HashMap<String, Object> param_map = new HashMap<String, Object>();
                                param_map.put("userid", uid);
                                Kick9AdvertiseManager.getInstance().onLogin(param_map);
                            }

                            // A toast is shown after every token login, async or not.
                            UIUtils.showToast();

                            // The pid saved in preferences chooses which login analytics event is
                            // sent: Facebook, Twitter and Google Plus pids each have their own
                            // event and anything else counts as an own-account login.
                            String pid = PreferenceUtils.loadString(activity, "pid", "");
                            if (pid.equals(KNInitConfiguration.facebookPid)) {
                                LYPlatformAnalytics.onEvent(activity, "login_by_facebook", null);
                            } else if (pid.equals(KNInitConfiguration.twitterPid)) {
                                LYPlatformAnalytics.onEvent(activity, "login_by_twitter", null);
                            } else if (pid.equals(KNInitConfiguration.googlePlusPid)) {
                                LYPlatformAnalytics.onEvent(activity, "login_by_googleplus", null);
                            } else {
                                LYPlatformAnalytics.onEvent(activity, "login_by_kick9_account", null);
                            }
                            LYPlatformAnalytics.onEvent(activity, "enter_kick9", null);
                            // Only the flag is updated here; the bind prompt and bind_time logic
                            // exist only in loginByAccount.
                            if (isWeak == 1) {
                                VariableManager.getInstance().setWeakAccount(true);

                            } else {
                                VariableManager.getInstance().setWeakAccount(false);
                            }

                        } else if (status.optInt("error") >= 1) {
                            // Any positive error code triggers logout with a null Handler, which
                            // clears stored credentials, so a token the server rejects is not
                            // retried.
                            LoginController.getInstance().logout(activity, null);
                            return;
                        } else {
                            // Reaching here means a negative error code, which is treated like a
                            // network failure and offered for retry.
                            retryLoginByToken(token, uid, isAsyncLogin);
                        }
                    } else {
                        // 如果http请求的json串中得不到status的error,msg字段,重试
                        retryLoginByToken(token, uid, isAsyncLogin);
                    }

                } else {
                    // 如果http请求得不到status,重试
                    retryLoginByToken(token, uid, isAsyncLogin);
                }

            }

        }, errorListener));
        mQueue.start();
    }

    /**
     * Logs in anonymously: if a weak account saved on the SD card passes the length check it is
     * sent through loginByAccount, otherwise the server creates or returns a weak account and its
     * credentials come back to the caller in Handler message 10.
     */
    public void easyLogin(final Activity activity, final Handler handler, final boolean isAsyncLogin) {
        // The saved value has the form "name###password"; an empty string skips straight to the
        // anonymous request.
        String account = SdcardHelper.loadWeakAccount(activity);
        if (!TextUtils.isEmpty(account)) {
            // Example: "12345678###secret1" splits into "12345678" and "secret1".
            String[] acc = account.split("###");
            String uname = acc[0];
            String pwd = acc[1];
            // Only an 8-character name with a password of at least 6 characters is reused, so
            // "12345678###secret1" qualifies (8 and 7) while a 7-character name falls through to a
            // new easy login.
            if (uname.length() == 8 && pwd.length() >= 6) {

                // A saved account is reused only when a Handler is given; with a null Handler the
                // anonymous request below is sent instead.
                if (handler != null) {
                    loginByAccount(activity, handler, uname, pwd, isAsyncLogin);
                    return;
                }

            }
        }

        // The easy-login model gets only the basic params; no user identity is added.
        EasyLoginModel model = new EasyLoginModel();

        model.setBasicParams();


        // In sync mode 11 is sent now and 12 from either listener; async calls send neither.
        if (!isAsyncLogin) {
            handler.sendEmptyMessage(11);
        }
        // A network error only ends the progress message and prints the trace; no dialog or retry
        // is offered.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAsyncLogin) {
                    handler.sendEmptyMessage(12);
                }

                error.printStackTrace();
            }
        };

        // The full request URL is logged before sending.
        KLog.d("url-request", model.toUrl());
        RequestQueue mQueue = Volley.getInstance().newRequestQueue(KNPlatform
                .getInstance().getRootActivity().getApplicationContext());
        mQueue.add(new JsonObjectRequest(Request.Method.GET, model.toUrl(), (JSONObject) null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // 12 goes out before parsing, matching the 11 sent before the request.
                if (!isAsyncLogin) {
                    handler.sendEmptyMessage(12);
                }
                if (response.has("status")) {
                    JSONObject status = response.optJSONObject("status");
                    if (status.has("error") && status.has("msg")) {
                        if (status.optInt("error") == 0) {
                            String uid = status.optString("uid");
                            String nickname = status.optString("nickname");
                            String message = status.optString("msg");
                            String token = status.optString("login_token");
                            String expire_t1 = status.optString("expire_t1");
                            String sid = status.optString("session_id");
                            String expire_t2 = status.optString("expire_t2");
                            // isweak is read as a string here and compared with "1", where
                            // loginByAccount reads it with optInt.
                            String isWeak = status.optString("isweak");
                            // The server returns the weak account's own account name and password,
                            // which the sync path passes on and saves.
                            String pwd = status.optString("pwd");
                            String account = status.optString("account");
                            PreferenceUtils.saveString(activity, "app_id", VariableManager.getInstance().getAppId());
                            PreferenceUtils.saveString(activity, "user_id", uid);
                            PreferenceUtils.saveString(activity, "nickname", nickname);
                            PreferenceUtils.saveString(activity, "login_token", token);
                            PreferenceUtils.saveString(activity, "token_expire_time", expire_t1);
                            PreferenceUtils.saveString(activity, "message", message);

                            VariableManager.getInstance().setUserId(uid);
                            VariableManager.getInstance().setToken(token);
                            VariableManager.getInstance().setNickname(nickname);
                            VariableManager.getInstance().setSessionId(sid);
                            VariableManager.getInstance().setSessionExpireTime(expire_t2);

                            // Only the exact string "1" marks a weak account; a missing field
                            // yields "" and clears the flag.
                            if (isWeak.equals("1")) {
                                VariableManager.getInstance().setWeakAccount(true);
                            } else {
                                VariableManager.getInstance().setWeakAccount(false);
                            }

                            // Only the presence of "isnew" matters, not its value: without it this
                            // counts as a returning login, with it as a registration.
                            if (!status.has("isnew")) {//不是第一次登录
                                KLog.e("ltp-msg", "It is not new");

                                KNPlatformListener.PlatformCallback platformCallback = KNPlatformListener.getInstance
                                        ().getPlatformCallback(KNPlatformListener.TYPE.LOGIN);
                                if (platformCallback != null) {
                                    platformCallback.finishLogin(uid, nickname, sid, "false");
                                }
                                LYPlatformAnalytics.onUserLogin(activity, uid);

                                if (KNPlatform.getInstance().getConfiguration().getServerMode
                                        () == KNInitConfiguration.KNPlatformServerMode.PRODUCTION) {
                                    HashMap<String, Object> param_map = new HashMap<String,
                                            Object>();
                                    param_map.put("userid", uid);
                                    Kick9AdvertiseManager.getInstance().onLogin(param_map);
                                }

                                LYPlatformAnalytics.onEvent(activity, "enter_kick9", null);
                                LYPlatformAnalytics.onEvent(activity, "login_by_kick9_account", null);
                            } else {//第一次登录 统计为注册
                                KLog.e("ltp-msg", "It is new");

                                KNPlatformListener.PlatformCallback platformCallback = KNPlatformListener.getInstance
                                        ().getPlatformCallback(KNPlatformListener.TYPE.LOGIN);
                                if (platformCallback != null) {
                                    // "true" tells the callback this login created the account;
                                    // every other login path passes "false".
                                    platformCallback.finishLogin(uid, nickname, sid,
                                            "true");//是第一次登录的 统计为注册返回
                                }
                                // The registration path reports to register analytics and the
                                // advertise manager's onRegister, which also gets the nickname,
                                // instead of the login calls.
                                LYPlatformAnalytics.onUserRegister(activity, uid);
                                if (KNPlatform.getInstance().getConfiguration().getServerMode
                                        () == KNInitConfiguration.KNPlatformServerMode.PRODUCTION) {
                                    HashMap<String, Object> param_map = new HashMap<String,
                                            Object>();
                                    param_map.put("userid", uid);
                                    param_map.put("username", nickname);
                                    Kick9AdvertiseManager.getInstance().onRegister(param_map);
                                }
                                LYPlatformAnalytics.onEvent(activity, "enter_kick9", null);
                                LYPlatformAnalytics.onEvent(activity, "register_by_weak_account", null);
                            }
                            // A toast appears only for async logins; sync logins report through
                            // message 10 instead.
                            if (isAsyncLogin) {
                                UIUtils.showToast();
                            }

                            // Sync mode sends message 10 with the returned account and password,
                            // stores the password in preferences, and writes the pair to the SD
                            // card so a later easyLogin can reuse it.
                            if (!isAsyncLogin) {
                                Message msg = new Message();
                                msg.what = 10;
                                Bundle data = new Bundle();
                                data.putString("account", account);
                                data.putString("pwd", pwd);
                                msg.setData(data);
                                handler.sendMessage(msg);

                                PreferenceUtils.saveString(activity, "password", pwd);
                                // Both values must be non-empty, so a reply without credentials
                                // never overwrites the saved weak account with blanks.
                                if (!account.equals("") && !pwd.equals("")) {
                                    SdcardHelper.saveWeakAccount(activity, account, pwd);
                                }
                            }

                        } else if (status.optInt("error") >= 1 && status.optInt("error") < 20 || status.optInt("error") == 28) {
                            // Reached for errors 1 to 19 or exactly 28, since && binds tighter
                            // than ||. The saved weak account is deleted first, so the retry below
                            // sends a fresh anonymous request rather than reusing it.
                            SdcardHelper.removeWeakAccount(activity);
                            String button1 = KNPlatformResource.getInstance().getString(activity, "k9_common_dialog_cancel_text");
                            String button2 = KNPlatformResource.getInstance().getString(activity, "k9_common_dialog_retry_text");
                            String text = KNPlatformResource.getInstance().getString(activity, "k9_common_dialog_easylogin_failed_text");

                            // The first button dismisses the dialog; the second calls easyLogin
                            // again with the same Handler and async flag.
                            CommonDialog dialog = new CommonDialog(activity, button1, button2, text, true) {

                                @Override
                                public void onFirst() {
                                    dismiss();
                                }

                                @Override
                                public void onSecond() {
                                    easyLogin(activity, handler, isAsyncLogin);
                                }

                            };

                            dialog.show();

                            return;
                        } else {
                            // Other nonzero codes show the server's message only in sync mode;
                            // async logins fail without any dialog.
                            if (!isAsyncLogin) {
                                CommonDialog.onErrorCode(activity, TextUtils.isEmpty(status.optString("msg")) ? "" : status.optString("msg"));
                            }
                            return;
                        }
                    } else {
                        // 如果http请求的json串中得不到status的error,msg字段,返回服务端错误
                        CommonDialog.onServerError(activity);
                    }

                } else {
                    // 如果http请求得不到status,返回服务端异常
                    CommonDialog.onServerError(activity);
                }

            }

        }, errorListener));
        mQueue.start();
    }

    /**
     * Kick9渠道登录 带渠道pid参数 直接进入kick9
     */
    public void channelLogin(final Activity activity, HashMap<String, Object> params) {
        // Channel login sends the caller's parameter map on top of the basic params; a success
        // finishes the calling activity and shows a toast.
        ChannelRequestModel model = new ChannelRequestModel();
        model.setBasicParams();
        model.setParams(params);

        KLog.d(TAG, model.toUrl());

        // The dialog is always shown here, with no async option, and is created on the UI thread
        // like in loginByToken.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    loadingDialog = new CustomProgressDialog(activity);
                    loadingDialog.setCancelable(false);
                    loadingDialog.setCanceledOnTouchOutside(false);
                    loadingDialog.show();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // A network error only dismisses the dialog; no retry, error dialog or callback
                // follows.
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            loadingDialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                error.printStackTrace();
            }
        };

        RequestQueue mQueue = Volley.getInstance().newRequestQueue(KNPlatform
                .getInstance().getRootActivity().getApplicationContext());
        // The same per-request queue pattern as the other login methods.
        mQueue.add(new JsonObjectRequest(Request.Method.GET, model.toUrl(), (JSONObject) null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                // The dismiss is posted before parsing, so the dialog closes on every reply.
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            loadingDialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                if (response.has("status")) {
                    JSONObject status = response.optJSONObject("status");
                    if (status.has("error") && status.has("msg")) {
                        // The success branch matches the other logins: optional user_state,
                        // preferences, VariableManager, LOGIN callback with "false", and advertise
                        // reporting only in PRODUCTION.
                        if (status.optInt("error") == 0) {
                            String uid = status.optString("uid");
                            String nickname = status.optString("nickname");
                            String message = status.optString("msg");
                            String token = status.optString("login_token");
                            String expire_t1 = status.optString("expire_t1");
                            String sid = status.optString("session_id");
                            String expire_t2 = status.optString("expire_t2");
                            String isWeak = status.optString("isweak");

                            if (status.has("user_state")) {
                                String user_state = (status.optString("user_state"));
                                int user_stat = Integer.parseInt(user_state);
                                VariableManager.getInstance().setUserStat(user_stat);
                            }

                            PreferenceUtils.saveString(activity, "app_id", VariableManager.getInstance().getAppId());
                            PreferenceUtils.saveString(activity, "user_id", uid);
                            PreferenceUtils.saveString(activity, "nickname", nickname);
                            PreferenceUtils.saveString(activity, "login_token", token);
                            PreferenceUtils.saveString(activity, "token_expire_time", expire_t1);
                            PreferenceUtils.saveString(activity, "message", message);

                            VariableManager.getInstance().setUserId(uid);
                            VariableManager.getInstance().setToken(token);
                            VariableManager.getInstance().setNickname(nickname);
                            VariableManager.getInstance().setSessionId(sid);
                            VariableManager.getInstance().setSessionExpireTime(expire_t2);

                            if (isWeak.equals("1")) {
                                VariableManager.getInstance().setWeakAccount(true);
                            } else {
                                VariableManager.getInstance().setWeakAccount(false);
                            }

                            KNPlatformListener.PlatformCallback platformCallback = KNPlatformListener.getInstance
                                    ().getPlatformCallback(KNPlatformListener.TYPE.LOGIN);
                            if (platformCallback != null) {
                                platformCallback.finishLogin(uid, nickname, sid, "false");
                            }
                            LYPlatformAnalytics.onUserLogin(activity, uid);
                            if (KNPlatform.getInstance().getConfiguration().getServerMode() == KNInitConfiguration.KNPlatformServerMode.PRODUCTION) {
                                HashMap<String, Object> param_map = new HashMap<String, Object>();
                                param_map.put("userid", uid);
                                Kick9AdvertiseManager.getInstance().onLogin(param_map);
                            }

                            // The channel pid is sent as a parameter of the channel-login
                            // analytics event.
                            String pid = new Channel().getPid();

                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("pid", pid);
                            LYPlatformAnalytics.onEvent(activity, "enter_kick9", null);
                            LYPlatformAnalytics.onEvent(activity, "login_by_channel", map);


                            // The calling activity is finished before the toast is shown.
                            activity.finish();
                            UIUtils.showToast();

                        } else if (status.optInt("error") >= 1 && status.optInt("error") < 20) {
                            // Errors 1 to 19 trigger logout with a null Handler; other nonzero
                            // codes, including 20 and above, show the server message instead.
                            LoginController.getInstance().logout(activity, null);
                            return;
                        } else {
                            CommonDialog.onErrorCode(activity, TextUtils.isEmpty(status.optString("msg")) ? "" : status.optString("msg"));
                            return;
                        }
                    } else {
                        CommonDialog.onServerError(activity);
                    }
                } else {
                    CommonDialog.onServerError(activity);
                }
            }

        }, errorListener));
        mQueue.start();
    }


    /**
     * Starts true, so the session counts as failed until updateSessionId gets error 0; the public
     * getter and setter expose it to other code.
     */
    private boolean isSessionRequestFailed = true;

    public boolean isSessionRequestFailed() {
        return isSessionRequestFailed;
    }

    public void setSessionRequestFailed(boolean isSessionRequestFailed) {
        this.isSessionRequestFailed = isSessionRequestFailed;
    }

    /**
     * Reports the outcome of updateSessionId; onError covers both network failures and replies
     * without a usable error code.
     */
    public interface UpdateSessionIdListener {
        public void onComplete();

        public void onError();
    }

    /**
     * Renews the session id with the token and uid already in VariableManager, so a login must
     * have succeeded first; the listener may be null, as it is for timer-driven calls.
     */
    public void updateSessionId(final UpdateSessionIdListener listener) {
        SessionIdModel model = new SessionIdModel();
        model.setBasicParams();
        // Unlike the login handlers, the token and uid come from VariableManager memory, not from
        // preferences.
        model.setLoginToken(VariableManager.getInstance().getToken());
        model.setUid(VariableManager.getInstance().getUserId());

        final Activity activity = KNPlatform.getInstance().getRootActivity();
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                isSessionRequestFailed = true;
                if (null != listener) {
                    listener.onError();
                }
                error.printStackTrace();
            }
        };

        RequestQueue mQueue = Volley.getInstance().newRequestQueue(KNPlatform.getInstance().getRootActivity().getApplicationContext());
        mQueue.add(new JsonObjectRequest(Request.Method.GET, model.toUrl(), (JSONObject) null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // This reply puts "error" at the top level, not inside a "status" object as the
                // login replies do.
                if (response.has("error")) {
                    int error = response.optInt("error");
                    // Errors 1 to 19 show the server message and log out when the dialog callback
                    // runs; this branch neither updates the flag nor calls the listener.
                    if (error > 0 && error < 20) {
                        String msg = response.optString("msg");
                        CommonDialog.onErrorCodeWithCallback(activity, msg, new CommonDialog.CommonDialogCallback() {
                            @Override
                            public void callback() {
                                LoginController.getInstance().logout(activity, null);
                            }
                        }, false);
                    } else if (error == 0) {
                        // Only error 0 clears the failure flag; the new id and expiry replace the
                        // ones stored by the last login.
                        isSessionRequestFailed = false;
                        String sid = response.optString("session_id");
                        // The expiry key here is "expire_t", while the login replies use
                        // "expire_t2".
                        String expire_t2 = response.optString("expire_t");
                        VariableManager.getInstance().setSessionId(sid);
                        VariableManager.getInstance().setSessionExpireTime(expire_t2);
                        if (null != listener) {
                            listener.onComplete();
                        }
                    } else {
                        // Negative codes and codes of 20 or more count as failures, the same as a
                        // missing error field below.
                        isSessionRequestFailed = true;
                        if (null != listener) {
                            listener.onError();
                        }
                    }

                } else {
                    isSessionRequestFailed = true;
                    if (null != listener) {
                        listener.onError();
                    }
                }
            }

        }, errorListener));

        mQueue.start();
    }

    /**
     * Created non-daemon when the controller is built but nothing is scheduled on it until
     * scheduleSessionUpdate(false); cancel and clear can set it to null.
     */
    private Timer timer = new Timer(false);

    /**
     * true stops renewal and drops the Timer; false starts renewal, replacing any previous Timer,
     * so calling it twice never leaves two schedules running.
     */
    public void scheduleSessionUpdate(boolean isStop) {
        if (isStop) {
            if (timer != null) {
                // A cancelled Timer cannot take new tasks, so it is set to null and a new one is
                // built on the next start.
                timer.cancel();
                timer = null;
            }
        } else {

            // 45 * 60 * 1000 = 2,700,000 ms, so the first renewal runs 45 minutes after scheduling
            // and then every 45 minutes.
            long interval = 45 * 60 * 1000;
            if (timer != null) {
                // The old Timer is cancelled first so its pending task stops before the new Timer
                // takes over.
                timer.cancel();
            }
            timer = new Timer(false);
            // Fixed-rate scheduling keys each run to the original start, so late runs are followed
            // by quicker ones rather than drifting.
            timer.scheduleAtFixedRate(new TimerTask() {

                @Override
                public void run() {
                    // Runs on the Timer's own thread with a null listener, so the only visible
                    // results are the failure flag and the new session values.
                    LoginController.getInstance().updateSessionId(null);
                }
            }, interval, interval);
        }
    }

    /**
     * Stops session renewal the same way as scheduleSessionUpdate(true); a later
     * scheduleSessionUpdate(false) builds a new Timer.
     */
    public void clear() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

    }

    private ViewFlipper mFlipper;

}
