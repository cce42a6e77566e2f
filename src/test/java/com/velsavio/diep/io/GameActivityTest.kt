/*
 * Robolectric tests of GameActivity's start and window handling, each building its own GamePage.
 * They check the immersive system UI flags, the WebView settings, the order of views in the root
 * layout, the offline start and refocusing. They also check the hide-keyboard button, which
 * follows a change in the default display's height.
 */
package com.velsavio.diep.io

import android.view.View
import com.google.android.material.button.MaterialButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDisplay
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class GameActivityTest {
    /**
     * The flags the activity is expected to set for full-screen play; tests compare the decor
     * view's visibility to this exact value.
     */
    private val immersive = View.SYSTEM_UI_FLAG_IMMERSIVE or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN

    @Test
    fun startLoadsTheGameFullScreenUnderTheSplashLogo() {
        val page = GamePage()
        val root = page.activity.rootView

        assertEquals(immersive, page.activity.window.decorView.systemUiVisibility)
        assertTrue(page.webView.settings.javaScriptEnabled)
        assertTrue(page.webView.settings.domStorageEnabled)
        assertEquals(page.activity, page.bridge.context)
        // A higher child index draws later, so the splash logo lies over the WebView.
        assertTrue(root.indexOfChild(page.activity.splashImage) > root.indexOfChild(page.webView))
        // When online, the offline image is not attached to the root at all.
        assertEquals(-1, root.indexOfChild(page.activity.offlineImage))
        assertEquals(View.GONE, page.activity.interstitialLoadingPlaceholder!!.visibility)
        assertEquals(View.GONE, (0 until root.childCount).map { root.getChildAt(it) }
            .filterIsInstance<MaterialButton>().single().visibility)
        assertTrue(ShadowLog.getLogsForTag(GameActivity.TAG).any { it.msg == "AdMob initiated" })
        assertEquals("https://mobile.game.example/", shadowOf(page.webView).lastLoadedUrl)
    }

    @Test
    fun offlineStartCoversThePageWithTheOfflineImage() {
        val page = GamePage(online = false)
        val root = page.activity.rootView

        assertTrue(root.indexOfChild(page.activity.offlineImage) > root.indexOfChild(page.webView))
    }

    @Test
    fun onlyRegainedFocusHidesTheSystemBarsAgain() {
        val page = GamePage()
        val decorView = page.activity.window.decorView

        // Clearing the flags first shows that losing focus leaves them as they are.
        decorView.systemUiVisibility = 0
        page.activity.onWindowFocusChanged(false)
        assertEquals(0, decorView.systemUiVisibility)

        page.activity.onWindowFocusChanged(true)
        assertEquals(immersive, decorView.systemUiVisibility)
    }

    @Test
    fun hideKeyboardButtonShowsWhileTheKeyboardIsOpenAndBlursThePage() {
        val page = GamePage()
        page.start()
        val root = page.activity.rootView
        val button = (0 until root.childCount).map { root.getChildAt(it) }.filterIsInstance<MaterialButton>().single()
        val display = shadowOf(ShadowDisplay.getDefaultDisplay())
        val screenHeight = root.rootView.height

        // The display is set 101 pixels below the root view's height, which counts as an open
        // keyboard; at 100 below, checked further down, the button hides again, so 101 is enough
        // and 100 is not.
        display.setHeight(screenHeight - 101)
        root.viewTreeObserver.dispatchOnGlobalLayout()
        assertEquals(View.VISIBLE, button.visibility)
        button.performClick()
        // The click sends the page a blur of its focused element.
        assertEquals("document.activeElement.blur();;null;", page.scripts.last())

        display.setHeight(screenHeight - 100)
        root.viewTreeObserver.dispatchOnGlobalLayout()
        assertEquals(View.GONE, button.visibility)
    }
}
