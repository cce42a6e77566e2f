package com.velsavio.notifications;

import android.support.v4.app.NotificationCompat;

public interface Builder
{
    public void build(NotificationCompat.Builder builder, VelsavioNotification notification) throws Exception;
}
