package com.ironsource.adapters.admob;

import org.json.JSONObject;

class AdMobAdapterLoadRewardedVideo
  implements Runnable
{
  final AdMobAdapter adapter;
  final JSONObject config;

  AdMobAdapterLoadRewardedVideo(AdMobAdapter paramAdMobAdapter, JSONObject paramJSONObject)
  {
    this.adapter = paramAdMobAdapter;
    this.config = paramJSONObject;
  }
  
  public void run()
  {
    // Loads again for the adUnitId without re-initializing or registering a listener.
    AdMobAdapter.loadRewardedVideo(this.adapter, this.config.optString("adUnitId"));
  }
}
