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
  final String adUnitId;
  
  AdMobAdapterRewardedAdCallback(AdMobAdapter paramAdMobAdapter, String paramString)
  {
    this.adapter = paramAdMobAdapter;
    this.adUnitId = paramString;
  }
  
  public void onRewardedAdOpened()
  {
    IronSourceLoggerManager localIronSourceLoggerManager = IronSourceLoggerManager.getLogger();
    com.ironsource.mediationsdk.logger.IronSourceLogger.IronSourceTag localIronSourceTag = IronSourceLogger.IronSourceTag.ADAPTER_CALLBACK;
    String str1 = this.adapter.getProviderName();
    String str2 = str1 + " onRewardedAdOpened " + this.adUnitId;
    localIronSourceLoggerManager.log(localIronSourceTag, str2, 1);
    if (AdMobAdapter.access$200(this.adapter).containsKey(this.adUnitId)) {
      ((RewardedVideoSmashListener)AdMobAdapter.access$200(this.adapter).get(this.adUnitId)).onRewardedVideoAdOpened();
    }
  }
  
  public void onRewardedAdClosed()
  {
    IronSourceLoggerManager localIronSourceLoggerManager = IronSourceLoggerManager.getLogger();
    com.ironsource.mediationsdk.logger.IronSourceLogger.IronSourceTag localIronSourceTag = IronSourceLogger.IronSourceTag.ADAPTER_CALLBACK;
    String str1 = this.adapter.getProviderName();
    String str2 = str1 + " onRewardedAdClosed " + this.adUnitId;
    localIronSourceLoggerManager.log(localIronSourceTag, str2, 1);
    if (AdMobAdapter.access$200(this.adapter).containsKey(this.adUnitId)) {
      ((RewardedVideoSmashListener)AdMobAdapter.access$200(this.adapter).get(this.adUnitId)).onRewardedVideoAdClosed();
    }
  }
  
  public void onUserEarnedReward(@NonNull RewardItem paramRewardItem)
  {
    IronSourceLoggerManager localIronSourceLoggerManager = IronSourceLoggerManager.getLogger();
    com.ironsource.mediationsdk.logger.IronSourceLogger.IronSourceTag localIronSourceTag = IronSourceLogger.IronSourceTag.ADAPTER_CALLBACK;
    String str1 = this.adapter.getProviderName();
    String str2 = str1 + " onUserEarnedReward " + this.adUnitId;
    localIronSourceLoggerManager.log(localIronSourceTag, str2, 1);
    if (AdMobAdapter.access$200(this.adapter).containsKey(this.adUnitId)) {
      ((RewardedVideoSmashListener)AdMobAdapter.access$200(this.adapter).get(this.adUnitId)).onRewardedVideoAdRewarded();
    }
  }
  
  public void onRewardedAdFailedToShow(int paramInt)
  {
    IronSourceLoggerManager localIronSourceLoggerManager = IronSourceLoggerManager.getLogger();
    com.ironsource.mediationsdk.logger.IronSourceLogger.IronSourceTag localIronSourceTag = IronSourceLogger.IronSourceTag.ADAPTER_CALLBACK;
    String str1 = this.adapter.getProviderName();
    String str2 = str1 + " onRewardedAdFailedToShow: " + paramInt + " " + this.adUnitId;
    localIronSourceLoggerManager.log(localIronSourceTag, str2, 1);
    if (AdMobAdapter.access$200(this.adapter).containsKey(this.adUnitId))
    {
      String str3 = AdMobAdapter.access$1100(this.adapter, paramInt) + "( " + paramInt + " )";
      IronSourceError localIronSourceError = new IronSourceError(paramInt, this.adapter.getProviderName() + "onRewardedAdFailedToShow " + this.adUnitId + " " + str3);
      ((RewardedVideoSmashListener)AdMobAdapter.access$200(this.adapter).get(this.adUnitId)).onRewardedVideoAdShowFailed(localIronSourceError);
      ((RewardedVideoSmashListener)AdMobAdapter.access$200(this.adapter).get(this.adUnitId)).onRewardedVideoAvailabilityChanged(false);
    }
  }
}
