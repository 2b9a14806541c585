// Stand-in for Google Play Licensing's ServerManagedPolicy: no server response is ever cached, so
// no earlier answer can let access pass.
package com.google.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy implements Policy {

    public ServerManagedPolicy(Context context, AESObfuscator obfuscator) {
    }
}
