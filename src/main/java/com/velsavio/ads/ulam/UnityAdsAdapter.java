/*
 * Bridges the Unity Ads SDK to native callbacks using static state only. Placement ids passed to
 * the load calls are kept in two sets, so the single SDK listener can route each ready, start and
 * finish event to either the interstitial or the rewarded-video natives. A load reports success at
 * once if the placement is cached. Otherwise it raises a waiting flag and arms a timer, and
 * whichever of the listener's ready event or the timer clears the flag first reports the outcome.
 * initializeSDK registers the listener, and the show calls refuse until the SDK reports itself
 * initialized.
 */
package com.velsavio.ads.ulam;

import android.util.Log;

import com.velsavio.framework.Velsavio;
import com.velsavio.framework.ThreadingContext;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.metadata.MetaData;
import com.unity3d.ads.metadata.PlayerMetaData;

import java.util.HashSet;
import java.util.Timer;
import java.util.TimerTask;

public class UnityAdsAdapter {

  /**
   * Delay in milliseconds for Timer.schedule, so a pending load is judged after 10 seconds.
   */
  private static final int    LOAD_TIMEOUT         = 10000;
  private static final String LOG_TAG              = "MCAds - UnityAds";
  private static final String GDPR_CONSENT         = "gdpr.consent";
  private static final String SDK_INIT_WARNING     = "UnityAds SDK is already initialized, will ignore this call";
  private static final String INTERSTITIAL_NOT_AVAILABLE_ERROR = "Unity Ads Interstitial not available yet!";
  private static final String INTERSTITIAL_AD_LOAD_FAIL_ERROR = "Couldn't load an Interstitial Ad for UnityAds";
  private static final String INTERSTITIAL_SHOW_FAIL_ERROR = "UnityAds Interstitial Failed to show";
  private static final String REWARDED_VIDEO_NOT_AVAILABLE_ERROR = "Unity Ads Rewarded Video not available yet!";
  private static final String REWARDED_VIDEO_AD_LOAD_FAIL_ERROR = "Couldnt't load a Rewarded Video Ad for UnityAds";
  private static final String REWARDED_VIDEO_SHOW_FAIL_ERROR = "UnityAds Rewarded Video Failed to show";

  /**
   * A placement found in both sets is treated as an interstitial everywhere, because each routing
   * check tests this set first.
   */
  private static HashSet<String> s_interstitialPlacementIds = new HashSet<>();
  private static HashSet<String> s_rewardedVideoPlacementIds = new HashSet<>();
  private static boolean s_hasInitializedSDK = false;
  /**
   * One flag per ad type, not per placement: whichever of onUnityAdsReady or the load timer sees
   * it first clears it, so only one of them reports the result.
   */
  private static boolean s_waitingForInterstitial = false;
  private static boolean s_waitingForRewardedVideo = false;
  /**
   * Each java.util.Timer runs its tasks on its own background thread, so timeout results are
   * reported off the UI thread.
   */
  private static Timer   s_interstitialTimer = new Timer();
  private static Timer   s_rewardedVideoTimer = new Timer();
  private static UnityAdsAdapterListener s_adListener = new UnityAdsAdapterListener();
  private static String  s_userId = "";


  /**
   * Consent is written as Unity Ads metadata, applied on commit, and is not kept locally.
   */
  public static void setUserConsentGDPR(boolean inGDPR){
    MetaData gdprMetaData = new MetaData(Velsavio.getActivity());
    gdprMetaData.set(GDPR_CONSENT, inGDPR);
    gdprMetaData.commit();
  }

  public static void setLoggingDebug(boolean enableLog){
    // Not supported by this adapter
    return;
  }

  /**
   * The id is sent at once as the player server id, whether or not the SDK has been initialized
   * yet.
   */
  public static void setUserId(String userId){
	s_userId = userId;
    // Pass the user id to Unity Ads as the player's server id
    PlayerMetaData userIdMetaData = new PlayerMetaData(Velsavio.getActivity());
    userIdMetaData.setServerId(s_userId);
    userIdMetaData.commit();
  }

