/*
 * Bridges native code to MoPub rewarded videos through static methods. init runs once and queues
 * installation of a process-wide rewarded-video listener on the UI thread. load and show queue SDK
 * calls there, and each first checks MoPubWrapper.isInitialized and reports a failure to native
 * code instead when it is false. Below Jelly Bean, failures are reported synchronously. Each
 * listener event is forwarded to a native method together with a network name, found by reflecting
 * into MoPubRewardedVideoManager's private singleton and its ad data. A completion is forwarded
 * only when the reward succeeded.
 */
package com.velsavio.ads.mopub;

import android.os.Build;
import android.util.Log;

import com.velsavio.ads.TapjoyHelper;
import com.velsavio.framework.Velsavio;
import com.velsavio.framework.ThreadingContext;
import com.mopub.common.MediationSettings;
import com.mopub.common.MoPubReward;
import com.mopub.mobileads.CustomEventRewardedVideo;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedPlayable;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideoManager;
import com.mopub.mobileads.MoPubRewardedVideos;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Set;

@SuppressWarnings("unused")
public class MoPubRewardedVideosWrapper
{
    private final static String TAG = "MoPubRewardedVideosWrapper";

    /**
     * Set before the platform check, so after a first call that returns false below Jelly Bean,
     * later calls return true.
     */
    private static boolean initialized = false;

    private final static String MOPUB_NETWORK = "MoPub";

    private final static String UNKNOWN_NETWORK = "UNKNOWN";

    /**
     * Always an empty array, so loads pass no extra mediation settings.
     */
    private static MediationSettings[] mediationSettings;

    public static synchronized boolean init()
    {
        if (initialized)
        {
            return true;
        }

        initialized = true;

        mediationSettings = new MediationSettings[0];

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable()
            {
                @Override
                public void run()
                {
                    MoPubRewardedVideos.setRewardedVideoListener(new MoPubWrapperRewardedVideoListener());

                    TapjoyHelper.init();
                }
            });

