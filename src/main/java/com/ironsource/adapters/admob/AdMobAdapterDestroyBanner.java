package com.ironsource.adapters.admob;

import com.google.android.gms.ads.AdView;
import com.ironsource.mediationsdk.logger.IronSourceLogger;
import com.ironsource.mediationsdk.logger.IronSourceLoggerManager;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import org.json.JSONObject;

/**
 * Destroys the banner registered under the config's adUnitId and drops it from the view map.
 */
class AdMobAdapterDestroyBanner
  implements Runnable
{
  final AdMobAdapter adapter;
  final JSONObject config;

  AdMobAdapterDestroyBanner(AdMobAdapter paramAdMobAdapter, JSONObject paramJSONObject)
  {
    this.adapter = paramAdMobAdapter;
    this.config = paramJSONObject;
  }
  
  public void run()
  {
    try
    {
      String str1 = this.config.optString("adUnitId");
      // An unknown id does nothing and logs nothing.
      if (AdMobAdapter.getBannerViews(this.adapter).containsKey(str1))
      {
        AdView localAdView = (AdView)AdMobAdapter.getBannerViews(this.adapter).get(str1);
        safedk_AdView_destroy_65f9b60d0300d516a211b73f981ce123(localAdView);
        // Only the view is removed; the listener stays registered under the same id.
        AdMobAdapter.getBannerViews(this.adapter).remove(str1);
        IronSourceLogger localIronSourceLogger = IronSourceLoggerManager.getLogger();
        IronSourceLogger.IronSourceTag localIronSourceTag = IronSourceLogger.IronSourceTag.ADAPTER_API;
        localIronSourceLogger.log(localIronSourceTag, this.adapter.getProviderName() + "banner destroy " + str1, 1);
      }
      return;
    }
    catch (Exception localException)
    {
      // Exceptions are logged at level 3 and are not passed to any listener.
      AdMobAdapter localAdMobAdapter = this.adapter;
      IronSourceLogger.IronSourceTag localIronSourceTag = IronSourceLogger.IronSourceTag.ADAPTER_API;
      AdMobAdapter.logMessage(localAdMobAdapter, localIronSourceTag, "AdMob destroyBanner() exception: " + localException, 3);
    }
  }
  
  // Forwards to the AdView call only while SafeDK has the SDK enabled, timing the call.
  public static void safedk_AdView_destroy_65f9b60d0300d516a211b73f981ce123(AdView paramAdView)
  {
    Logger.d("GoogleMobileAdsAdMob|SafeDK: Call> Lcom/google/android/gms/ads/AdView;->destroy()V");
    if (!DexBridge.isSDKEnabled("com.google.ads")) {
      return;
    }
    StartTimeStats localStartTimeStats = StartTimeStats.getInstance();
    localStartTimeStats.startMeasure("com.google.ads", "Lcom/google/android/gms/ads/AdView;->destroy()V");
    paramAdView.destroy();
    localStartTimeStats.stopMeasure("Lcom/google/android/gms/ads/AdView;->destroy()V");
  }
}
