/*
 * Controls navigation in the game's WebView and prepares each page for the game. Only the exact
 * game page loads inside the WebView; any other link is handed to an external app. Each main-frame
 * request clears the activity's isLoaded flag, and onPageStarted sets it again. onPageStarted then
 * evaluates the bundled wrapper script, the AdMob user script and any queued scripts, in that
 * order.
 */
package com.velsavio.diep.io

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.util.Log
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

class GameWebViewClient(private val context: GameActivity) : WebViewClient() {
    companion object {
        private var TAG = "CustomWebViewClient"
    }

    override fun shouldOverrideUrlLoading(
        view: WebView?,
        request: WebResourceRequest?
    ): Boolean {
        // Below API 21 this block is skipped, so the final return true cancels every navigation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Log.i(TAG, "Should override URL loading ${request?.url}")
            val regex = "^https://mobile.game.example/$".toRegex()
            if (request?.url.toString().matches(regex)) {
                // Let the WebView load the game page itself
                return false;
            }
            if (request?.url != null) {
                Log.i(TAG, "loading ${request.url}")
                val intent = Intent(Intent.ACTION_VIEW, request.url)
                try {
                    // The return true below still cancels the load inside the WebView, whether or
                    // not an app took the intent.
                    context.startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    Log.w(TAG, "No app opens ${request.url}")
                }
            }
        }
        return true
    }

    override fun shouldInterceptRequest(
        view: WebView?,
        request: WebResourceRequest?
    ): WebResourceResponse? {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // A main frame navigation means the page is not loaded yet.
            request?.isForMainFrame?.let {
                if (it) {
                    Log.i(TAG, "Should intercept request for ${request.url}")
                    context.isLoaded = false
                }
            }
        }
        return super.shouldInterceptRequest(view, request)
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)

        // The asset is read again on every page start; use closes the reader and the stream under
        // it.
        val ins = context.assets.open("js/game-wrapper.js")
        val injectedJsContent = ins.bufferedReader().use { it.readText() }

        // AdMob user script, if any
        val admobUserScript = context.admobUserScript

        Log.i(TAG, "Page started")
        context.isLoaded = true
        context.eval(injectedJsContent)

        if (admobUserScript != null) {
            context.eval(admobUserScript)
        }

        // Run scripts that were queued
        if (!context.queuedScripts.isEmpty()) {
            Log.i(TAG, "Running ${context.queuedScripts.size} queued scripts")
            for (script in context.queuedScripts) {
                context.eval(script)
            }
            context.queuedScripts.clear()
        }
    }
}
