/*
 * Sets up the IronSource mediation SDK once per process and keeps a process-wide GDPR consent flag
 * and an optional log listener. initialize applies an optional user segment on the calling thread,
 * then queues work on the Android UI thread that applies the stored consent, initializes the
 * rewarded video, interstitial and banner units, and registers an activity listener that forwards
 * resume and pause to the SDK. Consent changes made before initialize are only stored, and are
 * applied when the queued work runs.
 */
package com.velsavio.ads.ironsource;

import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceSegment;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.ironsource.mediationsdk.logger.IronSourceLogger;
import com.ironsource.mediationsdk.logger.LogListener;
import com.velsavio.framework.AbstractActivityListener;
import com.velsavio.framework.Velsavio;
import com.velsavio.framework.ThreadingContext;

import java.util.HashMap;
import java.util.Map;

public class IronSourceWrapper
{
    /**
     * Set to true as soon as the UI work is queued, before IronSource.init has actually run, so
     * sdkInitialized can report true while the SDK is still uninitialized.
     */
    private static boolean     initialized    = false;
    /**
     * Read on the UI thread when the queued init runs, so a value set between initialize and that
     * run is still applied.
     */
    private static boolean     userConsentGDPR= false;
    private static IronSourceLogListener logListener;
    
    public static synchronized boolean initialize(String appKey, String segmentName, HashMap<String,String> segmentCustomValues)
    {
        if (IronSourceWrapper.initialized) {
            return true;
        }
        IronSourceWrapper.initialized = true;

        // Does the app want to associate user with segmentation?
        if (!segmentName.isEmpty()) {
            IronSourceSegment segment = new IronSourceSegment();
            segment.setSegmentName(segmentName);
            
            // IronSource only supports 5 custom values per segment!
            int maxCustomKeys = 5;
            
            for (Map.Entry<String, String> customEntry : segmentCustomValues.entrySet()) {
                maxCustomKeys--;
                if (maxCustomKeys < 0) {
                    Log.e("IronSource", "IronSource only supports 5 custom values per segment!");
                    break;
                }
                segment.setCustom(customEntry.getKey(), customEntry.getValue());
            }
            IronSource.setSegment(segment);
        }

        Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable()
        {
            @Override
            public void run()
            {
                IronSource.setConsent(userConsentGDPR);
                IronSource.init(Velsavio.getActivity(), appKey, IronSource.AD_UNIT.REWARDED_VIDEO);
                IronSource.init(Velsavio.getActivity(), appKey, IronSource.AD_UNIT.INTERSTITIAL);
                IronSource.init(Velsavio.getActivity(), appKey, IronSource.AD_UNIT.BANNER);

                // The listener is registered after the activity is already running, so onStart and
                // onResume are called by hand to bring the SDK into the resumed state.
                IronSourceActivityListener activityListener = new IronSourceActivityListener();
                
                Velsavio.addListener(activityListener);
                activityListener.onStart();
                activityListener.onResume();
                
                // Integration validation only runs when the application was built with the
                // debuggable flag.
                boolean isDebugableBuild = ((Velsavio.getActivity().getApplication().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
                
                if (isDebugableBuild) {
                    IntegrationHelper.validateIntegration(Velsavio.getActivity());
                }
            }
        });

        return true;
    }

    public static void setUserId(String userId)
    {
        IronSource.setDynamicUserId(userId);
    }

    public static boolean sdkInitialized()
    {
        return IronSourceWrapper.initialized;
    }
    
    public static void setUserConsentGDPR(boolean state)
    {
        // Only a real change is stored; before initialization the value is kept for the queued
        // init, and after it the SDK is told at once.
        if( state != IronSourceWrapper.userConsentGDPR )
        {
            IronSourceWrapper.userConsentGDPR = state;
            if(IronSourceWrapper.sdkInitialized()) {IronSource.setConsent(state);}
        }
    }
    
    /**
     * Passing false does nothing, and once installed the listener stays for the rest of the
     * process.
     */
    public static void setLoggingDebug(boolean state)
    {
        /** Enables the IronSource LogListener, not the IronSource reported debug behavior*/
        if(state && IronSourceWrapper.logListener == null)
        {
            IronSourceWrapper.logListener = new IronSourceLogListener();
            IronSource.setLogListener(IronSourceWrapper.logListener);
        }
    }
    
    private static class IronSourceActivityListener extends AbstractActivityListener
    {
        /**
         * Makes repeated resumes without a pause between them reach the SDK once. For example, the
         * manual onResume at init followed by a framework resume forwards only the first; onPause
         * clears the flag so the next resume is forwarded again.
         */
        private boolean ignoreNextResume = false;
        
        @Override
        public void onResume() {
            if (ignoreNextResume == false) {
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
    
    /** This is a basic implementation without levels of debugging*/
    private static class IronSourceLogListener implements LogListener
    {
        @Override
        public void onLog(IronSourceLogger.IronSourceTag ironSourceTag, String message, int logLevel)
        {
            // The level is printed as a number before the message, e.g. level 1 with message "x"
            // gives "1 - x"; the tag is ignored.
            Log.d("IronSource", String.valueOf(logLevel) + " - " + message);
        }
    }
}
