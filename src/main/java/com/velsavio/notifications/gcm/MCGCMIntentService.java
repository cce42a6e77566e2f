/*
 * Receives GCM push messages and turns those whose JSON payload has the "game_message" type into
 * system notifications. onMessageReceived parses the payload under the "velsavio" key. It then
 * looks up optional stacking, priority and action settings in the "GAME_INFO" preferences, keyed
 * by the message's user_dict type. It passes everything to showNotification, which posts the
 * notification, and afterwards signals the game with the raw payload. Sender ids live in a static
 * field shared by all callers; they are persisted in the "Push_Notifications" preferences so
 * getSenderIds can restore them later.
 */
package com.velsavio.notifications.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import androidx.core.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;
import com.velsavio.framework.Velsavio;
import com.velsavio.notifications.MCNotification;
import com.velsavio.notifications.MCNotificationCompatManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MCGCMIntentService extends GcmListenerService
{
    /**
     * Static, so it is shared by every instance and outlives any one service; setSenderIds fills
     * it, and getSenderIds fills it lazily from preferences.
     */
    public static String[]    senderIds = null;
    
    /**
	 * Set the senderIds which identify your App and have access to GCM service.
	 * A non-empty array is also stored, joined with ':', in the "Push_Notifications"
	 * shared preferences.
	 * 
	 */
	public static void setSenderIds(String[] senderIds)
	{
		MCGCMIntentService.senderIds = senderIds;
		
		if(senderIds != null && senderIds.length != 0)
		{
			final StringBuilder senderIdsStr = new StringBuilder(64);

			// The first id goes in without a separator, so {"a","b"} becomes "a:b"; an id that
			// itself contains ':' will split apart when it is read back.
			senderIdsStr.append(senderIds[0]);
			
			for(int i = 1; i < senderIds.length; i++)
				senderIdsStr.append(':').append(senderIds[i]);

			// Velsavio.getActivity() must be non-null here. A null or empty array clears the field
			// but leaves the stored value untouched.
			final SharedPreferences prefs = Velsavio.getActivity().getSharedPreferences("Push_Notifications", Context.MODE_PRIVATE);
			final SharedPreferences.Editor editor = prefs.edit();
			editor.putString("SenderIds", senderIdsStr.toString());
			// apply writes to disk asynchronously, but the in-memory preferences see the new value
			// immediately.
			editor.apply();
		}
	}
	
	/**
	 * This method returns the array of Sender Ids that were set using the setSenderIds method. If none are set,
     * they are read back from the "Push_Notifications" shared preferences.
	 * 
	 * @return An array of the configured senderIds.
	 *
	 */
	protected String[] getSenderIds(Context context)
	{       
		if(senderIds == null || senderIds.length == 0)
		{
			final SharedPreferences prefs   = context.getSharedPreferences("Push_Notifications", Context.MODE_PRIVATE);
			// The stored "a:b" splits back to {"a","b"}. If nothing was stored, "".split(":")
			// yields a one-element array holding an empty string. That array has length 1, so it
			// is cached and preferences are not read again.
			senderIds                       = prefs.getString("SenderIds", "").split(":");
		}

		return senderIds;
	}
    
    public void showNotification(Context context, String notificationStackTag, String channel, String gameTitle, String gameMessage, String userData, 
            String bigContentTitle,String summaryText, int priority, List<NotificationCompat.Action> notificationActions, String soundFilename)
    {
        // When push notifications are disabled, nothing is posted and the call returns silently.
        if(MCNotification.isPushNotificationsEnabled(context))
        {            
            final String              packageName        = context.getPackageName();
            final Resources           resources          = context.getResources();
            final NotificationManager notificationManager= (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
            // getIdentifier returns 0 when no drawable named icon_notification exists in the
            // package.
            final int                 iconId             = resources.getIdentifier("icon_notification", "drawable", packageName);
            Intent                    notificationIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);

            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // The action is built from the title, e.g. "Hello" gives "com.velsavio.Hello", so
            // notifications with different titles get intents with different actions.
            notificationIntent.setAction("com.velsavio."+gameTitle);
            
            if(userData != null)
                notificationIntent.putExtra("pushNotification", userData);

            // Negating the absolute value always gives a value of 0 or less, e.g. 42 becomes -42;
            // Integer.MIN_VALUE stays negative after both steps. The same id serves as the
            // PendingIntent request code and the default notification id.
            final int               id      = Math.abs(new Random().nextInt()) * -1;
            // FLAG_UPDATE_CURRENT makes an existing matching PendingIntent take this intent's
            // extras instead of keeping the old ones.
            final PendingIntent     pi      = PendingIntent.getActivity(this, id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            final Notification      not     = MCNotificationCompatManager.createNotification(  context, id, notificationStackTag, channel, gameTitle, 
                                                                                               gameMessage, iconId, bigContentTitle, summaryText,
                                                                                               System.currentTimeMillis(), pi, true, priority, 
                                                                                               notificationActions, userData, soundFilename);     

            // Default lights are OR-ed onto whatever defaults createNotification already set,
            // leaving them intact.
            not.defaults |= Notification.DEFAULT_LIGHTS;

            //stackable notifications share the group's id so they replace each other
            int notificationId = id;
            
            // A non-stackable notification keeps its random id, so it never replaces an earlier
            // one.
            if(MCNotificationCompatManager.isNotificationStackable(notificationStackTag))
                    notificationId = notificationStackTag.hashCode();
            
            notificationManager.notify(notificationId, not);        
        }
    }
    
    @Override
    public void onSendError(String msgId, String error) {
        // Send errors are only logged; nothing is retried.
        Log.i("GCMIntentService", "onError: " + error);
    }

    @Override
    public void onMessageReceived(String from, Bundle intent)
    {
        // Messages without a "velsavio" key are ignored entirely.
        if (intent.containsKey("velsavio"))
        {
            try 
            {
                // Malformed JSON throws JSONException, which the catch below handles, so no
                // notification is shown.
                JSONObject velsavio_object = new JSONObject(intent.getString("velsavio"));
                
                // mc_message_type is required; if it is missing, getString throws and the message
                // is dropped.
                String  message_type = velsavio_object.getString("mc_message_type");
                String  group = "";
                String channel = velsavio_object.optString("mc_message_channel", "");
                String bigContentTitle = "";   
                String summaryText= "";
                int priority = 0;
                String soundFilename = null;
                             
                // Messages of any other type are parsed and then ignored.
                if (message_type.contentEquals("game_message"))
                {
                    // Both title and message are required; if either is missing, the whole message
                    // is dropped through the catch.
                    String   title   =velsavio_object.getString("title");
                    String   message =velsavio_object.getString("message");

                    String user_dict_string = null;
                    JSONObject user_dict = null;
                    // base_dict wraps the user data as {"user_dict":{...},"platform":"googleplay"}
                    // and is later reused for each action's intent extras.
                    JSONObject base_dict = new JSONObject();
                    
                    if(velsavio_object.has("user_dict"))
                    {
                        user_dict = velsavio_object.getJSONObject("user_dict");
                        // group stays "" when user_dict or its "type" is absent, and it is the key
                        // used to find stacking settings.
                        if(user_dict.has("type"))
                        group = user_dict.getString("type");   

                        base_dict.put("user_dict", user_dict);
                        base_dict.put("platform", "googleplay");

                    	// The string is taken before any "choice" key is added, so the
                    	// notification's own intent never carries a choice.
                    	user_dict_string = base_dict.toString();
                        
                        if(user_dict.has("sound"))
                        {
                            soundFilename = user_dict.getString("sound");
                        }
                    }

                    //Will try to retrieve notification stacking info to store to this notification
                    SharedPreferences prefs         = getSharedPreferences("GAME_INFO", Context.MODE_PRIVATE);
                    // The stored value is a JSON object keyed by group type; an empty string means
                    // no stacking settings exist.
                    String            stackingInfo  = prefs.getString("NOTIFICATION_STACKING_INFO", "");
                    
                    List<NotificationCompat.Action> notificationActions = new ArrayList<NotificationCompat.Action>();                    
                    JSONObject     stackingJson = null;

                    if(!stackingInfo.isEmpty())
                    {                              
			            stackingJson = new JSONObject(stackingInfo);
                    }
                    
                    
                	// With no user_dict type, group is "", so this matches only if the stacking
                	// JSON has an empty-string key.
                	if(stackingJson != null && stackingJson.has(group))
                    {
                        JSONObject notificationJson = stackingJson.getJSONObject(group);
                                
                        // The stackGroupID replaces the type and becomes the stack tag passed to
                        // showNotification; getString throws if it is missing.
                        group = notificationJson.getString("stackGroupID");   
                        if(notificationJson.has("bigContentTitle"))
                        	bigContentTitle = notificationJson.getString("bigContentTitle");
                        
                        if(notificationJson.has("summaryText"))
                        	summaryText = notificationJson.getString("summaryText");
                    	
                        if(notificationJson.has("priority"))
                        	priority = notificationJson.getInt("priority");
                        
                        if(notificationJson.has("notificationActions"))
                        {                            
                            JSONObject actionsJSON = notificationJson.getJSONObject("notificationActions");
                            // The actions array sits under a "notificationActions" key inside an
                            // object that has the same name.
                            JSONArray jArray = actionsJSON.getJSONArray("notificationActions");
                            Intent mIntent = null;
                            PendingIntent pIntent  = null;
                            JSONObject actionJson = null;
                            NotificationCompat.Action act = null;
                            
                            for (int i=0; i < jArray.length(); i++)
                            {
			    		        actionJson = (JSONObject) jArray.get(i);
                            	String actionTitle = "";
                            	String actionName = "";
                                String actionImageName = "";
                            	int actionImageId= 0;
                            	
                                if(actionJson.has("title"))
                                    actionTitle = actionJson.getString("title");
                            
                                if(actionJson.has("actionName"))
                            		actionName = actionJson.getString("actionName");

                                base_dict.put("choice", actionName);

                                mIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
                                mIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                // The action name sets the intent's action, e.g.
                                // "com.velsavio.accept", which keeps intents for different actions
                                // distinct.
                                mIntent.setAction("com.velsavio."+actionName);

                                // Actions carry user data only when the message had a user_dict.
                                if(user_dict_string != null)
                                    mIntent.putExtra("pushNotification", base_dict.toString());

                                // The group's hash is the request code, so any group id works. All
                                // actions of one message share this request code; each intent's own
                                // action keeps its PendingIntent apart from the others.
                                pIntent = PendingIntent.getActivity(this, group.hashCode(), mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                            	
	                            if(actionJson.has("imageName"))
	                            {	                            	
	                            	actionImageName = actionJson.getString("imageName");
                            		// The icon id stays 0 when the image name does not match any
                            		// drawable.
                            		actionImageId = getResources().getIdentifier(actionImageName, "drawable", getPackageName());
	                            }                            	
		  
	                            act = new NotificationCompat.Action(actionImageId, actionTitle, pIntent);
	                            notificationActions.add(act);
	                          }
                        }
                        
                    }else
                    {
                    	// Without stacking settings, the title doubles as the big content title;
                    	// summaryText stays "", priority stays 0 and no actions are added.
                    	bigContentTitle = title;
                    }
      
                    // The service itself is passed as the context.
                    showNotification(this, group, channel, title, message, user_dict_string, bigContentTitle, summaryText, priority, notificationActions, soundFilename);
                    // The game is signalled only after the notification is posted, and it receives
                    // the raw velsavio payload rather than base_dict.
                    MCNotification.signalReceivedPushNotification(velsavio_object.toString());
                }
            } 
            catch (JSONException e) 
            {                    
                // JSON errors are only printed, and the game is not signalled.
                e.printStackTrace();
            }
        }
    }
}
