/*
 * Handles a load request for the config's adUnitId, getting the ad from the adapter. A missing ad
 * is reported as a load failure to the listener passed in, if there is one. An ad that is already
 * loaded is reported ready at once to the listener registered for the id. An ad that is neither
 * loaded nor loading gets a new request, and one that is already loading is left alone. The static
 * helpers log, return early when SafeDK has the SDK disabled, and otherwise time the wrapped call.
 */
package com.ironsource.adapters.admob;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.ironsource.mediationsdk.logger.IronSourceLogger;
import com.ironsource.mediationsdk.logger.IronSourceLoggerManager;
import com.ironsource.mediationsdk.sdk.InterstitialSmashListener;
import com.ironsource.mediationsdk.utils.ErrorBuilder;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import org.json.JSONObject;

class AdMobAdapterLoadInterstitial
  implements Runnable
{
  final AdMobAdapter adapter;
  final JSONObject config;
  final InterstitialSmashListener listener;
  
  AdMobAdapterLoadInterstitial(AdMobAdapter adapter, JSONObject config, InterstitialSmashListener listener)
  {
    this.adapter = adapter;
    this.config = config;
    this.listener = listener;
  }
  
  public void run()
  {
    InterstitialAd interstitialAd = AdMobAdapter.getInterstitialAd(this.adapter, this.config);
    if (interstitialAd == null)
    {
      // The passed-in listener may be null; in that case the failure is dropped without logging.
      if (this.listener != null) {
        this.listener.onInterstitialAdLoadFailed(ErrorBuilder.buildLoadFailedError("invalid adUnitId"));
      }
      return;
    }
    String adUnitId = this.config.optString("adUnitId");
    // With the SDK disabled, isLoaded and isLoading both return false, so control reaches the
    // loadAd wrapper, which then returns without loading.
    if (safedk_InterstitialAd_isLoaded_1078f352879897841f5799b566cc105c(interstitialAd))
    {
      // Ready goes to the listener registered in the map, not to this.listener, so nothing is sent
      // if no listener was registered for the id.
      if (AdMobAdapter.getInterstitialListeners(this.adapter).containsKey(adUnitId)) {
        ((InterstitialSmashListener)AdMobAdapter.getInterstitialListeners(this.adapter).get(adUnitId)).onInterstitialAdReady();
      }
      return;
    }
    // A load already in progress is not restarted; its outcome arrives through the callbacks of
    // the AdListener attached to the ad.
    if (!safedk_InterstitialAd_isLoading_d4cf843c323ea5873a5a399245928e85(interstitialAd))
    {
      IronSourceLoggerManager.getLogger().log(IronSourceLogger.IronSourceTag.ADAPTER_API, this.adapter.getProviderName() + " interstitial loadAd " + adUnitId, 1);
      // Each load takes a fresh request from the adapter. No result is returned here; success or
      // failure comes later through the ad's listener.
      safedk_InterstitialAd_loadAd_c547c678edb7e6fbaf30ca8eb046a63e(interstitialAd, AdMobAdapter.getAdRequest(this.adapter));
    }
  }
  
  // SafeDK wrapper: reports not loaded when the Google Ads SDK is disabled
  public static boolean safedk_InterstitialAd_isLoaded_1078f352879897841f5799b566cc105c(InterstitialAd ad)
  {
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
   * Reports not loading when the SDK is disabled, which sends the caller on to loadAd.
   */
  public static boolean safedk_InterstitialAd_isLoading_d4cf843c323ea5873a5a399245928e85(InterstitialAd ad)
  {
    Logger.d("GoogleMobileAdsAdMob|SafeDK: Call> Lcom/google/android/gms/ads/InterstitialAd;->isLoading()Z");
    if (!DexBridge.isSDKEnabled("com.google.ads")) {
      return false;
    }
    StartTimeStats stats = StartTimeStats.getInstance();
    stats.startMeasure("com.google.ads", "Lcom/google/android/gms/ads/InterstitialAd;->isLoading()Z");
    boolean loading = ad.isLoading();
    stats.stopMeasure("Lcom/google/android/gms/ads/InterstitialAd;->isLoading()Z");
    return loading;
  }
  
  /**
   * When the SDK is disabled this returns early, so no request is sent and no load callback
   * follows from this call.
   */
  public static void safedk_InterstitialAd_loadAd_c547c678edb7e6fbaf30ca8eb046a63e(InterstitialAd ad, AdRequest request)
  {
    Logger.d("GoogleMobileAdsAdMob|SafeDK: Call> Lcom/google/android/gms/ads/InterstitialAd;->loadAd(Lcom/google/android/gms/ads/AdRequest;)V");
    if (!DexBridge.isSDKEnabled("com.google.ads")) {
      return;
    }
    StartTimeStats stats = StartTimeStats.getInstance();
    stats.startMeasure("com.google.ads", "Lcom/google/android/gms/ads/InterstitialAd;->loadAd(Lcom/google/android/gms/ads/AdRequest;)V");
    ad.loadAd(request);
    stats.stopMeasure("Lcom/google/android/gms/ads/InterstitialAd;->loadAd(Lcom/google/android/gms/ads/AdRequest;)V");
  }
}
