/*
 * Routes IronSource interstitial events to native code. init registers a listener on the AndroidUi
 * context and fires the native SDK-initialised callback, load asks the SDK for an interstitial,
 * and show displays one for a placement. Every event reaches native code with the network name
 * UNKNOWN.
 */
package com.velsavio.ads.ironsource;

import android.util.Log;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.velsavio.framework.Velsavio;
import com.velsavio.framework.ThreadingContext;

import java.util.HashMap;

public class IronSourceInterstitialsWrapper
{
    private static final String UNKNOWN_NETWORK = "UNKNOWN";

    private static final String TAG = IronSourceRewardedVideosWrapper.class.getSimpleName();

    private static boolean initialized = false;

    private static native void callSDKInitializedCallback();
    private static native void onInterstitialLoaded(String networkName);
    private static native void onInterstitialLoadFailed(String networkName, String error);
    private static native void onInterstitialShown(String networkName);
    private static native void onInterstitialClicked(String networkName);
    private static native void onInterstitialDismissed(String networkName);
    
    public static synchronized boolean init(String applicationKey)
    {
        if (initialized)
        {
            return true;
        }

        // The flag is set before the task is queued, so any later call returns at once, even
        // before the listener has been registered.
        initialized = true;

        Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable()
        {
            @Override
            public void run()
            {
                IronSource.setInterstitialListener(new IronSourceInterstitialListener());
                callSDKInitializedCallback();
            }
        });

        return true;
    }

    public static boolean load(String placementName)
    {
        // Loading is refused, with false and an error log, until IronSourceWrapper reports the SDK
        // initialised. True means the request was made, not that an ad is ready; readiness arrives
        // later through onInterstitialAdReady.
        if (IronSourceWrapper.sdkInitialized())
        {
            IronSource.loadInterstitial();
            return true;
        }
        
        Log.e(TAG, "IronSource SDK is not initialized! Initialize it before loading an ad.");
        return false;
    }
    
    public static void show(String placementName, HashMap<String, String> hashMap)
    {
        IronSource.showInterstitial(placementName);
    }

    private static class IronSourceInterstitialListener implements InterstitialListener
    {
        @Override
        public void onInterstitialAdReady()
        {
            // The SDK's ready event is reported to native code as a load.
            onInterstitialLoaded(UNKNOWN_NETWORK);
        }

        @Override
        public void onInterstitialAdLoadFailed(IronSourceError ironSourceError)
        {
            // Only the error message text is passed on.
            onInterstitialLoadFailed(UNKNOWN_NETWORK, ironSourceError.getErrorMessage());
        }

        @Override
        public void onInterstitialAdOpened()
        {}

        @Override
        public void onInterstitialAdClosed()
        {
            // Closing is reported to native code as a dismissal.
            onInterstitialDismissed(UNKNOWN_NETWORK);
        }

        @Override
        public void onInterstitialAdShowSucceeded()
        {
            onInterstitialShown(UNKNOWN_NETWORK);
        }

        @Override
        public void onInterstitialAdShowFailed(IronSourceError ironSourceError)
        {}

        @Override
        public void onInterstitialAdClicked()
        {
            onInterstitialClicked(UNKNOWN_NETWORK);
        }
    }
}
