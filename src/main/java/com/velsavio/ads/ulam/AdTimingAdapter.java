/*
 * Bridges AdTiming interstitial and rewarded video ads to native callbacks, reporting every event
 * under the identifier given at construction. SDK start, ad creation and loading, and showing all
 * run as tasks queued to the Android UI thread, so the public methods return before that work is
 * done. Each format keeps an ad object, a listener created once and a loaded flag. The listener
 * sets the flag when the ad is ready and destroys and clears the ad when it fails or closes, which
 * lets the next load create a fresh ad.
 */
package com.velsavio.ads.ulam;

import android.util.Log;

import com.aiming.mdt.AdtAds;
import com.aiming.mdt.Callback;
import com.aiming.mdt.interstitial.InterstitialAd;
import com.aiming.mdt.interstitial.InterstitialAdListener;
import com.aiming.mdt.video.VideoAd;
import com.aiming.mdt.video.VideoAdListener;
import com.velsavio.framework.Velsavio;
import com.velsavio.framework.ThreadingContext;

public class AdTimingAdapter {

    /**
     * Static, so it is shared by all adapters; it is set only from the SDK's success callback.
     */
    private static boolean s_initialized = false;

    private InterstitialAd interstitial = null;
    private VideoAd rewardedVideo = null;
    private String nativeIdentifier;
    private AdTimingInterstitialListener interstitialListener = null;
    private AdTimingRewardedVideoListener rewardedVideoListener = null;
    private boolean interstitialLoaded = false;
    private boolean rewardedVideoLoaded = false;

    // Events
    private static native void onInterstitialDidLoad(String placementId);
    private static native void onInterstitialDidFailToLoadWithError(String placementId, String errorMessage);
    private static native void onInterstitialDidFailToShowWithError(String placementId, String errorMessage);
    private static native void onInterstitialDidOpen(String placementId);
    private static native void onInterstitialDidClose(String placementId);
    private static native void onInterstitialDidClick(String placementId);

    private static native void onRewardedVideoDidLoad(String placementId);
    private static native void onRewardedVideoDidFailToLoadWithError(String placementId, String errorMessage);
    private static native void onRewardedVideoDidFailToShowWithError(String placementId, String errorMessage);
    private static native void onRewardedVideoDidOpen(String placementId);
    private static native void onRewardedVideoDidClose(String placementId);
    private static native void onRewardedVideoDidClick(String placementId);
    private static native void onRewardedVideoDidReward(String placementId, String rewardName, int rewardAmount);

    // Not implemented for AdTiming
    public static void setUserConsentGDPR(boolean userConsent) {}

    public AdTimingAdapter(final String id) {
        this.nativeIdentifier = id;
    }

