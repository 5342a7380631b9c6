/*
 * Drives social sign-in from the login dialog. clickIcon finds a provider's icon by the resource
 * its drawable was created from, and finishLogin waits for the finish-login params and returns
 * them. firstLogin checks that a first sign-in creates a new server account whose bind object
 * holds the provider's pid and then shows the profile page. nextLogin checks that, after the app
 * data is cleared, signing in again with the same provider lands on that same account; a
 * single-user count on the server confirms this. Twitter runs only the first half, with the
 * browser approval played in between.
 */
package com.ixnovio.platform.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnovio.platform.KNInitConfiguration;
import com.ixnovio.platform.resource.KNPlatformResource;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import testsupport.NativeSide;
import testsupport.StandIns;

/**
 * Logging in with Facebook, Google+ and Twitter from the login dialog's first page (their stand-in
 * sign-ins; Twitter's through the real twitter4j library and the stand-in server's TwitterRoutes).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land", instrumentedPackages = {"com.ixnovio.platform.cocos2dx", "org.cocos2dx.cpp"},
		shadows = {NativeSide.ShadowBridge.class, NativeSide.ShadowJniInterface.class})
public class ThirdPartyLoginTest extends LoginFlowTestBase {

	/** Clicks the sign-in icon showing the given drawable. */
	private void clickIcon(Dialog dialog, String drawable) {
		// Icons are matched by resource id, not by view id or position: Robolectric's drawable
		// shadow remembers the resource each drawable came from. ImageViews without a drawable are
		// excluded before shadowOf is asked about them.
		int id = KNPlatformResource.getInstance().getDrawableResourceId(game, drawable);
		View icon = find(dialog.getWindow().getDecorView(), v -> v instanceof ImageView && ((ImageView) v).getDrawable() != null
				&& shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId() == id);
		// The drawable name is the failure message, so a missing icon reports which one.
		assertNotNull(drawable, icon);
		icon.performClick();
	}

	private boolean infoPageShown(Dialog dialog) {
		// The profile page is recognised by its upload-name text, compared with contentEquals
		// because a TextView's text is a CharSequence.
		return find(dialog.getWindow().getDecorView(), v -> v instanceof TextView
				&& string("k9_info_upload_name_text").contentEquals(((TextView) v).getText())) != null;
	}

	private JSONObject finishLogin() throws Exception {
		assertTrue(StandIns.settleUntil(() -> sentToNative("kick9_cocos2dx_finish_login_method"), 5000));
		return toNative("kick9_cocos2dx_finish_login_method").getJSONObject("kick9_cocos2dx_params");
	}

	/**
	 * The first login makes an account bound to the party's user and reports a new user; the
	 * profile page follows, and its Next closes the dialog.
	 */
	private String firstLogin(String icon, String pid) throws Exception {
		Dialog dialog = openLoginDialog();
		clickIcon(dialog, icon);
		JSONObject params = finishLogin();
		// isnew comes back as the string "true" or "false", not as a boolean.
		assertEquals("true", params.getString("isnew"));
		// Looks the account up on the server by the reported userid; its bind object must contain
		// the provider's pid.
		JSONObject user = server.users.get(params.getString("userid"));
		assertTrue(user.getJSONObject("bind").has(pid));
		assertEquals(user.getString("session_id"), params.getString("sessionid"));
		assertTrue(StandIns.settleUntil(() -> infoPageShown(dialog), 5000));
		click(dialog, string("k9_next_button"));
		assertTrue(StandIns.settleUntil(() -> !dialog.isShowing(), 5000));
		return params.getString("userid");
	}

	/**
	 * With the app's data cleared, a login with the same party account logs in to the same account
	 * and closes the dialog.
	 */
	private void nextLogin(String icon, String uid) throws Exception {
		// Starts from cleared app data, so the expected uid is passed in from firstLogin and is
		// never read back from anything stored locally.
		clearAppDataAndRestart();
		Dialog dialog = openLoginDialog();
		clickIcon(dialog, icon);
		JSONObject params = finishLogin();
		assertEquals(uid, params.getString("userid"));
		assertEquals("false", params.getString("isnew"));
		assertTrue(StandIns.settleUntil(() -> !dialog.isShowing(), 5000));
		assertTrue(loginActivity.isFinishing());
	}

	@Test
	public void facebookLogin() throws Exception {
		String uid = firstLogin("k9_login_sns_facebook_icon", KNInitConfiguration.facebookPid);
		nextLogin("k9_login_sns_facebook_icon", uid);
		// One account after two logins: the second login reused the first account instead of
		// creating another.
		assertEquals(1, server.users.size());
	}

	@Test
	public void googlePlusLogin() throws Exception {
		String uid = firstLogin("k9_login_sns_google_icon", KNInitConfiguration.googlePlusPid);
		nextLogin("k9_login_sns_google_icon", uid);
		assertEquals(1, server.users.size());
	}

	/** Twitter's sign-in page opens in the browser, which the test plays (StandIns.approveTwitterSignIn). */
	@Test
	public void twitterLogin() throws Exception {
		Dialog dialog = openLoginDialog();
		clickIcon(dialog, "k9_login_sns_twitter_icon");
		// Unlike the other providers, this sign-in leaves the app for the browser, so the approval
		// must be played before the finish message can arrive.
		StandIns.approveTwitterSignIn(loginActivity);

		JSONObject params = finishLogin();
		assertEquals("true", params.getString("isnew"));
		JSONObject user = server.users.get(params.getString("userid"));
		assertTrue(user.getJSONObject("bind").has(KNInitConfiguration.twitterPid));
		assertEquals(user.getString("session_id"), params.getString("sessionid"));
	}
}
