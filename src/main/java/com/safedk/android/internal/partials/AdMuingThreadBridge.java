/*
 * Sends a thread report for the package key before starting the given thread, so the report goes
 * out even if start then fails.
 */
package com.safedk.android.internal.partials;

import com.safedk.android.utils.Logger;

public class AdMuingThreadBridge {
	public static void threadStart(Thread instance)
	{
		Logger.d("AdMuingThread|SafeDK: Partial-Thread> Lcom/safedk/android/internal/partials/AdMuingThreadBridge;->threadStart(Ljava/lang/Thread;)V");
				
		ThreadBridge.sendThreadReport("com.admuing");
		instance.start();		
	}
}
