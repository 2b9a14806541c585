// Stand-in for the Xtify push SDK's XtifySDK: there is no push server here, so start registers
// nothing and no push notification ever arrives.
package com.xtify.sdk.api;

import android.content.Context;

public class XtifySDK {

    public static void start(Context context, String xtifyAppKey, String senderId) {
    }
}
