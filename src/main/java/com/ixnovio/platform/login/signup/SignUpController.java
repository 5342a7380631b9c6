/*
 * Runs phone and email sign-up against the server using Volley GET requests, reporting progress to
 * the caller's Handler through message codes. Phone sign-up has two steps: phoneSignUp requests a
 * code and stores the activity, handler and number for resend, then phoneVerify completes it using
 * the same singleton phoneVerifyModel. phoneSignUp must therefore come first, because it is the
 * only place the verify model gets its phone. On success, both verification and email sign-up save
 * session data to preferences and VariableManager, set up InfoUploadController, notify the login
 * callback and log analytics events.
 */
package com.ixnovio.platform.login.signup;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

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
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.LYPlatformAnalytics;
import com.ixnovio.platform.helper.PreferenceUtils;
import com.ixnovio.platform.helper.ui.CommonDialog;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.login.infoupload.InfoUploadController;
import com.ixnovio.platform.login.infoupload.InfoUploadModel;
import com.ixnovio.platform.login.model.EmailSignUpModel;
import com.ixnovio.platform.login.model.PhoneSignUpModel;
import com.ixnovio.platform.login.model.PhoneVerifyModel;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * A singleton: both phone models are created and filled by setBasicParams once, at first
 * getInstance, and every later request reuses those device values.
 */
public class SignUpController {
	private static SignUpController instance;
	private static final String TAG = "SignUpController";
	private PhoneSignUpModel phoneSignUpModel = null;
	private PhoneVerifyModel phoneVerifyModel = null;
	private Handler handler;
	private Activity activity;
	/**
	 * Kept together with activity and handler so that resend() can repeat the last request.
	 */
	private String phoneNumber;
	
	private SignUpController() {
		phoneSignUpModel = new PhoneSignUpModel();
		phoneVerifyModel = new PhoneVerifyModel();
		phoneSignUpModel.setBasicParams();
		phoneVerifyModel.setBasicParams();
	}
	
	/**
	 * synchronized keeps two threads from each creating their own instance.
	 */
	public synchronized static SignUpController getInstance() {
		if (instance == null) {
			instance = new SignUpController();
		}
		
		return instance;
	}
	
	/**
	 * Needs an earlier phoneSignUp. After a successful phoneVerify, the stored handler is null, so
	 * this call throws a NullPointerException on handler.sendEmptyMessage.
	 */
	public void resend() {
		phoneSignUp(activity, handler, phoneNumber);
	}
	
