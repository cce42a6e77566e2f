/*
 * Connects the app to the Dralatec traceback SDK, starting it only once both an app key and a
 * non-empty user id are known. initialize saves the key, id and test flag in static fields and
 * either starts the SDK or waits; setUserId either sends a new id to a started SDK or completes a
 * start that was put off. Start and id changes are queued to the Android UI thread through
 * Velsavio.queueEvent. Every direct SDK call sits inside a safedk_ helper that logs the call and
 * returns early (null for getters) when DexBridge reports com.dralatec disabled. Otherwise the
 * helper times the call with StartTimeStats.
 */
package com.velsavio.ads;

import android.app.Activity;
import android.util.Log;

import com.velsavio.framework.Velsavio;
import com.velsavio.framework.ThreadingContext;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;
import com.dralatec.traceback.DralatecConfig;
import com.dralatec.traceback.DralatecTraceback;

/**
 * All state is static, so the whole process shares one SDK setup.
 */
public class DralatecTracebackWrapper {
    /**
     * Empty until initialize supplies a key; setUserId checks it to decide whether a start that
     * was put off can go ahead.
     */
    private static String s_appKey = "";
    private static String s_userId = "";

    /**
     * Set when the UI-thread start is queued, not when the SDK finishes starting. setUserId uses
     * it to choose between changing the id and starting, and sdkInitialized reports it.
     */
    private static boolean s_initialized = false;
    /**
     * Read only when the queued start runs, where it is passed to the config builder's
     * setTestMode.
     */
    private static boolean s_testMode = false;

    /**
     * Stores all three values before any check, so a later setUserId can finish the start with the
     * saved key and flag. Example: initialize("k", "", false) logs and returns with s_initialized
     * still false; a later setUserId("u1") finds the key non-empty and calls
     * initializeDralatecSDK.
     */
    public static void initialize(String appKey, String userId, boolean testMode)
    {
        s_appKey = appKey;
        s_userId = userId;
        s_testMode = testMode;

        // Only emptiness is tested here; a null userId throws NullPointerException at isEmpty.
        if(s_userId.isEmpty())
        {
            Log.d("MCAds - DralatecTraceback", "Dralatec needs a valid User ID to initialize. Postponing initialization until it is available.");
            return;
        }

        initializeDralatecSDK();
    }

