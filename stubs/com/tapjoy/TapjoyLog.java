/*
 * Stand-in for the ad SDK's logging switch (the ad service is not rebuilt).
 */
package com.tapjoy;

public class TapjoyLog {
    static boolean enabled;

    public static void enableLogging(boolean enable) {
        enabled = enable;
    }
}
