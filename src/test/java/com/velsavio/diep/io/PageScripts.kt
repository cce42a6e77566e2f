package com.velsavio.diep.io

import android.webkit.ValueCallback
import android.webkit.WebView
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowWebView

/**
 * Robolectric's WebView keeps only the last script sent to the page:
 * this one keeps each of them, in order.
 */
@Implements(WebView::class)
class PageScripts : ShadowWebView() {
    val sent = mutableListOf<String>()

    @Implementation
    override fun evaluateJavascript(script: String, callback: ValueCallback<String>?) {
        sent.add(script)
        super.evaluateJavascript(script, callback)
    }
}
