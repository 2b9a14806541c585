/*
 * Names the ZREMINDERS table and its day, hour, minute and enabled columns. The projection's order
 * makes IDX_DAY 0 through IDX_ENABLED 3 the matching cursor positions.
 */
package co.zenrevio.android.shared.application.database.tables;

public class ZREMINDERS {

	//table and columns of ZREMINDERS table
	public static final String TABLE_NAME = "ZREMINDERS";
	public static final String COL_DAY = "day";
	public static final String COL_HOUR = "hour";
	public static final String COL_MINUTE = "minute";
	public static final String COL_ENABLED = "enabled";
	
	//projections
	public static final int IDX_DAY = 0;
	public static final int IDX_HOUR = 1;
	public static final int IDX_MINUTE = 2;
	public static final int IDX_ENABLED = 3;
	
	public static final String[] PROJECTION = new String[] {
		COL_DAY,
		COL_HOUR,
		COL_MINUTE,
		COL_ENABLED
	};
	
}
