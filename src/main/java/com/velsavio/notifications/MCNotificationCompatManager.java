/*
 * Builds each notification with NotificationCompat and keeps a static table of the notifications
 * created in each group, plus a list of groups excluded from stacking. createNotification resolves
 * the sound and fills a VelsavioNotification mirror. It then snapshots earlier members of the
 * group, records the new notification and finally lets MCNotification.builder adjust the builder.
 * As a broadcast receiver, the class handles the delete action set on notifications by dropping
 * that notification's whole group from the table. All of this state is static and shared with
 * MCNotification, whose cancel-all calls reset.
 */
package com.velsavio.notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import androidx.core.app.NotificationCompat;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class MCNotificationCompatManager extends BroadcastReceiver
{
    // Constants
    private static final String TAG = "mcnotifications (" + MCNotificationCompatManager.class.getSimpleName() + ")";
    /**
     * Action of the delete broadcast this class addresses to itself; onReceive ignores any other
     * action.
     */
    private static final String DELETE_NOTIFICATION_ACTION = "velsavio.intent.action.DELETE_NOTIFICATION";
    private static final String GROUP_ID = "GroupId";

    /**
     * Maps each group name to the notifications created in it, oldest first. Hashtable rejects
     * null keys, so group must not be null.
     */
    static Hashtable<String, List<VelsavioNotification>> mNotificationTable = new Hashtable<String, List<VelsavioNotification>>();
    /**
     * Groups whose new notifications are not recorded once the group already has entries.
     */
    static ArrayList<String> mUnstackableNotifications = new ArrayList<String>();

    public static void reset()
    {
        clearUnstackableGroup();
        removeAllGroups();
    }

    public static void addUnstackableGroup(String group)
    {
        // The check keeps each group in the list at most once, so a single removeUnstackableGroup
        // call undoes it.
        if (!mUnstackableNotifications.contains(group))
            mUnstackableNotifications.add(group);
    }

    public static void removeUnstackableGroup(String group)
    {
        if (mUnstackableNotifications.contains(group))
            mUnstackableNotifications.remove(group);
    }

    public static void clearUnstackableGroup()
    {
        mUnstackableNotifications.clear();
    }

    public static boolean isNotificationStackable(String group)
    {
        return !mUnstackableNotifications.contains(group);
    }

    //creating a notification using Compat library
    public static Notification createNotification(Context context, int id, String group, String channelId, String contentTitle, String contentText, int smallIcon, String bigContentTitle, String summaryText, long when, PendingIntent contentIntent, boolean autoCancel, int priority, List<NotificationCompat.Action> actions, String payload, String sound)
    {
        // Same as the full overload with setDeleteIntent false, so dismissing this notification
        // leaves the table unchanged.
        return createNotification(context, id, group, channelId, contentTitle, contentText, smallIcon, bigContentTitle, summaryText, when, contentIntent, autoCancel, priority, actions, false, payload, sound);
    }

    public static Notification createNotification(Context context, int id, String group, String channelId, String contentTitle, String contentText, int smallIcon, String bigContentTitle, String summaryText, long when, PendingIntent contentIntent, boolean autoCancel, int priority, List<NotificationCompat.Action> actions, boolean setDeleteIntent, String payload, String sound)
    {
        // Uri
        Uri soundUri = null;
        int defaults = Notification.DEFAULT_ALL;

        // A null sound or "default" keeps DEFAULT_ALL with the system sound; any other name is
        // looked up in res/raw.
        if(sound == null)
        {
            Log.i(TAG, "Sound not specified, using default sound");
        }
        else if(sound.equals("default"))
        {
            Log.i(TAG, "Sound was set to \"default\", using default sound");
        }
        else
        {
            // Resource names carry no extension, so "ding.ogg" becomes "ding".
            int dotIdx = sound.lastIndexOf('.');
            if(dotIdx != -1)
                sound = sound.substring(0, dotIdx);

            int resourceId = context.getResources().getIdentifier(sound, "raw", context.getPackageName());

            // getIdentifier() returns 0 if the identifier is not found.
            if(resourceId != 0)
            {
                StringBuilder sb = new StringBuilder(128)
                    .append(ContentResolver.SCHEME_ANDROID_RESOURCE)
                    .append(File.pathSeparator)
                    .append(File.separator)
                    .append(File.separator)
                    .append(context.getPackageName())
                    .append(File.separator)
                    .append("raw")
                    .append(File.separator)
                    .append(sound);

                String uriString = sb.toString();
                soundUri = Uri.parse(uriString);

                // Clearing DEFAULT_SOUND stops the default sound from replacing the custom one;
                // vibration and lights keep their defaults.
                defaults &= ~Notification.DEFAULT_SOUND;
                Log.i(TAG, "Using custom sound, URI is " + uriString);
            }
            else
            {
                Log.w(TAG, "Sound " + sound + " does not exist in \"raw\", using default sound");
            }
        }

        //replacing any double perc to single
        contentText = contentText.replace("%%", "%");
        // contentText, converted just above, must not be null, while bigContentTitle may be;
        // either turns "50%% off" into "50% off".
        if(bigContentTitle != null)
            bigContentTitle = bigContentTitle.replace("%%", "%");

        VelsavioNotification velsavioNotification = new VelsavioNotification();
        velsavioNotification.id = id;
        velsavioNotification.group = group;
        velsavioNotification.channelId = channelId;
        velsavioNotification.contentTitle = contentTitle;
        velsavioNotification.contentText = contentText;
        velsavioNotification.smallIcon = smallIcon;
        // summaryText and grouped are filled below only when the notification joins an existing
        // stackable group.
        velsavioNotification.bigContentTitle = null;
        velsavioNotification.summaryText = null;
        velsavioNotification.when = when;
        velsavioNotification.autoCancel = autoCancel;
        velsavioNotification.priority = priority;
        velsavioNotification.payload = payload;
        velsavioNotification.actions = new ArrayList<>();
        velsavioNotification.grouped = new ArrayList<>();
        velsavioNotification.soundUri = soundUri;

        Log.i(TAG, "Created notification: " + velsavioNotification.toString());
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        builder
            .setDefaults(defaults)
            .setContentTitle(velsavioNotification.contentTitle)
            .setContentText(velsavioNotification.contentText)
            .setSmallIcon(velsavioNotification.smallIcon)
            .setGroup(velsavioNotification.group)
            .setWhen(velsavioNotification.when)
            .setAutoCancel(velsavioNotification.autoCancel)
            .setPriority(velsavioNotification.priority)
            ;

        if(velsavioNotification.soundUri != null)
            builder.setSound(velsavioNotification.soundUri, AudioManager.STREAM_NOTIFICATION);

        // Channels only exist from Android O; on older versions channelId is not applied.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            builder.setChannelId(velsavioNotification.channelId);

        // A copy: the table's list gets this notification too
        List<VelsavioNotification> grouped = new ArrayList<>(getNotificationsOfGroup(velsavioNotification.group));

        // There are three cases. A stackable group with earlier members records the notification
        // with their snapshot and summaryText. An empty group records it alone. An unstackable
        // group that already has members leaves it out of the table.
        if (!mUnstackableNotifications.contains(velsavioNotification.group) && !grouped.isEmpty())
        {
            velsavioNotification.summaryText = summaryText;
            velsavioNotification.grouped = grouped;

            MCNotificationCompatManager.addNotification(velsavioNotification);
        }
        else if(grouped.isEmpty())
        {
            MCNotificationCompatManager.addNotification(velsavioNotification);
        }

        //actions
        if(actions != null)
        {
            // Each action goes to both the builder and the mirror. The mirror is the same object
            // already added to the table, so the recorded entry shows these actions too. Action
            // titles must not be null.
            for(int idx = 0; idx < actions.size(); ++idx)
            {
                NotificationCompat.Action action = actions.get(idx);
                builder.addAction(action);

                VelsavioNotification.Action mcAction = new VelsavioNotification.Action();
                mcAction.icon = action.getIcon();
                mcAction.title = action.getTitle().toString();
                velsavioNotification.actions.add(mcAction);
            }
        }

        builder.setContentIntent(contentIntent);

        if (setDeleteIntent)
        {
            Intent intent = new Intent(context, MCNotificationCompatManager.class);
            intent.setAction(DELETE_NOTIFICATION_ACTION);
            intent.putExtra(GROUP_ID, group);
            // Using id as the request code gives each notification its own delete intent;
            // FLAG_UPDATE_CURRENT refreshes the group extra when an id is reused.
            PendingIntent deleteIntent = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setDeleteIntent(deleteIntent);
        }

        try
        {
            // Runs last, so the hook can override anything set above. Any Exception, including one
            // from a missing builder, is logged, and the notification is built as it stands.
            MCNotification.builder.build(builder, velsavioNotification);
        }
        catch (Exception e)
        {
            Log.e(TAG, "Exception thrown in the game notification builder, use whatever we have up to now", e);
            Log.e(TAG, e.getMessage(), e);
        }

        return builder.build();
    }

    public static void addNotification(VelsavioNotification velsavioNotification)
    {
        List<VelsavioNotification> notifications;
        // Creates the group's list on first use; for an existing group, the same list is appended
        // to in place.
        if (!mNotificationTable.containsKey(velsavioNotification.group))
        {
            notifications = new ArrayList<>();
        }
        else
        {
            notifications = mNotificationTable.get(velsavioNotification.group);
        }

        notifications.add(velsavioNotification);
        mNotificationTable.put(velsavioNotification.group, notifications);
    }

    public static void removeNotification(int id)
    {
        if (mNotificationTable.isEmpty())
            return;
    }

    public static List<VelsavioNotification> getNotificationsOfGroup(String group)
    {
        // An unknown group yields a new empty list. A known group returns the live table list, so
        // callers that change it change the table.
        if (!mNotificationTable.containsKey(group))
            return new ArrayList<>();

        return mNotificationTable.get(group);
    }

    public static void removeGroup(String group)
    {
        if (!mNotificationTable.containsKey(group))
            return;

        mNotificationTable.remove(group);
    }

    public static void removeAllGroups()
    {
        mNotificationTable.clear();
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Dismissing one notification removes its whole group from the table, not just that entry.
        if (intent.getAction().equals(DELETE_NOTIFICATION_ACTION))
        {
            //remove
            if (intent.hasExtra(GROUP_ID))
            {
                Bundle bundle = intent.getExtras();
                String group = bundle.getString(GROUP_ID);
                MCNotificationCompatManager.removeGroup(group);
            }
        }

    }
}
