/*
 * Shows the interstitial ad for the unit named in a JSON config as a Runnable, and reports a
 * not-ready failure to the mediation listener, if one was given, when nothing can be shown. run
 * asks the adapter for the InterstitialAd matching the config and shows it only when it exists and
 * reports loaded. It then marks that unit unavailable in the adapter's interstitial availability
 * map. Both ad calls go through static wrappers that log the call, do nothing when DexBridge
 * reports the com.google.ads SDK disabled, and time the call between startMeasure and stopMeasure.
 */
package com.ironsource.adapters.admob;

import com.google.android.gms.ads.InterstitialAd;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.logger.IronSourceLogger;
import com.ironsource.mediationsdk.logger.IronSourceLoggerManager;
import com.ironsource.mediationsdk.sdk.InterstitialSmashListener;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import org.json.JSONObject;

class AdMobAdapterShowInterstitial implements Runnable {

    AdMobAdapter adapter;
    JSONObject   config;
    /**
     * May be null; in that case a not-ready show is dropped with no report.
     */
    InterstitialSmashListener listener;

    AdMobAdapterShowInterstitial(AdMobAdapter adapter, JSONObject config,
                                    InterstitialSmashListener listener) {

        this.adapter  =  adapter;
        this.config   =   config;
        this.listener = listener;
    }

    @Override
    public void run() {

        InterstitialAd ad = AdMobAdapter.getInterstitialAd(adapter, this.config);
        String logMessage = this.config.optString("adUnitId");

        // The null check comes first, so the wrapper is never handed a null ad; since the wrapper
        // answers false with the SDK disabled, that case also ends in the not-ready branch.
        if (ad != null && safedk_InterstitialAd_isLoaded_1078f352879897841f5799b566cc105c(ad)) {

            IronSourceLoggerManager.getLogger().log(IronSourceLogger.IronSourceTag.ADAPTER_API, adapter.getProviderName()
                    + " interstitial show " + logMessage, 1);
            safedk_InterstitialAd_show_ca828b149efe8ca4e9365f630f100ba1(ad);
            // Set even when the show wrapper returned without showing because the SDK is disabled.
            AdMobAdapter.getInterstitialAvailability(adapter).put(this.config.optString("adUnitId"), false);
        }
        else if (listener != null) {
            listener.onInterstitialAdShowFailed(new IronSourceError(AdMobAdapter.IS_NOT_READY_ERROR_CODE, adapter.getProviderName()
                    + "showInterstitial is not ready " + logMessage));
        }
    }

    // Returns false without asking the ad when the Google ads SDK is disabled
    public static boolean safedk_InterstitialAd_isLoaded_1078f352879897841f5799b566cc105c(InterstitialAd ad) {
        Logger.d("GoogleMobileAdsAdMob|SafeDK: Call> Lcom/google/android/gms/ads/InterstitialAd;->isLoaded()Z");
        if (!DexBridge.isSDKEnabled("com.google.ads")) {
            return false;
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.google.ads", "Lcom/google/android/gms/ads/InterstitialAd;->isLoaded()Z");
        boolean loaded = ad.isLoaded();
        stats.stopMeasure("Lcom/google/android/gms/ads/InterstitialAd;->isLoaded()Z");
        return loaded;
    }

    /**
     * Unlike the loaded check, this returns nothing, so run cannot tell whether the ad was
     * actually shown.
     */
    public static void safedk_InterstitialAd_show_ca828b149efe8ca4e9365f630f100ba1(InterstitialAd ad) {
        Logger.d("GoogleMobileAdsAdMob|SafeDK: Call> Lcom/google/android/gms/ads/InterstitialAd;->show()V");
        if (!DexBridge.isSDKEnabled("com.google.ads")) {
            return;
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.google.ads", "Lcom/google/android/gms/ads/InterstitialAd;->show()V");
        ad.show();
        stats.stopMeasure("Lcom/google/android/gms/ads/InterstitialAd;->show()V");
    }
}
