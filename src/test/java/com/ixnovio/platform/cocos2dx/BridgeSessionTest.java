/*
 * Covers the bridge's session messages: init, logging in on the login screen, get_session,
 * session_is_valid, get_current_user with its server errors and expired session, submit_extras,
 * and the message counts the poll sends after login. Accounts are put straight into the
 * PlatformServer's users map, and the test keeps the same JSONObject. Changing it later changes
 * what the server answers, which the current-user and expired-session tests rely on. logInAnn logs
 * in through the real login screen and then clears the received messages, so later awaits see only
 * replies sent after the login.
 */
package com.ixnovio.platform.cocos2dx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.ixnovio.platform.KNInitConfiguration.KNPlatformRegion;
import com.ixnovio.platform.KNInitConfiguration.KNPlatformServerMode;
import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.helper.PreferenceUtils;
import com.ixnovio.platform.helper.SigHelper;
import com.ixnovio.platform.login.KNPlatformLoginActivity;
import com.ixnovio.platform.login.VariableManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import standin.PlatformServer;
import testsupport.NativeSide;

/**
 * The bridge's session jobs: init, the login callback, the session, the current user, the game's
 * extras, and the counts of new messages that the poll after login brings.
 */
public class BridgeSessionTest extends BridgeCase {

	/**
	 * The added account's user id, which is also its key in the server's users map.
	 */
	private static final String UID = "10000001";

	/** An account as the stand-in server keeps one that signed up by e-mail. */
	private JSONObject addAccount() throws Exception {
		// pwd holds the MD5 of "kick9:" followed by secret1, the password the tests type on the
		// login form.
		JSONObject user = new JSONObject().put("user_id", UID).put("email", "ann@example.com")
				.put("pwd", SigHelper.MD5("kick9:secret1".getBytes())).put("nickname", "Ann").put("sex", "2")
				.put("isweak", 0);
		// The returned object is the one in the map, so tests can edit the server's record after
		// login.
		server.users.put(UID, user);
		return user;
	}

	/** Opens the login screen through the bridge and logs in there with the e-mail form. */
	private void logIn(String email, String password) throws Exception {
		// The login message starts the login activity rather than logging in, so that activity is
		// built from the started intent.
		send("login_method", null);
		Intent next = shadowOf(game).getNextStartedActivity();
		assertEquals(KNPlatformLoginActivity.class.getName(), next.getComponent().getClassName());
		Robolectric.buildActivity(KNPlatformLoginActivity.class, next).setup();
		// After the e-mail option is clicked, the username field is awaited, since it shows on the
		// form that click opens; the password field on the same form is then found without
		// waiting.
		awaitOnDialog(text(string("k9_login_email"))).performClick();
		((EditText) awaitOnDialog(hint(string("k9_login_username_hint_text")))).setText(email);
		((EditText) onDialog(hint(string("k9_login_password_hint_text")))).setText(password);
		onDialog(text(string("k9_login_button"))).performClick();
	}

	private JSONObject logInAnn() throws Exception {
		JSONObject user = addAccount();
		init("us", "sandbox");
		// Sent before the login, as in every test here that awaits finish_login_method.
		send("set_callback_method", null);
		logIn("ann@example.com", "secret1");
		awaitReply("finish_login_method");
		// Cleared so the login's own replies cannot match a later awaitReply or received.
		NativeSide.received.clear();
		return user;
	}

	/**
	 * The second init, with jp and production, replaces the region and server mode on the same
	 * configuration.
	 */
	@Test
	public void initConfiguresThePlatformWithTheGamesIdRegionAndServer() throws Exception {
		init("us", "sandbox");

		KNPlatform platform = KNPlatform.getInstance();
		assertTrue(platform.isInit());
		assertSame(game, platform.getRootActivity());
		assertEquals("3000000024", platform.getAppId());
		assertEquals("test-key", platform.getConfiguration().getAppKey());
		assertEquals(KNPlatformRegion.US, platform.getConfiguration().getRegion());
		assertEquals(KNPlatformServerMode.SANDBOX, platform.getConfiguration().getServerMode());
		assertEquals("3000000024", VariableManager.getInstance().getAppId());
		assertEquals("test-key", VariableManager.getInstance().getAppKey());

		init("jp", "production");
		assertEquals(KNPlatformRegion.JP, platform.getConfiguration().getRegion());
		assertEquals(KNPlatformServerMode.PRODUCTION, platform.getConfiguration().getServerMode());
	}

