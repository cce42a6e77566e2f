/*
 * Bridges Google AdMob to native code for one interstitial and one rewarded video per adapter, and
 * forwards activity pause and resume to the rewarded video. Initialization queues MobileAds setup
 * on the UI thread and registers the adapter as an activity listener. Load calls build ads on the
 * UI thread with a network extras bundle whose "npa" value follows the static GDPR consent flag.
 * Listener callbacks set the loaded flags that show calls check and forward each event to a static
 * native method tagged with nativeIdentifier. Closing or failing clears the ad so the next load
 * makes a new one.
 */
package com.velsavio.ads.ulam;

import android.os.Bundle;
import android.util.Log;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.velsavio.framework.AbstractActivityListener;
import com.velsavio.framework.Velsavio;
import com.velsavio.framework.ThreadingContext;

public class GoogleAdMobAdapter extends AbstractActivityListener {
    private static final String LOGGING_TAG = "MCAds - Google Adapter";

    /**
     * Static, so MobileAds setup and listener registration happen once per process across all
     * adapters.
     */
    private static boolean s_initialized = false;

    private InterstitialAd interstitial = null;
    private RewardedVideoAd rewardedVideo = null;
    private String nativeIdentifier;
    /**
     * Set only by the interstitial listener on load and cleared on failure or close;
     * showInterstitial needs it together with a non-null ad.
     */
    private boolean isInterstitialLoaded = false;
    private boolean isRewardedVideoLoaded = false;
    private GoogleAdMobInterstitialListener interstitialListener = null;
    private GoogleAdMobRewardedVideoListener rewardedVideoListener = null;
    /**
     * False at start and after every pause, so the first resume after either is forwarded.
     */
    private boolean ignoreNextResume = false;

    /**
     * Static and read when each load runs on the UI thread, so a consent change affects only
     * requests built afterwards.
     */
    private static boolean s_userGDPRConsent;

    public GoogleAdMobAdapter(String nativeIdentifier) {
        this.nativeIdentifier = nativeIdentifier;
    }

    @Override
    public void onResume() {
        // Only the first resume after a pause is forwarded to the rewarded video
        if (ignoreNextResume) {
            return;
        } else {
            // The flag is set before forwarding, so repeated resumes without a pause in between
            // return at the check above.
            ignoreNextResume = true;
        }

        if (rewardedVideo != null) {
            rewardedVideo.resume(Velsavio.getActivity());
        }
    }

    @Override
    public void onPause() {
        ignoreNextResume = false;
        if (rewardedVideo != null) {
            rewardedVideo.pause(Velsavio.getActivity());
        }
    }

