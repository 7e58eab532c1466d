/*
 * Declares the operations of an alarm and notification service: it resets, creates and reaches an
 * AlarmManager and its PendingIntent, shows and clears status-bar notifications, and keeps a
 * push-notification on/off setting, with a check and a sent mark for each id.
 */
package interfaces;

import java.util.ArrayList;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;

import common.Constants;

public interface Alarm {

	public void removeNotificationsFromStatusBar(Context context);

	public void reset(Context context);

	public void create(Context context);

	public PendingIntent getPendingIntent(Context context);

	public AlarmManager getAlarmManager(Context context);

	public void showMessageInStatusbar(CharSequence contentText);

	public boolean showNotification(Context context, Integer id, Constants.NotificationId notificationId, CharSequence contentText);

	public void togglePushNotifications();

	public boolean pushNotificationsEnabled();

	public void turnPushNotificationsOn();

	public void turnPushNotificationsOff();

	public ArrayList<Integer> getShownNotificationIdList();

	public boolean pushNotificationIsAllowed(int id);

	public void pushNotificationIsSent(int id);
}
