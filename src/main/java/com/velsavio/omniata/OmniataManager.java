/*
 * Static bridge onto the Omniata SDK. Init stores an activity, Initialize passes it to Omniata
 * with the key and variant, and the other methods forward calls. Tracking methods take their
 * metadata as a JSON string and convert it before forwarding.
 */
package com.velsavio.omniata;

import android.app.Activity;

import com.omniata.android.sdk.Omniata;

import org.json.JSONException;
import org.json.JSONObject;

public class OmniataManager
{
	/**
	 * Shared by every call and stays null until Init runs.
	 */
	private static Activity mActivity = null;
	
	public static void Init(final Activity activity)
	{
		mActivity = activity;
	}
	
	/**
	 * Returns null when the text is not valid JSON, after printing the stack trace, so callers
	 * pass null metadata on to Omniata.
	 */
	protected static JSONObject stringToJSON(String jsonString)
	{
		JSONObject jsn = null; 

		try 
		{
			jsn = new JSONObject(jsonString);              
		} 
		catch (JSONException e) 
		{ 
			e.printStackTrace(); 
		}   

		return jsn;
	}
	
	public static void Initialize(String omniataApiKey, String omniataVariantA, boolean enableDebug)
	{
		// Init must run first, otherwise the null activity field is what Omniata.initialize
		// receives.
		Omniata.initialize(mActivity, omniataApiKey, omniataVariantA, "Velsavio");
		if(enableDebug == true)
		{
			// Called only when enableDebug is true, so without the flag the log level is never set
			// here.
			Omniata.setLogLevel(1);
		}
	}
	
	public static void SetUserId(String uid)
	{
		Omniata.setUserId(uid);
	}
	
	public static void SetApiKey(String key)
	{
		Omniata.setApiKey(key);
	}
	
	public static void TrackPurchaseEvent(double revenue, String currencyCode, String metaParamsAsString)
	{
		Omniata.trackRevenue(revenue, currencyCode, stringToJSON(metaParamsAsString));
	}
	
	public static void TrackLoad()
	{
		Omniata.trackLoad();
	}
	
	public static void TrackLoad(String metaParamsAsString)
	{
		Omniata.trackLoad(stringToJSON(metaParamsAsString));
	}
	
	public static void TrackEvent(String eventName, String metaParamsAsString)
	{
		Omniata.track(eventName, stringToJSON(metaParamsAsString));
	}
	
	public static void EnablePushNotification(String token)
	{
		Omniata.enablePushNotifications(token);
	}
	
	public static void DisablePushNotification()
	{
		Omniata.disablePushNotifications();
	}
}
