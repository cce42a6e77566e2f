/*
 * Controls a single MoPub banner view kept in static state, with every view operation queued to
 * the Android UI thread. load destroys any existing banner and creates a fresh 50-dp-high view for
 * the given ad unit, show attaches it to the activity content with a size derived from screen
 * metrics, and hideBanner reports a dismissal and then detaches and destroys the banner. SDK
 * events and show/hide are forwarded to native callbacks, always with the network name "UNKNOWN".
 */
package com.velsavio.ads.mopub;

import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.velsavio.framework.Velsavio;
import com.velsavio.framework.ThreadingContext;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

public class MoPubBannersWrapper
{
    private static final String                   TAG                       = "MoPubBannersWrapper";
    
    private static final String                   UNKNOWN_NETWORK           = "UNKNOWN";

    private static MoPubView                      bannerAd                  = null;

    /**
     * Created on the UI thread by init; a load that runs while it is still null attaches no
     * listener to the banner.
     */
    private static MoPubBannersWrapperListener    s_moPubListener           = null;

    /**
     * The null check is made on the caller thread while the assignment happens later on the UI
     * thread, so the method returns true before the listener exists.
     */
    public static boolean init()
    {
        if (s_moPubListener == null)
        {
            Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable()
            {
                @Override
                public void run()
                {
                    s_moPubListener = new MoPubBannersWrapperListener();
                }
            });
        }
        
        return true;
    }

    public static void load(final String bannerID)
    {
        Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable()
        {
            @Override
            public void run()
            {
                // The previous banner is detached and destroyed so that only one MoPubView exists
                // at a time.
                if (bannerAd != null)
                {
                    if (bannerAd.getParent() != null)
                    {
                        ((ViewGroup) bannerAd.getParent()).removeView(bannerAd);
                    }
                    bannerAd.destroy();
                }
                bannerAd = new MoPubView(Velsavio.getActivity());
                bannerAd.setAdSize(MoPubView.MoPubAdSize.HEIGHT_50); 
                bannerAd.setAdUnitId(bannerID);
                // Whatever listener exists when this queued load runs is attached.
                bannerAd.setBannerAdListener(s_moPubListener);
                bannerAd.loadAd();
            }
        });
    }

    /**
     * Requires a prior load, since bannerAd is used directly. Each coordinate is scaled by twice
     * the screen dimension: on a 1080x1920 screen, xCoord 0.25 and yCoord 0.05 give a 540x192
     * pixel layout, with the casts truncating.
     */
    public static void show(final double xCoord, final double yCoord)
    {
        Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable()
        {
            @Override
            public void run()
            {
                DisplayMetrics res = new DisplayMetrics();
                Velsavio.getActivity().getWindowManager().getDefaultDisplay().getMetrics(res);
                int screenHeight = res.heightPixels;
                int screenWidth = res.widthPixels;
                Velsavio.getActivity().addContentView(bannerAd, new LinearLayout.LayoutParams((int)(screenWidth * xCoord * 2.0), (int)(screenHeight * yCoord * 2.0)));
                // Shown is reported right after the view is attached, not in response to an SDK
                // event.
                onBannerShown(bannerAd.getAdUnitId(), UNKNOWN_NETWORK);
            }
        });
    }

    /**
     * Returns true only when the current banner belongs to the given ad unit. The dismissal is
     * reported on the caller thread right away, while removal happens later on the UI thread.
     */
    public static boolean hideBanner( final String bannerID )
    {
        if (bannerAd != null && bannerAd.getAdUnitId().equals(bannerID)) {
            onBannerDismissed(bannerAd.getAdUnitId(), UNKNOWN_NETWORK);
            // The current banner is captured so the queued removal can tell whether a later load
            // has replaced it.
            final MoPubView banner = bannerAd;
            Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable()
            {
                @Override
                public void run()
                {
                    // A load queued before this hide has already replaced and destroyed the banner
                    if (bannerAd == banner)
                    {
                        if (bannerAd.getParent() != null)
                        {
                            ((ViewGroup) bannerAd.getParent()).removeView(bannerAd);
                        }
                        bannerAd.destroy();
                        bannerAd = null;
                    }
                }
            });
            return true;
        }
        return false;
    }
    
    /**
     * Matches lowercase substrings in a fixed order, and the first match wins. For example,
     * "com.mopub.facebookbanner" gives "Facebook" because facebook is tested before mopub. Since
     * the match is case-sensitive, "AdColonyBanner" gives UNKNOWN.
     */
    private static String findNetworkName(String classN)
    {
        if (classN == null || classN.isEmpty()) {
            return UNKNOWN_NETWORK;
        }

        if (classN.contains("adcolony"))
        {
            return "AdColony";
        }
        else if (classN.contains("facebook"))
        {
            return "Facebook";
        }
        else if (classN.contains("mopub"))
        {
            return "MoPub";
        }
        else if (classN.contains("ironsource"))
        {
            return "IronSource";
        }
        else if (classN.contains("tapjoy"))
        {
            return "Tapjoy";
        }
        else if (classN.contains("unity"))
        {
            return "Unity";
        }
        else if (classN.contains("vungle"))
        {
            return "Vungle";
        }
        else if (classN.contains("admob"))
        {
            return "AdMob";
        }

        return UNKNOWN_NETWORK;
    }

    /**
     * Implemented in native code through JNI; each receives the banner's ad unit id and a network
     * name.
     */
    static private native void onBannerLoaded(String bannerID, String networkName);

    static private native void onBannerLoadFailed(String bannerID, String networkName, String errCode);

    static private native void onBannerShown(String bannerID, String networkName);

    static private native void onBannerClicked(String bannerID, String networkName);

    static private native void onBannerDismissed(String bannerID, String networkName);

    /**
     * Forwards load, failure and click events to the native callbacks. Expand and collapse are
     * ignored.
     */
    private static class MoPubBannersWrapperListener implements MoPubView.BannerAdListener
    {
        @Override
        public void onBannerLoaded(MoPubView banner)
        {
            MoPubBannersWrapper.onBannerLoaded(banner.getAdUnitId(), UNKNOWN_NETWORK);
        }

        @Override
        public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode)
        {
            MoPubBannersWrapper.onBannerLoadFailed(banner.getAdUnitId(), UNKNOWN_NETWORK, errorCode.toString());
        }

        @Override
        public void onBannerClicked(MoPubView banner)
        {
            MoPubBannersWrapper.onBannerClicked(banner.getAdUnitId(), UNKNOWN_NETWORK);
        }

        @Override
        public void onBannerExpanded(MoPubView banner)
        {
        }

        @Override
        public void onBannerCollapsed(MoPubView banner)
        {
        }
    }
}