    /**
     * Stores the id first, then takes one of three paths: SDK already started, so queue
     * changeUserId; not started but a key is saved, so try to start; no key yet, so only store it
     * for initialize to use. The queued runnable reads s_userId when it runs. Two quick calls, "a"
     * then "b", therefore both send "b".
     */
    public static void setUserId(String userId)
    {
        s_userId = userId;

        // The flag is only ever set to true in the code shown, so once a start is queued every
        // later call takes this branch.
        if(s_initialized)
        {
            // DralatecTraceback.changeUserId is run on the Android UI thread
            Velsavio.queueEvent(
                ThreadingContext.AndroidUi,
                new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The getInstance helper returns null when the SDK is disabled. The
                        // changeUserId helper checks the same flag and returns before using the
                        // instance, so that null is not dereferenced while the flag stays the same
                        // between the two checks.
                        safedk_SoomlaTraceback_changeUserId_77c66df9f888e806cc9f379dfa83a31e(
                            safedk_SoomlaTraceback_getInstance_9941e8f3414d301a52c8279fe2593d1e(), s_userId);
                    }

                    // Logs the call's signature and returns without touching the SDK when
                    // com.dralatec is disabled. Otherwise it wraps the SDK call in startMeasure
                    // and stopMeasure under the com.dralatec key. Every safedk_ helper below
                    // follows this same pattern.
                    public static void safedk_SoomlaTraceback_changeUserId_77c66df9f888e806cc9f379dfa83a31e(DralatecTraceback traceback, String newUserId)
                    {
                        Logger.d("Dralatec|SafeDK: Call> Lcom/dralatec/traceback/DralatecTraceback;->changeUserId(Ljava/lang/String;)V");
                        if(!DexBridge.isSDKEnabled("com.dralatec"))
                        {
                            return;
                        }
                        StartTimeStats stats = StartTimeStats.getInstance();
                        stats.startMeasure("com.dralatec", "Lcom/dralatec/traceback/DralatecTraceback;->changeUserId(Ljava/lang/String;)V");
                        traceback.changeUserId(newUserId);
                        stats.stopMeasure("Lcom/dralatec/traceback/DralatecTraceback;->changeUserId(Ljava/lang/String;)V");
                    }

                    // Same behaviour as the class-level getInstance helper, repeated inside this
                    // runnable for its own calls.
                    public static DralatecTraceback safedk_SoomlaTraceback_getInstance_9941e8f3414d301a52c8279fe2593d1e()
                    {
                        Logger.d("Dralatec|SafeDK: Call> Lcom/dralatec/traceback/DralatecTraceback;->getInstance()Lcom/dralatec/traceback/DralatecTraceback;");
                        if(!DexBridge.isSDKEnabled("com.dralatec"))
                        {
                            return null;
                        }
                        StartTimeStats stats = StartTimeStats.getInstance();
                        stats.startMeasure("com.dralatec", "Lcom/dralatec/traceback/DralatecTraceback;->getInstance()Lcom/dralatec/traceback/DralatecTraceback;");
                        DralatecTraceback traceback = DralatecTraceback.getInstance();
                        stats.stopMeasure("Lcom/dralatec/traceback/DralatecTraceback;->getInstance()Lcom/dralatec/traceback/DralatecTraceback;");
                        return traceback;
                    }
                }
            );
        }
        else if(!s_appKey.isEmpty())
        {
            // Initialization waits until a valid user id is available
            initializeDralatecSDK();
        }
    }

    /**
     * Runs on the caller's thread and does not check s_initialized. It can therefore reach the SDK
     * before the queued start has run on the UI thread.
     */
    public static void setUserConsentGDPR(boolean hasGivenConsent) {
        safedk_SoomlaTraceback_setUserConsent_83f46ff255895a84b8de5232b781ed9d(
            safedk_SoomlaTraceback_getInstance_9941e8f3414d301a52c8279fe2593d1e(), hasGivenConsent);
    }

    /**
     * Both public entry points end up here by different routes. initialize has tested only the
     * user id and setUserId has tested only the key, so this guard checks both. Example: a key is
     * saved and setUserId("") is called before any start; it reaches here, logs the warning and
     * queues nothing.
     */
    private static void initializeDralatecSDK()
    {
        if(s_appKey.isEmpty() || s_userId.isEmpty())
        {
            Log.w("MCAds - DralatecTraceback", "Unable to initialize Dralatec. Check if appKey and userID are set!");
            return;
        }

        // Marked before the queued initialization runs, so later setUserId
        // calls don't start another initialization
        s_initialized = true;

        // DralatecTraceback.initialize is run on the Android UI thread
        Velsavio.queueEvent(
            ThreadingContext.AndroidUi,
            new Runnable()
            {
                @Override
                public void run()
                {
                    // Builds the config from the inside out: new builder, then
                    // setTestMode(s_testMode), then setUserId(s_userId), then build. If the SDK is
                    // disabled, each helper returns null before using the builder it was given.
                    // The chain then yields a null config instead of throwing.
                    DralatecConfig dralatecConfig = safedk_DralatecConfig$Builder_build_1204627330d8e46aece4bfa1949f8c24(
                        safedk_DralatecConfig$Builder_setUserId_cf372247a68abe2f3b9c335f84b88b8d(
                            safedk_DralatecConfig$Builder_setTestMode_b5e72d3e5c4c6905819aa8a10c7345ce(
                                safedk_DralatecConfig$Builder_init_a2d37dedd3111f3170e3cbb45559c35f(),
                                s_testMode),
                            s_userId));

                    // The activity, key and config are taken when this runs on the UI thread, not
                    // when it was queued. A key or id changed in between is therefore the one the
                    // SDK receives.
                    safedk_SoomlaTraceback_initialize_2db25176384658bcbede6ea9b37ff34e(
                        safedk_SoomlaTraceback_getInstance_9941e8f3414d301a52c8279fe2593d1e(),
                        Velsavio.getActivity(), s_appKey, dralatecConfig);
                }

                // Turns the finished builder into the config passed to initialize.
                public static DralatecConfig safedk_DralatecConfig$Builder_build_1204627330d8e46aece4bfa1949f8c24(DralatecConfig.Builder builder)
                {
                    Logger.d("Dralatec|SafeDK: Call> Lcom/dralatec/traceback/DralatecConfig$Builder;->build()Lcom/dralatec/traceback/DralatecConfig;");
                    if(!DexBridge.isSDKEnabled("com.dralatec"))
                    {
                        return null;
                    }
                    StartTimeStats stats = StartTimeStats.getInstance();
                    stats.startMeasure("com.dralatec", "Lcom/dralatec/traceback/DralatecConfig$Builder;->build()Lcom/dralatec/traceback/DralatecConfig;");
                    DralatecConfig config = builder.build();
                    stats.stopMeasure("Lcom/dralatec/traceback/DralatecConfig$Builder;->build()Lcom/dralatec/traceback/DralatecConfig;");
                    return config;
                }

                // Creates the empty builder that starts the chain, or null when the SDK is
                // disabled.
                public static DralatecConfig.Builder safedk_DralatecConfig$Builder_init_a2d37dedd3111f3170e3cbb45559c35f()
                {
                    Logger.d("Dralatec|SafeDK: Call> Lcom/dralatec/traceback/DralatecConfig$Builder;-><init>()V");
                    if(!DexBridge.isSDKEnabled("com.dralatec"))
                    {
                        return null;
                    }
                    StartTimeStats stats = StartTimeStats.getInstance();
                    stats.startMeasure("com.dralatec", "Lcom/dralatec/traceback/DralatecConfig$Builder;-><init>()V");
                    DralatecConfig.Builder builder = new DralatecConfig.Builder();
                    stats.stopMeasure("Lcom/dralatec/traceback/DralatecConfig$Builder;-><init>()V");
                    return builder;
                }

                // Applies the stored test flag and returns the builder the SDK gives back, which
                // the next step in the chain receives.
                public static DralatecConfig.Builder safedk_DralatecConfig$Builder_setTestMode_b5e72d3e5c4c6905819aa8a10c7345ce(DralatecConfig.Builder builder, boolean testMode)
                {
                    Logger.d("Dralatec|SafeDK: Call> Lcom/dralatec/traceback/DralatecConfig$Builder;->setTestMode(Z)Lcom/dralatec/traceback/DralatecConfig$Builder;");
                    if(!DexBridge.isSDKEnabled("com.dralatec"))
                    {
                        return null;
                    }
                    StartTimeStats stats = StartTimeStats.getInstance();
                    stats.startMeasure("com.dralatec", "Lcom/dralatec/traceback/DralatecConfig$Builder;->setTestMode(Z)Lcom/dralatec/traceback/DralatecConfig$Builder;");
                    DralatecConfig.Builder result = builder.setTestMode(testMode);
                    stats.stopMeasure("Lcom/dralatec/traceback/DralatecConfig$Builder;->setTestMode(Z)Lcom/dralatec/traceback/DralatecConfig$Builder;");
                    return result;
                }

                // Sets the user id on the config. setUserId also sends later id changes through
                // changeUserId once the SDK has started.
                public static DralatecConfig.Builder safedk_DralatecConfig$Builder_setUserId_cf372247a68abe2f3b9c335f84b88b8d(DralatecConfig.Builder builder, String userId)
                {
                    Logger.d("Dralatec|SafeDK: Call> Lcom/dralatec/traceback/DralatecConfig$Builder;->setUserId(Ljava/lang/String;)Lcom/dralatec/traceback/DralatecConfig$Builder;");
                    if(!DexBridge.isSDKEnabled("com.dralatec"))
                    {
                        return null;
                    }
                    StartTimeStats stats = StartTimeStats.getInstance();
                    stats.startMeasure("com.dralatec", "Lcom/dralatec/traceback/DralatecConfig$Builder;->setUserId(Ljava/lang/String;)Lcom/dralatec/traceback/DralatecConfig$Builder;");
                    DralatecConfig.Builder result = builder.setUserId(userId);
                    stats.stopMeasure("Lcom/dralatec/traceback/DralatecConfig$Builder;->setUserId(Ljava/lang/String;)Lcom/dralatec/traceback/DralatecConfig$Builder;");
                    return result;
                }

                // Another copy of the getInstance helper, used only by this runnable's run method.
                public static DralatecTraceback safedk_SoomlaTraceback_getInstance_9941e8f3414d301a52c8279fe2593d1e()
                {
                    Logger.d("Dralatec|SafeDK: Call> Lcom/dralatec/traceback/DralatecTraceback;->getInstance()Lcom/dralatec/traceback/DralatecTraceback;");
                    if(!DexBridge.isSDKEnabled("com.dralatec"))
                    {
                        return null;
                    }
                    StartTimeStats stats = StartTimeStats.getInstance();
                    stats.startMeasure("com.dralatec", "Lcom/dralatec/traceback/DralatecTraceback;->getInstance()Lcom/dralatec/traceback/DralatecTraceback;");
                    DralatecTraceback traceback = DralatecTraceback.getInstance();
                    stats.stopMeasure("Lcom/dralatec/traceback/DralatecTraceback;->getInstance()Lcom/dralatec/traceback/DralatecTraceback;");
                    return traceback;
                }

                // Hands the SDK the activity, app key and built config. When the SDK is disabled
                // it returns before using any of them, including a null instance or config.
                public static void safedk_SoomlaTraceback_initialize_2db25176384658bcbede6ea9b37ff34e(DralatecTraceback traceback, Activity activity, String appKey, DralatecConfig config)
                {
                    Logger.d("Dralatec|SafeDK: Call> Lcom/dralatec/traceback/DralatecTraceback;->initialize(Landroid/app/Activity;Ljava/lang/String;Lcom/dralatec/traceback/DralatecConfig;)V");
                    if(!DexBridge.isSDKEnabled("com.dralatec"))
                    {
                        return;
                    }
                    StartTimeStats stats = StartTimeStats.getInstance();
                    stats.startMeasure("com.dralatec", "Lcom/dralatec/traceback/DralatecTraceback;->initialize(Landroid/app/Activity;Ljava/lang/String;Lcom/dralatec/traceback/DralatecConfig;)V");
                    traceback.initialize(activity, appKey, config);
                    stats.stopMeasure("Lcom/dralatec/traceback/DralatecTraceback;->initialize(Landroid/app/Activity;Ljava/lang/String;Lcom/dralatec/traceback/DralatecConfig;)V");
                }
            }
        );
    }

    /**
     * True as soon as a start has been queued. That includes the time before the queued start runs
     * and cases where the SDK was disabled and initialize was skipped.
     */
    public static boolean sdkInitialized()
    {
        return s_initialized;
    }

    // Returns null without touching Dralatec when the SDK is disabled
    public static DralatecTraceback safedk_SoomlaTraceback_getInstance_9941e8f3414d301a52c8279fe2593d1e()
    {
        Logger.d("Dralatec|SafeDK: Call> Lcom/dralatec/traceback/DralatecTraceback;->getInstance()Lcom/dralatec/traceback/DralatecTraceback;");
        if(!DexBridge.isSDKEnabled("com.dralatec"))
        {
            return null;
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.dralatec", "Lcom/dralatec/traceback/DralatecTraceback;->getInstance()Lcom/dralatec/traceback/DralatecTraceback;");
        DralatecTraceback traceback = DralatecTraceback.getInstance();
        stats.stopMeasure("Lcom/dralatec/traceback/DralatecTraceback;->getInstance()Lcom/dralatec/traceback/DralatecTraceback;");
        return traceback;
    }

    /**
     * Checks the enable flag before using traceback, so the null that getInstance returns for a
     * disabled SDK is never dereferenced.
     */
    public static void safedk_SoomlaTraceback_setUserConsent_83f46ff255895a84b8de5232b781ed9d(DralatecTraceback traceback, boolean hasGivenConsent)
    {
        Logger.d("Dralatec|SafeDK: Call> Lcom/dralatec/traceback/DralatecTraceback;->setUserConsent(Z)V");
        if(!DexBridge.isSDKEnabled("com.dralatec"))
        {
            return;
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.dralatec", "Lcom/dralatec/traceback/DralatecTraceback;->setUserConsent(Z)V");
        // Forwards the GDPR consent choice unchanged; nothing here stores it, so it is not sent
        // again after a later start.
        traceback.setUserConsent(hasGivenConsent);
        stats.stopMeasure("Lcom/dralatec/traceback/DralatecTraceback;->setUserConsent(Z)V");
    }
}
