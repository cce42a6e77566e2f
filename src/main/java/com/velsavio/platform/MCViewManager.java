/*
 * Builds and owns one static screen for an Android activity: a black root layout sized to the full
 * display, a temporary loading view with an optional spinner, and an OpenGL ES 2 surface view that
 * is created only after the window first gains focus. init must run first; it records the
 * activity, measures the display and registers an activity listener. That listener's focus and
 * resume callbacks drive the delayed creation, pausing and resuming of the GL view. Work sent to
 * the GL thread before the view exists is buffered in pendingEvents and flushed by firstRun, and
 * EGL config options take effect only if added before firstRun.
 */
package com.velsavio.platform;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velsavio.framework.AbstractActivityListener;
import com.velsavio.framework.VelsavioAndroidActivity;
import com.velsavio.framework.ThreadingContext;
import com.velsavio.nativeJNI.ClearGLSurfaceView;
import com.velsavio.nativeJNI.ClearRenderer;
import com.velsavio.nativeJNI.GLSurfaceViewProfile;
import com.velsavio.nativeJNI.GLSurfaceViewProfile.EGLConfigChooser;
import com.velsavio.nativeJNI.cocojava;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

public class MCViewManager {

	private static final String TAG = "MCViewManager";

	/**
	 * Passed to setEGLContextClientVersion, so the GL view requests an OpenGL ES 2 context.
	 */
	private static final int GL_VERSION_CODE = 2;

	/**
	 * Filled once by initImpl and 0 until then; in landscape mode the width always holds the
	 * longer side.
	 */
	public static int displayHeight;
	public static int displayWidth;

	private static RelativeLayout mainLayout;
	private static RelativeLayout initView;

	private static ClearGLSurfaceView glView;
	private static ClearRenderer clearRenderer;

	private static MCViewManager instance;


	private static VelsavioAndroidActivity activity;

	/**
	 * Created during class loading, so it binds to the looper of the thread that first touches
	 * this class; fixScreen uses it to debounce layout requests.
	 */
	private static Handler screenFixHandler = new Handler();

	/**
	 * A HashSet, so registering the same listener twice keeps one entry and addListener then
	 * returns false; notification order is unspecified.
	 */
	private static Set<MCViewManagerEventsListener> listeners = new HashSet<MCViewManagerEventsListener>();

	private static boolean isInitialized = false;
	/**
	 * Cleared by the first focus gain, so the loading view and GL setup are scheduled at most once
	 * while this class is loaded.
	 */
	private static boolean isFirstRun = true;


	/**
	 * Each entry becomes one component-size chooser, tried in insertion order; an empty list
	 * leaves the GL view's default config choice in place.
	 */
	private static List<EGLComponentSizeParameters> eglParametersList = new ArrayList<MCViewManager.EGLComponentSizeParameters>();

	/**
	 * Guarded by its own monitor; runOnGlThread appends here while glView is null and firstRun
	 * drains it when the view is created.
	 */
	private static final List<Runnable> pendingEvents = new ArrayList<Runnable>();



	static {

		instance = new MCViewManager();

	}

	private MCViewManager() {

	}

	/**
	 * Must be called before any other method that touches the activity or layouts; later calls
	 * return at once.
	 */
	public static void init(final VelsavioAndroidActivity activity) {

		instance.initImpl(activity);

	}


	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void initImpl(final VelsavioAndroidActivity activity) {

		// first of all, check if we already been init()
		if (MCViewManager.isInitialized) {

			return;

		}
		
		// Kept in a static field so the static methods and the activity listener can reach it.
		MCViewManager.activity = activity;

		mainLayout = new RelativeLayout(MCViewManager.activity);

		mainLayout.setBackgroundColor(Color.BLACK);

		// The root layout replaces any earlier content view; every later view is added under it.
		MCViewManager.activity.setContentView(mainLayout);


		// The listener calls setSystemUiVisibility on every visibility change, so immersive mode
		// is restored whenever the system bars reappear.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			this.activity.getWindow().getDecorView()
			.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {

				@Override
				public void onSystemUiVisibilityChange(int visibility) {

					MCViewManager.this.setSystemUiVisibility();

				}

			});

