/*
 * Stand-in for the Facebook SDK's AppInviteDialog, written from FacebookFriendInviteController
 * (new AppInviteDialog(activity), registerCallback(callbackManager, callback, requestCode),
 * show(content)). The real dialog lets the user invite friends to the app by its app link. This
 * one shows nothing and invites no one anywhere: after the call returns it hands the registered
 * CallbackManager, as the dialog's screen would, an error when the content has no app link, and
 * otherwise a completed invite.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog {

	public static final class Result {

		Result() {
		}
	}

	private CallbackManager callbackManager;
	private int requestCode;

	/**
	 * The activity is ignored here, while the SDK's dialog launches its screen from it.
	 */
	public AppInviteDialog(Activity activity) {
	}

	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Result> callback,
			int requestCode) {
		this.callbackManager = callbackManager;
		this.requestCode = requestCode;
		callbackManager.registerCallback(requestCode, new CallbackManager.Callback() {
			@Override
			public boolean onActivityResult(int resultCode, Intent data) {
				if (resultCode != Activity.RESULT_OK) {
					callback.onCancel();
				} else if (data.hasExtra("error_message")) {
					callback.onError(new FacebookException(data.getStringExtra("error_message")));
				} else {
					callback.onSuccess(new Result());
				}
				return true;
			}
		});
	}

	public void show(AppInviteContent content) {
		final Intent data = new Intent();
		if (content.getApplinkUrl() == null || content.getApplinkUrl().isEmpty()) {
			data.putExtra("error_message", "An app link URL is required");
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (callbackManager != null) {
					callbackManager.onActivityResult(requestCode, Activity.RESULT_OK, data);
				}
			}
		});
	}
}
