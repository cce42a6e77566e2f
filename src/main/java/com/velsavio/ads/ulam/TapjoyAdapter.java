package com.velsavio.ads.ulam;

import android.app.Activity;
import android.util.Log;

import com.velsavio.framework.AbstractActivityListener;
import com.velsavio.framework.Velsavio;
import com.velsavio.framework.ThreadingContext;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.Tapjoy;

import java.util.Hashtable;

public class TapjoyAdapter extends AbstractActivityListener{
	// static vars - Tapjoy initialization variables - will run only once
	private static boolean 	s_initialized = false;
	private static boolean 	s_hasRunInitOnce = false;
	private static boolean  s_isLoggingEnabled = false;
	private static boolean 	s_userGPDRConsent = false;
	// static vars - UserID variables
	private static boolean 	s_setUserIdAfterInitialization = false;
	private static String 	s_userId;
	// static vars - Interstitial initialization variables
	private static boolean 	s_loadInterstitialAfterInitialization = false;
	private static String 	s_interstitialPlacementId;
	private static TapjoyAdapter 	s_interstitialAdapter;
	// static vars - RewardedVideo initialization variables
	private static boolean 	s_loadRewardedVideoAfterInitialization = false;
	private static String 	s_rewardedVideoPlacementId;
	private static TapjoyAdapter 	s_rewardedVideoAdapter;
	
	
	private String 	nativeIdentifier;
	
	final String TAPJOY_ADAPTER_TAG = 
			"Tapjoy Adapter";
	final String ERROR_INTERSTITIAL_IS_NULL = 
			"Tried to show a Tapjoy Interstitial but there is none loaded. Load one first.";
	final String ERROR_REWARDED_VIDEO_IS_NULL = 
			"Tried to show a Tapjoy Rewarded Video but there is none loaded. Load one first.";
	final String ERROR_INTERSTITIAL_IS_NOT_READY = 
			"Tried to show a Tapjoy Interstitial but it's not ready yet.";
	final String ERROR_REWARDED_VIDEO_IS_NOT_READY = 
			"Tried to show a Tapjoy Rewarded Video but it's not ready yet.";
	
	//Variables to be used to store the Ad Placements
	TJPlacement interstitialAd = null;
	TJPlacement rewardedVideoAd = null;
	
	TapjoyPlacementListener adListener = new TapjoyPlacementListener();
		
	public TapjoyAdapter(String native_identifier){
		nativeIdentifier = native_identifier;
	}
	
	public synchronized boolean initializeSDK(String sdkKey){		
		// Create variables needed for enviroment and ad placements 
		Hashtable<String, String> flags = new Hashtable<>();
		final Activity context = Velsavio.getActivity();
		// Connect to Tapjoy
		if(!s_hasRunInitOnce){
			s_hasRunInitOnce = true;
			Tapjoy.connect(context, sdkKey, flags, new TJConnectListener() {   			
			    @Override
			    public void onConnectSuccess() {
			    	if(s_initialized)
			    		return;
			    	
			        Tapjoy.setActivity(context);
			        s_initialized = true;
			        
			        if(s_setUserIdAfterInitialization){
			        	Tapjoy.setUserID(s_userId);
			        	s_setUserIdAfterInitialization = false;
			        }
			        
			        if(s_loadInterstitialAfterInitialization){
			        	s_interstitialAdapter.loadInterstitial(s_interstitialPlacementId);
			        	s_loadInterstitialAfterInitialization = false;
			        	s_interstitialPlacementId = "";
			        }
			        
			        if(s_loadRewardedVideoAfterInitialization){
			        	s_rewardedVideoAdapter.loadRewardedVideo(s_rewardedVideoPlacementId);
			        	s_loadRewardedVideoAfterInitialization = false;
			        	s_rewardedVideoPlacementId = "";
			        }
			    }    
			    @Override
			    public void onConnectFailure() {
			    	s_initialized = false;
			    	// Let the next initializeSDK connect again
			    	s_hasRunInitOnce = false;
			    }
			});
			
			// Continue once initialized. See the above callbacks for success and failure.
		}
		return true;
	}
	
	public static void setUserId(String userId){
		if(!Tapjoy.isConnected()){
			s_userId = userId;
			s_setUserIdAfterInitialization = true;
		}
		else
			Tapjoy.setUserID(userId);
	}
	
	public static void setUserConsentGDPR(boolean inGDPR){
		s_userGPDRConsent = inGDPR;
		Tapjoy.setUserConsent(inGDPR ? "1" : "0");
	}
	
	public static void setLoggingDebug(boolean enableLog){
		s_isLoggingEnabled = enableLog;
		Tapjoy.setDebugEnabled(enableLog);
	}
	