    /**
     * The appId is captured for the queued UI-thread setup; adding the listener is what lets
     * onPause and onResume reach the rewarded video.
     */
    public synchronized boolean initializeSDK(final String appId) {
        if (s_initialized) {
            return true;
        }

        s_initialized = true;

        Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
            @Override
            public void run() {
                MobileAds.initialize(Velsavio.getActivity(), appId);
            }
        });

        Velsavio.addListener(this);

        return true;
    }

    public boolean loadInterstitial(final String placementId) {
        // The listener is created on the calling thread, before the queued runnable reads the
        // field.
        if (this.interstitialListener == null) {
            this.interstitialListener = new GoogleAdMobInterstitialListener();
        }

        // The null check runs on the calling thread, while the ad is assigned only when the queued
        // runnable runs on the UI thread.
        if (this.interstitial == null) {
            Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
                @Override
                public void run() {
                    interstitial = new InterstitialAd(Velsavio.getActivity());
                    interstitial.setAdUnitId(placementId);
                    interstitial.setAdListener(interstitialListener);

                    Bundle extras = new Bundle();

                    // With consent, "npa" is "0"; without it, "1", which asks AdMob for
                    // non-personalized ads.
                    if (s_userGDPRConsent) {
                        extras.putString("npa", "0");
                    } else {
                        extras.putString("npa", "1");
                    }

                    AdRequest adRequest = new AdRequest.Builder()
                            .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                            .build();
                    interstitial.loadAd(adRequest);
                }
            });
        }

        return true;
    }

    /**
     * The ad and its user id are set up only while no rewarded video exists; otherwise the call
     * does nothing and still returns true.
     */
    public boolean loadRewardedVideo(final String placementId, final String userId) {
        if (this.rewardedVideo == null) {
            Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
                @Override
                public void run() {
                    if (GoogleAdMobAdapter.this.rewardedVideoListener == null) {
                        GoogleAdMobAdapter.this.rewardedVideoListener = new GoogleAdMobRewardedVideoListener();
                    }

                    // The SDK hands out a per-activity instance that is reassigned here and
                    // destroyed in the close and failure callbacks.
                    rewardedVideo = MobileAds.getRewardedVideoAdInstance(Velsavio.getActivity());
                    rewardedVideo.setRewardedVideoAdListener(rewardedVideoListener);
                    rewardedVideo.setUserId(userId);

                    Bundle extras = new Bundle();

                    if (s_userGDPRConsent) {
                        extras.putString("npa", "0");
                    } else {
                        extras.putString("npa", "1");
                    }

                    AdRequest adRequest = new AdRequest.Builder()
                            .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                            .build();
                    rewardedVideo.loadAd(placementId, adRequest);
                }
            });
        }

        return true;
    }

    public boolean showInterstitial() {
        // isInterstitialLoaded becomes true only after the SDK's load callback, so a show right
        // after loadInterstitial returns false.
        if (interstitial != null && isInterstitialLoaded) {
            Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
                @Override
                public void run() {
                    interstitial.show();
                }
            });

            return true;
        } else {
            Log.e(GoogleAdMobAdapter.LOGGING_TAG, "Trying to show a Google AdMob Interstitial that is not ready!");
            return false;
        }
    }

    public boolean showRewardedVideo(String userId, String reward) {
        // Readiness is checked here; only the show itself is queued on the UI thread.
        if (rewardedVideo != null && isRewardedVideoLoaded) {
            Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
                @Override
                public void run() {
                    rewardedVideo.show();
                }
            });
            return true;
        } else {
            Log.e(GoogleAdMobAdapter.LOGGING_TAG, "Trying to show a Google AdMob Rewarded Video that is not ready!");
            return false;
        }
    }

    //Native methods
    private static native void onInterstitialDidLoad(String sessionIdentifier);
    private static native void onInterstitialDidFailToLoadWithError(String sessionIdentifier, String error);
    private static native void onInterstitialDidOpen(String sessionIdentifier);
    private static native void onInterstitialDidClick(String sessionIdentifier);
    private static native void onInterstitialDidClose(String sessionIdentifier);

    private static native void onRewardedVideoDidLoad(String sessionIdentifier);
    private static native void onRewardedVideoDidFailToLoadWithError(String sessionIdentifier, String error);
    private static native void onRewardedVideoDidOpen(String sessionIdentifier);
    private static native void onRewardedVideoDidClick(String sessionIdentifier);
    private static native void onRewardedVideoDidReward(String sessionIdentifier, String rewardName, int rewardQuantity);
    private static native void onRewardedVideoDidClose(String sessionIdentifier);

    /**
     * Affects only ads loaded after the call, since the value is read when each request is built.
     */
    public static void setUserConsentGDPR(boolean consent) {
        GoogleAdMobAdapter.s_userGDPRConsent = consent;
    }

    /**
     * Forwards interstitial events to native code and keeps the loaded flag and ad field in step
     * with the SDK.
     */
    private class GoogleAdMobInterstitialListener extends AdListener {

        @Override
        public void onAdLoaded() {
            GoogleAdMobAdapter.this.isInterstitialLoaded = true;
            GoogleAdMobAdapter.onInterstitialDidLoad(GoogleAdMobAdapter.this.nativeIdentifier);
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            // Clearing the ad lets the next loadInterstitial build a new one; the error text ends
            // with the numeric code, for example "...error:3".
            GoogleAdMobAdapter.this.interstitial = null;
            GoogleAdMobAdapter.this.isInterstitialLoaded = false;
            GoogleAdMobAdapter.onInterstitialDidFailToLoadWithError(GoogleAdMobAdapter.this.nativeIdentifier
                    , "Google AdMob Interstitial failed to load with error:" + errorCode);
        }

        @Override
        public void onAdOpened() {
            GoogleAdMobAdapter.onInterstitialDidOpen(GoogleAdMobAdapter.this.nativeIdentifier);
        }

        /**
         * Leaving the application is reported to native code as a click.
         */
        @Override
        public void onAdLeftApplication() {
            GoogleAdMobAdapter.onInterstitialDidClick(GoogleAdMobAdapter.this.nativeIdentifier);
        }

        @Override
        public void onAdClosed() {
            // Clearing the ad and flag before the native close means a load started from that
            // callback builds a new interstitial.
            GoogleAdMobAdapter.this.interstitial = null;
            GoogleAdMobAdapter.this.isInterstitialLoaded = false;
            GoogleAdMobAdapter.onInterstitialDidClose(GoogleAdMobAdapter.this.nativeIdentifier);
        }
    }

    /**
     * Forwards rewarded video events to native code and resets the shared state when a video ends
     * or fails.
     */
    private class GoogleAdMobRewardedVideoListener implements RewardedVideoAdListener {

        @Override
        public void onRewardedVideoAdOpened() {
            GoogleAdMobAdapter.onRewardedVideoDidOpen(GoogleAdMobAdapter.this.nativeIdentifier);
        }

        @Override
        public void onRewardedVideoAdLoaded() {
            GoogleAdMobAdapter.this.isRewardedVideoLoaded = true;
            GoogleAdMobAdapter.onRewardedVideoDidLoad(GoogleAdMobAdapter.this.nativeIdentifier);
        }

        @Override
        public void onRewardedVideoAdClosed() {
            // The instance is destroyed and cleared so the next loadRewardedVideo fetches and sets
            // it up again.
            rewardedVideo.destroy(Velsavio.getActivity());
            rewardedVideo = null;
            GoogleAdMobAdapter.this.isRewardedVideoLoaded = false;
            GoogleAdMobAdapter.onRewardedVideoDidClose(GoogleAdMobAdapter.this.nativeIdentifier);
        }

        @Override
        public void onRewarded(RewardItem rewardItem) {
            // The reward type and amount come from the SDK's reward item, not from the values
            // passed to showRewardedVideo.
            GoogleAdMobAdapter.onRewardedVideoDidReward(GoogleAdMobAdapter.this.nativeIdentifier
                    , rewardItem.getType()
                    , rewardItem.getAmount());
        }

        @Override
        public void onRewardedVideoAdLeftApplication() {
            GoogleAdMobAdapter.onRewardedVideoDidClick(GoogleAdMobAdapter.this.nativeIdentifier);
        }

        @Override
        public void onRewardedVideoAdFailedToLoad(int errorCode) {
            // Failure resets the same state as a close, then reports the error text ending in the
            // numeric code.
            rewardedVideo.destroy(Velsavio.getActivity());
            rewardedVideo = null;
            GoogleAdMobAdapter.this.isRewardedVideoLoaded = false;
            GoogleAdMobAdapter.onRewardedVideoDidFailToLoadWithError(GoogleAdMobAdapter.this.nativeIdentifier, "Google AdMob RewardedVideo failed to load with error:" + errorCode);
        }

        @Override
        public void onRewardedVideoCompleted() {

        }

        @Override
        public void onRewardedVideoStarted() {
        }
    }
}
