/*
 * Reads the type extra in onCreate and does one of two things. For a share it builds Facebook
 * content from the other extras and opens ShareDialog. For invites and request reads it hands over
 * to FacebookFriendInviteController. Results of all Facebook dialogs come back through
 * onActivityResult, which forwards them to this activity's callback manager and to those held by
 * the invite and share-bind controllers. Each share outcome goes to Share.shareListener and ends
 * with finish(). uiHandler lets the controllers show and hide a progress dialog meanwhile.
 */
package com.ixnovio.platform.share.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.ShareDialog;
import com.ixnovio.platform.api.Error;
import com.ixnovio.platform.api.share.FacebookFriendInviteItem;
import com.ixnovio.platform.api.share.Share;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.ui.CustomProgressDialog;
import com.ixnovio.platform.login.facebook.FacebookShareBindController;
import com.ixnovio.platform.share.facebook.FacebookFriendInviteController;

import java.io.File;
import java.util.ArrayList;

/**
 * Screenless host of the Facebook share and invite flows. Share, ScreenRecord and
 * KNPlatformListener start it with a "type" extra (Share.FACEBOOK_*_TYPE or "facebook_delete") and
 * the fields of the item; it runs the Facebook dialog, reports through Share's static listeners and
 * finishes.
 */
public class KNPlatformShareActivity extends Activity {
	private static final String TAG = "KNPlatformShareActivity";

	/**
	 * Created only by share(). It stays null for the invite flows, which use the controller's own
	 * manager.
	 */
	private CallbackManager callbackManager;
	/**
	 * The dialog from the latest message 11, kept so that message 12 and onDestroy can dismiss it.
	 */
	private CustomProgressDialog loadingDialog;

