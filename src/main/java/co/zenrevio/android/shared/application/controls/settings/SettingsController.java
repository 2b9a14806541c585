/*
 * Wraps the app's single SharedPreferences store in a process-wide instance so the rest of the
 * code reads and writes typed settings by enum key instead of raw strings. init must run with a
 * Context before get returns anything but null. Each getter then reads through the shared
 * SystemSettings with a fixed fallback. Each setter opens a fresh Editor, puts one value and
 * commits it at once. Keys are the names of SettingsKeysEnum constants, so renaming a constant
 * leaves its stored value unreachable. Per-collection player positions extend one key name with
 * the collection's name.
 */
package co.zenrevio.android.shared.application.controls.settings;

import android.content.Context;

import co.zenrevio.android.shared.application.collections.CollectionItem;
import co.zenrevio.android.shared.application.objects.enums.products.UnlockedLevelCodeEnum;

import pl.pelroren.helpers.database.LanguageSupport;

public class SettingsController {

	private Context ctx;

	/**
	 * Private so that instances come only from init; SystemSettings opens the preferences file
	 * here, once per instance.
	 */
	private SettingsController(Context ctx) {
		this.ctx = ctx;
		this.systemSettings = new SystemSettings(ctx);
	}

	/**
	 * Every accessor below goes through this field, so it must be set before any call, which the
	 * constructor guarantees.
	 */
	private SystemSettings systemSettings;
	private static SettingsController singleton;

	/**
	 * Replaces any earlier instance on each call, so a reference fetched from get before a second
	 * init keeps pointing at the old object.
	 */
	public static void init(Context context) {
		singleton = new SettingsController(context);
	}

	/**
	 * Returns null until init has run, so callers then fail with NullPointerException on their
	 * first accessor call.
	 */
	public static SettingsController get() {
		return singleton;
	}

	/**
	 * Null until setInstallationId has stored a value.
	 */
	public String getInstallationId() {
		return systemSettings.getSettings().getString(SettingsKeysEnum.UUID_KEY.name(), null);
	}

	public void setInstallationId(String installationId) {
		// commit writes synchronously before returning, so the value is persisted once this method
		// ends; every setter in this class uses the same pattern.
		systemSettings.getEditor().putString(SettingsKeysEnum.UUID_KEY.name(), installationId).commit();
	}

	public String getLoginName() {
		return systemSettings.getSettings().getString(SettingsKeysEnum.LOGIN_NAME.name(), null);
	}

	public void setLoginName(String loginName) {
		systemSettings.getEditor().putString(SettingsKeysEnum.LOGIN_NAME.name(), loginName).commit();
	}

	public String getLoginPassword() {
		return systemSettings.getSettings().getString(SettingsKeysEnum.LOGIN_PASSWORD.name(), null);
	}

	public void setLoginPassword(String loginPassword) {
		systemSettings.getEditor().putString(SettingsKeysEnum.LOGIN_PASSWORD.name(), loginPassword).commit();
	}

	/**
	 * Defaults to true, so a new store reports a first run until setNotFirstRun stores false;
	 * nothing in this class sets it back to true.
	 */
	public boolean isFirstRun() {
		return systemSettings.getSettings().getBoolean(SettingsKeysEnum.IS_FIRST_RUN.name(), true);
	}

	public void setNotFirstRun() {
		systemSettings.getEditor().putBoolean(SettingsKeysEnum.IS_FIRST_RUN.name(), false).commit();
	}

	public void setSelectedLevel(UnlockedLevelCodeEnum choosenLevel) {
		// Stores the enum's code string rather than its name, so getSelectedLevel must decode it
		// with fromValueOfCode; a null argument throws NullPointerException here.
		systemSettings.getEditor().putString(SettingsKeysEnum.SELECTED_FREE_LEVEL_NAME.name(), choosenLevel.valueCode()).commit();
	}

	public UnlockedLevelCodeEnum getSelectedLevel() {
		String level = systemSettings.getSettings().getString(SettingsKeysEnum.SELECTED_FREE_LEVEL_NAME.name(), null);

		// Returns null when nothing was saved, without calling fromValueOfCode.
		return level != null ? UnlockedLevelCodeEnum.fromValueOfCode(level) : null;
	}

