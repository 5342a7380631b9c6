/*
 * Links a Facebook account to the platform user already saved in preferences and reports back
 * through a FacebookShareBindCallback. login stores the activity, handler, needSubmit flag and
 * callback in the shared instance, then starts a read-permission login. On success, getProfileInfo
 * either calls share() at once when needSubmit is false, or fetches the Graph profile, builds a
 * FacebookBindModel with the saved user_id and login_token, and passes it to submitUserInfo. The
 * server call ends in share() on every outcome except a reply lacking "status", so callers get
 * share() after a bind and after most failures; error() comes only when the profile fetch returns
 * no user.
 */
package com.ixnovio.platform.login.facebook;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.ixnovio.platform.KNInitConfiguration;
import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.android.volley.Request.Method;
import com.ixnovio.platform.android.volley.RequestQueue;
import com.ixnovio.platform.android.volley.Response;
import com.ixnovio.platform.android.volley.VolleyError;
import com.ixnovio.platform.android.volley.toolbox.Volley;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.LYPlatformAnalytics;
import com.ixnovio.platform.helper.PreferenceUtils;
import com.ixnovio.platform.helper.http.CustomVolleyRequest;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.login.infoupload.InfoUploadModel;

import java.util.Arrays;

import org.json.JSONObject;

public class FacebookShareBindController {

	private static final String TAG = "FacebookShareBindController";

	private static FacebookShareBindController facebook;
	private FacebookBindModel model;

	private Activity context;
	private Handler handler;

	/**
	 * When false, a successful login goes straight to share() without reading the token or
	 * contacting any server.
	 */
	private boolean needSubmit;
	private CallbackManager callbackManager;

	private FacebookShareBindCallback shareBindCallback;

	private FacebookShareBindController() {

	}

	public static synchronized FacebookShareBindController getInstance() {
		if (facebook == null)
			facebook = new FacebookShareBindController();
		return facebook;
	}

	public CallbackManager getCallbackManager() {
		return callbackManager;
	}

	/**
	 * 发起登录
	 * 
	 * @param context
	 */
	public void login(final Activity context, Handler handler,
			boolean needSubmit, FacebookShareBindCallback cb) {
		this.context = context;
		this.handler = handler;
		this.needSubmit = needSubmit;
		this.shareBindCallback = cb;

		callbackManager = CallbackManager.Factory.create();

		// Login errors and cancellation are only logged; the caller's callback is not called for
		// them.
		LoginManager.getInstance().registerCallback(callbackManager,
				new FacebookCallback<LoginResult>() {
					@Override
					public void onSuccess(LoginResult loginResult) {
						KLog.d(TAG, "onSuccess");
						getProfileInfo();
					}

					@Override
					public void onError(FacebookException exception) {
						KLog.d(TAG, "onError " + exception.getMessage());
					}

					@Override
					public void onCancel() {
						KLog.d(TAG, "onCancel");
					}
				});

		LoginManager.getInstance().logInWithReadPermissions(
				context,
				Arrays.asList("public_profile", "email",
						"user_friends"));

	}

	/**
	 * 获得facebook用户信息
	 */
	public void getProfileInfo() {

		if (!needSubmit) {
			if (shareBindCallback != null) {
				shareBindCallback.share();
			}
			return;
		}

		// With no current token nothing happens, and the callback gets neither share() nor
		// error().
		final AccessToken accessToken = AccessToken.getCurrentAccessToken();
		if (accessToken != null) {
			// 显示等待
			handler.sendEmptyMessage(11);
			GraphRequest request = GraphRequest.newMeRequest(accessToken,
					new GraphRequest.GraphJSONObjectCallback() {
						@Override
						public void onCompleted(JSONObject user,
								GraphResponse response) {

							KLog.d(TAG, String.valueOf(user));
							// 取消显示
							handler.sendEmptyMessage(12);

							if (user != null) {
								String puid = user.optString("id");
								String nickname = user.optString("name");

								model = new FacebookBindModel();
								model.setBasicParams();
								model.setPuid(TextUtils.isEmpty(puid) ? "null"
										: puid);
								model.setNickname(TextUtils.isEmpty(nickname) ? "null"
										: nickname);
								// These are the credentials saved by an earlier platform login;
								// absent keys default to "" and are sent unchanged.
								String uid = PreferenceUtils.loadString(
										context, "user_id", "");
								String token = PreferenceUtils.loadString(
										context, "login_token", "");
								model.setUid(uid);
								model.setToken(token);

								String avatarUrl = "http://graph.facebook.com/"
										+ puid + "/picture";
								model.setAvatarUrl(avatarUrl);
								String gender = user.optString("gender");
								if (gender.equals("male"))
									model.setGender(InfoUploadModel.GENDER.MALE);
								else if (gender.equals("female"))
									model.setGender(InfoUploadModel.GENDER.FEMALE);
								else
									model.setGender(InfoUploadModel.GENDER.OTHER);

								submitUserInfo(context, model);// 向服务器提交
							} else {
								if (shareBindCallback != null) {
									// This is the only place error() is called, always with code
									// -1.
									shareBindCallback.error(-1,
											"Requset failed");
								}
							}
						}
					});

			GraphRequest.executeBatchAsync(request);
		}
	}

