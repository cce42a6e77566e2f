/*
 * Registers the caller's content observer only when the URI's data category is allowed for the
 * package key; the access is reported first, and URIs whose authority maps to no category always
 * pass.
 */
package com.safedk.android.internal.partials;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.net.Uri;

import com.safedk.android.utils.Logger;

public class AdColonyPimBridge {
	public static void contentResolverRegisterContentObserver(ContentResolver instance, Uri uri, boolean notifyForDescendents, ContentObserver o)
	{
		Logger.d("AdColonyPim|SafeDK: Partial-Pim> Lcom/safedk/android/internal/partials/AdColonyPimBridge;->contentResolverRegisterContentObserver(Landroid/content/ContentResolver;Landroid/net/Uri;ZLandroid/database/ContentObserver;)V");
				
		// When access is denied the registration is skipped silently, so the observer never fires
		// and no error is raised.
		if (PimBridge.isPIMEnabled("com.jirbo.adcolony",PimBridge.reportUserDataAccess("com.jirbo.adcolony", uri, "android.content.ContentResolver.registerContentObserver")))
		{
			instance.registerContentObserver(uri, notifyForDescendents, o);
		}
	}
}