	/**
	 * The all-levels flag and the four per-level flags are separate keys that all default to
	 * false; none of these methods sets one from another.
	 */
	public boolean areAllPaidLevelsUnlocked() {
		return systemSettings.getSettings().getBoolean(SettingsKeysEnum.ARE_ALL_LEVELS_UNLOCKED.name(), false);
	}

	public void markAllPaidLevelsUnlocked() {
		systemSettings.getEditor().putBoolean(SettingsKeysEnum.ARE_ALL_LEVELS_UNLOCKED.name(), true).commit();
	}

	public boolean isPaidLevelUnlockedL1() {
		return systemSettings.getSettings().getBoolean(SettingsKeysEnum.IS_LEVEL_UNLOCKED_1.name(), false);
	}

	public boolean isPaidLevelUnlockedL2() {
		return systemSettings.getSettings().getBoolean(SettingsKeysEnum.IS_LEVEL_UNLOCKED_2.name(), false);
	}

	public boolean isPaidLevelUnlockedL3() {
		return systemSettings.getSettings().getBoolean(SettingsKeysEnum.IS_LEVEL_UNLOCKED_3.name(), false);
	}

	public boolean isPaidLevelUnlockedL4() {
		return systemSettings.getSettings().getBoolean(SettingsKeysEnum.IS_LEVEL_UNLOCKED_4.name(), false);
	}

	public void setPaidLevelUnlockedL1() {
		systemSettings.getEditor().putBoolean(SettingsKeysEnum.IS_LEVEL_UNLOCKED_1.name(), true).commit();
	}

	public void setPaidLevelUnlockedL2() {
		systemSettings.getEditor().putBoolean(SettingsKeysEnum.IS_LEVEL_UNLOCKED_2.name(), true).commit();
	}

	public void setPaidLevelUnlockedL3() {
		systemSettings.getEditor().putBoolean(SettingsKeysEnum.IS_LEVEL_UNLOCKED_3.name(), true).commit();
	}

	public void setPaidLevelUnlockedL4() {
		systemSettings.getEditor().putBoolean(SettingsKeysEnum.IS_LEVEL_UNLOCKED_4.name(), true).commit();
	}

	/**
	 * getString throws ClassCastException when the key holds a non-String value, and that case and
	 * an absent key both yield the empty string.
	 */
	public String getCurrentCollection() {
		String s = "";
		try {
			s = systemSettings.getSettings().getString(SettingsKeysEnum.CURRENT_COLLECTION.name(), "");
		} catch (ClassCastException e) {
		}
		return s;

	}

	public void setCurrentCollection(String currentCollection) {
		systemSettings.getEditor().putString(SettingsKeysEnum.CURRENT_COLLECTION.name(), currentCollection).commit();
	}

	/**
	 * 0 when no check time has been stored.
	 */
	public long getJiraLastTimeServerCheck() {
		return systemSettings.getSettings().getLong(SettingsKeysEnum.LAST_SERVER_CHECK_JIRA.name(), 0);
	}

	public void setJiraLastTimeServerCheck(long lastCheck) {
		systemSettings.getEditor().putLong(SettingsKeysEnum.LAST_SERVER_CHECK_JIRA.name(), lastCheck).commit();

	}

	public void setApkDownloaderLastResponse(int retry) {
		systemSettings.getEditor().putInt(SettingsKeysEnum.APK_DOWNLOADER_PREF_LAST_RESPONSE.name(), retry).commit();

	}

	public int getApkDownloaderLastResponse() {
		// When no response has been stored, the caller gets 291, not 0 as with the other
		// downloader values.
		return systemSettings.getSettings().getInt(SettingsKeysEnum.APK_DOWNLOADER_PREF_LAST_RESPONSE.name(), 291);
	}

	public long getApkDownloaderRetryCount() {
		return systemSettings.getSettings().getLong(SettingsKeysEnum.APK_DOWNLOADER_PREF_RETRY_COUNT.name(), 0);
	}

