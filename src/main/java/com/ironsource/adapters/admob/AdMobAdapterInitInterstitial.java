/*
 * Sets up one interstitial ad unit in a fixed order: it initializes with the config's appId,
 * creates an InterstitialAd on the adapter's activity and gives it the ad unit id, stores it in
 * the adapter's interstitial map, attaches an AdListener made by the adapter, registers the smash
 * listener under the same id, and then reports init success. The static helpers each log a debug
 * line, skip the wrapped Google Ads call when SafeDK reports the SDK disabled, and otherwise time
 * that call. The interstitial listener callbacks look up the smash listener by this same id.
 */
package com.ironsource.adapters.admob;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.ironsource.mediationsdk.sdk.InterstitialSmashListener;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import org.json.JSONObject;

class AdMobAdapterInitInterstitial
  implements Runnable
{
  final AdMobAdapter adapter;
  final JSONObject config;
  /**
   * The ad unit id comes in separately from config and keys every map entry made here; config
   * supplies the appId and is passed on to the listener factory.
   */
  final String adUnitId;
  final InterstitialSmashListener listener;
  
  AdMobAdapterInitInterstitial(AdMobAdapter adapter, JSONObject config, String adUnitId, InterstitialSmashListener listener)
  {
    this.adapter = adapter;
    this.config = config;
    this.adUnitId = adUnitId;
    this.listener = listener;
  }
  
  public void run()
  {
    AdMobAdapter.initialize(this.adapter, AdMobAdapter.getActivity(this.adapter), this.config.optString("appId"));
    // With the SDK disabled this is null, and the setter wrappers below return before they use it.
    InterstitialAd interstitialAd = safedk_InterstitialAd_init_c213c6339b6d72d17a7fc1da468ffd46(AdMobAdapter.getActivity(this.adapter));
    safedk_InterstitialAd_setAdUnitId_157c54142ba372f175da25d1d0898a29(interstitialAd, this.adUnitId);
    // Map put semantics apply, so an earlier ad stored for the same id is replaced.
    AdMobAdapter.getInterstitialAds(this.adapter).put(this.adUnitId, interstitialAd);
    safedk_InterstitialAd_setAdListener_8c34175bd1621dc3e8ea20714878a1a0(interstitialAd, AdMobAdapter.createInterstitialAdListener(this.adapter, this.config, this.adUnitId));
    // The interstitial listener callbacks look up this map by ad unit id, so this entry is the one
    // they forward to.
    AdMobAdapter.getInterstitialListeners(this.adapter).put(this.adUnitId, this.listener);
    // Success is reported once setup returns, with no check of its outcome; no load has been
    // started here.
    this.listener.onInterstitialInitSuccess();
  }
  
  // SafeDK wrapper: returns null when the Google Ads SDK is disabled
  public static InterstitialAd safedk_InterstitialAd_init_c213c6339b6d72d17a7fc1da468ffd46(Context context)
  {
    Logger.d("GoogleMobileAdsAdMob|SafeDK: Call> Lcom/google/android/gms/ads/InterstitialAd;-><init>(Landroid/content/Context;)V");
    if (!DexBridge.isSDKEnabled("com.google.ads")) {
      return null;
    }
    StartTimeStats stats = StartTimeStats.getInstance();
    stats.startMeasure("com.google.ads", "Lcom/google/android/gms/ads/InterstitialAd;-><init>(Landroid/content/Context;)V");
    InterstitialAd ad = new InterstitialAd(context);
    stats.stopMeasure("Lcom/google/android/gms/ads/InterstitialAd;-><init>(Landroid/content/Context;)V");
    return ad;
  }
  
  /**
   * When the SDK is disabled this returns early, so the ad gets no listener from this call.
   */
  public static void safedk_InterstitialAd_setAdListener_8c34175bd1621dc3e8ea20714878a1a0(InterstitialAd ad, AdListener listener)
  {
    Logger.d("GoogleMobileAdsAdMob|SafeDK: Call> Lcom/google/android/gms/ads/InterstitialAd;->setAdListener(Lcom/google/android/gms/ads/AdListener;)V");
    if (!DexBridge.isSDKEnabled("com.google.ads")) {
      return;
    }
    StartTimeStats stats = StartTimeStats.getInstance();
    stats.startMeasure("com.google.ads", "Lcom/google/android/gms/ads/InterstitialAd;->setAdListener(Lcom/google/android/gms/ads/AdListener;)V");
    ad.setAdListener(listener);
    stats.stopMeasure("Lcom/google/android/gms/ads/InterstitialAd;->setAdListener(Lcom/google/android/gms/ads/AdListener;)V");
  }
  
  /**
   * When the SDK is disabled this returns early, so the ad is left without this ad unit id.
   */
  public static void safedk_InterstitialAd_setAdUnitId_157c54142ba372f175da25d1d0898a29(InterstitialAd ad, String adUnitId)
  {
    Logger.d("GoogleMobileAdsAdMob|SafeDK: Call> Lcom/google/android/gms/ads/InterstitialAd;->setAdUnitId(Ljava/lang/String;)V");
    if (!DexBridge.isSDKEnabled("com.google.ads")) {
      return;
    }
    StartTimeStats stats = StartTimeStats.getInstance();
    stats.startMeasure("com.google.ads", "Lcom/google/android/gms/ads/InterstitialAd;->setAdUnitId(Ljava/lang/String;)V");
    ad.setAdUnitId(adUnitId);
    stats.stopMeasure("Lcom/google/android/gms/ads/InterstitialAd;->setAdUnitId(Ljava/lang/String;)V");
  }
}
