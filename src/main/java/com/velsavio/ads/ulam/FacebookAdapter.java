/*
 * Bridges the Facebook Audience Network SDK to native code for one interstitial slot and one
 * rewarded video slot per adapter instance. Load calls queue ad creation on the Android UI thread
 * and return at once. SDK results reach the inner listener classes, which forward each event to a
 * static native method tagged with nativeIdentifier. Show calls check readiness on the calling
 * thread and then queue the SDK show on the UI thread. Each slot holds at most one ad, which is
 * destroyed and cleared on dismissal, close or error so that the next load builds a new one.
 */
package com.velsavio.ads.ulam;

import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.RewardData;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.velsavio.framework.Velsavio;
import com.velsavio.framework.ThreadingContext;

public class FacebookAdapter {

    /**
     * Passed as the session identifier to every native callback, so native code can tell which
     * adapter raised the event.
     */
    private String nativeIdentifier;
    /**
     * Static, so it is shared by every adapter instance and the SDK is initialized once per
     * process.
     */
    private static boolean s_initialized = false;
    private InterstitialAd interstitial = null;
    private RewardedVideoAd rewardedVideo = null;
    private FacebookInterstitialListener interstitialListener = null;
    private FacebookRewardedVideoListener rewardedVideoListener = null;

    public FacebookAdapter(String nativeIdentifier) {
        this.nativeIdentifier = nativeIdentifier;
    }

    /**
     * The flag is set before the SDK call, so every later call returns true at once; this method
     * never returns false.
     */
    public synchronized boolean initializeSDK() {
        if (FacebookAdapter.s_initialized) {
            return true;
        }

        FacebookAdapter.s_initialized = true;

        AudienceNetworkAds.initialize(Velsavio.getActivity());

        return true;
    }

