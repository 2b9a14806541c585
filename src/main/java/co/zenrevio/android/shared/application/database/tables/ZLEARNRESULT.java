package co.zenrevio.android.shared.application.database.tables;

public class ZLEARNRESULT {

	//table and columns of ZLEARNRESULT table
	public static final String TABLE_NAME = "ZLEARNRESULT";
	/**
	 * Same column name as ZCOLLECTIONDATA.COL_COLLECTIONNAME.
	 */
	public static final String COL_COLLECTIONNAME = "ZCOLLECTIONNAME";

}
