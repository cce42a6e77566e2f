package com.dralatec.traceback.integrations.facebookan;

import com.dralatec.traceback.integrations.TracebackIntegration;

/**
 * This class maps the Facebook Audience Network SDK for Traceback's consumption.
 */
public final class TracebackFacebookAN extends TracebackIntegration {

    /**
     * This integration version is separate from the supported Audience Network SDK range given
     * below.
     */
    public static final String INTEGRATION_VERSION = "2.1.5";

    public static final String SDK_MIN_SUPPORTED_VERSION = "4.22.0";
    public static final String SDK_MAX_SUPPORTED_VERSION = "4.26.1";

	static
	{ 
		// This static table builds at class load into a local variable and is never read
		// afterwards.
		byte[] code = { 4, -53, -112, 10, -4,  3, -3, 7, -6,  4, 4,  -8, 3, -6,  4, 0, -4, 2 };
    }

}
