/*
 * Shows a text entry bar just above the Android soft keyboard and reports its text to native code.
 * The bar is an inflated layout holding a CustomEditText and a done button. Public static methods
 * queue their view work on the AndroidUi context, and the four native callbacks are always queued
 * on the Main context. displayTextBar decides placement and runs on every global layout pass: when
 * the keyboard has shrunk the visible window frame, the bar moves above it. Otherwise timer-driven
 * retries in delayedDisplayTextBar wait for the frame and finally assume a floating keyboard. All
 * state is static, and init must run before the methods that use the views and activity it stores.
 */
package com.velsavio.input;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velsavio.framework.AbstractActivityListener;
import com.velsavio.framework.VelsavioAndroidActivity;
import com.velsavio.framework.R;
import com.velsavio.framework.ThreadingContext;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Singleton that holds no state of its own; init registers it with the activity so the activity
 * can deliver onPause.
 */
public class MCKeyboard extends AbstractActivityListener
{
	/**
     * The log tag.
     */
    private static final String TAG = MCKeyboard.class.getSimpleName();

    
    /**
     * Created with the no-Looper constructor when the class loads, so it posts to the Looper of
     * the thread that first touches this class, and that thread must have a Looper. Only
     * setKeyboardInputVisibleDelayed uses it.
     */
    private static Handler mKeyboardHandler = new Handler();
    /**
     * init reads these public flags only while it builds the views, so they must be set before the
     * first init call; changing them later has no effect.
     */
    public static boolean mKEYBOARD_OVERRIDE_VISIBILITY = false;
    public static boolean mSHOW_KEYBOARD_INPUT;
    public static boolean mKEYBOARD_FULLSCREEN = true;
    public static boolean mKEYBOARD_INPUT_SINGLE_LINE = false;
    public static boolean mKEYBOARD_INPUT_HIDE = true;

    /**
     * Found in the inflated text bar by init and null until then; every text read and write in
     * this class goes through it.
     */
    private static CustomEditText mEditText = null;
    private static Button mDismissButton = null;
    
    // Keyboard in handler (singleton)
    private static MCKeyboard instance = null;
    /**
     * Assigned only on the first init call, so a later call with another activity keeps the first
     * one.
     */
    private static VelsavioAndroidActivity activity = null;

    
    /**
     * Request flags and permission gates read by displayTextBar and the action listeners. The
     * setters change them on the AndroidUi context, and HideEverything changes them on whatever
     * context it is called from.
     */
    private static final TextConfiguration mTextConfiguration = new TextConfiguration();
    
    /**
     * Private, so the only instance is the one init creates.
     */
    private MCKeyboard()
    {
    	
    }
    
