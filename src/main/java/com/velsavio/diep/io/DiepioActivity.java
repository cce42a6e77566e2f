/*
 * Sets up the game's activity on top of its base activity: display and keyboard flags, the native
 * library name, and external modules initialized at the end of onCreate. After an app version
 * change it prepares a task that empties the cached resource folder, keeping the user defaults
 * file, and then records the new version. It also builds the fallback background for the view
 * manager and adds a GL-thread shortcut for queued work.
 */
package com.velsavio.diep.io;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velsavio.externalappsmanager.ExternalAppsManager;
import com.velsavio.framework.ThreadingContext;
import com.velsavio.input.MCKeyboard;
import com.velsavio.mcuseracquisition.MCAdjustWrapper;
import com.velsavio.nativeJNI.GooglePlayServicesActivity;
import com.velsavio.nativeJNI.cocojava;
import com.velsavio.notifications.MCNotification;
import com.velsavio.platform.MCViewManager;
import com.velsavio.storeview.StoreView;

import java.io.File;

public class DiepioActivity extends GooglePlayServicesActivity implements MCViewManager.MCViewManagerEventsListener {

    private String  TAG = getClass().getSimpleName();

    protected static boolean mIsAmazon     = false;

    /**
     * savedInstanceState is accepted but not used; each module is initialized from this activity
     * or its launching intent.
     */
    private void loadExternalModules(Bundle savedInstanceState) {
        MCAdjustWrapper.init(this);
        ExternalAppsManager.init(this);
        StoreView.init(this);
        MCNotification.init(getIntent());
        String gcmSenderIDs[] = {"1040273365599"};
        MCNotification.registerGCM(gcmSenderIDs);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // These fields are assigned before super.onCreate runs, so they are already set while the
        // superclass does its own setup.
        mHAS_RETINA             = true;
        mSPINNING_ANIMATION     = true;
        mINGAME_LANDSCAPE       = true;

        mNATIVE_LIBRARY_NAME = "game-DPM-GooglePlay-Gold-Release-Module-172";

        super.onCreate(savedInstanceState);

        MCViewManager.addListener(this);
        // The keyboard options are assigned before MCKeyboard.init so that init sees the final
        // configuration.
        MCKeyboard.mSHOW_KEYBOARD_INPUT = true;
        MCKeyboard.mKEYBOARD_INPUT_SINGLE_LINE = true;
        MCKeyboard.mKEYBOARD_FULLSCREEN = false;
        MCKeyboard.init(this);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // A missing stored version never equals the current one, so a fresh install also takes the
        // cleanup path.
        String userDefaultsVersionNumber = SharedPreferences_getString("APP_VERSION_NUMBER");
        final String currentVersionNumber = getAppVersionNumber();

        // On a version change, clear cached resources except the user defaults
        if (!currentVersionNumber.equals(userDefaultsVersionNumber))
        {
            final File filesDir = getFilesDir();
            // The cleanup is only stored and flagged as pending here, not run; mUpdateRunableCall
            // marks it as waiting to be executed.
            mUpdateRunable = new Runnable()
            {
                public void run() {

                    File contentsDir = new File(filesDir, "Contents/Resources");

                    // mkdirs makes sure the folder exists before it is listed.
                    contentsDir.mkdirs();
                    File[] files = contentsDir.listFiles();

                    for (File f : files) {
                        if (f.isFile()) {
                            // Every plain file except NSUserDefaults.plist is deleted, and
                            // subfolders are removed whole.
                            if (f.getName().compareTo("NSUserDefaults.plist") != 0) {
                                f.delete();
                            }
                        } else {
                            cocojava.deleteDirectory(f);
                        }
                    }
                    // The new version is saved only after deletion finishes, so if the task never
                    // completes the mismatch remains and the cleanup is set up again on the next
                    // launch.
                    cocojava.SharedPreferences_setString("APP_VERSION_NUMBER", currentVersionNumber);
                }
            };

            mUpdateRunableCall = true;
        }

       loadExternalModules(savedInstanceState);

    }

    @Override
    protected void onResume()
    {
        super.onResume();

        Log.i(TAG, "**************************** onResume");
    }

    /**
     * Shortcut that sends the runnable to the GL thread through the base class dispatcher, which
     * hands GlThread work to MCViewManager.runOnGlThread.
     */
    public void queueEvent(Runnable r) {
        // Queue on the GL thread
        queueEvent(ThreadingContext.GlThread, r);
    }

    @Override
    public void onActivityResult (int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

    }


    /**
     * Chooses the background by aspect ratio: 1920x1080 gives 1.78, above 1.5, so background_wide
     * is used, while 1024x768 gives 1.33 and uses background. CENTER_CROP fills the whole
     * screen-sized view. Any failure shows the low-storage message instead.
     */
    public void onShowDefaultView(RelativeLayout layout) {

        try {
            float ratio = (float) MCViewManager.displayWidth / (float) MCViewManager.displayHeight;
            int screenW = MCViewManager.displayWidth;
            int screenH = MCViewManager.displayHeight;

            ImageView contentView;
            Drawable background;

            contentView = new ImageView(this);
            if (ratio > 1.5f) {
                int backgroundID = getResources().getIdentifier("background_wide", "drawable", getPackageName());
                background = getResources().getDrawable(backgroundID);
                contentView.setImageDrawable(background);
            } else {
                int backgroundID = getResources().getIdentifier("background", "drawable", getPackageName());
                background = getResources().getDrawable(backgroundID);
                contentView.setImageDrawable(background);
            }

            contentView.setLayoutParams(new ViewGroup.LayoutParams(screenW, screenH));
            contentView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            layout.addView(contentView);

        } catch (Exception e) {
            cocojava.displayLowStorageMessage();
        }
    }


    native private static void onDestroyNative();

    @Override
    protected void onDestroy() {
        // Native teardown runs before the Android superclass destroys the activity.
        onDestroyNative();
        super.onDestroy();
    }

    @Override
    protected String getFullVersionGameImageId() {
        return "buynow_v2";
    }

    @Override
    protected String getFullAppURI() {
        return "market://details?id=com.velsavio.diep.io";
    }
}
