/*
 * Names the ZWORD word table, both under its own name and as ATTACHED_TABLE_NAME, and lists its
 * columns. The thirteen-column projection fixes the cursor position of each IDX constant.
 */
package co.zenrevio.android.shared.application.database.tables;

public class ZWORD {
	
	//table and columns of ZWORD table
	public static final String TABLE_NAME = "ZWORD";
	/**
	 * A schema-qualified name like this resolves only while another database is attached under the
	 * alias MemoApp2.
	 */
	public static final String ATTACHED_TABLE_NAME = "MemoApp2.ZWORD";
	public static final String COL_PK = "Z_PK";
	public static final String COL_WORDID = "ZWORDID";
	public static final String COL_OPT = "Z_OPT";
	public static final String COL_ENT = "Z_ENT";	
	public static final String COL_LEVEL = "ZLEVEL";
	public static final String COL_PHRASE1 = "ZPHRASE_1";
	public static final String COL_PHRASE2 = "ZPHRASE_2";
	public static final String COL_CAT1 = "ZCATEGORY_1";
	public static final String COL_CAT2 = "ZCATEGORY_2";
	public static final String COL_WORD11 = "ZWORD_1_1";
	public static final String COL_WORD12 = "ZWORD_1_2";
	public static final String COL_WORD21 = "ZWORD_2_1";
	public static final String COL_WORD22 = "ZWORD_2_2";
	
	//projections
	public static final int IDX_COL_PK = 0;
	public static final int IDX_COL_ENT = 1;
	public static final int IDX_COL_OPT = 2;
	public static final int IDX_COL_WORDID = 3;
	public static final int IDX_COL_CAT1 = 4;
	public static final int IDX_COL_CAT2 = 5;
	public static final int IDX_COL_LEVEL = 6;
	public static final int IDX_COL_PHRASE1 = 7;
	public static final int IDX_COL_PHRASE2 = 8;
	public static final int IDX_COL_WORD11 = 9;
	public static final int IDX_COL_WORD12 = 10;
	public static final int IDX_COL_WORD21 = 11;
	public static final int IDX_COL_WORD22 = 12;
	
	public static final String[] PROJECTION = new String[] {
		COL_PK,
		COL_ENT,
		COL_OPT,
		COL_WORDID,
		COL_CAT1,
		COL_CAT2,
		COL_LEVEL,
		COL_PHRASE1,
		COL_PHRASE2,
		COL_WORD11,
		COL_WORD12,
		COL_WORD21,
		COL_WORD22
	};

}
