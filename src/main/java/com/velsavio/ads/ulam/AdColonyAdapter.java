/*
 * Bridges AdColony interstitial and rewarded video ads to native callbacks. Consent lives in
 * static app options shared by all instances, and initializeSDK passes them to AdColony together
 * with the zone ids. Each load call requests an ad through one listener per format. That listener
 * stores the filled ad in the matching field, and the show methods play it only while it is
 * present and not expired. The listener reports load, open, click, close and reward events under
 * the zone id of the latest request, and closing destroys the ad, so each ad is shown at most
 * once.
 */
package com.velsavio.ads.ulam;

import android.util.Log;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAppOptions;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyReward;
import com.adcolony.sdk.AdColonyRewardListener;
import com.adcolony.sdk.AdColonyZone;
import com.velsavio.framework.Velsavio;

public class AdColonyAdapter {

    private static final String LOG_TAG = "MCAds - AdColony Adapter";
    private static final String INTERSTITIAL_NOT_LOADED_ERROR = "Can't show AdColony Interstitial because it's not yet loaded";
    private static final String INTERSTITIAL_NO_FILL_ERROR = "AdColony Interstitial no fill";
    private static final String INTERSTITIAL_EXPIRED = "Can't show AdColony Interstitial because it expired";
    private static final String REWARDED_VIDEO_NOT_LOADED_ERROR = "Can't show AdColony Rewarded Video because it's not yet loaded";
    private static final String REWARDED_VIDEO_NO_FILL_ERROR = "AdColony Rewarded Video no fill";
    private static final String REWARDED_VIDEO_EXPIRED = "Can't show AdColony Rewarded Video because it expired";

    private enum AdColonyAdFormat {
        INTERSTITIAL,
        REWARDED_INTERSTITIAL
    }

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

    // AdColony
    private static String s_userId = "";
    /**
     * setUserConsentGDPR changes this object and pushes it to AdColony, and initializeSDK passes
     * it to configure, so consent set before initializeSDK is part of the configuration.
     */
    private static AdColonyAppOptions appOptions = new AdColonyAppOptions();

    /**
     * Set by the listener's onRequestFilled and cleared when the ad closes or is found expired;
     * null means nothing is ready to show.
     */
    private AdColonyInterstitial interstitialAd = null;
    private AdColonyInterstitial rewardedVideoAd = null;
    private String nativeIdentifier;
    private AdColonyAdapterAdListener interstitialListener = null;
    private AdColonyAdapterAdListener rewardedVideoListener = null;

    public AdColonyAdapter(String identifier) {
        this.nativeIdentifier = identifier;
    }

    /**
     * Always marks GDPR as required and encodes consent as the string 1 for granted or 0 for
     * revoked, then reapplies the whole shared options object.
     */
    public static void setUserConsentGDPR(boolean userConsent) {
        appOptions.setGDPRRequired(true);
        appOptions.setGDPRConsentString(userConsent ? "1" : "0");
        AdColony.setAppOptions(appOptions);
    }
    public static void setUserId(String userId) { s_userId = userId; }

    public synchronized boolean initializeSDK(
            final String appId,
            final String[] zoneIds
            ) {
        AdColony.configure(Velsavio.getActivity(), appOptions, appId, zoneIds);
        return true;
    }

    /**
     * The listener is created once and reused. Its placementId is overwritten with each call's
     * zone, and every later callback reports that zone.
     */
    public boolean loadInterstitial(String zoneId) {
        if (this.interstitialListener == null)
            this.interstitialListener = new AdColonyAdapterAdListener(zoneId, AdColonyAdFormat.INTERSTITIAL);
        this.interstitialListener.placementId = zoneId;
        AdColony.requestInterstitial(zoneId, this.interstitialListener);
        return true;
    }

    /**
     * The rewarded listener also becomes AdColony's reward listener. It is registered only when
     * first created, so repeat loads do not register it again.
     */
    public boolean loadRewardedVideo(String zoneId) {
        if (this.rewardedVideoListener == null) {
            this.rewardedVideoListener = new AdColonyAdapterAdListener(zoneId, AdColonyAdFormat.REWARDED_INTERSTITIAL);
            AdColony.setRewardListener(this.rewardedVideoListener);
        }
        this.rewardedVideoListener.placementId = zoneId;
        AdColony.requestInterstitial(zoneId, this.rewardedVideoListener);
        return true;
    }

