/*
 * Handles Firebase Cloud Messaging pushes whose data map holds a JSON string under "velsavio", and
 * posts a notification for each "game_message". onMessageReceived parses that JSON and looks up
 * per-type stacking settings (group id, big title, summary, priority, action buttons). Those
 * settings are stored as JSON under NOTIFICATION_STACKING_INFO in the "GAME_INFO" preferences. The
 * result goes to showNotification, which builds the notification through
 * MCNotificationCompatManager. Sender ids are kept in a static array and mirrored, colon-joined,
 * into the "Push_Notifications" preferences, so getSenderIds can restore them once the static
 * field is empty.
 */
package com.velsavio.notifications.fcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import androidx.core.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.velsavio.framework.Velsavio;
import com.velsavio.notifications.MCNotification;
import com.velsavio.notifications.MCNotificationCompatManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MCFCMIntentService extends FirebaseMessagingService
{
	private final static String TAG = "mcnotifications (" + MCFCMIntentService.class.getSimpleName() + ")";

	public static String[] senderIds;

	/**
	 * Ids are joined with ':' before saving, e.g. {"123","456"} is stored as "123:456", and
	 * getSenderIds splits the string back. A null or empty array clears the field but leaves the
	 * stored string untouched.
	 */
	public static void setSenderIds(String[] _senderIds)
	{
		senderIds = _senderIds;
		if (senderIds == null || senderIds.length == 0)
		{
			return;
		}

		final StringBuilder sb = new StringBuilder(64);
		sb.append(senderIds[0]);

		for (int i = 1; i < senderIds.length; i++)
		{
			sb.append(':');
			sb.append(senderIds[i]);
		}

		final SharedPreferences sharedPrefs = Velsavio.getActivity().getSharedPreferences("Push_Notifications", Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.putString("SenderIds", sb.toString());
		editor.apply();
	}

	protected String[] getSenderIds(Context context)
	{
		if(senderIds == null || senderIds.length == 0)
		{
			SharedPreferences sharedPrefs = context.getSharedPreferences("Push_Notifications", Context.MODE_PRIVATE);
			String sendersStr = sharedPrefs.getString("SenderIds", "");
			senderIds = sendersStr.split(":");
		}
		return senderIds;
	}

	public void showNotification(Context context, final String notificationStackInfo, final String channel,
								 final String title, final String text,
								 final String pushData, final String bigTitle,
								 final String summary,
								 final int priority,
								 final List<NotificationCompat.Action> actions,
								 final String sound)
	{
		if(!MCNotification.isPushNotificationsEnabled(context))	{
			return;
		}

		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		int icon = context.getResources().getIdentifier("icon_notification", "drawable", context.getPackageName());
		Intent startIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// SINGLE_TOP delivers the tap to a running top activity instead of stacking a new copy.
		// The title-based action makes intents built for different titles distinct PendingIntents.
		startIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startIntent.setAction("com.velsavio."+title);

		if(pushData != null)
		{
			startIntent.putExtra("pushNotification", pushData);
		}

		// Taking abs and then negating gives a non-positive id, e.g. 12345 becomes -12345;
		// Integer.MIN_VALUE stays negative because its abs overflows back to itself.
		int notif_id = Math.abs(new Random().nextInt()) * -1;
		// The random id doubles as request code, so with FLAG_UPDATE_CURRENT each notification
		// usually gets its own PendingIntent and extras.
		PendingIntent pIntent = PendingIntent.getActivity(this, notif_id, startIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		Notification not = MCNotificationCompatManager.createNotification(context, notif_id, notificationStackInfo, channel, title, text, icon, bigTitle, summary, System.currentTimeMillis(), pIntent, true, priority, actions, pushData, sound);
		not.defaults |= Notification.DEFAULT_LIGHTS;

		Log.i(TAG, "Notification with ID = " + notif_id + " Title = " + title + " Message = " + text + " created");

		// For stackable info the posted id becomes the group string's hash, so pushes of one group
		// replace each other. The random id logged above then differs from the one actually
		// posted.
		if(MCNotificationCompatManager.isNotificationStackable(notificationStackInfo))
			notif_id = notificationStackInfo.hashCode();

		manager.notify(notif_id, not);

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
			Log.d(TAG, "areNotificationsEnabled = "+manager.areNotificationsEnabled());

		Log.i(TAG, "Notification with ID = " + notif_id + " displayed");
	}

	@Override
	public void onSendError(String msg, Exception e)
	{
		Log.e(TAG, "onSendError in message " + msg, e);
	}

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage)
	{
		String from = remoteMessage.getFrom();
		Map<String, String> data = remoteMessage.getData();

		// Messages without this key are ignored, as are those whose value is not a string.
		if(!data.containsKey("velsavio"))
		{
			Log.w(TAG, "\"velsavio\" not found in the remote message");
			return;
		}

		Object gcmBin = data.get("velsavio");
		// With a String-to-String map, this check only rejects a null value stored under the key.
		if(!(gcmBin instanceof String))
		{
			Log.w(TAG, "\"velsavio\" is not a string in the remote message");
			return;
		}

		try
		{
			JSONObject gcmJson = new JSONObject((String)gcmBin);

			// getString throws JSONException when mc_message_type is absent; the catch below logs
			// it and nothing is shown.
			String message_type = gcmJson.getString("mc_message_type");
			String message_channel = gcmJson.optString("mc_message_channel", "");
			String notDict = null;

			if(message_type.contentEquals("game_message"))
			{
				String title = gcmJson.getString("title");
				String message = gcmJson.getString("message");
				String userDictStr = "";
				String notificationStackInfo = "";
				String summary = "";
				String bigTitle = "";
				String sound = null;
				int priority = Notification.PRIORITY_DEFAULT;
				List<NotificationCompat.Action> actions = new ArrayList<>();

				JSONObject gcmDataObject = new JSONObject();

				// notDict, the intent payload, stays null without user_dict, so such pushes open
				// the app with no "pushNotification" extra. The dict's "type" selects the stacking
				// entry below.
				if(gcmJson.has("user_dict"))
				{
					JSONObject userDict = gcmJson.getJSONObject("user_dict");

					if(userDict.has("type"))
					{
						userDictStr = userDict.getString("type");
					}

					gcmDataObject.put("user_dict", userDict);
					gcmDataObject.put("platform", "googleplay");
					notDict = gcmDataObject.toString();

					if(userDict.has("sound")) {

						sound = userDict.getString("sound");
					}
				}

				/* Example:
				  "mc_message_id": ...
				  "title": "velsavio",
				  "mc_message_channel": "1",
				  "mc_message_type": "game_message"
				  "message": "game message",
				  "user_dict\": {
				  	"type": "game_message",
				 	"importantKey":"importantStr",
				 	"sound": "sound name"
				 	}
				*/

				final SharedPreferences settings = getSharedPreferences("GAME_INFO", Context.MODE_PRIVATE);
				String notifStorage = settings.getString("NOTIFICATION_STACKING_INFO", "");

				JSONObject notInfoJSTR = null;
				if(notifStorage != ""){
					notInfoJSTR = new JSONObject(notifStorage);
				}

				// The stacking JSON is keyed by user_dict type, e.g.
				// {"reward":{"stackGroupID":"g1","priority":1}} gives stack "g1" and priority 1
				// for type "reward". stackGroupID is required, and a missing one throws.
				if(notInfoJSTR != null && notInfoJSTR.has(userDictStr))
				{
					JSONObject notificationsSpecs = notInfoJSTR.getJSONObject(userDictStr);
					notificationStackInfo = notificationsSpecs.getString("stackGroupID");

					if(notificationsSpecs.has("bigContentTitle")) {
						bigTitle = notificationsSpecs.getString("bigContentTitle");
					}

					if(notificationsSpecs.has("summaryText")) {
						summary = notificationsSpecs.getString("summaryText");
					}

					if(notificationsSpecs.has("priority")) {
						priority = notificationsSpecs.getInt("priority");
					}

					if(notificationsSpecs.has("notificationActions")) {
						JSONObject notificationActions = notificationsSpecs.getJSONObject("notificationActions");
						JSONArray jsonArray = notificationActions.getJSONArray("notificationActions");

						for (int i = 0; i < jsonArray.length(); i++)
						{
							JSONObject currentAction = (JSONObject) jsonArray.get(i);
							String title_notification_action = "";
							String action_name = "";
							int icon = 0;

							if(currentAction.has("title"))
								title_notification_action = currentAction.getString("title");

							if(currentAction.has("actionName")) {
								action_name = currentAction.getString("actionName");
							}

							// gcmDataObject is shared across iterations, so each button's intent
							// carries the JSON as it stands at that point, with "choice" set to
							// that button's actionName.
							gcmDataObject.put("choice", action_name);
							Intent startIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
							startIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
							startIntent.setAction("com.velsavio." + action_name);

							if (notDict != null)
								startIntent.putExtra("pushNotification", gcmDataObject.toString());

							// All buttons share the group hash as request code; their distinct
							// "com.velsavio."+actionName actions keep the PendingIntents separate.
							PendingIntent actionPendingIntent = PendingIntent.getActivity(this, notificationStackInfo.hashCode(), startIntent, PendingIntent.FLAG_UPDATE_CURRENT);

							if(currentAction.has("imageName")) {
								// The icon stays 0 when imageName is absent or names no drawable,
								// since getIdentifier returns 0 for unknown names.
								icon = getResources().getIdentifier(currentAction.getString("imageName"), "drawable", getPackageName());
							}

							actions.add(new NotificationCompat.Action(icon, title_notification_action, actionPendingIntent));
						}
					}
				}
				else
				{
					// Without stacking info the message type itself is used as stack info
					notificationStackInfo = userDictStr;
					// Without stacking settings the title doubles as the expanded title, and
					// summary and priority keep their defaults.
					bigTitle = title;
				}

				showNotification(this, notificationStackInfo, message_channel, title, message, notDict, bigTitle, summary, priority, actions, sound);
				// Runs after showNotification returns, including when it returned early because
				// notifications were disabled, and passes the whole push JSON.
				MCNotification.signalReceivedPushNotification(gcmJson.toString());
			}
		}
		catch(JSONException e)
		{
			Log.e(TAG, e.getMessage(), e);
		}
	}
}
