/*
 * Supplies only the ZANCHORVOTE table name, for queries built elsewhere.
 */
package co.zenrevio.android.shared.application.database.tables;

public class ZANCHORVOTE {
	
	public static final String TABLE_NAME = "ZANCHORVOTE";

}
