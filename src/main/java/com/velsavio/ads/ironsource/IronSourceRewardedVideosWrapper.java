/*
 * Bridges IronSource rewarded video events to native code. init registers the single static
 * listener on the AndroidUi context, load reports whether a video is available, and show sets
 * per-show server parameters and plays a placement. Availability reaches native code through
 * onRewardedVideoHasChangedAvailability, and every event carries the network name UNKNOWN.
 */
package com.velsavio.ads.ironsource;

import android.util.Log;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;
import com.velsavio.ads.TapjoyHelper;
import com.velsavio.framework.Velsavio;
import com.velsavio.framework.ThreadingContext;

import java.util.HashMap;

public class IronSourceRewardedVideosWrapper
{
    private static final String TAG = "IronSourceRewardedVideosWrapper";

    private static final String UNKNOWN_NETWORK = "UNKNOWN";

    /**
     * The listener is created when the class loads, so init's task can both register it and call
     * it directly.
     */
    private static IronSourceRewardedVideoListener listener = new IronSourceRewardedVideoListener();
    private static boolean initialized = false;

    private static native void callSDKInitializedCallback();
    private static native void onRewardedVideoDidOpen(String networkName);
    private static native void onRewardedVideoDidClose(String networkName);
    private static native void onRewardedVideoDidEnd(String networkName);
    private static native void onRewardedVideoDidStart(String networkName);
    private static native void onRewardedVideoHasChangedAvailability(String networkName, boolean available);
    private static native void onDidReceiveRewardForPlacement(String networkName, String placementName, String currencyName, int amount);
    private static native void onRewardedVideoDidClick(String networkName, String placementName);
    private static native void onRewardedVideoDidFailToShowWithError(String networkName, String error);

    public static synchronized boolean init(String applicationKey)
    {
        if (initialized)
        {
            return true;
        }

        // The flag is set before queueing, so repeat calls return true without queueing a second
        // registration.
        initialized = true;
        Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable()
        {
            @Override
            public void run()
            {
                IronSource.setRewardedVideoListener(listener);
                callSDKInitializedCallback();
                // Availability reached before the listener was set would not otherwise reach
                // native code, so an already-available video is reported here.
                if (IronSource.isRewardedVideoAvailable())
                {
                    listener.onRewardedVideoAvailabilityChanged(true);
                }
                TapjoyHelper.init();
            }
        });
        return true;
    }

    public static boolean load(String placementName)
    {
        if (IronSourceWrapper.sdkInitialized())
        {
            // Nothing is requested here. True means a video can be shown now; false means none is
            // available or the SDK is not initialised.
            return IronSource.isRewardedVideoAvailable();
        }
        
        Log.e(TAG, "IronSource SDK is not initialized! Initialize it before loading an ad.");
        return false;
    }
    
    public static void show(String placementName, HashMap<String, String> hashMap)
    {
        // Parameters from any earlier show are cleared before this call's map is set, then the
        // placement is shown.
        IronSource.clearRewardedVideoServerParameters();
        IronSource.setRewardedVideoServerParameters(hashMap);
        IronSource.showRewardedVideo(placementName);
    }

    private static class IronSourceRewardedVideoListener implements RewardedVideoListener
    {
        @Override
        public void onRewardedVideoAdOpened()
        {
            onRewardedVideoDidOpen(UNKNOWN_NETWORK);
        }

        @Override
        public void onRewardedVideoAdClosed()
        {
            onRewardedVideoDidClose(UNKNOWN_NETWORK);
        }

        @Override
        public void onRewardedVideoAvailabilityChanged(boolean available)
        {
            onRewardedVideoHasChangedAvailability(UNKNOWN_NETWORK, available);
        }

        @Override
        public void onRewardedVideoAdStarted()
        {
            onRewardedVideoDidStart(UNKNOWN_NETWORK);
        }

        @Override
        public void onRewardedVideoAdEnded()
        {
            onRewardedVideoDidEnd(UNKNOWN_NETWORK);
        }

        @Override
        public void onRewardedVideoAdRewarded(Placement placement)
        {
            // The placement name, reward name and reward amount all come from the rewarded
            // placement object, with the reward name passed as the currency name.
            onDidReceiveRewardForPlacement(UNKNOWN_NETWORK, placement.getPlacementName(), placement.getRewardName(), placement.getRewardAmount());
        }

        @Override
        public void onRewardedVideoAdShowFailed(IronSourceError ironSourceError)
        {
            // Only the error message text is passed on.
            onRewardedVideoDidFailToShowWithError(UNKNOWN_NETWORK, ironSourceError.getErrorMessage());
        }

        @Override
        public void onRewardedVideoAdClicked(Placement placement)
        {
            // Besides the reward event, clicks are the only event that carries the placement name.
            onRewardedVideoDidClick(UNKNOWN_NETWORK, placement.getPlacementName());
        }
    }
}
