/*
 * Checks, through the GamePage test harness, what the game's WebView client sends to the page and
 * when. The tests read the scripts the page recorded, in order, and the activity's queue of
 * waiting scripts. They cover three cases: what is injected when a page starts, when scripts are
 * queued instead of sent, and which links stay in the WebView and which go to an outside activity.
 */
package com.velsavio.diep.io

import android.content.Intent
import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GameWebViewClientTest {
    private val gameUrl = "https://mobile.game.example/"

    @Test
    fun pageStartInjectsTheWrapperThenTheAdMobScriptThenTheQueuedScripts() {
        val page = GamePage()
        // A message posted before the page starts must not reach the page yet, so no script is
        // expected before start.
        page.post("""{"name": "show_banner_ad", "data": {"unit_id": "banner"}}""")
        assertTrue(page.scripts.isEmpty())

        page.start()
        val wrapper = page.activity.assets.open("js/game-wrapper.js").bufferedReader().readText()
        assertEquals(3, page.scripts.size)
        // Each injected script is expected with ";null;" appended to it.
        assertEquals("$wrapper;null;", page.scripts[0])
        assertEquals("${page.activity.admobUserScript};null;", page.scripts[1])
        // The queued banner message is expected third, after both setup scripts, and it sets the
        // bottom inset to 50. Sending it empties the queue.
        assertTrue(page.scripts[2].startsWith("window.gameWrapper.insetBottom = 50;"))
        assertTrue(page.activity.queuedScripts.isEmpty())
    }

    @Test
    fun onlyAMainFrameRequestQueuesScriptsAgain() {
        val page = GamePage()
        page.start()
        val client = page.webView.webViewClient

        // A request for a subresource (main frame false) does not start queuing, so first() goes
        // straight to the page.
        client.shouldInterceptRequest(page.webView, page.request(gameUrl + "game.js", false))
        page.activity.eval("first()")
        assertEquals("first();null;", page.scripts.last())

        // A main-frame request means a new document is loading, so second() is held in the queue
        // and the last sent script stays first().
        client.shouldInterceptRequest(page.webView, page.request(gameUrl, true))
        page.activity.eval("second()")
        assertEquals("first();null;", page.scripts.last())
        assertEquals(listOf("second()"), page.activity.queuedScripts)

        // Starting the page again sends the held second() script.
        page.start()
        assertEquals("second();null;", page.scripts.last())
    }

    @Test
    fun theGameUrlStaysInTheWebViewAndOtherLinksOpenOutside() {
        val page = GamePage()
        val client = page.webView.webViewClient

        assertFalse(client.shouldOverrideUrlLoading(page.webView, page.request(gameUrl, true)))
        assertNull(shadowOf(page.activity).nextStartedActivity)

        // Returning true means the client handled the link itself, by starting an ACTION_VIEW
        // intent for it.
        assertTrue(client.shouldOverrideUrlLoading(page.webView, page.request("https://example.org/news", true)))
        val intent = shadowOf(page.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(Uri.parse("https://example.org/news"), intent.data)
    }
}
