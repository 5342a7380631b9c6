/*
 * Shared setup and helpers for the login tests. Before each test, the static state in NativeSide
 * and LoginRoutes is reset and the server is started. The game activity is built, and the native
 * side's init and set-callback messages are sent. Tests then call startLogin or openLoginDialog,
 * which turn the game's login request into a running KNPlatformLoginActivity. They drive dialogs
 * by finding shown views by text or hint. Results are read back from the JSON messages collected
 * in NativeSide.received and from the server's users map.
 */
package com.ixnovio.platform.login;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixnovio.platform.cocos2dx.KNPlatformCocos2dxHelper;
import com.ixnovio.platform.helper.PreferenceUtils;

import java.security.MessageDigest;
import java.nio.charset.StandardCharsets;
import java.util.function.Predicate;

import org.cocos2dx.cpp.AppActivity;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import standin.LoginRoutes;
import standin.PlatformServer;
import testsupport.NativeSide;
import testsupport.StandIns;

/**
 * What every login test does first: the game starts, the native side initializes the platform
 * (app 3000000024, region us) and sets its callback, with the stand-in server up; then the game
 * asks for the login screen and the test follows it to the login dialog.
 */
public abstract class LoginFlowTestBase {

	protected PlatformServer server;
	protected Activity game;
	/**
	 * Null until startLogin runs, so tests that check it must go through startLogin or
	 * openLoginDialog first.
	 */
	protected KNPlatformLoginActivity loginActivity;

