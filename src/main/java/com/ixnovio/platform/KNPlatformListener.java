package com.ixnovio.platform;

import android.content.Intent;

import com.ixnovio.platform.gcm.PushUtil;
import com.ixnovio.platform.helper.PreferenceUtils;
import com.ixnovio.platform.login.LoginController;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.poll.PullManager;
import com.ixnovio.platform.share.activity.KNPlatformShareActivity;
import com.ixnovio.platform.share.facebook.FacebookFriendInviteController;

/**
 * This class is used to carry callbacks and events to let the game know
 */
public class KNPlatformListener {

	/**
	 * Lazily created by getInstance(), so there is one listener per process and it holds the
	 * game's callbacks for the whole session.
	 */
	private static KNPlatformListener listener = null;

	/**
	 * The callback to give results back to the game. The game should
	 * implement all of it.
	 */
	private PlatformCallback callback;

	/**
	 * Stays null until the game registers one, and the getter returns it as is, so callers must
	 * check for null.
	 */
	private PlatformCustomServiceCallback csCallback;

	private PlatformSystemMessageCallback smCallback;

	public interface PlatformCustomServiceCallback {
		public void onNewCustomeServiceMessages(long number);
	}

	public interface PlatformSystemMessageCallback {
		public void onNewSystemMessages(long number);
	}

	/**
	 * Provide a callback for notifying login or logout event to the game.
	 */
	public interface PlatformCallback {

		/**
		 * Notify user login information. Then the game can transfer id to its
		 * server to do further verification.
		 *
		 * @param id
		 *            the user id
		 * @param username
		 *            the username after login succeeds.
		 * @param email
		 *            the user email
		 * @param session
		 *            Json formatted user data.
		 */
		public void finishLogin(String id, String username, String email,
				String session);

		/**
		 * Notify user logout.
		 */
		public void finishLogout();
		
		public void onFacebookFriendInviteData(String data);
		
		public void onFacebookFriendInviteGift(String gift);
		
		public void finishGame();
	}

	/**
	 * Only getPlatformCallback changes this: LOGIN sets it and LOGOUT clears it, while any other
	 * TYPE leaves it unchanged.
	 */
	private boolean isLogin = false;

	private KNPlatformListener() {
	}

	/**
	 * @return the singleton of KNPlatformListener
	 */
	public static synchronized KNPlatformListener getInstance() {
		// getInstance is synchronized, so threads that race here still create only one instance.
		if (listener == null)
			listener = new KNPlatformListener();
		return listener;
	}

	/**
	 * Updates the login state and starts or stops the related services for
	 * the given event type.
	 *
	 * @param type
	 * @return PlatformCallback
	 */
	public PlatformCallback getPlatformCallback(TYPE type) {
		// This getter has side effects, so call it once per event. A LOGIN call starts the login
		// services again and a LOGOUT call stops them again.
		if (type == TYPE.LOGIN) {
			isLogin = true;
			// The flag is cleared before the session update is scheduled, so the first session
			// request after login does not start in the failed state.
			LoginController.getInstance().setSessionRequestFailed(false);

			// If no id is stored, uid is "" and is still passed to the push registration.
			String uid = PreferenceUtils.loadString(KNPlatform.getInstance().getRootActivity(), "user_id", "");
			PushUtil.getInstance(KNPlatform.getInstance().getRootActivity()).sendAfterLogin(KNPlatform.getInstance().getAppId(), uid);

			// Get session data after user logged in successfully
			LoginController.getInstance().scheduleSessionUpdate(false);

			// The argument is false here and true on logout, so false seems to start ad polling
			// and true to stop it.
			PullManager.getInstance().schedulePollAd(false);

			//get the link from facebook friend invite
			FacebookFriendInviteController.getInstance().getAppLink(KNPlatform.getInstance().getRootActivity());
            // The share screen opens only when the root activity holds an invite intent, and only
            // after the app link request has been started.
            if(FacebookFriendInviteController.getInstance().hasIntent(KNPlatform.getInstance().getRootActivity())) {
                Intent i = new Intent(KNPlatform.getInstance().getRootActivity(), KNPlatformShareActivity.class);
                i.putExtra("type", "facebook_delete");
                KNPlatform.getInstance().getRootActivity().startActivity(i);
            }

		} else if (type == TYPE.LOGOUT) {
			isLogin = false;
			// This is the reverse of login: the failed flag is set first, then session updates and
			// ad polling are stopped and the stored variables are cleared.
			LoginController.getInstance().setSessionRequestFailed(true);

			LoginController.getInstance().scheduleSessionUpdate(true);

			PullManager.getInstance().schedulePollAd(true);

			VariableManager.getInstance().clear();
		}
		// The callback is returned for every TYPE, including FINISH and the message types, and is
		// null if the game never set one.
		return callback;
	}

	public PlatformCustomServiceCallback getPlatformCustomServiceCallback() {
		return csCallback;
	}

	public PlatformSystemMessageCallback getPlatformSystemMessageCallback() {
		return smCallback;
	}

	/**
	 * Register event listener for notifying each event like log in or log out
	 * events.
	 *
	 * @param c
	 */
	public void setPlatformCallback(PlatformCallback c) {
		// A second call replaces the first callback, and passing null makes getPlatformCallback
		// return null.
		callback = c;
	}

	public void setPlatformCustomServiceCallback(PlatformCustomServiceCallback c) {
		csCallback = c;
	}

	public void setPlatformSystemMessageCallback(PlatformSystemMessageCallback c) {
		smCallback = c;
	}

	/**
	 * @return the login status, whether login or not
	 */
	public boolean isLogin() {
		return isLogin;
	}

	/**
	 * TYPE enumeration variables are used to identify which kind of event has
	 * been triggered in the KNPlatform service. These event would be used to couple to the KNPlatformListener.
	 * 
	 */
	public static enum TYPE {
		/* Please handle your login logics with this type if you use it */
		LOGIN,
		/* Please clear user information if you use it */
		LOGOUT,
		/* Please handle whatever after game closed if you use it */
		FINISH,
		/* Please use sys_msg to handle it */
		SYS_MSG,
		/* Please use cs_msg to handle it */
		CS_MSG,
		
		FACEBOOK_FRIEND_INVITE
	}

}
