/*
 * Names the older learndata table and its six columns. SELECT serves as the projection, and its
 * order gives each IDX constant its cursor position, from IDX_ZWORDID 0 to IDX_WRITING 5.
 */
package co.zenrevio.android.shared.application.database.tables.deprecated;

public class LEARNDATA {
	
	//table and columns of learndata table
	public static final String TABLE_NAME = "learndata";
	/**
	 * SELECT uses COL constants declared below it. This works because static final String fields
	 * set to literals are compile-time constants, inlined rather than read in textual order.
	 */
	public static final String[] SELECT = { 
		LEARNDATA.COL_ZWORDID,
		LEARNDATA.COL_POINTS,
		LEARNDATA.COL_LASTACCESS,
		LEARNDATA.COL_LASTCOMMAND,
		LEARNDATA.COL_COLLECTION_ID,
		LEARNDATA.COL_WRITING
	};
	
	public static final String COL_ZWORDID = "zwordid";
	public static final String COL_POINTS = "points";
	public static final String COL_LASTACCESS = "lastaccess";
	public static final String COL_LASTCOMMAND = "lastcommand";
	public static final String COL_COLLECTION_ID = "collection_id";
	public static final String COL_WRITING = "writing";
	
	//projections
	public static final int IDX_ZWORDID = 0;
	public static final int IDX_POINTS = 1;
	public static final int IDX_LASTACCESS = 2;
	public static final int IDX_LASTCOMMAND = 3;
	public static final int IDX_COLLECTIONID = 4;
	public static final int IDX_WRITING = 5;

}
