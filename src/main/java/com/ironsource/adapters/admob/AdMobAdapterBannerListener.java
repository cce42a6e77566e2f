/*
 * Receives the Google ad view's banner events for one ad unit and passes each on to the ironSource
 * BannerSmashListener stored under that unit's id in the adapter's banner-listener map. Each event
 * handler first calls its static SafeDK wrapper, which runs the AdListener super implementation
 * only when the com.google.ads SDK is enabled. It then logs the event and forwards it. The
 * adapter, ad unit id and ad view are fixed at construction. The listener map is read through the
 * adapter on every event, so an event that arrives while no listener is stored for the id is
 * logged but not forwarded.
 */
package com.ironsource.adapters.admob;

import android.view.Gravity;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.logger.IronSourceLogger;
import com.ironsource.mediationsdk.logger.IronSourceLoggerManager;
import com.ironsource.mediationsdk.sdk.BannerSmashListener;
import com.ironsource.mediationsdk.utils.ErrorBuilder;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

class AdMobAdapterBannerListener
  extends AdListener
{
  /**
   * Adapter whose banner-listener map and error-message lookup every handler reads through static
   * accessors.
   */
  final AdMobAdapter adapter;
  /**
   * Key for the listener lookup; it is also appended to every log line.
   */
  final String adUnitId;
  /**
   * The view handed to the smash listener when a load succeeds; this class never reassigns it.
   */
  final AdView adView;

  AdMobAdapterBannerListener(AdMobAdapter adapter, String adUnitId, AdView adView)
  {
    this.adapter = adapter;
    this.adUnitId = adUnitId;
    this.adView = adView;
  }
  
  public void onAdClosed()
  {
    // Runs before logging and forwarding, so the base AdListener sees the event first. When the
    // SDK is disabled the wrapper returns early, but the logging and forwarding below still
    // happen.
    safedk_AdListener_onAdClosed_f199b595dc8074e75a5ef389549db80b(this);
    IronSourceLoggerManager.getLogger().log(IronSourceLogger.IronSourceTag.ADAPTER_CALLBACK, "onAdClosed " + this.adUnitId, 1);
    // Because of this containsKey check, an event for an ad unit with no stored listener is
    // dropped instead of calling a method on a null lookup result.
    if (AdMobAdapter.getBannerListeners(this.adapter).containsKey(this.adUnitId)) {
      ((BannerSmashListener)AdMobAdapter.getBannerListeners(this.adapter).get(this.adUnitId)).onBannerAdScreenDismissed();
    }
  }
  
  public void onAdFailedToLoad(int errorCode)
  {
    safedk_AdListener_onAdFailedToLoad_222c11ec449d3adcac882848f6693773(this, errorCode);
    IronSourceLoggerManager.getLogger().log(IronSourceLogger.IronSourceTag.ADAPTER_CALLBACK, "onAdFailedToLoad: " + errorCode + " " + this.adUnitId, 1);
    if (AdMobAdapter.getBannerListeners(this.adapter).containsKey(this.adUnitId))
    {
      // The text is the adapter's message for this code followed by the raw code. For example,
      // code 3 yields the message followed by "( 3 )".
      String errorMessage = AdMobAdapter.getErrorMessage(this.adapter, errorCode) + "( " + errorCode + " )";
      IronSourceError error;
      // Only a no-fill code gets the fixed code 606. Every other code becomes a generic
      // load-failed error from ErrorBuilder carrying the same message.
      if (errorCode == AdRequest.ERROR_CODE_NO_FILL) {
        error = new IronSourceError(606, errorMessage);
      } else {
        error = ErrorBuilder.buildLoadFailedError(errorMessage);
      }
      ((BannerSmashListener)AdMobAdapter.getBannerListeners(this.adapter).get(this.adUnitId)).onBannerAdLoadFailed(error);
    }
  }
  
  public void onAdLeftApplication()
  {
    safedk_AdListener_onAdLeftApplication_89f07012f0899106576bfaf795953345(this);
    IronSourceLoggerManager.getLogger().log(IronSourceLogger.IronSourceTag.ADAPTER_CALLBACK, "onAdLeftApplication " + this.adUnitId, 1);
    // The click is reported before the left-application event, so the smash listener always
    // receives the two in that order.
    if (AdMobAdapter.getBannerListeners(this.adapter).containsKey(this.adUnitId))
    {
      ((BannerSmashListener)AdMobAdapter.getBannerListeners(this.adapter).get(this.adUnitId)).onBannerAdClicked();
      ((BannerSmashListener)AdMobAdapter.getBannerListeners(this.adapter).get(this.adUnitId)).onBannerAdLeftApplication();
    }
  }
  
  public void onAdOpened()
  {
    safedk_AdListener_onAdOpened_844e8acbbb157d8f02b1e8f4ce11ddd0(this);
    IronSourceLoggerManager.getLogger().log(IronSourceLogger.IronSourceTag.ADAPTER_CALLBACK, "onAdOpened " + this.adUnitId, 1);
    if (AdMobAdapter.getBannerListeners(this.adapter).containsKey(this.adUnitId)) {
      ((BannerSmashListener)AdMobAdapter.getBannerListeners(this.adapter).get(this.adUnitId)).onBannerAdScreenPresented();
    }
  }
  
  public void onAdLoaded()
  {
    safedk_AdListener_onAdLoaded_a6d84ae72fb8d7650b7108fd02c78fd1(this);
    IronSourceLoggerManager.getLogger().log(IronSourceLogger.IronSourceTag.ADAPTER_CALLBACK, "onAdLoaded " + this.adUnitId, 1);
    // Layout params are built only when a listener is stored. A new set is made on each load, and
    // the stored ad view is what gets passed on.
    if (AdMobAdapter.getBannerListeners(this.adapter).containsKey(this.adUnitId))
    {
      // The layout sizes to the banner itself.
      FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
      // center the banner
      layoutParams.gravity = Gravity.CENTER;
      ((BannerSmashListener)AdMobAdapter.getBannerListeners(this.adapter).get(this.adUnitId)).onBannerAdLoaded(this.adView, layoutParams);
    }
  }
  
  // Forwards to the super implementation only while SafeDK has the SDK enabled, timing the call.
  public static void safedk_AdListener_onAdClosed_f199b595dc8074e75a5ef389549db80b(AdListener listener)
  {
    // The call is logged before the enabled check, so it appears even when the forward is skipped.
    Logger.d("GoogleMobileAdsAdMob|SafeDK: Call> Lcom/google/android/gms/ads/AdListener;->onAdClosed()V");
    if (!DexBridge.isSDKEnabled("com.google.ads")) {
      return;
    }
    StartTimeStats stats = StartTimeStats.getInstance();
    // Timing brackets only the forwarded super call. The cast on the next line requires an
    // AdMobAdapterBannerListener; any other AdListener would throw ClassCastException.
    stats.startMeasure("com.google.ads", "Lcom/google/android/gms/ads/AdListener;->onAdClosed()V");
    ((AdMobAdapterBannerListener)listener).superOnAdClosed();
    stats.stopMeasure("Lcom/google/android/gms/ads/AdListener;->onAdClosed()V");
  }
  
  /**
   * Uses the same gate and timing as the onAdClosed wrapper, and passes the error code through
   * unchanged.
   */
  public static void safedk_AdListener_onAdFailedToLoad_222c11ec449d3adcac882848f6693773(AdListener listener, int errorCode)
  {
    Logger.d("GoogleMobileAdsAdMob|SafeDK: Call> Lcom/google/android/gms/ads/AdListener;->onAdFailedToLoad(I)V");
    if (!DexBridge.isSDKEnabled("com.google.ads")) {
      return;
    }
    StartTimeStats stats = StartTimeStats.getInstance();
    stats.startMeasure("com.google.ads", "Lcom/google/android/gms/ads/AdListener;->onAdFailedToLoad(I)V");
    ((AdMobAdapterBannerListener)listener).superOnAdFailedToLoad(errorCode);
    stats.stopMeasure("Lcom/google/android/gms/ads/AdListener;->onAdFailedToLoad(I)V");
  }
  
  /**
   * Uses the same gate and timing, around the super onAdLeftApplication.
   */
  public static void safedk_AdListener_onAdLeftApplication_89f07012f0899106576bfaf795953345(AdListener listener)
  {
    Logger.d("GoogleMobileAdsAdMob|SafeDK: Call> Lcom/google/android/gms/ads/AdListener;->onAdLeftApplication()V");
    if (!DexBridge.isSDKEnabled("com.google.ads")) {
      return;
    }
    StartTimeStats stats = StartTimeStats.getInstance();
    stats.startMeasure("com.google.ads", "Lcom/google/android/gms/ads/AdListener;->onAdLeftApplication()V");
    ((AdMobAdapterBannerListener)listener).superOnAdLeftApplication();
    stats.stopMeasure("Lcom/google/android/gms/ads/AdListener;->onAdLeftApplication()V");
  }
  
  /**
   * Uses the same gate and timing, around the super onAdLoaded.
   */
  public static void safedk_AdListener_onAdLoaded_a6d84ae72fb8d7650b7108fd02c78fd1(AdListener listener)
  {
    Logger.d("GoogleMobileAdsAdMob|SafeDK: Call> Lcom/google/android/gms/ads/AdListener;->onAdLoaded()V");
    if (!DexBridge.isSDKEnabled("com.google.ads")) {
      return;
    }
    StartTimeStats stats = StartTimeStats.getInstance();
    stats.startMeasure("com.google.ads", "Lcom/google/android/gms/ads/AdListener;->onAdLoaded()V");
    ((AdMobAdapterBannerListener)listener).superOnAdLoaded();
    stats.stopMeasure("Lcom/google/android/gms/ads/AdListener;->onAdLoaded()V");
  }
  
  /**
   * Uses the same gate and timing, around the super onAdOpened.
   */
  public static void safedk_AdListener_onAdOpened_844e8acbbb157d8f02b1e8f4ce11ddd0(AdListener listener)
  {
    Logger.d("GoogleMobileAdsAdMob|SafeDK: Call> Lcom/google/android/gms/ads/AdListener;->onAdOpened()V");
    if (!DexBridge.isSDKEnabled("com.google.ads")) {
      return;
    }
    StartTimeStats stats = StartTimeStats.getInstance();
    stats.startMeasure("com.google.ads", "Lcom/google/android/gms/ads/AdListener;->onAdOpened()V");
    ((AdMobAdapterBannerListener)listener).superOnAdOpened();
    stats.stopMeasure("Lcom/google/android/gms/ads/AdListener;->onAdOpened()V");
  }
  
  /**
   * These private bridges let the static wrappers reach the AdListener implementations, since a
   * static method cannot use super itself.
   */
  private void superOnAdClosed()
  {
    super.onAdClosed();
  }
  
  private void superOnAdFailedToLoad(int errorCode)
  {
    super.onAdFailedToLoad(errorCode);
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
