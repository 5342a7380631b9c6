/*
 * Covers the e-mail and password login page against the server started by the base class. Each
 * test first puts an account on the server, then moves from the ways-to-log-in page to the e-mail
 * page and fills in the two fields by their hints. A good password must produce the finish-login
 * message to native with the account's id, nickname and session, and close the dialog and
 * activity. A wrong password must show an error dialog and send nothing. Input that breaks the
 * page's rules must be refused with a toast before any request.
 */
package com.ixnovio.platform.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.ixnovio.platform.helper.ui.CommonDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import testsupport.NativeSide;
import testsupport.StandIns;

/** Logging in with an e-mail address and password on the login page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land", instrumentedPackages = {"com.ixnovio.platform.cocos2dx", "org.cocos2dx.cpp"},
		shadows = {NativeSide.ShadowBridge.class, NativeSide.ShadowJniInterface.class})
public class AccountLoginTest extends LoginFlowTestBase {

	private Dialog openLoginPage() {
		// The dialog opens on the ways-to-log-in page, and the e-mail option leads to the page
		// with the name and password fields.
		Dialog dialog = openLoginDialog();
		click(dialog, string("k9_login_email"));
		return dialog;
	}

	private void logIn(Dialog dialog, String name, String password) {
		// field fails the test if no shown field has this hint, so calling this on the wrong page
		// stops here.
		field(dialog, string("k9_login_username_hint_text")).setText(name);
		field(dialog, string("k9_login_password_hint_text")).setText(password);
		click(dialog, string("k9_login_button"));
	}

	@Test
	public void logsInWithEmailAndPassword() throws Exception {
		account("10000001", "ann@example.com", "secret1");
		Dialog dialog = openLoginPage();
		logIn(dialog, "ann@example.com", "secret1");

		assertTrue(StandIns.settleUntil(() -> sentToNative("kick9_cocos2dx_finish_login_method"), 5000));
		JSONObject params = toNative("kick9_cocos2dx_finish_login_method").getJSONObject("kick9_cocos2dx_params");
		assertEquals("10000001", params.getString("userid"));
		// The expected nickname is the fixed one that account always stores.
		assertEquals("Ann", params.getString("nickname"));
		assertEquals(server.users.get("10000001").getString("session_id"), params.getString("sessionid"));
		// isnew is the string false because the account already existed before login.
		assertEquals("false", params.getString("isnew"));
		assertFalse(dialog.isShowing());
		// Success has to close both the dialog and the login activity that hosts it.
		assertTrue(loginActivity.isFinishing());
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		account("10000001", "ann@example.com", "secret1");
		Dialog dialog = openLoginPage();
		logIn(dialog, "ann@example.com", "secret2");

		assertTrue(StandIns.settleUntil(() -> shownDialog(CommonDialog.class) != null, 5000));
		text(shownDialog(CommonDialog.class), "The password is wrong.");
		// Gives any late finish message 300 ms to arrive, so the check below is not passing only
		// because it ran too early.
		StandIns.settle(300);
		assertFalse(sentToNative("kick9_cocos2dx_finish_login_method"));
		assertTrue(dialog.isShowing());
		assertFalse(loginActivity.isFinishing());
	}

	@Test
	public void namesAndPasswordsTheRulesRefuseAreNotSent() throws Exception {
		// the server would take this password; the page refuses it (6 to 16 characters)
		account("10000001", "ann@example.com", "12345");
		Dialog dialog = openLoginPage();

		logIn(dialog, "", "12345");
		assertEquals(string("k9_login_username_invalid_text"), ShadowToast.getTextOfLatestToast());
		// Resetting between attempts makes each assertion see only the toast from its own attempt.
		ShadowToast.reset();
		// A name that is not an e-mail address gets the same toast as an empty name.
		logIn(dialog, "ann", "secret1");
		assertEquals(string("k9_login_username_invalid_text"), ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		logIn(dialog, "ann@example.com", "12345");
		assertEquals(string("k9_login_password_invalid_text"), ShadowToast.getTextOfLatestToast());

		StandIns.settle(500);
		assertFalse(sentToNative("kick9_cocos2dx_finish_login_method"));
		// No error dialog and no finish message show that each attempt stopped at the page's own
		// checks.
		assertEquals(null, shownDialog(CommonDialog.class));
		assertTrue(dialog.isShowing());
	}
}
