package com.ironsource.adapters.admob;

import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.logger.IronSourceLogger;
import com.ironsource.mediationsdk.logger.IronSourceLoggerManager;
import com.ironsource.mediationsdk.sdk.BannerSmashListener;
import com.ironsource.mediationsdk.utils.ErrorBuilder;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

/**
 * Banner listener for one AdView. Each callback logs, then forwards to the BannerSmashListener
 * registered under adUnitId in the adapter's banner map.
 */
class AdMobAdapterBannerListener
  extends AdListener
{
  final AdMobAdapter adapter;
  final String adUnitId;
  final AdView adView;

  AdMobAdapterBannerListener(AdMobAdapter paramAdMobAdapter, String paramString, AdView paramAdView)
  {
    this.adapter = paramAdMobAdapter;
    this.adUnitId = paramString;
    this.adView = paramAdView;
  }
  
  public void onAdClosed()
  {
    // The SafeDK wrapper may skip the super call, but the logging and forwarding below still run
    // either way.
    safedk_AdListener_onAdClosed_f199b595dc8074e75a5ef389549db80b(this);
    IronSourceLogger localIronSourceLogger = IronSourceLoggerManager.getLogger();
    IronSourceLogger.IronSourceTag localIronSourceTag = IronSourceLogger.IronSourceTag.ADAPTER_CALLBACK;
    localIronSourceLogger.log(localIronSourceTag, "onAdClosed " + this.adUnitId, 1);
    // With no listener registered for this id, the event is logged and dropped.
    if (AdMobAdapter.getBannerListeners(this.adapter).containsKey(this.adUnitId)) {
      ((BannerSmashListener)AdMobAdapter.getBannerListeners(this.adapter).get(this.adUnitId)).onBannerAdScreenDismissed();
    }
  }
  
  public void onAdFailedToLoad(int paramInt)
  {
    safedk_AdListener_onAdFailedToLoad_222c11ec449d3adcac882848f6693773(this, paramInt);
    IronSourceLogger localIronSourceLogger = IronSourceLoggerManager.getLogger();
    IronSourceLogger.IronSourceTag localIronSourceTag = IronSourceLogger.IronSourceTag.ADAPTER_CALLBACK;
    localIronSourceLogger.log(localIronSourceTag, "onAdFailedToLoad: " + paramInt + " " + this.adUnitId, 1);
    if (AdMobAdapter.getBannerListeners(this.adapter).containsKey(this.adUnitId))
    {
      // The message is the adapter's text for the code followed by the code itself, so code 3
      // gives "<text>( 3 )".
      String str = AdMobAdapter.getErrorMessage(this.adapter, paramInt) + "( " + paramInt + " )";
      IronSourceError localIronSourceError;
      // error code 3 means no fill
      if (paramInt == 3) {
        // No fill gets its own error code; every other code becomes a generic load-failed error.
        localIronSourceError = new IronSourceError(606, str);
      } else {
        localIronSourceError = ErrorBuilder.buildLoadFailedError(str);
      }
      ((BannerSmashListener)AdMobAdapter.getBannerListeners(this.adapter).get(this.adUnitId)).onBannerAdLoadFailed(localIronSourceError);
    }
  }
  
  public void onAdLeftApplication()
  {
    safedk_AdListener_onAdLeftApplication_89f07012f0899106576bfaf795953345(this);
    IronSourceLogger localIronSourceLogger = IronSourceLoggerManager.getLogger();
    IronSourceLogger.IronSourceTag localIronSourceTag = IronSourceLogger.IronSourceTag.ADAPTER_CALLBACK;
    localIronSourceLogger.log(localIronSourceTag, "onAdLeftApplication " + this.adUnitId, 1);
    // Leaving the application is reported as a click first, then as leaving the app, in that
    // order.
    if (AdMobAdapter.getBannerListeners(this.adapter).containsKey(this.adUnitId))
    {
      ((BannerSmashListener)AdMobAdapter.getBannerListeners(this.adapter).get(this.adUnitId)).onBannerAdClicked();
      ((BannerSmashListener)AdMobAdapter.getBannerListeners(this.adapter).get(this.adUnitId)).onBannerAdLeftApplication();
    }
  }
  
  public void onAdOpened()
  {
    safedk_AdListener_onAdOpened_844e8acbbb157d8f02b1e8f4ce11ddd0(this);
    IronSourceLogger localIronSourceLogger = IronSourceLoggerManager.getLogger();
    IronSourceLogger.IronSourceTag localIronSourceTag = IronSourceLogger.IronSourceTag.ADAPTER_CALLBACK;
    localIronSourceLogger.log(localIronSourceTag, "onAdOpened " + this.adUnitId, 1);
    if (AdMobAdapter.getBannerListeners(this.adapter).containsKey(this.adUnitId)) {
      ((BannerSmashListener)AdMobAdapter.getBannerListeners(this.adapter).get(this.adUnitId)).onBannerAdScreenPresented();
    }
  }
  
  public void onAdLoaded()
  {
    safedk_AdListener_onAdLoaded_a6d84ae72fb8d7650b7108fd02c78fd1(this);
    IronSourceLogger localIronSourceLogger1 = IronSourceLoggerManager.getLogger();
    IronSourceLogger.IronSourceTag localIronSourceTag = IronSourceLogger.IronSourceTag.ADAPTER_CALLBACK;
    localIronSourceLogger1.log(localIronSourceTag, "onAdLoaded " + this.adUnitId, 1);
    if (AdMobAdapter.getBannerListeners(this.adapter).containsKey(this.adUnitId))
    {
      // -2 is wrap_content for both width and height, so the layout sizes to the banner itself.
      int i = -2;
      FrameLayout.LayoutParams localLayoutParams = new FrameLayout.LayoutParams(i, i);
      // center the banner
      localLayoutParams.gravity = 17;
      BannerSmashListener localBannerSmashListener = (BannerSmashListener)AdMobAdapter.getBannerListeners(this.adapter).get(this.adUnitId);
      AdView localAdView = this.adView;
      // The listener receives the same AdView this callback was created for, together with the
      // centered params.
      localBannerSmashListener.onBannerAdLoaded(localAdView, localLayoutParams);
    }
  }
  
  // Forwards to the super implementation only while SafeDK has the SDK enabled, timing the call.
  public static void safedk_AdListener_onAdClosed_f199b595dc8074e75a5ef389549db80b(AdListener paramAdListener)
  {
    Logger.d("GoogleMobileAdsAdMob|SafeDK: Call> Lcom/google/android/gms/ads/AdListener;->onAdClosed()V");
    if (!DexBridge.isSDKEnabled("com.google.ads")) {
      return;
    }
    StartTimeStats localStartTimeStats = StartTimeStats.getInstance();
    localStartTimeStats.startMeasure("com.google.ads", "Lcom/google/android/gms/ads/AdListener;->onAdClosed()V");
    ((AdMobAdapterBannerListener)paramAdListener).superOnAdClosed();
    localStartTimeStats.stopMeasure("Lcom/google/android/gms/ads/AdListener;->onAdClosed()V");
  }
  
  public static void safedk_AdListener_onAdFailedToLoad_222c11ec449d3adcac882848f6693773(AdListener paramAdListener, int paramInt)
  {
    Logger.d("GoogleMobileAdsAdMob|SafeDK: Call> Lcom/google/android/gms/ads/AdListener;->onAdFailedToLoad(I)V");
    // With the SDK disabled this returns before timing starts, so nothing is measured.
    if (!DexBridge.isSDKEnabled("com.google.ads")) {
      return;
    }
    StartTimeStats localStartTimeStats = StartTimeStats.getInstance();
    localStartTimeStats.startMeasure("com.google.ads", "Lcom/google/android/gms/ads/AdListener;->onAdFailedToLoad(I)V");
    ((AdMobAdapterBannerListener)paramAdListener).superOnAdFailedToLoad(paramInt);
    localStartTimeStats.stopMeasure("Lcom/google/android/gms/ads/AdListener;->onAdFailedToLoad(I)V");
  }
  
  public static void safedk_AdListener_onAdLeftApplication_89f07012f0899106576bfaf795953345(AdListener paramAdListener)
  {
    Logger.d("GoogleMobileAdsAdMob|SafeDK: Call> Lcom/google/android/gms/ads/AdListener;->onAdLeftApplication()V");
    if (!DexBridge.isSDKEnabled("com.google.ads")) {
      return;
    }
    StartTimeStats localStartTimeStats = StartTimeStats.getInstance();
    localStartTimeStats.startMeasure("com.google.ads", "Lcom/google/android/gms/ads/AdListener;->onAdLeftApplication()V");
    ((AdMobAdapterBannerListener)paramAdListener).superOnAdLeftApplication();
    localStartTimeStats.stopMeasure("Lcom/google/android/gms/ads/AdListener;->onAdLeftApplication()V");
  }
  
  public static void safedk_AdListener_onAdLoaded_a6d84ae72fb8d7650b7108fd02c78fd1(AdListener paramAdListener)
  {
    Logger.d("GoogleMobileAdsAdMob|SafeDK: Call> Lcom/google/android/gms/ads/AdListener;->onAdLoaded()V");
    if (!DexBridge.isSDKEnabled("com.google.ads")) {
      return;
    }
    StartTimeStats localStartTimeStats = StartTimeStats.getInstance();
    localStartTimeStats.startMeasure("com.google.ads", "Lcom/google/android/gms/ads/AdListener;->onAdLoaded()V");
    ((AdMobAdapterBannerListener)paramAdListener).superOnAdLoaded();
    localStartTimeStats.stopMeasure("Lcom/google/android/gms/ads/AdListener;->onAdLoaded()V");
  }
  
  public static void safedk_AdListener_onAdOpened_844e8acbbb157d8f02b1e8f4ce11ddd0(AdListener paramAdListener)
  {
    Logger.d("GoogleMobileAdsAdMob|SafeDK: Call> Lcom/google/android/gms/ads/AdListener;->onAdOpened()V");
    if (!DexBridge.isSDKEnabled("com.google.ads")) {
      return;
    }
    StartTimeStats localStartTimeStats = StartTimeStats.getInstance();
    localStartTimeStats.startMeasure("com.google.ads", "Lcom/google/android/gms/ads/AdListener;->onAdOpened()V");
    ((AdMobAdapterBannerListener)paramAdListener).superOnAdOpened();
    localStartTimeStats.stopMeasure("Lcom/google/android/gms/ads/AdListener;->onAdOpened()V");
  }
  
  /**
   * These private helpers let the static wrappers, which only hold an AdListener reference, reach
   * the superclass methods.
   */
  private void superOnAdClosed()
  {
    super.onAdClosed();
  }
  
  private void superOnAdFailedToLoad(int paramInt)
  {
    super.onAdFailedToLoad(paramInt);
  }
  
  private void superOnAdLeftApplication()
  {
    super.onAdLeftApplication();
  }
  
  private void superOnAdLoaded()
  {
    super.onAdLoaded();
  }
  
  private void superOnAdOpened()
  {
    super.onAdOpened();
  }
}
