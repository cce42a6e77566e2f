package com.dralatec.traceback;

import com.dralatec.traceback.i.ii;

/**
 * Holds the creative info details of an ad.
 */

public class CreativeInfo extends ii {
}
