/*
 * Initializes the adapter with the config's appId, stores the rewarded-video listener under the
 * config's adUnitId in the adapter's map, then starts a rewarded-video load for that id.
 */
package com.ironsource.adapters.admob;

import com.ironsource.mediationsdk.sdk.RewardedVideoSmashListener;

import org.json.JSONObject;

class AdMobAdapterInitRewardedVideo
  implements Runnable
{
  final AdMobAdapter adapter;
  final JSONObject config;
  final RewardedVideoSmashListener listener;

  AdMobAdapterInitRewardedVideo(AdMobAdapter adapter, JSONObject config, RewardedVideoSmashListener listener)
  {
    this.adapter = adapter;
    this.config = config;
    this.listener = listener;
  }
  
  public void run()
  {
    AdMobAdapter.initialize(this.adapter, AdMobAdapter.getActivity(this.adapter), this.config.optString("appId"));
    String adUnitId = this.config.optString("adUnitId");
    // Stored before the load starts, so the id already has its listener when loading begins.
    AdMobAdapter.getRewardedVideoListeners(this.adapter).put(adUnitId, this.listener);
    AdMobAdapter.loadRewardedVideo(this.adapter, adUnitId);
  }
}
