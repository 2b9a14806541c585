// Stand-in for Google Play Licensing's LicenseChecker: there is no licence server here, so every
// check is refused: the callback's dontAllow(Policy.NOT_LICENSED) arrives on the main looper, as
// the real library's answers arrive on a handler thread. Nothing can make it allow.
package com.google.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LicenseChecker {

    private final Handler handler = new Handler(Looper.getMainLooper());

    public LicenseChecker(Context context, Policy policy, String encodedPublicKey) {
    }

    public synchronized void checkAccess(final LicenseCheckerCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.dontAllow(Policy.NOT_LICENSED);
            }
        });
    }

    /** Drops an answer not yet delivered, as the real one unbinds from the licence service. */
    public synchronized void onDestroy() {
        handler.removeCallbacksAndMessages(null);
    }
}
