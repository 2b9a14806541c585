/*
 * Moves a user's data from an older SQLite database into the current databases obtained from
 * DataBase, and carries two stored settings over to new keys. The old file is attached to the
 * target connection under the alias OLDDB, so single SQL statements can copy between the two. Each
 * attach is paired with a detach before the next step attaches again. tryUpdateFromOld runs
 * reminders, anchors, collections and playback offsets in that order, while
 * tryUpdateAnchorsFromOld copies anchors only. Collection rows are created first and then filled
 * with progress by updates keyed on collection name and word id.
 */
package co.zenrevio.android.shared.application.database;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import co.zenrevio.android.components.common.CurrentCommand;
import co.zenrevio.android.shared.application.ZenrevioApplication;
import co.zenrevio.android.shared.application.controls.Logs;
import co.zenrevio.android.shared.application.controls.settings.SettingsController;
import co.zenrevio.android.shared.application.controls.settings.SettingsKeysEnum;
import co.zenrevio.android.shared.application.controls.settings.SystemSettings;
import co.zenrevio.android.shared.application.database.tables.deprecated.LEARNDATA;
import co.zenrevio.android.shared.application.objects.enums.products.UnlockedLevelCodeEnum;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class Upgrade {
    /**
     * Parses the old lastaccess text with this pattern, in the default locale and time zone.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat(
            "dd-MM-yyyy HH:mm:ss", Locale.getDefault());

    /**
     * Alias the old file gets while attached; its tables are then addressed as OLDDB.table.
     */
    private static final String OLDDB = "OLDDB";

    /**
     * Attaches the file behind oldDb to the toAttach connection. SQLite refuses a second attach
     * under an alias already in use, so detachOld must run before this is called again on the same
     * connection.
     */
    private static void attachOld(final SQLiteDatabase oldDb,
                                  final SQLiteDatabase toAttach) {
        final String statement = "ATTACH '" + oldDb.getPath() + "' as " + OLDDB
                + ";";
        toAttach.execSQL(statement);
    }

    private static void detachOld(final SQLiteDatabase toDetach) {
        toDetach.execSQL("DETACH DATABASE '" + OLDDB + "';");
    }

    /**
     * Replaces every reminder in the internal database with the old reminders table. SELECT *
     * needs both tables to have the same columns in the same order.
     */
    private static void updateReminders(final SQLiteDatabase oldDb,
                                        final DataBase dataBase) {
        final SQLiteDatabase internalDb = dataBase.getMemoInternalDB();
        internalDb.delete("ZREMINDERS", null, null);
        attachOld(oldDb, internalDb);
        internalDb.execSQL("INSERT INTO ZREMINDERS SELECT * FROM " + OLDDB
                + ".reminders");
        detachOld(internalDb);
    }

    /**
     * Empties both anchor tables first, so the result holds only the old rows. ZANCHOR is filled
     * from a fixed column list, and ZANCHORVOTE column for column.
     */
    private static void updateAnchors(final SQLiteDatabase oldDb,
                                      final DataBase dataBase) {
        final SQLiteDatabase editDb = dataBase.getMemoEditDB();

        editDb.delete("ZANCHOR", null, null);
        editDb.delete("ZANCHORVOTE", null, null);

        attachOld(oldDb, editDb);
        editDb.execSQL("INSERT INTO ZANCHOR "
                + "SELECT Z_PK, Z_ENT, Z_OPT, ZANCHORID, ZLANGUAGE_SUFIX, ZVOTES, ZWORDID, "
                + "ZADDITIONDATE, ZAVERAGEVOTE, ZANCHORTEXT, ZAUTHORNAME FROM " + OLDDB + ".ZANCHOR");
        editDb.execSQL("INSERT INTO ZANCHORVOTE SELECT * FROM " + OLDDB
                + ".ZANCHORVOTE");
        detachOld(editDb);
    }

    /**
     * Keeps only the collection rows whose names are listed in the DELETE. It then adds one row
     * per word for each old collection with system = 0, named by its name_1, with zero scores and
     * times and NotSpecified commands. For example, an old collection with _id 7, name Verbs and
     * three words gives three rows named Verbs. OLDDB must already be attached.
     */
    private static void createCollections(SQLiteDatabase editDb) {
        editDb.execSQL("DELETE FROM ZCOLLECTIONDATA where ZCOLLECTIONNAME not in  ('Level_1','Level_2','Level_3','Level_4','all','Level_L1','Level_L2')");
        Cursor c = editDb
                .query(OLDDB + ".collections", new String[]{"_id",
                        "name_1"}, "system = ?", new String[]{String.valueOf(0)}, null,
                        null, null);
        if (c.moveToFirst())
            do {
                editDb.execSQL("INSERT INTO ZCOLLECTIONDATA"
                        + "(Z_ENT, Z_OPT, ZLEARN_SCORE, ZSPELL_SCORE, ZWORDID, ZWORD_PUTOFF, ZLEARN_SHOWTIME, ZSPELL_SHOWTIME, ZCOLLECTIONNAME, ZSPELL_CMD, ZLEARN_CMD)"
                        + " SELECT 0, 0, 0, 0, ZWORDID, 0, 0, 0, ?, " + CurrentCommand.NotSpecified.ordinal()
                        + "," + CurrentCommand.NotSpecified.ordinal()
                        + " from " + OLDDB + ".ZCOLLECTIONDATA where collection_id = ?", new Object[]{c.getString(1), c.getInt(0)});
            } while (c.moveToNext());
        c.close();
    }

    /**
     * Uses only the first old collection with level OWN and system = 1. It flags as put off every
     * current row, in any collection, whose word id belonged to that collection. When no such
     * collection exists, nothing changes.
     */
    private static void putOffCards(SQLiteDatabase editDb) {
        Cursor c = editDb
                .query(OLDDB + ".collections", new String[]{"_id"},
                        "level_id = ? and system = ?",
                        new String[]{UnlockedLevelCodeEnum.OWN.name(),
                                String.valueOf(1)}, null, null, null);
        if (c.moveToFirst()) {
            final int putOffId = c.getInt(0);

            editDb.execSQL(
                    "update ZCOLLECTIONDATA set ZWORD_PUTOFF = 1 where ZWORDID in (SELECT ZWORDID from "
                            + OLDDB
                            + ".ZCOLLECTIONDATA where collection_id = ?)",
                    new Object[]{putOffId});
        }
        c.close();
    }

    /**
     * Copies the progress of old collection id onto rows already named colName, with one update
     * per learndata row. No row is inserted, so the rows must exist before this runs.
     */
    private static void copyLevel(SQLiteDatabase editDb, final int id,
                                  final String colName) {
        Cursor c = editDb
                .query(OLDDB + ".learndata", LEARNDATA.SELECT,
                        "collection_id = ?", new String[]{String.valueOf(id)},
                        null, null, null);
        if (c.moveToFirst()) {
            String writingStatement = "update ZCOLLECTIONDATA set ZSPELL_CMD = ?, "
                    + "ZSPELL_SCORE = ?, ZSPELL_SHOWTIME = ? where ZCOLLECTIONNAME = ? "
                    + "and ZWORDID = ?";
            String learnStatement = "update ZCOLLECTIONDATA set ZLEARN_CMD = ?, "
                    + "ZLEARN_SCORE = ?, ZLEARN_SHOWTIME = ? where ZCOLLECTIONNAME = ? "
                    + "and ZWORDID = ?";

            do {
                try {
                    final int wordid = c.getInt(LEARNDATA.IDX_ZWORDID);
                    final int points = c.getInt(LEARNDATA.IDX_POINTS);
                    // getTime gives milliseconds and the stored value is in seconds, so 1234567 ms
                    // becomes 1234.567.
                    final double time = sdf.parse(c.getString(LEARNDATA.IDX_LASTACCESS)).getTime() / 1000.0;
                    // The old table stores the command as its constant name; the new one stores
                    // its ordinal.
                    final int lastCommand = CurrentCommand.valueOf(c.getString(LEARNDATA.IDX_LASTCOMMAND)).ordinal();
                    // When the writing column is greater than zero the spelling fields are written,
                    // otherwise the learn fields. Only rows already matching name and word id are
                    // updated; none are inserted.
                    final boolean writing = c.getInt(LEARNDATA.IDX_WRITING) > 0;
                    final String statement = writing ? writingStatement : learnStatement;
                    editDb.execSQL(statement, new Object[]{lastCommand, points, time,
                            colName, wordid});
                } catch (ParseException e) {
                    // A row whose date does not parse is skipped. In a do-while, continue still
                    // reaches moveToNext, so the loop advances. Only ParseException is caught
                    // here.
                    continue;
                }
            } while (c.moveToNext());
        }
        c.close();
    }

    /**
     * Reads oldDb directly, so no attach is needed. For each old collection, it copies the player
     * position saved under a key ending in the old numeric id. The new key ends in the collection
     * name for OWN collections, or in Level_ plus level_id otherwise. For example, collection 5
     * with level_id 1 moves its value from the key ending _5 to the one ending _Level_1. A missing
     * old value is written as 1, and the old keys stay.
     */
    private static void copyPlaybackOffset(SQLiteDatabase oldDb) {
        final SharedPreferences sp = new SystemSettings(ZenrevioApplication.getContext()).getSettings();
        Cursor c = oldDb.query("collections", new String[]{"_id", "name_1", "level_id"}, null, null, null, null, null);
        if (c.moveToFirst()) do {
            final int offset = sp.getInt(SettingsKeysEnum.PLAYER_LAST_PLAY_POSSITION_FOR_COLLECTION_.name() + c.getInt(0), 1);
            final String level = c.getString(2);
            final String name = c.getString(1);
            if (level.equals(UnlockedLevelCodeEnum.OWN.name())) {
                sp.edit().putInt(SettingsKeysEnum.PLAYER_LAST_PLAY_POSSITION_FOR_COLLECTION_.name() + name, offset).commit();
            } else {
                sp.edit().putInt(SettingsKeysEnum.PLAYER_LAST_PLAY_POSSITION_FOR_COLLECTION_.name() + "Level_" + level, offset).commit();
            }
        } while (c.moveToNext());
        c.close();
    }

    /**
     * Every old collection that is not OWN maps to the row name Level_ plus its level_id, which
     * matches the names kept by createCollections.
     */
    private static void copyLevelsResults(SQLiteDatabase editDb) {
        Cursor c = editDb
                .query(OLDDB + ".collections", new String[]{"_id",
                        "level_id"}, "level_id != ?",

                        new String[]{UnlockedLevelCodeEnum.OWN.name()}, null,

                        null, null);
        if (c.moveToFirst())
            do
                copyLevel(editDb, c.getInt(0), "Level_" + c.getString(1));
            while (c.moveToNext());
        c.close();
    }

    /**
     * Fills the user collections created by createCollections, matched on name_1. Only OWN
     * collections with system = 0 are copied.
     */
    private static void copyUserDefined(SQLiteDatabase editDb) {
        Cursor c = editDb.query(OLDDB + ".collections", new String[]{"_id",
                "name_1"}, "level_id = ? and system = ?",

                new String[]{UnlockedLevelCodeEnum.OWN.name(),
                        String.valueOf(0)}, null,

                null, null);
        if (c.moveToFirst())
            do
                copyLevel(editDb, c.getInt(0), c.getString(1));
            while (c.moveToNext());
        c.close();
    }

    /**
     * Order matters here. createCollections must run before copyLevelsResults and copyUserDefined,
     * because those only update existing rows. All steps read through the alias attached here.
     */
    private static void updateCollections(final SQLiteDatabase oldDb,
                                          final DataBase dataBase) {
        SQLiteDatabase editDb = dataBase.getMemoEditDB();

        attachOld(oldDb, editDb);

        createCollections(editDb);
        putOffCards(editDb);
        copyLevelsResults(editDb);
        copyUserDefined(editDb);
        // getLong throws ClassCastException when the stored value is not a long. Catching it lets
        // the detach below still run.
        try {
            copyActiveCollection(editDb);
        } catch (ClassCastException cce) {
            cce.printStackTrace();
        }

        detachOld(editDb);
    }

    /**
     * CURRENT_COLLECTION holds an old collection _id, with -1 meaning none. The matching old
     * collection becomes the current collection under its new name, using the same naming that
     * copyLevel is given.
     */
    private static void copyActiveCollection(SQLiteDatabase editDb) {
        final SharedPreferences sp = new SystemSettings(ZenrevioApplication.getContext()).getSettings();
        long selectedLevel = sp.getLong(SettingsKeysEnum.CURRENT_COLLECTION.name(), -1);
        Logs.log("SL=" + selectedLevel);

        if (selectedLevel != -1) {
            Cursor c = editDb
                    .query(OLDDB + ".collections", new String[]{"level_id",
                            "name_1"}, "_id = ?",

                            new String[]{String.valueOf(selectedLevel)}, null,

                            null, null);
            if (c.moveToFirst()){
                Logs.log("SL=" + selectedLevel + " name=" + c.getString(1));

                if (UnlockedLevelCodeEnum.fromValueOfCode(c.getString(0)) == UnlockedLevelCodeEnum.OWN) {
                    SettingsController.get().setCurrentCollection(c.getString(1));
                    Logs.log("SL=" + selectedLevel + " set1=" + c.getString(1));

                } else {
                    SettingsController.get().setCurrentCollection("Level_" + c.getString(0));
                    Logs.log("SL=" + selectedLevel + " set2=" + "Level_" + c.getString(0));

                }
            }
            c.close();
        }

    }

    /**
     * A null oldDb means there is nothing to migrate, and the call does nothing. Anchors and
     * collections both attach to the edit database, and each detaches at its end.
     */
    public static void tryUpdateFromOld(SQLiteDatabase oldDb,
                                        DataBase dataBase) {
        if (oldDb != null) {
            Logs.log("Upgrade  - UPDATING FROM OLD!");
            updateReminders(oldDb, dataBase);
            updateAnchors(oldDb, dataBase);
            updateCollections(oldDb, dataBase);
            copyPlaybackOffset(oldDb);
        }
    }

    /**
     * Runs only the anchor copy, under the same null rule.
     */
    public static void tryUpdateAnchorsFromOld(final SQLiteDatabase oldDb,
                                      final DataBase dataBase) {
        if (oldDb != null) {
            updateAnchors(oldDb, dataBase);
        }
    }
}
