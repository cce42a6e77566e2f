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
  
  AdMobAdapterRewardedAdLoadCallback(AdMobAdapter paramAdMobAdapter, String paramString)
  {
    this.adapter = paramAdMobAdapter;
    this.adUnitId = paramString;
  }
  
  public void onRewardedAdLoaded()
  {
    AdMobAdapter.access$600(this.adapter).put(this.adUnitId, Boolean.valueOf(true));
    IronSourceLoggerManager localIronSourceLoggerManager = IronSourceLoggerManager.getLogger();
    com.ironsource.mediationsdk.logger.IronSourceLogger.IronSourceTag localIronSourceTag = IronSourceLogger.IronSourceTag.ADAPTER_CALLBACK;
    String str1 = this.adapter.getProviderName();
    String str2 = str1 + " onRewardedAdLoaded " + this.adUnitId;
    localIronSourceLoggerManager.log(localIronSourceTag, str2, 1);
    if (AdMobAdapter.access$200(this.adapter).containsKey(this.adUnitId)) {
      ((RewardedVideoSmashListener)AdMobAdapter.access$200(this.adapter).get(this.adUnitId)).onRewardedVideoAvailabilityChanged(true);
    }
  }
  
  public void onRewardedAdFailedToLoad(int paramInt)
  {
    AdMobAdapter.access$600(this.adapter).put(this.adUnitId, Boolean.valueOf(false));
    String str1 = AdMobAdapter.access$1100(this.adapter, paramInt) + "( " + paramInt + " )";
    IronSourceLoggerManager localIronSourceLoggerManager1 = IronSourceLoggerManager.getLogger();
    com.ironsource.mediationsdk.logger.IronSourceLogger.IronSourceTag localIronSourceTag1 = IronSourceLogger.IronSourceTag.ADAPTER_CALLBACK;
    String str2 = this.adapter.getProviderName();
    String str3 = str2 + " onRewardedAdFailedToLoad " + this.adUnitId + " " + str1;
    localIronSourceLoggerManager1.log(localIronSourceTag1, str3, 3);
    ((RewardedVideoSmashListener)AdMobAdapter.access$200(this.adapter).get(this.adUnitId)).onRewardedVideoAvailabilityChanged(false);
    IronSourceError localIronSourceError = new IronSourceError(paramInt, str1);
    try
    {
      IronSourceLoggerManager localIronSourceLoggerManager2 = IronSourceLoggerManager.getLogger();
      com.ironsource.mediationsdk.logger.IronSourceLogger.IronSourceTag localIronSourceTag2 = IronSourceLogger.IronSourceTag.INTERNAL;
      String str4 = this.adapter.getProviderName();
      String str5 = str4 + " onRewardedAdFailedToLoad sending load failed event " + this.adUnitId;
      localIronSourceLoggerManager2.log(localIronSourceTag2, str5, 1);
      ((RewardedVideoSmashListener)AdMobAdapter.access$200(this.adapter).get(this.adUnitId)).onRewardedVideoLoadFailed(localIronSourceError);
      IronSourceLoggerManager localIronSourceLoggerManager3 = IronSourceLoggerManager.getLogger();
      com.ironsource.mediationsdk.logger.IronSourceLogger.IronSourceTag localIronSourceTag3 = IronSourceLogger.IronSourceTag.INTERNAL;
      String str6 = this.adapter.getProviderName();
      String str7 = str6 + " onRewardedAdFailedToLoad load failed event sent " + this.adUnitId;
      localIronSourceLoggerManager3.log(localIronSourceTag3, str7, 1);
    }
    catch (Throwable localThrowable)
    {
      IronSourceLoggerManager localIronSourceLoggerManager4 = IronSourceLoggerManager.getLogger();
      com.ironsource.mediationsdk.logger.IronSourceLogger.IronSourceTag localIronSourceTag4 = IronSourceLogger.IronSourceTag.INTERNAL;
      String str8 = this.adapter.getProviderName();
      String str9 = str8 + " onRewardedAdFailedToLoad throwable when trying to send load failed event " + this.adUnitId + " " + localThrowable.getMessage();
      localIronSourceLoggerManager4.log(localIronSourceTag4, str9, 1);
    }
    IronSourceLoggerManager localIronSourceLoggerManager5 = IronSourceLoggerManager.getLogger();
    com.ironsource.mediationsdk.logger.IronSourceLogger.IronSourceTag localIronSourceTag5 = IronSourceLogger.IronSourceTag.INTERNAL;
    String str10 = this.adapter.getProviderName();
    String str11 = str10 + " onRewardedAdFailedToLoad end " + this.adUnitId;
    localIronSourceLoggerManager5.log(localIronSourceTag5, str11, 1);
  }
}
