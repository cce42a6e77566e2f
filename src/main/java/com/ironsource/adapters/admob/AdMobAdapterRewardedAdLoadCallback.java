/*
 * Receives the result of loading a rewarded ad for one unit, records it in the adapter's per-unit
 * availability map and reports it to that unit's mediation listener. Both outcomes set the map
 * entry before logging or calling the listener, so the map already agrees with any availability
 * change the listener hears of. A failed load builds an error text from the code, reports
 * availability false and then a load failure. Any throwable from that last listener call is caught
 * and ends in a log line instead of leaving this callback.
 */
package com.ironsource.adapters.admob;

import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.logger.IronSourceLogger;
import com.ironsource.mediationsdk.logger.IronSourceLoggerManager;
import com.ironsource.mediationsdk.sdk.RewardedVideoSmashListener;

class AdMobAdapterRewardedAdLoadCallback
  extends RewardedAdLoadCallback
{
  final AdMobAdapter adapter;
  final String adUnitId;
  
  AdMobAdapterRewardedAdLoadCallback(AdMobAdapter adapter, String adUnitId)
  {
    this.adapter = adapter;
    this.adUnitId = adUnitId;
  }
  
  public void onRewardedAdLoaded()
  {
    AdMobAdapter.getRewardedVideoAvailability(this.adapter).put(this.adUnitId, true);
    IronSourceLoggerManager.getLogger().log(IronSourceLogger.IronSourceTag.ADAPTER_CALLBACK, this.adapter.getProviderName() + " onRewardedAdLoaded " + this.adUnitId, 1);
    if (AdMobAdapter.getRewardedVideoListeners(this.adapter).containsKey(this.adUnitId)) {
      ((RewardedVideoSmashListener)AdMobAdapter.getRewardedVideoListeners(this.adapter).get(this.adUnitId)).onRewardedVideoAvailabilityChanged(true);
    }
  }
  
  public void onRewardedAdFailedToLoad(int errorCode)
  {
    AdMobAdapter.getRewardedVideoAvailability(this.adapter).put(this.adUnitId, false);
    String errorMessage = AdMobAdapter.getErrorMessage(this.adapter, errorCode) + "( " + errorCode + " )";
    // Logged at level 3, while every other message in this file uses level 1.
    IronSourceLoggerManager.getLogger().log(IronSourceLogger.IronSourceTag.ADAPTER_CALLBACK, this.adapter.getProviderName() + " onRewardedAdFailedToLoad " + this.adUnitId + " " + errorMessage, 3);
    ((RewardedVideoSmashListener)AdMobAdapter.getRewardedVideoListeners(this.adapter).get(this.adUnitId)).onRewardedVideoAvailabilityChanged(false);
    // Unlike the text logged above, the error carries no provider name or unit ID, only the text
    // from getErrorMessage and the code in parentheses.
    IronSourceError error = new IronSourceError(errorCode, errorMessage);
    try
    {
      // The log lines before and after the listener call show whether it returned, and the catch
      // keeps the end line below reached either way.
      IronSourceLoggerManager.getLogger().log(IronSourceLogger.IronSourceTag.INTERNAL, this.adapter.getProviderName() + " onRewardedAdFailedToLoad sending load failed event " + this.adUnitId, 1);
      ((RewardedVideoSmashListener)AdMobAdapter.getRewardedVideoListeners(this.adapter).get(this.adUnitId)).onRewardedVideoLoadFailed(error);
      IronSourceLoggerManager.getLogger().log(IronSourceLogger.IronSourceTag.INTERNAL, this.adapter.getProviderName() + " onRewardedAdFailedToLoad load failed event sent " + this.adUnitId, 1);
    }
    catch (Throwable t)
    {
      IronSourceLoggerManager.getLogger().log(IronSourceLogger.IronSourceTag.INTERNAL, this.adapter.getProviderName() + " onRewardedAdFailedToLoad throwable when trying to send load failed event " + this.adUnitId + " " + t.getMessage(), 1);
    }
    IronSourceLoggerManager.getLogger().log(IronSourceLogger.IronSourceTag.INTERNAL, this.adapter.getProviderName() + " onRewardedAdFailedToLoad end " + this.adUnitId, 1);
  }
}
