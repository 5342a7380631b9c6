/*
 * Opens each dashboard page for Ann and checks that it shows what the server returns: profile,
 * game list and detail, the store link, home activities and messages, tools, communities and the
 * FAQ. Pages are reached in two ways: by the game's dashboard message with page userprofile
 * followed by follow(game), or through the float menu with openFromFloatMenu. Several tests change
 * server.users between two openings to check that the page shows the server's new data.
 */
package com.ixnovio.platform.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;

import com.ixnovio.platform.dashboard.activity.KNPlatformDashboardActivity;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import testsupport.StandIns;

/** Each page of the dashboard opens its screen with the server's data. */
public class DashboardPagesTest extends DashboardTestBase {

	@Before
	public void annLogsIn() {
		logIn();
	}

	@Test
	public void userProfileShowsTheSignedInUser() throws Exception {
		fromNative("kick9_cocos2dx_dashboard_method", new JSONObject().put("page", "userprofile"));
		Activity dashboard = follow(game);

		assertTrue(dashboard instanceof KNPlatformDashboardActivity);
		waitForText(dashboard, "Ann");
		waitForText(dashboard, EMAIL);
	}

	@Test
	public void gamesTabListsTheServersGames() throws Exception {
		fromNative("kick9_cocos2dx_dashboard_method", new JSONObject().put("page", "userprofile"));
		Activity dashboard = follow(game);
		waitForText(dashboard, "Ann");

		tap(findText(dashboard, "Games"));

		waitForText(dashboard, "Game " + APP_ID);
		waitForText(dashboard, "Game " + OTHER_APP_ID);
	}

	@Test
	public void gameDetailOpensFromTheListRow() throws Exception {
		fromNative("kick9_cocos2dx_dashboard_method", new JSONObject().put("page", "userprofile"));
		Activity dashboard = follow(game);
		waitForText(dashboard, "Ann");
		tap(findText(dashboard, "Games"));

		tap(waitForText(dashboard, "Game " + OTHER_APP_ID));

		// Bob is the only account with this app, hence 1 players.
		String description = "Game " + OTHER_APP_ID + " on the platform, played by 1 players.";
		waitForText(dashboard, description);

		tap(findText(dashboard, "Back"));
		waitForText(dashboard, "Game " + APP_ID);
		// findText skips views that are not visible, so once the detail is hidden its text counts
		// as gone.
		assertNull(findText(dashboard, description));
	}

	@Test
	public void gameListOpenedAgainShowsTheServersNewPlayerCount() throws Exception {
		fromNative("kick9_cocos2dx_dashboard_method", new JSONObject().put("page", "userprofile"));
		Activity first = follow(game);
		waitForText(first, "Ann");
		tap(findText(first, "Games"));
		// tappable lifts the title to the whole row, so the player count is looked up inside that
		// row only.
		View row = tappable(waitForText(first, "Game " + OTHER_APP_ID));
		assertNotNull(findText(row, "1 players"));
		first.finish();
		// A second account playing the same app raises the expected count from 1 to 2.
		server.users.put("10000004", new JSONObject().put("user_id", "10000004").put("nickname", "Cy")
				.put("apps", new JSONArray().put(new JSONObject().put("app_id", OTHER_APP_ID))));

		fromNative("kick9_cocos2dx_dashboard_method", new JSONObject().put("page", "userprofile"));
		Activity again = follow(game);
		waitForText(again, "Ann");
		tap(findText(again, "Games"));

		View rowAgain = tappable(waitForText(again, "Game " + OTHER_APP_ID));
		// The row may appear before the count is checked, so the wait lets the count change after
		// the row is drawn.
		assertTrue("the new count shown", StandIns.settleUntil(() -> findText(rowAgain, "2 players") != null, 5000));
	}

	@Test
	public void installOnAGameRowOpensTheGamesStorePage() throws Exception {
		fromNative("kick9_cocos2dx_dashboard_method", new JSONObject().put("page", "userprofile"));
		Activity dashboard = follow(game);
		waitForText(dashboard, "Ann");
		tap(findText(dashboard, "Games"));
		View row = tappable(waitForText(dashboard, "Game " + OTHER_APP_ID));

		tap(findText(row, "Install"));

		Intent store = shadowOf(dashboard).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// The store address is built from the other game's app id.
		assertEquals("market://details?id=us.ixnovio.k" + OTHER_APP_ID + ".c3101000001", store.getDataString());
	}

