/*
 * Drives a single AdMob rewarded video ad for native code. init creates the shared RewardedVideoAd
 * and connects it to activity lifecycle and ad events, load requests an ad, and show plays it or
 * reports a failure. Every SDK call runs in a task queued on the AndroidUi threading context, and
 * load and show dereference rewardedVideoAd, so init's task must have run before them. The ad
 * listener keeps rewardedVideoLoaded in step with the SDK, and that flag gates both load and show.
 * Each event goes to a native method with a network name taken from the mediation adapter class.
 */
package com.velsavio.ads.admob;

import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.velsavio.framework.AbstractActivityListener;
import com.velsavio.framework.Velsavio;
import com.velsavio.framework.ThreadingContext;

public class AdMobRewardedVideosWrapper
{    
    private static final String TAG = "AdMobRewardedVideosWrapper";
    private static final String ADMOB_NETWORK = "AdMob";
    private static final String UNKNOWN_NETWORK = "UNKNOWN";
    private static RewardedVideoAd rewardedVideoAd;
    private static AdMobWrapperRewardedVideoListener s_adMoblistener;
    private static AdMobActivityListener s_activityListener;
    /**
     * True from a successful load until the ad is closed or a load fails; while it is true, load
     * does nothing and show plays the ad.
     */
    private static boolean rewardedVideoLoaded = false;

    private static native void onRewardedVideoPlayFailure(String networkName, String error);
    private static native void onRewardedVideoStarted(String networkName);
    private static native void onRewardedVideoEnded(String networkName);
    private static native void onRewardedVideoCompleted(String networkName, String currencyName, int amount);
    private static native void onRewardedVideoClosed(String networkName);
    private static native void onRewardedVideoClicked(String networkName);
    private static native void onRewardedVideoLoadSuccess(String networkName);
    private static native void onRewardedVideoLoadFailure(String networkName, String error);
    
