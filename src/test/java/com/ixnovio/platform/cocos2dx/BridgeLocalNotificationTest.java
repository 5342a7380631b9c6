/*
 * Checks that a local-notification message sets an alarm and that firing it posts a notification.
 * The callback params go to native only while the game is in the foreground. The cancel message,
 * or a missing bar message, must leave no alarm. The alarm and notification managers are
 * Robolectric's shadows, so the test fires the alarm itself and reads the posted notification back
 * by NOTIFY_ID.
 */
package com.ixnovio.platform.cocos2dx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;

import com.ixnovio.platform.api.notification.LocalNotification;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import testsupport.StandIns;

/**
 * The bridge's local notifications: the alarm they set, the notification and the reply to native
 * when it fires, and cancelling it.
 */
public class BridgeLocalNotificationTest extends BridgeCase {

	/** The id the notification gets: (int) sqrt(app id 3000000024) + notifyid 3. */
	private static final int NOTIFY_ID = 54772 + 3;

	private ShadowAlarmManager alarms() {
		return shadowOf(game.getSystemService(AlarmManager.class));
	}

	private Notification shown() {
		// Null until a notification with that id has been posted.
		return shadowOf(game.getSystemService(NotificationManager.class)).getNotification(NOTIFY_ID);
	}

	private static JSONObject energyFull() throws Exception {
		// interval is in seconds: 60 puts the alarm 60000 ms ahead. callbackparams is the text
		// that comes back to native and into the notification's intent.
		return new JSONObject().put("title", "Energy").put("message", "Your energy is full.")
				.put("barmessage", "Energy full").put("notifyid", 3).put("interval", 60)
				.put("callbackparams", "energy-full");
	}

	@Test
	public void theAlarmFiresTheNotificationAndSendsItsCallbackParams() throws Exception {
		init("us", "sandbox");
		// Taken before sending, so the trigger time must fall between this moment plus 60000 ms
		// and the check's moment plus 60000 ms, however long the send took.
		long before = System.currentTimeMillis();
		send("local_notification_method", energyFull());

		ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
		assertNotNull(alarm);
		assertTrue(alarm.triggerAtTime >= before + 60000 && alarm.triggerAtTime <= System.currentTimeMillis() + 60000);
		// Nothing reaches native before the alarm fires.
		assertNull(received("local_notification_complete_method"));

		alarms().fireAlarm(alarm);

		assertEquals("energy-full", awaitReply("local_notification_complete_method").getString("callbackparams"));
		Notification notification = shown();
		assertNotNull(notification);
		assertEquals("Energy", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Your energy is full.", notification.extras.getString(Notification.EXTRA_TEXT));
		assertEquals("Energy full", notification.tickerText.toString());
		// The notification's tap intent carries the same callback params under
		// LocalNotification.KEY.
		assertEquals("energy-full", shadowOf(notification.contentIntent).getSavedIntent().getStringExtra(LocalNotification.KEY));
	}

	@Test
	public void inTheBackgroundTheNotificationShowsButNativeHearsNothing() throws Exception {
		init("us", "sandbox");
		send("local_notification_method", energyFull());
		// Pausing puts the game in the background before the alarm fires.
		gameController.pause();

		alarms().fireAlarm(alarms().peekNextScheduledAlarm());
		// The test waits for the notification to be posted and idles the looper before checking,
		// so a late reply to native would still be seen.
		StandIns.settleUntil(() -> shown() != null, 5000);
		idle();

		assertNotNull(shown());
		assertNull(received("local_notification_complete_method"));
	}

	@Test
	public void cancelRemovesTheAlarm() throws Exception {
		init("us", "sandbox");
		send("local_notification_method", energyFull());
		assertEquals(1, alarms().getScheduledAlarms().size());

		// Cancel takes no params and clears the one alarm the previous send set.
		send("local_notification_cancel_method", null);

		assertEquals(0, alarms().getScheduledAlarms().size());
	}

	@Test
	public void aNotificationWithoutItsBarMessageSetsNoAlarm() throws Exception {
		init("us", "sandbox");
		JSONObject params = energyFull();
		// Everything else is as in energyFull, so only the missing barmessage keeps the alarm from
		// being set.
		params.remove("barmessage");

		send("local_notification_method", params);

		assertEquals(0, alarms().getScheduledAlarms().size());
	}
}
