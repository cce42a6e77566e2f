/*
 * Reports content-observer registration by one library package to PimBridge, then registers the
 * observer only if PimBridge.isPIMEnabled approves the returned data. A refusal is silent: nothing
 * is registered, no exception is thrown, and the caller never receives change callbacks.
 */
package com.safedk.android.internal.partials;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.net.Uri;

import com.safedk.android.utils.Logger;

public class UnityCorePimBridge {

    private static final String LIBRARY_PACKAGE_NAME = "com.unity3d.services.core";

    public static void contentResolverRegisterContentObserver(ContentResolver targetInstance, Uri uri, boolean notifyForDescendents, ContentObserver observer) {
        Logger.d("UnityCorePim|SafeDK: Partial-Pim> Lcom/safedk/android/internal/partials/UnityCorePimBridge;->contentResolverRegisterContentObserver(Landroid/content/ContentResolver;Landroid/net/Uri;ZLandroid/database/ContentObserver;)V");
        // The report runs before the decision, and its return value is what isPIMEnabled
        // evaluates.
        String resultData = PimBridge.reportUserDataAccess(LIBRARY_PACKAGE_NAME, uri, "android.content.ContentResolver.registerContentObserver");
        boolean shouldRegister = PimBridge.isPIMEnabled(LIBRARY_PACKAGE_NAME, resultData);
        if(shouldRegister) {
            targetInstance.registerContentObserver(uri, notifyForDescendents, observer);
        }
    }
}
