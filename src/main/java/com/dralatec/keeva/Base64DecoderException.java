/*
 * A checked exception whose two public constructors each log the call, time construction through
 * StartTimeStats and pick the message through a DexBridge check. Each public constructor hands a
 * stats instance to a private one, which sets the message in super and then stops the measurement
 * under the same method key.
 */
package com.dralatec.keeva;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public class Base64DecoderException extends Exception {
    private static final long serialVersionUID = 1;

    public Base64DecoderException() {
        // Java requires this(...) to come first, so logging and fetching the stats instance happen
        // inside the argument expression.
        this(loggedStartTimeStats("Dralatec|SafeDK: Execution> Lcom/dralatec/keeva/Base64DecoderException;-><init>()V"));
    }

    public Base64DecoderException(String s) {
        this(s, loggedStartTimeStats("Dralatec|SafeDK: Execution> Lcom/dralatec/keeva/Base64DecoderException;-><init>(Ljava/lang/String;)V"));
    }

    private Base64DecoderException(StartTimeStats startTimeStats) {
        // The message is computed in a static helper because super must be the first statement;
        // the no-argument path passes null.
        super(messageIfEnabled(
                "Dralatec|SafeDK: Execution> Lcom/dralatec/keeva/Base64DecoderException;-><init>()V",
                "com.dralatec|Lcom/dralatec/keeva/Base64DecoderException;-><init>()V",
                null));
        // Runs whether or not the SDK check passed.
        startTimeStats.stopMeasure("Lcom/dralatec/keeva/Base64DecoderException;-><init>()V");
    }

    private Base64DecoderException(String str, StartTimeStats startTimeStats) {
        super(messageIfEnabled(
                "Dralatec|SafeDK: Execution> Lcom/dralatec/keeva/Base64DecoderException;-><init>(Ljava/lang/String;)V",
                "com.dralatec|Lcom/dralatec/keeva/Base64DecoderException;-><init>(Ljava/lang/String;)V",
                str));
        startTimeStats.stopMeasure("Lcom/dralatec/keeva/Base64DecoderException;-><init>(Ljava/lang/String;)V");
    }

    // Logs the call and returns the stats instance used to time it.
    private static StartTimeStats loggedStartTimeStats(String logLine) {
        Logger.d(logLine);
        return StartTimeStats.getInstance();
    }

    // Logs the call and starts measuring; when the SDK is disabled the
    // exception carries the "disabled" message instead of the given one.
    private static String messageIfEnabled(String logLine, String measureKey, String message) {
        Logger.d(logLine);
        // A false result discards the caller's message.
        if (!DexBridge.startMeasureIfSDKEnabled(measureKey)) {
            return "SafeDK: SDK com.dralatec has been disabled";
        }
        return message;
    }
}