	/**
	 * 11 shows and 12 hides the progress dialog while the invite flows log in or read a request.
	 */
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 11) {
				// No dialog is shown once the activity is finishing, since its window is going
				// away.
				if (!isFinishing()) {
					loadingDialog = new CustomProgressDialog(KNPlatformShareActivity.this);
					loadingDialog.setCancelable(false);
					loadingDialog.show();
				}
			} else if (msg.what == 12) {
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// A missing type is null. Every comparison calls equals on the constant, so null falls
		// through to finish().
		String type = intent.getStringExtra("type");
		KLog.d(TAG, "type: " + type);
		if (Share.FACEBOOK_SHARE_LINK_TYPE.equals(type)) {
			ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
			setCommonFields(builder, intent);
			builder.setContentTitle(intent.getStringExtra("contentTitle"));
			builder.setContentDescription(intent.getStringExtra("contentDescription"));
			// Uri.parse is reached only when the extra exists.
			if (intent.hasExtra("imageUrl")) {
				builder.setImageUrl(Uri.parse(intent.getStringExtra("imageUrl")));
			}
			share(builder.build());
		} else if (Share.FACEBOOK_SHARE_PHOTO_TYPE.equals(type)) {
			SharePhotoContent.Builder builder = new SharePhotoContent.Builder();
			setCommonFields(builder, intent);
			ArrayList<String> photos = intent.getStringArrayListExtra("photos");
			// Without a photos list, the content is built with no photos.
			if (photos != null) {
				for (String photo : photos) {
					builder.addPhoto(photo(photo));
				}
			}
			share(builder.build());
		} else if (Share.FACEBOOK_SHARE_VIDEO_TYPE.equals(type)) {
			ShareVideoContent.Builder builder = new ShareVideoContent.Builder();
			setCommonFields(builder, intent);
			builder.setContentTitle(intent.getStringExtra("contentTitle"));
			builder.setContentDescription(intent.getStringExtra("contentDescription"));
			if (intent.hasExtra("videoUrl")) {
				ShareVideo.Builder video = new ShareVideo.Builder();
				// toUri lets the video be either an http address or a local file path.
				video.setLocalUrl(toUri(intent.getStringExtra("videoUrl")));
				builder.setVideo(video.build());
			}
			if (intent.hasExtra("previewPhoto")) {
				builder.setPreviewPhoto(photo(intent.getStringExtra("previewPhoto")));
			}
			share(builder.build());
		} else if (Share.FACEBOOK_INVITE_FRIEND_TYPE.equals(type)) {
			FacebookFriendInviteItem item = new FacebookFriendInviteItem();
			item.setTitle(intent.getStringExtra("title"));
			item.setMessage(intent.getStringExtra("message"));
			item.setData(intent.getStringExtra("data"));
			item.setObjectId(intent.getStringExtra("object_id"));
			item.setTo(intent.getStringExtra("to"));
			// The controller gets uiHandler so it can send messages 11 and 12 around its own
			// steps. This branch does not finish the activity itself.
			FacebookFriendInviteController.getInstance().inviteFriendDialog(this, uiHandler, item);
		} else if (Share.FACEBOOK_APP_INVITE.equals(type)) {
			FacebookFriendInviteController.getInstance().appInvite(this,
					intent.getStringExtra("appLinkUrl"), intent.getStringExtra("previewImageUrl"));
		} else if ("facebook_delete".equals(type)) {
			FacebookFriendInviteController.getInstance().getIntent(this, uiHandler);
		} else {
			// An unknown type closes the screenless activity at once instead of leaving it open.
			finish();
		}
	}

	/**
	 * The place, tagged people and link that every share may carry.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void setCommonFields(ShareContent.Builder builder, Intent intent) {
		if (intent.hasExtra("contentUrl")) {
			builder.setContentUrl(Uri.parse(intent.getStringExtra("contentUrl")));
		}
		if (intent.hasExtra("placeId")) {
			builder.setPlaceId(intent.getStringExtra("placeId"));
		}
		if (intent.hasExtra("peopleIds")) {
			builder.setPeopleIds(intent.getStringArrayListExtra("peopleIds"));
		}
	}

	private SharePhoto photo(String path) {
		SharePhoto.Builder builder = new SharePhoto.Builder();
		builder.setImageUrl(toUri(path));
		return builder.build();
	}

	/**
	 * A web address stays as it is; anything else is a file on the device.
	 */
	private Uri toUri(String path) {
		// Any path starting with http, https included, is parsed as a web address, so local paths
		// must not begin with those letters. A null path throws NullPointerException.
		return path.startsWith("http") ? Uri.parse(path) : Uri.fromFile(new File(path));
	}

	@SuppressWarnings("rawtypes")
	private void share(ShareContent content) {
		// A new manager is created for each share. onActivityResult forwards to it so that the
		// callback below fires.
		callbackManager = CallbackManager.Factory.create();
		ShareDialog dialog = new ShareDialog(this);
		dialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
			@Override
			public void onSuccess(Sharer.Result result) {
				KLog.d(TAG, "shared: " + result.getPostId());
				if (Share.shareListener != null) {
					Share.shareListener.onComplete();
				}
				// Success, cancel and error all end in finish(), so no flow leaves this activity
				// open.
				finish();
			}

			@Override
			public void onCancel() {
				// A cancel is reported as error -1000, and Facebook errors as -1005 with the
				// exception's message.
				onShareError(-1000, "cancelled");
			}

			@Override
			public void onError(FacebookException e) {
				onShareError(-1005, e.getMessage());
			}
		});
		dialog.show(content);
	}

	private void onShareError(int code, String message) {
		KLog.d(TAG, "share error " + code + ": " + message);
		// Without a listener the error is only logged. The activity finishes either way.
		if (Share.shareListener != null) {
			Error error = new Error();
			error.setCode(code);
			error.setMessage(message);
			Share.shareListener.onError(error);
		}
		finish();
	}

	/**
	 * The Facebook dialogs answer here: the share dialog, the invite dialogs and the login that an
	 * invite starts when no one is signed in to Facebook.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each manager that exists receives the same result.
		super.onActivityResult(requestCode, resultCode, data);
		if (callbackManager != null) {
			callbackManager.onActivityResult(requestCode, resultCode, data);
		}
		if (FacebookFriendInviteController.getInstance().getCallbackManager() != null) {
			FacebookFriendInviteController.getInstance().getCallbackManager().onActivityResult(requestCode, resultCode, data);
		}
		if (FacebookShareBindController.getInstance().getCallbackManager() != null) {
			FacebookShareBindController.getInstance().getCallbackManager().onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy() {
		// Dismissed before the window goes away, so the dialog does not leak it.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		super.onDestroy();
	}
}
