/*
 * Runs a content query only when the URI's data category is allowed for the package key, reporting
 * the access first; URIs with no mapped category always pass.
 */
package com.safedk.android.internal.partials;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.safedk.android.utils.Logger;

public class AdjustPimBridge {


    public static Cursor contentResolverQuery(ContentResolver instance, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        Logger.d("AdjustPim|SafeDK: Partial-Pim> Lcom/safedk/android/internal/partials/AdjustPimBridge;->contentResolverQuery(Landroid/content/ContentResolver;Landroid/net/Uri;[Ljava/lang/String;Ljava/lang/String;[Ljava/lang/String;Ljava/lang/String;)Landroid/database/Cursor;");

        if (PimBridge.isPIMEnabled("com.adjust", PimBridge.reportUserDataAccess("com.adjust", uri, "android.content.ContentResolver.query"))) {
            return instance.query(uri, projection, selection, selectionArgs, sortOrder);
        }
        // A denied query returns null instead of a cursor, so callers must already cope with a
        // null result.
        return null;
    }
}