			this.setSystemUiVisibility();
		}


		// On API 17 and above the real size includes the area under the system bars; the older
		// paths report only the usable area, so their values can be smaller.
		final Point point = new Point();

		//high APIs
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			this.getRealSizeOfDisplay(point);
		}
		else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			this.getSizeOfDisplay(point);
		}
		else {
			//really old APIs
			this.getMetricsOfDisplay(point);
		}

		// Example: a landscape game measured as 1080x1920 is swapped to 1920x1080 so the width
		// holds the long side; when landscape mode is off, the values are left untouched.
		if (cocojava.mINGAME_LANDSCAPE) {

			if (point.y > point.x) {

				Log.i("Activity", "wrong proportions");
				int temp = point.x;
				point.x = point.y;
				point.y = temp;

			}

		}

		displayWidth = point.x;
		displayHeight = point.y;

		mainLayout.setMinimumWidth(displayWidth);
		mainLayout.setMinimumHeight(displayHeight);

		// This listener starts the deferred first-run sequence, so GL setup depends on this
		// registration.
		MCViewManager.activity.addListener(new MCViewManagerActivityListener());

		isInitialized = true;

	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private void getRealSizeOfDisplay(Point point) {

		activity.getWindowManager().getDefaultDisplay().getRealSize(point);

	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	private void getSizeOfDisplay(Point point) {

		activity.getWindowManager().getDefaultDisplay().getSize(point);

	}

	/**
	 * Fallback for API levels below 13, reading resource metrics instead of the display object.
	 */
	private void getMetricsOfDisplay(Point point) {

		final DisplayMetrics displayMetrics = activity.getResources()
				.getDisplayMetrics();

		point.x = displayMetrics.widthPixels;
		point.y = displayMetrics.heightPixels;

	}

	/**
	 * HIDE_NAVIGATION with IMMERSIVE_STICKY keeps the bars hidden and lets them reappear only
	 * briefly on a swipe; the LAYOUT flags lay content out as if the bars were always hidden.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void setSystemUiVisibility() {

		int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

		activity.getWindow().getDecorView().setSystemUiVisibility(
				uiOptions
				);

	}

	/**
	 * Runs on the UI thread from the first-focus sequence; listeners get the black view to
	 * decorate before it is attached, and setContentToGl later fades and removes it, so this must
	 * run first.
	 */
	private void showDefaultView() {

		initView = new RelativeLayout(activity);

		initView.setLayoutParams(new RelativeLayout.LayoutParams(displayWidth,
				displayHeight));

		initView.setPadding(0, 0, 0, 0);

		initView.setBackgroundColor(Color.BLACK);

		this.onShowDefaultView(initView);

		mainLayout.addView(initView);

	}

	/**
	 * Sizes come from the display height, e.g. for a height of 1080 the bottom-centered box is
	 * 540, the ball 90 and the glow 135 pixels.
	 */
	private void showDefaultViewAnimation() {

		float ONE_TWELFTH_OF_DISPLAY_HEIGHT = displayHeight / 12f;
		float ONE_HALF_OF_DISPLAY_HEIGHT = displayHeight / 2f;

		RelativeLayout innerInitViewLayout = new RelativeLayout(activity);
		RelativeLayout.LayoutParams innerInitViewLayoutParams = new RelativeLayout.LayoutParams(
				(int) ONE_HALF_OF_DISPLAY_HEIGHT,
				(int) ONE_HALF_OF_DISPLAY_HEIGHT);
		innerInitViewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		innerInitViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		innerInitViewLayout.setLayoutParams(innerInitViewLayoutParams);
		initView.addView(innerInitViewLayout);
		if (cocojava.mSPINNING_ANIMATION) {
			try {
				
				ImageView imageView = new ImageView(activity);
		
				// getIdentifier returns 0 when the drawable is absent, and getDrawable then
				// throws, which reaches the catch below.
				int id = activity.getResources().getIdentifier("spinning_ball",
						"drawable", activity.getPackageName());
				imageView.setImageDrawable(activity.getResources().getDrawable(
						id));
		
				RelativeLayout.LayoutParams imageViewLayoutParams = new RelativeLayout.LayoutParams(
						(int) ONE_TWELFTH_OF_DISPLAY_HEIGHT,
						(int) ONE_TWELFTH_OF_DISPLAY_HEIGHT);
				imageViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				imageView.setLayoutParams(imageViewLayoutParams);
				imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		
				innerInitViewLayout.addView(imageView);
		
				imageView = new ImageView(activity);
		
				id = activity.getResources().getIdentifier(
						"spinning_ball_effect", "drawable",
						activity.getPackageName());
				imageView.setImageDrawable(activity.getResources().getDrawable(
						id));
		
				imageViewLayoutParams = new RelativeLayout.LayoutParams(
						(int) (displayHeight / 8f),
						(int) (displayHeight / 8f));
				imageViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				imageView.setLayoutParams(imageViewLayoutParams);
				imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		
				innerInitViewLayout.addView(imageView);
		
				// Only the glow image rotates, about the centre of its 1/8-height box, one turn
				// per second, repeating without end.
				RotateAnimation anim = new RotateAnimation(0.0f, 360.0f,
						imageViewLayoutParams.width / 2,
						imageViewLayoutParams.height / 2);
				anim.setDuration(1000);
				anim.setRepeatCount(Animation.INFINITE);
				anim.setInterpolator(new LinearInterpolator());
				anim.setFillAfter(true);
		
				imageView.startAnimation(anim);
			}
			catch (Exception e) {

				// Any failure while building the spinner shows this message instead of stopping
				// the first run.
				cocojava
						.displayLowStorageMessage(1004);

			}
		

		}
	}

	/**
	 * Fades the loading view out over 250 ms on the UI thread and detaches it when the fade ends;
	 * initView must already exist, so call this only after showDefaultView has run.
	 */
	public static void setContentToGl() {
		activity.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
			@Override
			public void run() {
				AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
				fadeOut.setDuration(250);
				fadeOut
						.setAnimationListener(new Animation.AnimationListener() {

							@Override
							public void onAnimationEnd(Animation animation) {
								mainLayout.removeView(initView);
							}

							@Override
							public void onAnimationRepeat(Animation animation) {

							}

							@Override
							public void onAnimationStart(Animation animation) {

							}
						});

				initView.startAnimation(fadeOut);
			}
		});


	}

	/**
	 * Repeated calls within a second collapse into a single requestLayout, run one second after
	 * the latest call.
	 */
	public static void fixScreen() {
		Runnable fixRunnable = new Runnable() {

			@Override
			public void run() {

				Log.i("cocojava", "fixScreen");

				if (mainLayout != null) {
					mainLayout.requestLayout();
				}

			}

		};

		// Each call builds a new runnable, so every earlier post on this handler is cancelled
		screenFixHandler.removeCallbacksAndMessages(null);
		screenFixHandler.postDelayed(fixRunnable, 1000);

	}

	/**
	 * Called once on the UI thread after the loading view is shown; it stops early if a fatal
	 * error was reported, leaving glView null so GL work keeps queuing.
	 */
	private void firstRun() {

		((cocojava) activity).firstRun();

		if (MCApplication.hasFatalErrorOccurred()) {

			return;

		}

		Log.i(TAG, "firstRun");

		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();

		float density = metrics.density;

		Log.i("Dim", String.format("width: %d, height: %d, density: %f",
				displayWidth, displayHeight, density));


		List<Runnable> copyList = null;

		// Creating the view and taking the queued events under the same lock means a concurrent
		// runOnGlThread call either lands in the copied list or sees a non-null glView.
		synchronized (pendingEvents) {

			glView = new ClearGLSurfaceView(activity);
			clearRenderer = new ClearRenderer();

			glView.setEGLContextClientVersion(GL_VERSION_CODE);
			EGLConfigChooser chooser = this.createEGLConfigChooser(glView);

			if (chooser != null) {

				glView.setEGLConfigChooser(chooser);

			}

			glView.setRenderer(clearRenderer);

			copyList = new ArrayList<Runnable>(pendingEvents);

			pendingEvents.clear();

		}

		// Index 0 puts the GL view behind the loading view, which stays on top until
		// setContentToGl removes it.
		mainLayout.addView(glView, 0);

		showDefaultViewAnimation();

		// Queued events are replayed in their original order, after the renderer is set.
		for (Runnable r : copyList) {

			runOnGlThread(r);

		}

		copyList.clear();

	}

	/**
	 * Returns null when no options were added, so the caller keeps the view's default chooser.
	 */
	private EGLConfigChooser createEGLConfigChooser(GLSurfaceViewProfile glView) {

		if (eglParametersList == null || eglParametersList.isEmpty()) {

			return null;

		}

		EGLMultipleConfigChooserAdapter chooser = new EGLMultipleConfigChooserAdapter();

		for (EGLComponentSizeParameters chooserParameters : eglParametersList) {

			chooser.addEGLConfigChooser(chooserParameters
					.createEGLConfigChooser(glView));

		}

		return chooser;

	}

	/**
	 * Options are read only when firstRun creates the GL view, so they must be added before that;
	 * they are tried in the order added.
	 */
	public static void addEGLConfigOption(final int redSize,
			final int greenSize, final int blueSize, final int alphaSize,
			final int depthSize, final int stencilSize) {

		eglParametersList.add(new EGLComponentSizeParameters(redSize,
				greenSize, blueSize, alphaSize, depthSize, stencilSize));

	}

	public static RelativeLayout getMainLayout() {

		return mainLayout;

	}

	/**
	 * Two hops: glView.queueEvent moves the work to the GL thread, where it is handed to the
	 * renderer's queueEvent. Before the view exists the task is stored in pendingEvents instead.
	 */
	public static void runOnGlThread(final Runnable r) {

		synchronized (pendingEvents) {

			if (glView == null) {

				Log.d(TAG, "Tried to run on a null glView:");
				pendingEvents.add(r);
				return;
				
			}

		}

		glView.queueEvent(new Runnable() {

			@Override
			public void run() {

				clearRenderer.queueEvent(r);

			}

		});

	}

	public static boolean addListener(final MCViewManagerEventsListener listener) {

		return listeners.add(listener);

	}

	private void onShowDefaultView(final RelativeLayout initView) {

		for (final MCViewManagerEventsListener listener : listeners) {

			listener.onShowDefaultView(initView);

		}

	}

	private static class EGLComponentSizeParameters {

		private int redSize;
		private int greenSize;
		private int blueSize;
		private int alphaSize;
		private int depthSize;
		private int stencilSize;

		EGLComponentSizeParameters(final int redSize, final int greenSize,
				final int blueSize, final int alphaSize, final int depthSize,
				final int stencilSize) {

			this.redSize = redSize;
			this.greenSize = greenSize;
			this.blueSize = blueSize;
			this.alphaSize = alphaSize;
			this.depthSize = depthSize;
			this.stencilSize = stencilSize;

		}

		EGLConfigChooser createEGLConfigChooser(
				final GLSurfaceViewProfile profile) {

			return profile.new ComponentSizeChooser(redSize, greenSize,
					blueSize, alphaSize, depthSize, stencilSize);

		}

	}

	private class EGLMultipleConfigChooserAdapter implements EGLConfigChooser {

		private List<EGLConfigChooser> configChoosers;

		EGLMultipleConfigChooserAdapter() {

			super();

			configChoosers = new ArrayList<EGLConfigChooser>();

		}

		void addEGLConfigChooser(final EGLConfigChooser configChooser) {

			configChoosers.add(configChooser);

		}

		/**
		 * Tries each chooser in order; a null result or an exception moves on to the next, and if
		 * none yields a config the search ends with IllegalArgumentException.
		 */
		@Override
		public EGLConfig chooseConfig(final EGL10 egl, final EGLDisplay disp) {

			for (final EGLConfigChooser chooser : configChoosers) {

				try {

					EGLConfig config = chooser.chooseConfig(egl, disp);

					if (config != null) {

						return config;

					}

				}
				catch (Exception e) {

					continue;

				}

			}

			throw new IllegalArgumentException("No config chosen");

		}

	}

	public interface MCViewManagerEventsListener {

		public void onShowDefaultView(final RelativeLayout initView);

	}

	/**
	 * Keeps the GL view from resuming until the window also has focus: onResume without focus only
	 * sets resumeOnFocus, and the next focus gain performs the resume.
	 */
	private class MCViewManagerActivityListener extends
	AbstractActivityListener {

		private boolean hasWindowFocus = false;
		private boolean resumeOnFocus = false;

		@Override
		public void onPause() {

			if (glView != null) {

				glView.onPause();

			}

		}

		@Override
		public void onWindowFocusChanged(final boolean hasFocus) {

			this.hasWindowFocus = hasFocus;

			if (this.hasWindowFocus) {

				if (resumeOnFocus) {

					resumeOnFocus = false;

					if (glView != null) {

						glView.onResume();

					}

				}

			}

			if (this.hasWindowFocus) {

				MCViewManager.fixScreen();

			}

			// The two 50 ms steps separate showing the loading view from the heavier firstRun,
			// each step posted back to the UI thread through the activity.
			if (this.hasWindowFocus && isFirstRun) {

				isFirstRun = false;

				final Handler handler = new Handler();

				handler.postDelayed(new Runnable() {

					@Override
					public void run() {

						activity.queueEvent(ThreadingContext.AndroidUi,
								new Runnable() {

							@Override
							public void run() {

								MCViewManager.this.showDefaultView();

								handler.postDelayed(new Runnable() {

									@Override
									public void run() {

										activity.queueEvent(
												ThreadingContext.AndroidUi,
												new Runnable() {

													@Override
													public void run() {

														MCViewManager.this
														.firstRun();

													}

												});

									}

								}, 50);

							}

						});

					}

				}, 50);

			}

			// Runs 500 ms after every focus gain, on API 19 and above only.
			if (this.hasWindowFocus && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

				Handler h = new Handler(); // reapply the system UI flags
				h.postDelayed(new Runnable() {

					@Override
					public void run() {

						MCViewManager.this.setSystemUiVisibility();

					}

				}, 500);

			}

		}

		@Override
		public void onResume() {

			if (hasWindowFocus) {

				resumeOnFocus = false;

				if (glView != null) {

					glView.onResume();

				}

			}
			else {

				resumeOnFocus = true;

			}

		}

	}

}
