/*
 * Bridges the IronSource mediation SDK to native code through static entry points and static
 * state, so there is one shared adapter per process. The IronSource SDK calls back into the nested
 * listener classes, and each listener forwards its event to a native method; none of these methods
 * take an adapter identifier. initializeSDK queues all SDK setup onto the Android UI thread in a
 * fixed order: consent, the activity listener, the ad listeners, then IronSource.init. A
 * rewarded-video load can finish in one of three ways: it reports at once if a video is already
 * available, or it waits for whichever comes first of the availability callback and a 10-second
 * timer.
 */
package com.velsavio.ads.ulam;

import android.util.Log;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.logger.IronSourceLogger;
import com.ironsource.mediationsdk.logger.LogListener;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;
import com.velsavio.framework.AbstractActivityListener;
import com.velsavio.framework.Velsavio;
import com.velsavio.framework.ThreadingContext;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class IronSourceAdapter {
    private static class IronsourceLogListener implements LogListener {
        @Override
        public void onLog(IronSourceLogger.IronSourceTag tag, String message, int level) {
            // The tag is ignored and the level number is put in front of the message, so level 1
            // with "init done" logs "1 - init done".
            Log.d("IronSource", level + " - " + message);
        }
    }

    private static class IronsourceActivityListener extends AbstractActivityListener {
        /**
         * Set by the first resume and cleared only by onPause, so several resumes with no pause
         * between them call IronSource.onResume once. initializeSDK calls onResume itself, so a
         * later framework resume is skipped until the next pause.
         */
        private boolean ignoreNextResume = false;

        @Override
        public void onResume() {
            if (!ignoreNextResume) {
                ignoreNextResume = true;
                IronSource.onResume(Velsavio.getActivity());
            }
        }

        @Override
        public void onPause() {
            ignoreNextResume = false;
            IronSource.onPause(Velsavio.getActivity());
        }
    }

    private static class IronsourceInterstitialListener implements InterstitialListener {
        @Override
        public void onInterstitialAdReady() {
            onInterstitialDidLoad();
        }

        @Override
        public void onInterstitialAdLoadFailed(IronSourceError ironSourceError) {
            // The error code and message are joined with ": ", so code 5 with message "x" gives
            // "5: x".
            onInterstitialDidFailToLoadWithError(ironSourceError.getErrorCode() + ": " + ironSourceError.getErrorMessage());
        }

        @Override
        public void onInterstitialAdOpened() {
            onInterstitialDidOpen();
        }

        @Override
        public void onInterstitialAdClosed() {
            onInterstitialDidClose();
        }

        @Override
        public void onInterstitialAdShowSucceeded() {
            // Unused
        }

        @Override
        public void onInterstitialAdShowFailed(IronSourceError ironSourceError) {
            onInterstitialDidFailToShowWithError(ironSourceError.getErrorCode() + ": " + ironSourceError.getErrorMessage());
        }

        @Override
        public void onInterstitialAdClicked() {
            onInterstitialDidClick();
        }
    }

    private static class IronsourceRewardedVideoListener implements RewardedVideoListener {

        @Override
        public void onRewardedVideoAdOpened() {
            onRewardedVideoDidOpen();
        }

        @Override
        public void onRewardedVideoAdClosed() {
            onRewardedVideoDidClose();
        }

        @Override
        public void onRewardedVideoAvailabilityChanged(boolean available) {
            // Only reports while loadRewardedVideo is waiting, so availability changes with no
            // pending request are dropped. Clearing the flag first makes the pending timer task
            // find it false and report nothing, which gives one load outcome per request.
            if (s_waitingForRewardedVideo) {
                s_waitingForRewardedVideo = false;
                if (available) {
                    onRewardedVideoDidLoad();
                } else {
                    onRewardedVideoDidFailToLoadWithError("No video available at this time");
                }
            }
        }

        @Override
        public void onRewardedVideoAdStarted() {
            // Unused
        }

        @Override
        public void onRewardedVideoAdEnded() {
            // Unused
        }

        @Override
        public void onRewardedVideoAdRewarded(Placement placement) {
            // Passes the placement name together with the reward name and amount defined for that
            // placement.
            onRewardedVideoDidReward(placement.getPlacementName(), placement.getRewardName(), placement.getRewardAmount());
        }

        @Override
        public void onRewardedVideoAdShowFailed(IronSourceError ironSourceError) {
            // Only the message is forwarded here, while interstitial show failures also carry the
            // error code.
            onRewardedVideoDidFailToShowWithError(ironSourceError.getErrorMessage());
        }

        @Override
        public void onRewardedVideoAdClicked(Placement placement) {
            onRewardedVideoDidClick();
        }
    }

    /**
     * Delay in milliseconds passed to Timer.schedule, so 10000 gives a 10-second load timeout.
     */
    private static final int LOAD_TIMER = 10000;
    /**
     * Replaced on every load that has to wait, because a cancelled java.util.Timer cannot schedule
     * new tasks.
     */
    private static Timer s_timeoutTimer = new Timer();

    private static boolean s_initialized = false;
    /**
     * Kept here so consent can be chosen before initialization; initializeSDK's queued task
     * applies it before IronSource.init.
     */
    private static boolean s_userConsentGDPR = false;
    /**
     * Shared by loadRewardedVideo, the timeout task and the availability callback; whichever of
     * them clears it first is the one that reports.
     */
    private static boolean s_waitingForRewardedVideo = false;

    private static IronsourceInterstitialListener s_interstitialListener = null;
    private static IronsourceRewardedVideoListener s_rewardedVideoListener = null;
    private static IronsourceLogListener s_logListener = null;
    private static IronsourceActivityListener s_activityListener = null;

    public static void setUserId(String userId) {
        IronSource.setDynamicUserId(userId);
    }

    public static void setUserConsentGDPR(boolean hasUserConsent) {
        // Only a change is forwarded. Before initialization the value is only stored.
        if (hasUserConsent != s_userConsentGDPR) {
            s_userConsentGDPR = hasUserConsent;

            if (s_initialized) {
                IronSource.setConsent(s_userConsentGDPR);
            }
        }
    }

    public static void setLoggingDebug(boolean enableDebug) {
        // One-way switch: passing false never removes an installed listener, and repeated true
        // calls do not install a second one.
        if (enableDebug && s_logListener == null) {
            s_logListener = new IronsourceLogListener();
            IronSource.setLogListener(s_logListener);
        }
    }

    /**
     * The flag is set before the queued task runs, so isSDKInitialized reports true, and consent
     * changes go straight to IronSource.setConsent, even before IronSource.init has run. Every
     * path returns true.
     */
    synchronized public static boolean initializeSDK(final String appKey) {

        if (s_initialized) {
            return true;
        }

        s_initialized = true;

        Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
            public void run() {
                IronSource.setConsent(s_userConsentGDPR);

                s_activityListener = new IronsourceActivityListener();
                Velsavio.addListener(s_activityListener);

                // The activity is already running when the listener is added, so onStart and
                // onResume are called by hand; this resume also sets ignoreNextResume.
                s_activityListener.onStart();
                s_activityListener.onResume();

                s_interstitialListener = new IronsourceInterstitialListener();
                IronSource.setInterstitialListener(s_interstitialListener);

                s_rewardedVideoListener = new IronsourceRewardedVideoListener();
                IronSource.setRewardedVideoListener(s_rewardedVideoListener);

                // Called last, after both ad listeners are attached.
                IronSource.init(Velsavio.getActivity(), appKey);
            }
        });

        return true;
    }

    public static boolean isSDKInitialized() {
        return s_initialized;
    }

    /**
     * Always returns true; the outcome arrives later through the interstitial listener's native
     * calls.
     */
    public static boolean loadInterstitial(HashMap<String, String> placementKeys) {
        Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
            public void run() {
                IronSource.loadInterstitial();
            }
        });

        return true;
    }

    public static boolean loadRewardedVideo(HashMap<String, String> placementKeys) {

        // When a video is already available, the load is reported at once on the caller's thread
        // and no timer is started.
        if (IronSource.isRewardedVideoAvailable()) {
            onRewardedVideoDidLoad();
        } else {
            s_waitingForRewardedVideo = true;

            // Cancelling drops a timeout still pending from an earlier request before a fresh one
            // is scheduled.
            s_timeoutTimer.cancel();
            s_timeoutTimer = new Timer();

            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer's thread after LOAD_TIMER ms, unless the availability
                    // callback has already cleared the flag. Availability is then checked one last
                    // time.
                    if (s_waitingForRewardedVideo) {
                        s_waitingForRewardedVideo = false;
                        if (IronSource.isRewardedVideoAvailable()) {
                            onRewardedVideoDidLoad();
                        } else {
                            onRewardedVideoDidFailToLoadWithError("No video available at this time");
                        }
                    }
                }
            };

            s_timeoutTimer.schedule(timerTask, LOAD_TIMER);
        }

        return true;
    }

    public static boolean showInterstitial(HashMap<String, String> placementKeys,
                                           final HashMap<String, String> parameters) {
        // Checked on the caller's thread; on failure nothing is queued and false is returned.
        if (!IronSource.isInterstitialReady()) {
            Log.e("MCAds - Ironsource Adapter", "Ironsource has no interstitial available!");
            return false;
        }

        // The map must contain "placement_id". Its value names the IronSource placement to show.
        final String placementName = placementKeys.get("placement_id");
        if (placementName == null) {
            Log.e("MCAds - Ironsource Adapter", "Unable to find \"placement_id\" key in placementKeys while showing IronSource Interstitial");
            return false;
        }

        Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
            public void run() {
                IronSource.showInterstitial(placementName);
            }
        });

        return true;
    }

    public static boolean showRewardedVideo(HashMap<String, String> placementKeys,
                                            final HashMap<String, String> parameters) {

        if (!IronSource.isRewardedVideoAvailable()) {
            Log.e("MCAds - Ironsource Adapter", "Ironsource has no rewarded video available!");
            return false;
        }

        final String placementName = placementKeys.get("placement_id");
        if (placementName == null) {
            Log.e("MCAds - Ironsource Adapter", "Unable to find \"placement_id\" key in placementKeys while showing IronSource Rewarded Video");
            return false;
        }

        Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
            public void run() {
                // The parameters are cleared before the new map is set, so values from an earlier
                // show are not carried into this one.
                IronSource.clearRewardedVideoServerParameters();
                IronSource.setRewardedVideoServerParameters(parameters);
                IronSource.showRewardedVideo(placementName);
            }
        });

        return true;
    }

    // Native Calls
    private static native void onInterstitialDidLoad();

    /**
     * Receives "code: message" as built by the interstitial listener.
     */
    private static native void onInterstitialDidFailToLoadWithError(String description);

    private static native void onInterstitialDidOpen();

    private static native void onInterstitialDidClick();

    private static native void onInterstitialDidClose();

    private static native void onInterstitialDidFailToShowWithError(String description);


    /**
     * Takes no arguments, so the native side cannot tell which load request succeeded.
     */
    private static native void onRewardedVideoDidLoad();

    private static native void onRewardedVideoDidFailToLoadWithError(String description);

    private static native void onRewardedVideoDidOpen();

    private static native void onRewardedVideoDidClick();

    private static native void onRewardedVideoDidClose();

    private static native void onRewardedVideoDidFailToShowWithError(String description);

    private static native void onRewardedVideoDidReward(String placementName, String name, int amount);
}
