/*
 * Decides on and reports access to user data by category. A content URI's authority is mapped to a
 * Categroy through a fixed table. reportUserDataAccess looks up the category, records a
 * UserDataEvent when one is found and returns it, and the bridges pass that result to
 * isPIMEnabled, which reads the per-package setting. Unknown authorities, a missing instance and
 * any error all resolve to allowed, and reporting failures never reach the caller.
 */
package com.safedk.android.internal.partials;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.safedk.android.SafeDK;
import com.safedk.android.analytics.StatsCollector;
import com.safedk.android.analytics.reporters.CrashReporter;
import com.safedk.android.analytics.events.UserDataEvent;
import com.safedk.android.utils.Logger;
import com.safedk.android.utils.SdksMapping;
import com.safedk.android.utils.DisabledFeatureNotifier;

import java.util.HashMap;
import java.util.Map;

public class PimBridge {
	private static final String LOG_TAG = "SafeDKPim";
	private static final String EMPTY_STRING = "";
	/**
	 * PIM has no authority mapping and no setting; it tags reports made without a URI, and
	 * isPIMEnabled leaves it allowed.
	 */
	enum Categroy
	{
		PIM, Accounts, CallLog, Contacts, Calendar, Browser, SMS,
	}
	
	/**
	 * Keys are URI authorities matched exactly, and several can share a category, e.g. sms, mms
	 * and mms-sms all map to SMS.
	 */
	private static final Map<String,Categroy> categoryByAuthority = new HashMap<String,Categroy>();
	
	static
	{
		categoryByAuthority.put("browser", Categroy.Browser);
		categoryByAuthority.put("com.android.calendar", Categroy.Calendar);
		categoryByAuthority.put("contacts", Categroy.Contacts);
		categoryByAuthority.put("com.android.contacts", Categroy.Contacts);
		categoryByAuthority.put("call_log", Categroy.CallLog);
		categoryByAuthority.put("sms", Categroy.SMS);
		categoryByAuthority.put("mms", Categroy.SMS);
		categoryByAuthority.put("mms-sms", Categroy.SMS);

	}
	
	public static boolean isPIMEnabled(String sdkPackage, Categroy category)
	{
		boolean enabled = true;
		// A null category means the URI is not mapped user data, so access is allowed without
		// reading any settings.
		if (category == null)
		{
			return enabled;
		}
		try
		{
			if (SafeDK.getInstance() != null)
			{
				SafeDK.getInstance().getSdkSettings(sdkPackage);
				// A category with no case here, such as PIM, keeps the default of true.
				switch (category)
				{
					case Accounts:
						enabled = SafeDK.getInstance().getSdkSettings(sdkPackage).isAccountsEnabled();
						break;
					case CallLog:
						enabled = SafeDK.getInstance().getSdkSettings(sdkPackage).isCallLogEnabled();
						break;
					case Contacts:
						enabled = SafeDK.getInstance().getSdkSettings(sdkPackage).isContactsEnabled();
						break;
					case Calendar:
						enabled = SafeDK.getInstance().getSdkSettings(sdkPackage).isCalendarEnabled();
						break;
					case Browser:
						enabled = SafeDK.getInstance().getSdkSettings(sdkPackage).isBrowserEnabled();
						break;
					case SMS:
						enabled = SafeDK.getInstance().getSdkSettings(sdkPackage).isSmsEnabled();
						break;
				}
			}
			
			Logger.d(SdksMapping.getSdkNameByPackage(sdkPackage)+category, category+" enabled = "+enabled);
			// enabled can be false only when the instance was non-null above, so this second
			// getInstance call is reached only then; the notice is posted to the main looper.
			if (!enabled && SafeDK.getInstance().shouldNotifyDisabledAccess())
			{
				(new Handler(Looper.getMainLooper())).post(new DisabledFeatureNotifier(sdkPackage, category.toString()));
			}
			return enabled;
		}
		catch (Throwable th)
		{
			Logger.e("SafeDKPim", "Failed to retrieve pim toggle", th);
			new CrashReporter().reportException(th);
		}
		
		// Any failure while reading settings allows access rather than blocking it.
		return true;
	}

	public static Categroy getCategoryForUserDataUri(Uri uri) {

		Categroy category = null;
		if (null != uri)
		{

			try
			{
				String authority = uri.getAuthority();
				category = getCategoryForUserDataAuthority(authority);

			}
			catch (Throwable th)
			{
				Logger.e("SafeDKPim", "caught exception", th);
				new CrashReporter().reportException(th);
			}
		}
		
		return category;
	}
	
	public static Categroy getCategoryForUserDataAuthority(String authority)
	{

		Logger.d("SafeDKPim", "Checking user data for authority "+authority);
		
		return categoryByAuthority.get(authority);
	}
	
	public static Categroy reportUserDataAccess (String sdkPackage, String authority, String method)
	{
		
		Categroy category = null;
		try
		{
			category = getCategoryForUserDataAuthority(authority );
			if (category != null)
			{
				sendReport(sdkPackage, authority, method, category);
			}
		}
		catch (Throwable th)
		{
			Logger.e("SafeDKPim", "Caught exception", th);
			new CrashReporter().reportException(th);
			// On failure null is returned, which isPIMEnabled treats as allowed.
			category = null;
		}
		
		return category;
	}
	
	public static Categroy reportUserDataAccess (String sdkPackage, Uri uri, String method)
	{
		
		Categroy category = null;
		try
		{
			category = getCategoryForUserDataUri(uri);
			if (category != null)
			{
				sendReport(sdkPackage, uri.toString(), method, category);
			}
		}
		catch (Throwable th)
		{
			Logger.e("SafeDKPim", "Caught exception", th);
			new CrashReporter().reportException(th);
			category = null;
		}
		
		return category;
	}

	public static void reportUserDataAccess (String sdkPackage, String method)
	{
		// Calls made without a URI are tagged PIM and carry an empty authority.
		sendReport(sdkPackage, EMPTY_STRING, method, Categroy.PIM);
	}
	
	public static void sendReport(String sdkPackage, String authority, String method, Categroy category)
	{
		try
		{
			Logger.d(SdksMapping.getSdkNameByPackage(sdkPackage)+category, "Sending user data event for "+sdkPackage);
			// The event takes package, method and then authority, an order that differs from this
			// method's parameters; failures are logged and reported, never thrown.
			StatsCollector.getInstance().addEvent(new UserDataEvent(sdkPackage, method, authority));
		}
		catch (Throwable th)
		{
			Logger.e("SafeDKPim", "Caught exception", th);
			new CrashReporter().reportException(th);
		}
	}
	

}
