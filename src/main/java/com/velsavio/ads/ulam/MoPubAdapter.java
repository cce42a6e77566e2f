/*
 * Bridges the MoPub SDK to native code, one adapter instance per native identifier, and passes
 * that identifier as the first argument of every native callback. SDK initialization happens once
 * per process because of the static flag. The instance that first calls initializeSDK registers
 * itself as the activity listener and queues MoPub.initializeSdk on the UI thread. Loads requested
 * before initialization finishes are kept in static fields and replayed by that instance's
 * initialization listener. Each instance holds at most one MoPubInterstitial, which is created on
 * load and destroyed on load failure or dismissal. Rewarded videos go through MoPub's static
 * MoPubRewardedVideos calls, keyed by ad unit id.
 */
package com.velsavio.ads.ulam;

import android.support.annotation.NonNull;
import android.util.Log;

import com.velsavio.framework.AbstractActivityListener;
import com.velsavio.framework.Velsavio;
import com.velsavio.framework.ThreadingContext;
import com.mopub.common.MediationSettings;
import com.mopub.common.MoPub;
import com.mopub.common.MoPubReward;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.common.logging.MoPubLog;
import com.mopub.common.privacy.PersonalInfoManager;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideoManager;
import com.mopub.mobileads.MoPubRewardedVideos;

import java.util.Set;

public class MoPubAdapter extends AbstractActivityListener {
    private class MoPubInterstitialListener implements MoPubInterstitial.InterstitialAdListener {
        public void onInterstitialLoaded(MoPubInterstitial interstitial) {
            // The identity check ignores callbacks from any interstitial other than the one this
            // adapter currently holds.
            if (MoPubAdapter.this.interstitial == interstitial) {
                onInterstitialDidLoad(nativeIdentifier);
            }
        }

        public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
            if (MoPubAdapter.this.interstitial == interstitial) {
                // Destroying and nulling the interstitial lets the next loadInterstitial build a
                // new one, because a load only creates an interstitial when the field is null.
                MoPubAdapter.this.interstitial.destroy();
                MoPubAdapter.this.interstitial = null;
                onInterstitialDidFailToLoadWithError(nativeIdentifier, errorCode.getIntCode() + ": " + errorCode.toString());
            }
        }

        public void onInterstitialShown(MoPubInterstitial interstitial) {
            if (MoPubAdapter.this.interstitial == interstitial) {
                onInterstitialDidOpen(nativeIdentifier);
            }
        }

        public void onInterstitialClicked(MoPubInterstitial interstitial) {
            if (MoPubAdapter.this.interstitial == interstitial) {
                onInterstitialDidClick(nativeIdentifier);
            }
        }

