/*
 * Logs a player in, opens the float menu's bar and taps each page item in turn. Each tap must
 * start the dashboard activity with that page's ordinal in the page extra. Afterwards the hide
 * message from native must dismiss the button's window.
 */
package com.ixnovio.platform.api.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixnovio.platform.dashboard.DashboardTestBase;
import com.ixnovio.platform.dashboard.activity.KNPlatformDashboardActivity;
import com.ixnovio.platform.dashboard.activity.KNPlatformDashboardActivity.PAGE;

import org.junit.Test;

/** The game's dashboard button: the float menu, whose bar of the server's items opens the dashboard's pages. */
public class FloatMenuTest extends DashboardTestBase {

	@Test
	public void dashboardButtonIsTheFloatMenuWhoseBarOpensEachPage() throws Exception {
		logIn();
		PopupWindow bar = openFloatMenuBar();
		// popupWin is read straight from its static field, so the same window can be checked again
		// after the hide message.
		PopupWindow button = Kick9PlantformFloatMenu.popupWin;
		assertTrue(button.isShowing());
		for (PAGE page : new PAGE[] {PAGE.HOME, PAGE.FORUM, PAGE.PROFILE, PAGE.GAMES, PAGE.TOOLSET, PAGE.FAQ,
				PAGE.COMMUNITY, PAGE.NOTIFICATION, PAGE.CHATROOM}) {
			// Items are found by the PAGE constant's name as their text, so the bar's texts and
			// the enum names must match.
			TextView item = findText(bar.getContentView(), page.name());
			assertNotNull(page.name(), item);
			tap(item);
			Intent opened = shadowOf(game).getNextStartedActivity();
			assertEquals(page.name(), KNPlatformDashboardActivity.class.getName(), opened.getComponent().getClassName());
			assertEquals(page.name(), page.ordinal(), opened.getIntExtra("page", -1));
		}

		// The hide request arrives as a native message with no params, and it must dismiss the
		// button's window itself.
		fromNative("kick9_cocos2dx_hide_dashboard_button_method", null);
		assertFalse(button.isShowing());
	}
}