	public void setApkDownloaderRetryCount(long c) {
		systemSettings.getEditor().putLong(SettingsKeysEnum.APK_DOWNLOADER_PREF_RETRY_COUNT.name(), c).commit();

	}

	public long getApkDownloaderValidityTimestamp() {
		return systemSettings.getSettings().getLong(SettingsKeysEnum.APK_DOWNLOADER_PREF_VALIDITY_TIMESTAMP.name(), 0);
	}

	/**
	 * The Long parameter is unboxed for putLong, so passing null throws NullPointerException
	 * before anything is written; setApkDownloaderRetryUntil and setApkDownloaderMaxRetries behave
	 * the same way.
	 */
	public void setApkDownloaderValidityTimestamp(Long lValidityTimestamp) {
		systemSettings.getEditor().putLong(SettingsKeysEnum.APK_DOWNLOADER_PREF_VALIDITY_TIMESTAMP.name(), lValidityTimestamp).commit();
	}

	public long getApkDownloaderRetryUnitl() {
		return systemSettings.getSettings().getLong(SettingsKeysEnum.APK_DOWNLOADER_PREF_RETRY_UNTIL.name(), 0);
	}

	public void setApkDownloaderRetryUntil(Long lRetryUntil) {
		systemSettings.getEditor().putLong(SettingsKeysEnum.APK_DOWNLOADER_PREF_RETRY_UNTIL.name(), lRetryUntil).commit();
	}

	public long getApkDownloaderMaxRetries() {
		return systemSettings.getSettings().getLong(SettingsKeysEnum.APK_DOWNLOADER_PREF_MAX_RETRIES.name(), 0);
	}

	public void setApkDownloaderMaxRetries(Long lMaxRetries) {
		systemSettings.getEditor().putLong(SettingsKeysEnum.APK_DOWNLOADER_PREF_MAX_RETRIES.name(), lMaxRetries).commit();
	}

	/**
	 * The key is the enum name with the collection's database name appended, e.g. a collection
	 * named "abc" gives PLAYER_LAST_PLAY_POSSITION_FOR_COLLECTION_abc. The String overload builds
	 * the same key, so both overloads address one value when the names match.
	 */
	public void setPlayerLastPlayForCollection(CollectionItem collection, int pos) {
		systemSettings.getEditor()
				.putInt(SettingsKeysEnum.PLAYER_LAST_PLAY_POSSITION_FOR_COLLECTION_.name() + collection.getDbCollectionName(), pos).commit();

	}

	public void setPlayerLastPlayForCollection(String collectionName, int pos) {
		systemSettings.getEditor().putInt(SettingsKeysEnum.PLAYER_LAST_PLAY_POSSITION_FOR_COLLECTION_.name() + collectionName, pos).commit();

	}

	/**
	 * Defaults to 1, not 0, when the collection has no saved position.
	 */
	public int getPlayerLastPlayForCollection(CollectionItem collection) {
		return systemSettings.getSettings().getInt(
				SettingsKeysEnum.PLAYER_LAST_PLAY_POSSITION_FOR_COLLECTION_.name() + collection.getDbCollectionName(), 1);
	}

	public int getPlayerLastPlayForCollection(String collectionName) {
		return systemSettings.getSettings().getInt(SettingsKeysEnum.PLAYER_LAST_PLAY_POSSITION_FOR_COLLECTION_.name() + collectionName, 1);
	}

	public void setPlayerCardIntervalTime(long cardInterval) {
		systemSettings.getEditor().putLong(SettingsKeysEnum.PLAYER_CARD_INTERVAL_TIME.name(), cardInterval).commit();

	}

	public long getPlayerCardIntervalTime() {
		// Both player intervals default to 1000 when unset; the unit is whatever callers store.
		return systemSettings.getSettings().getLong(SettingsKeysEnum.PLAYER_CARD_INTERVAL_TIME.name(), 1000);
	}

	public void setPlayerWordIntervalTime(long wordInterval) {
		systemSettings.getEditor().putLong(SettingsKeysEnum.PLAYER_WORD_INTERVAL_TIME.name(), wordInterval).commit();

	}

