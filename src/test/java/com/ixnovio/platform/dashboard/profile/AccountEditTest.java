/*
 * Drives the account editor from end to end. Each test reaches the editor through the dashboard,
 * fills the e-mail and password with fill, and checks three things: the toast, the user record in
 * server.users, and the Account row of a freshly followed dashboard. The first test logs in as a
 * guest through easyLogin, so its record starts weak. The other tests create an e-mail account
 * with account and then call logIn. Refused input is shown by the record staying unchanged.
 */
package com.ixnovio.platform.dashboard.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.ixnovio.platform.dashboard.activity.KNPlatformDashboardActivity;
import com.ixnovio.platform.login.LoginController;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

import testsupport.NativeSide;
import testsupport.StandIns;

/** The account editor (AccountEditView): a guest binds an e-mail, a player changes theirs. */
public class AccountEditTest extends DashboardTestBase {

	/**
	 * This assumes the editor's first two EditText views in drawing order are the e-mail and then
	 * the password; a field placed ahead of them would be filled by mistake. Save is found by its
	 * resolved string, which must match exactly.
	 */
	private void fill(KNPlatformDashboardActivity dashboard, String email, String password) {
		List<EditText> fields = views(content(dashboard), EditText.class);
		fields.get(0).setText(email);
		fields.get(1).setText(password);
		text(content(dashboard), string(dashboard, "k9_dashboard_save")).performClick();
	}

	/**
	 * The row is built through the list's adapter, so this works before layout. It returns false
	 * while the list or the row is missing, which lets the tests poll it.
	 */
	private static boolean accountRowShows(KNPlatformDashboardActivity dashboard, String email) {
		View row = row(list(content(dashboard)), "Account");
		return row != null && texts(row).contains(email);
	}

	@Test
	public void guestBindsAnEmailAndTheProfileShowsIt() throws Exception {
		// Messages sent to native before this index are skipped, so an earlier finish-login
		// message cannot satisfy the wait.
		int before = NativeSide.received.size();
		LoginController.getInstance().easyLogin(game, new Handler(Looper.getMainLooper()), false);
		assertTrue(StandIns.settleUntil(() -> toNative("kick9_cocos2dx_finish_login_method", before) != null, 10000));
		// No account was created beforehand, so the first record in server.users is taken as the
		// guest's.
		JSONObject guest = server.users.values().iterator().next();
		KNPlatformDashboardActivity profile = openDashboard("userprofile");
		assertTrue(StandIns.settleUntil(() -> row(list(content(profile)), "Account") != null, 10000));
		row(list(content(profile)), "Account").performClick();

		fill(profile, "guest@mail.example", "secret1");

		assertTrue(StandIns.settleUntil(() -> profile.isFinishing(), 10000));
		assertEquals(string(profile, "k9_bind_account_succeed_text"), toast());
		assertEquals("guest@mail.example", guest.getString("email"));
		// An isweak value of 0 shows that binding cleared the guest's weak flag.
		assertEquals(0, guest.getInt("isweak"));
		KNPlatformDashboardActivity reopened = (KNPlatformDashboardActivity) follow(game);
		assertTrue(StandIns.settleUntil(() -> accountRowShows(reopened, "guest@mail.example"), 10000));
	}

	@Test
	public void playerChangesTheirEmailAndTheProfileShowsIt() throws Exception {
		JSONObject user = account("ann@mail.example", "secret1");
		logIn("ann@mail.example", "secret1");
		KNPlatformDashboardActivity editor = openDashboard("account");

		fill(editor, "ann.b@mail.example", "secret1");

		assertTrue(StandIns.settleUntil(() -> editor.isFinishing(), 10000));
		assertEquals(string(editor, "k9_reset_account_successfully"), toast());
		assertEquals("ann.b@mail.example", user.getString("email"));
		KNPlatformDashboardActivity reopened = (KNPlatformDashboardActivity) follow(game);
		assertTrue(StandIns.settleUntil(() -> accountRowShows(reopened, "ann.b@mail.example"), 10000));
	}

	@Test
	public void emailChangeWithAWrongPasswordIsRefused() throws Exception {
		JSONObject user = account("ann@mail.example", "secret1");
		logIn("ann@mail.example", "secret1");
		KNPlatformDashboardActivity editor = openDashboard("account");

		fill(editor, "ann.b@mail.example", "guess99");

		assertTrue(StandIns.settleUntil(() -> dialogTexts().contains("The password is wrong."), 10000));
		assertFalse(editor.isFinishing());
		assertEquals("ann@mail.example", user.getString("email"));
	}

	@Test
	public void invalidEmailIsNotSent() throws Exception {
		JSONObject user = account("ann@mail.example", "secret1");
		logIn("ann@mail.example", "secret1");
		KNPlatformDashboardActivity editor = openDashboard("account");

		fill(editor, "ann.b-at-mail", "secret1");

		// A refused address sends nothing, so there is no condition to wait on; the test settles
		// briefly and then checks the toast and the untouched record.
		StandIns.settle(500);
		assertEquals(string(editor, "k9_reset_account_invalid_username"), toast());
		assertEquals("ann@mail.example", user.getString("email"));
	}
}
