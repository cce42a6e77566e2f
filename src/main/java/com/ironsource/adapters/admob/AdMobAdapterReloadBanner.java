/*
 * Reissues a load on the banner view already stored for an ad unit, as a Runnable. It fetches a
 * request from the adapter, looks the view up by the config's adUnitId and loads it through the
 * SafeDK-gated wrapper. If no view is stored, it sends BN_FAILED_TO_RELOAD_ERROR_CODE to the
 * listener stored under the adUnitId field.
 */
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

class AdMobAdapterReloadBanner
  implements Runnable
{
  final AdMobAdapter adapter;
  final JSONObject config;
  final String adUnitId;

  AdMobAdapterReloadBanner(AdMobAdapter adapter, JSONObject config, String adUnitId)
  {
    this.adapter = adapter;
    this.config = config;
    this.adUnitId = adUnitId;
  }
  
  public void run()
  {
    AdRequest request = AdMobAdapter.getAdRequest(this.adapter);
    // The view key comes from the config, while the log line and the failure listener use the
    // adUnitId field. These are two separate constructor inputs.
    AdView adView = (AdView)AdMobAdapter.getBannerViews(this.adapter).get(this.config.optString("adUnitId"));
    if (adView != null)
    {
      IronSourceLoggerManager.getLogger().log(IronSourceLogger.IronSourceTag.ADAPTER_API, this.adapter.getProviderName() + "banner loadAd " + this.adUnitId, 1);
      safedk_AdView_loadAd_24836f84fae859f78c9e17d8327adfbe(adView, request);
      return;
    }
    // If the id has neither a view nor a listener, run returns without reporting anything.
    if (AdMobAdapter.getBannerListeners(this.adapter).containsKey(this.adUnitId))
    {
      IronSourceError error = new IronSourceError(AdMobAdapter.BN_FAILED_TO_RELOAD_ERROR_CODE, this.adapter.getProviderName() + "reloadBanner missing banner " + this.adUnitId);
      ((BannerSmashListener)AdMobAdapter.getBannerListeners(this.adapter).get(this.adUnitId)).onBannerAdLoadFailed(error);
    }
  }
  
  // Forwards to the AdView call only while SafeDK has the SDK enabled, timing the call.
  public static void safedk_AdView_loadAd_24836f84fae859f78c9e17d8327adfbe(AdView adView, AdRequest request)
  {
    Logger.d("GoogleMobileAdsAdMob|SafeDK: Call> Lcom/google/android/gms/ads/AdView;->loadAd(Lcom/google/android/gms/ads/AdRequest;)V");
    if (!DexBridge.isSDKEnabled("com.google.ads")) {
      return;
    }
    StartTimeStats stats = StartTimeStats.getInstance();
    stats.startMeasure("com.google.ads", "Lcom/google/android/gms/ads/AdView;->loadAd(Lcom/google/android/gms/ads/AdRequest;)V");
    adView.loadAd(request);
    stats.stopMeasure("Lcom/google/android/gms/ads/AdView;->loadAd(Lcom/google/android/gms/ads/AdRequest;)V");
  }
}
