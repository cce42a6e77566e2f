/*
 * Reports each thread start or AsyncTask execution by the target package through
 * ThreadBridge.sendThreadReport, then runs the real call unchanged. There is no gate, so the work
 * always proceeds after the report.
 */
package com.safedk.android.internal.partials;

import android.os.AsyncTask;

import com.safedk.android.utils.Logger;

import java.util.concurrent.Executor;

public class DralatecThreadBridge {
    static final String TARGET = "com.dralatec";

    public static void threadStart(Thread targetInstance) {
        Logger.d("DralatecThread|SafeDK: Partial-Thread> Lcom/safedk/android/internal/partials/DralatecThreadBridge;->threadStart(Ljava/lang/Thread;)V");
        // The report is sent before start, so it is recorded even if start then throws, for
        // example on a thread that was already started.
        ThreadBridge.sendThreadReport(TARGET);
        targetInstance.start();
    }

    /**
     * execute returns the same task instance; it is returned here under Object type parameters
     * through an unchecked raw type.
     */
    public static AsyncTask<Object,Object,Object> asyncTaskExecute(AsyncTask targetInstance, Object... objects) {
        Logger.d("DralatecThread|SafeDK: Partial-Thread> Lcom/safedk/android/internal/partials/DralatecThreadBridge;->asyncTaskExecute(Landroid/os/AsyncTask;[Ljava/lang/Object;)Landroid/os/AsyncTask;");
        ThreadBridge.sendThreadReport(TARGET);
        return targetInstance.execute(objects);
    }

    /**
     * The executor and arguments are passed through unchanged; only the report comes before them.
     */
    public static AsyncTask<Object,Object,Object> asyncTaskExecuteOnExecutor(AsyncTask targetInstance, Executor executor, Object... objects) {
        Logger.d("DralatecThread|SafeDK: Partial-Thread> Lcom/safedk/android/internal/partials/DralatecThreadBridge;->asyncTaskExecuteOnExecutor(Landroid/os/AsyncTask;Ljava/util/concurrent/Executor;[Ljava/lang/Object;)Landroid/os/AsyncTask;");
        ThreadBridge.sendThreadReport(TARGET);
        return targetInstance.executeOnExecutor(executor, objects);
    }
}
