/*
 * Static wrapper over the Adjust SDK: init stores the Activity, initializeAdjustWithAppToken
 * builds the SDK config from it and starts tracking, and the other methods forward lifecycle,
 * event, revenue and deep-link calls. init must run first, because the config is built from the
 * stored Activity. The static initialized flag ties setup to resumeAdjust, which does nothing
 * until setup has run once. pauseAdjust and the track methods call the SDK without that check.
 */
package com.velsavio.mcuseracquisition;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAttributionChangedListener;

public class MCAdjustWrapper
{
    private static Activity _activity;
    /**
     * Set by the first initializeAdjustWithAppToken call and never cleared; it gates resumeAdjust.
     */
    private static boolean initialized = false;

    private static final String ADJUST_DEEP_LINK_TAG = "adjust";

    public static void init(Activity activity)
    {
        _activity = activity;
    }

    public static void initializeAdjustWithAppToken(String appToken, String config)
    {
        String environment = AdjustConfig.ENVIRONMENT_PRODUCTION;


        // Only the exact string sandbox selects the sandbox environment, and any other value means
        // production. config must not be null, or equals throws.
        if(config.equals("sandbox")) {
            environment = AdjustConfig.ENVIRONMENT_SANDBOX;
        }

        AdjustConfig adjConfig = new AdjustConfig(_activity, appToken, environment);

        if(environment.equals(AdjustConfig.ENVIRONMENT_SANDBOX)) {
            adjConfig.setLogLevel(LogLevel.VERBOSE);
        } else {
            adjConfig.setLogLevel(LogLevel.INFO);
        }

        adjConfig.setOnAttributionChangedListener( new OnAttributionChangedListener() {
            @Override
            public void onAttributionChanged(AdjustAttribution attribution ) {
                Log.i("MCADJUST","Adjust attribution changed: " + attribution);
            }
        });

        // Runs on every call, but the session is resumed only on the first, because initialized
        // stays true after it.
        Adjust.onCreate(adjConfig);

        if(initialized == false) {

            initialized = true;

            // first initialization also starts the session
            resumeAdjust();
        }
    }

    public static void resumeAdjust(){

        // Before the first setup this does nothing, so lifecycle resumes that arrive early are
        // dropped rather than forwarded.
        if(initialized == true) {
            Adjust.onResume();
        }


    }

    public static void pauseAdjust()
    {
        Adjust.onPause();
    }

    public static void trackSimpleEvent(String event)
    {
        AdjustEvent adjustEvent = new AdjustEvent(event);
        Adjust.trackEvent(adjustEvent);
    }

    public static void trackRevenueEvent(String event, String price, String currencyCode)
    {
        // price arrives as text, so 0.99 becomes the double 0.99. A non-numeric string makes
        // parseDouble throw NumberFormatException before any event is built.
        double priceDouble = Double.parseDouble(price);
        AdjustEvent adjustEvent = new AdjustEvent(event);
        adjustEvent.setRevenue(priceDouble, currencyCode);
        Adjust.trackEvent(adjustEvent);
    }

    public static void trackSessionStart()
    {

    }

    public static void trackSessionEnd()
    {

    }

    /**
     * Parses the string and defers to the Uri overload, which does all the filtering.
     */
    public static void trackDeepLink(String deepLink) {

        Uri uri = Uri.parse(deepLink);
        trackDeepLink(uri);
    }

    public static void trackDeepLink(Uri deepLinkURL)
    {

        // A null Uri returns here, so getQueryParameter is never called on it.
        if(deepLinkURL == null) {
            return;
        }

        // get the adjust query param
        String query = deepLinkURL.getQueryParameter(ADJUST_DEEP_LINK_TAG);
        // getQueryParameter gives null when the adjust parameter is absent, so such links stop
        // here.
        if(query == null) {
            return;
        }

        // only forward links carrying a non-empty adjust param, 'query' is not null already verified

        if (query.length() > 0) {
            Adjust.appWillOpenUrl(deepLinkURL);
        }
    }
}
