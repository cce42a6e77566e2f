/*
 * Receives Google Ads callbacks for one interstitial ad unit and relays them to the
 * InterstitialSmashListener registered under that id in the adapter's map, logging each callback
 * first. Load results also update the adapter's availability map for the id: true on load and
 * false on failure. That update happens whether or not a listener is registered. Callbacks for an
 * id with no registered listener are logged and then dropped.
 */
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
  /**
   * This id keys both the listener lookup and the availability entry.
   */
  final String adUnitId;
  
  AdMobAdapterInterstitialListener(AdMobAdapter adapter, String adUnitId)
  {
    this.adapter = adapter;
    this.adUnitId = adUnitId;
  }
  
  public void onAdClosed()
  {
    IronSourceLoggerManager.getLogger().log(IronSourceLogger.IronSourceTag.ADAPTER_CALLBACK, "onAdClosed " + this.adUnitId, 1);
    if (AdMobAdapter.getInterstitialListeners(this.adapter).containsKey(this.adUnitId)) {
      ((InterstitialSmashListener)AdMobAdapter.getInterstitialListeners(this.adapter).get(this.adUnitId)).onInterstitialAdClosed();
    }
  }
  
  public void onAdFailedToLoad(int errorCode)
  {
    IronSourceLoggerManager.getLogger().log(IronSourceLogger.IronSourceTag.ADAPTER_CALLBACK, "onAdFailedToLoad " + this.adUnitId, 1);
    AdMobAdapter.getInterstitialAvailability(this.adapter).put(this.adUnitId, false);
    if (AdMobAdapter.getInterstitialListeners(this.adapter).containsKey(this.adUnitId))
    {
      // The message is the adapter's text for the code followed by the code itself, so code 2
      // gives "<text>( 2 )". Every code, no fill included, becomes a generic load-failed error.
      String errorMessage = AdMobAdapter.getErrorMessage(this.adapter, errorCode) + "( " + errorCode + " )";
      ((InterstitialSmashListener)AdMobAdapter.getInterstitialListeners(this.adapter).get(this.adUnitId)).onInterstitialAdLoadFailed(ErrorBuilder.buildLoadFailedError(errorMessage));
    }
  }
  
  public void onAdLeftApplication()
  {
    IronSourceLoggerManager.getLogger().log(IronSourceLogger.IronSourceTag.ADAPTER_CALLBACK, "onAdLeftApplication " + this.adUnitId, 1);
    // Leaving the application is reported only as a click; no separate left-application event is
    // sent.
    if (AdMobAdapter.getInterstitialListeners(this.adapter).containsKey(this.adUnitId)) {
      ((InterstitialSmashListener)AdMobAdapter.getInterstitialListeners(this.adapter).get(this.adUnitId)).onInterstitialAdClicked();
    }
  }
  
  public void onAdOpened()
  {
    IronSourceLoggerManager.getLogger().log(IronSourceLogger.IronSourceTag.ADAPTER_CALLBACK, "onAdOpened " + this.adUnitId, 1);
    // Opening produces two events, opened and then show succeeded, in that order.
    if (AdMobAdapter.getInterstitialListeners(this.adapter).containsKey(this.adUnitId))
    {
      ((InterstitialSmashListener)AdMobAdapter.getInterstitialListeners(this.adapter).get(this.adUnitId)).onInterstitialAdOpened();
      ((InterstitialSmashListener)AdMobAdapter.getInterstitialListeners(this.adapter).get(this.adUnitId)).onInterstitialAdShowSucceeded();
    }
  }
  
  public void onAdLoaded()
  {
    IronSourceLoggerManager.getLogger().log(IronSourceLogger.IronSourceTag.ADAPTER_CALLBACK, "onAdLoaded " + this.adUnitId, 1);
    // Availability is set before the listener check, so a later availability query sees true even
    // if no listener is registered.
    AdMobAdapter.getInterstitialAvailability(this.adapter).put(this.adUnitId, true);
    if (AdMobAdapter.getInterstitialListeners(this.adapter).containsKey(this.adUnitId)) {
      ((InterstitialSmashListener)AdMobAdapter.getInterstitialListeners(this.adapter).get(this.adUnitId)).onInterstitialAdReady();
    }
  }
}
