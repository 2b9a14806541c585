/*
 * Checks that what an older install left behind is carried over when the application starts.
 * OldInstall writes the old preferences, a levels file and an old MemoApp.sqlite before calling
 * super.onCreate, so start-up finds them on disk. The old database has reminders, anchors, anchor
 * votes, collections and learndata. The test reads the results through SettingsController and the
 * databases that DataBase opens, and checks that the old preferences are emptied and the levels
 * file deleted.
 */
package co.zenrevio.plen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;


import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import co.zenrevio.android.shared.application.controls.settings.SettingsController;
import co.zenrevio.android.shared.application.database.DataBase;
import pl.pelroren.helpers.database.LanguageSupport;
import pl.pelroren.zenrevio.service.BillingService;

/** Job 14: what an older version left (settings, MemoApp.sqlite, levels file) is carried over at start. */
@RunWith(RobolectricTestRunner.class)
@Config(application = UpgradeTest.OldInstall.class)
public class UpgradeTest {

	/** The app on a device where the older version left its files before this start. */
	public static class OldInstall extends ZenrevioPlEnFreeApplication {
		@Override
		public void onCreate() {
			// commit writes synchronously, so the preferences are on disk before super.onCreate
			// runs.
			getSharedPreferences("ZenrevioSetings", Context.MODE_PRIVATE).edit().putBoolean("isFirstRun", false)
					.putString("anchorsLogin", "jan").putString("learnLanguage", "Lang_2").putBoolean("playLoop", true).commit();
			try (FileOutputStream levels = openFileOutput("levels_code.zenrevio.deen", MODE_PRIVATE)) {
				// The test later expects this file to unlock paid level L2 and then be gone.
				levels.write("2;".getBytes());
			} catch (Exception e) {
				throw new AssertionError(e);
			}
			// getDatabasePath gives a file in the databases directory. Its parent is created so
			// that openOrCreateDatabase can make MemoApp.sqlite there.
			getDatabasePath("x").getParentFile().mkdirs();
			SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(getDatabasePath("MemoApp.sqlite"), null);
			// Collection 1 has level id L1, collection 2 'Moje' is non-system, and collection 3 is
			// a system collection holding only word 4. The learndata rows store their last command
			// as a name and a writing flag of 0 or 1.
			for (String sql : new String[] { "CREATE TABLE reminders (day INTEGER, hour INTEGER, minute INTEGER, enabled TEXT)",
					"INSERT INTO reminders VALUES (2, 7, 30, 'true')",
					"CREATE TABLE ZANCHOR (Z_PK INTEGER PRIMARY KEY, Z_ENT INTEGER, Z_OPT INTEGER, ZANCHORID INTEGER, ZLANGUAGE_SUFIX INTEGER,"
							+ " ZVOTES INTEGER, ZWORDID INTEGER, ZADDITIONDATE INTEGER, ZAVERAGEVOTE REAL, ZANCHORTEXT VARCHAR, ZAUTHORNAME VARCHAR)",
					"INSERT INTO ZANCHOR VALUES (1, 0, 0, 77, 1, 3, 1, 0, 4.5, 'dom - a home', 'jan')",
					"CREATE TABLE ZANCHORVOTE (Z_PK INTEGER PRIMARY KEY, Z_ENT INTEGER, Z_OPT INTEGER, ZANCHORID INTEGER)",
					"INSERT INTO ZANCHORVOTE VALUES (1, 0, 0, 77)",
					"CREATE TABLE collections (_id INTEGER PRIMARY KEY, name_1 TEXT, level_id TEXT, system INTEGER)",
					"INSERT INTO collections VALUES (1, 'Level 1', 'L1', 1), (2, 'Moje', 'OWN', 0), (3, 'Odlozone', 'OWN', 1)",
					"CREATE TABLE ZCOLLECTIONDATA (collection_id INTEGER, ZWORDID INTEGER)",
					"INSERT INTO ZCOLLECTIONDATA VALUES (2, 2), (2, 3), (3, 4)",
					"CREATE TABLE learndata (zwordid INTEGER, points INTEGER, lastaccess TEXT, lastcommand TEXT, collection_id INTEGER, writing INTEGER)",
					"INSERT INTO learndata VALUES (1, 5, '01-02-2012 10:00:00', 'Know', 1, 0), (2, 2, '01-02-2012 10:00:00', 'DontKnow', 2, 1)" }) {
				old.execSQL(sql);
			}
			old.close();
			super.onCreate();
		}
	}

