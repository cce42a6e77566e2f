/*
 * Bridges the Vungle ad SDK to native code for interstitial and rewarded video ads. Callers
 * initialize the SDK, load a placement, then show it. Each SDK callback is forwarded to a matching
 * private native method, so results reach native code asynchronously while the Java methods return
 * at once. Load requests made before initialization finishes are parked in static fields and
 * replayed from the init success callback. A user id set beforehand is attached to rewarded loads
 * and shows. All state is static, so there is one adapter per process.
 */
package com.velsavio.ads.ulam;

import android.util.Log;

import com.velsavio.framework.Velsavio;
import com.velsavio.framework.ThreadingContext;
import com.vungle.warren.AdConfig;
import com.vungle.warren.InitCallback;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;

import java.util.HashMap;

public class VungleAdapter
{
    /**
     * Pending-load state, a flag and a placement id for each ad type. Only one pending placement
     * per type is kept, so a second load before initialization replaces the first id.
     */
    private static boolean s_loadInterstitialAfterInitialization;
    private static String s_interstitialPlacementId;
    private static boolean s_loadRewardedVideoAfterInitialization;
    private static String s_rewardedVideoPlacementId;
    /**
     * Starts empty and is sent as it is to rewarded loads and shows until setUserId replaces it.
     */
    private static String s_userId = "";

    public static void setUserConsentGDPR(boolean hasUserConsent)
    {
        // Maps the flag to opted in or opted out and passes a fixed consent message version string
        // with it.
        Vungle.updateConsentStatus(hasUserConsent ? Vungle.Consent.OPTED_IN : Vungle.Consent.OPTED_OUT, "1.0.0");
    }

    public static void setUserId(String userId)
    {
        s_userId = userId;
    }

    /**
     * Starts asynchronous initialization with the application context of the framework's current
     * activity. It always returns true: a failure is only logged in onError, and loads requested
     * meanwhile stay pending.
     */
    public static boolean initializeSDK(String appId)
    {
        Vungle.init(appId, Velsavio.getActivity().getApplicationContext(), new InitCallback(){
            @Override
            public void onSuccess()
            {
                if (s_loadInterstitialAfterInitialization)
                {
                    // The flag is cleared before the deferred load runs, and the stored id is
                    // emptied after it has been handed over.
                    s_loadInterstitialAfterInitialization = false;
                    loadInterstitial(s_interstitialPlacementId);
                    s_interstitialPlacementId = "";
                }

                if (s_loadRewardedVideoAfterInitialization)
                {
                    s_loadRewardedVideoAfterInitialization = false;
                    loadRewardedVideo(s_rewardedVideoPlacementId);
                    s_rewardedVideoPlacementId = "";
                }
            }

            @Override
            public void onError(Throwable throwable)
            {
                Log.e("MCAds - VungleAdapter", "Unable to initialize VungleSDk. " + throwable.getLocalizedMessage());
            }

            @Override
            public void onAutoCacheAdAvailable(String placementId)
            {
            }
        });

        return true;
    }

    public static boolean loadInterstitial(String placementId)
    {
        // Before initialization the request is recorded and true is returned. The load itself
        // happens in the init success callback, and its outcome arrives later through the native
        // load callbacks.
        if (!Vungle.isInitialized())
        {
            s_loadInterstitialAfterInitialization = true;
            s_interstitialPlacementId = placementId;
            return true;
        }

        // True means only that the load was requested. Success or failure is reported through the
        // native callbacks with the placement id the SDK passes back.
        Vungle.loadAd(placementId, new LoadAdCallback() {
            @Override
            public void onAdLoad(String placementId)
            {
                onInterstitialDidLoad(placementId);
            }

            @Override
            public void onError(String placementId, Throwable throwable)
            {
                onInterstitialDidFailToLoadWithError(placementId, throwable.getLocalizedMessage());
            }
        });

        return true;
    }

    public static boolean loadRewardedVideo(String placementId)
    {
        if (!Vungle.isInitialized())
        {
            s_loadRewardedVideoAfterInitialization = true;
            s_rewardedVideoPlacementId = placementId;
            return true;
        }

        // Sets the stored user id as the incentivized user before each rewarded load.
        Vungle.setIncentivizedFields(s_userId, null, null, null, null);

        Vungle.loadAd(placementId, new LoadAdCallback() {
            @Override
            public void onAdLoad(String placementId)
            {
                onRewardedVideoDidLoad(placementId);
            }

            @Override
            public void onError(String placementId, Throwable throwable)
            {
                onRewardedVideoDidFailToLoadWithError(placementId, throwable.getLocalizedMessage());
            }
        });

        return true;
    }

