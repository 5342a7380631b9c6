/*
 * Drives the bridge the way the game's native side does to bind a social account to the logged-in
 * player. Each result is checked in three places: the reply sent back to native, the bind record
 * the PlatformServer keeps for the player, and the bridge's own is-logged-in queries. Each test
 * logs in a guest through LoginController, sends a bind message, builds the dashboard that message
 * starts, and awaits the complete or error reply. startGame clears the received messages and the
 * Facebook login before building the game, so a binding made in one test does not carry into the
 * next.
 */
package com.ixnovio.platform.api.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.facebook.login.LoginManager;
import com.ixnovio.platform.KNInitConfiguration;
import com.ixnovio.platform.cocos2dx.KNPlatformCocos2dxHelper;
import com.ixnovio.platform.dashboard.activity.KNPlatformDashboardActivity;
import com.ixnovio.platform.helper.ui.CommonDialog;
import com.ixnovio.platform.login.LoginController;

import org.cocos2dx.cpp.AppActivity;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.PlatformServer;
import testsupport.NativeSide;
import testsupport.StandIns;

/** Binding a Facebook, Google+ or Twitter account to the player, asked for by the game through the bridge. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.ixnovio.platform.cocos2dx", "org.cocos2dx.cpp"},
		shadows = {NativeSide.ShadowBridge.class, NativeSide.ShadowJniInterface.class})
public class SNSBindTest {

	private PlatformServer server;
	private AppActivity game;

	@Before
	public void startGame() throws Exception {
		NativeSide.received.clear();
		// LoginManager keeps its Facebook login across tests, and the refused cases assert that
		// the bridge reports no Facebook login, so it is logged out here.
		LoginManager.getInstance().logOut();
		server = StandIns.startServer();
		game = Robolectric.buildActivity(AppActivity.class).setup().get();
		send("init_method", "{\"appid\":\"3000000024\",\"appkey\":\"test-key\",\"region\":\"us\",\"servertype\":\"sandbox\"}");
		// Sent before any login, as in every bridge test that awaits finish_login_method.
		send("set_callback_method", null);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	// The Facebook id reported to native must equal the one the server stored under
	// KNInitConfiguration.facebookPid in the player's bind record, and the dashboard must finish
	// itself once the bind completes.
	@Test
	public void bindFacebookBindsThePlayersFacebookAccount() throws Exception {
		String uid = login();

		send("bind_facebook_method", null);
		// The bind message starts the dashboard rather than binding on its own, so the test must
		// build that started screen before any bind reply can come.
		Activity dashboard = openStartedScreen(game, KNPlatformDashboardActivity.class);

		JSONObject complete = NativeSide.awaitReply("facebook_bind_complete_method");
		JSONObject detail = new JSONObject(complete.getString("facebookDetail"));
		assertEquals(detail.getString("id"),
				server.users.get(uid).getJSONObject("bind").getString(KNInitConfiguration.facebookPid));
		assertTrue(dashboard.isFinishing());
		assertTrue(KNPlatformCocos2dxHelper.kick9_cocos2dx_facebook_is_logined_method("{}"));
	}

	// With no login first, the bind is refused with code -3 and no Facebook login is left behind.
	@Test
	public void bindFacebookWithoutAPlayerIsRefused() throws Exception {
		send("bind_facebook_method", null);
		openStartedScreen(game, KNPlatformDashboardActivity.class);

		JSONObject error = NativeSide.awaitReply("facebook_bind_error_method");
		assertEquals(-3, error.getInt("code"));
		assertFalse(KNPlatformCocos2dxHelper.kick9_cocos2dx_facebook_is_logined_method("{}"));
	}

	// The second login() makes a new guest player while the Facebook login from the first bind
	// remains, so the same Facebook account is offered to a second player.
	@Test
	public void bindFacebookAlreadyBoundToAnotherPlayerIsRefused() throws Exception {
		login();
		send("bind_facebook_method", null);
		openStartedScreen(game, KNPlatformDashboardActivity.class);
		NativeSide.awaitReply("facebook_bind_complete_method");
		// Clearing the received messages keeps the next awaitReply from matching the first
		// player's replies.
		NativeSide.received.clear();

		String second = login();
		send("bind_facebook_method", null);
		openStartedScreen(game, KNPlatformDashboardActivity.class);

		JSONObject error = NativeSide.awaitReply("facebook_bind_error_method");
		assertEquals(29, error.getInt("code"));
		// The refused bind must leave the second player with no bind record at all, not just one
		// without a Facebook entry.
		assertFalse(server.users.get(second).has("bind"));
		assertFalse(KNPlatformCocos2dxHelper.kick9_cocos2dx_facebook_is_logined_method("{}"));
	}

	@Test
	public void bindGooglePlusBindsThePlayersGoogleAccount() throws Exception {
		String uid = login();
		// Checked false first, so the true at the end comes from this bind.
		assertFalse(KNPlatformCocos2dxHelper.kick9_cocos2dx_googleplus_is_logined_method("{}"));

		send("bind_googleplus_method", null);
		Activity dashboard = openStartedScreen(game, KNPlatformDashboardActivity.class);

		JSONObject complete = NativeSide.awaitReply("googleplus_bind_complete_method");
		JSONObject detail = new JSONObject(complete.getString("googlePlusDetail"));
		assertEquals(detail.getString("id"),
				server.users.get(uid).getJSONObject("bind").getString(KNInitConfiguration.googlePlusPid));
		assertTrue(dashboard.isFinishing());
		assertTrue(KNPlatformCocos2dxHelper.kick9_cocos2dx_googleplus_is_logined_method("{}"));
	}

	// Binding Google+ after Facebook on the same player must still store and report the Google+ id
	// next to the Facebook one.
	@Test
	public void bindGooglePlusAfterFacebookIsReportedToTheGame() throws Exception {
		String uid = login();
		send("bind_facebook_method", null);
		openStartedScreen(game, KNPlatformDashboardActivity.class);
		NativeSide.awaitReply("facebook_bind_complete_method");

		send("bind_googleplus_method", null);
		openStartedScreen(game, KNPlatformDashboardActivity.class);

		JSONObject complete = NativeSide.awaitReply("googleplus_bind_complete_method");
		JSONObject detail = new JSONObject(complete.getString("googlePlusDetail"));
		assertEquals(detail.getString("id"),
				server.users.get(uid).getJSONObject("bind").getString(KNInitConfiguration.googlePlusPid));
	}

	// Unlike the Facebook case, a Google+ account already bound to another player gives code -1
	// and leaves a CommonDialog showing; the second player still gets no bind record.
	@Test
	public void bindGooglePlusAlreadyBoundToAnotherPlayerOffersLogout() throws Exception {
		login();
		send("bind_googleplus_method", null);
		openStartedScreen(game, KNPlatformDashboardActivity.class);
		NativeSide.awaitReply("googleplus_bind_complete_method");
		NativeSide.received.clear();

		String second = login();
		send("bind_googleplus_method", null);
		openStartedScreen(game, KNPlatformDashboardActivity.class);

		JSONObject error = NativeSide.awaitReply("googleplus_bind_error_method");
		assertEquals(-1, error.getInt("code"));
		assertFalse(server.users.get(second).has("bind"));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof CommonDialog);
		assertTrue(dialog.isShowing());
	}

	/** Twitter's sign-in page opens in the browser, which the test plays (StandIns.approveTwitterSignIn). */
	@Test
	public void bindTwitterBindsThePlayersTwitterAccount() throws Exception {
		String uid = login();

		send("bind_twitter_method", null);
		Activity dashboard = openStartedScreen(game, KNPlatformDashboardActivity.class);
		// The sign-in is approved from the started dashboard before awaiting, since the bind can
		// only complete after it.
		StandIns.approveTwitterSignIn(dashboard);

		NativeSide.awaitReply("twitter_bind_complete_method");
		// Only the presence of the Twitter key is checked, as the complete reply carries no detail
		// here to compare with.
		assertTrue(server.users.get(uid).getJSONObject("bind").has(KNInitConfiguration.twitterPid));
		assertTrue(dashboard.isFinishing());
	}

	// Builds the message by string concatenation, so params must already be JSON text; null leaves
	// out the params key, e.g. send("bind_facebook_method", null) sends
	// {"kick9_cocos2dx_method":"kick9_cocos2dx_bind_facebook_method"}.
	private static void send(String method, String params) {
		KNPlatformCocos2dxHelper.handleMessageFromNative("{\"kick9_cocos2dx_method\":\"kick9_cocos2dx_" + method + "\""
				+ (params == null ? "" : ",\"kick9_cocos2dx_params\":" + params) + "}");
	}

	/** A guest login, as the login screen's quick start makes it; returns the new player's id. */
	private String login() throws Exception {
		// The count of messages native has received so far is passed to NativeSide.reply together
		// with the method name, marking where this login's replies begin.
		int before = NativeSide.received.size();
		LoginController.getInstance().easyLogin(game, null, true);
		// The test fails here if no finish_login_method arrives within the limit, rather than
		// returning a null id.
		assertTrue(StandIns.settleUntil(() -> NativeSide.reply("finish_login_method", before) != null, 10000));
		return NativeSide.reply("finish_login_method", before).getString("userid");
	}


	/** Opens the screen that from started, as the system would. */
	private static <T extends Activity> T openStartedScreen(Activity from, Class<T> screen) {
		// Idling the main looper first runs whatever the bridge posted, so the startActivity call
		// has happened before the intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		// getNextStartedActivity removes the intent it returns, so two binds in one test each find
		// their own dashboard.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(screen.getName(), next.getComponent().getClassName());
		// The screen is built from the started intent and run through setup, so it sees the same
		// extras the system would deliver.
		return Robolectric.buildActivity(screen, next).setup().get();
	}
}
