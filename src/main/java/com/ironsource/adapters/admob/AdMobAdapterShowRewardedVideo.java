/*
 * Shows the loaded rewarded ad for the config's unit as a Runnable, then reports the unit
 * unavailable to the mediation listener. run finds the RewardedAd in the adapter's rewarded-ad map
 * by unit ID. It needs the adapter's activity, that ad and a true loaded check; if any of these is
 * missing, it sends a not-ready show error, reports availability false and stops. On success it
 * marks the unit unavailable and removes the ad from the map before showing it, so a second run
 * for the same unit fails as not ready until another ad is stored under that ID.
 */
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
  /**
   * Called without a null check on both paths, so every instance needs a listener.
   */
  final RewardedVideoSmashListener listener;
  
  AdMobAdapterShowRewardedVideo(AdMobAdapter adapter, JSONObject config, RewardedVideoSmashListener listener)
  {
    this.adapter = adapter;
    this.config = config;
    this.listener = listener;
  }
  
  public void run()
  {
    String adUnitId = this.config.optString("adUnitId");
    RewardedAd rewardedAd = (RewardedAd)AdMobAdapter.getRewardedAds(this.adapter).get(adUnitId);
    // Short-circuit order: the loaded check runs only with an activity present and a non-null ad,
    // and with the SDK disabled that check is false, so the not-ready branch is taken.
    if ((AdMobAdapter.getActivity(this.adapter) == null) || (rewardedAd == null) || (!safedk_RewardedAd_isLoaded_4ae0d0ac0707e7e82178de900fcdfe9d(rewardedAd)))
    {
      IronSourceError error = new IronSourceError(AdMobAdapter.RV_NOT_READY_ERROR_CODE, this.adapter.getProviderName() + "showRewardedVideo rv not ready " + adUnitId);
      this.listener.onRewardedVideoAdShowFailed(error);
      this.listener.onRewardedVideoAvailabilityChanged(false);
      return;
    }
    IronSourceLoggerManager.getLogger().log(IronSourceLogger.IronSourceTag.ADAPTER_API, this.adapter.getProviderName() + " RV show  " + adUnitId, 1);
    AdMobAdapter.getRewardedVideoAvailability(this.adapter).put(adUnitId, false);
    AdMobAdapter.getRewardedAds(this.adapter).remove(adUnitId);
    // The callback is made fresh for each show and bound to the same unit ID, which the config
    // yields again here.
    safedk_RewardedAd_show_4646c646fb40fa3a3cb99d48bb5ab482(rewardedAd, AdMobAdapter.getActivity(this.adapter), AdMobAdapter.createRewardedAdCallback(this.adapter, this.config.optString("adUnitId")));
    this.listener.onRewardedVideoAvailabilityChanged(false);
  }
  
  // SafeDK wrapper: reports not loaded when the Google Ads SDK is disabled
  public static boolean safedk_RewardedAd_isLoaded_4ae0d0ac0707e7e82178de900fcdfe9d(RewardedAd ad)
  {
    Logger.d("GoogleMobileAdsAdMob|SafeDK: Call> Lcom/google/android/gms/ads/rewarded/RewardedAd;->isLoaded()Z");
    if (!DexBridge.isSDKEnabled("com.google.ads")) {
      return false;
    }
    StartTimeStats stats = StartTimeStats.getInstance();
    stats.startMeasure("com.google.ads", "Lcom/google/android/gms/ads/rewarded/RewardedAd;->isLoaded()Z");
    boolean loaded = ad.isLoaded();
    stats.stopMeasure("Lcom/google/android/gms/ads/rewarded/RewardedAd;->isLoaded()Z");
    return loaded;
  }
  
  /**
   * With the SDK disabled this returns without showing, yet run has already removed the ad and
   * marked the unit unavailable, and it still reports availability false afterwards.
   */
  public static void safedk_RewardedAd_show_4646c646fb40fa3a3cb99d48bb5ab482(RewardedAd ad, Activity activity, RewardedAdCallback callback)
  {
    Logger.d("GoogleMobileAdsAdMob|SafeDK: Call> Lcom/google/android/gms/ads/rewarded/RewardedAd;->show(Landroid/app/Activity;Lcom/google/android/gms/ads/rewarded/RewardedAdCallback;)V");
    if (!DexBridge.isSDKEnabled("com.google.ads")) {
      return;
    }
    StartTimeStats stats = StartTimeStats.getInstance();
    stats.startMeasure("com.google.ads", "Lcom/google/android/gms/ads/rewarded/RewardedAd;->show(Landroid/app/Activity;Lcom/google/android/gms/ads/rewarded/RewardedAdCallback;)V");
    ad.show(activity, callback);
    stats.stopMeasure("Lcom/google/android/gms/ads/rewarded/RewardedAd;->show(Landroid/app/Activity;Lcom/google/android/gms/ads/rewarded/RewardedAdCallback;)V");
  }
}
