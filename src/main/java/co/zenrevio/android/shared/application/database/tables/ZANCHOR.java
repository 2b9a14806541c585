/*
 * Supplies only the ZANCHOR table name, for queries built elsewhere.
 */
package co.zenrevio.android.shared.application.database.tables;

public class ZANCHOR {
	
	public static final String TABLE_NAME = "ZANCHOR";

}
