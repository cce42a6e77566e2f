/*
 * Intercepts the InMobi interstitial display callback. Before forwarding to the listener, it
 * passes the ad's creative ID to CreativeInfoManager.b under a fixed label. Failures while reading
 * or reporting are swallowed, so the listener is still notified.
 */
package com.safedk.android.internal.partials;

import com.inmobi.ads.InMobiInterstitial;
import com.safedk.android.analytics.brandsafety.creatives.CreativeInfoManager;
import com.safedk.android.utils.Logger;

public class DralatecVideoBridge {
    static final String TARGET = "com.dralatec";

    public static void InMobiOnAdDisplayed(InMobiInterstitial.InterstitialAdListener2 targetInstance, InMobiInterstitial inMobiInterstitial) {
        Logger.d("DralatecVideo|SafeDK: Partial-Video> Lcom/safedk/android/internal/partials/DralatecVideoBridge;->InMobiOnAdDisplayed(Lcom/inmobi/ads/InMobiInterstitial$InterstitialAdListener2;Lcom/inmobi/ads/InMobiInterstitial;)V");
        // A null interstitial skips the report but is still forwarded to the listener.
        if(inMobiInterstitial != null) {
            try {
                Logger.d("VideoBridge","InMobiOnAdDisplayed "+inMobiInterstitial+", creativeId: "+inMobiInterstitial.getCreativeId());
                CreativeInfoManager.b(TARGET,"decrypted_interstitial",inMobiInterstitial.getCreativeId());
            } catch (Throwable th) {
                // not throwing an exception
            }
        }
        // This call sits outside the try, so exceptions thrown by the listener still reach the
        // caller.
        targetInstance.onAdDisplayed(inMobiInterstitial);
    }
 }
