/*
 * Links a Google+ profile to the platform account that is already signed in, through one shared
 * controller driven by the dashboard activity. createGoogleClient must run first, because later
 * calls use the client without a null check; signIn then checks Play Services and starts
 * connecting. Failures pass through onConnectionFailed and a resolution activity whose result
 * comes back in onActivityResult. Success reaches onConnected, which reads the current person into
 * a GooglePlusBindModel and sends it to the server in submitUserInfo. Results reach the SNS bind
 * listener as a completion or as an error with a negative code, while mSignInClicked and
 * mIntentInProgress carry sign-in state between these callbacks.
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
import com.ixnovio.channel.helper.KCLog;
import com.ixnovio.platform.KNInitConfiguration;
import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.android.volley.RequestQueue;
import com.ixnovio.platform.android.volley.Response;
import com.ixnovio.platform.android.volley.VolleyError;
import com.ixnovio.platform.android.volley.toolbox.JsonObjectRequest;
import com.ixnovio.platform.android.volley.toolbox.Volley;
import com.ixnovio.platform.api.dashboard.Dashboard;
import com.ixnovio.platform.api.sns.SNS;
import com.ixnovio.platform.dashboard.activity.KNPlatformDashboardActivity;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.LYPlatformAnalytics;
import com.ixnovio.platform.helper.PreferenceUtils;
import com.ixnovio.platform.helper.ui.CommonDialog;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.login.infoupload.InfoUploadModel;
import com.ixnovio.platform.resource.KNPlatformResource;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePlusBindController {

	private static final String TAG = "GooglePlusBindController";

	/**
	 * Lazily created single instance; its fields keep sign-in state across the activity's separate
	 * callbacks.
	 */
	private static GooglePlusBindController googlePlus;

	private GoogleApiClient mGoogleApiClient;
	/**
	 * Request code given to startIntentSenderForResult for the resolution intent and matched again
	 * in onActivityResult.
	 */
	public static final int REQUEST_CODE_RESOLVE_ERR = 998;

	/**
	 * Last failure stored by onConnectionFailed so resolveSignInErrors can launch its resolution.
	 */
	private ConnectionResult mConnectionResult;
	/**
	 * True while a resolution activity is showing; onConnectionFailed ignores failures then, so a
	 * second resolution cannot start before onActivityResult clears the flag.
	 */
	private boolean mIntentInProgress;

	/**
	 * Set when signIn starts a connection that has not completed; while set, another signIn is
	 * refused with -1003 and failures are resolved instead of only stored. Cleared by onConnected,
	 * by a failure with no resolution, and by a resolution result other than RESULT_OK.
	 */
	private boolean mSignInClicked;

	private GooglePlusBindController() {
	}

	/**
	 * Synchronized so concurrent first calls cannot create two instances.
	 */
	public static synchronized GooglePlusBindController getInstance() {
		if (googlePlus == null) {
			googlePlus = new GooglePlusBindController();

		}
		return googlePlus;
	}

	public void createGoogleClient(KNPlatformDashboardActivity activity) {
		// The activity is registered as both connection callback and failure listener, with the
		// Plus API and its login and profile scopes; calling this again replaces the client.
		mGoogleApiClient = new GoogleApiClient.Builder(activity)
				.addConnectionCallbacks(activity)
				.addOnConnectionFailedListener(activity).addApi(Plus.API)
				.addScope(Plus.SCOPE_PLUS_LOGIN)
				.addScope(Plus.SCOPE_PLUS_PROFILE).build();
		KLog.d(TAG, "111");
	}

	/**
	 * Saved by signIn and used by onGooglePlusBindComplete to read the stored profile, so signIn
	 * must come before a completion.
	 */
	private Context context;
	/**
	 * Receives message 11 when a step starts and 12 when it ends; set by signIn, and
	 * submitUserInfo uses it without a check, so signIn must run first.
	 */
	private Handler handler;

	/**
	 * Sign-in into google
	 */
	public void signIn(KNPlatformDashboardActivity activity, Handler handler) {
		this.context = activity;
		this.handler = handler;
		KLog.d(TAG, "222");
		// A sign-in is already pending; when the dashboard was opened for binding (isBindSNS) the
		// activity is closed too.
		if (mSignInClicked) {
			onGooglePlusBindError(-1003, "Requesting");
			if (KNPlatformDashboardActivity.isBindSNS) {
				activity.finish();
			}
			return;
		}

		// Any result other than SUCCESS shows the Play Services dialog when one is available and
		// reports -1003 without touching the API client.
		int errorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
		if (errorCode != ConnectionResult.SUCCESS) {
			android.app.Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(errorCode, activity, 0);
			if (errorDialog != null) {
				errorDialog.show();
			}
			onGooglePlusBindError(-1003, "Google servce unavaliable");
			if (KNPlatformDashboardActivity.isBindSNS) {
				activity.finish();
			}
			return;
		}
		// connect() works in the background, so the client is normally not connected yet and the
		// outcome arrives later in onConnected or onConnectionFailed; the flag marks that wait.
		mGoogleApiClient.connect();
		if (!mGoogleApiClient.isConnected()) {
			KLog.d(TAG, "not connected");
			mSignInClicked = true;
		} else {
			// Only a client already connected at this point records is_googleplus_logined.
			PreferenceUtils.saveString(activity, "is_googleplus_logined",
					"true");
		}
	}

	/**
	 * Method to resolve any signin errors
	 * */
	private void resolveSignInErrors(KNPlatformDashboardActivity activity) {
		// With a resolution, its intent is launched and mIntentInProgress set; if sending fails
		// the flag is cleared and connecting retried, which can lead back to onConnectionFailed.
		if (mConnectionResult.hasResolution()) {
			try {
				mIntentInProgress = true;
				activity.startIntentSenderForResult(mConnectionResult
						.getResolution().getIntentSender(),
						REQUEST_CODE_RESOLVE_ERR, null, 0, 0, 0);

			} catch (IntentSender.SendIntentException e) {
				mIntentInProgress = false;
				mGoogleApiClient.connect();

			}
		} else {
			// No resolution exists, so the pending sign-in ends with error -1003.
			mSignInClicked = false;
			onGooglePlusBindError(-1003, "Google sign-in failed");
			if (KNPlatformDashboardActivity.isBindSNS) {
				activity.finish();
			}
		}
	}

	public void onActivityResult(int requestCode, int responseCode, Intent intent) {
		KLog.d(TAG, requestCode + "==" + responseCode);
		// A non-OK resolution result ends the pending sign-in; either way the client reconnects
		// unless it is already connecting.
		if (requestCode == REQUEST_CODE_RESOLVE_ERR) {
			mIntentInProgress = false;
			if (responseCode != Activity.RESULT_OK) {
				mSignInClicked = false;
			}
			if (!mGoogleApiClient.isConnecting()) {
				mGoogleApiClient.connect();
			}
		} else if (requestCode == REQUEST_CODE_RESOLVE_ERR) {
			if (!mGoogleApiClient.isConnecting()) {
				mGoogleApiClient.connect();
			}

		}
	}

	

	public void onConnectionFailed(KNPlatformDashboardActivity activity, ConnectionResult result) {
		KCLog.d(TAG, "onConnectionFailed");

		// Failures are stored only when no resolution is showing and acted on only while a sign-in
		// is pending; otherwise the result is just kept.
		if (!mIntentInProgress) {
			mConnectionResult = result;

			if (mSignInClicked) {
				resolveSignInErrors(activity);
			}
		}
	}

	private GooglePlusBindModel model;

	public void onConnected(KNPlatformDashboardActivity activity, Bundle bundle) {
		// Clearing the pending flag lets later signIn calls be accepted again.
		mSignInClicked = false;
		KLog.d(TAG, "333");

		if (handler != null) {
			handler.sendEmptyMessage(11);
		}

		// A null current person takes the else branch: error -1002, then the activity closes when
		// binding or a failure dialog is shown otherwise.
		if (Plus.PeopleApi.getCurrentPerson(mGoogleApiClient) != null) {
			model = new GooglePlusBindModel();
			Person currentPerson = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);

			// Missing values are sent as "0": the id falls back to "0", and the nickname uses the
			// display name, else the nickname, else "0"; an empty display name with nickname "Sam"
			// gives "Sam".
			String puid = TextUtils.isEmpty(currentPerson.getId()) ? "0"
					: currentPerson.getId();
			String nickname = "";
			if (!TextUtils.isEmpty(currentPerson.getDisplayName())) {
				nickname = currentPerson.getDisplayName();
			} else {
				nickname = TextUtils.isEmpty(currentPerson.getNickname()) ? "0"
						: currentPerson.getNickname();
			}

			model.setBasicParams();
			model.setPuid(puid);
			model.setNickname(nickname);
			// Profile details are saved as JSON under googleplus_detail and later handed to the
			// bind listener; a JSONException is ignored, so fields put before it are still saved.
			JSONObject obj = new JSONObject();
			try {
				obj.put("id", currentPerson.getId());
				obj.put("name", currentPerson.getName());
				obj.put("cover", currentPerson.getCover());
				obj.put("gender", currentPerson.getGender());
				obj.put("birthday", currentPerson.getBirthday());
			} catch (JSONException e) {
			}
			PreferenceUtils.saveString(activity, "googleplus_detail",
					obj.toString());

			// The account being bound is the one already stored under user_id and login_token.
			String facebookUID = PreferenceUtils.loadString(activity, "user_id", "");
			String facebookToken = PreferenceUtils.loadString(activity, "login_token", "");
			model.setUid(facebookUID);
			model.setToken(facebookToken);

			KLog.i(TAG, "Google plus user info:" + puid + " == " + nickname);

			// An image without a URL sends "0" as the avatar.
			if (currentPerson.getImage().hasUrl()) {
				model.setAvatarUrl(currentPerson.getImage().getUrl());
			} else {
				model.setAvatarUrl("0");
			}

			// Gender values 0, 1 and 2 map to male, female and other; any other value also maps to
			// other.
			int gender = currentPerson.getGender();
			switch (gender) {
				case 0:
					model.setGender(InfoUploadModel.GENDER.MALE);
					break;
				case 1:
					model.setGender(InfoUploadModel.GENDER.FEMALE);
					break;
				case 2:
					model.setGender(InfoUploadModel.GENDER.OTHER);
					break;
				default:
					model.setGender(InfoUploadModel.GENDER.OTHER);
					break;
			}

			if (handler != null) {
				// Message 12 closes the connect step before the upload, which sends 11 again at
				// its start.
				handler.sendEmptyMessage(12);
			}

			submitUserInfo(activity, model);
		} else {
			onGooglePlusBindError(-1002, "Invalid user");
			if (handler != null) {
				handler.sendEmptyMessage(12);
			}
			if (KNPlatformDashboardActivity.isBindSNS) {
				activity.finish();
			} else {
				try {
					CommonDialog commonDialog = new CommonDialog(
							activity,
							KNPlatformResource
									.getInstance()
									.getString(activity, "k9_common_dialog_ok_text"),
							"",
							KNPlatformResource
									.getInstance()
									.getString(activity, "k9_google_plus_failed_get_data"),
							false);
					commonDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	}

	

	public void onConnectionSuspended(int i) {
		KCLog.d(TAG, "onConnectionSuspended");

		if (handler != null) {
			// Ends any step in progress, then reconnects at once.
			handler.sendEmptyMessage(12);
		}
		KLog.d(TAG, "Google plus connection suspended");
		mGoogleApiClient.connect();
	}

	public void onDestroy() {
		// Disconnects only a client that exists and is connected; the singleton and its flags are
		// kept.
		if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
			mGoogleApiClient.disconnect();
		}
	}

	/**
	 * Sends the model as a GET to model.toUrl() and decides the outcome from status.error in the
	 * JSON reply.
	 */
	public void submitUserInfo(final Activity activity, GooglePlusBindModel model) {
		KLog.d(TAG, model.toUrl());

		handler.sendEmptyMessage(11);

		 Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				// Network failure: ends the step with 12, reports -3 with the Volley message, then
				// closes when binding or shows the request error dialog.
				handler.sendEmptyMessage(12);
				volleyError.printStackTrace();
				onGooglePlusBindError(-3, volleyError.getMessage());
				if (KNPlatformDashboardActivity.isBindSNS) {
					activity.finish();
				} else {
					CommonDialog.onRequsetError(activity);
				}

			}
		};
		// A new request queue is built on the root activity's application context for each
		// submission; the request is added and the queue started.
		RequestQueue mQueue = Volley.getInstance().newRequestQueue(
				KNPlatform.getInstance().getRootActivity()
						.getApplicationContext());  
		// 0 is a GET request
		JsonObjectRequest jsObjRequest = new JsonObjectRequest(0, model.toUrl(), (JSONObject) null,new Response.Listener<JSONObject>() {
            @Override  
            public void onResponse(JSONObject jsonObject) {  
                // Message 12 comes first for every reply; a reply without a status object ends
                // here with no listener call.
                handler.sendEmptyMessage(12);
  
                KLog.d(TAG, jsonObject.toString());
 
				if (jsonObject.has("status")) {
				    JSONObject statusObject =
								jsonObject.optJSONObject("status");
				    
				    int code = statusObject.optInt("error");
				    
				    // status.error from 1 to 19 counts as a login failure: a long toast (1 is
				    // Toast.LENGTH_LONG) and error -3 with the server's msg; error 5 with msg "x"
				    // gives -3, "x".
				    if(code>0 && code<20){
				    	
				    	String errorStr = KNPlatformResource.getInstance()
								.getString(activity, "k9_google_plus_login_failed");
						
						Toast.makeText(activity, errorStr, 1)
								.show();
				    	
						onGooglePlusBindError(-3, statusObject.optString("msg"));
						if (KNPlatformDashboardActivity.isBindSNS) {
							activity.finish();
						}
				    	
				    }else if(!statusObject.has("error")||!statusObject.has("msg")){
				    	onGooglePlusBindError(-1, statusObject.optString("msg"));
						if (KNPlatformDashboardActivity.isBindSNS) {
							activity.finish();
						} else {
							CommonDialog.onServerError(activity);
						}
				    }else if(statusObject.optInt("error") == 0){  
						
						String uid = statusObject.optString("uid");
						String nickname = statusObject.optString("nickname");
						String msg = statusObject.optString("msg");

						PreferenceUtils.saveString(activity, "app_id",VariableManager.getInstance().getAppId());
						PreferenceUtils.saveString(activity, "user_id",uid);
						PreferenceUtils.saveString(activity, "nickname",nickname);
						PreferenceUtils.saveString(activity, "message",msg);
						PreferenceUtils.saveString(activity, "pid",KNInitConfiguration.googlePlusPid);
						
						//设置用户id
						VariableManager.getInstance().setUserId(uid);
						
						//设置nickname
						VariableManager.getInstance().setNickname(nickname);
						
						VariableManager.getInstance().setWeakAccount(false);
						
						Dashboard.launchUserProfile();
						
						//打点
						LYPlatformAnalytics.onEvent(activity, "bind_by_googleplus", null);
						
						// 回调接口
                        onGooglePlusBindComplete();

						// finish dashboard
						if (KNPlatformDashboardActivity.isBindSNS) {
							activity.finish();
						}
				    
				    }else{
				    	// Any other code, such as a negative one or 20 and above, gives -1 and
				    	// shows msg in the error-code dialog.
				    	onGooglePlusBindError(-1, statusObject.optString("msg"));
						if (KNPlatformDashboardActivity.isBindSNS) {
							activity.finish();
						} else {
							
								CommonDialog.onErrorCode(activity, TextUtils
										.isEmpty(statusObject
												.optString("msg")) ? ""
										: statusObject.optString("msg"));
							
						}
				    }
				}
             }  
		},errorListener);  
		mQueue.add(jsObjRequest);  
		mQueue.start(); 
	}

	/**
	 * The listener is always called; it receives the saved Google+ profile JSON, or an empty
	 * string if none was saved.
	 */
	private void onGooglePlusBindComplete() {
		// Does nothing when no bind listener is registered with SNS.
		SNS.GooglePlusBindListener googlePlusBindListener = SNS.getInstance().getGooglePlusBindListener();
		if (googlePlusBindListener != null) {
			googlePlusBindListener.onGooglePlusBindComplete(PreferenceUtils.loadString(context, "googleplus_detail", ""));
			
		}
	}

	/**
	 * Wraps code and message in an Error for the SNS listener, if one is set; codes here are -1003
	 * for sign-in and Play Services problems, -1002 for a missing person, -3 for network failures
	 * and server errors 1 to 19, and -1 for other server replies.
	 */
	private void onGooglePlusBindError(int code, String msg) {
		SNS.GooglePlusBindListener googlePlusBindListener = SNS.getInstance().getGooglePlusBindListener();
		if (googlePlusBindListener != null) {
			com.ixnovio.platform.api.Error error = new com.ixnovio.platform.api.Error();
			error.setCode(code);
			error.setMessage(msg);
			googlePlusBindListener.onGooglePlusBindError(error);
		}
	}

}
