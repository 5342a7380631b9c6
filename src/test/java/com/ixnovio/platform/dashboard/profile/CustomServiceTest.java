/*
 * Checks the Support chat. The setup logs a player in, opens the cschat page and clicks the parent
 * of the Support label. send types into the chat's first EditText and taps the send label. Sent
 * messages are read back from the cs_msgs array of the server's user record, and answers are
 * injected by appending to that same array.
 */
package com.ixnovio.platform.dashboard.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.ixnovio.platform.dashboard.activity.KNPlatformDashboardActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import testsupport.StandIns;

/** The customer-service page the game opens, its Support chat (CsChatView): send text, receive the answer. */
public class CustomServiceTest extends DashboardTestBase {

	private JSONObject user;
	private KNPlatformDashboardActivity dashboard;

	@Before
	public void openSupport() throws Exception {
		user = account("ann@mail.example", "secret1");
		logIn("ann@mail.example", "secret1");
		dashboard = openDashboard("cschat");
		((View) text(content(dashboard), string(dashboard, "k9_dashboard_cs_support")).getParent()).performClick();
		StandIns.settle(50);
	}

	private void send(String text) {
		views(content(dashboard), EditText.class).get(0).setText(text);
		text(content(dashboard), string(dashboard, "k9_profile_chat_send_text")).performClick();
	}

	@Test
	public void messageIsKeptByTheServerAndTheAnswerShows() throws Exception {
		send("My coins are gone");

		// The server keeps the message in the user's cs_msgs array, which may not exist until the
		// first send. Hence the null check before the length.
		assertTrue(StandIns.settleUntil(() -> user.optJSONArray("cs_msgs") != null && user.optJSONArray("cs_msgs").length() == 1, 10000));
		JSONArray kept = user.getJSONArray("cs_msgs");
		assertEquals("My coins are gone", kept.getJSONObject(0).getString("content"));
		assertTrue(row(list(content(dashboard)), "My coins are gone") != null);

		// customer service answers on the server; the chat polls every 10 seconds
		kept.put(new JSONObject().put("id", "2").put("content", "We have sent them back.").put("pic", "")
				.put("is_sender", "0").put("time", String.valueOf(System.currentTimeMillis() / 1000)).put("read", false));
		// The 25000 limit covers more than two of the chat's 10-second polls, so a later refresh
		// can pick up the answer appended to kept.
		assertTrue(StandIns.settleUntil(() -> row(list(content(dashboard)), "We have sent them back.") != null, 25000));
	}

	@Test
	public void blankMessageIsNotSent() throws Exception {
		send("   ");

		StandIns.settle(500);
		assertEquals(string(dashboard, "k9_profile_chat_empty_text"), toast());
		JSONArray kept = user.optJSONArray("cs_msgs");
		// A cs_msgs array that was never created counts as zero messages.
		assertEquals(0, kept == null ? 0 : kept.length());
	}
}
