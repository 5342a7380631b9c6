/*
 * Calls JniInterface's static entry points directly, as native code would, against a freshly
 * set-up AppActivity and the test server. Their effects are checked through Robolectric: started
 * activities, broadcasts, written files, dialogs, views and the soft keyboard. Replies meant for
 * native are read from NativeSide.received. Many calls take effect only after the main looper is
 * idled, so tests idle it before they look at the results.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnovio.platform.adbanner.KNABPlatform;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.PlatformServer;
import testsupport.NativeSide;
import testsupport.StandIns;

/** The game's JNI statics in JniInterface, called as the native side calls them. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.ixnovio.platform.cocos2dx", "org.cocos2dx.cpp"},
		shadows = {NativeSide.ShadowBridge.class, NativeSide.ShadowJniInterface.class})
public class JniInterfaceTest {

	// Started before each test and stopped after it, so every test has a server of its own.
	private PlatformServer server;
	private AppActivity game;

	@Before
	public void startGame() throws Exception {
		// received is a static list shared by all tests; clearing it first makes index 0 this
		// test's first message.
		NativeSide.received.clear();
		server = StandIns.startServer();
		game = Robolectric.buildActivity(AppActivity.class).setup().get();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void playAdvertiseVideoWithNoAdTellsNative() {
		JniInterface.playAdvertiseVideo();

		assertTrue(StandIns.settleUntil(() -> !NativeSide.received.isEmpty(), 5000));
		assertEquals("getedResultMessage(-1, No ad available)", NativeSide.received.get(0));
		// When there is no ad, no player or store page is started.
		assertNull(shadowOf(game).getNextStartedActivity());
	}

	@Test
	public void showBannerAdShowsTheServersImagesAndHideRemovesThem() {
		JniInterface.showBannerAd();

		// Images count only once their tag starts with the server's picture path and a drawable is
		// set, so the wait below ends when at least one banner image has loaded.
		FrameLayout frame = KNABPlatform.getInstance().getFrameBound();
		String pics = server.url() + "/get_ads/pic/";
		// Images load from the server asynchronously, hence the longer bound.
		assertTrue(StandIns.settleUntil(() -> loadedImages(frame, pics).size() > 0, 10000));
		assertEquals(View.VISIBLE, frame.getVisibility());

		// a tap on the banner opens the advertised app's store page
		ImageView image = loadedImages(frame, pics).get(0);
		image.performClick();
		Intent store = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// Uses the http store address, unlike the market scheme expected from giveStoreRate.
		assertEquals("http://play.google.com/store/apps/details?id=" + game.getPackageName(),
				store.getDataString());

		JniInterface.hideBannerAd();
		// Idling the main looper runs any work that hideBannerAd left for the main thread, before
		// the frame is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, frame.getVisibility());
		assertEquals(0, frame.getChildCount());
	}

	@Test
	public void savePhotoToAlbumSavesTheImageAndAsksForAScan() throws Exception {
		// A 20 by 10 PNG goes into the cache; only the width is checked later, which is enough to
		// show the album copy decodes as this picture.
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}

		assertTrue(JniInterface.savePhotoToAlbum(photo.getAbsolutePath()));

		// The public pictures directory must hold exactly this one file afterwards.
		File[] album = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
		assertEquals(1, album.length);
		byte[] saved = Files.readAllBytes(album[0].toPath());
		assertEquals(20, BitmapFactory.decodeByteArray(saved, 0, saved.length).getWidth());

		List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// The scan request is the last broadcast sent, and its data is the source file's path
		// rather than the album copy's.
		Intent scan = broadcasts.get(broadcasts.size() - 1);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		assertEquals(Uri.parse("file://" + photo.getAbsolutePath()), scan.getData());
	}

	@Test
	public void savePhotoToAlbumOfAMissingFileFails() {
		File missing = new File(RuntimeEnvironment.getApplication().getCacheDir(), "none.png");

		// A source that does not exist returns false and sends no scan broadcast at all.
		assertFalse(JniInterface.savePhotoToAlbum(missing.getAbsolutePath()));
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
	}

	@Test
	public void shareToAppSendsThePictureAndTextToTheInstalledApp() {
		// The target must resolve as an installed, launchable package; otherwise shareToApp ends
		// in the not-installed alert of the next test.
		installLaunchableApp("com.example.chat");

		JniInterface.shareToApp("com.example.chat", "my score", "/sdcard/shot.png");
		shadowOf(Looper.getMainLooper()).idle();

		Intent send = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("com.example.chat", send.getPackage());
		assertEquals("image/*", send.getType());
		assertEquals("my score", send.getStringExtra(Intent.EXTRA_TEXT));
		// The picture path travels as a file URI in EXTRA_STREAM; the file itself is never
		// created, and the test passes without it.
		assertEquals(Uri.parse("file:///sdcard/shot.png"), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void shareToAppThatIsNotInstalledShowsAnAlert() {
		JniInterface.shareToApp("com.example.missing", "my score", "/sdcard/shot.png");
		shadowOf(Looper.getMainLooper()).idle();

		assertNull(shadowOf(game).getNextStartedActivity());
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(alert);
		assertTrue(alert.isShowing());
		// The alert's message is compared literally, so any change to that text breaks this test.
		assertEquals("該当アプリがインストールされていません",
				((TextView) alert.findViewById(android.R.id.message)).getText().toString());
	}

	@Test
	public void openHomePageOpensTheAddress() {
		JniInterface.openHomePage("https://www.example.com/game");
		shadowOf(Looper.getMainLooper()).idle();

		Intent view = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://www.example.com/game", view.getDataString());
	}

	@Test
	public void giveStoreRateOpensThisAppsStorePage() {
		JniInterface.giveStoreRate();
		shadowOf(Looper.getMainLooper()).idle();

		Intent view = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("market://details?id=us.ixnovio.k3000000024.c3101000001", view.getDataString());
		// The flag is tested with a mask, so other flags may be set as well.
		assertTrue((view.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	@Test
	public void closeInputMethodHidesTheKeyboard() {
		// the game's text field has the focus and the keyboard is up
		EditText field = new EditText(game);
		((ViewGroup) game.findViewById(android.R.id.content)).addView(field);
		// Idling lets the newly added field attach to the window before it asks for focus.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(field.requestFocus());
		// Robolectric's activity reports its focus only as it is told
		shadowOf(game).setCurrentFocus(field);
		InputMethodManager imm = (InputMethodManager) game.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The shadow InputMethodManager records the keyboard as visible; closeInputMethod must
		// clear that.
		imm.showSoftInput(field, 0);
		assertTrue(shadowOf(imm).isSoftInputVisible());

		JniInterface.closeInputMethod();

		assertFalse(shadowOf(imm).isSoftInputVisible());
	}

	@Test
	public void closeInputMethodWithNothingFocusedDoesNothing() {
		// Passes as long as closeInputMethod returns without throwing when no view has focus.
		assertNull(game.getCurrentFocus());

		JniInterface.closeInputMethod();
	}

	// Installs a package with a MAIN/LAUNCHER activity so the package manager resolves it as a
	// launchable app.
	private void installLaunchableApp(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		shadowOf(game.getPackageManager()).installPackage(info);
		ComponentName launcher = new ComponentName(packageName, packageName + ".MainActivity");
		shadowOf(game.getPackageManager()).addActivityIfNotPresent(launcher);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(game.getPackageManager()).addIntentFilterForActivity(launcher, filter);
	}

	/** The ImageViews under root that show one of the server's banner images. */
	private static List<ImageView> loadedImages(View root, String pics) {
		List<ImageView> found = new ArrayList<ImageView>();
		// An ImageView counts only when its tag is a String beginning with the server's picture
		// path and a drawable has been set.
		if (root instanceof ImageView && root.getTag() instanceof String && ((String) root.getTag()).startsWith(pics)
				&& ((ImageView) root).getDrawable() != null) {
			found.add((ImageView) root);
		}
		// Depth-first walk: a view's own match comes before the matches among its children, in
		// child order.
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				found.addAll(loadedImages(((ViewGroup) root).getChildAt(i), pics));
			}
		}
		return found;
	}
}
