package com.velsavio.diep.io

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Looper
import android.os.Vibrator
import android.webkit.WebResourceRequest
import android.webkit.WebView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * A started GameActivity with the part of the page and of the WebView engine that Robolectric
 * lacks: the page start that a WebView reports, and the page's calls to `_gameWrapper`.
 */
class GamePage(online: Boolean = true) {
    val activity: GameActivity
    val webView: WebView
    val bridge: GameWrapperJSInterface

    init {
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)!!
        if (online) {
            val wifi = ShadowNetworkCapabilities.newInstance()
            shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, wifi)
        } else {
            shadowOf(connectivity).setActiveNetworkInfo(null)
        }
        activity = Robolectric.buildActivity(GameActivity::class.java).setup().get()
        webView = activity.rootView.getChildAt(0) as WebView
        bridge = shadowOf(webView).getJavascriptInterface("_gameWrapper") as GameWrapperJSInterface
        idle()
    }

    /** Each script that the app sent to the page, in order. */
    val scripts: MutableList<String> get() = Shadow.extract<PageScripts>(webView).sent

    /** Each haptic feedback constant that the app performed, in order. */
    val haptics: MutableList<Int> get() = Shadow.extract<HapticFeedback>(activity.getSystemService(Vibrator::class.java)).performed

    /** The page starts loading, as the WebView reports it. */
    fun start() {
        webView.webViewClient.onPageStarted(webView, shadowOf(webView).lastLoadedUrl, null)
        idle()
    }

    /** The page calls `_gameWrapper.postMessage`; the main thread then runs what it was handed. */
    fun post(message: String) {
        bridge.postMessage(message)
        idle()
    }

    /** A request of the page's, as the WebView hands it to the app's client. */
    fun request(url: String, mainFrame: Boolean) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = mainFrame
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()
}
