/*
 * Exercises the sign-up page. The region decides what the first field accepts and which page
 * follows it. In region us an e-mail address leads to a password page. In region cn a phone number
 * leads to a page for the code sent to it plus a password. The tests check the account the server
 * creates, the finish-login message to native, and the profile page that follows, where the chosen
 * nickname is saved. They also check that a taken address, a wrong code or input that breaks the
 * page's rules creates no account.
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

import standin.LoginRoutes;
import testsupport.NativeSide;
import testsupport.StandIns;

/** Signing up by e-mail (region us) and by phone with the code sent to it (region cn). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land", instrumentedPackages = {"com.ixnovio.platform.cocos2dx", "org.cocos2dx.cpp"},
		shadows = {NativeSide.ShadowBridge.class, NativeSide.ShadowJniInterface.class})
public class SignUpTest extends LoginFlowTestBase {

	private Dialog openSignUpPage() {
		Dialog dialog = openLoginDialog();
		click(dialog, string("k9_login_email"));
		// The sign-up button is on the e-mail page, so that page is opened first.
		click(dialog, string("k9_sign_up_button"));
		return dialog;
	}

	/** Types the e-mail or phone number on the sign-up page and goes on (the check runs on a thread). */
	private void enterName(Dialog dialog, String name, String nextFieldHint) {
		field(dialog, string("k9_sign_up_edit_text")).setText(name);
		click(dialog, string("k9_next_button"));
		// The next page is recognised by its first field's hint, which differs by region: the
		// password field for e-mail and the code field for a phone number.
		assertTrue(StandIns.settleUntil(() -> find(dialog.getWindow().getDecorView(), v -> v instanceof android.widget.EditText
				&& nextFieldHint.contentEquals(((android.widget.EditText) v).getHint())) != null, 5000));
	}

	@Test
	public void signUpByEmail() throws Exception {
		Dialog dialog = openSignUpPage();
		enterName(dialog, "bob@example.com", string("k9_sign_up_email_password_edit_hint"));
		field(dialog, string("k9_sign_up_email_password_edit_hint")).setText("secret9");
		click(dialog, string("k9_next_button"));

		assertTrue(StandIns.settleUntil(() -> sentToNative("kick9_cocos2dx_finish_login_method"), 5000));
		JSONObject params = toNative("kick9_cocos2dx_finish_login_method").getJSONObject("kick9_cocos2dx_params");
		JSONObject user = server.users.get(params.getString("userid"));
		assertEquals("bob@example.com", user.getString("email"));
		// The password is stored in the same hashed form that account() uses for fixtures.
		assertEquals(md5("kick9:secret9"), user.getString("pwd"));
		assertEquals(user.getString("session_id"), params.getString("sessionid"));

		// the profile page follows: the nickname chosen there is kept by the server
		assertTrue(StandIns.settleUntil(() -> find(dialog.getWindow().getDecorView(), v -> v instanceof android.widget.TextView
				&& string("k9_info_upload_name_text").contentEquals(((android.widget.TextView) v).getText())) != null, 5000));
		// The profile page is recognised by its label, and its nickname field is taken as the
		// first shown EditText in the dialog.
		android.widget.EditText nickname = (android.widget.EditText) find(dialog.getWindow().getDecorView(),
				v -> v instanceof android.widget.EditText);
		nickname.setText("Bobby");
		click(dialog, string("k9_next_button"));
		assertTrue(StandIns.settleUntil(() -> !dialog.isShowing(), 5000));
		// user was read before the nickname step, so this passes only if the server updates that
		// same JSONObject in place.
		assertEquals("Bobby", user.getString("nickname"));
		assertTrue(loginActivity.isFinishing());
	}

	@Test
	public void aRegisteredEmailIsRefused() throws Exception {
		account("10000001", "bob@example.com", "secret1");
		Dialog dialog = openSignUpPage();
		enterName(dialog, "bob@example.com", string("k9_sign_up_email_password_edit_hint"));
		field(dialog, string("k9_sign_up_email_password_edit_hint")).setText("secret9");
		click(dialog, string("k9_next_button"));

		assertTrue(StandIns.settleUntil(() -> shownDialog(CommonDialog.class) != null, 5000));
		// The server's refusal shows as an error dialog, and the page stays on screen.
		text(shownDialog(CommonDialog.class), "This e-mail address is already registered.");
		assertFalse(sentToNative("kick9_cocos2dx_finish_login_method"));
		// The existing account keeps its original password hash and no second user is added.
		assertEquals(md5("kick9:secret1"), server.users.get("10000001").getString("pwd"));
		assertEquals(1, server.users.size());
	}

	@Test
	public void anInvalidEmailOrPasswordIsNotSent() throws Exception {
		Dialog dialog = openSignUpPage();
		field(dialog, string("k9_sign_up_edit_text")).setText("bob@");
		click(dialog, string("k9_next_button"));
		// Unlike the login page's toast, this page shows the invalid-name message as text inside
		// the dialog.
		assertTrue(StandIns.settleUntil(() -> find(dialog.getWindow().getDecorView(), v -> v instanceof android.widget.TextView
				&& string("k9_login_username_invalid_text").contentEquals(((android.widget.TextView) v).getText())) != null, 5000));
		// in region us a phone number is not taken either
		field(dialog, string("k9_sign_up_edit_text")).setText("5551234567");
		click(dialog, string("k9_next_button"));
		StandIns.settle(500);
		// The message is still shown after 500 ms and no code went out, so a phone number is
		// refused in region us.
		text(dialog, string("k9_login_username_invalid_text"));
		assertTrue(LoginRoutes.sentCodes.isEmpty());

		enterName(dialog, "bob@example.com", string("k9_sign_up_email_password_edit_hint"));
		field(dialog, string("k9_sign_up_email_password_edit_hint")).setText("12345");
		click(dialog, string("k9_next_button"));
		// The five-character password is refused on the page itself, before any account is
		// created.
		text(dialog, string("k9_sign_up_email_invalid_password_text"));
		StandIns.settle(500);
		assertTrue(server.users.isEmpty());
		assertFalse(sentToNative("kick9_cocos2dx_finish_login_method"));
	}

	@Test
	public void signUpByPhoneWithTheCodeSentToIt() throws Exception {
		// Initialising again after the base class's us setup switches the region before login
		// starts.
		initPlatform("cn");
		Dialog dialog = openSignUpPage();
		enterName(dialog, "5551234567", string("k9_phone_verify_code_edit_hint"));
		// The code is keyed by the phone number it was sent to.
		String code = LoginRoutes.sentCodes.get("5551234567");
		field(dialog, string("k9_phone_verify_code_edit_hint")).setText(code);
		field(dialog, string("k9_phone_password_edit_hint")).setText("secret9");
		click(dialog, string("k9_next_button"));

		assertTrue(StandIns.settleUntil(() -> sentToNative("kick9_cocos2dx_finish_login_method"), 5000));
		JSONObject params = toNative("kick9_cocos2dx_finish_login_method").getJSONObject("kick9_cocos2dx_params");
		JSONObject user = server.users.get(params.getString("userid"));
		assertEquals("5551234567", user.getString("phone"));
		assertEquals(md5("kick9:secret9"), user.getString("pwd"));
		// The profile page follows here as well, as it does after sign-up by e-mail.
		assertTrue(StandIns.settleUntil(() -> find(dialog.getWindow().getDecorView(), v -> v instanceof android.widget.TextView
				&& string("k9_info_upload_name_text").contentEquals(((android.widget.TextView) v).getText())) != null, 5000));
	}

	@Test
	public void aWrongPhoneCodeIsRefused() throws Exception {
		initPlatform("cn");
		Dialog dialog = openSignUpPage();
		enterName(dialog, "5551234567", string("k9_phone_verify_code_edit_hint"));
		// Picks whichever of two six-digit codes differs from the one sent, so the code typed is
		// always wrong.
		String wrong = LoginRoutes.sentCodes.get("5551234567").equals("111111") ? "222222" : "111111";
		field(dialog, string("k9_phone_verify_code_edit_hint")).setText(wrong);
		field(dialog, string("k9_phone_password_edit_hint")).setText("secret9");
		click(dialog, string("k9_next_button"));

		assertTrue(StandIns.settleUntil(() -> shownDialog(CommonDialog.class) != null, 5000));
		text(shownDialog(CommonDialog.class), "The verify code is wrong.");
		assertFalse(sentToNative("kick9_cocos2dx_finish_login_method"));
		// An empty users map shows that the refused code created no account.
		assertTrue(server.users.isEmpty());
	}
}
