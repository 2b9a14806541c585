// Stand-in for Google Play Licensing's Policy: only the "not licensed" reason code the licence
// server stand-in answers with (same value as the real library).
package com.google.android.vending.licensing;

public interface Policy {

    int NOT_LICENSED = 0x0231;
}
