package com.velsavio.diep.io

import android.util.Log
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError

/**
 * AdListener implementation. Contains callbacks that are invoked
 * on specific ad events
 *
 * @param context GameActivity instance that the AdListener is created from
 */
class BannerAdListener(private val context: GameActivity) : AdListener() {
    companion object {
        private var TAG = "BannerAdListener"
    }

    override fun onAdLoaded() {
        Log.i(TAG,"Ad loaded")
    }

    override fun onAdFailedToLoad(adError: LoadAdError) {
        Log.i(TAG,"Ad failed to load: $adError")
    }

    override fun onAdOpened() {
        Log.i(TAG,"Ad opened")
    }

    override fun onAdClosed() {
        Log.i(TAG,"Ad closed")
    }
}
