/*
 * Gives two entry points, one for the legacy levels-file upgrade and one for the legacy settings
 * upgrade, each delegating to a single upgrader.
 */
package co.zenrevio.android.shared.application.base.upgrades;

public class UpgradeManager {

	public static void performUpgradeCheckAndOperations() {

		OldLevelsFileUpgrader.performOldSelectedLevelsUpgrade();
		
	}
	
	public static void performSettingsUpgradeIfNeededOnApplicationLoad()
	{
		SettingsUpgrader.upgradeOldSettingsValues();
	}

}
