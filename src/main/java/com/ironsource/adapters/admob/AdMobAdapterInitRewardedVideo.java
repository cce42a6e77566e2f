package com.ironsource.adapters.admob;

import com.ironsource.mediationsdk.sdk.RewardedVideoSmashListener;

import org.json.JSONObject;

/**
 * Runs rewarded-video setup as one task: initialize with the appId, register the listener, then
 * load.
 */
class AdMobAdapterInitRewardedVideo
  implements Runnable
{
  final AdMobAdapter adapter;
  final JSONObject config;
  final RewardedVideoSmashListener listener;

  AdMobAdapterInitRewardedVideo(AdMobAdapter paramAdMobAdapter, JSONObject paramJSONObject, RewardedVideoSmashListener paramRewardedVideoSmashListener)
  {
    this.adapter = paramAdMobAdapter;
    this.config = paramJSONObject;
    this.listener = paramRewardedVideoSmashListener;
  }
  
  public void run()
  {
    AdMobAdapter.initialize(this.adapter, AdMobAdapter.getActivity(this.adapter), this.config.optString("appId"));
    String str = this.config.optString("adUnitId");
    // The listener is registered before loading so load callbacks can find it by ad unit id.
    AdMobAdapter.getRewardedVideoListeners(this.adapter).put(str, this.listener);
    AdMobAdapter.loadRewardedVideo(this.adapter, str);
  }
}
