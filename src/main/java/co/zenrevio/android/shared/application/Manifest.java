/*
 * Holds the full name of the application's C2D_MESSAGE permission as a constant.
 */
package co.zenrevio.android.shared.application;

public final class Manifest { 
	public static final class permission { 
		public static final String C2D_MESSAGE = "co.zenrevio.android.shared.application.permission.C2D_MESSAGE";
	} 
}
