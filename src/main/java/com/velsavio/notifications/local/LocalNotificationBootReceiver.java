/*
 * Schedules local notifications with AlarmManager, keeps each one as a JSON record in the
 * "Notifications" SharedPreferences under its decimal id, and posts it when the alarm broadcast
 * comes back to this same receiver. setupAlarm cancels any earlier alarm for the id, saves the
 * record, then arms a wake-up alarm whose intent carries the id as its action. onReceive handles
 * two cases: on BOOT_COMPLETED it re-arms future records and drops past ones, and on any other
 * action it loads the record for the id extra, posts it with buttons built from the "GAME_INFO"
 * stacking info, and deletes the record. removeAlarm and removeAllAlarms undo both the alarm and
 * the stored record.
 */
package com.velsavio.notifications.local;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import androidx.core.app.NotificationCompat;
import android.util.Log;

import com.velsavio.notifications.MCNotificationCompatManager;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalNotificationBootReceiver extends BroadcastReceiver {

	private static final String TAG = "mcnotifications (" + LocalNotificationBootReceiver.class.getSimpleName() + ")";

	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent == null){
			return;
		}
		try {
			String action = intent.getAction();
			SharedPreferences settings;
			settings = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
			// Alarms set through AlarmManager do not survive a reboot, so the boot broadcast
			// rebuilds them from the stored records.
			if (action!= null && action.equals("android.intent.action.BOOT_COMPLETED")) {
				Log.i(TAG, "actionisnull");
				Map<String,String> notifications = (Map<String,String>)settings.getAll();
				for (Map.Entry<String,String> e : notifications.entrySet()) {
					try{
						// getString throws when type, title or text is missing, and so does a
						// non-numeric key below; the inner catch logs it and skips only that
						// entry, which stays stored.
						JSONObject notif = new JSONObject(e.getValue());
						String type = notif.getString(NotificationType);
						String title = notif.getString(NotificationTitle);
						String text = notif.getString(NotificationText);
						String payload = storedString(notif, NotificationPayload);
						String groupId = "";
						if(notif.has(NotificationGroupID)){
							groupId =  notif.getString(NotificationGroupID);
						}
						String channelId =  notif.optString(NotificationChannelID, "");
						// A field that was saved as null is absent from the JSON, so the big title
						// falls back to the title and the summary to the text.
						String bigContentTitle =  !notif.has(NotificationBigContentTitle) ? title : notif.getString(NotificationBigContentTitle);
						String summary =  !notif.has(NotificationSummary) ? text : notif.getString(NotificationSummary);
						long alarmTime = notif.getLong(NotificationTime);
						int priority = notif.has(NotificationPriority) ? notif.getInt(NotificationPriority) : 0;
						// Seconds left, truncated toward zero: a time 2500 ms ahead gives 2, and
						// one 500 ms past gives 0, which still counts as due and is re-armed to
						// fire at once.
						int delay = (int) ((alarmTime - System.currentTimeMillis()) / 1000);
						
						// Stackable notifications share an id per group; others keep the id they are stored under
						int alarmId;
						if(MCNotificationCompatManager.isNotificationStackable(groupId)) {
							alarmId = groupId.hashCode();
						} else {
							alarmId = Integer.parseInt(e.getKey());
						}

						String soundName = storedString(notif, NotificationSoundFilename);
						// setupAlarm re-saves the record with a new time computed from the delay,
						// while records already past are deleted without being shown.
						if(delay >= 0) {
							setupAlarm(context, alarmId, type, title, text, delay, payload, groupId, channelId, bigContentTitle, summary, priority, soundName);
						}
						else {
							removeScheduledNotification(context, Integer.parseInt(e.getKey()));
						}
					}
					catch (Exception ex) {
						Log.e(TAG, ex.getMessage(), ex);
					}
				}
			}
			else {

				// setupAlarm puts this extra on every alarm intent; the other extras it adds are
				// not read here, because the stored record is the source of truth.
				int id = intent.getIntExtra(NotificationId, 0);
				String stored = settings.getString(id + "", null);
				// No record means the alarm was removed or already shown, so nothing is posted.
				if (stored == null) {
					return;
				}
				JSONObject scheduled = new JSONObject(stored);
				String payload = storedString(scheduled, NotificationPayload);
				String type = storedString(scheduled, NotificationType);
				String title = storedString(scheduled, NotificationTitle);
				String text = storedString(scheduled, NotificationText);
				String groupId = storedString(scheduled, NotificationGroupID);
				String channelId = storedString(scheduled, NotificationChannelID);
				String bigContentTitle = storedString(scheduled, NotificationBigContentTitle);
				String summary = storedString(scheduled, NotificationSummary);
				int priority = scheduled.optInt(NotificationPriority, 0);
				String soundName = storedString(scheduled, NotificationSoundFilename);

				if (title == null || text == null) {
					return;
				}

				// The stacking info maps each notification type to an object whose optional
				// "notificationActions" object holds an array of the same name, each element
				// giving title, actionName and imageName.
				SharedPreferences prefs = context.getSharedPreferences("GAME_INFO", Context.MODE_PRIVATE);
				String notifications = prefs.getString("NOTIFICATION_STACKING_INFO", "");
				ArrayList<NotificationCompat.Action> actionsList = new ArrayList<>();

				try{
					if(notifications != ""){
						JSONObject jsonObject = new JSONObject(notifications);
						// getJSONObject throws JSONException when the type has no entry; the catch
						// below then posts the notification with whatever actions were built so
						// far.
						JSONObject notificationTemp = jsonObject.getJSONObject(type);
						if(notificationTemp.has("notificationActions")){
							JSONObject notificationActions = notificationTemp.getJSONObject("notificationActions");
							JSONArray jsonArray = notificationActions.getJSONArray("notificationActions");
							for (int i=0; i<jsonArray.length(); i++) {
								JSONObject notificationAction = (JSONObject) jsonArray.get(i);
								String titleAction = "";
								String actionName = "";
								if(notificationAction.has("title")){
									titleAction = notificationAction.getString("title");
								}
								if(notificationAction.has("actionName")){
									actionName = notificationAction.getString("actionName");
								}
								JSONObject choiceJson = new JSONObject();
								choiceJson.put("choice",actionName);
								Intent notificationIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
								notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
								// All buttons share the request code groupId.hashCode(), so the
								// distinct action string is what keeps their PendingIntents apart
								// instead of one overwriting another's extras.
								notificationIntent.setAction("com.velsavio." + actionName);
								notificationIntent.putExtra("localNotification", choiceJson.toString());
								PendingIntent contentIntentTemp = PendingIntent.getActivity(context, groupId.hashCode(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
								int icon = 0;
								if(notificationAction.has("imageName")){
									String iconName =  notificationAction.getString("imageName");
									// getIdentifier returns 0 when no drawable has that name,
									// leaving the button without an icon.
									icon = context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());
								}
								actionsList.add(new NotificationCompat.Action(icon, titleAction, contentIntentTemp));
							}
						}
					}
				}
				catch (JSONException e){
					Log.e(TAG, e.getMessage(), e);
				}
				// The tap intent relaunches the app with the group id as its action and hands the
				// stored payload back in the "localNotification" extra.
				Intent notificationIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
				notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				notificationIntent.setAction(groupId);
				if(payload != null){
					notificationIntent.putExtra("localNotification", payload);
				}
				int iconID = context.getResources().getIdentifier("icon_notification", "drawable", context.getPackageName());
				// The request code is the notification id, so each notification gets its own tap
				// PendingIntent.
				Notification notification = MCNotificationCompatManager.createNotification(context, id, groupId, channelId, title, text, iconID, bigContentTitle, summary, System.currentTimeMillis(), PendingIntent.getActivity(context, id, notificationIntent, 0), true, priority, actionsList, true, payload, soundName);
				int notification_id = id;
				// This uses the same stacking rule as the boot path, so notifications in a
				// stackable group share one id and a newer one replaces the earlier one on screen.
				if(MCNotificationCompatManager.isNotificationStackable(groupId)) {
					notification_id = groupId.hashCode();
				}
				Log.i(TAG, "getting notificationmaanger");
				NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
				mNotificationManager.notify(notification_id, notification);
				// Deleting the record after posting keeps a later reboot from arming it again.
				removeScheduledNotification(context, id);
			}
		}
		catch (Exception ex) {
			Log.d(TAG, "An alarm was received but there was an error");
			Log.e(TAG, ex.getMessage(), ex);
		}
	}

	/**
	 * These strings serve both as JSON field names in the stored records and as intent extra
	 * names; changing one leaves records already saved under the old string unreadable.
	 */
	private static String NotificationId = "velsavio.Notification.Id";
	private static String NotificationPayload = "velsavio.Notification.Payload";
	private static String NotificationType = "velsavio.Notification.Type";
	private static String NotificationTitle = "velsavio.Notification.Title";
	private static String NotificationText = "velsavio.Notification.Text";
	private static String NotificationTime = "velsavio.Notification.Time";
	private static String NotificationGroupID = "velsavio.Nottification.GroupID";
	private static String NotificationChannelID = "velsavio.Notification.ChannelID";
	private static String NotificationBigContentTitle = "velsavio.Notification.BigContentTitle";
	private static String NotificationSummary = "velsavio.Notification.Summary";
	private static String NotificationPriority =  "velsavio.Notification.Priority"; 
	private static String NotificationSoundFilename =  "velsavio.Notification.SoundFilename";
	/**
	 * Every key in this file is a decimal notification id, which the boot path and removeAllAlarms
	 * parse back with Integer.parseInt.
	 */
	private static String PREF_NAME = "Notifications";

	/**
	 * Returns null when the key is absent, so callers can tell a missing field from a present one.
	 */
	private static String storedString(JSONObject notif, String key) {
		return notif.has(key) ? notif.optString(key) : null;
	}

	/**
	 * Overwrites any record with the same id, and apply() writes to disk asynchronously; any
	 * exception is logged and the record is not saved.
	 */
	public static void saveScheduledNotification(Context context, int id, String type, String title, String text, long alarmTime, String payload, String groupId, String channelId, String bigContentTitle, String summary, int priority, String soundName){
		try {
			SharedPreferences settings = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			JSONObject notif = new JSONObject();
			notif.put(NotificationType,type);
			notif.put(NotificationTitle,title);
			notif.put(NotificationText,text);
			notif.put(NotificationPayload, payload);
			notif.put(NotificationTime, alarmTime);
			notif.put(NotificationGroupID, groupId);
			notif.put(NotificationChannelID, channelId);
			notif.put(NotificationBigContentTitle, bigContentTitle);
			notif.put(NotificationSummary, summary);
			notif.put(NotificationPriority, priority);
			notif.put(NotificationSoundFilename, soundName);
			// Keys put with a null value are left out of the JSON, which is what the boot path's
			// has() checks rely on.
			editor.putString(id+"",notif.toString());
			editor.apply();
		}
		catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * Runs after a notification is posted, for past records at boot, and from removeAlarm; the
	 * system notification itself is cancelled only in removeAlarm.
	 */
	public static void removeScheduledNotification(Context context, int id){
		SharedPreferences settings = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.remove(id + "");
		editor.apply();
		MCNotificationCompatManager.removeNotification(id);
	}

	/**
	 * The delay is in whole seconds from now; a negative delay arms an alarm that is already past.
	 */
	public static void setupAlarm(Context context, int id, String type, String title, String text, int delay, String payload, String groupID, String channelID, String bigcontentTitle, String summary, int priority, String soundName) {
		try {
			Intent intent = new Intent(context, LocalNotificationBootReceiver.class);
			// Intent matching ignores extras, so the id in the action string gives each id its own
			// broadcast PendingIntent; removeAlarm rebuilds the same action to find it.
			intent.setAction(id+"");
			intent.putExtra(NotificationType, type);
			intent.putExtra(NotificationId, id);
			intent.putExtra(NotificationPayload, payload);
			intent.putExtra(NotificationTitle, title);
			intent.putExtra(NotificationText, text);
			intent.putExtra(NotificationGroupID, groupID);
			intent.putExtra(NotificationChannelID, channelID);
			intent.putExtra(NotificationBigContentTitle, bigcontentTitle);
			intent.putExtra(NotificationSummary, summary);
			intent.putExtra(NotificationPriority, priority);
			intent.putExtra(NotificationSoundFilename, soundName);

			// Clearing the old alarm, the visible notification and the record first means a
			// repeated id replaces rather than duplicates.
			removeAlarm(context, id);

			// 1000L makes the multiplication long: a delay of 3,000,000 seconds gives
			// 3,000,000,000 ms, which would overflow an int.
			long when = System.currentTimeMillis() + (delay * 1000L);

			// The record is saved before the alarm is armed, so it exists when onReceive looks it
			// up by id.
			saveScheduledNotification(context, id, type, title, text, when, payload, groupID, channelID, bigcontentTitle, summary, priority, soundName);

			PendingIntent sender = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			am.set(AlarmManager.RTC_WAKEUP, when, sender);
		}
		catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * Acts only when a record exists for the id, so an alarm armed without a saved record is not
	 * cancelled here.
	 */
	public static void removeAlarm(Context context, int id) {
		SharedPreferences settings = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		if(!settings.contains(id + "")) {
			return;
		}
		Intent intent = new Intent(context, LocalNotificationBootReceiver.class);
		intent.setAction(id+"");
		intent.putExtra(NotificationId, id);

		// Component, action and request code match those set in setupAlarm, so cancel finds the
		// armed alarm.
		PendingIntent sender = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.cancel(sender);
		NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(id);
		removeScheduledNotification(context, id);
	}

	/**
	 * A key that is not a number is logged and skipped; afterwards every notification the app has
	 * on screen is cleared, including those that have no stored record.
	 */
	public static void removeAllAlarms(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		Map<String,String> notifications = (Map<String,String>)settings.getAll();
		for (Map.Entry<String,String> e : notifications.entrySet()) {
			try {
				int id = Integer.parseInt(e.getKey());
				removeAlarm(context, id);
			}
			catch (Exception ex) {
				Log.e(TAG, ex.getMessage(), ex);
			}
		}
		NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancelAll();
	}
}
