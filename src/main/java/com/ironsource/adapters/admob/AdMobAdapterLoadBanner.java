/*
 * Builds, registers and loads a banner AdView for one ad unit, as a Runnable. The view is created
 * on the banner layout's activity and given its size, its unit id and an AdListener made by the
 * adapter. Both the view and the smash listener are then stored under the ad unit id in the
 * adapter's maps before loadAd is issued. Every Google SDK call goes through a static wrapper that
 * skips the call when SafeDK reports the SDK disabled. Any exception becomes a load-failed error
 * sent straight to the listener passed in.
 */
package com.ironsource.adapters.admob;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.logger.IronSourceLogger;
import com.ironsource.mediationsdk.logger.IronSourceLoggerManager;
import com.ironsource.mediationsdk.sdk.BannerSmashListener;
import com.ironsource.mediationsdk.utils.ErrorBuilder;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

class AdMobAdapterLoadBanner
  implements Runnable
{
  final AdMobAdapter adapter;
  final IronSourceBannerLayout banner;
  final AdSize size;
  final String adUnitId;
  final BannerSmashListener listener;

  AdMobAdapterLoadBanner(AdMobAdapter adapter, IronSourceBannerLayout banner, AdSize size, String adUnitId, BannerSmashListener listener)
  {
    this.adapter = adapter;
    this.banner = banner;
    this.size = size;
    this.adUnitId = adUnitId;
    this.listener = listener;
  }
  
  public void run()
  {
    try
    {
      // The view is created on the banner layout's activity but is not added to that layout here.
      AdView adView = new AdView(this.banner.getActivity());
      safedk_AdView_setAdSize_ac6b2c34801dc4f4b0a202ee50cdf98c(adView, this.size);
      safedk_AdView_setAdUnitId_2726da161410df04918f7897ba47dfb9(adView, this.adUnitId);
      AdListener adListener = AdMobAdapter.createAdListener(this.adapter, adView, this.adUnitId);
      safedk_AdView_setAdListener_a438c40ab60420c2b347b47adf8edb3c(adView, adListener);
      // Both maps are filled before loadAd, so anything that looks up this id during the load
      // finds the view and listener. A later load for the same id replaces these entries.
      AdMobAdapter.getBannerViews(this.adapter).put(this.adUnitId, adView);
      AdMobAdapter.getBannerListeners(this.adapter).put(this.adUnitId, this.listener);
      safedk_AdView_loadAd_24836f84fae859f78c9e17d8327adfbe(adView, AdMobAdapter.getAdRequest(this.adapter));
      IronSourceLoggerManager.getLogger().log(IronSourceLogger.IronSourceTag.ADAPTER_API, this.adapter.getProviderName() + "banner loadAd " + this.adUnitId, 1);
      return;
    }
    catch (Exception e)
    {
      // The error goes to the listener field directly rather than through the map, so it reaches
      // the caller even when the exception happened before registration.
      IronSourceError error = ErrorBuilder.buildLoadFailedError("AdMobAdapter loadBanner exception " + e.getMessage());
      this.listener.onBannerAdLoadFailed(error);
    }
  }
  
  // Forwards to the AdView call only while SafeDK has the SDK enabled, timing the call.
  public static void safedk_AdView_loadAd_24836f84fae859f78c9e17d8327adfbe(AdView adView, AdRequest request)
  {
    Logger.d("GoogleMobileAdsAdMob|SafeDK: Call> Lcom/google/android/gms/ads/AdView;->loadAd(Lcom/google/android/gms/ads/AdRequest;)V");
    // When the SDK is disabled, this and the setter wrappers below return silently. The view can
    // then be left without a size, id, listener or request, and no error is raised.
    if (!DexBridge.isSDKEnabled("com.google.ads")) {
      return;
    }
    StartTimeStats stats = StartTimeStats.getInstance();
    stats.startMeasure("com.google.ads", "Lcom/google/android/gms/ads/AdView;->loadAd(Lcom/google/android/gms/ads/AdRequest;)V");
    adView.loadAd(request);
    stats.stopMeasure("Lcom/google/android/gms/ads/AdView;->loadAd(Lcom/google/android/gms/ads/AdRequest;)V");
  }
  
  /**
   * Uses the same gate and timing, around setAdListener.
   */
  public static void safedk_AdView_setAdListener_a438c40ab60420c2b347b47adf8edb3c(AdView adView, AdListener listener)
  {
    Logger.d("GoogleMobileAdsAdMob|SafeDK: Call> Lcom/google/android/gms/ads/AdView;->setAdListener(Lcom/google/android/gms/ads/AdListener;)V");
    if (!DexBridge.isSDKEnabled("com.google.ads")) {
      return;
    }
    StartTimeStats stats = StartTimeStats.getInstance();
    stats.startMeasure("com.google.ads", "Lcom/google/android/gms/ads/AdView;->setAdListener(Lcom/google/android/gms/ads/AdListener;)V");
    adView.setAdListener(listener);
    stats.stopMeasure("Lcom/google/android/gms/ads/AdView;->setAdListener(Lcom/google/android/gms/ads/AdListener;)V");
  }
  
  /**
   * Uses the same gate and timing, around setAdSize.
   */
  public static void safedk_AdView_setAdSize_ac6b2c34801dc4f4b0a202ee50cdf98c(AdView adView, AdSize size)
  {
    Logger.d("GoogleMobileAdsAdMob|SafeDK: Call> Lcom/google/android/gms/ads/AdView;->setAdSize(Lcom/google/android/gms/ads/AdSize;)V");
    if (!DexBridge.isSDKEnabled("com.google.ads")) {
      return;
    }
    StartTimeStats stats = StartTimeStats.getInstance();
    stats.startMeasure("com.google.ads", "Lcom/google/android/gms/ads/AdView;->setAdSize(Lcom/google/android/gms/ads/AdSize;)V");
    adView.setAdSize(size);
    stats.stopMeasure("Lcom/google/android/gms/ads/AdView;->setAdSize(Lcom/google/android/gms/ads/AdSize;)V");
  }
  
  /**
   * Uses the same gate and timing, around setAdUnitId.
   */
  public static void safedk_AdView_setAdUnitId_2726da161410df04918f7897ba47dfb9(AdView adView, String adUnitId)
  {
    Logger.d("GoogleMobileAdsAdMob|SafeDK: Call> Lcom/google/android/gms/ads/AdView;->setAdUnitId(Ljava/lang/String;)V");
    if (!DexBridge.isSDKEnabled("com.google.ads")) {
      return;
    }
    StartTimeStats stats = StartTimeStats.getInstance();
    stats.startMeasure("com.google.ads", "Lcom/google/android/gms/ads/AdView;->setAdUnitId(Ljava/lang/String;)V");
    adView.setAdUnitId(adUnitId);
    stats.stopMeasure("Lcom/google/android/gms/ads/AdView;->setAdUnitId(Ljava/lang/String;)V");
  }
}
