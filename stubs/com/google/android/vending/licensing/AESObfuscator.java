/*
 * Stand-in for the store's licensing library: the obfuscator Intro hands to its policy.
 */
package com.google.android.vending.licensing;

public class AESObfuscator {
    /**
     * Ignores its arguments; the library derives its key from them.
     */
    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
    }
}