    public static void init(VelsavioAndroidActivity activityOwner)
    {
    	// The instance and the views have separate guards, but both are set in the same first
    	// call, so repeated init calls do nothing.
    	if (instance == null)
    	{
    		instance = new MCKeyboard();
    		activity = activityOwner;
    	}
    	
    	 // mTextBarView stays null only until the first build, so the views and listeners are
    	 // created once while the class stays loaded.
    	 if (mTextBarView == null)
         {
             Log.d(TAG, "Creating EditText");

             // Transparent full-screen button placed beneath the bar. When displayTextBar makes it
             // visible, a tap outside the bar closes everything and counts as a cancel.
             mDismissButton = new Button(activityOwner);
             LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
            	     ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
            	);

             mDismissButton.setLayoutParams(params);
             
             mDismissButton.setVisibility(View.GONE);
             
             mDismissButton.setBackgroundColor(Color.TRANSPARENT);
             
             // Hiding happens at once on the click, while the cancel callback is queued for the
             // Main context.
             mDismissButton.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                     Log.d(TAG, "mDismissButton.onClick");
                     MCKeyboard.HideEverything();
                     activity.queueEvent(ThreadingContext.Main, new Runnable() {
                     	public void run() {
                     		// The text is read when the queued runnable runs, not at click time.
                     		MkeyboardInputCanceled(mEditText.getText().toString());
                     		}
                     	});
                 }
             });
             
             // Added before the bar, so the bar, added later to the same parent, is drawn above it
             // and still gets its own taps.
             activityOwner.getMainLayout().addView(mDismissButton);

             View originalView = activity.getWindow().getDecorView();

             final LayoutInflater layoutInflater = (LayoutInflater) activityOwner
                     .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
             // Inflating with the parent but attachToRoot false gives the bar layout params of the
             // parent's type. Every later cast to RelativeLayout.LayoutParams therefore depends on
             // the main layout being a RelativeLayout.
             mTextBarView = layoutInflater.inflate(R.layout.text_bar, activityOwner.getMainLayout(), false);
             activityOwner.getMainLayout().addView(mTextBarView);

             mTextDoneButton = (Button) mTextBarView.findViewById(R.id.text_ok_button);
             // The layout's edit_text view must be a CustomEditText, or this cast throws
             // ClassCastException.
             mEditText = (CustomEditText) mTextBarView.findViewById(R.id.edit_text);
             
             // With the default flag value true, both request flags are cleared and a hide pass is
             // queued, so the bar and the dismiss button start hidden.
             if (mKEYBOARD_INPUT_HIDE)
             {
	             mTextConfiguration.mShowInputBar = false;
	             mTextConfiguration.mDismissButtonEnabled = false;
	             displayTextBar();
             }
             
             // Re-evaluate the bar position on every global layout change
             originalView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                 @Override
                 public void onGlobalLayout() {
                	 // Layout passes include the one that follows the soft keyboard resizing the
                	 // window, so this is what moves the bar when the keyboard opens, closes or
                	 // changes size.
                	 displayTextBar();
                 }
             });

             // Reports every change, including those made by setText in the show methods and in
             // setKeyboardInputText, so native code also receives the preset text.
             mEditText.addTextChangedListener(new TextWatcher()
             {
                 @Override
                 public void onTextChanged(CharSequence s, int start, int before, int count)
                 {
                	 
                	 // The whole current text, not just the changed range, is sent, and it is read
                	 // when the queued runnable runs.
                	 activity.queueEvent(ThreadingContext.Main, new Runnable(){              		
                     	    public void run()
                     	    {
                     	    	MkeyboardInputResponse(mEditText.getText().toString());
                     	    }
                         });
                 }

                 @Override
                 public void afterTextChanged(Editable s)
                 {
                 }

                 @Override
                 public void beforeTextChanged(CharSequence s, int start, int count, int after)
                 {
                 }
             });
             
             
             //TODO: we are using tons of different listeners here. I believe we could probably have only one, but
             //there may be some complication I didn't understand yet.
             mTextDoneButton.setOnClickListener(new View.OnClickListener()
             {
                 @Override
                 public void onClick(final View arg)
                 {
                     Log.d(TAG, "OnClickListener");
                     
                     
                     activity.queueEvent(ThreadingContext.Main, new Runnable(){              		
                     	    public void run()
                     	    {
                     	    	 // The native answer decides whether the bar closes;
                     	    	 // cancel-on-empty handling runs first.
                     	    	 final boolean result =MkeyboardInputActionPressed(mEditText.getText().toString());
                   	                // This check comes before the result check. With empty text
                   	                // the cancel callback is always sent, and if the native answer
                   	                // was true the close callback follows it. So an empty submit
                   	                // can send both canceled and closed.
                   	                if (mTextConfiguration.mCancelOnEmpty)
                   	                {
               	                      if (mEditText.getText().toString().isEmpty())
               	                      {
               	                          MkeyboardInputCanceled(mEditText.getText().toString());
               	                      }
                   	                }
                   	                // A false answer leaves the bar and keyboard open for more
                   	                // input.
                   	                if(!result)
                   	                {
                   	                    return;
                   	                }
                   	             MCKeyboard.HideEverything();
                   	             MkeyboardInputClosed(mEditText.getText().toString());
                     	    	}
                     	});
                 }
             });
             
             // Same flow as the done button, but closing also depends on which editor action
             // fired.
             mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener()
             {

              @Override
              public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event)
              {
            	  
            	  activity.queueEvent(ThreadingContext.Main, new Runnable(){              		
                  	    public void run()
                  	    {
            	  
		                  final boolean result = MkeyboardInputActionPressed(mEditText.getText().toString());
		                  if (mTextConfiguration.mCancelOnEmpty)
		                  {
		                      if (mEditText.getText().toString().isEmpty())
		                      {
		                          MkeyboardInputCanceled(mEditText.getText().toString());
		                      }
		                  }
		                  if(!result)
		                  {
		                      return;
		                  }
		
		                  // Only GO, DONE, NEXT or an Enter key event close the bar. Any other
		                  // action, such as SEND, calls native code but leaves everything open.
		                  if (actionId == EditorInfo.IME_ACTION_GO ||
		                          actionId == EditorInfo.IME_ACTION_DONE ||
		                          (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) ||
		                          actionId == EditorInfo.IME_ACTION_NEXT)
		                  {
		                      MCKeyboard.HideEverything();
		                      MkeyboardInputClosed(mEditText.getText().toString());
		                  }
               }
               });
            	  // Returns true at once, before the queued native call has run. This consumes
            	  // every editor action, so the input method's default handling of it never runs.
            	  return true;
              }
             });
             
             // With the override set, the bar keeps the visibility it was inflated with.
             if(mKEYBOARD_OVERRIDE_VISIBILITY)
             {
                 
             }
             else
             {
                 mTextBarView.setVisibility(View.INVISIBLE);
             }

             if(mSHOW_KEYBOARD_INPUT)
             {
                 // Forces the bar visible. Single-line mode is applied only when this flag is
                 // false, because it sits in the else branch.
                 mTextBarView.setVisibility(View.VISIBLE);
             }
             else if(mKEYBOARD_INPUT_SINGLE_LINE)
             {
                 mEditText.setMaxLines(1);
             }
             
             if(mKEYBOARD_FULLSCREEN == false)
             {
                 // Stops the input method from using its full-screen extract mode and sets the
                 // action to DONE. A later setImeOptions call replaces both.
                 mEditText.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_ACTION_DONE);
             }
             
             // Registration is what routes onPause to this instance.
             activity.addListener(instance);
         }

    }
    
    // Keyboard in handler (singleton)
    public static MCKeyboard getInstance()
    {
    	// Returns null until init has run.
    	return instance;
    }

	// Keyboard states
	private static int mCurrentNumberOfDelayedDisplayRetries = 0;
    /**
     * With the fixed 100 ms sleep between retries, a frame that never shrinks is given about 800
     * ms, after the first timer delay, before a floating keyboard is assumed.
     */
    private static int mMaxNumberOfDelayedDisplayRetries = 8;
    /**
     * Delay before the first delayedDisplayTextBar call. The retries inside that method sleep a
     * fixed 100 ms instead of using this value.
     */
    private static int mWaitingTimeBetweenRetries = 100;
    /**
     * Fade-in length in milliseconds used by ActualShowTextBar.
     */
    private static int mFadeInDuration = 250;
    /**
     * -1 means no frame is remembered. displayTextBar always sets or resets this together with
     * mHeightToIgnore.
     */
    private static int mWidthToIgnore = -1;
    private static int mHeightToIgnore = -1;

    private static View mTextBarView;
	
	// Buttons
	private static Button mTextDoneButton = null;
	
	/**
	 * Records what this class last asked the input method to do; it is never read back from the
	 * input method. It gates Back-key handling and the fade-in.
	 */
	private static boolean mKeyboardIsVisible = false;
	
    /**
     * EditText that treats Back as a cancel while the keyboard is marked visible.
     */
    public static class CustomEditText extends EditText
	{
        /**
         * The two-argument constructor is the one layout inflation calls.
         */
        public CustomEditText(Context context, AttributeSet attrs)
		{
			super(context, attrs);
		}

	    @Override
	    public boolean onKeyPreIme(int keyCode, KeyEvent event)
	    {
	    	Log.d(TAG, String.format("KEY: %d  MCKeyboard.mKeyboardIsVisible %b", keyCode, mKeyboardIsVisible));
	        // Back is consumed only while the keyboard is marked visible. Returning true stops the
	        // input method from handling it, so HideEverything closes the keyboard and a cancel
	        // callback is queued instead.
	        if (mKeyboardIsVisible && keyCode == KeyEvent.KEYCODE_BACK) {
	            Log.d(TAG, String.format("back key pressed"));
	            MCKeyboard.HideEverything();
	            activity.queueEvent(ThreadingContext.Main, new Runnable() {
	            	public void run() {
	            		MkeyboardInputCanceled(mEditText.getText().toString());
	            		}
	            	});
	            return true;
	        }
	        // Any other key, or Back while the keyboard is not marked visible, goes through normal
	        // handling.
	        return false;
	    }
	}
    
    /**
     * Pending retry timers, kept so HideEverything can cancel them. Copy-on-write lets
     * HideEverything iterate while another thread adds a timer, without
     * ConcurrentModificationException.
     */
    static private List<Timer> timers = new CopyOnWriteArrayList<Timer>();
	// Keyboard displaying
	public static void HideTextBarOnly()
	{
		// Requires init to have run and the bar to carry RelativeLayout params.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mTextBarView.getLayoutParams();
		// A bar that is already invisible is left untouched, including its topMargin.
		if(mTextBarView.getVisibility() != View.INVISIBLE)
		{
			// Clearing the animation stops a pending fade-in from playing on a hidden bar.
			mTextBarView.clearAnimation();
		    Log.d(TAG, "mTextBarView HIDE");
			// The margin is zeroed, so the next show always differs from the target placement and
			// repositions the bar.
			params.topMargin = 0;
			mTextBarView.setLayoutParams(params);
			mTextBarView.setVisibility(View.INVISIBLE);
		}
	}
	
	// NOTE: One issue here: If a method is called to show the keyboard and to hide it, I'm hiding it immediately, but when the show method is called, it will take a moment,
	//and when it shows, it will force it to show. The usage of keyboardInput_Show methods opens the keyboard, so I should be good here, but if the game (auto) wants to show and hide
	//the bar (without opening keyboard), there could be issues. May need an extra check in delayedDisplay to check if the keyboard is still open.
	public static void HideEverything()
	{
		Log.d(TAG, String.format("HideEverything"));
		// Clears only the request flags. The gates set through setShowInputBar and
		// setDismissButtonEnabled stay as they are.
		mTextConfiguration.mShowInputBar = false;
		mTextConfiguration.mDismissButtonEnabled = false;
		// Cancelling pending timers stops a scheduled delayedDisplayTextBar from showing the bar
		// again after this hide.
		for (Timer timer : timers) {
		    timer.cancel();
		    timer.purge();
		}
		timers.clear();
		// Queues the pass that hides the bar and the dismiss button.
		displayTextBar();
		
		// Uses the bar's window token, so the bar must already be attached to the window.
		InputMethodManager mIMM = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hide soft keyboard
		mIMM.hideSoftInputFromWindow(mTextBarView.getWindowToken(), 0);
		
		mKeyboardIsVisible = false;
	}
	
	public static void keyboardInput_Show(final String text)
	{
		Log.d(TAG, String.format("keyboardInput_Show " +" text: %s", text));
		
		activity.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
        	public void run() {
        		// setText fires the text watcher, so native code receives the initial text as a
        		// response.
        		mEditText.setText(text);
        		mTextConfiguration.mShowInputBar = true;
        		// To activate the dismiss button
        		mTextConfiguration.mDismissButtonEnabled = true;
        		// displayTextBar queues its own runnable, so placement runs after this one, once
        		// the keyboard request below has been made.
        		displayTextBar();
                InputMethodManager mIMM = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                // Asks the input method manager to toggle the soft keyboard using the forced-show
                // flag.
                mIMM.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.SHOW_FORCED);
                mKeyboardIsVisible = true;
                mEditText.requestFocus();
                // Puts the caret after the preset text.
                mEditText.setSelection(mEditText.getText().length());
        		}
        	});
	}
	
	public static void ActualShowTextBar()
	{
		Log.d(TAG, String.format("ActualShowTextBar"));
		// Reads the frame and updates the existing params object on the calling thread; the queued
		// runnable then applies it. For example, a frame bottom of 1400 with a bar 100 high gives
		// topMargin 1300, and the width becomes the frame width.
		final View finalTextView = mTextBarView;
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) finalTextView.getLayoutParams();
		Rect r = new Rect();
		activity.getMainLayout().getWindowVisibleDisplayFrame(r);
		params.topMargin = r.bottom - finalTextView.getHeight();
        params.width = r.width();
        
        activity.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
        	public void run() {
		        mTextBarView.setVisibility(View.VISIBLE);
		        finalTextView.setLayoutParams(params);
		        // Fades in only a fully opaque bar, and only while the keyboard is marked visible.
		        if (mTextBarView.getAlpha() == 1.0f && mKeyboardIsVisible)
		        {
		        	Animation animation = new AlphaAnimation(0.00f, 1.00f);
		        	animation.setDuration(mFadeInDuration);
		        	mTextBarView.setAnimation(animation);
		        	Log.d(TAG, "mTextBarView SHOW - FADE IN START");
		        }
        	}
        });
	}
	
	/**
	 * Runs on Timer threads, and each Timer has its own thread. The lock keeps concurrent retry
	 * chains from interleaving their updates to the shared counter.
	 */
	public static synchronized void delayedDisplayTextBar()
	{
		Log.d(TAG, String.format("delayedDisplayTextBar %d", mCurrentNumberOfDelayedDisplayRetries));
		final View finalTextView = mTextBarView;
    	RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) finalTextView.getLayoutParams();
    	Rect r = new Rect();
    	activity.getMainLayout().getWindowVisibleDisplayFrame(r);
    	// Acts when the bar is hidden or the frame still spans the whole layout. A visible bar
    	// over a shrunk frame is already handled by displayTextBar.
    	if(mTextBarView.getVisibility() == View.INVISIBLE || r.bottom == activity.getMainLayout().getHeight())
    	{
	        // The frame has shrunk, so the bar must be hidden here: show it above the keyboard
	        // unless it is already placed there.
	        if(r.bottom != activity.getMainLayout().getHeight())
	        {
                if (params.topMargin != r.bottom - finalTextView.getHeight() || params.width != r.width() || mTextBarView.getVisibility() == View.INVISIBLE)
                {
                    ActualShowTextBar();
                }
                mCurrentNumberOfDelayedDisplayRetries = 0;
	        }
	        else if (mCurrentNumberOfDelayedDisplayRetries == mMaxNumberOfDelayedDisplayRetries)
    		{
    			Log.d(TAG, "Floating Keyboard assumed!");
    	        if (params.topMargin != r.bottom - finalTextView.getHeight() || params.width != r.width() || mTextBarView.getVisibility() == View.INVISIBLE)
    	        {
    	            ActualShowTextBar();
    	        }
    			mCurrentNumberOfDelayedDisplayRetries = 0;
    		}
    		else
    		{
    			// Sleeps while holding the class lock, then recurses. The recursion is at most
    			// eight levels deep before the counter reaches the maximum.
    			try
    		    {
    				// A fixed 100 ms, not mWaitingTimeBetweenRetries.
    				Thread.sleep(100);
    		    }
    			catch(Exception ex)
    			{
    				
    			}
    			finally
    			{
    				mCurrentNumberOfDelayedDisplayRetries++;
    				delayedDisplayTextBar();
    			}
    		}	
    	}
    	else
    	{
    		// Bar visible over a shrunk frame: nothing to retry, so only the counter is reset.
    		mCurrentNumberOfDelayedDisplayRetries = 0;
    	}
	}
	
	public static void displayTextBar()
	{
        Log.d(TAG, String.format("displayTextBar"));
        // Captured as finals for the anonymous runnable.
        final View finalTextView = mTextBarView;
        final VelsavioAndroidActivity finalActivity = activity;
        // Always run on the Android UI thread
        
        activity.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
          	public void run() {
          		
                // The dismiss button shows only when requested and also allowed through
                // setDismissButtonEnabled. Both flags start false.
                if (mTextConfiguration.mDismissButtonEnabled && mTextConfiguration.mCanShowDismissButtonEnabled)
                {
                    mDismissButton.setVisibility(View.VISIBLE);
                    mDismissButton.setEnabled(true);
                }
                else
                {
                    mDismissButton.setVisibility(View.GONE);
                    mDismissButton.setEnabled(false);
                }
            	// mCanShowInputBar starts false and only setShowInputBar sets it true. Until then,
            	// the show methods request the bar but it stays hidden.
            	if (mTextConfiguration.mShowInputBar && mTextConfiguration.mCanShowInputBar)
            	{
	            	Rect r = new Rect();
	            	activity.getMainLayout().getWindowVisibleDisplayFrame(r);
	            	RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) finalTextView.getLayoutParams();
        		    // The main layout height is the reference: a frame bottom equal to it means no
        		    // keyboard has shrunk the frame.
        		    final int screenHeight = finalActivity.getMainLayout().getHeight();
        			final int barHeight =  finalTextView.getHeight();

        			Log.d(TAG, String.format("r.bottom %d, r.top %d, r.left %d, r.right %d, r.width %d",  r.bottom, r.top, r.left, r.right, r.width()));
                    Log.d(TAG, String.format("OLD params.topMargin %d, params.bottomMargin %d, params.leftMargin %d, params.rightMargin %d params.width %d",  params.topMargin, params.bottomMargin, params.leftMargin, params.rightMargin, params.width));
        		    
        			
        			Log.d(TAG, String.format("screen height: %d, barHeight: %d", screenHeight, barHeight));
        			
        			// Once a frame is remembered (mHeightToIgnore not -1), any pass whose frame
        			// bottom or width matches it returns early. The bar then stays as
        			// HideTextBarOnly left it.
        			if(mHeightToIgnore != -1 && mWidthToIgnore != 1 && (r.bottom == mHeightToIgnore || r.width() == mWidthToIgnore))
        			{
        				Log.d(TAG, String.format("IGNORING - mHeightToIgnore %d, mWidthToIgnore %d",  mHeightToIgnore, mWidthToIgnore));
        				return;
        			}
        			else
        			{
        				//If it's not showing in the proper place (getting ready) and it's not the first time and the width it's not matching and
        				//we're vertical!
        				if (params.topMargin != screenHeight - barHeight && mTextBarView.getVisibility() != View.INVISIBLE && r.width() != params.width && r.width() == finalActivity.getMainLayout().getWidth())
        				{
    						// For example, take a visible bar with params.width 1920 and a
    						// topMargin that is not screenHeight minus barHeight. A pass where
    						// both the frame and the main layout are 1080 wide stores 1080 and
    						// that frame's bottom, hides the bar and stops; passes matching either
    						// value are then skipped.
    						mWidthToIgnore = r.width();
    						mHeightToIgnore = r.bottom;
        					Log.d(TAG, String.format("SETTING INGNORE DIMENSIONS- mHeightToIgnore %d, mWidthToIgnore %d",  mHeightToIgnore, mWidthToIgnore));
        					HideTextBarOnly();
        					return;
        				}
        				else
        				{
        					// Any pass that is neither skipped nor hidden forgets the remembered
        					// frame.
        					mHeightToIgnore = -1;
        					mWidthToIgnore = -1;
        				}
        			}
        	        
	                // Keyboard resized the visible frame: place the bar right above it,
        			// otherwise retry later (the keyboard may be floating)
        	        if (r.bottom != screenHeight)
        	        {
        	                // The keyboard shrank the frame. The bar should sit at frame bottom
        	                // minus bar height with the frame width. A hidden, misplaced bar is
        	                // shown there directly; a visible but misplaced one is only hidden,
        	                // and a later pass that finds it invisible shows it.
        	                if (params.topMargin != r.bottom - finalTextView.getHeight() || params.width != r.width())
        	                {
                                if (mTextBarView.getVisibility() == View.INVISIBLE)
                                {
                                    ActualShowTextBar();
                                }
                                else
                                {
                                    HideTextBarOnly();
                                }
        	                }
        	            
        	        }
                        else
                        {
                            // The frame is not shrunk yet. Each such pass starts a new one-shot
                            // timer that tries again after mWaitingTimeBetweenRetries
                            // milliseconds.
                            final Timer timer = new Timer();
                            timer.schedule(new TimerTask() {

								@Override
								public void run() {
									delayedDisplayTextBar();
									// Ends the timer's thread once its one task has run
									timer.cancel();
								}
                            	
                            	}, mWaitingTimeBetweenRetries);
                            // Tracked so HideEverything can cancel the timer before it fires.
                            timers.add(timer);            	
                        }
            	}
            	else
            	{
                    // Not requested or not allowed: hide, which does nothing if the bar is already
                    // invisible.
                    HideTextBarOnly();
            	}
            }
        });
	}	
      

	    /**
	     * Runs on the AndroidUi context. A position past the text end makes setSelection throw
	     * IndexOutOfBoundsException, which is caught and logged, leaving the caret where it was.
	     */
	    public static void setCaretPosition(final int position)
	    {
	    	activity.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
	        	public void run() {
	        		try {
	        			mEditText.setSelection(position);
	        			Log.d("KeyboardInput", String.format("setCaretPosition position: %d", position));
	        		} catch (IndexOutOfBoundsException e)
	        		{
	        			Log.e("KeyboardInput", String.format("Exception on setCaretPosition position: %d", position), e);
	        		}
	        		
	        		}
	        	});
	    	
	    }
	    
	    /**
	     * Reads the selection on the calling thread without queuing, so it can run before queued
	     * text changes have been applied.
	     */
	    public static int getCaretPosition()
	    {
	    	int position = mEditText.getSelectionStart();
	    	Log.d(TAG, String.format("getCaretPosition position: %d", position));
	    	
	    	return position;
	    }

	    /**
	     * Same as keyboardInput_Show, plus a length limit on later edits.
	     */
	    public static void keyboardInput_Show_withMaxLengthLocked(final String text, final int maxLength)
	    {
	        Log.d(TAG, String.format("keyboardInput_Show_withMaxLengthLocked text: %s " +" maxLength: %d", text, maxLength));

	        activity.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
	        	public void run() {
	        		 // The text is set before the new filter is installed, so a preset text longer
	        		 // than maxLength is not cut by it.
	        		 mEditText.setText(text);
	 	             mTextConfiguration.mShowInputBar = true;
            		// To activate the dismiss button
            		mTextConfiguration.mDismissButtonEnabled = true;
	 	             displayTextBar();
	 	             InputFilter[] filterArray = new InputFilter[1]; 
	 	             // Replaces every filter on the field, including one from
	 	             // setKeyboardInputMaxLength.
	 	             filterArray[0] = new InputFilter.LengthFilter(maxLength); 
	 	             mEditText.setFilters(filterArray);
	                 InputMethodManager mIMM = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
	                 mIMM.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.SHOW_FORCED);
	                 mKeyboardIsVisible = true;
	                 mEditText.requestFocus();
	                 mEditText.setSelection(mEditText.getText().length());
	        		}
	        	});
	    }
	    
	    
	    /**
	     * Places the bar by an anchor point inside its own size, with anchors as fractions of
	     * width and height.
	     */
	    public static void setKeyboardInputPosition(final float x, final float y, final float width, final float height, final float anchorX,
	        final float anchorY)
	    {
	        Log.d(TAG, String.format("setKeyboardInputPosition x:%f  y:%f  width:%f  height:%f anchorX:%f anchorY:%f", x, y, width, height, anchorX,
	            anchorY));
	        activity.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
	        	public void run() {
	                float pHeight = height;
	                if (pHeight == 0)
	                {
	                	// A height of 0 keeps the bar's current measured height.
	                	pHeight = mTextBarView.getHeight();
	                }
	                // Fresh params replace the old ones, dropping any layout rules. The next
	                // display pass overwrites topMargin and width on this object again.
	                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) width, (int) pHeight);

	                // For example, x 500, width 400 and anchorX 0.5 give leftMargin 300, centring
	                // the bar on x.
	                params.leftMargin = (int) (x - (width * anchorX));
	                params.topMargin = (int) (y - (pHeight * anchorY));
	                mTextBarView.setLayoutParams(params);
	        		}
	        	});
	    }

	    public static void setKeyboardInputStyle(final int background, final int text, final float size)
	    {
	        Log.d(TAG, String.format("setKeyboardInputStyle" + "background: %d   text: %d   size: %f ", background, text, size));

	        activity.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
	        	public void run() {
	                // background and text are packed ARGB colour ints.
	                mEditText.setBackgroundColor(background);
	                mEditText.setTextColor(text);
	                // setTextSize with a bare float uses scaled-pixel units.
	                mEditText.setTextSize(size);
	        		}
	        	});
	    }

	    public static void setKeyboardInputVisible(final int visible)
	    {
	        Log.d(TAG, String.format("setKeyboardInputVisible visible: %d", visible));

	        activity.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
	        	public void run() {
		            // 0 hides and any other value shows. Only the flags and the display pass
		            // change; the soft keyboard itself is not opened or closed here.
		            if (visible == 0)
		            {
		              mTextConfiguration.mShowInputBar = false;
		              mTextConfiguration.mDismissButtonEnabled = false;
		              mKeyboardIsVisible = false;
		              displayTextBar();
		            }
		            else
		            {
		              mTextConfiguration.mShowInputBar = true;
		              mTextConfiguration.mDismissButtonEnabled = true;
		              mKeyboardIsVisible = true;
		              displayTextBar();
		            }
	        		}
	        	});
	    }

	    public static void setKeyboardInputVisibleDelayed(final int visible, final int delay)
	    {
	        Log.d(TAG, String.format("setKeyboardInputVisibleDelayed visible: %d  delay: %d", visible, delay));

	        // delay is in milliseconds. The handler only adds the wait, because
	        // setKeyboardInputVisible queues its own work on the AndroidUi context.
	        mKeyboardHandler.postDelayed(new Runnable()
	        {
	          public void run()
	          {
	            MCKeyboard.setKeyboardInputVisible(visible);
	          }
	        }, delay);
	    }
    
	    public static void setKeyboardInputText(final String text)
	    {
	        Log.d(TAG, String.format("setKeyboardInputText text: %s", text));
	        activity.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
	        	public void run() {
	        		// Fires the text watcher, so native code gets this text back as a response.
	        		mEditText.setText(text);
	        		}
	        	});
	    }

	    public static void keyboardInput_Hide()
	    {
	        Log.d(TAG, String.format("keyboardInput_Hide"));
	        activity.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
	        	public void run() {
				  // Closes only the soft keyboard. The bar's request flags stay set, so later
				  // layout passes keep placing the bar, at the frame bottom once the retries run
				  // out.
				  InputMethodManager mIMM = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
	              // Hide soft keyboard
	              mIMM.hideSoftInputFromWindow(mTextBarView.getWindowToken(), 0);
	              mKeyboardIsVisible = false;
	        		}
	        	});
	    }

	    public static void setKeyboardInputSingleLine(final int singleLine)
	    {
	        Log.d(TAG, String.format("setKeyboardInputSingleLine %d", singleLine));
	        activity.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
	        	public void run() {
	        		// 1 gives one line; any other value allows 100.
	        		mEditText.setMaxLines(singleLine == 1 ? 1 : 100);
	        		}
	        	});
	    }

	    public static void setInputBackgroundColorRGBA(final int r, final int g, final int b, final int a)
	    {
	        Log.d(TAG, String.format("setInputBackgroundColorRGBA r: %d   g: %d   b: %d   a: %d", r, g, b, a));

	        activity.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
	        	public void run() {
	                // Color.argb takes alpha first; each component is expected to be in 0 to 255.
	                mEditText.setBackgroundColor(Color.argb(a, r, g, b));
	        		}
	        	});
	    }

	    public static void setInputTextColorRGBA(final int r, final int g, final int b, final int a)
	    {
	        Log.d(TAG, String.format("setInputTextColorRGBA r: %d   g: %d   b: %d   a: %d", r, g, b, a));

	        activity.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
	        	public void run() {
	                mEditText.setTextColor(Color.argb(a, r, g, b));
	        		}
	        	});
	    }

	    /**
	     * Each visible element has two flags. The mShow and mDismissButtonEnabled flags are
	     * requests that show and hide calls toggle. The mCan flags are gates set only by setters,
	     * and displayTextBar needs both flags true.
	     */
	    static class TextConfiguration
	    {
	        /**
	         * Gate for the bar. setShowInputBar sets it, and choosing a password type clears it.
	         */
	        public boolean mCanShowInputBar;

	        public boolean mShowInputBar;

	        /**
	         * Input type kept for setKeyboardInputTextType; only that method applies it to the
	         * field.
	         */
	        public int mTextType;

	        /**
	         * When true, submitting empty text also sends the cancel callback.
	         */
	        public boolean mCancelOnEmpty;

	        public boolean mDismissButtonEnabled;
	        
	        public boolean mCanShowDismissButtonEnabled;

	        public TextConfiguration()
	        {
	            mCanShowInputBar = false;
	            mShowInputBar = false;
	            // The same value setKeyboardInputTextType picks when both autocorrect and
	            // autocomplete are off.
	            mTextType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
	            mCancelOnEmpty = true;
	            mDismissButtonEnabled = false;
	            mCanShowDismissButtonEnabled = false;
	        }
	    }
	    
	    public static void setShowInputBar(final boolean show)
	    {
	        Log.d(TAG, String.format("setShowInputBar show: %b", show));
	        activity.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
	        	public void run() {
	                // Sets request and gate together without a display pass, so the change shows
	                // on the next layout pass or display call.
	                mTextConfiguration.mShowInputBar = show;
	                mTextConfiguration.mCanShowInputBar = show;
	        		}
	        	});
	    }

	    public static void setCancelOnEmptyText(final boolean cancel)
	    {
	        Log.d(TAG, String.format("setCancelOnEmptyText cancel: %b", cancel));
	        activity.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
	        	public void run() {
	                // Read by the done and editor-action handlers on every submit.
	                mTextConfiguration.mCancelOnEmpty = cancel;
	        		}
	        	});
	    }

	    public static void setDismissButtonEnabled(final boolean enabled)
	    {
	        Log.d(TAG, String.format("setDismissButtonEnabled enabled: %b", enabled));
	        activity.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
	        	public void run() {
	                // Sets gate and request together. HideEverything later clears only the
	                // request, so the gate stays open for the next show.
	                mTextConfiguration.mCanShowDismissButtonEnabled = enabled;
	        		mTextConfiguration.mDismissButtonEnabled = enabled;
	        		}
	        	});
	    }

	    public static void setKeyboardInputTextType(final int password, final int autoCorrect, final int autoComplete)
	    {
	        Log.d(TAG, "setKeyboardInputTextType: password " + password + ",  autoCorrect " + autoCorrect + " autoComplete " + autoComplete);
	        activity.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
	        	public void run() {
	                // Password mode turns the bar's gate off, so the bar stays hidden until
	                // setShowInputBar(true).
	                if (password == 1)
	                {
	                    mTextConfiguration.mTextType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;

	                    mTextConfiguration.mCanShowInputBar = false;
	                }
	                else
	                {
	                	// With both options off, the visible-password variation is the base type;
	                	// otherwise plain text. Flags are added only for values equal to 1, so
	                	// autoCorrect 1 and autoComplete 0 give TYPE_CLASS_TEXT with AUTO_CORRECT.
	                	if (autoCorrect == 0 && autoComplete == 0)
	                	{
	                		mTextConfiguration.mTextType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
	                	}
	                	else
	                	{
	                		mTextConfiguration.mTextType = InputType.TYPE_CLASS_TEXT;
	                	}

	                    if (autoCorrect== 1)
	                    {
	                        mTextConfiguration.mTextType = mTextConfiguration.mTextType | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT;
	                    }
	                    
	                    if (autoComplete == 1)
	                    {
	                        mTextConfiguration.mTextType = mTextConfiguration.mTextType | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE;
	                    }
	                }

	                mEditText.setInputType(mTextConfiguration.mTextType);
	                // Re-runs placement so the bar is shown or hidden according to any gate change
	                // above.
	                displayTextBar();
	        		}
	        	});
	    }
	    
	    /**
	     * Caps length in code points instead of chars by not counting high surrogates, so an emoji
	     * stored as two chars counts once. Replaces every filter on the field, including the one
	     * set by keyboardInput_Show_withMaxLengthLocked.
	     */
	    public static void setKeyboardInputMaxLength(final int maxLength) {
	        Log.d(TAG, String.format("setKeyboardInputMaxLength: %d", maxLength));
	        
	        activity.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
	        	public void run() {
	                InputFilter[] filters = new InputFilter[1]; 
	                filters[0] = new InputFilter() 
	                { 
	                    private final int mMax = maxLength;

	                    @Override 
	                    public CharSequence filter(CharSequence source, 
	                                             int start,
	                                             int end,
	                                             Spanned dest,
	                                             int dstart,
	                                             int dend)
	                    { 
	                        // Don't allow for splitting of surrogate pairs
	                        if (      (dstart > 0 && Character.isHighSurrogate(dest.charAt(dstart-1)))
	                               || (dend > dstart && Character.isHighSurrogate(dest.charAt(dend-1))))
	                        {
	                            // Returning the replaced slice of dest cancels the edit, leaving
	                            // the text unchanged when it would split a surrogate pair.
	                            return dest.subSequence(dstart, dend);
	                        }
	                        
	                        // Counts the kept text before and after the edited range.
	                        int keep = 0;
	                        for (int i = 0; i < dstart; ++i)
	                        {
	                            if (!Character.isHighSurrogate(dest.charAt(i)))
	                            {
	                                keep++;
	                            }
	                        }

	                        for(int i = dend; i < dest.length(); ++i)
	                        {
	                        	if (!Character.isHighSurrogate(dest.charAt(i)))
	                        	{
	                        		keep++;
	                        	}
	                        }

	                        // No room left: the insertion is dropped. With maxLength 0 every
	                        // insertion is dropped.
	                        if (keep >= mMax)
	                        {
	                            return "";
	                        }

	                        // Accepts source chars until the count reaches the maximum. For
	                        // example, maxLength 5 and kept text "abcd" with "xyz" typed at the
	                        // end: keep becomes 5 at 'x', so only "x" is inserted. Cutting after a
	                        // counted char keeps a surrogate pair whole.
	                        for (int i = start; i < end; ++i)
	                        {
	                            if (!Character.isHighSurrogate(source.charAt(i)))
	                            {
	                                keep++;
	                                if (keep >= mMax)
	                                {
	                                    return source.subSequence(start, i+1);
	                                }
	                            }
	                        }

	                        // null accepts the source unchanged because it fits.
	                        return null; 
	                    } 
	                }; 
	                
	                mEditText.setFilters(filters);
	        		
	        		}
	        	});
	        
	    }
	    
	    public static void setImeOptions(final int options)
	    {
            Log.d(TAG, String.format("setImeOptions: %d", options));


            activity.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
	        	public void run() {
	            	// Replaces all IME options, including the no-fullscreen and DONE flags init
	            	// may have set.
	            	mEditText.setImeOptions(options);
	        		}
	        	});
	    }
	    
	    /**
	     * Reads on the calling thread without queuing, so text changes still queued may not be
	     * visible yet.
	     */
	    public static String getText()
	    {
	        return mEditText.getText().toString();
	    }
	    
	    //Native
	    private static native void MkeyboardInputCanceled(String text);
	    
	    /**
	     * Sent after a successful submit, once everything is hidden.
	     */
	    private static native void MkeyboardInputClosed(String text);
	    
	    /**
	     * Receives the full text after every change.
	     */
	    private static native void MkeyboardInputResponse(String text);

	    /**
	     * Its result decides whether a submit closes the bar: true closes, false keeps input open.
	     */
	    private static native boolean MkeyboardInputActionPressed(String text);
	    
	    @Override
		public void onPause()
	    {
		    super.onPause();
		    // Closes only the soft keyboard when the activity pauses; the bar's flags stay as they
		    // were.
		    keyboardInput_Hide();
	    }
}
