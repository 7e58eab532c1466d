/*
 * Fires the notification alarm on a saved game in a Robolectric application. It then checks the
 * shadow NotificationManager, the next scheduled alarm and the game-state counters the alarm
 * writes. The cases pin its rules: a running sale is announced before returned planes, and planes
 * back only ten minutes or turned-off push give nothing. A notification right after another is
 * refused, but one is allowed 31 minutes later, and each positive id shows at most twice.
 */
package com.soldarix.cityislandairport2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.HashMap;
import java.util.List;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import common.Constants;
import common.F;
import data.Database;
import engine.SSActivity;
import managers.DataManager;

/**
 * The push-notification alarm as it fires while the game is not running: it opens the saved
 * game, shows at most one notification and arms itself again.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
	private Application app;
	private DataManager dm;
	private final Alarm alarm = new Alarm();

	@Before
	public void savedGame() {
		app = RuntimeEnvironment.getApplication();
		// The shared Database instance is dropped before setContext so the DataManager below is
		// opened on this test's application.
		Database.instance = null;
		Database.setContext(app);
		dm = new DataManager();
		dm.init(app);
		dm.setGameStateProperty("xp", 0);
		SSActivity.dcm = dm;
	}

	private void sale(String type) {
		// A personal sale that began an hour ago and ends in an hour, with its notification not
		// yet shown, so it counts as running now.
		dm.setGameStateProperty("SaleManager_SaleStartDateTime", F.getYYYYMMDDHHSS(-3600));
		dm.setGameStateProperty("SaleManager_EndStartDateTime", F.getYYYYMMDDHHSS(3600));
		dm.setGameStateProperty("SaleManager_SaleType", type);
		dm.setGameStateProperty("SaleManager_NotificationShown", "no");
	}

	private void planesBackSince(int minutes) {
		// Two planes, ids 1 and 2 in hangars 14 and 15, whose arrival lies the given minutes in
		// the past.
		for (int id = 1; id <= 2; id++) {
			HashMap<String, String> plane = new HashMap<String, String>();
			plane.put("key", "plane1");
			plane.put("hangarId", "" + (13 + id));
			plane.put("destination", "london");
			plane.put("arrivalTimeStamp", "" + F.getYYYYMMDDHHSS(-minutes * 60));
			dm.saveAirplane(id, plane);
		}
	}

	private List<Notification> shown() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	private String text(Notification n) {
		return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	@Test
	public void alarmShowsOneNotificationThatOpensTheGameAndArmsAgain() {
		sale("gold");
		planesBackSince(60);
		long before = System.currentTimeMillis();

		alarm.onReceive(app, new Intent(app, Alarm.class));

		List<Notification> shown = shown();
		assertEquals(1, shown.size());
		assertEquals(app.getString(R.string.sale_gold_description), text(shown.get(0)));
		Intent open = shadowOf(shown.get(0).contentIntent).getSavedIntent();
		assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());
		// The gold sale is recorded under id 10, and its per-id counter reaches 1.
		assertEquals("10", dm.getGameStateProperty("shownNotifications"));
		assertEquals("1", dm.getGameStateProperty("notificationsShown_10"));

		long next = shadowOf(alarm.getAlarmManager(app)).getNextScheduledAlarm().triggerAtTime;
		// The bounds bracket the call, so the alarm must be rearmed exactly four hours after
		// onReceive ran.
		assertTrue(next >= before + 4 * 3600 * 1000L && next <= System.currentTimeMillis() + 4 * 3600 * 1000L);
	}

	@Test
	public void withoutASaleTheReturnedPlanesAreAnnouncedThenNothingWithin30Minutes() {
		planesBackSince(60);
		alarm.onReceive(app, new Intent(app, Alarm.class));
		assertEquals(app.getString(R.string.notification_airplanes_ready), text(shown().get(0)));

		// the next alarm comes too soon after it
		sale("cash");
		// Moments after the planes notification, this alarm finds a cash sale but shows nothing,
		// and the list keeps only id 12.
		alarm.onReceive(app, new Intent(app, Alarm.class));
		assertEquals(1, shown().size());
		assertEquals("12", dm.getGameStateProperty("shownNotifications"));
	}

	@Test
	public void planesBackForLessThan30MinutesOrPushTurnedOffShowNothing() {
		planesBackSince(10);
		alarm.onReceive(app, new Intent(app, Alarm.class));
		assertEquals(0, shown().size());

		planesBackSince(60);
		// One toggle on a fresh game turns push off, so push starts enabled.
		alarm.togglePushNotifications();
		assertFalse(alarm.pushNotificationsEnabled());
		alarm.onReceive(app, new Intent(app, Alarm.class));
		assertEquals(0, shown().size());
	}

	@Test
	public void eachNotificationAtMostTwiceAndHalfAnHourApart() {
		assertTrue(alarm.showNotification(app, 11, Constants.NotificationId.ID1, "sale"));
		assertFalse(alarm.showNotification(app, 12, Constants.NotificationId.ID2, "planes"));

		dm.setGameStateProperty("previousNotificationTime", "" + F.getYYYYMMDDHHSS(-31 * 60));
		assertTrue(alarm.showNotification(app, 11, Constants.NotificationId.ID1, "sale"));
		dm.setGameStateProperty("previousNotificationTime", "" + F.getYYYYMMDDHHSS(-31 * 60));
		// The third showing of id 11 is refused even though the spacing is met. Id 12 then passes
		// at once because the refused call left the stored time 31 minutes back.
		assertFalse(alarm.showNotification(app, 11, Constants.NotificationId.ID1, "sale"));
		assertTrue(alarm.showNotification(app, 12, Constants.NotificationId.ID2, "planes"));
		// status-bar messages (negative ids) are not limited, texts are required
		assertTrue(alarm.showNotification(app, -1, Constants.NotificationId.ID1, "crash"));
		assertFalse(alarm.showNotification(app, -1, Constants.NotificationId.ID1, null));
		// The list holds the positive-id showings only; the -1 message is not recorded.
		assertEquals("12,11,11", dm.getGameStateProperty("shownNotifications"));

		// the alarm while the game is in focus clears the notification and the counters
		alarm.removeNotificationsFromStatusBar(app);
		alarm.reset(app);
		assertEquals(0, shown().size());
		// After reset the counters and the last time are cleared, so id 11 shows again at once.
		assertTrue(alarm.showNotification(app, 11, Constants.NotificationId.ID1, "sale"));
	}
}
