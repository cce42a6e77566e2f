/*
 * Robolectric tests of the non-ad messages the page posts to the app's bridge, and of malformed
 * ones. Each test posts JSON through page.post. It checks the effect through the haptic constants
 * recorded by GamePage, the activity's views and started activities, and the bridge's log lines
 * with the per-message lines filtered out. The last test shows that each bad message is logged and
 * dropped without stopping the messages after it.
 */
package com.velsavio.diep.io

import android.content.Intent
import android.view.HapticFeedbackConstants
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class BridgeMessagesTest {
    private val page = GamePage().apply { start() }

    /**
     * Keeps only lines not starting with "JS message", so a test compares just errors and notices.
     */
    private fun logs() = ShadowLog.getLogsForTag(GameWrapperJSInterface.TAG).map { it.msg }.filter { !it.startsWith("JS message") }

    @Test
    fun hapticFeedbackForEachMethodAndOnlyALogForAnUnknownOne() {
        val haptics = page.haptics
        for (method in listOf("light", "medium", "heavy")) {
            page.post("""{"name": "haptic_feedback", "data": {"method": "$method"}}""")
        }
        // All three methods map to the same constant, CONTEXT_CLICK.
        assertEquals(List(3) { HapticFeedbackConstants.CONTEXT_CLICK }, haptics)

        page.post("""{"name": "haptic_feedback", "data": {"method": "buzz"}}""")
        // An unknown method adds no haptic and is logged by name.
        assertEquals(3, haptics.size)
        assertEquals(listOf("Unknown haptic method buzz"), logs())
    }

    @Test
    fun hideLogoRemovesTheSplashLogo() {
        page.post("""{"name": "hide_logo", "data": {}}""")
        assertNull(page.activity.splashImage.parent)
    }

    @Test
    fun promptRatingRequestsTheReviewFlowWhichTheHostRefuses() {
        page.post("""{"name": "prompt_rating", "data": {}}""")
        // Under Robolectric the review request fails, and the app only logs it.
        assertEquals(listOf("Failed to request prompt review"), logs())
    }

    @Test
    fun shareContentOpensTheShareChooserWithTheText() {
        page.post("""{"name": "share_content", "data": {"text": "Come and play"}}""")
        // The started intent is a chooser whose EXTRA_INTENT is the plain-text send.
        val chooser = shadowOf(page.activity).nextStartedActivity
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("text/plain", send.type)
        assertEquals("Come and play", send.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun audioIsNotSupportedAndAPurchaseOnlyReadsItsProductId() {
        page.post("""{"name": "load_audio", "data": {"id": "shot"}}""")
        page.post("""{"name": "play_audio", "data": {"id": "shot"}}""")
        page.post("""{"name": "make_purchase", "data": {"productId": "gems"}}""")
        // Both audio messages log the same notice, while a purchase with a productId logs nothing
        // and starts no activity.
        assertEquals(List(2) { "Native audio not supported on Android." }, logs())
        assertNull(shadowOf(page.activity).nextStartedActivity)

        page.post("""{"name": "make_purchase", "data": {}}""")
        // Without productId the JSON lookup throws, and the handler logs the exception.
        assertEquals("Error handling JS message org.json.JSONException: No value for productId", logs().last())
    }

    @Test
    fun badMessagesAreLoggedAndChangeNothing() {
        val views = page.activity.rootView.childCount
        val scripts = page.scripts.size
        page.post("""{"name": "open_store", "data": {}}""")
        page.post("show_banner_ad")
        page.post("""{"name": "show_banner_ad"}""")
        page.post("""{"name": "show_interstitial_ad", "data": {}}""")

        // Each failure is logged in posting order: an unknown name, text that is not a JSON
        // object, no data, and no unit_id in data.
        assertEquals(listOf(
            "Unknown JS message open_store",
            "Error handling JS message org.json.JSONException: Value show_banner_ad of type java.lang.String cannot be converted to JSONObject",
            "Error handling JS message org.json.JSONException: No value for data",
            "Error handling JS message org.json.JSONException: No value for unit_id"
        ), logs())
        // Nothing else changed: no view added, no script sent, no full-screen ad state and no
        // activity started.
        assertEquals(views, page.activity.rootView.childCount)
        assertEquals(scripts, page.scripts.size)
        assertEquals(false, page.activity.showingFullscreenAd)
        assertNull(shadowOf(page.activity).nextStartedActivity)
    }
}
