package com.ixnovio.platform.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.IBinder;

import com.ixnovio.platform.helper.PreferenceUtils;
import com.ixnovio.platform.login.sso.ISsoService;

import java.lang.reflect.Method;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import testsupport.NativeSide;
import testsupport.StandIns;

/**
 * Single sign-on: another game of the platform on the device, signed in there, lends its account
 * through its ISsoService; the login dialog lists it, and a tap logs in with it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land", instrumentedPackages = {"com.ixnovio.platform.cocos2dx", "org.cocos2dx.cpp"},
		shadows = {NativeSide.ShadowBridge.class, NativeSide.ShadowJniInterface.class})
public class SsoLoginTest extends LoginFlowTestBase {

	// Package name of the other game; it names the installed package, the activity and service
	// components, and the prefix of that game's preference files.
	private static final String OTHER_GAME = "us.ixnovio.k3000000031.c3101000001";

	/**
	 * Installs the other game: its activity answering sso://uskick9, and its ISsoService (this
	 * SDK's own service) running on that game's own stored preferences.
	 */
	private SharedPreferences installOtherGame() throws Exception {
		PackageInfo info = new PackageInfo();
		info.packageName = OTHER_GAME;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = OTHER_GAME;
		// Robolectric's package manager resolves only what is installed through its shadow, so the
		// package, the activity and its sso filter are all registered here for the login code to
		// find.
		shadowOf(game.getPackageManager()).installPackage(info);
		ComponentName ssoActivity = new ComponentName(OTHER_GAME, "org.cocos2dx.cpp.AppActivity");
		shadowOf(game.getPackageManager()).addActivityIfNotPresent(ssoActivity);
		IntentFilter filter = new IntentFilter();
		filter.addDataScheme("sso");
		filter.addDataAuthority("uskick9", null);
		shadowOf(game.getPackageManager()).addIntentFilterForActivity(ssoActivity, filter);

		final Context app = RuntimeEnvironment.getApplication();
		// Every preference file opened through this context gets the other game's prefix. The
		// service therefore keeps its own stores apart from those of the game under test, even
		// though both live in one Robolectric application.
		Context otherGameContext = new ContextWrapper(app) {
			@Override
			public SharedPreferences getSharedPreferences(String name, int mode) {
				return app.getSharedPreferences(OTHER_GAME + "_" + name, mode);
			}
		};
		ISsoService service = new ISsoService();
		// attachBaseContext is protected on ContextWrapper, so reflection gives the service its
		// base context without the system creating it; onBind runs only after that.
		Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
		attach.setAccessible(true);
		attach.invoke(service, otherGameContext);
		IBinder binder = service.onBind(new Intent("com.ixnovio.platform.login.sso.ISsoService"));
		// From here on, a bindService to this component returns the binder from the service's own
		// onBind, so the login code talks to an ISsoService in the same process.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(OTHER_GAME, ISsoService.class.getName()), binder);
		// Returns the same renamed preferences the service reads, so the caller's writes are
		// exactly what the service lends.
		return otherGameContext.getSharedPreferences(PreferenceUtils.PREFS_NAME, Context.MODE_PRIVATE);
	}

	@Test
	public void logsInWithTheAccountOfAnotherGame() throws Exception {
		// The server's account for this user; only its session_id is read back, to compare with
		// the sessionid the login reports.
		JSONObject user = account("10000005", "cat@example.com", "secret1").put("nickname", "Cat").put("login_token", "tok-cat");
		// The other game's stored login: the token equals the account's login_token and the
		// nickname is the text the test taps. commit writes synchronously, so the values are in
		// place before the dialog opens.
		installOtherGame().edit().putString(PreferenceUtils.PREFS_LOGIN_TOKEN, "tok-cat")
				.putString(PreferenceUtils.PREFS_APP_ID, "3000000031").putString(PreferenceUtils.PREFS_USER_ID, "10000005")
				.putString(PreferenceUtils.PREFS_NICKNAME, "Cat").putString(PreferenceUtils.PREFS_TOKEN_EXPIRE_TIME, "0")
				.putString(PreferenceUtils.PREFS_SERVER_MODE, "PRODUCTION").commit();

		Dialog dialog = openLoginDialog();
		click(dialog, "Cat");
		// The login ends asynchronously; StandIns.settleUntil keeps waiting, bounded by 5000,
		// until the finish-login message has been recorded.
		assertTrue(StandIns.settleUntil(() -> sentToNative("kick9_cocos2dx_finish_login_method"), 5000));
		JSONObject params = toNative("kick9_cocos2dx_finish_login_method").getJSONObject("kick9_cocos2dx_params");
		assertEquals("10000005", params.getString("userid"));
		assertEquals(user.getString("session_id"), params.getString("sessionid"));
		assertTrue(StandIns.settleUntil(() -> !dialog.isShowing(), 5000));
		assertTrue(loginActivity.isFinishing());
	}
}