	/**
	 * With an unknown region, the earlier us and sandbox settings stay whether or not the
	 * exception reaches the test, and the bridge still answers later messages.
	 */
	@Test
	public void initWithAnUnknownRegionKeepsTheConfigurationAndLaterMessagesWork() throws Exception {
		init("us", "sandbox");
		try {
			init("mars", "production");
		} catch (IllegalArgumentException e) {
			// the bridge does not catch it: it goes back to the native caller
		}
		assertEquals(KNPlatformRegion.US, KNPlatform.getInstance().getConfiguration().getRegion());
		assertEquals(KNPlatformServerMode.SANDBOX, KNPlatform.getInstance().getConfiguration().getServerMode());

		send("get_session_method", null);
		awaitReply("get_session_complete_method");
	}

	@Test
	public void loggingInOnTheLoginScreenSendsFinishLogin() throws Exception {
		JSONObject user = addAccount();
		init("us", "sandbox");
		send("set_callback_method", null);

		logIn("ann@example.com", "secret1");

		JSONObject login = awaitReply("finish_login_method");
		assertEquals(UID, login.getString("userid"));
		assertEquals("Ann", login.getString("nickname"));
		// session_id is read from the account record after login, so it is the one the server gave
		// this login; isnew comes as the string "false".
		assertEquals(user.getString("session_id"), login.getString("sessionid"));
		assertEquals("false", login.getString("isnew"));
	}

	@Test
	public void getSessionAnswersTheSessionIdOnceLoggedIn() throws Exception {
		init("us", "sandbox");
		send("get_session_method", null);
		// Before any login the reply still comes, just without a sessionid field.
		assertFalse(awaitReply("get_session_complete_method").has("sessionid"));
		// Cleared so the second awaitReply cannot return this first, empty reply.
		NativeSide.received.clear();

		JSONObject user = logInAnn();
		send("get_session_method", null);
		assertEquals(user.getString("session_id"), awaitReply("get_session_complete_method").getString("sessionid"));
	}

	@Test
	public void sessionIsValidOnlyWhileLoggedIn() throws Exception {
		init("us", "sandbox");
		assertFalse(KNPlatformCocos2dxHelper.kick9_cocos2dx_session_is_valid_method(""));

		logInAnn();
		assertTrue(KNPlatformCocos2dxHelper.kick9_cocos2dx_session_is_valid_method(""));
		// A null argument counts as not valid even while logged in.
		assertFalse(KNPlatformCocos2dxHelper.kick9_cocos2dx_session_is_valid_method(null));
	}

	@Test
	public void getCurrentUserSendsTheUsersFields() throws Exception {
		JSONObject user = logInAnn();
		// These fields are added to the server's record only after login, so they can reach native
		// only through the /user/get request that get_current_user makes.
		user.put("birthday", "1990-04-01").put("thumb", "http://127.0.0.1/ann.png")
				.put("first_region", "{\"code\":\"US\",\"name\":\"United States\"}")
				.put("bind", new JSONObject().put("twitter", "tw-ann"));

		// first_region is a JSON string, split into firstRegionCode and firstRegionName; with only
		// twitter in bind, twitterBound is 1 and the other two are 0.
		send("get_current_user_method", null);

		JSONObject got = awaitReply("get_current_user_complete_method");
		assertEquals(UID, got.getString("userId"));
		assertEquals("Ann", got.getString("nickname"));
		assertEquals("2", got.getString("sex"));
		assertEquals("1990-04-01", got.getString("birthday"));
		assertEquals("http://127.0.0.1/ann.png", got.getString("thumb"));
		assertEquals("US", got.getString("firstRegionCode"));
		assertEquals("United States", got.getString("firstRegionName"));
		assertEquals(0, got.getInt("facebookBound"));
		assertEquals(0, got.getInt("googlePlusBound"));
		assertEquals(1, got.getInt("twitterBound"));
	}

