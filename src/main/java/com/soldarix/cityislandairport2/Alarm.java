/*
 * Runs the game's local push notifications: an alarm wakes the app four hours after it is armed.
 * When the alarm fires and the game is not in focus, the app restarts its game state, passes this
 * object to Tasks.alarmReceived, saves to the server and arms the next alarm. When the game is in
 * focus, the alarm clears the status bar and notification history and arms nothing. Notifications
 * are throttled through three game-state properties in GameActivity.dcm: a comma list of shown
 * ids, a per-id count and the last send time. showNotification checks these,
 * pushNotificationIsSent updates them and reset clears them.
 */
package com.soldarix.cityislandairport2;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import common.Constants;
import common.F;

import data.Database;

import engine.GameActivity;

import game.Tasks;

import java.util.ArrayList;

import managers.ApiManager;

public class Alarm extends BroadcastReceiver implements interfaces.Alarm {
	private static AlarmManager am;
	/**
	 * The four hours becomes 4 * 60 * 60 * 1000 = 14,400,000 ms in create, which still fits in an
	 * int.
	 */
	private static final int SECONDS_BETWEEN_ALARMS = 4 * 60 * 60,	// four hours between push notification alarms
			MIN_SECONDS_BETWEEN_NOTIFICATIONS = 30 * 60,	// half hour between push notifications
			NOTIFICATION_ID = 1;
	
	@Override
	public void removeNotificationsFromStatusBar(Context context) {
		// Removes this game's notification from the notification bar
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
	}

	@Override
	public void reset(Context context) {
		// Per-id counters are found through the shown-id list, so they are cleared before the list
		// itself is emptied.
		getAlarmManager(context).cancel(getPendingIntent(context));
		ArrayList<Integer> alreadyShownIds = getShownNotificationIdList();
		for (Integer id : alreadyShownIds)
			GameActivity.dcm.setGameStateProperty("notificationsShown_" + id, "");
		GameActivity.dcm.setGameStateProperty("shownNotifications", "");
		GameActivity.dcm.setGameStateProperty("previousNotificationTime", "");
	}

