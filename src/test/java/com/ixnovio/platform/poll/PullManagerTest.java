/*
 * Seeds the logged-in user's messages on the server and checks that the poll started by login
 * reports unread counts to the game through two native methods. Two of the three system messages
 * have is_read "0", so the expected number is 2. One of the two customer-service messages has read
 * false, so the expected number there is 1.
 */
package com.ixnovio.platform.poll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.ixnovio.platform.dashboard.DashboardTestBase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** The poll that runs while a user is logged in. */
public class PullManagerTest extends DashboardTestBase {

	@Test
	public void pollAfterLoginSendsTheUnreadCountsToTheGame() throws Exception {
		JSONObject ann = server.users.get(ANN);
		ann.put("msgs", new JSONArray()
				.put(new JSONObject().put("id", "1").put("title", "Welcome").put("is_read", "0"))
				.put(new JSONObject().put("id", "2").put("title", "Event").put("is_read", "0"))
				.put(new JSONObject().put("id", "3").put("title", "Old news").put("is_read", "1")));
		// Customer-service messages carry read as a boolean, unlike the string is_read of system
		// messages; only the second, with read false, is expected to count as unread.
		ann.put("cs_msgs", new JSONArray()
				.put(new JSONObject().put("id", "1").put("content", "Hello").put("is_sender", "1").put("read", true))
				.put(new JSONObject().put("id", "2").put("content", "How can we help?").put("is_sender", "0").put("read", false)));

		logIn();

		JSONObject system = waitForNative("kick9_cocos2dx_on_new_system_messages_method");
		assertNotNull("system messages reported", system);
		assertEquals(2, system.getLong("number"));
		JSONObject customService = waitForNative("kick9_cocos2dx_on_new_custom_service_messages_method");
		assertNotNull("customer service messages reported", customService);
		assertEquals(1, customService.getLong("number"));
	}
}