            return true;
        }

        return false;
    }

    public static void load(final String adUnitId, final String keywords, final String userDataKeywords)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable()
            {
                @Override
                public void run()
                {

                    // Checked when the queued work runs on the UI thread, not when load is called.
                    if (!MoPubWrapper.isInitialized())
                    {
                        onRewardedVideoLoadFailure(adUnitId, MOPUB_NETWORK,
                                "MoPub SDK is not initialized! Initialize it before loading an ad.");
                        return;
                    }

                    // keywords and userDataKeywords are passed through unchanged.
                    MoPubRewardedVideoManager.RequestParameters requestParameters = new MoPubRewardedVideoManager.RequestParameters(keywords, null, null, userDataKeywords);

                    MoPubRewardedVideos.loadRewardedVideo(adUnitId, requestParameters, MoPubRewardedVideosWrapper.mediationSettings);
                }
            });
        }
        else
        {
            onRewardedVideoLoadFailure(adUnitId, MOPUB_NETWORK, "Unable to show Ads in this SDK version.");
        }
    }

    public static void show(final String adUnitId, final String customData)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable()
            {
                @Override
                public void run()
                {
                    if (!MoPubWrapper.isInitialized())
                    {
                        onRewardedVideoPlaybackError(adUnitId, MOPUB_NETWORK,
                                "MoPub SDK is not initialized! Initialize it before showing an ad.");
                        return;
                    }

                    // When nothing is loaded for the unit, a playback error carries the
                    // VIDEO_NOT_AVAILABLE code text and the reflected network name.
                    if (MoPubRewardedVideos.hasRewardedVideo(adUnitId))
                    {
                        MoPubRewardedVideos.showRewardedVideo(adUnitId, customData);
                    } else {
                        MoPubRewardedVideosWrapper.onRewardedVideoPlaybackError(adUnitId, findNetworkName(adUnitId), MoPubErrorCode.VIDEO_NOT_AVAILABLE.toString());
                    }
                }
            });
        }
        else
        {
            onRewardedVideoPlaybackError(adUnitId, MOPUB_NETWORK, "Unable to show Ads in this SDK version.");
        }
    }

    /**
     * Takes two passes over the manager class's declared fields. The first finds a static field
     * whose type is MoPubRewardedVideoManager itself and reads the singleton. The second finds the
     * RewardedAdData field on that singleton and calls its private getCustomEvent(adUnitId). Each
     * step that fails is logged and the loop moves on, and a missing singleton returns UNKNOWN
     * straight away.
     */
    private static String findNetworkName(String adUnitId)
    {
        // use reflection to obtain the instance of the internal singleton of
        // MoPubRewardedVideoManager
        Object manager = null;
        for (Field f : MoPubRewardedVideoManager.class.getDeclaredFields()) {
            try {
                f.setAccessible(true);
                String fieldClass = f.getType().getSimpleName();
                if (fieldClass.equals("MoPubRewardedVideoManager")) {
                    // A non-static field of that type throws on get(null); the catch logs it, and
                    // the loop keeps looking.
                    manager = f.get(null);
                    break;
                }
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }
        if (manager == null) {
            // failed to obtain internal instance
            return UNKNOWN_NETWORK;
        }

        // get CustomEvent of the internal RewardedAdData instance
        Object customEvent = null;
        for (Field f : MoPubRewardedVideoManager.class.getDeclaredFields()) {
            try {
                f.setAccessible(true);
                String fieldClass = f.getType().getSimpleName();
                if (fieldClass.equals("RewardedAdData")) {
                    Object adData = f.get(manager);
                    // getDeclaredMethod only sees methods declared on adData's runtime class
                    // itself, not inherited ones.
                    Method getCustomEvent =  adData.getClass().getDeclaredMethod("getCustomEvent", String.class);
                    getCustomEvent.setAccessible(true);
                    customEvent = getCustomEvent.invoke(adData, adUnitId);
                    break;
                }
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }

        // use reflection to find which custom event is being used
        try {
            // If no ad data or custom event was found, customEvent is null. The overload then
            // throws, and this catch returns UNKNOWN.
            return findNetworkName(customEvent);
        } catch (Throwable t) {
            Log.d(TAG, "Unable to deduce network name", t);
            return UNKNOWN_NETWORK;
        }
    }

    /**
     * Throws on a null argument. A CustomEventRewardedVideo is mapped by lowercase substrings,
     * with the first match winning, and a MoPubRewardedPlayable gives "MoPub"; anything else gives
     * UNKNOWN. For example, "GooglePlayServicesRewardedVideo" lowercases to
     * "googleplayservicesrewardedvideo" and yields "Google". A name containing both "unity" and
     * "mopub" yields "Unity", because unity is tested first.
     */
    private static String findNetworkName(Object customRewardedVideoInstance) throws Exception {
        String classN = customRewardedVideoInstance.getClass().getSimpleName().toLowerCase();

        if (customRewardedVideoInstance instanceof CustomEventRewardedVideo) {
            if (classN.contains("adcolony"))
            {
                return "AdColony";
            } else if (classN.contains("adtvideo"))
            {
                return "AdTiming";
            } else if (classN.contains("applovin"))
            {
                return "AppLovin";
            }
            else if (classN.contains("facebook"))
            {
                return "Facebook";
            }
            else if (classN.contains("google"))
            {
                return "Google";
            }
            else if (classN.contains("inmobi"))
            {
                return "InMobi";
            }
            else if (classN.contains("ironsource"))
            {
                return "IronSource";
            }
            else if (classN.contains("millennial"))
            {
                return "Millennial";
            }
            else if (classN.contains("tapjoy"))
            {
                return "Tapjoy";
            }
            else if (classN.contains("unity"))
            {
                return "Unity";
            }
            else if (classN.contains("vungle"))
            {
                return "Vungle";
            }
            else if (classN.contains("mraid") || classN.contains("mopub"))
            {
                return "MoPub";
            }
            else
            {
                // Only custom events with an unrecognised class name are logged; other
                // non-matching objects return UNKNOWN silently.
                Log.e(TAG, "Unable to deduce network name of class " + classN);
                return UNKNOWN_NETWORK;
            }
        } else if (customRewardedVideoInstance instanceof MoPubRewardedPlayable)
        {
            return "MoPub";
        }

        return UNKNOWN_NETWORK;
    }

    /**
     * Implemented in native code through JNI; each receives the ad unit id and the resolved
     * network name.
     */
    static private native void onRewardedVideoLoadSuccess(String adUnitId, String networkName);

    static private native void onRewardedVideoLoadFailure(String adUnitId, String networkName, String errorMessage);

    static private native void onRewardedVideoStarted(String adUnitId, String networkName);

    static private native void onRewardedVideoCompleted(String adUnitId, String networkName, String reward, int amount);

    static private native void onRewardedVideoPlaybackError(String adUnitId, String networkName, String errorMessage);

    static private native void onRewardedVideoClicked(String adUnitId, String networkName);

    static private native void onRewardedVideoClosed(String adUnitId, String networkName);

    /**
     * Each event repeats the full reflection lookup for its ad unit before forwarding.
     */
    private static class MoPubWrapperRewardedVideoListener implements MoPubRewardedVideoListener
    {


        @Override
        public void onRewardedVideoLoadSuccess(String adUnitId)
        {
            MoPubRewardedVideosWrapper.onRewardedVideoLoadSuccess(adUnitId, findNetworkName(adUnitId));
        }

        @Override
        public void onRewardedVideoLoadFailure(String adUnitId, MoPubErrorCode errorCode)
        {
            MoPubRewardedVideosWrapper.onRewardedVideoLoadFailure(adUnitId, findNetworkName(adUnitId), errorCode.toString());
        }

        @Override
        public void onRewardedVideoStarted(String adUnitId)
        {
            MoPubRewardedVideosWrapper.onRewardedVideoStarted(adUnitId, findNetworkName(adUnitId));
        }

        @Override
        public void onRewardedVideoPlaybackError(String adUnitId, MoPubErrorCode errorCode)
        {
            MoPubRewardedVideosWrapper.onRewardedVideoPlaybackError(adUnitId, findNetworkName(adUnitId), errorCode.toString());
        }

        @Override
        public void onRewardedVideoClicked(String adUnitId)
        {
            MoPubRewardedVideosWrapper.onRewardedVideoClicked(adUnitId, findNetworkName(adUnitId));
        }

        @Override
        public void onRewardedVideoClosed(String adUnitId)
        {
            MoPubRewardedVideosWrapper.onRewardedVideoClosed(adUnitId, findNetworkName(adUnitId));
        }

        @Override
        public void onRewardedVideoCompleted(Set<String> adUnitIds, MoPubReward reward)
        {
            // Unsuccessful rewards and empty unit sets are dropped. When the set has several
            // units, only the first in iteration order is reported, with the reward's label and
            // amount.
            if (reward.isSuccessful() && !adUnitIds.isEmpty())
            {
                String adUnitId = adUnitIds.iterator().next();
                MoPubRewardedVideosWrapper.onRewardedVideoCompleted(adUnitId, findNetworkName(adUnitId), reward.getLabel(), reward.getAmount());
            }
        }

    }
}