	public boolean loadInterstitial(final String placementId){
		// If Tapjoy hasn't yet been initialized, set that the next action to perform is to load an interstitial to right after initialization is complete
		if(!Tapjoy.isConnected()){
			s_loadInterstitialAfterInitialization = true;
			s_interstitialPlacementId = placementId;
			s_interstitialAdapter = this;
			return true;
		}
		// Create a runnable to load the interstitial
		Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable(){
			public void run(){
				// The placement is kept until it is dismissed or fails to load.
				// This builds the new placement in case it was null before & 
				// sets the listener. Otherwise it reuses the existing one
				if(interstitialAd == null)
					interstitialAd = Tapjoy.getPlacement(placementId, adListener);
				
				interstitialAd.requestContent();
			}});
		// The request is running, will call the appropriate callback when it has been loaded.
		return true;
	}

	public boolean loadRewardedVideo(final String placementId){
		// If Tapjoy hasn't yet been initialized, set that the next action to perform is to load a rewarded video to right after initialization is complete
		if(!Tapjoy.isConnected()){
			s_loadRewardedVideoAfterInitialization = true;
			s_rewardedVideoPlacementId = placementId;
			s_rewardedVideoAdapter = this;
			return true;
		}
				
		// Create a runnable to load the rewarded video
		Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable(){
			public void run(){
				// The placement is kept until it is dismissed or fails to load.
				// This builds the new placement in case it was null before & 
				// sets the listener. Otherwise it reuses the existing one
				if(rewardedVideoAd == null)
					rewardedVideoAd = Tapjoy.getPlacement(placementId, adListener);
				
				rewardedVideoAd.requestContent();
			}});
		// The request is running, will call the appropriate callback when it has been loaded.
		return true;
	}
	
	public boolean showInterstitial(){
		if(interstitialAd == null){
			Log.e(TAPJOY_ADAPTER_TAG, ERROR_INTERSTITIAL_IS_NULL);
			return false;
		}
		else if(interstitialAd.isContentReady()){
			// All is well, so show the content
			Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable(){
				public void run(){
					interstitialAd.showContent();
				}});
			return true;
		}
		else{
			Log.e(TAPJOY_ADAPTER_TAG, ERROR_INTERSTITIAL_IS_NOT_READY);
			return false;
		}
	}
	
	public boolean showRewardedVideo(){
		if(rewardedVideoAd == null){
			Log.e(TAPJOY_ADAPTER_TAG, ERROR_REWARDED_VIDEO_IS_NULL);
			return false;
		}
		else if(rewardedVideoAd.isContentReady()){
			// All is well, so show the content
			Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable(){
				public void run(){
					rewardedVideoAd.showContent();
				}});
			return true;
		}
		else{
			Log.e(TAPJOY_ADAPTER_TAG, ERROR_REWARDED_VIDEO_IS_NOT_READY);
			return false;
		}
	}
	
	private class TapjoyPlacementListener implements TJPlacementListener{

		private final String ERROR_NO_INVENTORY_INTERSTITIAL = 
				"Tapjoy does not have Ad Inventory for this Interstitial";		
		private final String ERROR_NO_INVENTORY_REWARDED_VIDEO = 
				"Tapjoy does not have Ad Inventory for this Rewarded Video";
		
		@Override
		public void onContentDismiss(TJPlacement placement) {
			if(interstitialAd == placement){
				onInterstitialDidClose(nativeIdentifier);
				interstitialAd = null;
			}
			else if(rewardedVideoAd == placement){
				onRewardedVideoDidClose(nativeIdentifier);
				rewardedVideoAd = null;
			}
		}

		@Override
		public void onContentReady(TJPlacement placement) {
			if(interstitialAd == placement)
				onInterstitialDidLoad(nativeIdentifier);
			else if(rewardedVideoAd == placement)
				onRewardedVideoDidLoad(nativeIdentifier);
		}

		@Override
		public void onContentShow(TJPlacement placement) {
			if(interstitialAd == placement)
				onInterstitialDidOpen(nativeIdentifier);
			else if(rewardedVideoAd == placement)
				onRewardedVideoDidOpen(nativeIdentifier);
		}

		@Override
		public void onRequestFailure(TJPlacement placement, TJError error) {
			if(interstitialAd == placement){
				onInterstitialDidFailToLoadWithError(nativeIdentifier, error.message);
				interstitialAd = null;
			}
			else if(rewardedVideoAd == placement){
				onRewardedVideoDidFailToLoadWithError(nativeIdentifier, error.message);
				rewardedVideoAd = null;
			}
		}

		@Override
		public void onRequestSuccess(TJPlacement placement) {
			// Check if the placement has Ad Inventory
			if(!placement.isContentAvailable()){
				// No Ad Inventory. Treat this like a failure.
				if(interstitialAd == placement){
					onInterstitialDidFailToLoadWithError(nativeIdentifier, ERROR_NO_INVENTORY_INTERSTITIAL);
					interstitialAd = null;
				}
				else if(rewardedVideoAd == placement){
					onRewardedVideoDidFailToLoadWithError(nativeIdentifier, ERROR_NO_INVENTORY_REWARDED_VIDEO);
					rewardedVideoAd = null;
				}
			}					
			
		}

		@Override
		public void onRewardRequest(TJPlacement placement,
				TJActionRequest request, String itemID, int quantity) {
			if(rewardedVideoAd == placement)
				onRewardedVideoDidReward(nativeIdentifier, itemID, quantity);
		}

		@Override
		public void onPurchaseRequest(TJPlacement placement, TJActionRequest request,
				String productId) {
			// Purchase requests are not handled.
		}
	}
	
	private static native void onInterstitialDidLoad(String id);
	private static native void onInterstitialDidFailToLoadWithError(String id, String error);
	private static native void onInterstitialDidOpen(String id);
	private static native void onInterstitialDidFailToShowWithError(String id, String error);
	private static native void onInterstitialDidClose(String id);
	private static native void onInterstitialDidClick(String id);
	
	private static native void onRewardedVideoDidLoad(String id);
	private static native void onRewardedVideoDidFailToLoadWithError(String id, String error);
	private static native void onRewardedVideoDidOpen(String id);
	private static native void onRewardedVideoDidFailToShowWithError(String id, String error);
	private static native void onRewardedVideoDidClose(String id);
	private static native void onRewardedVideoDidReward(String id, String currency, int quantity);
	private static native void onRewardedVideoDidClick(String id);
}