  /**
   * The flag is set as soon as the init is queued, so later calls return true without queuing a
   * second init, even before the first one has run.
   */
  public static synchronized boolean initializeSDK(final String appKey) {
	// Check if SDK has already been initialized
	if(s_hasInitializedSDK){
		// Skip if so
		Log.d(LOG_TAG, SDK_INIT_WARNING);
		return true;
	}
	// Initialize the SDK and add our Listener
	Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable(){
		public void run(){
			UnityAds.initialize(Velsavio.getActivity(), appKey, s_adListener);
		}});
	// Save the init flag so that we don't run this multiple times
	s_hasInitializedSDK = true;
	
	return true;
  }

  /**
   * Always returns true; the real result arrives through onInterstitialDidLoad or
   * onInterstitialDidFailToLoadWithError. Adding a known id again leaves the set unchanged.
   */
  public static boolean loadInterstitial(final String placementId) {
	s_interstitialPlacementIds.add(placementId);
	// Check if Ad is already cached, otherwise started a Timer to check in 10s
	if(UnityAds.isReady(placementId)) 
	  onInterstitialDidLoad();
	else{
      s_waitingForInterstitial = true;
      // Example: loading A at 0 s with nothing cached sets the flag; if onUnityAdsReady(A) arrives
      // at 3 s, it clears the flag and reports the load, and the task firing at 10 s finds the
      // flag false and does nothing.
      s_interstitialTimer.schedule(new TimerTask(){
        public void run(){
		  // Checks at 10sec if the Ad was successfully cached
		  if(s_waitingForInterstitial){
			// Clearing the flag before checking means a ready event that arrives later for this
			// placement is ignored.
			s_waitingForInterstitial = false;
			if(UnityAds.isReady(placementId)) 
				onInterstitialDidLoad();
			else
				onInterstitialDidFailToLoadWithError(INTERSTITIAL_AD_LOAD_FAIL_ERROR);
		  }
        }
      }, LOAD_TIMEOUT);
    }
	
	return true;
  }

  /**
   * Same scheme as loadInterstitial, with its own flag, timer and set, so an interstitial load and
   * a rewarded load can be pending together.
   */
  public static boolean loadRewardedVideo(final String placementId) {
    s_rewardedVideoPlacementIds.add(placementId);
	
	// Check if Ad is already cached, otherwise started a Timer to check in 10s
    if(UnityAds.isReady(placementId)) 
      onRewardedVideoDidLoad();
    else{
      s_waitingForRewardedVideo = true;
      s_rewardedVideoTimer.schedule(new TimerTask(){
        public void run(){
          // Checks at 10sec if the Ad was successfully cached
          if(s_waitingForRewardedVideo){
            s_waitingForRewardedVideo = false;
            if(UnityAds.isReady(placementId))
				onRewardedVideoDidLoad();
            else
				onRewardedVideoDidFailToLoadWithError(REWARDED_VIDEO_AD_LOAD_FAIL_ERROR);
          }
        }
      }, LOAD_TIMEOUT);
    }
	
	return true;
  }

  /**
   * The return value only tells whether the show was queued on the UI thread; display or failure
   * arrives later through onUnityAdsStart and onUnityAdsFinish.
   */
  public static boolean showInterstitial(final String placementId) {
	// Check if SDK is Initialized & Ad is Ready
    if(UnityAds.isInitialized() && UnityAds.isReady(placementId)){
	  // Create some runnable code to run in the AndroidUI thread
      Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable(){
		public void run(){
		  UnityAds.show(Velsavio.getActivity(), placementId);
        }});
	  // Advise that the code has started
      return true;
    }
	else{
      Log.d(LOG_TAG, INTERSTITIAL_NOT_AVAILABLE_ERROR);
      return false;
    }
  }

  public static boolean showRewardedVideo(final String placementId, String userId) {
	// Check if SDK is Initialized & Ad is Ready
    if(UnityAds.isInitialized() && UnityAds.isReady(placementId)){
	  // Create some runnable code to run in the AndroidUI thread    
	  Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable(){
		public void run(){
		  UnityAds.show(Velsavio.getActivity(), placementId);
		  }});
	  // Advise that the code has started
      return true;
    }
    else{
      Log.d(LOG_TAG, REWARDED_VIDEO_NOT_AVAILABLE_ERROR);
      return false;
    }
  }

  private static class UnityAdsAdapterListener implements IUnityAdsListener
  {
    @Override
    public void onUnityAdsReady(final String placementId)
    {
      // A ready event for a placement that no load is waiting on is dropped.
      if(s_interstitialPlacementIds.contains(placementId)){
        if(s_waitingForInterstitial){
          s_waitingForInterstitial = false;
          onInterstitialDidLoad();
        }
      }
	  else if(s_rewardedVideoPlacementIds.contains(placementId)){
        if(s_waitingForRewardedVideo) {
          s_waitingForRewardedVideo = false;
          onRewardedVideoDidLoad();
        }
      }
    }

    @Override
    public void onUnityAdsStart(final String placementId)
    {
      if(s_interstitialPlacementIds.contains(placementId))
        onInterstitialDidOpen();
	  else if(s_rewardedVideoPlacementIds.contains(placementId))
        onRewardedVideoDidOpen();
    }

    @Override
    public void onUnityAdsFinish(final String placementId, UnityAds.FinishState finishState)
    {
      // ERROR reports only a show failure with no close, SKIPPED only a close with no reward, and
      // COMPLETED a reward followed by a close; other states fire nothing.
      switch (finishState) {
		case ERROR:
          if(s_interstitialPlacementIds.contains(placementId))
            onInterstitialDidFailToShowWithError(UnityAdsAdapter.INTERSTITIAL_SHOW_FAIL_ERROR);
          else if(s_rewardedVideoPlacementIds.contains(placementId))
            onRewardedVideoDidFailToShowWithError(UnityAdsAdapter.REWARDED_VIDEO_SHOW_FAIL_ERROR);
		  break;
		case SKIPPED:
		  onAdDismissed(placementId);
		  break;
		case COMPLETED:
		  // The reward carries no item id and a zero count, and it is never sent for a placement
		  // that is also in the interstitial set.
		  if(!s_interstitialPlacementIds.contains(placementId) && s_rewardedVideoPlacementIds.contains(placementId))
		    onRewardedVideoDidReward("", 0);
		  onAdDismissed(placementId);
		  break;
		default:
		  break;
		}
    }

    @Override
    public void onUnityAdsError(UnityAds.UnityAdsError e, final String message)
    {
	  // This is only logged, so a pending load is resolved by its timer, not here.
	  Log.e(LOG_TAG, "UNITY_ADS ERROR: " + message);
    }

    /**
     * Ids found in neither set produce no callback.
     */
    private void onAdDismissed(final String placementId)
    {
      if(s_interstitialPlacementIds.contains(placementId))
        onInterstitialDidClose();
	  else if(s_rewardedVideoPlacementIds.contains(placementId))
        onRewardedVideoDidClose();
    }
  }

  // AD Methods
  // Interstitial
  private static native void onInterstitialDidLoad();
  private static native void onInterstitialDidFailToLoadWithError(String error);
  private static native void onInterstitialDidOpen();
  private static native void onInterstitialDidFailToShowWithError(String error);
  private static native void onInterstitialDidClose();
  private static native void onInterstitialDidClick();
  // Rewarded Video
  private static native void onRewardedVideoDidLoad();
  private static native void onRewardedVideoDidFailToLoadWithError(String error);
  private static native void onRewardedVideoDidOpen();
  private static native void onRewardedVideoDidFailToShowWithError(String error);
  private static native void onRewardedVideoDidClose();
  private static native void onRewardedVideoDidReward(String customId, int value);
  private static native void onRewardedVideoDidClick();

}
