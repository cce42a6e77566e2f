/*
 * Drives GameActivity through GamePage and prints a running report of what changed, to be read
 * rather than asserted. The report fields hold what was last printed: the loaded URL, a text of
 * the root's children, and how many scripts and haptics were already shown. Each report therefore
 * prints only what is new since the step before. Started activities are drained from the shadow's
 * queue as they are reported.
 */
package com.velsavio.diep.io

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.webkit.WebView
import com.google.android.gms.ads.AdView
import com.google.android.material.button.MaterialButton
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog
import java.io.File

/**
 * The app's start, on Robolectric as the Android host:
 * `mvn test -Dtest=GameStart -Dmessages=example/messages.txt`.
 * It starts GameActivity, lets the page start, then posts each line of the messages file to
 * `_gameWrapper` as the page would, printing what the app did after each step, and again once the
 * main thread has run what the step handed it.
 * What the screen shows at the end is saved to target/game-start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class GameStart {
    private lateinit var page: GamePage
    private var url: String? = null
    private var views = ""
    private var scriptsReported = 0
    private var hapticsReported = 0

    @Test
    fun start() {
        // Log output goes to standard output, so it interleaves with the report lines.
        ShadowLog.stream = System.out
        page = GamePage()
        report("GameActivity started")
        page.start()
        report("page started")
        // Without the messages property the list is empty, and only the two start reports are
        // printed; blank lines in the file are skipped.
        val messages = System.getProperty("messages")?.let { File(it).readLines() }.orEmpty()
        for (message in messages.filter { it.isNotBlank() }) {
            // Posting without idling first shows what the call itself did, before the main thread
            // runs the tasks it queued.
            page.bridge.postMessage(message)
            report("posted $message")
            page.idle()
            report("main thread idle")
        }

        val root = page.activity.window.decorView
        // Native graphics mode lets the decor view draw real pixels into this bitmap.
        val screen = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(screen))
        File("target/game-start.png").outputStream().use { screen.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== screen saved to target/game-start.png")
    }

    private fun report(step: String) {
        println("== $step")
        if (shadowOf(page.webView).lastLoadedUrl != url) println("URL loaded: ${shadowOf(page.webView).lastLoadedUrl}")
        url = shadowOf(page.webView).lastLoadedUrl
        page.scripts.drop(scriptsReported).forEach { println("script sent to the page: $it") }
        scriptsReported = page.scripts.size
        page.haptics.drop(hapticsReported).forEach { println("haptic feedback performed: constant $it") }
        hapticsReported = page.haptics.size

        // Children are listed in index order, each marked shown or hidden, and the text is printed
        // only when it differs from the last report.
        val now = (0 until page.activity.rootView.childCount).joinToString(", ") {
            val view = page.activity.rootView.getChildAt(it)
            "${name(view)} " + if (view.visibility == View.VISIBLE) "shown" else "hidden"
        }
        if (now != views) println("views: $now")
        views = now

        while (true) {
            // nextStartedActivity removes each intent it returns, so the loop ends with the queue
            // empty and reports each activity once.
            val intent = shadowOf(page.activity).nextStartedActivity ?: break
            // Present only for a wrapping intent such as a share chooser, whose inner send is
            // printed with its action, type and text.
            val inner = intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)
            println("activity started: ${intent.action} ${intent.data ?: ""}" + (inner?.let {
                "of ${it.action} ${it.type}: ${it.getStringExtra(Intent.EXTRA_TEXT)}"
            } ?: ""))
        }
    }

    /**
     * The activity's own views are matched first, so they get role names before the type branches
     * are tried.
     */
    private fun name(view: View) = when (view) {
        page.activity.splashImage -> "splash logo"
        page.activity.offlineImage -> "offline image"
        page.activity.interstitialLoadingPlaceholder -> "ad placeholder"
        is WebView -> "WebView"
        is AdView -> "banner ad ${view.adUnitId}"
        is MaterialButton -> "hide-keyboard button"
        else -> view.javaClass.simpleName
    }
}
