/*
 * Checks what the bridge starts or shows for dashboard, bind-tip and ad-tracking messages. Each
 * page name is sent, and the intent the game starts is read back from Robolectric and compared by
 * class and extras. The tracking test reads the tracker's log lines rather than any reply to
 * native.
 */
package com.ixnovio.platform.cocos2dx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ixnovio.platform.dashboard.activity.KNPlatformDashboardActivity;
import com.ixnovio.platform.dashboard.activity.KNPlatformDashboardActivity.PAGE;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/**
 * The bridge's screens over the game: the dashboard pages (the dashboard button, the float menu,
 * is in FloatMenuTest), the tip to bind the easy-login account; and the game's tracked events.
 */
public class BridgeDashboardTest extends BridgeCase {

	/**
	 * Returns null when the message started no screen; because getNextStartedActivity removes the
	 * intent, each call sees only what its own message started.
	 */
	private Intent dashboard(String page) throws Exception {
		send("dashboard_method", new JSONObject().put("page", page));
		idle();
		return shadowOf(game).getNextStartedActivity();
	}

	@Test
	public void eachDashboardPageOpensTheDashboardOnItsPage() throws Exception {
		init("us", "sandbox");
		// Insertion order keeps the checks running, and failing, in the listed order; cschat and
		// feedback both lead to the chat page.
		Map<String, PAGE> pages = new LinkedHashMap<String, PAGE>();
		pages.put("userprofile", PAGE.PROFILE);
		pages.put("rechargecenter", PAGE.CHARGE);
		pages.put("gamecenter", PAGE.GAMES);
		pages.put("cschat", PAGE.CSCHAT);
		pages.put("feedback", PAGE.CSCHAT);
		pages.put("gameforum", PAGE.FORUM);
		pages.put("systemmessage", PAGE.NOTIFICATION);
		pages.put("account", PAGE.ACCOUNT);
		for (Map.Entry<String, PAGE> page : pages.entrySet()) {
			Intent intent = dashboard(page.getKey());
			assertNotNull(page.getKey(), intent);
			assertEquals(page.getKey(), KNPlatformDashboardActivity.class.getName(), intent.getComponent().getClassName());
			// The page travels as the ordinal of its PAGE value in the "page" extra, and -1 stands
			// for a missing extra.
			assertEquals(page.getKey(), page.getValue().ordinal(), intent.getIntExtra("page", -1));
		}
		// The forum page also carries its ordinal under "api" and a forumType extra.
		Intent forum = dashboard("gameforum");
		assertEquals(PAGE.FORUM.ordinal(), forum.getIntExtra("api", -1));
		assertEquals("forum", forum.getStringExtra("forumType"));

		// unknown and empty names open nothing
		assertNull(dashboard("leaderboard"));
		assertNull(dashboard(""));
	}

	@Test
	public void theEasyLoginBindTipShowsAndLaterClosesIt() throws Exception {
		init("us", "sandbox");
		send("show_easy_Login_bind_tip_view_method", null);

		assertNotNull(awaitOnDialog(text(string("k9_dashboard_profile_connect_tips"))));
		// The later button dismisses the tip; idle runs the dismissal before the check.
		onDialog(text(string("k9_login_connect_later"))).performClick();
		idle();

		assertNull(onDialog(text(string("k9_dashboard_profile_connect_tips"))));
	}

	@Test
	public void trackedEventsReachTheTracker() throws Exception {
		init("us", "sandbox");
		send("adtrack_trackevent_method", new JSONObject().put("name", "tutorial_done"));
		send("adtrack_trackeventwithvalue_method", new JSONObject().put("name", "level_up").put("value", "7"));
		idle();

		// The event without a value is matched with a trailing space after its name, and the one
		// with a value as its name followed by 7.
		String tracked = ShadowLog.getLogsForTag("AppsFlyerLib").toString();
		assertTrue(tracked, tracked.contains("sendTrackingWithEvent tutorial_done "));
		assertTrue(tracked, tracked.contains("sendTrackingWithEvent level_up 7"));
	}
}