        public void onInterstitialDismissed(MoPubInterstitial interstitial) {
            if (MoPubAdapter.this.interstitial == interstitial) {
                // The listener is detached before destroy, and the reference is nulled, so the
                // next load starts fresh.
                MoPubAdapter.this.interstitial.setInterstitialAdListener(null);
                MoPubAdapter.this.interstitial.destroy();
                MoPubAdapter.this.interstitial = null;
                onInterstitialDidClose(nativeIdentifier);
            }
        }
    }

    /**
     * The ad unit arguments are ignored, so every rewarded event is reported under this adapter's
     * nativeIdentifier.
     */
    private class CustomMoPubRewardedVideoListener implements MoPubRewardedVideoListener {

        @Override
        public void onRewardedVideoLoadFailure(String adUnitId, MoPubErrorCode errorCode) {
            onRewardedVideoDidFailToLoadWithError(nativeIdentifier, errorCode.getIntCode() + ": " + errorCode.toString());
        }

        @Override
        public void onRewardedVideoLoadSuccess(String adUnitId) {
            onRewardedVideoDidLoad(nativeIdentifier);
        }

        @Override
        public void onRewardedVideoStarted(String adUnitId) {
            onRewardedVideoDidOpen(nativeIdentifier);
        }

        @Override
        public void onRewardedVideoPlaybackError(@NonNull String adUnitId, @NonNull MoPubErrorCode errorCode) {
            onRewardedVideoDidFailToShowWithError(nativeIdentifier, errorCode.getIntCode() + ": " + errorCode.toString());
        }

        @Override
        public void onRewardedVideoClosed(@NonNull String adUnitId) {
            onRewardedVideoDidClose(nativeIdentifier);
        }

        @Override
        public void onRewardedVideoCompleted(@NonNull Set<String> adUnitIds, @NonNull MoPubReward reward) {
            // Forwards the reward label and amount; the set of ad unit ids is not used.
            onRewardedVideoDidReward(nativeIdentifier, reward.getLabel(), reward.getAmount());
        }

        @Override
        public void onRewardedVideoClicked(@NonNull String adUnitId) {
            onRewardedVideoDidClick(nativeIdentifier);
        }
    }

    /**
     * Static, so only the first initializeSDK call across all instances does any work. Later
     * instances are never registered as activity listeners.
     */
    private static boolean s_initialized = false;
    private static String s_userId = null;

    private static PersonalInfoManager s_personalInfoManager = null;
    private static boolean s_userConsentGDPR = false;
    private static String s_interstitialAdUnit = null;
    private static String s_rewardedVideoAdUnit = null;

    /**
     * Only one pending request of each kind is kept. A second call before initialization
     * overwrites the stored ad unit (and the user id, for rewarded videos).
     */
    private static boolean s_loadInterstitialAfterInitialization = false;
    private static boolean s_loadRewardedVideoAfterInitialization = false;

    /**
     * Set to an empty array in initializeSDK and passed with every rewarded-video load.
     */
    private static MediationSettings[] s_mediationSettings;

    private String nativeIdentifier;

    /**
     * Set by the first resume and cleared by onPause, so repeated resumes without a pause reach
     * MoPub.onResume once. Unlike the IronSource adapter, nothing calls onResume during
     * initialization.
     */
    private boolean ignoreNextResume = false;

    private MoPubInterstitial interstitial = null;
    private MoPubInterstitialListener interstitialListener = null;
    private CustomMoPubRewardedVideoListener rewardedVideoListener = null;

    public MoPubAdapter(String nativeIdentifier) {
        this.nativeIdentifier = nativeIdentifier;
    }

    // Activity Listeners
    @Override
    public void onResume() {
        if (!this.ignoreNextResume) {
            this.ignoreNextResume = true;
            MoPub.onResume(Velsavio.getActivity());
        }
    }

    @Override
    public void onPause() {
        this.ignoreNextResume = false;
        MoPub.onPause(Velsavio.getActivity());
    }

    @Override
    public void onStop() {
        MoPub.onStop(Velsavio.getActivity());
    }

    // MoPub Calls
    synchronized public boolean initializeSDK(final String adUnitId) {

        if (s_initialized) {
            return true;
        }

        s_initialized = true;
        // Assigned before any load can reach MoPubRewardedVideos.loadRewardedVideo: a load made
        // before this point is deferred, because MoPub is not yet initialized.
        s_mediationSettings = new MediationSettings[0];

        // Registers only this instance for activity events.
        Velsavio.addListener(this);

        Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
            public void run() {
                SdkConfiguration.Builder configBuilder = new SdkConfiguration.Builder(adUnitId);

                // Initialization is asynchronous. MoPub.isSdkInitialized stays false until it
                // finishes, so loads made in the meantime are deferred.
                MoPub.initializeSdk(Velsavio.getActivity(), configBuilder.build(), initSdkListener());
            }
        });

        return true;
    }

    private SdkInitializationListener initSdkListener() {
        return new SdkInitializationListener() {
            @Override
            public void onInitializationFinished() {
                // A success message, but it is logged at error level.
                Log.e("MCAds - MoPub Adapter", "MoPub SDK Initialization finished!");

                s_personalInfoManager = MoPub.getPersonalInformationManager();
                // The personal info manager only exists once initialization has finished, so the
                // stored consent is applied here. Earlier calls only stored the value.
                setUserConsentGDPR(s_userConsentGDPR);

                if (s_loadInterstitialAfterInitialization) {
                    s_loadInterstitialAfterInitialization = false;
                    // The replay runs on the instance that called initializeSDK, so events are
                    // reported with its nativeIdentifier, whichever instance made the request.
                    loadInterstitial(s_interstitialAdUnit);
                }

                if (s_loadRewardedVideoAfterInitialization) {
                    s_loadRewardedVideoAfterInitialization = false;
                    loadRewardedVideo(s_rewardedVideoAdUnit, s_userId);
                }
            }
        };
    }

    public static void setUserConsentGDPR(boolean hasUserConsent) {
        s_userConsentGDPR = hasUserConsent;

        // Until both conditions hold, the value is only stored. The initialization listener
        // applies it later.
        if (MoPub.isSdkInitialized() && s_personalInfoManager != null) {
            if (s_userConsentGDPR) {
                s_personalInfoManager.grantConsent();
            } else {
                s_personalInfoManager.revokeConsent();
            }
        }
    }

    public static void setLoggingDebug(boolean enableDebug) {
        // Passing false sets INFO, not a quieter level.
        if (enableDebug) {
            MoPubLog.setLogLevel(MoPubLog.LogLevel.DEBUG);
        } else {
            MoPubLog.setLogLevel(MoPubLog.LogLevel.INFO);
        }
    }

    public boolean loadInterstitial(final String adUnitId) {

        // Created once per instance and reused for every interstitial.
        if (interstitialListener == null) {
            interstitialListener = new MoPubInterstitialListener();
        }

        // Returns true even though nothing is loaded yet; the load is replayed after
        // initialization.
        if (!MoPub.isSdkInitialized()) {
            s_loadInterstitialAfterInitialization = true;
            s_interstitialAdUnit = adUnitId;
            return true;
        }

        Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
            public void run() {
                // If an interstitial already exists, whether loading or loaded and not yet
                // dismissed, the request does nothing and produces no callback.
                if (interstitial == null) {
                    interstitial = new MoPubInterstitial(Velsavio.getActivity(), adUnitId);

                    interstitial.setInterstitialAdListener(interstitialListener);
                    interstitial.load();
                }
            }
        });
        return true;
    }

    public boolean loadRewardedVideo(final String adUnitId, final String userId) {
        if (rewardedVideoListener == null) {
            rewardedVideoListener = new CustomMoPubRewardedVideoListener();
        }

        if (!MoPub.isSdkInitialized()) {
            s_loadRewardedVideoAfterInitialization = true;
            s_rewardedVideoAdUnit = adUnitId;
            s_userId = userId;
            return true;
        }

        Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
            public void run() {
                // Each load registers this adapter's listener again, replacing whatever listener
                // was set before.
                MoPubRewardedVideos.setRewardedVideoListener(rewardedVideoListener);

                // Only the user id is supplied. The other request fields are given as an empty
                // string and nulls.
                MoPubRewardedVideoManager.RequestParameters requestParameters =
                        new MoPubRewardedVideoManager.RequestParameters("",
                                null,
                                null,
                                userId);

                MoPubRewardedVideos.loadRewardedVideo(adUnitId, requestParameters, s_mediationSettings);
            }
        });
        return true;
    }

    public boolean showInterstitial() {
        // Checked on the caller's thread. Short-circuit order keeps isReady from being called on a
        // null interstitial.
        if (!MoPub.isSdkInitialized() || interstitial == null || !interstitial.isReady()) {
            Log.e("MCAds - MoPub Adapter", "Trying to show a MoPub Interstitial that is not ready!");
            return false;
        }

        Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
            public void run() {
                // The field is read when the task runs, not when it is queued.
                interstitial.show();
            }
        });
        return true;
    }

    public boolean showRewardedVideo(final String adUnitId, final String customData) {
        // Availability is checked for the given ad unit only.
        if (!MoPub.isSdkInitialized() || !MoPubRewardedVideos.hasRewardedVideo(adUnitId)) {
            Log.e("MCAds - MoPub Adapter", "Trying to show a MoPub Rewarded Video that is not ready!");
            return false;
        }

        Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
            public void run() {
                // customData is passed to MoPub along with the ad unit.
                MoPubRewardedVideos.showRewardedVideo(adUnitId, customData);
            }
        });
        return true;
    }

    // Native calls
    private static native void onInterstitialDidLoad(String identifier);

    /**
     * Receives "intCode: name" from the MoPub error code, prefixed in the call by this adapter's
     * identifier.
     */
    private static native void onInterstitialDidFailToLoadWithError(String identifier, String description);

    private static native void onInterstitialDidOpen(String identifier);

    private static native void onInterstitialDidClick(String identifier);

    private static native void onInterstitialDidClose(String identifier);

    private static native void onInterstitialDidFailToShowWithError(String identifier, String description);


    private static native void onRewardedVideoDidLoad(String identifier);

    private static native void onRewardedVideoDidFailToLoadWithError(String identifier, String description);

    private static native void onRewardedVideoDidOpen(String identifier);

    private static native void onRewardedVideoDidClick(String identifier);

    private static native void onRewardedVideoDidClose(String identifier);

    private static native void onRewardedVideoDidFailToShowWithError(String identifier, String description);

    private static native void onRewardedVideoDidReward(String identifier, String name, int amount);

}