    /**
     * Returns true once the task is queued; a failed start shows up only in the log. Until
     * onSuccess has run, each call queues another init.
     */
    public synchronized boolean initializeSDK(final String appKey) {
        // Already initialized?
        if (s_initialized)
            return true;

        Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
            @Override
            public void run() {
                {
                    AdtAds.init(
                        Velsavio.getActivity(),
                        appKey,
                        new Callback() {
                            @Override
                            public void onSuccess() {
                                s_initialized = true;
                            }
                            @Override
                            public void onError(String msg) {
                                Log.e("MCAds - AdTiming", "Failed to initialize AdTiming SDK with Error: " + msg);
                            }
                        }
                    );
                }
            }

        });
        return true;
    }

    public boolean loadInterstitial(String placementId) {
        Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
            @Override
            public void run() {
                if (AdTimingAdapter.this.interstitialListener == null)
                    AdTimingAdapter.this.interstitialListener = new AdTimingInterstitialListener();
                // A new ad is created and loaded only when none is held. While one is loading or
                // loaded, further calls do nothing, and placementId is used only when the ad is
                // created.
                if (AdTimingAdapter.this.interstitial == null) {
                    AdTimingAdapter.this.interstitial = new InterstitialAd(
                        Velsavio.getActivity(),
                        placementId,
                        AdTimingAdapter.this.interstitialListener
                    );
                    AdTimingAdapter.this.interstitial.loadAd();
                }
            }

        });

        return true;
    }

    public boolean loadRewardedVideo(String placementId) {
        Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
            @Override
            public void run() {
                if (AdTimingAdapter.this.rewardedVideoListener == null)
                    AdTimingAdapter.this.rewardedVideoListener = new AdTimingRewardedVideoListener();
                if (AdTimingAdapter.this.rewardedVideo == null) {
                    AdTimingAdapter.this.rewardedVideo = new VideoAd(
                        Velsavio.getActivity(),
                        placementId,
                        AdTimingAdapter.this.rewardedVideoListener
                    );
                    AdTimingAdapter.this.rewardedVideo.loadAd();
                }
            }

        });

        return true;
    }

    public boolean showInterstitial(String placementId) {
        // Both the ad object and its ready flag are needed, because the object exists from the
        // moment loading starts.
        if (this.interstitial != null && this.interstitialLoaded) {
            Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
                @Override
                public void run() {
                    // The open event is sent to native code right after showAd from this task, not
                    // from an SDK callback.
                    AdTimingAdapter.this.interstitial.showAd();
                    AdTimingAdapter.onInterstitialDidOpen(AdTimingAdapter.this.nativeIdentifier);
                }
            });
            return true;
        } else {
            Log.e("MCAds - AdTiming", "Trying to show an AdTiming Interstitial that is not ready!");
            return false;
        }
    }

    public boolean showRewardedVideo(String placementId) {
        if (this.rewardedVideo != null && this.rewardedVideoLoaded) {
            Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
                @Override
                public void run() {
                    AdTimingAdapter.this.rewardedVideo.showAd();
                    AdTimingAdapter.onRewardedVideoDidOpen(AdTimingAdapter.this.nativeIdentifier);
                }
            });
            return true;
        } else {
            Log.e("MCAds - AdTiming", "Trying to show an AdTiming Rewarded Video that is not ready!");
            return false;
        }
    }

    private class AdTimingInterstitialListener implements InterstitialAdListener {
        @Override
        public void onAdReady() {
            // Sets the flag that showInterstitial checks, then tells native code the ad loaded.
            AdTimingAdapter.this.interstitialLoaded = true;
            onInterstitialDidLoad(AdTimingAdapter.this.nativeIdentifier);
        }

        @Override
        public void onAdClicked() {
            onInterstitialDidClick(AdTimingAdapter.this.nativeIdentifier);
        }

        @Override
        public void onAdFailed(String msg) {
            // Failure and close both destroy and null the ad, so the next loadInterstitial builds
            // a new one.
            onInterstitialDidFailToLoadWithError(AdTimingAdapter.this.nativeIdentifier, msg);
            AdTimingAdapter.this.interstitialLoaded = false;
            AdTimingAdapter.this.interstitial.destroy();
            AdTimingAdapter.this.interstitial = null;
        }

        @Override
        public void onAdClosed() {
            onInterstitialDidClose(AdTimingAdapter.this.nativeIdentifier);
            AdTimingAdapter.this.interstitialLoaded = false;
            AdTimingAdapter.this.interstitial.destroy();
            AdTimingAdapter.this.interstitial = null;
        }
    }

    private class AdTimingRewardedVideoListener implements VideoAdListener {
        @Override
        public void onAdReady() {
            AdTimingAdapter.this.rewardedVideoLoaded = true;
            onRewardedVideoDidLoad(AdTimingAdapter.this.nativeIdentifier);
        }

        @Override
        public void onAdClicked() {
            onRewardedVideoDidClick(AdTimingAdapter.this.nativeIdentifier);
        }

        @Override
        public void onAdFailed(String code) {
            onRewardedVideoDidFailToLoadWithError(AdTimingAdapter.this.nativeIdentifier, code);
            AdTimingAdapter.this.rewardedVideoLoaded = false;
            AdTimingAdapter.this.rewardedVideo.destroy();
            AdTimingAdapter.this.rewardedVideo = null;
        }

        /**
         * isCompleteView is not passed on, and a close clears the ad the same way a failure does.
         */
        @Override
        public void onAdClosed(boolean isCompleteView) {
            onRewardedVideoDidClose(AdTimingAdapter.this.nativeIdentifier);
            AdTimingAdapter.this.rewardedVideoLoaded = false;
            AdTimingAdapter.this.rewardedVideo.destroy();
            AdTimingAdapter.this.rewardedVideo = null;
        }

        /**
         * The SDK callback carries no reward details, so an empty name and a zero amount are
         * reported.
         */
        @Override
        public void onAdRewarded() {
            onRewardedVideoDidReward(
                AdTimingAdapter.this.nativeIdentifier,
                "",
                0
            );
        }
    }
}
