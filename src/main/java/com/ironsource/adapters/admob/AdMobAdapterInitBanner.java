/*
 * Initializes the adapter with the config's appId and the adapter's activity, then reports banner
 * init success. An exception from initialize leaves run before the success callback.
 */
package com.ironsource.adapters.admob;

import com.ironsource.mediationsdk.sdk.BannerSmashListener;

import org.json.JSONObject;

class AdMobAdapterInitBanner
  implements Runnable
{
  final AdMobAdapter adapter;
  final JSONObject config;
  final BannerSmashListener listener;

  AdMobAdapterInitBanner(AdMobAdapter adapter, JSONObject config, BannerSmashListener listener)
  {
    this.adapter = adapter;
    this.config = config;
    this.listener = listener;
  }
  
  public void run()
  {
    AdMobAdapter.initialize(this.adapter, AdMobAdapter.getActivity(this.adapter), this.config.optString("appId"));
    this.listener.onBannerInitSuccess();
  }
}
