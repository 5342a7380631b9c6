/*
 * Runs the pre-login sequence: fetch announce and version data, show the announce, then the update
 * notice, then hand off to login. getPreLoginAnnounce sends the request, the response is parsed
 * into the ver and announce objects, and dispatchAnnounce, dispatchUpdate and dispatchLogin each
 * either show their step or fall through to the next. In the normal flow each outcome goes out as
 * a numbered message to the stored Handler. In the async-login flow, login starts as soon as the
 * request finishes and the steps appear in a PreLoginDialog instead. All state lives in one shared
 * instance, so later steps rely on fields that earlier calls filled in.
 */
package com.ixnovio.platform.prelogin;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.android.volley.RequestQueue;
import com.ixnovio.platform.android.volley.Response.ErrorListener;
import com.ixnovio.platform.android.volley.Response.Listener;
import com.ixnovio.platform.android.volley.VolleyError;
import com.ixnovio.platform.android.volley.toolbox.Volley;
import com.ixnovio.platform.channel.Channel;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.PreferenceUtils;
import com.ixnovio.platform.helper.TextChecker;
import com.ixnovio.platform.helper.http.CustomVolleyRequest;
import com.ixnovio.platform.login.LoginController;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PreLoginController {
	private static final String TAG = "PreLoginController";
	private static PreLoginController instance = null;
	private PreLoginModel model;
	private Activity activity;
	private Handler handler;
	/**
	 * Raw ver and announce values from the last response, kept because dispatchUpdate can run
	 * later from a button click.
	 */
	private Object ver;
	private Object announce;
	public PreLoginDialog preLoginDialog;
	
	/**
	 * Set from the hide_fb, hide_tw and hide_gp response fields; parsePreLoginResponse only ever
	 * sets them to true.
	 */
	public boolean isHiddenFacebook = false;
	public boolean isHiddenTwitter = false;
	public boolean isHiddenGooglePlus = false;

	private PreLoginController() {

	}

	/**
	 * Synchronized so that concurrent first calls still create a single instance.
	 */
	public static synchronized PreLoginController getInstance() {
		if (instance == null) {
			instance = new PreLoginController();
		}
		return instance;
	}

	/**
	 * The stored handler is replaced only in the non-async flow and only when one is given. An
	 * async call keeps whatever handler an earlier call stored, and the dialog and error paths
	 * then use that one.
	 */
	public void getPreLoginAnnounce(final Activity activity, final Handler hander, final boolean isAsyncLogin) {
		this.activity = activity;
		if(hander != null && !isAsyncLogin) {
			this.handler = hander;
		}
		
		model = new PreLoginModel();
		model.setBasicParams();
		model.setPackageName(KNPlatform.getInstance().getPackageName());
		
		KLog.d(TAG, model.toUrl());

		// In the non-async flow, message 9 goes out before the error message.
		ErrorListener errorListener = new ErrorListener() {
			public void onErrorResponse(VolleyError error) {
				if(!isAsyncLogin) {
					// Only a 401 status is reported as its own error code; anything else,
					// including no response at all, goes to the generic error.
					hander.sendEmptyMessage(9);
					KLog.w(TAG, error.toString());
					if(error.networkResponse == null) {
						dispatchePreLoginError();
					} else {
						int status_code = error.networkResponse.statusCode;
						if(status_code == 401) {
							dispatchePreLoginError(status_code);
						} else {
							dispatchePreLoginError();
						}
					}
				} else {
					// The async login does not wait for the announce, so it starts on an error too.
					LoginController.getInstance().easyLogin(KNPlatform.getInstance().getRootActivity(), null, true);
				}
			}
		};

		Map<String,String> params = new HashMap<String,String>();
    	// The same URL that is logged above is requested, with an empty params map.
    	CustomVolleyRequest request = new CustomVolleyRequest(model.toUrl(), params, new Listener<JSONObject>() {
			public void onResponse(JSONObject response) {
				// In the async flow, login starts before the response is parsed, so any announce
				// or update is shown over a login already under way.
				if(isAsyncLogin) {
					LoginController.getInstance().easyLogin(KNPlatform.getInstance().getRootActivity(), null, true);
				} else {
					hander.sendEmptyMessage(9);
					KLog.d(TAG, response.toString());
				}
				parsePreLoginResponse(response, isAsyncLogin);
			}
		}, errorListener);
    	
    	RequestQueue mQueue = Volley.getInstance().newRequestQueue(KNPlatform.getInstance().getRootActivity().getApplicationContext());
    	mQueue.add(request);
    	mQueue.start();
    	
    	// Message 8 is sent as soon as the request is queued, before either listener runs, because
    	// Volley delivers the response later.
    	if(hander != null) {
    		hander.sendEmptyMessage(8);
    	}
	}

	private void parsePreLoginResponse(JSONObject response, boolean isAsyncLogin) {

		// Both keys must be present; otherwise the response counts as a failed pre-login.
		if (response.has("ver") && response.has("announce")) {
			
			if(response.has("hide_fb") && response.optString("hide_fb").equals("1")) {
				isHiddenFacebook = true;
			}
			if(response.has("hide_tw") && response.optString("hide_tw").equals("1")) {
				isHiddenTwitter = true;
			}
			if(response.has("hide_gp") && response.optString("hide_gp").equals("1")) {
				isHiddenGooglePlus = true;
			}
			
			// The status code is only logged and does not change the flow.
			if(response.has("status_code")) {
				final String status_code = response.optString("status_code");
				KLog.d("response", status_code + "");
			}			
	
			// A JSON null stays as JSONObject.NULL, which the dispatch methods treat as absent.
			try {
				ver = response.get("ver");
				announce = response.get("announce");
				dispatchAnnounce(isAsyncLogin);			
			} catch (JSONException e) {
				dispatchePreLoginError();
				e.printStackTrace();
			}
		} else {
			dispatchePreLoginError();
		}
	}

	public void dispatchAnnounce(boolean isAsyncLogin) {

		// announce.equals(null) is true for JSONObject.NULL, so a JSON null announce goes straight
		// to the update step.
		if(announce != null && !announce.equals(null)) {
			JSONObject announceJson = (JSONObject)announce;
			// title and url are also read with getString, so if either is missing a JSONException
			// ends in the generic error, even though only isskip and content are checked here.
			if(announceJson.has("isskip") && announceJson.has("content")) {
				String isskip;
				try {
					String content = announceJson.getString("content");
					isskip = announceJson.getString("isskip");
					String title = announceJson.getString("title");
					String url = announceJson.getString("url");
					
					boolean isSkip =  isskip.equals("1");
					
					// A skippable announce with empty content has nothing to show, so the flow
					// moves on to the version check.
					if(isSkip && TextUtils.isEmpty(content)) {
						dispatchUpdate(isAsyncLogin);
					} else {
						Bundle bundle = new Bundle();
						bundle.putBoolean("isskip", isSkip);
						
						if(!isAsyncLogin) {
							Message msg = null;
							// A valid URL wins: message 4 carries isskip and url; otherwise
							// message 3 carries isskip, content and title.
							if(TextChecker.isUrl(url)) {
								bundle.putString("url", url);
								msg = handler.obtainMessage();
								msg.what = 4;
								msg.setData(bundle);
								handler.sendMessage(msg);
							} else {
								if(content == null) {
									content = "";
								}
								bundle.putString("content", content);
								
								if(title == null) {
									title = "";
								}
								bundle.putString("title", title);
								
								msg = handler.obtainMessage();
								msg.what = 3;
								msg.setData(bundle);
								handler.sendMessage(msg);
							}
						} else {
								// The dialog is created and shown once, then reused by
								// dispatchUpdate for the next step.
								if(preLoginDialog == null) {
									preLoginDialog = new PreLoginDialog(activity, handler);
									preLoginDialog.show();
								}
								if(TextChecker.isUrl(url)) {
									preLoginDialog.showAnnounceWebView(isSkip, url, isAsyncLogin);
								} else {
									preLoginDialog.showAnnounceView(isSkip, title, content, isAsyncLogin);
								}
						}
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
					dispatchePreLoginError();
				}
			} else {
				dispatchePreLoginError();
			}
		} else {
			dispatchUpdate(isAsyncLogin);		
		}
	}

	public void dispatchUpdate(boolean isAsyncLogin) {
		
		if(ver != null && !ver.equals(null)) {
			JSONObject verJson = (JSONObject)ver;
			// Both isforce and info are required; a ver object without them is reported as a
			// generic error.
			if(verJson.has("isforce") && verJson.has("info")) {
				
				Bundle bundle = new Bundle();
				String info;
				try {						
					info = verJson.getString("info");
					String isforce = verJson.getString("isforce");
	
					if(!isAsyncLogin) {
						// isforce "1" means a forced update; info that is a URL goes out as
						// message 10, plain text as message 2.
						bundle.putBoolean("isForce", isforce.equals("1"));
						bundle.putString("info", info);
						
						Message msg = handler.obtainMessage();
						
						if(!TextChecker.isUrl(info)) {
							msg.what = 2;
						} else {
							msg.what = 10;
						}
						msg.setData(bundle);
						handler.sendMessage(msg);
					} else {
						if(preLoginDialog == null) {
							preLoginDialog = new PreLoginDialog(activity, handler);
							preLoginDialog.show();
						}
						
						if(!TextChecker.isUrl(info)) {
							preLoginDialog.showUpdateView(isforce.equals("1"), info, isAsyncLogin);
						} else {
							preLoginDialog.showUpdateWebView(isforce.equals("1"), info, isAsyncLogin);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					dispatchePreLoginError();
				}
			} else {
				dispatchePreLoginError();
			}
		} else {
			// With no version info, the normal flow continues to login. The async flow stops here,
			// because login already began when the response arrived.
			if(!isAsyncLogin) {
				dispatchLogin(isAsyncLogin);
			}
		}
	}

	public void dispatchLogin(boolean isAsyncLogin) {
		Activity activity = KNPlatform.getInstance().getRootActivity();
		// A missing saved token or uid comes back as an empty string.
		String token = PreferenceUtils.loadString(activity, "login_token", "");
		String uid = PreferenceUtils.loadString(activity, "user_id", "");
		
		Channel channel = new Channel();
		// A login path is chosen only when the channel pid equals the placeholder string; any
		// other pid sends message -1.
		if(channel.getPid().equals("kick9_channel_place_holder")) {
			if(!isAsyncLogin) {
				// Looks up the k9_oneclicklogin string resource by name in the app package. A
				// value of "1" selects message 11, ahead of any saved token.
				String oneclicklogin = activity.getString(activity.getResources().getIdentifier("k9_oneclicklogin", "string", activity.getPackageName()));
				
				if("1".equals(oneclicklogin)) {
					handler.sendEmptyMessage(11);
				} else {
					// With no saved token, message 1 is sent; otherwise message 0 carries the
					// token and uid.
					if(TextUtils.isEmpty(token)) {
						handler.sendEmptyMessage(1);
					} else {
						Message msg = handler.obtainMessage();
						msg.what = 0;
						Bundle bundle = new Bundle();
						bundle.putString("token", token);
						bundle.putString("uid", uid);
						msg.setData(bundle);
						handler.sendMessage(msg);
					}
				}				
			} else {
				// The async flow starts easyLogin only when no token is saved; with a token it
				// does nothing here.
				if(TextUtils.isEmpty(token)) {
					LoginController.getInstance().easyLogin(KNPlatform.getInstance().getRootActivity(), null, true);
				}
			}
		} else {
			handler.sendEmptyMessage(-1);
		}
	}
	
	/**
	 * Generic failure, sent as message 5, and skipped when no handler has been stored.
	 */
	private void dispatchePreLoginError() {
		if(handler != null) {
			handler.sendEmptyMessage(5);
		}
	}
	
	/**
	 * Sends message 401 whatever code is passed; the only caller passes 401.
	 */
	private void dispatchePreLoginError(int status_code) {
		handler.sendEmptyMessage(401);
	}
}