	public long getPlayerWordIntervalTime() {
		return systemSettings.getSettings().getLong(SettingsKeysEnum.PLAYER_WORD_INTERVAL_TIME.name(), 1000);
	}

	public void setPlayerPlayLoop(boolean isLoop) {
		systemSettings.getEditor().putBoolean(SettingsKeysEnum.PLAYER_PLAY_LOOP.name(), isLoop).commit();

	}

	public boolean getPlayerPlayLoop() {
		return systemSettings.getSettings().getBoolean(SettingsKeysEnum.PLAYER_PLAY_LOOP.name(), false);
	}

	public LanguageSupport getApplicationLanguage() {
		// Falls back to Lang_1's name when unset, then maps the stored string with Enum.valueOf.
		// That call throws IllegalArgumentException if the stored name matches no constant; the
		// learn language works the same way.
		return LanguageSupport.valueOf(systemSettings.getSettings().getString(SettingsKeysEnum.APPLICATION_LANGUAGE.name(),
				LanguageSupport.Lang_1.name()));
	}

	public void setApplicationLanguage(LanguageSupport lang) {
		systemSettings.getEditor().putString(SettingsKeysEnum.APPLICATION_LANGUAGE.name(), lang.name()).commit();
	}

	public LanguageSupport getLearnLanguage() {
		return LanguageSupport.valueOf(systemSettings.getSettings().getString(SettingsKeysEnum.LEARN_LANGUAGE.name(),
				LanguageSupport.Lang_1.name()));
	}

	public void setLearnLanguage(LanguageSupport lang) {
		systemSettings.getEditor().putString(SettingsKeysEnum.LEARN_LANGUAGE.name(), lang.name()).commit();
	}

	/**
	 * All three shuffle flags default to true, so shuffling stays on until a setter stores false.
	 */
	public boolean isNeedSufflerForAnchors() {
		return systemSettings.getSettings().getBoolean(SettingsKeysEnum.IS_NEED_SUFFLER_FOR_ANCHORS.name(), true);
	}

	public void setNeedSufflerForAnchors(boolean b) {
		systemSettings.getEditor().putBoolean(SettingsKeysEnum.IS_NEED_SUFFLER_FOR_ANCHORS.name(), b).commit();
	}

	public boolean isNeedGlobalSuffler() {
		return systemSettings.getSettings().getBoolean(SettingsKeysEnum.IS_NEED_SUFFLER_GLOBAL.name(), true);
	}

	public void setNeedGlobalSuffler(boolean b) {
		systemSettings.getEditor().putBoolean(SettingsKeysEnum.IS_NEED_SUFFLER_GLOBAL.name(), b).commit();

	}

	public boolean isNeedSufflerForRemembering() {
		return systemSettings.getSettings().getBoolean(SettingsKeysEnum.IS_NEED_SUFFLER_FOR_REMEMBERING.name(), true);
	}

	public void setNeedSufflerForRemembering(boolean b) {
		systemSettings.getEditor().putBoolean(SettingsKeysEnum.IS_NEED_SUFFLER_FOR_REMEMBERING.name(), b).commit();
	}

	/**
	 * Unlike the other getters, the fallback comes from the caller, so different callers may see
	 * different values until setPlayArt stores one.
	 */
	public boolean getPlayArt(boolean def) {
		return systemSettings.getSettings().getBoolean(SettingsKeysEnum.PLAY_ARTICLES.name(), def);
	}

	public void setPlayArt(boolean playArticles) {
		systemSettings.getEditor().putBoolean(SettingsKeysEnum.PLAY_ARTICLES.name(), playArticles).commit();
	}

	/**
	 * Uses the same caller-supplied fallback as getPlayArt; once a version is stored, it is
	 * returned instead of def.
	 */
	public int getDBVersion(int def) {
		return systemSettings.getSettings().getInt(SettingsKeysEnum.DB_VERSION.name(), def);
	}

	public void setDBVersion(int version) {
		systemSettings.getEditor().putInt(SettingsKeysEnum.DB_VERSION.name(), version).commit();
	}

}
