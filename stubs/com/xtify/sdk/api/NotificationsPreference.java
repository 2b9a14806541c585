// Stand-in for the Xtify push SDK's NotificationsPreference: no push notification arrives here,
// so the icon for them is not kept.
package com.xtify.sdk.api;

import android.content.Context;

public class NotificationsPreference {

    public static void setIcon(Context context, int iconId) {
    }
}
