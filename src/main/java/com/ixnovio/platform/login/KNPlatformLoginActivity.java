/*
 * Runs the login screen. On creation it measures the display once and builds a main-thread Handler
 * that switches on integer message codes. It then shows a PreLoginDialog and asks
 * PreLoginController for pre-login announcements, passing that handler so results come back as
 * messages. The messages pick update, announce and retry views, channel, token or one-click login,
 * and the progress overlay. SHOW_LOGIN leads to doLogin, which queries SSO tokens before opening
 * KNPlatformLoginDialog. Lifecycle and activity-result callbacks go to KNPlatformLifeCycle, and
 * Google API connection callbacks go to GooglePlusLoginController.
 */
package com.ixnovio.platform.login;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.KNPlatformLifeCycle;
import com.ixnovio.platform.channel.Kick9ChannelManager;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.PreferenceUtils;
import com.ixnovio.platform.helper.ui.CommonDialog;
import com.ixnovio.platform.helper.ui.CustomProgressDialog;
import com.ixnovio.platform.login.googleplus.GooglePlusLoginController;
import com.ixnovio.platform.login.sso.SsoController;
import com.ixnovio.platform.login.sso.SsoModel;
import com.ixnovio.platform.prelogin.PreLoginController;
import com.ixnovio.platform.prelogin.PreLoginDialog;
import com.ixnovio.platform.resource.KNPlatformResource;

import java.util.HashMap;
import java.util.List;

public class KNPlatformLoginActivity extends Activity implements GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {
	/**
	 * Values for msg.what that the handler below switches on. Codes with no case in the switch are
	 * ignored when received.
	 */
	public static final int LOGIN_BY_TOKEN = 0;
	public static final int LOGIN_BY_CHANNEL = -1;
	public static final int LOGIN_BY_ONECLICK = 11;
	public static final int LOGIN_BY_QUICK = 12;
	public static final int LOGIN_BY_AUTOLOGIN = 12;
	public static final int SHOW_LOGIN = 1;
	public static final int SHOW_ANNOUNCE = 3;
	public static final int SHOW_UPDATE = 2;
	public static final int SHOW_RETRY = 5;
	public static final int DO_RETRY = 6;
	public static final int FINISH = 7;
	public static final int SHOW_PROGRESS_DIALOG = 8;
	public static final int HIDE_PROGRESS_DIALOG = 9;
	public static final int SHOW_WEB_UPDATE = 10;
	public static final int SHOW_WEB_ANNOUNCE = 4;
	public static final int SHOW_TIME_RETRY = 401;

	private static final String TAG = "KNPlatformLoginActivity";
	
	/**
	 * Set by calculateSize and never refreshed, so they keep describing the display as it was at
	 * creation.
	 */
	private boolean isLandscape;
	private float scale_w;
	private float scale_h;
	private int width_ = 0;
	private int height_ = 0;

	/**
	 * The handler uses this without a null check in most cases, so it must exist before those
	 * messages arrive; onCreate creates it before returning.
	 */
	public PreLoginDialog preLoginDialog;

	private KNPlatformLoginDialog loginDialog;

	private CustomProgressDialog loadingDialog;
	
