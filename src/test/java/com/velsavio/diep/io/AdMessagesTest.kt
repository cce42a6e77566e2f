/*
 * Robolectric tests of the ad messages the page posts to the app's JS bridge: banner show and
 * hide, interstitial and reward ads, and their failures. Most tests post through page.post, which
 * idles the main looper afterwards. Where a state between main-thread tasks matters, they post
 * straight to the bridge and step the looper with runUntil. Results are checked as the exact
 * scripts the app sends to the page, the ad views held by the activity and the loading
 * placeholder's visibility. The units "level" and "bonus" load ads, while "banner", "interstitial"
 * and "reward" get ad unit IDs whose loads fail.
 */
package com.velsavio.diep.io

import android.os.Looper
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class AdMessagesTest {
    private val page = GamePage().apply { start() }
    private val placeholder get() = page.activity.interstitialLoadingPlaceholder!!

    private fun message(name: String, unitId: String) = """{"name": "$name", "data": {"unit_id": "$unitId"}}"""

    /**
     * Runs one main-looper task at a time, so a test can see a state that idle() would pass
     * through, such as the interstitial view being set and then cleared.
     */
    private fun runUntil(done: () -> Boolean) {
        while (!done()) shadowOf(Looper.getMainLooper()).runOneTask()
    }

    /**
     * The script the app sends to answer the page for a unit: either an error alone as a backtick
     * string, or null followed by a result object.
     */
    private fun callback(unitId: String, answer: String) = "window.gameWrapper._handleCallback(\"$unitId\", $answer);null;"

    @Test
    fun bannerShowsAtTheBottomForItsUnitAndHidesAgain() {
        val root = page.activity.rootView
        page.post(message("show_banner_ad", "level"))
        val banner = page.activity.bannerAdView!!
        assertSame(root, banner.parent)
        assertEquals("ca-app-pub-3940256099942544/6300978111", banner.adUnitId)
        assertEquals(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, (banner.layoutParams as FrameLayout.LayoutParams).gravity)
        // Showing a banner sets the page's bottom inset to 50 and fires a resize event in the
        // page.
        assertTrue(page.scripts.last().startsWith("window.gameWrapper.insetBottom = 50;\nwindow.dispatchEvent(new UIEvent(\"resize\"));"))
        assertEquals(listOf("Ad loaded"), ShadowLog.getLogsForTag("BannerAdListener").map { it.msg })

        // A second show while a banner is up keeps the same view and sends no script, even for a
        // different unit.
        val sent = page.scripts.size
        page.post(message("show_banner_ad", "banner"))
        assertSame(banner, page.activity.bannerAdView)
        assertEquals(sent, page.scripts.size)

        page.post(message("hide_banner_ad", "banner"))
        assertNull(page.activity.bannerAdView)
        assertEquals(-1, root.indexOfChild(banner))
        assertTrue(page.scripts.last().startsWith("window.gameWrapper.insetBottom = 0\n"))
        // Hiding with no banner shown adds no script, so the count stays at the one script sent by
        // the first hide.
        page.post(message("hide_banner_ad", "banner"))
        assertEquals(sent + 1, page.scripts.size)

        page.post(message("show_banner_ad", "banner"))
        assertEquals("YOUR_BANNER_AD_UNIT_ID", page.activity.bannerAdView!!.adUnitId)
        assertTrue(ShadowLog.getLogsForTag("BannerAdListener").last().msg.startsWith("Ad failed to load"))
    }

    @Test
    fun interstitialShowsThePlaceholderWhileItLoadsAndPlaysThenAnswersOk() {
        page.bridge.postMessage(message("show_interstitial_ad", "level"))
        assertEquals(View.VISIBLE, placeholder.visibility)
        // The interstitial view appears once loaded and is cleared once the ad is done, yet the
        // placeholder stays visible until the main looper idles and the ok answer is sent.
        runUntil { page.activity.interstitialAdView != null }
        runUntil { page.activity.interstitialAdView == null }
        assertEquals(View.VISIBLE, placeholder.visibility)

        page.idle()
        assertEquals(callback("level", "null, {result: \"ok\"}"), page.scripts.last())
        assertEquals(View.GONE, placeholder.visibility)
    }

    @Test
    fun failedLoadsAndShowsGiveThePageTheError() {
        page.post(message("show_interstitial_ad", "interstitial"))
        assertEquals(callback("interstitial", "`Code 1: Invalid ad unit id: YOUR_INTERSTITIAL_AD_UNIT_ID`"), page.scripts.last())
        assertEquals(View.GONE, placeholder.visibility)
        page.post(message("show_reward_ad", "reward"))
        assertEquals(callback("reward", "`Code 1: Invalid ad unit id: YOUR_REWARD_AD_UNIT_ID`"), page.scripts.last())
        assertNull(page.activity.rewardAdView)
        assertEquals(View.GONE, placeholder.visibility)

        page.bridge.postMessage(message("show_interstitial_ad", "level"))
        runUntil { page.activity.interstitialAdView != null }
        val interstitial = page.activity.interstitialAdView!!
        page.idle()
        // The test shows the captured ad itself, and the expected answer for the unit is the
        // "already been shown" error.
        interstitial.show(page.activity)
        page.idle()
        assertEquals(callback("level", "`Code 1: The ad has already been shown.`"), page.scripts.last())
        page.post(message("show_reward_ad", "bonus"))
        page.activity.rewardAdView!!.show(page.activity) {}
        page.idle()
        assertEquals(callback("bonus", "`Code 1: The ad has already been shown.`"), page.scripts.last())
    }

    @Test
    fun rewardAdRewardsWhenTheRewardIsEarnedAndNotWhenItIsOnlyClosed() {
        page.bridge.postMessage(message("show_reward_ad", "bonus"))
        assertEquals(View.VISIBLE, placeholder.visibility)
        page.idle()
        // One reward ad answers twice: first with the earned reward of type Reward and amount 1,
        // then on close with shouldReward false.
        assertEquals(listOf(
            callback("bonus", "null, {result: \"ok\", shouldReward: true, type: \"Reward\", amount: 1}"),
            callback("bonus", "null, {result: \"ok\", shouldReward: false}")
        ), page.scripts.takeLast(2))
        assertEquals(View.GONE, placeholder.visibility)
    }
}
