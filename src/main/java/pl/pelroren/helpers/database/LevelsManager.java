package pl.pelroren.helpers.database;

import co.zenrevio.android.shared.application.ZenrevioApplication;
import co.zenrevio.android.shared.application.cards.CardHelper;
import co.zenrevio.android.shared.application.controls.Logs;
import co.zenrevio.android.shared.application.controls.settings.SettingsController;
import co.zenrevio.android.shared.application.objects.enums.products.UnlockedLevelCodeEnum;
import co.zenrevio.android.shared.application.objects.enums.products.UnlockedLevelProductEnum;
import co.zenrevio.android.shared.application.version.Version;

import java.util.ArrayList;
import java.util.List;

import pl.pelroren.billinghelper.BillingHelper;

/*
 * Class which helps to notice which level has user have
 * and to add to level if user has bought level
 * and Also restore purchases. 
 */
public class LevelsManager {

	/**
	 * Stays null until init() runs, so get() before init() returns null.
	 */
	private static LevelsManager instance;

	public static LevelsManager get() {
		return instance;
	}

	public static void init() {
		instance = new LevelsManager();
	}

	private LevelsManager() {
		Logs.log("Levels Manager Controller has been initialized!");
	}

	/**
	 * OWN is allowed in every version without any purchase; every other code must appear in
	 * getUnlockedLevels().
	 */
	public boolean isLevelAllowed(UnlockedLevelCodeEnum levelCode) {
		Logs.log("Checking level " + levelCode + " is bought?");
		boolean allowed = false;
		
		if(levelCode == UnlockedLevelCodeEnum.OWN){
			allowed = true;
		} else {
			for (UnlockedLevelCodeEnum data : getUnlockedLevels()) {
				if (data == levelCode) {
					allowed = true;
					break;
				}
			}
		}
		
		return allowed;
	}

	/**
	 * The Free version always reports only FREE_L1 and ignores any paid flags in settings; every
	 * other version reads the paid flags.
	 */
	public List<UnlockedLevelCodeEnum> getUnlockedLevels() {
		if (ZenrevioApplication.getCurrentVersion() == Version.Free) {
			return getFreeLevelsList();
		} else {
			return getUnlockedPaidLevels();
		}
	}

	private List<UnlockedLevelCodeEnum> getFreeLevelsList() {
		List<UnlockedLevelCodeEnum> levels = new ArrayList<UnlockedLevelCodeEnum>();
		levels.add(UnlockedLevelCodeEnum.FREE_L1);
		return levels;
	}

	private List<UnlockedLevelCodeEnum> getUnlockedPaidLevels() {

		List<UnlockedLevelCodeEnum> _list = null;
		// The all-levels flag takes precedence, so a user with the pack gets PAID_L1..L4 even if
		// no single-level flag was ever set.
		if (SettingsController.get().areAllPaidLevelsUnlocked()) {
			Logs.log("USER HAS PACK OF ALL LEVELS UNLOCKED!");
			_list = returnAllPaidLevelsArray();
		} else {
			_list = levelsSelectedFromSettings();
		}
		return _list;
	}

	/**
	 * The result is in L1..L4 order and is empty when no flag is set.
	 */
	private List<UnlockedLevelCodeEnum> levelsSelectedFromSettings() {
		List<UnlockedLevelCodeEnum> unlockedPaidLevels = new ArrayList<UnlockedLevelCodeEnum>();
		if (SettingsController.get().isPaidLevelUnlockedL1()) {
			Logs.log("User has unlocked LEVEL 1 ");
			unlockedPaidLevels.add(UnlockedLevelCodeEnum.PAID_L1);
		}

		if (SettingsController.get().isPaidLevelUnlockedL2()) {
			Logs.log("User has unlocked LEVEL 2 ");
			unlockedPaidLevels.add(UnlockedLevelCodeEnum.PAID_L2);
		}

		if (SettingsController.get().isPaidLevelUnlockedL3()) {
			Logs.log("User has unlocked LEVEL 3 ");
			unlockedPaidLevels.add(UnlockedLevelCodeEnum.PAID_L3);
		}

		if (SettingsController.get().isPaidLevelUnlockedL4()) {
			Logs.log("User has unlocked LEVEL 4 ");
			unlockedPaidLevels.add(UnlockedLevelCodeEnum.PAID_L4);
		}
		return unlockedPaidLevels;
	}

	/**
	 * Builds a new list on every call, so callers may change it freely.
	 */
	public List<UnlockedLevelCodeEnum> returnAllPaidLevelsArray() {
		List<UnlockedLevelCodeEnum> unlockedPaidLevels = new ArrayList<UnlockedLevelCodeEnum>();
		unlockedPaidLevels.add(UnlockedLevelCodeEnum.PAID_L1);
		unlockedPaidLevels.add(UnlockedLevelCodeEnum.PAID_L2);
		unlockedPaidLevels.add(UnlockedLevelCodeEnum.PAID_L3);
		unlockedPaidLevels.add(UnlockedLevelCodeEnum.PAID_L4);
		return unlockedPaidLevels;
	}

