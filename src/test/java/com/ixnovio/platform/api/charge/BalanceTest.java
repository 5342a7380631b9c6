/*
 * Sends the balance request over the bridge in three situations: a normal answer, a stopped
 * server, and a session the server no longer knows. LoggedInGame has already logged a player in,
 * so each test only changes the server's state, sends one message and reads what native was sent.
 */
package com.ixnovio.platform.api.charge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import testsupport.NativeSide;
import testsupport.StandIns;

/** The game asks the platform for the player's coin balance: kick9_cocos2dx_get_balance_method. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.ixnovio.platform.cocos2dx", "org.cocos2dx.cpp"},
		shadows = {NativeSide.ShadowBridge.class, NativeSide.ShadowJniInterface.class})
public class BalanceTest extends LoggedInGame {

	@Test
	public void completesWithTheBalanceTheServerKeeps() throws Exception {
		// The balance lives on the server's account record, so the value set here is the one the
		// complete message must carry.
		account().put("balance", 750);

		send("kick9_cocos2dx_get_balance_method", null);

		assertEquals(750, toNative("kick9_cocos2dx_get_balance_complete_method").getLong("balance"));
	}

	@Test
	public void unreachableServerIsReportedAsAnError() throws Exception {
		// With the server stopped the request cannot be answered, and the test expects the error
		// message with code -3.
		server.stop();

		send("kick9_cocos2dx_get_balance_method", null);

		JSONObject error = toNative("kick9_cocos2dx_get_balance_error_method");
		assertEquals(-3, error.getInt("code"));
	}

	@Test
	public void refusedSessionShowsTheServersMessageThenLogsOut() throws Exception {
		// Removing the user makes the server refuse the session. The test expects a dialog with
		// the server's text and a logout message after OK. It also expects no get_balance reply at
		// all, complete or error, since the prefix match covers both.
		server.users.remove(uid);

		send("kick9_cocos2dx_get_balance_method", null);

		assertTrue(StandIns.settleUntil(() -> findText("please log in again") != null, WAIT));
		click(string("k9_common_dialog_ok_text"));
		toNative("kick9_cocos2dx_finish_logout_method");
		assertFalse(sentToNative().contains("kick9_cocos2dx_get_balance_"));
	}
}
