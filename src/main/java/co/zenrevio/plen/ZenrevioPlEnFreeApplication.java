/*
 * Concrete application that completes the version class: it returns itself as the instance, takes
 * the development flag from Constans.isDev, and supplies the Xtify app key.
 */
package co.zenrevio.plen;

import co.zenrevio.android.constans.Constans;
import co.zenrevio.android.shared.application.ZenrevioApplication;
import co.zenrevio.plen.version.ZenrevioPlEnFreeApplicationVersion;

/**
 * Concrete application. Version settings come from ZenrevioPlEnFreeApplicationVersion.
 */
public class ZenrevioPlEnFreeApplication extends ZenrevioPlEnFreeApplicationVersion {

	@Override
	protected ZenrevioApplication getInstance() {
		return this;
	}

	@Override
	protected boolean isCompileDevelopmentVersion() {
		return Constans.isDev();
	}

	@Override
	public String getXtifyAppKey() {
		return "YOUR_XTIFY_APP_KEY";
	}

}
