/*
 * Renderer that passes the GL surface lifecycle to native code. onSurfaceCreated runs nativeInit,
 * onSurfaceChanged passes the possibly swapped size, and onDrawFrame starts the native run on the
 * first frame, drains queued Runnables and calls nativeRender. Other threads hand work to the
 * drawing thread through queueEvent, and that list is the only state here guarded by a lock.
 * setScreenWidthAndHeight should be called before the surface is created, or nativeInit receives 0
 * for both sizes. Frame pacing rests on the static sAnimationInterval, which causes sleeping only
 * when it is longer than one 60 FPS frame.
 */
package com.velsavio.nativeJNI;

import android.util.Log;

import com.velsavio.input.MCInput;
import com.velsavio.platform.MCApplication;
import com.velsavio.platform.MCViewManager;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class ClearRenderer implements GLSurfaceViewProfile.Renderer
{
	// ===========================================================
	// Constants
	// ===========================================================
	private static final long NANOSECONDSPERSECOND = 1000000000L;
	private static final long NANOSECONDSPERMILLISECOND = 1000000;
	
	/**
	 * Time of the last throttled frame. It is set in onSurfaceCreated and refreshed only on the
	 * throttled path of onDrawFrame.
	 */
	private long mLastTickInNanoSeconds;
	
	// Animation interval has default set to 60 FPS
	private static long sAnimationInterval = (long) (1.0 / 60 * NANOSECONDSPERSECOND);
	
	private int mScreenWidth,mScreenHeight;
	
	/**
	 * Guards handleOnPause so that nativeOnPause is not called before nativeInit has run.
	 */
	private boolean mNativeInitCompleted = false;
	
	/**
	 * Filled by queueEvent from any thread and drained by onDrawFrame. Every access locks on the
	 * list itself.
	 */
	private List<Runnable> mQueuedEvents = new ArrayList<Runnable>();

	
	// ===========================================================
	// Getter render status
	// ===========================================================
	public boolean hasStarted = false;

	// ===========================================================
	// Getter & Setter
	// ===========================================================

	public static void setAnimationInterval(double pAnimationInterval)
	{
		// Converts seconds per frame to nanoseconds, truncating: 1.0/30 gives 33333333.
		sAnimationInterval = (long) (pAnimationInterval * NANOSECONDSPERSECOND);
	}

	public void setScreenWidthAndHeight(int mScreenWidth, int mScreenHeight)
	{
		this.mScreenWidth = mScreenWidth;
		this.mScreenHeight = mScreenHeight;
	}

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================
	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		nativeInit(this.mScreenWidth, this.mScreenHeight, cocojava.mINGAME_LANDSCAPE ? 0 : 1);
		
		
		
		mLastTickInNanoSeconds = System.nanoTime();

		mNativeInitCompleted = true;
	}

	public void onSurfaceChanged(GL10 gl, int w, int h)
	{
		// When the game is locked in landscape but the surface reports portrait, swap the width and height
		Log.i("Dim", String.format("width: %d, height: %d", w, h));
		
		// A square size returns before anything reaches native code, so nativeOnSurfaceChanged is
		// not called for it.
		if (w == h)
		{
			return;
		}

		int orientation;
		
		// Example: with landscape locked, 1080x1920 becomes 1920x1080. A surface that is already
		// wider than tall is left as it is.
		if (cocojava.mINGAME_LANDSCAPE && h > w) // PORTRAIT INCOMING
		{
			// Inverting coordinates as we are game locked in landscape mode
			
			int temp = h;
			
			h = w;
			w = temp;
		}
		
		// Matches the value given to nativeInit: 0 when landscape is locked, otherwise 1.
		orientation = cocojava.mINGAME_LANDSCAPE ? 0 : 1;
		
		Log.i("After Hack Dim", String.format("width: %d, height: %d", w, h));
		
		//Retina devices @2x
		
		if (cocojava.mHAS_RETINA && MCViewManager.displayWidth > 799 || cocojava.mONLY_RETINA)
		{
			// The condition groups as (mHAS_RETINA and displayWidth over 799) or mONLY_RETINA. A
			// width of 800 or more qualifies only together with mHAS_RETINA, while mONLY_RETINA
			// alone always sets it.
			CocoJNI.MsetIsRetina(1);
		}

		nativeOnSurfaceChanged(w, h, orientation);
		
	}

	public void onDrawFrame(GL10 gl)
	{

		if(MCApplication.hasFatalErrorOccurred()) {
			return;
		}

		
		// On the first frame only, this stamps CocoJNI.t1, starts the native run and switches the
		// view to GL, all on the drawing thread.
		if (!hasStarted)
		{
			
			CocoJNI.t1 = System.nanoTime();

			CocoJNI.Mrun();
			MCViewManager.setContentToGl();
			hasStarted = true;
			
			
		}
		List<Runnable> queuedEvents = mQueuedEvents;
		synchronized (queuedEvents)
		{
			// Copies and clears the list under the lock, then runs the copy outside it. queueEvent
			// callers therefore never wait on event code, and events queued while these run wait
			// for the next frame.
			queuedEvents = new ArrayList<Runnable>(mQueuedEvents);
			mQueuedEvents.clear();
		}
		for (Runnable event : queuedEvents)
		{
			event.run();
		}

		// The default interval of 16666666 ns passes this test, so at 60 FPS or faster every frame
		// renders without sleeping.
		if (sAnimationInterval <= 1.0 / 60 * NANOSECONDSPERSECOND)
		{
			nativeRender();
		}
		else
		{
			long now = System.nanoTime();
			long interval = now - mLastTickInNanoSeconds;
			if (interval < sAnimationInterval)
			{
				try
				{
					// Sleeps off the rest of the interval in whole milliseconds. With a 33333333
					// ns interval and 10000000 ns elapsed, it sleeps 23 ms. An interrupt ends the
					// wait early and the frame still renders.
					Thread.sleep((sAnimationInterval - interval) / NANOSECONDSPERMILLISECOND);
				}
				catch (Exception e)
				{
				}
			}
			// Taken after the sleep, so the next frame is measured from just before this render.
			mLastTickInNanoSeconds = System.nanoTime();

			nativeRender();
		}
	}
	// ===========================================================
	// Methods
	// ===========================================================
	public void queueEvent(Runnable r)
	{
		synchronized (mQueuedEvents)
		{
			mQueuedEvents.add(r);
		}
	}

	public void handleOnPause()
	{
		if (!mNativeInitCompleted)
			return;

		nativeOnPause();
	}

	public void handleOnResume()
	{
		// Unlike handleOnPause, this does not wait for native init to complete.
		nativeOnResume();
	}

	public void handleActionDown(final int id, final float x, final float y)
	{
		// The touch handlers pass values straight to native input on whatever thread calls them.
		MCInput.nativeTouchesBegin(id, x, y);
	}

	public void handleActionUp(final int id, final float x, final float y)
	{
		MCInput.nativeTouchesEnd(id, x, y);
	}

	public void handleActionCancel(final int[] ids, final float[] xs, final float[] ys)
	{
		MCInput.nativeTouchesCancel(ids, xs, ys);
	}

	public void handleActionMove(final int[] ids, final float[] xs, final float[] ys)
	{
		MCInput.nativeTouchesMove(ids, xs, ys);
	}

	private static native void nativeInit(final int w, final int h, final int landscape);

	private static native void nativeOnResume();

	private static native void nativeOnPause();

	private static native void nativeRender();

	private static native void nativeOnSurfaceChanged(final int w, final int h, final int landscape);

}
