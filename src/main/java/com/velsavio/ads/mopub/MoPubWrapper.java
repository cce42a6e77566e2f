/*
 * Starts the MoPub SDK once on the Android UI thread and keeps its GDPR consent and activity
 * lifecycle in step with the app. Consent and log level are stored in static fields, and the
 * queued start task reads them when it runs. When MoPub reports it is ready, the listener applies
 * the stored consent, replays the current activity's create, start and resume to MoPub, and
 * registers a lifecycle listener for later changes. Only then is native code notified through
 * onSDKInitialized.
 */
package com.velsavio.ads.mopub;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.velsavio.framework.AbstractActivityListener;
import com.velsavio.framework.Velsavio;
import com.velsavio.framework.ThreadingContext;
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.common.logging.MoPubLog;
import com.mopub.common.privacy.PersonalInfoManager;

public class MoPubWrapper {

    private static boolean initialized;
    private static boolean userConsentGDPR;
    private static boolean useDebugLogging;
    private static SdkConfiguration moPubSdkConfiguration;
    private static PersonalInfoManager mPersonalInfoManager;

    /**
     * Reports the SDK's own ready state rather than the initialized flag, so it stays false
     * between init and the SDK's finish callback.
     */
    public static boolean isInitialized() {
        return MoPub.isSdkInitialized();
    }
    static public void setUserConsentGDPR(boolean userConsent) {
        // Consent is passed to MoPub only when it changes and the personal info manager has
        // already been fetched; before that the value is just stored and applied in
        // onInitializationFinished.
        if (userConsent != userConsentGDPR) {
            userConsentGDPR = userConsent;
            if (
                isInitialized() &&
                mPersonalInfoManager != null
            ) {
                if (!userConsentGDPR)
                    mPersonalInfoManager.revokeConsent();
                else
                    mPersonalInfoManager.grantConsent();
            }
        }
    }

    static public void setLoggingDebug(boolean debug) {
        useDebugLogging = debug;
    }

    static public SdkConfiguration moPubSdkConfiguration() {
        return  MoPubWrapper.moPubSdkConfiguration;
    }

    static public boolean userConsentGDPR() {
        return  MoPubWrapper.userConsentGDPR;
    }

    static public synchronized boolean init(final String adUnitId) {
        // Already initialized?
        if (MoPubWrapper.initialized)
            return true;

        MoPubWrapper.initialized = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // The SDK start is queued to the UI thread, so true here means the task was queued,
            // not that MoPub is ready.
            Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
                @Override
                public void run() {
                    // Configure consent.
                    Bundle adRequestExtras = new Bundle();
                    adRequestExtras.putString("npa", userConsentGDPR ? "0" : "1");

                    SdkInitializationListener initListener = new MoPubInitializerListener();

                    // useDebugLogging is read when this task runs, so setLoggingDebug has to be
                    // called before init to take effect.
                    moPubSdkConfiguration = new SdkConfiguration.Builder(adUnitId)
                        .withLogLevel(useDebugLogging ? MoPubLog.LogLevel.DEBUG : MoPubLog.LogLevel.INFO)
                        .build();
                    ;
                    MoPub.initializeSdk(Velsavio.getActivity(), moPubSdkConfiguration, initListener);
                }
            });
            return true;
        } else {
            return false;
        }
    }

    public static native void onSDKInitialized();

    // Listener
    private static class MoPubInitializerListener implements SdkInitializationListener {
        @Override
        public void onInitializationFinished() {
            Log.d("MCAds", "MoPub initialization finished");
            // AfterInit steps
            mPersonalInfoManager = MoPub.getPersonalInformationManager();
            // Keeping the manager in the shared field lets setUserConsentGDPR forward later
            // changes; consent chosen before init is applied here.
            if (userConsentGDPR)
                mPersonalInfoManager.grantConsent();
            else
                mPersonalInfoManager.revokeConsent();

            // The activity is already running when the SDK finishes, so its create, start and
            // resume are replayed by hand.
            MoPub.onCreate(Velsavio.getActivity());
            MoPubActivityListener l = new MoPubActivityListener();
            Velsavio.addListener(l);
            l.onStart();
            l.onResume();
            onSDKInitialized();
        }
    }

    // Synced with activity changes
    private static class MoPubActivityListener extends AbstractActivityListener
    {
        /**
         * Each flag is set when a start or resume is forwarded and cleared by the matching onStop
         * or onPause. For example, the replayed onResume sets ignoreNextResume, so a framework
         * onResume that arrives before any pause is not forwarded a second time.
         */
        private boolean ignoreNextStart = false;
        private boolean ignoreNextResume = false;

        @Override
        public void onResume() {
            if (!this.ignoreNextResume)
            {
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
        public void onStart() {
            if (!this.ignoreNextStart)
            {
                this.ignoreNextStart = true;
                MoPub.onStart(Velsavio.getActivity());
            }
        }

        @Override
        public void onRestart() {
            // Forwarded only after onStop has cleared the flag, which fits the usual stop,
            // restart, start order.
            if (!this.ignoreNextStart)
            {
                MoPub.onRestart(Velsavio.getActivity());
            }
        }

        @Override
        public void onStop() {
            this.ignoreNextStart = false;
            MoPub.onStop(Velsavio.getActivity());
        }

        @Override
        public void onDestroy() {
            MoPub.onDestroy(Velsavio.getActivity());
        }

    }

}
