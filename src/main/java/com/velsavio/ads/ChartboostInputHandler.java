/*
 * Lets Chartboost consume the back key: when Chartboost.onBackPressed handles a press, both the
 * key-down and its key-up are reported as handled.
 */
package com.velsavio.ads;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.chartboost.sdk.Chartboost;
import com.velsavio.framework.InputHandler;

class ChartboostInputHandler implements InputHandler {

	/**
	 * Set by a consumed key-down and cleared by the next back key-up, which is then swallowed.
	 */
	private boolean ignoreNextBackKey = false;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && Chartboost.onBackPressed()) {
			ignoreNextBackKey = true;
			return true;
		}
		return false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && ignoreNextBackKey) {
			ignoreNextBackKey = false;
			return true;
		}
		return false;
	}

	@Override
	public boolean onGenericMotionEvent(MotionEvent motionEvent) {
		return false;
	}
}
