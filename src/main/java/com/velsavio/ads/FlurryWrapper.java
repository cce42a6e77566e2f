/*
 * Starts Flurry analytics sessions, queuing FlurryAgent.init and onStartSession as tasks on the
 * Android UI thread.
 */
package com.velsavio.ads;

import com.flurry.android.FlurryAgent;
import com.velsavio.framework.Velsavio;
import com.velsavio.framework.ThreadingContext;

public class FlurryWrapper {

	/**
	 * Set inside the queued task once FlurryAgent.init succeeds; the inner check stops later
	 * queued tasks from initializing again, and a RuntimeException leaves it false so the next
	 * call retries.
	 */
	private static boolean initialized = false;

	public static synchronized void init(final String apiKey) {
		if (!initialized) {
			Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
				@Override
				public void run() {
					if (!initialized) {
						try {
							FlurryAgent.init(Velsavio.getActivity(), apiKey);
							initialized = true;
						} catch (RuntimeException e) {
							e.printStackTrace();
						}
					}
				}
			});
		}
	}

	public static void onStartSession(final String apiKey) {
		init(apiKey);

		Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
			@Override
			public void run() {
				FlurryAgent.onStartSession(Velsavio.getActivity());
			}
		});
	}
}