	/**
	 * 提交服务器
	 * 
	 * @param activity
	 * @param model
	 */
	public void submitUserInfo(final Activity activity,
			final FacebookBindModel model) {
		KLog.d(TAG, model.toUrl());

		handler.sendEmptyMessage(11);
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// The handler is checked here because this listener runs after the request
				// returns.
				if (handler != null) {
					handler.sendEmptyMessage(12);
				}
				error.printStackTrace();
				if (shareBindCallback != null) {
					shareBindCallback.share();
				}
			}
		};
		RequestQueue mQueue = Volley.getInstance().newRequestQueue(KNPlatform
				.getInstance().getRootActivity().getApplicationContext());

		// A GET request with no body parameters; everything the server receives comes from the URL
		// that toUrl builds.
		CustomVolleyRequest jsonObjRequest = new CustomVolleyRequest(
				Method.GET, model.toUrl(), null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						if (handler != null) {
							handler.sendEmptyMessage(12);
						}
						KLog.d(TAG, response.toString());
						final JSONObject obj = response;

						if (obj.has("status")) {
							JSONObject status = obj.optJSONObject("status");

							int error = status.optInt("error");
							// Codes 1 to 19 still end in share(), as do replies missing "error" or
							// "msg"; only error 0 changes stored data.
							if (error > 0 && error < 20) {
								if (shareBindCallback != null) {
									shareBindCallback.share();
								}
							} else {
								if (!status.has("error")
										|| !status.has("msg")) {
									if (shareBindCallback != null) {
										shareBindCallback.share();
									}
								} else {
									// On success, user_id, nickname, message, pid and app_id are
									// saved, but login_token is not, so the existing token stays
									// in use.
									if (error == 0) {
										String uid = status.optString("uid");
										String nickname = Uri
												.decode(status.optString("nickname"));
										String message = Uri
												.decode(status.optString("msg"));

										PreferenceUtils.saveString(activity,
												"app_id",
												VariableManager.getInstance()
														.getAppId());
										PreferenceUtils.saveString(activity,
												"user_id", uid);
										PreferenceUtils.saveString(activity,
												"nickname", nickname);
										PreferenceUtils.saveString(activity,
												"message", message);
										PreferenceUtils.saveString(activity,
												"pid",
												KNInitConfiguration.facebookPid);

										VariableManager.getInstance().setUserId(
												uid);
										VariableManager.getInstance().setNickname(nickname);
										
										// Marks the current account as no longer weak once the
										// bind succeeds.
										VariableManager.getInstance().setWeakAccount(false);
										
										if (shareBindCallback != null) {
											shareBindCallback.share();
										}

										LYPlatformAnalytics.onEvent(activity, "bind_by_facebook", null);

									} else if (error == 29) {
										if (shareBindCallback != null) {
											shareBindCallback.share();
										}
									} else {
										if (shareBindCallback != null) {
											shareBindCallback.share();
										}
									}
								}
							}
						}
					}
				}, errorListener);

		mQueue.add(jsonObjRequest);
		mQueue.start();
	}

	/**
	 * share() is called after a bind attempt reaches any server answer with a status, a network
	 * error, or immediately when no submit is needed; error() is called only when the Graph
	 * profile comes back empty.
	 */
	public interface FacebookShareBindCallback {
		public void share();

		public void error(int code, String msg);
	}
}
