/*
 * Wraps LocationManager and location-listener calls for one package key behind the location toggle
 * in LocationBridge. Denied calls never throw: they return an empty list, null or false, or skip
 * registering for updates. Only getLastKnownLocation and delivered locations are passed to
 * monitorLocationAccess; the provider queries and the update request are gated but not recorded.
 */
package com.safedk.android.internal.partials;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Looper;

import com.safedk.android.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class MoatAnalyticsLocationBridge {
	public static List<String> locationManagerGetAllProviders(LocationManager instance)
	{
		Logger.d("MoatAnalyticsLocation|SafeDK: Partial-Location> Lcom/safedk/android/internal/partials/MoatAnalyticsLocationBridge;->locationManagerGetAllProviders(Landroid/location/LocationManager;)Ljava/util/List;");
				
		if (LocationBridge.isLocationEnabled("com.moat.analytics"))
			return instance.getAllProviders();
		else
			return new ArrayList<String>();
	}
	
	public static Location locationManagerGetLastKnownLocation(LocationManager instance, String provider)
	{
		
		Logger.d("MoatAnalyticsLocation|SafeDK: Partial-Location> Lcom/safedk/android/internal/partials/MoatAnalyticsLocationBridge;->locationManagerGetLastKnownLocation(Landroid/location/LocationManager;Ljava/lang/String;)Landroid/location/Location;");
				
		Location loc = null;
		if (LocationBridge.isLocationEnabled("com.moat.analytics"))
		{
			// Recorded before the read and only when allowed; a denied call returns null, as if
			// there were no known fix.
			LocationBridge.monitorLocationAccess("com.moat.analytics", provider, "getLastKnownLocation");
			loc = instance.getLastKnownLocation(provider);
		}
		
		return loc;
	}
	
	public static LocationProvider locationManagerGetProvider(LocationManager instance, String provider)
	{
		Logger.d("MoatAnalyticsLocation|SafeDK: Partial-Location> Lcom/safedk/android/internal/partials/MoatAnalyticsLocationBridge;->locationManagerGetProvider(Landroid/location/LocationManager;Ljava/lang/String;)Landroid/location/LocationProvider;");
		LocationProvider prov = null;
		
		if (LocationBridge.isLocationEnabled("com.moat.analytics"))
		{
			// A denied call returns null, which is also what getProvider gives for a provider name
			// that does not exist.
			prov = instance.getProvider(provider);
		}
		
		return prov;
	}
	
	public static boolean locationManagerIsProviderEnabled(LocationManager instance, String provider)
	{
		Logger.d("MoatAnalyticsLocation|SafeDK: Partial-Location> Lcom/safedk/android/internal/partials/MoatAnalyticsLocationBridge;->locationManagerIsProviderEnabled(Landroid/location/LocationManager;Ljava/lang/String;)Z");
		// Starts false so a denied call reports the provider as disabled.
		boolean result = false;
		if (LocationBridge.isLocationEnabled("com.moat.analytics"))
		{
			result = instance.isProviderEnabled(provider);
		}
		return result;
	}
	
	/**
	 * Only records a delivered location under its provider; nothing here is gated, and a null
	 * location is ignored with no record.
	 */
	public static void locationListenerOnLocationChanged(Location location)
	{
		Logger.d("MoatAnalyticsLocation|SafeDK: Partial-Location> Lcom/safedk/android/internal/partials/MoatAnalyticsLocationBridge;->locationListenerOnLocationChanged(Landroid/location/Location;)V");

		if (location != null) 
		{
			Logger.d("SafeDKLocation", "onLocationChanged (regular): " + location.getProvider());
			LocationBridge.monitorLocationAccess("com.moat.analytics", location.getProvider(), "onLocationChanged");
		}
	}
	
	public static void locationManagerRequestLocationUpdates(LocationManager instance, String provider, long minTime, float minDistance, LocationListener listener, Looper looper)
	{
		Logger.d("MoatAnalyticsLocation|SafeDK: Partial-Location> Lcom/safedk/android/internal/partials/MoatAnalyticsLocationBridge;->locationManagerRequestLocationUpdates(Landroid/location/LocationManager;Ljava/lang/String;JFLandroid/location/LocationListener;Landroid/os/Looper;)V");
				
		if (LocationBridge.isLocationEnabled("com.moat.analytics"))
		{
			// When denied the listener is never registered, so it receives no updates and no error
			// is raised; minTime, minDistance and the looper are passed through unchanged.
			instance.requestLocationUpdates(provider, minTime, minDistance, listener, looper);
		}
	}
}
