/*
 * Starts Fabric crash reporting for both Java and native crashes on the framework's current
 * activity, and does nothing when no activity exists.
 */
package com.velsavio.crashlytics;

import android.app.Activity;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.ndk.CrashlyticsNdk;
import com.velsavio.framework.Velsavio;

import io.fabric.sdk.android.Fabric;

public class MCCrashlytics
{
	public static void enableCrashReporting()
	{
		final Activity activity = Velsavio.getActivity();

		if (activity != null)
		{
			Fabric.with(activity, new Crashlytics(), new CrashlyticsNdk());
		}
	}
}
