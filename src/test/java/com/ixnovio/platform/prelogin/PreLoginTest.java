/*
 * Tests the notices shown before the login dialog. Each test sets the announcement and version
 * replies that LoginRoutes serves, starts the login, and then watches PreLoginDialog. A skippable
 * announcement leads to an optional update and then to the login dialog. An announcement with
 * isskip "0" offers only a close button, which finishes the game, and a forced update offers only
 * the store. When the server cannot be reached, a retry is offered; once the domain points back at
 * the server, the retry leads to the login dialog.
 */
package com.ixnovio.platform.prelogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.login.LoginFlowTestBase;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.LoginRoutes;
import standin.PlatformServer;
import testsupport.NativeSide;
import testsupport.StandIns;

/** What the pre-login request brings before the login: an announcement, an update, or a retry. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land", instrumentedPackages = {"com.ixnovio.platform.cocos2dx", "org.cocos2dx.cpp"},
		shadows = {NativeSide.ShadowBridge.class, NativeSide.ShadowJniInterface.class})
public class PreLoginTest extends LoginFlowTestBase {

	// isskip "1" shows a next button past the announcement and "0" leaves only close; title and
	// the empty url are fixed for every test.
	private static JSONObject announce(String isskip, String content) throws Exception {
		return new JSONObject().put("isskip", isskip).put("title", "Maintenance").put("content", content).put("url", "");
	}

	// isforce "1" removes the cancel button so only the store remains; "0" keeps cancel, which
	// goes on to login.
	private static JSONObject ver(String isforce, String info) throws Exception {
		return new JSONObject().put("isforce", isforce).put("info", info);
	}

	/** The pre-login dialog once it shows the given text. */
	private Dialog preLoginShowing(String text) {
		// Notices arrive asynchronously, so this waits until a shown PreLoginDialog holds a
		// TextView with exactly this text, then looks the dialog up once more to return it.
		assertTrue("shown: " + text, StandIns.settleUntil(() -> {
			Dialog dialog = shownDialog(PreLoginDialog.class);
			return dialog != null && find(dialog.getWindow().getDecorView(),
					v -> v instanceof TextView && text.contentEquals(((TextView) v).getText())) != null;
		}, 5000));
		return shownDialog(PreLoginDialog.class);
	}

	private boolean shows(Dialog dialog, String text) {
		return find(dialog.getWindow().getDecorView(), v -> v instanceof TextView && text.contentEquals(((TextView) v).getText())) != null;
	}

	@Test
	public void announcementThenUpdateThenLogin() throws Exception {
		LoginRoutes.announce = announce("1", "The servers restart at 5.");
		LoginRoutes.ver = ver("0", "Version 2 is out.");
		startLogin();

		Dialog pre = preLoginShowing("The servers restart at 5.");
		// While a notice is up, the login dialog must not have opened yet.
		assertNull(loginDialog());
		click(pre, string("k9_notice_next_button"));
		pre = preLoginShowing("Version 2 is out.");
		assertNull(loginDialog());
		// Cancelling an optional update is what lets the login go on.
		click(pre, string("k9_notice_cancel_button"));
		assertTrue(StandIns.settleUntil(() -> loginDialog() != null, 5000));
		assertFalse(pre.isShowing());
	}

	@Test
	public void anAnnouncementThatCannotBeSkippedEndsTheGame() throws Exception {
		LoginRoutes.announce = announce("0", "The game is closed today.");
		startLogin();

		Dialog pre = preLoginShowing("The game is closed today.");
		assertFalse(shows(pre, string("k9_notice_next_button")));
		click(pre, string("k9_notice_close_button"));
		assertTrue(StandIns.settleUntil(() -> sentToNative("kick9_cocos2dx_finish_game_method"), 5000));
		assertTrue(loginActivity.isFinishing());
		assertNull(loginDialog());
	}

	@Test
	public void aForcedUpdateOnlyOpensTheStore() throws Exception {
		LoginRoutes.ver = ver("1", "Please update to version 2.");
		startLogin();

		Dialog pre = preLoginShowing("Please update to version 2.");
		assertFalse(shows(pre, string("k9_notice_cancel_button")));
		click(pre, string("k9_notice_update_button"));
		// The update button starts a view intent on the store address built from
		// GOOGLE_PLAY_MARKET_SCHEMA and this game's package name.
		Intent store = shadowOf(loginActivity).getNextStartedActivity();
		assertNotNull(store);
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(Constants.GOOGLE_PLAY_MARKET_SCHEMA + game.getPackageName(), store.getDataString());
		// Lets pending work run so that a login dialog would appear if one were coming; the forced
		// notice must instead stay up.
		StandIns.settle(300);
		assertNull(loginDialog());
		assertTrue(pre.isShowing());
	}

	@Test
	public void aFailedRequestOffersARetry() throws Exception {
		// A server that was started and then stopped leaves an address where nothing answers, so
		// the pre-login request fails with a network error.
		PlatformServer gone = PlatformServer.start();
		Constants.PF_DOMAIN = gone.url();
		gone.stop();
		startLogin();

		Dialog pre = preLoginShowing(string("k9_retry_by_network_error"));
		assertNull(loginDialog());
		// PF_DOMAIN is static and shared, so it is pointed back at the live server before the
		// retry, which then succeeds.
		Constants.PF_DOMAIN = server.url();
		// The retry is taken to be the first view in the dialog that has a click listener.
		View retry = find(pre.getWindow().getDecorView(), View::hasOnClickListeners);
		retry.performClick();
		assertTrue(StandIns.settleUntil(() -> loginDialog() != null, 5000));
	}
}
