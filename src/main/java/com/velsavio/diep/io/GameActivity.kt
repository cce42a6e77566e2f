/*
 * Hosts a web game in a full-screen WebView and stacks a splash image, an offline image, an ad
 * loading placeholder and a keyboard-hide button over it in one FrameLayout. onCreate builds the
 * views and exposes a JavaScript bridge. onPostCreate then loads the game URL and enters immersive
 * mode, which is applied again whenever the window regains focus. Scripts passed to eval are held
 * in queuedScripts while isLoaded is false, and are otherwise run on the UI thread. Ad unit ids
 * sit in maps keyed by ad kind, and showingFullscreenAd delegates its storage and side effects to
 * ShowingFullscreenAdProperty.
 */
package com.velsavio.diep.io

import android.content.Context
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Rect
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.webkit.WebView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.common.util.JsonUtils
import com.google.android.material.button.MaterialButton

import java.util.HashMap

class GameActivity  : AppCompatActivity() {
    companion object {
        /**
         * This is a mutable var rather than a constant, and it is used as the log tag for this
         * activity's messages.
         */
        var TAG = "GameActivity"
    }

    lateinit var preferences: SharedPreferences

    lateinit var rootView: FrameLayout
    private lateinit var webView: WebView
    lateinit var offlineImage: ImageView

    lateinit var splashImage: ImageView

    private lateinit var dm: DisplayMetrics
    /**
     * This gates eval: while it is false, scripts go into queuedScripts instead of the WebView.
     */
    var isLoaded = false

    /**
     * Queued scripts keep their arrival order, and nothing in this class removes them.
     */
    var queuedScripts = mutableListOf<String>()

    // Shows the loading placeholder only while a fullscreen ad is being shown
    var showingFullscreenAd: Boolean by ShowingFullscreenAdProperty(false, this)

    /**
     * Each map goes from an ad kind key such as "banner" to an ad unit id and is filled once in
     * onCreate.
     */
    var interstitialAdIds = HashMap<String, String>()
    var bannerAdIds = HashMap<String, String>()
    var rewardAdIds = HashMap<String, String>()

    /**
     * It is nullable because it stays null until the end of onCreate assigns the placeholder built
     * there.
     */
    var interstitialLoadingPlaceholder: ViewGroup? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Preferences live in the private file "GameWrapper", shared by every instance of this
        // activity.
        preferences = getSharedPreferences("GameWrapper", Context.MODE_PRIVATE);
        dm = DisplayMetrics()
        // dm must be filled before createHideKeyboardButton, which uses dm.density to turn dp
        // sizes into pixels.
        windowManager.defaultDisplay.getMetrics(dm);

        // Creates the layout for the game
        rootView = FrameLayout(this)
        rootView.isHapticFeedbackEnabled = true

        // Creates the WebView
        webView = WebView(this)
        webView.webViewClient = GameWebViewClient(this)

        // Setup webView
        webView.settings.javaScriptEnabled = true
        webView.settings.javaScriptCanOpenWindowsAutomatically = true
        webView.settings.domStorageEnabled = true
        // Passing true also clears disk files, so each launch fetches the game content again.
        webView.clearCache(true)
        webView.setBackgroundColor(Color.rgb(80, 87, 11))
        webView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        // Page scripts reach GameWrapperJSInterface through the global object named _gameWrapper.
        webView.addJavascriptInterface(GameWrapperJSInterface(this), "_gameWrapper")
        webView.requestFocus(View.FOCUS_DOWN or View.FOCUS_UP);

        // FrameLayout draws children in the order they are added. The WebView is at the bottom,
        // then come the splash, offline image, loading placeholder and finally the keyboard button
        // on top.
        rootView.addView(webView)

        // Creates the ImageView to show the logo.
        // This image will show while the WebView is loading.
        splashImage = ImageView(this)
        splashImage.scaleType = ImageView.ScaleType.CENTER_CROP
        splashImage.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        splashImage.setImageResource(R.drawable.logo)
        rootView.addView(splashImage)

        offlineImage = ImageView(this)
        offlineImage.scaleType = ImageView.ScaleType.CENTER_CROP
        offlineImage.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        offlineImage.setImageResource(R.drawable.offline)
        // Connectivity is checked only once, here. The offline image is added only if there is no
        // connection at creation time.
        if (!isOnline(this)) {
            rootView.addView(offlineImage)
        }

        setContentView(rootView)

        MobileAds.initialize(this, AdMobInitListener)

        // Ad Ids
        bannerAdIds.put("banner", "YOUR_BANNER_AD_UNIT_ID")
        interstitialAdIds.put("interstitial", "YOUR_INTERSTITIAL_AD_UNIT_ID")
        rewardAdIds.put("reward", "YOUR_REWARD_AD_UNIT_ID")

        // Creates the loading placeholder for interstitial ads
        val loadingPlaceholder = LinearLayout(this)
        loadingPlaceholder.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        loadingPlaceholder.gravity = Gravity.CENTER
        loadingPlaceholder.setBackgroundColor(Color.WHITE)
        rootView.addView(loadingPlaceholder)

        // add default progress bar
        val progressBar = ProgressBar(this)
        progressBar.isIndeterminate = true
        loadingPlaceholder.addView(progressBar)

        interstitialLoadingPlaceholder = loadingPlaceholder

        // Setup
        showingFullscreenAd = false

        // This script adds the adMob class to the page body on load and sets
        // window.gameWrapper.admobEnabled. This class only stores the script.
        admobUserScript = """
            // Add class
            window.addEventListener("load", () => document.body.classList.add("adMob"));

            // Update game wrapper
            window.gameWrapper.admobEnabled = true;
            """

