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
  
  AdMobAdapterLoadInterstitial(AdMobAdapter paramAdMobAdapter, JSONObject paramJSONObject, InterstitialSmashListener paramInterstitialSmashListener)
  {
    this.adapter = paramAdMobAdapter;
    this.config = paramJSONObject;
    this.listener = paramInterstitialSmashListener;
  }
  
  public void run()
  {
    InterstitialAd localInterstitialAd = AdMobAdapter.access$2400(this.adapter, this.config);
    if (localInterstitialAd == null)
    {
      if (this.listener != null) {
        this.listener.onInterstitialAdLoadFailed(ErrorBuilder.buildLoadFailedError("invalid adUnitId"));
      }
      return;
    }
    String str = this.config.optString("adUnitId");
    if (safedk_InterstitialAd_isLoaded_1078f352879897841f5799b566cc105c(localInterstitialAd))
    {
      if (AdMobAdapter.access$2500(this.adapter).containsKey(str)) {
        ((InterstitialSmashListener)AdMobAdapter.access$2600(this.adapter).get(str)).onInterstitialAdReady();
      }
      return;
    }
    if (!safedk_InterstitialAd_isLoading_d4cf843c323ea5873a5a399245928e85(localInterstitialAd))
    {
      IronSourceLoggerManager localIronSourceLoggerManager = IronSourceLoggerManager.getLogger();
      com.ironsource.mediationsdk.logger.IronSourceLogger.IronSourceTag localIronSourceTag = IronSourceLogger.IronSourceTag.ADAPTER_API;
      String str1 = this.adapter.getProviderName();
      String str2 = str1 + " interstitial loadAd " + str;
      localIronSourceLoggerManager.log(localIronSourceTag, str2, 1);
      safedk_InterstitialAd_loadAd_c547c678edb7e6fbaf30ca8eb046a63e(localInterstitialAd, AdMobAdapter.access$2700(this.adapter));
    }
  }
  
  // SafeDK wrapper: reports not loaded when the Google Ads SDK is disabled
  public static boolean safedk_InterstitialAd_isLoaded_1078f352879897841f5799b566cc105c(InterstitialAd paramInterstitialAd)
  {
    Logger.d("GoogleMobileAdsAdMob|SafeDK: Call> Lcom/google/android/gms/ads/InterstitialAd;->isLoaded()Z");
    if (!DexBridge.isSDKEnabled("com.google.ads")) {
      return false;
    }
    StartTimeStats localStartTimeStats = StartTimeStats.getInstance();
    localStartTimeStats.startMeasure("com.google.ads", "Lcom/google/android/gms/ads/InterstitialAd;->isLoaded()Z");
    boolean bool = paramInterstitialAd.isLoaded();
    localStartTimeStats.stopMeasure("Lcom/google/android/gms/ads/InterstitialAd;->isLoaded()Z");
    return bool;
  }
  
  public static boolean safedk_InterstitialAd_isLoading_d4cf843c323ea5873a5a399245928e85(InterstitialAd paramInterstitialAd)
  {
    Logger.d("GoogleMobileAdsAdMob|SafeDK: Call> Lcom/google/android/gms/ads/InterstitialAd;->isLoading()Z");
    if (!DexBridge.isSDKEnabled("com.google.ads")) {
      return false;
    }
    StartTimeStats localStartTimeStats = StartTimeStats.getInstance();
    localStartTimeStats.startMeasure("com.google.ads", "Lcom/google/android/gms/ads/InterstitialAd;->isLoading()Z");
    boolean bool = paramInterstitialAd.isLoading();
    localStartTimeStats.stopMeasure("Lcom/google/android/gms/ads/InterstitialAd;->isLoading()Z");
    return bool;
  }
  
  public static void safedk_InterstitialAd_loadAd_c547c678edb7e6fbaf30ca8eb046a63e(InterstitialAd paramInterstitialAd, AdRequest paramAdRequest)
  {
    Logger.d("GoogleMobileAdsAdMob|SafeDK: Call> Lcom/google/android/gms/ads/InterstitialAd;->loadAd(Lcom/google/android/gms/ads/AdRequest;)V");
    if (!DexBridge.isSDKEnabled("com.google.ads")) {
      return;
    }
    StartTimeStats localStartTimeStats = StartTimeStats.getInstance();
    localStartTimeStats.startMeasure("com.google.ads", "Lcom/google/android/gms/ads/InterstitialAd;->loadAd(Lcom/google/android/gms/ads/AdRequest;)V");
    paramInterstitialAd.loadAd(paramAdRequest);
    localStartTimeStats.stopMeasure("Lcom/google/android/gms/ads/InterstitialAd;->loadAd(Lcom/google/android/gms/ads/AdRequest;)V");
  }
}
