/*
 * Initialises AdMob, optionally MoPub, and Tapjoy once on the AndroidUi context, then tells native
 * code through onSDKInitialized. It also holds the GDPR consent flag and the user id that the
 * other wrappers read. setUserConsentGDPR pushes consent to the other mediated networks at once,
 * but the flag reaches MoPub only when MoPub's initialisation finishes, through initSdkListener.
 */
package com.velsavio.ads.admob;

import com.adcolony.sdk.AdColonyAppOptions;
import com.google.ads.mediation.adcolony.AdColonyMediationAdapter;
import com.google.android.gms.ads.MobileAds;
import com.ironsource.mediationsdk.IronSource;
import com.velsavio.ads.TapjoyHelper;
import com.velsavio.framework.Velsavio;
import com.velsavio.framework.ThreadingContext;
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.common.privacy.PersonalInfoManager;
import com.tapjoy.Tapjoy;
import com.unity3d.ads.metadata.MetaData;
import com.vungle.mediation.VungleConsent;
import com.vungle.warren.Vungle;

public class AdMobWrapper
{
    private static boolean s_initialized = false;
    private static boolean s_debugLogging = false;
    private static boolean s_userConsentGDPR = false;
    private static String s_adMobUserId;
    public static native void onSDKInitialized();

    /**
     * Returns true whether the SDKs are already up or only queued. s_initialized is set inside the
     * task, so callers learn of completion from onSDKInitialized.
     */
    public static synchronized boolean init(final String adUnitId, final String moPubAdUnitId)
    {
        if (s_initialized)
        {
            return true;
        }
        
        Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable()
        {
            @Override
            public void run()
            {
                // A second init queued before this task ran finds the SDKs initialised
                if (s_initialized)
                {
                    return;
                }
                MobileAds.initialize(Velsavio.getActivity(), adUnitId);                            
                // An empty MoPub id skips MoPub entirely. The id must not be null, since isEmpty
                // would throw a NullPointerException.
                if (!moPubAdUnitId.isEmpty())
                {
                    SdkConfiguration sdkConfiguration = new SdkConfiguration.Builder(moPubAdUnitId).build();
                    MoPub.initializeSdk(Velsavio.getActivity(), sdkConfiguration, initSdkListener());
                }
                TapjoyHelper.init();
                
                // The flag is set before the native callback, so code triggered by that callback
                // sees isInitialized as true.
                s_initialized = true;
                
                onSDKInitialized();
            }
        });
        
        return true;
    }
    
    public static boolean isInitialized()
    {
        return s_initialized;
    }
    
    private static SdkInitializationListener initSdkListener() 
    {
        return new SdkInitializationListener() 
        {
            @Override
            public void onInitializationFinished() 
            {
                final PersonalInfoManager personalInfoManager = MoPub.getPersonalInformationManager();
                // The flag is read when MoPub finishes initialising, so MoPub gets the consent in
                // force at that moment; setUserConsentGDPR does not update MoPub afterwards.
                if (s_userConsentGDPR)
                {
                    personalInfoManager.grantConsent();
                }
                else
                {
                    personalInfoManager.revokeConsent();
                }
            }
        };
    }
    
    public static void setUserConsentGDPR(boolean consent)
    {
        if (consent != s_userConsentGDPR)
        {
            s_userConsentGDPR = consent;
        }
        
        // Networks that take a string get "1" for consent and "0" otherwise, while IronSource,
        // Unity and Vungle get the boolean flag.
        String adConsent = "0";
        if (consent)
        {
            adConsent = "1";
        }
        AdColonyAppOptions adColonyOptions = AdColonyMediationAdapter.getAppOptions();
        adColonyOptions.setGDPRConsentString(adConsent);
        // AdColony is marked as GDPR-required whatever the consent value is.
        adColonyOptions.setGDPRRequired(true);
        IronSource.setConsent(s_userConsentGDPR);
        Tapjoy.setUserConsent(adConsent);
        // This runs on the caller's thread, not a queued task, and needs a current activity for
        // the Unity Ads metadata.
        MetaData unityAdsGDPR = new MetaData(Velsavio.getActivity());
        unityAdsGDPR.set("gdpr.consent", s_userConsentGDPR);
        unityAdsGDPR.commit();
        VungleConsent.updateConsentStatus(s_userConsentGDPR ? Vungle.Consent.OPTED_IN : Vungle.Consent.OPTED_OUT, VungleConsent.getCurrentVungleConsentMessageVersion());
    }
    
    public static void setUserId(String userId)
    {
        s_adMobUserId = userId;
    }
    
    public static String getUserId()
    {
        return s_adMobUserId;
    }
    
    public static boolean userConsentGDPR()
    {
        return s_userConsentGDPR;
    }
}