	@Test
	public void getCurrentUserSendsTheServersError() throws Exception {
		logInAnn();
		// Replaces the /user/get route so the server answers code 40 with its message, and both
		// are passed to native unchanged.
		server.route("/user/get", call -> PlatformServer.reply(40, "The server is busy."));

		send("get_current_user_method", null);

		JSONObject error = awaitReply("get_current_user_error_method");
		assertEquals(40, error.getInt("code"));
		assertEquals("The server is busy.", error.getString("message"));
	}

	@Test
	public void getCurrentUserWhenTheSessionCannotBeRenewedSendsError4() throws Exception {
		init("us", "sandbox");
		// The server is stopped before any login, so the session cannot be renewed; the reply has
		// code -4 and the k9_openapi_session_udpate_failed text.
		server.stop();

		send("get_current_user_method", null);

		JSONObject error = awaitReply("get_current_user_error_method");
		assertEquals(-4, error.getInt("code"));
		assertEquals(string("k9_openapi_session_udpate_failed"), error.getString("message"));
	}

	@Test
	public void anExpiredSessionShowsTheServersMessageAndItsOkLogsOut() throws Exception {
		JSONObject user = logInAnn();
		// Changing the session id on the server's record makes it differ from the one the client
		// holds, so the next request gets the server's expiry message in a dialog.
		user.put("session_id", "expired-by-the-server");

		send("get_current_user_method", null);
		awaitOnDialog(text("Your session has expired. Please log in again."));
		onDialog(text(string("k9_common_dialog_ok_text"))).performClick();

		// The OK on that dialog logs out: native gets finish_logout_method and never the user, the
		// server's record loses its login token, and the stored user_id becomes empty.
		awaitReply("finish_logout_method");
		assertNull(received("get_current_user_complete_method"));
		assertFalse(user.has("login_token"));
		assertEquals("", PreferenceUtils.loadString(game, "user_id", ""));
	}

	@Test
	public void submitExtrasStoresTheGameRole() throws Exception {
		init("us", "sandbox");
		send("submit_extras_method", new JSONObject().put("gameRoleId", "r7").put("gameRoleName", "Knight")
				.put("gameRoleLevel", "12").put("gameServerId", "s2"));

		assertEquals("r7", PreferenceUtils.loadString(game, "gameRoleId", null));
		assertEquals("Knight", PreferenceUtils.loadString(game, "gameRoleName", null));
		assertEquals("12", PreferenceUtils.loadString(game, "gameRoleLevel", null));
		assertEquals("s2", PreferenceUtils.loadString(game, "gameServerId", null));
		// gameServerName was not sent, yet it is stored as an empty string; the default asked for
		// is null, so it was written, not left unset.
		assertEquals("", PreferenceUtils.loadString(game, "gameServerName", null));
	}

	@Test
	public void thePollAfterLoginSendsTheCountsOfNewMessages() throws Exception {
		// Two of the three system messages are unread (is_read "0") and the one custom-service
		// message has read false, so the poll should report 2 and 1.
		JSONObject user = addAccount();
		user.put("msgs", new JSONArray().put(new JSONObject().put("id", "1").put("is_read", "0"))
				.put(new JSONObject().put("id", "2").put("is_read", "0"))
				.put(new JSONObject().put("id", "3").put("is_read", "1")));
		user.put("cs_msgs", new JSONArray().put(new JSONObject().put("id", "1").put("read", false)));
		init("us", "sandbox");
		send("set_callback_method", null);
		send("set_custom_service_callback_method", null);
		send("set_system_message_callback_method", null);

		logIn("ann@example.com", "secret1");

		assertEquals(2, awaitReply("on_new_system_messages_method").getLong("number"));
		assertEquals(1, awaitReply("on_new_custom_service_messages_method").getLong("number"));
	}
}
