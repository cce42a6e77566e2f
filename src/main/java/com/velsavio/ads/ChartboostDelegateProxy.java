/*
 * Fans each Chartboost SDK callback out to every registered Java delegate and then to the native
 * bridge NativeChartboostDelegate. Notification callbacks go to all delegates in registration
 * order before native code, with error objects reduced to their toString text. For
 * should-callbacks the delegates are asked in turn, and the first answer that differs from the
 * base class default is returned at once, skipping later delegates and native code. If all agree,
 * native code decides and, on true, also receives the matching will-callback.
 * ChartboostWrapper.setDelegate adds delegates here, and ChartboostWrapper.init installs this
 * proxy as the SDK delegate.
 */
package com.velsavio.ads;

import android.app.Activity;

import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError.CBClickError;
import com.chartboost.sdk.Model.CBError.CBImpressionError;

import java.util.LinkedHashSet;
import java.util.Set;

class ChartboostDelegateProxy extends ChartboostDelegate {

	/**
	 * Registration order is kept for iteration, and adding an equal delegate twice has no effect,
	 * so each is called once per event.
	 */
	private final Set<ChartboostDelegate> delegates = new LinkedHashSet<ChartboostDelegate>();

	public void addDelegate(ChartboostDelegate delegate) {
		delegates.add(delegate);
	}

	public void removeDelegate(ChartboostDelegate delegate) {
		delegates.remove(delegate);
	}

	/**
	 * Example: with a default of true, a first delegate answering false makes this return false at
	 * once, so the second delegate and native code are never asked and no willRequestInterstitial
	 * is sent.
	 */
	@Override
	public boolean shouldRequestInterstitial(String location) {
		boolean defaultResult = super.shouldRequestInterstitial(location);

		for (ChartboostDelegate delegate : delegates) {
			boolean result = delegate.shouldRequestInterstitial(location);
			// If result and default differ we must abort this process
			if (result != defaultResult) {
				return result;
			}
		}

		// Reached only when every delegate matched the default, which is then discarded: native
		// code alone gives the answer.
		defaultResult = NativeChartboostDelegate.shouldRequestInterstitial(location);

		// Native code is told of the request only when the answer sent back to the SDK is true.
		if (defaultResult) {
			NativeChartboostDelegate.willRequestInterstitial(location);
		}

		return defaultResult;
	}

	/**
	 * Same veto rule as shouldRequestInterstitial, with willDisplayInterstitial sent to native
	 * code only on a true answer.
	 */
	@Override
	public boolean shouldDisplayInterstitial(String location) {
		boolean defaultResult = super.shouldDisplayInterstitial(location);

		for (ChartboostDelegate delegate : delegates) {
			boolean result = delegate.shouldDisplayInterstitial(location);
			// If result and default differ we must abort this process
			if (result != defaultResult) {
				return result;
			}
		}

		defaultResult = NativeChartboostDelegate.shouldDisplayInterstitial(location);

		if (defaultResult) {
			NativeChartboostDelegate.willDisplayInterstitial(location);
		}

		return defaultResult;
	}

	/**
	 * Each delegate hears of the cache before native code does.
	 */
	@Override
	public void didCacheInterstitial(String location) {
		for (ChartboostDelegate delegate : delegates) {
			delegate.didCacheInterstitial(location);
		}

		NativeChartboostDelegate.didCacheInterstitial(location);
	}

	/**
	 * The error reaches delegates as the SDK object but native code only as its toString text; a
	 * null error throws NullPointerException there, after the delegates have run.
	 */
	@Override
	public void didFailToLoadInterstitial(String location, CBImpressionError error) {
		for (ChartboostDelegate delegate : delegates) {
			delegate.didFailToLoadInterstitial(location, error);
		}

		NativeChartboostDelegate.didFailToLoadInterstitial(location, error.toString());
	}

	@Override
	public void didDismissInterstitial(String location) {
		for (ChartboostDelegate delegate : delegates) {
			delegate.didDismissInterstitial(location);
		}

		NativeChartboostDelegate.didDismissInterstitial(location);
	}

	@Override
	public void didCloseInterstitial(String location) {
		for (ChartboostDelegate delegate : delegates) {
			delegate.didCloseInterstitial(location);
		}

		NativeChartboostDelegate.didCloseInterstitial(location);
	}

