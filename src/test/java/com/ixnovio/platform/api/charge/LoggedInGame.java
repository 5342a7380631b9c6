/*
 * Common start for the payment tests. Before each test it clears the messages recorded for native,
 * starts the server and builds AppActivity. It then sends init, set_callback and login over the
 * bridge, logs in with the quick login button and keeps the user id. Helpers send JSON messages as
 * native code would, wait for what NativeSide records, open activities the way the system would,
 * and find or click text in shown dialogs. Recorded messages are cleared again after login, so
 * each test sees only its own replies.
 */
package com.ixnovio.platform.api.charge;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnovio.platform.cocos2dx.KNPlatformCocos2dxHelper;
import com.ixnovio.platform.resource.KNPlatformResource;

import org.cocos2dx.cpp.AppActivity;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import standin.PlatformServer;
import testsupport.NativeSide;
import testsupport.StandIns;

/**
 * The payment tests' common start: the stand-in server up, the game's AppActivity running, the
 * bridge initialised as the game does it (app 3000000024, region us) and a player logged in by the
 * login screen's quick (guest) login, which the server answers with a new account.
 */
public abstract class LoggedInGame {

	/**
	 * Timeout in milliseconds for the settleUntil waits in these tests.
	 */
	protected static final long WAIT = 10000;

	protected PlatformServer server;
	protected AppActivity game;
	/** The logged-in player's user id, as finish_login told the game. */
	protected String uid;

	@Before
	public void startGameAndLogIn() throws Exception {
		NativeSide.received.clear();
		server = StandIns.startServer();
		// setup() takes the activity through create, start and resume, so AppActivity's
		// registration with the platform is done before the first message is sent.
		game = Robolectric.buildActivity(AppActivity.class).setup().get();
		send("kick9_cocos2dx_init_method", new JSONObject().put("appid", "3000000024").put("appkey", "pay-test-key").put("region", "us"));
		send("kick9_cocos2dx_set_callback_method", null);
		send("kick9_cocos2dx_login_method", null);
		// The login message makes the game start the login screen, and follow builds it so its
		// button can be clicked.
		Activity login = follow(game);
		click(string("k9_quick_login_button"));
		uid = toNative("kick9_cocos2dx_finish_login_method").getString("userid");
		// The test waits until the login screen has finished itself after the login reply.
		StandIns.settleUntil(login::isFinishing, WAIT);
		// Clearing here means toNative in a test can never match a message from the login.
		NativeSide.received.clear();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** The player's account as the server keeps it. */
	protected JSONObject account() {
		return server.users.get(uid);
	}

	/**
	 * Builds the message native code sends: the method under kick9_cocos2dx_method, and params
	 * only when given. Its text then goes to the bridge helper as if it came over JNI.
	 */
	protected static void send(String method, JSONObject params) throws Exception {
		JSONObject message = new JSONObject().put("kick9_cocos2dx_method", method);
		if (params != null) {
			message.put("kick9_cocos2dx_params", params);
		}
		KNPlatformCocos2dxHelper.handleMessageFromNative(message.toString());
	}

	/** Waits for the message the program sends to native under method and gives its params. */
	protected static JSONObject toNative(String method) throws Exception {
		// A one-element array lets the lambda hand the matching message out.
		String[] found = new String[1];
		StandIns.settleUntil(() -> {
			for (String message : NativeSide.received) {
				// The method name is matched with its quotes, so only a message naming exactly
				// that method counts. The first such message in arrival order is taken.
				if (message.contains("\"" + method + "\"")) {
					found[0] = message;
					return true;
				}
			}
			return false;
		}, WAIT);
		assertNotNull("native was sent " + method + "; it got " + NativeSide.received, found[0]);
		JSONObject params = new JSONObject(found[0]).optJSONObject("kick9_cocos2dx_params");
		// A reply without params gives an empty object rather than null. Reading a missing key
		// from it still throws.
		return params == null ? new JSONObject() : params;
	}

	/** The method names sent to native so far. */
	protected static String sentToNative() {
		return NativeSide.received.toString();
	}

	/** Opens the activity that from started, as the system would. */
	protected static Activity follow(Activity from) throws Exception {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull(from.getClass().getSimpleName() + " started an activity", next);
		return open(next);
	}

	protected static Activity open(Intent intent) throws Exception {
		// The class is loaded from the intent's component, so the intent must be explicit. An
		// intent without a component fails here with a NullPointerException.
		Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	protected String string(String name) {
		return KNPlatformResource.getInstance().getString(game, name);
	}

	/** The view showing text in a dialog that shows, the newest dialog first, or null. */
	protected static View findText(String text) {
		return findText(text, false);
	}

	/**
	 * Dialogs are searched from the newest shown one back, and dismissed ones are skipped, so text
	 * in the top dialog is found first.
	 */
	private static View findText(String text, boolean exact) {
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			Dialog dialog = dialogs.get(i);
			if (dialog.isShowing()) {
				View view = findText(dialog.getWindow().getDecorView(), text, exact);
				if (view != null) {
					return view;
				}
			}
		}
		return null;
	}

	/** The view under view showing text (all of it when exact), or null. */
	protected static View findText(View view, String text, boolean exact) {
		// Depth-first: a view is tested before its children, and children in order, so the first
		// match in layout order is returned. exact compares the whole text, otherwise a substring
		// is enough.
		if (view instanceof TextView) {
			String shown = String.valueOf(((TextView) view).getText());
			if (exact ? shown.equals(text) : shown.contains(text)) {
				return view;
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = findText(group.getChildAt(i), text, exact);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Waits for a dialog with a view showing just text, and clicks that view. */
	protected static void click(String text) {
		assertTrue("a dialog shows \"" + text + "\"", StandIns.settleUntil(() -> findText(text, true) != null, WAIT));
		// The view is looked up again because the wait only reports that it exists. settle(0) then
		// runs the work the click queued.
		findText(text, true).performClick();
		StandIns.settle(0);
	}
}
