/*
 * Forwards interstitial ad outcomes to the game's JavaScript callback under adName, and clears
 * GameActivity's showingFullscreenAd flag when the ad closes or fails to show.
 */
package com.velsavio.diep.io

import android.util.Log
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

class InterstitialAdListener(private val context: GameActivity, private val adName: String):
    FullScreenContentCallback() {
    companion object {
        private var TAG = "InterstitialAdListener"
    }


    override fun onAdDismissedFullScreenContent() {
        Log.i(TAG, "Ad dismissed")
        // A null error argument with result ok tells the script that the ad finished normally.
        context.eval(
            "window.gameWrapper._handleCallback(\"$adName\", null, {result: \"ok\"})"
        )
        context.showingFullscreenAd = false
    }

    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
        Log.i(TAG, "Ad failed to show: $adError")
        context.eval(
            "window.gameWrapper._handleCallback(\"$adName\", `$adError`)"
        )
        context.showingFullscreenAd = false
    }

    override fun onAdShowedFullScreenContent() {
        Log.i(TAG, "Ad showed fullscreen")
        // The stored ad is released once it is displayed, while showingFullscreenAd stays true
        // until dismissal or failure resets it.
        context.interstitialAdView = null
    }

}
