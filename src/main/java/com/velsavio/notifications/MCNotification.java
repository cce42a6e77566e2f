/*
 * Connects native code to Android notification services. It reads notification payloads from
 * launch intents and tracks foreground state through an activity listener. Payloads are handed to
 * native callbacks on the main thread. Push registration gets an FCM token asynchronously and
 * opens a one-shot latch, so blocking or threaded readers of the token can continue. ADM
 * registration runs separately and marks support only when its class loads. Local notifications
 * are scheduled and cancelled through LocalNotificationBootReceiver, and cancel-all also resets
 * MCNotificationCompatManager's group table. init must run first, because most methods dereference
 * the activity it stores.
 */
package com.velsavio.notifications;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.amazon.device.messaging.ADM;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.velsavio.framework.AbstractActivityListener;
import com.velsavio.framework.Velsavio;
import com.velsavio.framework.ThreadingContext;
import com.velsavio.notifications.adm.MCADMIntentService;
import com.velsavio.notifications.local.LocalNotificationBootReceiver;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;

public class MCNotification extends AbstractActivityListener
{
    // Constants
    private static final String TAG = "mcnotifications (" + MCNotification.class.getSimpleName() + ")";

    // Variables
    private static Activity activity = null;
    private static boolean  supportsGCM = false;
    /**
     * Set only after the ADM class loads and an ADM instance is built; getADMRegistrationID
     * returns an id only when this is true.
     */
    private static boolean  supportsADM = false;
    static Builder  builder;

    // Pending notifications
    private static boolean  isActive                   = false;
    /**
     * Payloads waiting for delivery; filled from intents and cleared once signalNotifications
     * hands them to native code.
     */
    private static String   localNotificationData      = null;
    private static String   pushNotificationData       = null;
    /**
     * One-shot latch with count 1. The first success, failure or exception in registerFCM opens
     * it, and later countDown calls change nothing. getRegistrationToken blocks on it, so
     * registerFCM must be called before any token read or the reader waits indefinitely.
     */
    private static CountDownLatch registrationGate     = new CountDownLatch(1);
    /**
     * Replaced only on success; after a failure, readers get this initial value.
     */
    private static String   registrationToken = "";


    //========================================
    // Initialization Methods
    //========================================

    public static void init(Intent intent)
    {
        // Kept for every later call; the methods that use activity assume init has already run.
        activity = Velsavio.getActivity();

        // isActive is true between onStart and onStop, and signalReceivedPushNotification checks
        // it; onResume delivers any payload stored in the meantime.
        Velsavio.addListener(new AbstractActivityListener() {

            @Override
            public void onStart()
            {
                isActive = true;
            }

            @Override
            public void onStop()
            {
                isActive = false;
            }

            @Override
            public void onResume()
            {
                signalNotifications();
            }

            @Override
            public void onNewIntent(Intent newIntent)
            {
                // A new intent only stores its payloads; they are delivered by signalNotifications
                // on the next onResume.
                processNotification(newIntent);
            }
        });

        // The launch intent is read and flushed at once, so a notification that started the app
        // reaches native code with launched set to true.
        processNotification(intent);
        signalNotifications();
    }

    private static void processNotification(Intent intent)
    {
        // Intents without extras carry no payload. Only non-null values overwrite, so a later
        // intent holding just one kind keeps the other pending.
        if(intent == null || intent.getExtras() == null)
            return;

        Bundle extras = intent.getExtras();

        String localData = extras.getString("localNotification");
        if (localData != null)
            localNotificationData = localData;

        String pushData = extras.getString("pushNotification");
        if (pushData != null)
            pushNotificationData = pushData;
    }

    private static void signalNotifications()
    {
        // On the main thread, each pending payload is sent once with launched=true and then
        // cleared, so repeated resumes don't resend it.
        Velsavio.queueEvent(ThreadingContext.Main, new Runnable() { 
            public void run() {
                if(localNotificationData != null)
                {
                    onReceivedLocalNotification(localNotificationData, true);
                    localNotificationData = null;
                }

                if(pushNotificationData != null)
                {
                    onReceivedPushNotification(pushNotificationData, true);
                    pushNotificationData = null;
                }
            }
        });
    }

    //========================================
    // Registration Methods
    //========================================
    /** @deprecated  Use {@link #registerFCM()} instead */
    @Deprecated
    public static void registerGCM(String[] senderIds)
    {
        // The sender ids are ignored.
        registerFCM();
    }

