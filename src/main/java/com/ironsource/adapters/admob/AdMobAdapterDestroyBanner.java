/*
 * Tears down the banner view stored for one ad unit, as a Runnable. It reads adUnitId from the
 * config, destroys the AdView stored under that id in the adapter's banner-view map through a
 * SafeDK-gated wrapper, removes the entry and logs. Any exception is logged at level 3 and
 * swallowed.
 */
package com.ironsource.adapters.admob;

import com.google.android.gms.ads.AdView;
import com.ironsource.mediationsdk.logger.IronSourceLogger;
import com.ironsource.mediationsdk.logger.IronSourceLoggerManager;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import org.json.JSONObject;

class AdMobAdapterDestroyBanner
  implements Runnable
{
  final AdMobAdapter adapter;
  final JSONObject config;

  AdMobAdapterDestroyBanner(AdMobAdapter adapter, JSONObject config)
  {
    this.adapter = adapter;
    this.config = config;
  }
  
  public void run()
  {
    try
    {
      // optString returns an empty string when the key is absent, so a config without adUnitId is
      // looked up under the empty id.
      String adUnitId = this.config.optString("adUnitId");
      if (AdMobAdapter.getBannerViews(this.adapter).containsKey(adUnitId))
      {
        AdView adView = (AdView)AdMobAdapter.getBannerViews(this.adapter).get(adUnitId);
        safedk_AdView_destroy_65f9b60d0300d516a211b73f981ce123(adView);
        // The entry is removed even when the SDK is disabled and the wrapper skipped destroy. It
        // is left in place only if destroy throws, because the catch then bypasses this line.
        AdMobAdapter.getBannerViews(this.adapter).remove(adUnitId);
        IronSourceLoggerManager.getLogger().log(IronSourceLogger.IronSourceTag.ADAPTER_API, this.adapter.getProviderName() + "banner destroy " + adUnitId, 1);
      }
      return;
    }
    catch (Exception e)
    {
      AdMobAdapter.logMessage(this.adapter, IronSourceLogger.IronSourceTag.ADAPTER_API, "AdMob destroyBanner() exception: " + e, 3);
    }
  }
  
  // Forwards to the AdView call only while SafeDK has the SDK enabled, timing the call.
  public static void safedk_AdView_destroy_65f9b60d0300d516a211b73f981ce123(AdView adView)
  {
    Logger.d("GoogleMobileAdsAdMob|SafeDK: Call> Lcom/google/android/gms/ads/AdView;->destroy()V");
    if (!DexBridge.isSDKEnabled("com.google.ads")) {
      return;
    }
    StartTimeStats stats = StartTimeStats.getInstance();
    stats.startMeasure("com.google.ads", "Lcom/google/android/gms/ads/AdView;->destroy()V");
    adView.destroy();
    stats.stopMeasure("Lcom/google/android/gms/ads/AdView;->destroy()V");
  }
}
