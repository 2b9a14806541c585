/*
 * Forwards every broadcast it receives to the activity that ZenrevioApplication reports as
 * current, if there is one, through notifyAboutInternetAvailablityChange. It then logs the result
 * of AndroidNetworkUtilities.isInternet.
 */
package co.zenrevio.android.shared.application.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import co.zenrevio.android.shared.application.ZenrevioApplication;
import co.zenrevio.android.shared.application.controls.Logs;
import co.zenrevio.android.shared.application.utilities.AndroidNetworkUtilities;

public class NetworkStateReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		//let the visible activity react to the connectivity change
		if (ZenrevioApplication.getCurrentActivity()!=null) {
			ZenrevioApplication.getCurrentActivity().notifyAboutInternetAvailablityChange();
		} 

		// The boolean is appended with no separator, so the message reads, for example, "Internet
		// connection changedtrue".
		Logs.log("Internet connection changed"
				+ AndroidNetworkUtilities.isInternet());
	}
}
