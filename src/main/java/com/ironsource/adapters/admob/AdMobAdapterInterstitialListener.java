package com.ironsource.adapters.admob;

import com.google.android.gms.ads.AdListener;
import com.ironsource.mediationsdk.logger.IronSourceLogger;
import com.ironsource.mediationsdk.logger.IronSourceLoggerManager;
import com.ironsource.mediationsdk.sdk.InterstitialSmashListener;
import com.ironsource.mediationsdk.utils.ErrorBuilder;

class AdMobAdapterInterstitialListener
  extends AdListener
{
  final AdMobAdapter adapter;
  final String adUnitId;
  
  AdMobAdapterInterstitialListener(AdMobAdapter paramAdMobAdapter, String paramString)
  {
    this.adapter = paramAdMobAdapter;
    this.adUnitId = paramString;
  }
  
  public void onAdClosed()
  {
    IronSourceLoggerManager localIronSourceLoggerManager = IronSourceLoggerManager.getLogger();
    com.ironsource.mediationsdk.logger.IronSourceLogger.IronSourceTag localIronSourceTag = IronSourceLogger.IronSourceTag.ADAPTER_CALLBACK;
    String str = "onAdClosed " + this.adUnitId;
    localIronSourceLoggerManager.log(localIronSourceTag, str, 1);
    if (AdMobAdapter.access$1200(this.adapter).containsKey(this.adUnitId)) {
      ((InterstitialSmashListener)AdMobAdapter.access$1300(this.adapter).get(this.adUnitId)).onInterstitialAdClosed();
    }
  }
  
  public void onAdFailedToLoad(int paramInt)
  {
    IronSourceLoggerManager localIronSourceLoggerManager = IronSourceLoggerManager.getLogger();
    com.ironsource.mediationsdk.logger.IronSourceLogger.IronSourceTag localIronSourceTag = IronSourceLogger.IronSourceTag.ADAPTER_CALLBACK;
    String str = "onAdFailedToLoad " + this.adUnitId;
    localIronSourceLoggerManager.log(localIronSourceTag, str, 1);
    AdMobAdapter.access$1400(this.adapter).put(this.adUnitId, Boolean.valueOf(false));
    if (AdMobAdapter.access$1500(this.adapter).containsKey(this.adUnitId))
    {
      String str1 = AdMobAdapter.access$1100(this.adapter, paramInt) + "( " + paramInt + " )";
      ((InterstitialSmashListener)AdMobAdapter.access$1600(this.adapter).get(this.adUnitId)).onInterstitialAdLoadFailed(ErrorBuilder.buildLoadFailedError(str1));
    }
  }
  
  public void onAdLeftApplication()
  {
    IronSourceLoggerManager localIronSourceLoggerManager = IronSourceLoggerManager.getLogger();
    com.ironsource.mediationsdk.logger.IronSourceLogger.IronSourceTag localIronSourceTag = IronSourceLogger.IronSourceTag.ADAPTER_CALLBACK;
    String str = "onAdLeftApplication " + this.adUnitId;
    localIronSourceLoggerManager.log(localIronSourceTag, str, 1);
    if (AdMobAdapter.access$1700(this.adapter).containsKey(this.adUnitId)) {
      ((InterstitialSmashListener)AdMobAdapter.access$1800(this.adapter).get(this.adUnitId)).onInterstitialAdClicked();
    }
  }
  
  public void onAdOpened()
  {
    IronSourceLoggerManager localIronSourceLoggerManager = IronSourceLoggerManager.getLogger();
    com.ironsource.mediationsdk.logger.IronSourceLogger.IronSourceTag localIronSourceTag = IronSourceLogger.IronSourceTag.ADAPTER_CALLBACK;
    String str = "onAdOpened " + this.adUnitId;
    localIronSourceLoggerManager.log(localIronSourceTag, str, 1);
    if (AdMobAdapter.access$1900(this.adapter).containsKey(this.adUnitId))
    {
      ((InterstitialSmashListener)AdMobAdapter.access$2000(this.adapter).get(this.adUnitId)).onInterstitialAdOpened();
      ((InterstitialSmashListener)AdMobAdapter.access$2100(this.adapter).get(this.adUnitId)).onInterstitialAdShowSucceeded();
    }
  }
  
  public void onAdLoaded()
  {
    IronSourceLoggerManager localIronSourceLoggerManager = IronSourceLoggerManager.getLogger();
    com.ironsource.mediationsdk.logger.IronSourceLogger.IronSourceTag localIronSourceTag = IronSourceLogger.IronSourceTag.ADAPTER_CALLBACK;
    String str = "onAdLoaded " + this.adUnitId;
    localIronSourceLoggerManager.log(localIronSourceTag, str, 1);
    AdMobAdapter.access$1400(this.adapter).put(this.adUnitId, Boolean.valueOf(true));
    if (AdMobAdapter.access$2200(this.adapter).containsKey(this.adUnitId)) {
      ((InterstitialSmashListener)AdMobAdapter.access$2300(this.adapter).get(this.adUnitId)).onInterstitialAdReady();
    }
  }
}
