/*
 * Declares the native entry points that ChartboostDelegateProxy calls after its Java delegates,
 * mirroring the Chartboost callbacks by name. Errors arrive as strings rather than SDK objects, so
 * native code sees only their text. These static native methods are bound through JNI, and calling
 * one before a library defining it is loaded throws UnsatisfiedLinkError.
 */
package com.velsavio.ads;

import android.app.Activity;

class NativeChartboostDelegate {
	public static native void didCacheInterstitial(String location);
	public static native void didFailToLoadInterstitial(String location, String error);
	public static native void didDismissInterstitial(String location);
	public static native void didCloseInterstitial(String location);
	public static native void didClickInterstitial(String location);
	public static native void didDisplayInterstitial(String location);

	/**
	 * Its answer is returned to the SDK whenever no Java delegate has vetoed, and a true answer is
	 * followed by willRequestInterstitial.
	 */
	public static native boolean shouldRequestInterstitial(String location);
	public static native void willRequestInterstitial(String location);

	public static native boolean shouldDisplayInterstitial(String location);
	public static native void willDisplayInterstitial(String location);

	public static native void didCacheMoreApps(String location);
	public static native void didFailToLoadMoreApps(String location, String error);
	public static native void didDismissMoreApps(String location);
	public static native void didCloseMoreApps(String location);
	public static native void didClickMoreApps(String location);
	public static native void didDisplayMoreApps(String location);
	
	public static native boolean shouldRequestMoreApps(String location);
	public static native void willRequestMoreApps(String location);

	public static native boolean shouldDisplayMoreApps(String location);
	public static native void willDisplayMoreApps(String location);

	public static native void didFailToRecordClick(String uri, String error);

    /**
     * Receives the Activity itself, unlike every other entry point here.
     */
    public static native void didPauseClickForConfirmation(Activity activity);

	public static native boolean shouldDisplayRewardedVideo(String location);
	public static native void willDisplayRewardedVideo(String location);

	public static native void didCacheRewardedVideo(String location);
	public static native void didFailToLoadRewardedVideo(String location, String error);
	public static native void didDismissRewardedVideo(String location);
	public static native void didCloseRewardedVideo(String location);
	public static native void didClickRewardedVideo(String location);
	/**
	 * The reward is the SDK's amount, passed on unchanged.
	 */
	public static native void didCompleteRewardedVideo(String location, int reward);
	public static native void didDisplayRewardedVideo(String location);

	/**
	 * Called with no preceding should-check, so native code cannot refuse it.
	 */
	public static native void willDisplayVideo(String location);
	
	public static native void didCacheInPlay(String location);
	public static native void didFailToLoadInPlay(String location, String error);
}