	@Override
	public void didClickInterstitial(String location) {
		for (ChartboostDelegate delegate : delegates) {
			delegate.didClickInterstitial(location);
		}

		NativeChartboostDelegate.didClickInterstitial(location);
	}

	@Override
	public void didDisplayInterstitial(String location) {
		for (ChartboostDelegate delegate : delegates) {
			delegate.didDisplayInterstitial(location);
		}

		NativeChartboostDelegate.didDisplayInterstitial(location);
	}

	/**
	 * Same veto rule for More Apps requests; willRequestMoreApps follows only a true native
	 * answer.
	 */
	@Override
	public boolean shouldRequestMoreApps(String location) {
		boolean defaultResult = super.shouldRequestMoreApps(location);

		for (ChartboostDelegate delegate : delegates) {
			boolean result = delegate.shouldRequestMoreApps(location);
			// If result and default differ we must abort this process
			if (result != defaultResult) {
				return result;
			}
		}

		defaultResult = NativeChartboostDelegate.shouldRequestMoreApps(location);

		if (defaultResult) {
			NativeChartboostDelegate.willRequestMoreApps(location);
		}

		return defaultResult;
	}

	@Override
	public void didCacheMoreApps(String location) {
		for (ChartboostDelegate delegate : delegates) {
			delegate.didCacheMoreApps(location);
		}

		NativeChartboostDelegate.didCacheMoreApps(location);
	}

	/**
	 * Same veto rule again, ending in willDisplayMoreApps when native code answers true.
	 */
	@Override
	public boolean shouldDisplayMoreApps(String location) {
		boolean defaultResult = super.shouldDisplayMoreApps(location);

		for (ChartboostDelegate delegate : delegates) {
			boolean result = delegate.shouldDisplayMoreApps(location);
			// If result and default differ we must abort this process
			if (result != defaultResult) {
				return result;
			}
		}

		defaultResult = NativeChartboostDelegate.shouldDisplayMoreApps(location);

		if (defaultResult) {
			NativeChartboostDelegate.willDisplayMoreApps(location);
		}

		return defaultResult;
	}

	@Override
	public void didFailToLoadMoreApps(String location, CBImpressionError error) {
		for (ChartboostDelegate delegate : delegates) {
			delegate.didFailToLoadMoreApps(location, error);
		}

		NativeChartboostDelegate.didFailToLoadMoreApps(location, error.toString());
	}

	@Override
	public void didDismissMoreApps(String location) {
		for (ChartboostDelegate delegate : delegates) {
			delegate.didDismissMoreApps(location);
		}

		NativeChartboostDelegate.didDismissMoreApps(location);
	}

	/**
	 * Close and dismiss are forwarded as separate events, each to all delegates and then to native
	 * code.
	 */
	@Override
	public void didCloseMoreApps(String location) {
		for (ChartboostDelegate delegate : delegates) {
			delegate.didCloseMoreApps(location);
		}

		NativeChartboostDelegate.didCloseMoreApps(location);
	}

	@Override
	public void didClickMoreApps(String location) {
		for (ChartboostDelegate delegate : delegates) {
			delegate.didClickMoreApps(location);
		}

		NativeChartboostDelegate.didClickMoreApps(location);
	}

	@Override
	public void didDisplayMoreApps(String location) {
		for (ChartboostDelegate delegate : delegates) {
			delegate.didDisplayMoreApps(location);
		}

		NativeChartboostDelegate.didDisplayMoreApps(location);
	}

	/**
	 * The uri is whatever the SDK reports for the failed click, and the error is again passed to
	 * native code as text.
	 */
	@Override
	public void didFailToRecordClick(String uri, CBClickError error) {
		for (ChartboostDelegate delegate : delegates) {
			delegate.didFailToRecordClick(uri, error);
		}

		NativeChartboostDelegate.didFailToRecordClick(uri, error.toString());
	}

	/**
	 * This overload reaches delegates only; native code is notified solely through the Activity
	 * overload below.
	 */
	@Override
    public void didPauseClickForConfirmation(){
        for (ChartboostDelegate delegate : delegates) {
			delegate.didPauseClickForConfirmation();
		}
    }

