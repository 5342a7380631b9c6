/*
 * Checks the pop-up ad from the native side in one run. After login the platform caches the
 * promotion's pictures on external storage. A request with position center shows them in an
 * AdDialog, and position bottom shows a PopupWindow banner. Tapping the picture starts the store
 * page of the promoted game. logIn, fromNative, find, tap, game and OTHER_APP_ID come from
 * DashboardTestBase.
 */
package com.ixnovio.platform.api.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.ixnovio.platform.ad.AdDialog;
import com.ixnovio.platform.dashboard.DashboardTestBase;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import testsupport.StandIns;

/** The game's pop-up ad: the cross-promotion of the pull, cached on external storage. */
public class PopupAdTest extends DashboardTestBase {

	@Test
	public void popupAdShowsTheOtherGameOfThePull() throws Exception {
		logIn();
		File cache = new File(Environment.getExternalStorageDirectory(), "com.ixnovio.platform/images/ad");
		// Waits up to ten seconds for exactly three files in the cache folder, each with content.
		// listFiles gives null while the folder does not exist yet, and a zero-length file does
		// not end the wait.
		assertTrue("the pull's three ad pictures cached", StandIns.settleUntil(() -> {
			File[] pictures = cache.listFiles();
			return pictures != null && pictures.length == 3 && pictures[0].length() > 0
					&& pictures[1].length() > 0 && pictures[2].length() > 0;
		}, 10000));

		fromNative("kick9_cocos2dx_adview_popup_ad_method", new JSONObject().put("position", "center"));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue("ad dialog shown", dialog instanceof AdDialog && dialog.isShowing());
		ImageView picture = find(dialog.getWindow().getDecorView(), ImageView.class);
		// The test expects width 64, the width of the picture the server answers with. This shows
		// the dialog's background is the downloaded image.
		assertEquals("the server's picture", 64, ((BitmapDrawable) picture.getBackground()).getBitmap().getWidth());

		// The same method with position bottom shows a PopupWindow instead. Its picture's layout
		// height must equal the window's height, so the banner fills its window.
		fromNative("kick9_cocos2dx_adview_popup_ad_method", new JSONObject().put("position", "bottom"));
		PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue("ad window shown", window != null && window.isShowing());
		assertEquals("the banner is as high as its window", window.getHeight(),
				find(window.getContentView(), ImageView.class).getLayoutParams().height);

		// The tap goes to the picture of the centred dialog. The started intent's data must
		// contain the other game's app id between ".k" and ".".
		tap(picture);
		Intent store = shadowOf(game).getNextStartedActivity();
		assertNotNull("store page started", store);
		assertTrue(store.getDataString(), store.getDataString().contains(".k" + OTHER_APP_ID + "."));
	}
}
