/*
 * Stand-in for the Facebook SDK's GameRequestDialog, written from FacebookFriendInviteController
 * (new GameRequestDialog(activity), registerCallback(callbackManager, callback, requestCode),
 * show(content), Result.getRequestId/getRequestRecipients). The real dialog lets the user pick
 * friends and sends them the request. This one shows nothing: it sends the request to the
 * recipients the content names ("to") through the stand-in Graph (POST me/apprequests, as the
 * signed-in user) and hands the outcome to the registered CallbackManager, as the dialog's screen
 * would: success with the request id and recipients, an error when the Graph refuses (no user
 * signed in), and a cancel when the content names nobody (there is no one to pick them).
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class GameRequestDialog {

	public static final class Result {

		private final String requestId;
		private final List<String> requestRecipients;

		Result(String requestId, List<String> requestRecipients) {
			this.requestId = requestId;
			this.requestRecipients = requestRecipients;
		}

		public String getRequestId() {
			return requestId;
		}

		public List<String> getRequestRecipients() {
			return requestRecipients;
		}
	}

	private CallbackManager callbackManager;
	private int requestCode;

	/**
	 * The activity is ignored here, while the SDK's dialog launches its screen from it.
	 */
	public GameRequestDialog(Activity activity) {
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
					callback.onSuccess(new Result(data.getStringExtra("request"),
							data.getStringArrayListExtra("to")));
				}
				return true;
			}
		});
	}

	public void show(GameRequestContent content) {
		if (content.getTo() == null || content.getTo().isEmpty()) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					deliver(Activity.RESULT_CANCELED, new Intent());
				}
			});
			return;
		}
		Bundle parameters = new Bundle();
		parameters.putString("to", content.getTo());
		parameters.putString("message", content.getMessage());
		parameters.putString("title", content.getTitle());
		if (content.getData() != null) {
			parameters.putString("data", content.getData());
		}
		if (content.getActionType() != null) {
			parameters.putString("action_type", content.getActionType().name().toLowerCase());
			parameters.putString("object_id", content.getObjectId());
		}
		new GraphRequest(AccessToken.getCurrentAccessToken(), "me/apprequests", parameters, HttpMethod.POST,
				new GraphRequest.Callback() {
					@Override
					public void onCompleted(GraphResponse response) {
						Intent data = new Intent();
						if (response.getError() != null) {
							data.putExtra("error_message", response.getError().toString());
						} else {
							data.putExtra("request", response.getJSONObject().optString("request"));
							JSONArray to = response.getJSONObject().optJSONArray("to");
							ArrayList<String> recipients = new ArrayList<String>();
							for (int i = 0; to != null && i < to.length(); i++) {
								recipients.add(to.optString(i));
							}
							data.putStringArrayListExtra("to", recipients);
						}
						deliver(Activity.RESULT_OK, data);
					}
				}).executeAsync();
	}

	private void deliver(int resultCode, Intent data) {
		if (callbackManager != null) {
			callbackManager.onActivityResult(requestCode, resultCode, data);
		}
	}
}