	/**
	 * This function should be called after level has been bought. It try to
	 * unlock this level or if it need it, will unlock all paid levels.
	 * 
	 * @param productId
	 *            Product of the level bought.
	 */
	public void tryToUnlockBoughtLevel(UnlockedLevelProductEnum productId) {

		// The all-levels product takes the bulk path; any other product unlocks only its own
		// level.
		if (productId.valueOfCode() == UnlockedLevelCodeEnum.ALL_PAID_LEVELS) {
			unlockAllPaidLevels();
		} else {
			unlockLevelIfNotUnlockedYet(productId.valueOfCode());
		}
	}

	private void unlockLevelIfNotUnlockedYet(UnlockedLevelCodeEnum codeBoughtLevel) {
		if (!isLevelAllowed(codeBoughtLevel)) {
			unlockLevel(codeBoughtLevel);
		}
	}

	/*
	 * This will go through all levels and unlock them, then it will mark it in
	 * SettingsController that user has bought all levels unlocked
	 */
	private void unlockAllPaidLevels() {
		// The loop must run before markAllPaidLevelsUnlocked(). Outside the Free version, setting
		// that flag first would make isLevelAllowed() true for every paid level, and no per-level
		// flag would be written.
		for (UnlockedLevelCodeEnum _choosenLevel : returnAllPaidLevelsArray()) {
			if (!isLevelAllowed(_choosenLevel)) {
				unlockLevel(_choosenLevel);
			}
		}
		SettingsController.get().markAllPaidLevelsUnlocked();
	}

	/**
	 * This function unlocks level if it is not unlocked yet and updates collections.
	 * @param choosenLevel Level which should be unlocked.
	 */
	private void unlockLevel(UnlockedLevelCodeEnum choosenLevel) {

		// This repeats the callers' check, so updateCollections() runs only for a level that was
		// not allowed before.
		if (!isLevelAllowed(choosenLevel)) {

			markSettingsAsLevelUnlocked(choosenLevel);
			CardHelper.get().updateCollections();
		}
	}
	

	
	/**
	 * Codes other than PAID_L1..PAID_L4, such as FREE_L1, OWN or ALL_PAID_LEVELS, write no
	 * setting.
	 */
	private void markSettingsAsLevelUnlocked(UnlockedLevelCodeEnum choosenLevel){
		if (choosenLevel == UnlockedLevelCodeEnum.PAID_L1) {
			SettingsController.get().setPaidLevelUnlockedL1();
		} else if (choosenLevel == UnlockedLevelCodeEnum.PAID_L2) {
			SettingsController.get().setPaidLevelUnlockedL2();
		}
		if (choosenLevel == UnlockedLevelCodeEnum.PAID_L2) {
			SettingsController.get().setPaidLevelUnlockedL2();
		}
		if (choosenLevel == UnlockedLevelCodeEnum.PAID_L3) {
			SettingsController.get().setPaidLevelUnlockedL3();
		}
		if (choosenLevel == UnlockedLevelCodeEnum.PAID_L4) {
			SettingsController.get().setPaidLevelUnlockedL4();
		}
	}
	/**
	 * Function which runs through all "bought levels" and give them to user if
	 * they are not yet unlocked. Please be sure that market is already ready
	 * before this function will be called.
	 */
	public void restoreLevelsFromMarket() {
		
		checkCurrentSelectedLevel();
		
		ArrayList<String> _levels = BillingHelper.getBoughtLevels();

		// Each purchased product id is mapped to its enum and unlocked. Levels the user already
		// has are skipped, and an empty list only logs.
		for (String _levelString : _levels) {

			Logs.log("UNLOCKING LEVEL FROM MARKET PURCHASE: " + UnlockedLevelProductEnum.fromValueOfProduct(_levelString));

			tryToUnlockBoughtLevel(UnlockedLevelProductEnum.fromValueOfProduct(_levelString));
		}
		if (_levels.size() == 0) {
			Logs.log("NO LEVELS BOUGHT ON MARTKET!");
		}
	}
	
	private void checkCurrentSelectedLevel()
	{
	}

	/**
	 * This will unlock level and set it as selected
	 * @param choosenLevel Level which should be set as selected.
	 */
	public void unlockLevelAfterFirstRun(UnlockedLevelCodeEnum choosenLevel) {
		// The level becomes selected even when unlockLevel() changed nothing because it was
		// already allowed.
		unlockLevel(choosenLevel);
		SettingsController.get().setSelectedLevel(choosenLevel);
	}
	
}
