/*
 * Drives a Facebook sign-in from start to finish. login registers a callback and asks for read
 * permissions. On success, getProfileInfo fetches the Graph profile, fills a FacebookModel and
 * passes it to submitUserInfo for the platform server, whose reply then leads to
 * postFacebookUserInfo uploading the raw profile. The single shared instance keeps the activity,
 * handler, callback manager and latest model between these asynchronous steps, so login has to run
 * first: getProfileInfo and submitUserInfo use the handler it stores. The handler gets 11 before
 * each server or Graph wait and 12 when it ends, then 13 after a login or 7 after a registration.
 */
package com.ixnovio.platform.login.facebook;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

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
import com.ixnovio.platform.KNPlatformListener;
import com.ixnovio.platform.advertise.Kick9AdvertiseManager;
import com.ixnovio.platform.android.volley.RequestQueue;
import com.ixnovio.platform.android.volley.Response;
import com.ixnovio.platform.android.volley.VolleyError;
import com.ixnovio.platform.android.volley.toolbox.Volley;
import com.ixnovio.platform.api.share.Share;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.LYPlatformAnalytics;
import com.ixnovio.platform.helper.PreferenceUtils;
import com.ixnovio.platform.helper.http.CustomVolleyRequest;
import com.ixnovio.platform.helper.http.MultipartRequest;
import com.ixnovio.platform.helper.ui.CommonDialog;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.login.infoupload.InfoUploadController;
import com.ixnovio.platform.login.infoupload.InfoUploadModel;
import com.ixnovio.platform.resource.KNPlatformResource;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Lazily created singleton; every login call overwrites its activity, handler and callback
 * manager, so a later login replaces the state an earlier one was still using.
 */
public class FacebookLoginController {

	private static final String TAG = "FacebookLoginController";

	private static FacebookLoginController facebook;
	/**
	 * Set only when a profile fetch returns a user, so getModel returns null until the first
	 * successful fetch.
	 */
	private FacebookModel model;

	private Activity context;

	private Handler handler;

	/**
	 * Replaced on every login; the registered callback fires only for activity results passed to
	 * the current manager, which callers reach through getCallbackManager.
	 */
	private CallbackManager callbackManager;

	private FacebookLoginController() {

	}

	public FacebookModel getModel() {
		return model;
	}

