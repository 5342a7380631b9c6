package com.ixnovio.platform.api.dashboard;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.PopupWindow;

import com.ixnovio.platform.dashboard.DashboardTestBase;
import com.ixnovio.platform.dashboard.activity.KNPlatformDashboardActivity;
import com.ixnovio.platform.helper.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import testsupport.StandIns;

/** The floating buttons over the game: the game's dashboard button and the float menu. */
public class FloatMenuTest extends DashboardTestBase {

	@Before
	public void annLogsIn() {
		logIn();
	}

	@Test
	public void dashboardButtonShowsAndATapOpensTheProfile() throws Exception {
		fromNative("kick9_cocos2dx_show_dashboard_button_method", null);
		assertTrue(Dashboard.popupWin.isShowing());

		touch(Dashboard.popupWin.getContentView());
		Activity profile = follow(game);
		assertTrue(profile instanceof KNPlatformDashboardActivity);
		waitForText(profile, "Ann");

		fromNative("kick9_cocos2dx_hide_dashboard_button_method", null);
		assertFalse(Dashboard.popupWin.isShowing());
	}

	@Test
	public void floatMenuShowsTheServersItemsAndOpensTheTappedPage() throws Exception {
		Kick9PlantformFloatMenu.showDashboardButton();
		assertTrue(Kick9PlantformFloatMenu.popupWin.isShowing());
		StandIns.settleUntil(() -> !PreferenceUtils.loadString(game, new MenuBarRequestModel().getPath(), "").isEmpty(), 5000);

		touch(Kick9PlantformFloatMenu.popupWin.getContentView());
		PopupWindow bar = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(bar.isShowing());
		for (String item : new String[] {"HOME", "FORUM", "PROFILE", "GAMES", "TOOLSET", "FAQ", "COMMUNITY", "NOTIFICATION", "CHATROOM"}) {
			assertNotNull(item, findText(bar.getContentView(), item));
		}

		tap(findText(bar.getContentView(), "GAMES"));
		Activity games = follow(game);
		waitForText(games, "Game " + OTHER_APP_ID);
	}
}