    public static void registerFCM()
    {
        try
        {
            // Both listeners and the catch block count down registrationGate, so a waiting reader
            // is released on success, on failure and on an exception thrown here.
            FirebaseApp.initializeApp(activity.getApplicationContext());

            FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                @Override public void onSuccess( InstanceIdResult result )
                {
                    // The token, not the id logged below, is what getRegistrationToken returns.
                    registrationToken = result.getToken();

                    // the gate is ready to be opened if we have the ID
                    registrationGate.countDown();

                    Log.i(TAG, "Registration id is " + result.getId());
                    Log.i(TAG, "Registration token received");
                }
            } ).addOnFailureListener(new OnFailureListener() {
                @Override public void onFailure( Exception e )
                {
                    // the gate opens without a token, so no caller waits for ever
                    Log.e(TAG, "Registration token failed: " + e.getMessage(), e);
                    registrationGate.countDown();
                }
            } );
        }
        catch(Exception e)
        {
            Log.e(TAG, "Error in registerFCM: " + e.getMessage(), e);
            registrationGate.countDown();
        }
    }

    public static void registerADM()
    {

        try
        {
            // Throws ClassNotFoundException when the ADM library is absent; the catch logs it and
            // supportsADM stays false.
            Class.forName("com.amazon.device.messaging.ADM");
            ADM adm = new ADM(activity);

            supportsADM = true;

            // A null id means no registration yet, so one is started. Otherwise the existing id is
            // stored in MCADMIntentService, where getADMRegistrationID reads it.
            String registrationID = adm.getRegistrationId();
            if (registrationID == null)
                adm.startRegister();
            else
                MCADMIntentService.setRegistrationID(registrationID);

            Log.i(TAG, "ADM Supported");
        }
        catch (Exception e)
        {
            Log.e(TAG, "Error in registerADM: " + e.getMessage(), e);
        }

    }

    public static void createChannel(String channelId, String channelName, int importance)
    {
        // Channels exist only from Android O; on older versions this call does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            int channelImportance = NotificationManager.IMPORTANCE_DEFAULT;
            // Maps 0 to 4 onto NONE, MIN, LOW, DEFAULT and HIGH. Any other value, e.g. 7, is
            // logged, and the channel keeps IMPORTANCE_DEFAULT.
            switch(importance)
            {
                case 0:
                    channelImportance = NotificationManager.IMPORTANCE_NONE;
                    break;
                case 1:
                    channelImportance = NotificationManager.IMPORTANCE_MIN;
                    break;
                case 2:
                    channelImportance = NotificationManager.IMPORTANCE_LOW;
                    break;
                case 3:
                    channelImportance = NotificationManager.IMPORTANCE_DEFAULT;
                    break;
                case 4:
                    channelImportance = NotificationManager.IMPORTANCE_HIGH;
                    break;
                default:
                    Log.e(TAG, String.format("Invalid importance value: %d", importance));
                    break;
            }

            NotificationChannel channel = new NotificationChannel(channelId, channelName, channelImportance);
            NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);

        }
    }

    public static void createCustomNotification(int    id,
                                                String group,
                                                String channelId,
                                                String contentTitle,
                                                int    smallIcon,
                                                String contentText,
                                                String bigTextStyle,
                                                String summaryText,
                                                String payload,
                                                String soundName,
                                                int priorityValue,
                                                String fireTimeISO8601)
    {
        // Scheduling is left to LocalNotificationBootReceiver, and fireTimeISO8601 is passed on as
        // text.
        LocalNotificationBootReceiver.setupAlarm(activity, id, group, channelId, contentTitle, smallIcon, contentText, bigTextStyle, summaryText, payload, soundName, priorityValue, fireTimeISO8601);
    }

    public static void cancelCustomNotification(int id)
    {
        // Cancels the scheduled alarm for this id, then asks the group table to drop it.
        LocalNotificationBootReceiver.removeAlarm(activity, id);
        MCNotificationCompatManager.removeNotification(id);
    }

    public static void cancelAllCustomNotifications()
    {
        // Besides the alarms, this clears every group and the unstackable-group list in
        // MCNotificationCompatManager.
        LocalNotificationBootReceiver.removeAllAlarms(activity);
        MCNotificationCompatManager.reset();
    }

    public static void setPushNotifications(boolean enabled)
    {
        // Disabling also clears every notification this app currently shows; enabling brings none
        // back.
        if (!enabled)
        {
            NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancelAll();
        }

        // Stored as 1 or 0 in the Push_Notifications file, which isPushNotificationsEnabled reads.
        SharedPreferences settings = Velsavio.getActivity().getSharedPreferences("Push_Notifications", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("Enabled", enabled ? 1 : 0);
        editor.apply();
    }

    public static boolean isPushNotificationsEnabled(Context context)
    {
        SharedPreferences settings = context.getSharedPreferences("Push_Notifications", Context.MODE_PRIVATE);
        // A missing key counts as 1, so push notifications stay enabled until they are set
        // otherwise.
        return settings.getInt("Enabled", 1) != 0;
    }

    public static void prepareNotificationStackingInfo(String value)
    {
        try
        {
            // The string is stored as given under NOTIFICATION_STACKING_INFO in GAME_INFO; apply
            // writes it asynchronously.
            SharedPreferences.Editor sp = activity.getSharedPreferences("GAME_INFO", Context.MODE_PRIVATE).edit();
            sp.putString("NOTIFICATION_STACKING_INFO", value);
            sp.apply();
        }
        catch(Exception e)
        {
            Log.i(TAG, "prepareNotificationStackingInfo - Failed to set user defaults for value " + value);
            Log.e(TAG, e.getMessage(), e);
        }
    }

    public static void setBuilder(Builder newBuilder)
    {
        // createNotification calls this builder last. If none was set, the resulting
        // NullPointerException is caught there and the notification is built without the hook.
        builder = newBuilder;
    }


    //========================================
    // Registration Wrapper
    //========================================

    private static native void 	gotRegistrationToken(String token, long callback);

    public static String getRegistrationToken()
    {
        Log.d(TAG, "getRegistrationToken()");

        try
        {
            Log.d(TAG, "Waiting for the gate to open!");
            // Blocks until registrationGate opens; if the wait is interrupted, the current token
            // is returned anyway.
            registrationGate.await();
            Log.d(TAG, "Gate opened");
        }
        catch (Exception e)
        {
            Log.e(TAG, "Interrupted while waiting for the registration ID: " + e.getMessage(), e);
        }
        return registrationToken;
    }

    public static void getRegistrationTokenAsync(final long callback)
    {
        // callback is only logged and passed back unchanged to gotRegistrationToken.
        Log.d(TAG, String.format("getRegistrationTokenAsync(%x)", callback));

        Runnable callbackTask = new Runnable() {
            public void run() {
                // block on the worker thread.
                final String token = getRegistrationToken();

                Log.d(TAG, String.format("Got token, calling callback on the main thread"));

                // call back later on the main thread.
                Velsavio.queueEvent(ThreadingContext.Main, new Runnable() {
                    public void run() {
                        Log.d(TAG, String.format("Calling callback"));

                        gotRegistrationToken(token, callback);

                        Log.d(TAG, String.format("Callback returned"));
                    }
                });
            }
        };

        // Each call starts its own thread, which stays blocked until registrationGate opens.
        new Thread(callbackTask).start();
    }

    public static String getADMRegistrationID()
    {
        String devicePushID = "";
        // Empty unless registerADM got as far as marking ADM as supported.
        if(supportsADM)
            devicePushID = MCADMIntentService.getRegistrationID();

        return devicePushID;
    }

    //========================================
    // Notification Callbacks
    //========================================

    private static native void 	onReceivedLocalNotification(String notificationJSON, boolean launched);
    /**
     * Implemented in native code. launched is true for payloads from an intent and false for ones
     * received while the app is in the foreground.
     */
    private static native void 	onReceivedPushNotification(String notificationJSON, boolean launched);

    public static void signalReceivedPushNotification(final String notificationJSON)
    {
        // Delivered only between onStart and onStop; otherwise returns without storing the
        // payload.
        if(activity == null || !isActive)
            return;

        Velsavio.queueEvent(ThreadingContext.Main, new Runnable() { 
            public void run() {
                onReceivedPushNotification(notificationJSON, false);

                // Clears any payload stored from an intent, so signalNotifications won't deliver
                // it afterwards.
                pushNotificationData = null;
            }
        });

        // Runs on the calling thread at once, not inside the queued task. Each foreground push
        // therefore clears the scheduled local alarms and the group table.
        cancelAllCustomNotifications();
    }

    //========================================
    // Notification Validation
    //========================================
    private static boolean appHasNotificationsEnabled() {
        // Below KitKat, and whenever the reflective check throws, notifications are taken as
        // enabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            try
            {
                AppOpsManager appOpsManager = (AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE);
                ApplicationInfo info = activity.getApplicationInfo();
                String packageName = activity.getApplicationContext().getPackageName();
                int uid = info.uid;
                // Reads the OP_POST_NOTIFICATION constant and calls checkOpNoThrow by reflection;
                // because the field is static, get ignores the object passed to it.
                Class<?> cl = Class.forName(AppOpsManager.class.getName());
                Method m = cl.getMethod("checkOpNoThrow",int.class, int.class, String.class);
                Field field = cl.getDeclaredField("OP_POST_NOTIFICATION");
                int postNotification = ((Integer) field.get(Integer.class)).intValue();
                int value = ((Integer) m.invoke( appOpsManager, postNotification, uid, packageName)).intValue();

                // Any other mode, such as MODE_IGNORED or MODE_DEFAULT, counts as disabled.
                return value == AppOpsManager.MODE_ALLOWED;
            }
            catch(Exception e)
            {
                Log.e(TAG, e.getMessage(), e);
                return true;
            }
        }

        return true;
    }

    private static boolean mayRedirectToSettings()
    {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);

        intent.setData(Uri.parse("package:" + activity.getPackageName()));

        PackageManager packageManager = activity.getPackageManager();
        // Only checks that some activity resolves the app-details screen for this package; nothing
        // is started.
        ActivityInfo activityInfo = intent.resolveActivityInfo(packageManager, 0);
        return (activityInfo != null);
    }

    private static boolean redirectToSettings()
    {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + activity.getPackageName()));

        boolean result = false;
        try
        {
            // Opens this app's details screen; the result is false only when no activity handles
            // the intent.
            activity.startActivity(intent);
            result = true;
        }
        catch (ActivityNotFoundException e)
        {
            Log.i(TAG, "Activity not found, could not redirect to settings.");
            Log.e(TAG, e.getMessage(), e);
            result = false;
        }

        return result;
    }
}
