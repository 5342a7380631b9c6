/*
 * Covers the saved login across game starts. A first start logs in by e-mail and password.
 * restartGame then builds a new game activity but keeps preferences, so the saved token is used.
 * If the server still holds the token, login finishes without a dialog. If the server has dropped
 * it, the platform reports a logout and the following start shows the login dialog. Logging out
 * from the dashboard's profile page removes the token on the server and clears the saved login.
 */
package com.ixnovio.platform.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.function.Predicate;

import org.cocos2dx.cpp.AppActivity;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import testsupport.NativeSide;
import testsupport.StandIns;

/** The saved login: the next start logs in by token, a token the server refuses logs out, and logout. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land", instrumentedPackages = {"com.ixnovio.platform.cocos2dx", "org.cocos2dx.cpp"},
		shadows = {NativeSide.ShadowBridge.class, NativeSide.ShadowJniInterface.class})
public class SessionTest extends LoginFlowTestBase {

	/** Logs in with e-mail and password through the login page, as the first start would. */
	private void logInOnce() throws Exception {
		account("10000001", "ann@example.com", "secret1");
		Dialog dialog = openLoginDialog();
		click(dialog, string("k9_login_email"));
		field(dialog, string("k9_login_username_hint_text")).setText("ann@example.com");
		field(dialog, string("k9_login_password_hint_text")).setText("secret1");
		click(dialog, string("k9_login_button"));
		assertTrue(StandIns.settleUntil(() -> sentToNative("kick9_cocos2dx_finish_login_method"), 5000));
	}

	/** The game starts again: a new game activity initializes the platform and asks for login. */
	private void restartGame() {
		// Messages from the earlier start are cleared so only this start's finish or logout
		// message can satisfy the waits.
		NativeSide.received.clear();
		game = Robolectric.buildActivity(AppActivity.class).setup().get();
		initPlatform("us");
		// Unlike clearAppDataAndRestart, preferences are kept, so whatever login was saved is used
		// on this start.
		startLogin();
	}

	@Test
	public void nextStartLogsInBySavedToken() throws Exception {
		logInOnce();
		// The token is read after the first login so the check below can show that a token login
		// does not replace it.
		String token = server.users.get("10000001").getString("login_token");
		restartGame();

		assertTrue(StandIns.settleUntil(() -> sentToNative("kick9_cocos2dx_finish_login_method"), 5000));
		JSONObject params = toNative("kick9_cocos2dx_finish_login_method").getJSONObject("kick9_cocos2dx_params");
		assertEquals("10000001", params.getString("userid"));
		assertEquals(server.users.get("10000001").getString("session_id"), params.getString("sessionid"));
		assertEquals(token, server.users.get("10000001").getString("login_token"));
		assertTrue(loginActivity.isFinishing());
		// No dialog was shown because the saved token logged in on its own.
		assertEquals(null, loginDialog());
	}

	@Test
	public void savedTokenTheServerRefusesLogsOut() throws Exception {
		logInOnce();
		// Removing the token from the server's user makes the device's saved token one the server
		// refuses.
		server.users.get("10000001").remove("login_token");
		restartGame();

		assertTrue(StandIns.settleUntil(() -> sentToNative("kick9_cocos2dx_finish_logout_method"), 5000));
		// A refused token must end in a logout only, never a login.
		assertFalse(sentToNative("kick9_cocos2dx_finish_login_method"));
		// the saved login is gone: the start after this one shows the login dialog
		restartGame();
		assertTrue(StandIns.settleUntil(() -> loginDialog() != null, 5000));
	}

	@Test
	public void logoutFromTheProfilePage() throws Exception {
		logInOnce();
		// Cleared so the logout wait below cannot be met by anything sent during the first login.
		NativeSide.received.clear();
		fromNative("kick9_cocos2dx_dashboard_method", "{\"page\":\"userprofile\"}");
		Intent next = shadowOf(game).getNextStartedActivity();
		assertNotNull(next);
		// The dashboard class is taken from the started intent, so the test does not depend on
		// which activity shows the profile.
		Activity dashboard = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		// the profile list, scrolled to its end, where the logout button is
		assertTrue(StandIns.settleUntil(() -> find(dashboard.getWindow().getDecorView(), v -> v instanceof ListView) != null, 5000));
		ListView list = (ListView) find(dashboard.getWindow().getDecorView(), v -> v instanceof ListView);
		Predicate<View> logout = v -> v instanceof TextView && string("k9_logout_text").contentEquals(((TextView) v).getText());
		assertTrue(StandIns.settleUntil(() -> {
			// The logout row sits at the end of the list and find only returns shown views, so the
			// list is scrolled to its last item on every poll until the row is laid out.
			list.setSelection(list.getAdapter().getCount() - 1);
			return find(dashboard.getWindow().getDecorView(), logout) != null;
		}, 5000));
		find(dashboard.getWindow().getDecorView(), logout).performClick();

		assertTrue(StandIns.settleUntil(() -> sentToNative("kick9_cocos2dx_finish_logout_method"), 5000));
		assertTrue(dashboard.isFinishing());
		// Logout must drop the token on the server too, not only on the device.
		assertFalse(server.users.get("10000001").has("login_token"));
		// the saved login is gone: the next start shows the login dialog
		restartGame();
		assertTrue(StandIns.settleUntil(() -> loginDialog() != null, 5000));
		// The earlier finish message was cleared, so none here means this start did not log in by
		// itself.
		assertFalse(sentToNative("kick9_cocos2dx_finish_login_method"));
	}
}