	@Override
	public void create(Context context) {
		getAlarmManager(context).cancel(getPendingIntent(context));
		// Cancelling first leaves at most one pending alarm for this intent. RTC_WAKEUP wakes the
		// device at that wall-clock time.
		getAlarmManager(context).set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + SECONDS_BETWEEN_ALARMS * 1000, getPendingIntent(context));
	}

	@Override
	public PendingIntent getPendingIntent(Context context) {
		Intent intent = new Intent(context, Alarm.class);
		// The same receiver intent with request code 0 makes create, reset and cancel refer to one
		// matching PendingIntent. FLAG_ONE_SHOT lets it fire once.
		return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);
	}

	@Override
	public AlarmManager getAlarmManager(Context context) {
		// The manager is cached in a static field from whichever context asks first.
		if (am == null)
			am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		return am;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// In focus, create is not called, so no further alarm is armed from this branch.
		if (Game.hasFocus()) {
			// Remove messages from the statusbar while the game is in focus
			removeNotificationsFromStatusBar(context);
			
			// Reset state of notifications, so new ones can be sent
			reset(context);
		}
		else {
			// A running instance is killed and Game.init sets the game up again with a fresh Alarm
			// before Tasks.alarmReceived runs.
			if (Game.instance != null)
				Game.instance.killApp();
			Database.setContext(context);
			Game.init();
			
			Tasks.alarmReceived(this, context);
			
			// save game state to server
			ApiManager.saveGameToServer(context);
			
			// reset alarm for next logged in session
			create(context);
		}
	}

	@Override
	public void showMessageInStatusbar(CharSequence contentText) {
		// Id -1 is always allowed and never recorded, so status-bar messages skip the throttle.
		if (Game.instance != null)
			showNotification(Game.instance, -1, Constants.NotificationId.ID1, contentText);
	}
	
	@Override
	public boolean showNotification(Context context, Integer id, Constants.NotificationId notificationId, CharSequence contentText) {
		// Null text or id, or a throttle refusal, returns false without posting anything.
		if (contentText == null || id == null || !pushNotificationIsAllowed(id))
			return false;
		
		Intent notificationIntent = new Intent(context, SplashActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 4367926, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		String contentTitle = context.getResources().getString(context.getResources().getIdentifier("GAME_TITLE", "string", context.getPackageName()));
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		Notification notification = builder
								.setSmallIcon(context.getResources().getIdentifier("icon", "drawable", context.getPackageName()))
								.setTicker(contentTitle)
								.setWhen(System.currentTimeMillis())
								.setAutoCancel(true)
								.setContentTitle(contentTitle)
								.setContentText(contentText)
								.setContentIntent(contentIntent).build();
		// A fixed NOTIFICATION_ID means each notification replaces the previous one, and
		// removeNotificationsFromStatusBar cancels it by that id.
		nm.notify(NOTIFICATION_ID, notification);
		
		pushNotificationIsSent(id);
		
		return true;
	}
	
	@Override
	public synchronized void togglePushNotifications() {
		if (pushNotificationsEnabled())
			turnPushNotificationsOff();
		else
			turnPushNotificationsOn();
	}
	
	@Override
	public synchronized boolean pushNotificationsEnabled() {
		String pushNotifications = GameActivity.dcm.getGameStateProperty("pushNotifications");
		// A missing property counts as enabled. Only "off", in any letter case, disables.
		return pushNotifications == null || !pushNotifications.equalsIgnoreCase("off");
	}
	
	@Override
	public synchronized void turnPushNotificationsOn() {
		GameActivity.dcm.setGameStateProperty("pushNotifications", "on");
	}
	
	@Override
	public synchronized void turnPushNotificationsOff() {
		GameActivity.dcm.setGameStateProperty("pushNotifications", "off");
	}
	
	@Override
	public ArrayList<Integer> getShownNotificationIdList() {
		ArrayList<Integer> alreadyShownIds = new ArrayList<Integer>();
		// Entries that F.toInt cannot parse are skipped.
		String[] list = F.toArray(GameActivity.dcm.getGameStateProperty("shownNotifications", ""), ",");
		if (list == null)
			return alreadyShownIds;
		for (String s : list) {
			Integer shownId = F.toInt(s, null); 
			if (shownId != null)
				alreadyShownIds.add(shownId);
		}
		return alreadyShownIds;
	}
	
	@Override
	public synchronized boolean pushNotificationIsAllowed(int id) {
		// Negative ids are not limited
		if (id < 0)
			return true;
		// Returns false if two or more of this id were already shown
		if (F.toInt(GameActivity.dcm.getGameStateProperty("notificationsShown_" + id), 0) >= 2)
			return false;

		// returns false if a previous push notification was displayed less than 30 minutes ago
		long now = F.getYYYYMMDDHHSS();
		long previousTime = F.toLong(GameActivity.dcm.getGameStateProperty("previousNotificationTime"), 0);
		// A previousTime of 0 means nothing has been sent yet. Otherwise a gap of up to and
		// including 1800 seconds blocks the notification.
		if (previousTime > 0 && F.getSecondsDiff(previousTime, now) <= MIN_SECONDS_BETWEEN_NOTIFICATIONS)
			return false;
		
		return true;
	}
	
	@Override
	public synchronized void pushNotificationIsSent(int id) {
		if (id < 0)
			return;
		ArrayList<Integer> alreadyShownIds = getShownNotificationIdList();
		// The new id goes first, and an id already listed appears again. reset then simply clears
		// that counter twice.
		String newList = "" + id;
		for (Integer i : alreadyShownIds)
			newList += "," + i;

		int amountShown = F.toInt(GameActivity.dcm.getGameStateProperty("notificationsShown_" + id), 0);
		GameActivity.dcm.setGameStateProperty("shownNotifications", newList);
		// Once this count reaches 2, pushNotificationIsAllowed refuses that id until reset.
		GameActivity.dcm.setGameStateProperty("notificationsShown_" + id, amountShown + 1);
		GameActivity.dcm.setGameStateProperty("previousNotificationTime", "" + F.getYYYYMMDDHHSS());
	}
}
