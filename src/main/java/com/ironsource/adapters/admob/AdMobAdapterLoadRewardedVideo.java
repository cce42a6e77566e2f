/*
 * Starts a rewarded-video load through the adapter for the config's adUnitId, with no listener or
 * error handling of its own.
 */
package com.ironsource.adapters.admob;

import org.json.JSONObject;

class AdMobAdapterLoadRewardedVideo
  implements Runnable
{
  final AdMobAdapter adapter;
  final JSONObject config;

  AdMobAdapterLoadRewardedVideo(AdMobAdapter adapter, JSONObject config)
  {
    this.adapter = adapter;
    this.config = config;
  }
  
  public void run()
  {
    AdMobAdapter.loadRewardedVideo(this.adapter, this.config.optString("adUnitId"));
  }
}
