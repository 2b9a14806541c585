/*
 * Describes the ZCOLLECTIONDATA table of per-collection word data, and upgrades older copies of
 * that table in place. The twelve-column projection's order gives each IDX constant its cursor
 * position. upgrade probes the table's columns with a one-row query. When ZSPELL_CMD is missing,
 * it adds both command columns with a default of CurrentCommand.NotSpecified's ordinal. A query
 * using PROJECTION on a table without those columns would fail in SQLite, so upgrade has to run
 * before such queries.
 */
package co.zenrevio.android.shared.application.database.tables;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import co.zenrevio.android.components.common.CurrentCommand;

public class ZCOLLECTIONDATA {

	//table and columns of ZCOLLECTIONDATA
	//here goes the data related with collections
	public static final String TABLE_NAME = "ZCOLLECTIONDATA";
	public static final String COL_PK = "Z_PK";
	public static final String COL_ENT = "Z_ENT";
	public static final String COL_OPT = "Z_OPT";
	public static final String COL_LEARNSCORE = "ZLEARN_SCORE";
	public static final String COL_WRITESCORE = "ZSPELL_SCORE";
	public static final String COL_WORDID = "ZWORDID";
	public static final String COL_WORD_PUTOFF = "ZWORD_PUTOFF";
	public static final String COL_LEARNSHOW = "ZLEARN_SHOWTIME";
	public static final String COL_WRITESHOW = "ZSPELL_SHOWTIME";
	public static final String COL_COLLECTIONNAME = "ZCOLLECTIONNAME";
	public static final String COL_WRITECMD = "ZSPELL_CMD";
	public static final String COL_LEARNCMD = "ZLEARN_CMD";
	
	//projections
	public static final int IDX_PK = 0;
	public static final int IDX_ENT = 1;
	public static final int IDX_OPT = 2;
	public static final int IDX_LEARNSCORE = 3;
	public static final int IDX_WRITESCORE = 4;
	public static final int IDX_WORDID = 5;
	public static final int IDX_WORD_PUTOFF = 6;
	public static final int IDX_LEARNSHOW = 7;
	public static final int IDX_WRITESHOW = 8;
	public static final int IDX_COLLECTIONNAME = 9;
	public static final int IDX_WRITECMD = 10;
	public static final int IDX_LEARNCMD = 11;
	
	/**
	 * The order must match IDX_PK 0 through IDX_LEARNCMD 11.
	 */
	public static final String[] PROJECTION = new String[] {
		COL_PK,
		COL_ENT,
		COL_OPT,
		COL_LEARNSCORE,
		COL_WRITESCORE,
		COL_WORDID,
		COL_WORD_PUTOFF,
		COL_LEARNSHOW,
		COL_WRITESHOW,
		COL_COLLECTIONNAME,
		COL_WRITECMD,
		COL_LEARNCMD
	};
	
	//adds the command columns if the table does not have them yet
	public static void upgrade(SQLiteDatabase database) {
		// A query for all columns with a limit of "1" is enough to learn the column names. The
		// cursor's columns come from the statement, not from rows, so this also works on an empty
		// table.
		Cursor c = database.query(TABLE_NAME, null, null, null, null, null, null, "1");
		boolean wasUpgraded = false;
		
		for(int i=0; i < c.getColumnCount(); ++i){
			// Only ZSPELL_CMD is checked. Both columns are added together below, so its presence
			// is taken to mean ZLEARN_CMD exists too.
			if(c.getColumnName(i).equals("ZSPELL_CMD")){
				wasUpgraded = true;
				break;
			}
		}
		
		c.close();
		
		if(!wasUpgraded){
			// The default is stored as the enum's ordinal, so existing rows read back as
			// NotSpecified. Reordering CurrentCommand's constants would change what the stored
			// numbers mean.
			database.execSQL("ALTER TABLE "+TABLE_NAME+" ADD COLUMN ZSPELL_CMD integer default "+CurrentCommand.NotSpecified.ordinal()+";");
			database.execSQL("ALTER TABLE "+TABLE_NAME+" ADD COLUMN ZLEARN_CMD integer default "+CurrentCommand.NotSpecified.ordinal()+";");
		}
	}
}
