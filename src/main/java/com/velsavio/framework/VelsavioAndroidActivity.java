/*
 * Base activity that initializes the framework managers after the platform onCreate and passes key
 * and generic motion input to registered handlers. Handlers are grouped by priority in a
 * reverse-ordered map, so higher priorities are tried first and insertion order decides within one
 * priority. queueEvent sends work to either the UI thread or the GL thread according to a
 * threading context.
 */
package com.velsavio.framework;

import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.velsavio.audio.MCAudio;
import com.velsavio.input.MCAccelerometer;
import com.velsavio.input.MCInput;
import com.velsavio.platform.MCApplication;
import com.velsavio.platform.MCAssetManager;
import com.velsavio.platform.MCViewManager;

import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.SortedMap;
import java.util.TreeMap;

public abstract class VelsavioAndroidActivity extends VelsavioBaseActivity {
    /**
     * Reverses natural order so the TreeMap iterates from the highest priority key down.
     */
    private static final Comparator<Comparable> REVERSE_ORDER = new Comparator<Comparable>() {
        public int compare(Comparable x, Comparable y) {
            return y.compareTo(x);
        }
    };

    /**
     * Priority to handlers; the LinkedHashSet keeps registration order and rejects a handler
     * already added at the same priority.
     */
    private SortedMap<Integer, LinkedHashSet<InputHandler>> inputHandlers = new TreeMap<Integer, LinkedHashSet<InputHandler>>(
            REVERSE_ORDER);

    protected void onCreate(Bundle icicle) {
        try {
            Class.forName("android.os.AsyncTask");
        } catch (Throwable ignore) { }
        int flags = getApplicationInfo().flags;
        flags &= ApplicationInfo.FLAG_DEBUGGABLE;

        // The framework managers are initialized only after the platform onCreate has run;
        // MCAccelerometer.init, for one, registers itself as a listener on this activity.
        super.onCreate(icicle);
        MCViewManager.init(this);
        MCAudio.init(this);
        MCAccelerometer.init(this);
        MCInput.init(this);
        MCApplication.init();
        MCAssetManager.init(this);
    }

    /**
     * Returns false when the handler is already present at this priority. The same handler may
     * still be added under a different priority.
     */
    public boolean addInputHandler(InputHandler inputHandler, int priority) {
        if (!inputHandlers.containsKey(priority)) {
            inputHandlers.put(priority, new LinkedHashSet<InputHandler>());
        }
        return inputHandlers.get(priority).add(inputHandler);
    }

    /**
     * Removes only the first occurrence found, from highest priority down; an emptied set stays in
     * the map.
     */
    public boolean removeInputHandler(InputHandler inputHandler) {
        for (LinkedHashSet<InputHandler> handlerSet : inputHandlers.values()) {
            if (handlerSet.remove(inputHandler)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        // The first handler returning true stops the search, but the event is reported as consumed
        // either way.
        for (LinkedHashSet<InputHandler> handlerSet : inputHandlers.values()) {
            for (InputHandler handler : handlerSet) {
                if (handler.onGenericMotionEvent(event)) {
                    return true;
                }
            }
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys go to the superclass so the system still handles them; every other key goes
        // to the handlers and is reported as handled even when none takes it.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_MUTE:
                return super.onKeyDown(keyCode, event);
            default:
                for (LinkedHashSet<InputHandler> handlerSet : inputHandlers.values()) {
                    for (InputHandler handler : handlerSet) {
                        if (handler.onKeyDown(keyCode, event)) {
                            return true;
                        }
                    }
                }
                return true;
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Mirrors onKeyDown: volume keys go to the superclass, all others to the handlers in
        // priority order.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_MUTE:
                return super.onKeyUp(keyCode, event);
            default:
                for (LinkedHashSet<InputHandler> handlerSet : inputHandlers.values()) {
                    for (InputHandler handler : handlerSet) {
                        if (handler.onKeyUp(keyCode, event)) {
                            return true;
                        }
                    }
                }
                return true;
        }
    }

    /**
     * AndroidUi and UiThread both mean the Android UI thread, and GlThread and Main both mean the
     * GL thread; any other context silently drops the runnable.
     */
    public void queueEvent(ThreadingContext ctx, Runnable r) {
        switch (ctx) {
            case AndroidUi:
            case UiThread:
                runOnUiThread(r);
                break;
            case GlThread:
            case Main:
                MCViewManager.runOnGlThread(r);
                break;
            default:
                break;
        }
    }

    public RelativeLayout getMainLayout() {
        return MCViewManager.getMainLayout();
    }

}