    /**
     * Returns false without showing when no ad is loaded or the loaded ad has expired. An expired
     * ad is dropped, so a new load is needed before the next show.
     */
    public boolean showInterstitial(String zoneId) {
        // Interstitials are NOT reusables
        if (this.interstitialAd == null)
        {
            Log.e(LOG_TAG, INTERSTITIAL_NOT_LOADED_ERROR);
            return false;
        }
        if(this.interstitialAd.isExpired())
        {
            Log.w(LOG_TAG, INTERSTITIAL_EXPIRED);
            this.interstitialAd = null;
            return false;
        }
        this.interstitialAd.show();
        return true;
    }

    /**
     * Follows the same rules as showInterstitial, applied to the rewarded ad field.
     */
    public boolean showRewardedVideo(String zoneId, String userId) {
        // Interstitials are NOT reusables
        if (this.rewardedVideoAd == null)
        {
            Log.e(LOG_TAG, REWARDED_VIDEO_NOT_LOADED_ERROR);
            return false;
        }
        if(this.rewardedVideoAd.isExpired())
        {
            Log.w(LOG_TAG, REWARDED_VIDEO_EXPIRED);
            this.rewardedVideoAd = null;
            return false;
        }
        this.rewardedVideoAd.show();
        return true;
    }

    /**
     * One instance exists per format, and adFormat picks which adapter field and which native
     * events each callback touches.
     */
    private class AdColonyAdapterAdListener extends AdColonyInterstitialListener implements AdColonyRewardListener {
        private String placementId;
        private AdColonyAdFormat adFormat;

        public AdColonyAdapterAdListener(String placementId, AdColonyAdFormat adFormat) {
            this.placementId = placementId;
            this.adFormat = adFormat;
        }

        @Override
        public void onRequestFilled(AdColonyInterstitial ad) {
            // A filled request replaces any ad already held for this format.
            switch (adFormat) {
                case INTERSTITIAL:
                    AdColonyAdapter.this.interstitialAd = ad;
                    onInterstitialDidLoad(placementId);
                    break;

                case REWARDED_INTERSTITIAL:
                    AdColonyAdapter.this.rewardedVideoAd = ad;
                    onRewardedVideoDidLoad(placementId);
                    break;
            }
        }

        @Override
        public void onRequestNotFilled(AdColonyZone zone) {
            switch (adFormat) {
                case INTERSTITIAL:
                    onInterstitialDidFailToLoadWithError(placementId, INTERSTITIAL_NO_FILL_ERROR);
                    break;

                case REWARDED_INTERSTITIAL:
                    onRewardedVideoDidFailToLoadWithError(placementId, REWARDED_VIDEO_NO_FILL_ERROR);
                    break;
            }
        }

        @Override
        public void onOpened(AdColonyInterstitial ad) {
            switch (adFormat) {
                case INTERSTITIAL:
                    // Events are passed on only for the ad currently held, so callbacks from an ad
                    // that was replaced are ignored.
                    if (AdColonyAdapter.this.interstitialAd == ad)
                        onInterstitialDidOpen(placementId);
                    break;

                case REWARDED_INTERSTITIAL:
                    if (AdColonyAdapter.this.rewardedVideoAd == ad)
                        onRewardedVideoDidOpen(placementId);
                    break;
            }
        }

        @Override
        public void onClosed(AdColonyInterstitial ad) {
            // The held ad is destroyed and its field cleared before native code hears of the
            // close, so a new load is needed before another show succeeds.
            switch (adFormat) {
                case INTERSTITIAL:
                    // Destroy ad to avoid re-use
                    if (AdColonyAdapter.this.interstitialAd == ad) {
                        AdColonyAdapter.this.interstitialAd.destroy();
                        AdColonyAdapter.this.interstitialAd = null;

                        onInterstitialDidClose(placementId);
                    }
                    break;

                case REWARDED_INTERSTITIAL:
                    if (AdColonyAdapter.this.rewardedVideoAd == ad) {
                        AdColonyAdapter.this.rewardedVideoAd.destroy();
                        AdColonyAdapter.this.rewardedVideoAd = null;

                        onRewardedVideoDidClose(placementId);
                    }
                    break;
            }
        }

        @Override
        public void onClicked(AdColonyInterstitial ad) {
            switch (adFormat) {
                case INTERSTITIAL:
                    if (AdColonyAdapter.this.interstitialAd == ad)
                        onInterstitialDidClick(placementId);
                    break;

                case REWARDED_INTERSTITIAL:
                    if (AdColonyAdapter.this.rewardedVideoAd == ad)
                        onRewardedVideoDidClick(placementId);
                    break;
            }
        }

        @Override
        public void onReward(AdColonyReward reward) {
            // The reward is reported under this listener's current zone id, with AdColony's reward
            // name and amount.
            onRewardedVideoDidReward(
                placementId,
                reward.getRewardName(),
                reward.getRewardAmount()
            );
        }
    }


}