    public static void init()
    {
        if (s_adMoblistener == null)
        {
            Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable()
            {
                @Override
                public void run()
                {
                    // The lifecycle listener forwards pause, resume and destroy of the activity to
                    // the ad fetched below, so it is registered in the same task.
                    s_activityListener = new AdMobActivityListener();
                    Velsavio.addListener(s_activityListener);
                    s_adMoblistener = new AdMobWrapperRewardedVideoListener();
                    // The SDK is initialised before its rewarded ad instance is fetched; both
                    // calls use the current activity.
                    MobileAds.initialize(Velsavio.getActivity());
                    rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(Velsavio.getActivity());
                    rewardedVideoAd.setRewardedVideoAdListener(s_adMoblistener);
                }
            });
           
        }
    }
    
    public static void load(final String placementName, final boolean userGDPRConsent)
    {
        Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable()
        {
            @Override
            public void run()
            {
                // Skipping while an ad is loaded keeps it from being replaced; a new load is
                // possible again once the ad is closed or a load fails.
                if (!rewardedVideoLoaded)
                {
                    AdRequest.Builder builder = new AdRequest.Builder();
                    AdRequest request = builder.build();
                    // Without GDPR consent, the default request is replaced by one carrying the
                    // "npa"="1" extra for the AdMob adapter, which asks for non-personalised ads.
                    if (!userGDPRConsent)
                    {
                        Bundle bundle = new Bundle();
                        bundle.putString("npa", "1");
                        AdRequest.Builder builderNPA = new AdRequest.Builder();
                        request = builderNPA.addNetworkExtrasBundle(AdMobAdapter.class, bundle).build();
                    }
                    // The user id from AdMobWrapper is applied on every load, so a change made
                    // through setUserId takes effect at the next load.
                    rewardedVideoAd.setUserId(AdMobWrapper.getUserId());
                    rewardedVideoAd.loadAd(placementName, request);
                }
            }
        });
    }
    
    public static void show(final String customData)
    {
        Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable()
        {
            @Override
            public void run()
            {
                // With no ad loaded, the failure goes straight to native code, with the network
                // name derived from whatever adapter class name the SDK reports at that moment.
                if(rewardedVideoLoaded)
                {
                    rewardedVideoAd.setCustomData(customData);
                    rewardedVideoAd.show();
                }
                else
                {
                    onRewardedVideoPlayFailure(findNetworkName(rewardedVideoAd.getMediationAdapterClassName()), "AdMob mediation has no ad loaded!");
                }
            }
        });
    }
    
    // Maps a mediation adapter class name to the network's display name.
    private static String findNetworkName(String name)
    {
        // Checks run in order, and the first case-sensitive substring match wins. For example,
        // "com.google.ads.mediation.unity.UnityAdapter" contains "unity" and maps to "Unity". A
        // null or empty name, or one that matches nothing, gives UNKNOWN.
        if (name == null || name.isEmpty())
        {
            return UNKNOWN_NETWORK;
        }
        else if (name.contains("adcolony"))
        {
            return "AdColony";
        }
        else if (name.contains("facebook"))
        {
            return "Facebook";
        }
        else if (name.contains("mopub"))
        {
            return "MoPub";
        }
        else if (name.contains("ironsource"))
        {
            return "IronSource";
        }
        else if (name.contains("tapjoy"))
        {
            return "Tapjoy";
        }
        else if (name.contains("unity"))
        {
            return "Unity";
        }
        else if (name.contains("vungle"))
        {
            return "Vungle";
        }
        else if (name.contains("admob"))
        {
            return ADMOB_NETWORK;
        }
        return UNKNOWN_NETWORK;
    }
    
    private static class AdMobActivityListener extends AbstractActivityListener
    {
        // Only the first resume after a pause is forwarded to the ad.
        private boolean ignoreNextResume = false;
        
        @Override
        public void onResume()
        {
            // A resume with no pause since the last forwarded one is dropped, so the ad is never
            // resumed twice in a row.
            if (!ignoreNextResume)
            {
                ignoreNextResume = true;
                rewardedVideoAd.resume(Velsavio.getActivity());
            }
        }

        @Override
        public void onPause()
        {
            ignoreNextResume = false;
            rewardedVideoAd.pause(Velsavio.getActivity());
        }

        @Override
        public void onDestroy()
        {
            rewardedVideoAd.destroy(Velsavio.getActivity());
        }
    }
    
    /**
     * Receives the SDK's rewarded video events for the ad set up in init and forwards each one to
     * native code, tagged with the current mediation adapter's network name.
     */
    private static class AdMobWrapperRewardedVideoListener implements RewardedVideoAdListener
    {
        @Override
        public void onRewardedVideoAdLoaded()
        {
            // The flag is set before native code is notified, so a show requested in response
            // finds the ad loaded.
            rewardedVideoLoaded = true;
            onRewardedVideoLoadSuccess(findNetworkName(rewardedVideoAd.getMediationAdapterClassName()));
        }

        @Override
        public void onRewardedVideoAdOpened()
        {
           
        }

        @Override
        public void onRewardedVideoStarted()
        {
            AdMobRewardedVideosWrapper.onRewardedVideoStarted(findNetworkName(rewardedVideoAd.getMediationAdapterClassName()));
        }

        @Override
        public void onRewardedVideoAdClosed()
        {
            // Clearing the flag lets the next load request a fresh ad.
            rewardedVideoLoaded = false;
            onRewardedVideoClosed(findNetworkName(rewardedVideoAd.getMediationAdapterClassName()));
        }

        @Override
        public void onRewarded(RewardItem reward)
        {
            // A null reward produces no event; otherwise the reward type is passed on as the
            // currency name.
            if (reward != null)
            {
                AdMobRewardedVideosWrapper.onRewardedVideoCompleted(findNetworkName(rewardedVideoAd.getMediationAdapterClassName()), reward.getType(), reward.getAmount());
            }
        }

        @Override
        public void onRewardedVideoAdLeftApplication()
        {
            // Leaving the application is reported to native code as a click.
            onRewardedVideoClicked(findNetworkName(rewardedVideoAd.getMediationAdapterClassName()));
        }

        @Override
        public void onRewardedVideoAdFailedToLoad(int errorCode)
        {
            // The error code is sent as text; for example, code 3 becomes "Error code: 3".
            rewardedVideoLoaded = false;
            onRewardedVideoLoadFailure(findNetworkName(rewardedVideoAd.getMediationAdapterClassName()), "Error code: " + errorCode);
        }

        @Override
        public void onRewardedVideoCompleted()
        {
            // The SDK's completion event maps to native onRewardedVideoEnded, while the reward
            // itself arrives through onRewarded.
            onRewardedVideoEnded(findNetworkName(rewardedVideoAd.getMediationAdapterClassName()));
        }
    }
}
