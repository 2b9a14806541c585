/*
 * Tells whether the device has a connected active network, asking through the application-wide
 * context from ZenrevioApplication.
 */
package co.zenrevio.android.shared.application.utilities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import co.zenrevio.android.shared.application.ZenrevioApplication;

public final class AndroidNetworkUtilities {

	/**
	 * True when the application's active network is connected.
	 */
	public static boolean isInternet() {
		ConnectivityManager cm = (ConnectivityManager) ZenrevioApplication.getContext().getSystemService(
				Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo gives null when there is no default network, and that reads as
		// offline.
		return netInfo != null && netInfo.isConnected();
	}
}
