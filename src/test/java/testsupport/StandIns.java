package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixnovio.platform.adbanner.api.ad.banner.AdBannerModel;
import com.ixnovio.platform.helper.Constants;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import standin.PlatformServer;

/** Starts the stand-in server, points the program's server settings at it, and lets work settle. */
public final class StandIns {

	private StandIns() {
	}

	public static PlatformServer startServer() throws IOException {
		PlatformServer server = PlatformServer.start();
		String url = server.url();
		Constants.PF_DOMAIN = url;
		Constants.PF_LOGIN_DOMAIN = url;
		Constants.CHARGE_DOMAIN = url;
		Constants.OPEN_PF_DOMAIN = url;
		Constants.CHAT_DOMAIN = url;
		Constants.FORUM_DOMAIN = url;
		AdBannerModel.AD_BANNER_URL_PRODUCTION = url + "/";
		AdBannerModel.AD_BANNER_URL_SANDBOX = url + "/";
		AdBannerModel.AD_BANNER_URL = url + "/";
		// twitter4j's server addresses: each new ConfigurationBuilder reads them, the authentication
		// page's (read through twitter4j's ConfigurationContext) only the first time in a JVM
		System.setProperty("twitter4j.oauth.requestTokenURL", url + "/twitter/oauth/request_token");
		System.setProperty("twitter4j.oauth.authenticationURL", url + "/twitter/oauth/authenticate");
		System.setProperty("twitter4j.oauth.authorizationURL", url + "/twitter/oauth/authenticate");
		System.setProperty("twitter4j.oauth.accessTokenURL", url + "/twitter/oauth/access_token");
		System.setProperty("twitter4j.restBaseURL", url + "/twitter/1.1/");
		return server;
	}

	/** Runs the main looper until condition holds, waiting for network threads between runs. */
	public static boolean settleUntil(BooleanSupplier condition, long timeoutMillis) {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return false;
			}
		}
	}

	/** Runs the main looper for a while, so that requests in flight come back and are handled. */
	public static void settle(long millis) {
		settleUntil(() -> false, millis);
	}
}
