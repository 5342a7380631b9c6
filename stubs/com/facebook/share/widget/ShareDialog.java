/*
 * Stand-in for the Facebook SDK's ShareDialog, written from KNPlatformShareActivity (new
 * ShareDialog(activity), registerCallback(callbackManager, callback), show(content)). The real
 * dialog lets the user post the content to Facebook. This one shows nothing and posts nowhere:
 * after the call returns it hands the registered CallbackManager, as the dialog's screen would,
 * an error for content that cannot be posted (photos without any photo or a photo without an
 * address, a video share without a video address) and otherwise a post with a new post id.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideoContent;

public class ShareDialog {

	private static final int SHARE_REQUEST_CODE = 64207;

	private static long lastPostId = System.currentTimeMillis();

	private CallbackManager callbackManager;

	/**
	 * The activity is not kept, whereas the SDK's dialog opens its sharing screen from it.
	 */
	public ShareDialog(Activity activity) {
	}

	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
		this.callbackManager = callbackManager;
		callbackManager.registerCallback(SHARE_REQUEST_CODE, new CallbackManager.Callback() {
			@Override
			public boolean onActivityResult(int resultCode, Intent data) {
				if (resultCode != Activity.RESULT_OK) {
					callback.onCancel();
				} else if (data.hasExtra("error_message")) {
					callback.onError(new FacebookException(data.getStringExtra("error_message")));
				} else {
					callback.onSuccess(new Sharer.Result(data.getStringExtra("post_id")));
				}
				return true;
			}
		});
	}

	public void show(ShareContent content) {
		final Intent data = new Intent();
		String error = null;
		if (content instanceof SharePhotoContent) {
			if (((SharePhotoContent) content).getPhotos().isEmpty()) {
				error = "Must specify at least one photo";
			}
			for (SharePhoto photo : ((SharePhotoContent) content).getPhotos()) {
				if (photo.getImageUrl() == null) {
					error = "A photo must have an image URL";
				}
			}
		} else if (content instanceof ShareVideoContent) {
			ShareVideoContent videoContent = (ShareVideoContent) content;
			if (videoContent.getVideo() == null || videoContent.getVideo().getLocalUrl() == null) {
				error = "Must specify a video with a local URL";
			}
		}
		if (error != null) {
			data.putExtra("error_message", error);
		} else {
			synchronized (ShareDialog.class) {
				lastPostId = Math.max(lastPostId + 1, System.currentTimeMillis());
				data.putExtra("post_id", String.valueOf(lastPostId));
			}
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (callbackManager != null) {
					// The result code is always RESULT_OK, so onCancel is never reached, while the
					// SDK reports a cancel when the user backs out. The SDK's result also arrives
					// through the activity's onActivityResult, which must pass it on; this one
					// calls the manager directly.
					callbackManager.onActivityResult(SHARE_REQUEST_CODE, Activity.RESULT_OK, data);
				}
			}
		});
	}
}
