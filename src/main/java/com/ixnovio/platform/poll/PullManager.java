/*
 * Polls the platform server on a timer for unread message counts, customer-service contact details
 * and ad data, and stores the results in VariableManager. schedulePollAd(false) replaces any
 * running timer with a new one that pulls at once and then every five minutes;
 * schedulePollAd(true) or clear() stops polling. Each pull reads the saved user id and login token
 * from preferences and builds a request model. It queues the request on Volley. A reply is acted
 * on only when its error code is 0: counts and contact details are stored, registered callbacks
 * are notified, and any xp object is handed to AdManager on a new thread.
 */
package com.ixnovio.platform.poll;

import android.text.TextUtils;

import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.KNPlatformListener;
import com.ixnovio.platform.ad.AdManager;
import com.ixnovio.platform.android.volley.RequestQueue;
import com.ixnovio.platform.android.volley.Response;
import com.ixnovio.platform.android.volley.VolleyError;
import com.ixnovio.platform.android.volley.toolbox.Volley;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.PreferenceUtils;
import com.ixnovio.platform.helper.http.CustomVolleyRequest;
import com.ixnovio.platform.login.VariableManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class PullManager {

	private static final String TAG = "PullManager";
	/**
	 * Interval in seconds: 5 * 60 = 300, which schedulePollAd multiplies by 1000 to get a 300000
	 * ms period.
	 */
	private static final long expireTime = 5 * 60L;
	private static PullManager instance;

	private PullManager() {
	}

	/**
	 * Synchronized lazy creation, so concurrent first calls share a single instance.
	 */
	public static synchronized PullManager getInstance() {
		if (instance == null) {
			instance = new PullManager();
		}

		return instance;
	}

	/**
	 * Non-daemon timer that is replaced on each schedule and set to null once polling is stopped.
	 */
	private Timer timer = new Timer(false);

	/**
	 * Runs on the Timer thread; the request is only queued here, and the reply arrives later
	 * through the listeners below.
	 */
	private void pull() {
		final PullRequestModel model = new PullRequestModel();
		model.setBasicParams();

		// Missing keys load as empty strings, so a poll still goes out when no user is saved.
		String uid = PreferenceUtils.loadString(KNPlatform.getInstance()
				.getRootActivity(), "user_id", "");
		String token = PreferenceUtils.loadString(KNPlatform.getInstance()
				.getRootActivity(), "login_token", "");
		model.setUid(uid);
		model.setToken(token);

		KLog.d(TAG, model.toUrl());

		KNPlatform.getInstance().getRootActivity();

		// Failures are only printed; the next timer tick issues a fresh request.
		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
			}
		};

		Map<String, String> params = new HashMap<String, String>();
		CustomVolleyRequest request = new CustomVolleyRequest(model.toUrl(),
				params, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {

						KLog.d(TAG, response.toString());

						// A reply without an error field is ignored, as are codes 1 to 19 and any
						// code outside 0 to 19; only code 0 is processed.
						if (response.has("error")) {
							int error = response.optInt("error");
							if (error > 0 && error < 20) {
								// do nothing
							} else if (error == 0) {

								// sys_msg_count -> 系统消息的未读数
								// cs_msg_count -> 客服消息的未读数

								if (response.has("sys_msg_count")
										&& response.has("cs_msg_count")) {
									long sysMsgNum = Long.parseLong(response
											.optString("sys_msg_count"));
									long csMsgNum = Long.parseLong(response
											.optString("cs_msg_count"));

									if (sysMsgNum > 0) {

										VariableManager.getInstance()
												.setMsgNum(sysMsgNum);

										// The callback is optional, so it is looked up and
										// null-checked before the call.
										if (KNPlatformListener.getInstance()
												.getPlatformSystemMessageCallback() != null) {
											KNPlatformListener
													.getInstance()
													.getPlatformSystemMessageCallback()
													.onNewSystemMessages(
															sysMsgNum);
										}

									}

									if (csMsgNum > 0) {

										VariableManager.getInstance().setCsNum(
												csMsgNum);

										if (KNPlatformListener.getInstance()
												.getPlatformCustomServiceCallback() != null) {
											KNPlatformListener
													.getInstance()
													.getPlatformCustomServiceCallback()
													.onNewCustomeServiceMessages(
															csMsgNum);
										}
									}
								}

								if (response.has("cs_info")) {
									JSONObject cs_info = response
											.optJSONObject("cs_info");
									// Type "0" only records the type. Type "1" stores each channel
									// and its display name only when the channel value is
									// non-empty, so absent channels keep their earlier values.
									// Type "2" stores the qr_code value as the web URL. Any other
									// type leaves everything unchanged.
									String type = cs_info.optString("type");
									if ("0".equals(type)) {
										VariableManager.getInstance()
												.setCsType(0);
									} else if ("1".equals(type)) {
										VariableManager.getInstance()
												.setCsType(1);
										if (!TextUtils.isEmpty(cs_info
												.optString("email"))) {
											VariableManager.getInstance()
													.setCsEmail(
															cs_info.optString("email"));
											VariableManager
													.getInstance()
													.setCsEmailName(
															cs_info.optString("email_name"));

										}
										if (!TextUtils.isEmpty(cs_info
												.optString("phone"))) {
											VariableManager.getInstance()
													.setCsPhone(
															cs_info.optString("phone"));
											VariableManager
													.getInstance()
													.setCsPhoneName(
															cs_info.optString("phone_name"));
										}
										if (!TextUtils.isEmpty(cs_info
												.optString("qq_group"))) {
											VariableManager
													.getInstance()
													.setCsQQGroup(
															cs_info.optString("qq_group"));
											VariableManager
													.getInstance()
													.setCsQQGroupName(
															cs_info.optString("qq_group_name"));
										}
										if (!TextUtils.isEmpty(cs_info
												.optString("url"))) {
											VariableManager.getInstance()
													.setCsUrl(
															cs_info.optString("url"));
											VariableManager
													.getInstance()
													.setCsTextUrlName(
															cs_info.optString("url_name"));
										}
									} else if ("2".equals(type)) {
										VariableManager.getInstance()
												.setCsType(2);
										VariableManager.getInstance()
												.setCsWebUrl(
														cs_info.optString("qr_code"));
									}
								}

								if (response.has("xp")) {
									final JSONObject xp = response
											.optJSONObject("xp");
									// Ad loading is moved off the response callback's thread onto
									// a new thread for each reply that carries xp.
									new Thread(new Runnable() {

										@Override
										public void run() {
											AdManager.getInstance().getAd(xp);
										}
									}).start();
								}

							}
						}

					}
				}, errorListener);

		// Every poll uses the platform's shared request queue.
		RequestQueue mQueue = Volley.getInstance().getRequestQueue(KNPlatform.getInstance().getRootActivity());
		mQueue.add(request);
	}

	/**
	 * With isStop true the timer is cancelled and dropped. Otherwise any old timer is cancelled
	 * first, so at most one timer pulls. A new Timer is then built because a cancelled
	 * java.util.Timer cannot accept new tasks, and the zero delay makes the first pull immediate.
	 */
	public void schedulePollAd(boolean isStop) {

		if (isStop) {
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
		} else {
			long expires = expireTime * 1000;

			if (timer != null) {
				timer.cancel();
			}
			timer = new Timer(false);
			timer.scheduleAtFixedRate(new TimerTask() {

				@Override
				public void run() {
					pull();
				}
			}, 0, expires);
		}
	}

	/**
	 * Same effect as schedulePollAd(true); a later schedulePollAd(false) starts a fresh timer.
	 */
	public void clear() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
}