	@Before
	public void startGame() throws Exception {
		// These are static and outlive a single test, so they are cleared before the server starts
		// and before the game sends anything.
		NativeSide.received.clear();
		LoginRoutes.ver = null;
		LoginRoutes.announce = null;
		LoginRoutes.sentCodes.clear();
		server = StandIns.startServer();
		game = Robolectric.buildActivity(AppActivity.class).setup().get();
		// Every test starts in region us; a test that needs another region calls initPlatform
		// again before login starts.
		initPlatform("us");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected void initPlatform(String region) {
		// The region is spliced into the JSON as text; it must not contain a quote, or the message
		// would be malformed.
		fromNative("kick9_cocos2dx_init_method", "{\"appid\":\"3000000024\",\"appkey\":\"test-key\",\"region\":\"" + region + "\"}");
		fromNative("kick9_cocos2dx_set_callback_method", null);
	}

	protected static void fromNative(String method, String params) {
		// The params string is inserted raw as JSON; with null the key is left out, so for a
		// method m the message is just the method field, as in {"kick9_cocos2dx_method":"m"}.
		KNPlatformCocos2dxHelper.handleMessageFromNative("{\"kick9_cocos2dx_method\":\"" + method + "\""
				+ (params == null ? "" : ",\"kick9_cocos2dx_params\":" + params) + "}");
	}

	/** The app's own data is cleared (as by a reinstall) and the game starts again. */
	protected void clearAppDataAndRestart() {
		// Only this preferences file is cleared; external storage and the server's users stay,
		// which the quick-login tests rely on.
		game.getSharedPreferences(PreferenceUtils.PREFS_NAME, Context.MODE_PRIVATE).edit().clear().commit();
		// Clearing received keeps finish messages from before the restart from satisfying later
		// waits.
		NativeSide.received.clear();
		game = Robolectric.buildActivity(AppActivity.class).setup().get();
		initPlatform("us");
	}

	/** The game asks for login; the login activity starts and its pre-login request runs. */
	protected KNPlatformLoginActivity startLogin() {
		fromNative("kick9_cocos2dx_login_method", null);
		// The game only records the intent it starts, so the login activity is built here from
		// that intent; asserting not null catches a login request that started nothing.
		Intent next = shadowOf(game).getNextStartedActivity();
		assertNotNull("login activity started", next);
		loginActivity = Robolectric.buildActivity(KNPlatformLoginActivity.class, next).setup().get();
		return loginActivity;
	}

	/** Starts login and waits for the login dialog (its first page: ways to log in). */
	protected Dialog openLoginDialog() {
		startLogin();
		// Waits up to 5000 ms because the dialog appears only after the activity's pre-login
		// request returns.
		assertTrue("login dialog shown", StandIns.settleUntil(() -> loginDialog() != null, 5000));
		return loginDialog();
	}

	protected static Dialog loginDialog() {
		// Returns the first showing login dialog in the shadow's order, or null when none is
		// showing.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof KNPlatformLoginDialog && dialog.isShowing()) {
				return dialog;
			}
		}
		return null;
	}

	/** The showing dialog of the given class, or null. */
	protected static Dialog shownDialog(Class<? extends Dialog> type) {
		// Unlike loginDialog, this keeps looping and returns the last matching dialog in the shown
		// list.
		Dialog found = null;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (type.isInstance(dialog) && dialog.isShowing()) {
				found = dialog;
			}
		}
		return found;
	}

	/**
	 * A depth-first, pre-order search that returns the first view that both matches and is shown;
	 * a hidden view that matches does not stop the search of its children.
	 */
	protected static View find(View root, Predicate<View> match) {
		if (match.test(root) && root.isShown()) {
			return root;
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = find(group.getChildAt(i), match);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The shown view with this text in the dialog. */
	protected static View text(Dialog dialog, String text) {
		View view = find(dialog.getWindow().getDecorView(),
				v -> v instanceof TextView && !(v instanceof EditText) && text.contentEquals(((TextView) v).getText()));
		assertNotNull("shown: " + text, view);
		return view;
	}

	/** The shown text field with this hint in the dialog. */
	protected static EditText field(Dialog dialog, String hint) {
		View view = find(dialog.getWindow().getDecorView(),
				v -> v instanceof EditText && ((EditText) v).getHint() != null && hint.contentEquals(((EditText) v).getHint()));
		assertNotNull("field shown: " + hint, view);
		return (EditText) view;
	}

	/** Clicks the shown button with this text, or the clickable strip around a label with it. */
	protected static void click(Dialog dialog, String text) {
		// First looks for a clickable text view with this text, as a button would be.
		View view = find(dialog.getWindow().getDecorView(), v -> v instanceof TextView && !(v instanceof EditText)
				&& v.hasOnClickListeners() && text.contentEquals(((TextView) v).getText()));
		if (view == null) {
			// Otherwise the label is found, asserting it is shown, and the walk goes up its
			// parents until one has a click listener, which covers rows where the listener sits on
			// the container.
			view = text(dialog, text);
			while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
				view = (View) view.getParent();
			}
		}
		view.performClick();
		// Settling 100 ms after each click lets posted UI work run before the next lookup.
		StandIns.settle(100);
	}

	protected String string(String name) {
		// The resource is looked up by name at run time; a name that does not exist makes
		// getString throw.
		return game.getString(game.getResources().getIdentifier(name, "string", game.getPackageName()));
	}

	/** The messages sent to native with this method, parsed. */
	protected static JSONObject toNative(String method) throws Exception {
		// Returns the first message, in the order received, whose method field matches; messages
		// that do not start with a brace are skipped as not JSON.
		for (String message : NativeSide.received) {
			if (message.startsWith("{")) {
				JSONObject json = new JSONObject(message);
				if (method.equals(json.optString("kick9_cocos2dx_method"))) {
					return json;
				}
			}
		}
		return null;
	}

	protected static boolean sentToNative(String method) {
		try {
			return toNative(method) != null;
		} catch (Exception e) {
			// Wraps the checked JSON exception so this can be called from a settleUntil lambda.
			throw new IllegalStateException(e);
		}
	}

	/** An account the server keeps, made as sign-up would (password kept as md5("kick9:" + pwd)). */
	protected JSONObject account(String uid, String email, String password) throws Exception {
		// isweak 0 marks a full account; the quick-login tests expect guest accounts to have 1.
		JSONObject user = new JSONObject().put("user_id", uid).put("email", email).put("nickname", "Ann")
				.put("sex", "0").put("isweak", 0).put("pwd", md5("kick9:" + password));
		// Kept under the user id, which is how the tests later look users up.
		server.users.put(uid, user);
		return user;
	}

	protected static String md5(String text) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
			// Masking with 0xff turns the signed byte into 0..255 so each byte gives exactly two
			// lowercase hex digits; for example the byte -1 becomes ff.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
