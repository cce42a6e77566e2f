/*
 * Shared receiver for JavaScript evaluation results; it logs a result only when it is neither null
 * nor the text "null".
 */
package com.velsavio.diep.io

import android.util.Log
import android.webkit.ValueCallback

object EvalResultCallback : ValueCallback<String?> {
    override fun onReceiveValue(result: String?) {
        if (result != null && result != "null") {
            Log.d(GameActivity.TAG, "Eval result: $result")
        }
    }
}
