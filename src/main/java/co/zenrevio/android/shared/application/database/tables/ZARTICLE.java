/*
 * Names the ZARTICLE table and its id, text and speech columns. The order of PROJECTION gives each
 * IDX constant its cursor position.
 */
package co.zenrevio.android.shared.application.database.tables;

public class ZARTICLE {
	
	//table and columns of ZARTICLE table
	public static final String TABLE_NAME = "ZARTICLE";
	public static final String COL_ID = "ZID";
	public static final String COL_TEXT = "ZTEXT";
	public static final String COL_SPEECH = "ZSPEECH";
	
	//projections
	public static final int IDX_ID = 0;
	public static final int IDX_TEXT = 1;
	public static final int IDX_SPEECH = 2;
	
	/**
	 * Keep this order in step with IDX_ID 0, IDX_TEXT 1 and IDX_SPEECH 2.
	 */
	public static final String[] PROJECTION = new String[] {
		COL_ID,
		COL_TEXT,
		COL_SPEECH
	};

}
