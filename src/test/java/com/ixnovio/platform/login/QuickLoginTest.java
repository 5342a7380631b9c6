/*
 * Tests quick (guest) login. With external storage mounted, the quick-login button must create a
 * weak account on the server and report it as new to native. After app data is cleared and the
 * game restarts, the guest kept on the device must log in again as the same user. When the server
 * no longer knows that guest, the next quick login must show an error, and the one after it must
 * create a new guest.
 */
package com.ixnovio.platform.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Environment;

import com.ixnovio.platform.helper.ui.CommonDialog;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import testsupport.NativeSide;
import testsupport.StandIns;

/** Quick (guest) login: a new guest account, kept on the device and used again. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land", instrumentedPackages = {"com.ixnovio.platform.cocos2dx", "org.cocos2dx.cpp"},
		shadows = {NativeSide.ShadowBridge.class, NativeSide.ShadowJniInterface.class})
public class QuickLoginTest extends LoginFlowTestBase {

	@Before
	public void deviceHasStorage() {
		// the guest account is kept on the device's shared storage
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	// Waits for the finish message and checks that both the dialog and the activity close, then
	// returns that message's params.
	private JSONObject quickLogin() throws Exception {
		Dialog dialog = openLoginDialog();
		click(dialog, string("k9_quick_login_button"));
		assertTrue(StandIns.settleUntil(() -> sentToNative("kick9_cocos2dx_finish_login_method"), 5000));
		assertFalse(dialog.isShowing());
		assertTrue(loginActivity.isFinishing());
		return toNative("kick9_cocos2dx_finish_login_method").getJSONObject("kick9_cocos2dx_params");
	}

	@Test
	public void quickLoginMakesAGuestAccount() throws Exception {
		JSONObject params = quickLogin();

		JSONObject guest = server.users.get(params.getString("userid"));
		// An isweak value of 1 is what marks the new account as a guest.
		assertEquals(1, guest.getInt("isweak"));
		assertEquals("true", params.getString("isnew"));
		assertEquals(guest.getString("session_id"), params.getString("sessionid"));
	}

	@Test
	public void theGuestAccountKeptOnTheDeviceIsUsedAgain() throws Exception {
		String uid = quickLogin().getString("userid");
		// Only the app's preferences are cleared, so a guest still found afterwards must come from
		// shared storage.
		clearAppDataAndRestart();

		JSONObject params = quickLogin();
		assertEquals(uid, params.getString("userid"));
		assertEquals("false", params.getString("isnew"));
		// A single user on the server proves that the second login reused the account instead of
		// making another.
		assertEquals(1, server.users.size());
	}

	@Test
	public void aKeptGuestAccountTheServerNoLongerKnowsIsDropped() throws Exception {
		String uid = quickLogin().getString("userid");
		// Removes the guest only on the server side, while the device keeps its copy.
		server.users.remove(uid);
		clearAppDataAndRestart();

		Dialog dialog = openLoginDialog();
		click(dialog, string("k9_quick_login_button"));
		assertTrue(StandIns.settleUntil(() -> shownDialog(CommonDialog.class) != null, 5000));
		text(shownDialog(CommonDialog.class), "This account does not exist.");
		// The refused guest must not be reported to native as logged in.
		assertFalse(sentToNative("kick9_cocos2dx_finish_login_method"));

		// the next quick login makes a new guest
		shownDialog(CommonDialog.class).dismiss();
		click(dialog, string("k9_quick_login_button"));
		assertTrue(StandIns.settleUntil(() -> sentToNative("kick9_cocos2dx_finish_login_method"), 5000));
		JSONObject params = toNative("kick9_cocos2dx_finish_login_method").getJSONObject("kick9_cocos2dx_params");
		// isnew true shows that a new guest was created, not the old id retried.
		assertEquals("true", params.getString("isnew"));
	}
}