	private Handler handler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		calculateSize();
		// Created in onCreate on the UI thread, so every case below runs there and may touch
		// dialogs directly.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Channel login dismisses the pre-login dialog, starts the channel flow, then
				// registers a listener that forwards success, failure and logout.
				case LOGIN_BY_CHANNEL: {
					preLoginDialog.dismiss();
					Kick9ChannelManager.getInstance().login(
							KNPlatformLoginActivity.this, null);	
					Kick9ChannelManager.getInstance().setListener(new Kick9ChannelManager.KNPlatformChannelListener() {
						@Override
						public void onLogout(HashMap<String, Object> data) {
							KLog.d(TAG, "channel logout completes");
							KNPlatformLoginActivity.this.finish();
							// Logout reuses the caller's activity and handler only when both are
							// in the map; otherwise it falls back to the root activity with no
							// handler.
							if (data != null && data.get("activity") != null && data.get("handler") != null) {
								LoginController.getInstance().logout_(
										(Activity)data.get("activity"), (Handler)data.get("handler"));
							} else {
								LoginController.getInstance().logout_(
											KNPlatform.getInstance().getRootActivity(), null);
							}
						}
						@Override
						public void onLoginSuccess(
								HashMap<String, Object> data) {
							KLog.d(TAG, "channel login completes");
							LoginController.getInstance().channelLogin(KNPlatformLoginActivity.this, data);
						}						
						@Override
						public void onLoginFailed(HashMap<String, Object> data) {
							KLog.d(TAG, "channel login failed");
							String retryText = KNPlatformResource.getInstance().getString(
									KNPlatform.getInstance().getRootActivity(), "k9_common_dialog_retry_text");
							String errorMessage = KNPlatformResource.getInstance().getString(
									KNPlatform.getInstance().getRootActivity(), "k9_retry_by_network_error");
							// The retry dialog's first button restarts channel login. The listener
							// registered above is not replaced, so its callbacks still apply.
							new CommonDialog(KNPlatformLoginActivity.this, retryText,
									"", errorMessage, false){
										@Override
										public void onFirst() {
											Kick9ChannelManager.getInstance().login(
													KNPlatformLoginActivity.this, null);
										}
							}.show();
						}
					});
					break;
				}
				case LOGIN_BY_TOKEN: {
					// The activity is finished before the token and uid from the message bundle
					// are handed to LoginController.
					finish();
					Bundle data = msg.getData();
					String token = data.getString("token");
					String uid = data.getString("uid");
					LoginController.getInstance().loginByToken(token,
							uid, false);
					break;
				}
				case SHOW_LOGIN: {
					// Guarded because SHOW_LOGIN may arrive after the pre-login dialog has already
					// closed.
					if (preLoginDialog != null && preLoginDialog.isShowing()) {
						preLoginDialog.dismiss();
					}
					doLogin();
					break;
				}
				case SHOW_UPDATE: {
					Bundle data = msg.getData();
					String updateText = data.getString("info");
					boolean isForce = data.getBoolean("isForce");
					// A missing "info" string becomes empty rather than null before reaching the
					// dialog.
					preLoginDialog.showUpdateView(isForce, updateText == null ? ""
							: updateText, false);
					break;
				}
				case SHOW_WEB_UPDATE: {
					Bundle data = msg.getData();
					String updateurl = data.getString("info");
					boolean isForce = data.getBoolean("isForce");
					preLoginDialog.showUpdateWebView(isForce, updateurl == null ? ""
							: updateurl, false);
					break;
				}
				case SHOW_ANNOUNCE: {
					Bundle data = msg.getData();
					String announcetitle = data.getString("title");
					String announceInfo = data.getString("content");
					boolean isskip = data.getBoolean("isskip");
					// The title and content are passed as stored, so either may be null if the
					// sender omitted it.
					preLoginDialog.showAnnounceView(isskip, announcetitle,
							announceInfo, false);
					break;
				}
				case SHOW_WEB_ANNOUNCE: {
					Bundle data = msg.getData();
					String url = data.getString("url");
					boolean isskip = data.getBoolean("isskip");
					preLoginDialog.showAnnounceWebView(isskip, url, false);
					break;
				}
				case SHOW_RETRY: {
					preLoginDialog.showRetryView();
					break;
				}
				case DO_RETRY: {
					doRetry();
					break;
				}
				case LOGIN_BY_ONECLICK: {
					LoginController.getInstance().easyLogin(
							KNPlatformLoginActivity.this, handler,
							false);
					break;
				}
				case SHOW_TIME_RETRY: {
					preLoginDialog.showTimeRetryView(401);
					break;
				}
				case SHOW_PROGRESS_DIALOG: {
					// Skipped while finishing so that no window is attached to a closing activity.
					// Failures in show are caught and printed instead of crashing.
					if (isFinishing()) {
						return;
					}
					if (KNPlatformLoginActivity.this != null) {
						// Each SHOW message replaces the field with a new dialog, so a later HIDE
						// reaches only the most recent one.
						loadingDialog = new CustomProgressDialog(KNPlatformLoginActivity.this);
						loadingDialog.setCancelable(false);
						loadingDialog.setCanceledOnTouchOutside(false);
						try{
							loadingDialog.show();
						} catch (Exception e){
							e.printStackTrace();
						}
					}
					break;
				}
				case HIDE_PROGRESS_DIALOG: {
					if (isFinishing()) {
						return;
					}
					if (KNPlatformLoginActivity.this != null
							&& loadingDialog != null
							&& loadingDialog.isShowing()
							&& !isFinishing()) {
						try{
							loadingDialog.dismiss();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					break;
				}
				}
			};
		};
		// Runs after the handler exists because both the dialog and the controller are given it.
		doPreLoginRequest(this);
		KNPlatformLifeCycle.getInstance().onCreate(this, savedInstanceState);
	}

	private void doPreLoginRequest(Activity activity) {
		preLoginDialog = new PreLoginDialog(this, handler);
		preLoginDialog.show();
		PreLoginController.getInstance()
				.getPreLoginAnnounce(this, handler, false);
	}

	private void doLogin() {
		// The overlay is requested as a message, so it appears on the handler's next turn rather
		// than immediately.
		handler.sendEmptyMessage(SHOW_PROGRESS_DIALOG);
		SsoController.getInstance().querySsoToken(this, new SsoController.OnSsoTokenCompleteListener() {
			@Override
			public void onComplete(final List<SsoModel> models) {
				// The hide message is queued before the posted runnable on the same handler. The
				// overlay is therefore dismissed before the login dialog is built with the
				// returned SSO models.
				handler.sendEmptyMessage(HIDE_PROGRESS_DIALOG);
				handler.post(new Runnable() {
					@Override
					public void run() {
						loginDialog = new KNPlatformLoginDialog(KNPlatformLoginActivity.this, models, handler);
						loginDialog.show();
					}
				});
			}
		});
	}

	/**
	 * Repeats only the announcement request and reuses the existing pre-login dialog as its
	 * target.
	 */
	private void doRetry() {
		PreLoginController.getInstance()
				.getPreLoginAnnounce(this, handler, false);
	}

	/**
	 * Computes metrics once, treating width_ == 0 as "not measured yet". Scales compare against a
	 * 1136x640 layout in the current orientation. For example, 1920x1080 is landscape, so scale_w
	 * = 1920/1136 ≈ 1.690 and scale_h = 1080/640 = 1.6875. For 1080x1920 portrait the scales are
	 * 1.6875 and ≈ 1.690.
	 */
	public void calculateSize() {

		if (width_ == 0) {

			DisplayMetrics dm = new DisplayMetrics();

			this.getWindowManager().getDefaultDisplay().getMetrics(dm);

			// A square display counts as portrait because the test is strict.
			isLandscape = dm.heightPixels < dm.widthPixels ? true : false;

			width_ = dm.widthPixels;

			height_ = dm.heightPixels;

			scale_w = isLandscape ? width_ / 1136F : width_ / 640F;

			scale_h = isLandscape ? height_ / 640F : height_ / 1136F;
		}
	}

	public int getContentWidth() {
		return width_;
	}

	public int getContentHeight() {
		return height_;
	}

	public float getWidthScale() {
		return scale_w;
	}

	public float getHeightScale() {
		return scale_h;
	}

	public boolean getIsLandscape() {
		return isLandscape;
	}

	@Override
	public void onNewIntent(Intent intent) {
		KNPlatformLifeCycle.getInstance().onNewIntent(this, intent);
		super.onNewIntent(intent);
	}

	@Override
	public void onResume() {
		super.onResume();
		KNPlatformLifeCycle.getInstance().onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		KNPlatformLifeCycle.getInstance().onPause(this);
	}

	/**
	 * Dismisses any dialogs still held so their windows do not outlive the activity. The loading
	 * dialog is dismissed only when it is showing.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		KNPlatformLifeCycle.getInstance().onDestroy(this);
		if (preLoginDialog != null) {
			preLoginDialog.dismiss();
		}
		if (loginDialog != null) {
			loginDialog.dismiss();
		}
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * Only defers to the superclass, so the sizes from calculateSize are not recomputed on
	 * rotation.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result goes to the channel manager before the shared lifecycle hooks.
		Kick9ChannelManager.getInstance().onActivityResult(this, requestCode, resultCode, data);
		KNPlatformLifeCycle.getInstance().onActivityResult(this, requestCode, resultCode, data);
	}
	
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		GooglePlusLoginController.getInstance().onConnectionFailed(this, connectionResult);
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		GooglePlusLoginController.getInstance().onConnected(this, connectionHint);
		// After the controller handles the connection, a "true" string is stored under
		// is_googleplus_logined in preferences.
		PreferenceUtils.saveString(this, "is_googleplus_logined", "true");
	}

	@Override
	public void onConnectionSuspended(int cause) {
		GooglePlusLoginController.getInstance().onConnectionSuspended(cause);
	}
	
}
