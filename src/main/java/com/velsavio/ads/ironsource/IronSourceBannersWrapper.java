/*
 * Manages one IronSource smart banner at a time for native code. load destroys any previous
 * banner, then creates and loads a new one; show adds it to the activity's content view;
 * hideBanner removes and destroys it when the placement name matches. Each view and SDK step runs
 * on the AndroidUi context around the shared bannerAd field, so show needs a prior load. The
 * listener reports events using the placement name of whichever banner bannerAd holds when the
 * event arrives, and every native call passes the network name UNKNOWN.
 */
package com.velsavio.ads.ironsource;

import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.BannerListener;
import com.velsavio.framework.Velsavio;
import com.velsavio.framework.ThreadingContext;

public class IronSourceBannersWrapper
{
    private static final String TAG = "IronSourceBannersWrapper";

    private static IronSourceBannersWrapperListener s_ironSourceListener;
    private static IronSourceBannerLayout bannerAd;
    private static native void onBannerLoaded(String placementName, String networkName);
    private static final String UNKNOWN_NETWORK = "UNKNOWN";
    private static native void onBannerDismissed(String placementName, String networkName);
    private static native void onBannerShown(String placementName, String networkName);
    private static native void onBannerClicked(String placementName, String networkName);
    private static native void onBannerLoadFailed(String placementName, String networkName, String error);
    private static native void callSDKInitializedCallback();

    public static boolean init()
    {
        // Only the listener is created here; the queued task sends the native callback once it
        // exists, and load attaches it to each new banner.
        if (s_ironSourceListener == null)
        {
            Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable()
            {
                @Override
                public void run()
                {  
                    s_ironSourceListener = new IronSourceBannersWrapperListener();
                    callSDKInitializedCallback();
                }
            });
        }
        return true;
    }

    public static void show(final double x, final double y)
    {
        Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable()
        {
            @Override
            public void run()
            {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                Velsavio.getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                int displayHeight = displayMetrics.heightPixels;
                int displayWidth = displayMetrics.widthPixels;
                // x and y are fractions of the display, doubled and used as the layout width and
                // height. For example, x = 0.25 on a 1080-pixel-wide display gives 0.25 × 1080 ×
                // 2.0 = 540 pixels.
                Velsavio.getActivity().addContentView(bannerAd, new LinearLayout.LayoutParams((int)(x * displayWidth * 2.0), (int)(y * displayHeight * 2.0)));
                onBannerShown(bannerAd.getPlacementName(), UNKNOWN_NETWORK);
            }
        });
    }
    
    public static boolean hideBanner(final String placementName)
    {
        // Returns false with no event when there is no banner or when its placement name differs
        // from the one given.
        if (bannerAd != null && bannerAd.getPlacementName().equals(placementName))
        {
            // The dismissal is reported at once on the caller's thread, before the view is removed
            // on the UI context.
            onBannerDismissed(bannerAd.getPlacementName(), UNKNOWN_NETWORK);
            // The banner is captured so the queued task can tell whether bannerAd still refers to
            // it.
            final IronSourceBannerLayout banner = bannerAd;
            Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable()
            {
                @Override
                public void run()
                {
                    // A load queued before this hide has already replaced and destroyed the banner
                    if (bannerAd == banner)
                    {
                        ViewGroup parent = (ViewGroup) bannerAd.getParent();
                        if (parent != null)
                        {
                            parent.removeView(bannerAd);
                        }
                        IronSource.destroyBanner(bannerAd);
                        bannerAd = null;
                    }
                }
            });
            return true;
        }
        return false;
    }

    public static void load(final String placementName)
    {
        Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable()
        {
            @Override
            public void run()
            {
                // An existing banner is detached from its parent and destroyed before it is
                // replaced, so at most one banner exists at a time.
                if (bannerAd != null)
                {
                    ViewGroup parent = (ViewGroup) bannerAd.getParent();
                    if (parent != null)
                    {
                        parent.removeView(bannerAd);
                    }
                    IronSource.destroyBanner(bannerAd);
                }
                bannerAd = IronSource.createBanner(Velsavio.getActivity(), ISBannerSize.SMART);
                bannerAd.setBannerListener(s_ironSourceListener);
                // The placement name is stored on the banner because the listener and hideBanner
                // read it back from there.
                bannerAd.setPlacementName(placementName);
                IronSource.loadBanner(bannerAd, placementName);
            }
        });
    }
    
    private static class IronSourceBannersWrapperListener implements BannerListener
    {
        @Override
        public void onBannerAdLoaded()
        {
            // Events name the placement of the current bannerAd, which is the most recently loaded
            // banner.
            onBannerLoaded(bannerAd.getPlacementName(), UNKNOWN_NETWORK);
        }

        @Override
        public void onBannerAdLoadFailed(IronSourceError error)
        {
            onBannerLoadFailed(bannerAd.getPlacementName(), UNKNOWN_NETWORK, error.toString());
        }

        @Override
        public void onBannerAdClicked()
        {
            onBannerClicked(bannerAd.getPlacementName(), UNKNOWN_NETWORK);
        }

        @Override
        public void onBannerAdScreenPresented()
        {
           
        }

        @Override
        public void onBannerAdScreenDismissed()
        {
           
        }

        @Override
        public void onBannerAdLeftApplication()
        {
           
        }
    }
}
