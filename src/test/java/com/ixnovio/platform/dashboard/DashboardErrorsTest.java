/*
 * Checks how the dashboard reacts when its requests fail. With the server down, the game list
 * offers a retry. When the server no longer holds the signed-in account, the list or detail
 * request ends in a logout reported to the game. Each test starts from Ann's profile page, opened
 * by the game's dashboard message.
 */
package com.ixnovio.platform.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnovio.platform.helper.PreferenceUtils;
import com.ixnovio.platform.resource.KNPlatformResource;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import standin.PlatformServer;
import testsupport.StandIns;

/** What the dashboard does when the server fails it or no longer knows the user. */
public class DashboardErrorsTest extends DashboardTestBase {

	/**
	 * The profile screen opened before each test; every test taps inside it.
	 */
	private Activity dashboard;

	@Before
	public void annOpensHerProfile() throws Exception {
		logIn();
		fromNative("kick9_cocos2dx_dashboard_method", new JSONObject().put("page", "userprofile"));
		dashboard = follow(game);
		waitForText(dashboard, "Ann");
	}

	@Test
	public void gameListShowsTheRetryViewWhileTheServerIsDownAndRetryLoadsTheGames() throws Exception {
		// Stopping the server makes the Games request fail before any list is shown.
		server.stop();

		tap(findText(dashboard, "Games"));
		TextView retry = waitForText(dashboard, KNPlatformResource.getInstance().getString(dashboard, "k9_retry_by_network_error"));

		// The new server gets the old accounts copied, so the login token Ann already holds is
		// still known. Reassigning server lets the base class stop this one after the test.
		PlatformServer back = StandIns.startServer();
		back.users.putAll(server.users);
		server = back;
		// The retry button is the first ImageView found under the retry text's parent.
		ImageView retryButton = find((ViewGroup) retry.getParent(), ImageView.class);
		tap(retryButton);

		waitForText(dashboard, "Game " + OTHER_APP_ID);
	}

	@Test
	public void gameListLogsOutAUserTheServerNoLongerKnows() throws Exception {
		// Removing the account before the list is requested makes the list request the one that
		// fails.
		server.users.remove(ANN);

		tap(findText(dashboard, "Games"));

		assertNotNull("logout reported to the game", waitForNative("kick9_cocos2dx_finish_logout_method"));
		assertTrue(dashboard.isFinishing());
		// An empty stored user id shows that the local session was dropped.
		assertEquals("", PreferenceUtils.loadString(game, "user_id", ""));
	}

	@Test
	public void gameDetailShowsTheServersMessageThenLogsOut() throws Exception {
		tap(findText(dashboard, "Games"));
		TextView row = waitForText(dashboard, "Game " + OTHER_APP_ID);
		// The account is removed only after the list has loaded, so the detail request is the one
		// that fails.
		server.users.remove(ANN);

		tap(row);
		waitForText(dashboard, "unknown user or game");
		// No logout is sent yet; it waits until the message dialog's OK is tapped.
		assertEquals(null, sentToNative("kick9_cocos2dx_finish_logout_method"));
		tap(findText(dashboard, KNPlatformResource.getInstance().getString(dashboard, "k9_common_dialog_ok_text")));

		assertNotNull("logout reported to the game", waitForNative("kick9_cocos2dx_finish_logout_method"));
		assertTrue(dashboard.isFinishing());
	}
}
