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
  final String adUnitId;
  final InterstitialSmashListener listener;
  
  AdMobAdapterInitInterstitial(AdMobAdapter paramAdMobAdapter, JSONObject paramJSONObject, String paramString, InterstitialSmashListener paramInterstitialSmashListener)
  {
    this.adapter = paramAdMobAdapter;
    this.config = paramJSONObject;
    this.adUnitId = paramString;
    this.listener = paramInterstitialSmashListener;
  }
  
  public void run()
  {
    AdMobAdapter.access$100(this.adapter, AdMobAdapter.access$000(this.adapter), this.config.optString("appId"));
    InterstitialAd localInterstitialAd = safedk_InterstitialAd_init_c213c6339b6d72d17a7fc1da468ffd46(AdMobAdapter.access$000(this.adapter));
    safedk_InterstitialAd_setAdUnitId_157c54142ba372f175da25d1d0898a29(localInterstitialAd, this.adUnitId);
    AdMobAdapter.access$800(this.adapter).put(this.adUnitId, localInterstitialAd);
    safedk_InterstitialAd_setAdListener_8c34175bd1621dc3e8ea20714878a1a0(localInterstitialAd, AdMobAdapter.access$900(this.adapter, this.config, this.adUnitId));
    AdMobAdapter.access$1000(this.adapter).put(this.adUnitId, this.listener);
    this.listener.onInterstitialInitSuccess();
  }
  
  // SafeDK wrapper: returns null when the Google Ads SDK is disabled
  public static InterstitialAd safedk_InterstitialAd_init_c213c6339b6d72d17a7fc1da468ffd46(Context paramContext)
  {
    Logger.d("GoogleMobileAdsAdMob|SafeDK: Call> Lcom/google/android/gms/ads/InterstitialAd;-><init>(Landroid/content/Context;)V");
    if (!DexBridge.isSDKEnabled("com.google.ads")) {
      return null;
    }
    StartTimeStats localStartTimeStats = StartTimeStats.getInstance();
    localStartTimeStats.startMeasure("com.google.ads", "Lcom/google/android/gms/ads/InterstitialAd;-><init>(Landroid/content/Context;)V");
    InterstitialAd localInterstitialAd = new InterstitialAd(paramContext);
    localStartTimeStats.stopMeasure("Lcom/google/android/gms/ads/InterstitialAd;-><init>(Landroid/content/Context;)V");
    return localInterstitialAd;
  }
  
  public static void safedk_InterstitialAd_setAdListener_8c34175bd1621dc3e8ea20714878a1a0(InterstitialAd paramInterstitialAd, AdListener paramAdListener)
  {
    Logger.d("GoogleMobileAdsAdMob|SafeDK: Call> Lcom/google/android/gms/ads/InterstitialAd;->setAdListener(Lcom/google/android/gms/ads/AdListener;)V");
    if (!DexBridge.isSDKEnabled("com.google.ads")) {
      return;
    }
    StartTimeStats localStartTimeStats = StartTimeStats.getInstance();
    localStartTimeStats.startMeasure("com.google.ads", "Lcom/google/android/gms/ads/InterstitialAd;->setAdListener(Lcom/google/android/gms/ads/AdListener;)V");
    paramInterstitialAd.setAdListener(paramAdListener);
    localStartTimeStats.stopMeasure("Lcom/google/android/gms/ads/InterstitialAd;->setAdListener(Lcom/google/android/gms/ads/AdListener;)V");
  }
  
  public static void safedk_InterstitialAd_setAdUnitId_157c54142ba372f175da25d1d0898a29(InterstitialAd paramInterstitialAd, String paramString)
  {
    Logger.d("GoogleMobileAdsAdMob|SafeDK: Call> Lcom/google/android/gms/ads/InterstitialAd;->setAdUnitId(Ljava/lang/String;)V");
    if (!DexBridge.isSDKEnabled("com.google.ads")) {
      return;
    }
    StartTimeStats localStartTimeStats = StartTimeStats.getInstance();
    localStartTimeStats.startMeasure("com.google.ads", "Lcom/google/android/gms/ads/InterstitialAd;->setAdUnitId(Ljava/lang/String;)V");
    paramInterstitialAd.setAdUnitId(paramString);
    localStartTimeStats.stopMeasure("Lcom/google/android/gms/ads/InterstitialAd;->setAdUnitId(Ljava/lang/String;)V");
  }
}
