/*
 * Tests the system-message list against messages placed directly in the logged-in user's msgs
 * array on the server. The list shows title rows with a formatted date, and opening a row shows
 * the content and marks it read on the server. An empty array shows the no-message text. A user
 * the server no longer knows leads through an error dialog to a logout message sent to native.
 */
package com.ixnovio.platform.dashboard.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixnovio.platform.dashboard.activity.KNPlatformDashboardActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import testsupport.NativeSide;
import testsupport.StandIns;

/** The system messages: the list the game opens, a message's detail, and what the list rests on. */
public class MessagesTest extends DashboardTestBase {

	private JSONObject user;

	@Before
	public void logInPlayer() throws Exception {
		user = account("ann@mail.example", "secret1");
		logIn("ann@mail.example", "secret1");
	}

	/** A message the platform's operator sent to the player. */
	private JSONObject message(String id, String title, String content, String isRead) throws Exception {
		// Every message gets the same publish_time, so every row shows the same date.
		JSONObject message = new JSONObject().put("id", id).put("type", "1").put("title", title)
				.put("publish_time", "1700000000").put("from", "The team").put("content", content).put("is_read", isRead);
		// The msgs array is created on first use and then shared by later calls, so messages keep
		// the order in which they were added.
		JSONArray msgs = user.optJSONArray("msgs");
		if (msgs == null) {
			msgs = new JSONArray();
			user.put("msgs", msgs);
		}
		msgs.put(message);
		return message;
	}

	@Test
	public void listShowsTheServersMessagesAndOneOpens() throws Exception {
		JSONObject welcome = message("1", "Welcome", "Hello and welcome to the game.", "0");
		message("2", "Maintenance", "The servers rest on Monday.", "1");
		KNPlatformDashboardActivity dashboard = openDashboard("systemmessage");

		assertTrue(StandIns.settleUntil(() -> row(list(content(dashboard)), "Welcome") != null, 10000));
		// publish_time is in seconds, so it is multiplied by 1000 before being formatted as
		// MM/dd/yyyy in the test's default time zone.
		String date = new SimpleDateFormat("MM/dd/yyyy").format(new Date(1700000000L * 1000));
		assertTrue(texts(row(list(content(dashboard)), "Maintenance")).contains(date));

		row(list(content(dashboard)), "Welcome").performClick();
		assertTrue(StandIns.settleUntil(() -> text(content(dashboard), "Hello and welcome to the game.") != null, 10000));
		// The value read back is the server's record, which shows that opening the message changed
		// is_read from 0 to 1.
		assertEquals("1", welcome.getString("is_read"));
	}

	@Test
	public void noMessagesShowsThatThereAreNone() throws Exception {
		KNPlatformDashboardActivity dashboard = openDashboard("systemmessage");

		assertTrue(StandIns.settleUntil(() -> text(content(dashboard), string(dashboard, "k9_system_message_no_message_text")) != null, 10000));
	}

	@Test
	public void accountTheServerNoLongerKnowsIsLoggedOut() throws Exception {
		// Clearing every user makes the server reject the session the player logged in with.
		server.users.clear();
		int before = NativeSide.received.size();
		KNPlatformDashboardActivity dashboard = openDashboard("systemmessage");

		assertTrue(StandIns.settleUntil(() -> dialogTexts().contains("unknown user"), 10000));
		tapDialog(string(dashboard, "k9_common_dialog_ok_text"));
		assertTrue(StandIns.settleUntil(() -> toNative("kick9_cocos2dx_finish_logout_method", before) != null, 10000));
		assertTrue(dashboard.isFinishing());
	}
}
