/*
 * Shadows replace KNPlatformCocos2dxHelper.handleMessageFromJava and
 * JniInterface.getedResultMessage, so every message the program sends to native lands in one
 * ordered list. reply and awaitReply then search that list for a bridge message by method name.
 * Because it is a CopyOnWriteArrayList, other threads can append while a test iterates, without a
 * ConcurrentModificationException.
 */
package testsupport;

import com.ixnovio.platform.cocos2dx.KNPlatformCocos2dxHelper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

import org.cocos2dx.cpp.JniInterface;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The game's native side, which does not exist here: Robolectric shadows of the two native methods
 * through which the program talks to it record each message it is sent.
 */
public final class NativeSide {

	/** Every message sent to native, in order: the bridge's JSON, or "getedResultMessage(code, text)". */
	public static final List<String> received = new CopyOnWriteArrayList<String>();

	private NativeSide() {
	}

	/**
	 * The params of the first bridge message of that method (without its "kick9_cocos2dx_" prefix)
	 * received at or after index from, an empty object when it has none, or null when none came.
	 */
	public static JSONObject reply(String method, int from) {
		// Only messages from index from onward are searched; a from greater than the list's size
		// makes subList throw.
		for (String message : received.subList(from, received.size())) {
			try {
				JSONObject json = new JSONObject(message);
				// The caller's short name is prefixed before comparing: for example,
				// finish_login_method matches kick9_cocos2dx_finish_login_method. Messages that
				// are not JSON, or that lack the method key, are skipped by the catch below.
				if (json.getString("kick9_cocos2dx_method").equals("kick9_cocos2dx_" + method)) {
					JSONObject params = json.optJSONObject("kick9_cocos2dx_params");
					return params == null ? new JSONObject() : params;
				}
			} catch (Exception e) {
				// not a bridge message
			}
		}
		return null;
	}

	/** The params of the first message to native of that method, waiting for it. */
	public static JSONObject awaitReply(String method) {
		// Searches from index 0, so any earlier message of that method is enough. If none comes
		// within the bound, the test fails with the whole received list in the message.
		org.junit.Assert.assertTrue("no " + method + " in " + received,
				StandIns.settleUntil(() -> reply(method, 0) != null, 10000));
		return reply(method, 0);
	}

	@Implements(value = KNPlatformCocos2dxHelper.class, isInAndroidSdk = false)
	public static class ShadowBridge {
		@Implementation
		protected static void handleMessageFromJava(String json) {
			received.add(json);
		}
	}

	@Implements(value = JniInterface.class, isInAndroidSdk = false)
	public static class ShadowJniInterface {
		@Implementation
		protected static void getedResultMessage(int success, String message) {
			received.add("getedResultMessage(" + success + ", " + message + ")");
		}
	}
}
