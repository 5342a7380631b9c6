/*
 * Runs the two-step reset of a forgotten password through one singleton. The e-mail or phone given
 * to generateVerifyCode is kept in name, and resetPassword sends it again with the code and the
 * new password, so a code request must come first in the same process. Both steps go through
 * request, which shows a progress dialog, sends a GET through a new Volley queue and, on a status
 * error of 0, posts the page code passed in. Every other outcome hides the progress dialog and
 * shows a dialog.
 */
package com.ixnovio.platform.login.forget;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.android.volley.Request;
import com.ixnovio.platform.android.volley.RequestQueue;
import com.ixnovio.platform.android.volley.Response;
import com.ixnovio.platform.android.volley.VolleyError;
import com.ixnovio.platform.android.volley.toolbox.JsonObjectRequest;
import com.ixnovio.platform.android.volley.toolbox.Volley;
import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.SigHelper;
import com.ixnovio.platform.helper.ui.CommonDialog;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.login.model.BaseRequestModel;

import org.json.JSONObject;

/**
 * Resets a forgotten password: a verify code is sent to the user's e-mail or phone
 * ("get_verify_code" under FORGET_PWD_PATH), then the code and the new password reset it
 * ("reset_pwd"). It posts ForgetPasswordView's inner codes: 4/5 show and hide the progress dialog,
 * 1 opens the code page, 3 the done page.
 */
public class ForgetPasswordController {
	private static final String TAG = "ForgetPasswordController";
	private static ForgetPasswordController instance;
	// The e-mail or phone of the last code request, used again by a resend and by the reset.
	private String name;

	private ForgetPasswordController() {
	}

	/**
	 * Lazy creation under the class lock, so concurrent first calls still share one instance and
	 * its name.
	 */
	public static synchronized ForgetPasswordController getInstance() {
		if (instance == null)
			instance = new ForgetPasswordController();
		return instance;
	}

	/**
	 * A null name resends the code to the last name asked for.
	 */
	public void generateVerifyCode(Activity activity, Handler handler, String name) {
		if (name != null) {
			this.name = name;
		}
		// The model takes the method name, because the method name is both part of the URL and
		// hashed into the sig.
		ForgetPasswordModel model = new ForgetPasswordModel(Constants.FORGET_PWD_GET_VERICODE);
		// The basic parameters are filled before toUrl, which signs and packs them.
		model.setBasicParams();
		model.name = this.name;
		request(activity, handler, model.toUrl(), 1);
	}

	public void resetPassword(Activity activity, Handler handler, String verifyCode, String password) {
		ForgetPasswordModel model = new ForgetPasswordModel(Constants.FORGET_PWD_RESET_PWD);
		model.setBasicParams();
		// This uses the name stored by the last generateVerifyCode. If no code was requested in
		// this process, name is still null here.
		model.name = name;
		model.code = verifyCode;
		model.password = password;
		request(activity, handler, model.toUrl(), 3);
	}

	/**
	 * On success the view goes to the page of nextPage; a server error shows its message.
	 */
	private void request(final Activity activity, final Handler handler, String url, final int nextPage) {
		KLog.d(TAG, url);
		// The progress dialog is shown before the request is queued. Each listener sends 5 first,
		// so the dialog is hidden on every outcome.
		handler.sendEmptyMessage(4);
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				handler.sendEmptyMessage(5);
				CommonDialog.onRequsetError(activity);
				error.printStackTrace();
			}
		};
		// A new queue is built for every call, from the root activity's application context, so
		// KNPlatform must already hold a root activity.
		RequestQueue mQueue = Volley.getInstance().newRequestQueue(KNPlatform.getInstance().getRootActivity().getApplicationContext());
		mQueue.add(new JsonObjectRequest(Request.Method.GET, url, (JSONObject) null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				handler.sendEmptyMessage(5);
				KLog.d(TAG, response.toString());
				// A success reply has the form {"status":{"error":0,"msg":"..."}}, and only an
				// error of 0 moves to nextPage. For example, error 1 with msg "expired" shows
				// "expired" in an error-code dialog.
				JSONObject status = response.optJSONObject("status");
				if (status != null && status.has("error") && status.has("msg")) {
					if (status.optInt("error") == 0) {
						handler.sendEmptyMessage(nextPage);
					} else {
						// A missing or empty msg is passed on as "", not as null.
						CommonDialog.onErrorCode(activity, TextUtils.isEmpty(status.optString("msg")) ? "" : status.optString("msg"));
					}
				} else {
					// A reply with no status object, or with a status lacking error or msg, is
					// treated as a server error.
					CommonDialog.onServerError(activity);
				}
			}
		}, errorListener));
		mQueue.start();
	}

	/**
	 * The two requests differ only in their method and in the code and password the reset adds.
	 */
	private static class ForgetPasswordModel extends BaseRequestModel {
		private final String method;
		private String name;
		private String code;
		private String password;

		ForgetPasswordModel(String method) {
			this.method = method;
		}

		/**
		 * sig = md5({imsi}{imei}{mac}{appid}{appkey}{md5(method)}{nonce}{name})
		 */
		private void calcSig() {
			StringBuilder sb = new StringBuilder();
			sb.append("{").append(getImsi()).append("}");
			sb.append("{").append(getImei()).append("}");
			sb.append("{").append(getMac()).append("}");
			sb.append("{").append(getAppid()).append("}");
			sb.append("{").append(VariableManager.getInstance().getAppKey()).append("}");
			sb.append("{").append(SigHelper.MD5(method.getBytes())).append("}");
			sb.append("{").append(getNounce()).append("}");
			sb.append("{").append(name).append("}");
			setSig(SigHelper.MD5(sb.toString().getBytes()));
		}

		String toUrl() {
			calcSig();
			StringBuilder sb = new StringBuilder();
			sb.append(Constants.PF_LOGIN_DOMAIN).append(Constants.FORGET_PWD_PATH).append(method)
			.append(pack())
			.append("/name/").append(Uri.encode(name));
			// Only resetPassword sets code, so only the reset URL carries the code and the
			// password. The password is sent as the MD5 of the fixed prefix plus the password,
			// never in plain text.
			if (code != null) {
				sb.append("/code/").append(Uri.encode(code))
				.append("/pwd/").append(SigHelper.MD5(("kick9:" + password).getBytes()));
			}
			return sb.toString();
		}
	}
}
