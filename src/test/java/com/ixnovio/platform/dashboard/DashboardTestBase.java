/*
 * Drives the SDK the way the game's native side does. Every test starts AppActivity, sends the
 * init and callback-registration messages through KNPlatformCocos2dxHelper, and reads what the SDK
 * sends back from NativeSide.received. Screens are found by following started intents and
 * searching their view trees, with showing dialogs searched before the activity. Waits go through
 * StandIns.settle and settleUntil, which give posted work and server replies time to run, with a
 * 5000 ms limit for the waits here. The server and the SDK's singletons are reset after each test,
 * so no test sees another's login, menus or polls.
 */
package com.ixnovio.platform.dashboard;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixnovio.platform.api.dashboard.Dashboard;
import com.ixnovio.platform.api.dashboard.Kick9PlantformFloatMenu;
import com.ixnovio.platform.api.dashboard.MenuBarRequestModel;
import com.ixnovio.platform.cocos2dx.KNPlatformCocos2dxHelper;
import com.ixnovio.platform.helper.PreferenceUtils;
import com.ixnovio.platform.login.LoginController;
import com.ixnovio.platform.poll.PullManager;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.cpp.AppActivity;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.PlatformServer;
import testsupport.NativeSide;
import testsupport.StandIns;

/**
 * The dashboard's tests start the way the game does: AppActivity, the bridge's init message (app
 * 3000000024, region us, production server) and its callbacks, with the stand-in server up and two
 * accounts on it: Ann (e-mail account, the one who logs in) and Bob, who plays game 3000000099.
 * logIn() signs Ann in through LoginController against the server, as the login screen does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land",
		instrumentedPackages = {"com.ixnovio.platform.cocos2dx", "org.cocos2dx.cpp"},
		shadows = {NativeSide.ShadowBridge.class, NativeSide.ShadowJniInterface.class})
public abstract class DashboardTestBase {

	// The game's own app id, sent in the init message.
	protected static final String APP_ID = "3000000024";
	// The app only Bob plays; it appears in lists as a second game.
	protected static final String OTHER_APP_ID = "3000000099";
	protected static final String ANN = "10000001";
	protected static final String EMAIL = "ann@example.com";
	protected static final String PASSWORD = "secret1";

	// Tests may replace this with a restarted server; stopTheGame stops whichever server it holds
	// last.
	protected PlatformServer server;
	protected AppActivity game;

	@Before
	public void startTheGame() throws Exception {
		// received is static, so messages left by an earlier test would otherwise satisfy this
		// test's waits.
		NativeSide.received.clear();
		server = StandIns.startServer();
		// Ann has no apps of her own. Bob has OTHER_APP_ID, which is why that game is listed with
		// 1 player.
		server.users.put(ANN, new JSONObject().put("user_id", ANN).put("email", EMAIL)
				.put("pwd", md5("kick9:" + PASSWORD)).put("nickname", "Ann").put("sex", "2").put("isweak", 0));
		server.users.put("10000002", new JSONObject().put("user_id", "10000002").put("email", "bob@example.com")
				.put("pwd", md5("kick9:bob")).put("nickname", "Bob").put("sex", "1").put("isweak", 0)
				.put("apps", new JSONArray().put(new JSONObject().put("app_id", OTHER_APP_ID))));
		// setup takes the game activity through create, start and resume before any message
		// reaches the bridge.
		game = Robolectric.buildActivity(AppActivity.class).setup().get();
		// The init message goes first; the three callback registrations after it carry no params.
		fromNative("kick9_cocos2dx_init_method", new JSONObject().put("appid", APP_ID).put("appkey", "key-3000000024")
				.put("region", "us").put("servertype", "production"));
		fromNative("kick9_cocos2dx_set_callback_method", null);
		fromNative("kick9_cocos2dx_set_custom_service_callback_method", null);
		fromNative("kick9_cocos2dx_set_system_message_callback_method", null);
	}

	@After
	public void stopTheGame() {
		// Hides both float buttons and clears the polling and login singletons, which outlive the
		// test's activities.
		Kick9PlantformFloatMenu.hideDashboardButton();
		Dashboard.hideDashboardButton();
		PullManager.getInstance().clear();
		LoginController.getInstance().clear();
		server.stop();
	}

	/** Signs Ann in against the server, as the login screen's login button does. */
	protected void logIn() {
		logIn(EMAIL, PASSWORD);
	}

	/** Signs in with that account name (an e-mail address, or a guest's user id) and password. */
	protected void logIn(String name, String password) {
		// Success is judged only by the finish-login message reaching the native side within the
		// wait.
		LoginController.getInstance().loginByAccount(game, null, name, password, false);
		assertNotNull("login reported to the game", waitForNative("kick9_cocos2dx_finish_login_method"));
	}

	protected static void fromNative(String method, JSONObject params) throws Exception {
		// The envelope holds the method name, plus a params object only when params is not null;
		// sentToNative reads the same keys back.
		JSONObject message = new JSONObject().put("kick9_cocos2dx_method", method);
		if (params != null) {
			message.put("kick9_cocos2dx_params", params);
		}
		KNPlatformCocos2dxHelper.handleMessageFromNative(message.toString());
		// A short settle lets the work the message posts run before the caller looks.
		StandIns.settle(50);
	}

	/** The params of the last message of that method sent to native, or null when none came in time. */
	protected static JSONObject waitForNative(String method) {
		// The wait's result is ignored; a null return tells the caller that nothing came.
		StandIns.settleUntil(() -> sentToNative(method) != null, 5000);
		return sentToNative(method);
	}

	protected static JSONObject sentToNative(String method) {
		JSONObject found = null;
		// Every message is scanned and the last match wins, so a repeated method returns its
		// newest params.
		for (String message : NativeSide.received) {
			try {
				JSONObject json = new JSONObject(message);
				if (method.equals(json.optString("kick9_cocos2dx_method"))) {
					found = json.optJSONObject("kick9_cocos2dx_params");
					// A message without params returns an empty object, so null always means the
					// method was never sent.
					if (found == null) {
						found = new JSONObject();
					}
				}
			} catch (Exception notJson) {
				// getedResultMessage(...) lines
			}
		}
		return found;
	}

	/** Opens the screen that from started, as the system would, once its first requests are answered. */
	protected static Activity follow(Activity from) throws Exception {
		// getNextStartedActivity takes the intent off the shadow's queue, so each call follows the
		// next screen started.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("a screen was started", next);
		// The started class is loaded by name and built with the same intent, so the screen
		// receives its extras as on a device.
		Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(screen, next).setup().get();
		StandIns.settle(100);
		return activity;
	}

	/** What shows: the dialogs up, the latest first, then the activity's window. */
	protected static List<View> screen(Activity activity) {
		List<View> roots = new ArrayList<View>();
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		// Walking backwards puts the newest dialog first. The shadow also keeps dismissed dialogs,
		// hence the isShowing check.
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			if (dialogs.get(i).isShowing()) {
				roots.add(dialogs.get(i).getWindow().getDecorView());
			}
		}
		// The activity's window comes last, so text in a dialog wins over the same text behind it.
		roots.add(activity.getWindow().getDecorView());
		return roots;
	}

	/** Waits until a shown TextView on the screen has exactly this text, and returns it. */
	protected static TextView waitForText(Activity activity, String text) {
		StandIns.settleUntil(() -> findText(activity, text) != null, 5000);
		TextView view = findText(activity, text);
		assertNotNull("\"" + text + "\" shown", view);
		return view;
	}

	protected static TextView findText(Activity activity, String text) {
		for (View root : screen(activity)) {
			TextView found = findText(root, text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The first view of that type on the screen, or null. */
	protected static <T extends View> T find(Activity activity, Class<T> type) {
		for (View root : screen(activity)) {
			T found = find(root, type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	protected static TextView findText(View view, String text) {
		// A hidden view hides its whole subtree, so text on a gone tab or a closed page is never
		// matched.
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		// The match is on the whole text, not on a part of it.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return (TextView) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				TextView found = findText(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	protected static <T extends View> T find(View view, Class<T> type) {
		// Unlike findText, this ignores visibility, so it can return a view that is not shown.
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				T found = find(group.getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Taps the view, or the nearest view around it that reacts to taps (a row, a tab). */
	protected static void tap(View view) {
		tappable(view).performClick();
		StandIns.settle(100);
	}

	/** The view, or the nearest view around it that reacts to taps. */
	protected static View tappable(View view) {
		View target = view;
		// Climbs until it reaches a view with a click listener. The window's root has no View
		// parent, and the assert fails there, naming the starting view.
		while (!target.hasOnClickListeners()) {
			assertTrue("something to tap around " + view, target.getParent() instanceof View);
			target = (View) target.getParent();
		}
		return target;
	}

	/**
	 * Shows the float menu through the game's message, once the server's menu items are in, and
	 * taps it open; returns its bar.
	 */
	protected PopupWindow openFloatMenuBar() throws Exception {
		fromNative("kick9_cocos2dx_show_dashboard_button_method", null);
		// The preference stored under the menu request's path turning non-empty marks the server's
		// menu items as received.
		StandIns.settleUntil(() -> !PreferenceUtils.loadString(game, new MenuBarRequestModel().getPath(), "").isEmpty(), 5000);
		// The float button is a PopupWindow; touching its content view opens the bar.
		touch(Kick9PlantformFloatMenu.popupWin.getContentView());
		PopupWindow bar = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// The latest popup must be a new one, not the button's own window.
		assertTrue("menu bar shown", bar != Kick9PlantformFloatMenu.popupWin && bar.isShowing());
		return bar;
	}

	/** Opens the float menu's bar and taps the item with that text; returns the screen the item opens. */
	protected Activity openFromFloatMenu(String item) throws Exception {
		PopupWindow bar = openFloatMenuBar();
		TextView entry = findText(bar.getContentView(), item);
		assertNotNull("menu item " + item + " shown", entry);
		tap(entry);
		// The menu item starts the dashboard from the game activity, so the intent is taken from
		// game.
		return follow(game);
	}

	/** A finger's tap (down, then up at the same place) near the view's top left corner. */
	protected static void touch(View view) {
		long now = SystemClock.uptimeMillis();
		// Both events share the down time and the point (5, 5), and the up follows 40 ms later.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, 5, 5, 0));
		StandIns.settle(50);
	}

	protected static String md5(String text) throws Exception {
		// Signum 1 keeps the digest positive, and %032x restores leading zeros: a digest starting
		// with byte 0x00 would otherwise print as only 30 hex digits.
		return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))));
	}
}