    public boolean loadInterstitial(final String placementId) {
        Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
            public void run() {
                // The listener is created once and reused for each later interstitial, because it
                // reads the current ad from the outer fields rather than holding its own.
                if (FacebookAdapter.this.interstitialListener == null) {
                    FacebookAdapter.this.interstitialListener = new FacebookInterstitialListener();
                }

                // A new ad is built only while the slot is empty, so calling load again while an
                // ad is loading or loaded does nothing, including with a different placementId.
                if (FacebookAdapter.this.interstitial == null) {
                    FacebookAdapter.this.interstitial = new InterstitialAd(Velsavio.getActivity(), placementId);

                    FacebookAdapter.this.interstitial.setAdListener(FacebookAdapter.this.interstitialListener);
                    FacebookAdapter.this.interstitial.loadAd();
                }
            }
        });

        return true;
    }

    public boolean loadRewardedVideo(final String placementId) {
        Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
            public void run() {
                if (FacebookAdapter.this.rewardedVideoListener == null) {
                    FacebookAdapter.this.rewardedVideoListener = new FacebookRewardedVideoListener();
                }

                if (FacebookAdapter.this.rewardedVideo == null) {
                    FacebookAdapter.this.rewardedVideo = new RewardedVideoAd(Velsavio.getActivity(), placementId);

                    FacebookAdapter.this.rewardedVideo.setAdListener(FacebookAdapter.this.rewardedVideoListener);

                    FacebookAdapter.this.rewardedVideo.loadAd();
                }
            }
        });

        return true;
    }

    /**
     * Returns false when no ad exists or it has not finished loading; true only means the show was
     * queued on the UI thread.
     */
    public boolean showInterstitial() {
        if (interstitial != null && interstitial.isAdLoaded()) {
            // An invalidated ad is reported to native code as a show failure and then dropped, so
            // the next loadInterstitial creates a fresh ad.
            if (interstitial.isAdInvalidated()) {
                Log.e("MCAds - Facebook Adapter", "Trying to show a Facebook Interstitial that has been invalidated!");
                onInterstitialDidFailToShowWithError(nativeIdentifier, "Trying to show a Facebook Interstitial that has been invalidated!");

                interstitial.destroy();
                interstitial = null;
                return false;
            }

            // Only the show itself runs on the UI thread; the readiness checks above run on the
            // calling thread.
            Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
                public void run() {
                    FacebookAdapter.this.interstitial.show();
                }
            });
            return true;
        } else {
            Log.e("MCAds - Facebook Adapter", "Trying to show a Facebook Interstitial that is not ready!");
            return false;
        }
    }

    /**
     * userId and reward are captured and attached to the ad as RewardData just before it is shown.
     */
    public boolean showRewardedVideo(final String userId, final String reward) {
        if (rewardedVideo != null && rewardedVideo.isAdLoaded()) {
            // Same handling as for interstitials: report the failure, destroy the ad and clear the
            // slot for the next load.
            if (rewardedVideo.isAdInvalidated()) {
                Log.e("MCAds - Facebook Adapter", "Trying to show a Facebook Rewarded Video that has been invalidated!");
                onRewardedVideoDidFailToShowWithError(nativeIdentifier, "Trying to show a Facebook Rewarded Video that has been invalidated!");

                rewardedVideo.destroy();
                rewardedVideo = null;
                return false;
            }

            Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
                public void run() {
                    FacebookAdapter.this.rewardedVideo.setRewardData(new RewardData(userId, reward));
                    FacebookAdapter.this.rewardedVideo.show();
                }
            });
            return true;
        } else {
            Log.e("MCAds - Facebook Adapter", "Trying to show a Facebook Rewarded Video that is not ready!");
            return false;
        }
    }

    //Native methods
    private static native void onInterstitialDidLoad(String sessionIdentifier);
    /**
     * These static native callbacks carry events to native code, each tagged with the adapter's
     * nativeIdentifier.
     */
    private static native void onInterstitialDidFailToLoadWithError(String sessionIdentifier, String error);
    private static native void onInterstitialDidOpen(String sessionIdentifier);
    private static native void onInterstitialDidClick(String sessionIdentifier);
    private static native void onInterstitialDidClose(String sessionIdentifier);
    private static native void onInterstitialDidFailToShowWithError(String sessionIdentifier, String error);

    private static native void onRewardedVideoDidLoad(String sessionIdentifier);
    private static native void onRewardedVideoDidFailToLoadWithError(String sessionIdentifier, String error);
    private static native void onRewardedVideoDidOpen(String sessionIdentifier);
    private static native void onRewardedVideoDidClick(String sessionIdentifier);
    private static native void onRewardedVideoDidReward(String sessionIdentifier, String rewardName, int rewardQuantity);
    private static native void onRewardedVideoDidClose(String sessionIdentifier);
    private static native void onRewardedVideoDidFailToShowWithError(String sessionIdentifier, String error);

    /**
     * Forwards SDK events for the current interstitial to native code.
     */
    private class FacebookInterstitialListener implements InterstitialAdListener {

        @Override
        public void onInterstitialDisplayed(Ad ad) {
            // The identity check drops callbacks from an ad that is no longer the adapter's
            // current interstitial.
            if (FacebookAdapter.this.interstitial == ad) {
                FacebookAdapter.onInterstitialDidOpen(FacebookAdapter.this.nativeIdentifier);
            }
        }

        @Override
        public void onInterstitialDismissed(Ad ad) {
            if (FacebookAdapter.this.interstitial == ad) {
                // The dismissed ad is destroyed and the slot cleared before native code hears of
                // the close, so a load triggered by that callback builds a new ad.
                FacebookAdapter.this.interstitial.destroy();
                FacebookAdapter.this.interstitial = null;

                FacebookAdapter.onInterstitialDidClose(FacebookAdapter.this.nativeIdentifier);
            }
        }

        @Override
        public void onError(Ad ad, AdError e) {
            if (FacebookAdapter.this.interstitial == ad) {
                FacebookAdapter.this.interstitial.destroy();
                FacebookAdapter.this.interstitial = null;

                // The error is flattened to "code: message" text, for example code 5 with message
                // "x" becomes "5: x".
                FacebookAdapter.onInterstitialDidFailToLoadWithError(FacebookAdapter.this.nativeIdentifier, e.getErrorCode() + ": " + e.getErrorMessage());
            }

        }

        @Override
        public void onAdLoaded(Ad ad) {
            if (FacebookAdapter.this.interstitial == ad) {
                FacebookAdapter.onInterstitialDidLoad(FacebookAdapter.this.nativeIdentifier);
            }
        }

        @Override
        public void onAdClicked(Ad ad) {
            if (FacebookAdapter.this.interstitial == ad) {
                FacebookAdapter.onInterstitialDidClick(FacebookAdapter.this.nativeIdentifier);
            }
        }

        @Override
        public void onLoggingImpression(Ad ad) {
        }
    }

    /**
     * Forwards SDK events for the current rewarded video to native code.
     */
    private class FacebookRewardedVideoListener implements RewardedVideoAdListener {

        @Override
        public void onError(Ad ad, AdError e) {
            if (FacebookAdapter.this.rewardedVideo == ad) {
                FacebookAdapter.this.rewardedVideo.destroy();
                FacebookAdapter.this.rewardedVideo = null;

                FacebookAdapter.onRewardedVideoDidFailToLoadWithError(FacebookAdapter.this.nativeIdentifier, e.getErrorCode() + ": " + e.getErrorMessage());
            }
        }

        @Override
        public void onAdLoaded(Ad ad) {
            if (FacebookAdapter.this.rewardedVideo == ad) {
                FacebookAdapter.onRewardedVideoDidLoad(FacebookAdapter.this.nativeIdentifier);
            }
        }

        @Override
        public void onAdClicked(Ad ad) {
            if (FacebookAdapter.this.rewardedVideo == ad) {
                FacebookAdapter.onRewardedVideoDidClick(FacebookAdapter.this.nativeIdentifier);
            }
        }

        /**
         * The impression callback is reported to native code as the open event; this listener has
         * no separate displayed callback.
         */
        @Override
        public void onLoggingImpression(Ad ad) {
            if (FacebookAdapter.this.rewardedVideo == ad) {
                FacebookAdapter.onRewardedVideoDidOpen(FacebookAdapter.this.nativeIdentifier);
            }
        }

        @Override
        public void onRewardedVideoCompleted() {
            // This callback carries no reward item, so the reward is reported with an empty name
            // and a quantity of zero.
            FacebookAdapter.onRewardedVideoDidReward(FacebookAdapter.this.nativeIdentifier, "", 0);
        }

        @Override
        public void onRewardedVideoClosed() {
            // The close callback carries no ad to compare, so the current video, if any, is
            // destroyed and the close is always reported.
            if (FacebookAdapter.this.rewardedVideo != null) {
                FacebookAdapter.this.rewardedVideo.destroy();
                FacebookAdapter.this.rewardedVideo = null;
            }

            FacebookAdapter.onRewardedVideoDidClose(FacebookAdapter.this.nativeIdentifier);
        }
    }
}
