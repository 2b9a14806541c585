/*
 * Concrete start activity that answers the base class's lookups with itself: its runtime class,
 * the activity and the context are all this instance.
 */
package co.zenrevio.plen;

import android.content.Context;

import co.zenrevio.android.shared.application.base.BaseZenrevioActivity;
import co.zenrevio.plen.version.ZenrevioPlEnFreeStartActivityVersion;

public class ZenrevioPlEnFreeStartActivity extends
		ZenrevioPlEnFreeStartActivityVersion {

	@Override
	public Class<? extends BaseZenrevioActivity> getActivityClass() {
		return getClass();
	}

	@Override
	public BaseZenrevioActivity getActivity() {
		return this;
	}

	@Override
	public Context getContext() {
		return this;
	}

}
