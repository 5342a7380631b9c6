/*
 * Shared setup and view helpers for the dashboard tests. Before each test, the native message log
 * is cleared, a PlatformServer is started, the game's AppActivity is built, and the bridge
 * receives the init and set-callback messages. After each test, every activity opened through
 * follow is finished and the server is stopped. Tests add accounts directly to server.users, log
 * in through LoginController, and open pages by sending a dashboard message and following the
 * activity the game started. Views are found by walking the hierarchy and matching exact text;
 * list rows are built from the adapter.
 */
package com.ixnovio.platform.dashboard.profile;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnovio.platform.cocos2dx.KNPlatformCocos2dxHelper;
import com.ixnovio.platform.dashboard.activity.KNPlatformDashboardActivity;
import com.ixnovio.platform.login.LoginController;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.cpp.AppActivity;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.PlatformServer;
import testsupport.NativeSide;
import testsupport.StandIns;

/**
 * The game started as the program starts it (AppActivity, the bridge's init message), the stand-in
 * server up, a player logged in through the SDK's own login against it, and the dashboard opened
 * by the game's dashboard message.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land",
		instrumentedPackages = {"com.ixnovio.platform.cocos2dx", "org.cocos2dx.cpp"},
		shadows = {NativeSide.ShadowBridge.class, NativeSide.ShadowJniInterface.class})
public abstract class DashboardTestBase {

	protected PlatformServer server;
	protected AppActivity game;
	// Holds every controller created by follow, so that stopGame can finish each one.
	private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

	@Before
	public void startGame() throws Exception {
		// NativeSide.received is static and outlives a test, so it is emptied first. The indexes
		// that tests take from it count from this point.
		NativeSide.received.clear();
		server = StandIns.startServer();
		game = Robolectric.buildActivity(AppActivity.class).setup().get();
		fromNative("kick9_cocos2dx_init_method", new JSONObject().put("appid", "3000000024")
				.put("appkey", "test-key").put("region", "us").put("servertype", "sandbox"));
		fromNative("kick9_cocos2dx_set_callback_method", null);
	}

	@After
	public void stopGame() {
		// finishing stops the screens' poll timers at their next run
		for (ActivityController<?> controller : opened) {
			controller.get().finish();
		}
		server.stop();
	}

	/** The game's native side sends a message to the bridge. */
	protected void fromNative(String method, JSONObject params) throws Exception {
		JSONObject message = new JSONObject().put("kick9_cocos2dx_method", method);
		if (params != null) {
			message.put("kick9_cocos2dx_params", params);
		}
		KNPlatformCocos2dxHelper.handleMessageFromNative(message.toString());
		// A short settle follows every message, so work it posts to the main looper runs before
		// the caller inspects the result.
		StandIns.settle(50);
	}

	/** An account the server knows, as e-mail sign-up leaves it. */
	protected JSONObject account(String email, String password) throws Exception {
		JSONObject user;
		// Locked on server.users, so the id taken from the map's size and the insertion cannot
		// interleave with another thread that locks the map.
		synchronized (server.users) {
			// Ids count up from 10000001 by the number of known users. For example, the first
			// account gets 10000001 and the second gets 10000002.
			String uid = String.valueOf(10000001 + server.users.size());
			// The password is stored as the MD5 hex of kick9: followed by the password. This is
			// the same form the tests compare against after a password change.
			user = new JSONObject().put("user_id", uid).put("email", email).put("pwd", md5("kick9:" + password))
					.put("nickname", "Player" + uid).put("sex", "0").put("isweak", 0);
			server.users.put(uid, user);
		}
		return user;
	}

	/** Logs in with the SDK's account login, as its login screen does, and waits for the game to hear of it. */
	protected void logIn(String name, String password) {
		// Only messages after this index count, so a finish-login message from an earlier login is
		// not mistaken for this one.
		int before = NativeSide.received.size();
		LoginController.getInstance().loginByAccount(game, null, name, password, false);
		assertTrue("login finished", StandIns.settleUntil(() -> toNative("kick9_cocos2dx_finish_login_method", before) != null, 10000));
	}

	/** The first message of that method sent to native after index from, or null. */
	protected JSONObject toNative(String method, int from) {
		List<String> all = NativeSide.received;
		for (int i = from; i < all.size(); i++) {
			try {
				JSONObject message = new JSONObject(all.get(i));
				if (method.equals(message.optString("kick9_cocos2dx_method"))) {
					return message;
				}
			} catch (Exception e) {
				// not a bridge message
			}
		}
		return null;
	}

	/** The game asks for a dashboard page; the activity it starts is opened as the system would. */
	protected KNPlatformDashboardActivity openDashboard(String page) throws Exception {
		fromNative("kick9_cocos2dx_dashboard_method", new JSONObject().put("page", page));
		return (KNPlatformDashboardActivity) follow(game);
	}

	/** Opens the activity that from started last. */
	protected Activity follow(Activity from) throws Exception {
		// getNextStartedActivity removes the intent from the queue, so each call consumes one
		// started activity. When nothing was started, the assertion fails.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("an activity was started", next);
		Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
		// setup drives the activity through create, start and resume before the tests touch its
		// views.
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, next).setup();
		opened.add(controller);
		return controller.get();
	}

	/** Every view of that class under root, in drawing order. */
	protected static <T extends View> List<T> views(View root, Class<T> cls) {
		List<T> found = new ArrayList<T>();
		collect(root, cls, found);
		return found;
	}

	// The walk is depth-first, with each parent before its children. Indexes into the result
	// therefore follow layout order; for example, a form's first EditText is element 0.
	private static <T extends View> void collect(View view, Class<T> cls, List<T> found) {
		if (cls.isInstance(view)) {
			found.add(cls.cast(view));
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), cls, found);
			}
		}
	}

	/** The text view under root showing exactly text, or null. */
	protected static TextView text(View root, String text) {
		for (TextView view : views(root, TextView.class)) {
			if (text.equals(view.getText().toString())) {
				return view;
			}
		}
		return null;
	}

	/** Every text shown under root. */
	protected static List<String> texts(View root) {
		List<String> all = new ArrayList<String>();
		for (TextView view : views(root, TextView.class)) {
			all.add(view.getText().toString());
		}
		return all;
	}

	/** The texts of the dialog shown last, or an empty list when none shows. */
	protected static List<String> dialogTexts() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A dialog that was shown and then dismissed gives an empty list, so a wait on its text
		// cannot be met by a stale dialog.
		return dialog == null || !dialog.isShowing() ? new ArrayList<String>() : texts(dialog.getWindow().getDecorView());
	}

	/** Taps the button of the dialog shown last that reads text. */
	protected static void tapDialog(String text) {
		text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text).performClick();
	}

	/** The text of the toast shown last, or null. */
	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The row the list's adapter makes for the first item that shows text, as the list would show it. */
	protected static View row(ListView list, String text) {
		ListAdapter adapter = list == null ? null : list.getAdapter();
		if (adapter == null) {
			return null;
		}
		for (int i = 0; i < adapter.getCount(); i++) {
			// getView gets no view to recycle, so a fresh row is built for each item and the
			// list's own children stay untouched.
			View row = adapter.getView(i, null, list);
			if (row != null && texts(row).contains(text)) {
				return row;
			}
		}
		return null;
	}

	/** The first list under root, or null. */
	protected static ListView list(View root) {
		List<ListView> lists = views(root, ListView.class);
		return lists.isEmpty() ? null : lists.get(0);
	}

	protected static View content(Activity activity) {
		return activity.findViewById(android.R.id.content);
	}

	protected static String string(Activity activity, String name) {
		// The string resource is resolved by name in the activity's package, so the tests compare
		// against the exact text the app shows.
		return activity.getString(activity.getResources().getIdentifier(name, "string", activity.getPackageName()));
	}

	protected static String md5(String text) throws Exception {
		// BigInteger with signum 1 reads the digest as positive, and %032x pads the hex to 32
		// digits so leading zero bytes survive.
		return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))));
	}
}
