/*
 * Starts the activity unless camera access is off for the package key and the intent is a camera
 * action; a blocked start is dropped silently with no exception.
 */
package com.safedk.android.internal.partials;

import android.content.Context;
import android.content.Intent;

import com.safedk.android.utils.Logger;

public class DralatecCameraBridge {
	public static void activityStartActivity(Context instance, Intent intent)
	{
		Logger.d("DralatecCamera|SafeDK: Partial-Camera> Lcom/safedk/android/internal/partials/DralatecCameraBridge;->activityStartActivity(Landroid/content/Context;Landroid/content/Intent;)V");
				
		if (CameraBridge.isCameraEnabled("com.dralatec") || !CameraBridge.isIntentCameraAction(intent))
		{
			instance.startActivity(intent);
		}
	}
}
