/*
 * Receives the AdMob SDK's initialization-complete callback as a single shared object and only
 * logs it under the activity's tag; the status argument is ignored.
 */
package com.velsavio.diep.io

import android.util.Log
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener

object AdMobInitListener : OnInitializationCompleteListener {
    override fun onInitializationComplete(status: InitializationStatus?) {
        Log.i(GameActivity.TAG, "AdMob initiated")
    }
}
