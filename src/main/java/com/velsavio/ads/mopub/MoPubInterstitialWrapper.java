/*
 * Wraps one MoPub interstitial for one native object, identified by nativeReference, which is
 * passed back on every native callback. On platforms below Jelly Bean nothing is created, and only
 * load reports a failure. The constructor registers the wrapper as an activity listener and queues
 * creation of the MoPubInterstitial on the UI thread. load, show and setKeywords queue SDK calls
 * on that thread, and each SDK event is forwarded natively with a network name guessed from
 * adapter class names by reflection. Native destruction or activity destruction zeroes the
 * reference, unregisters the wrapper and destroys the interstitial.
 */
package com.velsavio.ads.mopub;

import android.os.Build;

import com.velsavio.ads.TapjoyHelper;
import com.velsavio.framework.AbstractActivityListener;
import com.velsavio.framework.Velsavio;
import com.velsavio.framework.ThreadingContext;
import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

import java.lang.reflect.Field;

public class MoPubInterstitialWrapper extends AbstractActivityListener implements MoPubInterstitial.InterstitialAdListener {

	/**
	 * Null until the queued creation runs and again after destruction. load, show and setKeywords
	 * dereference it on the UI thread without a check.
	 */
	private MoPubInterstitial interstitial;
    /**
     * Becomes 0 once destroyed; SDK callbacks arriving afterwards pass that 0 to native code.
     */
    private long nativeReference;
    
    private static final String TAG = "MoPubInterstitialWrapper";
    
    private static final String UNKNOWN_NETWORK = "UNKNOWN";
    
