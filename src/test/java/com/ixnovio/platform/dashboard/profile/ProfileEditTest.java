/*
 * Tests each profile editor reached from the userprofile page. The setup gives the account a
 * birthday, logs in, opens the page and waits for the nickname row. Each test then taps a row,
 * changes the editor's fields, taps Save, and checks both the user record in server.users and the
 * row shown after the list reloads. Refusals are checked through a toast or a dialog together with
 * an unchanged record.
 */
package com.ixnovio.platform.dashboard.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;

import com.ixnovio.platform.dashboard.activity.KNPlatformDashboardActivity;
import com.ixnovio.platform.helper.ui.CustomRadioGroup;

import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import testsupport.StandIns;

/** The profile's editors, opened from the profile page's rows: each edit is kept by the server and shown back. */
public class ProfileEditTest extends DashboardTestBase {

	private JSONObject user;
	private KNPlatformDashboardActivity dashboard;

	@Before
	public void openProfile() throws Exception {
		user = account("ann@mail.example", "secret1").put("birthday", "1990-04-07");
		logIn("ann@mail.example", "secret1");
		dashboard = openDashboard("userprofile");
		// account names each player Player followed by their user id, so this text shows the
		// profile has loaded.
		assertTrue("profile shown", StandIns.settleUntil(() -> text(content(dashboard), "Player" + user.optString("user_id")) != null, 10000));
	}

	private void tapRow(String label) {
		row(list(content(dashboard)), label).performClick();
		StandIns.settle(50);
	}

	private void save() {
		text(content(dashboard), string(dashboard, "k9_dashboard_save")).performClick();
	}

	private boolean rowShows(String label, String value) {
		View row = row(list(content(dashboard)), label);
		return row != null && texts(row).contains(value);
	}

	@Test
	public void avatarTakenWithTheCameraIsUploadedAndShown() throws Exception {
		// The header is the list's first child. The loop overwrites avatarFrame on each match, so
		// it ends with the last clickable view under the header.
		View header = list(content(dashboard)).getChildAt(0);
		View avatarFrame = null;
		for (View view : views(header, View.class)) {
			if (view != header && view.hasOnClickListeners()) {
				avatarFrame = view;
			}
		}
		avatarFrame.performClick();
		// Tapping the avatar starts an activity for result. Reusing its intent lets receiveResult
		// deliver the photo to that same request.
		Intent chooser = shadowOf(dashboard).getNextStartedActivityForResult().intent;
		Bitmap photo = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);

		shadowOf(dashboard).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("data", photo));

		assertTrue(StandIns.settleUntil(() -> !user.optString("thumb").isEmpty(), 10000));
		Bitmap shown = ((BitmapDrawable) views(avatarFrame, ImageView.class).get(0).getDrawable()).getBitmap();
		// The photo was 300 by 200, so equal sides show the app turned it into a square before
		// display.
		assertEquals(shown.getWidth(), shown.getHeight());
		assertEquals(Color.RED, shown.getPixel(0, 0));
	}

	@Test
	public void nicknameIsSavedAndShownOnTheProfile() throws Exception {
		tapRow("Player" + user.getString("user_id"));
		views(content(dashboard), EditText.class).get(0).setText("Annie B");
		save();
		assertTrue(StandIns.settleUntil(() -> row(list(content(dashboard)), "Annie B") != null, 10000));
		assertEquals("Annie B", user.getString("nickname"));
	}

	@Test
	public void editWhileTheServerIsUnreachableReportsTheNetworkError() throws Exception {
		tapRow("Player" + user.getString("user_id"));
		views(content(dashboard), EditText.class).get(0).setText("Annie B");
		// The server is stopped after the typing but before Save, so only the save request meets
		// the network error.
		server.stop();
		save();
		assertTrue(StandIns.settleUntil(() -> dialogTexts().contains(string(dashboard, "k9_retry_by_network_error")), 10000));
		assertTrue(text(content(dashboard), "Annie B") != null);
	}

	@Test
	public void genderIsSavedAndShownOnTheProfile() throws Exception {
		tapRow("Gender");
		CustomRadioGroup group = views(content(dashboard), CustomRadioGroup.class).get(0);
		long now = SystemClock.uptimeMillis();
		// The touch lands one pixel inside the right edge, halfway down, and so picks the group's
		// last option. The assertions expect that option to be Female, stored as sex 2.
		group.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, group.getWidth() - 1, group.getHeight() / 2f, 0));
		save();
		assertTrue(StandIns.settleUntil(() -> rowShows("Gender", "Female"), 10000));
		assertEquals("2", user.getString("sex"));
	}

	@Test
	public void birthdayIsSavedAndShownOnTheProfile() throws Exception {
		tapRow("Birthday");
		views(content(dashboard), DatePicker.class).get(0).updateDate(1991, Calendar.MAY, 9);
		save();
		// The row shows month/day/year, while the server record keeps year-month-day.
		assertTrue(StandIns.settleUntil(() -> rowShows("Birthday", "05/09/1991"), 10000));
		assertEquals("1991-05-09", user.getString("birthday"));
	}

	@Test
	public void birthdaySavedUnchangedStaysTheSame() throws Exception {
		tapRow("Birthday");
		save();
		assertTrue(StandIns.settleUntil(() -> rowShows("Birthday", "04/07/1990"), 10000));
		assertEquals("1990-04-07", user.getString("birthday"));
	}

	@Test
	public void birthdayInTheFutureIsRefused() throws Exception {
		tapRow("Birthday");
		Calendar next = Calendar.getInstance();
		next.add(Calendar.YEAR, 1);
		// Month 0 is January, because Calendar counts months from zero. Any date a year ahead lies
		// in the future.
		views(content(dashboard), DatePicker.class).get(0).updateDate(next.get(Calendar.YEAR), 0, 1);
		save();
		StandIns.settle(500);
		assertEquals(string(dashboard, "k9_reset_birthday_error_toast"), toast());
		assertEquals("1990-04-07", user.getString("birthday"));
	}

	@Test
	public void passwordIsChangedAndTheNewOneLogsIn() throws Exception {
		tapRow("Password");
		List<EditText> fields = views(content(dashboard), EditText.class);
		fields.get(0).setText("secret1");
		fields.get(1).setText("better2");
		save();
		assertTrue(StandIns.settleUntil(() -> row(list(content(dashboard)), "Password") != null, 10000));
		// The server stores the new password in the same kick9:-prefixed MD5 form that account
		// uses.
		assertEquals(md5("kick9:better2"), user.getString("pwd"));
		// Logging in with the new password shows the server accepted the change.
		logIn("ann@mail.example", "better2");
	}

	@Test
	public void wrongOldPasswordIsRefused() throws Exception {
		tapRow("Password");
		List<EditText> fields = views(content(dashboard), EditText.class);
		fields.get(0).setText("guess99");
		fields.get(1).setText("better2");
		save();
		assertTrue(StandIns.settleUntil(() -> dialogTexts().contains("The old password is wrong."), 10000));
		assertEquals(md5("kick9:secret1"), user.getString("pwd"));
	}

	@Test
	public void tooShortNewPasswordIsNotSent() throws Exception {
		tapRow("Password");
		List<EditText> fields = views(content(dashboard), EditText.class);
		fields.get(0).setText("secret1");
		// A three-character password is refused before sending, with the invalid-password toast,
		// so the stored hash stays the old one.
		fields.get(1).setText("abc");
		save();
		StandIns.settle(500);
		assertEquals(string(dashboard, "k9_login_password_invalid_text"), toast());
		assertEquals(md5("kick9:secret1"), user.getString("pwd"));
	}
}
