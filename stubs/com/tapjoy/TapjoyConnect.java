/*
 * Stand-in for the ad SDK's connection (the ad service is not rebuilt): nothing is sent
 * anywhere; the request is only logged when logging is on.
 */
package com.tapjoy;

import android.content.Context;
import android.util.Log;

public class TapjoyConnect {
    public static void requestTapjoyConnect(Context context, String appId, String secretKey) {
        if (TapjoyLog.enabled) {
            Log.i("TapjoyConnect", "connect requested for " + appId + " (stand-in: nothing sent)");
        }
    }
}
