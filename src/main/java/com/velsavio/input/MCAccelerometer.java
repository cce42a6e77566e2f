/*
 * Feeds accelerometer readings to native code with axes remapped to the current display rotation.
 * All state is static and shared by one private instance, which init registers as an activity
 * listener. Listening runs only while setEnabled(true) is in effect and the activity is resumed
 * with window focus; a resume without focus is held until focus returns. init must run before
 * setEnabled, since registration uses the sensor manager it stores.
 */
package com.velsavio.input;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.velsavio.framework.AbstractActivityListener;
import com.velsavio.framework.VelsavioAndroidActivity;

public class MCAccelerometer extends AbstractActivityListener implements SensorEventListener {
	
	private static Sensor mAccelerometer;
	private static SensorManager mSensorManager;
	private static MCAccelerometer instance = new MCAccelerometer();
	private static int mRotation = Surface.ROTATION_0;
	private static Display display = null;
	
	private static boolean isEnabled = false;
	private static boolean isRegistered = false;
	
	private static boolean mHasWindowFocus = false;
	private static boolean mResumeOnFocus = false;

	private MCAccelerometer() {
		
	}
	
	public static void init(VelsavioAndroidActivity activity) {
		// Fallback rotation kept when the display rotation cannot be read.
		mRotation = Surface.ROTATION_90;
		
		mSensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        try {
        	display = wm.getDefaultDisplay();
        	mRotation = display.getRotation();
        } catch (NoSuchMethodError e) {
        	e.printStackTrace();
        }
        
        activity.addListener(instance);
	}
	
	public static void setEnabled(boolean enabled) {
		isEnabled = enabled;
		
		if (isEnabled) {
			// Enabling registers at once, without waiting for window focus.
			instance.register();
		} else {
			instance.unregister();
		}
	}
	
	private void register() {
		// The isRegistered guard keeps repeated resume or focus calls from registering the
		// listener twice.
		if (!isRegistered && isEnabled) {
			isRegistered = true;
	        mSensorManager.registerListener(this, mAccelerometer , SensorManager.SENSOR_DELAY_GAME);
	    }
	}

	private void unregister() {
		if (isRegistered) {
			isRegistered = false;
			mSensorManager.unregisterListener(this);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) 
	{
		
	}
	
	@Override
	public void onSensorChanged(SensorEvent event) 
	{
		if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) 
			return;
		
		try {
			// The rotation is read again on each reading, so turning the display takes effect on
			// the next sample.
			mRotation = display.getRotation();
        } catch (NoSuchMethodError e) {
        	e.printStackTrace();
        }
		
		// Example with raw values x=2, y=9.8, z=0.5: rotation 90 sends (9.8, 2, 0.5), rotation 270
		// sends (-9.8, -2, 0.5), and rotation 0 sends (-2, 9.8, 0.5). z is always passed through
		// unchanged.
		if (mRotation == Surface.ROTATION_0) 
		{
			// portrait normal
			// x = -x
			onSensorChanged(-event.values[0], event.values[1], event.values[2], event.timestamp);
		} 
		else if (mRotation == Surface.ROTATION_180) 
		{
			// portrait upsidedown
			// y = -y
			onSensorChanged(event.values[0], -event.values[1], event.values[2], event.timestamp);
		}
		else if (mRotation == Surface.ROTATION_90) 
		{
			// landscape normal
			// swap x and y
			onSensorChanged(event.values[1], event.values[0], event.values[2], event.timestamp);
		}
		else if (mRotation == Surface.ROTATION_270) {
			// landscape upsidedown
			// swap x and y, and reverse both
			onSensorChanged(-event.values[1], -event.values[0], event.values[2], event.timestamp);
		}
	}

    private static native void onSensorChanged(float x, float y, float z, long timestamp);
    
	@Override
	public void onPause() {
		// Pausing unregisters but leaves isEnabled set, so a later resume registers again.
		unregister();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		mHasWindowFocus = hasFocus;
		// Finishes a resume that arrived before the window had focus.
		if (mHasWindowFocus && mResumeOnFocus) {
			mResumeOnFocus = false;
			register();
		}
	}
	
	@Override
	public void onResume() {
		// Without focus, registration is postponed until onWindowFocusChanged reports focus.
		if (mHasWindowFocus) {
			mResumeOnFocus = false;
			register();
		} else {
			mResumeOnFocus = true;
		}
	}
}