	/**
	 * Synchronized so that threads calling this for the first time at once still share one
	 * instance.
	 */
	public static synchronized FacebookLoginController getInstance() {
		if (facebook == null)
			facebook = new FacebookLoginController();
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
	public void login(final Activity context, Handler handler) {
		// Kept in fields because the asynchronous callbacks and the later submit steps read these
		// rather than their own parameters.
		this.handler = handler;
		this.context = context;

		callbackManager = CallbackManager.Factory.create();
		LoginManager.getInstance().registerCallback(callbackManager,
				new FacebookCallback<LoginResult>() {
					@Override
					public void onSuccess(LoginResult loginResult) {
						KLog.d(TAG, "onSuccess");
						getProfileInfo();
					}

					@Override
					public void onError(FacebookException exception) {
						// On error or cancel, a session left from an earlier sign-in is logged out
						// and the profile JSON that getProfileInfo caches under facebook_detail is
						// cleared; nothing is reported to the handler or the game.
						if (Share.isFacebookLogined()) {
							LoginManager.getInstance().logOut();
							PreferenceUtils.saveString(context,
									"facebook_detail", "");
						}
						KLog.d(TAG, "onError: " + exception.getMessage());
					}

					@Override
					public void onCancel() {
						if (Share.isFacebookLogined()) {
							KLog.d(TAG, "Share.isFacebookLogined()");
							LoginManager.getInstance().logOut();
							PreferenceUtils.saveString(context,
									"facebook_detail", "");
						}
						KLog.d(TAG, "onCancel");
					}
				});

		// The outcome of this request comes back through the callback registered above, whose
		// onSuccess starts the profile fetch.
		LoginManager.getInstance().logInWithReadPermissions(
				context,
				Arrays.asList("public_profile", "email",
						"user_friends"));
	}

	/**
	 * 获得facebook用户信息
	 */
	public void getProfileInfo() {
		// If no token is present the method does nothing: no handler message, no dialog, no
		// callback.
		final AccessToken accessToken = AccessToken.getCurrentAccessToken();
		if (accessToken != null) {
			KLog.d(TAG, accessToken.getUserId() + "," + accessToken.toString());
			// 显示等待
			handler.sendEmptyMessage(11);
			GraphRequest request = GraphRequest.newMeRequest(accessToken,
					new GraphRequest.GraphJSONObjectCallback() {
						@Override
						public void onCompleted(JSONObject user,
								GraphResponse response) {
							// 取消显示
							handler.sendEmptyMessage(12);
							if (user != null) {
								PreferenceUtils.saveString(context,
										"facebook_detail", user.toString());
								KLog.d(TAG, user.toString());
								// optString yields an empty string for a missing key, and the
								// model then gets the literal text "null"; the avatar URL below is
								// built from the raw id.
								String puid = user.optString("id");
								String nickname = user.optString("name");

								model = new FacebookModel();
								model.setBasicParams();
								model.setPuid(TextUtils.isEmpty(puid) ? "null"
										: puid);
								model.setNickname(TextUtils.isEmpty(nickname) ? "null"
										: nickname);
								// The whole Graph response text is kept, not just the user object;
								// postFacebookUserInfo later uploads this text.
								model.setUserInfo(response.toString());
								String avatarUrl = "http://graph.facebook.com/"
										+ puid + "/picture";
								model.setAvatarUrl(avatarUrl);
								String gender = user.optString("gender");
								// Only the exact strings "male" and "female" are matched; a
								// missing gender ("") or any other value becomes OTHER.
								if (gender.equals("male"))
									model.setGender(InfoUploadModel.GENDER.MALE);
								else if (gender.equals("female"))
									model.setGender(InfoUploadModel.GENDER.FEMALE);
								else
									model.setGender(InfoUploadModel.GENDER.OTHER);
								// InfoUploadController receives this same object, so the uid,
								// token and nickname set on it in the registration branch are
								// visible there too.
								InfoUploadController.getInstance().setModel(
										model);

								submitUserInfo(context, model);// 向服务器提交
							} else {
								// Any exception from building or showing the dialog is caught and
								// printed, so the Graph callback never throws.
								try {
									new CommonDialog(
											context,
											KNPlatformResource.getInstance()
													.getString(
															context,
															"k9_common_dialog_ok_text"),
											"",
											KNPlatformResource
													.getInstance()
													.getString(
															context,
															"k9_facebook_failed_get_data"),
											false).show();
								} catch (Exception e) {
									e.printStackTrace();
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
	public void submitUserInfo(final Activity activity, final FacebookModel model) {
		KLog.d(TAG, model.toUrl());

		// Both listeners below send 12 first, so the wait started here always ends once Volley
		// answers.
		handler.sendEmptyMessage(11);
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				handler.sendEmptyMessage(12);
				CommonDialog.onRequsetError(activity);
				error.printStackTrace();
			}
		};
		Map<String, String> params = new HashMap<String, String>();
		CustomVolleyRequest jsonObjRequest = new CustomVolleyRequest(
				model.toUrl(), params, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						handler.sendEmptyMessage(12);
						KLog.d(TAG, response.toString());
						final JSONObject obj = response;

						// A reply without "status" only ends the wait: no toast, dialog or
						// callback follows.
						if (obj.has("status")) {
							JSONObject status = obj.optJSONObject("status");

							int error = status.optInt("error");
							// Codes 1 to 19 show the login-failed toast; for example, error 5 ends
							// here. Since optInt gives 0 for a missing key, a status without
							// "error" falls to the else branch and then to the server-error
							// dialog.
							if (error > 0 && error < 20) {
								String text = KNPlatformResource.getInstance()
										.getString(activity,
												"k9_facebook_login_failed");
								Toast.makeText(activity, text,
										Toast.LENGTH_LONG).show();
							} else {
								// Both keys must be present; for example, {"error":0} with no
								// "msg" shows the server-error dialog.
								if (!status.has("error")
										|| !status.has("msg")) {
									CommonDialog.onServerError(activity);
								} else {
									// Zero is success. Any other code that reached here, such as
									// 25 or a negative value, shows the server's msg through
									// onErrorCode.
									if (status.optInt("error") == 0) {
										String uid = status.optString("uid");
										String nickname = Uri
												.decode(status.optString("nickname"));
										String message = Uri
												.decode(status.optString("msg"));
										String token = status
												.optString("login_token");
										String expire_t1 = status
												.optString("expire_t1");
										String sid = status
												.optString("session_id");
										String expire_t2 = status
												.optString("expire_t2");
										if (status.has("user_state")) {
											// user_state is read as text and passed to
											// Integer.parseInt, so the server has to send it as
											// integer text.
											int user_stat = Integer.parseInt(status
													.optString("user_state"));
											VariableManager.getInstance()
													.setUserStat(user_stat);
										}

										// Login data is written to preferences here; the session
										// id and expire_t2 are kept only in VariableManager.
										PreferenceUtils.saveString(activity,
												"app_id",
												VariableManager.getInstance()
														.getAppId());
										PreferenceUtils.saveString(activity,
												"user_id", uid);
										PreferenceUtils.saveString(activity,
												"nickname", nickname);
										PreferenceUtils.saveString(activity,
												"login_token", token);
										PreferenceUtils.saveString(activity,
												"token_expire_time", expire_t1);
										PreferenceUtils.saveString(activity,
												"message", message);
										PreferenceUtils.saveString(activity,
												"pid",
												KNInitConfiguration.facebookPid);

										VariableManager.getInstance().setUserId(uid);
										VariableManager.getInstance().setToken(token);
										VariableManager.getInstance().setNickname(nickname);
										VariableManager.getInstance().setSessionId(sid);
										VariableManager.getInstance().setSessionExpireTime(expire_t2);
										
										// Any "isnew" key, whatever its value, selects the
										// registration branch; without it the user is treated as
										// returning.
										if (!status.has("isnew")) { 
											// 登录 老用户
											KNPlatformListener.PlatformCallback callback = KNPlatformListener
													.getInstance()
													.getPlatformCallback(
															KNPlatformListener.TYPE.LOGIN);
											if (callback != null) {
												// The last argument tells the game's login callback
												// whether the account is new: "false" here, "true"
												// in the registration branch.
												callback.finishLogin(uid,
														nickname,
														sid, "false");
											}

											LYPlatformAnalytics.onUserLogin(
													activity, uid);
											// The advertise manager is told about the login only
											// in PRODUCTION server mode.
											if (KNPlatform
													.getInstance()
													.getConfiguration()
													.getServerMode() == KNInitConfiguration.KNPlatformServerMode.PRODUCTION) {
												HashMap<String, Object> params = new HashMap<String, Object>();
												params.put("userid",
														uid);
												Kick9AdvertiseManager
														.getInstance()
														.onLogin(params);
											}
											LYPlatformAnalytics.onEvent(
													activity, "enter_kick9",
													null);
											LYPlatformAnalytics
													.onEvent(activity,
															"login_by_facebook",
															null);

											// 13 tells the handler a returning user logged in; the
											// registration branch sends 7 instead.
											handler.sendEmptyMessage(13);

											// Uploads the stored Graph response under the platform
											// uid and token; the result is only logged.
											FacebookPostModel postModel = new FacebookPostModel();
											postModel.setPuid(model.getPuid());
											postModel.setUid(uid);
											postModel.setBasicParams();
											postModel.setUserInfo(model.getUserInfo());
											postModel.setToken(token);
											postFacebookUserInfo(postModel);
										} else {
											// 注册，新用户
											model.setUserid(uid);
											model.setToken(token);
											model.setNickname(nickname);

											KNPlatformListener.PlatformCallback callback = KNPlatformListener
													.getInstance()
													.getPlatformCallback(
															KNPlatformListener.TYPE.LOGIN);
											if (callback != null) {
												callback.finishLogin(uid,
														nickname,
														sid, "true");
											}
											LYPlatformAnalytics.onUserRegister(
													activity, uid);

											if (KNPlatform
													.getInstance()
													.getConfiguration()
													.getServerMode() == KNInitConfiguration.KNPlatformServerMode.PRODUCTION) {
												HashMap<String, Object> params = new HashMap<String, Object>();
												params.put("userid",
														uid);
												params.put("username",
														nickname);
												Kick9AdvertiseManager
														.getInstance()
														.onRegister(params);
											}
											LYPlatformAnalytics.onEvent(
													activity, "enter_kick9",
													null);
											LYPlatformAnalytics
													.onEvent(activity,
															"register_by_facebook",
															null);

											handler.sendEmptyMessage(7);

											FacebookPostModel postModel = new FacebookPostModel();
											postModel.setPuid(model.getPuid());
											postModel.setBasicParams();
											postModel.setUserInfo(model.getUserInfo());
											postModel.setUid(uid);
											postModel.setToken(token);
											postFacebookUserInfo(postModel);
										}
									} else {
										CommonDialog
												.onErrorCode(
														activity,
														TextUtils
																.isEmpty(status
																		.optString("msg")) ? ""
																: status.optString("msg"));
									}
								}
							}
						}

					}
				}, errorListener);

		// Each call builds a new queue from the root activity's application context and starts it
		// to dispatch this one request.
		RequestQueue mQueue = Volley.getInstance().newRequestQueue(KNPlatform
				.getInstance().getRootActivity().getApplicationContext());
		mQueue.add(jsonObjRequest);
		mQueue.start();
	}

	/**
	 * 提交facebook info
	 * 
	 * @param model
	 */
	public void postFacebookUserInfo(final FacebookPostModel model) {
		KLog.d(TAG, model.toUrl());

		// Failures are only printed; this upload sends no handler messages and tells neither the
		// user nor the game.
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
			}
		};
		// The profile text is Base64-encoded with DEFAULT flags and then passed through
		// Uri.encode, so '+', '/', '=' and the line breaks Base64 adds are percent-escaped before
		// going out as the userinfo part.
		byte[] buf = Base64.encode(model.getUserInfo().toString()
				.getBytes(), Base64.DEFAULT);
		String userinfo = Uri.encode(new String(buf), "UTF-8");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userinfo", userinfo.toString());
		MultipartRequest jsonObjRequest = new MultipartRequest(model.toUrl(),
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						KLog.d(TAG, response.toString());
					}
				}, errorListener, null, params);

		RequestQueue mQueue = Volley.getInstance().newRequestQueue(KNPlatform
				.getInstance().getRootActivity().getApplicationContext());
		mQueue.add(jsonObjRequest);
		mQueue.start();
	}

}