    /**
     * Returns false without showing when the SDK isn't initialized or the placement can't be
     * played yet. Unlike the load methods, nothing is deferred here.
     */
    public static boolean showInterstitial(final String placementId)
    {
        if (!Vungle.isInitialized())
        {
            Log.e("MCAds - VungleAdapter", "Requesting interstitial show but Vungle SDK isn't initialized!");
            return false;
        }

        if (!Vungle.canPlayAd(placementId))
        {
            Log.e("MCAds - VungleAdapter", "Requesting interstitial show of placement " + placementId + " but placement isn't loaded!");
            return false;
        }

        // Playback is queued onto the Android UI thread, so true means only that it was scheduled.
        // Show failures arrive later through the native failure callback.
        Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
            @Override
            public void run()
            {
                AdConfig adConfig = new AdConfig();
                Vungle.playAd(placementId, adConfig, new PlayAdCallback() {
                    @Override
                    public void onAdStart(String placementId)
                    {
                        onInterstitialDidOpen(placementId);
                    }

                    @Override
                    public void onAdEnd(String placementId, boolean wasSuccessfulView, boolean wasCallToActionClicked)
                    {
                        if (wasCallToActionClicked)
                        {
                            onInterstitialDidClick(placementId);
                        }

                        onInterstitialDidClose(placementId);
                    }

                    @Override
                    public void onError(String placementId, Throwable throwable)
                    {
                        onInterstitialDidFailToShowWithError(placementId, throwable.getLocalizedMessage());
                    }
                });
            }
        });

        return true;
    }

    public static boolean showRewardedVideo(final String placementId, String customData)
    {
        if (!Vungle.isInitialized())
        {
            Log.e("MCAds - VungleAdapter", "Requesting rewarded video show but Vungle SDK isn't initialized!");
            return false;
        }

        if (!Vungle.canPlayAd(placementId))
        {
            Log.e("MCAds - VungleAdapter", "Requesting rewarded video show of placement " + placementId + " but placement isn't loaded!");
            return false;
        }

        // The config is built on the calling thread and captured by the queued runnable. The user
        // id and the caller's custom data go in as extra settings under the keys userId and
        // Extra1.
        final AdConfig adConfig = new AdConfig();
        HashMap<String,Object> settings = new HashMap<String,Object>();
        settings.put("userId", s_userId);
        settings.put("Extra1", customData);
        adConfig.setExtraSettings(settings);

        Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
            @Override
            public void run()
            {
                Vungle.playAd(placementId, adConfig, new PlayAdCallback() {
                    @Override
                    public void onAdStart(String placementId)
                    {
                        onRewardedVideoDidOpen(placementId);
                    }

                    @Override
                    public void onAdEnd(String placementId, boolean wasSuccessfulView, boolean wasCallToActionClicked)
                    {
                        if (wasCallToActionClicked)
                        {
                            onRewardedVideoDidClick(placementId);
                        }

                        if (wasSuccessfulView)
                        {
                            onRewardedVideoDidReward(placementId, "", 0);
                        }

                        onRewardedVideoDidClose(placementId);
                    }

                    @Override
                    public void onError(String placementId, Throwable throwable)
                    {
                        onRewardedVideoDidFailToShowWithError(placementId, throwable.getLocalizedMessage());
                    }
                });
            }
        });

        return true;
    }

    // Native callbacks
    private static native void onInterstitialDidClick(String placementId);
    /**
     * Implemented outside Java and bound through JNI. Each receives the placement id, and the
     * failure callbacks also get the localized message of the SDK's throwable.
     */
    private static native void onInterstitialDidClose(String placementId);
    private static native void onInterstitialDidFailToLoadWithError(String placementId, String error);
    private static native void onInterstitialDidFailToShowWithError(String placementId, String error);
    private static native void onInterstitialDidLoad(String placementId);
    private static native void onInterstitialDidOpen(String placementId);
    private static native void onRewardedVideoDidClick(String placementId);
    private static native void onRewardedVideoDidClose(String placementId);
    private static native void onRewardedVideoDidFailToLoadWithError(String placementId, String error);
    private static native void onRewardedVideoDidFailToShowWithError(String placementId, String error);
    private static native void onRewardedVideoDidLoad(String placementId);
    private static native void onRewardedVideoDidOpen(String placementId);
    private static native void onRewardedVideoDidReward(String placementId, String name, int amount);
}
