package com.ironsource.adapters.admob;

import android.app.Activity;

import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.logger.IronSourceLogger;
import com.ironsource.mediationsdk.logger.IronSourceLoggerManager;
import com.ironsource.mediationsdk.sdk.RewardedVideoSmashListener;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import org.json.JSONObject;

class AdMobAdapterShowRewardedVideo
  implements Runnable
{
  final AdMobAdapter adapter;
  final JSONObject config;
  final RewardedVideoSmashListener listener;
  
  AdMobAdapterShowRewardedVideo(AdMobAdapter paramAdMobAdapter, JSONObject paramJSONObject, RewardedVideoSmashListener paramRewardedVideoSmashListener)
  {
    this.adapter = paramAdMobAdapter;
    this.config = paramJSONObject;
    this.listener = paramRewardedVideoSmashListener;
  }
  
  public void run()
  {
    String str = this.config.optString("adUnitId");
    RewardedAd localRewardedAd = (RewardedAd)AdMobAdapter.access$400(this.adapter).get(str);
    if ((AdMobAdapter.access$500(this.adapter) == null) || (localRewardedAd == null) || (!safedk_RewardedAd_isLoaded_4ae0d0ac0707e7e82178de900fcdfe9d(localRewardedAd)))
    {
      IronSourceError localIronSourceError = new IronSourceError(AdMobAdapter.RV_NOT_READY_ERROR_CODE, this.adapter.getProviderName() + "showRewardedVideo rv not ready " + str);
      this.listener.onRewardedVideoAdShowFailed(localIronSourceError);
      this.listener.onRewardedVideoAvailabilityChanged(false);
      return;
    }
    IronSourceLoggerManager localIronSourceLoggerManager = IronSourceLoggerManager.getLogger();
    com.ironsource.mediationsdk.logger.IronSourceLogger.IronSourceTag localIronSourceTag = IronSourceLogger.IronSourceTag.ADAPTER_API;
    String str1 = this.adapter.getProviderName();
    localIronSourceLoggerManager.log(localIronSourceTag, str1 + " RV show  " + str, 1);
    AdMobAdapter.access$600(this.adapter).put(str, Boolean.valueOf(false));
    AdMobAdapter.access$400(this.adapter).remove(str);
    safedk_RewardedAd_show_4646c646fb40fa3a3cb99d48bb5ab482(localRewardedAd, AdMobAdapter.access$500(this.adapter), AdMobAdapter.access$700(this.adapter, this.config.optString("adUnitId")));
    this.listener.onRewardedVideoAvailabilityChanged(false);
  }
  
  // SafeDK wrapper: reports not loaded when the Google Ads SDK is disabled
  public static boolean safedk_RewardedAd_isLoaded_4ae0d0ac0707e7e82178de900fcdfe9d(RewardedAd paramRewardedAd)
  {
    Logger.d("GoogleMobileAdsAdMob|SafeDK: Call> Lcom/google/android/gms/ads/rewarded/RewardedAd;->isLoaded()Z");
    if (!DexBridge.isSDKEnabled("com.google.ads")) {
      return false;
    }
    StartTimeStats localStartTimeStats = StartTimeStats.getInstance();
    localStartTimeStats.startMeasure("com.google.ads", "Lcom/google/android/gms/ads/rewarded/RewardedAd;->isLoaded()Z");
    boolean bool = paramRewardedAd.isLoaded();
    localStartTimeStats.stopMeasure("Lcom/google/android/gms/ads/rewarded/RewardedAd;->isLoaded()Z");
    return bool;
  }
  
  public static void safedk_RewardedAd_show_4646c646fb40fa3a3cb99d48bb5ab482(RewardedAd paramRewardedAd, Activity paramActivity, RewardedAdCallback paramRewardedAdCallback)
  {
    Logger.d("GoogleMobileAdsAdMob|SafeDK: Call> Lcom/google/android/gms/ads/rewarded/RewardedAd;->show(Landroid/app/Activity;Lcom/google/android/gms/ads/rewarded/RewardedAdCallback;)V");
    if (!DexBridge.isSDKEnabled("com.google.ads")) {
      return;
    }
    StartTimeStats localStartTimeStats = StartTimeStats.getInstance();
    localStartTimeStats.startMeasure("com.google.ads", "Lcom/google/android/gms/ads/rewarded/RewardedAd;->show(Landroid/app/Activity;Lcom/google/android/gms/ads/rewarded/RewardedAdCallback;)V");
    paramRewardedAd.show(paramActivity, paramRewardedAdCallback);
    localStartTimeStats.stopMeasure("Lcom/google/android/gms/ads/rewarded/RewardedAd;->show(Landroid/app/Activity;Lcom/google/android/gms/ads/rewarded/RewardedAdCallback;)V");
  }
}
