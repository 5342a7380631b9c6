/*
 * Walks through the forgotten-password flow. The user goes from the login page to the forget page,
 * asks for a code for an address, and waits for the code page. The test then types the code the
 * server recorded in LoginRoutes.sentCodes along with a new password. A correct code must store
 * the new password's hash on the server and lead, through Done, to a fresh login dialog that
 * accepts the new password. An unknown address must get an error dialog and no code. A wrong code
 * must leave the stored hash unchanged and keep the code page open.
 */
package com.ixnovio.platform.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import com.ixnovio.platform.helper.ui.CommonDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.LoginRoutes;
import testsupport.NativeSide;
import testsupport.StandIns;

/** A forgotten password: a code is sent to the e-mail address, the password is reset with it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land", instrumentedPackages = {"com.ixnovio.platform.cocos2dx", "org.cocos2dx.cpp"},
		shadows = {NativeSide.ShadowBridge.class, NativeSide.ShadowJniInterface.class})
public class ForgetPasswordTest extends LoginFlowTestBase {

	/** From the login page to the forget page, asks for a code for name, and waits for the code page. */
	private Dialog askForCode(String name) {
		Dialog dialog = openLoginDialog();
		// The forgot link is on the e-mail page, not on the first page of the dialog.
		click(dialog, string("k9_login_email"));
		click(dialog, string("k9_login_forgot"));
		field(dialog, string("k9_forget_password_edit_text")).setText(name);
		// The code is requested off the main thread, so callers must wait for codePageShown before
		// reading sentCodes.
		click(dialog, string("k9_next_button"));
		return dialog;
	}

	private boolean codePageShown(Dialog dialog) {
		// The code page is recognised by its code field's hint; the resource names are spelled as
		// they are declared.
		return find(dialog.getWindow().getDecorView(), v -> v instanceof EditText
				&& string("k9_forget_passwrod_code_edit_hint").contentEquals(((EditText) v).getHint())) != null;
	}

	@Test
	public void resetsThePasswordWithTheCodeSent() throws Exception {
		account("10000001", "ann@example.com", "secret1");
		Dialog dialog = askForCode("ann@example.com");
		assertTrue(StandIns.settleUntil(() -> codePageShown(dialog), 5000));
		// sentCodes is keyed by the address the code was sent to, so this reads the same code the
		// user would receive.
		String code = LoginRoutes.sentCodes.get("ann@example.com");
		field(dialog, string("k9_forget_passwrod_code_edit_hint")).setText(code);
		field(dialog, string("k9_forget_passwrod_password_edit_hint")).setText("newpass7");
		click(dialog, string("k9_next_button"));
		assertTrue(StandIns.settleUntil(() -> find(dialog.getWindow().getDecorView(), v -> v instanceof android.widget.TextView
				&& string("k9_forget_password_done_tips").contentEquals(((android.widget.TextView) v).getText())) != null, 5000));
		// The server stores the password as the MD5 of the prefix plus the new password, as
		// account() does for fixtures.
		assertEquals(md5("kick9:newpass7"), server.users.get("10000001").getString("pwd"));

		// Done leads back to a new login dialog, where the new password logs in
		click(dialog, string("k9_done_button"));
		// The wait needs a different dialog instance, because the old one could still count as
		// showing for a moment.
		assertTrue(StandIns.settleUntil(() -> loginDialog() != null && loginDialog() != dialog, 5000));
		Dialog again = loginDialog();
		assertNotSame(dialog, again);
		click(again, string("k9_login_email"));
		field(again, string("k9_login_username_hint_text")).setText("ann@example.com");
		field(again, string("k9_login_password_hint_text")).setText("newpass7");
		click(again, string("k9_login_button"));
		assertTrue(StandIns.settleUntil(() -> sentToNative("kick9_cocos2dx_finish_login_method"), 5000));
	}

	@Test
	public void anUnknownAddressGetsNoCode() throws Exception {
		Dialog dialog = askForCode("nobody@example.com");
		assertTrue(StandIns.settleUntil(() -> shownDialog(CommonDialog.class) != null, 5000));
		text(shownDialog(CommonDialog.class), "This account does not exist.");
		assertFalse(codePageShown(dialog));
		// sentCodes is cleared before each test, so an empty map means no code was sent for any
		// address.
		assertTrue(LoginRoutes.sentCodes.isEmpty());
	}

	@Test
	public void aWrongCodeDoesNotResetThePassword() throws Exception {
		account("10000001", "ann@example.com", "secret1");
		Dialog dialog = askForCode("ann@example.com");
		assertTrue(StandIns.settleUntil(() -> codePageShown(dialog), 5000));
		// Picks whichever of two six-digit codes differs from the one sent, so the guess is always
		// wrong: if 111111 was sent, 222222 is typed.
		String wrong = LoginRoutes.sentCodes.get("ann@example.com").equals("111111") ? "222222" : "111111";
		field(dialog, string("k9_forget_passwrod_code_edit_hint")).setText(wrong);
		field(dialog, string("k9_forget_passwrod_password_edit_hint")).setText("newpass7");
		click(dialog, string("k9_next_button"));

		assertTrue(StandIns.settleUntil(() -> shownDialog(CommonDialog.class) != null, 5000));
		text(shownDialog(CommonDialog.class), "The verify code is wrong.");
		// The hash still matches the original password, so the refused request changed nothing.
		assertEquals(md5("kick9:secret1"), server.users.get("10000001").getString("pwd"));
		assertTrue(codePageShown(dialog));
	}
}
