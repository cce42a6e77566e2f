package com.ironsource.adapters.admob;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.logger.IronSourceLogger;
import com.ironsource.mediationsdk.logger.IronSourceLoggerManager;
import com.ironsource.mediationsdk.sdk.BannerSmashListener;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import org.json.JSONObject;

/**
 * Reloads an existing banner with a new request instead of building a new AdView.
 */
class AdMobAdapterReloadBanner
  implements Runnable
{
  final AdMobAdapter adapter;
  final JSONObject config;
  final String adUnitId;

  AdMobAdapterReloadBanner(AdMobAdapter paramAdMobAdapter, JSONObject paramJSONObject, String paramString)
  {
    this.adapter = paramAdMobAdapter;
    this.config = paramJSONObject;
    this.adUnitId = paramString;
  }
  
  public void run()
  {
    // Each reload takes a new request from the adapter.
    AdRequest localAdRequest = AdMobAdapter.getAdRequest(this.adapter);
    AdView localAdView = (AdView)AdMobAdapter.getBannerViews(this.adapter).get(this.config.optString("adUnitId"));
    if (localAdView != null)
    {
      IronSourceLoggerManager.getLogger().log(IronSourceLogger.IronSourceTag.ADAPTER_API, this.adapter.getProviderName() + "banner loadAd " + this.adUnitId, 1);
      // Results arrive through the listener attached when this view was built, so they reach the
      // same banner listener as the first load.
      safedk_AdView_loadAd_24836f84fae859f78c9e17d8327adfbe(localAdView, localAdRequest);
      return;
    }
    if (AdMobAdapter.getBannerListeners(this.adapter).containsKey(this.adUnitId))
    {
      IronSourceError localIronSourceError = new IronSourceError(AdMobAdapter.BN_FAILED_TO_RELOAD_ERROR_CODE, this.adapter.getProviderName() + "reloadBanner missing banner " + this.adUnitId);
      ((BannerSmashListener)AdMobAdapter.getBannerListeners(this.adapter).get(this.adUnitId)).onBannerAdLoadFailed(localIronSourceError);
    }
  }
  
  // Forwards to the AdView call only while SafeDK has the SDK enabled, timing the call.
  public static void safedk_AdView_loadAd_24836f84fae859f78c9e17d8327adfbe(AdView paramAdView, AdRequest paramAdRequest)
  {
    Logger.d("GoogleMobileAdsAdMob|SafeDK: Call> Lcom/google/android/gms/ads/AdView;->loadAd(Lcom/google/android/gms/ads/AdRequest;)V");
    if (!DexBridge.isSDKEnabled("com.google.ads")) {
      return;
    }
    StartTimeStats localStartTimeStats = StartTimeStats.getInstance();
    localStartTimeStats.startMeasure("com.google.ads", "Lcom/google/android/gms/ads/AdView;->loadAd(Lcom/google/android/gms/ads/AdRequest;)V");
    paramAdView.loadAd(paramAdRequest);
    localStartTimeStats.stopMeasure("Lcom/google/android/gms/ads/AdView;->loadAd(Lcom/google/android/gms/ads/AdRequest;)V");
  }
}
