/*
 * Holds the ZWORD table name, the names of its id and addition columns, and a fixed column order
 * for reading them. When a query uses PROJECTION, each IDX constant is the cursor position of the
 * matching column.
 */
package co.zenrevio.android.shared.application.database.tables;

public class ART_ZWORD {
	//table and columns of ZWORD table
	public static final String TABLE_NAME = "ZWORD";
	public static final String COL_WORDID = "ZWORDID";
	public static final String COL_FIRSTADD = "ZFIRSTADDITION";
	public static final String COL_SECONDADD = "ZSECONDADDITION";
	public static final String COL_FIRSTPHADD = "ZFIRSTPHASEADDITION";
	public static final String COL_SECONDPHADD = "ZSECONDPHASEADDITION";
	
	//projections
	public static final int IDX_WORDID = 0;
	public static final int IDX_FIRSTADD = 1;
	public static final int IDX_SECONDADD = 2;
	public static final int IDX_FIRSTPHADD = 3;
	public static final int IDX_SECONDPHADD = 4;
	
	/**
	 * The order here must match IDX_WORDID 0 through IDX_SECONDPHADD 4. Reordering one without the
	 * other reads the wrong column.
	 */
	public static final String[] PROJECTION = new String[] {
		COL_WORDID,
		COL_FIRSTADD,
		COL_SECONDADD,
		COL_FIRSTPHADD,
		COL_SECONDPHADD
	};
	
	
}
