/*
 * Links a Facebook account to the platform user through one shared controller. login registers a
 * result callback and starts the Facebook read-permission login. On success, getProfileInfo
 * fetches the user's profile, fills a FacebookBindModel and passes it to submitUserInfo, which
 * sends it to the platform server. When the server answers with error 0, the controller saves the
 * returned user data, posts the raw profile through postFacebookUserInfo, and reports completion
 * to the listener and changeHandler. Each network step is bracketed by handler messages 11 and 12.
 * Failures go through onFacebookBindError, and in dashboard bind mode the activity is finished.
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
import com.ixnovio.platform.android.volley.RequestQueue;
import com.ixnovio.platform.android.volley.Response;
import com.ixnovio.platform.android.volley.VolleyError;
import com.ixnovio.platform.android.volley.toolbox.Volley;
import com.ixnovio.platform.api.share.Share;
import com.ixnovio.platform.api.sns.SNS;
import com.ixnovio.platform.dashboard.activity.KNPlatformDashboardActivity;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.PreferenceUtils;
import com.ixnovio.platform.helper.http.CustomVolleyRequest;
import com.ixnovio.platform.helper.http.MultipartRequest;
import com.ixnovio.platform.helper.ui.CommonDialog;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.login.infoupload.InfoUploadModel;
import com.ixnovio.platform.resource.KNPlatformResource;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * FacebookBindController
 * 
 * Binds a Facebook account to the current user.
 */
public class FacebookBindController {
	/**
	 * The one shared instance. Its fields persist between logins, and each login call overwrites
	 * context, handler and changeHandler.
	 */
	private static FacebookBindController facebook;
	private Activity context;
	private Handler handler;
	private final static String TAG = "FacebookBindController";
	private FacebookBindModel model;
	/**
	 * Recreated on each login. The Facebook SDK delivers the login result through it, so the host
	 * activity passes its activity results to this manager.
	 */
	private CallbackManager callbackManager;
	/**
	 * Set only by the four-argument login; it receives message 1 when a bind completes.
	 */
	private Handler changeHandler;

	private FacebookBindController() {
	}

	/**
	 * 取得 FacebookController Instance
	 * @return instance of Facebook
	 */
	public synchronized static FacebookBindController getInstance()	{
		// Because the method is synchronized, concurrent first calls still create a single
		// instance.
		if(facebook == null) {
			facebook = new FacebookBindController();
		}
		return facebook;
	}
	
	/**
	 * 取得  CallbackManager
	 * @return instance of mCallbackManager
	 */
	public CallbackManager getCallbackManager() {
		return callbackManager;
	}
	
