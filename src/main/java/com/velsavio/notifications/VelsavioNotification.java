/*
 * Plain data mirror of one notification, passed to the Builder hook and stored in
 * MCNotificationCompatManager's group table; toString lists the single-value fields but not
 * grouped or actions.
 */
package com.velsavio.notifications;

import android.net.Uri;

import java.util.List;

public class VelsavioNotification
{
    public int        id;
    public String     group;
    public String     channelId;
    public String     contentTitle;
    public String     contentText;
    public int        smallIcon;
    public String     bigContentTitle;
    public String     summaryText;
    public Uri        soundUri;
    public long       when;
    public boolean    autoCancel;
    public int        priority;
    public String     payload;
    /**
     * Snapshot of the group's earlier notifications, set only when joining a stackable group;
     * otherwise an empty list.
     */
    public List<VelsavioNotification> grouped;
    /**
     * Icon and title of each action added to the notification, in the order added.
     */
    public List<Action> actions;

    /**
     * Holds the icon and the title text copied from a NotificationCompat.Action.
     */
    public static class Action 
    {
        public int icon;
        public String title;
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder(256)
            .append("id=").append(id)
            .append(", group=").append(group)
            .append(", channelId=").append(channelId)
            .append(", contentTitle=").append(contentTitle)
            .append(", contentText=").append(contentText)
            .append(", smallIcon=").append(smallIcon)
            .append(", bigContentTitle=").append(bigContentTitle)
            .append(", summaryText=").append(summaryText)
            .append(", when=").append(when)
            .append(", autoCancel=").append(autoCancel)
            .append(", priority=").append(priority)
            .append(", soundUri=").append(soundUri)
            .append(", payload=").append(payload);
        return sb.toString();
    }
}
