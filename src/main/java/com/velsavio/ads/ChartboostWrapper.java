package com.velsavio.ads;

import android.app.Activity;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.velsavio.framework.Velsavio;
import com.velsavio.framework.VelsavioAndroidActivity;
import com.velsavio.framework.ThreadingContext;

public class ChartboostWrapper {
	private static ChartboostDelegateProxy delegateProxy = new ChartboostDelegateProxy();
	private static boolean initialized = false;

	public static void init(final String appId, final String appSignature) {
		if (!initialized) {
			initialized = true;

			Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
				@Override
				public void run() {
					Activity activity = Velsavio.getActivity();

					Chartboost.startWithAppId(activity, appId, appSignature);
					Chartboost.setDelegate(delegateProxy);
					Chartboost.onCreate(activity);

					setAutoCacheAds(false);
					setShouldRequestInterstitialsInFirstSession(true);

					ChartboostActivityListener activityListener = new ChartboostActivityListener();
					Velsavio.addListener(activityListener);
					activityListener.onStart();
					activityListener.onResume();

					if (activity instanceof VelsavioAndroidActivity) {
						ChartboostInputHandler inputHandler = new ChartboostInputHandler();
						((VelsavioAndroidActivity) activity).addInputHandler(inputHandler, 100);
					}
				}
			});
		}
	}

	public static void startWithAppId(Activity activity, String appId, String appSignature) {
		init(appId, appSignature); // Just call init
	}

	public static void setDelegate(final ChartboostDelegate delegate) {
		delegateProxy.addDelegate(delegate);
	}

	public static void setAutoCacheAds(final boolean value) {
		Chartboost.setAutoCacheAds(value);
	}
	
	public static void setShouldRequestInterstitialsInFirstSession(final boolean value) {
		Chartboost.setShouldRequestInterstitialsInFirstSession(value);
	}

	public static void setShouldDisplayLoadingViewForMoreApps(final boolean value) {
		Chartboost.setShouldDisplayLoadingViewForMoreApps(value);
	}

	public static void showInterstitial(final String location) {		
		Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
			@Override
			public void run() {
				Chartboost.showInterstitial(location);
			}
		});
	}
	
	public static void cacheInterstitial(final String location) {		
		Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
			@Override
			public void run() {
				Chartboost.cacheInterstitial(location);
			}
		});
	}

	public static void onCreate(Activity activity) {
		// No need for this because Chartboost.onCreate is called during init.
	}
	
	public static void onDestroy(Activity activity) {
		// No need for this because Chartboost.onDestroy is called by the activity listener.
	}

	public static void onStart(Activity activity) {
		// No need for this because Chartboost.onStart is called by the activity listener.
	}

	public static void onStop(Activity activity) {
		// No need for this because Chartboost.onStop is called by the activity listener.
	}

	public static void onResume(Activity activity) {
		// No need for this because Chartboost.onResume is called by the activity listener.
	}
	
	public static void onPause(Activity activity) {
		// No need for this because Chartboost.onPause is called by the activity listener.
	}
}
