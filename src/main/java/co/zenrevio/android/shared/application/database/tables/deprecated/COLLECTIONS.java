/*
 * Names the older collections table and its id, name, level id and system columns. It defines no
 * projection or cursor indices.
 */
package co.zenrevio.android.shared.application.database.tables.deprecated;

public class COLLECTIONS {

	//table and columns of collections table
	public static final String TABLE_NAME = "collections";
	public static final String COL_ID = "_id";
	public static final String COL_NAME_1 = "name_1";
	public static final String COL_LEVEL_ID = "level_id";
	public static final String COL_SYSTEM = "system";

}
