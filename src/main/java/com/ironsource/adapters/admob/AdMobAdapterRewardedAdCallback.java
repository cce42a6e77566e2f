/*
 * Forwards the events of a shown rewarded ad from the Google Mobile Ads SDK to the mediation
 * listener of one ad unit. Each instance holds an adapter and a unit ID. Every callback logs the
 * event with the provider name and unit, then looks the unit up in the adapter's rewarded-video
 * listener map and calls the listener only if the map has that key. Opening, closing and earning a
 * reward each map to one listener call, while a failure to show sends an error and then reports
 * the unit unavailable.
 */
package com.ironsource.adapters.admob;

import android.support.annotation.NonNull;

import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.logger.IronSourceLogger;
import com.ironsource.mediationsdk.logger.IronSourceLoggerManager;
import com.ironsource.mediationsdk.sdk.RewardedVideoSmashListener;

class AdMobAdapterRewardedAdCallback
  extends RewardedAdCallback
{
  final AdMobAdapter adapter;
  /**
   * Key into the adapter's listener map; an event reaches a listener only through this ID, so a
   * callback made for one unit never notifies another unit's listener.
   */
  final String adUnitId;
  
  AdMobAdapterRewardedAdCallback(AdMobAdapter adapter, String adUnitId)
  {
    this.adapter = adapter;
    this.adUnitId = adUnitId;
  }
  
  public void onRewardedAdOpened()
  {
    IronSourceLoggerManager.getLogger().log(IronSourceLogger.IronSourceTag.ADAPTER_CALLBACK, this.adapter.getProviderName() + " onRewardedAdOpened " + this.adUnitId, 1);
    // The map is read anew at each event, so when no listener is registered for the unit at that
    // moment the event is only logged.
    if (AdMobAdapter.getRewardedVideoListeners(this.adapter).containsKey(this.adUnitId)) {
      ((RewardedVideoSmashListener)AdMobAdapter.getRewardedVideoListeners(this.adapter).get(this.adUnitId)).onRewardedVideoAdOpened();
    }
  }
  
  public void onRewardedAdClosed()
  {
    IronSourceLoggerManager.getLogger().log(IronSourceLogger.IronSourceTag.ADAPTER_CALLBACK, this.adapter.getProviderName() + " onRewardedAdClosed " + this.adUnitId, 1);
    if (AdMobAdapter.getRewardedVideoListeners(this.adapter).containsKey(this.adUnitId)) {
      ((RewardedVideoSmashListener)AdMobAdapter.getRewardedVideoListeners(this.adapter).get(this.adUnitId)).onRewardedVideoAdClosed();
    }
  }
  
  /**
   * The RewardItem is not read: the listener learns only that a reward was earned, not its type or
   * amount.
   */
  public void onUserEarnedReward(@NonNull RewardItem reward)
  {
    IronSourceLoggerManager.getLogger().log(IronSourceLogger.IronSourceTag.ADAPTER_CALLBACK, this.adapter.getProviderName() + " onUserEarnedReward " + this.adUnitId, 1);
    if (AdMobAdapter.getRewardedVideoListeners(this.adapter).containsKey(this.adUnitId)) {
      ((RewardedVideoSmashListener)AdMobAdapter.getRewardedVideoListeners(this.adapter).get(this.adUnitId)).onRewardedVideoAdRewarded();
    }
  }
  
  public void onRewardedAdFailedToShow(int errorCode)
  {
    IronSourceLoggerManager.getLogger().log(IronSourceLogger.IronSourceTag.ADAPTER_CALLBACK, this.adapter.getProviderName() + " onRewardedAdFailedToShow: " + errorCode + " " + this.adUnitId, 1);
    if (AdMobAdapter.getRewardedVideoListeners(this.adapter).containsKey(this.adUnitId))
    {
      // For error code 2 the text is whatever getErrorMessage returns for 2, followed by "( 2 )".
      String errorMessage = AdMobAdapter.getErrorMessage(this.adapter, errorCode) + "( " + errorCode + " )";
      // The listener gets the show failure first and availability false second, both from the same
      // map entry.
      IronSourceError error = new IronSourceError(errorCode, this.adapter.getProviderName() + "onRewardedAdFailedToShow " + this.adUnitId + " " + errorMessage);
      ((RewardedVideoSmashListener)AdMobAdapter.getRewardedVideoListeners(this.adapter).get(this.adUnitId)).onRewardedVideoAdShowFailed(error);
      ((RewardedVideoSmashListener)AdMobAdapter.getRewardedVideoListeners(this.adapter).get(this.adUnitId)).onRewardedVideoAvailabilityChanged(false);
    }
  }
}