	public MoPubInterstitialWrapper(long nativeReference, final String adUnitId) {
        this.nativeReference = nativeReference;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            TapjoyHelper.init();
            Velsavio.addListener(this);
            
            Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
                @Override
                public void run() {
                    MoPubInterstitialWrapper.this.interstitial = new MoPubInterstitial(Velsavio.getActivity(), adUnitId);
                    MoPubInterstitialWrapper.this.interstitial.setInterstitialAdListener(MoPubInterstitialWrapper.this);
                }
            });
        }
	}
	
	/**
	 * Activity destruction is handled exactly like release from the native side.
	 */
	@Override
	public void onDestroy() {
		nativeDestroyed();
	}
	
	public void nativeDestroyed() {
		nativeReference = 0;
		
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Velsavio.removeListener(this);
            
            Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
                @Override
                public void run() {
                    // The null check lets a second destruction, for example activity onDestroy
                    // followed by nativeDestroyed, pass without touching a destroyed ad.
                    if (MoPubInterstitialWrapper.this.interstitial != null) {
                        // The listener is detached first so the destroyed ad no longer reports
                        // back into this wrapper.
                        MoPubInterstitialWrapper.this.interstitial.setInterstitialAdListener(null);
                        MoPubInterstitialWrapper.this.interstitial.destroy();
                        MoPubInterstitialWrapper.this.interstitial = null;
                    }
                }
            });
        }
	}
	
	public void load() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
                @Override
                public void run() {
                    MoPubInterstitialWrapper.this.interstitial.load();
                }
            });
        } else {
            // Reported synchronously on the caller thread, using "MoPub" as the network name.
            onInterstitialLoadFailed(nativeReference, "MoPub", "SDK version cannot be bellow Jelly Bean");
        }
	}
	
	public void show() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
                @Override
                public void run() {
                    MoPubInterstitialWrapper.this.interstitial.show();
                }
            });
        }
	}

    public void setKeywords(final String keywords) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
                @Override
                public void run() {
                    MoPubInterstitialWrapper.this.interstitial.setKeywords(keywords);
                }
            });
        }
    }
	
	/**
	 * Runs on the caller thread and returns false until the queued creation has produced the
	 * interstitial.
	 */
	public boolean isReady() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return MoPubInterstitialWrapper.this.interstitial != null && MoPubInterstitialWrapper.this.interstitial.isReady();
        }
        return false;
	}
	
	/**
	 * Lowercases the object's simple class name. If the object is a CustomEventInterstitial, the
	 * name is mapped by substrings tested in a fixed order. Otherwise, each declared field whose
	 * type is named CustomEventInterstitial or CustomEventInterstitialAdapter is read and searched
	 * recursively, so a wrapper holding an adapter that holds a custom event is followed down to
	 * the event. Any exception gives UNKNOWN. Order matters: "MoPubHtmlInterstitial" lowercases to
	 * "mopubhtmlinterstitial", which hits "html" first and yields "Backfill", not "MoPub".
	 */
	private static String findNetworkName(Object customEventInterstitialInstance)
	{
        String classN = "";
        
	    try {
            // A null instance throws here; the outer catch turns that into UNKNOWN.
            classN = customEventInterstitialInstance.getClass().getSimpleName().toLowerCase();
            
            if (customEventInterstitialInstance instanceof CustomEventInterstitial) {
                if (classN.contains("adcolony"))
                {
                    return "AdColony";
                }
                else if (classN.contains("applovin"))
                {
                    return "AppLovin";
                }
                else if (classN.contains("facebook"))
                {
                    return "Facebook";
                }
                else if (classN.contains("google"))
                {
                    return "Google";
                }
                else if (classN.contains("inmobi"))
                {
                    return "InMobi";
                }
                else if (classN.contains("ironsource"))
                {
                    return "IronSource";
                }
                else if (classN.contains("millennial"))
                {
                    return "Millennial";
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
                else if (classN.contains("html"))
                {
                    return "Backfill";
                }
                else if (classN.contains("mraid") || classN.contains("mopub") || classN.contains("mpinterstitial"))
                {
                    return "MoPub";
                }
                else
                {
                    return UNKNOWN_NETWORK;
                }
            }
            
            for (Field f : customEventInterstitialInstance.getClass().getDeclaredFields()) {
                try {
                    f.setAccessible(true);
                    String fieldClass = f.getType().getSimpleName();
                    if (fieldClass.equals("CustomEventInterstitial") || fieldClass.equals("CustomEventInterstitialAdapter")) {
                        String result = findNetworkName(f.get(customEventInterstitialInstance));
                        // The recursive call never returns null, so the first matching field
                        // decides the answer even when that answer is UNKNOWN.
                        if (result != null) {
                            return result;
                        }
                    }
                } catch (Exception e) {
                }
            }
	    } catch (Exception e) {
	    }
	    
	    return UNKNOWN_NETWORK;
	}

	/**
	 * Each SDK event maps to a native call with the current reference and a freshly computed
	 * network name.
	 */
	@Override
	public void onInterstitialLoaded(MoPubInterstitial interstitial) {
		onInterstitialLoaded(nativeReference, findNetworkName(interstitial));
	}

	@Override
	public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
		onInterstitialLoadFailed(nativeReference, findNetworkName(interstitial), errorCode.toString());
	}

	@Override
	public void onInterstitialShown(MoPubInterstitial interstitial) {
		onInterstitialShown(nativeReference, findNetworkName(interstitial));
	}

	@Override
	public void onInterstitialClicked(MoPubInterstitial interstitial) {
		onInterstitialClicked(nativeReference, findNetworkName(interstitial));
	}

	@Override
	public void onInterstitialDismissed(MoPubInterstitial interstitial) {
		onInterstitialDismissed(nativeReference, findNetworkName(interstitial));
	}
	
	private native void onInterstitialLoaded(long nativeReference, String networkName);
	private native void onInterstitialLoadFailed(long nativeReference, String networkName, String errCode);
	private native void onInterstitialShown(long nativeReference, String networkName);
	private native void onInterstitialClicked(long nativeReference, String networkName);
	private native void onInterstitialDismissed(long nativeReference, String networkName);
}
