/*
 * Hook that adjusts each NotificationCompat.Builder just before createNotification builds it.
 */
package com.velsavio.notifications;

import androidx.core.app.NotificationCompat;

public interface Builder
{
    public void build(NotificationCompat.Builder builder, VelsavioNotification notification) throws Exception;
}
