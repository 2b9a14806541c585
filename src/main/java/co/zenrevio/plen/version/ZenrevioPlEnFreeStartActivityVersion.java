/*
 * Fills the base start activity's afterCreate, afterShow, beforePause and beforeStop hooks with
 * no-ops, so the concrete activity adds nothing there.
 */
package co.zenrevio.plen.version;

import co.zenrevio.android.shared.application.base.BaseZenrevioStartActivity;

public abstract class ZenrevioPlEnFreeStartActivityVersion extends BaseZenrevioStartActivity {


	@Override
	protected void afterCreate() {

	}

	@Override
	protected void afterShow() {

	}

	@Override
	protected void beforePause() {

	}

	@Override
	protected void beforeStop() {

	}


}
