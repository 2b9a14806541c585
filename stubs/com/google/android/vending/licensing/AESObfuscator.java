// Stand-in for Google Play Licensing's AESObfuscator: the refusing licence server stand-in caches
// no response, so there is nothing to obfuscate; it only takes the arguments the callers pass.
package com.google.android.vending.licensing;

public class AESObfuscator {

    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
    }
}
