package testsupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.ixnovio.platform.adbanner.api.ad.banner.AdBannerModel;
import com.ixnovio.platform.helper.Constants;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;

import standin.MediaStoreProvider;
import standin.PlatformServer;

/** Starts the stand-in server, points the program's server settings at it, and lets work settle. */
public final class StandIns {

	private StandIns() {
	}

	public static PlatformServer startServer() throws IOException {
		// external storage is mounted, as on a phone
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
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
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		// twitter4j's server addresses: each new ConfigurationBuilder reads them, the authentication
		// page's (read through twitter4j's ConfigurationContext) only the first time in a JVM
		System.setProperty("twitter4j.oauth.requestTokenURL", url + "/twitter/oauth/request_token");
		System.setProperty("twitter4j.oauth.authenticationURL", url + "/twitter/oauth/authenticate");
		System.setProperty("twitter4j.oauth.authorizationURL", url + "/twitter/oauth/authenticate");
		System.setProperty("twitter4j.oauth.accessTokenURL", url + "/twitter/oauth/access_token");
		System.setProperty("twitter4j.restBaseURL", url + "/twitter/1.1/");
		return server;
	}

	/**
	 * Plays the browser for Twitter's sign-in that screen started: opens the authentication page,
	 * follows it to the oauth:// callback and hands that to screen, which the manifest must name for it.
	 */
	public static void approveTwitterSignIn(Activity screen) throws IOException {
		Intent[] browser = new Intent[1];
		// getNextStartedActivity takes each intent off the queue, so the array keeps the one the
		// lambda found.
		assertTrue(settleUntil(() -> (browser[0] = shadowOf(screen).getNextStartedActivity()) != null, 10000));
		HttpURLConnection page = (HttpURLConnection) new URL(browser[0].getData().toString()).openConnection();
		// The redirect is read from the Location header, not followed.
		page.setInstanceFollowRedirects(false);
		Intent callback = new Intent(Intent.ACTION_VIEW, Uri.parse(page.getHeaderField("Location")));
		// Fails unless the manifest routes the callback to screen's own class.
		assertEquals(screen.getClass().getName(), screen.getPackageManager().resolveActivity(callback, 0).activityInfo.name);
		// Delivered to the running screen's onNewIntent rather than starting a new instance.
		ShadowInstrumentation.getInstrumentation().callActivityOnNewIntent(screen, callback);
	}

	/** Runs the main looper until condition holds, waiting for network threads between runs. */
	public static boolean settleUntil(BooleanSupplier condition, long timeoutMillis) {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (true) {
			// Runs every task now queued on the main looper, including results posted by other
			// threads.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			// Checked after the condition, so even a timeout of 0 idles and checks once.
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				// Gives background threads time to post their results before the next idle.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return false;
			}
		}
	}

	/** Runs the main looper for a while, so that requests in flight come back and are handled. */
	public static void settle(long millis) {
		// The condition never holds, so this always waits the full time.
		settleUntil(() -> false, millis);
	}
}
