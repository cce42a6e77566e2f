/*
 * Declares public string constants for this integration's version and the lowest and highest SDK
 * versions it names, and extends TracebackIntegration without adding any methods.
 */
package com.dralatec.traceback.integrations.adcolony;

import com.dralatec.traceback.integrations.TracebackIntegration;

/**
 * This class maps the AdColony SDK for Traceback's consumption.
 */
public final class TracebackAdColony extends TracebackIntegration {

    public static final String INTEGRATION_VERSION = "3.1.2";

    public static final String SDK_MIN_SUPPORTED_VERSION = "3.0.0";
    public static final String SDK_MAX_SUPPORTED_VERSION = "3.2.1";

	static
	{ 
     byte[] code = { ':', '}', -21, -77, 5, -3, 3, -4,  5, -4,  4, -3, 5, -2,  2, -2 };
	}
	
}
