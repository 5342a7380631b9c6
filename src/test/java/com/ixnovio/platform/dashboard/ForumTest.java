/*
 * Opens the forum page in three ways and checks the address the WebView loads. The first two come
 * from the game's gameforum dashboard message, once for a signed-in e-mail account and once for a
 * guest; the third comes from a hot thread on the home page. The guest test then calls the page's
 * bridge the way its Reply button would, and expects the forum to close and the bind-account
 * screen to show.
 */
package com.ixnovio.platform.dashboard;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.ixnovio.platform.dashboard.forum.ForumView;
import com.ixnovio.platform.helper.ui.AutoScrollImageView;
import com.ixnovio.platform.resource.KNPlatformResource;

import org.json.JSONObject;
import org.junit.Test;

import testsupport.StandIns;

/** The game's forum, opened by the game over the profile. */
public class ForumTest extends DashboardTestBase {

	@Test
	public void gameForumShowsTheUsersForumPage() throws Exception {
		logIn();

		fromNative("kick9_cocos2dx_dashboard_method", new JSONObject().put("page", "gameforum"));
		Activity dashboard = follow(game);

		WebView forum = find(dashboard, WebView.class);
		assertNotNull(forum);
		String url = shadowOf(forum).getLastLoadedUrl();
		// The token is read from the server's user record after login, and the page address must
		// carry the same value.
		String token = server.users.get(ANN).getString("login_token");
		// The username is URL-encoded, so the @ of the e-mail appears as %40.
		assertTrue(url, url.startsWith(server.url() + "/api.php?username=ann%40example.com&token=" + token
				+ "&appid=" + APP_ID + "&key="));
		assertFalse("a signed-in e-mail account is no guest", url.contains("isguest"));
	}

	@Test
	public void aGuestReplyingInTheForumIsSentToBindAnAccount() throws Exception {
		// isweak 1 and no e-mail make this a guest account, signed in by its user id.
		server.users.put("10000003", new JSONObject().put("user_id", "10000003").put("pwd", md5("kick9:guestpw"))
				.put("nickname", "Guest10000003").put("sex", "0").put("isweak", 1));
		logIn("10000003", "guestpw");

		fromNative("kick9_cocos2dx_dashboard_method", new JSONObject().put("page", "gameforum"));
		Activity dashboard = follow(game);
		WebView forum = find(dashboard, WebView.class);
		String url = shadowOf(forum).getLastLoadedUrl();
		assertTrue(url, url.startsWith(server.url() + "/api.php?username=10000003&") && url.endsWith("&isguest=1"));

		// the page loads and its Reply button calls the bridge, as the guest's forum page does
		shadowOf(forum).getWebViewClient().onPageStarted(forum, url, null);
		((ForumView.JsToJava) shadowOf(forum).getJavascriptInterface("android")).jsMethod("isguest");
		StandIns.settle(100);

		assertNull("the forum closed", find(dashboard, WebView.class));
		waitForText(dashboard, KNPlatformResource.getInstance().getString(dashboard, "k9_dashboard_bind_account"));
		waitForText(dashboard, KNPlatformResource.getInstance().getString(dashboard, "k9_account_connect_new"));
	}

	@Test
	public void aHotThreadOnTheHomePageOpensInTheForum() throws Exception {
		logIn();
		Activity home = openFromFloatMenu("HOME");
		waitForText(home, "Welcome Ann");

		// The hot-thread image gets a down and up touch pair rather than a click.
		touch(find(home, AutoScrollImageView.class));

		WebView forum = find(home, WebView.class);
		assertNotNull("the thread opened", forum);
		String url = shadowOf(forum).getLastLoadedUrl();
		String token = server.users.get(ANN).getString("login_token");
		assertTrue(url, url.startsWith(server.url() + "/api.php?f=" + APP_ID + "&t="));
		assertTrue(url, url.contains("&username=ann%40example.com&token=" + token + "&appid=" + APP_ID + "&key="));
		// Unlike the game forum address, the thread address starts with the f and t parameters and
		// ends with isnew=1.
		assertTrue(url, url.endsWith("&isnew=1"));
	}
}