	@Test
	public void homeListsTheActivitiesAndMarksTheTappedOneRead() throws Exception {
		Activity dashboard = openFromFloatMenu("HOME");
		waitForText(dashboard, "Welcome Ann");
		ListView activities = find(dashboard, ListView.class);
		// The wait's result is ignored; the assertion below reports a failure together with the
		// real count.
		StandIns.settleUntil(() -> activities.getAdapter().getCount() == 2, 5000);
		assertEquals(2, activities.getAdapter().getCount());

		// getChildAt counts only visible children, so the first activity after the headers is
		// child headerViewsCount minus firstVisiblePosition. With one header and the list at the
		// top, that is child 1.
		tap(activities.getChildAt(activities.getHeaderViewsCount() - activities.getFirstVisiblePosition()));

		// Polling the server rather than the screen checks that the read mark was sent and kept.
		assertTrue("the server keeps the activity read", StandIns.settleUntil(() -> activityRead("1"), 5000));
		WebView page = find(dashboard, WebView.class);
		assertEquals(server.url() + "/activity/page/1?appid=" + APP_ID, shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void homeProfileButtonOpensTheProfile() throws Exception {
		Activity dashboard = openFromFloatMenu("HOME");
		waitForText(dashboard, "Welcome Ann");

		// the home page's own Profile button, beside System messages (not the Profile tab)
		View titleBar = findText(dashboard, "System messages");
		// Climbs from the System messages title to the first ancestor holding a Profile text, the
		// first level that contains both buttons.
		while (findText(titleBar, "Profile") == null) {
			titleBar = (View) titleBar.getParent();
		}
		tap(findText(titleBar, "Profile"));

		waitForText(dashboard, EMAIL);
		waitForText(dashboard, "Game " + APP_ID);
	}

	@Test
	public void homeSystemMessagesButtonOpensTheUsersMessages() throws Exception {
		// Gives Ann one unread message, so the messages page has a row to show.
		server.users.get(ANN).put("msgs", new JSONArray().put(new JSONObject().put("id", "1").put("title", "Double coins weekend")
				.put("is_read", "0").put("publish_time", "1700000000")));
		Activity dashboard = openFromFloatMenu("HOME");
		waitForText(dashboard, "Welcome Ann");

		tap(findText(dashboard, "System messages"));

		waitForText(dashboard, "Double coins weekend");
	}

	@Test
	public void toolSetListsTheServersTools() throws Exception {
		Activity dashboard = openFromFloatMenu("TOOLSET");

		waitForText(dashboard, "Picture compression");
		waitForText(dashboard, "Game " + OTHER_APP_ID);
		assertNotNull(find(dashboard, GridView.class));
	}

	@Test
	public void toolSetShowsAChangedListOfToolsOnce() throws Exception {
		Activity first = openFromFloatMenu("TOOLSET");
		// The expected text counts every account on the server; here Ann and Bob make 2.
		waitForText(first, "Game " + OTHER_APP_ID + " on the platform of 2 players.");
		int tools = find(first, GridView.class).getAdapter().getCount();
		first.finish();
		// a third player joins, so the server's list now reads differently from the one kept
		server.users.put("10000003", new JSONObject().put("user_id", "10000003").put("nickname", "Cy"));

		Activity again = openFromFloatMenu("TOOLSET");
		waitForText(again, "Game " + OTHER_APP_ID + " on the platform of 3 players.");
		// The same number of tools shows that the changed list replaced the old one rather than
		// being added to it.
		assertEquals(tools, find(again, GridView.class).getAdapter().getCount());
	}

	@Test
	public void communityListsTheCommunitiesAndOpensOne() throws Exception {
		Activity dashboard = openFromFloatMenu("COMMUNITY");

		tap(waitForText(dashboard, "Game " + APP_ID + " players"));

		WebView page = find(dashboard, WebView.class);
		assertNotNull(page);
		// Opening a community loads its page in a WebView inside the same screen.
		assertEquals(server.url() + "/community/page/" + APP_ID, shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void faqShowsTheServersFaqPage() throws Exception {
		Activity dashboard = openFromFloatMenu("FAQ");

		WebView page = find(dashboard, WebView.class);
		assertNotNull(page);
		// Only the prefix is compared, because the FAQ address carries query values after it.
		assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().startsWith(server.url() + "/api/faq/getall"));
	}

	/** Whether the server answers the activity as read by Ann. */
	private boolean activityRead(String id) {
		// Asks the server directly for Ann's activities in this app and looks for the entry with
		// that id.
		try (InputStream in = new URL(server.url() + "/activity/get_activity/uid/" + ANN + "/appid/" + APP_ID).openStream()) {
			JSONArray list = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("data").getJSONArray("list");
			for (int i = 0; i < list.length(); i++) {
				if (list.getJSONObject(i).getString("id").equals(id)) {
					// The read flag is compared as the int 1.
					return list.getJSONObject(i).getInt("is_read") == 1;
				}
			}
			// An absent entry reads as unread.
			return false;
		} catch (Exception e) {
			// A failed request or an unreadable reply also returns false, so a caller polling with
			// settleUntil simply tries again until its timeout.
			return false;
		}
	}
}
