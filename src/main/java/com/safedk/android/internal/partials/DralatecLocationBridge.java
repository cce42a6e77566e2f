/*
 * Gates two LocationManager reads behind the location toggle for one package key; when access is
 * off the provider list comes back empty and the last known location comes back null, and no
 * exception is raised.
 */
package com.safedk.android.internal.partials;

import android.location.Location;
import android.location.LocationManager;

import com.safedk.android.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class DralatecLocationBridge {
	
	public static List<String> locationManagerGetAllProviders(LocationManager instance)
	{
		Logger.d("DralatecLocation|SafeDK: Partial-Location> Lcom/safedk/android/internal/partials/DralatecLocationBridge;->locationManagerGetAllProviders(Landroid/location/LocationManager;)Ljava/util/List;");
				
		if (LocationBridge.isLocationEnabled("com.dralatec"))
			return instance.getAllProviders();
		else
			return new ArrayList<String>();
	}
	
	public static Location locationManagerGetLastKnownLocation(LocationManager instance, String provider)
	{
		
		Logger.d("DralatecLocation|SafeDK: Partial-Location> Lcom/safedk/android/internal/partials/DralatecLocationBridge;->locationManagerGetLastKnownLocation(Landroid/location/LocationManager;Ljava/lang/String;)Landroid/location/Location;");
				
		Location loc = null;
		if (LocationBridge.isLocationEnabled("com.dralatec"))
		{
			// The access is recorded before the read and only when allowed; a denied call returns
			// null, the same as having no known location.
			LocationBridge.monitorLocationAccess("com.dralatec", provider, "getLastKnownLocation");
			loc = instance.getLastKnownLocation(provider);
		}
		
		return loc;
	}
}