	/**
	 * Returns the first column of the first row; every query here is a count(*).
	 */
	private static long count(SQLiteDatabase db, String sql) {
		return DatabaseUtils.longForQuery(db, sql, null);
	}

	@Test
	public void olderInstallIsCarriedOverAtStart() throws Exception {
		// Robolectric builds OldInstall from @Config before the test body runs, so the migration
		// has already happened.
		OldInstall app = (OldInstall) RuntimeEnvironment.getApplication();
		// The settings file was carried over as the application started, then cleared.
		assertEquals("jan", SettingsController.get().getLoginName());
		assertEquals(LanguageSupport.Lang_2, SettingsController.get().getLearnLanguage());
		assertTrue(SettingsController.get().getPlayerPlayLoop());
		assertTrue(app.getSharedPreferences("ZenrevioSetings", Context.MODE_PRIVATE).getAll().isEmpty());

		// The host's part: the Play Store's billing service (its stand-in, nothing bought) bound to BillingService.
		AppRunner.store();
		Robolectric.buildService(BillingService.class).create();

		AppRunner.openMainMenu(); // not a first run any more: no language choice

		SQLiteDatabase edit = DataBase.get().getMemoEditDB();
		// Reminders go to the internal database's ZREMINDERS; anchors and votes go to the edit
		// database.
		assertEquals(1, count(DataBase.get().getMemoInternalDB(), "SELECT count(*) FROM ZREMINDERS WHERE day = 2 AND hour = 7 AND minute = 30"));
		assertEquals(1, count(edit, "SELECT count(*) FROM ZANCHOR WHERE ZANCHORID = 77 AND ZANCHORTEXT = 'dom - a home'"));
		assertEquals(1, count(edit, "SELECT count(*) FROM ZANCHORVOTE WHERE ZANCHORID = 77"));
		// Both word rows of collection 2 now carry the collection name 'Moje'.
		assertEquals(2, count(edit, "SELECT count(*) FROM ZCOLLECTIONDATA WHERE ZCOLLECTIONNAME = 'Moje'"));
		// learndata: scores and last command (Know = 0, DontKnow = 2) into learning or writing
		assertEquals(1, count(edit, "SELECT count(*) FROM ZCOLLECTIONDATA WHERE ZCOLLECTIONNAME = 'Level_L1' AND ZWORDID = 1 AND ZLEARN_SCORE = 5 AND ZLEARN_CMD = 0"));
		// Word 2's row had writing = 1, so its points and DontKnow went into the spell columns.
		// Word 1's row had 0, so its values went into the learn columns under Level_L1, from level
		// id L1.
		assertEquals(1, count(edit, "SELECT count(*) FROM ZCOLLECTIONDATA WHERE ZCOLLECTIONNAME = 'Moje' AND ZWORDID = 2 AND ZSPELL_SCORE = 2 AND ZSPELL_CMD = 2"));
		// Word 4, found only in system collection 3, comes out put off.
		assertEquals(1, count(edit, "SELECT count(*) FROM ZCOLLECTIONDATA WHERE ZWORD_PUTOFF = 1 AND ZWORDID = 4"));

		// The old levels file: its level is unlocked and the file removed.
		assertTrue(SettingsController.get().isPaidLevelUnlockedL2());
		// The levels file is deleted once it has been read.
		assertFalse(app.getFileStreamPath("levels_code.zenrevio.deen").exists());
	}
}
