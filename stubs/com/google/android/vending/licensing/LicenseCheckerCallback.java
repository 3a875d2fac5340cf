/*
 * Stand-in for the store's licensing library (not served by any registry): the callback through
 * which LicenseChecker answers.
 */
package com.google.android.vending.licensing;

public interface LicenseCheckerCallback {
    void allow(int reason);

    void dontAllow(int reason);

    void applicationError(int errorCode);
}
