package com.velsavio.diep.io

import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowSystemVibrator

/** Robolectric's vibrator drops the haptic feedback that views perform: this one keeps each of them. */
@Implements(className = "android.os.SystemVibrator", isInAndroidSdk = false)
class HapticFeedback : ShadowSystemVibrator() {
    val performed = mutableListOf<Int>()

    @Implementation
    fun performHapticFeedback(constant: Int, always: Boolean, reason: String?, fromIme: Boolean) {
        performed.add(constant)
    }
}
