/*
 * Moves values from the legacy SharedPreferences file into the current settings through
 * SettingsController, then logs the new settings and empties the old file.
 * upgradeOldSettingsValues loads the old preferences into a static field that every copy and log
 * helper reads, so those helpers must only run after it. Each copy helper writes only when the old
 * value differs from its fallback, so keys that were never stored leave the new settings as they
 * are. Clearing runs on every call, so later calls find an empty map and skip the copy.
 */
package co.zenrevio.android.shared.application.base.upgrades;

import android.app.Activity;
import android.content.SharedPreferences;

import co.zenrevio.android.shared.application.ZenrevioApplication;
import co.zenrevio.android.shared.application.controls.Logs;
import co.zenrevio.android.shared.application.controls.settings.SettingsController;
import co.zenrevio.android.shared.application.controls.settings.SystemSettings;
import co.zenrevio.android.shared.application.objects.enums.products.UnlockedLevelCodeEnum;

import java.util.Map;

import pl.pelroren.helpers.database.LanguageSupport;

public class SettingsUpgrader {

	/**
	 * Name of the legacy preferences file, spelled exactly as it was stored on the device.
	 */
	private static final String settingsOldName = "ZenrevioSetings";
	/**
	 * Reassigned on each upgradeOldSettingsValues call; null until the first one.
	 */
	private static SharedPreferences settings;
	
	public static void upgradeOldSettingsValues() 
	{
		settings = ZenrevioApplication.getContext().getSharedPreferences(settingsOldName, Activity.MODE_PRIVATE);
		
		// Values are copied only when the old file has entries, but the new values are logged and
		// the old file is cleared either way.
		if(settings.getAll().size() > 0){
			copyOldSettings();
		}
		
		logNewSettingsValues();
		
		clearOldSettings();
	}

	private static void copyOldSettings() {
		Logs.log("\n\nUPGRADE: Will be performed OLD Settings Upgrade" );
		
		logOldSettingsValues();
		
		// Each helper below reads its own old key and pushes it into SettingsController
		// independently, so their order does not affect the result.
		copyFirstRunFlagFromOldSettings();
		copyLoginsDetailsFromOldSettings();
		copySelectedLevelInPaidVersion();
		copyLearnLanguage();
		copyAppLanguage();
		copyGlobalSuffler();
		copyPlayLoop();
		
		copySufflerForAnchors();		
		copySufflerForRemembering();
		
	}


	private static void copySufflerForRemembering() {

		// A fallback of true means a missing key reads as enabled; only an explicit false is
		// copied, e.g. stored false calls setNeedSufflerForRemembering(false), while a missing key
		// calls nothing.
		boolean oldVariable = settings.getBoolean("needSufflerForRemembering", true);
		
		if(oldVariable == false){
			SettingsController.get().setNeedSufflerForRemembering(false);
		}
	}


	private static void copySufflerForAnchors() {

		boolean oldVariable = settings.getBoolean("needSufflerForAnchors", true);
		
		if(oldVariable == false){
			SettingsController.get().setNeedSufflerForAnchors(false);
		}
		
	}


	private static void copyGlobalSuffler() {
		
		boolean oldVariable = settings.getBoolean("globalSuffler", true);
		
		if(oldVariable == false){
			SettingsController.get().setNeedGlobalSuffler(false);
		}
		
	}


	private static void logOldSettingsValues() {
		for (Map.Entry<String, ?> value : settings.getAll().entrySet()) {
			// keep the stored password out of the log
			Object shownValue = "anchorsPassword".equals(value.getKey()) ? "***" : value.getValue();
			Logs.log("OLD Settings VALUE: " + value.getKey() + " - " + shownValue);
		}
		Logs.log("  ");
	}


	private static void logNewSettingsValues() {
		for (Map.Entry<String, ?> value : 
				new SystemSettings(ZenrevioApplication.getContext()).getSettings().getAll().entrySet()) {
			Logs.log("NEW Settings VALUE: " + value.getKey() + " - " + value.getValue());
		}
		
	}


	private static void copyPlayLoop() {
		// Uses the opposite fallback from the shuffler flags: only an explicit true is copied.
		boolean oldVariable = settings.getBoolean("playLoop", false);
		
		if(oldVariable == true){
			SettingsController.get().setPlayerPlayLoop(true);
		}
	}


	private static void copyAppLanguage() {
		String oldValue = settings.getString("appLanguage", null);
		
		if(oldValue != null){
			// The stored text is converted by LanguageSupport.valueOf, so it has to be a name that
			// method accepts.
			SettingsController.get().setApplicationLanguage(LanguageSupport.valueOf(oldValue));
		}
		
	}


	private static void copyLearnLanguage() {
		String oldValue = settings.getString("learnLanguage", null);
		
		if(oldValue != null){
			SettingsController.get().setLearnLanguage(LanguageSupport.valueOf(oldValue));
		}
		
	}


	private static void copySelectedLevelInPaidVersion() {
		String oldValue = settings.getString("level", null);
		
		if(oldValue != null){
			// The stored code is converted through UnlockedLevelCodeEnum.fromValueOfCode before it
			// becomes the selected level.
			SettingsController.get().setSelectedLevel(UnlockedLevelCodeEnum.fromValueOfCode(oldValue));
		}
		
	}


	private static void clearOldSettings() {
		// commit writes synchronously and returns a success flag, which is ignored here.
		settings.edit().clear().commit();
		
	}


	private static void copyLoginsDetailsFromOldSettings() {
	
		// Login name and password are copied separately, each only when its old key holds a value.
		updateLogin();
		updatePassword();
		
	}


	private static void updatePassword() {
		String oldValue = settings.getString("anchorsPassword", null);
		
		if(oldValue != null){
			SettingsController.get().setLoginPassword(oldValue);
		}
		
	}


	private static void updateLogin() {
		String oldValue = settings.getString("anchorsLogin", null);
		
		if(oldValue != null){
			SettingsController.get().setLoginName(oldValue);
		}
	}


	private static void copyFirstRunFlagFromOldSettings() {
		
		// A missing key counts as a first run; only a stored false marks the app as already run.
		boolean oldValue = settings.getBoolean("isFirstRun", true);
		
		if(oldValue == false){
			SettingsController.get().setNotFirstRun();
		}
		
	}

}
