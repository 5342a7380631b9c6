/*
 * Base for the bridge tests: each test gets a fresh PlatformServer from StandIns and a set-up
 * AppActivity in an 800×480 dp landscape configuration, with the app's singletons reset before and
 * after. Tests send messages in the native side's shape through send, then read the bridge's
 * answers from NativeSide.received through received or awaitReply. Both return the first matching
 * message, so a test clears that list when it expects the same method twice. find, onDialog, text
 * and hint locate views on showing dialogs, so tests can click and type on the platform's screens.
 */
package com.ixnovio.platform.cocos2dx;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixnovio.platform.KNPlatformListener;
import com.ixnovio.platform.login.LoginController;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.poll.PullManager;

import java.util.List;
import java.util.function.Predicate;

import org.cocos2dx.cpp.AppActivity;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.PlatformServer;
import testsupport.NativeSide;
import testsupport.StandIns;

/**
 * What the bridge's tests share: the stand-in server, the game's AppActivity, and the game's
 * native side, which sends JSON to the bridge and reads the JSON it sends back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land",
		instrumentedPackages = {"com.ixnovio.platform.cocos2dx", "org.cocos2dx.cpp"},
		shadows = {NativeSide.ShadowBridge.class, NativeSide.ShadowJniInterface.class})
public abstract class BridgeCase {

	// Every method name carries this prefix in both directions; send adds it and received matches
	// on it.
	static final String PREFIX = "kick9_cocos2dx_";

	PlatformServer server;
	// Kept so tests can move the game through its lifecycle, for example pausing it.
	ActivityController<AppActivity> gameController;
	AppActivity game;

	@Before
	public void startGame() throws Exception {
		// Cleared before anything else runs, so no reply left from a previous test can satisfy
		// this test's awaits.
		NativeSide.received.clear();
		// the app's singletons outlive a test: start each one logged out, with no callbacks
		PullManager.getInstance().clear();
		LoginController.getInstance().clear();
		LoginController.getInstance().setSessionRequestFailed(true);
		VariableManager.getInstance().clear();
		KNPlatformListener.getInstance().setPlatformCallback(null);
		KNPlatformListener.getInstance().setPlatformCustomServiceCallback(null);
		KNPlatformListener.getInstance().setPlatformSystemMessageCallback(null);
		server = StandIns.startServer();
		gameController = Robolectric.buildActivity(AppActivity.class).setup();
		game = gameController.get();
	}

	@After
	public void stopServer() {
		// The login and poll singletons are cleared again before the server stops, so the next
		// test also starts from empty ones.
		PullManager.getInstance().clear();
		LoginController.getInstance().clear();
		server.stop();
	}

	/** Sends kick9_cocos2dx_{method} with params (or none) to the bridge, as the native side does. */
	static void send(String method, JSONObject params) throws JSONException {
		// params is nested as a JSON object, not as a string; with null the key is left out
		// entirely.
		JSONObject message = new JSONObject().put("kick9_cocos2dx_method", PREFIX + method);
		if (params != null) {
			message.put("kick9_cocos2dx_params", params);
		}
		KNPlatformCocos2dxHelper.handleMessageFromNative(message.toString());
	}

	// The app id and key are always the same; only the region and server type vary between tests.
	static void init(String region, String serverType) throws JSONException {
		send("init_method", new JSONObject().put("appid", "3000000024").put("appkey", "test-key")
				.put("region", region).put("servertype", serverType));
	}

	/** The params of the first message kick9_cocos2dx_{method} sent to native, or null if none came. */
	static JSONObject received(String method) {
		for (String json : NativeSide.received) {
			try {
				JSONObject message = new JSONObject(json);
				// Messages are scanned in arrival order and the first match wins, so a second
				// reply of the same method is never returned while the first is still in the list.
				if (message.optString("kick9_cocos2dx_method").equals(PREFIX + method)) {
					JSONObject params = message.optJSONObject("kick9_cocos2dx_params");
					// A reply without params comes back as an empty object, so null always means
					// that no such message was sent.
					return params == null ? new JSONObject() : params;
				}
			} catch (JSONException e) {
				// getedResultMessage(..) lines are not JSON
			}
		}
		return null;
	}

	/** Runs what is due on the main looper. */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for kick9_cocos2dx_{method} to reach native and returns its params. */
	static JSONObject awaitReply(String method) {
		// The result of settleUntil is not checked; the assertion below does that, with every sent
		// message in its failure text.
		StandIns.settleUntil(() -> received(method) != null, 10000);
		JSONObject params = received(method);
		assertNotNull(PREFIX + method + " not sent to native; sent: " + NativeSide.received, params);
		return params;
	}

	/** The first view under root that matches, or null. */
	static View find(View root, Predicate<View> match) {
		// Depth-first, testing each view before its children, so an outer match is returned ahead
		// of any view inside it.
		if (match.test(root)) {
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

	/** The view on a showing dialog (the latest first) that matches, or null. */
	static View onDialog(Predicate<View> match) {
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		// Walks from the most recently shown dialog backwards and skips the ones no longer
		// showing, so a dialog on top of another is searched first.
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			if (dialogs.get(i).isShowing()) {
				View found = find(dialogs.get(i).getWindow().getDecorView(), match);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static Predicate<View> text(String text) {
		// Matches the whole text exactly, not a part of it.
		return view -> view instanceof TextView && text.equals(((TextView) view).getText().toString());
	}

	static Predicate<View> hint(String hint) {
		// Only EditText views with a hint set can match, so a null hint never reaches equals.
		return view -> view instanceof EditText && ((EditText) view).getHint() != null
				&& hint.equals(((EditText) view).getHint().toString());
	}

	/** Waits for a showing dialog to hold a matching view, and returns it. */
	static View awaitOnDialog(Predicate<View> match) {
		StandIns.settleUntil(() -> onDialog(match) != null, 10000);
		View view = onDialog(match);
		assertNotNull("not on any dialog", view);
		return view;
	}

	String string(String name) {
		// Resolves a string resource by its name; an unknown name gives id 0, and getString then
		// throws Resources.NotFoundException.
		return game.getString(game.getResources().getIdentifier(name, "string", game.getPackageName()));
	}
}
