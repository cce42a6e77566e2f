/*
 * Runs the scripts the app sends in a Rhino JavaScript engine that acts as the page, with the
 * app's bridge object exposed as _gameWrapper. The test then checks a full round trip: page calls
 * reach the app, and the app's replies reach the page's callbacks.
 */
package com.velsavio.diep.io

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.mozilla.javascript.Context
import org.mozilla.javascript.ScriptableObject
import org.robolectric.RobolectricTestRunner

/** game-wrapper.js in a JavaScript engine, as the page: its `_gameWrapper` is the app's. */
@RunWith(RobolectricTestRunner::class)
class GameWrapperScriptTest {
    @Test
    fun pageCallsReachTheAppAndAdResultsReachThePageCallbackOnce() {
        val page = GamePage()
        page.start()
        val js = Context.enter()
        try {
            js.languageVersion = Context.VERSION_ES6
            val window = js.initStandardObjects()
            // The global scope is its own window, so window.gameWrapper and a bare gameWrapper
            // name the same object.
            ScriptableObject.putProperty(window, "window", window)
            ScriptableObject.putProperty(window, "_gameWrapper", Context.javaToJS(page.bridge, window))
            // Rhino has no DOM, so empty event functions and UIEvent let the wrapper script run.
            // The results array collects callback output.
            js.evaluateString(window, """
                window.addEventListener = function () {};
                window.dispatchEvent = function () {};
                function UIEvent() {}
                var results = [];
                """, "page", 1, null)
            // run counts the recorded scripts already evaluated, so each script runs exactly once.
            var run = 0
            fun runSentScripts() {
                // Ad callbacks are posted to the main looper by MobileAds.post, so idling first
                // lets them send their scripts.
                page.idle()
                for (script in page.scripts.drop(run)) js.evaluateString(window, script, "app", 1, null)
                run = page.scripts.size
            }
            runSentScripts()
            assertEquals(true, js.evaluateString(window, "gameWrapper.admobEnabled", "page", 1, null))

            js.evaluateString(window, """
                gameWrapper.postMessage("show_reward_ad", {unit_id: "bonus"}, function (error, result) {
                    results.push(JSON.stringify([error, result]));
                });
                gameWrapper.postMessage("show_banner_ad", {unit_id: "banner"});
                """, "page", 1, null)
            runSentScripts()

            // The banner reply is expected to set the bottom inset to 50.
            assertEquals(50, (js.evaluateString(window, "gameWrapper.insetBottom", "page", 1, null) as Number).toInt())
            // Exactly one entry is expected: a null error and the reward item ("Reward", 1). The
            // dismissal must not call the callback a second time.
            assertEquals(
                """[null,{"result":"ok","shouldReward":true,"type":"Reward","amount":1}]""",
                js.evaluateString(window, "results.join('\\n')", "page", 1, null)
            )
        } finally {
            // Context.exit pairs with Context.enter on this thread, even when an assertion fails.
            Context.exit()
        }
    }
}
