package testsupport;

import com.ixnovio.platform.cocos2dx.KNPlatformCocos2dxHelper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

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
