/*
 * Gates two LocationManager calls for one package through LocationBridge.isLocationEnabled. When
 * access is denied, getLastKnownLocation yields null and getProviders yields an empty list,
 * matching the platform's own no-fix and no-providers results. Only the location read is reported
 * to monitorLocationAccess; the provider listing is not.
 */
package com.safedk.android.internal.partials;

import android.location.Location;
import android.location.LocationManager;

import com.safedk.android.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class VungleLocationBridge {

    static final String TARGET = "com.vungle";

    public static Location locationManagerGetLastKnownLocation(LocationManager targetInstance, String provider) {
        Logger.d("VungleLocation|SafeDK: Partial-Location> Lcom/safedk/android/internal/partials/VungleLocationBridge;->locationManagerGetLastKnownLocation(Landroid/location/LocationManager;Ljava/lang/String;)Landroid/location/Location;");

        // null is the default, the same value Android returns when a provider has no last known
        // fix, so callers need no extra branch.
        Location location = null;
        if(LocationBridge.isLocationEnabled(TARGET)) {
            // Access is recorded before the read, so it is logged even if getLastKnownLocation
            // throws, for example a SecurityException without location permission.
            LocationBridge.monitorLocationAccess(TARGET, provider, "getLastKnownLocation");
            location = targetInstance.getLastKnownLocation(provider);
        }

        return location;
    }

    public static List<String> locationManagerGetProviders(LocationManager targetInstance, boolean enabledOnly) {
        Logger.d("VungleLocation|SafeDK: Partial-Location> Lcom/safedk/android/internal/partials/VungleLocationBridge;->locationManagerGetProviders(Landroid/location/LocationManager;Z)Ljava/util/List;");

        if(LocationBridge.isLocationEnabled(TARGET)) {
            return targetInstance.getProviders(enabledOnly);
        } else {
            // A new mutable list is created on each denied call, so callers can modify it without
            // affecting later results.
            return new ArrayList<>();
        }
    }
}
