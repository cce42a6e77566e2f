// Stand-in for the Google Mobile Ads SDK, an ad service that is not rebuilt here: only what the app calls.
package com.google.android.gms.ads;

/**
 * What the stand-in's interstitial and rewarded ads share: showing one reports it shown, runs what the
 * ad does while it plays, then reports it dismissed as if the user closed it. It can be shown once.
 */
public abstract class FullScreenAd {
    private FullScreenContentCallback fullScreenContentCallback;
    private boolean shown;

    public FullScreenContentCallback getFullScreenContentCallback() {
        return fullScreenContentCallback;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        fullScreenContentCallback = callback;
    }

    protected void show(Runnable whilePlaying) {
        FullScreenContentCallback callback = fullScreenContentCallback;
        if (shown) {
            MobileAds.post(() -> callback.onAdFailedToShowFullScreenContent(
                new AdError(1, "The ad has already been shown.")));
            return;
        }
        shown = true;
        MobileAds.post(callback::onAdShowedFullScreenContent);
        MobileAds.post(whilePlaying);
        MobileAds.post(callback::onAdDismissedFullScreenContent);
    }
}