	/**
	 * login with Facebook
	 * @param context
	 * @param handler
	 */
	public void login(Activity context, Handler handler) {
		this.handler = handler;
		this.context = context;
		// Cleared so that a plain login does not notify a changeHandler left over from an earlier
		// four-argument login.
		this.changeHandler = null;
		callbackManager = CallbackManager.Factory.create();

		LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {
				KLog.d(TAG, "onSuccess");
				getProfileInfo();
			}

			@Override
			public void onError(FacebookException e) {
				KLog.d(TAG, "onError");
				// Reports SDK failures as -1005 and cancellation as -1000. In dashboard bind mode,
				// either case also closes the activity.
				onFacebookBindError(-1005 ,e.getMessage());
				if(KNPlatformDashboardActivity.isBindSNS) {
					context.finish();
				}
			}

			@Override
			public void onCancel() {
				KLog.d(TAG, "onCancel");
				onFacebookBindError(-1000 ,"cancelled");
				if(KNPlatformDashboardActivity.isBindSNS) {
					context.finish();
				}
			}
		});

		// Requests the public profile, email and friends permissions; the outcome arrives at the
		// callback registered above.
		LoginManager.getInstance().logInWithReadPermissions(context, Arrays.asList("public_profile", "email", "user_friends"));
	}
	
	/**
	 * login with Facebook for a view that shows the bound state: the listener gets the result, and
	 * changeHandler gets message 1 once the account is bound.
	 */
	public void login(Activity context, Handler handler, Handler changeHandler, SNS.FacebookBindListener listener) {
		// Order matters here: the listener is set first, and login resets changeHandler to null,
		// so changeHandler must be assigned after login.
		SNS.getInstance().setFacebookBindCallback(listener);
		login(context, handler);
		this.changeHandler = changeHandler;
	}
	
	/**
	 * get Facebook Profile
	 */
	public void getProfileInfo() {
		AccessToken accessToken = AccessToken.getCurrentAccessToken();

		// With no current access token, nothing is sent and no callback fires.
		if (accessToken != null) {
			// Message 11 is sent before the profile request and message 12 when it completes,
			// whatever the outcome.
			handler.sendEmptyMessage(11);
			GraphRequest request = GraphRequest.newMeRequest(
					accessToken,
					new GraphRequest.GraphJSONObjectCallback() {
						@Override
						public void onCompleted(org.json.JSONObject object, GraphResponse response) {
							handler.sendEmptyMessage(12);
							if(object != null) {
								//Save detail to preference
								PreferenceUtils.saveString(context, "facebook_detail", object.toString());
								KLog.d(TAG, object.toString());
								
								//Handle User json
								String puid = object.optString("id");
								String nickname = object.optString("name");
								
								model = new FacebookBindModel();
								model.setBasicParams();
								// An empty id or name is replaced by the literal text "null".
								model.setPuid(TextUtils.isEmpty(puid) ? "null" : puid);
								model.setNickname(TextUtils.isEmpty(nickname) ? "null" : nickname);
								model.setUserInfo(response.toString());
								
								//set uid and token
								String uid = PreferenceUtils.loadString(context, "user_id", "");
								String token = PreferenceUtils.loadString(context, "login_token", "");
								model.setUid(uid);
								model.setToken(token);
								
								String avatarUrl = "http://graph.facebook.com/" + puid + "/picture";
								model.setAvatarUrl(avatarUrl);

								// "male" and "female" map to their values; anything else,
								// including a missing field (optString returns ""), maps to OTHER.
								String gender = object.optString("gender");
								if(gender.equals("male")){
									model.setGender(InfoUploadModel.GENDER.MALE);
								} else if(gender.equals("female")){
									model.setGender(InfoUploadModel.GENDER.FEMALE);
								} else {
									model.setGender(InfoUploadModel.GENDER.OTHER);
								}
								
								//submit user info
								submitUserInfo(context, model);
							} else {
								onFacebookBindError(-1 ,"User Null");
								if(KNPlatformDashboardActivity.isBindSNS) {
									context.finish();
								} else{
									try {
										new CommonDialog(context, KNPlatformResource.getInstance().getString(context, "k9_common_dialog_ok_text"), "", KNPlatformResource.getInstance().getString(context, "k9_facebook_failed_get_data"), false).show();
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						}
					});
			  
			GraphRequest.executeBatchAsync(request);
		}
	}
	
	/**
	 * submit user info
	 * @param activity
	 * @param model
	 */
	public void submitUserInfo(final Activity activity, FacebookBindModel model) {
		
		KLog.d(TAG, model.toUrl());
		
		// Every response and error path below sends message 12 to close this message 11.
		handler.sendEmptyMessage(11);
		
		Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
			public void onErrorResponse(VolleyError error) {
            	handler.sendEmptyMessage(12);
                error.printStackTrace();
                onFacebookBindError(-1 ,error.getMessage());
                if(KNPlatformDashboardActivity.isBindSNS) {
                	// Finishes the activity stored by login, which may differ from the activity
                	// passed to this method.
                	FacebookBindController.this.context.finish();
                } else{
    				CommonDialog.onRequsetError(activity);
                }
            }
        };

        // The body is empty; all fields travel in the URL built by model.toUrl().
        Map<String, String> params = new HashMap<String, String>();

		CustomVolleyRequest request = new CustomVolleyRequest(model.toUrl(), params, new Response.Listener<JSONObject>() {
			@Override
            public void onResponse(JSONObject response) {
				handler.sendEmptyMessage(12);
				KLog.d(TAG, response.toString());
				JSONObject obj = response;
				//如果有包含 status object
				if (obj.has( "status")) {
					JSONObject status = obj.optJSONObject("status");
					int error = status.optInt("error");
					// Status errors 1–19 show a toast and are reported as -3. Example: {"error":5}
					// takes this branch.
					if((error > 0) && (error < 20)) {
						//error
						String mStr = KNPlatformResource.getInstance().getString(activity, "k9_facebook_login_failed");
						Toast.makeText(activity, mStr, Toast.LENGTH_LONG).show();
						onFacebookBindError(-3 ,status.optString("msg"));
						if(KNPlatformDashboardActivity.isBindSNS) {
							context.finish();
						}
					} else if((status.has("error")) && (status.has("msg"))){
						com.ixnovio.platform.api.Error err = new com.ixnovio.platform.api.Error();
						err.setCode(error);
						err.setMessage(status.optString("msg"));
						if(status.optInt("error") == 0) {
							String uid = status.optString("uid");
							String nickname = Uri.decode(status.optString("nickname"));
							String msg = Uri.decode(status.optString("msg"));
							//save uid to Preference 
							PreferenceUtils.saveString(activity, "app_id", VariableManager.getInstance().getAppId());
							PreferenceUtils.saveString(activity, "user_id", uid);
							PreferenceUtils.saveString(activity, "nickname", nickname);
							PreferenceUtils.saveString(activity, "message", msg);
							PreferenceUtils.saveString(activity, "pid", KNInitConfiguration.facebookPid);
							VariableManager.getInstance().setUserId(uid);
							VariableManager.getInstance().setNickname(nickname);
							VariableManager.getInstance().setWeakAccount(false);
							
							String token = PreferenceUtils.loadString(activity, "login_token", "");
							
							//post userinfo to server
							FacebookPostModel postModel = new FacebookPostModel();
							postModel.setPuid(model.getPuid());
							postModel.setUid(uid);
							postModel.setBasicParams();
							postModel.setUserInfo(model.getUserInfo());
							postModel.setToken(token);
							// The post runs asynchronously, and completion below is reported
							// without waiting for it; failures of the post are only printed.
							postFacebookUserInfo(activity, postModel);
							
							//Bind complete
							onFacebookBindComplete();

							if(KNPlatformDashboardActivity.isBindSNS) {
								context.finish();
							}
						} else {
							//err code != 0
							onFacebookBindError(status.optInt("error") ,status.optString("msg"));
							if(KNPlatformDashboardActivity.isBindSNS) {
								context.finish();
							} else{
								//交由 dialog 處理
								CommonDialog.onErrorCode(activity, (TextUtils.isEmpty(status.optString("msg"))) ? "" : status.optString("msg"));
							}
						}
					} else {
						//error.
						onFacebookBindError(-1 ,status.optString("msg"));
						if(KNPlatformDashboardActivity.isBindSNS) {
							context.finish();
						} else{
							CommonDialog.onServerError(activity);
						}
					}
				}
            }
        }, 
        errorListener);
		// build Request Queue
        RequestQueue mQueue = Volley.getInstance().newRequestQueue(KNPlatform.getInstance().getRootActivity().getApplicationContext());
        // A new request queue is built and started for each call.
        mQueue.add(request);
	    mQueue.start();
	}
	
	/**
	 * post facebook userinfo
	 * @param activity
	 * @param model
	 */
	public void postFacebookUserInfo(final Activity activity, FacebookPostModel model) {
		KLog.d(TAG, model.toUrl());
		Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
			public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        };

        // The profile text is turned into bytes with the platform's default charset, then
        // Base64-encoded with the DEFAULT flag, which inserts line breaks before the result is
        // URI-encoded.
        byte[] buf = Base64.encode(model.getUserInfo().toString().getBytes(), Base64.DEFAULT);
	    String userinfo = Uri.encode(new String(buf), "UTF-8");
	    
	    HashMap<String, String> params = new HashMap<String, String>();
	    // Sent as the multipart field "userinfo"; the response is only logged.
	    params.put("userinfo", userinfo);

		MultipartRequest request = new MultipartRequest(model.toUrl(),
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						KLog.d(TAG, response.toString());
					}
				}, errorListener, null, params);

	    RequestQueue mQueue = Volley.getInstance().newRequestQueue(KNPlatform.getInstance().getRootActivity().getApplicationContext());
	    mQueue.add(request); 
	    mQueue.start();
	}
	
	private void onFacebookBindError(int errorCode, String errorMsg) {
		SNS.FacebookBindListener facebookBindListener = SNS.getInstance().getFacebookBindListener();
		// Logs out of Facebook and clears the stored profile only when a Facebook login is active,
		// so the next attempt starts fresh.
		if(Share.isFacebookLogined()){
			LoginManager.getInstance().logOut();
			PreferenceUtils.saveString(context, "facebook_detail", "");
		}
		// With no listener registered, the error is dropped after the logout step.
		if (facebookBindListener != null) {
			com.ixnovio.platform.api.Error error = new com.ixnovio.platform.api.Error();
			error.setCode(errorCode);
			error.setMessage(errorMsg);
			facebookBindListener.onFacebookBindError(error);
		}
		
	}

	private void onFacebookBindComplete() {
		SNS.FacebookBindListener facebookBindListener = SNS.getInstance().getFacebookBindListener();
		if (facebookBindListener != null) {
			String userProfile = "";
			// Passes the stored profile JSON, or an empty string when none was saved.
			if(!PreferenceUtils.loadString(context, "facebook_detail", "").equals("")){
				userProfile = PreferenceUtils.loadString(context, "facebook_detail", "");
			}
			facebookBindListener.onFacebookBindComplete(userProfile);
		}
		if (changeHandler != null) {
			// Only the four-argument login sets this handler, so a plain login sends nothing here.
			changeHandler.sendEmptyMessage(1);
		}
	}
}
