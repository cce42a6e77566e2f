/*
 * Receives messages that the page's JavaScript posts through one bridge method and dispatches them
 * by name. The messages cover banner, interstitial and rewarded ads, haptics, the splash logo, the
 * store review prompt and sharing. Each message is a JSON object with a string "name" and an
 * object "data". Results go back to the page as JavaScript evaluated through the activity: either
 * insetBottom is set and a resize event is fired, or window.gameWrapper._handleCallback is called
 * with the unit_id as its key. View and ad work is posted to the UI thread, and the activity's ad
 * fields and showingFullscreenAd flag carry state between messages.
 */
package com.velsavio.diep.io

import android.content.Intent
import android.os.Build
import android.util.Log
import android.view.Gravity
import android.view.HapticFeedbackConstants
import android.webkit.JavascriptInterface
import android.widget.FrameLayout
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.android.play.core.review.ReviewManagerFactory
import org.json.JSONObject

class GameWrapperJSInterface(val context: GameActivity) {
    companion object {
        var TAG = "GameWrapperJSInterface"
    }

    /**
     * Bridge calls arrive on a WebView background thread, which is why view changes below go
     * through runOnUiThread. Both "name" and "data" are required: a message such as
     * {"name":"hide_logo"} with no data throws JSONException and is only logged.
     */
    @JavascriptInterface
    fun postMessage(messageRaw: String) {
        Log.d(TAG, "JS message: $messageRaw")
        try {
            val msg = JSONObject(messageRaw)
            val name = msg.getString("name")
            val data = msg.getJSONObject("data")

            when (name) {
                "load_audio" -> {
                    Log.e(TAG, "Native audio not supported on Android.")
                }
                "play_audio" -> {
                    Log.e(TAG, "Native audio not supported on Android.")
                }
                "show_banner_ad" -> {
                    // The unit_id is looked up in bannerAdIds. A key that is absent, such as
                    // "menu" with an empty map, falls back to the fixed id written here, while a
                    // mapped key uses its mapped id.
                    val adUnitId = if (!context.bannerAdIds.containsKey(data.getString("unit_id")))
                        "ca-app-pub-3940256099942544/6300978111" else
                        context.bannerAdIds[data.getString("unit_id")]

                    context.runOnUiThread(object : Runnable {
                        override fun run() {
                            // Only one banner may exist at a time: a second show while
                            // bannerAdView is set does nothing, and the inset is left unchanged.
                            if (context.bannerAdView != null) {
                                Log.w(TAG, "Already has banner ad view, ignoring")
                                return
                            }

                            val size = AdSize.BANNER
                            val adView = AdView(context)

                            adView.adSize = size
                            adView.adUnitId = adUnitId
                            adView.adListener = BannerAdListener(context)
                            // The layout uses the size converted to pixels and pins the banner to
                            // the bottom centre of rootView.
                            adView.layoutParams = FrameLayout.LayoutParams(
                                size.getWidthInPixels(context),
                                size.getHeightInPixels(context),
                                Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL,
                            )
                            context.rootView.addView(adView)
                            // Kept so that hide_banner_ad can remove and destroy this same view.
                            context.bannerAdView = adView

                            val adRequest = AdRequest.Builder().build()
                            adView.loadAd(adRequest)

                            // The height of the ad view.
                            val height = size.height
                            context.eval(
                                """
                            window.gameWrapper.insetBottom = $height;
                            window.dispatchEvent(new UIEvent("resize"));
                            """.trimIndent()
                            )
                        }
                    })
                }
                "hide_banner_ad" -> {
                    context.runOnUiThread(object : Runnable {
                        override fun run() {
                            if (context.bannerAdView == null) {
                                Log.w(TAG, "No banner view to hide")
                                return
                            }
                            // Remove
                            context.rootView.removeView(context.bannerAdView)
                            context.bannerAdView?.destroy()
                            context.bannerAdView = null
                            // Resetting insetBottom to 0 and firing resize hands the banner's
                            // space back to the page.
                            context.eval(
                                """
                            window.gameWrapper.insetBottom = 0
                            window.dispatchEvent(new UIEvent("resize"));
                            """.trimIndent()
                            )
                        }
                    })
                }
                "show_interstitial_ad" -> {
                    // Resolved the same way as the banner id, but against interstitialAdIds.
                    // adName keeps the raw unit_id because the page's _handleCallback is keyed by
                    // it, not by the resolved ad id.
                    val adUnitId = if (!context.interstitialAdIds.containsKey(data.getString("unit_id")))
                        "ca-app-pub-3940256099942544/4411468910" else
                        context.interstitialAdIds[data.getString("unit_id")]
                    val adName = data.getString("unit_id")

                    context.runOnUiThread(object : Runnable {
                        override fun run() {
                            // The load starts here and the flag is set to true right after. The
                            // callbacks then store or clear interstitialAdView and report back to
                            // the page.
                            InterstitialAd.load(
                                context,
                                adUnitId,
                                AdRequest.Builder().build(),
                                object : InterstitialAdLoadCallback() {
                                    // On failure the page gets _handleCallback(unit_id,
                                    // errorText), and showingFullscreenAd goes back to false.
                                    override fun onAdFailedToLoad(adError: LoadAdError) {
                                        Log.i(TAG, adError.message)
                                        context.interstitialAdView = null
                                        val error = adError.toString()
                                        context.eval(
                                            "window.gameWrapper._handleCallback(\"$adName\", `${error}`)"
                                        )
                                        context.showingFullscreenAd = false
                                    }

                                    // A loaded ad is shown at once, with an InterstitialAdListener
                                    // for the same unit_id as its full-screen content callback.
                                    override fun onAdLoaded(interstitialAd: InterstitialAd) {
                                        Log.i(TAG, "Ad loaded")
                                        context.interstitialAdView = interstitialAd
                                        context.interstitialAdView?.fullScreenContentCallback =
                                            InterstitialAdListener(context, adName)
                                        context.interstitialAdView?.show(context)
                                    }
                                })
                            context.showingFullscreenAd = true
                        }
                    })
                }
                "show_reward_ad" -> {
                    // Resolved like the interstitial id, using rewardAdIds and its own fixed
                    // fallback.
                    val adUnitId = if (!context.rewardAdIds.containsKey(data.getString("unit_id")))
                        "ca-app-pub-3940256099942544/5224354917" else
                        context.rewardAdIds[data.getString("unit_id")]
                    val adName = data.getString("unit_id")

                    context.runOnUiThread(object : Runnable {
                        override fun run() {
                            RewardedAd.load(
                                context,
                                adUnitId,
                                AdRequest.Builder().build(),
                                object : RewardedAdLoadCallback() {
                                    // Reported the same way as an interstitial failure: the error
                                    // text is the second argument and the flag goes back to false.
                                    override fun onAdFailedToLoad(adError: LoadAdError) {
                                        context.rewardAdView = null
                                        val error = adError.toString()
                                        context.eval(
                                            "window.gameWrapper._handleCallback(\"$adName\", `${error}`)"
                                        )
                                        context.showingFullscreenAd = false
                                    }

                                    override fun onAdLoaded(rewardedAd: RewardedAd) {
                                        Log.i(TAG, "Ad loaded")
                                        context.rewardAdView = rewardedAd
                                        context.rewardAdView?.fullScreenContentCallback =
                                            RewardAdListener(context, adName)
                                        // A rewarded ad is shown as soon as it loads; the
                                        // earned-reward listener is the only place here that
                                        // reports success.
                                        context.rewardAdView?.show(context,
                                            object : OnUserEarnedRewardListener {
                                                override fun onUserEarnedReward(reward: RewardItem) {
                                                    Log.i(TAG, "Ad reward earned")
                                                    // The error argument is null and the result carries
                                                    // the reward. For example, type "coins" and amount
                                                    // 10 give {result: "ok", shouldReward: true, type:
                                                    // "coins", amount: 10}.
                                                    context.eval(
                                                        "window.gameWrapper._handleCallback(\"$adName\", null, {result: \"ok\", shouldReward: true, type: \"${reward.type}\", amount: ${reward.amount}})"
                                                    )
                                                    // On this path the flag clears only once the reward
                                                    // is earned.
                                                    context.showingFullscreenAd = false
                                                }
                                            })
                                    }
                                })
                            context.showingFullscreenAd = true
                        }
                    })
                }
                "haptic_feedback" -> {
                    // HapticFeedbackConstants.CONTEXT_CLICK exists only from API 23, so older
                    // devices return here and postMessage ends without feedback.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        return
                    }
                    // All three strengths perform the same CONTEXT_CLICK and ignore the user's
                    // global haptic setting; an unknown method is only logged.
                    when (data.getString("method")) {
                        "light" -> {
                            context.rootView
                                .performHapticFeedback(HapticFeedbackConstants.CONTEXT_CLICK, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING)
                        }
                        "medium" -> {
                            context.rootView
                                .performHapticFeedback(HapticFeedbackConstants.CONTEXT_CLICK, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING)
                        }
                        "heavy" -> {
                            context.rootView
                                .performHapticFeedback(HapticFeedbackConstants.CONTEXT_CLICK, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING)
                        }
                        else -> Log.w(TAG, "Unknown haptic method ${data.getString("method")}")
                    }
                }
                "hide_logo" -> {
                    // The removal is posted to the UI thread, so the log line below can run before
                    // the logo is actually gone.
                    context.runOnUiThread(object : Runnable {
                        override fun run() {
                            context.rootView.removeView(context.splashImage)
                        }
                    })
                    Log.i(TAG, "Removed splash screen logo")
                }
                "prompt_rating" -> {
                    // The review flow has two steps: requestReviewFlow yields a ReviewInfo, which
                    // is passed to launchReviewFlow. A failed request only logs a warning.
                    val manager = ReviewManagerFactory.create(context);
                    val request = manager.requestReviewFlow()
                    request.addOnCompleteListener { task ->
                        if (task.isSuccessful) {
                            // We can get the ReviewInfo object
                            val reviewInfo = request.result
                            Log.i(TAG, "Successfully requested review: $reviewInfo")

                            // Launch the flow.
                            val flow = manager.launchReviewFlow(context, reviewInfo)
                            // Completion is only logged; nothing is reported back to the page.
                            flow.addOnCompleteListener {
                                Log.i(TAG, "Prompt review complete: $reviewInfo")
                            }
                        } else {
                            Log.w(TAG, "Failed to request prompt review")
                        }
                    }
                }
                "make_purchase" -> {
                    // Purchases are not handled; only the product id is read.
                    val productId = data.getString("productId");
                }
                "share_content" -> {
                    // The text is sent as a plain-text ACTION_SEND inside a chooser with no title,
                    // so the user picks the receiving app.
                    val text = data.getString("text");
                    val sendIntent = Intent()
                    sendIntent.setAction(Intent.ACTION_SEND)
                    sendIntent.putExtra(Intent.EXTRA_TEXT, text)
                    sendIntent.setType("text/plain")

                    val shareIntent = Intent.createChooser(sendIntent, null)
                    context.startActivity(shareIntent)
                }
                else -> {
                    // Unknown names are logged and otherwise ignored.
                    Log.w(TAG, "Unknown JS message " + name)
                }
            }
        } catch (e: Exception) {
            // Exceptions and Errors alike, including JSON errors from missing fields, are caught
            // and logged here, so nothing is thrown back into the JavaScript bridge.
            Log.e(TAG, "Error handling JS message " + e)
        } catch (e: Error) {
            Log.e(TAG, "Error handling JS message " + e)
        }
    }
}
