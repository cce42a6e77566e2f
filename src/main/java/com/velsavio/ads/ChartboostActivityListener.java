/*
 * Forwards activity lifecycle callbacks to the Chartboost SDK with the current activity, passing
 * on at most one start per stop and one resume per pause.
 */
package com.velsavio.ads;

import com.chartboost.sdk.Chartboost;
import com.velsavio.framework.AbstractActivityListener;
import com.velsavio.framework.Velsavio;

class ChartboostActivityListener extends AbstractActivityListener {

	/**
	 * Cleared by onStop and onPause, these flags turn repeated start or resume calls into no-ops
	 * until the matching stop or pause.
	 */
	private boolean ignoreNextStart = false;
	private boolean ignoreNextResume = false;

	@Override
	public void onStart() {
		// Filter out double starts
		if (!ignoreNextStart) {
			ignoreNextStart = true;
			Chartboost.onStart(Velsavio.getActivity());
		}
	}

	@Override
	public void onStop() {
		ignoreNextStart = false;
		Chartboost.onStop(Velsavio.getActivity());
	}

	@Override
	public void onResume() {
		// Filter out double resumes
		if (!ignoreNextResume) {
			ignoreNextResume = true;
			Chartboost.onResume(Velsavio.getActivity());
		}
	}

	@Override
	public void onPause() {
		ignoreNextResume = false;
		Chartboost.onPause(Velsavio.getActivity());
	}

	@Override
	public void onDestroy() {
		Chartboost.onDestroy(Velsavio.getActivity());
	}
}