	public void phoneSignUp(final Activity activity, final Handler handler, String phoneNumber) {
		this.activity = activity;
		this.handler = handler;
		this.phoneNumber = phoneNumber;
		phoneSignUpModel.setPhone(phoneNumber);
		// The verify model receives the phone here, because phoneVerify only sets the password and
		// code.
		phoneVerifyModel.setPhone(phoneNumber);
		KLog.i(TAG, phoneSignUpModel.toUrl());
		// Message 5 is sent before the request, and 6 is sent from both the success and the error
		// listener.
		handler.sendEmptyMessage(5);
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				handler.sendEmptyMessage(6);
				CommonDialog.onRequsetError(activity);
				error.printStackTrace();
			}
		};
		// Each call builds a new request queue on the root activity's application context and
		// starts it once the request has been added.
		RequestQueue mQueue = Volley.getInstance().newRequestQueue(KNPlatform.getInstance().getRootActivity().getApplicationContext());
		mQueue.add(new JsonObjectRequest(Request.Method.GET, phoneSignUpModel.toUrl(), (JSONObject) null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				handler.sendEmptyMessage(6);
				KLog.i(TAG, response.toString());
				JSONObject reply = response;
				if (reply.has("status")) {
					JSONObject status = reply.optJSONObject("status");
					if (status.has("error")) {
						// error 0 means success. The handler then gets what=1 with the server's
						// interval in arg1.
						if (status.optInt("error") == 0) {
							int interval = status.optInt("interval");
							Message msg = handler.obtainMessage(); 
							msg.what  = 1;
							msg.arg1 = interval;
							handler.sendMessage(msg);
						} else {
							// A missing or empty msg is shown as "".
							CommonDialog.onErrorCode(activity, TextUtils.isEmpty(status.optString("msg")) ? "" : status.optString("msg"));
						}
						// Returning here skips the server-error dialog. A reply without "status",
						// or without "error" inside it, falls through to that dialog.
						return;
					}
				} 
				
				CommonDialog.onServerError(activity);
			}
		}, errorListener));
		mQueue.start();
	}
	
	/**
	 * Does not save activity or handler, so resend() still uses the ones from phoneSignUp.
	 */
	public void phoneVerify(final Activity activity, final Handler handler, String password, String verifyCode) {
		phoneVerifyModel.setPassword(password);
		phoneVerifyModel.setVerifyCode(verifyCode);
		handler.sendEmptyMessage(11);
	
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				handler.sendEmptyMessage(12);
				CommonDialog.onRequsetError(activity);
				error.printStackTrace();
			}
		};
		RequestQueue mQueue = Volley.getInstance().newRequestQueue(KNPlatform.getInstance().getRootActivity().getApplicationContext());
		mQueue.add(new JsonObjectRequest(Request.Method.GET, phoneVerifyModel.toUrl(), (JSONObject) null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				handler.sendEmptyMessage(12);
				KLog.i(TAG, response.toString());
				JSONObject reply = response;
				if (reply.has("status")) {
					JSONObject status = reply.optJSONObject("status");
					// Both "error" and "msg" must be present, otherwise the server-error dialog is
					// shown.
					if (status.has("error") && status.has("msg")) {
						if (status.optInt("error") == 0) {
							String uid = status.optString("uid");
							String nickname = status.optString("nickname");
							String message = status.optString("msg");
							String token = status.optString("login_token");
							String expire_t1 = status.optString("expire_t1");
							String sid = status.optString("session_id");
							String expire_t2 = status.optString("expire_t2");
							if (status.has("user_state")) {
								// user_state is read with Integer.parseInt, so a non-numeric value
								// throws inside the listener before anything is stored.
								int user_stat = Integer.parseInt(status.optString("user_state"));
								VariableManager.getInstance().setUserStat(user_stat);
								VariableManager.getInstance().setWeakAccount(false);
							}
							//stored data to preference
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
							
							// On success the handler gets 12 twice, once at the top of onResponse
							// and once here, and then gets 6.
							handler.sendEmptyMessage(12);
							InfoUploadModel model = new InfoUploadModel();
							model.setNickname(nickname);
							model.setUserid(uid);
							// Starts the profile-upload model with the new id and nickname and
							// gender OTHER.
							model.setGender(InfoUploadModel.GENDER.OTHER);
							InfoUploadController.getInstance().setModel(model);
							
							handler.sendEmptyMessage(6);
								
							KNPlatformListener.PlatformCallback callback = KNPlatformListener.getInstance().getPlatformCallback(KNPlatformListener.TYPE.LOGIN);
							if (callback != null) {
								// Both sign-up flows pass "false" as the fourth argument.
								callback.finishLogin(uid, nickname, sid, "false");
							}
							LYPlatformAnalytics.onUserRegister(activity, uid);
							// The advertising register event is only sent when the server mode is
							// PRODUCTION.
							if (KNPlatform.getInstance().getConfiguration().getServerMode() == KNInitConfiguration.KNPlatformServerMode.PRODUCTION) {
								HashMap<String, Object> kv = new HashMap<String, Object>();
								kv.put("userid", uid);
								Kick9AdvertiseManager.getInstance().onRegister(kv);
							}
							LYPlatformAnalytics.onEvent(activity, "enter_kick9", null);
							LYPlatformAnalytics.onEvent(activity, "register_by_account", null);
							// Clears the stored activity and handler, so after this a resend()
							// call fails.
							SignUpController.this.activity = null;
							SignUpController.this.handler = null;
						} else {
							CommonDialog.onErrorCode(activity, TextUtils.isEmpty(status.optString("msg")) ? "" : status.optString("msg"));
						}
						return;
					}
				} 
				
				CommonDialog.onServerError(activity);
			}
		}, errorListener));
		mQueue.start();
	}
	
	/**
	 * Builds a new model on every call, unlike the phone flow, so each email request gets fresh
	 * device values. email is final because the listener uses it.
	 */
	public void emailSignUp(final Activity activity, final Handler handler, String password, final String email) {
		final EmailSignUpModel emailSignUpModel = new EmailSignUpModel();
		emailSignUpModel.setBasicParams();
		emailSignUpModel.setPassword(password);
		emailSignUpModel.setEmail(email);
		handler.sendEmptyMessage(11);
		KLog.d(TAG, emailSignUpModel.toUrl());
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				handler.sendEmptyMessage(12);
				CommonDialog.onRequsetError(activity);
				error.printStackTrace();
			}
		};
		RequestQueue mQueue = Volley.getInstance().newRequestQueue(KNPlatform.getInstance().getRootActivity().getApplicationContext());
		mQueue.add(new JsonObjectRequest(Request.Method.GET, emailSignUpModel.toUrl(), (JSONObject) null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				handler.sendEmptyMessage(12);
				KLog.i(TAG, response.toString());
				JSONObject reply = response;
				if (reply.has("status")) {
					JSONObject status = reply.optJSONObject("status");
					if (status.has("error") && status.has("msg")) {
						if (status.optInt("error") == 0) {
							// Message 16 is posted before any session data is stored.
							handler.obtainMessage(16).sendToTarget();
							String uid = status.optString("uid");
							String nickname = status.optString("nickname");
							String message = status.optString("msg");
							String token = status.optString("login_token");
							String expire_t1 = status.optString("expire_t1");
							String sid = status.optString("session_id");
							String expire_t2 = status.optString("expire_t2");
							if (status.has("user_state")) {
								int user_stat = Integer.parseInt(status.optString("user_state"));
								VariableManager.getInstance().setUserStat(user_stat);
								VariableManager.getInstance().setWeakAccount(false);
							}
							//stored data to preference
							PreferenceUtils.saveString(activity, "app_id", VariableManager.getInstance().getAppId());
							PreferenceUtils.saveString(activity, "user_id", uid);
							PreferenceUtils.saveString(activity, "nickname", nickname);
							PreferenceUtils.saveString(activity, "login_token", token);
							PreferenceUtils.saveString(activity, "token_expire_time", expire_t1);
							PreferenceUtils.saveString(activity, "message", message);
							// Unlike the phone flow, the email is also saved to preferences and to
							// VariableManager.
							PreferenceUtils.saveString(activity, "email", email);
							
							VariableManager.getInstance().setEmail(email);
							VariableManager.getInstance().setUserId(uid);
							VariableManager.getInstance().setToken(token);
							VariableManager.getInstance().setNickname(nickname);
							VariableManager.getInstance().setSessionId(sid);
							VariableManager.getInstance().setSessionExpireTime(expire_t2);
							
							InfoUploadModel model = new InfoUploadModel();
							model.setNickname(nickname);
							model.setUserid(uid);
							model.setGender(InfoUploadModel.GENDER.OTHER);
							InfoUploadController.getInstance().setModel(model);
							
							handler.sendEmptyMessage(6);
							
							KNPlatformListener.PlatformCallback callback = KNPlatformListener.getInstance().getPlatformCallback(KNPlatformListener.TYPE.LOGIN);
							if (callback != null) {
								callback.finishLogin(uid, nickname, sid, "false");
							}
							LYPlatformAnalytics.onUserRegister(activity, uid);
							if (KNPlatform.getInstance().getConfiguration().getServerMode() == KNInitConfiguration.KNPlatformServerMode.PRODUCTION) {
								HashMap<String, Object> kv = new HashMap<String, Object>();
								kv.put("userid", uid);
								Kick9AdvertiseManager.getInstance().onRegister(kv);
							}
							LYPlatformAnalytics.onEvent(activity, "enter_kick9", null);
							LYPlatformAnalytics.onEvent(activity, "register_by_account", null);
						} else {
							CommonDialog.onErrorCode(activity, TextUtils.isEmpty(status.optString("msg")) ? "" : status.optString("msg"));
						}
						return;
					}
				} 
				
				CommonDialog.onServerError(activity);
			}
		}, errorListener));
		mQueue.start();
	}
	
	
}
