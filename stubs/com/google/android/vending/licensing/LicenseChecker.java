/*
 * Stand-in for the store's licensing library and its licence server: it always refuses. The
 * answer comes later on the main thread, as the server's would; nothing makes it allow.
 */
package com.google.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LicenseChecker {
    /** The code this stand-in refuses with. */
    public static final int NOT_LICENSED = 1;

    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Ignores policy and key; the library verifies answers with them.
     */
    public LicenseChecker(Context context, ServerManagedPolicy policy, String encodedPublicKey) {
    }

    public void checkAccess(final LicenseCheckerCallback callback) {
        handler.post(new Runnable() {
            public void run() {
                callback.dontAllow(NOT_LICENSED);
            }
        });
    }

    /** Drops an answer not yet given, as the library does when the activity goes. */
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
    }
}
