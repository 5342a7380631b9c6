/*
 * A singleton that keeps only an application context, replaced on every getInstance call.
 * sendAfterLogin gets or creates the stored token, then fills a throwaway request model for the
 * basic parameters and the signature. It builds a GET address and queues it on a new Volley queue.
 * The answer is only logged: nothing is retried, and nothing is stored about whether it arrived.
 */
package com.ixnovio.platform.gcm;

import android.content.Context;
import android.text.TextUtils;

import com.ixnovio.platform.android.volley.Request;
import com.ixnovio.platform.android.volley.RequestQueue;
import com.ixnovio.platform.android.volley.Response;
import com.ixnovio.platform.android.volley.VolleyError;
import com.ixnovio.platform.android.volley.toolbox.JsonObjectRequest;
import com.ixnovio.platform.android.volley.toolbox.Volley;
import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.PreferenceUtils;
import com.ixnovio.platform.helper.SigHelper;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.login.model.BaseRequestModel;

import org.json.JSONObject;

import java.util.UUID;

/**
 * Registers this device's push token with the platform's server after each login, so the server
 * can reach the signed-in player on this device. The token is made once per install and kept in
 * the preferences.
 */
public class PushUtil {

	private static final String TAG = "PushUtil";

	private static final String PREFS_PUSH_TOKEN = "push_token";

	private static PushUtil instance;

	private Context context;

	public static synchronized PushUtil getInstance(Context context) {
		if (instance == null) {
			instance = new PushUtil();
		}
		// The application context is kept rather than the caller's, so an activity passed in is
		// not held after its life ends.
		instance.context = context.getApplicationContext();
		return instance;
	}

	private PushUtil() {
	}

	private String getToken() {
		String token = PreferenceUtils.loadString(context, PREFS_PUSH_TOKEN, "");
		if (TextUtils.isEmpty(token)) {
			// A random UUID with its dashes removed, giving 32 hex characters.
			token = UUID.randomUUID().toString().replace("-", "");
			// The token is saved at once, so every later login sends the same token, whether or
			// not an earlier send got through.
			PreferenceUtils.saveString(context, PREFS_PUSH_TOKEN, token);
		}
		return token;
	}

	/**
	 * GET PF_DOMAIN/sys/device/add_token + the basic parameters + /uid/{uid}/token/{token}.
	 */
	public void sendAfterLogin(String appId, String uid) {
		String token = getToken();
		BaseRequestModel model = new BaseRequestModel() {
		};
		// This call comes before the signature because the signature reads imsi, imei, mac and
		// nonce from the model.
		model.setBasicParams();
		model.setAppid(appId);
		// The same signature layout as the charge requests, with the push token in the token slot.
		String base = "{" + model.getImsi() + "}{" + model.getImei() + "}{" + model.getMac() + "}{"
				+ model.getAppid() + "}{" + VariableManager.getInstance().getAppKey() + "}{"
				+ SigHelper.MD5(Constants.GCM_TOKEN_METHOD.getBytes()) + "}{" + model.getNounce()
				+ "}{" + token + "}";
		model.setSig(SigHelper.MD5(base.getBytes()));
		String url = Constants.PF_DOMAIN + Constants.GCM_TOKEN_PATH + Constants.GCM_TOKEN_METHOD
				+ model.pack() + "/uid/" + uid + "/token/" + token;
		KLog.d(TAG, url);

		// A new queue is created and started on every call.
		RequestQueue mQueue = Volley.getInstance().newRequestQueue(context);
		mQueue.add(new JsonObjectRequest(Request.Method.GET, url, (JSONObject) null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				KLog.d(TAG, "push token: " + response.toString());
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				KLog.w(TAG, "push token not sent: " + error);
			}
		}));
		mQueue.start();
	}
}