    /**
     * Hands the Activity itself to native code, the only callback here that passes something other
     * than strings and an int.
     */
    @Override
    public void didPauseClickForConfirmation(Activity activity)
    {
        for (ChartboostDelegate delegate : delegates) {
			delegate.didPauseClickForConfirmation(activity);
		}

        NativeChartboostDelegate.didPauseClickForConfirmation(activity);
    }

	/**
	 * Rewarded video uses the same veto rule, with willDisplayRewardedVideo sent on a true native
	 * answer.
	 */
	@Override
	public boolean shouldDisplayRewardedVideo(String location) {
		boolean defaultResult = super.shouldDisplayRewardedVideo(location);

		for (ChartboostDelegate delegate : delegates) {
			boolean result = delegate.shouldDisplayRewardedVideo(location);
			// If result and default differ we must abort this process
			if (result != defaultResult) {
				return result;
			}
		}

		defaultResult = NativeChartboostDelegate.shouldDisplayRewardedVideo(location);

		if (defaultResult) {
			NativeChartboostDelegate.willDisplayRewardedVideo(location);
		}

		return defaultResult;
	}

	/**
	 * Cache notices for rewarded video follow the same delegates-then-native order.
	 */
	@Override
	public void didCacheRewardedVideo(String location) {
		for (ChartboostDelegate delegate : delegates) {
			delegate.didCacheRewardedVideo(location);
		}

		NativeChartboostDelegate.didCacheRewardedVideo(location);
	}

	@Override
	public void didFailToLoadRewardedVideo(String location, CBImpressionError error) {
		for (ChartboostDelegate delegate : delegates) {
			delegate.didFailToLoadRewardedVideo(location, error);
		}

		NativeChartboostDelegate.didFailToLoadRewardedVideo(location, error.toString());
	}

	@Override
	public void didDismissRewardedVideo(String location) {
		for (ChartboostDelegate delegate : delegates) {
			delegate.didDismissRewardedVideo(location);
		}

		NativeChartboostDelegate.didDismissRewardedVideo(location);
	}

	@Override
	public void didCloseRewardedVideo(String location) {
		for (ChartboostDelegate delegate : delegates) {
			delegate.didCloseRewardedVideo(location);
		}

		NativeChartboostDelegate.didCloseRewardedVideo(location);
	}

	@Override
	public void didClickRewardedVideo(String location) {
		for (ChartboostDelegate delegate : delegates) {
			delegate.didClickRewardedVideo(location);
		}

		NativeChartboostDelegate.didClickRewardedVideo(location);
	}

	/**
	 * The reward amount goes unchanged to each delegate and then to native code.
	 */
	@Override
	public void didCompleteRewardedVideo(String location, int reward) {
		for (ChartboostDelegate delegate : delegates) {
			delegate.didCompleteRewardedVideo(location, reward);
		}

		NativeChartboostDelegate.didCompleteRewardedVideo(location, reward);
	}

	@Override
	public void didDisplayRewardedVideo(String location) {
		for (ChartboostDelegate delegate : delegates) {
			delegate.didDisplayRewardedVideo(location);
		}

		NativeChartboostDelegate.didDisplayRewardedVideo(location);
	}

	/**
	 * The extra inner braces form a plain block and change nothing; the order is still delegates,
	 * then native.
	 */
	@Override
	public void willDisplayVideo(String location) {
		{
		for (ChartboostDelegate delegate : delegates) {
			delegate.willDisplayVideo(location);
		}

		NativeChartboostDelegate.willDisplayVideo(location);
		}
	}

	@Override
	public void didCacheInPlay(String location) {
		{
		for (ChartboostDelegate delegate : delegates) {
			delegate.didCacheInPlay(location);
		}

		NativeChartboostDelegate.didCacheInPlay(location);
		}
	}

	/**
	 * In-play load failures, like the others, give native code only the error's text.
	 */
	@Override
	public void didFailToLoadInPlay(String location, CBImpressionError error) {
		{
		for (ChartboostDelegate delegate : delegates) {
			delegate.didFailToLoadInPlay(location, error);
		}

		NativeChartboostDelegate.didFailToLoadInPlay(location, error.toString());
		}
	}
}
