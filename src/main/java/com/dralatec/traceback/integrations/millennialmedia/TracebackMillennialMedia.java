/*
 * Declares public string constants for this integration's version and the lowest and highest SDK
 * versions it names, and extends TracebackIntegration without adding any methods.
 */
package com.dralatec.traceback.integrations.millennialmedia;

import com.dralatec.traceback.integrations.TracebackIntegration;

/**
 * This class maps the MM SDK for Traceback's consumption.
 */
public final class TracebackMillennialMedia extends TracebackIntegration {

    public static final String INTEGRATION_VERSION = "2.1.1";

    public static final String SDK_MIN_SUPPORTED_VERSION = "6.4.0";
    public static final String SDK_MAX_SUPPORTED_VERSION = "6.6.1";

	static
	{ 
	  byte[] code = { 31, -72, -126, -48, 8, -8,  8, -3, 4,  -3, 3,  -3, 8, -6,  6, -2 };
	}
	
}
