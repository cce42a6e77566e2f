/*
 * Declares public string constants for this integration's version and the lowest and highest SDK
 * versions it names, and extends TracebackIntegration without adding any methods.
 */
package com.dralatec.traceback.integrations.tapjoy;

import com.dralatec.traceback.integrations.TracebackIntegration;

/**
 * This class maps the Tapjoy SDK for Traceback's consumption.
 */
public final class TracebackTapjoy extends TracebackIntegration {

    public static final String INTEGRATION_VERSION = "2.1.4";

    public static final String SDK_MIN_SUPPORTED_VERSION = "11.8.0";
    public static final String SDK_MAX_SUPPORTED_VERSION = "11.11.1";

	static
	{ 
		byte[] code = { 12, -41, 127, 119, 0,  3, -3, 0, 3, -3, 0,  3,  -10, 10,  -2, 4, -3, 3, -6 };
    }

}