        // This must come after rootView and dm exist, since the button is added to rootView and
        // sized with dm.
        createHideKeyboardButton()

    }

    // div for Embedded Ads
    var bannerAdView: AdView? = null
    var interstitialAdView: InterstitialAd? = null
    var rewardAdView: RewardedAd? = null

    var admobUserScript: String? = null
    /**
     * On API 23 and later this returns true only when the active network reports a cellular, Wi-Fi
     * or Ethernet transport. No active network gives null capabilities and so false. Older
     * versions accept any active network that is connected or still connecting.
     */
    private fun isOnline(context: Context): Boolean {
        var result = false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val connectivityManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val capabilities =
                connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
            if (capabilities != null) {
                if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                    Log.i("Internet", "NetworkCapabilities.TRANSPORT_CELLULAR")
                    result = true
                } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    Log.i("Internet", "NetworkCapabilities.TRANSPORT_WIFI")
                    result = true
                } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                    Log.i("Internet", "NetworkCapabilities.TRANSPORT_ETHERNET")
                    result = true
                }
            }
        } else {
            val connectivityManager = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetworkInfo = connectivityManager.activeNetworkInfo
            if (activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting) {
                result = true
            }
        }
        return result
    }

    private lateinit var hideKeyboardButton: MaterialButton

    private fun createHideKeyboardButton() {
        // The themed context gives the MaterialButton the Material button style it needs.
        val context: Context =
            ContextThemeWrapper(this, R.style.Widget_MaterialComponents_Button)

        hideKeyboardButton = MaterialButton(context)
        hideKeyboardButton.visibility = View.GONE
        hideKeyboardButton.icon =
            ContextCompat.getDrawable(this, R.drawable.ic_baseline_keyboard_hide_24)
        hideKeyboardButton.rippleColor =
            ColorStateList(arrayOf(intArrayOf(android.R.attr.state_enabled)), intArrayOf(Color.LTGRAY))
        hideKeyboardButton.setBackgroundColor(Color.BLACK)
        hideKeyboardButton.iconTint =
            ColorStateList(arrayOf(intArrayOf(android.R.attr.state_enabled)), intArrayOf(Color.WHITE))
        hideKeyboardButton.setOnClickListener {
            eval("document.activeElement.blur();")
        }

        rootView.addView(hideKeyboardButton)

        // The button is a 60 dp square. For example, at density 2.0 that is 120 by 120 pixels,
        // with 20-pixel margins, in the bottom-right corner.
        val params = FrameLayout.LayoutParams((60 * dm.density).toInt(),
            (60 * dm.density).toInt(),
            Gravity.BOTTOM or Gravity.RIGHT
        )
        params.bottomMargin = (10 * dm.density).toInt()
        params.rightMargin = (10 * dm.density).toInt()

        hideKeyboardButton.layoutParams = params

        // The listener runs on every layout pass of the tree, so the button follows the keyboard
        // opening and closing.
        rootView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener{
            override fun onGlobalLayout() {
                val r = Rect()
                rootView.getWindowVisibleDisplayFrame(r)
                val screenHeight = rootView.rootView.height

                // r.bottom is the position above soft keypad or device button.
                // if keypad is shown, the r.bottom is smaller than that before.
                val keypadHeight = screenHeight - (r.bottom - r.top)

                if (keypadHeight > 100) {
                    // keyboard is opened
                    Log.i(TAG, "Showing keyboard $keypadHeight")
                    hideKeyboardButton.visibility = View.VISIBLE
                    // This changes the same params object the button holds. The value is in raw
                    // pixels, with no density scaling, so the button sits just above the keyboard.
                    params.bottomMargin = 10 + keypadHeight
                } else {
                    // keyboard is closed
                    Log.i(TAG, "Hiding keyboard")
                    hideKeyboardButton.visibility = View.GONE
                }
            }
        })
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)

        // Loads the WebView url
        val urlToLoad = "https://mobile.game.example/"

        // start the webview
        webView.loadUrl(urlToLoad)

        hideSystemUI()
    }

    /**
     * Immersive mode without the sticky flag is cleared when the user reveals the system bars, so
     * it is applied again each time focus returns.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            hideSystemUI()
        }
    }

    // Hide the navigation bar and the status bar
    private fun hideSystemUI() {
        // Enables regular immersive mode.
        // For "lean back" mode, remove SYSTEM_UI_FLAG_IMMERSIVE.
        // Or for "sticky immersive," replace it with SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE
                // Set the content to appear under the system bars so that the
                // content doesn't resize when the system bars hide and show.
                or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                // Hide the nav bar and status bar
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN)
    }

    // JS wrapper
    fun eval(script: String) {
        // Before the page is marked loaded, the script is only stored, and it is not run by this
        // method later.
        if (!isLoaded) {
            Log.i(TAG, "Script queued")
            queuedScripts.add(script)
            return
        }

        // WebView calls must happen on the UI thread, so callers on any thread can use eval.
        runOnUiThread(object : Runnable {
            override fun run() {
                // Appending ";null;" makes the evaluated result null whatever the script's last
                // expression was.
                webView.evaluateJavascript(script + ";null;", EvalResultCallback)
            }
        })
    }

    /**
     * This wraps the escaped value in double quotes to form a JavaScript string literal. For
     * example, hello becomes "hello", ready to splice into a script for eval.
     */
    fun jsonify(value: String): String {
        return "\"" + JsonUtils.escapeString(value) + "\""
    }
}
