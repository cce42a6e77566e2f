/*
 * Receives Amazon Device Messaging callbacks, keeps the registration id in a static field, and
 * turns incoming "game_message" pushes into a status-bar notification. The nested receiver hands
 * ADM intents to this service. onMessage collects the intent extras into JSON through jsonWrap and
 * passes them to showNotification. showNotification builds the notification through
 * MCNotificationCompatManager, with a launch intent that carries that JSON. Two helpers write into
 * the "GAME_INFO" preferences file, which the FCM service also reads for stacking settings.
 */
package com.velsavio.notifications.adm;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.amazon.device.messaging.ADMMessageHandlerBase;
import com.amazon.device.messaging.ADMMessageReceiver;
import com.velsavio.notifications.MCNotification;
import com.velsavio.notifications.MCNotificationCompatManager;

import java.util.Collection;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MCADMIntentService extends ADMMessageHandlerBase
{
	private static final String TAG = "mcnotifications (" + MCADMIntentService.class.getSimpleName() + ")";

	/**
	 * Passing the service class to the base receiver is what routes ADM registration and message
	 * intents to MCADMIntentService.
	 */
	public static class ADMReceiver extends ADMMessageReceiver
	{
		public ADMReceiver()
		{
			super(MCADMIntentService.class);
		}
	}

	public MCADMIntentService()
	{
		super(MCADMIntentService.class.getName());
	}

	public MCADMIntentService(String className)
	{
		super(className);
	}

	/**
	 * Every ADM notification is posted under this one id, so a new push replaces the one still
	 * shown instead of adding another.
	 */
	private static final int NOTIF_ID = 37820;

	@SuppressLint("NewApi")
	public void showNotification(final String title, final String body, final String pushData, final String notificationStackInfo, final String bigTitle, final String summary, final int priority)
	{
		Context context = this.getApplicationContext();

		// Nothing is posted while push notifications are disabled; the message is dropped, not
		// queued.
		if(!MCNotification.isPushNotificationsEnabled(context))
		{
			return;
		}

		final int icon = context.getResources().getIdentifier("icon_notification", "drawable", context.getPackageName());
		final NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// The JSON built in onMessage rides on the launch intent under "pushNotification", so the
		// launched app can read it after a tap.
		if(pushData != null)
		{
			intent.putExtra("pushNotification", pushData);
		}

		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and overwrites its
		// extras, which matches the single notification id above.
		PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		manager.notify(NOTIF_ID, MCNotificationCompatManager.createNotification(context, NOTIF_ID, notificationStackInfo, "", title, body, icon, bigTitle, summary, System.currentTimeMillis(), pIntent, true, priority, null, pushData, null));

		Log.i(TAG, "showNotification: " + title + " " + body);
	}

	/**
	 * Static so the value set by onRegistered can be read through getRegistrationID without a
	 * service instance.
	 */
	private static String RegistrationID;

	@Override
	protected void onRegistered(String registrationID)
	{
		RegistrationID = registrationID;
		Log.i(TAG, "onRegistered: " + registrationID);
	}

	@Override
	protected void onUnregistered(String registrationID)
	{
		Log.i(TAG, "onUnregistered: " + registrationID);
	}

	@Override
	protected void onRegistrationError(String error)
	{
		Log.i(TAG, "onRegistrationError: " + error);
	}

	// Converts a bundle value into something JSONObject.put accepts, or null if it can't
	@SuppressLint("NewApi")
	protected Object jsonWrap(Object o)
	{
		if(o == null)
		{
			return null;
		}

		if (o instanceof JSONArray || o instanceof JSONObject)
		{
			return o;
		}

		try
		{
			if (o instanceof Collection)
			{
				return new JSONArray((Collection) o);
			}
			else if (o.getClass().isArray())
			{
				return new JSONArray(o);
			}
			else if (o instanceof Map)
			{
				return new JSONObject((Map) o);
			}
			else
			{
				if (o instanceof Boolean ||
						o instanceof Byte ||
						o instanceof Character ||
						o instanceof Double ||
						o instanceof Float ||
						o instanceof Integer ||
						o instanceof Long ||
						o instanceof Short ||
						o instanceof String)
				{
					return o;
				}
				else if (o.getClass().getPackage().getName().startsWith("java."))
				{
					return o.toString();
				}
			}
		}
		catch (Exception e)
		{
		}
		return null;
	}

	@Override
	protected void onMessage(Intent intent)
	{
		final Bundle bundl = intent.getExtras();

		try
		{
			final String message_type = bundl.getString("mc_message_type");
			// Only "game_message" is handled; a missing type makes message_type null, and the
			// resulting exception is caught and printed below.
			if(message_type.contentEquals("game_message"))
			{
				final String title = bundl.getString("title");
				final String message = bundl.getString("message");

				JSONObject bundleData = new JSONObject();
				// Every extra except the three fields already read is copied, e.g. extras {title,
				// message, mc_message_type, score=5} give {"score":5,"platform":"amazon"}.
				for(String s : bundl.keySet())
				{
					//map the other key-value pairs
					if(!s.contentEquals("mc_message_type") &&
					   !s.contentEquals("title") &&
					   !s.contentEquals("message"))
					{
						try
						{
							Object o = jsonWrap(bundl.get(s));
							if(o != null)
							{
								bundleData.put(s, o);
							}
						}
						catch(JSONException e)
						{
						}
					}
				}

				bundleData.put("platform", "amazon");

				showNotification(title, message, bundleData.toString(), "", "", "", 0);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	public void SharedPreferences_setInt(final String key, final int value)
	{
		// Writes go to "GAME_INFO", the same file the FCM service reads NOTIFICATION_STACKING_INFO
		// from; apply() saves asynchronously.
		SharedPreferences prefs = getSharedPreferences("GAME_INFO", Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(key, value);
		editor.apply();
	}

	public void SharedPreferences_setString(final String key, final String value)
	{
		SharedPreferences prefs = getSharedPreferences("GAME_INFO", Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, value);
		editor.apply();
	}

	public static String getRegistrationID()
	{
		return RegistrationID;
	}

	public static void setRegistrationID(String registrationID)
	{
		RegistrationID = registrationID;
	}
}
