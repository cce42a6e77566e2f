/*
 * Property delegate for the fullscreen-ad flag: every assignment is logged. The activity's
 * interstitial loading placeholder is shown while the flag is true and set to GONE when it is
 * false. If there is no placeholder, nothing changes.
 */
package com.velsavio.diep.io

import android.util.Log
import android.view.View
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class ShowingFullscreenAdProperty(
    value: Boolean,
    private val activity: GameActivity
) :
    ObservableProperty<Boolean>(value) {
    override fun afterChange(property: KProperty<*>, oldValue: Boolean, newValue: Boolean) {
        Log.i(GameActivity.TAG, "Set showing fullscreen ad: $newValue")
        activity.interstitialLoadingPlaceholder?.visibility =
            if (newValue) View.VISIBLE else View.GONE
    }
}
