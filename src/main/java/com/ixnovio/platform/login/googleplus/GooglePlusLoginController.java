/*
 * Runs a Google+ sign-in through a GoogleApiClient, turns the signed-in person's profile into a
 * GooglePlusModel and sends it to the server in a GET request. The reply's account data is stored
 * in preferences and VariableManager. A single shared instance holds the client, the sign-in flags
 * and the handler. createGoogleClient must run before signIn, and the login activity must forward
 * its connection callbacks and activity results to the matching methods here. A failed connection
 * after a tap opens Google's resolution screen, and its result reconnects until onConnected reads
 * the profile. Progress is reported as empty messages on the handler given to signIn.
 */
package com.ixnovio.platform.login.googleplus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.ixnovio.platform.KNInitConfiguration;
import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.KNPlatformListener;
import com.ixnovio.platform.advertise.Kick9AdvertiseManager;
import com.ixnovio.platform.android.volley.RequestQueue;
import com.ixnovio.platform.android.volley.Response;
import com.ixnovio.platform.android.volley.VolleyError;
import com.ixnovio.platform.android.volley.toolbox.JsonObjectRequest;
import com.ixnovio.platform.android.volley.toolbox.Volley;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.LYPlatformAnalytics;
import com.ixnovio.platform.helper.PreferenceUtils;
import com.ixnovio.platform.helper.ui.CommonDialog;
import com.ixnovio.platform.login.KNPlatformLoginActivity;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.login.infoupload.InfoUploadController;
import com.ixnovio.platform.login.infoupload.InfoUploadModel;
import com.ixnovio.platform.resource.KNPlatformResource;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePlusLoginController {

	private static final String TAG = "GooglePlusLoginController";

	/**
	 * Passed to startIntentSenderForResult and matched in onActivityResult, so the login activity
	 * must forward results with this code unchanged.
	 */
	public static final int REQUEST_CODE_RESOLVE_ERR = 998; 

	/**
	 * Created lazily; getInstance is synchronized so two threads cannot create two instances.
	 */
	private static GooglePlusLoginController googlePlus;

	/**
	 * Null until onConnected has read a profile; replaced on every successful read.
	 */
	private GooglePlusModel model;

	private GoogleApiClient mGoogleApiClient;
	/**
	 * True while the resolution screen is open; onConnectionFailed ignores failures during that
	 * time.
	 */
	private boolean mIntentInProgress;
	/**
	 * True from a sign-in tap until connection, cancel or an unresolvable failure; failures are
	 * only resolved while it is set.
	 */
	private boolean mSignInClicked;
	/**
	 * Last failure seen by onConnectionFailed, read by resolveSignInErrors.
	 */
	private ConnectionResult mConnectionResult;

	private Context context;
	/**
	 * Set by signIn; submitUserInfo and its listeners use it without a null check, so signIn must
	 * have run first.
	 */
	private Handler handler;

	public GooglePlusModel getModel() {
		return model;
	}

	public static synchronized GooglePlusLoginController getInstance() {
		if (googlePlus == null) {
			googlePlus = new GooglePlusLoginController();
		}
		return googlePlus;
	}

	private GooglePlusLoginController() {

	}

	/**
	 * Google plus client
	 * 
	 * @param context
	 */
	public void createGoogleClient(KNPlatformLoginActivity context) {
		// The activity itself is registered as both callback listeners, so it has to pass those
		// calls on to this controller.
		mGoogleApiClient = new GoogleApiClient.Builder(context)
				.addConnectionCallbacks(context)
				.addOnConnectionFailedListener(context)
				.addApi(Plus.API)
				.addScope(Plus.SCOPE_PLUS_LOGIN)
				.addScope(Plus.SCOPE_PLUS_PROFILE)
				.build();
		KLog.d(TAG,"111");
	}

	public void signIn(final KNPlatformLoginActivity context, final Handler handler) {

		this.context = context;
		this.handler = handler;

		KLog.d(TAG,"222");
		// Repeat taps are ignored while a sign-in is pending; the flag is cleared again in
		// onConnected, when the resolution screen is cancelled, or when a failure has no resolution.
		if (!mSignInClicked) {

			// If Play Services is unavailable, the platform's error dialog is shown when one
			// exists and no connection is attempted.
			int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
			if (result != ConnectionResult.SUCCESS) {
				android.app.Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(result, context, 0);
				if (errorDialog != null) {
					errorDialog.show();
				}
			} else {

				KLog.d(TAG,result+"");
				// connect is asynchronous, so isConnected is normally false right after it; the
				// flag is then set and the outcome arrives later through onConnected or
				// onConnectionFailed.
				mGoogleApiClient.connect();
				if (!mGoogleApiClient.isConnected()) {
					KLog.d(TAG,"not connected");
					mSignInClicked = true;
				}
				else{
					onConnected(context, null);
					PreferenceUtils.saveString(context, "is_googleplus_logined", "true");
				}
			}

		}

	}


	/**
	 * Requires mConnectionResult to be non-null; onConnectionFailed sets it just before calling
	 * here.
	 */
	private void resolveSignInErrors(KNPlatformLoginActivity context) {
		// Failures without a resolution start no screen and clear mSignInClicked so sign-in can be retried.
		if(mConnectionResult.hasResolution()){
			try {
				// Set before the screen starts so a failure reported meanwhile is not resolved a
				// second time.
				mIntentInProgress = true;
				context.startIntentSenderForResult(
						mConnectionResult.getResolution().getIntentSender(),
						REQUEST_CODE_RESOLVE_ERR, null, 0, 0, 0);
			} catch (IntentSender.SendIntentException e) {
				e.printStackTrace();
				mIntentInProgress = false;
				// If the resolution intent cannot be sent, a fresh connect is tried, which leads
				// back to onConnectionFailed.
				mGoogleApiClient.connect();
			}
		} else {
			mSignInClicked = false;
		}
	}

	/**
	 * Result of the sign-in resolution activity
	 * 
	 * @param req
	 * @param res
	 * @param in
	 */
	public void onActivityResult(int req, int res, Intent in) {
		KLog.d(TAG,req+"=="+res);
		if (req == REQUEST_CODE_RESOLVE_ERR) {
			// A cancelled resolution clears the tap flag so the next failure is only stored, not
			// resolved; either way the client reconnects unless already connecting.
			if (res != Activity.RESULT_OK) {
				mSignInClicked = false;
			}
			mIntentInProgress = false;
			if (!mGoogleApiClient.isConnecting()) {
				mGoogleApiClient.connect();
			}
		} else if (req == REQUEST_CODE_RESOLVE_ERR) {
			mSignInClicked = false;
			if (!mGoogleApiClient.isConnecting()) {
				mGoogleApiClient.connect();
			}
		}
	}

	/**
	 * Connect error
	 * 
	 * @param result
	 */
	public void onConnectionFailed(KNPlatformLoginActivity context, ConnectionResult result) {
		KLog.d(TAG,"connect failed"+result.toString());
		// While the resolution screen is open, failures are dropped without being stored.
		if (!mIntentInProgress) {

			mConnectionResult = result;

			// Failures before any tap are only stored, so a later tap reaches resolveSignInErrors
			// through the next failure.
			if (mSignInClicked) {
				KLog.d(TAG,"resolve sign in errors");
				resolveSignInErrors(context);
			}
		}
	}



	/**
	 * Connect success
	 * 
	 * @param connectionHint
	 */
	public void onConnected(final KNPlatformLoginActivity context, Bundle connectionHint) {

		// Message 11 is sent here and message 12 in both branches below; submitUserInfo sends 11
		// again and 12 on its reply.
		mSignInClicked = false;
		KLog.d(TAG,"333");
		if(handler != null){
			handler.sendEmptyMessage(11);
		}

		if (Plus.PeopleApi.getCurrentPerson(mGoogleApiClient) != null) {

			Person currentPerson = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);

			//save google plus detail
			{
				// A JSONException is ignored, so whatever fields were added before it are still
				// saved.
				JSONObject detail = new JSONObject();
				try {
					detail.put("id", currentPerson.getId());
					detail.put("name", currentPerson.getName());
					detail.put("cover", currentPerson.getCover());
					detail.put("gender", currentPerson.getGender());
					detail.put("birthday", currentPerson.getBirthday());


				} catch (JSONException e) {
					//ignore
				}
				PreferenceUtils.saveString(context, "googleplus_detail", detail.toString());
			}


			String puid;
			String nickname;
			// An empty id becomes "0". Nickname falls back from display name to nickname to "0":
			// an empty display name with nickname "Sam" gives "Sam", and both empty gives "0".
			if(TextUtils.isEmpty(currentPerson.getId())){
				puid = "0";
			}else{
				puid = currentPerson.getId();
			}
			if(!TextUtils.isEmpty(currentPerson.getDisplayName())){
				nickname = currentPerson.getDisplayName();
			}else if(TextUtils.isEmpty(currentPerson.getNickname())){
				nickname = "0";
			}else {
				nickname = currentPerson.getNickname();
			}


			model = new GooglePlusModel();
			model.setBasicParams();
			model.setPuid(puid);
			model.setNickname(nickname);
			KLog.i(TAG, "Google plus user info:" + puid + " == " + nickname);

			// "0" stands in for a missing avatar URL.
			if (currentPerson.getImage().hasUrl()) {
				model.setAvatarUrl(currentPerson.getImage().getUrl());
			}else{
				model.setAvatarUrl("0");
			}
			int gender = currentPerson.getGender();
			// Any gender value other than male or female maps to OTHER.
			switch (gender) {
			case Person.Gender.MALE:
				model.setGender(InfoUploadModel.GENDER.MALE);
				break;
				case Person.Gender.FEMALE:
					model.setGender(InfoUploadModel.GENDER.FEMALE);
					break;
					case Person.Gender.OTHER:
						model.setGender(InfoUploadModel.GENDER.OTHER);
						break;
						default:
							model.setGender(InfoUploadModel.GENDER.OTHER);
							break;
			}
			if(handler != null){
				handler.sendEmptyMessage(12);
			}
			submitUserInfo(context,model);

		} else {
			if(handler != null){
				handler.sendEmptyMessage(12);
			}
			// Exceptions from building or showing the dialog are printed and not passed on to the
			// caller.
			try {
				new CommonDialog(
						context,
						KNPlatformResource.getInstance().getString(context, "k9_common_dialog_ok_text"),
						"",
						KNPlatformResource.getInstance().getString(context, "k9_google_plus_failed_get_data"),
						false
						).show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Message 12 is sent and the client reconnects at once, with no limit on retries.
	 */
	public void onConnectionSuspended(int cause) {
		if(handler != null){
			handler.sendEmptyMessage(12);
		}
		KLog.d(TAG,"Google plus connection suspended");
		mGoogleApiClient.connect();
	}

	/**
	 * Does nothing if the client was never created or is not connected.
	 */
	public void onDestroy(){
		if(mGoogleApiClient != null && mGoogleApiClient.isConnected()){
			mGoogleApiClient.disconnect();
		}
	}




	/**
	 * Sends message 11, issues a GET to model.toUrl() and handles the reply through the two
	 * listeners below.
	 */
	public void submitUserInfo(final Activity activity, final GooglePlusModel model) {

		KLog.d(TAG, model.toUrl());
		handler.sendEmptyMessage(11);
		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				handler.sendEmptyMessage(12);
				CommonDialog.onRequsetError(activity);
				error.printStackTrace();
			}
		};

		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject obj) {
				handler.sendEmptyMessage(12);
				// the response body carries the login token and session id, so it is not logged
				KLog.d(TAG, "login response received");
				if (obj.has("status")) {
					JSONObject status = obj.optJSONObject("status");
					// Error codes 1 to 19 show a login-failed toast. Other codes go on only if
					// "error" and "msg" are both present. A missing "error" reads as 0 but then
					// fails that check and shows the server-error dialog. Error 25 with msg "x"
					// calls onErrorCode with "x". A reply with no "status" only sends message 12.
					int errorCode = status.optInt("error");
					if (errorCode > 0 && errorCode < 20) {
						// login failed
						String message = KNPlatformResource.getInstance().getString(activity, "k9_google_plus_login_failed");
						Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
					} else {
						if (status.has("error") && status.has("msg")) {
							if (status.optInt("error") == 0) {
								// login success
								String uid = status.optString("uid");
								String nickname = status.optString("nickname");
								String message = status.optString("msg");
								String token = status.optString("login_token");
								String expireTime1 = status.optString("expire_t1");
								String sessionId = status.optString("session_id");
								String expireTime2 = status.optString("expire_t2");

								if(status.has("user_state")){
									String userStatStr = status.optString("user_state");
									// user_state is parsed as an integer.
									int userStat = Integer.parseInt(userStatStr);
									VariableManager.getInstance().setUserStat(userStat);
								}

								// The session id and second expiry time are kept only in
								// VariableManager, not in preferences.
								PreferenceUtils.saveString(activity, "app_id", VariableManager.getInstance().getAppId());
								PreferenceUtils.saveString(activity, "user_id", uid);
								PreferenceUtils.saveString(activity, "nickname", nickname);
								PreferenceUtils.saveString(activity, "login_token", token);
								PreferenceUtils.saveString(activity, "token_expire_time", expireTime1);
								PreferenceUtils.saveString(activity, "message", message);
								PreferenceUtils.saveString(activity, "pid", KNInitConfiguration.googlePlusPid);
								VariableManager.getInstance().setUserId(uid);
								VariableManager.getInstance().setToken(token);
								VariableManager.getInstance().setNickname(nickname);
								VariableManager.getInstance().setSessionId(sessionId);
								VariableManager.getInstance().setSessionExpireTime(expireTime2);

								// If "isnew" is absent, the account is treated as existing and
								// ends with message 13. If "isnew" is present, whatever its value,
								// the account is treated as new: the model is passed to
								// InfoUploadController and message 7 is sent.
								if (!status.has("isnew")) {
									/**
									 * Login
									 */
									KNPlatformListener.PlatformCallback callback = KNPlatformListener.getInstance()
											.getPlatformCallback(KNPlatformListener.TYPE.LOGIN);
									if (callback != null) {
										callback.finishLogin(uid, nickname, sessionId, "false");
									}
									LYPlatformAnalytics.onUserLogin(activity, uid);
									// Advertising events are reported only in production server
									// mode.
									if(KNPlatform.getInstance().getConfiguration().getServerMode() == KNInitConfiguration.KNPlatformServerMode.PRODUCTION){
										HashMap<String, Object> extras = new HashMap<String, Object>();
											extras.put("userid", uid);
										Kick9AdvertiseManager.getInstance().onLogin(extras);
									}
									LYPlatformAnalytics.onEvent(activity, "enter_kick9", null);
									LYPlatformAnalytics.onEvent(activity, "login_by_googleplus", null);
									handler.sendEmptyMessage(13);
								} else {
									/**
									 * Upload info
									 */
									model.setUserid(uid);
									model.setToken(token);
									model.setNickname(nickname);
									InfoUploadController.getInstance().setModel(model);
									KNPlatformListener.PlatformCallback callback = KNPlatformListener.getInstance()
											.getPlatformCallback(KNPlatformListener.TYPE.LOGIN);
									if (callback != null) {
										callback.finishLogin(uid, nickname, sessionId, "true");
									}
									LYPlatformAnalytics.onUserRegister(activity, uid);
									if(KNPlatform.getInstance().getConfiguration().getServerMode() == KNInitConfiguration.KNPlatformServerMode.PRODUCTION){
										HashMap<String, Object> extras = new HashMap<String, Object>();
										extras.put("userid", uid);
										extras.put("username", nickname);
										Kick9AdvertiseManager.getInstance().onRegister(extras);
									}
									LYPlatformAnalytics.onEvent(activity, "enter_kick9", null);
									LYPlatformAnalytics.onEvent(activity, "register_by_googleplus", null);
									handler.sendEmptyMessage(7);
								}

							} else {
								// server error
								String message = "";
								if (!TextUtils.isEmpty(status.optString("msg"))) {
									message = status.optString("msg");
								}
								CommonDialog.onErrorCode(activity, message);
							}

						} else {
							CommonDialog.onServerError(activity);
						}

					}
				}

			}
		};

		// Each call builds a new queue from the root activity's application context and starts it
		// after the request is added.
		RequestQueue mQueue = Volley.getInstance().newRequestQueue(KNPlatform.getInstance().getRootActivity().getApplicationContext());
		// method 0 is GET
		JsonObjectRequest request = new JsonObjectRequest(0,
				model.toUrl(), (JSONObject) null, listener, errorListener);
		mQueue.add(request);
		mQueue.start();
	}
}
