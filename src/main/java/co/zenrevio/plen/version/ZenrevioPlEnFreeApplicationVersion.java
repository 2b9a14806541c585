/*
 * Fixes the settings of this free build for the shared application: the PLEN language pair, the
 * Free version, PLEN_LITE version info, the package name, the OBB file version and the
 * FORCE_NO_BOTH article settings. Only the development flag is left to a subclass.
 */
package co.zenrevio.plen.version;

import co.zenrevio.android.shared.application.ZenrevioApplication;
import co.zenrevio.android.shared.application.articles.ArticleSettings;
import co.zenrevio.android.shared.application.version.LangSetPair;
import co.zenrevio.android.shared.application.version.ZenrevioApplicationVersion;
import co.zenrevio.android.shared.application.version.Version;

public abstract class ZenrevioPlEnFreeApplicationVersion extends ZenrevioApplication {

	@Override
	protected ZenrevioApplication getInstance() {
		return this;
	}

	@Override
	public LangSetPair getApplicationLanguagePairVersionFromParent() {
		return LangSetPair.PLEN;
	}

	@Override
	public Version getCurrentVersionOfApplication() {
		return Version.Free;
	}

	/**
	 * The subclass answer, which isDevVersion returns unchanged.
	 */
	protected abstract boolean isCompileDevelopmentVersion();

	@Override
	public ZenrevioApplicationVersion getZenrevioVersionInfo() {
		return ZenrevioApplicationVersion.PLEN_LITE;
	}

	@Override
	public String getCurrentPackageName() {
		return "co.zenrevio.plen";
	}

	@Override
	public boolean isDevVersion() {
		return isCompileDevelopmentVersion();
	}

	@Override
	public int getObbFileVersion() {
		return 34;
	}

	@Override
	public ArticleSettings getArtSettings() {
		return ArticleSettings.FORCE_NO_BOTH;
	}

}
